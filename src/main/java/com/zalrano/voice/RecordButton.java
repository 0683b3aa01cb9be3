/*
 * Makes the inherited AudioButton a press-to-record control: a down touch picks a file and starts
 * recording, an up stops it and a cancel drops it. The listener returned by
 * setDefaultStatusChangedListener keeps the timing and drives mFrameRunnable. The one passed in
 * the constructor forwards each state to the outside IOnRecordActionStatusChangedListener.
 * finishFrames is the one place where a recording's length is fixed and the frame loop stops.
 */
package com.zalrano.voice;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.io.File;

/**
 * Hold to record, release to finish. While recording, the frame listener gets the amplitude
 * (0 to 9) every 100 ms and the elapsed seconds once a second; recording stops by itself at the
 * maximum time. Without setFileName every recording gets a new file in the cache folder.
 */
public class RecordButton extends AudioButton
{
	private static final String TAG = "VoiceRecordButton";

	/**
	 * The frame period in ms. With the 60 s default limit, the runnable runs about 600 times per
	 * recording.
	 */
	private static final long FRAME_TIME = 100L;
	private static final int AMPLITUDE_LEVELS = 9;

	public interface IOnRecordActionStatusChangedListener {
		public void onRecording(RecordButton ownedRecordButton);

		public void onRecordFished(RecordButton ownedRecordButton);

		public void onIdle(RecordButton ownedRecordButton);

		public void onError(RecordButton ownedRecordButton);
	}

	public interface IOnRecordingFrameUpdateListener {
		public void onVioceAmplitudeChanged(int iLevel);

		/**
		 * @param time 已录制的秒数
		 */
		public void onRecordTimeChanged(int time);

		public void onRecordFrameStart();

		/**
		 * @param recordNum 录制的秒数
		 * @param isStop true when the recording ended by an error or was cancelled
		 */
		public void onRecordFrameFinish(int recordNum, boolean isStop);
	}

	private IOnRecordActionStatusChangedListener mRecordActionListener;
	private IOnRecordingFrameUpdateListener mFrameUpdateListener;
	private Handler mHandler = new Handler();

	/** seconds */
	private int iRecordMaxTime = 60;
	private boolean bAutoFileName = true;
	private boolean bIsRecording = false;
	private long lRecordStartTime = 0;
	/** milliseconds of the last recording */
	private long lRecordTime = 0;
	/**
	 * Starts at -1 so the first frame, at second 0, always reports the time.
	 */
	private int iLastNotifiedSecond = -1;

	private Runnable mFrameRunnable = new Runnable()
	{
		public void run()
		{
			// Measured on the uptime clock from lRecordStartTime, which onRecording sets.
			long elapsed = SystemClock.uptimeMillis() - lRecordStartTime;
			if (mFrameUpdateListener != null) {
				mFrameUpdateListener.onVioceAmplitudeChanged(getMaxAmplitude(AMPLITUDE_LEVELS));
				// Integer division floors, so 1999 ms is second 1. Each second is reported once,
				// on the first frame that reaches it.
				int second = (int) (elapsed / 1000);
				if (second != iLastNotifiedSecond) {
					iLastNotifiedSecond = second;
					mFrameUpdateListener.onRecordTimeChanged(second);
				}
			}
			// The limit is checked even with no frame listener. At the 60 s default, the first
			// frame at 60000 ms or later calls stopRecording instead of posting again.
			if (elapsed >= iRecordMaxTime * 1000L) {
				stopRecording();
			} else {
				// Posting itself again is the loop; finishFrames removes the pending post to end
				// it.
				mHandler.postDelayed(mFrameRunnable, FRAME_TIME);
			}
		}
	};

	public RecordButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnActionChanedListener(new IOnActionStatusChangedListener()
		{
			public void onRecording()
			{
				if (mRecordActionListener != null) {
					mRecordActionListener.onRecording(RecordButton.this);
				}
			}

			public void onRecordFished()
			{
				if (mRecordActionListener != null) {
					mRecordActionListener.onRecordFished(RecordButton.this);
				}
			}

			public void onPlaying()
			{
			}

			public void onPlayPreparing()
			{
			}

			public void onPlayStoped()
			{
			}

			public void onPlayPaused()
			{
			}

			public void onIdle()
			{
				if (mRecordActionListener != null) {
					mRecordActionListener.onIdle(RecordButton.this);
				}
			}

			public void onError()
			{
				if (mRecordActionListener != null) {
					mRecordActionListener.onError(RecordButton.this);
				}
			}
		});
	}

	@Override
	public void setFileName(String fileName)
	{
		// A chosen name turns off the per-press cache file, so later recordings reuse this path.
		bAutoFileName = false;
		super.setFileName(fileName);
	}

	/**
	 * @param maxTime 最长录音时间(秒)
	 */
	public void setRecordMaxTime(int maxTime)
	{
		iRecordMaxTime = maxTime;
	}

	public void setOnRecordActionChangedListener(IOnRecordActionStatusChangedListener listener)
	{
		mRecordActionListener = listener;
	}

	public void setRecordingFrameUpdateListener(IOnRecordingFrameUpdateListener listener)
	{
		mFrameUpdateListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!bIsRecording) {
					// Calls super.setFileName so bAutoFileName stays set. Each press then gets a
					// path built from the current millis, so one recording does not replace
					// another. A down touch while recording is ignored.
					if (bAutoFileName || getFileName() == null) {
						super.setFileName(getContext().getCacheDir() + "/record_" + System.currentTimeMillis() + Settings.mFileTail);
					}
					startRecording();
				}
				break;
			case MotionEvent.ACTION_UP:
				stopRecording();
				break;
			case MotionEvent.ACTION_CANCEL:
				cancelRecord();
				break;
			default:
				break;
		}
		// Every event is consumed while the button is enabled, so the up or cancel of the same
		// gesture arrives here.
		return true;
	}

	/**
	 * The button's own view of the record states: times the recording and runs the frame updates.
	 */
	@Override
	protected IOnActionStatusChangedListener setDefaultStatusChangedListener()
	{
		return new IOnActionStatusChangedListener()
		{
			public void onRecording()
			{
				bIsRecording = true;
				// The clock starts when recording is reported as begun, not at the touch.
				lRecordStartTime = SystemClock.uptimeMillis();
				lRecordTime = 0;
				iLastNotifiedSecond = -1;
				if (mFrameUpdateListener != null) {
					mFrameUpdateListener.onRecordFrameStart();
				}
				// Removing first keeps a single frame loop if recording is reported twice.
				mHandler.removeCallbacks(mFrameRunnable);
				mHandler.post(mFrameRunnable);
			}

			public void onRecordFished()
			{
				// A normal finish reports isStop false; idle and error report true.
				finishFrames(false);
			}

			public void onPlaying()
			{
			}

			public void onPlayPreparing()
			{
			}

			public void onPlayStoped()
			{
			}

			public void onPlayPaused()
			{
			}

			public void onIdle()
			{
				finishFrames(true);
			}

			public void onError()
			{
				finishFrames(true);
			}
		};
	}

	private void finishFrames(boolean isStop)
	{
		// The guard makes this run once per recording: cancelRecord and the idle or error
		// callbacks may all call it, and only the first fixes lRecordTime.
		if (!bIsRecording) {
			return;
		}
		bIsRecording = false;
		// Kept so that getRecordTime returns the final length once recording is over.
		lRecordTime = SystemClock.uptimeMillis() - lRecordStartTime;
		mHandler.removeCallbacks(mFrameRunnable);
		if (mFrameUpdateListener != null) {
			mFrameUpdateListener.onRecordFrameFinish(getRecordingTime(), isStop);
		}
	}

	/**
	 * 录音时长
	 * @param bMillisecond true: in milliseconds, false: in seconds
	 */
	public long getRecordTime(boolean bMillisecond)
	{
		// While recording this is the live elapsed time; afterwards it is the stored length.
		long time = bIsRecording ? SystemClock.uptimeMillis() - lRecordStartTime : lRecordTime;
		return bMillisecond ? time : time / 1000;
	}

	/**
	 * 录音时长(秒), rounded, as posted with the voice
	 */
	public int getRecordingTime()
	{
		// Adds 500 ms before dividing, so the value rounds: 2499 ms gives 2 and 2500 ms gives 3.
		return (int) ((getRecordTime(true) + 500) / 1000);
	}

	public String getRecordFilePath()
	{
		return getFileName();
	}

	public Uri getRecordFileUrl()
	{
		return getFileName() == null ? null : Uri.fromFile(new File(getFileName()));
	}

	/**
	 * 取消录音: drops the recorder and the recorded file; the time goes back to 0
	 */
	public void cancelRecord()
	{
		// Releases the recorder, then ends the frames with isStop true. lRecordTime is zeroed
		// after finishFrames because finishFrames sets it to the elapsed time.
		releaseRecorder();
		finishFrames(true);
		lRecordTime = 0;
		if (getFileName() != null) {
			// Deletes whatever path is current, including one given through setFileName.
			new File(getFileName()).delete();
		}
	}
}
