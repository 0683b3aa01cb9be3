/*
 * Lays out a horizontal row of visitor heads, as many as fit the current width, and gives the
 * newest visitors a different frame. onSizeChanged derives the item size, spacing and maximum
 * count from dimension resources. updateView then fills the row from a visitor list, reusing the
 * CustomViewUserHead items kept in mImageCache across calls. updateViewClearAllNewVisitors later
 * switches every shown head back to the ordinary frame.
 */
package com.zalrano.view.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zalrano.activity.R;
import com.zalrano.library.standard.V2MeViewDS;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CustomViewVisitors extends LinearLayout {
    
    private int mViewTotalWidth;
    private int mItemViewWidth;
    private int mItemSpaceWidth;
    private int mMaxVisitorCount;
    /**
     * Created on the first size change; until then mMaxVisitorCount is 0, so updateView adds
     * nothing and never touches this list.
     */
    private ArrayList<CustomViewUserHead> mImageCache;
    
    public CustomViewVisitors(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public CustomViewVisitors(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomViewVisitors(Context context) {
        super(context);
        init();
    }

    private void init(){
        this.setOrientation(HORIZONTAL);
        
        this.removeAllViews();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        initViewItemParams();
    }

    private void initViewItemParams(){
        mViewTotalWidth = this.getMeasuredWidth();
        mItemViewWidth = (int) getResources().getDimension(R.dimen.dimention_user_head_main_left_visitor_photoframe_width);
        mItemSpaceWidth = (int) getResources().getDimension(R.dimen.dimention_user_head_main_left_visitor_head_space_width);
        
        // Integer division: a width of 600 px with 80 px items and 20 px spacing gives 600 / 100 =
        // 6 heads.
        mMaxVisitorCount = mViewTotalWidth/(mItemViewWidth+mItemSpaceWidth);
        
        if (mImageCache == null) {
            mImageCache = new ArrayList<CustomViewUserHead>();
        }
    }
    
    /**
     * Appends only when index equals the current size. updateView requests indexes 0, 1, 2 and so
     * on in order, which keeps that true, and repeated calls for the same index return the same
     * cached head.
     */
    private CustomViewUserHead getItemView(int index){
        boolean condition = mImageCache.size() > index;
        if (condition) {
            if (mImageCache.get(index) == null) {
                mImageCache.set(index, createImageView(index));
            }
        }else {
            mImageCache.add(createImageView(index));
        }
        
        return mImageCache.get(index);
    }

    private CustomViewUserHead createImageView(int index){
        // setStyle must come first, since the one-argument constructor builds no holder and
        // enableJumpToHomePage dereferences it.
        CustomViewUserHead image = new CustomViewUserHead(getContext());
        image.setStyle(CustomViewUserHead.STYLE_PHOTO_FRAME_MAIN_LEFT_VISITORS);
        image.setIsShowStar(false);
        image.enableJumpToHomePage(false);
        LayoutParams layoutParams = new LayoutParams(mItemViewWidth, mItemViewWidth);
        layoutParams.setMargins(0, 0, mItemSpaceWidth, 0);
        image.setLayoutParams(layoutParams);
        image.setTag(index);
        return image;
    }

    public void updateView(V2MeViewDS.V2MeViewVisitorListDS visitorList){
        // Detaching all children first also lets cached heads be added again without this row
        // still being their parent.
        this.removeAllViews();

        if (visitorList == null || visitorList.mList == null) {
            return;
        }

        int visitorsCount = visitorList.mList.size();

        if (visitorsCount == 0) {
            return;
        }

        for (int i = 0; i < visitorsCount && i < mMaxVisitorCount; i++) {
            addView(getItemView(i));
            getItemView(i).updateView(visitorList.mList.get(i));
            
            // The first mNewVisitorNum entries get the "has new" frame; for example, 2 new
            // visitors out of 5 shown marks indexes 0 and 1.
            if (i < visitorList.mNewVisitorNum) {
                getItemView(i).setPhotoFrame(R.drawable.seven_user_head_photo_frame_visitor_has_new);
            }else {
                getItemView(i).setPhotoFrame(R.drawable.seven_user_head_photo_frame_black_list);
            }
        }
    }

    public void updateViewClearAllNewVisitors(){
        int size = this.getChildCount();
        for (int i = 0; i < size; i++) {
            if (this.getChildAt(i) instanceof CustomViewUserHead) {
                ((CustomViewUserHead)this.getChildAt(i)).setPhotoFrame(R.drawable.seven_user_head_photo_frame_black_list);
            }
        }
    }
}
