/*
 * Makes the base SeekBar work on swapped axes. Measuring and size changes hand it the height as
 * its width, drawing rotates the canvas, and touches are turned into progress by hand from the y
 * coordinate.
 */
package com.zalrano.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar drawn turned 90° counter-clockwise: the bottom is 0 and the top is getMax().
 */
public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Swapping the sizes makes the base bar lay its track out along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		c.rotate(-90);
		// Together with the rotation this maps track position x to height minus x, which puts 0 at
		// the bottom and the far end of the track at the top.
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	/**
	 * Sets the progress and moves the thumb with it (the turned bar does not move it itself).
	 */
	public synchronized void setProgressAndThumb(int progress) {
		setProgress(progress);
		// Calling onSizeChanged again makes the base bar place its thumb for the new progress.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Worked example: max 100, height 400 and a touch at y 100 give 100 - 25 = 75.
			setProgressAndThumb(getMax() - (int) (getMax() * event.getY() / getHeight()));
			break;
		default:
			break;
		}
		return true;
	}
}
