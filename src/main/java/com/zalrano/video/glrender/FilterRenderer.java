/*
 * Holds the filter settings shared by the two renderers: setFilterParams and setWatermarkFile only
 * store values, and subclasses read the protected fields later while building their GL programs,
 * so both setters must run before that.
 */
package com.zalrano.video.glrender;

import com.zalrano.library.standard.FilterNewData;

/**
 * The filter, frame and watermark a video is rendered with, as GLRendererVideoImp (the cut) and
 * GLRendererImpl (the filtered y4mf) both take them.
 */
public abstract class FilterRenderer {
	protected int mId;
	protected String mFilterfile;
	protected boolean mFrameOn;
	protected String mFrameFile;
	protected float[] mColorMatrix;
	protected int mColorMatrixpass;
	protected String[] mFrames;
	protected int mFramerate;
	protected FilterNewData mFilterData;
	protected String mWatermarkFile;

	public void setFilterParams(int id, String filterfile, boolean frameOn, String framefile, float[] colormatrix,
			int colormatrixpass, String[] frames, int framerate, FilterNewData filterData) {
		mId = id;
		mFilterfile = filterfile;
		mFrameOn = frameOn;
		mFrameFile = framefile;
		mColorMatrix = colormatrix;
		mColorMatrixpass = colormatrixpass;
		mFrames = frames;
		mFramerate = framerate;
		mFilterData = filterData;
	}

	public void setWatermarkFile(String file) {
		mWatermarkFile = file;
	}

	/** A custom filter (render mode 0), drawn by CustomProgram. */
	protected boolean isCustom() {
		// Null filter data is never custom; any render mode other than 0 goes through the ordinary
		// filter program.
		return mFilterData != null && mFilterData.getRendermode() == 0;
	}
}
