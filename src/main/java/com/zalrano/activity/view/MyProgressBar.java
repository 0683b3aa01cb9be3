/*
 * A RelativeLayout that wraps a ProgressBar and a TextView, which init() finds among its children,
 * to show image download progress and, after setFail, a tappable retry text. setVisibility shows
 * either the progress or the text and sets the status image of a weakly linked MyVideoView to the
 * opposite state. It does nothing while that video view's content image exists but is not VISIBLE.
 * Tapping the text after a failure calls ImageManager.download again with the stored url, webp
 * flag and ImageView, passing this view as the progress target. init must run once the children
 * are attached; until then the child fields stay null and every method that uses them does
 * nothing.
 */
package com.zalrano.activity.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.util.ImageManager;
import com.zalrano.video.view.MyVideoView;

import java.lang.ref.WeakReference;

public class MyProgressBar extends RelativeLayout {

	private ProgressBar progress;
	private TextView textView;
	private boolean isShowText = false;
	private boolean iswebp;
	private  String url = null;
	private WeakReference<ImageView> imageView = null ;
	private ImageView mVideoViewImage;
	private WeakReference<MyVideoView> mVideoViewRef;

	public MyProgressBar(Context context) {
		super(context);
	}

	public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setVisibility(int visibility) {
		// The whole call, including super.setVisibility, is skipped when a linked content image
		// exists but is not VISIBLE.
		if(null == getContentView() || getContentView().getVisibility() == View.VISIBLE){
			if (visibility == View.VISIBLE) {
				// Any visibility change clears isShowText, so a retry tap only works until the
				// next setVisibility after setFail.
				isShowText = false;
				if (progress != null) {
					progress.setVisibility(visibility);
				}
				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
				if(null != getStatusView()){
					getStatusView().setVisibility(View.INVISIBLE);
				}
					
			} else {
				isShowText = false;
				if (progress != null) {
					progress.setVisibility(visibility);
				}
				if (textView != null) {
					textView.setVisibility(visibility);
				}
				if(null != getStatusView()){
					getStatusView().setVisibility(View.VISIBLE);
				}
				
			}
			super.setVisibility(visibility);
		}

	}

	public void setProgress(int progress) {
		if (this.progress != null) {
			this.progress.setProgress(progress);
		}

	}

	public void setVieoView(MyVideoView videoView) {
		mVideoViewRef = new WeakReference<MyVideoView>(videoView);
	}

	private View getStatusView() {
		// Returns null when no video view is linked, when it has been collected, or when its
		// status image is GONE, so a GONE status image is never changed here.
		return (mVideoViewRef != null && mVideoViewRef.get() != null ? (mVideoViewRef
				.get().getStatusImage() != null
				&& mVideoViewRef.get().getStatusImage().getVisibility() == View.GONE ? null
				: mVideoViewRef.get().getStatusImage())
				: null);
	}

	private OnClickListener onFailed = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isShowText && !TextUtils.isEmpty(url) && imageView != null) {
				// The weak reference can be cleared once the ImageView is collected, and then the
				// tap does nothing.
				ImageView imageView = MyProgressBar.this.imageView.get();
				if (imageView != null) {
					ImageManager
							.getInstance()
							.download(R.anim.alpha_out_slightly, iswebp, url,
									imageView, MyProgressBar.this);
				}
			}
			

		}
	};
	
	private ImageView getContentView(){
		return ( mVideoViewRef != null && mVideoViewRef.get() != null && mVideoViewRef.get()
					.getContentImage() != null ? mVideoViewRef.get().getContentImage() : null);
	}

	/**
	 * Stores what the retry click needs, hides the progress and resets it to 0, then shows the
	 * text and attaches the retry listener.
	 */
	public void setFail(boolean iswebp, String url, ImageView imageView) {
		isShowText = true;
		this.url = url;
		this.iswebp = iswebp;
		this.imageView = new WeakReference<ImageView>(imageView);
		if (progress != null) {
			progress.setVisibility(View.GONE);
			progress.setProgress(0);
		}
		if (textView != null) {
			textView.setVisibility(View.VISIBLE);
			textView.setOnClickListener(onFailed);
		}

	}

	public void init() {
		View view = null;
		int childCount = getChildCount();
		// If there are several children of the same type, the last one found wins.
		for (int i = 0; i < childCount; i++) {
			view = getChildAt(i);
			if (view instanceof ProgressBar) {
				progress = (ProgressBar) view;
			} else if (view instanceof TextView) {
				textView = (TextView) view;
			}
			
		}

	}

}
