/*
 * Full-screen video overlay, kept in the activity layout, that zooms a thumbnail out from a tapped
 * view and then plays the video in place. showVideo finds the instance by id, init binds the data,
 * prepares the player and computes the zoom, and show fades the overlay in. One listener serves
 * three animations told apart by identity: the end of mFadeIn starts the zoom, the end of the zoom
 * swaps in the video view and schedules playback, and the end of mFadeOut hides everything. A
 * click on the root layout or thumbnail dismisses, releasing the player and clearing the bound
 * references, so init must run again before the next show.
 */
package com.zalrano.video.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.MyProgressBar;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.util.ImageManager;
import com.zalrano.util.Logger;
import com.zalrano.video.play.MyVideoDownloadHelper;
import com.zalrano.view.main.MainActivity;
import com.zalrano.view.pictures.V2StreamDetailActivity;

public class MyVideoPopupWindow extends RelativeLayout implements View.OnClickListener, Animation.AnimationListener {

    /**
     * The tag log of this class
     */
    private static final String TAG = MyVideoPopupWindow.class.getSimpleName();

    /**
     * The inflated root view added to this layout.
     */
    public View mRootView;

    /**
     * The root layout of all the UI view contained by the PopupWindow.
     */
    public RelativeLayout mRootLayout;
    
    /**
     * The VideoView to flyout from the ViewGroup.
     */
    public MyVideoView mVideoView;

    /**
     * The ImageView to flyout from the ViewGroup.
     */
    public ImageView mImageView;

    /**
     * Download progress bar {@link MyProgressBar}
     */
    public MyProgressBar mProgressBar;

    public ProgressBar mPlayProgressBar;

    /**
     * Starts playback by running the video view's own click handler. The visibility check turns it
     * into a no-op once dismiss has hidden the video view during the delay.
     */
    private Runnable mPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (mVideoView != null && mVideoView.getVisibility() == View.VISIBLE) {
                mVideoView.onClick(mVideoView);
            }
        }
    };

    /**
     * The windowManager of the root Activity.
     */
    private WindowManager mWindowManager;

    /**
     * The FLY VIEW
     */
    private View mOrignalViewToFlyOut;

    /**
     * The text view display the play times
     */
    private TextView mPlayCountTextView;

    /**
     * The stream data whose video is displayed in the popupWindow.
     */
    private V2StreamItemDS mStreamData;

    /**
     * These are the zoom set built by initAnimations and the two whole-overlay fades. All three
     * report to this class, and the callbacks compare by reference to tell them apart.
     */
    private AnimationSet mAnimation;
    private Animation mFadeIn;
    private Animation mFadeOut;

    private MyVideoDownloadHelper myVideoDownloadHelper;

    /**
     * Each constructor runs init(), so the overlay is built and INVISIBLE as soon as it is
     * inflated from a layout.
     */
    public MyVideoPopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * the constructor
     * 
     * @param context
     * @param attrs
     */
    public MyVideoPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyVideoPopupWindow(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The root is inflated without a parent, so its MATCH_PARENT layout params are set
        // explicitly below before it is added.
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.popview_video_play, null);

        mRootLayout = (RelativeLayout) mRootView.findViewById(R.id.popwindow_show_image_total_layout);
        mImageView = (ImageView) mRootView.findViewById(R.id.popwindow_show_videoview_image);
        mPlayProgressBar = (ProgressBar) mRootView.findViewById(R.id.popwindow_show_videoview_play_progressbar);
        mVideoView = (MyVideoView) mRootView.findViewById(R.id.popwindow_show_videoview);
        mVideoView.initView(true);
        mProgressBar = (MyProgressBar) mRootView
                .findViewById(R.id.seven_event_item_common_component_picture_download_progressbar);
        mProgressBar.setVieoView(mVideoView);
        // The video view stays hidden until the zoom ends and the thumbnail until the fade-in
        // ends, while the overlay itself starts INVISIBLE.
        mVideoView.setVisibility(View.INVISIBLE);

        mImageView.setVisibility(View.GONE);

        mRootLayout.setOnClickListener(this);
        mImageView.setOnClickListener(this);

        mRootView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Clears any children so the inflated root is the only one.
        removeAllViews();
        addView(mRootView);

        // Both fades last 200 ms. Opening therefore takes the fade-in, then the 300 ms zoom, then
        // the 300 ms playback delay.
        mFadeIn = new AlphaAnimation(0.0f, 1.0f);
        mFadeIn.setDuration(200);
        mFadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
        mFadeIn.setAnimationListener(this);

        mFadeOut = new AlphaAnimation(1.0f, 0.0f);
        mFadeOut.setDuration(200);
        mFadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
        mFadeOut.setAnimationListener(this);

        setVisibility(View.INVISIBLE);
    }

    /**
     * Binds the view to fly out and the video data, then prepares the content and animations.
     * 
     * @param viewToFlyOut the key to fly
     * @param streamData the stream data
     * @param downloadHelper the downloader logic
     * @param playCountText the play count text view
     */
    public void init(View viewToFlyOut, V2StreamItemDS streamData, MyVideoDownloadHelper downloadHelper,
            TextView playCountText) {
        // The context must be an Activity. The call order matters because initViewContent reads
        // the stream data and helper, and initAnimations reads the fly-out view and window
        // manager.
        mWindowManager = ((Activity) getContext()).getWindowManager();
        mOrignalViewToFlyOut = viewToFlyOut;
        mPlayCountTextView = playCountText;
        mStreamData = streamData;
        this.myVideoDownloadHelper = downloadHelper;
        initViewContent();
        initAnimations();
    }

    /**
     * This method init the content of the UI , a whole prepare work here.
     */
    private void initViewContent() {
        Logger.info(TAG, "initViewContent");
        // Without stream data nothing is loaded or prepared, but init still goes on to compute the
        // animations.
        if (mStreamData == null) {
            return;
        }
        ImageManager.getInstance().download(R.anim.alpha_out_slightly, mStreamData.isWebpOriginalThumbnailURL(), mStreamData.getOriginalThumbnailURL(),
                mImageView, mProgressBar, R.drawable.transparent_bg);

        // Prepare the player with the video info
        mVideoView.prePlayer(mStreamData.mVideoInfo, null, myVideoDownloadHelper, mProgressBar, mPlayProgressBar, mPlayCountTextView);
    }

    /**
     * This method setup the animationset that will be used to play the aniamation.
     */
    private void initAnimations() {
        Logger.info(TAG, "initAnimations");
        DisplayMetrics metric = new DisplayMetrics();
        Rect rect = new Rect();
        int[] location = new int[2];
        mWindowManager.getDefaultDisplay().getMetrics(metric);

        int displayWidth = metric.widthPixels;
        int displayHeight = metric.heightPixels;

        // rect.top of the visible frame is taken as the status bar height. It is removed from the
        // display height and from the view's y, so both are measured from below the bar.
        mOrignalViewToFlyOut.getWindowVisibleDisplayFrame(rect);
        int notificationBarHeight = rect.top;

        displayHeight = displayHeight - notificationBarHeight;

        // The fly-out view must already be laid out with a nonzero width and height, since these
        // sizes are divided below.
        float originalPicWidth = mOrignalViewToFlyOut.getWidth();
        float originalPicHeight = mOrignalViewToFlyOut.getHeight();
        mOrignalViewToFlyOut.getLocationInWindow(location);
        float x1 = location[0] - 2;// 2 is the transparent value of the image ...
        float y1 = location[1] - notificationBarHeight;
        float x2 = x1 + mOrignalViewToFlyOut.getWidth();
        float y2 = y1 + mOrignalViewToFlyOut.getHeight();

        float startScale;// for scale
        // The fly-out rect is widened to the display's aspect ratio about its centre: a view wider
        // than that ratio is grown vertically, otherwise horizontally. Example: a 1080x1920
        // display with a 60 px bar gives 1080x1860, and a 400x300 view at (100,460) gives x1=98,
        // y1=400, x2=498, y2=700. Since 1.333 >= 0.581, Y is adjusted.
        if ((originalPicWidth / originalPicHeight) >= (float) displayWidth / (float) displayHeight) {

            if (Logger.isLoggingEnabled()) {
                Logger.info(TAG, "	need to fix Y...");
            }

            // Example continued: 400*1860/1080 = 688.9, minus 300 and halved gives 194.4, so y1 =
            // 205.6 and y2 = 894.4. startScale is then 400/1080 = 0.370.
            float alphaDistanceY = (x2 - x1) * (float) displayHeight / (float) displayWidth;
            alphaDistanceY = (alphaDistanceY - (y2 - y1)) / 2;
            y1 = y1 - alphaDistanceY;
            y2 = y2 + alphaDistanceY;

            startScale = (x2 - x1) / displayWidth;// the relative of the width

        } else {

            if (Logger.isLoggingEnabled()) {
                Logger.info(TAG, "	need to fix X ...");
            }

            // In the mirror case the width becomes height*displayWidth/displayHeight, split evenly
            // left and right. Width over displayWidth then equals startScale too, so one scale
            // fits both axes.
            float alphaDistanceX = (y2 - y1) * (float) displayWidth / (float) displayHeight;
            alphaDistanceX = (alphaDistanceX - (x2 - x1)) / 2;
            x1 = x1 - alphaDistanceX;
            x2 = x2 + alphaDistanceX;

            startScale = (y2 - y1) / displayHeight;// the relative of the height

        }

        // This pivot stays fixed while the scale grows from s to 1. Solving x1 = p*(1-s) with s =
        // width/displayWidth gives p = x1*W/(W-width), so the first frame covers the widened rect
        // and the last fills the display. Example: 98*1080/680 = 155.6 and 205.6*1860/1171.1 =
        // 326.5.
        float alphaX = x1 * displayWidth / (displayWidth - (x2 - x1));
        float alphaY = y1 * displayHeight / (displayHeight - (y2 - y1));

        int duration = 300;

        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "	displayWidth = " + displayWidth + " displayHeight (not include notificationbar) = "
                    + displayHeight + "  notificationBarHeight = " + notificationBarHeight);
        }
        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "	The originalImageView location is (has include the transparent part) : "
                    + " (left,top)  , (right,bottom) =   " + " (" + x1 + "," + y1 + ")" + "    (" + x2 + "," + y2
                    + ")");
        }
        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "	 duration = " + duration + "  startScale = " + startScale + "  alphaX = " + alphaX
                    + "   alphaY= " + alphaY);
        }
        // Passing true shares one interpolator, and setting the duration on the set applies 300 ms
        // to both the scale and the 0.8-to-1 alpha.
        mAnimation = new AnimationSet(true);
        ScaleAnimation animationScaleShowPic = new ScaleAnimation(startScale, 1f, startScale, 1f, Animation.ABSOLUTE,
                alphaX, Animation.ABSOLUTE, alphaY);

        AlphaAnimation animationAlphaShowPic = new AlphaAnimation(0.8f, 1f);

        mAnimation.addAnimation(animationScaleShowPic);
        mAnimation.addAnimation(animationAlphaShowPic);
        mAnimation.setDuration(duration);
        mAnimation.setAnimationListener(this);// start the video as soon as possible when the animation end
    }

    /**
     * This method hides the popup and releases the video player.
     */
    public void dismiss() {
        Logger.info(TAG, "dismiss");
        // The video view is hidden first, which also stops a pending mPlayRunnable from starting
        // playback. The player is then released and reset to IDLE before the overlay fades out.
        mVideoView.setVisibility(View.INVISIBLE);
        mWindowManager = null;
        mOrignalViewToFlyOut = null;
        mStreamData = null;
        // With mAnimation cleared, onAnimationEnd no longer matches the zoom, and show cannot zoom
        // again until init rebuilds it.
        mAnimation = null;
        mVideoView.releasePlayer();
        mVideoView.setPlayStatus(VideoPlayStatus.IDLE);
        startAnimation(mFadeOut);
    }

    /**
     * This method will fade the popup in.
     */
    public void show() {
        Logger.info(TAG, "show");
        // Only this activity makes the overlay visible before fading in. In other activities, the
        // end of mFadeIn in onAnimationEnd sets VISIBLE.
        if (getContext() instanceof V2StreamDetailActivity) {
            setVisibility(View.VISIBLE);
        }
        startAnimation(mFadeIn);
    }

    @Override
    public void setVisibility(int visibility) {
        // Requests a redraw after every visibility change, including the ones made from the
        // animation callbacks.
        super.setVisibility(visibility);
        invalidate();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Logger.debug(TAG, "onAnimationEnd");
        // Clickability is restored when any of the three animations ends, undoing
        // onAnimationStart.
        mRootLayout.setClickable(true);
        mImageView.setClickable(true);
        mVideoView.setClickable(true);
        // When the zoom ends, the zoomed thumbnail is swapped for the video view and playback is
        // queued 300 ms later.
        if (animation == mAnimation) {
            mVideoView.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
            // Removing first keeps repeated zoom ends from queuing more than one start.
            removeCallbacks(mPlayRunnable);
            postDelayed(mPlayRunnable, 300);
        } else if (animation == mFadeIn) {
            // When the fade-in ends, the overlay is made visible and the thumbnail zoom begins, so
            // the zoom always follows the fade.
            setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.VISIBLE);
            mImageView.startAnimation(mAnimation);
        } else if (animation == mFadeOut) {
            // Cancels a playback start that is still pending, then hides the overlay as GONE
            // rather than the INVISIBLE set by init.
            removeCallbacks(mPlayRunnable);
            setVisibility(View.GONE);
            mImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        Logger.debug(TAG, "onAnimationRepeat");
    }

    @Override
    public void onAnimationStart(Animation animation) {
        Logger.debug(TAG, "onAnimationStart");
        // Clicks are disabled while any of the three animations runs, so a tap cannot dismiss
        // mid-transition.
        mRootLayout.setClickable(false);
        mImageView.setClickable(false);
        mVideoView.setClickable(false);
        // During fade-out the thumbnail is shown in place of the video view that dismiss hid.
        if(animation != mAnimation && animation == mFadeOut){
        	
            mImageView.setVisibility(View.VISIBLE);
            
        }
    }

    public static void showVideo(View viewToFlyOut, V2StreamItemDS streamData,
            MyVideoDownloadHelper downloadHelper, TextView playCountText) {
        Logger.debug(TAG, "showVideo viewToFlyOut --> " + viewToFlyOut + "  stream -->" + streamData
                + " downloadHelper --> " + downloadHelper);
        // A null view or null stream data only logs and returns.
        if (viewToFlyOut == null || streamData == null ) {
            Logger.error(TAG, "	invalid data or view ,return ...");
            return;
        }
        // Only these two activity types are handled, and their layouts must hold a
        // MyVideoPopupWindow with id seven_video_popup_window. Any other context only logs.
        if (viewToFlyOut.getContext() instanceof MainActivity || viewToFlyOut.getContext() instanceof V2StreamDetailActivity  ) {
            MyVideoPopupWindow popupWindow = (MyVideoPopupWindow) ((Activity) viewToFlyOut.getContext())
                    .findViewById(R.id.seven_video_popup_window);
            popupWindow.init(viewToFlyOut, streamData, downloadHelper, playCountText);
            popupWindow.show();
        } else {
            Logger.error(TAG, "	can not show ...");
        }
    }

    /**
     * Try to dismiss the PopupWindow
     * 
     * @param activity
     */
    public static boolean tryHidePopupWindows(Activity activity) {
        // Returns true only when a visible overlay was found and dismissed. Other activity types
        // and hidden overlays give false.
        if (activity instanceof MainActivity || activity instanceof V2StreamDetailActivity) {
            MyVideoPopupWindow popupWindow = (MyVideoPopupWindow) activity
                    .findViewById(R.id.seven_video_popup_window);
            if (popupWindow.getVisibility() == View.VISIBLE) {
                popupWindow.dismiss();
                return true;
            }
        }
        return false;
    }

}
