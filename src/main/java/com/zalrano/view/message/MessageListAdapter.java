package com.zalrano.view.message;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrano.activity.R;
import com.zalrano.library.MessageType;
import com.zalrano.util.Logger;
import com.zalrano.view.ZalranoListAdapter;
import com.zalrano.voice.VoiceDownloadHelper;
import com.zalrano.voice.callbacks.IVoiceDataCallbacks;
import com.zalrano.voice.callbacks.IVoiceUiCallBacks;

import java.util.List;

/**
 * Binds list rows through MessageListItemViewHolder. It owns the VoiceDownloadHelper that the
 * fragment pauses and releases.
 */
public class MessageListAdapter extends ZalranoListAdapter {

	private MessageType mPageType;
	private View.OnClickListener mClickListener;
	public VoiceDownloadHelper mDownloadHelper;

	public void setOnClickListener(View.OnClickListener listener) {
		mClickListener = listener;
	}

	public MessageListAdapter(MessageType type, Fragment fragment, ListView listview, List<?> datas) {
		super(fragment, listview, datas);
		mPageType = type;
		// Any voice state change redraws the whole list so that play and progress icons stay in
		// sync.
		mDownloadHelper = new VoiceDownloadHelper(new IVoiceUiCallBacks() {

			@Override
			public void updateView(IVoiceDataCallbacks data) {
				MessageListAdapter.this.notifyDataSetChanged();
			}

			@Override
			public Context getContext() {
				return MessageListAdapter.this.getContext();
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageListItemViewHolder holder;
		if (Logger.isLoggingEnabled()) {
			LoggerInfo("getView --> " + position);
		}
		// Recycled rows reuse the holder stored in the tag. Each holder is built with this
		// adapter's page type.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.seven_comment_list_item, null);
			holder = new MessageListItemViewHolder(mPageType, convertView, getFragment(), mDownloadHelper);
			convertView.setTag(holder);
		} else {
			holder = (MessageListItemViewHolder) convertView.getTag();
		}
		holder.updateView(getList().get(position));
		return convertView;
	}
}
