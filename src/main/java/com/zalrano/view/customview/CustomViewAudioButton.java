/*
 * A compact audio button that inflates one of three layouts (stream, comment or chat message),
 * chosen by a style attribute or setter. updateView binds voice data through the holder: it
 * toggles the time text, the play-status icon and the download spinner, and tags the root with the
 * data. A click on the root then sends that data, with the stored download type, to the download
 * helper as a play request, and tryPlayAudio triggers the same path from code. The helper and type
 * must be supplied through initButton or setVoiceDownloadHelper before clicks do anything.
 */
package com.zalrano.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.util.Logger;
import com.zalrano.util.download.VoiceDownLoadType;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.voice.VoiceDownloadHelper;
import com.zalrano.voice.callbacks.IVoiceDataCallbacks;

public class CustomViewAudioButton extends RelativeLayout {

	public final static int STYLE_STREAM = 1;
	public final static int STYLE_COMMENT = 2;
	public final static int STYLE_CHAT_MESSAGE = 3;

	private AudioButtonViewHolder mViewHolder;

	private VoiceDownLoadType mType;

	private int mButtonStyle = STYLE_STREAM;

	private VoiceDownloadHelper mVoiceDownloadHelper;

	public CustomViewAudioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The style must be read before init() runs, since the inflated layout depends on it.
		init(context, attrs);
		init();
	}

	public CustomViewAudioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
		init();
	}

	private void init(final Context context, final AttributeSet attrs) {		
		final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomViewAudioButton, 0, 0);
		try {
			// Reads the first attribute of the styleable with stream as default; if that throws,
			// the style stays stream, and the array is recycled either way.
			mButtonStyle = typedArray.getInteger(0, STYLE_STREAM);
		} catch (Exception e) {
			return;
		} finally {
			typedArray.recycle();
		}
	}

	public void init() {		
		initView();
	}
	
	public void tryPlayAudio() {
		if (mViewHolder != null) {
			// Simulates a tap, so playback only starts if onClick finds data tagged by updateView
			// and both a helper and a type are set.
			mViewHolder.mRootLayout.performClick();
		}
	}

	private void initView() {
		View view = null;
		switch (mButtonStyle) {
		case STYLE_CHAT_MESSAGE:
			view = LayoutInflater.from(getContext()).inflate(R.layout.audio_button_chat_msg_layout, null);
			break;
		case STYLE_COMMENT:
			view = LayoutInflater.from(getContext()).inflate(R.layout.audio_button_comment_layout, null);
			break;
		case STYLE_STREAM:
		default:
			view = LayoutInflater.from(getContext()).inflate(R.layout.audio_button_stream_layout, null);
			break;
		}

		setViewContent(view);
	}

	/**
	 * Changing the style replaces the whole content with a fresh holder, so any data bound earlier
	 * must be bound again.
	 */
	public void setButtonStyle(int style) {
		mButtonStyle = style;
		initView();
	}

	public void initButton(final int style, final VoiceDownLoadType type, final VoiceDownloadHelper voiceDownloadHelper) {
		setButtonStyle(style);
		setVoiceDownloadHelper(type, voiceDownloadHelper);
	}

	public void setViewContent(final View view) {
		mViewHolder = new AudioButtonViewHolder(view, null);
		if (mButtonStyle == STYLE_CHAT_MESSAGE || mButtonStyle == STYLE_STREAM) {
			mViewHolder.getRootView().setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			mViewHolder.getRootView().setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Removing old children first keeps a single content view inside this layout.
		removeAllViews();
		this.addView(mViewHolder.getRootView());
	}

	public void updateView(final ProgressBar playbar, final IVoiceDataCallbacks data) {
		if (mViewHolder != null) {
			mViewHolder.updateView(playbar, data);
		}
	}

	public VoiceDownloadHelper getVoiceDownloadHelper() {
		return mVoiceDownloadHelper;
	}

	public void setVoiceDownloadHelper(VoiceDownLoadType type, VoiceDownloadHelper voiceDownloadHelper) {
		// Both fields change only for a non-null type together with a different helper instance;
		// passing the same helper with a new type leaves the old type in place.
		if (type != null && mVoiceDownloadHelper != voiceDownloadHelper) {
			mType = type;
			mVoiceDownloadHelper = voiceDownloadHelper;
		}
	}

	private class AudioButtonViewHolder extends ViewHolderBaseClass implements View.OnClickListener {

		private RelativeLayout mRootLayout;
		private TextView mTimeTextView;
		private View mPlayStatusImage;
		private View mPlayStatusImageLeft; // 语音聊天左右显示
		private View mPlayStatusImageRight;
		private View mDownloadingProgressBar;

		public AudioButtonViewHolder(View rootView, Fragment fragment) {
			super(rootView, fragment);
		}

		@Override
		public void initView(DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass dataHolderKey,
				Object... extraData) {
			mRootLayout = (RelativeLayout)getRootView().findViewById(R.id.audio_button_total_layout);
			mTimeTextView = (TextView)getRootView().findViewById(R.id.audio_button_time_textview);
			if (mButtonStyle == STYLE_CHAT_MESSAGE) {
				mPlayStatusImageLeft = getRootView().findViewById(R.id.audio_button_play_status_imageview_left);
				mPlayStatusImageRight = getRootView().findViewById(R.id.audio_button_play_status_imageview_right);
			} else {
				// Chat layouts use separate left and right status icons and the others a single
				// one, so setPlayStatusImage follows the same style check.
				mPlayStatusImage = getRootView().findViewById(R.id.audio_button_play_status_imageview);
			}
			mDownloadingProgressBar = getRootView().findViewById(R.id.audio_button_downloading_progressbar);
			mRootLayout.setOnClickListener(this);
		}
		
		/**
		 * For chat messages, the icon appears on the right for the user's own message and on the
		 * left otherwise; hiding applies to both sides.
		 */
		private void setPlayStatusImage(boolean isMyself, int visibility) {
			if (mButtonStyle == STYLE_CHAT_MESSAGE) {
				if (visibility == View.VISIBLE) {
					if (isMyself) {
						mPlayStatusImageLeft.setVisibility(View.GONE);
						mPlayStatusImageRight.setVisibility(View.VISIBLE);
					} else {
						mPlayStatusImageLeft.setVisibility(View.VISIBLE);
						mPlayStatusImageRight.setVisibility(View.GONE);
					}
				} else {
					mPlayStatusImageLeft.setVisibility(visibility);
					mPlayStatusImageRight.setVisibility(visibility);
				}
			} else {
				mPlayStatusImage.setVisibility(visibility);
			}
		}

		private void updateView(final ProgressBar playbar, final IVoiceDataCallbacks data) {
			if (null == data) {
				return;
			}
			if (mButtonStyle == STYLE_CHAT_MESSAGE) {
				if (data.isMyself()) {
					mTimeTextView.setBackgroundResource(R.drawable.chat_right_voice_0);
				} else {
					mTimeTextView.setBackgroundResource(R.drawable.chat_left_voice_0);
				}
			} else {
				mTimeTextView.setText(String.format(getContext().getResources()
						.getString(R.string.TKN_voice_format_recoring_time), data.getPlayLength()));
			}
			// A non-null playbar needs the download helper to be set, because its play manager is
			// asked to track the bar before max and progress are applied.
			if (null != playbar) {
				/*
				 * TODO Bad code !
				 * 
				 * This should be design in another way .
				 */
				mVoiceDownloadHelper.getPlayManager().setProgressBar(playbar, data);
				playbar.setMax(data.getPlayProgressBarMax());
				playbar.setProgress(data.getPlayPosition());
			}

			// Resulting states: downloading shows only the spinner, playing shows only the status
			// icon, and any other status shows only the time.
			if (data.isDownloading()) {
				mTimeTextView.setVisibility(View.GONE);
				setPlayStatusImage(data.isMyself(), View.GONE);
				mDownloadingProgressBar.setVisibility(View.VISIBLE);
			} else {
				mDownloadingProgressBar.setVisibility(View.GONE);
				setPlayStatusImage(data.isMyself(), View.VISIBLE);
				switch (data.getPlayStatus()) {
					case PLAYING: {
						mTimeTextView.setVisibility(View.GONE);
					}
						break;
					default: {
						mTimeTextView.setVisibility(View.VISIBLE);
						setPlayStatusImage(data.isMyself(), View.GONE);
					}
						break;
				}
			}

			// onClick reads this tag, so a button never bound with data ignores clicks.
			mRootLayout.setTag(data);
		}

		@Override
		public void onClick(View v) {
			if (Logger.isLoggingEnabled()) {
				LoggerInfo("onClick");
			}
			if (Logger.isLoggingEnabled()) {
				LoggerInfo("\t v.getTag() = " + v.getTag() + " mVoiceDownloadHelper = " + mVoiceDownloadHelper
						+ " mType = " + mType);
			}
			// All three are required; otherwise the click is only logged and nothing plays.
			if (v.getTag() instanceof IVoiceDataCallbacks && mVoiceDownloadHelper != null && mType != null) {
				IVoiceDataCallbacks callbacks = (IVoiceDataCallbacks)v.getTag();
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("\t data.getDownloadUrl " + callbacks.getDownloadUrl());
				}
				mVoiceDownloadHelper.postPlayRequest(false, (IVoiceDataCallbacks)v.getTag(), mType);
			} else {
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("\t Not enough resources ,can not play ...");
				}
			}
		}

	}
}
