/*
 * Binds a list of ContactDetail messages to chat rows. getView reuses rows through ViewHolder and
 * compares the logged-in user ID with the sender to place each message on one side. It then sets
 * the date, the matching head image and the gravity, and shows either the text or a voice button.
 * All voice buttons share one VoiceDownloadHelper, whose update callback redraws the whole list.
 * The list is only replaced through setMessageList and is read, never changed, here.
 */
package com.zalrano.view.message;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.library.standard.ContactDetail;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.LinkEnabledTextView;
import com.zalrano.util.TimeUtil;
import com.zalrano.util.download.VoiceDownLoadType;
import com.zalrano.view.customview.CustomViewAudioButton;
import com.zalrano.view.customview.CustomViewUserHead;
import com.zalrano.voice.VoiceDownloadHelper;
import com.zalrano.voice.callbacks.IVoiceDataCallbacks;
import com.zalrano.voice.callbacks.IVoiceUiCallBacks;

import java.util.ArrayList;

/**
 * 私信会话列表: 对方的消息在左, 自己的在右; 语音消息用语音按钮播放.
 */
public class ChatMessageListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private String sOtherThumbUrl;
	/**
	 * Starts empty, so getCount returns 0 before any list is set.
	 */
	private ArrayList<ContactDetail> mMessageList = new ArrayList<ContactDetail>();

	/**
	 * Built with the adapter and handed to every row's audio button in ViewHolder, so all rows
	 * share one helper. Its getContext reads mContext, which the constructor sets after this
	 * initializer has run.
	 */
	public VoiceDownloadHelper mVoiceDownloadHelper = new VoiceDownloadHelper(new IVoiceUiCallBacks() {

		@Override
		public Context getContext() {
			return mContext;
		}

		@Override
		public void updateView(IVoiceDataCallbacks voiceData) {
			// Any voice data change redraws every visible row, not just the one it concerns.
			notifyDataSetChanged();
		}
	});

	public ChatMessageListAdapter(Context context, LayoutInflater inflater, String thumbUrl) {
		this.mContext = context;
		this.mInflater = inflater;
		this.sOtherThumbUrl = thumbUrl;
	}

	/**
	 * The list is held by reference, so DBServiceModel's changes show after notifyDataSetChanged.
	 */
	public void setMessageList(ArrayList<ContactDetail> list) {
		// A null list is ignored and the previous list kept.
		if (list != null) {
			this.mMessageList = list;
		}
	}

	@Override
	public int getCount() {
		return mMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// IDs are positions, so a row's ID changes when messages are inserted before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent, so the layout params of the row's XML root are not applied.
			convertView = mInflater.inflate(R.layout.seven_message_chat_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContactDetail message = mMessageList.get(position);
		// isMine is false when no user ID is set, so every message then shows on the other
		// person's side.
		boolean isMine = LoginModel.getInstance().getUserID() != null
				&& LoginModel.getInstance().getUserID().equals(message.getSender_id());

		holder._date.setText(TimeUtil.getFormatDate(message.getCreateTime(), TimeUtil.pattern_private_message));
		// Both heads are set every time because a recycled row may still show the other side.
		// INVISIBLE keeps both head slots' space.
		holder._other_head.setVisibility(isMine ? View.INVISIBLE : View.VISIBLE);
		holder._mine_head.setVisibility(isMine ? View.VISIBLE : View.INVISIBLE);
		if (isMine) {
			holder._mine_head.updateView(LoginModel.getInstance().getThumbnailUrl());
		} else {
			holder._other_head.updateView(sOtherThumbUrl);
		}
		holder._content.setGravity(isMine ? Gravity.RIGHT : Gravity.LEFT);

		// A message flagged as audio but with no mAudioInfo falls through to the text branch and
		// shows its content.
		if (message.getIs_audio() == 1 && message.mAudioInfo != null) {
			// Each branch sets both views' visibility, so a recycled row does not keep the
			// previous message's kind.
			holder._text.setVisibility(View.GONE);
			holder._audio.setVisibility(View.VISIBLE);
			holder._audio.updateView(null, message.mAudioInfo);
		} else {
			holder._audio.setVisibility(View.GONE);
			holder._text.setVisibility(View.VISIBLE);
			holder._text.setContent(message.getContent());
		}
		return convertView;
	}

	class ViewHolder {
		TextView _date;
		CustomViewUserHead _other_head, _mine_head;
		LinearLayout _content;
		LinkEnabledTextView _text;
		CustomViewAudioButton _audio;

		ViewHolder(View root) {
			_date = (TextView) root.findViewById(R.id.seven_chat_msg_date);
			_other_head = (CustomViewUserHead) root.findViewById(R.id.seven_chat_msg_other_head);
			_mine_head = (CustomViewUserHead) root.findViewById(R.id.seven_chat_msg_mine_head);
			_content = (LinearLayout) root.findViewById(R.id.seven_chat_msg_content);
			_text = (LinkEnabledTextView) root.findViewById(R.id.seven_chat_msg_text);
			_audio = (CustomViewAudioButton) root.findViewById(R.id.seven_chat_msg_dialog_content);
			// Runs only when a row is inflated, so each button is wired to the shared helper once;
			// recycled rows only get updateView.
			_audio.initButton(CustomViewAudioButton.STYLE_CHAT_MESSAGE, VoiceDownLoadType.CHAT_MSG, mVoiceDownloadHelper);
		}
	}
}
