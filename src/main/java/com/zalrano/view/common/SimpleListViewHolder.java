/*
 * Finds a pull-down container and a ListView by id in the supplied root view for subclasses to
 * use. initView runs from the base constructor, so both fields are already set when construction
 * returns.
 */
package com.zalrano.view.common;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.zalrano.activity.R;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.util.SimplePullDownView;
import com.zalrano.view.ViewHolderBaseClass;

public class SimpleListViewHolder extends ViewHolderBaseClass {
	
	protected SimplePullDownView mPuller ;
	protected ListView mListView ;

	public SimpleListViewHolder(View pRootView, Fragment pFragment,
			DataProviderBaseClass pDataProvider,
			DataHolderKeyParamsBaseClass pPageData, Object[] prarms) {
		super(pRootView, pFragment, pDataProvider, pPageData, prarms);
	}

	@Override
	public void initView(DataProviderBaseClass pDataProvider,
			DataHolderKeyParamsBaseClass pPageData, Object... prarms) {
		
		mPuller =(SimplePullDownView) getRootView().findViewById(R.id.seven_simple_list_puller) ;
		mListView = (ListView) getRootView().findViewById(R.id.seven_simple_list_listview) ;
	}
	
	@Override
	public void clear() {
		super.clear();
		mPuller = null ;
		if (mListView != null) {
			mListView.setAdapter(null) ;
			mListView = null ;
		}
	}

}
