/*
 * Shows an upload thumbnail with a status line. The setTo methods switch the failure icon, status
 * icon, text and progress bar between the uploading, success, failed and video-waiting states.
 * Visibility is applied to the parent view, not to this one, so the container must have a View
 * parent before any of these calls. setVisiability shows the parent at once but hides it only
 * after a one-second delay, and a later show request cancels that delay.
 */
package com.zalrano.view.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.activity.R;

public class CustomViewUploadContainer extends RelativeLayout{
	
	private View mContentView;
	private ImageView mUploadPicImage;
	private ImageView mUploadPicFailedIcon;
	private TextView mUploadPicDesText;
	private ImageView mUploadStatusImageView;
	private ProgressBar mUploadStatusProgressBar;
	
	
	
	public CustomViewUploadContainer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomViewUploadContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomViewUploadContainer(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		initView();
		removeAllViews();
		RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mContentView, params);
	}
	
	private void initView(){
		mContentView = LayoutInflater.from(getContext()).inflate(R.layout.seven_picture_upload_container_layout, null);
		mUploadPicImage = (ImageView) mContentView.findViewById(R.id.seven_picture_upload_picture_imageview);
		mUploadPicFailedIcon = (ImageView) mContentView.findViewById(R.id.seven_picture_upload_picture_fialed_icon_image);
		mUploadPicDesText = (TextView) mContentView.findViewById(R.id.seven_picture_upload_picture_description_textview);
		mUploadStatusImageView = (ImageView) mContentView.findViewById(R.id.seven_picture_upload_picture_indicator_image);
		mUploadStatusProgressBar = (ProgressBar) mContentView.findViewById(R.id.seven_picture_upload_picture_indicator_progressbar);
	}
	
	private void showView(){
		if(((View)getParent()).getVisibility() != VISIBLE){
			((View)getParent()).setVisibility(VISIBLE);
		}
	}
	
	private Runnable mRunningRunnable;
	/**
	 * A null bitmap clears the thumbnail and shows a placeholder background instead.
	 */
	public void setVisiability(Bitmap bmp, final int visibility) {
		if (bmp != null) {
			mUploadPicImage.setImageBitmap(bmp);
		} else {
			mUploadPicImage.setImageDrawable(null);
			mUploadPicImage.setBackgroundResource(R.drawable.box78);
		}
		// Showing cancels any pending delayed change, so that change cannot hide the panel just
		// shown.
		if (visibility == View.VISIBLE) {
			if (mRunningRunnable != null) {
				removeCallbacks(mRunningRunnable);
				mRunningRunnable = null;
			}
			((View) getParent()).setVisibility(visibility);
		} else {
			// If the parent is already hidden, there is nothing to delay and only a pending
			// runnable is dropped. Otherwise the requested visibility is applied after 1000 ms, so
			// the current status stays on screen briefly.
			if (((View) getParent()).getVisibility() != View.VISIBLE) {
				if (mRunningRunnable != null) {
					removeCallbacks(mRunningRunnable);
					mRunningRunnable = null;
				}
			} else {
				mRunningRunnable = new Runnable() {

					@Override
					public void run() {
						// The parent is checked again because the view may have been detached
						// during the delay.
						if (CustomViewUploadContainer.this != null
								&& CustomViewUploadContainer.this.getParent() != null) {
							((View) CustomViewUploadContainer.this.getParent())
									.setVisibility(visibility);
						}
						mRunningRunnable = null;

					}
				};
				postDelayed(mRunningRunnable, 1000);
			}
		}
	}
	
	/**
	 * Hides the parent at once, without the one-second delay used by setVisiability.
	 */
	public void setVisiabilityGoneImmediatly(){
		((View) getParent()).setVisibility(View.GONE);
	}
	
	public void setToUploading(){
		showView();
		mUploadPicFailedIcon.setVisibility(View.GONE);
		mUploadStatusImageView.setVisibility(View.GONE);
		mUploadPicDesText.setVisibility(View.VISIBLE);
		mUploadPicDesText.setText(R.string.TKN_uploading);
		mUploadStatusProgressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Unlike the other states, this one does not call showView. It changes the panel's contents
	 * without making the parent visible.
	 */
	public void setToUploadSuccess(){
		mUploadPicFailedIcon.setVisibility(View.GONE);
		mUploadStatusImageView.setVisibility(View.VISIBLE);
		mUploadStatusImageView.setBackgroundResource(R.drawable.seven_uplolad_status_2);
		mUploadPicDesText.setVisibility(View.VISIBLE);
		mUploadPicDesText.setText(R.string.TKN_text_uploading_image_success);
		mUploadStatusProgressBar.setVisibility(View.GONE);
	}
	
	public void setToUploadFailed(){
		showView();
		mUploadPicFailedIcon.setVisibility(View.VISIBLE);
		mUploadStatusImageView.setVisibility(View.VISIBLE);
		mUploadStatusImageView.setBackgroundResource(R.drawable.queue_arrow);
		mUploadPicDesText.setVisibility(View.VISIBLE);
		mUploadPicDesText.setText(R.string.TKN_text_uploading_image_failed);
		mUploadStatusProgressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Uses the same icons as setToUploadFailed; only the message text differs.
	 */
	public void setToUploadInternalFailed(){
		showView();
		mUploadPicFailedIcon.setVisibility(View.VISIBLE);
		mUploadStatusImageView.setVisibility(View.VISIBLE);
		mUploadStatusImageView.setBackgroundResource(R.drawable.queue_arrow);
		mUploadPicDesText.setVisibility(View.VISIBLE);
		mUploadPicDesText.setText(R.string.TKN_text_uploading_image_internal_failed);
		mUploadStatusProgressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Uses the same layout as setToUploading, with the video-waiting text.
	 */
	public void setToVideoPretreating(){
		showView();
		mUploadPicFailedIcon.setVisibility(View.GONE);
		mUploadStatusImageView.setVisibility(View.GONE);
		mUploadPicDesText.setVisibility(View.VISIBLE);
		mUploadPicDesText.setText(R.string.TKN_video_waiting);
		mUploadStatusProgressBar.setVisibility(View.VISIBLE);
	}
}
