/*
 * RelativeLayout that receives every touch in dispatchTouchEvent, before its children, and passes
 * it to a GestureDetector. All three constructors call init, so the detector exists however the
 * view is created. A double tap calls the listener with this layout as the clicked view.
 */
package com.zalrano.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * @name			: CustomViewImplmentDoubleClickRelativeLayout
 * @description		: RelativeLayout that reports a double tap anywhere on it to its double click
 *					  listener; its children still get every touch.
 */
public class CustomViewImplmentDoubleClickRelativeLayout extends RelativeLayout{

	private OnClickListener mOnDoubleClickListener = null;
	private GestureDetector mGestureDetector = null;

	public CustomViewImplmentDoubleClickRelativeLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init(context);
	}

	public CustomViewImplmentDoubleClickRelativeLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
	}

	public CustomViewImplmentDoubleClickRelativeLayout(Context context){
		super(context);
		init(context);
	}

	private void init(Context context){
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onDoubleTap(MotionEvent e){
				if(mOnDoubleClickListener != null){
					mOnDoubleClickListener.onClick(CustomViewImplmentDoubleClickRelativeLayout.this);
				}
				return true;
			}
		});
	}

	public void setOnDoubleClickListener(OnClickListener listener){
		mOnDoubleClickListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		// The detector sees each event before the children do, whether or not a child handles it.
		mGestureDetector.onTouchEvent(ev);
		// With a listener the layout keeps the gesture even when no child takes it, so the
		// second tap reaches the detector.
		return super.dispatchTouchEvent(ev) || mOnDoubleClickListener != null;
	}
}
