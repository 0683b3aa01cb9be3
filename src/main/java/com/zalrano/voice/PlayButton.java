/*
 * A custom play button that toggles playback on a single tap, calls replaying() on a long press,
 * and moves an optional progress bar while audio plays. Touches go through a GestureDetector
 * unless default touch handling has been switched on. The default status listener starts, pauses
 * or stops a Handler loop that pushes the playback position into the bar every 100 ms. Within a
 * run, positions are clamped so the bar never moves backward. An outside listener can be wrapped
 * so that it gets each play event with this button as its argument.
 */
package com.zalrano.voice;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ProgressBar;

public class PlayButton extends AudioButton
{
	private static final String TAG = "VoicePlayButton";
	
	private ProgressBar mProgressBar;
	private GestureDetector mDetector;
	private Handler mHandler;
	
	private boolean isSetTouchListenerToDefault = false;
		

	/**
	 * Progress loop: it reposts itself every 100 ms, so it keeps running until pauseProgressbar or
	 * stopProgressbar removes it from mHandler.
	 */
	private Runnable mRunnable = new Runnable()
	{
		public void run()
		{
			setProgressbarProgress();
			mHandler.postDelayed(mRunnable, 100L);
		}
	};
	/**
	 * Highest position seen in the current run. It is -1 before the first start, and
	 * startProgressbar and stopProgressbar set it back to 0.
	 */
	private int iLastPlayPosition = -1;
	
	public PlayButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initPlayButton();
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean result = false;
		
		// With default handling on, taps and long presses never reach the gesture listener.
		if (isSetTouchListenerToDefault) {
			result = super.onTouchEvent(event);
		
		}else{
			result = mDetector.onTouchEvent(event);
			// ACTION_UP is reported as handled even when the detector did not consume it, so the
			// view claims the whole gesture.
			if(!result)
			{
				switch(event.getAction()){
					case MotionEvent.ACTION_UP:
						result = true;
						break;
					default:
						break;
				}
			}
		}
		
		return result;
	}
	

	public void setPlayProgressBar(ProgressBar progressBar)
	{
		this.mProgressBar = progressBar;
	}
	
	private void initPlayButton()
	{
		mHandler = new Handler();
		mDetector = new GestureDetector(getContext(), new MyGuestureDetector());
	}
	
	private class MyGuestureDetector extends GestureDetector.SimpleOnGestureListener
	{

		private static final String TAG_DETECTOR = "VoicePlayButtonMyGuestureDetector";

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			return super.onDoubleTapEvent(e);
		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			// Returning true on the down event lets the detector keep receiving the gesture, so it
			// can later report a confirmed tap or a long press.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
			replaying();
			super.onLongPress(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public void onShowPress(MotionEvent e)
		{
			super.onShowPress(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			// A confirmed single tap fires only when no second tap follows, so a double tap does
			// not toggle playback twice.
			if(getIsPlaying())
			{
				stopPlaying();
			}
			else
			{
				startPlaying();
			}
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return super.onSingleTapUp(e);
		}
		
	}


	/**
	 * Links the progress loop to playback: playing starts it, pausing freezes the bar, and
	 * stopping clears the bar.
	 */
	@Override
	protected IOnActionStatusChangedListener setDefaultStatusChangedListener()
	{
		return new IOnActionStatusChangedListener()
		{

			@Override
			public void onRecording()
			{
			}

			@Override
			public void onRecordFished()
			{
			}

			@Override
			public void onPlaying()
			{			
				startProgressbar();	
			}

			@Override
			public void onPlayPaused()
			{
				pauseProgressbar();

			}

			@Override
			public void onPlayStoped()
			{
				stopProgressbar();
			}

			@Override
			public void onIdle()
			{
			}

			@Override
			public void onError()
			{
			}

			@Override
			public void onPlayPreparing()
			{
			}

		};
	}

	/**
	 * The bar's max is set only when a bar is attached and the duration is positive. Otherwise the
	 * bar keeps its old max and the method returns false.
	 */
	private boolean setProgressbarMax()
	{
		boolean result = false;
		int audioduration = -1;
		if(mProgressBar != null)
		{
			audioduration = getAudioController().getDuration();
			if (audioduration > 0) {
				mProgressBar.setMax(audioduration);
				result = true;

			}
		}
		
		return result;
	}
	
	private void setProgressbarProgress(int per)
	{
		if(mProgressBar != null)
		{
			mProgressBar.setProgress(per);
		}
	}
	
	private void setProgressbarProgress()
	{   
		// A reading of 0 is skipped, so the bar is not written before the first positive position
		// arrives.
		if(getCurrentPosition() > 0)
		{
			setProgressbarProgress(getCurrentPosition());
		}
	}
	
	private void resetProgressbar()
	{
		if(mProgressBar != null)
		{
			mProgressBar.setProgress(0);
		}
	}
	
	private void startProgressbar()
	{
		setProgressbarMax();
		// The clamp restarts at 0 for a new run. For example, after a run that ended at 5000, a
		// new reading of 200 is accepted instead of being held at 5000.
		iLastPlayPosition = 0;
		mHandler.post(mRunnable);
	}
	
	private void pauseProgressbar()
	{
		// Only the loop is removed, so the bar stays where it was.
		mHandler.removeCallbacks(mRunnable);
	}

	private void stopProgressbar()
	{
		mHandler.removeCallbacks(mRunnable);
		iLastPlayPosition = 0;
		resetProgressbar();
	}
	
	@Override
	public void releaseMediaResources()
	{
		releasePlayer();
	}


	public interface IOnPlayActionStatusChangedListener
	{
		public void onPlayPreparing(PlayButton voicePlayButton);

		public void onPlaying(PlayButton voicePlayButton);

		public void onPlayStoped(PlayButton voicePlayButton);

		public void onPlayPaused(PlayButton voicePlayButton);

		public void onIdle(PlayButton voicePlayButton);

		public void onError(PlayButton voicePlayButton);
	}

	/**
	 * A null listener is ignored and nothing is registered.
	 */
	public void setOnPlayActionChangedListener(final IOnPlayActionStatusChangedListener listener)
	{
		if (null != listener)
		{
			setOnActionChanedListener(new IOnActionStatusChangedListener()
			{
				@Override
				public void onRecording()
				{
				}

				@Override
				public void onRecordFished()
				{
				}

				@Override
				public void onPlayPreparing()
				{
					listener.onPlayPreparing(getSelf());
				}

				@Override
				public void onPlaying()
				{
					listener.onPlaying(getSelf());
				}

				@Override
				public void onPlayStoped()
				{
					listener.onPlayStoped(getSelf());
				}
				
				@Override
				public void onPlayPaused()
				{
					listener.onPlayPaused(getSelf());
				}

				@Override
				public void onIdle()
				{
					listener.onIdle(getSelf());
				}

				@Override
				public void onError()
				{
					listener.onError(getSelf());
				}

			});
		}
	}
	
	private PlayButton getSelf()
	{
		return this;
	}
	
	public void setTouchEventToDefault(boolean isSet)
	{
		isSetTouchListenerToDefault = isSet;
	}
	
	/**
	 * Example: readings of 300 and then 250 both return 300, and a later reading of 400 returns
	 * 400.
	 */
	private int getCurrentPosition()
	{
		// the reported position only ever moves forward
		int systemPosition = mAudioController.getCurrentPosition();
		
		if(systemPosition > iLastPlayPosition)
		{			
			iLastPlayPosition = systemPosition;
		}
		
		return iLastPlayPosition;
	}

}
