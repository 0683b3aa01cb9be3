/*
 * Detects a rightward horizontal fling and reports it through SwipeTriggeredListener.onXSwiped.
 * Callers feed touch events to onTouchEvent, which forwards them to a wrapped GestureDetector.
 * That detector calls back into this listener; only onFling acts, and every other callback
 * declines the event.
 */
package com.zalrano.view;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zalrano.util.DisplayHelper;

public class XSlideGestureDetector implements GestureDetector.OnGestureListener {

    public interface SwipeTriggeredListener {
        public void onXSwiped();
    }

    // private so we can wrap up access to full gesture detector class
    private GestureDetector mGestureDetector;
    private SwipeTriggeredListener mSwipeTriggeredListener;
        
    private final static float X_FLING_SENSITIVITY = 5.0f;
    /**
     * Computed once, when the class is initialized, from the DisplayHelper.DISPLAY_WIDTH value at
     * that moment; a width of 1080 gives 324 pixels.
     */
    private final static float X_FLING_DISTANCE = (float) (DisplayHelper.DISPLAY_WIDTH * 0.30);
    private static final String TAG = XSlideGestureDetector.class.getSimpleName();
    
    public XSlideGestureDetector(Context context, Handler handler , SwipeTriggeredListener swipeTriggeredListener ) {
    	// The handler passed in is the one the platform GestureDetector uses for its delayed
    	// callbacks, such as long press.
    	mGestureDetector = new GestureDetector(context, this , handler);
    	mSwipeTriggeredListener = swipeTriggeredListener;
    }

    public boolean isLongpressEnabled() {
        return mGestureDetector.isLongpressEnabled();
    }

    public boolean onTouchEvent(MotionEvent ev) {
        return mGestureDetector.onTouchEvent(ev);
    }

    public void setIsLongpressEnabled(boolean isLongpressEnabled) {
        this.mGestureDetector.setIsLongpressEnabled(isLongpressEnabled);
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener onDoubleTapListener) {
        mGestureDetector.setOnDoubleTapListener(onDoubleTapListener);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.d(TAG , "onFling e1 -> " + e1 + " e2 -> " + e2 + " velocityX -> " +  velocityX + " velocityY -> " + velocityY) ;
    	// Uses raw screen coordinates and keeps only the magnitude; the direction is judged from
    	// velocityX instead.
    	int distanceX = Math.abs((int)(e1.getRawX() - e2.getRawX())) ;
    	
    	Log.d(TAG , "\t distanceX -> " +  distanceX) ;
    	
        // rightward fling, mostly horizontal and long enough
        boolean finished = false;
        
        // Example: with velocityY of -200, velocityX must be positive and above 1000 (5 × 200),
        // and the finger must have moved at least 30% of the display width. A null listener never
        // triggers.
        if (velocityX > 0 &&
            velocityX > X_FLING_SENSITIVITY * Math.abs(velocityY) &&
            distanceX >= X_FLING_DISTANCE &&
            mSwipeTriggeredListener != null) {
            finished = true;

            mSwipeTriggeredListener.onXSwiped();
        }
        
        // True only when the swipe was delivered, which tells the wrapped detector that the fling
        // was consumed.
        return finished;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

}
