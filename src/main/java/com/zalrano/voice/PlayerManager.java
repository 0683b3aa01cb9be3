/*
 * Plays one voice item at a time through the shared AudioController and tracks which
 * IVoiceDataCallbacks item is current. onPlayButtonClick either stops or pauses the current item,
 * or switches to a new item and starts it from its saved position, reading the audio from the
 * cache file. mCallBackForPlaying turns player status into item status, UI refreshes, the
 * bHasPlayingTask flag and a Handler loop. The loop does not query the player for a position; it
 * adds 100 ms per tick to an estimate and writes that into the item and the progress bar. The bar
 * is held weakly, so every use checks it for null.
 */
package com.zalrano.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.zalrano.util.Logger;
import com.zalrano.util.download.SaveFileManager;
import com.zalrano.voice.callbacks.AudioOperatingStatus;
import com.zalrano.voice.callbacks.IVoiceDataCallbacks;
import com.zalrano.voice.callbacks.IVoiceUiCallBacks;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerManager
{

	private static final String TAG = "PlayerManager";
	
	/**
	 * Both the tick period and the amount each tick adds, in ms, so the estimate assumes playback
	 * advances in real time.
	 */
	private static final int iProgressBarIncreaseValue = 100;
		
	private AudioController mAudioController;
	
	private WeakReference<ProgressBar> mProgressBar = null;
	Timer mTimer;
	private Handler mHandler;
	private IVoiceUiCallBacks mUiCallBacks;
	
	private IVoiceDataCallbacks mCurrentVoiceData;
	
	public static final int PLAYER_TYPE_DEFAULT = 1;
	public static final int PLAYER_TYPE_TWO     = 2;
	public static final int PLAYER_TYPE_THREE   = 3;
	
	
	/**
	 * uicallbacks must be non-null, because its context is read right away.
	 */
	public PlayerManager(IVoiceUiCallBacks uicallbacks)
	{
		mUiCallBacks = uicallbacks;
		initAudioControler();

		/* here is for sensor and audio system manager */
		initSensorAndFocusHelper(uicallbacks.getContext());
	}
	
	private void setCurrentPlaySeekPosition(int position)
	{
		this.mCurrentVoiceData.setPlayPosition(position);
	}

	private void setCurrentPlayProgressMax(int duration)
	{
		this.mCurrentVoiceData.setPlayProgressBarMax(duration);
	}

	/**
	 * Each status change also hands the item to the UI callbacks so its view can redraw.
	 */
	private void setCurrentPlayStatus(AudioOperatingStatus status)
	{
		this.mCurrentVoiceData.setPlayStatus(status);
		mUiCallBacks.updateView(this.mCurrentVoiceData);
	}

	private int getCurrentPlaySeekPosition()
	{
		return mCurrentVoiceData.getPlayPosition();
	}

	private boolean getCurrentIsSavePlayStatus()
	{
		return this.mCurrentVoiceData.isSavePlayStatus();
	}
	
	private String getCurrentPlayAudioUrl()
	{
		return this.mCurrentVoiceData.getDownloadUrl();
	}
	

	/**
	 * The bar is kept only for the current item or for a null item. Example: item A is playing and
	 * its bar is reused for item B; a call with B and that bar releases it, so A's loop stops
	 * drawing on B's bar.
	 */
	public void setProgressBar(ProgressBar progressBar,
			IVoiceDataCallbacks currentVoiceData)
	{
		if (getIsInformationSame(currentVoiceData))
		{
			mProgressBar = new WeakReference<ProgressBar>(progressBar);
		}
		else
		{
			// the progress bar now belongs to another voice item, so drop it
			if (mProgressBar != null)
			{
				if (mProgressBar.get() != null)
				{
					if (mProgressBar.get().equals(progressBar))
					{
						mProgressBar = null;
					}
				}
			}
		}
	}

	private void initAudioControler()
	{
		mAudioController = AudioController.getInstance();
		mHandler = new Handler();
	}


	private void initSensorAndFocusHelper(Context context)
	{
	}

	/**
	 * current audio button click ...
	 * 
	 * @param currentVoiceData
	 */
	public void onPlayButtonClick(IVoiceDataCallbacks currentVoiceData)
	{
		boolean userStopTask = true;
		// A null item counts as the current one, so a null click toggles the current playback.
		if (getIsInformationSame(currentVoiceData))
		{
			// same voice: a running task is stopped, otherwise playing starts
			if (bHasPlayingTask)
			{// stop
				if (Logger.isLoggingEnabled())
				{
					Logger.info(TAG, "\t\t Has task situation ,stop the player ...");
				}
				userStopTask = true;
			}
			else
			{
				if (Logger.isLoggingEnabled())
				{
					Logger.info(TAG, "\t\t No task ,start the player ...");
				}
				userStopTask = false;
			}
		}
		else
		{
			// set audio button play information ...
			if (Logger.isLoggingEnabled())
			{
				Logger.info(TAG, "\t position != iCurrentPlayPosition && type changed ...");
			}
			userStopTask = false;// play select voice ...
		}
		// set player data sources ...
		if (userStopTask)
		{
			// Items that save their play status are paused so their position is kept; all others
			// are stopped.
			if (getCurrentIsSavePlayStatus())
			{
				mAudioController.pausePlayingFake();
			}
			else
			{
				mAudioController.stopPlaying();
			}
		}
		else
		{
			setPlayInformation(currentVoiceData);
			startPlaying();
		}

	}

	private boolean getIsInformationSame(IVoiceDataCallbacks currentVoiceData)
	{
		// Items are compared by reference, not with equals.
		return ((currentVoiceData == null) || (currentVoiceData == mCurrentVoiceData));
	}

	private void setPlayInformation(IVoiceDataCallbacks currentVoiceData)
	{
		// The old item is stopped or paused while it is still current, and only then is the
		// reference replaced.
		if (bHasPlayingTask)
		{
			if (getCurrentIsSavePlayStatus())
			{
				if (Logger.isLoggingEnabled())
				{
					Logger.debug(TAG, "\t Has task ,so we should save the current play first .");
				}
				mAudioController.pausePlayingFake();
			}
			else
			{
				mAudioController.stopPlaying();
			}
		}
		mCurrentVoiceData = currentVoiceData;
	}

	public void startPlaying()
	{
		try
		{
			// The estimate starts from the item's stored position. For example, an item saved at
			// 4200 shows 4300 after the first tick.
			if(getCurrentPlaySeekPosition() > 0)
			{
				iCurrentPosition = getCurrentPlaySeekPosition();   
			}
			else
			{
				iCurrentPosition = 0;
			}
			// An exception from reading the cache file or starting the player is only printed and
			// logged, and no status changes.
			mAudioController.startPlaying(SaveFileManager.instance()
					.readCacheFile(getCurrentPlayAudioUrl()).getAbsolutePath(),
					mCallBackForPlaying, getCurrentPlaySeekPosition(), null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (Logger.isLoggingEnabled())
			{
				Logger.warn(TAG, "maybe click too fast ...");
			}
		}
	}

	public void stopPlaying()
	{
		mAudioController.stopPlaying();
	}

	public void releaseResource()
	{
		mAudioController.releasePlayer();
		unRegisterSensorHelperAndFocusHelper();
		// Removing the loop here stops later ticks from touching the bar or the item.
		mHandler.removeCallbacks(mRunnable);
	}

	public AudioButton.IOnActionStatusChangedListener mCallBackForPlaying = new AudioButton.IOnActionStatusChangedListener()
	{
		@Override
		public void onPlayPreparing()
		{
		}

		@Override
		public void onPlaying()
		{
			// set play status ....
			setCurrentPlayStatus(AudioOperatingStatus.PLAYING);
			startProgressBar();
			// The flag follows player callbacks, and the next click reads it to choose between
			// stopping and starting.
			bHasPlayingTask = true;
			registerSensorHelperAndFocusHelper();
		}

		@Override
		public void onPlayStoped()
		{
			setCurrentPlayStatus(AudioOperatingStatus.PLAY_STOPED);
			stopProgressBar(true);
			bHasPlayingTask = false;
			unRegisterSensorHelperAndFocusHelper();

		}
		
		@Override
		public void onPlayPaused()
		{
			setCurrentPlayStatus(AudioOperatingStatus.PLAY_PAUSED);
			// Pausing keeps the item's stored position so the next start resumes there. Stop, idle
			// and error pass true, which sets it back to 0.
			stopProgressBar(false);
			bHasPlayingTask = false;
			unRegisterSensorHelperAndFocusHelper();
		}

		@Override
		public void onIdle()
		{
			setCurrentPlayStatus(AudioOperatingStatus.IDLE);
			stopProgressBar(true);
			bHasPlayingTask = false;
			unRegisterSensorHelperAndFocusHelper();
		}

		@Override
		public void onError()
		{
			setCurrentPlayStatus(AudioOperatingStatus.ERROR);
			stopProgressBar(true);
			bHasPlayingTask = false;
			unRegisterSensorHelperAndFocusHelper();
		}

		@Override
		public void onRecordFished()
		{

		}

		@Override
		public void onRecording()
		{

		}
	};


	private void registerSensorHelperAndFocusHelper()
	{
	}

	private void unRegisterSensorHelperAndFocusHelper()
	{
	}

	public boolean bHasPlayingTask = false;

	private void startProgressBar()
	{
		setProgressbarMax();
		// Removing before posting keeps at most one copy of the loop queued, even if onPlaying
		// arrives twice.
		mHandler.removeCallbacks(mRunnable);
		mHandler.post(mRunnable);
	}

	private void stopProgressBar(boolean isResetSeekPosition)
	{
		// The estimate is always cleared. With a reset, the bar first jumps to full and, 300 ms
		// later, drops to 0 and the item's position is zeroed.
		iCurrentPosition = 0;
		mHandler.removeCallbacks(mRunnable);
		if (isResetSeekPosition)
		{
			mHandler.post(new Runnable()
			{
				public void run()
				{
					setProgressbarToMaxPosition();
				}
			});
			// The item is captured now because mCurrentVoiceData may change within the 300 ms
			// delay, so the zeroing goes to the item that stopped.
			final IVoiceDataCallbacks stoppedVoiceData = mCurrentVoiceData;
			mHandler.postDelayed(new Runnable()
			{
				public void run()
				{
					setProgressbarProgress(0);
					stoppedVoiceData.setPlayPosition(0);
				}
			}, 300);
		}
	}

	private void setProgressbarToMaxPosition()
	{
		// ProgressBar clamps values above its max, so this large value shows the bar as full.
		setProgressbarProgress(1000000);
	}

	private void setProgressbarProgress(int progress)
	{
		if(mProgressBar != null)
		{
			if(mProgressBar.get() != null)
			{
				mProgressBar.get().setProgress(progress);
			}
		}
	}

	private void setProgressbarMax()
	{
		// A duration of zero or less leaves the item's stored max unchanged.
		if (mAudioController.getDuration() > 0)
		{
			if (Logger.isLoggingEnabled())
			{
				Logger.debug(TAG, "\t mAudioController.getDuration() = " + mAudioController.getDuration());
			}
			setCurrentPlayProgressMax(mAudioController.getDuration());
		}
		else
		{
			if (Logger.isLoggingEnabled())
			{
				Logger.warn(TAG, "\t mAudioController.getDuration() < 0");
			}
		}
	}
	
	private int iCurrentPosition = 0;

	// advances the tracked position by one tick and reschedules itself
	private Runnable mRunnable = new Runnable()
	{
		public void run()
		{
			// Example: starting from 0, the estimate is 300 after three ticks, about 300 ms later.
			iCurrentPosition = iCurrentPosition + iProgressBarIncreaseValue;
			setProgressbarProgress();
			mHandler.postDelayed(mRunnable, iProgressBarIncreaseValue);
		}
	};

	private void setProgressbarProgress()
	{
		// A position of 0 is never written, so the item's stored position and the bar stay
		// unchanged until the first tick.
		if (getCurrentPosition() > 0)
		{
			setCurrentPlaySeekPosition(getCurrentPosition());
			if (mProgressBar != null && mProgressBar.get() != null)
			{
				mProgressBar.get().setProgress(getCurrentPosition());
			}
			else
			{
				if (Logger.isLoggingEnabled())
				{
					Logger.warn(TAG, "can not set progress bar .");
				}
			}
		}
		else
		{
			if (Logger.isLoggingEnabled())
			{
				Logger.warn(TAG, "\t Can not set.");
			}
		}
	}
	
	private int getCurrentPosition()
	{
		return iCurrentPosition;
	}
	
	TimerTask mTimerTask = new TimerTask()
	{
		@Override
		public void run()
		{
			Message message = new Message();
			mHandler.sendMessage(message);
		}
	};

}
