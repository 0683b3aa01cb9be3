/*
 * Plays a recorded clip from the directory mDir on a GL surface through the shared
 * MediaPlayer40Manager singleton, drawing frames with a VPLRender and overlaying watermarks.
 * onCreateView builds or reuses the renderer, hands it and mDir to the manager, and registers this
 * fragment for the manager's prepared, completion, error and playing callbacks. The play button
 * listener flips mIsPlaying, then either prepares media (onPrepared then starts it) or stops it.
 * When the current FilterNewData has rendermode 0 and is a video filter, a PlayMovieThread plays
 * the filter's own video beside the clip. startRenderProcess separately runs a GLProducerThread
 * over the clip's y4m files. mDir, rational and the sizes must come from setData, the arguments or
 * saved state before onCreateView runs.
 */
package com.zalrano.camera.video;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.libvpx.Rational;
import com.zalrano.activity.R;
import com.zalrano.camera.EffectOption;
import com.zalrano.camera.mark.watermark.MarkLayoutView;
import com.zalrano.camera.video.play.MediaPlayer40Manager;
import com.zalrano.camera.video.play.VPLRender;
import com.zalrano.camera.video.play.VideoGLSurfaceView;
import com.zalrano.data.SharedDatabase;
import com.zalrano.data.file.FileManager;
import com.zalrano.library.standard.FilterNewData;
import com.zalrano.library.standard.ImageWaterMark;
import com.zalrano.library.standard.WaterMark;
import com.zalrano.library.standard.WaterMarks;
import com.zalrano.util.ImageManager;
import com.zalrano.video.glrender.GLProducerThread;
import com.zalrano.video.glrender.GLRendererImpl;
import com.zalrano.video.movieplay.MvEffectOutputSync;
import com.zalrano.video.movieplay.PlayMovieThread;
import com.zalrano.video.movieplay.SpeedControlCallback;
import com.zalrano.video.view.FetchBitmapView;
import com.zalrano.view.ZalranoFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class VideoPlayFragment extends ZalranoFragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayListener,
		MediaPlayer40Manager.IOnMediaPlaying {

	private final Logger logger = Logger.getLogger(VideoPlayFragment.class);

	/**
	 * Directory holding the clip; it is passed to the renderer, to the manager and to
	 * FileManager.getVideoFile.
	 */
	private String mDir;
	/**
	 * Restored from a "num:den" string by setRational, and read by getFrameOut to pick a frame
	 * index.
	 */
	private Rational rational;


	private View mVideoPlay;
	private ImageButton mVideoPlayBtn;

	/**
	 * Starts true; the click listener flips it before acting, so it holds the state being
	 * requested.
	 */
	private boolean mIsPlaying = true;
	private int width = 480;
	private int height = 480;
	/**
	 * Side of the square used for the surface aspect ratio and the watermark layout; it is -1 when
	 * restored state lacks the key.
	 */
	private int frameSize;

	private VideoGLSurfaceView mVideoGLSurfaceView;

	/**
	 * Movie thread for video filters that draws onto mVideoGLSurfaceView; mPlayMovieThread below
	 * belongs to startRenderProcess and is given no surface.
	 */
	private PlayMovieThread mPlayThread;
	private GLProducerThread mProducerThread = null;
	private PlayMovieThread mPlayMovieThread = null;
	private MvEffectOutputSync syncRenderVideo = null;

	private SpeedControlCallback mCallback;

	private VPLRender mRender;
	private MarkLayoutView mMarkLayoutView;

	/**
	 * Static, so one handler is shared by every instance; releaseHandler clears it for all of
	 * them.
	 */
	private static Handler mHandler;

	private FilterNewData mFilterNewData;

	private VideoFragment.ShowADVListener mShowADVListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.debug("onCreate()");
		super.onCreate(savedInstanceState);

		try {

			// Saved state wins over the arguments, so a recreated fragment keeps its play state
			// and sizes.
			if (null != savedInstanceState) {
				this.initData(savedInstanceState);
			} else {
				this.initData(getArguments());
			}

		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		logger.debug("onCreateView()");

		View mRootView = inflater.inflate(R.layout.zalrano_video_play, null);

		mVideoPlay = mRootView.findViewById(R.id.video_play);
		mVideoPlayBtn = (ImageButton) mRootView.findViewById(R.id.video_play_btn);

		this.setPlayStateView();

		mVideoPlay.setOnClickListener(video_play_listener);
		mVideoPlayBtn.setOnClickListener(video_play_listener);

		mVideoGLSurfaceView = (VideoGLSurfaceView) mRootView.findViewById(R.id.glsurfaceviewontop);
		// The same value is given for both sides, so the surface is kept square.
		mVideoGLSurfaceView.setAspectRatio(this.frameSize, this.frameSize);
		mVideoGLSurfaceView.setVisibility(View.VISIBLE);
		// The OpenGL ES 2 context version must be set before setRenderer is called below.
		mVideoGLSurfaceView.setEGLContextClientVersion(2);

		try {

			// Reuses the manager's renderer when it has one and points it at this clip through
			// setY4M instead of allocating a new one.
			if (MediaPlayer40Manager.instance().getGLRenderer() == null) {
				mRender = new VPLRender(getActivity(), width, height, mDir, rational);
			} else {
				mRender = MediaPlayer40Manager.instance().getGLRenderer();
				mRender.setY4M(mDir, rational);
			}

		} catch (final Exception e) {
			e.printStackTrace();

			// If the renderer cannot be built, the user sees the memory error, the activity is
			// finished and no view is returned.
			showToast(R.string.TKN_video_memory_error);
			getActivity().finish();
			return null;
		}
		// Runs only after mRender exists, because initMedia hands the renderer to the manager.
		this.initMedia();

		mVideoGLSurfaceView.setRenderer(mRender);

		mVideoGLSurfaceView.setVPLRender(mRender);

		mRender.setMediaPlayListener(this);

		mMarkLayoutView = (MarkLayoutView) mRootView.findViewById(R.id.view_water_mark);

		mIsPlaying = true;

		// The manager reports preparation, completion, errors and progress back through these
		// listeners.
		MediaPlayer40Manager.instance().setOnPreparedListener(this);
		MediaPlayer40Manager.instance().setOnCompletionListener(this);
		MediaPlayer40Manager.instance().setOnErrorListener(this);
		MediaPlayer40Manager.instance().setOnPlayingListener(this);

		return mRootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		logger.debug("onSaveInstanceState()");

		super.onSaveInstanceState(outState);

		outState.putString("DIR", mDir);
		if (rational != null) {
			// Stored as a colon-separated string; setRational parses it back in initData.
			outState.putString("rational", rational.toColonSeparatedString());
		}
		outState.putInt("width", width);
		outState.putInt("height", height);

		outState.putBoolean("playstate", mIsPlaying);

		outState.putInt("FRAME_SIZE", frameSize);
	}

	@Override
	public void onResume() {
		logger.debug("onResume()");
		super.onResume();
		// Resumes only when playing, so a clip the user paused stays paused after returning.
		if (mIsPlaying) {
			MediaPlayer40Manager.instance().onResume();
		}

	}

	@Override
	public void onPause() {
		logger.debug("onPause()");
		super.onPause();

		MediaPlayer40Manager.instance().onPause();

		// Releasing the movie thread leaves mPlayThread null, so the next startMovieRender builds
		// a fresh one.
		this.stopMovieRender();

	}

	@Override
	public void onDestroy() {
		logger.debug("onDestroy()");
		super.onDestroy();

		MediaPlayer40Manager.instance().releaseMedia();

		mBitmapFetchers.clear();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		logger.debug("onPrepared()");

		mIsPlaying = true;
		setPlayStateView();

		MediaPlayer40Manager.instance().startMedia();

		// The extra movie render runs only for custom video filters.
		if (isVideoFilter(mFilterNewData)) {
			this.startMovieRender();
		}

		// The ad listener fires on the first prepare only, because it is cleared here.
		if (null != mShowADVListener) {
			mShowADVListener.show();
			mShowADVListener = null;
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		logger.debug("onError()\t\t--\twhat:" + what + " | extra:" + extra);

		// Releases and reinitializes the media; returning true reports the error as handled, so
		// MediaPlayer does not go on to call onCompletion.
		MediaPlayer40Manager.instance().releaseMedia();
		this.initMedia();

		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		logger.debug("onCompletion()");

		// resetMedia sets mIsPlaying false, so the button shows the play icon again at the end of
		// the clip.
		this.resetMedia();
		this.stopMovieRender();

		MediaPlayer40Manager.instance().setMediaComplete();
	}

	@Override
	public void onMediaTimeOut(long audioChunkTime) {
		logger.debug("onMediaTimeOut()");
	}

	/**
	 * Missing keys give playstate true, FRAME_SIZE -1, width and height 0, and leave rational
	 * untouched.
	 */
	private void initData(Bundle savedInstanceState) throws Exception {

		if (null != savedInstanceState) {
			mIsPlaying = savedInstanceState.getBoolean("playstate", true);
			mDir = savedInstanceState.getString("DIR");
			this.setRational(savedInstanceState.getString("rational"));
			width = savedInstanceState.getInt("width");
			height = savedInstanceState.getInt("height");
			frameSize = savedInstanceState.getInt("FRAME_SIZE", -1);
		}
	}

	public void setData(String dir, Rational rational, int width, int height, int size) {
		mDir = dir;
		this.rational = rational;
		this.width = width;
		this.height = height;
		this.frameSize = size;
	}

	/**
	 * Expects "num:den"; an empty string or any split other than two parts leaves rational
	 * unchanged, while "30:1" becomes new Rational("30", "1").
	 */
	private void setRational(String rationalClone) {

		if (TextUtils.isEmpty(rationalClone)) {
			return;
		}

		String[] data = rationalClone.split(":");

		if (null != data && data.length == 2) {
			rational = new Rational(data[0], data[1]);
		}
	}

	/**
	 * Stops the movie render, then builds a GLRendererImpl over y4m.y4m and y4mf.y4m in mDir and
	 * runs it on a new GLProducerThread. For rendermode 0 it also plays the filter video (path
	 * taken from mFilterNewData) with no surface, sharing one MvEffectOutputSync between that
	 * thread and the renderer, and gives the producer the filter audio and the media length.
	 */
	protected void startRenderProcess(int id, String filterfile, boolean bframeon, String framefile, float[] colormatrix, int colormatrixpass, String[] frames, int framerate, String watermarkfile, FilterNewData filterData) {

		logger.info("DIR : " + mDir);

		this.stopMovieRender();

		File y4m = FileManager.getVideoFile(mDir, "y4m.y4m");
		File y4mf = FileManager.getVideoFile(mDir, "y4mf.y4m");
		File wavnew = FileManager.getVideoFile(mDir, "wavnew.wav");

		GLRendererImpl mRenderer = new GLRendererImpl(width, height, y4m.getPath(), y4mf.getPath(), rational);

		mRenderer.setFilterParams(id, filterfile, bframeon, framefile, colormatrix, colormatrixpass, frames, framerate, mFilterNewData);

		if (!TextUtils.isEmpty(watermarkfile)) {
			mRenderer.setWatermarkFile(watermarkfile);
		}

		mRenderer.setMediaLength(MediaPlayer40Manager.instance().getMediaLength());

		mProducerThread = new GLProducerThread(mRenderer);

		if (null != filterData && filterData.getRendermode() == 0) {
			syncRenderVideo = new MvEffectOutputSync();
			mPlayMovieThread = new PlayMovieThread(new File(mFilterNewData.getVideoRender()), null, "");
			mPlayMovieThread.setOutput(true);
			mPlayMovieThread.setMvEffectSync(syncRenderVideo);
			mPlayMovieThread.startPlaying();

			mRenderer.setMvEffectSync(syncRenderVideo);
			mProducerThread.setDstWavNew(wavnew.getPath());
			mProducerThread.setSrcAudioNew(filterData.getAudioRender());
			mProducerThread.setMediaLength((int) MediaPlayer40Manager.instance().getMediaLength());

		}

		// The wav path is set in both branches, and the thread is tagged with mDir.
		mProducerThread.setDstWavNew(wavnew.getPath());
		mProducerThread.setThreadID(mDir);

		mProducerThread.start();
	}

	public void hideView() {
		if (mVideoGLSurfaceView != null) {
			mVideoGLSurfaceView.setVisibility(View.INVISIBLE);
		}
	}

	protected void stopRenderProcess() {
		if (mProducerThread != null) {
			mProducerThread.stopRender();
		}
		// Both references are nulled so that a later startRenderProcess creates fresh threads.
		mProducerThread = null;

		if (mPlayMovieThread != null) {
			mPlayMovieThread.releasePlaying();
		}
		mPlayMovieThread = null;
	}

	/**
	 * After a pause, the existing thread is resumed. Otherwise !hasAudio is passed to the
	 * manager's setSound, and a thread is created with the filter's video file, the surface and
	 * the filter's audio path.
	 */
	private void startMovieRender() {

		if (mPlayThread != null) {
			mPlayThread.startPlaying();
		} else {
			MediaPlayer40Manager.instance().setSound(!mFilterNewData.hasAudio());
			File file = new File(mFilterNewData.getVideoRender());
			mPlayThread = new PlayMovieThread(file, mVideoGLSurfaceView, mFilterNewData.getAudioRender());
			mPlayThread.startPlaying();
		}
	}

	private void pauseMovieRender() {

		com.zalrano.utils.Logger.verbose(TAG, "pauseMovieRender");
		if (mPlayThread != null) {
			mPlayThread.pausePlaying();
		}

	}

	/**
	 * Acts only when a thread exists; after release, setSound reapplies the sound setting for the
	 * current filter.
	 */
	private void stopMovieRender() {

		if (mPlayThread != null) {
			mPlayThread.releasePlaying();
			mPlayThread = null;

			this.setSound();
		}
	}

	private boolean isCustomFilter(final FilterNewData filterNewData) {
		// Rendermode 0 is what every custom-filter check in this class tests.
		return null != filterNewData && filterNewData.getRendermode() == 0;
	}

	private boolean isVideoFilter(final FilterNewData filterNewData) {
		return this.isCustomFilter(filterNewData) && filterNewData.isVideoFilter();
	}

	/**
	 * Becomes true once a custom filter program has been loaded; until then the click listener
	 * returns early for custom filters.
	 */
	private boolean bCustomProgramLoaded = false;
	/**
	 * Sets mIsPlaying false before the click, which flips it to true and calls prepareMedia, so
	 * the clip starts after the custom program loads.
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
	 * Clicks only when paused, which starts playback; if the clip is already playing, nothing
	 * happens.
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
	 * Stops the movie render and stores the new filter on the UI thread, then runs doFilterVideo
	 * on the GL thread through queueEvent and posts the play-state follow-up back to the view.
	 */
	protected void setRenderID(final int id, final String filterfile, final boolean bframeon, final String framefile, final float[] colormatrix, final int colormatrixpass, final String[] frames, final int framerate, final FilterNewData newData) {

		logger.info("setRenderID\t--" + id + "|" + filterfile + " | " + (newData == null ? "null" : newData.getTexture1()));

		if (mVideoGLSurfaceView != null) {

			this.stopMovieRender();
			mFilterNewData = newData;

			mVideoGLSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {

					if (mRender == null) {
						return;
					}

					mRender.doFilterVideo(id, filterfile, bframeon, framefile, colormatrix, colormatrixpass, frames, framerate, newData);

					// video play state
					if (isCustomFilter(mFilterNewData)) {
						mVideoGLSurfaceView.post(mCustomProgramLoaded);
					} else {
						// Removing before posting leaves a single pending runnable when filters
						// change quickly.
						mVideoGLSurfaceView.removeCallbacks(mVideoPlayRunnable);
						mVideoGLSurfaceView.post(mVideoPlayRunnable);
					}
				}
			});
		}
	}

	/**
	 * On the handler, a custom filter with dynamicsticker 1 downloads its first image watermark
	 * into a per-id fetcher, unless a watermark file is already set. Other filters lay out their
	 * marks in mMarkLayoutView, or clear it when there are none.
	 */
	protected void setWaterMark(final EffectOption effectOption, final int id, final FilterNewData newFilterData) {
		logger.debug("setWaterMark" + id);
		this.handPost(new Runnable() {

			@Override
			public void run() {
				if (null != mMarkLayoutView) {
					WaterMarks marks = effectOption.getWaterMarks(true, id, false);

					com.zalrano.utils.Logger.error(TAG, "\t marks -> " + marks);
					if (isCustomFilter(newFilterData) && newFilterData.getDynamicsticker() == 1) {
						com.zalrano.utils.Logger.verbose(TAG, "\t It's a custom filter");
						mMarkLayoutView.clear();
						if (marks == null) {
							com.zalrano.utils.Logger.verbose(TAG, "\t no waterMark");
							newFilterData.setWaterMark(null);
						} else {
							if (newFilterData.getWaterMarkFile() == null) {
								com.zalrano.utils.Logger.verbose(TAG, "\t try to get waterMark");
								ArrayList<WaterMark> list = marks.getArrayWaterMark();

								for (WaterMark mark : list) {
									if (mark instanceof ImageWaterMark) {
										ImageWaterMark data = (ImageWaterMark) mark;

										com.zalrano.utils.Logger.verbose(TAG, "\t found waterMark -> " + data.getSource());

										// One FetchBitmapView is kept per filter id in
										// mBitmapFetchers and reused on later calls.
										FetchBitmapView fetcher = mBitmapFetchers.get(String.valueOf(id));
										if (fetcher == null) {
											fetcher = new FetchBitmapView(getActivity());
											mBitmapFetchers.put(String.valueOf(id), fetcher);
										}

										fetcher.setFilterDataNew(newFilterData, id);
										ImageManager.getInstance().download(0, false, data.getSource(), fetcher);
										fetcher.setBitmap();
										// Only the first ImageWaterMark in the list is used.
										break;
									}
								}
							} else {
								com.zalrano.utils.Logger.verbose(TAG, "\t waterMark already downloaded");
							}
						}
					} else if (marks != null) {
						// Display metrics are passed to the mark layout together with the square
						// frame size.
						DisplayMetrics metrics = new DisplayMetrics();
						getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
						mMarkLayoutView.initView(((VideoFragment) getActivity()).keyboardEventListener, id, marks, frameSize, frameSize, getHandler(), metrics);
					} else {
						logger.debug("setWaterMark" + id + "marks null clear.");
						mMarkLayoutView.clear();
					}
				} else if (null != mMarkLayoutView) {
					mMarkLayoutView.clear();
				}
			}
		});

	}

	private HashMap<String, FetchBitmapView> mBitmapFetchers = new HashMap<String, FetchBitmapView>();

	/**
	 * Takes the sticker bitmap from a dynamic custom filter, or else the cached bitmap of a
	 * visible, non-empty mark layout. Otherwise it passes null to the activity's
	 * synthesisMarkViewBitmap.
	 */
	public void startWartMaskTask() {
		logger.debug("startWartMaskTask -> " + mFilterNewData);

		Bitmap bmpView = null;

		if (isCustomFilter(mFilterNewData) && mFilterNewData.getDynamicsticker() == 1) {
			bmpView = mFilterNewData.getWaterMark();
			logger.debug("\t customFilter ,get waterMark -> " + bmpView);
		} else if (null != mMarkLayoutView && mMarkLayoutView.getVisibility() == View.VISIBLE && mMarkLayoutView.getChildCount() > 0) {
			bmpView = mMarkLayoutView.getCacheBitmap();
			logger.debug("\t old style waterMark ,get waterMark -> " + bmpView);
		}

		((VideoFragment) getActivity()).synthesisMarkViewBitmap(bmpView);
	}

	public void setSound() {

		// The stored sound preference is applied unless a video filter supplies its own audio.
		if (!isVideoFilter(mFilterNewData) || !mFilterNewData.hasAudio()) {
			MediaPlayer40Manager.instance().setSound(SharedDatabase.getInstance().isVideoSoundPower());
		}

		if (mPlayThread != null) {
			mPlayThread.setSound();
		}
	}

	private void initMedia() {
		try {
			// Exceptions are only printed, so a failed initialization leaves the fragment running
			// without prepared media.
			MediaPlayer40Manager.instance().initialized(mDir, mRender);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener video_play_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			mIsPlaying = !mIsPlaying;

			// mIsPlaying has already been flipped when this early return happens.
			if (VideoPlayFragment.this.isCustomFilter(mFilterNewData)) {

				if (!bCustomProgramLoaded) {
					com.zalrano.utils.Logger.warn(TAG, "\t wait for custom filter initiating ...");
					return;
				}
			}

			if (mIsPlaying) {

				if (VideoPlayFragment.this.isVideoFilter(mFilterNewData)) {

					if (mPlayThread == null) {
						com.zalrano.utils.Logger.verbose(TAG, "\t restart video for videoFilter");
						// With no movie thread, for example after completion or a filter change,
						// the manager is reset before preparing again.
						MediaPlayer40Manager.instance().reset();
					} else {
						com.zalrano.utils.Logger.verbose(TAG, "\t a pause ?!");
					}
					MediaPlayer40Manager.instance().prepareMedia();

				} else {
					MediaPlayer40Manager.instance().prepareMedia();
				}

			} else {

				MediaPlayer40Manager.instance().stopMedia();

				if (VideoPlayFragment.this.isVideoFilter(mFilterNewData)) {
					VideoPlayFragment.this.pauseMovieRender();
				}
			}

			VideoPlayFragment.this.setPlayStateView();

		}
	};

	public void setNormal() {
		if (mRender != null)
			mRender.setNormal();
	}

	/**
	 * Remove then post, so at most one play-state update is pending.
	 */
	private void setPlayStateView() {

		this.handRemoveCallbacks(mVideoPlayState);
		this.handPost(mVideoPlayState);
	}

	/**
	 * Shows the play icon while paused and an empty button while playing; the button is always
	 * made visible.
	 */
	private Runnable mVideoPlayState = new Runnable() {

		@Override
		public void run() {

			if (!mIsPlaying) {
				mVideoPlayBtn.setImageResource(R.drawable.seven_video_click_play);
			} else {
				mVideoPlayBtn.setImageDrawable(null);
			}

			mVideoPlayBtn.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public void initHandler() {
		if (mHandler == null) {
			mHandler = new Handler();
		}
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void releaseHandler() {
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
		mHandler = null;

	}

	public void setShowADVListener(VideoFragment.ShowADVListener listener) {
		mShowADVListener = listener;
	}

	private void resetMedia() {

		MediaPlayer40Manager.instance().reset();

		mIsPlaying = false;
		setPlayStateView();

	}

	public void released() {

		// Sets mIsPlaying true, so the next onResume resumes the manager.
		MediaPlayer40Manager.instance().reset();

		mIsPlaying = true;
	}

	public Uri getFrameOutputAt(int frameNumber) {
		return mRender.getFrameAt(frameNumber);
	}

	/**
	 * The frame index is num/den truncated: 30:1 gives 30, 30000:1001 gives 29, and a null
	 * rational gives 0. Any exception from the renderer yields null.
	 */
	public Uri getFrameOut() {

		int frameNumber = 0;
		if (null != rational) {
			frameNumber = (int) ((float) rational.num() / (float) rational.den());
		}

		if (frameNumber >= 0) {
			try {
				return mRender.getFrameAt(frameNumber);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	@Override
	public void onProgressUpdate(long totalMilliSeconds, long currentMediaPosition) {
		// Forwards playback progress to the renderer for its media parameters.
		if (mRender != null) {
			mRender.setMediaParams(totalMilliSeconds, currentMediaPosition);
		}
	}
}
