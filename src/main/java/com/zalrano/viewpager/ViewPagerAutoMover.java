/*
 * Advances a ViewPager by one page every mPeriod milliseconds. A java.util.Timer fires on its own
 * thread and posts to a Handler, whose runnable moves the pager unless a pause flag is set.
 * startTimer and stopTimer create and cancel the timer. pauseTimer and resumeTimer only toggle the
 * flag, and a temporary pause lifts itself after one period.
 */
package com.zalrano.viewpager;

import android.os.Handler;
import android.support.v4.view.ViewPager;

import com.zalrano.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class ViewPagerAutoMover {

    private static final String TAG = "AdvAutoChangeManager";
    private Runnable mMoveRunnable;
    Timer mTimer;
    int mPeriod = 8888;
    /**
     * A no-argument Handler binds to the looper of the thread that builds this object, so pages
     * move on that thread.
     */
    Handler mHander = new Handler();
    ViewPager mViewPager;

    public int getPeriod() {
        return mPeriod;
    }

    public ViewPagerAutoMover(int period, ViewPager viewpager) {
        mPeriod = period;
        mViewPager = viewpager;
        initTimer();
        initHandler();
    }

    public ViewPagerAutoMover(ViewPager viewPager) {
        this(8888, viewPager);
    }

    private void initTimer() {
    }

    private void initHandler() {
        mHander = new Handler();
        mMoveRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    if (!bIsTimerInPausing) {
                        // The adapter must be a ViewPagerAbstractAdapter. Any exception here, a
                        // failed cast included, stops the timer.
                        if (((ViewPagerAbstractAdapter) mViewPager.getAdapter()).isInCycleSwipeModel()) {
                            // In endless mode, a current page equal to VAST_NUM is first moved
                            // back to page 9000, then the pager steps forward with animation.
                            if (mViewPager.getCurrentItem() == ViewPagerAbstractAdapter.VAST_NUM) {
                                mViewPager.setCurrentItem(9000);
                            }
                            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                        } else {
                            // Otherwise the step wraps around; with 3 pages, page 2 goes to page
                            // 0.
                            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1)
                                    % mViewPager.getAdapter().getCount());
                        }
                    }
                } catch (Exception e) {
                    if (Logger.isLoggingEnabled()) {
                        Logger.warn(TAG, "Failed to move .");
                    }
                    stopTimer();
                    e.printStackTrace();
                }
            }
        };
        mPauseTimerRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    bIsTimerInPausing = false;
                } catch (Exception e) {
                }
            }
        };
    }

    private void startMoving() {
        // Removing any pending move first keeps at most one move queued.
        mHander.removeCallbacks(mMoveRunnable);
        mHander.post(mMoveRunnable);
    }

    /**
     * The first move comes after one period, then one every period after that. Calling this again
     * replaces the running timer.
     */
    public void startTimer() {
        if (mTimer != null) {
            stopTimer();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                mHander.post(new Runnable() {

                    @Override
                    public void run() {
                        startMoving();
                    }
                });
            }
        }, mPeriod, mPeriod);
    }

    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        // Stopping also clears any pause.
        initParameters();
    }

    private void initParameters() {
        bIsTimerInPausing = false;
    }

    private boolean bIsTimerInPausing = false;
    private Runnable mPauseTimerRunnable;

    /**
     * A temporary pause ends by itself after one period; otherwise it lasts until resumeTimer or
     * stopTimer. Either way, any pending auto-resume is cancelled first.
     */
    public void pauseTimer(boolean isTemporaty) {
        bIsTimerInPausing = true;
        mHander.removeCallbacks(mPauseTimerRunnable);
        if (isTemporaty) {
            mHander.postDelayed(mPauseTimerRunnable, mPeriod);
        }
    }

    public void resumeTimer() {
        // Restarts the timer if stopTimer has run, then clears the pause.
        if (mTimer == null) {
            startTimer();
        }
        bIsTimerInPausing = false;
    }

}
