/*
 * A ViewPager that, on touch down, asks every ancestor to stop intercepting touch events, and then
 * uses the scroll direction to decide whether to keep that lock. dispatchTouchEvent drives a small
 * state machine: DOWN locks, UP unlocks and resets the scroll counter, and other actions go to a
 * GestureDetector. Its onScroll skips the first callback, then reports horizontal or vertical
 * dominance. A mostly vertical scroll releases the lock unless a horizontal lock is already set.
 * setDuration uses reflection to replace ViewPager's private scroller and change how long page
 * animations take.
 */
package com.zalrano.activity.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;

import java.lang.reflect.Field;

public class ViewPagerForSwiper extends ViewPager
{
	public static final String TAG ="ViewPagerForListView";
	private GestureDetector mXScrollDetector;
	private final static int TOUCH_STATE_IDLE = 0;
	private final static int TOUCH_STATE_ON_TOUCH = 1;			//第一步响应用户的触碰事件		
	private final static int TOUCH_STATE_X_LOCK = 2;
	private final static int TOUCH_STATE_Y_REASE = 3;
	/**
	 * Counts onScroll calls since the last UP; the first call is ignored for direction.
	 */
	private int mFixCounter = 0;

	public int mLockState = TOUCH_STATE_IDLE;				
	public ViewPagerForSwiper(Context context)
	{
		super(context);
		init();
	}

	public ViewPagerForSwiper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			viewpagerLockManager(TOUCH_STATE_ON_TOUCH);
			break;
		case MotionEvent.ACTION_UP:
			viewpagerLockManager(TOUCH_STATE_IDLE);
			mFixCounter = 0;
			break;
		default:
			mXScrollDetector.onTouchEvent(ev);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public boolean getIsLockViewPager(){
		return bIsLock;
	}

	private void viewpagerLockManager(int state){
		switch(state){
		case TOUCH_STATE_IDLE:
			mLockState = TOUCH_STATE_IDLE;
			lockViewPager(false);
			break;
		case TOUCH_STATE_ON_TOUCH:
			mLockState = TOUCH_STATE_ON_TOUCH;
			lockViewPager(true);
			break;
		case TOUCH_STATE_X_LOCK:
			// X_LOCK can only follow ON_TOUCH, and once set, the Y_REASE case leaves it alone
			// until UP, so a horizontal gesture keeps the parents blocked.
			if(mLockState == TOUCH_STATE_ON_TOUCH){
				mLockState = TOUCH_STATE_X_LOCK;
			}

			break;
		case TOUCH_STATE_Y_REASE:
			// For example, a second scroll with distanceX 2 and distanceY 10 lands here and
			// unlocks, so a parent list can take the vertical scroll.
			if(mLockState != TOUCH_STATE_X_LOCK){
				mLockState = TOUCH_STATE_IDLE;
				lockViewPager(false);
			}

			break;

		}
	}
	public  boolean bIsLock = false;
	private void lockViewPager(boolean isLock){
		ViewParent viewParent = this.getParent();
		bIsLock = isLock;
		// Walks the whole ancestor chain, not just the direct parent.
		while(viewParent!=null){
			viewParent.requestDisallowInterceptTouchEvent(isLock);
			viewParent = viewParent.getParent();
		}
	}
	
	@Override  
	public boolean onTouchEvent(MotionEvent event) {  
		return super.onTouchEvent(event);  
	}  

	private void init(){
		mXScrollDetector = new GestureDetector(new XScrollDetector());
	}
	class XScrollDetector extends GestureDetector.SimpleOnGestureListener {
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (mFixCounter > 0) {
				// Equal distances count as horizontal.
				if (Math.abs(distanceX) >= Math.abs(distanceY)) {
					viewpagerLockManager(TOUCH_STATE_X_LOCK);
				} else {
					viewpagerLockManager(TOUCH_STATE_Y_REASE);
				}
			}
			mFixCounter++;
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

	}
	//控制滚到的快慢
	public void setDuration(int duration){
		Field mScroller;   
		try {
			/* 
			 * 通过反射将ViewPager中名为mScroller的属性替换为自定义的Scroller， 
			 * 而不使用默认的Scroller 
			 */  
			mScroller = ViewPager.class.getDeclaredField("mScroller"); 
			// Needed because the field is private. Any exception, such as a missing field, is
			// swallowed, so the default scroller stays.
			mScroller.setAccessible(true);  
			ViewPagerSpeedControlScroller mViewPagerSpeedControlScroller = new ViewPagerSpeedControlScroller(getContext(), new AccelerateInterpolator());
			mViewPagerSpeedControlScroller.setmDuration(duration);  
			mScroller.set(this, mViewPagerSpeedControlScroller);  
		} catch (Exception e) {  
		}
	}
	
}
