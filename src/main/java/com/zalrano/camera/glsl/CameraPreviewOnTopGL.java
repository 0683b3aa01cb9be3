/*
 * setScreenSize must come before init, because init builds the renderer with the screen size, and
 * most other methods need mRender. Touches arrive on the UI thread, but every renderer call is
 * wrapped in queueEvent so it runs on the GL thread. requestRender follows each event, since the
 * view redraws only on request. The last pointer positions are kept between events, so drags and
 * zooms can pass both the previous and the new points.
 */
package com.zalrano.camera.glsl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * GL view over the camera preview: GLLayerRender draws the preview frames and the taken picture
 * with the chosen filter. While a blur mode (0 circle, 1 line) is on, touches move (tap, drag)
 * and size (two fingers) the sharp area; otherwise they go to the click listener.
 */
public class CameraPreviewOnTopGL extends GLSurfaceView {

	/**
	 * Milliseconds the sharp area of a newly chosen blur stays shown.
	 */
	private static final long BLUR_BEGIN_SHOW_TIME = 1000;

	private GLLayerRender mRender;
	/**
	 * Handed to the renderer in init, so later changes do not reach an existing renderer.
	 */
	private int mScreenSize = 0;
	private int mPreviewWidth = 0;
	private int mPreviewHeight = 0;

	private float mLastX0, mLastY0, mLastX1, mLastY1;
	/**
	 * Set by any move, so an ACTION_UP with no move since ACTION_DOWN counts as a tap.
	 */
	private boolean bMoved = false;

	public CameraPreviewOnTopGL(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScreenSize(int screenSize) {
		mScreenSize = screenSize;
	}

	/**
	 * Sets up GL ES 2 and the renderer, which draws only on requestRender.
	 * @param translucent whether the surface has an alpha channel
	 * @param depth depth buffer bits
	 * @param stencil stencil buffer bits
	 * @param mode the renderer's first filter mode
	 */
	public void init(boolean translucent, int depth, int stencil, int mode) {
		setEGLContextClientVersion(2);
		if (translucent) {
			// The surface format matches the 8-bit alpha config chosen on the next line.
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
			setEGLConfigChooser(8, 8, 8, 8, depth, stencil);
		} else {
			// Opaque surfaces use RGB565 with no alpha.
			setEGLConfigChooser(5, 6, 5, 0, depth, stencil);
		}
		mRender = new GLLayerRender(mode, mScreenSize);
		setRenderer(mRender);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public GLLayerRender getRender() {
		return mRender;
	}

	public void setAspectRatio(int width, int height) {
		if (mPreviewWidth != width || mPreviewHeight != height) {
			mPreviewWidth = width;
			mPreviewHeight = height;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mPreviewWidth > 0 && mPreviewHeight > 0) {
			// The stored size is used as is, ignoring the parent's specs.
			setMeasuredDimension(mPreviewWidth, mPreviewHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Shows the sharp area of a newly chosen blur for a moment. Called on the GL thread.
	 */
	public void showBlurBegin() {
		// Called directly, unlike the touch paths, because the caller is already on the GL thread.
		mRender.onTouchBegin();
		requestRender();
		// postDelayed runs on the UI thread, so the end call is sent back to the GL thread through
		// queueEvent.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				queueEvent(new Runnable() {
					@Override
					public void run() {
						mRender.onTouchEnd();
					}
				});
				requestRender();
			}
		}, BLUR_BEGIN_SHOW_TIME);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a renderer, or outside blur modes 0 and 1, touches get the default handling,
		// which leads to the click listener.
		if (mRender == null || (mRender.getMode_Blur() != 0 && mRender.getMode_Blur() != 1)) {
			return super.onTouchEvent(event);
		}
		// Points go to the renderer in the unit box of the view.
		final float x0 = event.getX(0) / getWidth();
		final float y0 = event.getY(0) / getHeight();
		// With one finger the second point copies the first. Positions are fractions of the view:
		// x 540 on a 1080-wide view gives 0.5.
		final float x1 = event.getPointerCount() > 1 ? event.getX(1) / getWidth() : x0;
		final float y1 = event.getPointerCount() > 1 ? event.getY(1) / getHeight() : y0;
		// The previous positions are captured as locals now, because the fields are overwritten
		// below before the queued runnables run.
		final float lastX0 = mLastX0, lastY0 = mLastY0, lastX1 = mLastX1, lastY1 = mLastY1;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			bMoved = false;
			queueEvent(new Runnable() {
				@Override
				public void run() {
					mRender.onTouchBegin();
				}
			});
			break;
		case MotionEvent.ACTION_MOVE:
			bMoved = true;
			if (event.getPointerCount() > 1) {
				queueEvent(new Runnable() {
					@Override
					public void run() {
						mRender.onTouchZoom(lastX0, lastY0, lastX1, lastY1, x0, y0, x1, y1);
					}
				});
			} else {
				queueEvent(new Runnable() {
					@Override
					public void run() {
						mRender.onTouchDrag(lastX0, lastY0, x0, y0);
					}
				});
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel never counts as a tap, and neither does an up after any move.
			final boolean tap = !bMoved && event.getActionMasked() == MotionEvent.ACTION_UP;
			queueEvent(new Runnable() {
				@Override
				public void run() {
					if (tap) {
						mRender.onTouchTap(x0, y0);
					}
					mRender.onTouchEnd();
				}
			});
			break;
		default:
			break;
		}
		// Stored after the switch so the next event sees these as its previous positions; an
		// ACTION_DOWN therefore also resets them to the new touch point.
		mLastX0 = x0;
		mLastY0 = y0;
		mLastX1 = x1;
		mLastY1 = y1;
		// Needed on every event because the renderer draws only when asked.
		requestRender();
		return true;
	}
}
