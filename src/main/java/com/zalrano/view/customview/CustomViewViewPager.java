/*
 * ViewPager with a swipe switch and a settable scroll duration. With bCanSwipe false, both touch
 * hooks return false, so the pager neither intercepts nor handles drags. setDuration replaces
 * ViewPager's private mScroller by reflection with a ViewPagerSpeedControlScroller that has the
 * given duration and an accelerating interpolator.
 */
package com.zalrano.view.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;

import com.zalrano.activity.view.ViewPagerSpeedControlScroller;

import java.lang.reflect.Field;

/**
 * @name			: CustomViewViewPager
 * @description		: ViewPager whose swiping can be turned off and whose page scroll time can be set
 */
public class CustomViewViewPager extends ViewPager{

	private boolean bCanSwipe = true;

	public CustomViewViewPager(Context context){
		super(context);
	}

	public CustomViewViewPager(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	/**
	 * false: the pager ignores touches, so pages change only through setCurrentItem
	 */
	public void setCanSwipe(boolean canSwipe){
		bCanSwipe = canSwipe;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		return bCanSwipe && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev){
		return bCanSwipe && super.onTouchEvent(ev);
	}

	//控制滚到的快慢
	public void setDuration(int duration){
		// On any reflection failure the exception is swallowed and the pager keeps its own
		// scroller.
		try {
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			ViewPagerSpeedControlScroller speedControlScroller = new ViewPagerSpeedControlScroller(getContext(), new AccelerateInterpolator());
			speedControlScroller.setmDuration(duration);
			scroller.set(this, speedControlScroller);
		} catch (Exception e) {
		}
	}
}
