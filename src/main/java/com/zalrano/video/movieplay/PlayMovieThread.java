/*
 * Drives one background decode loop plus a looping MediaPlayer for the filter's audio.
 * startPlaying starts the audio and, once, the thread running playLoop, while pausePlaying and
 * startPlaying toggle bPaused, which the decode loop waits on through this object's monitor.
 * releasePlaying sets bReleased, stops pacing, frees the audio and ends the sync. decodeOnce pulls
 * samples through MediaCodec, converts each output Image to RGBA, and deliver routes it to the
 * sync or to the view.
 */
package com.zalrano.video.movieplay;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;

import com.zalrano.camera.video.play.VideoGLSurfaceView;
import com.zalrano.camera.video.play.VideoPlayGLSurfaceView;
import com.zalrano.data.SharedDatabase;
import com.zalrano.util.Logger;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Plays the own movie of a custom filter (FilterNewData.getVideoRender) in a loop: decodes its
 * frames to RGBA and hands them, paced by SpeedControlCallback, to the preview's custom program;
 * with output on, unpaced to the offscreen renderer through MvEffectOutputSync. The filter's audio
 * plays alongside.
 */
@SuppressLint("NewApi")
public class PlayMovieThread {
	private static final String TAG = PlayMovieThread.class.getSimpleName();

	private final File mVideoFile;
	private final VideoGLSurfaceView mVideoView;
	private final VideoPlayGLSurfaceView mVideoPlayView;
	private final String mAudioPath;
	/**
	 * With output on, each pass is unpaced and goes only to mSync, and playLoop stops after one
	 * pass.
	 */
	private boolean bOutput = false;
	private MvEffectOutputSync mSync;
	private MediaPlayer mAudioPlayer;
	private Thread mThread;
	private final SpeedControlCallback mSpeed = new SpeedControlCallback();
	private volatile boolean bPaused = false;
	private volatile boolean bReleased = false;

	/** view: the preview (VideoGLSurfaceView or VideoPlayGLSurfaceView), or null for the offscreen render. */
	public PlayMovieThread(File video, GLSurfaceView view, String audioPath) {
		mVideoFile = video;
		mVideoView = view instanceof VideoGLSurfaceView ? (VideoGLSurfaceView) view : null;
		mVideoPlayView = view instanceof VideoPlayGLSurfaceView ? (VideoPlayGLSurfaceView) view : null;
		mAudioPath = audioPath;
		if (mVideoView != null) {
			mVideoView.setPlayCallback(mSpeed);
		}
		if (mVideoPlayView != null) {
			mVideoPlayView.setPlayCallback(mSpeed);
		}
	}

	public void setOutput(boolean output) {
		bOutput = output;
	}

	public void setMvEffectSync(MvEffectOutputSync sync) {
		mSync = sync;
	}

	/** Starts, or resumes after pausePlaying. */
	public synchronized void startPlaying() {
		bPaused = false;
		notifyAll();
		if (mAudioPlayer != null) {
			mAudioPlayer.start();
		} else if (!TextUtils.isEmpty(mAudioPath) && new File(mAudioPath).exists()) {
			try {
				mAudioPlayer = new MediaPlayer();
				mAudioPlayer.setDataSource(mAudioPath);
				mAudioPlayer.setLooping(true);
				mAudioPlayer.prepare();
				setSound();
				mAudioPlayer.start();
			} catch (Exception e) {
				Logger.error(TAG, "audio " + e);
				if (mAudioPlayer != null) {
					mAudioPlayer.release();
					mAudioPlayer = null;
				}
			}
		}
		// Only one decode thread is ever made; later calls just resume it.
		if (mThread == null) {
			mThread = new Thread(new Runnable() {
				@Override
				public void run() {
					playLoop();
				}
			}, TAG);
			mThread.start();
		}
	}

	public synchronized void pausePlaying() {
		bPaused = true;
		if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
			mAudioPlayer.pause();
		}
	}

	public synchronized void releasePlaying() {
		bReleased = true;
		// Stops pacing so preRender skips its sleep, and ends the sync so a renderer waiting in
		// takeFrame gets null at once.
		mSpeed.requestStop();
		notifyAll();
		if (mAudioPlayer != null) {
			mAudioPlayer.release();
			mAudioPlayer = null;
		}
		if (mSync != null) {
			mSync.end();
		}
	}

	/** The filter's audio follows the user's sound setting. */
	public synchronized void setSound() {
		if (mAudioPlayer != null) {
			float v = SharedDatabase.getInstance().isVideoSoundPower() ? 1f : 0f;
			mAudioPlayer.setVolume(v, v);
		}
	}

	private synchronized boolean waitWhilePaused() {
		while (bPaused && !bReleased) {
			try {
				wait();
			} catch (InterruptedException e) {
				return false;
			}
		}
		// The clock restarts after a pause, so frames are paced from the resume instead of rushing
		// to make up the paused time.
		mSpeed.reset();
		return !bReleased;
	}

	private void playLoop() {
		while (!bReleased) {
			// Each pass opens a new extractor and decoder; an error or release ends the loop,
			// while a completed pass starts the next one for a looping preview.
			if (!decodeOnce()) {
				break;
			}
			if (bOutput) {
				break; // the offscreen render takes the movie once
			}
		}
		// Ending here as well lets the offscreen renderer stop waiting once the single pass is
		// done.
		if (mSync != null) {
			mSync.end();
		}
	}

	/** Decodes the movie once through; false on error or release. */
	private boolean decodeOnce() {
		MediaExtractor extractor = new MediaExtractor();
		MediaCodec decoder = null;
		try {
			extractor.setDataSource(mVideoFile.getPath());
			int track = -1;
			for (int i = 0; i < extractor.getTrackCount(); i++) {
				// The first track whose MIME type starts with video/ is decoded; a file without
				// one gives false.
				if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("video/")) {
					track = i;
					break;
				}
			}
			if (track < 0) {
				return false;
			}
			extractor.selectTrack(track);
			MediaFormat format = extractor.getTrackFormat(track);
			decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
			// Configured with no output surface, so frames come back as Images for getOutputImage.
			decoder.configure(format, null, null, 0);
			decoder.start();
			mSpeed.reset();
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			boolean inputDone = false;
			while (!bReleased) {
				if (bPaused && !waitWhilePaused()) {
					return false;
				}
				if (!inputDone) {
					// Both dequeues wait at most 10000 microseconds (10 ms), so pause and release
					// are checked often.
					int in = decoder.dequeueInputBuffer(10000);
					if (in >= 0) {
						int size = extractor.readSampleData(decoder.getInputBuffer(in), 0);
						if (size < 0) {
							// At the end of the samples, an empty buffer flagged end of stream is
							// queued once; the output side returns true when that flag comes out.
							decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							inputDone = true;
						} else {
							decoder.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
							extractor.advance();
						}
					}
				}
				int out = decoder.dequeueOutputBuffer(info, 10000);
				if (out >= 0) {
					if (info.size > 0) {
						Image image = decoder.getOutputImage(out);
						if (image != null) {
							ByteBuffer rgba = imageToRgba(image);
							int w = image.getWidth(), h = image.getHeight();
							// The pixels are already copied into rgba, so the image is closed
							// before the possibly blocking delivery.
							image.close();
							deliver(rgba, w, h, info.presentationTimeUs);
						}
					}
					decoder.releaseOutputBuffer(out, false);
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			Logger.error(TAG, "decode " + mVideoFile + " " + e);
			return false;
		} finally {
			if (decoder != null) {
				decoder.stop();
				decoder.release();
			}
			extractor.release();
		}
	}

	private void deliver(final ByteBuffer rgba, final int w, final int h, long ptsUs) throws InterruptedException {
		// putFrame blocks until the renderer has taken the previous frame, which paces output mode
		// instead of the clock.
		if (bOutput) {
			if (mSync != null) {
				mSync.putFrame(rgba, w, h);
			}
			return;
		}
		mSpeed.preRender(ptsUs);
		if (mVideoView != null) {
			// the texture is made on the GL thread
			mVideoView.queueEvent(new Runnable() {
				@Override
				public void run() {
					mVideoView.loadVideoRenderTexture(rgba, w, h);
				}
			});
		} else if (mVideoPlayView != null) {
			mVideoPlayView.loadVideoRenderTexture(rgba, w, h);
		}
	}

	/** A YUV_420_888 image to RGBA bytes (BT.601). */
	private static ByteBuffer imageToRgba(Image image) {
		int w = image.getWidth(), h = image.getHeight();
		Image.Plane[] planes = image.getPlanes();
		ByteBuffer out = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
		// Other formats give the zero-filled buffer, that is, transparent black.
		if (image.getFormat() != ImageFormat.YUV_420_888) {
			return out;
		}
		ByteBuffer y = planes[0].getBuffer(), u = planes[1].getBuffer(), v = planes[2].getBuffer();
		// Row and pixel strides are read from the planes, so padded rows and interleaved chroma
		// (pixel stride 2) are both handled; for example, pixel (5, 3) takes its chroma at 1*uvRow
		// + 2*uvPixel.
		int yRow = planes[0].getRowStride(), uvRow = planes[1].getRowStride(), uvPixel = planes[1].getPixelStride();
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int yy = (y.get(j * yRow + i) & 0xFF) - 16;
				int uvIndex = (j / 2) * uvRow + (i / 2) * uvPixel;
				int uu = (u.get(uvIndex) & 0xFF) - 128, vv = (v.get(uvIndex) & 0xFF) - 128;
				// Fixed-point BT.601 from video range with clamping: Y 16 with U, V 128 gives
				// black 0, and Y 235 gives (298*219 + 128) >> 8 = 255.
				int r = (298 * yy + 409 * vv + 128) >> 8;
				int g = (298 * yy - 100 * uu - 208 * vv + 128) >> 8;
				int b = (298 * yy + 516 * uu + 128) >> 8;
				out.put((byte) Math.max(0, Math.min(255, r))).put((byte) Math.max(0, Math.min(255, g)))
						.put((byte) Math.max(0, Math.min(255, b))).put((byte) 255);
			}
		}
		out.position(0);
		return out;
	}
}
