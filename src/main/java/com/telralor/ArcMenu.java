/*
 * Inflates layout arc_menu into itself. init finds the ArcLayout, hands it to the ArcShadow and
 * hooks up the control. applyAttrs runs after init, so attributes given to the menu override what
 * the inflated layout set. Every toggle goes through the private switchState, which keeps the
 * items, the glow and the hint's rotation in step.
 */
package com.telralor;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalrano.activity.R;

/**
 * A round control button with items on an arc around it (an ArcLayout) and a glow behind them
 * (an ArcShadow). A tap on the control expands or collapses the items; a tap on an item collapses
 * them and passes the click on to the item's listener.
 */
public class ArcMenu extends FrameLayout {

	private ArcLayout mArcLayout;

	private ArcShadow mArcShadow;

	private View mHintView;

	public ArcMenu(Context context) {
		super(context);
		init(context);
	}

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		// Must follow init, because it writes into mArcLayout.
		applyAttrs(attrs);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.arc_menu, this);

		mArcLayout = (ArcLayout) findViewById(R.id.item_layout);
		mArcShadow = (ArcShadow) findViewById(R.id.item_layout_shadow);
		mArcShadow.init(mArcLayout);

		final ViewGroup controlLayout = (ViewGroup) findViewById(R.id.control_layout);
		mHintView = findViewById(R.id.control_hint);
		controlLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switchState(true);
			}
		});
	}

	/**
	 * The arc and the item size from the layout that holds this menu; any not given keep the
	 * values of layout arc_menu.
	 */
	private void applyAttrs(AttributeSet attrs) {
		if (attrs == null) {
			return;
		}
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ArcMenu, 0, 0);
		// When only one angle is given, the other falls back to the ArcLayout default, not to the
		// value from the inflated layout.
		if (a.hasValue(R.styleable.ArcMenu_fromDegrees) || a.hasValue(R.styleable.ArcMenu_toDegrees)) {
			float fromDegrees = a.getFloat(R.styleable.ArcMenu_fromDegrees, ArcLayout.DEFAULT_FROM_DEGREES);
			float toDegrees = a.getFloat(R.styleable.ArcMenu_toDegrees, ArcLayout.DEFAULT_TO_DEGREES);
			mArcLayout.setArc(fromDegrees, toDegrees);
		}
		if (a.hasValue(R.styleable.ArcMenu_childSize)) {
			mArcLayout.setChildSize(a.getDimensionPixelSize(R.styleable.ArcMenu_childSize, 0));
		}
		a.recycle();
	}

	/**
	 * Adds an item at the end of the arc. Its click collapses the menu, then goes to listener.
	 */
	public void addItem(View item, final OnClickListener listener) {
		// The item becomes the last child of the arc; ArcLayout.addView sets its visibility from
		// the current state.
		mArcLayout.addView(item);
		item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an expanded menu is collapsed. A click on an item still sliding in during a
				// collapse therefore does not expand the menu again, and the listener runs in
				// either case.
				if (mArcLayout.isExpanded()) {
					switchState(true);
				}
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	/**
	 * Collapses the items at once, without animation.
	 */
	public void disappear() {
		if (mArcLayout.isExpanded()) {
			switchState(false);
		}
	}

	private void switchState(boolean animate) {
		mArcLayout.switchState(animate);
		// The glow is always switched with animation, even when the items switch without it.
		mArcShadow.switchState(true);
		// the plus turns into a cross while expanded
		mHintView.setRotation(mArcLayout.isExpanded() ? 45 : 0);
	}
}
