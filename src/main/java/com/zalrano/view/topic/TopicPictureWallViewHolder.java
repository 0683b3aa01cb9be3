/*
 * Drives the topic picture wall: initView finds the pager, stops it from swiping and creates a
 * TopicPictureWallPagerAdapter on the activity's support fragment manager, seeded with the
 * provider's topic list when there is one. updateView later swaps in the list from getDataForView
 * and asks the adapter to rebuild its pages. initView must run before updateView, since updateView
 * uses mAdapter without a null check.
 */
package com.zalrano.view.topic;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalrano.activity.R;
import com.zalrano.library.standard.V2TopicDS;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.topic.TopicModel;
import com.zalrano.util.Logger;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.customview.CustomViewViewPager;

import java.util.ArrayList;

public class TopicPictureWallViewHolder extends ViewHolderBaseClass
{

	protected CustomViewViewPager
		mViewPager ; 
	
	protected TopicPictureWallPagerAdapter
		mAdapter ; 
	
	public ViewPager getViewPager()
	{
		return mViewPager ; 
	}
	public TopicPictureWallViewHolder(View rootView, Fragment fragment, DataProviderBaseClass dataProvider,
			DataHolderKeyParamsBaseClass pageData, Object[] params)
	{
		super(rootView, fragment, dataProvider, pageData, params);

	}

	@Override
	public void initView(DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params) {
		if( Logger.isLoggingEnabled() ) {
			LoggerInfo("initView") ; 
		}
		
		mViewPager = (CustomViewViewPager) getRootView().findViewById(R.id.seven_main_middle_topic_layout_pic_wall_viewpager);
		mViewPager.setCanSwipe(false);
		mViewPager.setDuration(0);
		

		
		// Any other provider, or a provider with no data, gives an adapter over a null list, which
		// reports zero pages until updateView supplies one.
		if( dataProvider instanceof TopicModel.TopicDataProvider) {
			V2TopicDS data = ((TopicModel.TopicDataProvider) dataProvider ).getData();
			if( data != null ) {
				mAdapter = new TopicPictureWallPagerAdapter(((FragmentActivity)getActivity()).getSupportFragmentManager(), mViewPager, data.mList) ; 
				
			}else {
				mAdapter = new TopicPictureWallPagerAdapter(((FragmentActivity)getActivity()).getSupportFragmentManager(), mViewPager, null) ; 
			}
		}else {
			mAdapter = new TopicPictureWallPagerAdapter(((FragmentActivity)getActivity()).getSupportFragmentManager(), mViewPager, null) ; 
		}
	}

	@Override
	public void updateView(DataProviderBaseClass dataProvider, Object... params) {
		if( Logger.isLoggingEnabled() ) {	LoggerInfo("updateView") ; 		}
		
		if( dataProvider instanceof TopicModel.TopicDataProvider) {
			ArrayList<V2TopicDS.V2TopicItemDS> list = ((TopicModel.TopicDataProvider) dataProvider ).getDataForView() ;
	     
			if( list != null ) {
				
				if( Logger.isLoggingEnabled() ) { 	LoggerInfo("\t start to update ...") ;		}
				
				// Compared by reference: an equal but different list object is still set, and the
				// same object is kept.
				if( mAdapter.getList() != list ) {
					if( Logger.isLoggingEnabled() ) { LoggerInfo("\t need to reset list "); }
					mAdapter.setList(list) ; 
				}
				
				if( Logger.isLoggingEnabled() ) { LoggerDebug("\t list is " + list ); }
				
				// Runs even when the list object is unchanged, so edits made inside that same list
				// still reach the pager.
				mAdapter.notifyDataSetChanged() ;
				return ;
			}
		}
		
		
		// Reached for a non-topic provider or a null list; the adapter keeps its current list and
		// pages.
		if( Logger.isLoggingEnabled() ) { LoggerInfo("\t data is invalid ,return ..."); }
	}


}
