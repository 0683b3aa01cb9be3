/*
 * Text view for one text watermark: setView copies the mark's content, size, style, alignment,
 * colors and shadow onto the view, and makes it open the keyboard when the mark is editable. Input
 * comes back through keyboardInput, which stores it in the mark, rebuilds the view with the saved
 * density and asks for the keyboard to close.
 */
package com.zalrano.camera.mark.watermark;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zalrano.library.standard.TextWaterMark;
import com.zalrano.util.Logger;
import com.zalrano.util.camera.FileUtil;

public class TextMarkView extends TextView implements KeyboardInputListener {

	private TextWaterMark mTextMark;
	private KeyboardEventListener mKeyboardEventListener;
	/**
	 * Saved by setView so keyboardInput can rebuild with the same density.
	 */
	private float scaledDensity;

	public TextMarkView(Context context) {
		super(context);
	}

	public TextMarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextMarkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initData(TextWaterMark mark, KeyboardEventListener keyevent) {
		mTextMark = mark;
		mKeyboardEventListener = keyevent;
	}

	private void setRealTextSize(float scaledDensity, float mTextHeight) {
		// setTextSize takes scaled pixels, so dividing by the density yields the mark's size in
		// pixels, e.g. 60 px at density 3 gives 20.
		float maxsize = mTextMark.getTextSize() / scaledDensity;
		setTextSize(maxsize);
		Paint mPaint = new Paint();
		mPaint.set(getPaint());
		boolean lessthan = FileUtil.getTextHeight(mPaint) > mTextHeight ? true : false;
		int num = 0;
		// Shrinks one scaled pixel at a time until the measured height fits the target, stopping
		// after at most 21 steps even if it still does not fit.
		while (lessthan) {
			maxsize -= 1;
			setTextSize(maxsize);
			mPaint.set(getPaint());
			int h = FileUtil.getTextHeight(mPaint);
			lessthan = h > mTextHeight ? true : false;
			num++;
			if (num > 20) {
				break;
			}
		}

	}

	protected void setView(float scaledDensity) {
		if (mTextMark != null) {
			this.scaledDensity = scaledDensity;
			// Target text height is the mark's height times its size.
			setRealTextSize(scaledDensity, mTextMark.getHeight() * mTextMark.getSize());
			setText(mTextMark.getContent());
			setBackgroundColor(mTextMark.getBgColor());
			String textstyle = mTextMark.getTextstyle();
			// An empty style or alignment leaves the current typeface or gravity as is; unknown
			// values fall back to normal and left.
			if (!TextUtils.isEmpty(textstyle)) {
				if (textstyle.compareTo("bold") == 0) {
					setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				} else if (textstyle.compareTo("italic") == 0) {
					setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
				} else {
					setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}
			}

			String align = mTextMark.getAlign();
			if (!TextUtils.isEmpty(align)) {
				if ("center".compareTo(align) == 0) {
					setGravity(Gravity.CENTER);
				} else if ("right".compareTo(align) == 0) {
					setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				} else {
					setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				}
			}
			if (mTextMark.getShadowradius() == 0f && mTextMark.getShadowX() == 0f && mTextMark.getShadowY() == 0f) {
				setTextColor(mTextMark.getTextColor());
			} else {
				setTextColor(mTextMark.getTextColor());
				setShadowLayer(mTextMark.getShadowradius(), mTextMark.getShadowX(), mTextMark.getShadowY(), mTextMark.getShadowColor());
			}
			if(mTextMark.getCanedit()==1){
				setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View v) {
						if(mKeyboardEventListener != null){
							// This view is passed as the input listener, so the keyboard's result
							// returns to keyboardInput.
							mKeyboardEventListener.showKeyboard(TextMarkView.this, mTextMark.getContent());
						}
					}
				}); 
			}
			setSingleLine();
			setEllipsize(TextUtils.TruncateAt.END);
		}

	}

	@Override
	public void keyboardInput(String content) {
		if (Logger.isLoggingEnabled()) {
			Logger.error(this.getClass().getSimpleName(), "keyboardInput:" + content);
		}
		// Null or empty input clears the mark's content to an empty string.
		if (!TextUtils.isEmpty(content)) {
			mTextMark.setContent(content);
		}else{
			mTextMark.setContent("");
		}
		setView(scaledDensity);
		if(mKeyboardEventListener != null){
			mKeyboardEventListener.hideKeyboard();
		}
	}

}
