/*
 * Calls go in this order: createTexture (its id goes to the decoder's SurfaceTexture),
 * createFrameBuffer (its texture feeds the filter program), crop once the video size and rotation
 * are known, then draw for each frame. draw combines the SurfaceTexture's own transform with the
 * crop matrix into the texture matrix and renders the quad into the frame buffer. getVertices and
 * the public shaders let a filter program draw the result with the same quad.
 */
package com.zalrano.camera.video.play;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.zalrano.video.opengl.imp.DrawMp4VideoProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The first pass of an mp4 frame, shared by VideoPlayGLSurfaceView and GLRendererVideoImp: the
 * decoder draws into an external OES texture (of a SurfaceTexture); each frame is cut by the crop
 * matrix into a width x height frame texture, which a filter program then draws with FILTER_SHADER
 * (nOutput 1: as YUV). The GL calls must run on the GL thread.
 */
@SuppressLint("NewApi")
public class VideoFramePass {

	/**
	 * The external-image texture target, for which GLES20 has no constant.
	 */
	private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
	/**
	 * pmatrix places the quad, and tmatrix maps its texture coordinates; this is how the crop and
	 * the SurfaceTexture transform reach the sampler.
	 */
	public static final String VERTEX_SHADER = "attribute vec4 a_position;\n"
			+ "attribute vec4 a_texcoord;\n"
			+ "uniform mat4 pmatrix;\n"
			+ "uniform mat4 tmatrix;\n"
			+ "varying vec2 v_texcoord;\n"
			+ "void main() {\n"
			+ "  gl_Position = pmatrix * a_position;\n"
			+ "  v_texcoord = (tmatrix * vec4(a_texcoord.xy, 0.0, 1.0)).xy;\n"
			+ "}\n";
	/**
	 * Reading an external texture needs the OES extension and samplerExternalOES; this shader only
	 * copies the frame.
	 */
	private static final String OES_SHADER = "#extension GL_OES_EGL_image_external : require\n"
			+ "precision mediump float;\n"
			+ "varying vec2 v_texcoord;\n"
			+ "uniform samplerExternalOES sTexture;\n"
			+ "uniform int nOutput;\n"
			+ "void main() {\n"
			+ "  gl_FragColor = texture2D(sTexture, v_texcoord);\n"
			+ "}\n";
	/**
	 * Steps run in order: nMode above 100 multiplies by s_texture; colorMatrixPass applies
	 * m_colorMatrix, clamped to 0..1; nFrame blends f_texture by its alpha; within the last 1000
	 * of u_mediaLength the end texture is blended the same way; nOutput 1 turns RGB into Y and two
	 * colour differences centred on 0.5. White (1, 1, 1) gives (1, 0.5, 0.5), and the output alpha
	 * is always 1.
	 */
	public static final String FILTER_SHADER = "precision mediump float;\n"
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

	/**
	 * A direct buffer in native byte order, as GL client arrays need.
	 */
	private final FloatBuffer mVertices;
	private final float[] mIdentity = new float[16];
	private final float[] mCropMatrix = new float[16];
	private final float[] mSTMatrix = new float[16];
	private int mFrameBuffer;
	private int mWidth;
	private int mHeight;
	private DrawMp4VideoProgram mVideoProgram;

	public VideoFramePass() {
		Matrix.setIdentityM(mIdentity, 0);
		Matrix.setIdentityM(mCropMatrix, 0);
		// Four vertices of x, y, z, s, t forming a strip: corners (-1,-1), (1,-1), (-1,1) and
		// (1,1), with texture coordinates spanning 0..1.
		float[] quad = { -1f, -1f, 0, 0f, 0f, 1f, -1f, 0, 1f, 0f, -1f, 1f, 0, 0f, 1f, 1f, 1f, 0, 1f, 1f };
		// 4 bytes per float.
		mVertices = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mVertices.put(quad).position(0);
	}

	/** The full-screen quad (x, y, z, s, t, a triangle strip), for the filter programs too. */
	public FloatBuffer getVertices() {
		return mVertices;
	}

	/** Takes the centred square of a w x h video, turned by rotate degrees. */
	public void crop(int w, int h, int rotate) {
		// Built about the texture centre: move to it, scale the long axis down, rotate, then move
		// back. For 1920 x 1080 the s scale is 1080 / 1920 = 0.5625, so s from 0 to 1 reads
		// 0.21875 to 0.78125, the middle square.
		Matrix.setIdentityM(mCropMatrix, 0);
		Matrix.translateM(mCropMatrix, 0, 0.5f, 0.5f, 0);
		Matrix.scaleM(mCropMatrix, 0, w > h ? (float) h / w : 1f, h > w ? (float) w / h : 1f, 1f);
		Matrix.rotateM(mCropMatrix, 0, rotate, 0, 0, 1f);
		Matrix.translateM(mCropMatrix, 0, -0.5f, -0.5f, 0);
	}

	/** The OES texture for the decoder's SurfaceTexture, and the program that reads it. */
	public int createTexture() {
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, ids[0]);
		GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		mVideoProgram = new DrawMp4VideoProgram();
		// Both matrices start as identity; draw sets the texture matrix again for every frame.
		mVideoProgram.init(mVertices, mIdentity, mIdentity);
		mVideoProgram.load(VERTEX_SHADER, OES_SHADER);
		mVideoProgram.doSurfaceCreated(null, null);
		mVideoProgram.setExternalOESTexture(ids[0]);
		return ids[0];
	}

	/** The width x height frame texture the frames are drawn into. */
	public int createFrameBuffer(int width, int height) {
		mWidth = width;
		mHeight = height;
		// TextureHelper leaves the default frame buffer bound after making this one.
		int[] ids = TextureHelper.newFrameBuffer(width, height);
		mFrameBuffer = ids[0];
		return ids[1];
	}

	/** Draws the latest frame of st, cropped, into the frame texture; the screen is bound after. */
	public void draw(SurfaceTexture st) {
		// Latches the newest decoded frame into the OES texture; this needs the GL context current
		// on this thread.
		st.updateTexImage();
		st.getTransformMatrix(mSTMatrix);
		float[] t = new float[16];
		// t = ST x crop, so the crop applies to the quad's coordinates first and the
		// SurfaceTexture's transform after it.
		Matrix.multiplyMM(t, 0, mSTMatrix, 0, mCropMatrix, 0);
		mVideoProgram.setParameters(mVertices, mIdentity, t);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
		// The viewport matches the frame texture, so the quad fills it.
		GLES20.glViewport(0, 0, mWidth, mHeight);
		mVideoProgram.doDrawFrame(null);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glViewport(0, 0, mWidth, mHeight);
	}
}
