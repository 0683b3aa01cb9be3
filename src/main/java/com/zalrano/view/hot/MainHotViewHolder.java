/*
 * Supplies the Hot column's fragment and wires up its search bar. instanceFragment keeps a
 * SquareFragment it is given or makes a new one, and getFragmentContainerId names where it goes.
 * initView hides the picture-search button and makes the text field a tap target. Taps on the
 * field or the bar go to onClick, which asks the fragment to hide its delete buttons and then
 * opens SearchPictureActivity with that fragment.
 */
package com.zalrano.view.hot;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.zalrano.activity.R;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.view.ZalranoFragment;
import com.zalrano.view.main.MainColumViewHolderBaseClass;
import com.zalrano.view.search.picture.SearchPictureActivity;
import com.zalrano.view.square.SquareFragment;

/**
 * Hot栏目
 */
public class MainHotViewHolder extends MainColumViewHolderBaseClass implements View.OnClickListener {

	private SquareFragment mFragment;
	private View mSearchLayout;
	
	public MainHotViewHolder(View tar, FragmentManager mngr) {
		super(tar, mngr);
	}

	@Override
	public ZalranoFragment getFragment() {
		return mFragment;
	}

	@Override
	public void instanceFragment(ZalranoFragment frag) {
		// A passed-in SquareFragment is kept. A null or any other fragment type is replaced by a
		// fresh SquareFragment with no arguments.
		if (frag instanceof SquareFragment) {
			mFragment = (SquareFragment) frag;
		} else {
			mFragment = (SquareFragment) Fragment.instantiate(getContext(), SquareFragment.class.getName(), null);
		}
	}

	@Override
	public int getFragmentContainerId() {
		return R.id.seven_main_middle_hot_layout_fragment_container;
	}
	
	//override to deal with search layout
	@Override
	public void initView(DataProviderBaseClass dataprd, DataHolderKeyParamsBaseClass dataset, Object...extra) {

		mSearchLayout = getRootView().findViewById(R.id.seven_main_middle_hot_layout_search_button_layout);
		//取消找图按钮
		mSearchLayout.findViewById(R.id.seven_pic_search_pic_button).setVisibility(View.GONE);
		// With focus off, the field never takes text input here, so a tap arrives as a click that
		// opens the search screen.
		mSearchLayout.findViewById(R.id.seven_pic_search_pic_edittext).setFocusable(false);
		mSearchLayout.findViewById(R.id.seven_pic_search_pic_edittext).setOnClickListener(this);
		mSearchLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// The bar and its field share one path, so a tap anywhere on the bar acts the same.
		case R.id.seven_main_middle_hot_layout_search_button_layout:
		case R.id.seven_pic_search_pic_edittext:
		{
			// mFragment is null until instanceFragment runs. The check guards only the hide call,
			// and jumpToThis still gets the possibly null fragment.
			if (mFragment != null) {
				mFragment.tryHideDeleteBtns();	
			}
			SearchPictureActivity.jumpToThis(getActivity(), mFragment);
			break;
		}
		default:
			break;
		}
		
	}

}
