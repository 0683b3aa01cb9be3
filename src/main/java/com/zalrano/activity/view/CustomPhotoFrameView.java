/*
 * Stacks three ImageViews in a RelativeLayout: a content image inset 3 px on every side, a frame
 * image stretched over the full area on top of it, and a voice icon pinned bottom-right that
 * starts hidden. The child order set in init fixes the drawing order, so the frame covers the
 * content's edges and the icon sits above both. Callers fill the content through getmContentView
 * and change the frame resource through setmPhotoFrameView(int). They may also pin an exact pixel
 * size with setAspectRatio, which onMeasure applies.
 */
package com.zalrano.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrano.activity.R;

public class CustomPhotoFrameView extends RelativeLayout {

	@SuppressWarnings("unused")
	private static final String TAG = "CustomPhotoFrameView";

	/**
	 * Frame resource applied at construction; setmPhotoFrameView(int) keeps it in step.
	 */
	private int mPhotoFrameResId = R.drawable.background_common_use_photo_frame_three_pic;

	private ImageView mContentView;
	private ImageView mPhotoFrameView;

	private LayoutParams mPhotoFrameViewParams;
	private LayoutParams mContentViewParams;

	private ImageView mVoiceIcon;
	private LayoutParams mVoiceIdentificationParams;

	public CustomPhotoFrameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomPhotoFrameView(Context context) {
		super(context);
		init();
	}

	public CustomPhotoFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageView getmPhotoFrameView() {
		return mPhotoFrameView;
	}

	/**
	 * Only swaps the reference: the given view is not added as a child, and later frame-resource
	 * changes go to it instead of the child created in init.
	 */
	public void setmPhotoFrameView(ImageView mPhotoFrameView) {
		this.mPhotoFrameView = mPhotoFrameView;
	}

	public void setmPhotoFrameView(int resId) {
		mPhotoFrameResId = resId;
		// init runs in every constructor, so the frame view exists here unless the setter above
		// replaced it with null.
		if (null != mPhotoFrameView) {
			mPhotoFrameView.setImageResource(resId);
		}
	}

	public ImageView getmContentView() {
		return mContentView;
	}

	private void init() {
		mContentView = new ImageView(getContext());
		mContentView.setScaleType(ImageView.ScaleType.FIT_XY);
		mContentViewParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		// The 3 px inset leaves a border that the full-size frame image draws over.
		mContentViewParams.setMargins(3, 3, 3, 3);

		mContentView.setLayoutParams(mContentViewParams);

		mPhotoFrameViewParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		mPhotoFrameView = new ImageView(getContext());
		mPhotoFrameView.setScaleType(ImageView.ScaleType.FIT_XY);
		mPhotoFrameView.setImageResource(mPhotoFrameResId);
		mPhotoFrameView.setLayoutParams(mPhotoFrameViewParams);

		mVoiceIdentificationParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Pins the voice icon to the bottom-right corner, 4 px in from each edge.
		mVoiceIdentificationParams.addRule(ALIGN_PARENT_RIGHT);
		mVoiceIdentificationParams.addRule(ALIGN_PARENT_BOTTOM);
		mVoiceIdentificationParams.setMargins(0, 0, 4, 4);

		mVoiceIcon = new ImageView(getContext());
		mVoiceIcon.setImageResource(R.drawable.icon_voice_identification);
		mVoiceIcon.setLayoutParams(mVoiceIdentificationParams);
		mVoiceIcon.setVisibility(View.GONE);

		// Add order is draw order: content first, the frame over it, and the icon last, on top.
		addView(mContentView);
		addView(mPhotoFrameView);
		addView(mVoiceIcon);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Exact size in pixels from setAspectRatio; -1 means use the parent's constraints.
	 */
	private int mWidth = -1;
	private int mHeight = -1;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The first measure uses the parent's specs. When an exact size is set, the second measure
		// with EXACTLY specs replaces the measured size, so 300x200 gives a 300x200 view whatever
		// the parent offered.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (mWidth > 0 && mHeight > 0) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);

			heightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setAspectRatio(int width, int height) {
		mWidth = width;
		mHeight = height;
		requestLayout();
		invalidate();
	}

	public void setVoiceIconVisiability(final boolean flag) {
		mVoiceIcon.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	public void setVoiceIconVisiability(int viewType) {
		// Takes a View visibility constant as given, so INVISIBLE is possible here, unlike with
		// the boolean form.
		mVoiceIcon.setVisibility(viewType);
	}

}
