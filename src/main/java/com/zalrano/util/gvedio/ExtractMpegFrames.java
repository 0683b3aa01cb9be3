/*
 * One worker thread at a time runs the extraction: setCurrentIndex records the requested start
 * index and starts a thread only when none is running, and that thread keeps taking the latest
 * pending index through takeIndex until none is left. Requests made while busy overwrite each
 * other, so only the newest waits. For each index the frames missing from the VideoFileDH are
 * pulled from one MediaMetadataRetriever, written as PNG, and the list view is told to refresh on
 * its own thread. destroy stops the loop at its next check.
 */
package com.zalrano.util.gvedio;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalrano.camera.video.videoSeeker.VideoFileDH;
import com.zalrano.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Thumbnails of an album video for the crop strip: one frame a second, from the visible index on,
 * count frames at a time, scaled (scale) to width x height after turning by rotation, saved as
 * frame-NN.png in outDir (the first also as frame-00.png.tmp, the cover) and set into the VideoFileDH.
 */
public class ExtractMpegFrames {
	private static final String TAG = ExtractMpegFrames.class.getSimpleName();

	private final String mPath;
	private final String mOutDir;
	private final int mWidth;
	private final int mHeight;
	private final int mCount;
	private final float mScale;
	private final int mRotation;
	private VideoFileDH mVideoFile;
	private Thread mThread;
	private volatile boolean bRunning = false;
	private volatile boolean bDestroyed = false;
	/**
	 * -1 means no request is pending.
	 */
	private volatile int mNextIndex = -1;

	/** Length of a video in ms; throws when it can't be read. */
	public static long getDuration(String path) throws Exception {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (d == null) {
				throw new IOException("no duration in " + path);
			}
			// A non-numeric duration throws NumberFormatException; the retriever is released
			// either way.
			return Long.parseLong(d);
		} finally {
			retriever.release();
		}
	}

	public ExtractMpegFrames(String path, String outDir, int width, int height, int count, float scale, int rotation) {
		mPath = path;
		mOutDir = outDir;
		mWidth = width;
		mHeight = height;
		mCount = count;
		mScale = scale;
		mRotation = rotation;
	}

	public void setArrayList(VideoFileDH videoFile) {
		mVideoFile = videoFile;
	}

	public boolean isRunning() {
		return bRunning;
	}

	/** Extracts the frames from index on; a later call while running takes over when this one ends. */
	public synchronized void setCurrentIndex(int index, final ListView listView) {
		// Stored before the check so a running thread picks it up on its next takeIndex.
		mNextIndex = index;
		if (bRunning || bDestroyed) {
			return;
		}
		bRunning = true;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(mPath);
					int index;
					while (!bDestroyed && (index = takeIndex()) >= 0) {
						extract(retriever, index);
						notifyList(listView);
					}
				} catch (Exception e) {
					Logger.error(TAG, "extract " + mPath + " " + e);
				} finally {
					try {
						retriever.release();
					} catch (Exception e) {
						Logger.error(TAG, "release " + e);
					}
					synchronized (ExtractMpegFrames.this) {
						// Clears the flag only if no newer thread has replaced this one in
						// mThread.
						if (mThread == Thread.currentThread()) {
							bRunning = false;
						}
					}
				}
			}
		}, TAG);
		mThread.start();
	}

	private synchronized int takeIndex() {
		int index = mNextIndex;
		mNextIndex = -1;
		// Clearing bRunning here, under the same lock as setCurrentIndex, means a request either
		// lands before this point and is taken, or arrives after it and starts a new thread.
		if (index < 0) {
			bRunning = false;
		}
		return index;
	}

	private void extract(MediaMetadataRetriever retriever, int from) throws IOException {
		// Read once so a concurrent destroy cannot null it in the middle of the loop.
		VideoFileDH videoFile = mVideoFile;
		if (videoFile == null) {
			return;
		}
		int size = videoFile.getThumbnailListSize();
		for (int i = from; i < Math.min(size, from + mCount) && !bDestroyed; i++) {
			// Frames already set are skipped, so overlapping requests repeat no work.
			if (videoFile.getThumbnail(i) != null) {
				continue;
			}
			// Frame i is taken at i seconds, given in microseconds, from the nearest sync frame.
			Bitmap frame = retriever.getFrameAtTime(i * 1000000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			if (frame == null) {
				continue;
			}
			if (i == 0) {
				save(frame, new File(mOutDir, "frame-00.png.tmp"));
			}
			Matrix m = new Matrix();
			m.postRotate(mRotation);
			// The scale makes the turned frame cover width × height, times mScale. Example: a 1280
			// × 720 frame turned by 90 for a 100 × 100 box takes max(100/720, 100/1280) ≈ 0.139,
			// giving about 100 × 178.
			float s = mScale * Math.max((float) mWidth / (mRotation % 180 == 0 ? frame.getWidth() : frame.getHeight()),
					(float) mHeight / (mRotation % 180 == 0 ? frame.getHeight() : frame.getWidth()));
			m.postScale(s, s);
			Bitmap thumb = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), m, true);
			// Two-digit padding: index 5 writes frame-05.png.
			File out = new File(mOutDir, String.format("frame-%02d.png", i));
			save(thumb, out);
			if (thumb != frame) {
				thumb.recycle();
			}
			frame.recycle();
			videoFile.setThumbnail(i, out.getPath());
		}
	}

	private static void save(Bitmap bitmap, File file) throws IOException {
		FileOutputStream os = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
		} finally {
			os.close();
		}
	}

	private static void notifyList(final ListView listView) {
		if (listView == null) {
			return;
		}
		listView.post(new Runnable() {
			@Override
			public void run() {
				ListAdapter adapter = listView.getAdapter();
				// A list with headers wraps its adapter, so the inner one is the one to notify.
				if (adapter instanceof HeaderViewListAdapter) {
					adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
				}
				if (adapter instanceof BaseAdapter) {
					((BaseAdapter) adapter).notifyDataSetChanged();
				}
			}
		});
	}

	public void destroy() {
		bDestroyed = true;
		mVideoFile = null;
	}
}
