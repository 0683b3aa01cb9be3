/*
 * Draws a translucent radial-gradient pie wedge around an ArcLayout's center, spanning the
 * configured angle range with a few degrees to spare. init must be called with the layout first,
 * because it creates the paint and rectangle that onDraw uses. Until then, the view measures to
 * the full screen and draws nothing of its own. The wedge is drawn only while expanded, a state
 * that starts off and that switchState toggles.
 */
package com.telralor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalrano.activity.R;

import org.apache.log4j.Logger;

public class ArcShadow extends View {

	private final Logger logger = Logger.getLogger(ArcShadow.class);
	/**
	 * The default from degrees.
	 */
	public static final float DEFAULT_FROM_DEGREES = 270.0F;

	/**
	 * The default to degrees.
	 */
	public static final float DEFAULT_TO_DEGREES = 360.0F;

	private float mFromDegrees = DEFAULT_FROM_DEGREES;
	private float mToDegrees = DEFAULT_TO_DEGREES;

	private boolean mExpanded;

	private Paint lightBgPaint;
	private RectF lightRect;

	private Shader mShader;
	// gradient colors of the shadow, fading out to transparent
	private static final int[] light = { 0x8047B7DD, 0x4047B7DD, 0x00000000 };

	/**
	 * Fixed pixel paddings, used only when sizing the view in onMeasure.
	 */
	private int mChildPadding = 5;
	private int mLayoutPadding = 10;
	private int mChildSize;

	private ArcLayout mArcLayout;

	public ArcShadow(Context context) {
		super(context);
	}

	public ArcShadow(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			final TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.ArcShadow, 0, 0);
			// Attribute indexes 0, 1 and 2 give the start angle, the end angle and the child size;
			// a negative size is clamped to 0.
			mFromDegrees = a.getFloat(0, DEFAULT_FROM_DEGREES);
			mToDegrees = a.getFloat(1, DEFAULT_TO_DEGREES);
			mChildSize = Math.max(a.getDimensionPixelSize(2, 0), 0);
			a.recycle();
		}
	}

	public ArcShadow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			final TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.ArcShadow, 0, 0);
			mFromDegrees = a.getFloat(0, DEFAULT_FROM_DEGREES);
			mToDegrees = a.getFloat(1, DEFAULT_TO_DEGREES);
			mChildSize = Math.max(a.getDimensionPixelSize(2, 0), 0);
			a.recycle();
		}
	}

	public void init(ArcLayout arcLayout) {
		mArcLayout = arcLayout;
		if (lightBgPaint == null) {
			lightBgPaint = new Paint();
		}

		if (lightRect == null) {
			lightRect = new RectF();
		}
		logger.debug("initArcShadow -- " + mExpanded);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		if (mArcLayout != null) {

			// The square side is the larger of half the screen width and the space the layout
			// needs. Child size 40 and radius 100 give 40+10+20+200 = 270, so a 720-pixel-wide
			// screen yields 360 by 360.
			int lightWidth = mChildSize + 2 * mChildPadding
					+ 2 * mLayoutPadding + 2 * mArcLayout.getRadius();
			setMeasuredDimension(Math.max(displayMetrics.widthPixels >> 1,
					lightWidth), Math.max(displayMetrics.widthPixels >> 1,
					lightWidth));
			logger.debug("onMeasure --" + mArcLayout.getRadius());
		} else {
			setMeasuredDimension(displayMetrics.widthPixels,
					displayMetrics.heightPixels);
			logger.debug("onMeasure");
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (mArcLayout == null) {
			logger.debug("null layout");
			super.onDraw(canvas);
		} else if (mExpanded && mArcLayout != null) {

			logger.debug(getWidth() + ":" + getHeight() 
					+ "--" + getMeasuredWidth() + ":"
					+ getMeasuredHeight() + "--" + mArcLayout.getRadius() 
					+ "--" + mFromDegrees + ":" + mToDegrees);

			// The gradient is centered in the view with the layout's radius, and REPEAT tiling
			// starts it over beyond that radius.
			mShader = new RadialGradient(getMeasuredWidth() >> 1,
					getMeasuredHeight() >> 1,
					mArcLayout.getRadius(), light, null,
					Shader.TileMode.REPEAT);
			lightBgPaint.setShader(mShader);
			// A band 2*radius wide, centered horizontally, from the centered top down to the
			// view's bottom. A 360 by 360 view with radius 100 gives 80, 80, 280, 360.
			lightRect.set(
					(getMeasuredWidth() - mArcLayout.getRadius() * 2) >> 1,
					(getMeasuredHeight() - mArcLayout.getRadius() * 2) >> 1,
					getMeasuredWidth()
							- ((getMeasuredWidth() - mArcLayout.getRadius() * 2) >> 1),
					getMeasuredHeight());

			// The wedge overhangs each end by 6 degrees, so 270 to 360 becomes a start of 264 with
			// a sweep of 102. useCenter closes it into a pie slice.
			canvas.drawArc(lightRect, mFromDegrees - 6,
					6 + 6+ Math.abs(mToDegrees - mFromDegrees),
					true, lightBgPaint);
		}
	}

	/**
	 * Without animate, the new state shows only on the next redraw.
	 */
	public void switchState(boolean animate) {
		mExpanded = !mExpanded;
		if (animate) {
			invalidate();
		}
	}
}
