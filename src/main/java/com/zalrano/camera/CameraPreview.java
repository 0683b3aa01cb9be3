/*
 * setAspectRatio stores a ratio of at least 1 and requests a layout only when the ratio changes.
 * onMeasure then ignores the height spec and sets height to width times the ratio; before any
 * ratio is set, the view measures as a plain SurfaceView.
 */
package com.zalrano.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * SurfaceView the camera draws its preview into. After setAspectRatio(previewWidth,
 * previewHeight) it keeps the preview's proportions in portrait: as wide as it is given, and
 * taller by the ratio of the long side to the short one (640 x 480 gives 1.333).
 */
public class CameraPreview extends SurfaceView {

	private float mAspectRatio = 0f;

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAspectRatio(int previewWidth, int previewHeight) {
		// A zero side would divide by zero, so such a call keeps the previous ratio.
		if (previewWidth != 0 && previewHeight != 0) {
			float ratio = (float) Math.max(previewWidth, previewHeight) / Math.min(previewWidth, previewHeight);
			if (mAspectRatio != ratio) {
				mAspectRatio = ratio;
				requestLayout();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mAspectRatio != 0f) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// For a width of 1080 and a ratio of 1.333 the height is 1439 after truncation.
			setMeasuredDimension(width, (int) (width * mAspectRatio));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
