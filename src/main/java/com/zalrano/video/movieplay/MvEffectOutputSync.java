/*
 * A one-slot handoff guarded by this object's monitor: putFrame fills the slot, takeFrame empties
 * it, and both wait and notify on this object; end() wakes every waiter and stops all further
 * waiting.
 */
package com.zalrano.video.movieplay;

import java.nio.ByteBuffer;

/**
 * Hands the frames of a filter's own movie (PlayMovieThread with output on) to the offscreen
 * renderer one at a time: the movie waits until the renderer has taken its frame, and the renderer
 * waits for the next one.
 */
public class MvEffectOutputSync {

	private ByteBuffer mFrame;
	private int mWidth;
	private int mHeight;
	private boolean mEnded = false;

	/** Called by the movie thread; blocks while the last frame has not been taken. */
	public synchronized void putFrame(ByteBuffer frame, int width, int height) throws InterruptedException {
		// Once ended, the wait is skipped and the slot is overwritten.
		while (mFrame != null && !mEnded) {
			wait();
		}
		mFrame = frame;
		mWidth = width;
		mHeight = height;
		notifyAll();
	}

	/** Called by the renderer; null once the movie has ended. */
	public synchronized ByteBuffer takeFrame(long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		// Returns null after the timeout, for example 1000 ms with no frame, or when ended with
		// the slot empty; a frame still in the slot is returned even after end.
		while (mFrame == null && !mEnded) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			wait(left);
		}
		ByteBuffer frame = mFrame;
		mFrame = null;
		notifyAll();
		return frame;
	}

	public synchronized int getWidth() {
		return mWidth;
	}

	public synchronized int getHeight() {
		return mHeight;
	}

	public synchronized void end() {
		mEnded = true;
		notifyAll();
	}
}
