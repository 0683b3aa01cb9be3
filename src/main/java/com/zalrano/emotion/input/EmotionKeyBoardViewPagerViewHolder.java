/*
 * Builds the pager-style emotion keyboard. It makes one page view for each of
 * SmileyParser.DEFAULT_EMOTION_PAGE_COUNT pages, each from EmotionKeyBoardViewPagerItemViewHolder
 * and bound to the same EditText, and shows them in a ViewPager with a dot indicator. initView
 * finds the pager, sets its height to four grid rows and keeps the indicator in step with page
 * selection. The constructor builds the pages after the base constructor, then hands the list to
 * ViewPagerAdapter, which adds and removes these prebuilt views rather than creating new ones.
 */
package com.zalrano.emotion.input;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalrano.activity.R;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.util.DisplayHelper;
import com.zalrano.util.Logger;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.customview.ViewpagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class EmotionKeyBoardViewPagerViewHolder extends ViewHolderBaseClass {

	private ViewPager mViewPager;
	private ArrayList<View> mEmotionViews = new ArrayList<View>(); 
	private ViewpagerIndicator mIndicator;
	
	public EmotionKeyBoardViewPagerViewHolder(EmotionInputFactoryVersionTwo.EmotionInputFactoryVersionTwoCallBacks callBacks){
		super(callBacks.getEditText().getContext(),R.layout.seven_emotion_keyboard_style_viewpager);
		mEmotionViews.clear();
		for(int i = 0; i < SmileyParser.DEFAULT_EMOTION_PAGE_COUNT;i++){
			mEmotionViews.add(new EmotionKeyBoardViewPagerItemViewHolder(getContext(),callBacks.getEditText(),i).getRootView());
		}
		// mViewPager is assigned only in initView, so this line needs initView to have run during
		// the base constructor.
		mViewPager.setAdapter(new ViewPagerAdapter(mEmotionViews));
	}
	
	@Override
	public void initView(DataProviderBaseClass dataHandle, DataHolderKeyParamsBaseClass pageParamsHolder, Object... params) {
		mViewPager = (ViewPager)getRootView().findViewById(R.id.seven_emotion_layout_viewpager);
		fineTuneViewPager();
		
		mIndicator = (ViewpagerIndicator)getRootView().findViewById(R.id.seven_emotion_layout_viewpager_indicator);
		mIndicator.setLittleDotRes(R.drawable.seven_viewpager_indicator_dot_style_one_selector);
		// The dot count matches the number of pages built in the constructor, and page 0 starts
		// selected.
		mIndicator.setIndicatorCount(SmileyParser.DEFAULT_EMOTION_PAGE_COUNT,true);
		mIndicator.setCurrentItem(0);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only a completed selection moves the indicator; scroll progress is ignored.
				mIndicator.setCurrentItem(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	/**
	 * 设定viewpager高度
	 */
	private void fineTuneViewPager(){
		//1. get grid column per page
		int columnPerPage = 7;
		
		//2. calculate viewpager height from grid item width
		int gridItemWidth = (int)(DisplayHelper.DISPLAY_WIDTH / columnPerPage);
		// Fixed at 7 columns and 4 rows of square cells: a 1080-pixel width gives 154-pixel cells
		// and a 616-pixel pager.
		int emotionViewPagerHeight = gridItemWidth * 4;
		
		//3. set viewpager layout
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, emotionViewPagerHeight);
		mViewPager.setLayoutParams(params);
	}
	
	public class ViewPagerAdapter extends PagerAdapter{

		private List<View> mViews;
		private int mCount;
		
		public ViewPagerAdapter(List<View> views){
			mViews = views;
			// The count is captured once here, so later changes to the list are not reflected.
			mCount = mViews.size();
		}
		
		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so an identity comparison matches a
			// page to its key.
			return view == object;
		}
		
		@Override  
	    public Object instantiateItem(View collection, int position) {
			// Adds the prebuilt page; a failure is logged and the same view is still returned as
			// the key.
			try {
		        ((ViewPager) collection).addView(mViews.get(position), 0);
			} catch (Exception e) {
				Logger.error(TAG, "\t Error occur when instantiateItem ... ");
			}
	        return mViews.get(position);  
	    }

	    /**
	     * Removing only detaches the view; it stays in the list and is added again when the page
	     * comes back.
	     */
	    @Override  
	    public void destroyItem(View container, int position, Object object) {
	        ((ViewPager) container).removeView(mViews.get(position));  
	    }
	}
}
