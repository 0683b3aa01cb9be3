/*
 * Plays one audio file, "wav.wav" in a given directory, through a shared android MediaPlayer, and
 * keeps a VPLRender and a SpeedControlCallback in step with it. Callers get the object from
 * instance() and call initialized() to build the player and set its source. They then register
 * listeners and drive playback through prepareMedia(), startMedia(), stopMedia(), reset() and
 * releaseMedia(). Each step checks and updates a four-value MediaPlayState through setStatus(),
 * which starts or stops a Handler loop that reports duration and position to an IOnMediaPlaying
 * listener every 100 ms while playing.
 */
package com.zalrano.camera.video.play;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalrano.data.SharedDatabase;
import com.zalrano.data.file.FileManager;
import com.zalrano.util.Logger;
import com.zalrano.video.movieplay.SpeedControlCallback;

import java.io.File;
import java.io.IOException;

public class MediaPlayer40Manager {

	public static final String TAG = MediaPlayer40Manager.class.getSimpleName();

	/**
	 * Created lazily by instance() and cleared by releaseMedia(), so the next instance() after a
	 * release builds a fresh manager with default fields.
	 */
	private static MediaPlayer40Manager instance;

	/**
	 * Render FPS index copied from mRender in stopMedia(); in this class it is only stored and
	 * saved to a Bundle.
	 */
	private int mfpsIndex = 0;
	/**
	 * Position in ms recorded by stopMedia() and sought to by startMedia(), so stop, prepare and
	 * start resume where playback halted; initialized() and reset() set it back to 0.
	 */
	private int msec = 0;

	private MediaPlayState state = MediaPlayState.idle;

	private MediaPlayer mMediaPlayer;

	private String mPath;

	/**
	 * Duration in ms cached when playback starts; stays 0 until the first startMedia().
	 */
	private long mMediaLength;

	/**
	 * Last known position in ms, refreshed only outside idle, so after reset or completion it
	 * keeps the last value.
	 */
	private long mCurrentPlaying;

	private IOnMediaPlaying mOnMediaPlayingCustomer;

	SpeedControlCallback mVideoRenderCallback;

	/**
	 * Creating the instance also creates its ProgressHander, a Handler built without a Looper
	 * argument, which binds to the calling thread's Looper; the first call must come from a thread
	 * that has one.
	 */
	public static MediaPlayer40Manager instance() {
		if (instance == null) {
			instance = new MediaPlayer40Manager();
		}
		return instance;
	}

	private VPLRender mRender = null;
	private ProgressHander mProgress;

	private MediaPlayer40Manager() {
		mProgress = new ProgressHander();
	}

	/**
	 * Pair with onRestore, which must run after initialized() because initialized() zeroes both
	 * values.
	 */
	public void onSave(Bundle outstate) {
		outstate.putInt("FPS", mfpsIndex);
		outstate.putInt("POS", msec);
	}

	/**
	 * getInt without a default returns 0 when "POS" is missing.
	 */
	public void onRestore(Bundle save) {
		if (save != null) {
			mfpsIndex = save.getInt("FPS", 0);
			msec = save.getInt("POS");

		}
	}

	public VPLRender getGLRenderer() {

		return mRender;
	}

	/**
	 * Releases any previous player (errors only printed), returns to idle, zeroes position and FPS
	 * index, then builds a new player whose source is dir/"wav.wav". Listeners set before this
	 * call belong to the old player and must be registered again.
	 */
	public void initialized(String dir, VPLRender mRender) throws Exception {

		if (Logger.isLoggingEnabled()) {
			Logger.error(TAG, "initialized state:" + state + " " + dir);
		}
		if (Logger.isLoggingEnabled()) {
			Logger.error(TAG, "    MediaPlayer" + mMediaPlayer);
		}
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();

			}
			mMediaPlayer = null;
		}

		setStatus(MediaPlayState.idle);

		mfpsIndex = 0;
		msec = 0;

		mPath = null;

		this.mRender = mRender;

		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}

		if (mPath == null) {
			File file = FileManager.getVideoFile(dir, "wav.wav");
			mPath = file.getPath();
		}

		if (Logger.isLoggingEnabled()) {
			Logger.error(TAG, "File path :" + mPath);
		}

		setDataSource(mPath);
	}

	/**
	 * Every listed exception is printed and swallowed, so callers get no signal that the source
	 * was not set.
	 */
	public void setDataSource(String path) {
		try {

			mMediaPlayer.setDataSource(path);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void onResume() {
		prepareMedia();
	}

	public void onPause() {
		stopMedia();
	}

	/**
	 * Acts only from idle or stop; the state becomes preparing even if prepareAsync throws.
	 * Readiness arrives through the caller's OnPreparedListener.
	 */
	public void prepareMedia() {

		if (Logger.isLoggingEnabled()) {
			Logger.error(TAG, "prepareMedia state:" + state);
		}

		if (mMediaPlayer != null) {
			if (state == MediaPlayState.idle || state == MediaPlayState.stop) {
				try {

					if (state == MediaPlayState.stop) {
						if (Logger.isLoggingEnabled()) {
							Logger.error(TAG, "prepareMedia state:" + state + mMediaPlayer.getDuration() + " "
									+ mMediaPlayer.getCurrentPosition());
						}
					}

					mMediaPlayer.prepareAsync();

				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				setStatus(MediaPlayState.preparing);
			}
		}
	}

	/**
	 * Mute sets both channels to 0; on uses 0.75 on both channels.
	 */
	public void setSound(boolean on) {
		if (mMediaPlayer != null) {
			if (on == false) {
				mMediaPlayer.setVolume(0, 0);
			} else {
				mMediaPlayer.setVolume(0.75f, 0.75f);
			}

		}
	}

	/**
	 * Does nothing when already idle. The position is read before the state becomes idle because
	 * getMediaCurrentPlaying() skips the player query in idle. MediaPlayer.reset() drops the
	 * source, so mPath is set again and prepareMedia() is needed before startMedia().
	 */
	public void reset() {
		if (Logger.isLoggingEnabled()) {
			Logger.error(TAG, "resetMedia state:" + state + " " + mPath);
		}
		if (mMediaPlayer != null) {
			if (state != MediaPlayState.idle) {

				getMediaCurrentPlaying();

				setStatus(MediaPlayState.idle);
				mMediaPlayer.reset();

				if (mRender != null) {
					mRender.reset();
				}

				mfpsIndex = 0;
				msec = 0;

				setDataSource(mPath);
			}
		}
	}

	/**
	 * Stores the state and starts or stops the progress updates to match it.
	 *
	 * @param status
	 */
	private void setStatus(MediaPlayState status) {
		this.state = status;
		if (this.mProgress != null) {
			// Idle and stop both post STOP, which cancels the update loop and sends one last
			// update; start posts START to begin it; preparing leaves the loop as it is.
			switch (status) {
			case idle:
				this.mProgress.stop();
				break;
			case start:
				this.mProgress.start();
				break;
			case stop:
				this.mProgress.stop();
				break;

			default:
				break;
			}
		}
	}

	public static enum MediaPlayState {
		idle,
		preparing,
		start,
		stop
	}

	public long getMediaLength() {
		return mMediaLength;
	}

	/**
	 * Caches the player's position outside idle; in idle it returns the cached value without
	 * touching the player.
	 */
	private long getMediaCurrentPlaying() {
		if (mMediaPlayer != null) {

			if (state != MediaPlayState.idle) {
				mCurrentPlaying = mMediaPlayer.getCurrentPosition();
			}

		}

		return mCurrentPlaying;
	}

	/**
	 * Ignored from idle or start. Starts the renderer, then the player, caches the duration,
	 * applies the sound preference, enters start (beginning progress updates) and seeks to msec:
	 * 4200 saved by stopMedia() resumes at 4.2 s, while 0 after initialized() plays from the
	 * beginning.
	 */
	public void startMedia() {

		if (Logger.isLoggingEnabled()) {
			Logger.error(TAG, "startMedia state:" + state);
		}

		if (mMediaPlayer != null) {

			if (state == MediaPlayState.preparing || state == MediaPlayState.stop) {

				if (mRender != null) {

					mRender.startRender();
				}

				mMediaPlayer.start();

				mMediaLength = mMediaPlayer.getDuration();

				setSound(SharedDatabase.getInstance().isVideoSoundPower());

				setStatus(MediaPlayState.start);

				mMediaPlayer.seekTo(msec);
				if (mRender != null) {
					mRender.setAllTime(mMediaPlayer.getDuration());
				}
			}
		}
	}

	/**
	 * Only preparing or start halt the player; the position is read after stop() into msec and the
	 * renderer's FPS index is copied. requestStop() on the render callback runs in every state.
	 */
	public void stopMedia() {

		if (Logger.isLoggingEnabled()) {
			Logger.error(TAG, "stopMedia state:" + state);
		}

		if (mMediaPlayer != null) {
			if (state == MediaPlayState.preparing || state == MediaPlayState.start) {
				mMediaPlayer.stop();
				msec = mMediaPlayer.getCurrentPosition();
				setStatus(MediaPlayState.stop);

				if (mRender != null) {
					mRender.stopRender();
					mfpsIndex = mRender.getFPSIndex();
				}
			}
		}
		if (mVideoRenderCallback != null) {
			mVideoRenderCallback.requestStop();
		}
		if (Logger.isLoggingEnabled()) {
			Logger.error(TAG, "stopMedia state:::::::" + state);
		}
	}

	/**
	 * Runs stopMedia() first so position and FPS index are captured, then releases player,
	 * renderer and singleton; the next instance() yields a manager whose msec and mfpsIndex are 0.
	 */
	public void releaseMedia() {

		if (Logger.isLoggingEnabled()) {
			Logger.error(TAG, "releaseMedia state:" + state);
		}

		stopMedia();
		if (mMediaPlayer != null) {

			try {

				getMediaCurrentPlaying();

				mMediaPlayer.release();
			} catch (Exception e) {

			}
		}

		setStatus(MediaPlayState.idle);

		mMediaPlayer = null;

		if (mRender != null) {
			mRender.release();
		}
		mRender = null;
		instance = null;

		if (Logger.isLoggingEnabled()) {
			Logger.error(TAG, "releaseMedia state:" + state);
		}
	}

	/**
	 * Registration is dropped while there is no player, so these setters belong after
	 * initialized().
	 */
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnPreparedListener(listener);
		}
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnErrorListener(listener);
		}
	}

	/**
	 * Besides registering the listener, immediately asks the render callback to stop.
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnCompletionListener(listener);
		}
		if (mVideoRenderCallback != null) {
			mVideoRenderCallback.requestStop();
		}
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnSeekCompleteListener(listener);
		}
	}

	public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnVideoSizeChangedListener(listener);
		}
	}

	public void setOnPlayingListener(IOnMediaPlaying lis) {
		this.mOnMediaPlayingCustomer = lis;
	}

	/**
	 * Both values are in ms, taken from the player's duration and position.
	 */
	public static interface IOnMediaPlaying {
		/**
		 * all time , length
		 *
		 * @param total
		 * @param current
		 */
		public abstract void onProgressUpdate(long total, long current);

	}

	/**
	 * Sends the duration cached at start together with a freshly read position.
	 */
	private void publishPogressUpdate(boolean isStop) {
		if (mOnMediaPlayingCustomer != null) {

			long length = mMediaLength;
			getMediaCurrentPlaying();
			long current = mMediaLength;

			current = getMediaCurrentPlaying();

			mOnMediaPlayingCustomer.onProgressUpdate(length, current);
		}
	}

	class ProgressHander extends Handler {
		public static final int START = 1;
		public static final int PAUSE = 2;
		public static final int STOP = 3;

		private static final int UPDATE = 8;

		public void start() {
			Logger.verbose(TAG, "start");
			this.sendEmptyMessage(START);
		}

		public void pause() {
			Logger.verbose(TAG, "pause");
			this.sendEmptyMessage(PAUSE);
		}

		public void stop() {
			Logger.verbose(TAG, "stop");
			this.sendEmptyMessage(STOP);
		}

		private void updateProgress() {
			this.sendEmptyMessage(UPDATE);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// START triggers one UPDATE; each UPDATE publishes and reposts itself 100 ms later,
			// about ten updates a second, until PAUSE or STOP clears the queue with
			// removeCallbacksAndMessages(null) and publishes once more.
			switch (msg.what) {
			case START:
				updateProgress();
				break;
			case PAUSE:
				this.removeCallbacksAndMessages(null);
				publishPogressUpdate(false);
				break;
			case STOP:
				this.removeCallbacksAndMessages(null);
				publishPogressUpdate(true);
				break;
			case UPDATE:
				publishPogressUpdate(false);
				this.sendEmptyMessageDelayed(UPDATE, 100);
				break;

			default:
				break;
			}
		}
	}

	public void setVideoRenderCallback(SpeedControlCallback mRenderCallBack) {
		this.mVideoRenderCallback = mRenderCallBack;
	}

	/**
	 * Moving to idle posts STOP, whose later update reads the cached position; setting
	 * mCurrentPlaying to the duration makes that update match the immediate one, e.g. (12000,
	 * 12000) for a 12000 ms clip.
	 */
	public void setMediaComplete() {
		setStatus(MediaPlayState.idle);
		mCurrentPlaying = mMediaLength;

		if (mOnMediaPlayingCustomer != null) {
			mOnMediaPlayingCustomer.onProgressUpdate(mMediaLength, mMediaLength);
		}
	}
}
