/*
 * Measuring, layout and switching share fields. onMeasure picks the child size and mRadius,
 * onLayout places each child on the arc from mRadius, and switchState slides children using their
 * laid-out bounds, so a layout must have run before an animated switch. mExpanded also sets the
 * visibility of children added later through addView. The constructor reads the arc and a fixed
 * child size from attributes; setArc and setChildSize change them later and request a new layout.
 */
package com.telralor;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalrano.activity.R;

/**
 * Lays its children on an arc around its centre, from fromDegrees to toDegrees (0 points right,
 * 270 up). Collapsed, the children are hidden; switchState shows them, sliding out from the
 * centre when animated, or hides them again.
 */
public class ArcLayout extends ViewGroup {

	/**
	 * The default from degrees.
	 */
	public static final float DEFAULT_FROM_DEGREES = 270.0F;

	/**
	 * The default to degrees.
	 */
	public static final float DEFAULT_TO_DEGREES = 360.0F;

	/**
	 * The radius never drops below this, converted to pixels in the constructor by the display
	 * density; on density 2 that is 200 px.
	 */
	private static final int MIN_RADIUS_DIP = 100;

	/**
	 * Milliseconds for each slide in switchState.
	 */
	private static final long ANIMATION_DURATION = 300;

	private float mFromDegrees = DEFAULT_FROM_DEGREES;
	private float mToDegrees = DEFAULT_TO_DEGREES;

	private boolean mExpanded;

	// same paddings as ArcShadow, so the glow and the arc share one size
	private int mChildPadding = 5;
	/**
	 * Added on each side of the measured square beyond the child padding, leaving a margin between
	 * the outermost children and the view's edge.
	 */
	private int mLayoutPadding = 10;
	/**
	 * Zero means no fixed size, and onMeasure then takes the largest child's natural size.
	 */
	private int mChildSize;
	/**
	 * Written by every onMeasure; onLayout and getRadius read the last value.
	 */
	private int mRadius;
	private final int mMinRadius;

	public ArcLayout(Context context) {
		this(context, null);
	}

	public ArcLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMinRadius = (int) (MIN_RADIUS_DIP * getResources().getDisplayMetrics().density);
		if (attrs != null) {
			final TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.ArcLayout, 0, 0);
			mFromDegrees = a.getFloat(R.styleable.ArcLayout_fromDegrees, DEFAULT_FROM_DEGREES);
			mToDegrees = a.getFloat(R.styleable.ArcLayout_toDegrees, DEFAULT_TO_DEGREES);
			// A negative size is raised to 0, which onMeasure reads as "size from the children".
			mChildSize = Math.max(a.getDimensionPixelSize(R.styleable.ArcLayout_childSize, 0), 0);
			a.recycle();
		}
	}

	/**
	 * The smallest radius on which the children, childSize wide and childPadding apart, do not
	 * overlap: neighbours sit a chord of 2 * radius * sin(step / 2) apart.
	 */
	private static int computeRadius(float arcDegrees, int childCount, int childSize,
			int childPadding, int minRadius) {
		// With fewer than two children there is no neighbour gap to keep, and a zero arc would
		// divide by sin(0); both cases take the minimum radius.
		if (childCount < 2 || arcDegrees == 0) {
			return minRadius;
		}
		final double stepRadians = Math.toRadians(Math.abs(arcDegrees) / (childCount - 1));
		// Worked example: a 90 degree arc with 4 children gives a step of 30 degrees; sin(15
		// degrees) is about 0.2588. A child size of 48 plus padding 5 is 53, and 53 / 0.5176 gives
		// about 102, which is then raised to minRadius if that is larger.
		final int radius = (int) ((childSize + childPadding) / (2 * Math.sin(stepRadians / 2)));
		return Math.max(radius, minRadius);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int count = getChildCount();
		int childSize = mChildSize;
		if (childSize == 0) {
			// no childSize given: the largest child decides
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				// This unconstrained pass only learns each child's natural size; every child is
				// measured again, exactly, below.
				child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				childSize = Math.max(childSize,
						Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
			}
		}
		mRadius = computeRadius(mToDegrees - mFromDegrees, count, childSize, mChildPadding,
				mMinRadius);

		// The view is a square whatever the parent asks: the diameter, plus one child (half a
		// child past each side), plus both paddings on each side. With radius 200 and child 48
		// this is 400 + 48 + 10 + 20 = 478.
		final int size = 2 * mRadius + childSize + 2 * mChildPadding + 2 * mLayoutPadding;
		setMeasuredDimension(size, size);

		// Every child is forced to the same square size so onLayout can centre each one on its arc
		// point.
		final int childSpec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(childSpec, childSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int centerX = getWidth() / 2;
		final int centerY = getHeight() / 2;
		final int count = getChildCount();
		// one child sits in the middle of the arc
		final float step = count > 1 ? (mToDegrees - mFromDegrees) / (count - 1) : 0;
		// From 270 to 360 with 3 children the step is 45, placing children at 270, 315 and 360; a
		// single child goes to 315.
		float degrees = count > 1 ? mFromDegrees : (mFromDegrees + mToDegrees) / 2;
		for (int i = 0; i < count; i++, degrees += step) {
			final View child = getChildAt(i);
			final double radians = Math.toRadians(degrees);
			final int x = centerX + (int) Math.round(mRadius * Math.cos(radians));
			// Screen y grows downward, so 270 degrees gives sin = -1, a point above the centre.
			final int y = centerY + (int) Math.round(mRadius * Math.sin(radians));
			final int w = child.getMeasuredWidth();
			final int h = child.getMeasuredHeight();
			child.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
		}
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		// a child added while collapsed stays hidden until the next expand
		child.setVisibility(mExpanded ? View.VISIBLE : View.INVISIBLE);
		super.addView(child, index, params);
	}

	public int getRadius() {
		return mRadius;
	}

	public void setChildSize(int size) {
		// Negative sizes are ignored, and an unchanged size skips the relayout.
		if (mChildSize == size || size < 0) {
			return;
		}
		mChildSize = size;
		requestLayout();
	}

	public void setArc(float fromDegrees, float toDegrees) {
		if (mFromDegrees == fromDegrees && mToDegrees == toDegrees) {
			return;
		}
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		requestLayout();
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	/**
	 * Expands when collapsed and collapses when expanded. Animated, the children slide out from
	 * the centre or back into it.
	 */
	public void switchState(final boolean animate) {
		// The flag flips before the loop, so the branches below and any pending end actions see
		// the new state.
		mExpanded = !mExpanded;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			// Cancelling stops a slide still running from the previous switch, and its end action
			// does not run. The new state therefore sets translation and visibility itself.
			child.animate().cancel();
			if (!animate) {
				child.setTranslationX(0);
				child.setTranslationY(0);
				child.setVisibility(mExpanded ? View.VISIBLE : View.INVISIBLE);
				continue;
			}
			// offset from the child's place on the arc to the centre
			final float toCenterX = getWidth() / 2 - (child.getLeft() + child.getRight()) / 2;
			final float toCenterY = getHeight() / 2 - (child.getTop() + child.getBottom()) / 2;
			if (mExpanded) {
				// Expanding starts the child at the centre and animates its translation back to
				// zero, which is its place on the arc.
				child.setTranslationX(toCenterX);
				child.setTranslationY(toCenterY);
				child.setVisibility(View.VISIBLE);
				child.animate().translationX(0).translationY(0).setDuration(ANIMATION_DURATION);
			} else {
				// Collapsing keeps the child visible during the slide and hides it only in the end
				// action.
				child.animate().translationX(toCenterX).translationY(toCenterY)
						.setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
							@Override
							public void run() {
								// an expand started meanwhile keeps the child shown
								if (!mExpanded) {
									child.setVisibility(View.INVISIBLE);
									child.setTranslationX(0);
									child.setTranslationY(0);
								}
							}
						});
			}
		}
	}
}
