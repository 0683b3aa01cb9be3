/*
 * Runs a square photo-capture screen in two modes kept in status. In mode 0, live camera frames go
 * to a GL renderer layered over the SurfaceView, and autofocus is started by taps, keys or the
 * phone holding still. In mode 1, a shot or album image, turned into an ARGB int array, is edited
 * with filters, palette, blur, HDR, stickers, watermarks and a voice note. "Next" reads the
 * rendered 640×640 pixels back, with overlays merged in, and saves them on a worker thread. The
 * result is then either returned or passed to the add-place screen. GL work goes through
 * previewTop.queueEvent, and UI work is posted to a static main-looper Handler.
 */
package com.zalrano.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrano.activity.R;
import com.zalrano.camera.glsl.CameraPreviewOnTopGL;
import com.zalrano.camera.glsl.GL2JNILib;
import com.zalrano.camera.mark.Img;
import com.zalrano.camera.mark.ImgMarkView;
import com.zalrano.camera.mark.Mark;
import com.zalrano.camera.mark.watermark.KeyboardEventListener;
import com.zalrano.camera.mark.watermark.KeyboardInputListener;
import com.zalrano.camera.mark.watermark.MarkLayoutView;
import com.zalrano.camera.video.VideoFragment;
import com.zalrano.camera.video.VideoTopTitle;
import com.zalrano.data.SharedDatabase;
import com.zalrano.database.GLocation;
import com.zalrano.lcs.LcsManager;
import com.zalrano.library.exif.Exif;
import com.zalrano.library.standard.FilterNewData;
import com.zalrano.library.standard.WaterMarks;
import com.zalrano.oldmodel.AddPlaceModel;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.queue.AsynTaskManagerController;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.FilterDialog;
import com.zalrano.util.FilterDownloadDialog;
import com.zalrano.util.FilterShowDialog;
import com.zalrano.util.ImageManager;
import com.zalrano.util.LocationManager;
import com.zalrano.util.MyDialog;
import com.zalrano.util.MyDialogInterface;
import com.zalrano.util.Program;
import com.zalrano.util.camera.FileUtil;
import com.zalrano.util.camera.ImageMerger;
import com.zalrano.util.dialogs.ZalranoDialog;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.voice.PlayButton;
import com.zalrano.voice.RecordButton;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

/**
 * @disc 照片拍摄页面
 */
@SuppressLint("NewApi") 
public class ZalraNoCameraActivity extends ZalraNoActivity implements
		SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener, Observer,
		KeyboardEventListener {
	
	private final Logger logger = Logger.getLogger(ZalraNoCameraActivity.class);
	
	////////////////////////////////Intent////////////////////////////
	private Uri selectUri, lastSelectUri;
	
	/**
	 * Static, so every instance of this activity shares one Handler. initHandler creates it only
	 * when it is null, and releaseHandler clears its queue and sets it back to null.
	 */
	private static Handler mHandler = null;

	/**
	 * Bundle key for _enable_init_gl. It lets a recreated activity know whether the first-resume
	 * GL wait thread has already run.
	 */
	private static final String EXTRA_ENABLE_GL_INIT = "enable_gl_init";
	
	/*
	 * Instance
	 */
	private ChartletPartipant chartlet;
	/**
	 * Sticker overlay. onResume resizes it to a mScreenSize square so that it lines up exactly
	 * with the square GL preview.
	 */
	protected ImgMarkView mImgMarkView;
	// for watermark
	private MarkLayoutView mMarkLayoutView;
	// for mark
	private View _mark_top, _mark;
	private Button eyelash, blush;
	/**
	 * The six mark buttons. Button i gets tag i and background _eyelash[i] or _blush[i]. initMark
	 * and setMarkItem loop over a fixed 6, so all three arrays must stay six long.
	 */
	private final int[] _mark_id = new int[] { R.id.mark_1, R.id.mark_2,
			R.id.mark_3, R.id.mark_4, R.id.mark_5, R.id.mark_6 };
	private final int[] _eyelash = new int[] { R.drawable.eyelash_btn1,
			R.drawable.eyelash_btn2, R.drawable.eyelash_btn3,
			R.drawable.eyelash_btn4, R.drawable.eyelash_btn5,
			R.drawable.eyelash_btn6 };
	private final int[] _blush = new int[] { R.drawable.blush_btn1,
			R.drawable.blush_btn2, R.drawable.blush_btn3,
			R.drawable.blush_btn4, R.drawable.blush_btn5,
			R.drawable.blush_btn6 };
	/**
	 * Filled in setButtons in _mark_id order. Its length follows _mark_id, but the loops elsewhere
	 * still assume 6.
	 */
	private ImageView[] _mark_btn = new ImageView[_mark_id.length];
	/**
	 * Chooses which asset set the six mark buttons show and which branch setMarkItem adds. Eyelash
	 * adds a left/right pair; blush adds a single sticker.
	 */
	private boolean isEyelash = false;
	/**
	 * Selected eyelash asset number, 1-based (index + 1), with 0 meaning none. setMarkView resets
	 * it, along with mBlushItem, whenever the mark view is not made VISIBLE.
	 */
	private int mEyelashItem = 0;
	private int mBlushItem = 0;
	private FrameImageView frame;
	private FocusRectangle mFocusRectangle;
	private SensorManager sensorMgr;
	private EffectOption effectOption;
	// video top
	private VideoTopTitle mVideoTopTitle;

	////////////////////////////////Widget////////////////////////////
	private RelativeLayout mDimLayout, mRecordStatusLayout,
			mDimLayoutCenter, mDimLayoutOfTop, mRootBottom;
	private LinearLayout mAmplitudeLevelLayout;
	private View mDimLayoutOfBottom, preview_back, preview_next,
			preview_bottom, camera_file, camera_shot, camera_big_flag,
			camera_file_image, camera_video, popupView, popupOK, popupCancel;
	private TextView mRecordingTimeText, saturationValue,
			brightnessValue, contrastValue, mTip;
	/**
	 * real size
	 */
	private int mPicHeight, mPicWidth, mScreenWidth, mScreenHeight, mZoomProcess;
	/**
	 * camera
	 */
	private CameraPreview preview;
	private CameraPreviewOnTopGL previewTop;
	private VerticalSeekBar mZoom;
	private View mZoomIn, mZoomOut;
	private ProgressBar mPlayPorgressbar;
	private RecordButton mRecordButton;
	private PlayButton mPlayButton;
	private Button mStopPlayButton;
	private RelativeLayout mRecordButtonLayout;
	private View[] mAmplitudeLevelViews;

	/**
	 * Steps 0 CAMERA 1 PREVIEW
	 */
	private int status = 0;
	/**
	 * Current filter id, with 100 as the default that every reset path restores. 151 switches to
	 * the eyelash/blush mark mode, 186 is refused in camera mode, and 99 opens the filter market
	 * instead of applying. setRendererMode writes it on the GL thread.
	 */
	private int mCurrentID = 100;
	/**
	 * Gallery position of the current filter. preview_next uses it to check whether the filter is
	 * locked, and delete mode uses it to keep the selection.
	 */
	private int mCurrentIndex = 0;
	/**
	 * Frame model from EffectOption for the current filter. In isPhotoFrame, -1 means no frame, 1
	 * and 2 always mean a frame, and any other value follows the margin toggle.
	 */
	private int mCurrentFrameModel = 0;
	// for input
	private KeyboardInputListener mKeyboardInputListener;

	////////////////////////////////CONST////////////////////////////
	private static int MAX_VOICE_TIME = 30;
	/**
	 * 延迟拍照时间
	 */
	public static final int DELAY_TAKE_PICTURE_TIME = 200;
	/**
	 * Zoom controls hide themselves this many milliseconds after the last zoom interaction,
	 * through the mCameraZoom runnable.
	 */
	private final int CAMERA_ZOOM_TIME = 3000;
	/**
	 * Small bottom-bar height used instead of the dimen resource on the two screen sizes that
	 * dowithBottomHeight treats as special.
	 */
	private final int CAMERA_BOTTOM_HEIGHT = 116;
	private final int ACTIVITY_REQUEST_CODE_ADD_PLACE = 1010;
	private final int ACTIVITY_REQUEST_CODE_FILTER_MARKET = 1011;
	/**
	 * Result code set when the add-place screen returns RESULT_OK, just before this activity
	 * finishes.
	 */
	private final int RESULT_CANCEL = -2;
	/**
	 * 拍照开始
	 */
	final int PICTURE_TAKEN_OFF = -1;
	/**
	 * 可以拍照
	 */
	final int PICTURE_TAKEN_ON = 0;
	/**
	 * 不能拍照
	 */
	final int PICTURE_TAKEN_CLOSE = 1;
	/**
	 * 正在拍照
	 */
	final int PICTURE_TAKEN_ING = 2;
	/**
	 * Gate for shooting. It starts OFF, start_preview sets it ON, autofocus-to-shoot sets ING, and
	 * the shutter callback or surface loss sets CLOSE. Most tap, flash and camera-switch actions
	 * require ON.
	 */
	private int _pictureTaken = PICTURE_TAKEN_OFF;
	final int AUTOFOCUS_NONE = 0;
	final int AUTOFOCUS_START = 1;
	final int AUTOFOCUS_END = 2;
	/**
	 * autoFocus only proceeds from NONE and moves to START, so repeated key presses cannot queue
	 * more shots. start_preview, previewBack and a failed takePicture reset it to NONE, and the
	 * shutter sets END.
	 */
	private int _autofocus = AUTOFOCUS_NONE;

	private static final int VOICE_BUTTON_STATUS_HOLD_TO_RECORD = 1;
	private static final int VOICE_BUTTON_STATUS_RELEASE_TO_FINISH = 2;
	private static final int VOICE_BUTTON_STATUS_CLICK_TO_PLAY = 3;
	/**
	 * dim mode
	 */
	private static final int DIM_MODEL_NONE = 0;
	private static final int DIM_MODEL_RECORDING = 1;
	private static final int DIM_MODEL_PLAYING = 2;
	/**
	 * Which dim overlay is showing. dimLayout sets it, undimLayout uses it to undo exactly that
	 * layout, and isLayoutDimmed makes the back and play buttons stop playback first.
	 */
	private int iCurrentDimModel = DIM_MODEL_NONE;
	/**
	 * 低于此系统亮度时提高屏幕亮度
	 */
	private static final int SYSTEM_BRIGHTNESS = 210;
	/**
	 * 屏幕亮度
	 */
	private static final float MY_BRIGHTNESS = 0.8235294F;

	/**
	 * Camera id from the intent. 0 shows the voice-recording layout and makes the album pick go
	 * through crop with result code 103; any other value uses request code 107, which crops and
	 * finishes.
	 */
	private int mCameraID;
	/**
	 * while onPause()
	 */
	private boolean _pause = false;
	/**
	 * Set in surfaceChanged only while in camera mode. start_preview binds the camera preview to
	 * it, and startCamera reposts start_preview only when it is non-null.
	 */
	private SurfaceHolder mSurfaceHolder;
	private Exif mExif;
	/**
	 * Row-major ARGB pixels filled by Bitmap.getPixels with stride mPicWidth, so its length is
	 * mPicWidth × mPicHeight. It is handed to the renderer's onPictureTaken and then set to null.
	 * getFile refuses to run while it is non-null.
	 */
	private int[] rgbShot = null;
	private static final int ORIENTATION_PORTRAIT_NORMAL = 1;
	private static final int ORIENTATION_PORTRAIT_INVERTED = 2;
	private static final int ORIENTATION_LANDSCAPE_NORMAL = 3;
	private static final int ORIENTATION_LANDSCAPE_INVERTED = 4;
	/**
	 * Orientation bucket copied from mCurrentOrientation when focus finishes or a shot starts.
	 * getRotation turns it into the rotation for crop2rotate; it stays -1 (rotation 0) until then.
	 */
	private int mOrientation = -1;
	/**
	 * Updated continuously by the orientation listener with one of the four ORIENTATION_
	 * constants. It stays -1 while the listener has not reported a bucket.
	 */
	private int mCurrentOrientation = -1;
	private OrientationEventListener mOrientationEventListener;
	/**
	 * True on a fresh start. The first onResume consumes it and waits for GL on a background
	 * thread before opening the camera; later resumes open the camera directly.
	 */
	private boolean _enable_init_gl = false;
	/**
	 * Shorter screen side in pixels. The GL preview, sticker view and frame are all squares of
	 * this size.
	 */
	private int mScreenSize = 480;
	/**
	 * Converts SensorEvent timestamps, which are in nanoseconds, to seconds for the 0.7 s sampling
	 * gap in sensorEventListener.
	 */
	private static final float NS2S = 1.0f / 1000000000.0f;
	// 上次传感器数据的时间
	private long laststamp;
	// 传感器轴向数据
	private float last_x, last_y, last_z;
	// 判定移动的阈值
	private float MOVE_DISTANCE = 0.3f;
	/**
	 * Allows one sensor-triggered autofocus per still period. Detected movement sets it back to
	 * true, and resetCamera also re-arms it.
	 */
	private boolean isAutoFocu = true;
	private String edit_back;
	/**
	 * for ADV
	 */
	private int mFromAdvStatus = 0;
	/**
	 * Effect id parsed from the stored advert effect. camera_file saves it back before opening the
	 * album, and a manual gallery click clears it.
	 */
	private int mFromAdvStatusTmp = 0;
	private String sTagFromAdv;

	/**
	 * Written by the mark-bitmap worker thread and read in the GL-thread runnable it queues
	 * afterwards, so the file is saved before addWaterMark2 reads the path.
	 */
	private String strMarkFilePath;

	/*
	 * Initialize Activity/ANDROID
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.debug("onCreate");
		super.onCreate(savedInstanceState);
		// Keeps the display on while this window is showing, so the screen does not time out
		// during the preview.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.zalrano_camera_real);
		// Empties the shared image cache before this screen allocates full-size bitmaps and pixel
		// arrays.
		ImageManager.getInstance().clearCache();
		ImageManager.getInstance().collectGarbage();
		// Voice-note length limit read from stored settings. It is passed to RecordButton in
		// initViewOfVoice and drives the countdown text.
		MAX_VOICE_TIME = SharedDatabase.getInstance().getVoiceMaxRecordTime(
				"voice_max_upload_image_time");
		is_album = false;
		// Restores the mode, URIs, EXIF bytes and filter selection saved in onSaveInstanceState.
		// The key names must match those written there.
		if (savedInstanceState != null) {
			mFromAdvStatus = savedInstanceState.getInt("mFromAdvStatus");
			mCameraID = savedInstanceState.getInt("cameraid", 0);
			_enable_init_gl = savedInstanceState
					.getBoolean(EXTRA_ENABLE_GL_INIT);
			status = savedInstanceState.getInt("STATUS", 0);
			String uri = savedInstanceState.getString("URI");
			if (!TextUtils.isEmpty(uri)) {
				selectUri = Uri.parse(uri);
			}
			String lasturi = savedInstanceState.getString("LASTURI");
			if (!TextUtils.isEmpty(lasturi)) {
				lastSelectUri = Uri.parse(lasturi);
			}
			if (savedInstanceState.containsKey("EXIF")) {
				mExif = new Exif();
				mExif.setInputByteArray(savedInstanceState.getByteArray("EXIF"));
			}
			edit_back = savedInstanceState.getString("edit_back");
			mCurrentFrameModel = savedInstanceState.getInt("mCurrentFrameModel",
					0);
			mCurrentID = savedInstanceState.getInt("mCurrentID", 100);
			mCurrentIndex = savedInstanceState.getInt("mCurrentIndex");
			deleteState = savedInstanceState.getBoolean("deleteState");
			sTagFromAdv = savedInstanceState.getString("tagAdv");
			mFromAdvStatusTmp = savedInstanceState.getInt("mFromAdvStatusTmp");

		} else {
			// Fresh start: onResume must wait for GL before opening the camera.
			_enable_init_gl = true;
			Intent intent = getIntent();
			mFromAdvStatus = intent.getIntExtra("FromAdvStatus", 0);
			sTagFromAdv = intent.getStringExtra("advTag");
			if (TextUtils.isEmpty(sTagFromAdv)) {
				sTagFromAdv = SharedDatabase.getInstance()
						.getValueFromAdvForCamera(true);
			}

			// A 0 from the intent falls back to the stored advert effect. getEffectIDFromADV also
			// returns 0 when that value is empty or not a number.
			if (mFromAdvStatus == 0) {
				mFromAdvStatus = getEffectIDFromADV();
			}

			// With PREVIEW set, the activity opens straight in mode 1 on the intent's data URI, so
			// the first onResume calls getFile instead of starting the camera.
			hasSharePreview = intent.getBooleanExtra("PREVIEW", false);
			selectUri = intent.getData();
			lastSelectUri = null;
			if (hasSharePreview) {
				status = 1;
			} else {
				status = 0;
			}
			is_album = hasSharePreview;
			mCameraID = intent.getIntExtra("cameraid", 0);
			// The camera holder is initialised only on a fresh start; a recreated activity keeps
			// the holder's existing state.
			MyCameraHolder.instance().init();
			if (intent.hasExtra("EXIF")) {
				mExif = new Exif();
				mExif.setInputByteArray(intent.getByteArrayExtra("EXIF"));
			}
		}

		// In camera mode any image URI left selected by an earlier session is dropped.
		if (status == 0) {
			ImageMerger.getInstance().clearSelectedImgUri();
		}
		preview = (CameraPreview) findViewById(R.id.surfaceview);
		SurfaceHolder thisSurfaceHolder = preview.getHolder();
		// Registers this activity for surface callbacks; surfaceChanged is what schedules
		// start_preview.
		thisSurfaceHolder.addCallback(this);
		thisSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		previewTop = (CameraPreviewOnTopGL) findViewById(R.id.surfaceviewontop);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;
		// Example: a 720×1280 display gives 720, the square size used for every preview and
		// overlay view.
		mScreenSize = Math.min(mScreenWidth, mScreenHeight);
		previewTop.setScreenSize(mScreenSize);
		// init gl state
		previewTop.init(false, 0, 0, 0);
		// Puts the GL surface in the media-overlay layer so the filtered image is drawn over the
		// raw camera SurfaceView.
		previewTop.setZOrderMediaOverlay(true);
		frame = (FrameImageView) findViewById(R.id.photo_frame);
		mFocusRectangle = (FocusRectangle) findViewById(R.id.focus_rectangle);
		mImgMarkView = (ImgMarkView) findViewById(R.id.view_mark);
		chartlet = new ChartletPartipant(this, findViewById(R.id.chartlet_layout));
		chartlet.initView();
		mVideoTopTitle = new VideoTopTitle(5, mScreenWidth, mScreenHeight, this);

		// setButtons must run after mVideoTopTitle and the preview views exist, because it calls
		// initView, which configures the title bar and zoom.
		setButtons();
		// Starts on gallery index 0 with the default filter id 100, the same defaults used by
		// every reset path.
		setGallery(0);
		setRendererMode(100);
		if (hasSharePreview) {
			mVideoTopTitle.setCameraTop(1, 0, mCurrentID);
		}

		sensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		isScreenbrightnessFirst = true;
		// true allows one location request plus a single retry after 5 s if no cached location
		// exists yet.
		makeSelfLocation(true);
		// Only the advert status 100 calls the third-open report.
		if (mFromAdvStatus == 100) {
			v2_device_thirdopen();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		logger.debug("onSaveInstanceState()");
		// Each key written here must match what onCreate reads when savedInstanceState is
		// non-null.
		outState.putInt("cameraid", mCameraID);
		outState.putBoolean(EXTRA_ENABLE_GL_INIT, _enable_init_gl);
		outState.putInt("STATUS", status);
		if (selectUri != null) {
			outState.putString("URI", selectUri.toString());
		}
		if (lastSelectUri != null) {
			outState.putString("LASTURI", lastSelectUri.toString());
		}
		if (mExif != null) {
			outState.putByteArray("EXIF", mExif.getOutputByteArray());
		}
		if (edit_back != null) {
			outState.putString("edit_back", edit_back);
		}
		outState.putInt("mCurrentID", mCurrentID);
		outState.putInt("mCurrentIndex", mCurrentIndex);
		outState.putInt("mCurrentFrameModel", mCurrentFrameModel);
		outState.putBoolean("deleteState", deleteState);
		outState.putInt("mBlushItem", mBlushItem);
		outState.putInt("mEyelashItem", mEyelashItem);
		outState.putBoolean("isEyelash", isEyelash);
		outState.putBoolean("_pause", _pause);
		outState.putInt("mFromAdvStatus", mFromAdvStatus);
		outState.putInt("mFromAdvStatusTmp", mFromAdvStatusTmp);
		if (sTagFromAdv != null) {
			outState.putString("tagAdv", sTagFromAdv);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		logger.debug("onResume " + status + "ENABLE_GL_INIT:"
				+ _enable_init_gl);
		super.onResume();
		// Resets the save guard so that next() can run again after returning from another screen.
		nextID = 0;
		if (previewTop != null) {
			previewTop.onResume();
			// Keeps the GL surface square at the shorter screen side after every resume.
			previewTop.setAspectRatio(mScreenSize, mScreenSize);
		}
		if (mImgMarkView != null) {
			ViewGroup.LayoutParams params = mImgMarkView.getLayoutParams();
			params.height = mScreenSize;
			params.width = mScreenSize;
			mImgMarkView.setLayoutParams(params);
		}
		if (frame != null) {
			frame.setAspectRatio(mScreenSize, mScreenSize);
		}
		// 拍照
		if (status == 0) {
			// Camera mode only. The first resume waits for GL on a thread; later resumes reset GL
			// to the default filter and reopen the camera directly. In mode 1, the else branch
			// loads selectUri into the renderer through getFile.
			if (_enable_init_gl) {
				_enable_init_gl = false;
				new Thread(firstVideo).start();
			} else {
				// On a later resume the camera was released in onPause, so GL is switched back to
				// the default look and the camera is reopened here.
				clearOpenGLState();
				startCamera();
				// 方向
				setMyOrientationEventListener();
			}
		} else if (status == 1) {
			// 调用相册
			getFile(selectUri);
		}
		_pause = false;
		// Restores the movement threshold that a successful focus raised to 1.5, so that stillness
		// detection starts at normal sensitivity.
		MOVE_DISTANCE = 0.3f;
		GL2JNILib.addWaterMark(null, null);
		// Posted so that configureBlurButton runs after the resume and layout work already queued
		// on the handler.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				configureBlurButton();
			}
		});
	}

	@Override
	protected void onPause() {
		logger.debug("onPause");
		super.onPause();
		// While _pause is true, mPreviewCallback ignores frames, so nothing is pushed to the
		// renderer after the camera starts shutting down.
		_pause = true;
		mRecordButton.stopRecording();
		if ((mPlayButton != null) && (mPlayButton.getIsPlaying())) {
			mPlayButton.stopPlaying();
		}
		// Cancels pending preview starts and sensor registration, unregisters the accelerometer
		// and disables the orientation listener.
		pauseSensorManager();
		// Releases the camera in every pause, so returning always goes through startCamera again.
		MyCameraHolder.instance().release();
		LocationManager.instance().stopLocation(this);
	}

	@Override
	protected void onDestroy() {
		logger.debug("onDestroy");
		arrayBmp = null;
		// Deletes the bitmap stored for selectUri, the image this screen was editing.
		ImageMerger.delelteBitmap(selectUri);
		ServiceModel.getInstance().deleteObserver(this);
		
		// Clears the renderer's GL state before views and media resources are torn down.
		previewTop.getRender().clearGL();
		rgbShot = null;
		System.gc();
		System.runFinalization();
		unbindDrawables(findViewById(R.id.camera));
		mRecordButton.releaseMediaResources();
		mPlayButton.releaseMediaResources();
		super.onDestroy();
		mSurfaceHolder = null;
		// The album thumbnail bitmap is recycled only once, then set to null, so later checks skip
		// it.
		if ((mBmpLastAlBumThumbnail != null)
				&& !mBmpLastAlBumThumbnail.isRecycled()) {
			mBmpLastAlBumThumbnail.recycle();
			mBmpLastAlBumThumbnail = null;
		}
		if (effectOption != null) {
			effectOption.clearWaterMark();
			effectOption.released();
		}
		if (chartlet != null) {
			chartlet.onDestroy();
			chartlet = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		logger.debug("requestCode:" + requestCode + " resultCode:" + resultCode
				+ " data:" + data);
		// After the filter market returns, any result code resets to gallery index 0 and filter
		// 100, reloads the gallery and re-applies the location watermark without a new location
		// request.
		if (requestCode == ACTIVITY_REQUEST_CODE_FILTER_MARKET) {
			deleteState = false;
			mCurrentIndex = 0;
			mCurrentID = 100;
			mCurrentFrameModel = 0;
			setGallery(0);
			setRendererMode(100);
			makeSelfLocation(false);
		} else if (requestCode == 100) {
			logger.debug("sticker select form album :" + this);
			if (resultCode == RESULT_OK && null != data) {
				chartlet.doDrawAlbum(data.getData());
			}
		} else if (requestCode == 101) {
			if ((resultCode == RESULT_OK) && (data != null)) {
				hasOnActivityResult = true;
				AndroidUtil.startCropImage(data.getData(), 0, this, 103);
			}
		} else if (requestCode == 107) {
			if ((resultCode == RESULT_OK) && (data != null)) {
				AndroidUtil.startCropImage(data.getData(), mCameraID, this, -1);
				finish();
			}
		} else if (requestCode == ACTIVITY_REQUEST_CODE_ADD_PLACE) {
			if (resultCode == RESULT_OK) {
				nextID = 0;
				setResult(RESULT_CANCEL);
				finish();
			} else if (resultCode == RESULT_CANCELED) {
				if (data != null) {
					edit_back = data.getStringExtra("EDIT_BACK");
				} else {
					edit_back = "";
				}
				// Clearing lastSelectUri makes the next save create a new file instead of
				// overwriting the one passed to add-place.
				if (lastSelectUri != null) {
					lastSelectUri = null;
				}
			}
		} else if (requestCode == 103) {
			if ((resultCode == RESULT_OK) && (data != null)) {
				if (status == 0) {
					// Blocks any pending shot from firing in camera mode while the cropped image
					// takes over.
					_pictureTaken = PICTURE_TAKEN_CLOSE;
				}
				MyCameraHolder.instance().setPreviewCallback(null);
				MyCameraHolder.instance().release();
				clearOpenGLState();
				pauseSensorManager();
				mExif = null;
				selectUri = data.getData();
				if (data.hasExtra("EXIF")) {
					mExif = new Exif();
					mExif.setInputByteArray(data.getByteArrayExtra("EXIF"));
					makeSelfLocation(false);
				}
				clearFocusState();
				mCurrentID = 100;
				mCurrentIndex = 0;
				mCurrentFrameModel = 0;
				deleteState = false;
				effectOption.setGallerySelection(0, false, null);
				previewTop.getRender().setWatermarkOn(false);
				initView(1);
			} else if (resultCode == RESULT_CANCELED) {
				previewBack();
			}
		} else if (requestCode == DIALOG_KEYBOARD_EVENT) {
			if (resultCode == RESULT_OK && data != null) {
				String content = data.getStringExtra("content");
				if (mKeyboardInputListener != null) {
					mKeyboardInputListener.keyboardInput(content);
				}
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		// The D-pad centre key behaves like the shutter button and goes through autoFocus.
		case KeyEvent.KEYCODE_DPAD_CENTER:
			autoFocus();
			break;
		// Back is consumed on key-up; onKeyDown handles it.
		case KeyEvent.KEYCODE_BACK:
			break;
		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first stops voice playback. Only when nothing is playing does it change
			// screens.
			if ((mPlayButton != null) && (mPlayButton.getIsPlaying())) {
				mPlayButton.stopPlaying();
			} else {
                // Back does nothing until GL is initialised, so the camera is not torn down while
                // GL setup is still running.
                if(GL2JNILib.isGLInitialized()){
    				if (status == 0) {
    					cameraBack();
    				} else if (status == 1) {
    					preview_back.performClick();
    				} else if (mCameraID != 0
    						|| !SharedDatabase.getInstance().getDBBooleanDefValueTrue("start_camera_o_preview")) {
    					// Reached only for a status other than 0 or 1, and only when mCameraID is
    					// non-zero or the stored flag is false. It discards the recording and goes
    					// back to the camera.
    					mRecordButton.cancelRecord();
    					setVoiceButton(VOICE_BUTTON_STATUS_HOLD_TO_RECORD, 0);
    					previewBack();
    				}
                }
			}
			break;
		case KeyEvent.KEYCODE_CAMERA:
			autoFocus();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/*
	 * SurfaceHolder SurfaceHolder.Callback
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		logger.debug("surface Changed :" + this);
		logger.debug("mSurfaceHolder:" + mSurfaceHolder);
		if (status == 0) {
			// The holder is kept only in camera mode. In preview mode a surface change must not
			// restart the camera.
			mSurfaceHolder = holder;
			// Removing before posting leaves at most one start_preview queued, however many
			// surface changes happen.
			handRemoveCallbacks(start_preview);
			handPost(start_preview);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		logger.debug("surfaceCreated()");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		logger.debug("surfaceDestroyed()");
		// Once the surface is gone no picture can be taken, until start_preview sets ON again.
		_pictureTaken = PICTURE_TAKEN_CLOSE;
	}

	/*
	 * Private method
	 */
	private void pauseSensorManager() {
		handRemoveCallbacks(start_preview);
		// Gives the next start_preview the full 100 GL-wait retries again.
		mPreviewWaitCount = 0;
		handRemoveCallbacks(rigister_runnable);
		clearFocusState();
		// Unregistering is posted rather than done inline, so it runs after callbacks already
		// queued on the handler.
		handPost(unrigister_runnable);
		handRemoveCallbacks(firstInitCamera);
		if (mOrientationEventListener != null) {
			mOrientationEventListener.disable();
		}
	}

	public void configureBlurButton() {
		// In eyelash mode the title bar is not refreshed here; otherwise the blur slot is updated
		// with 151 whenever stickers can be dragged.
		if (!isEyelash) {
			if ((mVideoTopTitle != null)) {
				mVideoTopTitle.setCameraTop(1, 2,
						mImgMarkView.hasDraggable() ? 151 : mCurrentID);
			}
		}
	}

	private void closeZoomView() {
		if (mZoom != null){
			mZoom.setVisibility(View.GONE);
		}
		if (mZoomIn != null){
			mZoomIn.setVisibility(View.GONE);
		}
		if (mZoomOut != null){
			mZoomOut.setVisibility(View.GONE);
		}
		// Drops any pending auto-hide, since the controls are already hidden.
		handRemoveCallbacks(mCameraZoom);
	}

	private void startZoomView() {
		if (mZoom != null){
			mZoom.setVisibility(View.VISIBLE);
		}
		if (mZoomIn != null){
			mZoomIn.setVisibility(View.VISIBLE);
		}
		if (mZoomOut != null){
			mZoomOut.setVisibility(View.VISIBLE);
		}
		handRemoveCallbacks(mCameraZoom);
		// Restarts the auto-hide timer, so the controls stay visible CAMERA_ZOOM_TIME ms after the
		// last show.
		handPostDelayed(mCameraZoom, CAMERA_ZOOM_TIME);
	}

	/**
	 * Returns 0 when the stored advert effect value is empty or fails to parse, which callers
	 * treat as no advert effect.
	 */
	private int getEffectIDFromADV() {
		int effectId = 0;
		String value = SharedDatabase.getInstance()
				.getValueFromAdvForCameraEffect(false);
		if (!TextUtils.isEmpty(value)) {
			try {
				effectId = Integer.parseInt(value);
			} catch (Exception e) {
			}
		}
		return effectId;
	}

	// Show effect from adv;
	private void showEffectFromADV() {
		// Reads the stored advert effect with true where getEffectIDFromADV passes false. The
		// matching gallery index is applied only when EffectOption returns an index above 0.
		String value = SharedDatabase.getInstance()
				.getValueFromAdvForCameraEffect(true);
		if (!TextUtils.isEmpty(value)) {
			try {
				mFromAdvStatusTmp = Integer.parseInt(value);
			} catch (Exception e) {
			}
			// The string is passed on even when parsing failed; in that case mFromAdvStatusTmp
			// keeps its previous value.
			int index = effectOption.showEffectFromADV(value);
			if (index > 0) {
				setRender(index);
			}
		}
	}

	/*
	 * Private mothod
	 */

	private boolean isScreenbrightnessFirst = true;

	/**
	 * Runs only on the first call after isScreenbrightnessFirst is set, even though it is called
	 * for every preview frame. If the system brightness, on its 0–255 scale, is below
	 * SYSTEM_BRIGHTNESS, the window brightness is raised.
	 */
	private final void setScreenBrightness() {
		if (isScreenbrightnessFirst) {
			isScreenbrightnessFirst = false;
			try {
				int brightness = Settings.System.getInt(
						getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS);
				// Example: a system value of 120 is below 210, so the window is set to
				// MY_BRIGHTNESS; 230 leaves the window unchanged.
				if (brightness < SYSTEM_BRIGHTNESS) {
					AndroidUtil.setScreenBrightness(this.getWindow(),
							MY_BRIGHTNESS);
				}
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses the cached location if there is one. Otherwise, only when flag is true, it starts
	 * location updates and checks again after 5 s with flag false, so there is at most one retry.
	 */
	private void makeSelfLocation(boolean flag) {
		GLocation loc = LocationManager.instance().makeSelfLocation(true);
		if (loc != null) {
			usedExifLocation(loc);
		} else if (flag) {
			LocationManager.instance().startLocation(this, true);
			handPostDelayed(new Runnable() {
				@Override
				public void run() {
					makeSelfLocation(false);
				}
			}, 5000);
		}
	}

	/**
	 * Pushes the location into the watermark data. When updateWaterMark returns true it subscribes
	 * to ServiceModel, whose updates arrive in update() as watermark ids.
	 */
	private void usedExifLocation(GLocation loc) {
		if (effectOption != null) {
			// Asks for the id/key pair for the advert case only when mFromAdvStatus is 100; a null
			// result skips the watermark update.
			String[] info = AddPlaceModel
					.getThirdOpenUserIDAndSecrityKey(mFromAdvStatus == 100);
			if (info != null) {
				boolean flag = effectOption.updateWaterMark(false, info[0],
						info[1], String.valueOf(loc.getLatitude()),
						String.valueOf(loc.getLongitude()),
						loc.isFromZalrano(), mExif);
				if (flag) {
					ServiceModel.getInstance().addObserver(this);
				}
			}
		}
	}

	/**
	 * Re-entry guard for getFile, true only while the bitmap is being decoded and copied.
	 */
	private boolean isFile = false;
	/**
	 * When true at preview start, start_preview opens the album 500 ms later. The image's source
	 * is also passed as ALBUM to add-place.
	 */
	private boolean is_album = false;
	/**
	 * Set when the album pick (request 101) returns. It makes the next start_preview run skip
	 * starting the preview once.
	 */
	private boolean hasOnActivityResult = false;
	/**
	 * True when the intent opened the screen straight in preview mode. Back then finishes instead
	 * of returning to the camera.
	 */
	private boolean hasSharePreview = false;

	/**
	 * Loads an image URI into the renderer for mode 1. The bitmap is decoded at EFFECT_IMAGE_SIZE,
	 * copied into rgbShot, recycled, and the array is queued to the GL thread. On decode failure
	 * or OutOfMemoryError it shows an error and leaves through showFileError.
	 */
	private void getFile(Uri selectUri) {
		// Does nothing while a load is running or rgbShot still holds pixels the GL thread has not
		// taken yet.
		if ((!isFile) && (rgbShot == null) && selectUri != null) {
			isFile = true;
			Bitmap theBmp = FileUtil.getBitmapFromUri(this, selectUri,
					ImageMerger.EFFECT_IMAGE_SIZE);
			if ((theBmp == null) || theBmp.isRecycled()) {
				showFileError();
				isFile = false;
				return;
			}

			// Example: a 640×480 result needs a 307,200-int array, about 1.2 MB.
			mPicWidth = theBmp.getWidth();
			mPicHeight = theBmp.getHeight();
			try {
				if (rgbShot == null) {
					rgbShot = new int[mPicWidth * mPicHeight];
				}
				theBmp.getPixels(rgbShot, 0, mPicWidth, 0, 0, mPicWidth,
						mPicHeight);
				theBmp.recycle();
			} catch (OutOfMemoryError e) {
				if ((theBmp != null) && !theBmp.isRecycled()) {
					theBmp.recycle();
				}
				showFileError();
				isFile = false;
				return;
			}
			// Marks the image as coming from the album, so add-place receives ALBUM=true.
			is_album = true;
			initView(1);
			// Runs on the GL thread. Album images are shown with rotation and mirroring reset to
			// 0, whatever the front camera set.
			previewTop.queueEvent(new Runnable() {
				@Override
				public void run() {
					previewTop.getRender().onPictureTaken(rgbShot, mPicWidth,
							mPicHeight);
					rgbShot = null;
					if (mirror != 0) {
						mirror = 0;
						previewTop.getRender().setMirror(mirror);
					}
					if (rotateAngle != 0) {
						rotateAngle = 0;
						previewTop.getRender().setRotateAngle(rotateAngle);
					}
				}
			});
			previewTop.requestRender();
			isFile = false;
			// Applies any stored advert effect half a second after the image is queued, once the
			// renderer has received it.
			handPostDelayed(new Runnable() {
				@Override
				public void run() {
					showEffectFromADV();
				}
			}, 500);
		}
	}

	/**
	 * Shutter entry for the button, camera key and D-pad. It acts only when focus is idle, storage
	 * is present, shooting is ON and the camera is open. With auto focus it either shoots at once
	 * or focuses with isTakePicture set; without auto focus it shoots straight away through
	 * autoFocusRunnable.
	 */
	public void autoFocus() {
		if (_autofocus == AUTOFOCUS_NONE) {
			_autofocus = AUTOFOCUS_START;
			// With no SD card present, nothing happens, and _autofocus stays at START.
			if (AndroidUtil.isSdPresent()) {
				if ((_pictureTaken == PICTURE_TAKEN_ON)
						&& !MyCameraHolder.instance().isEmpty()) {
					try {
						if (MyCameraHolder.instance().isSupportFocusModeAuto()) {
							// 已对焦, 直接拍照
							if (mFocusRectangle.getState() == 3) {
								MyCameraHolder.instance().setPreviewCallback(
										null);
								handPost(unrigister_runnable);
								handPostDelayed(delayTakePicture_runnable, DELAY_TAKE_PICTURE_TIME);
							} else {
								// The accelerometer is stopped, or its pending registration
								// cancelled, so that movement cannot start a second focus during
								// the shot.
								if (hasRegisterSuccess) {
									handPost(unrigister_runnable);
								} else {
									handRemoveCallbacks(rigister_runnable);
								}
								mFocusRectangle.clear();
								// Makes the focus callback take the picture whatever the focus
								// result.
								mAutoFocusCallback.isTakePicture = true;
								// State 1 is a focus already running; in that case no new request
								// is posted and the running one is left to call back.
								if (mFocusRectangle.getState() != 1) {
									mFocusRectangle.showStart();
									handRemoveCallbacks(autoFocusRunnable);
									handPost(autoFocusRunnable);
								}
							}
						} else {
							handRemoveCallbacks(rigister_runnable);
							clearFocusState();
							handPost(unrigister_runnable);
							handRemoveCallbacks(autoFocusRunnable);
							handPost(autoFocusRunnable);
						}
					} catch (RuntimeException e) {
						// Any runtime failure from the camera blocks further shots until the
						// preview is restarted.
						_pictureTaken = PICTURE_TAKEN_CLOSE;
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Releases and reopens the camera. _pause is true during startCamera so that it reposts
	 * start_preview on the existing surface holder.
	 */
	private void resetCamera() {
		MyCameraHolder.instance().release();
		_pause = true;
		startCamera();
		_pause = false;
		isAutoFocu = true;
	}

	/**
	 * Opens the camera, applies parameters and schedules accelerometer registration after 2 s. It
	 * also wires a tap on the GL surface to focus without shooting. If open fails, the user sees a
	 * toast and the activity finishes.
	 */
	private void startCamera() {
		logger.debug("start camera -- pause:" + _pause);

		try {
			MyCameraHolder.instance().open();
		} catch (RuntimeException e) {
			MyCameraHolder.instance().release();
			e.printStackTrace();
			showToast(R.string.TKN_camera_fail);
			finish();
			return;
		}
		setCameraParameter();
		// Only on resetCamera's path (_pause true) is the preview restarted here; on first start
		// surfaceChanged posts it.
		if (_pause && !MyCameraHolder.instance().isEmpty()) {
			if (mSurfaceHolder != null) {
				handRemoveCallbacks(start_preview);
				handPost(start_preview);
			}
		}
		// The 2 s delay lets the preview settle before movement detection can start autofocus.
		handPostDelayed(rigister_runnable, 2000);
		previewTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (status == 0) {
					// A tap focuses only when no focus is running and shooting is not closed or in
					// progress. Zoom controls appear only for the back camera.
					if (mFocusRectangle.getState() != 1
							&& _pictureTaken != PICTURE_TAKEN_CLOSE
							&& _pictureTaken != PICTURE_TAKEN_ING) {
						mFocusRectangle.showStart();
						mAutoFocusCallback.isTakePicture = false;
						handRemoveCallbacks(autoFocusRunnable);
						handPost(autoFocusRunnable);
						if (MyCameraHolder.instance().getCameraParameters()
								.isSupportZoom()) {
							if (MyCameraHolder.instance().ismCameraFront()) {
								closeZoomView();
							} else {
								startZoomView();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Cycles the holder's blur mode 1 → -1 → 0 → 1 and returns the new value. Any other stored
	 * value is written back unchanged. blurListener shows the blur-start effect for 0 and 1.
	 */
	private int nextBlur() {
		CameraParameters parameters = MyCameraHolder.instance()
				.getCameraParameters();
		int mode = parameters.getSupportBlur();
		if (mode == 1) {
			mode = -1;
		} else if (mode == -1) {
			mode = 0;
		} else if (mode == 0) {
			mode = 1;
		}
		MyCameraHolder.instance().getCameraParameters().setSupportBlur(mode);
		return mode;
	}

	/*
	 * Set view/camera
	 */
	void setZoom() {
		// Wires the zoom controls in camera mode when the camera supports zoom; in preview mode it
		// only hides them.
		if (status == 0) {
			CameraParameters parameters = MyCameraHolder.instance()
					.getCameraParameters();
			boolean isZoom = parameters.isSupportZoom();
			if (isZoom) {
				// Views are looked up once and reused on later calls.
				if (mZoom == null){
					mZoom = (VerticalSeekBar) findViewById(R.id.my_camera_zoom);
				}
				if (mZoomIn == null){
					mZoomIn = findViewById(R.id.zoom_in);
				}
				if (mZoomOut == null){
					mZoomOut = findViewById(R.id.zoom_out);
				}
				// Progress restarts at 0, and the controls stay hidden until a tap on the preview
				// shows them.
				mZoomProcess = 0;
				MyCameraHolder.instance().setCurrentZoom(mZoom);
				mZoom.setOnSeekBarChangeListener(this);
				closeZoomView();
				mZoomOut.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (status == 0) {
							MyCameraHolder.instance().setZoomOut(mZoom);
							handRemoveCallbacks(mCameraZoom);
							handPostDelayed(mCameraZoom, CAMERA_ZOOM_TIME);
						}
					}
				});
				mZoomIn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (status == 0) {
							MyCameraHolder.instance().setZoomIn(mZoom);
							handRemoveCallbacks(mCameraZoom);
							handPostDelayed(mCameraZoom, CAMERA_ZOOM_TIME);
						}
					}

				});
			}
		} else {
			if (mZoom != null){
				mZoom.setVisibility(View.GONE);
			}
			if (mZoomIn != null){
				mZoomIn.setVisibility(View.GONE);
			}
			if (mZoomOut != null){
				mZoomOut.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows or hides the palette popup to match mPalette; callers change the flag first.
	 */
	private void setPalette() {
		if (mPalette) {
			popupView.setVisibility(View.VISIBLE);
		} else {
			popupView.setVisibility(View.GONE);
		}
	}

	/**
	 * Resets saturation, brightness and contrast to the neutral value 50 on the seek bars and in
	 * the fields. The values are always pushed to the renderer, even before the palette views
	 * exist.
	 */
	private void initPalette() {
		if (popupView != null && my_preview_saturation != null
				&& my_preview_brightness != null && my_preview_contrast != null) {
			my_preview_saturation.setProgress(50);
			my_preview_brightness.setProgress(50);
			my_preview_contrast.setProgress(50);
			processSaturation = 50;
			processBrightness = 50;
			processContrast = 50;
			saturationValue.setText(String.valueOf(processSaturation));
			brightnessValue.setText(String.valueOf(processBrightness));
			contrastValue.setText(String.valueOf(processContrast));
		}
		// Runs on the GL thread, so the renderer is given the palette in step with its frames.
		previewTop.queueEvent(new Runnable() {
			@Override
			public void run() {
				previewTop.getRender().setPalette(processSaturation,
						processBrightness, processContrast);
			}
		});
		previewTop.requestRender();
	}

	/**
	 * Leaves mode 1. From a shared preview it finishes; otherwise it resets palette, blur, HDR and
	 * marks and goes back to the live camera.
	 */
	private void previewBack() {
		if (mPalette) {
			mPalette = false;
			initPalette();
		}
		if (status == 1) {
			if (hasSharePreview) {
				ImageMerger.getInstance().clearSelectedImgUri();
                finish();
			} else {
				// Filter 186 is refused in camera mode, so it is swapped for the default before
				// returning, with a hint toast.
				if (mCurrentID == 186) {
					mCurrentID = 100;
					mCurrentIndex = 0;
					mCurrentFrameModel = 0;
					setGallery(0);
					showToast(R.string.hint_realtime_not_support_text);
				}
				// Hides the mark controls. The GONE first argument also releases the sticker view.
				setMarkView(View.GONE, View.INVISIBLE, View.INVISIBLE);
				// Parameters are cleared only when the front camera is active.
				if (MyCameraHolder.instance().ismCameraFront()){
					MyCameraHolder.instance().getCameraParameters().clearParameters();
				}
				// palette
				if ((processSaturation != 50)
						|| (processBrightness != 50)
						|| (processContrast != 50)) {
					initPalette();
				}

				// blur mode
				MyCameraHolder.instance().getCameraParameters().setSupportBlur(-1);
				// Blur mode -1 is written to both the holder and the renderer so they agree when a
				// new shot is edited.
				previewTop.getRender().setBlurMode(-1);
				// hdr
				MyCameraHolder.instance().getCameraParameters().setHDR(false);
				previewTop.getRender().setHDROn(false);

				// initView must run before the state flags below, because it sets status to 0,
				// which the camera callbacks check.
				initView(0);
				_pictureTaken = PICTURE_TAKEN_ON;
				_autofocus = AUTOFOCUS_NONE;
				// clear background.
				previewTop.getRender().reset();
				mFocusRectangle.clear();
				// Reopens the camera and restarts the preview on the existing surface.
				resetCamera();
				setMyOrientationEventListener();
				if (mExif != null) {
					mExif = null;
				}
			}
		}
	}

	// mark
	protected void initMark(final boolean iseyelash) {
		// The flag is set immediately, but the button updates are posted to the UI handler.
		isEyelash = iseyelash;
		handPost(new Runnable() {
			@Override
			public void run() {
				if (isEyelash) {
					mVideoTopTitle.setCameraTop(1, 2, mCurrentID);
				}
				mImgMarkView.setCurrentID(mCurrentID);
				// Only the mark filter (151) clears the watermark layer and switches the six
				// buttons to the chosen asset set.
				if (mCurrentID == 151) {
					if (mMarkLayoutView != null){
						mMarkLayoutView.clear();
					}
				}
				if (mCurrentID == 151) {
					if (isEyelash) {
						eyelash.setSelected(true);
						blush.setSelected(false);
						for (int i = 0; i < 6; i++) {
							_mark_btn[i].setSelected(false);
							_mark_btn[i].setBackgroundResource(_eyelash[i]);
						}
					} else {
						blush.setSelected(true);
						eyelash.setSelected(false);
						for (int i = 0; i < 6; i++) {
							_mark_btn[i].setSelected(false);
							_mark_btn[i].setBackgroundResource(_blush[i]);
						}
					}
				}
			}
		});
	}

	/**
	 * Any first argument other than GONE makes the sticker view VISIBLE, INVISIBLE included.
	 * Anything other than VISIBLE also resets the eyelash and blush choices, and GONE additionally
	 * releases the view.
	 */
	protected void setMarkView(final int imgMarkVisibility,
			final int markTopVisibility, final int markVisibility) {
		logger.debug("visable:" + imgMarkVisibility + " | " + markTopVisibility
				+ " | " + markVisibility);
		handPost(new Runnable() {
			@Override
			public void run() {
				if (mImgMarkView != null) {
					if (View.GONE == imgMarkVisibility) {
						mImgMarkView.setVisibility(imgMarkVisibility);
					} else {
						mImgMarkView.setVisibility(View.VISIBLE);
					}
				}
				if (_mark_top != null) {
					_mark_top.setVisibility(markTopVisibility);
				}
				if (_mark != null) {
					_mark.setVisibility(markVisibility);
				}
				if (imgMarkVisibility != View.VISIBLE) {
					mEyelashItem = 0;
					mBlushItem = 0;
					if (imgMarkVisibility == View.GONE) {
						mImgMarkView.released();
					}
				}
			}
		});
	}

	/**
	 * A maximum of 5 stickers. At 5 or more it shows a toast and returns true, which every add
	 * path checks first.
	 */
	public boolean isMarkItemFull() {
		boolean full = false;
		if ((mImgMarkView != null) && (mImgMarkView.getMarkSize() >= 5)) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.hint_charlet_add_limit_text),
					Toast.LENGTH_SHORT).show();
			full = true;
		}
		return full;
	}

	/**
	 * @disc add markitem from album
	 * @param id
	 * @param uri
	 */
	public void addMarkItemFromAlbum(String id, Uri uri) {
		// Adds an album image as an editable sticker, decoded at 320 and scaled so that its longer
		// side is half the view width.
		if (!isMarkItemFull()) {
			Bitmap bmp = AndroidUtil.getBitmapFromUri(uri, 320);
			if (bmp != null) {
				int w = mImgMarkView.getWidth();
				float x = w / 4.0f;
				float y = w / 4.0f;
				int bw = bmp.getWidth();
				int bh = bmp.getHeight();
				float scale;
				// Example: w 640 with a 320×160 image gives scale 640/320×0.5 = 1.0, y = 160×1.0/2
				// = 80 and x = 160. A 160×320 image gives x = 80 and y = 160.
				if (bw > bh) {
					scale = (float) w / bw * 0.5f;
					y = bh * scale / 2;
				} else {
					scale = (float) w / bh * 0.5f;
					x = bw * scale / 2;
				}
				Img img = new Img(id, 2, bmp, getResources(), x, y, scale,
						scale, 0.0f);
				mImgMarkView.addImg(img).enableEditMode(29);
				mImgMarkView.setCurrentSelectedTrue();
				mImgMarkView.postInvalidate();
			}
		}
	}

	/**
	 * @disc add markitem from app
	 * @param id
	 * @param path
	 */
	public void addMarkItem(String id, String path) {
		// Positions the new sticker by how many exist already, then shifts it 20 px diagonally per
		// existing sticker so that stacked stickers stay visible.
		if (!isMarkItemFull()) {
			int w = mImgMarkView.getWidth();
			// center
			float x = w / 2.0f, y = w / 2.0f;
			if (mImgMarkView != null) {
				// Count 0 keeps the centre; counts 1–4 pick the four quarter points. Example, w
				// 640 with 2 stickers: x = 320 + 160 = 480, y = 160, then +40 each, giving (520,
				// 200).
				switch (mImgMarkView.getMarkSize()) {
				case 1:
					x = w / 4.0f;
					y = w / 4.0f;
					break;
				case 2:
					x += w / 4.0f;
					y = w / 4.0f;
					break;
				case 3:
					x = w / 4.0f;
					y += w / 4.0f;
					break;
				case 4:
					x += w / 4.0f;
					y += w / 4.0f;
					break;
				default:
					break;
				}
			}
			// Scale relative to EFFECT_IMAGE_SIZE, doubled again when the sticker is added.
			float scale = ((float) w * (float) 2) / (float) ImageMerger.EFFECT_IMAGE_SIZE;
			mImgMarkView
					.addImg(id,
							2,
							path,
							x + (mImgMarkView != null ? (mImgMarkView
									.getMarkSize() * 20) : 0),
							y + (mImgMarkView != null ? (mImgMarkView
									.getMarkSize() * 20) : 0), scale * 2,
							scale * 2, 0f)
					.enableEditMode(29);
			mImgMarkView.setCurrentSelectedTrue();
			mImgMarkView.postInvalidate();
		}
	}

	/**
	 * @disc set markitem from app
	 * @param index
	 * @param path
	 */
	protected void setMarkItem(final int index, final String path) {
		if (!isMarkItemFull()) {
			// Only indexes 0–5 match a mark button; anything else is ignored.
			if (index < 0) {
				return;
			}
			if (index >= 6) {
				return;
			}
			handPost(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < 6; i++) {
						if (index == i) {
							_mark_btn[i].setSelected(true);
						} else {
							_mark_btn[i].setSelected(false);
						}
					}
					int w = mImgMarkView.getWidth();
					float scale = ((float) w * (float) 2)
							/ (float) ImageMerger.EFFECT_IMAGE_SIZE;
					// Eyelash adds two images, l and r, at (w/3, w/3) and (2w/3, w/3). The asset
					// names use the 1-based item number. Example: index 2 loads l3.png and r3.png.
					if (isEyelash) {
						mEyelashItem = index + 1;
						float x = w / 3.0f;
						float y = x;
						mImgMarkView.addImg("eyelash", 1,
								"mark/eyelash/l" + mEyelashItem + ".png", x, y,
								scale, scale, 0f);
						mImgMarkView.addImg("eyelash", 1,
								"mark/eyelash/r" + mEyelashItem + ".png",
								x + (x), y, scale, scale, 0f);
					} else {
						// Blush places one sticker at (w/2, 2w/3) at double scale, shifted 10 px
						// per existing sticker. It can be edited only outside the 151 mark filter.
						mBlushItem = index + 1;
						float x = w / 2;
						float y = ((float) w * (float) 2) / (float) 3;
						scale = scale * 2;
						Mark sticker = mImgMarkView
								.addImg("blush",
										2,
										path,
										x + (mImgMarkView != null ? (mImgMarkView
												.getMarkSize() * 10) : 0),
										y + (mImgMarkView != null ? (mImgMarkView
												.getMarkSize() * 10) : 0),
										scale, scale, 0f);
						if (mCurrentID != 151) {
							// 编辑
							if (sticker != null) {
								sticker.enableEditMode(29);
							}
						}
					}
					mImgMarkView.setCurrentSelectedTrue();
					mImgMarkView.postInvalidate();
				}
			});
		}
	}

	/**
	 * Current preview rotation in degrees. It is set by the front-camera orientation and cycled in
	 * 90° steps by setRendererRotate.
	 */
	private int rotateAngle = 0;
	/**
	 * Current mirror flag for the renderer, 1 or 0, set from the front-camera orientation.
	 */
	private int mirror = 0;

	/**
	 * Preview size cached when the parameters report none; mPreviewCallback uses it instead of
	 * querying the holder for every frame.
	 */
	private Camera.Size szPreview = null;

	/**
	 * Empty content hides the tip. Otherwise the tip is placed right-aligned, 10 px from the edge,
	 * with its bottom on the top of the video button.
	 */
	private void setTipRight(final String content) {
		if (TextUtils.isEmpty(content)) {
			mTip.setVisibility(View.INVISIBLE);
			mTip.setText(" ");
		} else {
			mTip.setVisibility(View.VISIBLE);
			mTip.setText(content);
			mTip.setBackgroundResource(R.drawable.media_tip2);
			// The top of the bottom bar plus the button's top gives the button's y in the root;
			// subtracting the tip's own height places it just above.
			int y = mRootBottom.getTop() + camera_video.getTop()
					- (mTip.getBottom() - mTip.getTop());
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp1.topMargin = y;
			lp1.rightMargin = 10;
			lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mTip.setLayoutParams(lp1);
		}
	}

	/**
	 * The tall bottom bar is used only in camera mode with the stored zoom toggle on; preview mode
	 * always uses the small height.
	 */
	public void setBootom(boolean mBottomBigState) {
		int h;
		if (status == 0) {
			if(mBottomBigState){
				h = bottomH;
			} else {
				h = smallBottomH;
			}
		} else {
			h = smallBottomH;
		}
		logger.debug("Bottom height :" + h + " status:" + status);
		 
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, h);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		mRootBottom.setLayoutParams(params);
		if (status == 0) {
			if(mBottomBigState){
				camera_video
						.setBackgroundResource(R.drawable.media_video_shot_big_selector);
				camera_shot
						.setBackgroundResource(R.drawable.media_camera_shot_big_selector);
				camera_big_flag.setVisibility(View.VISIBLE);
			} else {
				camera_video
						.setBackgroundResource(R.drawable.media_video_shot_selector);
				camera_shot
						.setBackgroundResource(R.drawable.media_camera_shot_selector);
				camera_big_flag.setVisibility(View.GONE);
			}
		} else {
			camera_big_flag.setVisibility(View.GONE);
		}
	}
	
	private void setGalleryMarginBottom() {
		handRemoveCallbacks(mGalleryMarginBottom);
		handPost(mGalleryMarginBottom);
	}

	/**
	 * Places the filter gallery scrollBottom px above the bottom edge, then makes it visible and
	 * reapplies the bottom bar height.
	 */
	private Runnable mGalleryMarginBottom = new Runnable() {
		@Override
		public void run() {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = scrollBottom;
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			mScrollView.setLayoutParams(lp);
			mScrollView.setVisibility(View.VISIBLE);
			setBootom(SharedDatabase.getInstance().isCameraBottomZoom());
		}
	};

	private void dowithBottomHeight() {
		boolean special = false;
		// These two resolutions use fixed pixel heights instead of the dimen resources.
		if ((mScreenWidth == 640 && mScreenHeight == 960)
				|| (mScreenWidth == 480 && mScreenHeight == 728)) {
			special = true;
		}

		topH = special ? 66 : getResources()
				.getDimensionPixelSize(R.dimen.video_top_height);
		smallBottomH = special ? CAMERA_BOTTOM_HEIGHT : getResources()
				.getDimensionPixelSize(R.dimen.video_bottom_height);
		// bottomH is the space left under the square preview. Example: 640×960 special gives 960 −
		// 640 − 66 = 254, and scrollBottom = 116 + (254 − 116)/2 = 185.
		bottomH = mScreenHeight - mScreenWidth - topH;
		scrollBottom = smallBottomH + (bottomH - smallBottomH) / 2;
		// wait until the gallery has been laid out, then place it
		new Thread(new Runnable() {
			// Polls every 100 ms, up to about 100 tries, until the gallery has been laid out, then
			// posts the placement.
			int num = 0;
			@Override	
			public void run() {
				do {
					scrollH = (mScrollView.getBottom() - mScrollView.getTop());
					if (scrollH > 0) {
						// Shrinks the small bar when top bar, gallery and small bar would not
						// leave a full square for the preview.
						if (mScreenHeight - topH - scrollH - smallBottomH < mScreenWidth) {
							smallBottomH = mScreenHeight - topH - scrollH
									- mScreenWidth;
						}
						// Centres the gallery in the band between the small and tall bar heights.
						// Example: 640×960 with a gallery of 80 gives 116 + (254 − 116 − 80)/2 =
						// 145.
						scrollBottom = smallBottomH + (bottomH - smallBottomH - scrollH) / 2;
					} else {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (num > 100) {
						break;
					}
					num++;
				} while (scrollH <= 0);
				setGalleryMarginBottom();
			}
		}).start();
	}
	
	private String showDesc = null, showDescImage = null;

	/**
	 * Tags 0–5 are the six mark buttons, 6 switches to eyelash and 7 to blush.
	 */
	private View.OnClickListener mMarkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v != null) {
				int i = (Integer) v.getTag();
				switch (i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					// The blush path is built from mBlushItem as it is at click time, before
					// setMarkItem updates it.
					setMarkItem(i, "mark/blush/" + mBlushItem + ".png");
					break;
				case 6:
					initMark(true);
					break;
				case 7:
					initMark(false);
					break;
				default:
					break;
				}
			}
		}
	};

	private void setButtons() {
		mRootBottom = (RelativeLayout) findViewById(R.id.camera_bottom);

		mTip = (TextView) findViewById(R.id.camera_tip);
		mTip.setVisibility(View.INVISIBLE);
		mTip.setText(" ");

		// watermark画面
		mMarkLayoutView = (MarkLayoutView) findViewById(R.id.view_water_mark);

		// mark button
		_mark_top = findViewById(R.id.mark_top);
		_mark = findViewById(R.id.mark);
		// Each mark button's tag is its index, which mMarkListener switches on.
		for (int i = 0; i < _mark_id.length; i++) {
			_mark_btn[i] = (ImageView) findViewById(_mark_id[i]);
			_mark_btn[i].setTag(i);
			_mark_btn[i].setOnClickListener(mMarkListener);
		}
		eyelash = (Button) findViewById(R.id.eyelash_btn);
		blush = (Button) findViewById(R.id.blush_btn);
		eyelash.setTag(6);
		eyelash.setOnClickListener(mMarkListener);
		blush.setTag(7);
		blush.setOnClickListener(mMarkListener);
		// Mark controls start hidden but not released.
		setMarkView(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
		camera_file_image = findViewById(R.id.camera_file_image);
		camera_file = findViewById(R.id.camera_file);
		camera_shot = findViewById(R.id.camera_shot);
		camera_big_flag = findViewById(R.id.camera_big_flag);
		camera_video = findViewById(R.id.camera_video);
		preview_back = findViewById(R.id.preview_back);
		preview_next = findViewById(R.id.preview_next);
		preview_bottom = findViewById(R.id.preview_bottom);
		popupView = findViewById(R.id.my_preview_popup);
		

		mScrollView = findViewById(R.id.camera_gallery_scroll);
		// The gallery stays invisible until dowithBottomHeight has placed it.
		mScrollView.setVisibility(View.INVISIBLE);
		
		setBootom(SharedDatabase.getInstance().isCameraBottomZoom());
		dowithBottomHeight();
		
		camera_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (status == 0) {
					CameraParameters parameters = MyCameraHolder.instance()
							.getCameraParameters();
					// Opens the video screen only if the camera reports video support, then closes
					// this screen through cameraBack; otherwise it shows a message.
					if (parameters.isSupportVideo()) {
						Intent intent = new Intent(ZalraNoCameraActivity.this,
								VideoFragment.class);
						intent.putExtra("FromAdvStatus", mFromAdvStatus);
						intent.putExtra("advTag", sTagFromAdv);
						startActivity(intent);
						cameraBack();
					} else {
						showConfDialog(
								null,
								getResources().getString(
										R.string.value_camera_support_40),
								getResources().getString(
										R.string.TKN_button_ok), null, null,
								null);
					}
				}
			}
		});

		initView(status);
		initViewOfVoice();
		
		// Tapping the bottom bar in camera mode flips the stored tall/short setting and applies
		// it.
		mRootBottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (status == 0) {
					boolean mBottomBigState = SharedDatabase.getInstance().isCameraBottomZoom();
					if(mBottomBigState){
						mBottomBigState = false;
					} else {
						mBottomBigState = true;
					}
					SharedDatabase.getInstance().setCameraBottomZoom(mBottomBigState);
					setBootom(mBottomBigState);
				}
			}

		});
		preview_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While playback dims the screen, back only stops playback; with the palette open
				// it does nothing.
				if (isLayoutDimmed() && mPlayButton != null) {
					mPlayButton.stopPlaying();
				} else {
					if (!mPalette) {
						previewBack();
					}
				}
			}

		});
		preview_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A locked filter shows its task description instead of saving.
				if(effectOption.isLockedByIndex(mCurrentIndex)){
					showTaskDesc(effectOption.getTaskDescByIndex(mCurrentIndex));
				} else {
					ImageManager.getInstance().clearPrepareTasks();
					if (!mPalette && status == 1) {
						next();
					}
				}
			}
		});
		camera_shot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (status == 0) {
					autoFocus();
				}
			}
		});
		camera_file.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The album is opened only when shooting is ON. Shooting is set OFF and the camera
				// released first, so nothing fires while the album is showing.
				if (status == 0 && _pictureTaken == PICTURE_TAKEN_ON) {
					_pictureTaken = PICTURE_TAKEN_OFF;
					MyCameraHolder.instance().release();
					pauseSensorManager();
					setPhotoFrameOn(false);
					_pause = true;
					// Stores the advert effect so that it is re-applied to the picked image.
					if (mFromAdvStatusTmp > 0) {
						SharedDatabase.getInstance()
								.setValueForAdvForCameraEffect(
										String.valueOf(mFromAdvStatusTmp));
					}
					gotoAlbum();
				}
			}
		});
		// Shows the video-mode tip once: the stored flag is cleared at once, and the tip shows
		// from 0.5 s to 3 s.
		if ((status == 0) && (mFromAdvStatus != 100)
				&& SharedDatabase.getInstance().isVideoCameraTip()) {
            SharedDatabase.getInstance().setVideoCameraTip(false);
			if (MyCameraHolder.instance().getCameraParameters()
					.isSupportVideo()) {
				handPostDelayed(new Runnable() {
					@Override
					public void run() {
						setTipRight(getResources().getString(
								R.string.TKN_tip_video_model));
					}
				}, 500);
				handPostDelayed(new Runnable() {
					@Override
					public void run() {
						setTipRight(null);
					}
				}, 3000);
			}
		}
	}

	/**
	 * Sets status and switches the controls between camera mode (0) and edit mode (1). Other
	 * values only set status.
	 */
	private void initView(int newStatus) {
		status = newStatus;
		if (newStatus == 0) {
			setZoom();
			mVideoTopTitle.setTopViewBtn(0, backLisenter,
					flashLisenter, changeLisenter, null, null);
			camera_file.setVisibility(View.VISIBLE);
			
			try {
				// The last album thumbnail becomes the album button's image; any failure,
				// including OutOfMemoryError, is logged and the old image kept.
				Bitmap tmp = FileUtil.getLastAlbumThumbnail(this);
				if ((tmp != null)) {
					((ImageView) camera_file_image).setImageBitmap(tmp);
				} else {
					((ImageView) camera_file_image)
							.setImageResource(R.drawable.camera_file);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError oe) {
				oe.printStackTrace();
			}
			if ((mBmpLastAlBumThumbnail != null)
					&& !mBmpLastAlBumThumbnail.isRecycled()) {
				mBmpLastAlBumThumbnail.recycle();
				mBmpLastAlBumThumbnail = null;
			}
			camera_video.setVisibility(View.VISIBLE);
			camera_shot.setVisibility(View.VISIBLE);
			preview_bottom.setVisibility(View.GONE);
			if (popupView != null){
				popupView.setVisibility(View.GONE);
			}
			if (chartlet != null) {
				chartlet.dispareChartletBoard();
			}
			if (mMarkLayoutView != null){
				mMarkLayoutView.clear();
			}
			setBootom(SharedDatabase.getInstance().isCameraBottomZoom());
		} else if (newStatus == 1) {
			// Mark filter 151 shows the eyelash controls; any other filter loads its watermarks.
			if (mCurrentID == 151) {
				initMark(true);
			} else {
				setWaterMark();
			}
			setBootom(false);
			// In edit mode the title slots hold margin, palette, blur, HDR and sticker actions in
			// place of back, flash and camera switch.
			mVideoTopTitle.setTopViewBtn(1,
					marginListener, paletteListener, blurListener, hdrListener, logoListener);
			camera_file.setVisibility(View.GONE);
			((ImageView) camera_file_image)
					.setImageResource(R.drawable.camera_file);
			camera_shot.setVisibility(View.GONE);
			camera_big_flag.setVisibility(View.GONE);
			camera_video.setVisibility(View.GONE);
			preview_bottom.setVisibility(View.VISIBLE);
			if (popupView != null){
				popupView.setVisibility(View.GONE);
			}
			if (chartlet != null) {
				chartlet.dispareChartletBoard();
			}
			setZoom();

			// palette
			if ((my_preview_saturation == null)
					|| (my_preview_brightness == null)
					|| (my_preview_contrast == null)) {
				// The palette controls are looked up and wired once, the first time edit mode
				// needs them.
				popupCancel = findViewById(R.id.my_preview_effect_cancel_btn);
				popupOK = findViewById(R.id.my_preview_effect_ok_btn);
				my_preview_saturation = (SeekBar) findViewById(R.id.my_preview_saturation);
				my_preview_brightness = (SeekBar) findViewById(R.id.my_preview_brightness);
				my_preview_contrast = (SeekBar) findViewById(R.id.my_preview_contrast);
				saturationValue = (TextView) findViewById(R.id.text_preview_saturation);
				brightnessValue = (TextView) findViewById(R.id.text_preview_brightness);
				contrastValue = (TextView) findViewById(R.id.text_preview_contrast);
				my_preview_saturation.setOnSeekBarChangeListener(this);
				my_preview_brightness.setOnSeekBarChangeListener(this);
				my_preview_contrast.setOnSeekBarChangeListener(this);
				initPalette();

				popupCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mPalette) {
							initPalette();
						}
					}
				});

				popupOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mPalette) {
							mPalette = false;
							setPalette();
						}
					}
				});
			}
		}
	}

	private View.OnClickListener backLisenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            cameraBack();
		}
	};
	private void cameraBack() {
		if (hasSharePreview) {
			ImageMerger.getInstance().clearSelectedImgUri();
		}
		// Deletes the temporary image unless the stored setting keeps pictures on the device.
		deleteCurrentBitmapIfNeed();
        // Finishes with RESULT_OK and command 0, then hides and releases the mark views.
        setResult(RESULT_OK);
		backView(0);
		setMarkView(View.GONE, View.GONE, View.GONE);
		if (mMarkLayoutView != null){
			mMarkLayoutView.clear();
		}
	}
    
    private void deleteCurrentBitmapIfNeed(){
		if(!SharedDatabase.getInstance().isPic2Native()){
			if ((ImageMerger.getInstance().getSelectedImgUri() != null) ){
				ImageMerger.delelteBitmap(ImageMerger.getInstance().getSelectedImgUri());
			}
		}
    }

	private final void backView(int cmd) {
		Program.getInstance().setSystemCameraUri(null);
		// The command is passed to the next screen through the static AddPlaceModel._command
		// field.
		AddPlaceModel._command = cmd;
		finish();
	}

	private void setGallery(int index) {
		// EffectOption is created once; later calls only reset it to the given index and the
		// current delete state.
		if (effectOption == null) {
			effectOption = new EffectOption(this, R.id.camera_gallery_scroll,
					R.id.camera_frame, effect_option, effect_option_long,
					effect_option_delete);
		}
		effectOption.reset(this, effect_option, index, deleteState, false);
	}

	private View.OnClickListener flashLisenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (status == 0) {
				if (_pictureTaken == PICTURE_TAKEN_ON) {
					// Flash cycles only on the back camera with shooting ON. In edit mode the same
					// button rotates the image.
					if (!MyCameraHolder.instance().ismCameraFront()) {
						CameraParameters parameters = MyCameraHolder.instance()
								.getCameraParameters();
						if (parameters.isSupportFlash()) {
							parameters.nextFlashMode();
							mVideoTopTitle.setCameraTop(0, 1, mCurrentID);
							MyCameraHolder.instance().setFlash();
						}
					}
				}
			} else if (status == 1) {
				setRendererRotate();
			}
		}

	};

	/*
	 * deleteState
	 */
	private boolean deleteState = false;
	/*
	 * palette
	 */
	private boolean mPalette = false;
	/*
	 * palette
	 */
	private SeekBar my_preview_saturation, my_preview_brightness,
			my_preview_contrast;

	private void initViewOfVoice() {
		mRecordButtonLayout = (RelativeLayout) findViewById(R.id.zalrano_camera_real_record_layout);
		// Voice recording is offered only for camera 0.
		if (mCameraID == 0) {
			mRecordButtonLayout.setVisibility(View.VISIBLE);
		} else {
			mRecordButtonLayout.setVisibility(View.GONE);
		}
		mRecordButton = (RecordButton) findViewById(R.id.zalrano_camera_real_record_button);
		mPlayButton = (PlayButton) findViewById(R.id.zalrano_camera_real_play_button);
		mAmplitudeLevelViews = new View[] {
				findViewById(R.id.zalrano_camera_real_mic_amplitude_level_one_imageview),
				findViewById(R.id.zalrano_camera_real_mic_amplitude_level_two_imageview),
				findViewById(R.id.zalrano_camera_real_mic_amplitude_level_three_imageview),
				findViewById(R.id.zalrano_camera_real_mic_amplitude_level_four_imageview),
				findViewById(R.id.zalrano_camera_real_mic_amplitude_level_five_imageview),
				findViewById(R.id.zalrano_camera_real_mic_amplitude_level_six_imageview),
				findViewById(R.id.zalrano_camera_real_mic_amplitude_level_seven_imageview),
				findViewById(R.id.zalrano_camera_real_mic_amplitude_level_eight_imageview),
				findViewById(R.id.zalrano_camera_real_mic_amplitude_level_nine_imageview) };
		mDimLayout = (RelativeLayout) findViewById(R.id.zalrano_camera_real_dim_layout);
		mDimLayoutOfBottom = findViewById(R.id.zalrano_camera_real_dim_bottom_part);
		mDimLayoutOfTop = (RelativeLayout) findViewById(R.id.zalrano_camera_real_dim_top_part);
		mDimLayoutCenter = (RelativeLayout) findViewById(R.id.zalrano_camera_real_dim_for_preview_center_layout);
		mRecordStatusLayout = (RelativeLayout) findViewById(R.id.zalrano_camera_real_amplitude_layout_total);
		mAmplitudeLevelLayout = (LinearLayout) findViewById(R.id.zalrano_camera_real_mic_amplitude_layout);
		mPlayPorgressbar = (ProgressBar) findViewById(R.id.zalrano_camera_play_progressbar);
		mRecordingTimeText = (TextView) findViewById(R.id.zalrano_camera_real_recroding_time_textview);
		mStopPlayButton = (Button) findViewById(R.id.zalrano_camera_real_playing_stop_button);
		mStopPlayButton.setClickable(false);
		// Tapping the dimmed area stops playback.
		mDimLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPlayButton.stopPlaying();
			}
		});

		mRecordButton.setFileName(com.zalrano.voice.Settings.mFileName);
		// Seconds limit from stored settings. onRecordTimeChanged counts down during the last 10
		// of them.
		mRecordButton.setRecordMaxTime(MAX_VOICE_TIME);
		mRecordButton.setOnRecordActionChangedListener(new RecordButton.IOnRecordActionStatusChangedListener() {
			@Override
			public void onRecording(RecordButton recordButton) {
				dimLayout(DIM_MODEL_RECORDING);
				setVoiceButton(VOICE_BUTTON_STATUS_RELEASE_TO_FINISH, -1);
			}

			@Override
			public void onRecordFished(RecordButton recordButton) {
				// Recordings of 1000 ms or less are discarded with a toast; longer ones become
				// playable.
				if (mRecordButton.getRecordTime(true) > 1000) {
					setVoiceButton(VOICE_BUTTON_STATUS_CLICK_TO_PLAY,
							mRecordButton.getRecordingTime());
					mPlayButton.setFileName(mRecordButton.getRecordFilePath());
					undimLayout();
				} else {
					setVoiceButton(VOICE_BUTTON_STATUS_HOLD_TO_RECORD, -1);
					showToast(R.string.TKN_voice_record_time_too_short);
					mRecordButton.cancelRecord();
					undimLayout();
				}
			}

			@Override
			public void onIdle(RecordButton recordButton) {
				setVoiceButton(VOICE_BUTTON_STATUS_HOLD_TO_RECORD, -1);
				undimLayout();
			}

			@Override
			public void onError(RecordButton recordButton) {
				setVoiceButton(VOICE_BUTTON_STATUS_HOLD_TO_RECORD, -1);
				undimLayout();
			}
		});
		mRecordButton
				.setRecordingFrameUpdateListener(new RecordButton.IOnRecordingFrameUpdateListener() {
					@Override
					public void onVioceAmplitudeChanged(int amplitude) {
						setAmplitudeLevel(amplitude);
					}

					@Override
					public void onRecordTimeChanged(int time) {
						// Example: with MAX_VOICE_TIME 30, time 25 is past 20, so the text shows 5
						// remaining; time 15 shows the elapsed 15.
						if (time > (MAX_VOICE_TIME - 10)) {
							mRecordingTimeText.setText(String.format(
									getResources()
											.getString(
													R.string.TKN_voice_format_recoring_time_minites_left),
									(MAX_VOICE_TIME - time)));
						} else {
							mRecordingTimeText.setText(String.format(
									getResources().getString(
											R.string.TKN_voice_format_recoring_time),
									time));
						}
					}

					@Override
					public void onRecordFrameStart() {

					}

					@Override
					public void onRecordFrameFinish(int totalTime,
							boolean isFromError) {
						mRecordingTimeText.setText("");
					}
				});
		// The player is pointed at the recorder's output path before any recording exists.
		mPlayButton.setFileName(mRecordButton.getRecordFilePath());
		mPlayButton.setPlayProgressBar(mPlayPorgressbar);
		mPlayButton.setTouchEventToDefault(true);
		mPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLayoutDimmed()) {
					mPlayButton.stopPlaying();
				} else {
					// Tapping a finished note opens the delete/play/re-record menu.
					showDialog(DIALOG_VOICE_CONFIRM);
				}
			}
		});
		mPlayButton
				.setOnPlayActionChangedListener(new PlayButton.IOnPlayActionStatusChangedListener() {

					@Override
					public void onPlaying(PlayButton playButton) {
						dimLayout(DIM_MODEL_PLAYING);
					}

					@Override
					public void onPlayStoped(PlayButton playButton) {
						undimLayout();
					}

					@Override
					public void onPlayPreparing(PlayButton playButton) {

					}

					@Override
					public void onPlayPaused(PlayButton playButton) {

					}

					@Override
					public void onIdle(PlayButton playButton) {

					}

					@Override
					public void onError(PlayButton playButton) {
						undimLayout();
					}
				});
		setVoiceButton(VOICE_BUTTON_STATUS_HOLD_TO_RECORD, 0);
	}

	/**
	 * Recording dims only the top part and disables back and next; playing dims the whole layout,
	 * makes it clickable to stop, and shows the stop button.
	 */
	private void dimLayout(int dimModel) {
		iCurrentDimModel = dimModel;
		if (dimModel == DIM_MODEL_RECORDING) {
			mDimLayout.setBackgroundColor(Color.TRANSPARENT);
			mDimLayoutOfTop.setBackgroundColor(0x88000000);
			mDimLayoutOfBottom.setBackgroundColor(Color.TRANSPARENT);
			mDimLayout.setClickable(false);
			mDimLayoutOfTop.setClickable(true);
			mDimLayoutOfBottom.setClickable(false);
			preview_back.setClickable(false);
			preview_next.setClickable(false);
			mRecordStatusLayout.setVisibility(View.VISIBLE);
			mAmplitudeLevelLayout.setVisibility(View.VISIBLE);
			mRecordingTimeText.setVisibility(View.VISIBLE);
			mStopPlayButton.setVisibility(View.GONE);
			mDimLayout.setVisibility(View.VISIBLE);
			mDimLayoutCenter.setVisibility(View.VISIBLE);
		} else if (dimModel == DIM_MODEL_PLAYING) {
			mDimLayout.setBackgroundColor(0x88000000);
			mDimLayoutOfTop.setBackgroundColor(Color.TRANSPARENT);
			mDimLayoutOfBottom.setBackgroundColor(Color.TRANSPARENT);
			mDimLayout.setClickable(true);
			mDimLayoutOfBottom.setClickable(false);
			mDimLayoutOfTop.setClickable(false);
			mRecordStatusLayout.setVisibility(View.GONE);
			mAmplitudeLevelLayout.setVisibility(View.GONE);
			mRecordingTimeText.setVisibility(View.GONE);
			mStopPlayButton.setVisibility(View.VISIBLE);
			mDimLayout.setVisibility(View.VISIBLE);
			mDimLayoutCenter.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Restores the layout from the current dim mode.
	 */
	private void undimLayout() {
		// Undoes only what the current dim mode changed, then returns to DIM_MODEL_NONE.
		if (iCurrentDimModel != DIM_MODEL_NONE) {
			if (iCurrentDimModel == DIM_MODEL_RECORDING) {
				preview_back.setClickable(true);
				preview_next.setClickable(true);
				mAmplitudeLevelLayout.setVisibility(View.GONE);
				mRecordingTimeText.setVisibility(View.GONE);
				mDimLayout.setVisibility(View.GONE);
				mDimLayoutCenter.setVisibility(View.GONE);
			} else if (iCurrentDimModel == DIM_MODEL_PLAYING) {
				mDimLayout.setVisibility(View.GONE);
				mDimLayoutCenter.setVisibility(View.GONE);
			}
		}
		iCurrentDimModel = DIM_MODEL_NONE;
	}

	/**
	 * 
	 * @return Whether the layout is dim or not.
	 */
	private boolean isLayoutDimmed() {
		return (iCurrentDimModel != DIM_MODEL_NONE);
	}

	/**
	 * 
	 * @param level
	 *            number 1--9
	 */
	private void setAmplitudeLevel(int level) {
		// Shows the first level bars. Example: level 4 shows views 0–3 and hides 4–8; 0 or less
		// hides all nine.
		for (int i = 0; i < 9; i++) {
			if (i <= (level - 1)) {
				mAmplitudeLevelViews[i].setVisibility(View.VISIBLE);
			} else {
				mAmplitudeLevelViews[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * value is used only for CLICK_TO_PLAY, where it is formatted into the play button text.
	 */
	private void setVoiceButton(int voiceStatus, int value) {
		switch (voiceStatus) {
		case VOICE_BUTTON_STATUS_HOLD_TO_RECORD:
			mRecordButton.setVisibility(View.VISIBLE);
			mPlayButton.setVisibility(View.GONE);
			mRecordButton.setText(getResources().getString(
					R.string.TKN_voice_text_record_hold_to_record));
			mRecordButton
					.setBackgroundResource(R.drawable.icon_record_hold_to_start);
			mRecordButton.setTextColor(Color.BLACK);
			break;
		case VOICE_BUTTON_STATUS_RELEASE_TO_FINISH:
			mRecordButton.setVisibility(View.VISIBLE);
			mPlayButton.setVisibility(View.GONE);
			mRecordButton.setText(getResources().getString(
					R.string.TKN_voice_text_record_release_to_finish));
			mRecordButton
					.setBackgroundResource(R.drawable.icon_record_release_to_finish);
			mRecordButton.setTextColor(Color.WHITE);
			break;
		case VOICE_BUTTON_STATUS_CLICK_TO_PLAY:
			mRecordButton.setVisibility(View.GONE);
			mPlayButton.setVisibility(View.VISIBLE);
			mPlayButton
					.setText(String.format(getResources().getString(
							R.string.TKN_voice_format_has_record), value));
			break;
		default:
			break;
		}
	}

	private void gotoAlbum() {
		// Camera 0 returns to request 101 (crop, then 103); other cameras use 107.
		if (mCameraID != 0) {
			AndroidUtil.gotoAlbumView(this, 107);
		} else {
			AndroidUtil.gotoAlbumView(this, 101);
		}
	}

	private View.OnClickListener changeLisenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (status == 0 && _pictureTaken == PICTURE_TAKEN_ON) {
				CameraParameters parameters = MyCameraHolder.instance()
						.getCameraParameters();
				// Switching requires the camera to report a front camera. Parameters and focus
				// state are cleared, and the camera is reset through change_camera_runnable.
				if (parameters.isSupportCameraFront()) {
					MyCameraHolder.instance().changeCameraFront();
					MyCameraHolder.instance().getCameraParameters().clearParameters();
					clearFocusState();
					if (MyCameraHolder.instance().ismCameraFront()) {
						closeZoomView();
						mVideoTopTitle.setCameraTop(0, 1, mCurrentID);
					} 
					handPost(change_camera_runnable);
				}
			} else if (status == 1) {
				// In edit mode this slot toggles the palette popup.
				if (!mPalette) {
					mPalette = true;
					setPalette();
				} else {
					mPalette = false;
					setPalette();
				}
			}
		}
	};
	// 加速度传感器是否已注册
	private boolean hasRegisterSuccess = false;

	/**
	 * gallery
	 */
	private View mScrollView;
	/**
	 * Gallery layout heights in pixels, computed in dowithBottomHeight and read by setBootom and
	 * mGalleryMarginBottom.
	 */
	private int scrollH = 0, scrollBottom = 0, bottomH = 0,
			smallBottomH = 0, topH = 0;
	
	private View.OnClickListener logoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles the sticker board, closing the palette when it opens, and clears the stored
			// "new" badge.
			if(chartlet.isVisibility()){
				chartlet.dispareChartletBoard();
			} else {
				chartlet.showChartletBoard();
				if(mPalette){
					mPalette = false;
					setPalette();
				}
			}
			if (mVideoTopTitle != null) {
				SharedDatabase.getInstance().setDB("icon_new_chartlet", false);
				mVideoTopTitle.setNew(false);
			}
		}
	};
	
	private View.OnClickListener hdrListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (status != 0) {
				CameraParameters parameters = MyCameraHolder.instance().getCameraParameters();
				// The flag is flipped on the UI thread; the GL-thread runnable reads it back, so
				// the renderer gets the new value.
				parameters.setHDR(!parameters.isHDR());
				
				mVideoTopTitle.setCameraTop(1, 3, mCurrentID);
				previewTop.queueEvent(new Runnable() {
					@Override
					public void run() {
						boolean bOn = MyCameraHolder.instance().getCameraParameters().isHDR();
						previewTop.getRender().setHDROn(bOn);
					}
				});
				previewTop.requestRender();
			}
		}
	};

	private View.OnClickListener blurListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (status != 0) {
				// Blur is skipped for the mark filter and while stickers can be dragged.
				if (mCurrentID != 151) {
					if (!mImgMarkView.hasDraggable()) {
						nextBlur();
						mVideoTopTitle.setCameraTop(1, 2, mCurrentID);
						previewTop.queueEvent(new Runnable() {
							@Override
							public void run() {
								int blur = MyCameraHolder.instance().getCameraParameters().getSupportBlur();
								previewTop.getRender().setBlurMode(blur);
								// Blur modes 0 and 1 show the blur-start effect; -1 does not.
								if (blur == 0 || blur == 1) {
									previewTop.showBlurBegin();
								}
							}
						});
						previewTop.requestRender();
					}
				}
			}
		}
	};

	private View.OnClickListener paletteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (status == 1) {
				if (!mPalette) {
					// Opening the palette closes the sticker board first, so only one panel shows
					// at a time.
					if(chartlet.isVisibility()){
						chartlet.dispareChartletBoard();
					}
					mPalette = true;
					setPalette();
				} else {
					mPalette = false;
					setPalette();
				}
			}
		}
	};

	private View.OnClickListener marginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Allowed in edit mode or in camera mode with shooting ON.
			if (status == 1
					|| (status == 0 && _pictureTaken == PICTURE_TAKEN_ON)) {
                CameraParameters parameters = MyCameraHolder.instance().getCameraParameters();
                parameters.setMargin(!parameters.isMargin());
				// Reapplies the frame: for frame models other than -1, 1 and 2 it follows the new
				// margin flag.
				setPhotoFrameOn(isPhotoFrame(mCurrentFrameModel));
				mVideoTopTitle.setCameraTop(1, 0, mCurrentID);
			}
		}
	};

	/*
	 * filter gallery
	 */
	private View.OnClickListener effect_option = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (effectOption != null) {
				// The tag is the gallery index. A click clears the advert effect carry-over, and
				// filter 186 is refused in camera mode.
				int index = (Integer) v.getTag();
				mFromAdvStatusTmp = 0;
				if (effectOption.getCurrentIndexID(index) == 186 && status == 0) {
					showToast(R.string.hint_realtime_not_support_text);
				} else {
					setRender(index);
				}
			}
		}
	};

	private View.OnLongClickListener effect_option_long = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// A long click enters delete mode once and redraws the gallery with delete buttons.
			if (effectOption != null && !deleteState) {
				deleteState = true;
				effectOption.setGallerySelection(mCurrentIndex, deleteState,
						effect_option_delete);
			}
			return true;
		}
	};

	private View.OnClickListener effect_option_delete = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (effectOption != null) {
				// Here the tag is the filter id, not the index. After deletion the server is told,
				// and the screen resets to filter 100 at index 0 with delete mode off.
				int id = (Integer) v.getTag();
				if (effectOption.isDelete(id)) {
					effectOption.deleteFilter(false, id);
					ServiceModel.getInstance().v2_user_filteroperation(
							String.valueOf(id), "delete");
					mCurrentID = 100;
					mCurrentFrameModel = 0;
					mCurrentIndex = 0;
					setGallery(0);
					setRendererMode(100);
					deleteState = false;
					effectOption.setGallerySelection(mCurrentIndex,
							deleteState, effect_option_delete);
				}
			}
		}
	};

	private Runnable _flushsreen = new Runnable() {
		@Override
		public void run() {
			setRendererMode(mCurrentID);
		}
	};

	/**
	 * Opens the filter market and releases the gallery; onActivityResult rebuilds it.
	 */
	private void gotoFilterMarket() {
		Intent intent = new Intent(this, FilterMarketActivity.class);
		intent.putExtra("isvideo", false);
		startActivityForResult(intent, ACTIVITY_REQUEST_CODE_FILTER_MARKET);
		if (effectOption != null) {
			effectOption.released();
		}
	}

	/**
	 * Set GL
	 */
	private final void setRender(int index) {
		// Ignored while the palette is open. In delete mode a click only leaves delete mode. Id 99
		// opens the market, and an id equal to the current one does nothing.
		logger.debug("setRender:" + index + mPalette + " " + status);
		if (!mPalette) {
			if (deleteState) {
				deleteState = false;
				effectOption
						.setGallerySelection(mCurrentIndex, deleteState, effect_option_delete);
			} else {
				int id = effectOption.getCurrentIndexID(index);
				logger.debug("setRender id:" + id + " mCurrentID:" + mCurrentID);
				if (id == 99) {
					gotoFilterMarket();
				} else {
					if (mCurrentID != id) {
						mCurrentIndex = index;
						effectOption.setGallerySelection(index, deleteState,
								effect_option_delete);

						// The frame model is read before setRendererMode so that its queued
						// runnable uses the new frame.
						mCurrentFrameModel = effectOption.getPhotoFrameModel(false,
								id);
						logger.debug("setRender mCurrentFrameModel:"
								+ mCurrentFrameModel);
						setRendererMode(id);
						
					}

				}
			}
		}
	}

	/**
	 * Queues the filter switch on the GL thread: it sets mCurrentID, updates marks and watermarks,
	 * then applies either the newer filter data or the legacy path set, followed by the current
	 * palette. Description dialogs are shown on the UI thread right after queuing.
	 */
	private final void setRendererMode(final int mode) {
		previewTop.queueEvent(new Runnable() {
			@Override
			public void run() {
				// In edit mode, leaving the mark filter refreshes the title bar, posted because
				// this runs on the GL thread.
				if (1 == status) {
					if (mCurrentID == 151) {
						handPost(new Runnable() {
							@Override
							public void run() {
								mVideoTopTitle.setCameraTop(1, 2, mCurrentID);
							}
						});
					}
				}
				mCurrentID = mode;
				if (mCurrentID == 151) {
					if (status != 0) {
						initMark(true);
					}
				} else {
					setMarkView(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
					previewTop.getRender().setWatermarkOn(false);
					setWaterMark();
				}
				logger.debug("setRender mCurrentId:" + mCurrentID + " | " + mCurrentFrameModel);
				// Filters with FilterNewData use doFilter; any other filter falls back to setMode
				// with the individual resource paths.
				FilterNewData newData = effectOption.getFilterNewData(false, mCurrentID);
				if(newData != null){
					previewTop.getRender().doFilter(mode,
							newData,
							effectOption.getPhotoFramePath(false, mCurrentID),
							isPhotoFrame(mCurrentFrameModel));
				} else {
					previewTop.getRender().setMode(
							mode,
							effectOption.getRenderPath(false, mCurrentID),
							effectOption.getVignettePath(false, mCurrentID),
							effectOption.hasVignette(mCurrentID),
							isPhotoFrame(mCurrentFrameModel),
							effectOption.getPhotoFramePath(false, mCurrentID),
							effectOption.getColorMatrix(mCurrentID),
							effectOption.getColorMatrixPass(mCurrentID));
				}
				previewTop.getRender().setPalette(processSaturation,
						processBrightness, processContrast);
			}
		});
		previewTop.requestRender();
		// Description state 1 shows text only; state 2 shows text with an image.
		if(effectOption.getShowDescState(false, mode) == 1){
			showDescriptionDialog(effectOption.getShowCurrentDescription(false, mode));
		} else if(effectOption.getShowDescState(false, mode) == 2){
			showDescriptionDialogImage(effectOption.getShowCurrentDescription(false, mode), effectOption.getDescImagePath(false, mode));
		}
	}

	private final void setRendererRotate() {
		previewTop.queueEvent(new Runnable() {
			@Override
			public void run() {
				// Runs on the GL thread: 0 → 90 → 180 → 270 → 0.
				rotateAngle += 90;
				if (rotateAngle >= 360) {
					rotateAngle = 0;
				}
				previewTop.getRender().setRotateAngle(rotateAngle);
				previewTop.requestRender();
			}
		});
	}
	
	/**
	 * 
	 * @param bOn
	 */
	private void setPhotoFrameOn(final boolean bOn){
		previewTop.queueEvent(new Runnable() {
			@Override
			public void run() {
				previewTop.getRender().setPhotoFrameOn2(mCurrentID, bOn, effectOption.getPhotoFramePath(false, mCurrentID), false);
			}
		});
		previewTop.requestRender();
	}

	/**
	 * Remove-then-post keeps at most one pending re-apply of the current filter.
	 */
	private void flushOpenGLScreen() {
		handRemoveCallbacks(_flushsreen);
		handPost(_flushsreen);
	}

	/** --FROM ADV-- **/
	private void v2_device_thirdopen() {
		AddPlaceModel.getInstance().v2_device_thirdopen(mCurrentID, "0");
	}

	private void setWaterMark() {
		handPost(new Runnable() {
			@Override
			public void run() {
				// Watermarks load only in edit mode and only if the filter has any; otherwise the
				// watermark layer is cleared.
				if (1 == status && mMarkLayoutView != null) {
					WaterMarks marks = effectOption.getWaterMarks(false,
							mCurrentID, false);
					if (marks != null) {
						DisplayMetrics metrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(
								metrics);
						mMarkLayoutView.initView(ZalraNoCameraActivity.this,
								mCurrentID, marks, mScreenSize, mScreenSize,
								getHandler(), metrics);
					} else {
						mMarkLayoutView.clear();
					}
				} else {
					if (mMarkLayoutView != null) {
						mMarkLayoutView.clear();
					}
				}
			}
		});
	}

	private void initializeCameraParameters() {
		if (MyCameraHolder.instance().ismCameraFront()) {
			// Front-camera orientation table: 0 mirrors, 270 rotates 180 and mirrors, and 90, 180
			// or any other value does neither. The back camera always uses 0 and no mirror.
			int frontOrientation = SharedDatabase.getInstance().getCameraFrontOrientation();
			switch (frontOrientation) {
			case 0:
				rotateAngle = 0;
				mirror = 1;
				break;
			case 90:
				rotateAngle = 0;
				mirror = 0;
				break;
			case 180:
				rotateAngle = 0;
				mirror = 0;
				break;
			case 270:
				rotateAngle = 180;
				mirror = 1;
				break;
			default:
				rotateAngle = 0;
				mirror = 0;
				break;
			}
		} else {
			rotateAngle = 0;
			mirror = 0;
		}
		// Re-applies the current filter and the new rotation and mirror on the GL thread.
		previewTop.queueEvent(new Runnable() {
			@Override
			public void run() {
				previewTop.getRender().doFilter(mCurrentID,
						effectOption.getRenderPath(false, mCurrentID),
						effectOption.getVignettePath(false, mCurrentID),
						effectOption.hasVignette(mCurrentID),
						isPhotoFrame(mCurrentFrameModel),
						effectOption.getPhotoFramePath(false, mCurrentID),
						effectOption.getColorMatrix(mCurrentID),
						effectOption.getColorMatrixPass(mCurrentID));
				previewTop.getRender().setRotateAngle(rotateAngle);
				previewTop.getRender().setMirror(mirror);
			}
		});
	}
	private void initOpenGlState() {
		// Re-applies the current filter once the preview has started.
		if (mCurrentID >= 0) {
			setRendererMode(mCurrentID);
		}
	}

	private void clearOpenGLState() {
		// Only when a filter id above 0 is set, GL is switched to mode 100 with the resources for
		// index 0.
		if (mCurrentID > 0) {
			previewTop.queueEvent(new Runnable() {
				@Override
				public void run() {
					previewTop.getRender().setMode(
							100,
							effectOption.getRenderPath(false, 0),
							effectOption.getVignettePath(false, 0),
							effectOption.hasVignette(0),
							isPhotoFrame(0),
							effectOption.getPhotoFramePath(false, 0),
							effectOption.getColorMatrix(0),
							effectOption.getColorMatrixPass(0));
				}
			});
			previewTop.requestRender();
		}
	}

	private void setMyOrientationEventListener() {
		// Created once and re-enabled on each camera start; pauseSensorManager disables it.
		if (mOrientationEventListener == null) {
			mOrientationEventListener = new OrientationEventListener(this,
					SensorManager.SENSOR_DELAY_NORMAL) {
				@Override
				public void onOrientationChanged(int orientation) {
					// Buckets in degrees: [315, 360) and [0, 45) portrait normal, [225, 315)
					// landscape normal, [135, 225) portrait inverted, [45, 135) landscape
					// inverted. ORIENTATION_UNKNOWN (-1) matches none, so the last bucket is kept.
					if (orientation >= 315 || orientation < 45) {
						if (mCurrentOrientation != ORIENTATION_PORTRAIT_NORMAL) {
							mCurrentOrientation = ORIENTATION_PORTRAIT_NORMAL;
						}
					} else if (orientation < 315 && orientation >= 225) {
						if (mCurrentOrientation != ORIENTATION_LANDSCAPE_NORMAL) {
							mCurrentOrientation = ORIENTATION_LANDSCAPE_NORMAL;
						}
					} else if (orientation < 225 && orientation >= 135) {
						if (mCurrentOrientation != ORIENTATION_PORTRAIT_INVERTED) {
							mCurrentOrientation = ORIENTATION_PORTRAIT_INVERTED;
						}
					} else if (orientation < 135 && orientation >= 45) {
						if (mCurrentOrientation != ORIENTATION_LANDSCAPE_INVERTED) {
							mCurrentOrientation = ORIENTATION_LANDSCAPE_INVERTED;
						}
					}
				}
			};
		}

		if (mOrientationEventListener.canDetectOrientation()) {
			mOrientationEventListener.enable();
		}

	}

	private void setCameraParameter() {
		MyCameraHolder.instance().setCameraParameters();
		CameraParameters parameters = MyCameraHolder.instance().getCameraParameters();

		// initializeCameraParameters must follow setCameraParameters, because it reads which
		// camera is active.
		initializeCameraParameters();
		setZoom();

		mVideoTopTitle.setCameraTop(0, 1, mCurrentID);

		// The SurfaceView takes the camera's preview ratio, while the GL view stays square.
		if (parameters.hasPreviewSize()) {
			preview.setAspectRatio(parameters.getPreviewWidth(),
					parameters.getPreviewHeight());
			previewTop.setAspectRatio(mScreenSize, mScreenSize);
		} else {
			Camera.Size sz = MyCameraHolder.instance().getPreviewSize();
			szPreview = sz;
			preview.setAspectRatio(sz.width, sz.height);
			previewTop.setAspectRatio(mScreenSize, mScreenSize);
		}
	}

	/**
	 * Example: a phone held at 300° is landscape normal and gives 0; upright gives 90. An unset
	 * orientation (-1) gives 0.
	 */
	private int getRotation(int orientation) {
		int degrees = 0;
		switch (orientation) {
		case ORIENTATION_PORTRAIT_NORMAL:
			degrees = 90;
			break;
		case ORIENTATION_PORTRAIT_INVERTED:
			degrees = 270;
			break;
		case ORIENTATION_LANDSCAPE_INVERTED:
			degrees = 180;
			break;
		case ORIENTATION_LANDSCAPE_NORMAL:
			degrees = 0;
			break;
		}
		return degrees;
	}

	private void showFileError() {
		showToast(R.string.TKN_file_error);
		deleteCurrentBitmapIfNeed();
		backView(0);
	}

	private void showCameraError() {
		showToast(R.string.TKN_camera_error);
		deleteCurrentBitmapIfNeed();
		backView(0);
	}

	/**
	 * Integer ratio used as inSampleSize, with a floor of 1. Example: shorter side 2448 with size
	 * 640 gives 3; 500 gives 0, raised to 1.
	 */
	private int getCameraSampleFactor(int minpicSize, int size ){
		int sampleFactor = minpicSize / size;  
		if (sampleFactor < 1) {  
		    //The desired dimensions are small.
		    sampleFactor = 1;  
		}
		return sampleFactor;
	}

	private void clearFocusState() {
		mFocusRectangle.clearFocusState();
	}

	/**
	 * Pushes the current palette values to the renderer when a slider drag starts.
	 */
	final void startPalette() {
		previewTop.getRender().setPalette(processSaturation,
				processBrightness, processContrast);
		previewTop.requestRender();
	}

	final void stopPalette() {
		previewTop.getRender().setPalette(processSaturation,
				processBrightness, processContrast);
		previewTop.requestRender();
	}

	/*
	 * SeekBar.OnSeekBarChangeListener
	 */
	@Override
	public void onProgressChanged(SeekBar seekbar, int progress,
			boolean fromUser) {
		// camera
		if (status == 0) {
			if (mZoom == seekbar) {
				// The zoom value is applied as the slider moves, and each change restarts the
				// auto-hide timer.
				if(mZoom.getProgress() != progress){
					mZoom.setProgress(progress);
				}
				mZoomProcess = mZoom.getProgress();
				MyCameraHolder.instance().setZoomProgress(mZoomProcess);
				handRemoveCallbacks(mCameraZoom);
				handPostDelayed(mCameraZoom, CAMERA_ZOOM_TIME);
			}
		} else if (status == 1) {
			// Palette sliders only update the stored values and labels here; the renderer receives
			// them in onStartTrackingTouch and onStopTrackingTouch.
			if (seekbar == my_preview_saturation) {
				if(my_preview_saturation.getProgress() != progress){
					my_preview_saturation.setProgress(progress);
				}
				processSaturation = my_preview_saturation.getProgress();
				saturationValue.setText(String.valueOf(processSaturation));
			} else if (seekbar == my_preview_brightness) {
				if(my_preview_brightness.getProgress() != progress){
					my_preview_brightness.setProgress(progress);
				}
				processBrightness = my_preview_brightness.getProgress();
				brightnessValue.setText(String.valueOf(processBrightness));
			} else if (seekbar == my_preview_contrast) {
				if(my_preview_contrast.getProgress() != progress){
					my_preview_contrast.setProgress(progress);
				}
				processContrast = my_preview_contrast.getProgress();
				contrastValue.setText(String.valueOf(processContrast));
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
		// camera
		if (status == 0) {
			if (mZoom == seekbar) {
				mZoomProcess = mZoom.getProgress();
			}
		} else if (status == 1) {
			if (seekbar == my_preview_saturation) {
				processSaturation = my_preview_saturation.getProgress();
				saturationValue.setText(String.valueOf(processSaturation));
			} else if (seekbar == my_preview_brightness) {
				processBrightness = my_preview_brightness.getProgress();
				brightnessValue.setText(String.valueOf(processBrightness));
			} else if (seekbar == my_preview_contrast) {
				processContrast = my_preview_contrast.getProgress();
				contrastValue.setText(String.valueOf(processContrast));
			}
			// Called at drag start for every seek bar in edit mode.
			startPalette();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		// camera
		if (status == 0) {
			if (mZoom == seekbar) {
				MyCameraHolder.instance().setZoomProgress(mZoomProcess);
			}
		} else if (status == 1) {
			// Sends the final palette values when the drag ends.
			stopPalette();
		}
	}

	/*
	 * Dialog
	 */
	final int DIALOG_CAMERA_SETTING = 999;
	final int DIALOG_VOICE_CONFIRM = 998;
	final int DIALOG_CAMERA_DESCRIPTION = 997;
	final int DIALOG_CAMERA_DOWNLOAD = 996;
	/**
	 * Doubles as the request code for the keyboard activity.
	 */
	final int DIALOG_KEYBOARD_EVENT = 995;
	final int DIALOG_TESK_DESC = 994;
	final int DIALOG_CAMERA_DESCRIPTION_IMAGE = 993;

	private void showDescriptionDialog(String desc) {
		showDesc = desc;
		if (!TextUtils.isEmpty(showDesc)) {
			// Removing first forces onCreateDialog to rebuild the dialog with the new text.
			removeDialog(DIALOG_CAMERA_DESCRIPTION);
			showDialog(DIALOG_CAMERA_DESCRIPTION);
		}
	}
	
	private void showDescriptionDialogImage(String desc, String descimage) {
		showDesc = desc;
		showDescImage = descimage;
		if (!TextUtils.isEmpty(showDesc)) {
			removeDialog(DIALOG_CAMERA_DESCRIPTION_IMAGE);
			showDialog(DIALOG_CAMERA_DESCRIPTION_IMAGE);
		}
	}
	
	private void showTaskDesc(String desc) {
		showDesc = desc;
		if (!TextUtils.isEmpty(showDesc)) {
			removeDialog(DIALOG_TESK_DESC);
			showDialog(DIALOG_TESK_DESC);
		}
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Confirming stores the system-camera choice and closes this screen with command 10.
		case DIALOG_CAMERA_SETTING: {
			MyDialog myDialog = new MyDialog(this);
			myDialog.setTitle(-1, R.string.TKN_text_camera_title);
			myDialog.setInfo(R.string.TKN_text_camera_info);
			myDialog.setDialogBotton1(R.string.TKN_button_cancel);
			myDialog.setDialogBotton2(R.string.TKN_button_ok_gzhang);
			myDialog.setDialogInterface(new MyDialogInterface() {
				@Override
				public void onClick(int type, int position) {
					removeDialog(DIALOG_CAMERA_SETTING);
					if (type == 1) {
						if (position == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									SharedDatabase.getInstance().setSystemCamera(true);
									backView(10);
								}
							});
						}
					}
				}
			});
			dialog = myDialog;
			break;
		}
		// With empty text no dialog is built, and null is returned.
		case DIALOG_CAMERA_DESCRIPTION: {
			if (!TextUtils.isEmpty(showDesc)) {
				FilterDialog myDialog = new FilterDialog(this);
				myDialog.setText(showDesc);
				dialog = myDialog;
			}
			break;
		}
		case DIALOG_CAMERA_DESCRIPTION_IMAGE: {
			if (!TextUtils.isEmpty(showDesc)) {
				FilterShowDialog myDialog = new FilterShowDialog(this);
				myDialog.showOnlyImageAndDesc();
				if(!TextUtils.isEmpty(showDesc)){
					myDialog.setText(showDesc);
				}
				myDialog.setImageLocal(showDescImage);
				dialog = myDialog;
			}
			break;
		}
		case DIALOG_TESK_DESC: {
			if (!TextUtils.isEmpty(showDesc)) {
				ZalranoDialog dlg = ZalranoDialog.newInstance(this);
				dlg.getDialogStyleConfig().updateView(R.drawable.seven_dialog_icon_locked, getResources().getString(R.string.TKN_filter_task_title), showDesc, getResources().getString(R.string.TKN_filter_task_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeDialog(DIALOG_TESK_DESC);
					}
				}, null, null);
				dialog = dlg;
			}
			break;
		}
		case DIALOG_CAMERA_DOWNLOAD:
			dialog = new FilterDownloadDialog(this);
			break;
		// Voice menu: position 0 asks for delete confirmation, 1 plays the note, 2 discards it for
		// re-recording.
		case DIALOG_VOICE_CONFIRM: {
			final int[] items = { R.string.TKN_voice_voice_confirm_delete,
					R.string.TKN_voice_voice_confirm_try,
					R.string.TKN_voice_voice_re_record };
			final ZalranoDialog dlg = ZalranoDialog.newInstance(this);
			dlg.getDialogStyleSelectView().updateView(R.string.TKN_voice_voice_confirm_title, items, new MyDialogInterface() {
				@Override
				public void onClick(int type, int position) {
					if (type == 0) {
						switch (position) {
						case 0: {
							dlg.dismiss();
							final ZalranoDialog dialog = new ZalranoDialog(ZalraNoCameraActivity.this);
							dialog.getDialogStyleConfig().updateViewWithConfirmCancel(-1, R.string.TKN_voice_tip_sure_delete_voice, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mRecordButton.cancelRecord();
									setVoiceButton(VOICE_BUTTON_STATUS_HOLD_TO_RECORD, 0);
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
								
							});
							dialog.show(); 
						}
							break;
						case 1:
							mPlayButton.startPlaying();
							dlg.dismiss();
							break;
						case 2:
							mRecordButton.cancelRecord();
							setVoiceButton(
									VOICE_BUTTON_STATUS_HOLD_TO_RECORD, 0);
							dlg.dismiss();
							break;
						default:
							break;
						}
					}
				}
			});
			dialog = dlg;
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/*
	 * Observer
	 */
	@Override
	public void update(Observable observable, Object arg) {
		// Location updates pause location for 100 ms and refresh the watermark only for valid
		// fixes.
		if (observable instanceof LcsManager) {
			if ((arg != null) && (arg instanceof GLocation)) {
				GLocation location = (GLocation) arg;
				if (location.isValidLocation()) {
					LocationManager.instance().pauseDelay(100L);
					usedExifLocation(location);
				}
			}
		} else if (observable instanceof ServiceModel) {
			// A String argument is a watermark id. Its watermarks are reloaded, and the layer is
			// rebuilt if it is the current filter; a non-numeric id is ignored.
			if (arg instanceof String) {
				int id = 0;
				try {
					id = Integer.parseInt((String) arg);
					effectOption.getWaterMarks(false, id, true);
					if (id == mCurrentID) {
						setWaterMark();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void showKeyboard(KeyboardInputListener listener, String content) {
		mKeyboardInputListener = null;
		mKeyboardInputListener = listener;
		Intent intent = new Intent(this, KeyboardListenerActivity.class);
		intent.putExtra("CONTENT", content);
		intent.putExtra("HEIGHT", mScreenHeight);
		// The screen height is passed so the keyboard screen can lay itself out; its text comes
		// back through onActivityResult.
		startActivityForResult(intent, DIALOG_KEYBOARD_EVENT);
	}

	@Override
	public void hideKeyboard() {
		mKeyboardInputListener = null;
	}
	
	/**
	 * init Application
	 */
	@Override
	public void initHandler() {
		// The handler is built on the main looper, so posted runnables run on the UI thread even
		// when posted from the GL or worker threads.
		if (mHandler == null) {
            mHandler = new Handler(getMainLooper());
		}
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void releaseHandler() {
		if (mHandler != null) {
			// Drops every pending callback before the reference is cleared.
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}

	/**
	 * Reacts to the camera's autofocus result: it shows success or failure, adjusts the movement
	 * threshold and, if asked, schedules the shot.
	 */
	private final class AutoFocusCallback implements Camera.AutoFocusCallback {
		/**
		 * true makes any focus result, success or failure, take the picture.
		 */
		public boolean isTakePicture = false;

		@Override
		public void onAutoFocus(boolean focus, Camera camera) {
			if (!MyCameraHolder.instance().isEmpty()) {
				mOrientation = mCurrentOrientation;
				if (focus) {
					// After a good focus, movement must reach 1.5 on an axis to trigger refocus;
					// after a failure the threshold returns to 0.3.
					MOVE_DISTANCE = 1.5F;
					mFocusRectangle.showSuccess();
					handPostDelayed(new Runnable() {
						@Override
						public void run() {
							mFocusRectangle.clear();
						}
					}, 1000L);
				} else {
					MOVE_DISTANCE = 0.3F;
					mFocusRectangle.showFail();
				}
				if (isTakePicture) {
					// Shooting is moved to ING once, so a second callback cannot schedule another
					// takePicture.
					if (_pictureTaken != PICTURE_TAKEN_ING) {
						MyCameraHolder.instance().setPreviewCallback(null);
						_pictureTaken = PICTURE_TAKEN_ING;
						handPostDelayed(delayTakePicture_runnable, DELAY_TAKE_PICTURE_TIME);
					}
				}
			}
		}
	}

	private AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();

	private Runnable mCameraZoom = new Runnable() {
		@Override
		public void run() {
			closeZoomView();
		}
	};
	private Runnable autoFocusRunnable = new Runnable() {
		@Override
		public void run() {
			// Cameras without auto focus skip focusing and shoot after the same 200 ms delay.
			if (MyCameraHolder.instance().isSupportFocusModeAuto()) {
				MyCameraHolder.instance().autoFocus(mAutoFocusCallback);
			} else {
				mOrientation = mCurrentOrientation;

				MyCameraHolder.instance().setPreviewCallback(null);
				_pictureTaken = PICTURE_TAKEN_ING;
				handPostDelayed(delayTakePicture_runnable,DELAY_TAKE_PICTURE_TIME);
			}
		}
	};

	/**
	 * Samples the accelerometer at most every 0.7 s. Movement on any axis at or beyond
	 * MOVE_DISTANCE re-arms focus, and the first still sample after that starts one focus without
	 * shooting.
	 */
	private SensorEventListener sensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if ((mFocusRectangle.getState() != 1)
					&& (_pictureTaken != PICTURE_TAKEN_CLOSE)) {
				switch (event.sensor.getType()) {
				case Sensor.TYPE_ACCELEROMETER:
					// Example: last = (0.1, 9.8, 0.2) and new = (0.3, 9.7, 0.2) with threshold
					// 0.3. The deltas 0.2, 0.1 and 0 all stay under 0.3, so the phone counts as
					// still and focus starts if armed.
					float palp = (event.timestamp - laststamp) * NS2S;
					if (palp > 0.7) {
						boolean isAboutZero = false;
						float x = event.values[0];
						float y = event.values[1];
						float z = event.values[2];
						// 第一个有效数据
						if (last_x == 0 && last_y == 0 && last_z == 0) {
							hasRegisterSuccess = true;
						} else {
							boolean x_b = (Math.abs(x - last_x) >= MOVE_DISTANCE);
							boolean y_b = (Math.abs(y - last_y) >= MOVE_DISTANCE);
							boolean z_b = (Math.abs(z - last_z) >= MOVE_DISTANCE);
							isAboutZero = x_b || y_b || z_b;
						}
						if (isAboutZero) {
							// 手机移动, 重新对焦
							isAutoFocu = true;
							mFocusRectangle.clearFocusState();
						} else {
							// Still phone: focus is not started while focus is running or a shot
							// is closed or in progress.
							if ((mFocusRectangle.getState() != 1)
									&& (_pictureTaken != PICTURE_TAKEN_CLOSE)
									&& (_pictureTaken != PICTURE_TAKEN_ING)) {
								if (isAutoFocu) {
									isAutoFocu = false;
									mFocusRectangle.showStart();
									mAutoFocusCallback.isTakePicture = false;
									handRemoveCallbacks(autoFocusRunnable);
									handPost(autoFocusRunnable);
								}
							}
						}
						// The baseline is updated only on sampled events, so the deltas cover the
						// full 0.7 s or more.
						last_x = x;
						last_y = y;
						last_z = z;
						laststamp = event.timestamp;
					}
					break;
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	private Runnable rigister_runnable = new Runnable() {
		@Override
		public void run() {
			// Registered only for cameras with auto-focus mode; the result tells whether listening
			// actually started.
			if (MyCameraHolder.instance().isSupportFocusModeAuto()
					&& sensorMgr != null) {
				hasRegisterSuccess = sensorMgr.registerListener(
						sensorEventListener, sensorMgr
								.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_GAME);
			}
		}
	};
	private Runnable unrigister_runnable = new Runnable() {
		@Override
		public void run() {
			// The listener is unregistered for both cameras; startCamera registers it again.
			if (sensorMgr != null) {
				sensorMgr.unregisterListener(sensorEventListener);
				hasRegisterSuccess = false;
			}
		}
	};

	/**
	 * Stops the accelerometer before resetCamera; startCamera registers it again after 2 s.
	 */
	private Runnable change_camera_runnable = new Runnable() {
		@Override	
		public void run() {
			if (hasRegisterSuccess) {
				if (sensorMgr != null) {
					sensorMgr.unregisterListener(sensorEventListener);
					hasRegisterSuccess = false;
				}
			}
			resetCamera();
		}
	};
	
	private Runnable delayTakePicture_runnable = new Runnable() {
		@Override
		public void run() {
			try {
				MyCameraHolder.instance().takePicture(
						mShutterCallback, null, mPictureCallbackJpg);
			} catch (final RuntimeException e) {
				// A failed takePicture returns to shooting ON with focus idle, so the user can try
				// again.
				clearFocusState();
				mAutoFocusCallback.isTakePicture = false;
				_pictureTaken = PICTURE_TAKEN_ON;
				_autofocus = AUTOFOCUS_NONE;
				e.printStackTrace();
			}
		}
	};
	
	// 启动相机
	private Runnable firstInitCamera = new Runnable() {
		// Posted by firstVideo once GL is up or the wait ends. It opens the camera and starts
		// orientation tracking on the UI thread.
		@Override
		public void run() {
			startCamera();
			setMyOrientationEventListener();
		}
	};
	private Runnable firstVideo = new Runnable() {
		@Override
		public void run() {
			// Waits off the main thread for up to 100 × 100 ms = 10 s for GL, then posts the
			// camera start in either case.
			int num = 100;
			while (num > 0) {
				num--;
				if (GL2JNILib.isGLInitialized()) {
					break;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			handPost(firstInitCamera);
		}
	};
	
	/*
	 * 显示摄像头
	 */
	private int mPreviewWaitCount = 0;
	private Runnable start_preview = new Runnable() {
		@Override
		public void run() {
			// Binds the camera to the stored surface, starts the preview with frame callbacks,
			// sets shooting ON and re-applies the filter. A pending album return makes one call
			// skip all of this.
			logger.debug("start preview :" + is_album);
			if (!hasOnActivityResult){
				// While GL is not ready the start is posted again every 100 ms, up to 100 times,
				// without blocking the main thread.
				if (!GL2JNILib.isGLInitialized() && mPreviewWaitCount < 100) {
					mPreviewWaitCount++;
					handRemoveCallbacks(start_preview);
					handPostDelayed(start_preview, 100);
					return;
				}
				mPreviewWaitCount = 0;
				int num = GL2JNILib.isGLInitialized() ? -1 : 0;
				logger.debug("Num:" + num);
				// num ends at -1 when GL came up and at 0 when all 100 waits ran out, so the
				// preview is started in both cases. The retries only delay it, by up to 100 × 100
				// ms = 10 s.
				if (num <= 0) {
					try {
						MyCameraHolder.instance().setPreviewDisplay(mSurfaceHolder);
						MyCameraHolder.instance().startPreview();
						MyCameraHolder.instance().setPreviewCallback(mPreviewCallback);
						logger.debug("start preview ..........................");
					} catch (Throwable ex) {
						ex.printStackTrace();
						// If any preview step throws, the camera is released, but the state below
						// is still reset.
						MyCameraHolder.instance().release();
					}
		
					_pictureTaken = PICTURE_TAKEN_ON;
					_autofocus = AUTOFOCUS_NONE;
	
					// 需要时打开系统相册
					if (is_album) {
						// Consumed once, so the album opens only for the preview start that
						// follows a shared-preview launch.
						is_album = false;
						handPostDelayed(new Runnable() {
							@Override
							public void run() {
								gotoAlbum();
							}
						}, 500);
					}
					initOpenGlState();
					showEffectFromADV();
				}
			} else {
				// Skips exactly one start after the album returns; the crop flow takes over from
				// there.
				hasOnActivityResult = false;
			}
		}
	};

	/*
	 * Camera
	 */
	private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Frames are ignored once onPause has set _pause.
			if (!_pause && data != null) {
				Camera.Size size;
				if (szPreview == null) {
					size = MyCameraHolder.instance().getPreviewSize();
				} else {
					size = szPreview;
				}
				previewTop.getRender().onPreviewFrame(data, size.width,
						size.height, MyCameraHolder.instance().ismCameraFront());
				previewTop.requestRender();
				// Returns the frame buffer to the camera for the next frame.
				MyCameraHolder.instance().addCallbackBuffer(data);
				// Effective only on the first frame after isScreenbrightnessFirst is set.
				setScreenBrightness();
			}
		}
	};

	private Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
			// The shutter closes shooting, so no further tap or sensor focus can start until the
			// preview restarts.
			_autofocus = AUTOFOCUS_END;
			_pictureTaken = PICTURE_TAKEN_CLOSE;
		}
	};

	private Camera.PictureCallback mPictureCallbackJpg = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] mData, Camera camera) {
			if (mData != null) {
				// Frame callbacks are stopped and the camera released before decoding, leaving the
				// decode the memory.
				MyCameraHolder.instance().setPreviewCallback(null);
				MyCameraHolder.instance().release();
				pauseSensorManager();
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// The first decode reads only the JPEG dimensions to pick the sample factor.
				opt.inJustDecodeBounds = true;
				opt.inDither = false;
				opt.inScaled = false;

				Bitmap theBmp = null;
				int pictureSize = ImageMerger.EFFECT_IMAGE_SIZE;
				try {
					int width, height;
					BitmapFactory.decodeByteArray(mData, 0, mData.length, opt);
					width = opt.outWidth;
					height = opt.outHeight;
					// A JPEG whose size cannot be read is treated as a camera error and closes the
					// screen.
					if ((width <= 0) || (height <= 0)) {
						showCameraError();
						return;
					}

					int sampleFactor = getCameraSampleFactor(Math.min(width, height), pictureSize);
					opt.inSampleSize = sampleFactor;
					opt.inJustDecodeBounds = false;
					opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
					theBmp = BitmapFactory.decodeByteArray(mData, 0,mData.length, opt);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					ImageManager.getInstance().clearCache();
					ImageManager.getInstance().collectGarbage();
					// On OutOfMemoryError it retries at 640 with RGB_565, half the bytes per pixel
					// of ARGB_8888. A second failure leaves theBmp null, which gives a camera
					// error.
					pictureSize = 640;
					try {
						int sampleFactor = getCameraSampleFactor(Math.min(opt.outWidth, opt.outHeight), pictureSize);
						opt.inSampleSize = sampleFactor;
						opt.inPreferredConfig = Bitmap.Config.RGB_565;
						theBmp = BitmapFactory.decodeByteArray(mData, 0, mData.length, opt);
					} catch (OutOfMemoryError e1) {
						e1.printStackTrace();
					}
				}

				if (theBmp == null) {
					showCameraError();
					return;
				}

				// EXIF is read from the JPEG bytes before the location watermark refresh, so the
				// watermark can use it.
				mExif = FileUtil.getExifFromBitmap(mData);
				makeSelfLocation(false);
				System.gc();
				try {
					// Crops to a square and rotates by the orientation captured at focus time,
					// with the stored front-camera setting.
					theBmp = AndroidUtil.crop2rotate(theBmp,
							getRotation(mOrientation),
							pictureSize,
							SharedDatabase.getInstance().getCameraFrontOrientation(),
							MyCameraHolder.instance().ismCameraFront());

					if (theBmp == null) {
						showCameraError();
						return;
					}
					int ww = theBmp.getWidth();
					int hh = theBmp.getHeight();
					// The pixel array is reused when the new image has the same size.
					if (rgbShot == null || mPicWidth != ww || mPicHeight != hh) {
						rgbShot = new int[ww * hh];
					}
					mPicWidth = ww;
					mPicHeight = hh;
					theBmp.getPixels(rgbShot, 0, mPicWidth, 0, 0, mPicWidth,mPicHeight);
					theBmp.recycle();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					showCameraError();
					return;
				}

				selectUri = null;
				initView(1);
				// Called here on the thread that delivered the JPEG, not through queueEvent,
				// unlike getFile.
				previewTop.getRender().onPictureTaken(rgbShot, mPicWidth, mPicHeight);
				rgbShot = null;

				// 后置不需要反转重设角度
				if (MyCameraHolder.instance().ismCameraFront()) {
					// Only the front camera's shot is rotated by the stored orientation and shown
					// unmirrored.
					rotateAngle = SharedDatabase.getInstance().getCameraFrontOrientation();
					mirror = 0;
					previewTop.getRender().setRotateAngle(rotateAngle);
					previewTop.getRender().setMirror(mirror);
				}
				previewTop.requestRender();
			} else {
				showCameraError();
			}
		}
	};

	/**
	 * Save guard: 0 idle, 1 while next() is reading pixels, 2 once saving has begun. onResume
	 * resets it to 0.
	 */
	private int nextID = 0;

	/**
	 * Saves the read-back pixels when they form a full 640×640 image (409,600 ints) that is not
	 * all black, and only once per save. Anything else is logged, resets the guard and re-applies
	 * the filter so that the user can press next again.
	 */
	public void onSaveBitmapNew(int[] rgbarray) {
		if (nextID != 2 && rgbarray != null && rgbarray.length == 409600
				&& !AndroidUtil.isCheckBlackImage(rgbarray)) {
			nextID = 2;
			// Avatar and background uploads need a network. Without wifi or mobile data the screen
			// toasts and finishes.
			if (AddPlaceModel.isAddPictureMeHead()
					|| AddPlaceModel.isAddPictureMeBG()) {
				if (!(AndroidUtil.isNetworkEnable()
						|| AndroidUtil.isWifiEnable(ZalraNoCameraActivity.this))) {
					handPost(upload_fail);
					setResult(RESULT_OK);
					finish();
					return;
				}
			}
			// The pixel count checked above matches these fixed 640×640 dimensions.
			Bitmap bitmap = Bitmap.createBitmap(rgbarray, 640, 640,
					Bitmap.Config.ARGB_8888);
			if (bitmap != null && !bitmap.isRecycled()) {
				try {
					// Both branches start the same worker thread.
					if (AndroidUtil.VERSION.isSDKHoneyCombLater()) {
						logger.debug("onSaveBitmapNew: excute on thread pool" + mCurrentID);
						new SaveBitmap2UploadThread(this, bitmap).start();
					} else {
						logger.debug("onSaveBitmapNew: excute Asynctask thread" + mCurrentID);
						new SaveBitmap2UploadThread(this, bitmap).start();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else {
			if (rgbarray == null) {
				com.zalrano.util.Logger.writeLogToFile(TAG,
						new StringBuilder(String.valueOf(nextID)).append(
								" rgbarray is null.").toString());
			} else if (rgbarray.length != 409600) {
				com.zalrano.util.Logger.writeLogToFile(TAG,
						new StringBuilder(String.valueOf(nextID)).append(
								" rgbarray length is ")
								.append(rgbarray.length).toString());
			}
			nextID = 0;
			flushOpenGLScreen();
		}
	}

	private Bitmap mBmpLastAlBumThumbnail = null;
	private int processSaturation = 50;
	private int processBrightness = 50;
	private int processContrast = 50;

	private Runnable upload_fail = new Runnable() {
		@Override
		public void run() {
			showToast(R.string.TKN_error_upload);
		}
	};

	/**
	 * Writes the final bitmap off the UI thread, then posts the result handling back through the
	 * activity's handler. The WeakReference lets nothing run if the activity has been collected.
	 */
	class SaveBitmap2UploadThread extends Thread {
		private Bitmap mBitmap;
		private WeakReference<ZalraNoCameraActivity> mActivity;

		public SaveBitmap2UploadThread(ZalraNoCameraActivity activity, Bitmap bmp) {
			mBitmap = bmp;
			mActivity = new WeakReference<ZalraNoCameraActivity>(activity);
		}

		@Override
		public void run() {
			super.run();
			// JPEG quality 95, or 100 when the stored setting asks to upload the source.
			int quality = 95;
			if(SharedDatabase.getInstance().isUploadUsedSource()){
				quality = 100;
			}
			// The first save creates a file; later saves overwrite the same URI, for example after
			// returning from add-place with a cancel.
			if (lastSelectUri == null) {
				lastSelectUri = FileUtil.saveBitmap(ZalraNoCameraActivity.this, mBitmap, null, false, true, true, quality);
			} else {
				FileUtil.updateBitmap(lastSelectUri, ZalraNoCameraActivity.this, mBitmap, true, true, quality);
			}
			if (mActivity != null) {
				ZalraNoCameraActivity activity = mActivity.get();
				if (activity != null) {
					activity.handPost(new Runnable() {
						@Override
						public void run() {
							// 头像
							if (AddPlaceModel.isAddPictureMeHead()) {
								// Avatar and background saves are queued for upload under the URI
								// string as the task key.
								AsynTaskManagerController
										.executeTask(
												lastSelectUri.toString(),
												AsynTaskManagerController
														.createAvatorQueueModel(lastSelectUri
																.toString()));
							} else if (AddPlaceModel.isAddPictureMeBG()) {
								AsynTaskManagerController
										.executeTask(
												lastSelectUri.toString(),
												AsynTaskManagerController
														.createBackgroundQueueMode(lastSelectUri
																.toString()));
							}
							// Without the add-place mode set, the URI is returned to the caller.
							// Otherwise add-place opens with the edit settings, EXIF, voice note
							// and stickers.
							AddPlaceModel._command = 0;
							if (!AddPlaceModel.isAddPictureTuding()) {
								Intent intent = new Intent();
								intent.setData(lastSelectUri);
								setResult(RESULT_OK, intent);
								finish();
							} else {
								boolean isCameraHDR = MyCameraHolder.instance().getCameraParameters().isHDR();
								Intent intent = new Intent(ZalraNoCameraActivity.this, AddPlaceActivity.class);
								intent.putExtra("EFFECT", mCurrentID);
								if (!TextUtils.isEmpty(edit_back)) {
									intent.putExtra("EDIT_BACK", edit_back);
								}
								intent.putExtra("ROTATE", previewTop.getRender().mRotate);
								// TONE is true when any of the renderer's saturation, brightness
								// or contrast factors differs from 1.
								intent.putExtra("TONE", previewTop.getRender().msa != 1f
												|| previewTop.getRender().mba != 1f
												|| previewTop.getRender().mca != 1f);
								intent.putExtra("ALBUM", is_album);
								if (isCameraHDR) {
									intent.putExtra("increase", 1);
								} else {
									intent.putExtra("increase", 0);
								}
								intent.putExtra("FRAME",
										isPhotoFrame(mCurrentFrameModel));
								intent.putExtra("advTag", sTagFromAdv);
								if (mExif != null) {
									intent.putExtra("EXIF",
											mExif.getOutputByteArray());
								}
								// voice file
								intent.putExtra("AUDIO_FILE_PATH",
										mRecordButton.getRecordFilePath());
								intent.putExtra("AUDIO_LENGTH", ""
										+ mRecordButton.getRecordingTime());

								// add for adv
								intent.putExtra("FromAdvStatus",
										mFromAdvStatus);
								intent.setData(lastSelectUri);
								if (mImgMarkView != null && mImgMarkView.getStickersIdInJsonArrayString() != null){
									intent.putExtra("stickers", mImgMarkView.getStickersIdInJsonArrayString());
								}
								// With a system camera URI present, add-place starts without a
								// result and this screen finishes; otherwise add-place reports
								// back to onActivityResult.
								if (Program.getInstance().hasSystemCameraUri()) {
									startActivity(intent);
									setResult(RESULT_OK);
									finish();
								} else {
									logger.debug("ACTIVITY_REQUEST_CODE_ADD_PLACE");
									startActivityForResult(intent, ACTIVITY_REQUEST_CODE_ADD_PLACE);
								}
							}
						}
					});
				}
			}
		}
	}

	/**
	 * AsyncTask form of the save-and-continue flow; its post-execute steps match
	 * SaveBitmap2UploadThread's posted runnable.
	 */
	@Deprecated
	private class saveBitmap2UploadTask extends AsyncTask<Bitmap, Void, String> {

		@Override
		protected String doInBackground(Bitmap... params) {
			Bitmap bitmap = params[0];
			int quality = 95;
			if(SharedDatabase.getInstance().isUploadUsedSource()){
				quality = 100;
			}
			if (lastSelectUri == null) {
				lastSelectUri = FileUtil.saveBitmap(ZalraNoCameraActivity.this,
						bitmap, null, false, true, true, quality);
			} else {
				FileUtil.updateBitmap(lastSelectUri,
						ZalraNoCameraActivity.this, bitmap, true, true, quality);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// 头像
			if (AddPlaceModel.isAddPictureMeHead()) {
				handPost(new Runnable() {
					@Override
					public void run() {
						AsynTaskManagerController
								.executeTask(
										lastSelectUri.toString(),
										AsynTaskManagerController
												.createAvatorQueueModel(lastSelectUri
														.toString()));
					}
				});
			} else if (AddPlaceModel.isAddPictureMeBG()) {
				handPost(new Runnable() {
					@Override
					public void run() {
						AsynTaskManagerController
								.executeTask(
										lastSelectUri.toString(),
										AsynTaskManagerController
												.createBackgroundQueueMode(lastSelectUri
														.toString()));
					}
				});
			}
			AddPlaceModel._command = 0;
			if (!AddPlaceModel.isAddPictureTuding()) {
				Intent intent = new Intent();
				intent.setData(lastSelectUri);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				boolean isCameraHDR = MyCameraHolder.instance().getCameraParameters().isHDR();
				Intent intent = new Intent(ZalraNoCameraActivity.this,
						AddPlaceActivity.class);
				intent.putExtra("EFFECT", mCurrentID);
				if (!TextUtils.isEmpty(edit_back)) {
					intent.putExtra("EDIT_BACK", edit_back);
				}
				intent.putExtra("ROTATE", previewTop.getRender().mRotate);
				intent.putExtra("TONE", previewTop.getRender().msa != 1f
						|| previewTop.getRender().mba != 1f
						|| previewTop.getRender().mca != 1f);
				intent.putExtra("ALBUM", is_album);
				if (isCameraHDR) {
					intent.putExtra("increase", 1);
				} else {
					intent.putExtra("increase", 0);
				}
				intent.putExtra("FRAME", isPhotoFrame(mCurrentFrameModel));
				intent.putExtra("advTag", sTagFromAdv);
				if (mExif != null) {
					intent.putExtra("EXIF", mExif.getOutputByteArray());
				}
				// voice file
				intent.putExtra("AUDIO_FILE_PATH",
						mRecordButton.getRecordFilePath());
				intent.putExtra("AUDIO_LENGTH", ""
						+ mRecordButton.getRecordingTime());

				// add for adv
				intent.putExtra("FromAdvStatus", mFromAdvStatus);

				intent.setData(lastSelectUri);
				if (mImgMarkView != null
						&& mImgMarkView.getStickersIdInJsonArrayString() != null) {
					intent.putExtra("stickers",
							mImgMarkView.getStickersIdInJsonArrayString());
				}
				if (Program.getInstance().hasSystemCameraUri()) {
					startActivity(intent);
					setResult(RESULT_OK);
					finish();
				} else {
					logger.debug("ACTIVITY_REQUEST_CODE_ADD_PLACE");
					startActivityForResult(intent,
							ACTIVITY_REQUEST_CODE_ADD_PLACE);
				}
			}
		}
	}

	/**
	 * Saves the sticker/watermark overlay to a file off the UI thread. It then queues
	 * addWaterMark2 on the GL thread to read back the merged pixels and hands them to
	 * onGetBmpArray.
	 */
	class synthesisMarkViewBitmapThread extends Thread {
		private Bitmap mBitmap;
		private WeakReference<ZalraNoCameraActivity> mActivity;

		public synthesisMarkViewBitmapThread(ZalraNoCameraActivity activity,
				Bitmap bmp) {
			mBitmap = bmp;
			mActivity = new WeakReference<ZalraNoCameraActivity>(activity);
		}

		@Override
		public void run() {
			super.run();
			if (mBitmap != null) {
				strMarkFilePath = FileUtil.saveBitmap(mBitmap, true, false, 100);
			}
			if (mActivity != null) {
				ZalraNoCameraActivity activity = mActivity.get();
				if (activity != null) {
					activity.handPost(new Runnable() {
						@Override
						public void run() {
							previewTop.queueEvent(new Runnable() {
								@Override
								public void run() {
									// The matrix maps the overlay onto the full 640×640 output.
									float[] matrix = FileUtil.getWatermarkMatirx2(0f, 0f,
											640f, 640f, 640f, 640f);
									arrayBmp = previewTop.getRender().addWaterMark2(
											strMarkFilePath, matrix);
									onGetBmpArray();
								}
							});
						}
					});
				}
			}
		}
	}

	/**
	 * AsyncTask form used only when the watermark layer alone is present; it ends the same way on
	 * the GL thread.
	 */
	@Deprecated
	private class synthesisMarkViewBitmapTask extends
			AsyncTask<Bitmap, Void, String> {
		@Override
		protected String doInBackground(Bitmap... params) {
			Bitmap bmpView = params[0];
			if (bmpView != null) {
				strMarkFilePath = FileUtil.saveBitmap(bmpView, true, false, 100);
				return strMarkFilePath;
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@TargetApi(11)
		@Override
		protected void onCancelled(final String result) {
			super.onCancelled(result);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			previewTop.queueEvent(new Runnable() {
				@Override
				public void run() {
					float[] matrix = FileUtil.getWatermarkMatirx2(0f, 0f,
							640f, 640f, 640f, 640f); 
					arrayBmp = previewTop.getRender().addWaterMark2(
							strMarkFilePath, matrix);
					onGetBmpArray();
				}
			});

		}
	}

	/**
	 * True only when the sticker view is visible and holds at least one sticker.
	 */
	public boolean isImgMarkExist() {
		if ((mImgMarkView != null) && (View.VISIBLE == mImgMarkView.getVisibility())
					&& (mImgMarkView.getMarkSize() > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the overlay bitmap to merge into the output. Returns true when an asynchronous merge
	 * was started, so that next() skips the plain GL read-back.
	 */
	private boolean synthesisMarkViewBitmap() {
		boolean retVal = false;
		Bitmap bitmap1 = null, bitmap2 = null;
		if (isImgMarkExist()) {
			bitmap1 = mImgMarkView.getViewBitmap(mCurrentID, 640, 640, 
					mImgMarkView.getWidth(), mImgMarkView.getHeight());
		}
		if ((mMarkLayoutView != null)
				&& (View.VISIBLE == mMarkLayoutView.getVisibility())
				&& (mMarkLayoutView.getChildCount() > 0)) {
			bitmap2 = mMarkLayoutView.getCacheBitmap();
		}
		// Both layers: the sticker bitmap is drawn first and the watermark on top, on a canvas of
		// the larger width and height.
		if ((bitmap1 != null) && (bitmap2 != null)) {
			retVal = true;
			int width1 = bitmap1.getWidth(), height1 = bitmap1.getHeight();
			int width2 = bitmap2.getWidth(), height2 = bitmap2.getHeight();
			Bitmap bitmap3 = Bitmap.createBitmap(Math.max(width1, width2),
					Math.max(height1, height2), Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(bitmap3);
			cv.drawBitmap(bitmap1, 0, 0, null);
			cv.drawBitmap(bitmap2, 0, 0, null);
			cv.save(Canvas.ALL_SAVE_FLAG);
			cv.restore();
			try {
				new synthesisMarkViewBitmapThread(this, bitmap3).start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The source layers are recycled after drawing; only bitmap3 goes to the worker.
			bitmap1.recycle();
			bitmap2.recycle();
		} else if (bitmap1 != null) {
			// Only stickers: the sticker bitmap goes straight to the worker thread.
			retVal = true;
			try {
				new synthesisMarkViewBitmapThread(this, bitmap1).start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (bitmap2 != null) {
			// Only watermarks: the AsyncTask is used, on the thread-pool executor where available.
			retVal = true;
			try {
				if (AndroidUtil.VERSION.isSDKHoneyCombLater()) {
					new synthesisMarkViewBitmapTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap2);
				} else {
					new synthesisMarkViewBitmapTask().execute(bitmap2);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		logger.debug("synthesisMarkViewBitmap()\t\t-- retVal:" + retVal);
		return retVal;
	}

	private int[] arrayBmp = null;
	private void next() {
		logger.debug("next()\t-- m:" + mCurrentID);
		try {
			// Runs once per save; nextID stays 1 until onSaveBitmapNew moves it on or resets it.
			if (nextID == 0) {
				nextID = 1;
				CameraParameters parameters = MyCameraHolder.instance().getCameraParameters();
				int blur = parameters.getSupportBlur();
				// Blur modes 0 and 1 end any touch in progress so that the read-back includes the
				// final blur.
				if (blur == 0 || blur == 1) {
					previewTop.getRender().onTouchEnd();
				}
				if (!synthesisMarkViewBitmap()) {
					logger.debug("next()\t-- getBitmapArray");
					previewTop.queueEvent(new Runnable() {
						@Override
						public void run() {
							// No overlays: pixels are read straight from GL on the GL thread.
							arrayBmp = GL2JNILib.getBitmapArray();
							onGetBmpArray();
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves the result from the GL thread to the UI thread before saving.
	 */
	private void onGetBmpArray() {
		handPost(new Runnable() {
			@Override
			public void run() {
				logger.debug("next()onGetBmpArray \t-- m:"
						+ mCurrentID);
				onSaveBitmapNew(arrayBmp);
			}
		});
	}

	
	private boolean isPhotoFrame(int frameModel){
		boolean photoFrame = true;
		// -1 disables the frame, 1 and 2 always enable it, and any other model follows the margin
		// toggle.
		switch (frameModel) {
			case -1:
				photoFrame = false;
				break;
			case 1:
			case 2:
				break;
			default:
				photoFrame = MyCameraHolder.instance().getCameraParameters().isMargin();
				break;
		}
		return photoFrame;
	}

}
