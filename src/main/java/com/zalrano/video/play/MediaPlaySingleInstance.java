/*
 * Wraps one shared MediaPlayer, remembers which path it plays and a play status, and forwards the
 * player's prepared, completion and error callbacks to listeners held by weak reference. startPlay
 * first validates the path and surface. For the same path with a live, non-error player it only
 * resumes. Otherwise it builds a new player, binds it to the surface, prepares it synchronously
 * and starts it. Failures in any step go through onError, and every status change goes through
 * setPlayStatus, which notifies the status listener.
 */
package com.zalrano.video.play;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.zalrano.util.Logger;
import com.zalrano.video.view.IVideoPlayerStatusListener;
import com.zalrano.video.view.VideoPlayStatus;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class MediaPlaySingleInstance implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	private static MediaPlaySingleInstance mInstance;

	private MediaPlayer mMediaPlayer;

	private WeakReference<OnCompletionListener> mCompletionListener;

	private WeakReference<OnPreparedListener> mPreparedListener;

	private WeakReference<OnErrorListener> mErrorListener;

	private WeakReference<IVideoPlayerStatusListener> mStatusListener;

	private String mCurrentPath;

	private VideoPlayStatus mPlayStatus;

	/**
	 * The creation time is appended so log lines from separate instances can be told apart.
	 */
	private final String TAG = MediaPlaySingleInstance.class.getSimpleName()
			+ System.currentTimeMillis();

	public MediaPlaySingleInstance() {
		Logger.debug(TAG, "MediaPlaySingleInstance start ...");
	}

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static MediaPlaySingleInstance getInstance() {
		if (null == mInstance)
			mInstance = new MediaPlaySingleInstance();
		return mInstance;
	}

	public MediaPlayer getWorkingMediaPlayer() {
		return mMediaPlayer;
	}

	/**
	 * Returns null both when nothing was stored and when the weakly held listener was collected;
	 * the three getters below follow the same rule.
	 */
	private OnCompletionListener getOnCompletionListener() {
		return ((mCompletionListener != null) && (mCompletionListener.get() != null)) ? mCompletionListener
				.get() : null;
	}

	private OnPreparedListener getOnPreparedListener() {
		return ((mPreparedListener != null) && (mPreparedListener.get() != null)) ? mPreparedListener
				.get() : null;
	}

	private OnErrorListener getOnErrorListener() {
		return ((mErrorListener != null) && (mErrorListener.get() != null)) ? mErrorListener
				.get() : null;
	}

	private IVideoPlayerStatusListener getIVideoPlayerStatusListener() {
		return ((mStatusListener != null) && (mStatusListener.get() != null)) ? mStatusListener
				.get() : null;
	}

	public VideoPlayStatus getPlayStatus() {
		return mPlayStatus;
	}

	/**
	 * After notifying on IDLE, EORROR or any other status the status listener is dropped, so later
	 * changes go unreported until startPlay stores a new one.
	 */
	private void setPlayStatus(VideoPlayStatus status) {
		Logger.info(TAG, "setPlayStatus --> " + status);
		mPlayStatus = status;
		if (getIVideoPlayerStatusListener() != null) {
			switch (status) {
			case IDLE:
				getIVideoPlayerStatusListener().onIdle();
				mStatusListener = null;
				break;
			case PLAYING:
				getIVideoPlayerStatusListener().onPlaying();
				break;
			case PAUSED:
				getIVideoPlayerStatusListener().onPaused();
				break;
			case EORROR:
				getIVideoPlayerStatusListener().onError();
				mStatusListener = null;
				break;
			default:
				getIVideoPlayerStatusListener().onIdle();
				mStatusListener = null;
				break;
			}
		} else {
			Logger.error(TAG, "\t mStatus listener is null");
		}

	}

	/**
	 * Not a pure check: for a new non-empty path it releases the current player and records that
	 * path, so the caller's rebuild branch starts from scratch. For example, playing "a" then
	 * asking for "b" releases the player, sets the path to "b" and returns false. An empty path
	 * returns false and changes nothing.
	 */
	private boolean isCurrentVideo(String preVideoPath) {
		boolean result = false;
		Logger.info(TAG, "preVideoPath --> " + preVideoPath
				+ " mCurrentPath -> " + mCurrentPath);
		if (TextUtils.isEmpty(preVideoPath)) {
			Logger.error(TAG, "\t Invalid video path !");
			result = false;
		} else {
			// is the same
			if (preVideoPath.equals(mCurrentPath)) {
				result = true;
			} else {
				releasePlayer();
				mCurrentPath = preVideoPath;
				result = false;
			}
		}
		return result;
	}

	/**
	 * Only checks that both arguments are present; the holder's actual type is checked later in
	 * startPlayActual.
	 */
	private boolean preMediaPlayerResources(String path, Object videoHolder) {
		Logger.info(TAG, "preMediaPlayerResources ");
		boolean result = false;
		if (TextUtils.isEmpty(path) || videoHolder == null) {
			Logger.error(TAG, "\t param not complete : path is " + path
					+ " videoHolder is " + videoHolder);
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	public void startPlay(String preVideoPath, Surface preVideoHolder,
			OnPreparedListener prePairedListener,
			OnCompletionListener compleListener, OnErrorListener errorListener,
			IVideoPlayerStatusListener statusListener) {
		startPlayActual(preVideoPath, preVideoHolder, prePairedListener,
				compleListener, errorListener, statusListener);
	}

	public void startPlay(String preVideoPath, SurfaceHolder preVideoHolder,
			OnPreparedListener prePairedListener,
			OnCompletionListener compleListener,
			OnErrorListener onErrorListener,
			IVideoPlayerStatusListener statusListener) {
		startPlayActual(preVideoPath, preVideoHolder, prePairedListener,
				compleListener, onErrorListener, statusListener);
	}

	private void startPlayActual(String preVideoPath, Object preVideoHolder,
			MediaPlayer.OnPreparedListener prePairedListener,
			MediaPlayer.OnCompletionListener compleListener,
			MediaPlayer.OnErrorListener errorListener,
			IVideoPlayerStatusListener statusListener) {

		Logger.error(TAG, "startPlay path -> " + preVideoPath);

		if (!preMediaPlayerResources(preVideoPath, preVideoHolder))
			return;

		try {
			// The resume branch keeps the listeners from the earlier call, so listeners passed now
			// are ignored for the same path.
			if (isCurrentVideo(preVideoPath) && mMediaPlayer != null
					&& mPlayStatus != VideoPlayStatus.EORROR) {
				Logger.info(TAG, "\t perform on the same video");
				mMediaPlayer.start();
			} else {
				Logger.info(TAG, "\t try to init mediaplayer and start ...");
				// A new path has already released the player in isCurrentVideo, so this release
				// matters when the same path is retried after an error.
				if (mMediaPlayer != null)
					mMediaPlayer.release();
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setOnPreparedListener(this);
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setOnErrorListener(this);
				mPreparedListener = new WeakReference<OnPreparedListener>(
						prePairedListener);
				mCompletionListener = new WeakReference<OnCompletionListener>(
						compleListener);
				mErrorListener = new WeakReference<OnErrorListener>(
						errorListener);

				mStatusListener = new WeakReference<IVideoPlayerStatusListener>(
						statusListener);

				// A SurfaceHolder goes to setDisplay and a Surface to setSurface; anything else is
				// reported as an unknown error and playback stops.
				if (preVideoHolder instanceof SurfaceHolder)
					mMediaPlayer.setDisplay((SurfaceHolder) preVideoHolder);
				else if (preVideoHolder instanceof Surface)
					mMediaPlayer.setSurface((Surface) preVideoHolder);
				else {
					Logger.error(TAG,
							"\t can not set surface to play video !");
					onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					return;
				}

				Logger.info(TAG, "\t path -> " + preVideoPath);

				mMediaPlayer.setDataSource(preVideoPath);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// prepare blocks until the source is ready, which is why start can follow
				// directly.
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			}
			// Reached on both branches, so a plain resume also reports PLAYING.
			setPlayStatus(VideoPlayStatus.PLAYING);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (SecurityException e) {
			e.printStackTrace();
			onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IOException e) {
			e.printStackTrace();
			onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * Does nothing and reports no status unless the player is actually playing.
	 */
	public void pausePlay() {
		Logger.info(TAG, "pausePlay");
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			setPlayStatus(VideoPlayStatus.PAUSED);
		}
	}

	/**
	 * When no player exists nothing happens, including no IDLE status. Otherwise the path and the
	 * three callback listeners are cleared here. The status listener is cleared by setPlayStatus
	 * after it hears onIdle.
	 */
	public void releasePlayer() {
		Logger.info(TAG, "releasePlayer");
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;

			mCurrentPath = null;

			mCompletionListener = null;
			mErrorListener = null;
			mPreparedListener = null;

			setPlayStatus(VideoPlayStatus.IDLE);
		}
	}

	/**
	 * EORROR counts as released even though the player object may still be held.
	 */
	public boolean isRealeased() {
		return mPlayStatus == VideoPlayStatus.IDLE
				|| mPlayStatus == VideoPlayStatus.EORROR;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.info(TAG, "onCompletion");
		if (null != getOnCompletionListener())
			getOnCompletionListener().onCompletion(mp);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.info(TAG, "onPrepared");
		if (null != getOnPreparedListener())
			getOnPreparedListener().onPrepared(mp);
	}

	/**
	 * The status is set before forwarding. Returning false when no listener exists tells
	 * MediaPlayer the error was not handled, which leads it to call onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.info(TAG, "onError");
		setPlayStatus(VideoPlayStatus.EORROR);
		return getOnErrorListener() != null ? getOnErrorListener().onError(mp,
				what, extra) : false;
	}

}
