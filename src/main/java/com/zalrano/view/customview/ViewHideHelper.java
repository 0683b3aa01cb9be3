/*
 * Shows and hides one view from the vertical drag of the touches passed to dispatchTouchEvent. The
 * Y of each ACTION_DOWN is kept as the start point. A later ACTION_MOVE that goes more than the
 * touch slop above that point fades the view out, and one that goes more than the slop below it
 * fades the view back in. Both paths go through setViewVisibility, which does nothing for a null
 * view or for one already in the wanted state.
 */
package com.zalrano.view.customview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * @name			: ViewHideHelper
 * @description		: 滑动时隐藏View: the view hides while the finger moves up the screen (the
 *					  content scrolls on) and shows again when it moves down.
 */
public class ViewHideHelper {

	private static final long ANIMATION_DURATION = 300;

	private View mView = null;
	private float fDownY = 0;
	private int mTouchSlop = 0;

	public ViewHideHelper(View view){
		mView = view;
		if(view != null){
			// The slop stays 0 for a null view, but then every path returns early, so it is never
			// used.
			mTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
		}
	}

	/**
	 * Hides the view, fading it out when withAnimation.
	 */
	public void hideView(boolean withAnimation){
		setViewVisibility(View.INVISIBLE, withAnimation);
	}

	private void setViewVisibility(int visibility, boolean withAnimation){
		if(mView == null || mView.getVisibility() == visibility){
			return;
		}
		// Any running fade is ended first, so a quick reversal starts its own fade from a clean
		// state.
		mView.clearAnimation();
		if(withAnimation){
			Animation animation = visibility == View.VISIBLE ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0);
			animation.setDuration(ANIMATION_DURATION);
			mView.startAnimation(animation);
		}
		// The visibility changes at once whatever the animation does; only the alpha fade is drawn
		// over ANIMATION_DURATION.
		mView.setVisibility(visibility);
	}

	/**
	 * To be given every touch of the window; returns whether the view changed.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev){
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			fDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A negative dy means the finger is above its down point. For example, down at 500,
			// now at 470 with a slop of 24 gives -30, which hides the view. The visibility checks
			// make true come back only once per change.
			float dy = ev.getY() - fDownY;
			if(dy < -mTouchSlop && mView != null && mView.getVisibility() == View.VISIBLE){
				hideView(true);
				return true;
			}
			if(dy > mTouchSlop && mView != null && mView.getVisibility() != View.VISIBLE){
				setViewVisibility(View.VISIBLE, true);
				return true;
			}
			break;
		}
		return false;
	}
}
