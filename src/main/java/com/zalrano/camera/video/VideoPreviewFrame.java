/*
 * A View that measures itself to exactly the preview width and height it was given, ignoring its
 * parent's constraints, once a nonzero aspect ratio is set; until then it measures like a plain
 * View.
 */
package com.zalrano.camera.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VideoPreviewFrame extends View {
    
    private float mAspectRatio; 
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    
    /**
     * Zero means no aspect ratio has been set yet.
     */
    public static final float DONT_CARE = 0f;
    
    public VideoPreviewFrame(Context context) {
        super(context);
    }

    public VideoPreviewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPreviewFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setAspectRatio(int previewWidth, int previewHeight) {
    	mPreviewWidth = previewWidth;
    	mPreviewHeight = previewHeight;
    	// A zero side still stores the sizes but keeps the old aspect ratio.
    	if ((previewWidth != 0) && (previewHeight != 0)) {
    		setAspectRatio((float)previewWidth / previewHeight);
    	}
    }
    
    public void setAspectRatio(float aspect_ratio) {
        // Layout reruns only when the ratio changes: going from 640x480 to 1280x960 keeps 1.333
        // and triggers no relayout, even though the measured size stored for onMeasure has
        // changed.
        if (mAspectRatio != aspect_ratio) {
        	mAspectRatio = aspect_ratio;
            requestLayout();
            invalidate();
        }
    }

    public int getPreviewWidth() {
    	return mPreviewWidth;
    }

    public int getPreviewHeight() {
    	return mPreviewHeight;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAspectRatio != DONT_CARE) {
        	// measure to the exact preview size
        	setMeasuredDimension(mPreviewWidth, mPreviewHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
