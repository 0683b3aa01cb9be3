/*
 * Enlarges a thumbnail into a full-screen popup, animating the picture so it starts over the
 * thumbnail's on-screen box and grows to fill the screen while fading from 0.8 to full opacity.
 * The static flag _isPopupWindowShowBigHeadShow is shared by the public entry point, the popup's
 * dismiss listener and a background polling thread, so at most one popup is opened at a time. The
 * picture source depends on the image cache: a cached large image is loaded directly, a cached
 * small image is shown while the large one is polled for, and otherwise the large image is
 * downloaded behind a progress bar. Screen metrics and the thumbnail's location then give the
 * animation's start scale, pivot and duration.
 */
package com.zalrano.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalrano.activity.R;
import com.zalrano.activity.view.MyProgressBar;

public class AnimationCommonUseUtil {
	private static final String TAG = "AnimationCommonUseUtil";
	/**
	 * True from just before the popup is shown until its dismiss listener runs; the polling thread
	 * and the failure toast both stop acting once it turns false.
	 */
	public static boolean _isPopupWindowShowBigHeadShow = false;
    private static void showPicAnimationFlyOut(final Context context,final View anchorView,WindowManager windowsManager, Resources resource,final ImageView originalImageView , final Handler handler,final String bigUrl,final String smallUrl){
		
		View contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_show_image, null);
		final RelativeLayout rootLayout = (RelativeLayout) contentView.findViewById(R.id.popwindow_show_image_total_layout);
		final ImageView image = (ImageView) contentView.findViewById(R.id.popwindow_show_image_imageview);
		final MyProgressBar progress = (MyProgressBar) contentView.findViewById(R.id.stream_progressbar);
		progress.init();
		
		// get the displayMetrics of the current screen...
		final DisplayMetrics metric = new DisplayMetrics();
		//get the screen display dimension
		final Rect rect =new Rect();
		//this is for computing the location info of the screen 
		final int[] location = new int[2];
		
		final PopupWindow _popupWindowShowBigHead = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		_popupWindowShowBigHead.setBackgroundDrawable(new BitmapDrawable());
		image.setVisibility(View.GONE);
		_popupWindowShowBigHead.setAnimationStyle(R.style.PopupAnimationForImageShow);
		_popupWindowShowBigHead.setFocusable(true);
		_popupWindowShowBigHead.setOnDismissListener(new OnDismissListener() {
			
			public void onDismiss() {
				_isPopupWindowShowBigHeadShow = false;
			}
		});
		
		// Polls the cache every 500 ms, up to 40 times, for the large image, and quits early if
		// the popup is dismissed; it is started only in the branch where the small image is
		// already displayed.
		final Thread downloadThread = new Thread(new Runnable() {
		
			public void run() {
				int needToDownload = 40;//try to download it for 20 seconds (40 * 500 ms)
				while(_isPopupWindowShowBigHeadShow && needToDownload > 0){
					final Bitmap bmp = ImageManager.getInstance().getCacheBitmap(bigUrl);

					if(bmp == null){
						--needToDownload;
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
		
							e.printStackTrace();
						}
					}
					else{
						handler.post(new Runnable() {
							
							public void run() {
								image.setImageBitmap(bmp);
								progress.setVisibility(View.GONE);
								
							}
						});
						
						// Returning here skips the failure post below, so a found image never also
						// raises the failure toast.
						return ;
					}
					
				}
					// Reached after 40 misses or after dismissal; the flag is checked again on the
					// handler thread so no toast appears once the popup has closed.
					handler.post(new Runnable() {
							public void run() {
								if(_isPopupWindowShowBigHeadShow){
									progress.setVisibility(View.GONE);
									Toast.makeText(context, R.string.TKN_download_failed, Toast.LENGTH_SHORT).show();
								}
							}
						});
				
			}
		});
		// Must be set before the thread is started below, otherwise its loop would see false and
		// exit at once without polling.
		_isPopupWindowShowBigHeadShow = true;
		_popupWindowShowBigHead.showAsDropDown(anchorView);
		// Only the last branch passes the progress bar to the download call; in the small-image
		// branch the bar stays visible until the polling thread hides it.
		if(ImageManager.getInstance().getCacheBitmap(bigUrl) != null){
			ImageManager.getInstance().download(R.anim.alpha_out_slightly, false, bigUrl, image);
		}
		else if(ImageManager.getInstance().getCacheBitmap(smallUrl) != null){
			image.setImageBitmap(ImageManager.getInstance().getCacheBitmap(smallUrl));
			downloadThread.start();
			
		}
		else {
			ImageManager.getInstance().download(R.anim.alpha_out_slightly, false, bigUrl, image,progress,R.drawable.white);
		}
		
		//get the global display parameters..
		windowsManager.getDefaultDisplay().getMetrics(metric);
		
		int displayWidth = metric.widthPixels;
		
		int displayHeight = metric.heightPixels;
		//get the virtual rectangle of the screen
		anchorView.getWindowVisibleDisplayFrame(rect);
		
		// rect.top is taken as the status bar height, and the thumbnail's top is measured from
		// below it so both use the same origin as the usable screen height.
		final int notificationBarHeight = rect.top;//actually, the top represents the height of the notification bar
		//displayHeight represents the real available size for other view besides the noticaitonBarHeight on this device 
		displayHeight = displayHeight - notificationBarHeight;
		
		
		final float displayScale = (float) displayWidth / displayHeight;
		
		final float originalPicWidth = originalImageView.getWidth();
		final float originalPicHeight = originalImageView.getHeight();
		final float originalScale = originalPicWidth / originalPicHeight;
		float scaleX = 1f;
		//these param represents the param the target view's location;
		//this part add a 2 pixel offset to  the left  due to the little transparent region on a normal comming png
		float normalLeftOffset = 2f;
		float alphaTop,alphaBottom,alphaLeft,alphaRight,alphaX,alphaY;
		alphaTop = alphaBottom = alphaLeft = alphaRight= alphaX = alphaY = 0;
		
		float alphaDistanceX = 0f;
		float alphaDistanceY = 0f;
		
		originalImageView.getLocationInWindow(location);
		alphaTop = location[1] - notificationBarHeight;
		alphaLeft = location[0] - normalLeftOffset;
		alphaBottom = alphaTop + originalImageView.getHeight();
		alphaRight = alphaLeft + originalImageView.getWidth();
		
		// When the thumbnail is relatively wider than the screen its width is kept and its box is
		// grown equally up and down to the screen's aspect ratio; otherwise its height is kept and
		// the box is widened equally left and right, so one scale fits both axes.
		if(originalScale >= displayScale){//the y scale is fake scale, need to fix the estimated location..
			if(Logger.isLoggingEnabled()){
				Logger.info(TAG,"\t need to fix Y...");
			}
			// Example on a 480x800 usable screen with a 120x120 thumbnail at left 100, top 200:
			// 800*120/480 = 200, so the box grows 40 up and 40 down to top 160, bottom 360, and
			// scaleX = 120/480 = 0.25.
			final float trueRevisedDistanceY = displayHeight * (alphaRight - alphaLeft)/displayWidth;
			alphaDistanceY = trueRevisedDistanceY - (alphaBottom - alphaTop);
			alphaDistanceY = alphaDistanceY / 2f;
			alphaTop = alphaTop - alphaDistanceY;
			alphaBottom = alphaBottom + alphaDistanceY;
			scaleX = (alphaRight - alphaLeft) / displayWidth;
		}else{//the x scale is real scale , need to fixed the estimated location
			//fixed the x over the screen's left part.

			if(Logger.isLoggingEnabled()){
				Logger.info(TAG,"\t need to fix X ...");
			}
			final float trueRevisedDistanceX = displayWidth * (alphaBottom - alphaTop)/displayHeight;
			alphaDistanceX = trueRevisedDistanceX - (alphaRight - alphaLeft);
			alphaDistanceX = alphaDistanceX / 2f;
			alphaLeft = alphaLeft - alphaDistanceX;
			alphaRight = alphaRight + alphaDistanceX;
			scaleX = (alphaBottom - alphaTop)/displayHeight;
			
		}
		//the displayed img's view's box is equal or bigger than the original image view's box
		
		
		alphaX = (displayWidth * alphaLeft) / ( displayWidth- (alphaRight - alphaLeft));
		alphaY = (displayHeight * alphaTop) / ( displayHeight- (alphaBottom - alphaTop));
		/*
		 * the starting scale decides the duration: the smaller the start,
		 * the longer the animation; it always ends at scale 1.
		 */
		int duration = (int)(700 * (1f - scaleX));
		
		if(Logger.isLoggingEnabled()){
			Logger.info(TAG,"\t displayWidth = " + displayWidth + " displayHeight (not include notificationbar) = " + displayHeight  + "  notificationBarHeight = " + notificationBarHeight);
		}
		if(Logger.isLoggingEnabled()){
			Logger.info(TAG,"\t The originalImageView location is (has include the transparent part) :  (left,top)" + "  , (right,bottom)" + " =   (" + alphaLeft + "," + alphaTop  + ")    " + "(" + alphaRight + "," + alphaBottom + ")");
		}
		if(Logger.isLoggingEnabled()){
			Logger.info(TAG,"\t  duration = " + duration + "  startScale = " + scaleX + "  alphaX = " + alphaX + "   alphaY= " + alphaY);
		}
		final AnimationSet animationShowPic =new AnimationSet(true);
		final ScaleAnimation animationScaleShowPic = new ScaleAnimation(scaleX, 1f, scaleX, 1f,
				Animation.ABSOLUTE, alphaX,Animation.ABSOLUTE, alphaY);
		
		final AlphaAnimation animationAlphaShowPic = new AlphaAnimation(0.8f, 1f);
		
		animationShowPic.addAnimation(animationScaleShowPic);
		animationShowPic.addAnimation(animationAlphaShowPic);
		animationShowPic.setDuration(duration);
		
		// Disabling clicks during the animation keeps a tap from dismissing the popup before the
		// image has finished growing.
		animationShowPic.setAnimationListener(new AnimationListener() {
			

			public void onAnimationStart(Animation animation) {
				rootLayout.setClickable(false);
				image.setClickable(false);
				
			}
			
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			public void onAnimationEnd(Animation animation) {

				rootLayout.setClickable(true);
				image.setClickable(true);
				
			}
		});
		
		// The image stays GONE until this runs 200 ms later, so it first becomes visible at the
		// start of the scale animation.
		handler.postDelayed(new Runnable() {
			
			public void run() {
				image.setVisibility(View.VISIBLE);
				image.startAnimation(animationShowPic);
				
			}
		}, 200);
		
		rootLayout.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Both the background and the image dismiss the popup, which in turn clears the
				// shared flag through the dismiss listener.
				handler.post(new Runnable() {
					public void run() {
						_popupWindowShowBigHead.dismiss();
					}
				});
				
			}
		});
		
		image.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				handler.post(new Runnable() {
					public void run() {
						_popupWindowShowBigHead.dismiss();
					}
				});
				
			}
		});
    
		
	}
    /**
     * Does nothing when the handler is null or a popup from an earlier call is still showing.
     */
    public static void showBigPicFlyOut(final Context context,final View anchorView,WindowManager windowsManager, Resources resource,final ImageView originalImageView , final Handler handler
    		,final String bigUrl,final String SmallUrl){
    	if(handler != null ){
    		if(!_isPopupWindowShowBigHeadShow)
    			showPicAnimationFlyOut(context, anchorView, windowsManager, resource, originalImageView, handler, bigUrl,SmallUrl);
    	}
    }
}
