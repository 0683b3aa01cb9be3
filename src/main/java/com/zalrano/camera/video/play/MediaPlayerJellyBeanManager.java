/*
 * Manages one android MediaPlayer for a chosen video, keeping position, trim times, paths, size,
 * rotation and a saved state name in a Parcelable MediaPlayerState that survives Bundle save and
 * restore. A five-value MediaState tracks the player, and start(), stop(), pause(), prepare() and
 * reset() each act only from particular states. When the host pauses, the state name and position
 * are stored and the player released; after a new player is built, the next start() consumes that
 * saved name once to choose between seeking only and resuming playback.
 */
package com.zalrano.camera.video.play;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.zalrano.camera.video.data.MediaPlayerState;
import com.zalrano.data.SharedDatabase;
import com.zalrano.util.Logger;

import java.io.IOException;

/**
 * @功能:视频播放管理核心
 */
@SuppressLint("NewApi")
public class MediaPlayerJellyBeanManager {

	public static final String MediaPlayerStateKey = "MPS";

	/**
	 * Length limits in ms: 2000 (2 s) minimum and 15 * 60 * 1000 = 900000 (15 minutes) maximum.
	 */
	public static final int MIN_MP4_TIME = 2000;
	public static final int MAX_MP4_TIME = 15 * 60 * 1000;

	final String TAG = "MediaPlayerJellyBeanManager";

	private MediaPlayer mPlayer = null;

	private MediaPlayerState mMediaPlayerState = new MediaPlayerState();

	/** 播放状态 **/
	private MediaState state = MediaState.idle;

	public static enum MediaState {
		idle,
		preparing,
		start,
		stop,
		pause
	}

	public MediaPlayerJellyBeanManager() {
		state = MediaState.idle;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		if (mPlayer != null) {
			mPlayer.setOnPreparedListener(listener);
		}
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		if (mPlayer != null) {
			mPlayer.setOnErrorListener(listener);
		}
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		if (mPlayer != null) {
			mPlayer.setOnCompletionListener(listener);
		}
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
		if (mPlayer != null) {
			mPlayer.setOnSeekCompleteListener(listener);
		}
	}

	/**
	 * 选择了视频之后 调用
	 *
	 * @param startTimeMilli
	 * @param endTimeMilli
	 * @return
	 */
	public boolean onVideoChoosed(long startTimeMilli, long endTimeMilli) {

		// Applies a chosen range only when no saved state name is pending, setMediaPlayerTime
		// accepts it and a player exists. While playing, the player is paused into stop and mesc
		// set to the start; while stopped, only mesc is set; other states keep the earlier mesc.
		// E.g. choosing 3000–9000 while playing pauses, sets mesc 3000, seeks to 3 s and returns
		// true.
		boolean b = false;
		if (Logger.isLoggingEnabled()) {
			Log.e(TAG, "onVideoChoosed state:" + state + "," + mPlayer);
		}

		MediaState s = getMediaState();
		if (s == null) {
			if (mMediaPlayerState.setMediaPlayerTime(startTimeMilli, endTimeMilli)) {
				if (mPlayer != null) {
					if (state == MediaState.start) {
						stop();
						mMediaPlayerState.setMesc((int) startTimeMilli);
					} else if (state == MediaState.stop) {
						mMediaPlayerState.setMesc((int) startTimeMilli);
					}

					mMediaPlayerState.setMediaPauseCurrentPosition(startTimeMilli);
					mPlayer.seekTo(mMediaPlayerState.getMesc());
					b = true;
				}
			}
		}
		return b;
	}

	public void onSave(Bundle outstate) {
		if (mMediaPlayerState != null) {
			outstate.putParcelable(MediaPlayerStateKey, mMediaPlayerState);
		}
	}

	/**
	 * Replaces the state object wholesale; call before initMediaPlayer(), which reads the output
	 * path from it. The Bundle must not be null.
	 */
	public void onRestore(Bundle in) {
		if (in.containsKey(MediaPlayerStateKey)) {
			mMediaPlayerState = in.getParcelable(MediaPlayerStateKey);

			Log.e(TAG, "PlayerBeginTime::" + mMediaPlayerState.getMediaPlayerBeginTime() + " PlayerEndTime::"
					+ mMediaPlayerState.getMediaPlayerEndTime());
		}
	}

	/**
	 * Only in idle: creates a player if none exists and sets its source to the stored output path,
	 * letting setDataSource exceptions propagate.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void initMediaPlayer() throws Exception {

		if (state == MediaState.idle) {

			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
			}
			mPlayer.setDataSource(mMediaPlayerState.getOutPath());
		}

		Log.e(TAG, "PlayerBeginTime:" + mMediaPlayerState.getMediaPlayerBeginTime() + " PlayerEndTime:" + mMediaPlayerState.getMediaPlayerEndTime());
	}

	public void setSound(boolean on) {
		if (mPlayer != null) {
			if (on == false) {
				mPlayer.setVolume(0, 0);
			} else {
				mPlayer.setVolume(0.75f, 0.75f);
			}

		}
	}

	/**
	 * Blocks until ready; on success the state becomes preparing, which start() treats as ready,
	 * and the video size is copied into the state. On an exception the state is unchanged.
	 */
	public void prepare() {
		if (mPlayer != null) {
			try {
				mPlayer.prepare();
				state = MediaState.preparing;

				setVideoScreen(mPlayer.getVideoWidth(), mPlayer.getVideoHeight());
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public MediaPlayer getMediaPlayer() {
		return mPlayer;
	}

	/**
	 * Only from idle; readiness arrives later through the OnPreparedListener.
	 */
	@Deprecated
	public void prepareAsync() {
		if (mPlayer != null) {
			if (state == MediaState.idle) {
				mPlayer.prepareAsync();
				state = MediaState.preparing;
			}
		}
	}

	/**
	 * Returns null when no name is saved; an unknown name is cleared so it is not parsed again.
	 */
	private MediaState getMediaState() {
		MediaState s = null;
		if (!TextUtils.isEmpty(mMediaPlayerState.getPlayerState())) {
			try {
				s = MediaState.valueOf(mMediaPlayerState.getPlayerState());
			} catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerState.setPlayerState(null);
			}
		}
		return s;
	}

	/**
	 * Has effect only if a player already exists, since prepare() ignores a null one.
	 */
	public void onResume() {
		MediaState s = getMediaState();
		if (s != null) {
			Log.e(TAG, "onResume name:" + s);
			prepare();
		}
	}

	/**
	 * release() zeroes mesc, so the position read beforehand is written back afterwards: 6400 read
	 * before release stays mesc 6400. The saved state name is what start() later acts on.
	 */
	public void onPause() {
		int mesc = 0;
		if (state == MediaState.start || state == MediaState.stop || state == MediaState.pause) {
			mesc = mPlayer.getCurrentPosition();
		}

		mMediaPlayerState.setPlayerState(state.name());

		release();
		mMediaPlayerState.setMesc(mesc);
	}

	/**
	 * Rebuilds and prepares asynchronously but leaves the state idle, so a later start() takes the
	 * idle branch and seeks to mesc, which release() set to 0.
	 */
	public void onError() {
		release();

		try {
			initMediaPlayer();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mPlayer != null) {
			state = MediaState.idle;
			mPlayer.prepareAsync();
		}
	}

	/**
	 * Rewinds and returns to idle so the next start() plays from the beginning.
	 */
	public void onCompletion() {
		if (mPlayer != null) {
			mMediaPlayerState.setMesc(0);
			state = MediaState.idle;
		}
	}

	/**
	 * With a saved state name, that name is consumed once: idle or stop only seek to mesc and
	 * return false, start resumes through startMediaPlayer() and returns true, other names do
	 * nothing. Without one, idle seeks and starts, pause resumes without seeking, preparing or
	 * stop go through startMediaPlayer(), and the result is true in each case, even when already
	 * playing.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public boolean start() {

		Log.e(TAG, "start...Mesc:" + mMediaPlayerState.getMesc());
		Log.e(TAG, "state :" + state);
		Log.e(TAG, "mPlayer:" + mPlayer);
		boolean b = false;
		if (mPlayer != null) {

			MediaState s = getMediaState();
			Log.e(TAG, "s :" + s);
			if (s != null) {

				mMediaPlayerState.setPlayerState(null);
				if (s == MediaState.idle || s == MediaState.stop) {
					mPlayer.seekTo(mMediaPlayerState.getMesc());
				} else if (s == MediaState.start) {
					startMediaPlayer();
					b = true;
				}
			} else {

				if (state == MediaState.idle) {
					mPlayer.seekTo(mMediaPlayerState.getMesc());
					mPlayer.start();
					// View status 5 makes sound follow the stored preference; any other status
					// plays with sound.
					if (mMediaPlayerState.getViewStatus() == 5) {
						setSound(SharedDatabase.getInstance().isVideoSoundPower());
					} else {
						setSound(true);
					}
					state = MediaState.start;
				} else if (state == MediaState.pause) {
					mPlayer.start();
					state = MediaState.start;
				} else if (state == MediaState.preparing || state == MediaState.stop) {
					startMediaPlayer();
				}

				b = true;

			}

		}
		return b;

	}

	/**
	 * Seeks without starting; requires a non-null player.
	 */
	public void startFirst() {
		mPlayer.seekTo(mMediaPlayerState.getMesc());
	}

	/**
	 * @param mSurfaceTexture
	 */
	public void setSurface(SurfaceTexture mSurfaceTexture) {
		// Does nothing without a player or texture; the local Surface is released right after
		// being handed over, and any exception is ignored.
		if (mPlayer != null && mSurfaceTexture != null) {

			try {
				Surface sur = new Surface(mSurfaceTexture);
				mPlayer.setSurface(sur);
				sur.release();

			} catch (Exception e) {

			}

		}
	}

	/**
	 * From preparing or stop only: seeks to mesc, starts, applies sound and enters start.
	 */
	private void startMediaPlayer() {
		if (state == MediaState.preparing || state == MediaState.stop) {
			mPlayer.seekTo(mMediaPlayerState.getMesc());
			mPlayer.start();
			if (mMediaPlayerState.getViewStatus() == 5) {
				setSound(SharedDatabase.getInstance().isVideoSoundPower());
			} else {
				setSound(true);
			}
			state = MediaState.start;
		}
	}

	public void setVideoScreen() {
		if (mPlayer != null) {
			setVideoScreen(mPlayer.getVideoWidth(), mPlayer.getVideoHeight());
		}
	}

	/**
	 * @param width
	 * @param height
	 */
	public void setVideoScreen(int width, int height) {
		mMediaPlayerState.setWidth(width);
		mMediaPlayerState.setHeight(height);
	}

	public int getVideoWidth() {
		return mMediaPlayerState.getWidth();
	}

	public int getVideoHeight() {
		return mMediaPlayerState.getHeight();
	}

	public void setRotate(int orientation) {
		mMediaPlayerState.setRotate(orientation);
	}

	public int getRotate() {
		return mMediaPlayerState.getRotate();
	}

	/**
	 * Uses MediaPlayer.pause(), so no new prepare is needed; the stored position lets
	 * startMediaPlayer() seek back to it.
	 */
	public void stop() {
		if (mPlayer != null) {
			if (state == MediaState.start) {
				mPlayer.pause();
				int mCurrentPosition = mPlayer.getCurrentPosition();
				mMediaPlayerState.setMesc(mCurrentPosition);
				state = MediaState.stop;
			}
		}
	}

	/**
	 * Differs from stop() only in the resulting pause state, which start() resumes without
	 * seeking.
	 */
	public void pause() {
		if (mPlayer != null) {
			if (state == MediaState.start) {
				mPlayer.pause();
				int mCurrentPosition = mPlayer.getCurrentPosition();
				mMediaPlayerState.setMesc(mCurrentPosition);
				state = MediaState.pause;
			}
		}
	}

	/**
	 * Stores the offset from the player's position to the given time: 5000 with the player at 3200
	 * stores 1800.
	 */
	public void setMediaPauseCurrentPosition(int mCurrentTimeMilli) {
		if (mPlayer != null) {

			int cur = mPlayer.getCurrentPosition();
			if (Logger.isLoggingEnabled()) {
				Log.e(TAG, "CurrentTimeMilli:" + mCurrentTimeMilli + "-" + cur);
			}
			mMediaPlayerState.setMediaPauseCurrentPosition(mCurrentTimeMilli - cur);
		}
	}

	/**
	 * Returns 0 without a player or when the query throws.
	 */
	public long getCurrentPosition() {
		if (mPlayer != null) {
			try {
				return mPlayer.getCurrentPosition();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return 0;
	}

	/**
	 * If release() throws, the player, mesc and state are left as they were.
	 */
	public void release() {
		if (mPlayer != null) {
			try {
				mPlayer.release();
				mPlayer = null;
				mMediaPlayerState.setMesc(0);
				state = MediaState.idle;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only a preparing player is reset to idle, after which initMediaPlayer() can set its source
	 * again.
	 */
	public void reset() {
		if (mPlayer != null) {
			if (state == MediaState.preparing) {
				mPlayer.reset();
				state = MediaState.idle;
			}
		}
	}

	/**
	 * @return the mMediaPlayerState
	 */
	public MediaPlayerState getMediaPlayerState() {
		// Returns the live object, so caller changes affect this manager.
		return mMediaPlayerState;
	}

	/**
	 * @return the duration
	 */
	public long getDuration() {
		return mMediaPlayerState.getDuration();
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return mMediaPlayerState.getPath();
	}

	/**
	 * mediaplayer外部地址路径
	 *
	 * @return
	 */
	public String getOutPath() {
		return mMediaPlayerState.getOutPath();
	}

	public String getDir() {
		return mMediaPlayerState.getDir();
	}

	/**
	 * mediaplayer外部地址路径 Uri格式
	 *
	 * @return
	 */
	public String getPathUri() {
		return mMediaPlayerState.getPathUri();
	}

	/**
	 * @param beginTimeMilli
	 * @return
	 */
	public int getHeadCut(int beginTimeMilli) {
		return mMediaPlayerState.getHeadCut(beginTimeMilli);
	}

	/**
	 * @param endTimeMilli
	 * @return
	 */
	public int getTailCut(int endTimeMilli) {
		return mMediaPlayerState.getTailCut(endTimeMilli);
	}

	/**
	 * @return the mesc
	 */
	public int getMesc() {
		return mMediaPlayerState.getMesc();
	}

	/**
	 * @return the mediaPlayerBeginTime
	 */
	public long getMediaPlayerBeginTime() {
		return mMediaPlayerState.getMediaPlayerBeginTime();
	}

	/**
	 * @return the mediaPlayerEndTime
	 */
	public long getMediaPlayerEndTime() {
		return mMediaPlayerState.getMediaPlayerEndTime();
	}

	/**
	 * @param path
	 *            the path to set
	 */
	public void setPath(String path) {
		mMediaPlayerState.setPath(path);
	}

	/**
	 * @param mesc
	 *            the mesc to set
	 */
	public void setMesc(int mesc) {
		mMediaPlayerState.setMesc(mesc);
	}

	public int getScreenSize() {
		return mMediaPlayerState.getScreenSize();
	}

	public void setScreenSize(int screenSize) {
		mMediaPlayerState.setScreenSize(screenSize);
	}

	public void setMediaState(MediaState s) {
		// Changes the state without touching the player; the caller must keep the two consistent.
		state = s;
	}

}
