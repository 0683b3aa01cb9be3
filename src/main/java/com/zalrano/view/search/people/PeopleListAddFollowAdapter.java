/*
 * List adapter that draws each people-list entry through a PeopleListAddFollowItemViewHolder and
 * reuses holders stored on recycled rows. The list type and the boolean flag are passed to each
 * new holder. Every getView call rebinds the holder to the item at that position.
 */
package com.zalrano.view.search.people;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrano.view.ZalranoListAdapter;

import java.util.List;

public class PeopleListAddFollowAdapter extends ZalranoListAdapter
{
	private PeopleListFatFragment.PeopleListType mType;
	public boolean isbParamsForFollows() {
		return bParamsForFans;
	}

	/**
	 * Only holders created after this call get the new value; rows already built keep the flag
	 * they were made with.
	 */
	public void setbParamsForFollows(boolean bParamsForFollows) {
		this.bParamsForFans = bParamsForFollows;
	}

	private boolean bParamsForFans = false;
	
	
	/**
	 * @param listInfos must not be null
	 */
	public PeopleListAddFollowAdapter(PeopleListFatFragment.PeopleListType type, Fragment fragment, ListView lView, List<?> listInfos) {
		super(fragment, lView, listInfos);
		mType = type;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PeopleListAddFollowItemViewHolder viewHolder = null;
		// A new row gets a holder stored as its tag; a recycled row reads it back, so every
		// recycled row must have been built here.
		if (convertView == null) {
			viewHolder = new PeopleListAddFollowItemViewHolder(mType, getContext(), getFragment(), bParamsForFans);
			convertView = viewHolder.getRootView();
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PeopleListAddFollowItemViewHolder)convertView.getTag();
		}
		viewHolder.updateView(getList().get(position));
		return convertView;
	}
	

}
