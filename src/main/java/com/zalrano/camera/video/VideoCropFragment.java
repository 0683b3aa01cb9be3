/*
 * Plays a recorded video on a GL surface, lets the user choose a time range, previews filters and
 * water marks on it, and starts the final filtered render. onResume starts a background thread
 * that waits for the GL surface, prepares or resumes the player, starts playback and applies any
 * filter request stored earlier. While playing, a progress thread estimates the position from
 * wall-clock time and stops playback at the end of the range. Filters whose render mode is 0 also
 * drive a PlayMovieThread next to the player. The two position counters are written by that
 * progress thread and read on the UI side.
 */
package com.zalrano.camera.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.zalrano.activity.R;
import com.zalrano.camera.EffectOption;
import com.zalrano.camera.mark.watermark.MarkLayoutView;
import com.zalrano.camera.video.play.MediaPlayerJellyBeanManager;
import com.zalrano.camera.video.play.VideoPlayGLSurfaceView;
import com.zalrano.camera.video.videoSeeker.VideoFileDH;
import com.zalrano.camera.video.videoSeeker.VideoSeeker;
import com.zalrano.data.SharedDatabase;
import com.zalrano.data.file.FileManager;
import com.zalrano.library.standard.FilterNewData;
import com.zalrano.library.standard.ImageWaterMark;
import com.zalrano.library.standard.WaterMark;
import com.zalrano.library.standard.WaterMarks;
import com.zalrano.util.ImageManager;
import com.zalrano.util.Logger;
import com.zalrano.util.Program;
import com.zalrano.util.camera.FileUtil;
import com.zalrano.video.glrender.GLMediacodecThread;
import com.zalrano.video.glrender.GLProducerThread;
import com.zalrano.video.glrender.GLRendererVideoImp;
import com.zalrano.video.movieplay.PlayMovieThread;
import com.zalrano.video.view.FetchBitmapView;
import com.zalrano.view.ZalranoFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers itself as the player's completion, error and seek listener in onCreate, as the
 * seeker's range listener in showVideoSeeker, and as the click listener of both the play button
 * and the surrounding layout.
 */
public class VideoCropFragment extends ZalranoFragment implements
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnSeekCompleteListener, VideoSeeker.IOnVideoChoosedListener,
		View.OnClickListener {

	/**
	 * These nine fields hold a filter request passed to onSaveRederID; the init runnable applies
	 * it once the player is ready and then clears them.
	 */
	private boolean bframeon;
	private String framefile;
	private float[] colormatrix;
	private int colormatrixpass;
	private String[] frames;
	private int framerate;
	private int id;
	private String filterfile;
	private FilterNewData filterData;
	private MarkLayoutView mMarkLayoutView;
	/**
	 * The surface view runs GL work on its own thread, so calls into the player that need that
	 * thread are wrapped in queueEvent.
	 */
	private VideoPlayGLSurfaceView mVideoPlaySurfaceView = null;
	private MediaPlayerJellyBeanManager mVideoPlayManager = null;
	private FilterNewData mFilterNewData;
	/**
	 * Starts as true; the init runnable and onClick keep it in step with the player, and
	 * mPlayStatusRunnable draws the button from it.
	 */
	private boolean mIsPlaying = true;
	private View mClickLayout;
	private ImageButton mVideoPlayBtn;
	/**
	 * True until the first successful prepare; it selects prepare over onResume and lets
	 * showVideoSeeker run only once.
	 */
	private boolean isVideoFirst = true;
	private VideoFileDH mVideoFileDHForSeeker = null;
	private VideoFragment.VideoSeekerListener mVideoSeekerListener;
	private VideoFragment.ShowADVListener mShowADVListener;

	public void setShowADVListener(VideoFragment.ShowADVListener s) {
		this.mShowADVListener = s;
	}

	public void setVideoSeekerListener(VideoFragment.VideoSeekerListener lis) {
		mVideoSeekerListener = lis;
	}

	/**
	 * Static, so every instance shares one Handler; initHandler creates it only when none exists.
	 */
	private static Handler mHandler;

	@Override
	public void initHandler() {
		if (mHandler == null)
			mHandler = new Handler();
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void releaseHandler() {
		// Drops every pending callback before clearing the reference, so runnables posted earlier
		// do not run after release.
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoggerError("onCreate -> " + savedInstanceState);
		mVideoPlayManager = new MediaPlayerJellyBeanManager();
		mVideoPlayManager.setOnCompletionListener(this);
		mVideoPlayManager.setOnErrorListener(this);
		mVideoPlayManager.setOnSeekCompleteListener(this);
		ImageManager.getInstance().clearCache();
		ImageManager.getInstance().collectGarbage();
		try {
			// With no saved state the fragment's arguments are used, so a first launch and a
			// restore are read the same way.
			if (savedInstanceState == null)
				savedInstanceState = getArguments();
			if (mVideoPlayManager != null && savedInstanceState != null)
				mVideoPlayManager.onRestore(savedInstanceState);
			// The render time is read only when the play time key is present, since
			// onSaveInstanceState writes both together.
			if (savedInstanceState != null
					&& savedInstanceState.containsKey("mCurrentTimeMilli")) {
				mCurrentTimeMilli = savedInstanceState
						.getLong("mCurrentTimeMilli");
				mCurrentTimeForRender = savedInstanceState
						.getLong("mCurrentTimeForRender");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mRootView = inflater.inflate(R.layout.zalrano_video_play_jellybean,
				null);
		mVideoPlaySurfaceView = (VideoPlayGLSurfaceView) mRootView
				.findViewById(R.id.glsurfaceviewontop);
		mClickLayout = mRootView.findViewById(R.id.video_play);
		mVideoPlayBtn = (ImageButton) mRootView
				.findViewById(R.id.video_play_btn);
		mMarkLayoutView = (MarkLayoutView) mRootView
				.findViewById(R.id.view_water_mark);
		// Both sizes are the screen size, so the GL view is laid out as a square.
		mVideoPlaySurfaceView.setAspectRatio(mVideoPlayManager.getScreenSize(),
				mVideoPlayManager.getScreenSize());

		mClickLayout.setOnClickListener(this);
		mVideoPlayBtn.setOnClickListener(this);
		return mRootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LoggerError("onSaveInstanceState");
		// Saves the player's state first, then the two position counters that onCreate reads back.
		if (mVideoPlayManager != null)
			mVideoPlayManager.onSave(outState);
		outState.putLong("mCurrentTimeMilli", mCurrentTimeMilli);
		outState.putLong("mCurrentTimeForRender", mCurrentTimeForRender);
	}

	@Override
	public void onResume() {
		super.onResume();

		LoggerError("onResume");

		if (mVideoPlaySurfaceView != null)
			mVideoPlaySurfaceView.onResume();
		// Runs after the GL view resumes, because the init thread polls that view until its
		// surface exists.
		initMediaPlayer();
	}

	@Override
	public void onPause() {
		super.onPause();

		LoggerError("onPause");
		if (mVideoPlaySurfaceView != null)
			mVideoPlaySurfaceView.onPause();
		if (mVideoPlayManager != null)
			mVideoPlayManager.onPause();

		// Stopping the movie render drops the PlayMovieThread; pausing the progress bar stores the
		// current position in the player so playback can continue from there.
		stopMovieRender();
		pauseMediaPlayerProgressBar();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		LoggerError("onDestroyView");
		// The seeker data and listener are released with the view; onCreateView does not rebuild
		// them, so showVideoSeeker will not be shown again by this instance.
		if (mVideoFileDHForSeeker != null) {
			mVideoFileDHForSeeker.clear();
			mVideoFileDHForSeeker = null;
		}
		if (mVideoSeekerListener != null) {
			mVideoSeekerListener.clearVideoSeeker();
			mVideoSeekerListener = null;
		}

		ImageManager.getInstance().clearCache();
		ImageManager.getInstance().collectGarbage();

		// Drops the cached bitmap fetchers that setWaterMark keeps per water mark id.
		mBitmapFetchers.clear();
	}

	@Override
	public void onClick(View v) {
		Logger.verbose(TAG, "onClick currentPlaying -> " + mIsPlaying);
		// A render-mode-0 filter must finish loading its program first; mCustomProgramLoaded sets
		// the flag and clicks the button again once it is ready.
		if (isCustomFilter(mFilterNewData) && !bCustomProgramLoaded) {
			Logger.warn(TAG, "\t wait for custom filter initiating ...");
			return;
		}
		this.mIsPlaying = !this.mIsPlaying;
		if (this.mIsPlaying) {
			Logger.verbose(TAG, "\t start playing");
			if (isVideoFileDHRunning()) {
				Logger.warn(TAG,
						"\t media player is in using ,wait a minute ...");
				// While the seeker's file helper is busy, the toggle to playing is undone 250 ms
				// later by mPlayStatusFalseRunnable, which sets the flag back to false and redraws
				// the button.
				handPostDelayed(mPlayStatusFalseRunnable, 250);
			} else if (isVideoFilter(mFilterNewData)) {
				Logger.verbose(TAG, "\t videoFilter ");
				// No play thread means the movie render was stopped, not paused, so the player
				// restarts from the beginning of the chosen range and the progress counters are
				// reset manually.
				if (mPlayThread == null) {
					Logger.verbose(TAG, "\t restart video for videoFilter");
					mVideoPlayManager.stop();
					stopMediaPlayerProgressBar(true);
					mVideoPlayManager
							.setMesc((int) mVideoPlayManager
									.getMediaPlayerBeginTime());
				} else
					Logger.verbose(TAG, "\t a pause ?!");
				// The surface is handed over again before each start; setSurface runs it on the GL
				// thread.
				setSurface(mVideoPlaySurfaceView.getSurfaceTexture());
				mVideoPlayManager.start();
				startMovieRender();
				startMediaPlayerProgressBar();
			} else {
				setSurface(mVideoPlaySurfaceView.getSurfaceTexture());
				mVideoPlayManager.start();
				startMediaPlayerProgressBar();
			}
		} else {
			Logger.verbose(TAG, "\t pause playing");
			// The movie render is paused with the player so filtered frames and audio stay in
			// step.
			if (isVideoFilter(mFilterNewData))
				pauseMovieRender();
			mVideoPlayManager.pause();
			pauseMediaPlayerProgressBar();
		}
		updateViewOfPlayStatus();
	}

	/**
	 * Used on completion and when a new range is chosen; only the flag and the button change, the
	 * player is left as it is.
	 */
	public void setPlayStatusStoped() {
		this.mIsPlaying = false;
		updateViewOfPlayStatus();
	}

	private void setSurface(final SurfaceTexture mSurfaceTexture) {
		if (mVideoPlaySurfaceView != null) {
			// Queued on the GL thread; the null checks run there because the manager or texture
			// may be gone by the time the event runs.
			mVideoPlaySurfaceView.queueEvent(new Runnable() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					if (mVideoPlayManager != null && mSurfaceTexture != null)
						mVideoPlayManager.setSurface(mSurfaceTexture);
				}
			});
		}
	}

	private void initMediaPlayer() {
		// Starts a new thread on every resume so the wait for the GL surface does not block the UI
		// thread.
		new Thread(mInitMediaPlayerRunnable).start();
	}

	private Runnable mInitMediaPlayerRunnable = new Runnable() {
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		@Override
		public void run() {
			try {
				// wait for the GL surface, polling every 100 ms
				boolean flag = mVideoPlaySurfaceView.isSurfaceCreated();
				// With 100 and the test num >= 0 the loop sleeps at most 101 times, about 10.1
				// seconds; after that it goes on and relies on the null check of the texture.
				int num = 100;
				while (!flag && num >= 0) {
					Thread.sleep(100);
					flag = mVideoPlaySurfaceView.isSurfaceCreated();
					num--;
				}
				SurfaceTexture st = mVideoPlaySurfaceView.getSurfaceTexture();
				if (st != null && mVideoPlayManager != null) {
					mVideoPlayManager.initMediaPlayer();
					// On the first load the seeker is shown before prepare, so the user can pick a
					// range; after that the manager resumes its restored state.
					if (isVideoFirst) {
						if (mVideoSeekerListener != null) {
							showVideoSeeker();
							mVideoPlayManager.prepare();
						} else
							mVideoPlayManager.prepare();
					} else {
						mVideoPlayManager.onResume();
					}
					if (mVideoPlayManager != null
							&& mVideoPlaySurfaceView != null) {
						mVideoPlayManager.setVideoScreen();
						// Crops the GL view to a square using the video's own width and height,
						// set by setVideoScreen just before.
						mVideoPlaySurfaceView.ClipVideo2Square(
								mVideoPlayManager.getVideoWidth(),
								mVideoPlayManager.getVideoHeight());
						isVideoFirst = false;
						setSurface(mVideoPlaySurfaceView.getSurfaceTexture());
						// Progress tracking and the playing state start only if the player
						// actually started.
						if (mVideoPlayManager.start()) {
							startMediaPlayerProgressBar();
							mIsPlaying = true;
							updateViewOfPlayStatus();
						}
					}
					// The listener fires once and is then dropped, so later resumes do not show it
					// again.
					if (mShowADVListener != null) {
						mShowADVListener.show();
						mShowADVListener = null;
					}

					// A stored request with id 100 or more is applied now that playback runs; the
					// fields are then reset so a later resume does not apply it twice.
					if (id >= 100) {
						setRenderID(id, filterfile, bframeon, framefile,
								colormatrix, colormatrixpass, frames,
								framerate, filterData);
						id = 0;
						filterfile = null;
						framefile = null;
						colormatrix = null;
						frames = null;
						bframeon = false;
						colormatrixpass = 0;
						framerate = 0;
						filterData = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	/**
	 * Undoes the optimistic toggle from onClick and redraws the button at once, on whatever thread
	 * the handler runs it.
	 */
	private Runnable mPlayStatusFalseRunnable = new Runnable() {
		public void run() {
			mIsPlaying = false;
			mPlayStatusRunnable.run();
		}
	};
	/**
	 * While playing, the button keeps no image but stays visible so it still takes clicks; while
	 * paused it shows the play icon.
	 */
	private Runnable mPlayStatusRunnable = new Runnable() {
		public void run() {
			if (!mIsPlaying) {
				mVideoPlayBtn
						.setImageResource(R.drawable.seven_video_click_play);
			} else {
				mVideoPlayBtn.setImageDrawable(null);
			}
			mVideoPlayBtn.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Gives the renderer the range length and the offset of the render time into it; with begin
	 * 1000, end 6000 and render time 3500 it passes 5000 and 2500.
	 */
	private void setMediaParamForRender() {
		if (mVideoPlaySurfaceView != null)
			mVideoPlaySurfaceView.setMediaParams(
					mVideoPlayManager.getMediaPlayerEndTime()
							- mVideoPlayManager.getMediaPlayerBeginTime(),
					mCurrentTimeForRender
							- mVideoPlayManager.getMediaPlayerBeginTime());
	}

	private void showVideoSeeker() {
		if (!isVideoFirst)
			return;
		if (mVideoSeekerListener == null)
			return;
		if (mVideoSeekerListener != null) {
			// The seeker's file helper is built once from the player's path, duration and rotation
			// and reused.
			if (null == mVideoFileDHForSeeker)
				mVideoFileDHForSeeker = new VideoFileDH(
						mVideoPlayManager.getPath(),
						mVideoPlayManager.getDuration(),
						mVideoPlayManager.getRotate());
			mVideoSeekerListener.showVideoSeeker(mVideoFileDHForSeeker);
			// Registers this fragment so a range picked in the seeker arrives in onVideoChoosed.
			mVideoSeekerListener.setOnVideoChoosedListener(this);
		}
	}

	/**
	 * Removing before posting keeps at most one pending redraw of the button.
	 */
	private void updateViewOfPlayStatus() {
		handRemoveCallbacks(mPlayStatusRunnable);
		handPost(mPlayStatusRunnable);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		LoggerError("onSeekComplete getCurrentPosition -> "
				+ mp.getCurrentPosition() + " mIsPlaying -> " + mIsPlaying);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The progress thread calls this with a null player, so the argument is not used here.
		setPlayStatusStoped();
		if (mVideoPlayManager != null)
			mVideoPlayManager.onCompletion();
		stopMovieRender();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LoggerError("onError");
		if (mVideoPlayManager != null)
			mVideoPlayManager.onError();
		// Returning false tells MediaPlayer the error was not handled, which makes it call
		// onCompletion as well.
		return false;
	}

	public void release() {
		if (mVideoPlayManager != null)
			mVideoPlayManager.release();
	}

	public void reset() {
		if (mVideoPlayManager != null)
			mVideoPlayManager.reset();
	}

	@Override
	public void onVideoChoosed(long startTimeMilli, long endTimeMilli) {
		LoggerError("onVideoChoosed [" + startTimeMilli + ", " + endTimeMilli
				+ "]");
		// Only a range the manager accepts stops playback, moves a running progress bar to it and
		// resets both counters.
		if (mVideoPlayManager != null
				&& mVideoPlayManager.onVideoChoosed(startTimeMilli,
						endTimeMilli)) {
			setPlayStatusStoped();
			if (mProgressBar != null)
				mProgressBar.onVideoChoosed(startTimeMilli, endTimeMilli);
			stopMediaPlayerProgressBar(true);
		}
	}

	/**
	 * Play position in milliseconds, written by the progress thread and by the progress bar
	 * helpers.
	 */
	private long mCurrentTimeMilli;
	/**
	 * Position passed to the GL renderer; unlike the play position it is kept when playback
	 * reaches the end on its own.
	 */
	private long mCurrentTimeForRender;
	private MediaPlayerProgressBar mProgressBar = null;

	/**
	 * Estimates the play position as beginTimeMilli plus the wall-clock time since startProgress;
	 * the thread ends when mRun turns false or the estimate reaches endTimeMilli.
	 */
	private class MediaPlayerProgressBar extends Thread {

		private long time;
		private boolean mRun = true;
		private long startTimeMilli;
		private long endTimeMilli;
		private long beginTimeMilli;

		public MediaPlayerProgressBar(long startTimeMilli, long endTimeMilli,
				long beginTimeMilli) {
			this.startTimeMilli = startTimeMilli;
			this.endTimeMilli = endTimeMilli;
			this.beginTimeMilli = beginTimeMilli;
		}

		public void startProgress() {
			this.start();
			// The start time is taken after the thread is started; the estimate in
			// addSeekerPlayProgressBar is measured from it.
			time = System.currentTimeMillis();
		}

		/**
		 * Returns the outer play position, not a value kept by this thread, and stops the loop.
		 */
		public long pauseProgress() {
			time = 0;
			mRun = false;
			return mCurrentTimeMilli;
		}

		/**
		 * Moves the begin back to the range start so the next estimate is counted from there.
		 */
		public void stopProgress() {
			time = 0;
			beginTimeMilli = startTimeMilli;
			mRun = false;
		}

		/**
		 * Only a running bar takes the new range, and its estimate restarts at the range start.
		 */
		public void onVideoChoosed(long startTimeMilli, long endTimeMilli) {
			if (mRun) {
				this.startTimeMilli = startTimeMilli;
				this.endTimeMilli = endTimeMilli;
				this.beginTimeMilli = startTimeMilli;
			}
		}

		/**
		 * With begin 2000 and 350 ms since start it reports 2350; setSeekerPlayProgressBar ignores
		 * it unless it moves forward.
		 */
		private void addSeekerPlayProgressBar() {
			if (mRun)
				setSeekerPlayProgressBar(beginTimeMilli
						+ (System.currentTimeMillis() - time));
		}

		public void run() {
			try {
				while (true) {
					// On reaching the range end the position is clamped to the end, the player
					// stopped and parked there, completion handled, and the bar stopped without
					// clearing the render time.
					if (mCurrentTimeMilli >= endTimeMilli) {
						mRun = false;
						mCurrentTimeMilli = endTimeMilli;
						mCurrentTimeForRender = endTimeMilli;
						mVideoPlayManager.stop();
						mVideoPlayManager
								.setMediaPauseCurrentPosition((int) mCurrentTimeMilli);
						onCompletion(null);
						// This sets mRun to false, so addSeekerPlayProgressBar does nothing and
						// the loop breaks.
						stopMediaPlayerProgressBar(false);
					} else
						Thread.sleep(100);
					addSeekerPlayProgressBar();
					if (!mRun)
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				stopMediaPlayerProgressBar(false);
			}
		}
	}

	/**
	 * Builds a bar only when none exists, so repeated starts keep the running one.
	 */
	private void initMediaPlayerProgressBar() {
		if (mProgressBar == null) {
			// The player is moved only when the stored position differs from its own by over a
			// second; for 5000 against 3500 the difference is 1500, so it is set to 5000.
			if (Math.abs(mCurrentTimeMilli - mVideoPlayManager.getMesc()) > 1000)
				mVideoPlayManager.setMesc((int) mCurrentTimeMilli);
			// The counters reset to 0 so the first estimate, which starts at getMesc, is always
			// taken as a forward move.
			mCurrentTimeMilli = 0;
			mCurrentTimeForRender = 0;
			mProgressBar = new MediaPlayerProgressBar(
					mVideoPlayManager.getMediaPlayerBeginTime(),
					mVideoPlayManager.getMediaPlayerEndTime(),
					mVideoPlayManager.getMesc());
		}
	}

	/**
	 * Does nothing while a bar runs, so a repeated start does not start a second thread.
	 */
	private void startMediaPlayerProgressBar() {
		if (mProgressBar == null) {
			initMediaPlayerProgressBar();
			mProgressBar.startProgress();
		}
	}

	/**
	 * The bar is always cleared, and the renderer gets the current range and position even when no
	 * bar ran.
	 */
	private void pauseMediaPlayerProgressBar() {
		if (mProgressBar != null) {
			// Stores the pause position in the player so a later start resumes from it.
			long mCurrentTimeMilli = mProgressBar.pauseProgress();
			mVideoPlayManager.setMediaPauseCurrentPosition((int) mCurrentTimeMilli);
		}
		mProgressBar = null;
		setMediaParamForRender();
	}

	/**
	 * A manual stop, such as a new range or a restart, also clears the render time; an automatic
	 * stop at the range end keeps it so the renderer stays at the end.
	 */
	private void stopMediaPlayerProgressBar(boolean isManual) {
		if (mProgressBar != null) {
			mProgressBar.stopProgress();
		}
		mCurrentTimeMilli = 0;
		// After this the render time is 0 for a manual stop and unchanged for an automatic one.
		if (isManual)
			mCurrentTimeForRender = 0;
		mProgressBar = null;
		setMediaParamForRender();
	}

	private Runnable mSeekerPlayProgressBar = new Runnable() {
		public void run() {
			mVideoSeekerListener.setSeekerPlayProgressBar(mCurrentTimeMilli);
		}
	};

	/**
	 * Accepts only forward moves; the seeker update is posted once through the handler, and the
	 * renderer is updated directly.
	 */
	private void setSeekerPlayProgressBar(long startTimeMillis) {
		if (mCurrentTimeMilli < startTimeMillis) {
			mCurrentTimeMilli = startTimeMillis;
			mCurrentTimeForRender = startTimeMillis;
			if (mVideoSeekerListener != null) {
				handRemoveCallbacks(mSeekerPlayProgressBar);
				handPost(mSeekerPlayProgressBar);
			}
			setMediaParamForRender();
		}
	}

	private PlayMovieThread mPlayThread;

	/**
	 * A paused play thread is resumed; otherwise a new one is built from the filter's video and
	 * audio render files.
	 */
	private void startMovieRender() {
		Logger.verbose(TAG, "startMovieRender");
		if (mPlayThread != null)
			mPlayThread.startPlaying();
		else {
			// When the filter carries its own audio, the player's sound is switched off so only
			// the filter's audio plays.
			mVideoPlayManager.setSound(!mFilterNewData.hasAudio());
			File file = new File(mFilterNewData.getVideoRender());
			mPlayThread = new PlayMovieThread(file, mVideoPlaySurfaceView,
					mFilterNewData.getAudioRender());
			mPlayThread.startPlaying();
		}
	}

	/**
	 * Releases the play thread and reapplies the sound setting so the player's sound follows the
	 * preference again.
	 */
	private void stopMovieRender() {
		Logger.verbose(TAG, "stopMovieRender");
		if (mPlayThread != null) {
			Logger.verbose(TAG, "\t try to stop");
			mPlayThread.releasePlaying();
			mPlayThread = null;
			setSound();
		} else
			Logger.verbose(TAG, "\t already stopped");
	}

	private void pauseMovieRender() {
		Logger.verbose(TAG, "pauseMovieRender");
		if (mPlayThread != null)
			mPlayThread.pausePlaying();
	}

	/**
	 * Cleared by setRenderID and set by mCustomProgramLoaded; onClick refuses to toggle a
	 * render-mode-0 filter until it is true.
	 */
	private boolean bCustomProgramLoaded = false;

	/**
	 * Render mode 0 marks the filters that need their own program and may need a PlayMovieThread.
	 */
	private boolean isCustomFilter(FilterNewData filterNewData) {
		return (filterNewData != null && filterNewData.getRendermode() == 0);
	}

	private boolean isVideoFilter(FilterNewData data) {
		return isCustomFilter(data) && data.isVideoFilter();
	}

	/**
	 * Posted after a render-mode-0 filter loads; forcing the flag to false makes the click toggle
	 * it to true, so playback always starts.
	 */
	private Runnable mCustomProgramLoaded = new Runnable() {
		@Override
		public void run() {
			bCustomProgramLoaded = true;
			mIsPlaying = false;
			mVideoPlayBtn.performClick();
		}
	};
	/**
	 * Starts playback after a filter change only when paused; a click while playing would pause
	 * instead.
	 */
	private Runnable mVideoPlayRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mIsPlaying) {
				mVideoPlayBtn.performClick();
			}
		}
	};

	/**
	 * Stores the filter request for the init runnable, which applies it after the next resume, and
	 * rewinds the player to 0 with the progress counters cleared.
	 */
	public void onSaveRederID(int id, String filterfile, boolean bframeon,
			String framefile, float[] colormatrix, int colormatrixpass,
			String[] frames, int framerate, FilterNewData filterData) {
		this.id = id;
		this.filterfile = filterfile;
		this.bframeon = bframeon;
		this.framefile = framefile;
		this.colormatrix = colormatrix;
		this.colormatrixpass = colormatrixpass;
		this.frames = frames;
		this.framerate = framerate;
		this.filterData = filterData;
		if (mVideoPlayManager != null)
			mVideoPlayManager.setMesc(0);
		stopMediaPlayerProgressBar(false);
	}

	/**
	 * Stops any movie render, then loads the filter on the GL thread and posts the follow-up to
	 * the UI thread so playback starts only after the load.
	 */
	public void setRenderID(final int id, final String filterfile,
			final boolean bframeon, final String framefile,
			final float[] colormatrix, final int colormatrixpass,
			final String[] frames, final int framerate,
			final FilterNewData filterData) {
		Logger.verbose(TAG, "setRenderID id -> " + id);
		mFilterNewData = filterData;
		if (mVideoPlaySurfaceView != null) {
			stopMovieRender();
			bCustomProgramLoaded = false;
			// doFilterVideo must run on the GL thread, hence queueEvent; the follow-up runnables
			// are posted back to the view's UI thread.
			mVideoPlaySurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					mVideoPlaySurfaceView.doFilterVideo(id, filterfile,
							bframeon, framefile, colormatrix, colormatrixpass,
							frames, framerate, filterData);
					if (isCustomFilter(filterData))
						mVideoPlaySurfaceView.post(mCustomProgramLoaded);
					else {
						mVideoPlaySurfaceView
								.removeCallbacks(mVideoPlayRunnable);
						mVideoPlaySurfaceView.post(mVideoPlayRunnable);
					}
				}
			});
		}
	}

	/**
	 * Returns the player's URI when a micro thumbnail can be made from it; otherwise crops the
	 * temporary frame image to a square, saves it and returns its URI, or null if any step fails.
	 */
	@SuppressLint("NewApi")
	public Uri getFrameOut() {

		if (mVideoPlayManager != null
				&& !TextUtils.isEmpty(mVideoPlayManager.getPathUri())) {
			try {
				Uri uri = Uri.parse(mVideoPlayManager.getPathUri());
				Bitmap b = ThumbnailUtils.createVideoThumbnail(
						mVideoPlayManager.getPathUri(),
						Thumbnails.MICRO_KIND);
				// The thumbnail only proves the URI is readable, so it is recycled right away.
				if (b != null) {
					b.recycle();
					return uri;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {

			}
		}

		try {
			File outputFile = new File(FileManager.getTempPath(),
					"/frame-00.png.tmp");
			Bitmap b = BitmapFactory.decodeFile(outputFile.getPath());
			// Center crop: a 640 by 480 frame gives size 480 with x = 80 and y = 0.
			int size = Math.min(b.getWidth(), b.getHeight());
			int x = 0;
			int y = 0;
			if (b.getWidth() > b.getHeight()) {
				x = (b.getWidth() - b.getHeight()) / 2;
			} else {
				y = (b.getHeight() - b.getWidth()) / 2;
			}
			// createBitmap may return the same bitmap, so the source is recycled only when a new
			// one was made.
			Bitmap out = Bitmap.createBitmap(b, x, y, size, size);
			if (out != b)
				b.recycle();
			if(null == out || out.isRecycled()){
				return null;
			}
			
			Uri uri = FileUtil.saveBitmap(Program.GetAppContext(), out, null,
					false, false, true, true, 95);
			return uri;

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {

		}

		// Reached after a failure in either path, including an out-of-memory error, which is
		// caught and passed over.
		return null;
	}

	@Override
	public void ShowProgressDialog() {
		super.ShowProgressDialog();
		if (getWaitingDialog() != null)
			getWaitingDialog().setCanceledOnTouchOutside(false);
	}

	public void setSound() {
		// The sound preference applies to the player unless a render-mode-0 video filter brings
		// its own audio; in that case startMovieRender left the player muted.
		if (mVideoPlayManager != null
				&& (!isVideoFilter(mFilterNewData) || !mFilterNewData
						.hasAudio()))
			mVideoPlayManager.setSound(SharedDatabase.getInstance()
					.isVideoSoundPower());
		// The play thread gets its own setSound call as well, so filtered audio follows the
		// setting too.
		if (mPlayThread != null) {
			mPlayThread.setSound();
		}
	}

	/**
	 * False when no seeker data exists, so onClick can start playback right away.
	 */
	private boolean isVideoFileDHRunning() {
		return mVideoFileDHForSeeker != null ? mVideoFileDHForSeeker
				.isRunning() : false;
	}

	public void deleteCurrentMp4() {
		if (mVideoPlayManager != null && mVideoPlayManager.getDir() != null)
			FileManager.deleteVideoCacheFile(mVideoPlayManager.getDir());
	}

	/**
	 * One fetcher per water mark id, kept across setWaterMark calls and cleared in onDestroyView.
	 */
	private HashMap<String, FetchBitmapView> mBitmapFetchers = new HashMap<String, FetchBitmapView>();

	/**
	 * Runs on the handler's thread so the views are touched from that thread; render-mode-0
	 * filters with a dynamic sticker get their image loaded into the filter, others get a layout
	 * of marks.
	 */
	public void setWaterMark(final EffectOption effectOption, final int id,
			final FilterNewData newFilterData) {
		Logger.debug(TAG, "setWaterMark " + id);
		handPost(new Runnable() {
			@Override
			public void run() {
				if (mMarkLayoutView != null) {
					WaterMarks marks = effectOption.getWaterMarks(true, id,
							false);
					Logger.error(TAG, "\t marks -> " + marks);
					// Dynamic stickers are drawn by the filter, so the layout view is cleared and
					// only the first image mark is fetched.
					if (isCustomFilter(newFilterData)
							&& newFilterData.getDynamicsticker() == 1) {
						Logger.verbose(TAG,
								"\t It's a custom filter");
						mMarkLayoutView.clear();
						if (marks != null) {
							// A filter that already has a water mark file skips the download.
							if (newFilterData.getWaterMarkFile() == null) {
								Logger.verbose(TAG,
										"\t try to get waterMark");
								ArrayList<WaterMark> list = marks
										.getArrayWaterMark();
								for (WaterMark mark : list) {
									if (mark instanceof ImageWaterMark) {
										ImageWaterMark data = (ImageWaterMark) mark;
										Logger.verbose(TAG,
												"\t found waterMark -> "
														+ data.getSource());
										// Reuses the fetcher cached for this id or creates and
										// caches one, then binds it to the new filter data before
										// the download fills it.
										FetchBitmapView fetcher = mBitmapFetchers
												.get(String.valueOf(id));
										if (fetcher == null) {
											fetcher = new FetchBitmapView(
													getActivity());
											mBitmapFetchers.put(
													String.valueOf(id), fetcher);
										}
										fetcher.setFilterDataNew(
												newFilterData, id);
										ImageManager
												.getInstance()
												.download(
														0,
														false,
														data.getSource(),
														fetcher);
										fetcher.setBitmap();
										break;
									}
								}
							} else
								Logger.verbose(TAG,
										"\t waterMark already downloaded");
						} else {
							Logger.verbose(TAG,
									"\t no waterMark");
							// No marks means the filter's water mark is cleared, so
							// startWartMaskTask passes null for it.
							newFilterData.setWaterMark(null);
						}
					} else {
						if (marks != null) {
							// The layout view gets the display metrics along with the square
							// screen size used for the video view.
							final DisplayMetrics metrics = new DisplayMetrics();
							getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
							mMarkLayoutView.initView(((VideoFragment)getActivity()).keyboardEventListener,id,
									marks,
									mVideoPlayManager.getScreenSize(),
									mVideoPlayManager.getScreenSize(),
									getHandler(), metrics);
						}else{
							Logger.debug("VideoCropFragment", "VideoCropFragment setWaterMark"+id+"marks null clear.");
							mMarkLayoutView.clear();
						}
					}
				} else {
					if (mMarkLayoutView != null)
						mMarkLayoutView.clear();
				}
			}
		});
	}

	// **************************************************
	// *	Renderer
	// **************************************************
	private GLMediacodecThread mProducerThread = null;
	private GLProducerThread mPThread = null;

	/**
	 * Picks the bitmap to burn in: the filter's water mark for a dynamic sticker, else the mark
	 * layout's cached bitmap when it is visible and has children, else null; the activity must be
	 * a VideoFragment.
	 */
	public void startWartMaskTask(){
		Logger.debug("VideoCropFragment", "VideoCropFragment startWarterMaskTask");
		Bitmap bmpView = null;
		if (isCustomFilter(mFilterNewData) && mFilterNewData.getDynamicsticker() == 1) {
			bmpView = mFilterNewData.getWaterMark();
		}else if(mMarkLayoutView != null){
			if(mMarkLayoutView.getVisibility() == View.VISIBLE && mMarkLayoutView.getChildCount() > 0){
				bmpView = mMarkLayoutView.getCacheBitmap();
			}
		}
		((VideoFragment) getActivity()).synthesisMarkViewBitmap(bmpView);
	}

	/**
	 * Runs only for id 100 or more with a player directory; the renderer takes filter settings
	 * from mFilterNewData, while filterData only decides whether a producer is needed.
	 */
	public void startRenderProcess(final int id, String filterfile, boolean bframeon, String framefile,
			float[] colormatrix, int colormatrixpass, String[] frames, int framerate,
			String watermask, final FilterNewData filterData) {

			if (Logger.isLoggingEnabled())
				LoggerError("startRenderProcess: id=" + id + " " + mVideoPlayManager.getVideoWidth() + " " + mVideoPlayManager.getVideoHeight() + " - " + watermask);

			if (id >= 100 && mVideoPlayManager.getDir() != null) {
				stopMovieRender();

				GLRendererVideoImp mRenderer = new GLRendererVideoImp(Program.GetAppContext(),
						mVideoPlayManager.getVideoWidth(), mVideoPlayManager.getVideoHeight(),
						mVideoPlayManager.getRotate());
				// The renderer is built with the video's width, height and rotation so frames come
				// out the same way as in the preview.
				mRenderer.setFilterParams(id, filterfile, bframeon, framefile, colormatrix,
						colormatrixpass, frames, framerate, mFilterNewData);
				if (!TextUtils.isEmpty(watermask)) {
					mRenderer.setWatermarkFile(watermask);
				}
				mProducerThread = new GLMediacodecThread(mRenderer);
				mProducerThread.setVideoSrc(mVideoPlayManager.getOutPath());
				// Id 100 writes to y4m.y4m and higher ids to y4mf.y4m; a render-mode-0 filter
				// below switches back to y4m.y4m.
				File y4m = FileManager
						.getVideoFile(
								mVideoPlayManager.getDir(),
								id == 100 ? "y4m.y4m" : "y4mf.y4m");
				File wav = FileManager.getVideoFile(mVideoPlayManager.getDir(),
						"wav.wav");
				File y4mf = FileManager.getVideoFile(mVideoPlayManager.getDir(),
						"y4mf.y4m");
				File wavnew = FileManager.getVideoFile(
						mVideoPlayManager.getDir(),
						"wavnew.wav");
				// Render-mode-0 filters turn on the producer and give it the filter's audio render
				// and the wavnew file as its output.
				if (filterData != null 
						&& filterData.getRendermode() == 0) {
					y4m = FileManager
							.getVideoFile(mVideoPlayManager.getDir(),
									"y4m.y4m");
					mProducerThread.setNeedProducer(true);
					mProducerThread.setmSrcAudioRender(filterData.getAudioRender());
					mProducerThread.setDstWavnew(wavnew.getPath());
				}else{
					mProducerThread.setNeedProducer(false);
				}

				if (Logger.isLoggingEnabled()) {
					LoggerError("manager.getPath():"
							+ mVideoPlayManager.getOutPath());
					LoggerError("y4m.getPath():" + y4m.getPath());
					LoggerError("wav.getPath():" + wav.getPath());
					LoggerError("manager.getHeadCut():"
							+ mVideoPlayManager.getHeadCut(0));
					LoggerError("manager.getTailCut():"
							+ mVideoPlayManager.getTailCut(0));
				}
				// Sound off is the inverse of the stored sound preference.
				if(SharedDatabase.getInstance().isVideoSoundPower()){
					mProducerThread.setSoundOff(false);
				}else{
					mProducerThread.setSoundOff(true);
				}
				int headCut = mVideoPlayManager.getHeadCut(0);
				int tailCut = mVideoPlayManager.getTailCut(0);
				// A negative head cut is clamped to 0, so -40 becomes 0; the tail cut is passed as
				// given.
				headCut = (headCut >= 0) ? headCut : 0;
				mProducerThread.setHeadCut(headCut);
				mProducerThread.setTailCut(tailCut);
				mProducerThread.setDstY4m(y4m.getPath());
				mProducerThread.setmDestY4mfFile(y4mf.getPath());
				mProducerThread.setDstWav(wav.getPath());
				// The thread is labeled with the video directory, which is also where every output
				// file goes.
				mProducerThread.setThreadID(mVideoPlayManager.getDir());
				mProducerThread.start();
			}
	}

	/**
	 * Stops any running render and drops the reference, so a later startRenderProcess builds a new
	 * thread.
	 */
	public void stopRenderProcess() {
		if (mProducerThread != null)
			mProducerThread.stopRender();
		mProducerThread = null;
	}

}
