/*
 * Fills one page of an emotion grid and turns taps on its cells into edits of a bound EditText.
 * The constructor attaches itself to the GridView, reads the column count from the grid's tag and
 * asks SmileyParser how many emotions the given page holds. getView then binds each cell's
 * drawable by page and position through a recycled holder. A cell's click either forwards to the
 * shared delete listener or inserts the emotion's text at the cursor and re-applies smiley spans
 * to the whole field.
 */
package com.zalrano.emotion.input;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalrano.activity.R;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.view.ViewHolderBaseClass;

public class EmotionGridAdapter extends BaseAdapter{

    private static final String TAG = "EmotionGridAdapter";

    /**
     * Static, so every adapter reads the column count last parsed from a grid tag by any
     * constructor.
     */
    public static int mGridColumNum = 7;
    private GridView mGridView;
    private Context mContext;
    private EditText mEditText;

    private SmileyParser mSmileyParser;
    private int mCurrentPageLocation = 0;
    private int mListSize = 0;

	public EmotionGridAdapter(GridView grid , EditText editText,int locationInPages){
        this.mGridView = grid;
        mContext = grid.getContext();
        mEditText = editText;

        mGridView.setAdapter(this);
        // The grid's tag must hold an integer string; a missing tag or a non-number throws here.
        mGridColumNum = Integer.parseInt(grid.getTag().toString());

        mSmileyParser = SmileyParser.getInstance();
        mCurrentPageLocation = locationInPages;
        // The item count comes from the parser's per-page count, so getCount matches the emotions
        // stored for this page.
        mListSize = mSmileyParser.getEmotionCountInPages(mCurrentPageLocation);
        mSmileyParser = SmileyParser.getInstance();
	}

	@Override
	public int getCount() {
		return mListSize;
	}

	@Override
	public Object getItem(int position) {
		// Items are plain indices; the holder resolves the drawable and the inserted text from the
		// page location and this index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        EmotionGridViewHolder holder = null;
        // Recycled cells carry their holder in the tag, so inflation and view lookup happen only
        // for new cells.
        if(convertView == null){
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.emotion_grid_item, null);
            holder = new EmotionGridViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (EmotionGridViewHolder)convertView.getTag();
        }
        holder.updateView(position);

		return convertView;
	}

    public class EmotionGridViewHolder extends ViewHolderBaseClass implements View.OnClickListener {

        private View mItemLayout;
        private ImageView mImage;

        public EmotionGridViewHolder(View convertView) {
            super(convertView);
        }

        @Override
        public void initView(DataProviderBaseClass dataHandle, DataHolderKeyParamsBaseClass dataHolder, Object... params) {
            mItemLayout = getRootView().findViewById(R.id.emotion_grid_item_image_layout);
            mImage = (ImageView)getRootView().findViewById(R.id.emotion_grid_item_image);
            mItemLayout.setOnClickListener(this);
        }

        /**
         * Picks an edge background by column. With 7 columns, position 14 gives 0 and the left
         * selector, and position 13 gives 6 and the right one. A non-positive column count leaves
         * the background unchanged.
         */
        public void fineTuneItemLayoutBackground(int position){
            if(mGridColumNum > 0){
                int itemColum = position % mGridColumNum;
                if(itemColum == 0){
                    mItemLayout.setBackgroundResource(R.drawable.emotion_item_background_left_selector);
                }else if(itemColum == mGridColumNum - 1){
                    mItemLayout.setBackgroundResource(R.drawable.emotion_item_background_right_selector);
                }else{
                    mItemLayout.setBackgroundResource(R.drawable.emotion_item_background_selector);
                }
            }
        }

        public void updateView(int position){
            int resId = mSmileyParser.getEmotionDrawableId(mCurrentPageLocation, position);
            // The position is stored on the clickable layout so onClick can tell which cell was
            // tapped.
            mItemLayout.setTag(position);
            mImage.setImageResource(resId);
        }

        @Override
        public void onClick(View v) {
            int postion = (Integer)v.getTag();
            if(postion == 27){//删除按钮
                // The delete listener reads its EditText from the clicked view's tag, so the tag
                // is swapped in and then restored to the index for later clicks.
                v.setTag(mEditText);
                EmotionInputFactoryVersionTwo.mDeleteButtonListener.onClick(v);
                v.setTag(postion);

            }else{//添加emotion
            	EditText editText = mEditText;
                Editable editable = editText.getText();
                int curIndex = editText.getSelectionEnd();
                Editable str = null;
                String edStr = "";
                // Splits the text at the selection end into a prefix and the tail after the
                // cursor; a negative selection end gives an empty prefix and an empty tail.
                if (curIndex >= 0) {
                    str = (Editable) editable.subSequence(0, curIndex);
                    edStr = editable.subSequence(curIndex, editText.getText().length()).toString();
                } else {
                    str = (Editable) editable.subSequence(0, 0);
                }
                // A non-positive id means nothing is inserted for this cell.
                int resourceID = mSmileyParser.getEmotionResourceID(mCurrentPageLocation,postion);
                if(resourceID > 0){//表情替换
                    str = str.append(mContext.getResources().getString(resourceID));
                    // After spans are rebuilt over the prefix, the emotion text and the tail, the
                    // cursor goes to the total length minus the tail length. For "ab|cd" with
                    // "[xy]" inserted, 8 minus 2 puts it at 6, right after the emotion.
                    editText.setText(SmileyParser.getInstance().addSmileySpans(str.toString() + edStr));
                    // 设置光标在正确位置
                    editText.setSelection(editText.getText().toString().length() - edStr.length());
                }
            }
        }
    }
}
