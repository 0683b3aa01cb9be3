/*
 * setAspectRatio stores two sizes and asks for a new layout and a redraw. onMeasure then ignores
 * the parent's specs and uses the smaller size for both sides, so 1080 x 1440 gives 1080 x 1080.
 */
package com.zalrano.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that, once setAspectRatio is called, is a square as wide as the smaller of the two
 * sizes, so it lines up with the square photo under it.
 */
public class FrameImageView extends ImageView {

	private int mPreviewWidth = 0;
	private int mPreviewHeight = 0;

	public FrameImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAspectRatio(int width, int height) {
		mPreviewWidth = width;
		mPreviewHeight = height;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Until both sizes are positive, the view measures as a normal ImageView.
		if (mPreviewWidth > 0 && mPreviewHeight > 0) {
			int size = Math.min(mPreviewWidth, mPreviewHeight);
			setMeasuredDimension(size, size);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
