/*
 * LinearLayout built in code around one vertically centred, single-line white TextView with a
 * black shadow, whose text and dip size are set through setText and setTextSizeDip.
 */
package com.zalrano.view.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * @name			: CustomViewHomePageTextViewContainer
 * @description		: 个人主页头部的一行文字 (white with a shadow, over the user's background)
 */
public class CustomViewHomePageTextViewContainer extends LinearLayout{

	private TextView mTextView = null;

	public CustomViewHomePageTextViewContainer(Context context, AttributeSet attrs){
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		mTextView = new TextView(context);
		mTextView.setTextColor(Color.WHITE);
		// Shadow radius 1, shifted 1 pixel down with no horizontal offset.
		mTextView.setShadowLayer(1.0f, 0.0f, 1.0f, Color.BLACK);
		mTextView.setSingleLine(true);
		// Wrap-content size, so the row's gravity centres the text vertically.
		addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setText(CharSequence text){
		mTextView.setText(text);
	}

	public void setTextSizeDip(float size){
		// Size in dip rather than sp, so it ignores the user's font scale setting.
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}
}
