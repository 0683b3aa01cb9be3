/*
 * Feeds the event list: each row is a recycled view whose EventMultipleItemViewHolder picks a
 * sub-view for the item's type. One shared VoiceDownloadHelper redraws the list whenever voice
 * data changes, and a list holding only an advertisement counts as empty.
 */
package com.zalrano.view.event;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrano.activity.R;
import com.zalrano.library.standard.V2AdvertismentForStreamListDS;
import com.zalrano.util.Logger;
import com.zalrano.view.ZalranoListAdapter;
import com.zalrano.voice.VoiceDownloadHelper;
import com.zalrano.voice.callbacks.IVoiceDataCallbacks;
import com.zalrano.voice.callbacks.IVoiceUiCallBacks;

import java.util.List;

public class EventAdaper extends ZalranoListAdapter {

	public EventAdaper(Fragment fragment, ListView listView, List<?> list) {
		super(fragment, listView, list);
	}
	

	@Override
	public int getCount() {
		// A lone advertisement is hidden by reporting no rows: a list [ad] gives 0, while [ad,
		// stream item] still gives 2.
		if( super.getCount() == 1 && (getList().get(0) instanceof V2AdvertismentForStreamListDS)){
			return 0;
		}else{
			return super.getCount();
		}
	}
	

	/**
	 * Shared by every row's holder; each update it reports refreshes the whole list rather than a
	 * single row.
	 */
	public VoiceDownloadHelper mVoiceDownloadHelper = new VoiceDownloadHelper( new IVoiceUiCallBacks() {
		@Override public void updateView(IVoiceDataCallbacks obj) {
			notifyDataSetChanged();
		}
		@Override public Context getContext() {
			return EventAdaper.this.getContext();
		}
	} );

	
	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		
		if( Logger.isLoggingEnabled() ){
			LoggerInfo("getView --> " + position );
		}
		
		EventMultipleItemViewHolder holder;
		// New rows are inflated without a parent and keep their holder in the tag; recycled rows
		// reuse that holder, which then switches its sub-views to fit the item at this position.
		if (rowView == null) {
			rowView = LayoutInflater.from(getContext())
					.inflate(R.layout.seven_event_item, null);
			holder = new EventMultipleItemViewHolder(rowView, getFragment(), mVoiceDownloadHelper );
			rowView.setTag(holder);
		} else
			holder = (EventMultipleItemViewHolder) rowView.getTag();
		holder.updateView(getList().get(position), getList(), position);
		return rowView;
	}

	
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		Logger.debug( TAG , "notifyDataSetChanged" );
	}
	
	
	
}
