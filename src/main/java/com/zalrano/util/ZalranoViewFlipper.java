/*
 * A ViewFlipper whose detach does not throw: any exception from the superclass is logged when
 * logging is on, and the flipping is stopped instead.
 */
package com.zalrano.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class ZalranoViewFlipper extends ViewFlipper{
	private static final String TAG = ZalranoViewFlipper.class.getSimpleName();
	
	public ZalranoViewFlipper(Context context) {
		super(context);
	}
	public ZalranoViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		}catch(Exception e) {
			if(Logger.isLoggingEnabled()){
				Logger.error(TAG, "error");
			}
			e.printStackTrace();
			// Stops the automatic flipping in the error path.
			stopFlipping();
		}
	}
}
