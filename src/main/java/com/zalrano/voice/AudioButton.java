/*
 * Drives recording and playback of one audio file through the shared AudioController and turns the
 * controller's callbacks into status codes. Each action method passes mFileName and
 * mCallbackForAudioContorller to the controller. The controller reports back through that
 * callback, which calls setStatus. setStatus then notifies three listeners in order: an internal
 * one that records iCurrentStatus, the one the subclass supplies, and an optional external one.
 * When saving is enabled, the controller writes playback progress into mSavedPlayingStatus through
 * mFakePauseSaver, and the next startPlaying passes that value back as its seek.
 */
package com.zalrano.voice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.zalrano.util.Logger;

public abstract class AudioButton extends Button {

	/**
	 * Gets one call per status change. setStatus maps each STATUS_ constant to exactly one of
	 * these methods, and any other code to onError.
	 */
	public interface IOnActionStatusChangedListener {
		public void onRecording();

		public void onRecordFished();

		public void onPlaying();

		public void onPlayPreparing();

		public void onPlayStoped();

		public void onPlayPaused();

		public void onIdle();

		public void onError();
	}

	private static final String TAG = "VoiceAudioButton";

	/**
	 * The codes run in sequence from 100 to 107, and setStatus treats any other value as an error.
	 */
	public static final int STATUS_IDEL = 100;
	public static final int STATUS_RECORDING = 101;
	public static final int STATUS_RECORD_STOPED = 102;
	public static final int STATUS_PLAY_PREPARING = 103;
	public static final int STATUS_PLAYING = 104;
	public static final int STATUS_PLAY_STOPED = 105;
	public static final int STATUS_PLAY_PAUSED = 106;
	public static final int STATUS_ERROR = 107;

	/**
	 * Starts at 0, which matches no code, and only setCurrentStatusAndAudioFocus changes it.
	 * Recording events leave it as it was, so during a recording it keeps the last playback, idle
	 * or error value.
	 */
	private int iCurrentStatus;

	/*
	 * file path
	 */
	private String mFileName;

	/**
	 * This is a shared singleton, so every button uses the same recorder and player. The
	 * controller keeps only the last file name and listener it was given.
	 */
	protected AudioController mAudioController;
	private IOnActionStatusChangedListener mCallbackForAudioContorller;

	private IOnActionStatusChangedListener mDefaultStatusChangedListener;

	protected boolean bIsSavePlayingStatus = false;

	/**
	 * The controller calls this with the position in ms on pause, with 0 on stop or release, and
	 * with -1 on error. It is passed to startPlaying only when bIsSavePlayingStatus is true.
	 */
	private AudioController.IFakePauseStatusSaver mFakePauseSaver = new AudioController.IFakePauseStatusSaver() {
		@Override
		public void savePlayingStatus(int playingStatus) {
			setPlayingStatusValue(playingStatus);
		}
	};

	/*
	 * other tools
	 */
	private SensorHelper mSensorHelper;
	private IOnActionStatusChangedListener mPlayingStatusManager;
	/**
	 * The controller seeks only to values above 0; a value of 0 or less starts from the beginning.
	 */
	private int mSavedPlayingStatus;

	public AudioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAudioButton();
	}

	/**
	 * The file name is set before the controller and listeners are created.
	 */
	public AudioButton(Context context, AttributeSet attrs, String fileName) {
		super(context, attrs);
		initAudioButton(fileName);
	}

	private void initSensorAndAudioFocusHelper() {
	}

	/**
	 * 获取文件路径
	 */
	protected String getFileName() {
		return mFileName;
	}

	/**
	 * 设置文件路径
	 */
	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	/**
	 * 当调用stopPlaying时是否需要记录当前播放状态，以供下次播放使用。
	 */
	protected void setIsSavePlayingStatus(boolean isNeed) {
		bIsSavePlayingStatus = isNeed;
	}

	protected boolean getIsSavePlayingStatus() {
		return bIsSavePlayingStatus;
	}

	protected void setPlayingStatusValue(int playingStatus) {
		mSavedPlayingStatus = playingStatus;
	}

	/**
	 * 返回当前播放状态，大于等于0表示当前播放进度(毫秒)，小于0表示开始播放
	 */
	protected int getPlayingStatusValue() {
		return mSavedPlayingStatus;
	}

	/**
	 * 开始录制
	 */
	protected void startRecording() {
		mAudioController.startRecording(mFileName, mCallbackForAudioContorller);
	}

	/**
	 * 停止录制
	 */
	public void stopRecording() {
		mAudioController.stopRecording();
	}

	/**
	 * 释放录音器
	 */
	protected void releaseRecorder() {
		mAudioController.releaseRecorder();
	}

	/**
	 * 获取当前状态
	 */
	protected int getCurrentStatus() {
		return iCurrentStatus;
	}

	/**
	 * 获取当前是否正在播放
	 */
	public boolean getIsPlaying() {
		// Preparing and paused both count as not playing here, unlike
		// AudioController.getIsPlaying, which is true whenever a player exists.
		return (iCurrentStatus == STATUS_PLAYING);
	}

	/**
	 * 开始播放
	 */
	public void startPlaying() {
		// With saving on, the saved position is the seek. A seek of -1 means no seek, so playback
		// starts from the beginning. Without the saver, the controller's progress saves are no-ops.
		if (bIsSavePlayingStatus) {
			// Example: a pause at 5000 ms makes the saver store 5000, so this call passes 5000 and
			// the controller seeks to it before starting.
			mAudioController.startPlaying(mFileName, mCallbackForAudioContorller, mSavedPlayingStatus, mFakePauseSaver);
		} else {
			mAudioController.startPlaying(mFileName, mCallbackForAudioContorller, -1, null);
		}
	}

	/**
	 * 暂停播放
	 */
	protected void pausePlaying() {
		mAudioController.pausePlaying();
	}

	/**
	 * 停止播放
	 */
	public void stopPlaying() {
		mAudioController.stopPlaying();
	}

	/**
	 * 释放播放器
	 */
	protected void releasePlayer() {
		mAudioController.releasePlayer();
	}

	/**
	 * 重新播放
	 */
	protected void replaying() {
		// The seek is 0, and the saver is passed whatever bIsSavePlayingStatus holds.
		mAudioController.replaying(mFileName, mCallbackForAudioContorller, mFakePauseSaver);
	}

	private IOnActionStatusChangedListener uStatusChangedListener;

	/**
	 * 设置状态改变监听
	 */
	protected void setOnActionChanedListener(IOnActionStatusChangedListener iAction) {
		uStatusChangedListener = iAction;
	}

	/**
	 * 处理播放状态改变
	 */
	protected void setStatus(int iStatus) {
		// The internal manager runs first, so getCurrentStatus already returns the new state when
		// the subclass and external listeners run. mDefaultStatusChangedListener must be non-null;
		// the external listener is optional.
		switch (iStatus) {
			case STATUS_IDEL:
				mPlayingStatusManager.onIdle();
				mDefaultStatusChangedListener.onIdle();
				if (uStatusChangedListener != null) {
					uStatusChangedListener.onIdle();
				}
				break;

			case STATUS_RECORDING:
				mPlayingStatusManager.onRecording();
				mDefaultStatusChangedListener.onRecording();
				if (uStatusChangedListener != null) {
					uStatusChangedListener.onRecording();
				}
				break;

			case STATUS_RECORD_STOPED:
				mPlayingStatusManager.onRecordFished();
				mDefaultStatusChangedListener.onRecordFished();
				if (uStatusChangedListener != null) {
					uStatusChangedListener.onRecordFished();
				}
				break;

			case STATUS_PLAY_PREPARING:
				mPlayingStatusManager.onPlayPreparing();
				mDefaultStatusChangedListener.onPlayPreparing();
				if (uStatusChangedListener != null) {
					uStatusChangedListener.onPlayPreparing();
				}
				break;

			case STATUS_PLAYING:
				mPlayingStatusManager.onPlaying();
				mDefaultStatusChangedListener.onPlaying();
				if (uStatusChangedListener != null) {
					uStatusChangedListener.onPlaying();
				}
				break;

			case STATUS_PLAY_STOPED:
				mPlayingStatusManager.onPlayStoped();
				mDefaultStatusChangedListener.onPlayStoped();
				if (uStatusChangedListener != null) {
					uStatusChangedListener.onPlayStoped();
				}
				break;

			case STATUS_PLAY_PAUSED:
				mPlayingStatusManager.onPlayPaused();
				mDefaultStatusChangedListener.onPlayPaused();
				if (uStatusChangedListener != null) {
					uStatusChangedListener.onPlayPaused();
				}
				break;

			case STATUS_ERROR:
				mPlayingStatusManager.onError();
				mDefaultStatusChangedListener.onError();
				if (uStatusChangedListener != null) {
					uStatusChangedListener.onError();
				}
				break;

			// An unknown code is handled like STATUS_ERROR, so the internal manager sets
			// iCurrentStatus to STATUS_ERROR.
			default:
				mPlayingStatusManager.onError();
				mDefaultStatusChangedListener.onError();
				if (uStatusChangedListener != null) {
					uStatusChangedListener.onError();
				}
				break;
		}
	}

	/**
	 * 释放播放器和录音器
	 */
	public void releaseMediaResources() {
		// The status becomes idle here without notifying listeners, so it is idle even when there
		// is nothing to release. The releases then act on whatever recorder and player the shared
		// controller holds. Their onIdle callbacks go to whichever listener started them, which
		// may belong to another button.
		setCurrentStatusAndAudioFocus(STATUS_IDEL);
		releaseRecorder();
		releasePlayer();
	}

	private void initAudioButton(String fileName) {
		setFileName(fileName);
		initAudioButton();
	}

	private void initAudioButton() {
		mAudioController = AudioController.getInstance();

		// Each method converts a controller event into the matching status code and routes it
		// through setStatus.
		mCallbackForAudioContorller = new IOnActionStatusChangedListener() {

			@Override
			public void onRecording() {
				setStatus(STATUS_RECORDING);
			}

			@Override
			public void onRecordFished() {
				setStatus(STATUS_RECORD_STOPED);
			}

			@Override
			public void onPlaying() {
				setStatus(STATUS_PLAYING);
			}

			@Override
			public void onPlayStoped() {
				setStatus(STATUS_PLAY_STOPED);
			}

			@Override
			public void onPlayPreparing() {
				setStatus(STATUS_PLAY_PREPARING);
			}

			@Override
			public void onPlayPaused() {
				setStatus(STATUS_PLAY_PAUSED);
			}

			@Override
			public void onIdle() {
				setStatus(STATUS_IDEL);
			}

			@Override
			public void onError() {
				setStatus(STATUS_ERROR);
			}
		};

		// This runs from the constructor, so the subclass implementation runs before the
		// subclass's own field initializers and constructor body.
		mDefaultStatusChangedListener = setDefaultStatusChangedListener();
		initSensorAndAudioFocusHelper();
		// Keeps iCurrentStatus in step with the controller: playback, idle and error events store
		// their code. The sensor helper is registered on playing and unregistered on stop, pause,
		// idle and error. Recording events change nothing.
		mPlayingStatusManager = new IOnActionStatusChangedListener() {

			@Override
			public void onRecording() {
			}

			@Override
			public void onRecordFished() {
			}

			@Override
			public void onPlayPreparing() {
				setCurrentStatusAndAudioFocus(STATUS_PLAY_PREPARING);
			}

			@Override
			public void onPlaying() {
				setCurrentStatusAndAudioFocus(STATUS_PLAYING);
				registerSensorHelperAndFocusHelper();
			}

			@Override
			public void onPlayStoped() {
				setCurrentStatusAndAudioFocus(STATUS_PLAY_STOPED);
				unRegisterSensorHelperAndFocusHelper();
			}

			@Override
			public void onPlayPaused() {
				setCurrentStatusAndAudioFocus(STATUS_PLAY_PAUSED);
				unRegisterSensorHelperAndFocusHelper();
			}

			@Override
			public void onIdle() {
				setCurrentStatusAndAudioFocus(STATUS_IDEL);
				unRegisterSensorHelperAndFocusHelper();
			}

			@Override
			public void onError() {
				setCurrentStatusAndAudioFocus(STATUS_ERROR);
				unRegisterSensorHelperAndFocusHelper();
			}
		};
	}

	/**
	 * Only stores the status; nothing else happens here.
	 */
	private void setCurrentStatusAndAudioFocus(int iStatus) {
		iCurrentStatus = iStatus;
	}

	private void registerSensorHelperAndFocusHelper() {
		// With no sensor helper, registration is skipped, and a warning is logged only if logging
		// is enabled.
		if (mSensorHelper != null) {
			mSensorHelper.registerSensor();
		} else {
			if (Logger.isLoggingEnabled()) {
				Logger.warn(TAG, "mSensorHelper = null");
			}
		}
	}

	private void unRegisterSensorHelperAndFocusHelper() {
		if (mSensorHelper != null) {
			mSensorHelper.unRegisterSensor();
		} else {
			if (Logger.isLoggingEnabled()) {
				Logger.warn(TAG, "mSensorHelper = null");
			}
		}
	}

	protected AudioController getAudioController() {
		return mAudioController;
	}

	/**
	 * 获取当前录音振幅
	 */
	protected int getMaxAmplitude(int max) {
		// The controller returns 0 when no recorder exists; see there for the scaling.
		return mAudioController.getMaxAmplitude(max);
	}

	protected abstract IOnActionStatusChangedListener setDefaultStatusChangedListener();
}
