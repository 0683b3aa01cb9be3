/*
 * Records camera video as a run of numbered segment files (m0.mp4, m1.mp4, ...) in one directory,
 * then joins them into output.mp4. startMediaRecord and stopMediaRecord hand the work to
 * MediaPrepareTask on a background thread: either configure, prepare and start a new segment, or
 * stop and release the current one. The state field decides which request is accepted, and
 * mCurrentID counts the segments. onFinish passes that count to MediaMP4Merge, which combines the
 * segments' tracks and reports the result to the weakly held listener on the main thread. onSave
 * and onReStore carry the directory and counter through a Bundle.
 */
package com.zalrano.camera.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.libvpx.Rational;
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

import org.apache.log4j.Logger;

/**
 * Extends VideoHolder so the recorder can use its camera, preview size and display orientation.
 */
@SuppressLint("NewApi")
public class MediaRecordHolder extends VideoHolder
{
	/**
	 * 摄像的其他状态
	 * 
	 */
	public enum MediaRecorderState
	{
		/**
		 * prepared and started are set by the worker task, and stoped holds only until
		 * releaseMediaRecorder sets the state back to idle.
		 */
		idle, prepared, started, stoped
	}

	private final Logger logger = Logger.getLogger(MediaRecordHolder.class);

	/**
	 * Written on the worker thread by MediaPrepareTask and read on the caller's thread by
	 * startMediaRecord and stopMediaRecord.
	 */
	private MediaRecorderState state = MediaRecorderState.idle;

	/**
	 * Held weakly so that this holder does not keep the listener alive; if it has been collected,
	 * merge results are not reported.
	 */
	private WeakReference<MediaStateListener> listener;
	/**
	 * Only stored and returned here, through setAllTime and getTime.
	 */
	private long allTime;

	private String mDir = null;
	/**
	 * Index of the next segment file, which is also the number of segments kept so far; after
	 * three recordings it is 3 and the files are m0 to m2.
	 */
	private int mCurrentID = 0;

	private MediaRecorder	 mMediaRecorder = null;
	private boolean isStartRecording = false;

	public MediaRecordHolder()
	{
		this.mDir = FileManager.getVideoRootFileDir();
		this.mCurrentID = 0;

		logger.info("ID:" + mCurrentID + "DIR:" + mDir);
	}

	/**
	 * Returns the path for the current index, then advances it; for example, index 2 yields m2.mp4
	 * and leaves 3 behind. A negative index is reset to 0 first.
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

	/**
	 * Segment files are named m<id>.mp4 inside mDir, so merging can rebuild every name from 0 up
	 * to the count.
	 */
	private File getFilePath(final int id)
	{
		logger.info("DIR:" + mDir);
		return FileManager.getVideoFile(this.mDir, "m" + id + ".mp4");
	}

	/**
	 * Saving the counter lets a restored holder continue the numbering, and a later merge still
	 * includes the earlier segments.
	 */
	@Override
    public void onSave(Bundle save)
	{
		super.onSave(save);
		
		save.putString("DIR", this.mDir);
        save.putInt("ID", this.mCurrentID);
    }

	/**
	 * Each key is optional; a missing key keeps the value set by the constructor.
	 */
	@Override
    public void onReStore(Bundle save)
	{
		super.onReStore(save);
		
		if (save.containsKey("DIR"))
		{
			this.mDir = save.getString("DIR");
		}
		if (save.containsKey("ID"))
        {
			this.mCurrentID = save.getInt("ID");
        }
	}
	
	/**
	 * Runs prepare and start on a worker thread. The call is ignored unless state is idle.
	 */
	public void startMediaRecord(final MediaStateListener lis)
	{
		// A call made while a segment is preparing or recording is dropped, and the listener is
		// then left unchanged.
		if (this.state == MediaRecorderState.idle)
		{
			this.setVideoStateListener(lis);

			// From HoneyComb on, the task runs on the thread pool rather than the default serial
			// executor. The flag true selects the prepare-and-start branch.
			if(AndroidUtil.VERSION.isSDKHoneyCombLater())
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

	/**
	 * Acts only when a recorder exists and it has started; the flag false selects the stop branch.
	 */
	public void stopMediaRecord()
	{
		if (this.mMediaRecorder != null)
		{
			if (this.state == MediaRecorderState.started)
			{
				if(AndroidUtil.VERSION.isSDKHoneyCombLater())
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
	}

	/**
	 * Merges segments 0 to mCurrentID - 1; with no segments recorded, it only logs.
	 */
	public void onFinish()
	{
		if (this.mCurrentID > 0)
		{
			if(AndroidUtil.VERSION.isSDKHoneyCombLater())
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
			logger.info("Error Current ID:" + this.mCurrentID);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private boolean prepareVideoRecorder()
	{
		if (this.state != MediaRecorderState.idle)
		{
			return false;
		}

		// The index advances here, before prepare, and steps back if prepare fails, so a failed
		// prepare does not count toward the segment count.
		String path = nextFilePath();
		if (TextUtils.isEmpty(path))
		{
			return false;
		}

		this.mMediaRecorder = new MediaRecorder();

		// Step 1: Set camera to MediaRecorder
		this.mMediaRecorder.setCamera(this.mCamera);

		// Step 2: Set sources
		this.mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		this.mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		// Step 3: Set a CamcorderProfile
		CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		// Starts from the high-quality profile but replaces its frame size with the preview size,
		// so the recorded frames match the preview.
		profile.videoFrameWidth = getPreviewWidth();
		profile.videoFrameHeight = getPreviewHeight();
		this.mMediaRecorder.setProfile(profile);

		// Step 4: Set output file
		this.mMediaRecorder.setOutputFile(path);

		// Stores the display orientation in the file so that players can rotate the video.
		this.mMediaRecorder.setOrientationHint(getDisplayOrientation());

		// Step 5: Prepare configured MediaRecorder
		try
		{
			this.mMediaRecorder.prepare();
			this.state = MediaRecorderState.prepared;
		}
		catch (IllegalStateException e)
		{
			logger.info("IllegalStateException preparing MediaRecorder: " + e.getMessage());
			this.mCurrentID--;
			this.releaseMediaRecorder();
			return false;
		}
		catch (IOException e)
		{
			logger.info("IOException preparing MediaRecorder: " + e.getMessage());
			this.mCurrentID--;
			this.releaseMediaRecorder();
			return false;
		}
		return true;
	}

	/**
	 * Does nothing when there is no recorder. reset comes before
	 * release, and the state returns to idle.
	 */
	public void releaseMediaRecorder()
	{
		if (this.mMediaRecorder != null)
		{
			// clear recorder configuration
			this.mMediaRecorder.reset();
			// release the recorder object
			this.mMediaRecorder.release();
			this.mMediaRecorder = null;
			this.state = MediaRecorderState.idle;
			this.isStartRecording = false;
		}
	}

	// Prepares and starts a new recording segment, or stops the current one.
	class MediaPrepareTask extends AsyncTask<Boolean, Void, Boolean>
	{
		/**
		 * With true, the task prepares and then starts a segment. With false, it stops the
		 * recorder and releases it, which returns the state to idle for the next segment.
		 */
		@Override
		protected Boolean doInBackground(Boolean... flags)
		{
			boolean flag = flags[0];

			if (flag)
			{
				if (prepareVideoRecorder())
				{
					mMediaRecorder.start();
					state = MediaRecorderState.started;
				}
				else
				{
					// prepare didn't work, release the recorder
					releaseMediaRecorder();
					return false;
				}
				// Set only after start succeeds, so hasStartedRecord reports true only while a
				// segment is actually being recorded.
				isStartRecording = true;
			}
			else
			{
				mMediaRecorder.stop();
				state = MediaRecorderState.stoped;
				releaseMediaRecorder();
				isStartRecording = false;
			}
			return true;
		}
	}

	/**
	 * Merging runs in the background, and the result is delivered to the listener on the main
	 * thread in onPostExecute.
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
				MediaStateListener lis = listener.get();
				if (result)
				{
					// On success, reads the ratio from the merged output.mp4 and reports it with
					// the preview size and directory.
					Rational ratio = MP4ParserUtil.getRational2mp4(FileManager.getVideoFile(mDir, "output.mp4"));
					lis.onVideoFinish(getPreviewWidth(), getPreviewHeight(), ratio, mDir);
				}
				else
				{
					lis.onVideoError(getPreviewWidth(), getPreviewHeight(), null, mDir);
				}
			}
		}

		/**
		 * Builds a Movie for each segment m0 to m(size - 1) and sorts its tracks by handler:
		 * "soun" goes to audio, "vide" goes to video, and other handlers are ignored. The segment
		 * order is kept, so the output follows the recording order. Any exception, such as a
		 * missing or unreadable segment, makes the method return false.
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

	/**
	 * Removes the cached video files under mDir through FileManager.
	 */
	public void deleteVideo()
	{
		FileManager.deleteVideoCacheFile(mDir);
	}

	private void clearVideoStateListener()
	{
		if (this.listener != null)
		{
			this.listener.clear();
			this.listener = null;
		}
	}

	/**
	 * Replaces any previous listener; passing null leaves no listener.
	 */
	private void setVideoStateListener(final MediaStateListener lis)
	{
		this.clearVideoStateListener();
		if (lis != null)
		{
			this.listener = new WeakReference<MediaStateListener>(lis);
		}
	}

	public long getTime()
	{
		return this.allTime;
	}

	public void setAllTime(final long time)
	{
		this.allTime = time;
	}

	public boolean hasStartedRecord()
	{
		return this.isStartRecording;
	}
}
