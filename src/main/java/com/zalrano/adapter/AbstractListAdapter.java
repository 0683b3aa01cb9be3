/*
 * The list view and list go to the ZalranoListAdapter constructor, and the listener is kept in a
 * protected field that subclasses read when building their rows.
 */
package com.zalrano.adapter;

import android.content.Context;
import android.widget.ListView;

import com.zalrano.view.ZalranoListAdapter;

import java.util.List;

/**
 * A list adapter over mList that attaches itself to its list view, with the listener its rows
 * report to.
 */
public abstract class AbstractListAdapter extends ZalranoListAdapter {

	protected ListViewListener mListener;

	public AbstractListAdapter(ListView lv, List<?> list, Context context, ListViewListener listener) {
		super(lv, list);
		mListener = listener;
	}
}
