/*
 * Builds and positions the on-screen view for one TagItem. It inflates a left- or right-pointing
 * layout according to the item's side, binds the circle, point and name views, and sets the icon
 * and text. It also prepares endlessly pulsing animations for the circle and the point. initLayout
 * places the root so the circle's centre sits on the item's absolute point, records the unclamped
 * widths in the item, and shrinks the view when it would cross the parent's width. reLayout
 * repeats that clamping on later passes using the recorded widths. refreshItemPosition writes the
 * point's position back into the item, and clean clears animations, drawable callbacks and
 * references.
 */
package com.zalrano.tagpoint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.activity.R;

public class TagView {
    /**
     * The flag is only stored and returned here; whoever calls setOnLayoutDone decides what it
     * means.
     */
    private boolean bOnLayout = false; 
    private View mViewRoot;
    private ImageView mViewPoint;
    private ImageView mViewCirecle;
    private TextView mViewName;
    
    private TagItem mItem;
    private Context mContext;
    
    private AnimationSet mCircleAnimation;
    private Animation mPointAnimation;

    /**
     * The order matters: createView reads mItem's side, setItem needs the views already found, and
     * the animations are built last.
     */
    public TagView(Context ctx, TagItem item) {
        mContext = ctx;
        mItem = item;
        createView(ctx);
        setItem(item);
        createAnimation();
    }

    public void setOnLayoutDone(boolean bfinish){
        bOnLayout = bfinish;
    }

    public boolean isOnLayoutDone(){
        return bOnLayout;
    }

    private void createView(Context ctx) {
		// The side is read once at construction, so changing the item's side later does not swap
		// the inflated layout.
		if (mItem.getCoordPos() == TagItem.TagCoordPos.left) {
			mViewRoot = LayoutInflater.from(ctx).inflate(R.layout.tagpoint_left_view, null);
		} else {
			mViewRoot = LayoutInflater.from(ctx).inflate(R.layout.tagpoint_right_view, null);
		}
		// Both layouts must contain tagcircle, tagpoint and tagtext; a missing id leaves the field
		// null.
		mViewCirecle=(ImageView)mViewRoot.findViewById(R.id.tagcircle);
		mViewPoint=(ImageView)mViewRoot.findViewById(R.id.tagpoint);
		mViewName=(TextView)mViewRoot.findViewById(R.id.tagtext);
	}
    
    public View getLayoutRootView(){
    	return mViewRoot;
    }
    
    public TextView getNameTextView(){
    	return mViewName;
    }

    /**
     * This uses the current laid-out width and height, not the measured ones, so its placement
     * depends on an earlier layout pass.
     */
    public View createLayoutRootView(TagItem item){
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mViewRoot.setLayoutParams(lp);
        if (item.getCoordPos() == TagItem.TagCoordPos.left){
        	// Example: x = 200, left padding 10 and a circle 20 wide give pl = 180, putting the
        	// circle's centre on x; pt centres the view vertically on y.
        	int pl = item.getAbsoluteX() - mViewRoot.getPaddingLeft() -mViewCirecle.getWidth()/2;
        	int pt =  item.getAbsoluteY() - mViewRoot.getHeight()/2;
            mViewRoot.layout(pl, pt, pl + mViewRoot.getWidth(), pt + mViewRoot.getHeight());
        } else {
        	// For right-pointing tags the right edge is computed instead, so the circle at the
        	// right end lands on x.
        	int pr = item.getAbsoluteX() + mViewRoot.getPaddingLeft() + mViewCirecle.getWidth()/2;
        	int pt = item.getAbsoluteY() - mViewRoot.getHeight()/2;
            mViewRoot.layout(pr - mViewRoot.getWidth(), pt, pr, pt + mViewRoot.getHeight());
        }
        // Tags of type unkonwen show only the point and circle, without the name.
        if(item.getType()==TagItem.TagType.unkonwen){
        	showOnlyPoint();
        }
        return mViewRoot;
    }
    
    public void reLayout(TagItem item,final TagLayout parentLayout){
    	// Left-pointing case where the measured view would pass the range's right edge: with range
    	// 720, left 600 and measured width 200, the width becomes 120, so the view ends at 720.
    	if (item.getCoordPos() == TagItem.TagCoordPos.left && mViewRoot.getLeft()+mViewRoot.getMeasuredWidth() > item.getRangeWidth() ) {
    		ViewGroup.LayoutParams lp = mViewRoot.getLayoutParams();
			lp.width = item.getRangeWidth()-mViewRoot.getLeft();
			mViewRoot.layout(mViewRoot.getLeft(),mViewRoot.getTop(), mViewRoot.getLeft() + item.getRangeWidth() - mViewRoot.getLeft() ,mViewRoot.getTop()+mViewRoot.getMeasuredHeight());
			// The requestLayout is posted with a delay so the changed LayoutParams width is
			// applied in a later pass rather than inside the current layout.
			parentLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					parentLayout.requestLayout();
				}
			},100);
		} else if (item.getCoordPos() == TagItem.TagCoordPos.right && mViewRoot.getRight()-mViewRoot.getMeasuredWidth()<0){
			TextView textViewName=getNameTextView();
			
			int textViewWidth=textViewName.getMeasuredWidth();
			// Once initLayout has recorded widths, the unclamped text width is used, because the
			// measured width may already be shrunk from an earlier pass.
			if(item.getWrapContentWidth()!=0){
				textViewWidth=item.getWrapContentWidthTextView();
			}
			
			ViewGroup.LayoutParams lp = textViewName.getLayoutParams();
			// The text shrinks by the amount the root overflows on the left: with a recorded root
			// width of 300, text width 200 and right edge 250, the text gets 200 - 50 = 150, and
			// the root spans 0 to 250.
			lp.width = textViewWidth-(item.getWrapContentWidth() - mViewRoot.getRight());
			lp = mViewRoot.getLayoutParams();
			lp.width = mViewRoot.getRight();
			mViewRoot.layout(0, mViewRoot.getTop(), mViewRoot.getRight(),mViewRoot.getTop()+mViewRoot.getMeasuredHeight());
			parentLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					parentLayout.requestLayout();
				}
			},100);
		} else {
			// With no overflow, the view keeps its position and takes its measured size.
			mViewRoot.layout(mViewRoot.getLeft(), mViewRoot.getTop(),mViewRoot.getLeft() + mViewRoot.getMeasuredWidth(), mViewRoot.getTop() + mViewRoot.getMeasuredHeight());
		}
    }
    
    /**
     * Needs measured sizes, so it is called after measuring. It records the root and text widths
     * before any clamping so that reLayout can later compute from the unshrunk values.
     */
    public void initLayout(TagItem item){
    	if (item.getCoordPos() == TagItem.TagCoordPos.left){
        	int pl = item.getAbsoluteX() - mViewRoot.getPaddingLeft() -mViewCirecle.getMeasuredWidth()/2;
        	int pt =  item.getAbsoluteY() - mViewRoot.getMeasuredHeight()/2;
        	item.setWrapContentWidth(mViewRoot.getMeasuredWidth());
        	item.setWrapContentWidthTextView(mViewName.getMeasuredWidth());
            mViewRoot.layout(pl, pt, pl + mViewRoot.getMeasuredWidth(), pt + mViewRoot.getMeasuredHeight());
            if(mViewRoot.getLeft()+mViewRoot.getMeasuredWidth() > item.getRangeWidth() ){
            	ViewGroup.LayoutParams lp = mViewRoot.getLayoutParams();
            	lp.width = item.getRangeWidth()-mViewRoot.getLeft();
            	mViewRoot.layout(mViewRoot.getLeft(),mViewRoot.getTop(), mViewRoot.getLeft() + item.getRangeWidth() - mViewRoot.getLeft() ,mViewRoot.getTop()+mViewRoot.getMeasuredHeight());
            	// Unlike reLayout, the delayed relayout here is posted on the tag's own root view.
            	mViewRoot.postDelayed(new Runnable() {
            		public void run() {
            			mViewRoot.requestLayout();
            		}
            	},100);
            }
        } else {
        	int pr = item.getAbsoluteX() + mViewRoot.getPaddingLeft() + mViewCirecle.getMeasuredWidth()/2;
        	int pt = item.getAbsoluteY() - mViewRoot.getMeasuredHeight()/2;
        	item.setWrapContentWidth(mViewRoot.getMeasuredWidth());
        	item.setWrapContentWidthTextView(mViewName.getMeasuredWidth());
            mViewRoot.layout(pr - mViewRoot.getMeasuredWidth(), pt, pr, pt + mViewRoot.getMeasuredHeight());
            if(mViewRoot.getRight()-mViewRoot.getMeasuredWidth()<0){
            	TextView textViewName=getNameTextView();
            	ViewGroup.LayoutParams lp = textViewName.getLayoutParams();
            	lp.width = item.getWrapContentWidthTextView()-(item.getWrapContentWidth() - mViewRoot.getRight());
            	lp = mViewRoot.getLayoutParams();
            	lp.width = mViewRoot.getRight();
            	mViewRoot.layout(0, mViewRoot.getTop(), mViewRoot.getRight(),mViewRoot.getTop()+mViewRoot.getMeasuredHeight());
            	mViewRoot.postDelayed(new Runnable() {
            		public void run() {
            			mViewRoot.requestLayout();
            		}
            	},100);
            }
        } 	
    }

    /**
     * GONE removes the name from layout entirely, and the animations are cleared so the point and
     * circle stay still.
     */
    public void showOnlyPoint(){
    	mViewPoint.clearAnimation();
		mViewPoint.setVisibility(View.VISIBLE);
		mViewCirecle.clearAnimation();
		mViewCirecle.setVisibility(View.VISIBLE);
		mViewName.setVisibility(View.GONE);
    }
    
    public void showItemAndAnimation(){
    	mViewRoot.setVisibility(View.VISIBLE);
    	runAnimation();
    }

    public void hideItemAndClearAnimation(){
    	mViewPoint.clearAnimation();
    	mViewCirecle.clearAnimation();
    	mViewRoot.setVisibility(View.INVISIBLE);
    }

    public TagItem getItem(){
        return mItem;
    }

    public void setItem(TagItem item){
    	// brand, normal and every other type except people use the same icon. Only the icon and
    	// text change here; mItem and the inflated side do not.
    	switch (item.getType()) {
    	case normal:
    		mViewPoint.setImageResource(R.drawable.tag_point);
    		break;
    	case brand:
    		mViewPoint.setImageResource(R.drawable.tag_point);
    		break;
    	case people:
    		mViewPoint.setImageResource(R.drawable.tag_people);
    		break;
    	default:
    		mViewPoint.setImageResource(R.drawable.tag_point);
		}
    	mViewName.setText(item.getName());
    }

    private void createAnimation(){
        createCircleAnimation ();
        createPointAnimation ();
    }

    private void createCircleAnimation(){
    	// The circle fades from 0 to 0.6 alpha while growing from 20% to full size around its
    	// centre over 800 ms, then reverses, with no repeat limit.
    	mCircleAnimation = new AnimationSet(true);
    	Animation alpha = new AlphaAnimation(0f, 0.6f);
    	alpha.setDuration(800);
    	alpha.setRepeatMode(Animation.REVERSE);
    	alpha.setRepeatCount(Animation.INFINITE);
    	alpha.setInterpolator(new AccelerateInterpolator());
    	mCircleAnimation.addAnimation(alpha); 
    	ScaleAnimation scale = new ScaleAnimation(0.2f,1.0f,0.2f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
    	scale.setDuration(800); 
    	scale.setRepeatMode(Animation.REVERSE);
    	scale.setRepeatCount(Animation.INFINITE);
    	scale.setInterpolator(new AccelerateInterpolator());
    	mCircleAnimation.addAnimation(scale); 
    }
    
    public void runAnimation(){
    	// Each view is cleared before starting so that a repeated call restarts the animation
    	// rather than stacking on a running one.
    	mViewCirecle.clearAnimation();
    	mViewCirecle.startAnimation(mCircleAnimation);
    	
    	mViewPoint.clearAnimation();
    	mViewPoint.startAnimation(mPointAnimation);
    }

    private void createPointAnimation(){
    	// The point pulses between 60% and full size around its own centre, reversing every 800 ms
    	// without end.
    	mPointAnimation = new ScaleAnimation(0.6f,1.0f,0.6f,1.0f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		mPointAnimation.setDuration(800);
		mPointAnimation.setRepeatMode(Animation.REVERSE);
		mPointAnimation.setRepeatCount(Animation.INFINITE);
		mPointAnimation.setInterpolator(new AccelerateInterpolator());
    }

    /**
     * locationTagLayout is the parent's screen position, so the difference gives the point's
     * centre in parent coordinates. Example: a 20 by 20 point at screen position (340, 560) inside
     * a layout at (0, 400) gives (350, 170).
     */
    public void refreshItemPosition(int[] locationTagLayout){
    	 int[] locationPt = new int[2]; 
    	 mViewPoint.getLocationOnScreen(locationPt); 
    	 int x = locationPt[0] - locationTagLayout[0] + mViewPoint.getWidth()/2;
         int y = locationPt[1] - locationTagLayout[1] + mViewPoint.getHeight()/2;

         if(mItem!=null){
        	 mItem.setAbsoluteCoord(x, y);
        	 mItem.calRelativeCoord();
         }
    }

    /**
     * Clearing the callback drops the background drawable's reference back to its view.
     */
    private void unbindDrawable(View view) {
    	if(view.getBackground()!=null){
    		view.getBackground().setCallback(null); 
    	}
    }

    /**
     * After this, getItem returns null and refreshItemPosition skips the update, but the views and
     * animations stay in place.
     */
    public void clean(){
		mViewRoot.clearAnimation();
    	mViewCirecle.clearAnimation();
    	mViewPoint.clearAnimation();

    	unbindDrawable(mViewCirecle);
    	unbindDrawable(mViewPoint);
    	unbindDrawable(mViewName);
    	unbindDrawable(mViewRoot);
    	
    	mItem = null;
        mContext = null;
    }
    
    public int getRootViewMeasuredWidth(){
    	return mViewRoot.getMeasuredWidth();
    }
    
    /**
     * The circle's measured width is returned, which initLayout also uses to centre the tag on its
     * point.
     */
    public int getPointMeasuredWidth(){
    	return mViewCirecle.getMeasuredWidth();
    }
}
