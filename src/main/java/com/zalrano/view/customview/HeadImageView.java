/*
 * ImageView that masks its picture with a shape bitmap. onDraw draws the normal image into an
 * offscreen layer, then draws the shape over it, stretched to the view, with a DST_IN paint. That
 * paint keeps image pixels only where the shape is opaque, and restoreToCount composites the layer
 * back. With no shape it draws as a plain ImageView.
 */
package com.zalrano.view.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * @name			: HeadImageView
 * @description		: 头像: the image is drawn only where the shape bitmap (setDstBitmap) is opaque
 */
public class HeadImageView extends ImageView{

	private Bitmap mDstBitmap = null;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Rect mDstRect = new Rect();

	public HeadImageView(Context context, AttributeSet attrs){
		super(context, attrs);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	public void setDstBitmap(Bitmap bitmap){
		mDstBitmap = bitmap;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas){
		if(mDstBitmap == null){
			super.onDraw(canvas);
			return;
		}
		// The layer confines DST_IN to this view's pixels, leaving what is already on the canvas
		// untouched.
		int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		mDstRect.set(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(mDstBitmap, null, mDstRect, mPaint);
		canvas.restoreToCount(count);
	}
}
