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
import com.zalrano.video.opengl.imp.DrawMp4VideoProgram;
import com.zalrano.video.opengl.imp.Mp4FilterOldProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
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

	private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
	static final String VERTEX_SHADER = "attribute vec4 a_position;\n"
			+ "attribute vec4 a_texcoord;\n"
			+ "uniform mat4 pmatrix;\n"
			+ "uniform mat4 tmatrix;\n"
			+ "varying vec2 v_texcoord;\n"
			+ "void main() {\n"
			+ "  gl_Position = pmatrix * a_position;\n"
			+ "  v_texcoord = (tmatrix * vec4(a_texcoord.xy, 0.0, 1.0)).xy;\n"
			+ "}\n";
	static final String OES_SHADER = "#extension GL_OES_EGL_image_external : require\n"
			+ "precision mediump float;\n"
			+ "varying vec2 v_texcoord;\n"
			+ "uniform samplerExternalOES sTexture;\n"
			+ "uniform int nOutput;\n"
			+ "void main() {\n"
			+ "  gl_FragColor = texture2D(sTexture, v_texcoord);\n"
			+ "}\n";
	static final String FILTER_SHADER = "precision mediump float;\n"
			+ "varying vec2 v_texcoord;\n"
			+ "uniform sampler2D sTexture;\n"
			+ "uniform sampler2D s_texture;\n"
			+ "uniform sampler2D f_texture;\n"
			+ "uniform sampler2D s_zalranoEndTexture;\n"
			+ "uniform int nMode;\n"
			+ "uniform int nFrame;\n"
			+ "uniform int colorMatrixPass;\n"
			+ "uniform mat4 m_colorMatrix;\n"
			+ "uniform int u_mediaLength;\n"
			+ "uniform int u_mediaPlayingPosition;\n"
			+ "void main() {\n"
			+ "  vec4 color = texture2D(sTexture, v_texcoord);\n"
			+ "  if (nMode > 100) color = color * texture2D(s_texture, v_texcoord);\n"
			+ "  if (colorMatrixPass > 0) color = clamp(m_colorMatrix * color, 0.0, 1.0);\n"
			+ "  if (nFrame > 0) { vec4 f = texture2D(f_texture, v_texcoord); color = mix(color, f, f.a); }\n"
			+ "  if (u_mediaLength > 0 && u_mediaPlayingPosition > u_mediaLength - 1000) {\n"
			+ "    vec4 l = texture2D(s_zalranoEndTexture, v_texcoord); color = mix(color, l, l.a); }\n"
			+ "  gl_FragColor = vec4(color.rgb, 1.0);\n"
			+ "}\n";

	private int mPreviewWidth = 0;
	private int mPreviewHeight = 0;
	private volatile boolean bSurfaceCreated = false;
	private SurfaceTexture mSurfaceTexture;
	private int mTextureId;
	private int mFrameBuffer;
	private int mFrameTexture;
	private int mScreenWidth;
	private int mScreenHeight;
	private FloatBuffer mVertices;
	private final float[] mIdentity = new float[16];
	private final float[] mCropMatrix = new float[16];
	private final float[] mSTMatrix = new float[16];
	private final float[] mFlip = new float[16];
	private DrawMp4VideoProgram mVideoProgram;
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
		Matrix.setIdentityM(mCropMatrix, 0);
		Matrix.setIdentityM(mFlip, 0);
		mFlip[5] = -1f;
		mFlip[13] = 1f;
		float[] quad = { -1f, -1f, 0, 0f, 0f, 1f, -1f, 0, 1f, 0f, -1f, 1f, 0, 0f, 1f, 1f, 1f, 0, 1f, 1f };
		mVertices = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mVertices.put(quad).position(0);
		if (!isInEditMode()) {
			setEGLContextClientVersion(2);
			setRenderer(this);
			setRenderMode(RENDERMODE_WHEN_DIRTY);
		}
	}

	public void setAspectRatio(int width, int height) {
		mPreviewWidth = width;
		mPreviewHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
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
		if (w <= 0 || h <= 0) {
			return;
		}
		Matrix.setIdentityM(mCropMatrix, 0);
		Matrix.translateM(mCropMatrix, 0, 0.5f, 0.5f, 0);
		Matrix.scaleM(mCropMatrix, 0, w > h ? (float) h / w : 1f, h > w ? (float) w / h : 1f, 1f);
		Matrix.translateM(mCropMatrix, 0, -0.5f, -0.5f, 0);
	}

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
		if (mCustomProgram != null) {
			mCustomProgram.setPlayCallback(callback);
		}
	}

	/** Frames of a custom filter's own movie (PlayMovieThread); made into a texture on the GL thread. */
	public void loadVideoRenderTexture(final ByteBuffer pixels, final int width, final int height) {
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
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		mTextureId = ids[0];
		GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, mTextureId);
		GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		mSurfaceTexture = new SurfaceTexture(mTextureId);
		mSurfaceTexture.setOnFrameAvailableListener(this);

		mVideoProgram = new DrawMp4VideoProgram();
		mVideoProgram.init(mVertices, mIdentity, mIdentity);
		mVideoProgram.load(VERTEX_SHADER, OES_SHADER);
		mVideoProgram.doSurfaceCreated(gl, config);
		mVideoProgram.setExternalOESTexture(mTextureId);

		mFilterProgram = new Mp4FilterOldProgram();
		mFilterProgram.init(mVertices, mIdentity, mFlip);
		mFilterProgram.load(VERTEX_SHADER, FILTER_SHADER);
		mFilterProgram.doSurfaceCreated(gl, config);
		mCustomProgram = null;
		bSurfaceCreated = true;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mScreenWidth = width;
		mScreenHeight = height;
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		mFrameTexture = ids[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameTexture);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		GLES20.glGenFramebuffers(1, ids, 0);
		mFrameBuffer = ids[0];
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mFrameTexture, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		mFilterProgram.setInputTexture(mFrameTexture);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		mSurfaceTexture.updateTexImage();
		mSurfaceTexture.getTransformMatrix(mSTMatrix);
		float[] t = new float[16];
		Matrix.multiplyMM(t, 0, mSTMatrix, 0, mCropMatrix, 0);
		mVideoProgram.setParameters(mVertices, mIdentity, t);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
		GLES20.glViewport(0, 0, mScreenWidth, mScreenHeight);
		mVideoProgram.doDrawFrame(gl);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glViewport(0, 0, mScreenWidth, mScreenHeight);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		if (mCustomProgram != null && mFilterData != null && mFilterData.getRendermode() == 0) {
			mCustomProgram.setInputTexture(mFrameTexture);
			mCustomProgram.doDrawFrame(gl);
		} else {
			mFilterProgram.hasAvailableNewFrame(true);
			mFilterProgram.doDrawFrame(gl);
		}
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		requestRender();
	}
}
