/*
 * Runs a square camera preview for video recording inside a fragment and hands camera and recorder
 * work to a MediaRecorderManager. On resume a new thread posts camera start-up unless the fragment
 * was flagged as coming from the album. Start-up opens and configures the camera, then polls for
 * the surface holder that surfaceChanged stores, and only then starts the preview and a delayed
 * focus request. The isPause flag is set in onPause and cleared in onResume, and it stops the
 * polling, the start-up and the focus callbacks. Recording, stopping, camera switching and flash
 * are exposed to the host, and a failed recording start is routed through a static handler message
 * that finishes the activity.
 */
package com.zalrano.camera.video;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalrano.activity.R;
import com.zalrano.camera.FocusRectangle;
import com.zalrano.camera.MyCameraHolder;
import com.zalrano.view.ZalranoFragment;

import org.apache.log4j.Logger;

@TargetApi(Build.VERSION_CODES.FROYO)
public class VideoRecordFragment extends ZalranoFragment implements SurfaceHolder.Callback {

	private final Logger logger = Logger.getLogger(VideoRecordFragment.class);

	/**
	 * Sent when startRecord throws; handling it drops the manager and finishes the activity.
	 */
	private static final int MSG_VIDEO_MEMORY_ERROR = 101;

	private boolean isPause = false;
	private boolean isFromAlbum = false;

	/**
	 * Edge length in pixels used for both the preview aspect and the focus overlay; a restoring
	 * bundle without FRAME_SIZE yields -1.
	 */
	private int size = 480;
	private VideoPreview preview;
	/**
	 * Set only by surfaceChanged and cleared in onDestroy; startPreviewDisplay waits until it is
	 * non-null.
	 */
	private SurfaceHolder surfaceTexture;
	private FocusRectangle mFocusRectangle;
	private ConditionVariable condition;
	/**
	 * Remaining poll budget for startPreviewDisplay, reset to 100 each time startCamera posts it.
	 */
	private int previewWaitCount = 100;
	/**
	 * True while a focus request is queued or running, so autoFocus ignores further calls; cleared
	 * by the focus callback and by onResume.
	 */
	private boolean mFocus = false;
	/**
	 * Static, so every instance shares one handler; initHandler creates it only when absent and
	 * releaseHandler drops it.
	 */
	private static Handler mHandler;

	private MediaRecorderManager manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.debug("onCreate()");
		super.onCreate(savedInstanceState);
		initCamera();
		// Saved state wins over fragment arguments, so a recreated fragment restores its own frame
		// size and manager state.
		initBundle(savedInstanceState == null ? getArguments() : savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		logger.debug("onCreateView()");
		View mRootView = inflater.inflate(R.layout.zalrano_video_record, null);
		preview = (VideoPreview) mRootView.findViewById(R.id.surfaceview);
		mFocusRectangle = (FocusRectangle) mRootView.findViewById(R.id.focus_rectangle);
		preview.setAspectRatio(size, size);
		preview.setVisibility(View.VISIBLE);
		final SurfaceHolder thisSurfaceHolder = preview.getHolder();
		thisSurfaceHolder.addCallback(this);
		thisSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		RelativeLayout focusView = (RelativeLayout) mRootView.findViewById(R.id.focus);
		ViewGroup.LayoutParams lp = focusView.getLayoutParams();
		lp.width = size;
		lp.height = size;
		focusView.setLayoutParams(lp);
		focusView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In continuous video focus mode a tap does nothing; in any other mode it requests
				// a focus.
				if (!MyCameraHolder.instance().isFOCUS_MODE_CONTINUOUS_VIDEO()) {
					VideoRecordFragment.this.autoFocus();
				}
			}
		});
		return mRootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		logger.debug("onSaveInstanceState()");
		super.onSaveInstanceState(outState);
		outState.putInt("FRAME_SIZE", size);
		if (manager != null) {
			manager.onSave(outState);
		}
	}

	@Override
	public void onResume() {
		logger.debug("onResume()");
		isPause = false;
		mFocus = false;
		super.onResume();
		// The new thread only posts firstInitVideo through handPost, and startCamera runs from
		// that posted runnable.
		new Thread(firstVideo).start();
	}

	@Override
	public void onPause() {
		logger.debug("onPause()");
		// Set first so that queued preview polls, start-up and focus results see the pause and
		// stop.
		isPause = true;
		super.onPause();
		hideView();
		if (manager != null) {
			manager.onPause();
		}
		if (mFocusRectangle != null) {
			mFocusRectangle.clearFocusState();
		}
	}

	@Override
	public void onStop() {
		logger.debug("onStop()");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		logger.debug("onDestroy()");
		super.onDestroy();
		// Clearing the holder keeps a still-queued preview poll from starting the preview after
		// destruction.
		surfaceTexture = null;
		closeRecordVideo();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		logger.debug("surfaceCreated()");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		logger.debug("surfaceChanged()\t--\tholder : " + holder + " [" + width + " " + height + "]");
		// The holder is captured here rather than in surfaceCreated, so the preview waits until
		// the surface has a size.
		surfaceTexture = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		logger.debug("surfaceDestroyed()");
	}

	@Override
	public void initHandler() {
		if (mHandler == null) {
			mHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					boolean r = false;
					switch (msg.what) {
					case MSG_VIDEO_MEMORY_ERROR:
						r = true;
						// With the manager null, the null-checked methods become no-ops while the
						// activity finishes.
						manager = null;
						condition = null;
						showToast(R.string.TKN_video_memory_error);
						getActivity().finish();
						break;
					}
					return r;
				}
			});
		}
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void releaseHandler() {
		if (mHandler != null) {
			// Drops every queued callback and message, including focus requests and preview polls,
			// before the shared handler goes.
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}

	private void initCamera() {
		if (manager == null) {
			manager = new MediaRecorderManager();
		}
	}

	private void initBundle(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			size = savedInstanceState.getInt(
					"FRAME_SIZE", -1);
			if (manager != null) {
				manager.onReStore(savedInstanceState);
			}
		}
	}

	private void hideView() {
		if (preview != null) {
			preview.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows the focus-start indicator and asks the manager to focus; the result arrives in the
	 * autoFocus callback below.
	 */
	private Runnable mAutoFocus = new Runnable() {
		@Override
		public void run() {
			mFocusRectangle.showStart();
			manager.autoFocus(autoFocus);
		}
	};

	private void autoFocus() {
		// Focus needs a running preview, and mFocus blocks a second request until the callback
		// clears it.
		if (manager != null && manager.hasStartPreview() && !mFocus) {
			mFocus = true;
			// Removing before posting with an 800 ms delay collapses repeated calls in that window
			// into one focus request.
			handRemoveCallbacks(mAutoFocus);
			handPostDelayed(mAutoFocus, 800);
		}
	}

	private void startCamera() {
		if (isPause||getActivity()==null) {
			return;
		}
		initCamera();
		// If opening throws a RuntimeException, start-up ends here with no preview.
		try {
			manager.CameraOpen();
		} catch (RuntimeException e) {
			e.printStackTrace();
			return;
		}
		// These parameters go into the MyCameraHolder singleton, which the focus click handler and
		// the top bar read.
		MyCameraHolder.instance().setCameraParameters(manager.getCamera());
		if (getActivity() instanceof VideoFragment) {
			((VideoFragment) getActivity()).setView();
		}

		if (manager.isInvalidParameters()) {
			final DisplayMetrics outMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
			manager.initParameters(outMetrics.widthPixels);
		}
		manager.setVideoParameters(getActivity().getWindowManager().getDefaultDisplay().getRotation());
		manager.setVideoView(preview);
		// Removing any queued poll before posting one with a fresh budget of 100 keeps a single
		// poll chain.
		handRemoveCallbacks(startPreviewDisplay);
		previewWaitCount = 100;
		handPost(startPreviewDisplay);
	}

	private Runnable firstVideo = new Runnable() {
		@Override
		public void run() {
			setFirstSurfaceHolder();
		}
	};

	/**
	 * Waits for surfaceChanged to supply a holder, then starts the preview and requests focus
	 * once. It polls up to 100 times at 50 ms each, about 5 s, by re-posting itself on the
	 * handler, and stops early on pause. After the budget it gives up with no preview.
	 */
	private Runnable startPreviewDisplay = new Runnable() {
		public void run() {
			int num = previewWaitCount;
			// Every path ends in break, so each post runs the body once. If the holder arrives
			// after 120 ms, runs at 0, 50 and 100 ms find null (budget 100→97), and the run at 150
			// ms starts the preview.
			while (!isPause) {
				if (surfaceTexture != null) {
					condition = null;
					manager.startPreview(surfaceTexture);
					autoFocus();
					break;
				}

				// Once the budget reaches zero the chain ends without a preview.
				if (num <= 0) {
					break;
				}

				if (condition == null) {
					condition = new ConditionVariable();
				}

				previewWaitCount = num - 1;
				handPostDelayed(this, 50);
				break;
			}
		}
	};

	protected void startRecordVideo(MediaStateListener listener) {
		logger.debug("Start video recoder.");
		if (isPause) {
			return;
		}
		// Recording needs an unpaused fragment, a manager, an attached activity that is not
		// finishing, and a started preview.
		if (manager != null && getActivity() != null && !getActivity().isFinishing()
				&& manager.hasStartPreview()) {
			try {
				manager.startRecord(listener, surfaceTexture == null ? null
						: surfaceTexture.getSurface());
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from the recorder is handed to the handler's memory-error path.
				getHandler().sendEmptyMessage(MSG_VIDEO_MEMORY_ERROR);
			}
		}
	}

	protected void stopRecordVideo() {
		logger.debug("Stop video:");
		if (manager != null) {
			manager.stopRecord();
		}
		condition = null;
	}

	protected void closeRecordVideo() {
		logger.debug("close video:");
		if (manager != null) {
			manager.onFinish();
		}
		condition = null;
	}

	protected boolean isVaildVideo() {
		return manager != null ? manager.isVaildVideo() : false;
	}

	public void onMediaTimeOut(long time) {
		// The total time reaches the manager before onFinish runs.
		setAllTime(time);
		closeRecordVideo();
	}

	public void setAllTime(long time) {
		if (manager != null) {
			manager.setMediaTime(time);
		}
	}

	public boolean hasStartedRecord() {
		return (manager != null) ? manager.hasStartRecording() : false;
	}

	public void deleteVideo() {
		if (manager != null) {
			manager.deleteVideo();
		}
	}

	private Runnable change = new Runnable() {
		@Override
		public void run() {
			if (manager != null) {
				manager.changeCameraFront();
				// startCamera reopens and reconfigures the camera for the new facing and restarts
				// the preview poll.
				startCamera();
			}
		}
	};

	public boolean changeCamera() {
		handRemoveCallbacks(change);
		handPost(change);
		return true;
	}

	public boolean ismCameraFront() {
		return manager != null ? manager.ismCameraFront() : false;
	}

	public int getFlashState() {
		// initCamera creates a manager if none exists, so the flash state comes from the manager.
		initCamera();
		return manager != null ? manager.getFlashState() : -1;
	}

	public boolean changeFlash() {
		boolean success = false;
		// With the front camera nothing changes and false is returned; otherwise the stored mode
		// is advanced and then applied.
		if (manager != null && !manager.ismCameraFront()) {
			success = true;
			manager.changeFlash();
			manager.setFlash();
		}
		return success;
	}

	private Camera.AutoFocusCallback autoFocus = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean focus, Camera camera) {
			// A result after pause is dropped, and mFocus stays set until onResume clears it.
			if (isPause || mFocusRectangle == null) {
				return;
			}

			// hook the focus indicator to the change event.
			if (focus) { // Success
				mFocusRectangle.showSuccess();
			} else { // Fail
				mFocusRectangle.showFail();
			}
			// Clearing mFocus lets the next tap request focus; the indicator is cleared 1 s later.
			mFocus = false;
			handPostDelayed(new Runnable() {
				@Override
				public void run() {
					mFocusRectangle.clear();
				}
			}, 1000);
		}
	};

	private Runnable firstInitVideo = new Runnable() {
		@Override
		public void run() {
			startCamera();
		}
	};

	public void setFromAlbum(boolean isFromAlbum) {
		this.isFromAlbum = isFromAlbum;
	}

	private void setFirstSurfaceHolder() {
		// The album flag is consumed, so only one resume skips start-up and the next resume starts
		// the camera.
		if (isFromAlbum) {
			isFromAlbum = false;
		} else {
			handPost(firstInitVideo);
		}
	}

}
