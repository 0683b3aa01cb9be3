/*
 * Hosts the event column of the main screen by supplying the EventFragment and the container id
 * where that fragment is placed.
 */
package com.zalrano.view.event;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.zalrano.activity.R;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.view.ZalranoFragment;
import com.zalrano.view.main.MainColumViewHolderBaseClass;

public class MainEventViewHolder extends MainColumViewHolderBaseClass{

	
	
	public MainEventViewHolder(View rootView,FragmentManager fragmentManager ) {
		super(rootView,fragmentManager);
	}

	
	/**
	 * Null until instanceFragment runs, so getFragment returns null before that.
	 */
	public EventFragment mEventFragment;
	@Override
	public ZalranoFragment getFragment() {
		return mEventFragment;
	}
	@Override
	public void instanceFragment(ZalranoFragment fragment) {
		
		// A passed EventFragment is kept; anything else, including null, is replaced by a new
		// EventFragment created without arguments.
		if( fragment instanceof EventFragment ){
			mEventFragment = (EventFragment)fragment ;
		}else{
			mEventFragment = (EventFragment)Fragment.instantiate( getContext() , EventFragment.class.getName() , null);
		}
		
	}
	
	@Override
	public int getFragmentContainerId() {
		return R.id.seven_main_middle_event_layout_fragment_container ;
	}

	@Override
	public void initView(DataProviderBaseClass dataProvider,
			DataHolderKeyParamsBaseClass pageData, Object... params) {
		
	}

	
	public void pauseFragment() {	}
	
}
