/*
 * A GLSurfaceView that sizes itself to an explicit preview width and height, and gives outside
 * code access to the renderer's custom program. setAspectRatio stores the size and, when both
 * sides are nonzero, the ratio; onMeasure then uses the stored pixel size instead of the measure
 * specs. setVPLRender must be called first, or the texture and callback forwarders do nothing.
 */
package com.zalrano.camera.video.play;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.zalrano.video.movieplay.SpeedControlCallback;

import java.nio.ByteBuffer;

public class VideoGLSurfaceView extends GLSurfaceView {
    private float mAspectRatio;
    private int mPreviewWidth=0;
    private int mPreviewHeight=0;
    public static final float DONT_CARE = 0f;
    
    public VideoGLSurfaceView(Context context) {
        super(context);
    }

    public VideoGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For example 1280 by 720 sets a ratio of about 1.778; a zero side still stores the size but
     * keeps any earlier ratio.
     */
    public void setAspectRatio(int with, int height) {
        mPreviewWidth=with;
        mPreviewHeight=height;
        if(mPreviewWidth!=0&&mPreviewHeight!=0){
        	 setAspectRatio(((float) mPreviewWidth)/ mPreviewHeight);
        }
       
    }

    public void setAspectRatio(float aspectRatio) {
        // Layout is requested only when the ratio actually changes.
        if (mAspectRatio != aspectRatio) {
            mAspectRatio = aspectRatio;
            requestLayout();
            invalidate();
        }
    }
    public int getPreviewWidth(){
    	return mPreviewWidth;
    }
    public int getPreviewHeight(){
    	return mPreviewHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The ratio serves only as a flag; once it is set, the measured size is the stored preview
        // size whatever the parent offers.
        if(mAspectRatio != DONT_CARE) {
        	setMeasuredDimension(mPreviewWidth, mPreviewHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    VPLRender mVplRender;
	public void setVPLRender( VPLRender renderer) {

		mVplRender = renderer;
	}
	public void loadVideoRenderTexture(ByteBuffer readPixels, int width, int height) {
		if (null != mVplRender && null != mVplRender.getFilterCustomProgrma()) {
			mVplRender.getFilterCustomProgrma().loadRenderTexture(readPixels, width, height);
		}
	}
	/**
	 * The pace of a filter's own movie (PlayMovieThread) for the custom program's time.
	 */
	public void setPlayCallback(SpeedControlCallback callback) {
		if (null != mVplRender) {
			mVplRender.setPlayCallbace(callback);
		}
	}
}
