package com.zalrano.video.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalrano.activity.R;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.util.ImageManager;
import com.zalrano.util.Logger;

/**
 * This class displays a popupwindows containing a scaleanimation that looks 
 * like the animation of being opened from previously viewToFlyOut View and 
 * has a video view in it. It puts the UI content over a anchor view which 
 * should be a top UI component.
 *
 */
public class BackUpPopupWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener, Animation.AnimationListener {

	/**
	 * The tag log of this class
	 */
	private static final String TAG = BackUpPopupWindow.class.getSimpleName();

	public View mRootView;

	/**
	 * The layout that holds the video view.
	 */
	private View mVideoViewLayout;

	/**
	 * The root layout of all the UI view contained by the PopupWindow.
	 */
	public RelativeLayout mRootLayout;
	
	/**
	 * the VideoView to flyout from the ViewGroup.
	 */
	public MyVideoView mVideoView;
	
	/**
	 * Holds the thumbnail that flies out. It stays GONE until the delayed task in show() reveals
	 * and animates it.
	 */
	public ImageView mImageView;

	/**
	 * The container context of the root Activity.
	 */
	private Context mContext;
	
	/**
	 * The windowManager of the root Activity.
	 */
	private WindowManager mWindowManager;
	
	/**
	 * Source of the fly-out rectangle. It must already be laid out, because the constructor reads
	 * its size and window position.
	 */
	private View mOrignalViewToFlyOut;
	
	/**
	 * The view as the container, on which all the UI content will 
	 * be displayed.
	 */
	private View mAnchorView;

	/**
	 * The stream data whose video is displayed in the popupWindow.
	 */
	private V2StreamItemDS mStreamData;

	/**
	 * Built once per instance and nulled in onDismiss; showVideo builds a fresh instance for every
	 * call.
	 */
	private AnimationSet mAnimation;
	/**
	 * the constructor 
	 * @param viewToFlyOut the image/view as the cover
	 * @param anchorView the view that all the content will above
	 * @param streamData the video data
	 */
	public BackUpPopupWindow( View viewToFlyOut,View anchorView,V2StreamItemDS streamData){
		super(LayoutInflater.from(viewToFlyOut.getContext()).inflate(R.layout.popview_video_play, null), ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		mContext = viewToFlyOut.getContext();
		// The context of viewToFlyOut must be an Activity, or this cast throws ClassCastException.
		mWindowManager = ((Activity)mContext).getWindowManager();
		mOrignalViewToFlyOut = viewToFlyOut;
		mAnchorView = anchorView;
		mStreamData = streamData;
		// A non-null background lets a PopupWindow close on an outside touch or the back key.
		setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(R.style.PopupAnimationForImageShow);
		setFocusable(true);
		setOnDismissListener(this);
		initViewContent();
		initAnimations();
	}

	/**
	 * This method init the content of the UI , a whole prepare work here. 
	 */
	private void initViewContent() {
		Logger.info(TAG, "initViewContent");
		mRootLayout = (RelativeLayout) getContentView().findViewById(R.id.popwindow_show_image_total_layout);
		mImageView = (ImageView) getContentView().findViewById(R.id.popwindow_show_image_imageview);
		mVideoViewLayout = getContentView().findViewById(R.id.seven_video_view_layout);
		mVideoView = (MyVideoView) getContentView().findViewById(R.id.popwindow_show_videoview);
		mVideoView.initView(true);
		mVideoView.setVisibility(View.VISIBLE);
		mImageView.setVisibility(View.GONE);
		mRootLayout.setOnClickListener(this);
		mImageView.setOnClickListener(this);
		
		Logger.debug(TAG, "	mStreamData.sThumbnail_Url --> "+mStreamData.sThumbnail_Url);
		ImageManager.getInstance().download(R.anim.alpha_out_slightly, mStreamData.isWebpOriginalThumbnailURL(),mStreamData.getOriginalThumbnailURL(), mImageView);

		mVideoView.prePlayer(mStreamData.mVideoInfo, null);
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
		
		mAnchorView.getWindowVisibleDisplayFrame(rect);
		int notificationBarHeight = rect.top;

		displayHeight = displayHeight - notificationBarHeight;

		float originalPicWidth = mOrignalViewToFlyOut.getWidth();
		float originalPicHeight = mOrignalViewToFlyOut.getHeight();
		mOrignalViewToFlyOut.getLocationInWindow(location);
		float x1 = location[0]-2;//2 is the transparent value of the image ...
		float y1 = location[1]-notificationBarHeight;
		float x2 =  x1+mOrignalViewToFlyOut.getWidth();
		float y2 =  y1+mOrignalViewToFlyOut.getHeight();

		float startScale;//for scale
		// Pads the source rectangle to the display's aspect ratio, vertically when the source is
		// relatively wider and horizontally otherwise. The start rectangle is then the whole
		// display scaled by startScale.
		if((originalPicWidth/originalPicHeight)>=(float)displayWidth/(float)displayHeight){

			if(Logger.isLoggingEnabled()){
				Logger.info(TAG, "	need to fix Y...");
			}

			// Example: a 1080 x 1920 display with a 60 px status bar gives displayHeight 1860. A
			// 400 x 300 view gives 400 * 1860 / 1080 = 688.9, padding 194.4 on each side and
			// startScale 400 / 1080 = 0.37.
			float alphaDistanceY = (x2-x1)*(float)displayHeight/(float)displayWidth;
			alphaDistanceY = (alphaDistanceY - (y2-y1))/2;
			y1 = y1-alphaDistanceY;
			y2 = y2+alphaDistanceY;

			startScale = (x2-x1)/displayWidth;//the relative of the width

		}else{

			if(Logger.isLoggingEnabled()){
				Logger.info(TAG, "	need to fix X ...");
			}

			float alphaDistanceX = (y2-y1)*(float)displayWidth/(float)displayHeight;
			alphaDistanceX = (alphaDistanceX - (x2-x1)) /2;
			x1 = x1-alphaDistanceX;
			x2 = x2+alphaDistanceX;

			startScale = (y2-y1)/displayHeight;//the relative of the height

		}

		// Scaling by s about pivot p maps display edge 0 to p * (1 - s), so p = x1 / (1 - s) lands
		// the scaled display on the padded source. With x1 98 this gives 98 * 1080 / 680 = 155.6.
		// A source as wide as the display makes the divisor zero.
		float alphaX = x1*displayWidth / (displayWidth-(x2-x1));
		float alphaY = y1*displayHeight / (displayHeight-(y2-y1));

		int duration = 300;

		if(Logger.isLoggingEnabled()){
			Logger.info(TAG, "	displayWidth = " + displayWidth+" displayHeight (not include notificationbar) = " + displayHeight+"  notificationBarHeight = " +notificationBarHeight);
		}
		if(Logger.isLoggingEnabled()){
			Logger.info(TAG, "	The originalImageView location is (has include the transparent part) : " + " (left,top)  , (right,bottom) =   " +" ("+x1+","+y1+")"+"    ("+x2+","+y2+")" );
		}
		if(Logger.isLoggingEnabled()){
			Logger.info(TAG, "	 duration = " + duration + "  startScale = " + startScale+"  alphaX = "+alphaX+"   alphaY= "+alphaY );
		}
		// Children share the set's interpolator, and setDuration applies the 300 ms to both the
		// scale and the fade from 0.8 alpha.
		mAnimation = new AnimationSet(true);
		ScaleAnimation animationScaleShowPic = new ScaleAnimation(startScale, 1f, startScale, 1f, Animation.ABSOLUTE, alphaX, Animation.ABSOLUTE, alphaY);

		AlphaAnimation animationAlphaShowPic = new AlphaAnimation(0.8f, 1f);

		mAnimation.addAnimation(animationScaleShowPic);
		mAnimation.addAnimation(animationAlphaShowPic);
		mAnimation.setDuration(duration);
		mAnimation.setAnimationListener(this);//the video view is shown when the animation ends
	}

	/**
	 * This method will show the PopupWindow over the mAnchorView.
	 */
	public void show(){
		Logger.info(TAG,"show");
		showAsDropDown(mAnchorView);
		// The task reads mAnimation when it runs, not when it is posted.
		getContentView().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mAnimation == null) {
					return;
				}
				BackUpPopupWindow.this.mImageView.setVisibility(View.VISIBLE);
				BackUpPopupWindow.this.mImageView.startAnimation(mAnimation);
			}
		}, 200);
	}

	/* (non-Javadoc)
	 * @see android.widget.PopupWindow.OnDismissListener#onDismiss()
	 */
	@Override
	public void onDismiss() {
		Logger.info(TAG, "onDismiss");
		// Drops references to the activity context, the source and anchor views and the stream
		// data when the window closes.
		mContext = null;
		mWindowManager = null;
		mAnchorView = null;
		mOrignalViewToFlyOut = null;
		mStreamData = null;
		mAnimation = null;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		Logger.debug(TAG, "onAnimationEnd");
		mRootLayout.setClickable(true);
		mImageView.setClickable(true);
		mVideoView.setClickable(true);
		mVideoView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		Logger.debug(TAG, "onAnimationRepeat");
	}

	@Override
	public void onAnimationStart(Animation animation) {
		Logger.debug(TAG, "onAnimationStart");
		// Clicks are off for the length of the fly-out, so a tap cannot dismiss the window
		// mid-animation. onAnimationEnd turns them back on.
		mRootLayout.setClickable(false);
		mImageView.setClickable(false);
		mVideoView.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		// Reached from the root layout and the image; either one closes the window.
		dismiss();		
	}

	public static void showVideo(View viewToFlyOut,View anchorView,V2StreamItemDS streamData){
	  new BackUpPopupWindow(viewToFlyOut, anchorView, streamData).show();
	}
}
