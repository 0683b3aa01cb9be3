/*
 * Drives the video screen's layout: a square preview frame, a progress bar, a bottom bar whose
 * buttons and height change with the screen status (record, play, crop or the plain play variant),
 * an album thumbnail with a one-time "new" badge, a crop seeker and a timed tip label. The view
 * must be inflated and initView called before any other method, since every child view reference
 * is looked up there. Effect and filter queries are passed to an EffectOption created by
 * initGalleryView; until then they return fixed fallback values. Tip display and hiding are
 * scheduled as delayed runnables on the tip view itself.
 */
package com.zalrano.camera.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.camera.EffectOption;
import com.zalrano.camera.video.videoSeeker.VideoFileDH;
import com.zalrano.camera.video.videoSeeker.VideoSeeker;
import com.zalrano.data.SharedDatabase;
import com.zalrano.library.standard.WaterMarks;
import com.zalrano.util.Program;
import com.zalrano.util.camera.FileUtil;

public class VideoPage extends RelativeLayout{
	private  RelativeLayout mRootBottom;
	private  Button         mViewVideoBack;
	private  Button         mViewVideoShot;
	private  Button         mViewVideoNext;
	private  View         mViewBottomLine; 
	private  VideoPreviewFrame mVideoPreviewFrame;
	private  ProgressBar    mProgressBar;
	private  VideoSeeker mVideoSeeker;
	private  TextView mTip;
	/**
	 * Bottom bar height in record mode, worked out in initView as the space left under the square
	 * preview and the top bar.
	 */
	private  int bootomH = 0;
	
	/**
	 * Bottom bar height for play and crop modes, also set in initView.
	 */
	private  int smallBottomH;
	private  View video_file;
	private  ImageView video_file_image;
	  private  ImageView      newIcon;
	  /**
	   * True only for the 640x960 and 480x728 screen sizes, which use fixed heights instead of
	   * dimension resources.
	   */
	  private  boolean        special = false;
	
	/**
	 * Blanks and hides the tip; posted by clearTip, so only the most recent delay takes effect.
	 */
	private Runnable mClearTip = new Runnable() {

		@Override
		public void run() {
            mTip.setText(" ");
            mTip.setVisibility(View.INVISIBLE);
		}
	};
	
	private String mMidText = null;
	/**
	 * Shows mMidText just above the shot button, then schedules its own hiding; it does nothing if
	 * the text was already used or never set.
	 */
	private Runnable mTipMid = new Runnable() {

		@Override
		public void run() {
			if(!TextUtils.isEmpty(mMidText)){
				mTip.setVisibility(View.VISIBLE);
	            mTip.setText(mMidText);
	            mTip.setBackgroundResource(R.drawable.media_tip1);
		        // Places the tip's bottom edge on the shot button's top, using the bottom bar's
		        // offset within this layout plus the button's offset within the bar, minus the tip
		        // height; for example a bar top of 900, a button top of 20 and a tip 60 high give
		        // a top margin of 860. All of these are 0 before the first layout pass.
		        int y = mRootBottom.getTop() + mViewVideoShot.getTop() - (mTip.getBottom() - mTip.getTop());
		        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		                RelativeLayout.LayoutParams.WRAP_CONTENT);
		        lp1.topMargin = y;
		        lp1.addRule(CENTER_HORIZONTAL);
		        mTip.setLayoutParams(lp1);
		        // Clearing the text makes a repeated run a no-op until setTipMid supplies new
		        // text.
		        mMidText = null;
		        clearTip(VIDEO_TIP_OUT_TIME);
			}
		}
	};
    
	private final int VIDEO_TIP_OUT_TIME = 2500;
	private EffectOption mEffectOption;

    /**
     * 隐藏底部图标
     * 
     * @param status
     */
    public void hideBottomIcon(int status) {
        // Only VIDEO_RECORD is handled; any other status leaves the bar unchanged.
        switch (status) {
        case VIDEO_RECORD:
            video_file.setVisibility(View.GONE);
            newIcon.setVisibility(View.GONE);
            video_file_image.setImageBitmap(null);
            mViewVideoNext.setBackgroundDrawable(null);
            mViewVideoNext.setText("");
            mViewVideoNext.setOnClickListener(null);
            break;
        }
    }
    
    /**
     * 设置底部确定按钮
     * 
     * @param status
     */
    public void setBottomNewIcon(int status, OnClickListener videoalbum){
    	// Turns the next button into an OK button wired to the given listener and hides the album
    	// thumbnail and badge; any status other than VIDEO_RECORD does nothing.
    	switch (status) {
    	case VIDEO_RECORD:
    		 mViewVideoNext.setBackgroundDrawable(null);
    		 mViewVideoNext.setText(R.string.TKN_button_ok);
    		 mViewVideoNext.setVisibility(View.VISIBLE);
    		 video_file.setVisibility(View.GONE);
    		 newIcon.setVisibility(View.GONE);
    		 newIcon.setImageBitmap(null);
    		 video_file_image.setImageBitmap(null);
    		 mViewVideoNext.setOnClickListener(videoalbum);
    		 break;
    		default:
    			break;
    		}
		}
    
    
    /**
     * Configures the bottom bar for the given status: button texts and backgrounds, listeners,
     * seeker visibility and bar height via setBootom. The album thumbnail and badge are hidden
     * first so only record mode shows them.
     */
    public void setBottomIcon(int status, OnClickListener back, OnClickListener next, OnClickListener shot, OnTouchListener shottouch) {        
    	Log.e("VideoPage", "set bottom icon is " + status);
        if(video_file != null){
	        video_file.setVisibility(View.GONE);
	        newIcon.setVisibility(View.GONE);
        }
    	switch (status) {
    	case VIDEO_PLAY:/*视频预览*/
			mVideoSeeker.setVisibility(View.GONE);
            setBootom(status);
			mViewVideoNext.setText("");
			mViewVideoBack.setBackgroundDrawable(null);
			mViewVideoBack.setText(R.string.TKN_text_back_btn);//back
			mViewVideoShot.setBackgroundDrawable(null);
			mViewVideoNext.setBackgroundDrawable(null);
			mViewVideoNext.setVisibility(View.VISIBLE);
			mViewVideoNext.setText(R.string.TKN_button_ok);//save
			mViewVideoShot.setBackgroundDrawable(null);
			mViewVideoBack.setOnClickListener(back);
			mViewVideoNext.setOnClickListener(next);
			break;
		// Record mode: the back button becomes the camera-switch icon and the next slot is
		// replaced by the album thumbnail, whose click goes to the next listener.
		case VIDEO_RECORD:
			mVideoSeeker.setVisibility(View.GONE);
            setBootom(status);
			mViewVideoBack.setBackgroundResource(R.drawable.media_camera_shot_selector);
			mViewVideoBack.setText("");//camera
			mViewVideoShot.setBackgroundResource(R.drawable.media_video_shot_video_big_selector);
			// Shows the latest video's thumbnail, or a default album icon when none can be loaded.
			Bitmap bmp = FileUtil.getLastVideoThumbnail(Program.GetAppContext());
			if(bmp != null){
				video_file_image.setImageBitmap(bmp);
			}else{
				video_file_image.setImageResource(R.drawable.camera_file);
			}
			mViewVideoNext.setVisibility(View.INVISIBLE);
			mViewVideoNext.setText("");
			video_file.setVisibility(View.VISIBLE);
			// The stored flag is cleared as the badge is shown, so the badge appears on the first
			// record-mode entry only.
			if(SharedDatabase.getInstance().isVideoFrameFirst()){
        		SharedDatabase.getInstance().setVideoFrameFirst(false);
        		newIcon.setVisibility(View.VISIBLE);
        		newIcon.setImageResource(R.drawable.new_icon);
        	}
			video_file.setOnClickListener(next);
		    mViewVideoBack.setOnClickListener(back);
			 // A click listener takes precedence over a touch listener, and the unused one is
			 // cleared so the shot button never keeps a stale handler from an earlier status.
			 if (shot != null) {
				 mViewVideoShot.setOnClickListener(shot);
				 mViewVideoShot.setOnTouchListener(null);
	            }else if (shottouch != null) {
	                mViewVideoShot.setOnClickListener(null);
	                mViewVideoShot.setOnTouchListener(shottouch);
	            }else {
	                mViewVideoShot.setOnClickListener(null);
	                mViewVideoShot.setOnTouchListener(null);
	            }
			 break;
		case VIDEO_CROP:
			mVideoSeeker.setVisibility(View.VISIBLE);
            setBootom(status);
			mViewVideoBack.setBackgroundDrawable(null);
			mViewVideoBack.setText(R.string.TKN_text_back_btn);//back
			mViewVideoShot.setBackgroundDrawable(null);
			mViewVideoNext.setBackgroundDrawable(null);
			mViewVideoNext.setVisibility(View.VISIBLE);
			mViewVideoNext.setText(R.string.TKN_button_ok);//save
			mViewVideoBack.setOnClickListener(back);
			mViewVideoNext.setOnClickListener(next);
			break;
		// Wires listeners and bar height only; button texts and backgrounds stay as the previous
		// status left them.
		case VIDEO_PLAY_JELLYBEAN:
			mVideoSeeker.setVisibility(View.GONE);
			mViewVideoBack.setOnClickListener(back);
			mViewVideoNext.setOnClickListener(next);
            setBootom(status);
		default:
			break;
		}

    }

    public VideoPage(Context context) {
        super(context);
    }

    public VideoPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 初始化建构
     */
    public void initView(int width, int height) {
        mVideoPreviewFrame = (VideoPreviewFrame) findViewById(R.id.videopreview);
        mProgressBar = (ProgressBar) findViewById(R.id.zalrano_video_progressbar);
        mRootBottom = (RelativeLayout) findViewById(R.id.camera_bottom);
        mViewVideoBack = (Button) mRootBottom.findViewById(R.id.video_back);
        mViewVideoShot = (Button) mRootBottom.findViewById(R.id.video_shot);
        mViewVideoNext = (Button) mRootBottom.findViewById(R.id.video_next);
        mViewBottomLine = mRootBottom.findViewById(R.id.bottom_line);
        //video album
        video_file = mRootBottom.findViewById(R.id.video_file);
        newIcon = (ImageView) mRootBottom.findViewById(R.id.new_icon);
        video_file_image = (ImageView) mRootBottom.findViewById(R.id.video_file_image);
        mVideoSeeker = (VideoSeeker) findViewById(R.id.video_crop_seeker);
        mTip = (TextView) findViewById(R.id.video_tip);
        mTip.setText(" ");
        mTip.setVisibility(View.INVISIBLE);

        // Both arguments are the width, so the preview is square.
        mVideoPreviewFrame.setAspectRatio(width, width);
        Log.e("VideoPage", "width:"+width + "height:"+height);
        special = (width == 640 && height == 960) || (width == 480 && height == 728); 
		int toph = special ? 66 : getResources().getDimensionPixelSize(R.dimen.video_top_height);
		smallBottomH = special ? VIDEO_BOTTOM_HEIGHT : getResources().getDimensionPixelSize(R.dimen.video_bottom_height);
		if(width == 768 && height == 1184){
			smallBottomH = getResources().getDimensionPixelSize(R.dimen.video_bottom_height_1184);
		}
		// Example: on a 640x960 screen the top height is 66, so the record-mode bar is 960 - 640 -
		// 66 = 254 pixels.
		bootomH = height - width - toph;  
    }
    
    /**
     * Creates the EffectOption only on the first call; every call, including the first, then
     * resets it with the given listener.
     */
    public void initGalleryView(Activity act, 
    		OnClickListener listener, 
    		OnLongClickListener effect_option_long,
    		OnClickListener effect_option_delete) {
        if(mEffectOption == null){
        
            mEffectOption = new EffectOption(act, 
                    R.id.camera_gallery_scroll, 
                    R.id.camera_frame, 
                    listener,
                    effect_option_long,
                    effect_option_delete);
        }
         
        mEffectOption.reset(act, 
                listener, 
                0, 
                false, 
                true);
    }

    /**
     * Every delegating method below returns a fixed fallback (-1, false, null, -2 or 0) when
     * initGalleryView has not yet been called.
     */
    public int showEffectFromADV(String effectid) {
        return mEffectOption != null ? mEffectOption.showEffectFromADV(effectid) : -1;
    }

    public int getCurrentIndexID(int mode){
        return mEffectOption != null ? mEffectOption.getCurrentIndexID(mode) : -1;
    }
    
    public boolean isLockedByIndex(int index){
        return mEffectOption != null ? mEffectOption.isLockedByIndex(index) : false;
    }
    
    public String  getTaskDescByIndex(int index){
        return mEffectOption != null ? mEffectOption.getTaskDescByIndex(index) : null;
    }

    public boolean isDelete(int mode) {
        return mEffectOption != null ? mEffectOption.isDelete(mode) : false;
    }

    public void deleteFilter(boolean isVideo, int mode){
        if(mEffectOption != null){
            mEffectOption.deleteFilter(isVideo, mode);
        }
    }
    
    public void setGallerySelection(int mode, boolean bTo, OnClickListener effect_option_delete) {
        if(mEffectOption != null){
            mEffectOption.setGallerySelection(mode, bTo, effect_option_delete);
        }
    }

    public String getRenderPath(boolean isVideo, int mode){
        return mEffectOption != null ? mEffectOption.getRenderPath(isVideo, mode) : null;
    }

    public String getPhotoFramePath(boolean isVideo, int mode){
        return mEffectOption != null ? mEffectOption.getPhotoFramePath(isVideo, mode) : null;
    }

    public int getPhotoFrameModel(boolean isVideo, int mode){
        return mEffectOption != null ? mEffectOption.getPhotoFrameModel(isVideo, mode) : -2;
    }
    
    public int getColorMatrixPass(int mode){
        return mEffectOption != null ? mEffectOption.getColorMatrixPass(mode) : 0;
    }

    public float[] getColorMatrix(int mode){
        return mEffectOption != null ? mEffectOption.getColorMatrix(mode) : null;
    }
    
    public String getShowCurrentDescription(boolean isVideo, int mode){
        return mEffectOption != null ? mEffectOption.getShowCurrentDescription(isVideo, mode) : null;
    }
    
    public int getShowDescState(Boolean isVideo, int mode){
        return mEffectOption != null ? mEffectOption.getShowDescState(isVideo, mode) : 0;
    }
    
    public String  getDescImagePath(boolean isVideo, int mode){
        return mEffectOption != null ? mEffectOption.getDescImagePath(isVideo, mode) : null;
    }
    
    /**
     * 获取动画配置 
     * @param mode 滤镜的索引号
     */
    public String[]  getAnimateFrameFiles(boolean isVideo, int mode){
        // Returns null for non-video requests even when effects are loaded.
        return isVideo && mEffectOption != null ? mEffectOption.getAnimateFramePath(isVideo, mode) : null;
    }
    
    public int getAnimateFrameRate(int mode){
        return mEffectOption != null ? mEffectOption.getAnimateFrameRate(mode) : 0;
    }

	/**
     * 清除 Gallery
     */
    public void clearGallery() {
        if(mEffectOption != null){
            mEffectOption.clear();
        }
    }
    
    public void releasedGallery(){
        if(mEffectOption != null){
            mEffectOption.released();
        }
    }    

    public WaterMarks getWaterMarks(boolean bVideo, int index, boolean isUpdate){
        return mEffectOption != null ? mEffectOption.getWaterMarks(bVideo, index, isUpdate) : null;
    }
    
    public EffectOption getEffectOption(){
        return mEffectOption;
    }
    
    public ProgressBar getProgressBar(){
        return mProgressBar;
    }
    
    /**
     * Makes the bar visible if needed before setting the value, so a single call both shows and
     * updates it.
     */
    public void setProgressBar(int pro){
        if(mProgressBar != null){
            if(mProgressBar.getVisibility() != View.VISIBLE)
            mProgressBar.setVisibility(View.VISIBLE);
            
            mProgressBar.setProgress(pro);
        }
    }
    
    public void hideProgressBar(){
        if(mProgressBar != null){
            // Resetting to 0 means the next display starts empty rather than at the old value.
            mProgressBar.setVisibility(View.INVISIBLE);
            mProgressBar.setProgress(0);
        }
    }
    
	/**
	 * Resizes the bottom bar for the status: the small height with the divider line for play, crop
	 * and the plain play variant, or the larger record height with no line. Any other status gives
	 * a height of 0. The new layout params replace whatever the bar had before, keeping only these
	 * two rules.
	 */
	private void setBootom(int status) {
		int h = 0;
		switch (status) {
		case VIDEO_PLAY:
		case VIDEO_CROP:
		case VIDEO_PLAY_JELLYBEAN:
			h = smallBottomH;
			mViewBottomLine.setVisibility(View.VISIBLE);
				break;
			case VIDEO_RECORD:
				 h = bootomH;
				 mViewBottomLine.setVisibility(View.GONE);
			break;
			default:
				break;
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, h);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(CENTER_VERTICAL);
		mRootBottom.setLayoutParams(params);
	}
	
    /**
     * 清除提示字符串
     * @param time 毫秒
     */
    public void clearTip(int time) {
        // Does nothing while the tip is hidden; otherwise it cancels any pending hide so the timer
        // restarts from this call.
        if (mTip != null && mTip.getVisibility() == View.VISIBLE) {
            mTip.removeCallbacks(mClearTip);
            mTip.postDelayed(mClearTip, time);
        }
    }
    
	/**
	 * 提示出现在中部
	 * @param content
	 * @param time
	 */
    public void setTipMid(String content, int time) {
    	// Empty text is ignored; a pending mid tip is cancelled, so only the latest text is shown
    	// after its delay.
    	if (!TextUtils.isEmpty(content)) {
    		mTip.removeCallbacks(mTipMid);
    		mMidText = content;
    		mTip.postDelayed(mTipMid, time);
        }
    }

    public void initVideoSeeker(VideoFileDH videoFile) {
        mVideoSeeker.setVideoFile(videoFile);
    }

    public void setSeekerPlayProgressBar(long timeMills) {
        mVideoSeeker.getPlayProgressBar().setProgress(timeMills);
    }

    public void clearVideoSeeker() {
        Log.e("VideoPage", "clear video seeker");
        mVideoSeeker.clear();
    }

    public double getCurrentStartTimeMilli() {
        long millis = mVideoSeeker.getCurrentStartTimeMilli();
        Log.e("VideoPage", "CurrentStartTimeMilli :"+millis);
        // Returns seconds rather than milliseconds; for example 1500 ms gives 1.5.
        return millis / 1000d;
    }

    public double getCurrentEndTimeMilli() {
        long millis = mVideoSeeker.getCurrentEndTimeMilli();
        Log.e("VideoPage", "CurrentEndTimeMilli :"+millis);
        return millis / 1000d;
    }

    public void setOnVideoChoosedListener(VideoSeeker.IOnVideoChoosedListener listener) {
        mVideoSeeker.setOnVideoChoosedListener(listener);
    }

    /**
     * Fixed small bottom-bar height in pixels, used only on the special screen sizes.
     */
    public static final int VIDEO_BOTTOM_HEIGHT = 88;
    public static final int MEDIA_CAMERA = 0;
    public static final int MEDIA_PREVIEW = 1;
    /**
     * Status codes passed to setBottomIcon, setBottomNewIcon, hideBottomIcon and setBootom.
     */
    public static final int VIDEO_PLAY = 2;
    public static final int VIDEO_RECORD = 3;
    public static final int VIDEO_CROP = 4;
    public static final int VIDEO_PLAY_JELLYBEAN = 5;

}
