/*
 * ImageView with two extra callbacks: a double tap and a finished bitmap load. The constructor
 * builds a GestureDetector whose double tap calls performOnDoubleTap. onTouchEvent feeds that
 * detector only while a double click listener is set. notifyBitmapLoad forwards to the load
 * listener when one is set.
 */
package com.zalrano.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zalrano.util.ImageManager;

/**
 * @name			: CustomImageViewForEventList
 * @description		: 动态列表的图片: reports double taps to its double click listener and the end
 *					  of its bitmap download (ImageManager calls notifyBitmapLoad) to its load listener.
 */
public class CustomImageViewForEventList extends ImageView{

	private OnClickListener mOnDoubleClickListener = null;
	private ImageManager.BitmapLoadListener mOnBitmapLoadListener = null;
	private GestureDetector mGestureDetector = null;

	public CustomImageViewForEventList(Context context, AttributeSet attrs){
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onDoubleTap(MotionEvent e){
				performOnDoubleTap();
				return true;
			}
		});
	}

	public void setOnDoubleClickListener(OnClickListener listener){
		mOnDoubleClickListener = listener;
	}

	public void setOnBitmapLoadListener(ImageManager.BitmapLoadListener listener){
		mOnBitmapLoadListener = listener;
	}

	public void performOnDoubleTap(){
		if(mOnDoubleClickListener != null){
			mOnDoubleClickListener.onClick(this);
		}
	}

	public void notifyBitmapLoad(){
		if(mOnBitmapLoadListener != null){
			mOnBitmapLoadListener.OnBitmaploadFinish();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		// The superclass still handles the event first, so plain clicks and long presses keep
		// working.
		boolean handled = super.onTouchEvent(event);
		if(mOnDoubleClickListener != null){
			// Returning true keeps the gesture on this view, so the detector sees the second tap;
			// without a listener, normal ImageView handling decides.
			mGestureDetector.onTouchEvent(event);
			return true;
		}
		return handled;
	}
}
