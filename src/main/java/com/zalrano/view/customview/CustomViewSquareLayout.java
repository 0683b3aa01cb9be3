/*
 * Forces this layout's height from its measured width, using height = width / ratio with both
 * specs set to exact.
 */
package com.zalrano.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 宽和高为固定比例。
 * 
 */
public class CustomViewSquareLayout extends RelativeLayout{
	
	private float mWidthHeightPercentage;
	
	public CustomViewSquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomViewSquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomViewSquareLayout(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		mWidthHeightPercentage = 1.0f;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A ratio of zero or less passes the parent's specs through unchanged.
		if(mWidthHeightPercentage > 0){
			int width = MeasureSpec.getSize(widthMeasureSpec);
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			// The default ratio of 1.0 gives a square. With setWithHeightPercentage(2.0f) and a
			// 400 px width, the height is 200 px.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / mWidthHeightPercentage), MeasureSpec.EXACTLY);
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setWithHeightPercentage(float percentage){
		mWidthHeightPercentage = percentage;
	}
}
