/*
 * Runs a video flow with four screens chosen by the status field: 3 records from the camera, 2
 * plays back and filters a fresh recording, 4 trims an MP4 picked from the gallery, and 5 plays
 * back and filters the trimmed clip. showContent changes the status and swaps the matching
 * fragment into R.id.video_content, and setView then rebuilds the top bar and bottom buttons for
 * it. Most listeners and helpers branch on status to reach the record, play or crop fragment.
 * Recorder callbacks arrive through MediaStateListener and are posted to the handler, while
 * gallery clips are copied and then cut by an AsyncTask off the main thread. Next hands the chosen
 * effect, thumbnail and clip length to AddPlaceActivity, whose result either finishes this
 * activity or resets the effect selection.
 */
package com.zalrano.camera.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.TrackHeaderBox;
import com.google.libvpx.Rational;
import com.googlecode.mp4parser.util.Matrix;
import com.zalrano.activity.R;
import com.zalrano.camera.AddPlaceActivity;
import com.zalrano.camera.FilterMarketActivity;
import com.zalrano.camera.ZalraNoCameraActivity;
import com.zalrano.camera.KeyboardListenerActivity;
import com.zalrano.camera.mark.watermark.KeyboardEventListener;
import com.zalrano.camera.mark.watermark.KeyboardInputListener;
import com.zalrano.camera.video.data.MediaPlayerState;
import com.zalrano.camera.video.play.MediaPlayer40Manager;
import com.zalrano.camera.video.videoSeeker.VideoFileDH;
import com.zalrano.camera.video.videoSeeker.VideoSeeker;
import com.zalrano.data.SharedDatabase;
import com.zalrano.data.file.FileManager;
import com.zalrano.database.GLocation;
import com.zalrano.lcs.LcsManager;
import com.zalrano.library.standard.FilterNewData;
import com.zalrano.oldmodel.AddPlaceModel;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.FilterDialog;
import com.zalrano.util.FilterShowDialog;
import com.zalrano.util.ImageManager;
import com.zalrano.util.LocationManager;
import com.zalrano.util.MP4ParserUtil;
import com.zalrano.util.camera.FileUtil;
import com.zalrano.util.dialogs.ZalranoDialog;
import com.zalrano.util.gvedio.ExtractMpegFrames;
import com.zalrano.view.ZalranoFragmentActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

/**
 * Hosts the record, play and crop fragments, and owns the effect selection (mCurrentID,
 * mCurrentIndex, mCurrentFrameModel) that is pushed into whichever fragment the current status
 * uses.
 */
@SuppressLint("NewApi")
public class VideoFragment extends ZalranoFragmentActivity implements MediaStateListener {

	private final Logger logger = Logger.getLogger(VideoFragment.class);

	/**
	 * Request code for the text-input activity started by keyboardEventListener; onActivityResult
	 * passes the returned text to the waiting KeyboardInputListener.
	 */
	public static final int REQUEST_CODE_DIALOG_KEYBOARD_EVENT = 995;

	/**
	 * Threshold on the system brightness setting; setScreenBrightness raises the window brightness
	 * only when the system value is below this.
	 */
	private static final int SYSTEM_BRIGHTNESS = 210;
	
	private static final float MY_BRIGHTNESS = 0.8235294F;
	
	/**
	 * Static, so one handler is shared by every instance of this activity; initHandler creates it
	 * only if it is absent, and releaseHandler drops all pending callbacks before nulling it.
	 */
	private static Handler mHandler;
	
	private VideoPage mVideoPage;
	
	private VideoTopTitle mTopTitle;
	
	private int mScreenWidth;
	
	private int mScreenHeight;
	
	/**
	 * Id of the selected effect; 100 is the default that initRender, stopRenderProcess and
	 * showVideoPlayJellyBean reset to, and video_next forces ids below 100 back up to 100 in
	 * status 5.
	 */
	private int mCurrentID = 100;
	
	/**
	 * Gallery position of the selected effect, used for lock checks and for restoring the gallery
	 * selection.
	 */
	private int mCurrentIndex = 0;
	
	/**
	 * Frame model of the selected effect, turned into the frame on/off flag by isPhotoFrame.
	 */
	private int mCurrentFrameModel = 0;
	
	// 2 play, 3 record, 4 crop, 5 play (jellybean)
	private int status;
	
	/**
	 * Directory of the current output clip; set by the record callback or by cupMp4, and used by
	 * deleteVideoFile and the upload intent.
	 */
	private String mDir;

	/**
	 * Set together with width, height and mDir by onVideoFinish; runVideoRecordFinished moves to
	 * playback only when this is non-null and mDir is non-empty.
	 */
	private Rational rational;
	
	private int width;
	
	private int height;
	
	/**
	 * True while a timed-out recording is being closed, or after the next button starts closing
	 * one; video_back and video_next ignore taps until runVideoRecordFinished clears it.
	 */
	private boolean isPauseNext = false;
	
	/**
	 * True while the effect gallery is in delete mode; setRender's next tap only leaves this mode
	 * instead of choosing an effect.
	 */
	private boolean deleteState = false;
	
	/**
	 * Extra returned by a cancelled AddPlaceActivity; it is sent back on the next upload when it
	 * is non-empty.
	 */
	private String edit_back;
	
	//视频播放fragment
	private VideoPlayFragment mFragmentVideoPlay;
	
	//视频录制fragment
	private VideoRecordFragment mFragmentVideoRecord;
	
	/**
	 * Read from SharedDatabase only on a fresh start, not restored from saved state; it drives the
	 * two first-use recording tips.
	 */
	private boolean isVideoFirst;
	
	/**
	 * Makes setScreenBrightness act once per activity instance.
	 */
	private boolean isScreenbrightnessFirst = true;
	
	// Open Video
	private VideoCropFragment mMP4Play;
	
	/**
	 * Cached clip data for the seeker; clearVideoFileDH clears it before a new album copy and when
	 * the activity is destroyed.
	 */
	private VideoFileDH mVideoFileDH;
	
	/**
	 * Album clip state: path is the picked file, pathUri its content URI string, outPath the temp
	 * copy made by showVideoCrop, duration is in milliseconds, and rotate is 0, 90, 180 or 270
	 * from the track matrix.
	 */
	private String path;
	private String pathUri;
	private String outPath;
	private long duration;
	private int rotate;
	
	/**
	 * Effect id passed in from the intent or from SharedDatabase; a positive value makes
	 * setContentVideoPlay preselect that effect, and 100 selects the key pair in usedExifLocation.
	 */
	private int mFromAdvStatus = 0;
	private String sTagFromAdv = "";
	
	/**
	 * Request codes 100, 1011, 2222 and 995 must stay distinct, because onActivityResult tells the
	 * results apart only by requestCode.
	 */
	private final int ACTIVITY_REQUEST_CODE_ADD_PLACE		= 100;
	private final int ACTIVITY_REQUEST_CODE_FILTER_MARKET	= 1011;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.debug("onCreate()");
		super.onCreate(savedInstanceState);
		
		// Turns off the base class's horizontal swipe detector so swipes over the preview and
		// gallery are not taken as navigation.
		disableXSlideGestureDetector();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.zalrano_video);
		// Clears the image cache and collects garbage before the camera and video buffers are
		// allocated.
		ImageManager.getInstance().clearCache();
		ImageManager.getInstance().collectGarbage();
		// On restore, the keys written by onSaveInstanceState are always present, so null paths
		// come back as empty strings rather than null.
		if(savedInstanceState != null) {
			mScreenWidth = savedInstanceState.getInt("FRAME_SIZE");
			mFromAdvStatus = savedInstanceState.getInt("mFromAdvStatus");
			sTagFromAdv = savedInstanceState.getString("tagAdv");
			
			mCurrentID = savedInstanceState.getInt("mCurrentID");
			mCurrentIndex = savedInstanceState.getInt("mCurrentIndex");
			mCurrentFrameModel = savedInstanceState.getInt("mCurrentFrameIndex");
			if(savedInstanceState.containsKey("PATH")) {
				path = savedInstanceState.getString("PATH");
			}
			if(savedInstanceState.containsKey("OUTPATH")) {
				outPath = savedInstanceState.getString("OUTPATH");
			}
			if(savedInstanceState.containsKey("duration")) {
				duration = savedInstanceState.getLong("duration");
			}
			if(savedInstanceState.containsKey("PATHURI")) {
				pathUri = savedInstanceState.getString("PATHURI");
			}
			if(savedInstanceState.containsKey("ROTATE")) {
				rotate = savedInstanceState.getInt("ROTATE");
			}
		}else {
			// Only the first launch sees true; the flag is cleared in the database at once, so the
			// first-use tips show once.
			isVideoFirst = SharedDatabase.getInstance().isVideoFirst();
			if(isVideoFirst) {
				SharedDatabase.getInstance().setVideoFirst(false);
			}
			mFromAdvStatus = getIntent().getIntExtra("FromAdvStatus", 0);
			// An explicit intent extra wins; otherwise the effect id comes from SharedDatabase,
			// and a missing or non-numeric value gives 0.
			if(mFromAdvStatus == 0) {
				mFromAdvStatus = getEffectIDFromADV();
			}
			sTagFromAdv = getIntent().getStringExtra("advTag");
			if(TextUtils.isEmpty(sTagFromAdv)) {
				sTagFromAdv = SharedDatabase.getInstance().getValueFromAdvForCamera(true);
			}
		}
		initView();
		
		// status starts at 0, so this call always enters record mode; init true keeps the first
		// fragment off the back stack.
		showContent(3, true);
		
		setScreenBrightness();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		logger.debug("onSaveInstanceState()");
		super.onSaveInstanceState(outState);
		
		outState.putInt("FRAME_SIZE",mScreenWidth);
		
		outState.putInt("mFromAdvStatus", mFromAdvStatus);
		
		if(sTagFromAdv != null) {
			outState.putString("tagAdv", sTagFromAdv);
		}
		
		outState.putInt("mCurrentID",mCurrentID);
		outState.putInt("mCurrentIndex",mCurrentIndex);
		outState.putInt("mCurrentFrameIndex",mCurrentFrameModel);
		// Null paths are stored as empty strings so the restore branch sees each key.
		outState.putString("PATH", path == null ? "" : path);
		outState.putString("OUTPATH", outPath == null ? "" : outPath);
		outState.putString("PATHURI", pathUri == null ? "" : pathUri);
		outState.putLong("duration", duration);
		outState.putInt("ROTATE", rotate);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		logger.debug("onActivityResult() -- requestCode:" + requestCode + " | resultCode:" + resultCode + " | status:" + status);
		// Coming back from the filter market, the gallery and effect are rebuilt from scratch, and
		// the location is fetched again without a retry so that location watermarks refresh.
		if(ACTIVITY_REQUEST_CODE_FILTER_MARKET == requestCode) {
			initRender();
			makeSelfLocation(false);
		}else if(ACTIVITY_REQUEST_CODE_ADD_PLACE == requestCode) {
			// RESULT_OK means the clip was published, so the whole flow ends; a cancel keeps the
			// clip and returns to effect choice with the default effect.
			if(resultCode == Activity.RESULT_OK) {
				exitActivity();
			}else if(resultCode == Activity.RESULT_CANCELED) {
				if(data != null) {
					edit_back = data.getStringExtra("EDIT_BACK");
				}else {
					edit_back = "";
				}
				stopRenderProcess();
				// In trimmed playback the crop fragment is also marked stopped, so the next render
				// starts from a stopped player.
				if(status == 5) {
					if(mMP4Play != null) {
						mMP4Play.setPlayStatusStoped();
					}
				}
				initRender();
			}
		}else if(OPEEN_VIDEO_ALBUM == requestCode) {
			// Album pick: only paths ending in .mp4 (any case) are accepted; openVideoAlbum then
			// fills duration and rotate, and the clip must last from 2000 ms to 900000 ms
			// inclusive, so 1500 ms is too short, 900001 ms too long, and a duration of 0 gets
			// only the parse-error toast.
			if(resultCode == Activity.RESULT_OK && data != null) {
				pathUri = data.getDataString();
				path = FileUtil.getPathFromUri(this, data.getData());
				if(path != null) {
					if(!path.toLowerCase(Locale.getDefault()).endsWith(".mp4")) {
						path = null;
						outPath = null;
						pathUri = null;
						showToast(R.string.value_video_support_mp4);
					}else {
						openVideoAlbum(path);
						if(duration == 0) {
							showToast(R.string.value_video_parse_error);
						}else if(duration < 2000) {
							path = null;
							outPath = null;
							pathUri = null;
							showToast(R.string.value_video_too_short);
						}else if(duration > 900000) {
							path = null;
							outPath = null;
							pathUri = null;
							showToast(R.string.value_video_15_minitues);
						}else {
							// false tells the task to copy the clip to a temp file; its
							// onPostExecute then opens the crop screen, status 4.
							ShowProgressDialog();
							if(mFragmentVideoRecord != null) {
								mFragmentVideoRecord.setFromAlbum(true);
							}
							mVideoPlayerJellyBean = new VideoPlayerJellyBean();
							// On Honeycomb and later the task goes to the thread pool, so it does
							// not queue behind other AsyncTasks on the serial executor.
							if(AndroidUtil.VERSION.isSDKHoneyCombLater()) {
								mVideoPlayerJellyBean.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,false);
							}else{
								mVideoPlayerJellyBean.execute(false);
							}
							
						}
					}
				}
			}
		}else if(REQUEST_CODE_DIALOG_KEYBOARD_EVENT == requestCode) {
			// Before the typed text reaches the watermark listener, rendering is stopped and the
			// current effect is saved again into the crop fragment, so the fragment renders again
			// with the new text.
			if(resultCode == Activity.RESULT_OK && data != null) {
				if(mMP4Play != null) {
					logger.debug("keyboard result ok. set wartermark");
					mMP4Play.stopRenderProcess();
					mMP4Play.onSaveRederID(mCurrentID, mVideoPage.getRenderPath(true,mCurrentID), isPhotoFrame(mCurrentFrameModel), mVideoPage.getPhotoFramePath(true,mCurrentID), mVideoPage.getColorMatrix(mCurrentID), mVideoPage.getColorMatrixPass(mCurrentID),mVideoPage.getAnimateFrameFiles(true,mCurrentID),mVideoPage.getAnimateFrameRate(mCurrentID),mVideoPage.getEffectOption().getFilterNewData(true,mCurrentID));
				}
				String content = data.getStringExtra("content");
				if(mKeyboardInputListener != null) {
					mKeyboardInputListener.keyboardInput(content);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		logger.debug("onResume()");
		super.onResume();
		onResumeView();
	}
	
	/**
	 * Runs on each resume; it puts back the state that leaving the activity (for example to the
	 * album or keyboard) may have changed.
	 */
	protected void onResumeView() {
		// In record mode the progress bar is reset to 0 and the bottom buttons are restored; if a
		// crop fragment exists, the current effect is saved into it again.
		if(status == 3) {
			progress = 0;
			onProgressUpdate(progress);
			if(mVideoPage != null) {
				mVideoPage.setBottomIcon(status,video_back, videoAlbum, null, video_shot);
				if (mMP4Play != null) {
					logger.debug("keyboard result ok. set wartermark");
					mMP4Play.stopRenderProcess();
					mMP4Play.onSaveRederID(mCurrentID, mVideoPage.getRenderPath(true,mCurrentID), isPhotoFrame(mCurrentFrameModel), mVideoPage.getPhotoFramePath(true,mCurrentID), mVideoPage.getColorMatrix(mCurrentID), mVideoPage.getColorMatrixPass(mCurrentID),mVideoPage.getAnimateFrameFiles(true,mCurrentID),mVideoPage.getAnimateFrameRate(mCurrentID),mVideoPage.getEffectOption().getFilterNewData(true,mCurrentID));
				}
			}
		}else if(status == 5){
			if(mMP4Play != null) {
				logger.debug("keyboard result ok. set wartermark");
				mMP4Play.stopRenderProcess();
				mMP4Play.onSaveRederID(mCurrentID, mVideoPage.getRenderPath(true,mCurrentID), isPhotoFrame(mCurrentFrameModel), mVideoPage.getPhotoFramePath(true,mCurrentID), mVideoPage.getColorMatrix(mCurrentID), mVideoPage.getColorMatrixPass(mCurrentID), mVideoPage.getAnimateFrameFiles(true,mCurrentID),mVideoPage.getAnimateFrameRate(mCurrentID),mVideoPage.getEffectOption().getFilterNewData(true,mCurrentID));
			}
		}
	}
	
	@Override
	protected void onPause() {
		logger.debug("onPause()");
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		logger.debug("onStop()");
		super.onStop();
		// Stops a pending copy or cut task; its onCancelled dismisses the progress dialog.
		if(mVideoPlayerJellyBean != null) {
			mVideoPlayerJellyBean.cancel(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		logger.debug("onDestroy()");
		super.onDestroy();
		// Drops cached seeker data, stops location updates for observer and detaches it from
		// ServiceModel, so no callback reaches a destroyed activity.
		clearVideoFileDH();
		LocationManager.instance().stopLocation(observer);
		ServiceModel.getInstance().deleteObserver(observer);
	}
	
	@Override
	public void onVideoFinish(int width, int height,Rational rational,String mDir) {
		logger.debug("onVideoFinish() -- width:" + width + " | height:" + height + " | rational:" + rational + " | mDir:" + mDir);
		// Results are used only in record mode; they are kept in fields and runVideoRecordFinished
		// is posted to the handler, which switches to playback.
		if(status == 3) {
			this.rational = rational;
			this.mDir = mDir;
			this.width = width;
			this.height = height;
			handPost(runVideoRecordFinished);
		}
	}
	
	@Override
	public void onVideoError(int width, int height, Rational rational, String mDir) {
		// The stored rational and mDir are left as they are, so runVideoRecordFinished still moves
		// to playback only if an earlier result set them.
		if(status == 3) {
			handPost(runVideoRecordFinished);
		}
	}
	
	@Override
	public void publishProgress(int p) {
		if(status == 3) {
			logger.debug("publishProgress() -- progress:" + progress + " |  p:" + p);
			// Progress only grows: p <= progress is ignored. Removing the pending runnable first
			// leaves at most one queued update, which reads the newest value when it runs.
			if(p > progress) {
				progress = p;
				handRemoveCallbacks(progressRunnable);
				handPost(progressRunnable);
			}
		}
	}
	
	@Override
	public void cancelVideoAlbum() {
		if(status == 3) {
			handPost(new Runnable() {
				@Override
				public void run() {
					if(mVideoPage != null) {
						mVideoPage.setBottomNewIcon(status,video_next);
					}
				}
			});
		}
	}
	
	@Override
	public void onMediaTimeOut(final long time) {
		logger.debug("onMediaTimeOut() -- time:" + time);
		if(status == 3) {
			if(mFragmentVideoRecord != null) {
				// Blocks back and next until runVideoRecordFinished clears the flag; the dialog is
				// shown at once and the fragment is told of the timeout 500 ms later.
				isPauseNext = true;
				handPost(new Runnable() {
					@Override
					public void run() {
						ShowProgressDialog();
					}
				});
				handPostDelayed(new Runnable() {
					@Override
					public void run() {
						mFragmentVideoRecord.onMediaTimeOut(time);
					}
				},500);
			}
		}
	}
	
	@Override
	public void ShowProgressDialog() {
		super.ShowProgressDialog();
		// The waiting dialog cannot be dismissed by touching outside, so copy, cut and upload
		// cannot be interrupted that way.
		if(getWaitingDialog() != null) {
			getWaitingDialog().setCanceledOnTouchOutside(false);
		}
	}
	
	@Override
	public void initHandler() {
		if(mHandler == null) {
			mHandler = new Handler();
		}
	}
	
	@Override
	public Handler getHandler() {
		return mHandler;
	}
	
	/**
	 * Clears every pending callback and message (null token) before dropping the shared handler.
	 */
	@Override
	public void releaseHandler() {
		if(mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}
	
	private void initView() {
		mVideoPage = (VideoPage) findViewById(R.id.video_page);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size is read from the current display metrics each time, replacing the restored
		// FRAME_SIZE value.
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		mVideoPage.initView(mScreenWidth, mScreenHeight);
		mTopTitle = new VideoTopTitle(3,mScreenWidth,mScreenHeight,this);
	}
	
	private void showContent(int status,boolean init) {
		logger.debug("video fragment status:" + status);
		// Acts only on a real change of status, so asking for the current screen again does
		// nothing.
		if(this.status != status) {
			this.status = status;
			switch (status) {
			case 3:
				logger.debug("video fragment status: VIDEO_RECORD");
				Bundle bundle = null;
				// The record fragment is reused; only a new one gets the FRAME_SIZE bundle, since
				// addFragment sets arguments only on a fragment that has none.
				if(mFragmentVideoRecord == null) {
					mFragmentVideoRecord = new VideoRecordFragment();
					bundle = new Bundle();
					bundle.putInt("FRAME_SIZE", mScreenWidth);
				}
				addFragment(mFragmentVideoRecord, R.id.video_content, init,bundle);
				setView();
				break;
			case 2:
				logger.debug("video fragment status: VIDEO_PLAY");
				if(mVideoPage != null) {
					mVideoPage.hideProgressBar();
					mVideoPage.clearTip(0);
				}
				bundle = null;
				// A new playback fragment gets the recording data as arguments; a reused one has
				// it pushed through setData, because its arguments are already set.
				if(mFragmentVideoPlay == null) {
					mFragmentVideoPlay = new VideoPlayFragment();
					bundle = new Bundle();
					
					bundle.putString("DIR", mDir);
					if(rational != null) {
						bundle.putString("rational", rational.toColonSeparatedString());
					}
					bundle.putInt("width", width);
					bundle.putInt("height", height);
					bundle.putInt("FRAME_SIZE",mScreenWidth);
				}
				else {
					mFragmentVideoPlay.setData(mDir,rational,width,height,mScreenWidth);
				}
				addFragment(mFragmentVideoPlay,R.id.video_content, init,bundle);
				setContentVideoPlay();
				// Asks for the device location, retrying once after 5000 ms if none is cached, so
				// that location-based watermarks can be filled.
				makeSelfLocation(true);
				setView();
				break;
			case 4:
				logger.debug("video fragment status: VIDEO_CROP");
				// The crop fragment is always recreated from the current path, outPath, rotate and
				// duration, releasing any previous one first.
				if(mMP4Play != null) {
					mMP4Play.release();
					mMP4Play = null;
				}
				mMP4Play = new VideoCropFragment();
				bundle = new Bundle();
				MediaPlayerState mp = new MediaPlayerState();
				mp.setScreenSize(mScreenWidth);
				mp.setPath(path);
				mp.setRotate(rotate);
				mp.setOutPath(outPath);
				mp.setPathUri(pathUri);
					
				mp.setDuration(duration);
				mp.setMesc(0);
				// The starting trim window is at most 10 s: a 45000 ms clip starts as 0..10000, a
				// 7000 ms clip as 0..7000.
				if(duration > 10000) {
					mp.setMediaPlayerTime(0, 10000);
				}else {
					mp.setMediaPlayerTime(0, duration);
				}
				mp.setViewStatus(4);
				bundle.putParcelable("MPS", mp);
				
				// The crop fragment reaches the seeker widgets in VideoPage only through this
				// listener, and each call does nothing if the page is gone.
				mMP4Play.setVideoSeekerListener(new VideoSeekerListener() {
					
					@Override
					public void setSeekerPlayProgressBar(long startTimeMillis) {
						if (mVideoPage != null) {
							mVideoPage.setSeekerPlayProgressBar(startTimeMillis);
						}
					}
					@Override
					public void setOnVideoChoosedListener(
							VideoSeeker.IOnVideoChoosedListener listener) {
						if (mVideoPage != null) {
							mVideoPage.setOnVideoChoosedListener(listener);
						}
					}
					@Override
					public void clearVideoSeeker() {
						if (mVideoPage != null) {
							mVideoPage.clearVideoSeeker();
						}
					}
					@Override
					public void showVideoSeeker(final VideoFileDH videoFile) {
						if(mVideoPage != null) {
							// Posted to the handler because the seeker may be set up from a non-UI
							// thread.
							handPost(new Runnable() {
								@Override
								public void run() {
									mVideoPage.initVideoSeeker(videoFile);
								}
							});
						}
					}
				});
				addFragment(mMP4Play, R.id.video_content,init,bundle);
				// Dropped here, after the fragment is added; the crop fragment later passes seeker
				// data back through showVideoSeeker.
				mVideoFileDH = null;
				setView();
				break;
			case 5:
				logger.debug("video fragment status: VIDEO_PLAY_JELLYBEAN");
				// Status is already 5 while the cut task runs; setView for status 5 runs only from
				// the task's onPostExecute.
				ShowProgressDialog();
				makeSelfLocation(true);
				mVideoPlayerJellyBean = new VideoPlayerJellyBean();
				if(AndroidUtil.VERSION.isSDKHoneyCombLater()) {
					mVideoPlayerJellyBean.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,true);
				}else {
					mVideoPlayerJellyBean.execute(true);
				}
				break;
			default:
				break;
			}
		}
	}
	
	interface ShowADVListener {
		void show();
	}
	
	/**
	 * Rebuilds the top bar and bottom buttons for the current status; record mode needs
	 * mFragmentVideoRecord set and playback modes need mVideoPage.
	 */
	public void setView() {
		switch (status) {
		case 3:
			mTopTitle.setTopViewBtn(status,backLisenter,flashLisenter,changeLisenter,null,null);
			// The front camera passes -1 in place of a flash state; the back camera shows its
			// current flash state.
			if(mFragmentVideoRecord.ismCameraFront()) {
				mTopTitle.setCameraTop(status,1,-1);
			}else {
				mTopTitle.setCameraTop(status,1,mFragmentVideoRecord.getFlashState());
			}
			
			mVideoPage.clearGallery();
			
			// Bottom buttons are set only when the frame-first flag in SharedDatabase is false.
			if(!SharedDatabase.getInstance().isVideoFrameFirst()) {
				mVideoPage.setBottomIcon(status, video_back, videoAlbum, null, video_shot);
			}
			
			if(isVideoFirst) {
				showTipMid(R.string.TKN_tip_video_record1, 500);
			}
			break;
		case 2:
			// The sound toggle is offered in recorded playback only from Jelly Bean on; before
			// that the top bar has just the back button.
			if (AndroidUtil.VERSION.hasJellyBean()) {
				mTopTitle.setTopViewBtn(status,backLisenter,soundListener,null,null,null);
			}else {
				mTopTitle.setTopViewBtn(status,backLisenter,null,null,null,null);
			}
			mVideoPage.initGalleryView(this,effect_option,effect_option_long,effect_option_delete);
			mVideoPage.setBottomIcon(status,video_back, video_next, null,null);
			break;
		case 5:
			mTopTitle.setTopViewBtn(status,backLisenter,soundListener,null,null,null);
			mVideoPage.initGalleryView(this,effect_option,effect_option_long,effect_option_delete);
			mVideoPage.setBottomIcon(status,video_back, video_next, null,null);
			break;
		case 4:
			mTopTitle.setTopViewBtn(status,null,null,null,null,null);
			mVideoPage.setBottomIcon(status,video_back, video_next, null,null);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Press-and-hold recording: ACTION_DOWN starts recording and ACTION_UP stops it. Returning
	 * true consumes the gesture, which Android needs for the matching ACTION_UP to reach this
	 * listener.
	 */
	private View.OnTouchListener video_shot = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(!VideoFragment.this.isFinishing()) {
				if (status == 3) {
					if (mFragmentVideoRecord != null) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							v.setPressed(true);
							// hideBottomIcon acts only before recording has started, so the
							// buttons hide once per take.
							hideBottomIcon();
							mFragmentVideoRecord.startRecordVideo(VideoFragment.this);
							break;
						case MotionEvent.ACTION_UP:
							v.setPressed(false);
							mFragmentVideoRecord.stopRecordVideo();
							// After the first hold on first use, the second recording tip replaces
							// the first.
							if (isVideoFirst) {
								isVideoFirst = false;
								showTipMid(R.string.TKN_tip_video_record2, 0);
							}
							break;
						}
						return true;
					}
				}
			}
			return false;
		}
	};
	
	private View.OnClickListener video_back = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// While a timed-out recording is being closed, the back button does nothing.
			if(!isPauseNext) {
				exit(true);
			}
		}
	};
	
	private View.OnClickListener videoAlbum = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Jelly Bean and later open the system video picker with request code
			// OPEEN_VIDEO_ALBUM; older versions only get a dialog saying a local MP4 is needed.
			if(AndroidUtil.VERSION.hasJellyBean()) {
				AndroidUtil.openLocalVideo(VideoFragment.this,OPEEN_VIDEO_ALBUM);
			}else {
				showVideoMP4Dialog();
			}
		}
	};
	
	private View.OnClickListener video_next = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			logger.debug("video_next -- status:" + status + " | CurrentID:" + mCurrentID);
			// Record mode: a valid clip is closed with a progress dialog, and playback then starts
			// from onVideoFinish; otherwise a too-short notice is shown.
			if(status == 3) {
				if(!isPauseNext) {
					if(mFragmentVideoRecord != null && mFragmentVideoRecord.isVaildVideo()) {
						ShowProgressDialog();
						mFragmentVideoRecord.closeRecordVideo();
					}else {
						showVideoTooShortpDialog();
					}
				}
			}else if(status == 2) {
				// A locked effect shows its task description and blocks publishing; otherwise
				// playback is released, the watermark task starts, and upload is posted.
				if(mVideoPage.isLockedByIndex(mCurrentIndex)) {
					showTaskDesc(mVideoPage.getTaskDescByIndex(mCurrentIndex));
				}
				else {
					released();
					mFragmentVideoPlay.startWartMaskTask();
					ShowProgressDialog();
					handPost(upload);
				}
			}else if(status == 4) {
				// next to jellybean
				showContent(5, false);
			}else if(status == 5) {
				if(mVideoPage.isLockedByIndex(mCurrentIndex)) {
					showTaskDesc(mVideoPage.getTaskDescByIndex(mCurrentIndex));
				}
				else {
					released();
					if(mCurrentID < 100) {
						mCurrentID = 100;
					}
					mMP4Play.startWartMaskTask();
					ShowProgressDialog();
					handPost(upload);
				}
			}
		}
	};
	
	/**
	 * Builds the AddPlaceActivity intent from the effect, directory, length, thumbnail and source
	 * extras; isVideoSpec is true only for a trimmed album clip (status 5), and isWav mirrors the
	 * sound setting.
	 */
	private Runnable upload = new Runnable() {
		@Override
		public void run() {
			Uri uri = getFrameOut();
			Intent intent = new Intent(VideoFragment.this,AddPlaceActivity.class);
			intent.putExtra("EFFECT", mCurrentID);
			if(!TextUtils.isEmpty(edit_back)) {
				intent.putExtra("EDIT_BACK", edit_back);
			}
			intent.putExtra("DIR",mDir);
			intent.putExtra("VIDEO_LENGTH", getVideoTimeLength());
			if(uri != null) {
				intent.putExtra("VIDEO_THUMB", uri.toString());
			}
			intent.putExtra("FromAdvStatus", mFromAdvStatus);
			intent.putExtra("advTag", sTagFromAdv);
			intent.putExtra("isVideoSpec", (status == 5) ? true : false);
			boolean isWav = SharedDatabase.getInstance().isVideoSoundPower();
			intent.putExtra("isWav",isWav);
			startActivityForResult(intent, ACTIVITY_REQUEST_CODE_ADD_PLACE);
			DismissProgressDialog();
		}
	};
	
	private View.OnClickListener effect_option = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mVideoPage != null) {
				if((status == 2) || (status == 5)) {
					// The gallery item's tag holds its index, which setRender maps to an effect
					// id.
					int index = (Integer) v.getTag();
					setRender(index);
				}
			}
		}
	};

	private View.OnLongClickListener effect_option_long = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if(mVideoPage != null) {
				// A long press enters delete mode only once; later long presses are consumed
				// without effect.
				if(!deleteState) {
					deleteState = true;
					mVideoPage.setGallerySelection(mCurrentIndex,deleteState,effect_option_delete);
				}
			}
			return true;
		}
	};
	
	private View.OnClickListener effect_option_delete = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mVideoPage != null) {
				int id = (Integer) v.getTag();
				// Only deletable filters are removed; the server is told of the delete, the
				// selection resets to the default effect, and delete mode ends.
				if(mVideoPage.isDelete(id)) {
					mVideoPage.deleteFilter(true, id);
					ServiceModel.getInstance().v2_user_filteroperation(String.valueOf(id), "delete");
					initRender();
					deleteState = false;
					mVideoPage.setGallerySelection(mCurrentIndex,deleteState,effect_option_delete);
				}
			}
		}
	};
	
	private View.OnClickListener soundListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			logger.debug("soundListener: " + status);
			// Flips the stored sound setting and tells the active fragment. When sound is turned
			// off while the silent-mode flag is set, the flag is cleared and the silent-mode
			// dialog is shown, so it appears once.
			if(status == 2) {
				boolean isSound = SharedDatabase.getInstance().isVideoSoundPower();
				SharedDatabase.getInstance().setVideoSoundPower(!isSound);
				mTopTitle.setCameraTop(5,1,-1);
				mFragmentVideoPlay.setSound();
				if(isSound && SharedDatabase.getInstance().isVideoSilentMode()) {
					SharedDatabase.getInstance().setVideoSilentMode(false);
					showSilentModeDialog();
				}
			}else if(status == 5) {
				boolean isSound = SharedDatabase.getInstance().isVideoSoundPower();
				SharedDatabase.getInstance().setVideoSoundPower(!isSound);
				mTopTitle.setCameraTop(status, 1, -1);
				mMP4Play.setSound();
				if(isSound && SharedDatabase.getInstance().isVideoSilentMode()) {
					SharedDatabase.getInstance().setVideoSilentMode(false);
					showSilentModeDialog();
				}
			}
		}
	};
	
	private View.OnClickListener backLisenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			logger.debug("backListener" + status);
			// In record mode this button leaves the screen; in both playback modes it flips the
			// stored frame setting and applies the current effect again, so isPhotoFrame picks up
			// the new value for default frame models.
			if(status == 3) {
				 exit(false);
			}else if(status == 2 || status == 5) {
				boolean frameon =  SharedDatabase.getInstance().isVideoFramePower();
				SharedDatabase.getInstance().setVideoFramePower(!frameon);
				mTopTitle.setCameraTop(status,0,-1);
				setRenderID(mCurrentID, mVideoPage.getRenderPath(true,mCurrentID),isPhotoFrame(mCurrentFrameModel), mVideoPage.getPhotoFramePath(true,mCurrentID), mVideoPage.getColorMatrix(mCurrentID),mVideoPage.getColorMatrixPass(mCurrentID), mVideoPage.getAnimateFrameFiles(true,mCurrentID),mVideoPage.getAnimateFrameRate(mCurrentID),mVideoPage.getEffectOption().getFilterNewData(true,mCurrentID));
			}
		}
	};
	
	private View.OnClickListener flashLisenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(status == 3) {
				// The top bar is refreshed only when changeFlash reports success.
				if(mFragmentVideoRecord != null && mFragmentVideoRecord.changeFlash()) {
					mTopTitle.setCameraTop(status,1,mFragmentVideoRecord.getFlashState());
				}
			}
		}
	};
	
	//唤醒fragment切换摄像头
	private View.OnClickListener changeLisenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(status == 3) {
				// The camera can be switched only before recording has started.
				if(mFragmentVideoRecord != null && !mFragmentVideoRecord.hasStartedRecord()) {
					boolean front = mFragmentVideoRecord.ismCameraFront();
					if(mFragmentVideoRecord.changeCamera()) {
						// front holds the state before the switch, so the back camera becomes
						// front and shows -1, while the other way shows the flash state.
						if(!front) {
							mTopTitle.setCameraTop(status,1,-1);
						}else {
							mTopTitle.setCameraTop(status,1,mFragmentVideoRecord.getFlashState());
						}
					}
				}
			}
		}
	};
	
	private Runnable runVideoRecordFinished = new Runnable() {
		@Override
		public void run() {
			// Runs on the handler after a record result or error: unblocks the buttons, dismisses
			// progress, and enters playback only with a usable result.
			isPauseNext = false;
			DismissProgressDialog();
			if(rational != null && !TextUtils.isEmpty(mDir)) {
				showContent(2, false);
			}
		}
	};
	
	/**
	 * Runs on the task's background thread: drops cached seeker data and copies the picked file to
	 * a temp MP4, which later becomes outPath for cropping and cutting.
	 */
	private void showVideoCrop() {
		clearVideoFileDH();
		File file = FileManager.getTempMP4File();
		FileManager.copy(path, file);
		
		outPath = file.getPath();
		logger.debug("MP4 totate:" + rotate);
	}
	
	/**
	 * 裁切
	 */
	private MediaPlayerState cupMp4() {
		// Runs on the task's background thread: cuts outPath to the seeker window into output.mp4
		// under a video root directory, which also becomes mDir for upload and deletion.
		File input = new File(outPath);
		mDir = FileManager.getVideoRootFileDir();
		File output = FileManager.getVideoFile(mDir, "output.mp4");
		double starttime = mVideoPage.getCurrentStartTimeMilli();
		double endtime = mVideoPage.getCurrentEndTimeMilli();
		MediaPlayerState mMediaPlayerState = new MediaPlayerState();
		mMediaPlayerState.setMediaBeginTime(starttime);
		mMediaPlayerState.setMediaEndTime(endtime);
		boolean flag = MP4ParserUtil.cutOut(input, output, mMediaPlayerState);
		logger.info("output path:" + output.getPath());
		logger.info("output absolute path:" + output.getAbsolutePath());
		logger.info("mesc:" + mMediaPlayerState.getMesc());
		// If the cut fails, the whole clip is copied and the error window covers all of it; for a
		// 30000 ms clip that is 0.0 to 30.0 seconds.
		if(!flag) {
			FileUtil.copyFile(input, output);
			mMediaPlayerState.setMediaBeginErrorTime(0.0);
			mMediaPlayerState.setMediaEndErrorTime(duration / 1000d);
		}
		
		// Derived values are computed before the state is filled in; the state targets view status
		// 5 and has no player state.
		mMediaPlayerState.calculateMediaData();
		mMediaPlayerState.setDir(mDir);
		mMediaPlayerState.setScreenSize(mScreenWidth);
		mMediaPlayerState.setPath(output.getPath());
		mMediaPlayerState.setPathUri(pathUri);
		mMediaPlayerState.setOutPath(output.getPath());
		mMediaPlayerState.setRotate(rotate);
		mMediaPlayerState.setPlayerState(null);
		mMediaPlayerState.setViewStatus(5);
		return mMediaPlayerState;
	}
	
	/**
	 * Starts trimmed playback with the default effect; the new crop fragment is put on the back
	 * stack (init false).
	 */
	private void showVideoPlayJellyBean(MediaPlayerState mMediaPlayerState) {
		if(mMP4Play != null) {
			mMP4Play.release();
			mMP4Play = null;
		}
		mCurrentID = 100;
		mCurrentIndex = 0;
		mCurrentFrameModel = 0;
		mMP4Play = new VideoCropFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("MPS", mMediaPlayerState);
		addFragment(mMP4Play, R.id.video_content, false,bundle);
	}
	
	/**
	 * Reused for the copy task (false) and the cut task (true); onStop cancels whichever is
	 * current.
	 */
	private VideoPlayerJellyBean mVideoPlayerJellyBean = null;
	
	@SuppressLint("NewApi")
	class VideoPlayerJellyBean extends AsyncTask<Boolean, Void, Object> {

		@Override
		protected Object doInBackground(Boolean... params) {
			logger.debug("VideoPlayerJellyBean doInBackground:" + params);
			Object objects = "";
			// true cuts and returns a MediaPlayerState; false copies and returns Boolean false.
			// onPostExecute dispatches on that result type, and any other result only dismisses
			// the dialog.
			if(params[0] instanceof Boolean) {
				if(params[0]) {
					objects = cupMp4();
				}else {
					showVideoCrop();
					objects = false;
				}
			}
			return objects;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			DismissProgressDialog();
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(result instanceof MediaPlayerState) {
				// The ad-effect listener and setView need mMP4Play, so they run only after
				// showVideoPlayJellyBean has set it.
				showVideoPlayJellyBean((MediaPlayerState)result);
				setContentVideoPlay();
				setView();
			}else if(result instanceof Boolean) {
				// next to crop
				showContent(4, false);
			}
			DismissProgressDialog();
		}
	}
	
	private void addFragment(Fragment mFragment,int fragmentViewID,boolean init,Bundle args) {
		// Arguments are set only on a fragment with none, so a reused fragment keeps its first
		// bundle.
		if(mFragment.getArguments() == null && args != null) {
			mFragment.setArguments(args);
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(fragmentViewID, mFragment);
		// Only the first screen (init) stays off the back stack; later screens can be popped.
		if(!init) {
			ft.addToBackStack(null);
		}
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Allows the commit after the state has been saved, since some calls come from async
		// callbacks after onSaveInstanceState.
		ft.commitAllowingStateLoss();
	}
	
	private void clearVideoFileDH() {
		if(mVideoFileDH != null) {
			mVideoFileDH.clear();
			mVideoFileDH = null;
		}
	}
	
	private void exitActivity() {
		finish();
	}
	
	/*
	 *  render
	 */

	private void initRender() {
		// Resets to the default effect (id 100, index 0, frame model 0), rebuilds the gallery and
		// applies it with no filter data.
		mCurrentID = 100;
		mCurrentIndex = 0;
		mCurrentFrameModel = 0;
		mVideoPage.initGalleryView(this,effect_option,effect_option_long,effect_option_delete);
		setRenderID(mCurrentID, mVideoPage.getRenderPath(true,mCurrentID), isPhotoFrame(mCurrentFrameModel),mVideoPage.getPhotoFramePath(true,mCurrentID),mVideoPage.getColorMatrix(mCurrentID),mVideoPage.getColorMatrixPass(mCurrentID),mVideoPage.getAnimateFrameFiles(true,mCurrentID),mVideoPage.getAnimateFrameRate(mCurrentID),null);
	}
	
	private void openVideoAlbum(String filePath) {
		IsoFile isoFile = null;
		try {
			try {
				// Duration in ms comes first from the extractor; if that fails it is taken from
				// the MP4 headers below.
				duration = ExtractMpegFrames.getDuration(filePath);
			} catch (Exception e1) {
				e1.printStackTrace();
				duration = 0;
			}
			isoFile = new IsoFile(filePath);
			List<MovieBox> listMove = isoFile.getBoxes(MovieBox.class);
			MovieBox moov = listMove.get(0);
			List<TrackBox> listTrak = moov.getBoxes(TrackBox.class);
			TrackBox tb = listTrak.get(0);
			TrackHeaderBox thb = tb.getTrackHeaderBox();
			if(duration == 0) {
				// Track header duration is in movie timescale units, so it is multiplied by 1000
				// before dividing by the movie timescale: 18000 units at timescale 600 give 30000
				// ms. Multiplying first keeps the sub-second part that integer division would
				// drop.
				duration = thb.getDuration() * 1000 / moov.getMovieHeaderBox().getTimescale();
			}
			rotate = 0;
			// Rotation comes from the first track's matrix; a matrix matching none of the four
			// constants leaves rotate at 0.
			Matrix matrix = thb.getMatrix();
			if(matrix != null) {
				if (Matrix.ROTATE_0.equals(matrix)) {  
				    rotate = 0;  
				}  
				else if (Matrix.ROTATE_90.equals(matrix)) {  
				    rotate = 90;  
				}  
				else if (Matrix.ROTATE_180.equals(matrix)) {  
				    rotate = 180;  
				}  
				else if (Matrix.ROTATE_270.equals(matrix)) {  
				    rotate = 270;
				}  
			}
		} catch (Exception e) {
			e.printStackTrace();
			duration = 0;
			rotate = 0;
		}finally {
			// The IsoFile is closed whether or not parsing succeeded.
			if(isoFile != null) {
				try {
					isoFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void showTipMid(int resid,int time) {
		mVideoPage.setTipMid(getResources().getString(resid),time);
	}
	
	private int getEffectIDFromADV() {
		String value = SharedDatabase.getInstance().getValueFromAdvForCameraEffect(true);
		if(!TextUtils.isEmpty(value)) {
			// A non-numeric stored value falls through and gives 0.
			try {
				return Integer.parseInt(value);
			}catch (Exception e) {
			}
		}
		return 0;
	}

	
	private void showEffectFromADV(String value) {
		if(!TextUtils.isEmpty(value)) {
			int index = mVideoPage.showEffectFromADV(value);
			// Index 0 is the default effect, so only a positive gallery index triggers a change.
			if(index > 0) {
				setRender(index);
			}
		}
	}
	
	private void setRender(int index) {
		if(mVideoPage != null) {
			// In delete mode a tap only leaves delete mode and does not choose an effect.
			if(deleteState) {
				deleteState = false;
				mVideoPage.setGallerySelection(mCurrentIndex, deleteState, effect_option_delete);
			}else {
				int id = mVideoPage.getCurrentIndexID(index);
				// Gallery id 99 opens the filter market instead of applying an effect.
				if(id == 99) {
					gotoFilterMarket();
				}else {
					FilterNewData filter_new = mVideoPage.getEffectOption().getFilterNewData(true,id);
					// Choosing the effect that is already selected does nothing.
					if((mCurrentID != id)) {
						mCurrentID = id;
						mCurrentIndex = index;
						mCurrentFrameModel = mVideoPage.getPhotoFrameModel(true,mCurrentID);
						mVideoPage.setGallerySelection(index, false, null);
						// Render mode 0 needs Jelly Bean; on older devices a toast is shown and
						// the selection goes back to the default effect at index 0.
						if(filter_new != null && filter_new.getRendermode() == 0 && !AndroidUtil.VERSION.hasJellyBean()) {
							showToast(R.string.value_video_support_local_mp4);
							mCurrentID = 100;
							mCurrentIndex = 0;
							mVideoPage.setGallerySelection(0, false, null);
						}else {
							setRenderID(mCurrentID, mVideoPage.getRenderPath(true,mCurrentID), isPhotoFrame(mCurrentFrameModel),mVideoPage.getPhotoFramePath(true,mCurrentID), mVideoPage.getColorMatrix(mCurrentID), mVideoPage.getColorMatrixPass(mCurrentID),mVideoPage.getAnimateFrameFiles(true,mCurrentID),mVideoPage.getAnimateFrameRate(mCurrentID),filter_new);
							// Description state 1 shows a text dialog and state 2 shows text with
							// an image.
							if(mVideoPage.getShowDescState(true, mCurrentID) == 1) {
								showDescriptionDialog(mVideoPage.getShowCurrentDescription(true, mCurrentID));
							}else if(mVideoPage.getShowDescState(true, mCurrentID) == 2) {
								showDescriptionDialogImage(mVideoPage.getShowCurrentDescription(true, mCurrentID),mVideoPage.getDescImagePath(true, mCurrentID));
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Sends an effect to whichever fragment is playing: the recorded-video player in status 2 or
	 * the crop fragment in status 5. In other states it does nothing.
	 */
	private void setRenderID(int id,String filterfile,boolean bframeon,String framefile,float[] colormatrix,int colormatrixpass,String[] animateframes,int framerate,FilterNewData newData) {
		logger.debug("setRenderID() -- id:" + id + " | status:" + status + " | filter_new:" + (newData != null ? newData.toString() : "null"));
		if(status == 2) {
			if(mFragmentVideoPlay != null) {
				mFragmentVideoPlay.setRenderID(id, filterfile, bframeon,framefile,colormatrix,colormatrixpass,animateframes,framerate,newData);
				mFragmentVideoPlay.setWaterMark(mVideoPage.getEffectOption(),id,newData);
			}
		}
		else if(status == 5) {
			if(mMP4Play != null) {
				mMP4Play.setWaterMark(mVideoPage.getEffectOption(),id,newData);
				mMP4Play.setRenderID(id, filterfile, bframeon, framefile, colormatrix, colormatrixpass,animateframes,framerate,newData);
			}
		}
	}
	
	/**
	 * -1 forces no frame, 1 and 2 force a frame, and any other model (including the default 0)
	 * follows the stored frame setting.
	 */
	private boolean isPhotoFrame(int frameModel) {
		boolean bson = false;
		switch (frameModel) {
		case -1:
			bson = false;
			break;
		case 1:
		case 2:
			bson = true;
			break;
		default:
			bson = SharedDatabase.getInstance().isVideoFramePower();
			break;
		}
		return bson;
	}
	
	
	private void gotoFilterMarket() {
		Intent intent = new Intent(this, FilterMarketActivity.class);
		intent.putExtra("isvideo", true);
		startActivityForResult(intent, ACTIVITY_REQUEST_CODE_FILTER_MARKET);
		if(mVideoPage != null) {
			// The gallery is released while the market is open; onActivityResult rebuilds it
			// through initRender.
			mVideoPage.releasedGallery();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		switch(keyCode) {
		// The hardware back key is handled by exit(false) on key release in every state and is
		// never passed on.
		case KeyEvent.KEYCODE_BACK:
			exit(false);
			result = true;
			break;
		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}
		return result;
	}
	
	/**
	 * Steps back one screen. Play goes to record after deleting the recording and resetting the
	 * player. Record goes to the camera or finishes, asking first if recording has started. Crop
	 * goes to record. Trimmed playback deletes its MP4 and goes back to crop.
	 */
	private void exit(boolean goCamera) {
		if(status == 2) {
			deleteVideoFile();
			isPauseNext = false;
			initRender();
			hideView();
			setNormal();
			MediaPlayer40Manager.instance().releaseMedia();
			rational = null;
			mDir = null;
			progress = 0;
			onProgressUpdate(progress);
			showContent(3,false);
		}else if(status == 3) {
			if(mFragmentVideoRecord == null || !mFragmentVideoRecord.hasStartedRecord()) {
				if(goCamera) {
					goCameraView();
				}else {
					exitActivity();
				}
			}else {
				showVideoGiveUpDialog(goCamera);
			}
		}else if(status == 4) {
			mMP4Play.release();
			mMP4Play = null;
			mVideoFileDH = null;
			path = null;
			showContent(3,false);
		}else if(status == 5) {
			if(mMP4Play != null) {
				mMP4Play.deleteCurrentMp4();
			}
			// showContent(4) rebuilds the crop fragment from path and outPath, which are still
			// set.
			showContent(4, false);
		}
	}
	
	private void goCameraView() {
		Intent intent = new Intent(VideoFragment.this,ZalraNoCameraActivity.class);
		// Passes on the source extras so the camera screen keeps the same effect context.
		intent.putExtra("cameraid", 0);
		intent.putExtra("FromAdvStatus", mFromAdvStatus);
		intent.putExtra("advTag", sTagFromAdv);
		startActivity(intent);
		AddPlaceModel.setAddPictureType_TUDING();
		exitActivity();
	}
	
	private int progress;
	
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			onProgressUpdate(progress);
		}
	};
	
	/**
	 * Values outside 0..100 are ignored, so the bar is never set out of range.
	 */
	protected void onProgressUpdate(int values) {
		logger.debug("onProgressUpdate() -- values:" + values);
		if(mVideoPage != null) {
			if(values >= 0 && values <= 100) {
				mVideoPage.setProgressBar(values);
			}
		}
	}
	
	private void hideBottomIcon() {
		if(status == 3) {
			if(mFragmentVideoRecord == null || !mFragmentVideoRecord.hasStartedRecord()) {
				handPost(new Runnable() {
					@Override
					public void run() {
						if(mVideoPage != null) {
							mVideoPage.hideBottomIcon(status);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Confirming with goCamera true goes to the camera screen without deleting the recording;
	 * otherwise the recording is deleted and the activity finishes.
	 */
	private void showVideoGiveUpDialog(final boolean goCamera) {
		showConfDialog(getResources().getString(R.string.TKN_tip_giveup_title),
				getResources().getString(R.string.TKN_tip_giveup_content),
				getResources().getString(R.string.TKN_button_ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(goCamera) {
							goCameraView();
						}else {
							deleteVideoFile();
							exitActivity();
						}
					}
				},
				getResources().getString(R.string.TKN_button_cancel),
				null);
	}
	
	private void showVideoTooShortpDialog() {
		showConfDialog(null, 
				getResources().getString(R.string.TKN_tip_video_time_too_short),
				getResources().getString(R.string.TKN_button_ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				},
				null,
				null);
	}
	
	private void showVideoMP4Dialog() {
		showConfDialog(null, 
				getResources().getString(R.string.value_video_support_local_mp4),
				getResources().getString(R.string.TKN_button_ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				},
				null,
				null);
	}
	
	private void deleteVideoFile() {
		logger.debug("deleteVideoFile() -- delete:" + mDir);
		// With no output directory yet, the record fragment deletes its own clip; otherwise the
		// files in that directory are deleted.
		if(TextUtils.isEmpty(mDir)) {
			if(mFragmentVideoRecord != null) {
				mFragmentVideoRecord.deleteVideo();
			}
		}else {
			FileManager.deleteVideoCacheFile(mDir);
		}
	}
	
	private String showDesc = null;
	private String showDescImage = null;
	/**
	 * Ids for the legacy managed dialogs: removeDialog before showDialog drops the cached dialog,
	 * so onCreateDialog builds a new one with the current showDesc.
	 */
	final int OPEEN_VIDEO_ALBUM = 2222;
	final int DIALOG_TESK_DESC = 994;
	final int DIALOG_CAMERA_DESCRIPTION = 997;
	final int DIALOG_SILENT_MODE = 999;
	final int DIALOG_CAMERA_DESCRIPTION_IMAGE = 993;
	private void showDescriptionDialogImage(String desc,String descimage) {
		showDesc = desc;
		showDescImage = descimage;
		// The dialog is shown only for non-empty text.
		if(!TextUtils.isEmpty(showDesc)){
			removeDialog(DIALOG_CAMERA_DESCRIPTION_IMAGE);
			showDialog(DIALOG_CAMERA_DESCRIPTION_IMAGE);
		}
	}
	
	private void showDescriptionDialog(String desc) {
		showDesc = desc;
		if(!TextUtils.isEmpty(showDesc)){
			removeDialog(DIALOG_CAMERA_DESCRIPTION);
			showDialog(DIALOG_CAMERA_DESCRIPTION);
		}
	}
	
	private void showTaskDesc(String desc) {
		showDesc = desc;
		if(!TextUtils.isEmpty(showDesc)){
			removeDialog(DIALOG_TESK_DESC);
			showDialog(DIALOG_TESK_DESC);
		}
	}
	
	private void showSilentModeDialog() {
		removeDialog(DIALOG_SILENT_MODE);
		showDialog(DIALOG_SILENT_MODE);
		// The silent-mode notice removes itself 2000 ms after it is shown.
		handPostDelayed(new Runnable() {
			@Override
			public void run() {
				removeDialog(DIALOG_SILENT_MODE);
			}
		},2000);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case DIALOG_CAMERA_DESCRIPTION_IMAGE:
			if(!TextUtils.isEmpty(showDesc)){
				FilterShowDialog myDialog = new FilterShowDialog(VideoFragment.this);
				myDialog.showOnlyImageAndDesc();
		        if(!TextUtils.isEmpty(showDesc)) {
		        	myDialog.setText(showDesc);
		        }
		        myDialog.setImageLocal(showDescImage);
		        dialog = myDialog;
			}
			break;
		case DIALOG_CAMERA_DESCRIPTION:
			if(!TextUtils.isEmpty(showDesc)){
				FilterDialog myDialog = new FilterDialog(VideoFragment.this);
		        myDialog.setText(showDesc);
		        // The text is cleared once used, so the next show needs new text.
		        showDesc = null;
		        dialog = myDialog;
			}
			break;
		case DIALOG_TESK_DESC:
			if(!TextUtils.isEmpty(showDesc)){
				ZalranoDialog dlg = ZalranoDialog.newInstance(VideoFragment.this);
				dlg.getDialogStyleConfig().updateView(R.drawable.seven_dialog_icon_locked, 
						getResources().getString(R.string.TKN_filter_task_title), 
						showDesc,
						getResources().getString(R.string.TKN_filter_task_ok), 
					    new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								removeDialog(DIALOG_TESK_DESC);
							}
						}, null, 
						null);
				showDesc = null;
				dialog = dlg;
			}
			break;
		case DIALOG_SILENT_MODE:
			ZalranoDialog dlg = ZalranoDialog.newInstance(VideoFragment.this);
			dlg.getDialogStyleConfig().updateView(-1, 
					null, 
					getResources().getString(R.string.value_video_silent_mode),
					null, 
					null, 
					null,
					null);
			dialog = dlg;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	private void setContentVideoPlay() {
		// Only a positive ad effect id is preselected; the playing fragment calls show when it is
		// ready, and the effect is then chosen on the handler.
		if(mFromAdvStatus > 0) {
			ShowADVListener mShow = new ShowADVListener() {
				@Override
				public void show() {
					handPost(new Runnable() {
						@Override
						public void run() {
							showEffectFromADV(String.valueOf(mFromAdvStatus));
						}
					});
				}
			};
			if(status == 2) {
				mFragmentVideoPlay.setShowADVListener(mShow);
			}else if(status == 5){
				mMP4Play.setShowADVListener(mShow);
			}
		}
	}
	
	private Observer observer = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
        	// Location updates with a valid fix pause location polling for 100 and are written
        	// into the watermarks.
        	if(observable instanceof LcsManager) {
        		if(data != null && data instanceof GLocation) {
        			GLocation location = (GLocation)data;
        			if(location.isValidLocation()) {
        				LocationManager.instance().pauseDelay(100);
        				usedExifLocation(location);
        			}
        		}
        	}else if(observable instanceof ServiceModel) {
        		// ServiceModel sends a filter id as a string; its watermarks are fetched again,
        		// and a non-numeric value is ignored.
        		if(data instanceof String) {
        			try {
        				int id = Integer.parseInt((String)data);
        				mVideoPage.getEffectOption().getWaterMarks(true, id, true);
        				if(id == mCurrentID) {
        					if(status != 2) {
        						
        					}
        				}
        			}catch (Exception e) {
					}
        		}
        	}
        }
	};
	/**
	 * Starts rendering the clip with the saved watermark image. In status 5 the crop fragment's
	 * playback is released first; in other states the call is only logged.
	 */
	private void startRenderProcess(int id,String filterfile,boolean bframeon,String framefile,float[] colormatrix,int colormatrixpass,String[] frames,int framerate,String wartermask,FilterNewData filterData) {
		if(com.zalrano.util.Logger.isLoggingEnabled()) {
			Log.d(TAG, "wait status start Process.");
		}
		if(status == 2) {
			if(mFragmentVideoPlay != null) {
				mFragmentVideoPlay.startRenderProcess(id, filterfile,bframeon,framefile,colormatrix,colormatrixpass,frames,framerate, wartermask,filterData);
			}
		}else if(status == 5){
			if(mMP4Play != null) {
				mMP4Play.release();
				mMP4Play.startRenderProcess(id, filterfile,bframeon, framefile, colormatrix, colormatrixpass,frames, framerate, wartermask,filterData);
			}
		}else{
			if(com.zalrano.util.Logger.isLoggingEnabled()) {
				Log.d(TAG, "wait status error ::." +status);
			}
		}
	}
	
	private void stopRenderProcess() {
		if(status == 2) {
			if(mFragmentVideoPlay != null) {
				mFragmentVideoPlay.stopRenderProcess();
			}
		}else if(status == 5){
			// Also resets the selection to the default effect and saves it into the crop fragment,
			// so a later resume renders again without a filter.
			if(mMP4Play != null) {
				mMP4Play.stopRenderProcess();
				mCurrentID = 100;
				mCurrentIndex = 0;
				mCurrentFrameModel = 0;
				mMP4Play.onSaveRederID(mCurrentID, mVideoPage.getRenderPath(true,mCurrentID), isPhotoFrame(mCurrentFrameModel), mVideoPage.getPhotoFramePath(true,mCurrentID), mVideoPage.getColorMatrix(mCurrentID), mVideoPage.getColorMatrixPass(mCurrentID), mVideoPage.getAnimateFrameFiles(true,mCurrentID),mVideoPage.getAnimateFrameRate(mCurrentID),mVideoPage.getEffectOption().getFilterNewData(true,mCurrentID));
			}
		}
	}

	private void released() {
		if(status == 2) {
			if(mFragmentVideoPlay != null) {
				mFragmentVideoPlay.released();
			}
		}else if(status == 5){
			if(mMP4Play != null) {
				mMP4Play.release();
			}
		}
	}
	
	/**
	 * Clip length for the upload intent: the denominator of the recorded rational in status 2; in
	 * status 5 the seeker window in ms, for example 12500.0 - 2500.0 = 10000. Other states give 0.
	 */
	private int getVideoTimeLength() {
		if(status == 2) {
			if(mFragmentVideoPlay != null) {
				return (int) rational.den();
			}
		}else if(status == 5){
			if(mMP4Play != null) {
				double time = mVideoPage.getCurrentEndTimeMilli() - mVideoPage.getCurrentStartTimeMilli();
				return (int)time;
			}
		}
		return 0;
	}

	private Uri getFrameOut() {
		if(status == 2) {
			if(mFragmentVideoPlay != null) {
				return mFragmentVideoPlay.getFrameOut();
			}
		}else if(status == 5){
			if(mMP4Play != null) {
				return mMP4Play.getFrameOut();
			}
		}
		return null;
	}
	
	private void hideView() {
		if(status == 2) {
			if(mFragmentVideoPlay != null) {
				mFragmentVideoPlay.hideView();
			}
		}
	}

	private void setNormal() {
		if(status == 2) {
			if(mFragmentVideoPlay != null) {
				mFragmentVideoPlay.setNormal();
			}
		}
	}
	
	/**
	 * Runs once per instance: if the system brightness is below the threshold, only this window is
	 * brightened; the system setting is not changed.
	 */
	private final void setScreenBrightness() {
		if(isScreenbrightnessFirst) {
			isScreenbrightnessFirst = false;
			try {
				int brightness = android.provider.Settings.System.getInt(
						getContentResolver(), "screen_brightness");
				if (brightness < SYSTEM_BRIGHTNESS) {
					AndroidUtil.setScreenBrightness(getWindow(), MY_BRIGHTNESS);
				}
			} catch (Settings.SettingNotFoundException e) {
				// A device without the brightness setting keeps its current brightness.
				e.printStackTrace();
			}
		}
	}
	
	private void makeSelfLocation(boolean flag)
    {
    	// Uses a cached fix if there is one. Otherwise, with flag true, it starts location updates
    	// and checks again once after 5000 ms with flag false, so there is at most one retry.
    	GLocation location = LocationManager.instance().makeSelfLocation(true);
    	if(location != null) {
    		logger.debug("makeSelfLocation() -- location:" + location.toString());
    		usedExifLocation(location);
    	}else if(flag) {
    		LocationManager.instance().startLocation(observer, true);
    		handPostDelayed(new Runnable() {
				@Override
				public void run() {
					makeSelfLocation(false);
				}
			},5000);
    	}
    }
	
	private void usedExifLocation(GLocation location) {
		if(mVideoPage.getEffectOption() != null) {
			// Needs an effect option and a key pair; if updateWaterMark reports a change, the
			// observer is subscribed to ServiceModel to hear which filter's watermarks to fetch
			// again.
			String[] mSecrity = AddPlaceModel.getThirdOpenUserIDAndSecrityKey(mFromAdvStatus == 100);
	        if (mSecrity != null) {
	        	boolean flag = mVideoPage.getEffectOption().updateWaterMark(true,mSecrity[0], mSecrity[1], String.valueOf(location.getLatitude()),String.valueOf(location.getLongitude()), location.isFromZalrano(),null);
	        	if(flag) {
	        		ServiceModel.getInstance().addObserver(observer);
	        	}
	        }
		}
	}
	
	/**
	 * Saves the watermark bitmap to a file off the main thread, then starts rendering with that
	 * file path; a null bitmap or failed save passes null as the watermark.
	 */
	public class synthesisMarkViewBitmapTask extends AsyncTask<Bitmap, Void, String> {

		@Override
		protected String doInBackground(Bitmap... params) {
			Bitmap bmpView = params[0];
			String strwartermark = null;
			if(bmpView != null) {
				strwartermark = FileUtil.saveBitmap(bmpView, true, false, 100);
			}
			return strwartermark;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		protected void onCancelled(String result) {
			super.onCancelled(result);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			logger.debug("onPostExecute() -- result:" + result);
			startRenderProcess(mCurrentID, mVideoPage.getRenderPath(true,mCurrentID),isPhotoFrame(mCurrentFrameModel), mVideoPage.getPhotoFramePath(true,mCurrentID), mVideoPage.getColorMatrix(mCurrentID), mVideoPage.getColorMatrixPass(mCurrentID), mVideoPage.getAnimateFrameFiles(true,mCurrentID),mVideoPage.getAnimateFrameRate(mCurrentID), result,mVideoPage.getEffectOption().getFilterNewData(true,mCurrentID));
		}
	}
	
	public void synthesisMarkViewBitmap(Bitmap bmpView) {
		try {
			if(AndroidUtil.VERSION.isSDKHoneyCombLater()) {
				// The thread pool lets the save run alongside other AsyncTasks on Honeycomb and
				// later.
				new synthesisMarkViewBitmapTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,  bmpView);
			}else {
				new synthesisMarkViewBitmapTask().execute(bmpView);
			}
		}
		catch(Exception ex) {
			if(com.zalrano.util.Logger.isLoggingEnabled()) {
				Log.d(TAG, "wait status syntheMarkView exception.");
			}
			ex.printStackTrace();
		}
	}
	
	/**
	 * Lets the crop fragment drive the seeker widgets owned by VideoPage without holding the page
	 * itself.
	 */
	interface VideoSeekerListener {
		void setSeekerPlayProgressBar(long startTimeMillis);
		
		void setOnVideoChoosedListener(VideoSeeker.IOnVideoChoosedListener listener);
		
		void clearVideoSeeker();
		
		void showVideoSeeker(VideoFileDH videoFile);
	}
	
	private KeyboardInputListener mKeyboardInputListener;
	
	/**
	 * Opens the text-input activity for a watermark field. The listener is kept until the result
	 * comes back in onActivityResult or hideKeyboard clears it, and the crop fragment is reset
	 * while the input activity is open.
	 */
	public KeyboardEventListener keyboardEventListener = new KeyboardEventListener() {
		@Override
		public void showKeyboard(KeyboardInputListener kil, String content) {
			mKeyboardInputListener = null;
			mKeyboardInputListener = kil;
			Intent intent = new Intent(VideoFragment.this, KeyboardListenerActivity.class);
			intent.putExtra("CONTENT",content);
			intent.putExtra("HEIGHT", mScreenHeight);
			startActivityForResult(intent, REQUEST_CODE_DIALOG_KEYBOARD_EVENT);
			if(mMP4Play != null) {
				mMP4Play.reset();
			}
		}

		@Override
		public void hideKeyboard() {
			mKeyboardInputListener = null;
		}
	};
}
