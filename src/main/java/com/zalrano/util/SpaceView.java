/*
 * A View that measures to a fixed pixel size once both values given to setAspectRatio are
 * positive, and otherwise measures like a plain View; setAspectRatio stores the size and requests
 * a layout so onMeasure picks it up.
 */
package com.zalrano.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Empty spacer whose size is set in pixels from code (setAspectRatio), as the square screens lay
 * out their gaps from computed pixel widths.
 */
public class SpaceView extends View {

	private int mToSetWidth;
	private int mToSetHeight;

	public SpaceView(Context context) {
		super(context);
	}

	public SpaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Width and height in pixels; both must be positive to take effect.
	 */
	public void setAspectRatio(final int toSetWidth, final int toSetHeight) {
		mToSetWidth = toSetWidth;
		mToSetHeight = toSetHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Zero or negative in either value, which is the state before any call, falls back to
		// normal measuring from the parent's specs.
		if (mToSetWidth > 0 && mToSetHeight > 0) {
			setMeasuredDimension(mToSetWidth, mToSetHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
