/*
 * Renders the recorded y4m offscreen, one frame at a time. initGL, on the GL thread, builds a
 * DrawYUVProgram that uploads source frames to a texture, plus either a CustomProgram or a
 * VPLOProgram that filters that texture. drawFrame then loops over the frames: it draws each one,
 * reads it back, blends the watermark, converts to I420 and appends the result to the writer. A
 * custom filter also pulls its movie frames from MvEffectOutputSync, and the shared mShouldRender
 * flag stops the loop between frames.
 */
package com.zalrano.video.glrender;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;

import com.google.libvpx.Rational;
import com.google.utils.Y4MWriter;
import com.zalrano.activity.R;
import com.zalrano.util.Logger;
import com.zalrano.video.movieplay.MvEffectOutputSync;
import com.zalrano.video.opengl.imp.CustomProgram;
import com.zalrano.video.opengl.imp.DrawYUVProgram;
import com.zalrano.video.opengl.imp.VPLOProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The offscreen twin of VPLRender: draws every frame of the recorded y4m with the chosen filter,
 * frame and watermark into the pbuffer of GLProducerThread, reads it back and writes it as I420
 * into the y4mf file.
 */
@SuppressLint("NewApi")
public class GLRendererImpl extends FilterRenderer implements GLProducerThread.GLRenderer {
	private static final String TAG = GLRendererImpl.class.getSimpleName();

	private int mWidth;
	private int mHeight;
	private String mSrcY4m;
	private String mDstY4mf;
	private Rational mRational;
	/**
	 * Replaced by setShouldRender so the owning thread can stop the loop; it is checked before
	 * each frame.
	 */
	private AtomicBoolean mShouldRender = new AtomicBoolean(true);

	private long mMediaLength;
	private MvEffectOutputSync mMvEffectSync;

	private DrawYUVProgram mYUVProgram;
	private VPLOProgram mProgram;
	private CustomProgram mCustomProgram;

	public GLRendererImpl(int w, int h, String srcY4m, String dstY4mf, Rational rational) {
		mWidth = w;
		mHeight = h;
		mSrcY4m = srcY4m;
		mDstY4mf = dstY4mf;
		mRational = rational;
	}

	public void setMediaLength(long length) {
		mMediaLength = length;
	}

	public void setMvEffectSync(MvEffectOutputSync sync) {
		mMvEffectSync = sync;
	}

	public void setRationFPS(Rational rational) {
		mRational = rational;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	@Override
	public void setShouldRender(AtomicBoolean shouldRender) {
		mShouldRender = shouldRender;
	}

	/** Builds the programs; the EGL context of the calling thread must be current. */
	public void initGL() throws Exception {
		// Flipped vertically, so glReadPixels (bottom row first) gives the rows top first.
		float[] quad = { -1f, -1f, 0, 0f, 0f, -1f, 1f, 0, 0f, 1f, 1f, 1f, 0, 1f, 1f, 1f, -1f, 0, 1f, 0f };
		// Each vertex is five floats (x, y, z, s, t); the indices make two triangles, 0-1-2 and
		// 0-2-3, covering the quad.
		short[] indices = { 0, 1, 2, 0, 2, 3 };
		FloatBuffer vertices = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertices.put(quad).position(0);
		ShortBuffer ib = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		ib.put(indices).position(0);

		mYUVProgram = new DrawYUVProgram();
		mYUVProgram.init(null, vertices, ib, mRational, mWidth, mHeight);
		mYUVProgram.setY4M(mSrcY4m, mRational);
		mYUVProgram.load();
		mYUVProgram.doSurfaceCreated(null, null);

		// Custom filters draw a four-vertex triangle strip with identity transforms; the others
		// share the indexed quad built above.
		if (isCustom()) {
			float[] strip = { -1f, -1f, 0, 0f, 0f, 1f, -1f, 0, 1f, 0f, -1f, 1f, 0, 0f, 1f, 1f, 1f, 0, 1f, 1f };
			FloatBuffer sv = ByteBuffer.allocateDirect(strip.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			sv.put(strip).position(0);
			float[] identity = new float[16];
			Matrix.setIdentityM(identity, 0);
			mCustomProgram = new CustomProgram();
			mCustomProgram.init(sv, identity, identity);
			mCustomProgram.doFilterVideo(mId, mFilterfile, mFrameOn, mFrameFile, mColorMatrix, mColorMatrixpass, mFrames, mFramerate, mFilterData);
		} else {
			mProgram = new VPLOProgram();
			mProgram.init(this, vertices, ib, mRational, mFilterData != null);
			mProgram.load(R.raw.v_simple, mFilterData != null ? R.raw.f_convert_new : R.raw.f_convert);
			mProgram.doSurfaceCreated(null, null);
			mProgram.doFilterVideo(mId, mFilterfile, mFrameOn, mFrameFile, mColorMatrix, mColorMatrixpass, mFrames, mFramerate, mFilterData);
		}
	}

	/** Renders all frames; false when stopped or nothing was written. */
	@Override
	public boolean drawFrame() {
		Y4MWriter writer = null;
		// Frame count of the source; the result is true only if every one of them was written.
		int count = mYUVProgram.getFrameCount();
		int written = 0;
		try {
			writer = new Y4MWriter(mDstY4mf, mWidth, mHeight, mRational);
			int[] watermark = loadWatermark();
			// Buffers are allocated once and reused for every frame, at 4 bytes per RGBA pixel and
			// 1.5 per I420 pixel; for example, 480x480 needs 921600 and 345600 bytes.
			ByteBuffer pixels = ByteBuffer.allocateDirect(mWidth * mHeight * 4).order(ByteOrder.nativeOrder());
			byte[] rgba = new byte[mWidth * mHeight * 4];
			byte[] yuv = new byte[mWidth * mHeight * 3 / 2];
			// Milliseconds per frame from the rate: a 30/1 rational gives 33.33 ms, so frame 3
			// sits at position 100 ms.
			double frameMs = mRational.den() * 1000d / mRational.num();
			for (int i = 0; i < count && mShouldRender.get(); i++) {
				mYUVProgram.drawFrame(i);
				long position = (long) (i * frameMs);
				if (mCustomProgram != null) {
					if (mMvEffectSync != null) {
						// Waits at most one second for the next movie frame; on null the texture
						// loaded before stays in use.
						ByteBuffer movie = mMvEffectSync.takeFrame(1000);
						if (movie != null) {
							mCustomProgram.loadRenderTexture(movie, mMvEffectSync.getWidth(), mMvEffectSync.getHeight());
						}
					}
					mCustomProgram.setMediaParams(mMediaLength, position);
					mCustomProgram.setInputTexture(mYUVProgram.mTargetTexture);
					// Framebuffer 0 is the surface current on this thread, the one glReadPixels
					// reads from.
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
					GLES20.glViewport(0, 0, mWidth, mHeight);
					mCustomProgram.doDrawFrame(null);
				} else {
					mProgram.setMediaParams(mMediaLength, position);
					mProgram.setDrawParams(mYUVProgram.mTargetTexture, mWidth, mHeight);
					mProgram.doDrawFrame(null);
				}
				pixels.position(0);
				GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
				pixels.position(0);
				pixels.get(rgba);
				blend(rgba, watermark);
				rgbaToI420(rgba, yuv, mWidth, mHeight);
				writer.writeFrame(yuv);
				written++;
			}
			writer.writeLastData();
		} catch (Exception e) {
			Logger.error(TAG, "drawFrame " + e);
			return false;
		} finally {
			if (writer != null) {
				writer.close();
			}
			// Ending the sync releases a movie thread that may be blocked in putFrame, whether the
			// loop finished, stopped or failed.
			if (mMvEffectSync != null) {
				mMvEffectSync.end();
			}
			mYUVProgram.release();
		}
		// Stopping early through the flag leaves written below count, and an empty source gives 0,
		// so both return false.
		return written > 0 && written == count;
	}

	/** The watermark scaled to the output, as ARGB ints, or null. */
	private int[] loadWatermark() {
		if (TextUtils.isEmpty(mWatermarkFile)) {
			return null;
		}
		Bitmap b = BitmapFactory.decodeFile(mWatermarkFile);
		if (b == null) {
			return null;
		}
		// Scaled to exactly the output size so each watermark pixel lines up with one RGBA pixel;
		// a missing path or an undecodable file gives null and no watermark.
		Bitmap s = Bitmap.createScaledBitmap(b, mWidth, mHeight, true);
		int[] argb = new int[mWidth * mHeight];
		s.getPixels(argb, 0, mWidth, 0, 0, mWidth, mHeight);
		if (s != b) {
			s.recycle();
		}
		b.recycle();
		return argb;
	}

	/** Lays the watermark (ARGB) over RGBA pixels by its alpha. */
	static void blend(byte[] rgba, int[] argb) {
		if (argb == null) {
			return;
		}
		for (int i = 0; i < argb.length; i++) {
			// Alpha is the top byte; fully transparent pixels leave the frame as it is.
			int a = argb[i] >>> 24;
			if (a == 0) {
				continue;
			}
			for (int c = 0; c < 3; c++) {
				// c = 0, 1, 2 shifts by 16, 8, 0, picking red, green and blue to match the RGBA
				// byte order, and the frame's alpha byte is not touched. For example, a = 128, src
				// 255 and dst 0 give 255*128/255 = 128.
				int src = (argb[i] >> (16 - 8 * c)) & 0xFF;
				int dst = rgba[i * 4 + c] & 0xFF;
				rgba[i * 4 + c] = (byte) ((src * a + dst * (255 - a)) / 255);
			}
		}
	}

	/** RGBA rows to I420 (BT.601, video range), chroma from the top-left pixel of each 2x2. */
	public static void rgbaToI420(byte[] rgba, byte[] yuv, int width, int height) {
		// The U plane starts after the w*h Y bytes and the V plane a quarter plane later: for
		// 480x480, Y is 230400 bytes, U starts at 230400 and V at 288000.
		int uIndex = width * height;
		int vIndex = uIndex + uIndex / 4;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int p = (j * width + i) * 4;
				int r = rgba[p] & 0xFF, g = rgba[p + 1] & 0xFF, b = rgba[p + 2] & 0xFF;
				// Fixed-point BT.601 with a rounding 128 before the shift: white (255, 255, 255)
				// gives Y 235 and U, V 128.
				yuv[j * width + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				// Only even rows and columns emit chroma, one U and one V per 2x2 block, written
				// in raster order.
				if ((j & 1) == 0 && (i & 1) == 0) {
					yuv[uIndex++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
					yuv[vIndex++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
				}
			}
		}
	}
}
