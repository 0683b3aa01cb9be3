/*
 * Vertical letter index for a ListView. onDraw splits the height into 27 equal slots, one per
 * entry of LETTERS. onTouchEvent maps the touch y to the same slot and shows that letter in the
 * overlay TextView on down and move, hiding it on any other action. It then asks the list's
 * adapter for the letter's position, unwrapping a header adapter first when there is one.
 */
package com.zalrano.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * @name			: SideBar
 * @description		: 字母索引条 (# and A to Z): touching a letter shows it in the overlay text
 *					  view and scrolls the list to the first row of that letter, which the list's
 *					  SectionIndexer adapter finds by the letter's character code.
 */
public class SideBar extends View{

	private static final char[] LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private ListView mListView = null;
	private TextView mTextView = null;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs){
		super(context, attrs);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView){
		mListView = listView;
	}

	public void setTextView(TextView textView){
		mTextView = textView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		// A 540-pixel bar has 27 slots of 20 pixels, so y 45 gives index 2, 'B'; the clamp pins
		// touches beyond the bar to '#' or 'Z', and the max with 1 avoids dividing by zero before
		// layout.
		int index = (int)(event.getY() * LETTERS.length / Math.max(getHeight(), 1));
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if(mTextView != null){
				mTextView.setText(String.valueOf(LETTERS[index]));
				mTextView.setVisibility(View.VISIBLE);
			}
			scrollListTo(LETTERS[index]);
			break;
		default:
			if(mTextView != null){
				mTextView.setVisibility(View.INVISIBLE);
			}
			break;
		}
		// Always consumes the event, so move and up events keep arriving after the down.
		return true;
	}

	private void scrollListTo(char letter){
		if(mListView == null){
			return;
		}
		ListAdapter adapter = mListView.getAdapter();
		int headers = 0;
		if(adapter instanceof HeaderViewListAdapter){
			headers = ((HeaderViewListAdapter)adapter).getHeadersCount();
			adapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
		}
		if(adapter instanceof SectionIndexer){
			// The letter's char value is passed as the section index; a negative result leaves the
			// list where it is.
			int position = ((SectionIndexer)adapter).getPositionForSection(letter);
			if(position >= 0){
				// Header rows come before the adapter's rows, so their count is added to the
				// position.
				mListView.setSelection(position + headers);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		float itemHeight = (float)getHeight() / LETTERS.length;
		mPaint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
		for(int i = 0; i < LETTERS.length; i++){
			// Each letter is centred horizontally with its baseline 20% of a slot above the slot's
			// bottom edge.
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, itemHeight * (i + 1) - itemHeight * 0.2f, mPaint);
		}
	}
}
