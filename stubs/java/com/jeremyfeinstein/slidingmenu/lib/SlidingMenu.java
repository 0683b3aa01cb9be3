// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib) view SlidingMenu: a
// small working sliding menu. The content lies above; the menu (left) and the secondary menu
// (right) lie behind it. Showing a menu moves the content aside, leaving behindOffset pixels of it
// in view; a tap on that part or a swipe back shows the content again. Swipes over the content
// open the menus when the touch mode above is TOUCHMODE_FULLSCREEN (from the edges only with
// TOUCHMODE_MARGIN).
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private static final int SHOWING_CONTENT = 0;
	private static final int SHOWING_MENU = 1;
	private static final int SHOWING_SECONDARY = 2;

	private final FrameLayout mMenuHolder;
	private final FrameLayout mSecondaryHolder;
	private final FrameLayout mContentHolder;

	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private Drawable mSecondaryShadowDrawable;
	private float mFadeDegree;
	private int mShowing = SHOWING_CONTENT;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMenuHolder = new FrameLayout(context);
		mSecondaryHolder = new FrameLayout(context);
		mContentHolder = new FrameLayout(context);
		addView(mMenuHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mSecondaryHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mContentHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
		updateViews();
	}

	public void setContent(View view) {
		setHeld(mContentHolder, view);
	}

	public void setMenu(View view) {
		setHeld(mMenuHolder, view);
	}

	public void setSecondaryMenu(View view) {
		setHeld(mSecondaryHolder, view);
	}

	private static void setHeld(FrameLayout holder, View view) {
		holder.removeAllViews();
		if (view.getParent() != null) {
			((android.view.ViewGroup) view.getParent()).removeView(view);
		}
		holder.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		// The value 2 means both menus, which the library names LEFT_RIGHT; this stub declares no
		// constant for it.
		if (mode != LEFT && mode != RIGHT && mode != 2) {
			throw new IllegalStateException("SlidingMenu mode must be LEFT, RIGHT, or 2 (both)");
		}
		mMode = mode;
		showContent();
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		((LayoutParams) mMenuHolder.getLayoutParams()).rightMargin = offset;
		((LayoutParams) mSecondaryHolder.getLayoutParams()).leftMargin = offset;
		requestLayout();
		updateViews();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		setShadowWidth(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/**
	 * How dark the menu behind is drawn while the content covers part of it (0 to 1). The content
	 * moves without steps here, so a menu is either hidden or fully shown and the fade never shows.
	 */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void showContent() {
		show(SHOWING_CONTENT);
	}

	public boolean isMenuShowing() {
		return mShowing != SHOWING_CONTENT;
	}

	private void show(int showing) {
		mShowing = showing;
		updateViews();
	}

	private void updateViews() {
		mMenuHolder.setVisibility(mShowing == SHOWING_MENU ? VISIBLE : INVISIBLE);
		mSecondaryHolder.setVisibility(mShowing == SHOWING_SECONDARY ? VISIBLE : INVISIBLE);
		float shift = 0;
		if (mShowing != SHOWING_CONTENT) {
			int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
			shift = Math.max(width - mBehindOffset, 0);
		}
		mContentHolder.setTranslationX(mShowing == SHOWING_SECONDARY ? -shift : shift);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateViews();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int left = (int) mContentHolder.getTranslationX();
		if (mShowing == SHOWING_MENU && mShadowDrawable != null) {
			mShadowDrawable.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadowDrawable.draw(canvas);
		} else if (mShowing == SHOWING_SECONDARY && mSecondaryShadowDrawable != null) {
			int right = left + getWidth();
			mSecondaryShadowDrawable.setBounds(right, 0, right + mShadowWidth, getHeight());
			mSecondaryShadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mDragging = false;
				// While a menu shows, touches on the visible part of the content close it.
				return isMenuShowing() && onContent(ev.getX());
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - mDownX;
				if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
						&& canDragFrom(mDownX)) {
					mDragging = true;
				}
				return mDragging;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mDragging = false;
				return isMenuShowing() ? onContent(ev.getX()) : canDragFrom(ev.getX());
			case MotionEvent.ACTION_MOVE:
				// The content never follows the finger here and a swipe takes effect only on
				// release, whereas the library drags the content along while the finger moves.
				if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
					mDragging = true;
				}
				return true;
			case MotionEvent.ACTION_UP:
				float dx = ev.getX() - mDownX;
				if (!mDragging) {
					showContent();
				} else if (dx > 0) {
					if (mShowing == SHOWING_SECONDARY) {
						showContent();
					} else if (mMode != RIGHT) {
						show(SHOWING_MENU);
					}
				} else if (mShowing == SHOWING_MENU) {
					showContent();
				} else if (mMode != LEFT) {
					show(SHOWING_SECONDARY);
				}
				mDragging = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				return true;
			default:
				return true;
		}
	}

	private boolean onContent(float x) {
		float left = mContentHolder.getTranslationX();
		return x >= left && x < left + getWidth();
	}

	private boolean canDragFrom(float x) {
		if (isMenuShowing()) {
			return onContent(x);
		}
		if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		if (mTouchModeAbove == TOUCHMODE_MARGIN) {
			int margin = (int) (48 * getResources().getDisplayMetrics().density);
			return x < margin || x > getWidth() - margin;
		}
		// Any other touch mode lets no swipe open a menu; the library names that value
		// TOUCHMODE_NONE, which this stub does not declare.
		return false;
	}
}
