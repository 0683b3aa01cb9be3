/*
 * Requests and releases audio focus for the music stream and forwards focus changes to the
 * MyAudioFocusChangeListener given at construction. requestFocus registers this object, so
 * abandonFocus must be called on the same helper to release the focus.
 */
package com.zalrano.voice;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;

import com.zalrano.util.Program;

@TargetApi(8)
public class AudioManagerHelper implements AudioManager.OnAudioFocusChangeListener {
	private static final String TAG = "VoiceAudioFocusHelper";
	private Context mContext;
	private AudioManager mAudioManager;
	private MyAudioFocusChangeListener mIFocusChangeListener;

	public AudioManagerHelper(Context context, MyAudioFocusChangeListener focusChangeListener) {
		// A null context falls back to the application context.
		if (context == null) {
			mContext = Program.GetAppContext();
		} else {
			mContext = context;
		}

		mAudioManager = (android.media.AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mIFocusChangeListener = focusChangeListener;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Only these four changes are forwarded, and any other value is ignored. The listener must
		// be non-null when a change arrives.
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS:/* get focus by other player */
				mIFocusChangeListener.onFocusLoss();
				break;
			case AudioManager.AUDIOFOCUS_GAIN:/* other player stoped */
				mIFocusChangeListener.onFocusGain();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				mIFocusChangeListener.onFocusLossTransient();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				mIFocusChangeListener.onFocusLossTransientCanDuck();
				break;
			default:
				break;
		}
	}

	/**
	 * @return true success, false failed;
	 */
	public boolean requestFocus() {
		// Returns true only when the system grants the request.
		return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN));
	}

	public void abandonFocus() {
		mAudioManager.abandonAudioFocus(this);
	}

	public interface MyAudioFocusChangeListener {
		void onFocusLoss();

		void onFocusGain();

		void onFocusLossTransient();

		void onFocusLossTransientCanDuck();
	}
}
