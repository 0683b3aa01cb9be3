/*
 * setAspectRatio stores a preview size and requests a layout only when it differs from the stored
 * one. onMeasure then reports exactly that size, whatever the parent's specs; before any size is
 * set, or after a zero one, the view measures as a plain SurfaceView.
 */
package com.zalrano.camera.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The camera preview surface of the video recorder. Once an aspect ratio is set, it measures to
 * the stored preview size, as VideoPreviewFrame does.
 */
public class VideoPreview extends SurfaceView {

	private int mPreviewWidth = 0;
	private int mPreviewHeight = 0;

	public VideoPreview(Context context) {
		super(context);
	}

	public VideoPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAspectRatio(int previewWidth, int previewHeight) {
		if (mPreviewWidth != previewWidth || mPreviewHeight != previewHeight) {
			mPreviewWidth = previewWidth;
			mPreviewHeight = previewHeight;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Either side being zero falls back to the default measure.
		if (mPreviewWidth != 0 && mPreviewHeight != 0) {
			setMeasuredDimension(mPreviewWidth, mPreviewHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
