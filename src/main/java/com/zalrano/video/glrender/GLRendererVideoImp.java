package com.zalrano.video.glrender;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.zalrano.library.standard.FilterNewData;
import com.zalrano.video.opengl.imp.DrawMp4VideoProgram;
import com.zalrano.video.opengl.imp.Mp4FilterOldProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Renderer of GLMediacodecThread: each decoded frame of the cropped mp4 (an external OES texture)
 * is cut to a centred square, turned by the video's rotation, filtered, and drawn as YUV (nOutput 1)
 * into the 480x480 pbuffer, rows top first for glReadPixels.
 */
@SuppressLint("NewApi")
public class GLRendererVideoImp implements GLMediacodecThread.GLRenderer {

	private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
	private static final int OUTPUT_SIZE = 480;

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
			+ "uniform int nOutput;\n"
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
			+ "  if (nOutput == 1) { float y = 0.299 * color.r + 0.587 * color.g + 0.114 * color.b;\n"
			+ "    color = vec4(y, (color.b - y) * 0.565 + 0.5, (color.r - y) * 0.713 + 0.5, 1.0); }\n"
			+ "  gl_FragColor = vec4(color.rgb, 1.0);\n"
			+ "}\n";

	private int mWidth = OUTPUT_SIZE;
	private int mHeight = OUTPUT_SIZE;
	private int mRotate;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	private long mVideoDuration;
	private AtomicBoolean mShouldRender = new AtomicBoolean(true);

	private int mId;
	private String mFilterfile;
	private boolean mFrameOn;
	private String mFrameFile;
	private float[] mColorMatrix;
	private int mColorMatrixpass;
	private String[] mFrames;
	private int mFramerate;
	private FilterNewData mFilterData;
	private String mWatermarkFile;

	private int mTextureId;
	private int mFrameBuffer;
	private int mFrameTexture;
	private FloatBuffer mVertices;
	private final float[] mCropMatrix = new float[16];
	private final float[] mSTMatrix = new float[16];
	private final float[] mIdentity = new float[16];
	private DrawMp4VideoProgram mVideoProgram;
	private Mp4FilterOldProgram mFilterProgram;

	public GLRendererVideoImp(Context context, int w, int h, int rotate) {
		mRotate = rotate;
		Matrix.setIdentityM(mIdentity, 0);
		Matrix.setIdentityM(mCropMatrix, 0);
		float[] quad = { -1f, -1f, 0, 0f, 0f, 1f, -1f, 0, 1f, 0f, -1f, 1f, 0, 0f, 1f, 1f, 1f, 0, 1f, 1f };
		mVertices = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mVertices.put(quad).position(0);
		ClipVideo2Square(w, h, rotate);
	}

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

	/**
	 * Texture transform that takes the centred square of a w x h video and turns it by rotate
	 * degrees; rotate 0 keeps the one set before.
	 */
	public void ClipVideo2Square(int w, int h, int rotate) {
		if (w <= 0 || h <= 0) {
			return;
		}
		mVideoWidth = w;
		mVideoHeight = h;
		if (rotate != 0) {
			mRotate = rotate;
		}
		Matrix.setIdentityM(mCropMatrix, 0);
		float sx = w > h ? (float) h / w : 1f;
		float sy = h > w ? (float) w / h : 1f;
		Matrix.translateM(mCropMatrix, 0, 0.5f, 0.5f, 0);
		Matrix.scaleM(mCropMatrix, 0, sx, sy, 1f);
		Matrix.rotateM(mCropMatrix, 0, mRotate, 0, 0, 1f);
		Matrix.translateM(mCropMatrix, 0, -0.5f, -0.5f, 0);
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
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		mTextureId = ids[0];
		GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, mTextureId);
		GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		GLES20.glGenTextures(1, ids, 0);
		mFrameTexture = ids[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameTexture);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mWidth, mHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		GLES20.glGenFramebuffers(1, ids, 0);
		mFrameBuffer = ids[0];
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mFrameTexture, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

		mVideoProgram = new DrawMp4VideoProgram();
		mVideoProgram.init(mVertices, mIdentity, mIdentity);
		mVideoProgram.load(VERTEX_SHADER, OES_SHADER);
		mVideoProgram.doSurfaceCreated(null, null);
		mVideoProgram.setExternalOESTexture(mTextureId);

		mFilterProgram = new Mp4FilterOldProgram();
		mFilterProgram.init(mVertices, mIdentity, mIdentity);
		mFilterProgram.load(VERTEX_SHADER, FILTER_SHADER);
		mFilterProgram.doSurfaceCreated(null, null);
		mFilterProgram.setOutput(1);
		mFilterProgram.setInputTexture(mFrameTexture);
		// id 100 and the custom filters (drawn later by GLProducerThread) leave the frame plain
		boolean plain = mId <= 100 || (mFilterData != null && mFilterData.getRendermode() == 0);
		mFilterProgram.doFilterVideo(plain ? 0 : mId, mFilterfile, !plain && mFrameOn, mFrameFile, mColorMatrix,
				plain ? 0 : mColorMatrixpass, mFrames, mFramerate, mFilterData);
	}

	@Override
	public boolean drawFrame(SurfaceTexture st, long presentationTimeUs) {
		if (!mShouldRender.get()) {
			return false;
		}
		st.updateTexImage();
		st.getTransformMatrix(mSTMatrix);
		float[] t = new float[16];
		Matrix.multiplyMM(t, 0, mSTMatrix, 0, mCropMatrix, 0);
		mVideoProgram.setParameters(mVertices, mIdentity, t);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
		GLES20.glViewport(0, 0, mWidth, mHeight);
		mVideoProgram.doDrawFrame(null);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glViewport(0, 0, mWidth, mHeight);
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
