/*
 * Shows the camera focus indicator as this view's background. showStart, showSuccess and showFail
 * set mFocusState and redraw through updateFocusIndicator, and clearFocusState returns to
 * not-started with no background. getState reports the current state.
 */
package com.zalrano.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zalrano.activity.R;

public class FocusRectangle extends View {
    private static final String TAG = "FocusRectangle";
    public static final int FOCUS_NOT_STARTED = 0;
    public static final int FOCUSING = 1;
    /**
     * No method here sets this state; updateFocusIndicator draws it the same as FOCUSING.
     */
    public static final int FOCUSING_SNAP_ON_FINISH = 2;
    public static final int FOCUS_SUCCESS = 3;
    public static final int FOCUS_FAIL = 4;
    private int mFocusState;

    public FocusRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
	    mFocusState = FOCUS_NOT_STARTED;
	    
	}

    private void setDrawable(int resid) {
        setBackgroundDrawable(getResources().getDrawable(resid));
    }

    public void showStart() {
        mFocusState = FOCUSING;
        updateFocusIndicator();
    }

    public void showSuccess() {
        mFocusState = FOCUS_SUCCESS;
        updateFocusIndicator();
    }

    public void showFail() {
        mFocusState = FOCUS_FAIL;
        updateFocusIndicator();

    }

    /**
     * Removes the drawable but leaves mFocusState, so getState still reports the last result.
     */
    public void clear() {
        setBackgroundDrawable(null);
    }

    //update the image
    private void updateFocusIndicator() {
        // Show different indicators for different states.
        if (mFocusState == FOCUSING || mFocusState == FOCUSING_SNAP_ON_FINISH) {
            setDrawable(R.drawable.focus_focusing);
          }
         else if (mFocusState == FOCUS_SUCCESS) {
             setDrawable(R.drawable.focus_focused);
           }
         else if (mFocusState == FOCUS_FAIL) {
             setDrawable(R.drawable.focus_focus_failed);
           }else {
              // FOCUS_NOT_STARTED and any unknown value clear the background.
              setBackgroundDrawable(null);
          }
    }

    public void clearFocusState() {
        mFocusState = FOCUS_NOT_STARTED;
        updateFocusIndicator();
    }

    public int getState(){
    	return mFocusState;
    }
}
