/*
 * Drives a MediaRecorder with the camera of a VideoHolder. It records numbered segments into the
 * directory it is given and merges them into output.mp4. start(Surface) and stop() queue
 * MediaPrepareTask on a background thread: either unlock the camera, configure, prepare and start
 * a segment, or stop the segment and release the recorder. Releasing always relocks the camera.
 * The time listener receives onTimeStart after a segment starts and onTimeStop before the stop is
 * queued. onFinish passes the segment count to MediaMP4Merge, which reports the merged result to
 * the same listener.
 */
package com.zalrano.camera.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.google.libvpx.Rational;
import com.google.utils.MP4Header;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.zalrano.data.file.FileManager;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.MP4ParserUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds a VideoHolder rather than extending one, and takes its directory and listener from the
 * caller.
 */
@SuppressLint("NewApi")
public class MediaRecorderJellyBean implements MediaRecorderLifeListener
{
	public static final String			TAG						= MediaRecorderJellyBean.class.getSimpleName();

	public enum MediaRecorderState
	{
		/**
		 * start accepts idle, prepared and stoped, but a segment is configured only from idle.
		 */
		idle, prepared, started, stoped
	}

	/**
	 * Set once in the constructor. A null listener still yields a WeakReference, so every use
	 * checks get() as well.
	 */
	private WeakReference<MediaRecorderTimeListener> listener;

	private MediaRecorderState			state					= MediaRecorderState.idle;

	private String						mDir					= null;
	private int							mCurrentID				= 0;
	private WeakReference<Surface>		mSurface;
	private boolean						isStartRecording		= false;

	private MediaRecorder				mMediaRecorder			= null;

	/**
	 * Supplies camera locking, the preview size and the display orientation for each segment.
	 */
	private VideoHolder					mVideoHolder			= null;

	public MediaRecorderJellyBean(final String dir, final VideoHolder holder,
			final MediaRecorderTimeListener lis)
	{
		this.mDir = dir;
		this.mVideoHolder = holder;
		this.setMediaRecorderTimeListener(lis);
	}
	
	private void setMediaRecorderTimeListener(final MediaRecorderTimeListener lis)
	{
		this.listener = new WeakReference<MediaRecorderTimeListener>(lis);
	}
	
	@Override
	public void release()
	{
		// This is reached from the error listener, from a failed prepare and from the stop branch;
		// each of these leaves the state idle so that a new segment can start.
		if(mMediaRecorder != null)
		{
			// clear recorder configuration
			mMediaRecorder.reset();
			// release the recorder object
			mMediaRecorder.release();
			mMediaRecorder = null;
			state = MediaRecorderState.idle;
			isStartRecording = false;

			// Lock camera for later use i.e taking it back from MediaRecorder.
			mVideoHolder.lockCamera();
		}
	}

	@Override
	public void start()
	{
	}

	/**
	 * Like MediaRecordHolder, idle is accepted, so the first segment can start from a new
	 * instance. The surface is held weakly; if it is collected before prepare runs, a null preview
	 * display is passed.
	 */
	@Override
	public void start(final Surface surface)
	{
		// In the prepared or stoped state, prepareVideoRecorder returns false and the task calls
		// release, which resets the state to idle, so a following start can succeed.
		if (this.state == MediaRecorderState.idle
			|| this.state == MediaRecorderState.prepared
			|| this.state == MediaRecorderState.stoped)
		{
			this.mSurface = new WeakReference<Surface>(surface);
			if (AndroidUtil.VERSION.isSDKHoneyCombLater())
			{
				MediaPrepareTask task = new MediaPrepareTask();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
			}
			else
			{
				MediaPrepareTask task = new MediaPrepareTask();
				task.execute(true);
			}
		}
	}

	@Override
	public void stop()
	{
		if (this.state == MediaRecorderState.started)
		{
			// The listener is told on the calling thread, before the recorder is actually stopped
			// in the background.
			if(this.listener != null && this.listener.get() != null)
			{
				listener.get().onTimeStop();
			}
			
			if (AndroidUtil.VERSION.isSDKHoneyCombLater())
			{
				MediaPrepareTask task = new MediaPrepareTask();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, !true);
			}
			else
			{
				MediaPrepareTask task = new MediaPrepareTask();
				task.execute(!true);
			}
		}
	}

	@Override
	public void onFinish()
	{
		// Merges segments 0 to mCurrentID - 1; with no segments recorded, it only logs.
		if (this.mCurrentID > 0)
		{
			if (AndroidUtil.VERSION.isSDKHoneyCombLater())
			{
				MediaMP4Merge task = new MediaMP4Merge();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.mCurrentID);
			}
			else
			{
				MediaMP4Merge task = new MediaMP4Merge();
				task.execute(this.mCurrentID);
			}
		}
		else
		{
            Log.e(TAG, "Error Current ID:" + mCurrentID);
		}
	}
	
	@Override
	public void onWriteFrame(byte[] data)
	{
		
	}

	@Override
	public void setFrontCamera(boolean isFrontCamera)
	{
	}

	@Override
	public long getMediaTime()
	{
		return 0;
	}

	@Override
	public boolean isVaildMedia()
	{
		return false;
	}

	@Override
	public void setMediaTime(long p)
	{
        // The value is only logged; getMediaTime is unaffected.
        Log.e(TAG, "Media time is " + p);
	}
	
	@Override
	public boolean hasStartRecording()
	{
		return isStartRecording;
	}

	/**
	 * Returns the path for the current index, then advances it, so index 0 gives m0.mp4 and leaves
	 * 1 behind.
	 */
	private String nextFilePath()
	{
		if (this.mCurrentID < 0)
		{
			this.mCurrentID = 0;
		}
		File file = getFilePath(mCurrentID);
		this.mCurrentID++;
		return file.getPath();
	}
	
	private File getFilePath(final int id)
	{
		return FileManager.getVideoFile(this.mDir, "m" + id + ".mp4");
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private boolean prepareVideoRecorder()
	{
		// Requires a holder and the idle state; a recorder is never configured over an existing
		// one.
		if (this.mVideoHolder == null || this.state != MediaRecorderState.idle)
		{
			return false;
		}
		
		String path = nextFilePath();
		if (TextUtils.isEmpty(path))
		{
			// Steps the index back so the unused number is given out again.
			this.mCurrentID--;
			return false;
		}

		// Builds the high-quality profile with its frame size replaced by the holder's preview
		// size.
		CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		profile.videoFrameWidth = this.mVideoHolder.getPreviewWidth();
		profile.videoFrameHeight = this.mVideoHolder.getPreviewHeight();
		
		this.mMediaRecorder = new MediaRecorder();

		// The camera must be unlocked before MediaRecorder can take it; release locks it again.
		this.mVideoHolder.unlockCamera();
		this.mVideoHolder.setCameraByMediaRecorder(this.mMediaRecorder);
		
		this.mMediaRecorder.setOrientationHint(mVideoHolder.getDisplayOrientation());
		this.mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		this.mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		this.mMediaRecorder.setProfile(profile);
		this.mMediaRecorder.setOutputFile(path);
		
		// Set the preview output
		this.mMediaRecorder.setPreviewDisplay(this.mSurface.get());
		// On a recorder error, logs the two codes and releases the recorder, returning it to idle
		// and giving the camera back to the holder.
		this.mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener()
		{
			
			@Override
			public void onError(MediaRecorder mr, int w, int e)
			{
				Log.e(TAG, "Error :w" + w + "e" + e);
				release();
			}
		});
		
		// Prepare configured MediaRecorder
		try
		{
			this.mMediaRecorder.prepare();
			this.state = MediaRecorderState.prepared;
		}
		catch (IllegalStateException e)
		{
			Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
			this.mCurrentID--;
			this.release();
			return false;
		}
		catch (IOException e)
		{
			Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
			this.mCurrentID--;
			this.release();
			return false;
		}
		return true;
	}
	
	// Prepares and starts a new recording segment, or stops the current one.
	class MediaPrepareTask extends AsyncTask<Boolean, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(Boolean... flags)
		{
			boolean flag = flags[0];
			Log.e(TAG, "flag:" + flag + " " + String.valueOf(listener));
			if (flag)
			{
				if (prepareVideoRecorder())
				{
					// If start throws, the counter steps back so the failed segment is left out of
					// the merge count, and the task returns false.
					try
					{
						mMediaRecorder.start();
						state = MediaRecorderState.started;
						isStartRecording = true;
						
						if (listener != null && listener.get() != null)
						{
							// Called on the worker thread, right after the recorder has started.
							listener.get().onTimeStart();
						}
						
					}
					catch (Exception e)
					{
						e.printStackTrace();
						mCurrentID--;
						
						return false;
					}
				}
				else
				{
					// prepare didn't work, release the recorder
					release();
					return false;
				}
			}
			else
			{
				try
				{
					// MediaRecorder.stop throws a RuntimeException when the segment holds no
					// usable data. Stepping the counter back then excludes that file from the
					// merge, and the recorder is still released.
					mMediaRecorder.stop();
				}
				catch (RuntimeException e)
				{
					e.printStackTrace();
					mCurrentID--;
				}
				state = MediaRecorderState.stoped;
				release();
				isStartRecording = false;
				
			}

			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			Log.e(TAG, "result:" + result + " state:" + String.valueOf(state)
					+ " " + isStartRecording);
			// Runs on the main thread. When no segment is recording, it reads and logs the MP4
			// header of the newest counted segment, mCurrentID - 1.
			if (!isStartRecording)
			{
				MP4Header header = MP4ParserUtil.getMP4Header2mp4(getFilePath(mCurrentID - 1));
				Log.e(TAG, "header:" + header);
			}
		}
	}
	
	
	/**
	 * Merging runs in the background, and the result is reported on the main thread with the
	 * holder's preview size.
	 */
	class MediaMP4Merge extends AsyncTask<Integer, Integer, Boolean>
	{
		@Override
		protected Boolean doInBackground(Integer... param)
		{
			int id = param[0];
			
			return mergeMP4(id);
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			if (listener != null && listener.get() != null)
			{
				MediaRecorderTimeListener lis = listener.get();
				if (result)
				{
					Rational ratio = MP4ParserUtil.getRational2mp4(FileManager.getVideoFile(mDir, "output.mp4"));
					lis.onVideoFinish(mVideoHolder.getPreviewWidth(), mVideoHolder.getPreviewHeight(), ratio, mDir);
				}
				else
				{
					lis.onVideoError(mVideoHolder.getPreviewWidth(), mVideoHolder.getPreviewHeight(), null, mDir);
				}
			}
		}
		
		/**
		 * Loads m0 to m(size - 1) in order and collects "soun" tracks as audio and "vide" tracks
		 * as video, ignoring other handlers. It then writes output.mp4. Any exception makes the
		 * method return false, which leads to onVideoError.
		 */
		private boolean mergeMP4(final int size)
		{
			try
			{
				Movie[] inMovies = new Movie[size];
				for (int i = 0; i < size; ++i)
				{
					inMovies[i] = MovieCreator.build(getFilePath(i).getPath());
				}
				
				List<Track> videoTracks = new LinkedList<Track>();
				List<Track> audioTracks = new LinkedList<Track>();
				
				for (Movie m : inMovies)
				{
					for (Track t : m.getTracks())
					{
						if (t.getHandler().equals("soun"))
						{
							audioTracks.add(t);
						}
						if (t.getHandler().equals("vide"))
						{
							videoTracks.add(t);
						}
					}
				}
				
				MP4ParserUtil.merge(FileManager.getVideoFile(mDir, "output.mp4"), videoTracks, audioTracks);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				
				return false;
			}
			return true;
		}
	}

}
