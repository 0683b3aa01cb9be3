/*
 * Plays back a y4m file of planar 4:2:0 frames through OpenGL ES 2.0. setY4M opens the file and
 * reads width and height from the stream header. It then derives the fixed frame size and count,
 * so readFrame can seek straight to any frame, and it caches the last frame read in mFrame. Once
 * the shader program exists, initFields creates three single-channel plane textures and an
 * offscreen framebuffer; drawFrame uploads the Y, U and V planes to units 0 to 2 and renders a
 * quad into that framebuffer. doDrawFrame picks the frame from wall-clock time, steered by the
 * bStarting and bReset flags that startRender, stopRender, reset and closeRender set.
 */
package com.zalrano.video.opengl.imp;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.Uri;
import android.opengl.GLES20;

import com.google.libvpx.Rational;
import com.zalrano.activity.R;
import com.zalrano.camera.video.MediaPlayListener;
import com.zalrano.camera.video.play.GLHelper;
import com.zalrano.camera.video.play.TextureHelper;
import com.zalrano.camera.video.play.VPLRender;
import com.zalrano.data.file.FileManager;
import com.zalrano.util.Logger;
import com.zalrano.video.opengl.AbstractProgram;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Reads the recorded y4m.y4m (I420 frames) and draws the frame due at the play time, converted to
 * RGB, into the texture mTargetTexture that the filter programs then draw to the screen.
 */
@SuppressLint("NewApi")
public class DrawYUVProgram extends AbstractProgram {
	private static final String TAG = DrawYUVProgram.class.getSimpleName();
	/**
	 * Every frame is prefixed by this marker, so it is counted in mFrameSize and skipped when
	 * seeking to the pixels.
	 */
	private static final int FRAME_HEADER_SIZE = 6; // "FRAME\n"

	/**
	 * Colour texture of the offscreen framebuffer that drawFrame renders into; set in initFields.
	 */
	public int mTargetTexture;
	/**
	 * Frame drawn while paused; while bStarting is set doDrawFrame overwrites it with the
	 * time-derived index, and startRender resumes from it.
	 */
	public int mfpsIndex;

	private VSimpleShader mVSimpleShader;
	private FloatBuffer mVertices;
	private Rational mRational;
	private int mWidth;
	private int mHeight;
	private int mFrameBuffer;
	private int[] mYUVTextures;
	private int mYLoc, mULoc, mVLoc;

	private RandomAccessFile mFile;
	private int mHeaderSize;
	private int mFrameSize;
	private int mFrameCount;
	private byte[] mFrame;
	/**
	 * Index of the frame held in mFrame, or -1 for none; lets readFrame skip a repeated read of
	 * the same frame.
	 */
	private int mLoadedIndex = -1;

	private long mAllTime;
	private long mStartMs;
	/**
	 * Volatile so a change made by a control method on one thread is seen by the draw call on
	 * another.
	 */
	private volatile boolean bStarting = false;
	private volatile boolean bReset = true;
	private MediaPlayListener mListener;

	public void init(VPLRender render, FloatBuffer vertices, ShortBuffer indices, Rational r, int w, int h) {
		mRational = r;
		mWidth = w;
		mHeight = h;
		// Into the texture the rows go bottom up, so the filters sample the image top at v = 0.
		float[] v = { -1f, -1f, 0, 0f, 0f, 1f, -1f, 0, 1f, 0f, -1f, 1f, 0, 0f, 1f, 1f, 1f, 0, 1f, 1f };
		// Direct buffer in native order for GL; 5 floats per vertex (x, y, z, u, v), 4 vertices
		// drawn as a strip.
		mVertices = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mVertices.put(v).position(0);
		mVSimpleShader = new VSimpleShader();
		mVSimpleShader.setVertices(mVertices);
	}

	/** dir: a recording dir (its y4m.y4m is read) or the path of a y4m file. */
	public synchronized void setY4M(String dir, Rational r) throws Exception {
		// Closes any earlier stream first, so calling this again swaps files without keeping the
		// old handle open.
		release();
		File file = new File(dir);
		// A path that is not a regular file is taken as a recording directory and resolved through
		// FileManager.
		if (!file.isFile()) {
			file = FileManager.getVideoFile(dir, "y4m.y4m");
		}
		if (r != null) {
			mRational = r;
		}
		mFile = new RandomAccessFile(file, "r");
		// readLine consumes the header through its newline, leaving the file pointer at the first
		// frame marker.
		String header = mFile.readLine();
		if (header == null || !header.startsWith("YUV4MPEG2")) {
			throw new IOException("not a y4m file: " + file);
		}
		// Only the W and H tokens are read; other header fields are ignored, so timing comes from
		// mRational. Example: "YUV4MPEG2 W640 H480" gives 640 by 480.
		for (String part : header.split(" ")) {
			if (part.startsWith("W")) {
				mWidth = Integer.parseInt(part.substring(1));
			} else if (part.startsWith("H")) {
				mHeight = Integer.parseInt(part.substring(1));
			}
		}
		mHeaderSize = (int) mFile.getFilePointer();
		// I420 is a full Y plane plus quarter-size U and V planes, 1.5 bytes per pixel: 640x480
		// gives 460800 bytes, or 460806 with the marker.
		mFrameSize = FRAME_HEADER_SIZE + mWidth * mHeight * 3 / 2;
		// Integer division drops a trailing partial frame, so only complete frames are counted.
		mFrameCount = (int) ((mFile.length() - mHeaderSize) / mFrameSize);
		mFrame = new byte[mWidth * mHeight * 3 / 2];
		mLoadedIndex = -1;
		// Rewinds to frame 0 and stops, so a new stream never starts mid-way.
		reset();
	}

	public int getFrameCount() {
		return mFrameCount;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	/** Reads frame index into mFrame; false past the end. */
	public synchronized boolean readFrame(int index) {
		// With no file or an out-of-range index, mFrame is left untouched and callers keep
		// whatever was loaded last.
		if (mFile == null || index < 0 || index >= mFrameCount) {
			return false;
		}
		if (index == mLoadedIndex) {
			return true;
		}
		try {
			// Long arithmetic keeps large offsets from overflowing int; frame 2 of the 640x480
			// example starts at header + 2 * 460806 + 6.
			mFile.seek(mHeaderSize + (long) index * mFrameSize + FRAME_HEADER_SIZE);
			mFile.readFully(mFrame);
			mLoadedIndex = index;
			return true;
		} catch (IOException e) {
			Logger.error(TAG, "readFrame " + index + " " + e);
			return false;
		}
	}

	public void setAllTime(long time) {
		mAllTime = time;
	}

	public void setMediaPlayListener(MediaPlayListener lis) {
		mListener = lis;
	}

	/** Milliseconds one frame lasts: den seconds hold num frames. */
	private double frameMs() {
		// Example: num 15, den 1 gives 66.67 ms per frame; with no rational or num of 0 or less,
		// the fallback is also 15 fps.
		return (mRational != null && mRational.num() > 0) ? mRational.den() * 1000d / mRational.num() : 1000d / 15;
	}

	public void reset() {
		bStarting = false;
		bReset = true;
		mfpsIndex = 0;
	}

	public void startRender() {
		// Backdates the start by the frames already shown, so playback resumes at mfpsIndex: at
		// frame 30 and 15 fps the start moves 2000 ms into the past.
		mStartMs = System.currentTimeMillis() - (long) (mfpsIndex * frameMs());
		bReset = false;
		bStarting = true;
	}

	public void stopRender() {
		bStarting = false;
	}

	/**
	 * Stops and flags the player as reset like reset does, but leaves mfpsIndex where it is.
	 */
	public void closeRender() {
		bStarting = false;
		bReset = true;
	}

	public boolean isReset() {
		return bReset;
	}

	public boolean isStarting() {
		return bStarting;
	}

	/**
	 * Synchronized like readFrame, so the file cannot be closed in the middle of a read.
	 */
	public synchronized void release() {
		bStarting = false;
		if (mFile != null) {
			try {
				mFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mFile = null;
		mLoadedIndex = -1;
	}

	/** Saves frame pFrameIndex as a jpeg in the temp dir. */
	public Uri getFrameAt(int pFrameIndex) {
		if (!readFrame(pFrameIndex)) {
			return null;
		}
		// YuvImage takes NV21 or YUY2, not I420, hence the conversion of the frame read from disk.
		byte[] nv21 = i420ToNv21(mFrame, mWidth, mHeight);
		File out = new File(FileManager.getTempPath(), "frame-" + pFrameIndex + ".jpg");
		try {
			FileOutputStream os = new FileOutputStream(out);
			// Quality 95 over the whole frame; null strides let YuvImage derive them from the
			// width.
			new YuvImage(nv21, ImageFormat.NV21, mWidth, mHeight, null).compressToJpeg(new Rect(0, 0, mWidth, mHeight), 95, os);
			os.close();
			return Uri.fromFile(out);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * I420 stores all U bytes and then all V bytes after Y; NV21 interleaves V and U. For 4x2:
	 * ySize 8, q 2, so nv21[8..11] become i420[10], i420[8], i420[11], i420[9].
	 */
	public static byte[] i420ToNv21(byte[] i420, int w, int h) {
		byte[] nv21 = new byte[w * h * 3 / 2];
		int ySize = w * h;
		int q = ySize / 4;
		System.arraycopy(i420, 0, nv21, 0, ySize);
		for (int i = 0; i < q; i++) {
			nv21[ySize + 2 * i] = i420[ySize + q + i];
			nv21[ySize + 2 * i + 1] = i420[ySize + i];
		}
		return nv21;
	}

	@Override
	public void load() {
		load(R.raw.v_simple, R.raw.f_convert_yuv);
	}

	@Override
	protected void initFields() {
		// The framebuffer is sized from mWidth and mHeight, so init or setY4M must have set the
		// real frame size before the program loads.
		mVSimpleShader.initFields(getProgram());
		mYLoc = GLHelper.getHandle(getProgram(), "y_texture");
		mULoc = GLHelper.getHandle(getProgram(), "u_texture");
		mVLoc = GLHelper.getHandle(getProgram(), "v_texture");
		mYUVTextures = new int[] { TextureHelper.newTexture(), TextureHelper.newTexture(), TextureHelper.newTexture() };
		int[] ids = TextureHelper.newFrameBuffer(mWidth, mHeight);
		mFrameBuffer = ids[0];
		mTargetTexture = ids[1];
		// Forces the next drawFrame to re-read its frame from the file.
		mLoadedIndex = -1;
		checkGlError("DrawYUVProgram initFields");
	}

	/** While playing, the frame due at the elapsed time; at the end the listener is told. */
	@Override
	public void doDrawFrame(GL10 gl) {
		if (bStarting) {
			// Elapsed time over frame duration: 1500 ms after start at 15 fps gives 22.5,
			// truncated to frame 22.
			int index = (int) ((System.currentTimeMillis() - mStartMs) / frameMs());
			// Past the end, playback stops on the last frame (0 for an empty file) and the
			// listener gets the total time passed to setAllTime.
			if (index >= mFrameCount) {
				index = Math.max(0, mFrameCount - 1);
				bStarting = false;
				if (mListener != null) {
					mListener.onMediaTimeOut(mAllTime);
				}
			}
			mfpsIndex = index;
		}
		// Drawn on every call, paused or not, so the target texture always shows mfpsIndex.
		drawFrame(mfpsIndex);
	}

	/** Converts frame index into mTargetTexture. */
	public void drawFrame(int index) {
		GL10 gl = null;
		// An unreadable frame draws nothing, so mTargetTexture keeps its previous image.
		if (!readFrame(index)) {
			return;
		}
		ByteBuffer frame = ByteBuffer.wrap(mFrame);
		int ySize = mWidth * mHeight;
		// Width and height pairs for the Y, U and V planes; chroma is half size in each direction.
		int[] sizes = { mWidth, mHeight, mWidth / 2, mHeight / 2, mWidth / 2, mHeight / 2 };
		// Plane starts in mFrame: Y at 0, U after ySize bytes, V after a further quarter of ySize.
		int[] offsets = { 0, ySize, ySize + ySize / 4 };
		// Rows of the half-width chroma planes need not be multiples of 4 bytes, so unpacking is
		// aligned to single bytes.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		for (int i = 0; i < 3; i++) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mYUVTextures[i]);
			// slice starts a buffer at the plane's offset, because glTexImage2D reads from the
			// buffer's position.
			frame.position(offsets[i]);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, sizes[2 * i], sizes[2 * i + 1], 0,
					GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, frame.slice());
		}
		// Renders at frame size into the offscreen framebuffer, then rebinds the default
		// framebuffer so later draws are not caught in it.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
		GLES20.glViewport(0, 0, mWidth, mHeight);
		GLES20.glUseProgram(getProgram());
		// Points the samplers at units 0, 1 and 2, where the Y, U and V planes were bound above.
		GLES20.glUniform1i(mYLoc, 0);
		GLES20.glUniform1i(mULoc, 1);
		GLES20.glUniform1i(mVLoc, 2);
		mVSimpleShader.doDrawFrame(gl);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}
}
