/*
 * Shows a full-screen splash advertisement and then hands control on to the main screen. onCreate
 * binds the views, builds two looping slide animations and passes the current advertisement record
 * to updateView. updateView fills the images, sizes an optional clickable banner, sets the scroll
 * speed and starts the stay timers. Every way out goes through startApplication: a missing
 * advertisement, a tap, the back key, a banner tap or the maximum-time timer. startApplication
 * clears pending handler work, sets the auto-login main state and finishes with RESULT_OK. The
 * handler is created lazily and released in onDestroy.
 */
package com.zalrano.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrano.data.SharedDatabase;
import com.zalrano.library.standard.V2FlashAdvDS;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.DisplayHelper;
import com.zalrano.util.Logger;
import com.zalrano.view.ZalraNoActivity;

public class FlashAdvActivity extends ZalraNoActivity {
    private static final String TAG = FlashAdvActivity.class.getSimpleName();
    private Handler mHandler;
    private ImageView mMoveAdvViewOne;
    private ImageView mMoveAdvViewTwo;
    private ImageView mBackgroundImageView;
    private TranslateAnimation mAnimationOne;
    private TranslateAnimation mAnimationTwo;
    private RelativeLayout mActionButtonLayout;
    private RelativeLayout mRootLayout;
    /**
     * Set by the minimum-stay timer; it lets a non-forced startApplication call go ahead only
     * after iMinShowTime seconds have passed.
     */
    private boolean bReachedMinStayTime = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_adv_layout);
        initView();
        V2FlashAdvDS advData = V2FlashAdvDS.getAdvDS();
        updateView(advData);
    }

    private void initView() {
        mRootLayout = (RelativeLayout) findViewById(R.id.flash_adv_root_layout);
        mBackgroundImageView = (ImageView) findViewById(R.id.flash_adv_bg_imageview);
        mMoveAdvViewOne = (ImageView) findViewById(R.id.flash_adv_move_adv_view_one);
        mMoveAdvViewTwo = (ImageView) findViewById(R.id.flash_adv_move_adv_view_two);
        mActionButtonLayout = (RelativeLayout) findViewById(R.id.flash_adv_action_button);
        initAnimation();
    }

    protected void releaseReferences() {

    }

    private void initAnimation() {
        // Moves the first view down by one full height of itself (Y from 0 to 1 × its height),
        // linearly and forever; the 4000 ms duration is replaced by the iMoveSpeed value in
        // updateView.
        mAnimationOne = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f);
        mAnimationOne.setDuration(4000);
        mAnimationOne.setInterpolator(new LinearInterpolator());
        mAnimationOne.setRepeatCount(-1);

        // The second view runs from one own height above its place down to it, covering the same
        // distance as the first but one height higher.
        mAnimationTwo = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0);
        mAnimationTwo.setDuration(4000);
        mAnimationTwo.setInterpolator(new LinearInterpolator());
        mAnimationTwo.setRepeatCount(-1);
    }

    private void startAnimation() {
        mMoveAdvViewOne.startAnimation(mAnimationOne);
        mMoveAdvViewTwo.startAnimation(mAnimationTwo);
    }

    private void updateView(final V2FlashAdvDS advData) {
        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "updateView");
        }
        // With no record or no download URL there is nothing to show, so the main flow starts at
        // once and the rest of the setup is skipped by the return.
        if (advData == null || TextUtils.isEmpty(advData.sAdvResDownLoadUrl)) {
            if (Logger.isLoggingEnabled()) {
                Logger.info(TAG, "\t advData == null || TextUtils.isEmpty(advData.sAdvResDownLoadUrl)");
            }
            startApplication(true);
            return;
        }

        // Bitmaps are read only once hasAdvAllDownloaded reports the resources present.
        if (advData.hasAdvAllDownloaded()) {
            if (Logger.isLoggingEnabled()) {
                Logger.info(TAG, "\t ok ,start to set adv ...");
            }
            mBackgroundImageView.setImageBitmap(advData.getAdvDownloadedBackgroundPicBitmap());

            // The moving picture is optional; the same bitmap goes into both scrolling views, so
            // both loops show one image.
            if (!TextUtils.isEmpty(advData.sMovePicName)) {
                if (Logger.isLoggingEnabled()) {
                    Logger.info(TAG, "\t ok ,set move adv ...");
                }
                mMoveAdvViewOne.setImageBitmap(advData.getAdvDownloadedMovePicBitmap());
                mMoveAdvViewTwo.setImageBitmap(advData.getAdvDownloadedMovePicBitmap());
            }
        } else {
            if (Logger.isLoggingEnabled()) {
                Logger.warn(TAG, "\t the adv has not downloaded yet ...");
            }
            startApplication(true);
        }

        if (!TextUtils.isEmpty(advData.sBannerClickUrl)) {
            if (Logger.isLoggingEnabled()) {
                Logger.info(TAG, "start to set banner click view ...");
            }
            final Rect bannerLocation = new Rect();
            // Converts the record's percentage rectangle into pixel coordinates, written into
            // bannerLocation.
            DisplayHelper.getDisplayLocationWithPercentageLocation(advData.mBannerRectangle, bannerLocation, true, null);
            if (Logger.isLoggingEnabled()) {
                Logger.info(TAG, "\t the bannerLocation is " + bannerLocation);
            }
            // An all-zero or negative rectangle gives no usable banner area, so the click layout
            // keeps its layout-file size and gets no listener.
            if (bannerLocation.top > 0 || bannerLocation.left > 0 || bannerLocation.right > 0 || bannerLocation.bottom > 0) {
                // The layout is sized to the rectangle and offset by its left and top margins; for
                // example left 0, top 100, right 720 and bottom 300 give a 720 × 200 box 100 px
                // from the top.
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bannerLocation.right - bannerLocation.left, bannerLocation.bottom - bannerLocation.top);
                params.setMargins(bannerLocation.left, bannerLocation.top, 0, 0);
                mActionButtonLayout.setLayoutParams(params);
                mActionButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.info(TAG, "\t mActionButtonLayout --> onclick");
                        // iOpenBannerType picks the target. Types 0 and 1 both pass the URL to
                        // setBrowserUrl and differ only in its boolean flag. Type 2 either stores
                        // the URL for the topic page and marks that page to open first, or stores
                        // it as a Tuding URI. Any other value only starts the main flow.
                        if (advData.iOpenBannerType == 0) {
                            ServiceModel.getInstance().setBrowserUrl(advData.sBannerClickUrl, true);
                        } else if (advData.iOpenBannerType == 1) {
                            ServiceModel.getInstance().setBrowserUrl(advData.sBannerClickUrl, false);
                        } else if (advData.iOpenBannerType == 2) {
                            if (advData.isJumpToTopic()) {
                                SharedDatabase.getInstance().setValueFromAdvForTopic(advData.sBannerClickUrl);
                                MainModel.setPriorityOpenPageFlag(MainModel.PRIORITY_PAGE_TOPIC_FRAGMENT);
                            } else {
                                ServiceModel.getInstance().setZalranoTudingUri(advData.sBannerClickUrl);
                            }
                        }
                        startApplication(true);
                    }

                });
            }
        }

        // Tapping the background or either moving picture skips the advertisement at once.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info(TAG, "\t mBackgroundImageView --> onclick");
                startApplication(true);
            }
        };
        mMoveAdvViewOne.setOnClickListener(listener);
        mMoveAdvViewTwo.setOnClickListener(listener);
        mBackgroundImageView.setOnClickListener(listener);
        // iMoveSpeed is seconds per pass, so a value of 4 gives 4000 ms.
        mAnimationOne.setDuration(advData.iMoveSpeed * 1000);
        mAnimationTwo.setDuration(advData.iMoveSpeed * 1000);
        // The views stay hidden while the animations start and are shown 50 ms later. The same
        // delayed runnable starts both stay timers, so the timers count from when the pictures
        // appear.
        mMoveAdvViewOne.setVisibility(View.INVISIBLE);
        mMoveAdvViewTwo.setVisibility(View.INVISIBLE);
        startAnimation();
        handPostDelayed(new Runnable() {

            @Override
            public void run() {
                mMoveAdvViewOne.setVisibility(View.VISIBLE);
                mMoveAdvViewTwo.setVisibility(View.VISIBLE);
                startMinStayTimer(advData.iMinShowTime);
                startMaxStayTimer(advData.iMaxShowTime);
            }
        }, 50);
        // Records when the advertisement was last shown, at hour precision in the pattern
        // yyyy/MM/dd/HH.
        SharedDatabase.getInstance().setDB("key_flash_adv_last_show_time", AndroidUtil.createTime("yyyy/MM/dd/HH"));
    }

    private void startMinStayTimer(int minStayTimeSeconds) {
        // After minStayTimeSeconds × 1000 ms (for example 3 → 3000 ms), marks the minimum display
        // time as reached.
        handPostDelayed(new Runnable() {

            @Override
            public void run() {
                bReachedMinStayTime = true;
            }
        }, minStayTimeSeconds * 1000);
    }

    private void startMaxStayTimer(int maxStayTimeSeconds) {
        // Ends the advertisement after maxStayTimeSeconds × 1000 ms even if the user does nothing.
        handPostDelayed(new Runnable() {

            @Override
            public void run() {
                startApplication(true);
            }
        }, maxStayTimeSeconds * 1000);
    }

    public void realeaseActionBar() {

    }

    private void startApplication(boolean isForceStart) {
        // A forced call always proceeds; otherwise the minimum display time must already have been
        // reached.
        if (isForceStart || bReachedMinStayTime) {
            // Dropping all pending runnables stops the stay timers from calling startApplication
            // again after this call has already finished the activity.
            handRemoveCallbacksAndMessages(null);      // remove the handler
            MainModel.setMainState(MainModel.MAIN_AUTO_LOGIN);
            AndroidUtil.onFinish(MainModel.COMMAND_MAIN, FlashAdvActivity.this);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed (true is returned) and skips the advertisement instead of
        // closing the screen; other keys get the default handling.
        boolean bResult = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            startApplication(true);

        } else {
            bResult = super.onKeyDown(keyCode, event);
        }
        return bResult;
    }

    protected String getSimpleName() {
        return "FlashAdvActivity";
    }


    @Override
    public void initHandler() {
        // Creates the handler on first use only, so repeated calls keep one queue.
        if (mHandler == null) {
            mHandler = new Handler();
        }
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void releaseHandler() {
        // Clears every queued runnable before dropping the handler, so no stay timer can run after
        // onDestroy.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
    }
}
