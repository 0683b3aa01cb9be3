/*
 * Flow layout. onMeasure measures each visible child with its margins and starts a new row when
 * the next child would pass the available width. Its height is the sum of each row's tallest
 * child, plus padding. onLayout repeats the same wrapping walk on the measured sizes to place the
 * children, so both walks must wrap the same way or children would fall outside the measured
 * height. The layout-param overrides make every child carry MarginLayoutParams, which both walks
 * cast to.
 */
package com.zalrano.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * @name			: CustomViewViewContainerAudoChangeLine
 * @description		: 自动换行的容器: children go left to right (with their margins) and wrap to
 *					  a new row when the width is used up.
 */
public class CustomViewViewContainerAudoChangeLine extends ViewGroup{

	public CustomViewViewContainerAudoChangeLine(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// An unspecified width puts every child on one row.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int rowHeight = 0;
		int height = 0;
		int usedWidth = 0;
		for(int i = 0; i < getChildCount(); i++){
			View child = getChildAt(i);
			if(child.getVisibility() == View.GONE){
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams)child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// x > 0 keeps a child wider than the row from wrapping before anything is placed.
			// Width 300 with three 120-wide children gives rows of 240 and 120.
			if(x > 0 && x + w > maxWidth){
				height += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			x += w;
			usedWidth = Math.max(usedWidth, x);
			rowHeight = Math.max(rowHeight, h);
		}
		height += rowHeight + getPaddingTop() + getPaddingBottom();
		// An exact width is kept; otherwise the widest row plus padding is used, then clipped to
		// the spec by resolveSize.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
				? widthSize : usedWidth + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = getPaddingTop();
		int rowHeight = 0;
		for(int i = 0; i < getChildCount(); i++){
			View child = getChildAt(i);
			if(child.getVisibility() == View.GONE){
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams)child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if(x > 0 && x + w > maxWidth){
				y += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			// Padding and left margin offset the child; the right margin only adds to the advance.
			int left = getPaddingLeft() + x + lp.leftMargin;
			int top = y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p){
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams(){
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs){
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p){
		return new MarginLayoutParams(p);
	}
}
