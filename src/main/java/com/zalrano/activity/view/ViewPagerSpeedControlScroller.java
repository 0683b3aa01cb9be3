/*
 * Both startScroll overloads call the base Scroller with mDuration, so any duration the pager asks
 * for is dropped. setmDuration changes the length of scrolls started afterwards, and the
 * interpolator passed to the constructor shapes each one.
 */
package com.zalrano.activity.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller put into a ViewPager (through reflection) so that every page scroll takes mDuration
 * milliseconds instead of the pager's own duration.
 */
public class ViewPagerSpeedControlScroller extends Scroller {

	/**
	 * Milliseconds per scroll until setmDuration is called.
	 */
	private int mDuration = 1000;

	public ViewPagerSpeedControlScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setmDuration(int duration) {
		mDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
