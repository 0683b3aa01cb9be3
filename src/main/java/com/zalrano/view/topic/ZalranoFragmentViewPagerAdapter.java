/*
 * Base for the fragment pagers here: it keeps the item list, the pager and the pager's context and
 * Activity, and attaches itself as the pager's adapter in its constructor. It also offers tagged
 * logging helpers that run only when Logger.isLoggingEnabled is true. Subclasses build pages in
 * getItem and read items through getList.
 */
package com.zalrano.view.topic;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FixedFragmentStatePagerAdapter;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.zalrano.util.Logger;

import java.util.ArrayList;

public abstract  class ZalranoFragmentViewPagerAdapter  extends FixedFragmentStatePagerAdapter { 

	private final String
		TAG = getClass().getSimpleName() ;
	
	private Context
		mContext ; 
	
	private Activity 
		mActivity ; 
	
	private ArrayList<?>
		mList ; 
	
	private ViewPager 
		mViewPager ; 
	
	
	
	public ZalranoFragmentViewPagerAdapter(FragmentManager fm, ViewPager viewPager , ArrayList<?> list  ) {
		super(fm);
		mViewPager = viewPager ; 
		mList = list ; 
		
		mContext = viewPager.getContext() ;
		// The pager must sit in an Activity context, or this cast throws.
		mActivity = (Activity) mContext ; 
		
		mViewPager.setAdapter(this);
	}
	
	protected void LoggerInfo(String content ) {
		if( Logger.isLoggingEnabled() ) {
			Logger.info(TAG, content );
		}
	}
	protected void LoggerWarn(String content) {
		if( Logger.isLoggingEnabled() ) { 
			Logger.warn(TAG, content ) ;
		}
	}
	
	protected void LoggerDebug(String content ) {
		if( Logger.isLoggingEnabled() ) {
			Logger.debug(TAG,content) ;
		}
	}
	
	protected void LoggerError( String content ) {
		if( Logger.isLoggingEnabled() ) {
			Logger.error(TAG, content) ;
		}
	}
	
	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	public ArrayList<?> getList() {
		return mList;
	}

	public void setList(ArrayList<?> list) {
		// Only swaps the reference; the caller must call notifyDataSetChanged for the pager to
		// pick up the new list.
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return mList == null ? 0 : mList.size() ;
	}

}
