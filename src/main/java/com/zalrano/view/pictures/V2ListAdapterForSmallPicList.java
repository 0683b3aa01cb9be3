/*
 * Adapter that arranges a flat list of stream items into rows of three pictures. getCount reports
 * rows, not items. Each row view is a PicGridViewHolder that is given the whole list and the row
 * index and fills in its own cells. getStreamData still indexes the flat item list.
 */
package com.zalrano.view.pictures;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.util.DisplayHelper;
import com.zalrano.view.ZalranoListAdapter;
import com.zalrano.view.common.PicGridViewHolder;

import java.util.ArrayList;
import java.util.List;

public class V2ListAdapterForSmallPicList extends ZalranoListAdapter {
	private final static String TAG = V2ListAdapterForSmallPicList.class
			.getSimpleName();

	public static final int ROW_COUNT = 3;
	public static final int SPACE_WIDTH = 2;
	public static final int LIST_PADING = 4;
	/**
	 * On a 1080 px display: (1080 - 12) / 3 = 356 px per picture.
	 */
	public static final int PICTURE_ITEM_WIDTH = ((int) DisplayHelper.DISPLAY_WIDTH - LIST_PADING * 3) / ROW_COUNT;
	
	private Context mActivity;

	public V2ListAdapterForSmallPicList(ListView mListView, List<?> list) {
		super(mListView, list);
	}

	/**
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		int count = 0;

		if( mList == null ){
			return 0;
		}
		
		synchronized (mList) {
			// Item count cached in a field while the list is locked.
			size = mList.size();
			// Rounds up, so 7 items give 3 rows and 6 give 2.
			count = size%ROW_COUNT==0 ? size/ROW_COUNT : size/ROW_COUNT + 1;
		}
		
		return count;
	}
	private int size;

	/**
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	/**
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		PicGridViewHolder holder = null;

		if (convertView == null) {
			holder = new PicGridViewHolder(getContext(), getFragment(), ROW_COUNT,true);
			convertView = holder.getRootView();
			convertView.setTag(holder);
		} else {
			holder = (PicGridViewHolder) convertView.getTag();
		}
		
		// Gets the full list and the row position; the holder picks the items for that row.
		holder.updateView((ArrayList)getList(), position, false);

		return convertView;
	}

	public V2StreamItemDS getStreamData(int position) {
		
		// Position here is an item index; past the end of the list it returns null.
		if( mList!=null && position<mList.size() ){
			return (V2StreamItemDS) mList.get(position);
		}
		return null;
	}

}
