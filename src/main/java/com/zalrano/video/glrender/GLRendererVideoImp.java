/*
 * Turns each decoded frame into a filtered 480x480 square. The constructor and ClipVideo2Square
 * set the crop and rotation in VideoFramePass. surfaceCreated builds the OES input texture, a
 * framebuffer and the filter program that reads that framebuffer's texture. drawFrame draws the
 * new frame through the pass and then through the filter. The filter settings must be set before
 * surfaceCreated, which reads them.
 */
package com.zalrano.video.glrender;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;

import com.zalrano.camera.video.play.VideoFramePass;
import com.zalrano.library.standard.FilterNewData;
import com.zalrano.video.opengl.imp.Mp4FilterOldProgram;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Renderer of GLMediacodecThread: each decoded frame of the cropped mp4 (an external OES texture)
 * is cut to a centred square, turned by the video's rotation, filtered, and drawn as YUV (nOutput 1)
 * into the 480x480 pbuffer, rows top first for glReadPixels.
 */
@SuppressLint("NewApi")
public class GLRendererVideoImp extends FilterRenderer implements GLMediacodecThread.GLRenderer {

	private static final int OUTPUT_SIZE = 480;

	private int mWidth = OUTPUT_SIZE;
	private int mHeight = OUTPUT_SIZE;
	private int mRotate;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	private long mVideoDuration;
	/**
	 * Replaced by setShouldRender so the owner can stop drawing between frames.
	 */
	private AtomicBoolean mShouldRender = new AtomicBoolean(true);

	private int mTextureId;
	private final VideoFramePass mPass = new VideoFramePass();
	private final float[] mIdentity = new float[16];
	private Mp4FilterOldProgram mFilterProgram;

	public GLRendererVideoImp(Context context, int w, int h, int rotate) {
		mRotate = rotate;
		Matrix.setIdentityM(mIdentity, 0);
		ClipVideo2Square(w, h, rotate);
	}

	/**
	 * Texture transform that takes the centred square of a w x h video and turns it by rotate
	 * degrees; rotate 0 keeps the one set before.
	 */
	public void ClipVideo2Square(int w, int h, int rotate) {
		// Non-positive sizes are ignored and keep the earlier crop; a rotate of 0 keeps mRotate,
		// so an object constructed with 90 and called again with 0 still turns by 90.
		if (w <= 0 || h <= 0) {
			return;
		}
		mVideoWidth = w;
		mVideoHeight = h;
		if (rotate != 0) {
			mRotate = rotate;
		}
		mPass.crop(w, h, mRotate);
	}

	public void setVideoDuration(long duration) {
		mVideoDuration = duration;
	}

	@Override
	public void setShouldRender(AtomicBoolean shouldRender) {
		mShouldRender = shouldRender;
	}

	@Override
	public void surfaceCreated() {
		mTextureId = mPass.createTexture();
		// The texture of a framebuffer of the output size, which the filter program reads as its
		// input.
		int frameTexture = mPass.createFrameBuffer(mWidth, mHeight);

		mFilterProgram = new Mp4FilterOldProgram();
		mFilterProgram.init(mPass.getVertices(), mIdentity, mIdentity);
		mFilterProgram.load(VideoFramePass.VERTEX_SHADER, VideoFramePass.FILTER_SHADER);
		mFilterProgram.doSurfaceCreated(null, null);
		mFilterProgram.setOutput(1);
		mFilterProgram.setInputTexture(frameTexture);
		// id 100 and the custom filters (drawn later by GLProducerThread) leave the frame plain
		boolean plain = mId <= 100 || isCustom();
		// A plain frame passes filter id 0, no frame overlay and colour matrix pass 0; the other
		// settings go through unchanged.
		mFilterProgram.doFilterVideo(plain ? 0 : mId, mFilterfile, !plain && mFrameOn, mFrameFile, mColorMatrix,
				plain ? 0 : mColorMatrixpass, mFrames, mFramerate, mFilterData);
	}

	@Override
	public boolean drawFrame(SurfaceTexture st, long presentationTimeUs) {
		// A cleared flag skips the frame entirely and reports false, so nothing is drawn.
		if (!mShouldRender.get()) {
			return false;
		}
		mPass.draw(st);
		// The filter gets the time in milliseconds: 1,500,000 microseconds becomes 1500.
		mFilterProgram.setMediaParams(mVideoDuration, presentationTimeUs / 1000);
		mFilterProgram.hasAvailableNewFrame(true);
		mFilterProgram.doDrawFrame(null);
		return true;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public int getTextureId() {
		return mTextureId;
	}

	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	public int getId() {
		return mId;
	}

	public String getFilterfile() {
		return mFilterfile;
	}

	public boolean isFrameOn() {
		return mFrameOn;
	}

	public String getFrameFile() {
		return mFrameFile;
	}

	public float[] getColorMatrix() {
		return mColorMatrix;
	}

	public int getColorMatrixpass() {
		return mColorMatrixpass;
	}

	public String[] getFames() {
		return mFrames;
	}

	public int getFramerate() {
		return mFramerate;
	}

	public FilterNewData getFilterData() {
		return mFilterData;
	}

	public String getWatermarkFile() {
		return mWatermarkFile;
	}
}
