/*
 * Shows a picture list in a ListView as rows of three, with each row drawn by a PicGridViewHolder.
 */
package com.zalrano.view.pictures;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrano.view.ZalranoListAdapter;
import com.zalrano.view.common.PicGridViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PictureWallAdapter extends ZalranoListAdapter {
	private boolean bIsShowPicInfo;
	private static final int ROW_COUNT = 3;

	public PictureWallAdapter(Fragment fragment, ListView listView, List<?> list, boolean bShowPicInfo) {
		super(fragment, listView, list);

		bIsShowPicInfo = bShowPicInfo;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int getCount() {
		int listCount = 0;
		if (mList != null) {
			int picCount = mList.size();
			// Rows are the ceiling of pictures/3: 7 pictures give 2 full rows plus 1 partial row,
			// so 3; an empty or null list gives 0.
			listCount = picCount % ROW_COUNT == 0 ? picCount / ROW_COUNT : picCount / ROW_COUNT + 1;
		}
		return listCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rootView = null;
		PicGridViewHolder gridViewHolder = null;
		// The holder is kept in the row view's tag so recycled rows reuse it; updateView receives
		// the whole list and the row index.
		if (convertView == null) {
			gridViewHolder = new PicGridViewHolder(getContext(), getFragment(), ROW_COUNT, bIsShowPicInfo);
			rootView = gridViewHolder.getRootView();
			rootView.setTag(gridViewHolder);
		} else {
			rootView = convertView;
			gridViewHolder = (PicGridViewHolder) rootView.getTag();
		}
		gridViewHolder.updateView((ArrayList) getList(), position, false);
		return rootView;
	}
}
