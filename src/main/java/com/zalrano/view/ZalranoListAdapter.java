/*
 * Base list adapter that attaches itself to the given ListView in its constructor and serves rows
 * from a list held by reference. The Context comes from the ListView and is cast to Activity, so
 * the list view must belong to an Activity. Row count and items come from mList and item ids are
 * positions.
 */
package com.zalrano.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zalrano.util.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class ZalranoListAdapter extends BaseAdapter {

	protected List<?> mList;

	protected final String TAG = this.getClass().getSimpleName();

	private Activity mActivity;

	private Context mContext;

	protected Fragment mFragment;

	protected ListView mListView;

	protected void LoggerInfo(String info) {
		Logger.info(TAG, info);
	}

	protected void LoggerWarn(String info) {
		Logger.warn(TAG, info);
	}

	protected void LoggerDebug(String info) {
		Logger.debug(TAG, info);
	}

	protected void LoggerError(String info) {
		Logger.error(TAG, info);
	}

	public ZalranoListAdapter(ListView lv, List<?> list) {
		mListView = lv;
		mList = list;
		mContext = lv.getContext();
		mActivity = (Activity) mContext;
		// setAdapter runs inside this constructor, before subclass constructors finish, so the
		// ListView may query the adapter before subclass fields are set.
		mListView.setAdapter(this);
	}

	public ZalranoListAdapter(Fragment fragment, ListView lv, List<?> list) {
		this(lv, list);
		mFragment = fragment;
	}

	public Fragment getFragment() {
		return mFragment;
	}

	public final Context getContext() {
		return mContext;
	}

	public final Activity getActivity() {
		return mActivity;
	}

	public List<?> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? 0 : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setArrayList(ArrayList arrayList) {
		// Only the reference is replaced; the ListView refreshes once notifyDataSetChanged is
		// called.
		mList = arrayList;
	}
}
