/*
 * A Button that, on each draw, reads its visible on-screen rectangle into a reused Rect and
 * compares the bottom edge with the last value it saw. When the bottom differs, it stores the new
 * value and runs the registered callback.
 */
package com.zalrano.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

//每次绘制时检查控件底边在屏幕上的位置，发生变化时通知回调
public class ObserveLocationChangedButton extends Button {

	public interface OnLocationChangedCallBack{
		public  void  doWhenLocationChanged();
	}

	private OnLocationChangedCallBack mCallBacks;
	private  Rect mRect           =  new Rect();
	/**
	 * Starts at 0, so the first draw with a nonzero bottom edge fires the callback.
	 */
	private int  mPreBottom       =  0;

	public ObserveLocationChangedButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ObserveLocationChangedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObserveLocationChangedButton(Context context) {
		super(context);
	}

	public  void  setLocatonChangedCallbacks(OnLocationChangedCallBack callbacks){
		mCallBacks = callbacks;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no callback set, mPreBottom is not updated, so after a callback is registered its
		// first draw is compared with the last value stored before that.
		if(mCallBacks == null){
			return;
		}
		getGlobalVisibleRect(mRect);
		if(mRect.bottom != mPreBottom){
			mPreBottom = mRect.bottom;
			mCallBacks.doWhenLocationChanged();
		}


	}
}
