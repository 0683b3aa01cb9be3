/*
 * Maps presentation times to wall-clock deadlines measured from the first frame after each reset,
 * sleeping the calling decode thread until each frame is due and publishing the time for readers
 * on other threads.
 */
package com.zalrano.video.movieplay;

/**
 * Paces the frames of a PlayMovieThread to their presentation times and tells the shaders where
 * the movie is (seconds).
 */
public class SpeedControlCallback {

	private long mStartNanos = -1;
	private long mFirstPtsUs = -1;
	private volatile float mPresentTime = 0f;
	private volatile boolean mStopRequested = false;

	/** Presentation time of the last frame shown, in seconds. */
	public float getPresentTime() {
		return mPresentTime;
	}

	public void requestStop() {
		mStopRequested = true;
	}

	public boolean isStopRequested() {
		return mStopRequested;
	}

	/** Starts timing again from the next frame, as after a pause or a loop. */
	public void reset() {
		mStartNanos = -1;
		mFirstPtsUs = -1;
		mStopRequested = false;
	}

	/** Waits until the frame with this presentation time is due. */
	public void preRender(long presentationTimeUs) {
		if (mStartNanos < 0) {
			mStartNanos = System.nanoTime();
			mFirstPtsUs = presentationTimeUs;
		}
		// The due time is the start plus the pts offset: a first pts of 1,000,000 and this one at
		// 1,040,000 make it due 40 ms after the first, while a late frame has a wait of at most 0
		// and goes at once.
		long dueNanos = mStartNanos + (presentationTimeUs - mFirstPtsUs) * 1000L;
		long wait = dueNanos - System.nanoTime();
		if (wait > 0 && !mStopRequested) {
			try {
				Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
			} catch (InterruptedException e) {
				// An interrupt becomes a stop request, which skips later sleeps until reset.
				mStopRequested = true;
			}
		}
		mPresentTime = presentationTimeUs / 1000000f;
	}
}
