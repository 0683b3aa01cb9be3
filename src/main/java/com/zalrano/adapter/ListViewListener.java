package com.zalrano.adapter;

/**
 * Listener an AbstractListAdapter is given with its list view; the adapter keeps it for its rows.
 */
public interface ListViewListener {
}
