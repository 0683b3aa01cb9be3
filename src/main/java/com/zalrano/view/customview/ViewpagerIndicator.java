/*
 * Draws a row of page-indicator dots, with either a divider drawable or an empty gap between dots.
 * setIndicatorCount rebuilds the children as dot, divider, dot and so on. setCurrentItem moves the
 * selected state from the previous dot to the new one, finding dots at even child indexes. Styled
 * attributes choose the dot and divider drawables, the divider style and the gap length, and
 * setAspectRatio can force an exact measured size.
 */
package com.zalrano.view.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrano.activity.R;
import com.zalrano.util.Logger;

public class ViewpagerIndicator extends LinearLayout {
    private static final String TAG = "ViewpagerIndicator";
    private static final int STYLE_HAS_DIVIDER = 1;
    private static final int STYLE_NO_DIVIDER = 2;
    
    private int mCurrentPosition;
    private int mIndicatorStyle = STYLE_NO_DIVIDER;
    private int mDotResId;
    private int mDividerResId;
    private int mTotalCount;
    /**
     * Used as a pixel length only by the no-divider style. 15 applies with the attribute-less
     * constructor; otherwise it is the attribute value or 9 times dimention_1_dip.
     */
    private float mDividerLength = 15;
    private int mWidth = 0;
    private int mHeight = 0;
    private boolean bIsHideWhenOnlyOne = true;
    
    @SuppressLint("NewApi")
    public ViewpagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
        init();
    }
    
    public ViewpagerIndicator(Context context) {
        super(context);
        init();
    }
    
    public ViewpagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        init();
    }
    
    private void init(Context context, AttributeSet attrs){
        // Attribute index 3 is the style, 0 the dot drawable, 1 the divider drawable (default -1)
        // and 2 the gap length. Reading stops at the first exception, and the TypedArray is
        // recycled in every case.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator, 0, 0);
        try {
            mIndicatorStyle = a.getInteger(3, STYLE_NO_DIVIDER);
            mDotResId = a.getResourceId(0, R.drawable.seven_viewpager_indicator_dot_style_one_selector);
            mDividerResId = a.getResourceId(1, -1);
            mDividerLength = a.getDimension(2, 
                    9 * getResources().getDimension(R.dimen.dimention_1_dip));
        } catch (Exception e) {
            //do nothing
        }finally {
            a.recycle();
        }
    }
    
    /**
     * Affects only dots built by later setIndicatorCount calls.
     */
    public void setLittleDotRes(int resId){
        mDotResId = resId;
    }
    
    private void init(){
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        mTotalCount = 0;
        mCurrentPosition = 0;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures once with the given specs, then again with either the same specs or, when both
        // mWidth and mHeight are positive, exact specs built from them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        if (mWidth <= 0 || mHeight <=0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }else {
            int width = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
            int height = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
            super.onMeasure(width, height);
        }
    }
    
    /**
     * Takes pixel sizes used as the exact width and height, not a ratio; a value of zero or less
     * in either restores normal measuring.
     */
    public void setAspectRatio(int width, int height){
        mWidth = width;
        mHeight = height;
        requestLayout();
        invalidate();
    }
    
    /**
     * Rebuilds only when forced or when the count changes; n dots give 2n-1 children, so 3 gives
     * dot, divider, dot, divider, dot. New dots all start unselected and mCurrentPosition is not
     * reset, so a dot shows as selected again only after a later setCurrentItem.
     */
    public void setIndicatorCount(int totalCount, boolean refreshView){
        if (refreshView || totalCount != mTotalCount) {
            removeAllViews();
            if (totalCount > 0) {
                for (int i = 0; i < totalCount; i++) {
                    if (i == totalCount-1)  {
                        addView(getLittleDot());
                    }else {
                        addView(getLittleDot());
                        addView(getDivider());
                    }
                }
                mTotalCount = totalCount;
                
                // A single dot hides the indicator with INVISIBLE, so it still takes its space. A
                // count of zero or less removes the children but leaves visibility as it was.
                if (bIsHideWhenOnlyOne && totalCount <= 1) {
                    this.setVisibility(INVISIBLE);
                }else {
                    this.setVisibility(VISIBLE);
                }
                
            }else {
                mTotalCount = 0;
            }
        }
    }
    
    private ImageView getLittleDot(){
        return getImageWithRes(mDotResId);
    }
    
    /**
     * Any style other than the two known values yields null.
     */
    private ImageView getDivider(){
        ImageView image = null;
        switch (mIndicatorStyle) {
        case STYLE_HAS_DIVIDER :
            image = getImageWithRes(mDividerResId);
            break;
        case STYLE_NO_DIVIDER :
            image = getImageJustLength((int) mDividerLength);
            break;
        }
        return image;
    }
    
    
    private ImageView getImageWithRes(int res){
        ImageView image = new ImageView(getContext());
        image.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        image.setImageResource(res);
        image.setSelected(false);
        return image;
    }

    /**
     * Builds a blank spacer, length pixels wide and 1 pixel high, that only separates dots.
     */
    private ImageView getImageJustLength(int length){
        ImageView image = new ImageView(getContext());
        image.setLayoutParams(new LayoutParams(length, 1));
        image.setSelected(false);
        return image;
    }
    
    public int getTotalCount(){
        return mTotalCount;
    }
    
    /**
     * Positions at or past the count are logged and ignored. The old dot is cleared before the new
     * one is set, so only the new one stays selected.
     */
    public void setCurrentItem(int position){
        if (position >= mTotalCount) {
            if (Logger.isLoggingEnabled()) {
                Logger.warn(TAG, "\t illegal position ...");
            }
            return;
        }
        
        setDotSelected(mCurrentPosition, false);
        setDotSelected(position, true);
        
        mCurrentPosition = position;
    }

    private void setDotSelected(int position, boolean isSelect){
        if (getDot(position) != null) {
            getDot(position).setSelected(isSelect);
        }
    }
    
    private ImageView getDot(int position){
        position *= 2;// 没两个控件一个是点， 一个分隔线, 方便计算
        // For example, dot 2 is child 4; positions past the last dot give null, and setDotSelected
        // then does nothing.
        return position  >= getChildCount() ?  null : (ImageView)getChildAt(position);
    }
    
    public int getmCurrentPosition(){
        return mCurrentPosition;
    }
}
