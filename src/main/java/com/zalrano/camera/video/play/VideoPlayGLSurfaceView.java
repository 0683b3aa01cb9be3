/*
 * Shows video frames through OpenGL ES 2. The SurfaceTexture is created on the GL thread in
 * onSurfaceCreated, and each decoded frame triggers requestRender. onDrawFrame then has
 * VideoFramePass render that frame into an offscreen texture, which was sized in onSurfaceChanged.
 * Either CustomProgram (filter data with rendermode 0) or Mp4FilterOldProgram draws that texture
 * to the screen. Callers must wait for isSurfaceCreated before taking the SurfaceTexture, and must
 * route filter changes and texture uploads through the GL thread.
 */
package com.zalrano.camera.video.play;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;

import com.zalrano.library.standard.FilterNewData;
import com.zalrano.video.movieplay.SpeedControlCallback;
import com.zalrano.video.opengl.imp.CustomProgram;
import com.zalrano.video.opengl.imp.Mp4FilterOldProgram;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Preview of an album mp4 (VideoCropFragment): MediaPlayer decodes into this view's SurfaceTexture;
 * each frame is cut to a centred square and drawn with the chosen filter (Mp4FilterOldProgram) or
 * custom filter (CustomProgram).
 */
@SuppressLint("NewApi")
public class VideoPlayGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer,
		SurfaceTexture.OnFrameAvailableListener {

	private int mPreviewWidth = 0;
	private int mPreviewHeight = 0;
	/**
	 * Written on the GL thread and read from the UI thread, hence volatile. getSurfaceTexture
	 * returns null until this is true.
	 */
	private volatile boolean bSurfaceCreated = false;
	private SurfaceTexture mSurfaceTexture;
	/**
	 * Texture id returned by mPass.createFrameBuffer for the current surface size. Whichever
	 * program draws reads it as its input.
	 */
	private int mFrameTexture;
	private final VideoFramePass mPass = new VideoFramePass();
	/**
	 * One vertex buffer, owned by mPass and shared by both programs through init.
	 */
	private final FloatBuffer mVertices = mPass.getVertices();
	private final float[] mIdentity = new float[16];
	private final float[] mFlip = new float[16];
	private Mp4FilterOldProgram mFilterProgram;
	private CustomProgram mCustomProgram;
	private FilterNewData mFilterData;
	private SpeedControlCallback mPlayCallback;

	public VideoPlayGLSurfaceView(Context context) {
		this(context, null);
	}

	public VideoPlayGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Matrix.setIdentityM(mIdentity, 0);
		Matrix.setIdentityM(mFlip, 0);
		// Index 5 is the y scale and index 13 the y translation of this column-major matrix, so y
		// becomes 1 - y. For example, 0.25 maps to 0.75, which flips coordinates in the 0..1 range
		// upside down.
		mFlip[5] = -1f;
		mFlip[13] = 1f;
		// The layout editor has no GL context, so renderer setup is skipped there.
		if (!isInEditMode()) {
			setEGLContextClientVersion(2);
			setRenderer(this);
			// Draws only on requestRender, which onFrameAvailable issues once per decoded frame.
			setRenderMode(RENDERMODE_WHEN_DIRTY);
		}
	}

	/**
	 * These are exact pixel sizes, not a ratio: onMeasure imposes them and ignores the parent's
	 * specs.
	 */
	public void setAspectRatio(int width, int height) {
		mPreviewWidth = width;
		mPreviewHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both sizes must be non-zero; until setAspectRatio has been called, normal measuring
		// applies.
		if (mPreviewWidth != 0 && mPreviewHeight != 0) {
			setMeasuredDimension(mPreviewWidth, mPreviewHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public boolean isSurfaceCreated() {
		return bSurfaceCreated;
	}

	public SurfaceTexture getSurfaceTexture() {
		return mSurfaceTexture;
	}

	/** Shows the centred square of a w x h video. */
	public void ClipVideo2Square(int w, int h) {
		// Zero or negative sizes are ignored, keeping the previous crop.
		if (w > 0 && h > 0) {
			mPass.crop(w, h, 0);
		}
	}

	/**
	 * Forwarded to whichever programs exist. Either may be null: the old program exists only once
	 * the surface exists, and the custom one only once a rendermode 0 filter has been chosen.
	 */
	public void setMediaParams(long mediaLength, long currentPosition) {
		if (mFilterProgram != null) {
			mFilterProgram.setMediaParams(mediaLength, currentPosition);
		}
		if (mCustomProgram != null) {
			mCustomProgram.setMediaParams(mediaLength, currentPosition);
		}
	}

	public void setPlayCallback(SpeedControlCallback callback) {
		mPlayCallback = callback;
		// Also kept in a field so that a CustomProgram created later in doFilterVideo receives it.
		if (mCustomProgram != null) {
			mCustomProgram.setPlayCallback(callback);
		}
	}

	/** Frames of a custom filter's own movie (PlayMovieThread); made into a texture on the GL thread. */
	public void loadVideoRenderTexture(final ByteBuffer pixels, final int width, final int height) {
		// Texture upload needs the GL context, so the work is queued to the GL thread and skipped
		// if no custom program exists by then.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				if (mCustomProgram != null) {
					mCustomProgram.loadRenderTexture(pixels, width, height);
				}
			}
		});
	}

	/** Must run on the GL thread (queueEvent), as it builds programs and textures. */
	public void doFilterVideo(int id, String filterfile, boolean frameOn, String framefile, float[] colormatrix,
			int colormatrixpass, String[] frames, int framerate, FilterNewData filterData) {
		mFilterData = filterData;
		// Rendermode 0 picks the custom program, which is created once and reused. Any other mode
		// goes to the old program; that call is dropped if the surface does not exist yet.
		if (filterData != null && filterData.getRendermode() == 0) {
			if (mCustomProgram == null) {
				mCustomProgram = new CustomProgram();
				mCustomProgram.init(mVertices, mIdentity, mFlip);
				mCustomProgram.setPlayCallback(mPlayCallback);
			}
			mCustomProgram.doFilterVideo(id, filterfile, frameOn, framefile, colormatrix, colormatrixpass, frames, framerate, filterData);
		} else if (mFilterProgram != null) {
			mFilterProgram.doFilterVideo(id, filterfile, frameOn, framefile, colormatrix, colormatrixpass, frames, framerate, filterData);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mSurfaceTexture = new SurfaceTexture(mPass.createTexture());
		mSurfaceTexture.setOnFrameAvailableListener(this);

		mFilterProgram = new Mp4FilterOldProgram();
		mFilterProgram.init(mVertices, mIdentity, mFlip);
		mFilterProgram.load(VideoFramePass.VERTEX_SHADER, VideoFramePass.FILTER_SHADER);
		mFilterProgram.doSurfaceCreated(gl, config);
		// A new surface means a new GL context, so the old custom program is discarded. The next
		// rendermode 0 doFilterVideo rebuilds it.
		mCustomProgram = null;
		bSurfaceCreated = true;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Recreated on every size change so the offscreen texture matches the surface.
		mFrameTexture = mPass.createFrameBuffer(width, height);
		mFilterProgram.setInputTexture(mFrameTexture);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Runs before the clear and the filter draw, so either program reads the frame just
		// produced in mFrameTexture.
		mPass.draw(mSurfaceTexture);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		// mFilterData is checked again because a later non-custom filter leaves mCustomProgram in
		// place; without the check the stale custom program would keep drawing.
		if (mCustomProgram != null && mFilterData != null && mFilterData.getRendermode() == 0) {
			mCustomProgram.setInputTexture(mFrameTexture);
			mCustomProgram.doDrawFrame(gl);
		} else {
			// Every draw follows a new frame in this render mode, so the flag is always set.
			mFilterProgram.hasAvailableNewFrame(true);
			mFilterProgram.doDrawFrame(gl);
		}
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		// May arrive on any thread; requestRender only schedules a draw on the GL thread.
		requestRender();
	}
}
