/*
 * Decodes the video track of a source file with MediaCodec onto a Surface backed by a
 * SurfaceTexture in an offscreen EGL pbuffer context. The renderer draws each decoded frame, and
 * frames that fall inside the head/tail cut window are read back with glReadPixels and appended to
 * a Y4M file. run fixes the order: optional audio decode, EGL setup, texture and Surface creation,
 * Y4M open, frame extraction, Y4M close, GL teardown, then either starting a GLProducerThread on
 * the written Y4M or reporting COMPLETE. The decoding loop and onFrameAvailable hand frames over
 * through mFrameSyncObject and mFrameAvailable, and stopRender ends the loop by replacing
 * mStopDecode.
 */
package com.zalrano.video.glrender;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.google.libvpx.Rational;
import com.google.utils.Y4MWriter;
import com.zalrano.data.file.FileManager;
import com.zalrano.queue.AsynTaskManagerController;
import com.zalrano.queue.GL_STATUS;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Logger;
import com.zalrano.video.movieplay.MvEffectOutputSync;
import com.zalrano.video.movieplay.PlayMovieThread;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class GLMediacodecThread extends Thread implements SurfaceTexture.OnFrameAvailableListener {
	private static String TAG = "GLMediaCodecProduceThread";
	/**
	 * Declares three renderer callbacks: one to create GL resources, one to draw a frame from a
	 * SurfaceTexture at a presentation time in microseconds, and one to install a shared flag that
	 * gates rendering.
	 */
	public interface GLRenderer {
		public void surfaceCreated();

		public boolean drawFrame(SurfaceTexture st, long
				presentationTimeUs);

		public void setShouldRender(AtomicBoolean shouldRender);
	}

	/**
	 * These are the standard EGL values for the OpenGL ES 2 renderable bit and the context
	 * client-version attribute, which EGL10 does not define.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	private EGL10 mEgl;
	private EGLConfig[] mEGLConfigs;
	private EGLConfig mEGLConfig;
	private EGLDisplay mEglDisplay = EGL10.EGL_NO_DISPLAY;
	private EGLContext mEglContext = EGL10.EGL_NO_CONTEXT;
	private EGLSurface mEglSurface = EGL10.EGL_NO_SURFACE;
	/**
	 * The 480 defaults only size the field-initialized buffers; both constructors overwrite them
	 * with the renderer's width and height, which then size the pbuffer, the readback and the Y4M
	 * frames.
	 */
	private int mWidth = 480;
	private int mHeight = 480;
	private GLRendererVideoImp mRenderer;
	private SurfaceTexture mSurfaceTexture;
	/**
	 * Field initializers run before the constructor body, so both arrays are sized for 480x480
	 * (345600 and 230400 entries). run reallocates them for the width and height later taken from
	 * the renderer.
	 */
	private byte yuvbuffer[] = new byte[mWidth * mHeight * 3 / 2];
	private int rgbbuffer[] = new int[mWidth * mHeight];

	/**
	 * Presentation time in microseconds of the latest saved frame; it becomes the tail end when no
	 * explicit tail cut is reached.
	 */
	private long mLastestCutTail;
	private int mCutHeadSize = 0;
	private int mCutTailSize = 0;
	private boolean bCutHeadBegin = false;
	private boolean bCutTailEnd = false;

	/**
	 * doExtract polls this through isFroceStop. stopRender swaps in a new true instance, and the
	 * loop sees it because each check reads the field again.
	 */
	private AtomicBoolean mStopDecode = new AtomicBoolean(false);
	//True to run gl producer thread
	private boolean isNeedProducer = false;
	private GLProducerThread mProducerThread;

	String mVideoRenderFile = null;
	String mDstPcmFile = null;
	String mDstY4mFile = null;
	String mDestY4mfFile = null;
	String mSrcMpegFile = null;
	private String mDstWavnew = null;
	String mSrcAudioRender = null;
	boolean mSoundOff = false ;
	private long realAudioPresentTimeStart = 0;
	private Rational mFpsRational;
	private Rational mProducerRational;
	private MvEffectOutputSync syncRenderVideo;
	private PlayMovieThread mPlayMovieThread;

	private boolean LIST_CONFIGS = true;
	/**
	 * Lock and flag for the handshake between onFrameAvailable, which sets the flag, and
	 * awaitNewImage, which waits for it and clears it.
	 */
	private Object mFrameSyncObject = new Object();
	private boolean mFrameAvailable = false;
	private String threadId;
	private String threadIdSrc;
	private Surface mSurface;

	/**
	 * Head cut in milliseconds; doExtract multiplies it by 1000 to compare with microsecond
	 * timestamps, and run passes it to DecodeAudio as well.
	 */
	public void setHeadCut(int iHeadTime)
	{
		mCutHead = iHeadTime;
	}
	/**
	 * newCutHead and newCutTail hold the real timestamps in microseconds of the first frame at or
	 * after the head cut and of the frame that hit the tail cut.
	 */
	private int mCutHead = 0;
	private long newCutHead = 0;
	/**
	 * A tail cut of 0 disables the tail check in doExtract, so decoding runs to end of stream.
	 */
	private int mCutTail = 0;
	private long newCutTail = 0;


	public void setTailCut(int iTailTime)
	{
		mCutTail = iTailTime;
	}
	public void setHeadFrames(int iHeadFrames) { mCutHeadSize = iHeadFrames;}
	public void setTailFrames(int iTailFrames){mCutTailSize = iTailFrames;}
	public void setDstWavnew(String strDst) { mDstWavnew = strDst; }


	/**
	 * mRenderer must be assigned before stopRender, which dereferences it. mSurfaceTexture set
	 * here is replaced in run by one built on the renderer's texture.
	 */
	public GLMediacodecThread(SurfaceTexture st,GLRendererVideoImp glRenderer,AtomicBoolean shouldReader){
		mSurfaceTexture = st;
		mRenderer = glRenderer;
		stopRender();
		mWidth = mRenderer.getWidth();
		mHeight = mRenderer.getHeight();
	}

	public GLMediacodecThread(GLRendererVideoImp glRenderer){
		mRenderer = glRenderer;
		prepareRender();
		mWidth = mRenderer.getWidth();
		mHeight = mRenderer.getHeight();
	}

	public void prepareRender(){
		mRenderer.setShouldRender(new AtomicBoolean(true));
	}

	/**
	 * Raises the stop flag and turns off the renderer's flag. At construction time the producer
	 * and movie threads are still null, so only the two flags change then.
	 */
	public void stopRender(){
		mStopDecode =  new AtomicBoolean(true);
		mRenderer.setShouldRender(new AtomicBoolean(false));
		if(mProducerThread != null){
			mProducerThread.stopRender();
		}
		if(mPlayMovieThread != null){
			mPlayMovieThread.releasePlaying();
		}
	}

	/**
	 * Meant for another thread: the flag stops the decode loop, interrupt breaks a wait in
	 * awaitNewImage (its RuntimeException makes doExtract break), and join blocks until run
	 * returns before EGL objects are torn down from the calling thread.
	 */
	public void forceThreadQuit() {
		stopRender();
		try {
			interrupt();
			join();
			destoryGL();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds an ES 2 context and a pbuffer surface of mWidth by mHeight and makes them current on
	 * the calling thread. The renderer's GL calls, updateTexImage and glReadPixels all depend on
	 * this, so it must run on this thread inside run.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void initEGL() {
		mEgl = (EGL10) EGLContext.getEGL();
		mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		if (mEglDisplay == EGL10.EGL_NO_DISPLAY) {
			throw new RuntimeException("eglGetdisplay failed : "
					+ GLUtils.getEGLErrorString(mEgl.eglGetError()));
		}

		int versions[] = new int[2];
		int mConfigSpec[] = { EGL10.EGL_WIDTH, mWidth, EGL10.EGL_HEIGHT,
				mHeight, EGL10.EGL_NONE };
		if (!mEgl.eglInitialize(mEglDisplay, versions)) {
			throw new RuntimeException("eglInitialize failed : "
					+ GLUtils.getEGLErrorString(mEgl.eglGetError()));
		}
		// With no matching config, chooseConfig indexes an empty array and throws, which run's
		// catch reports as ERROR.
		mEGLConfig = chooseConfig();

		mEglContext = mEgl.eglCreateContext(mEglDisplay, mEGLConfig,
				EGL10.EGL_NO_CONTEXT, new int[] { EGL_CONTEXT_CLIENT_VERSION,
						2, EGL10.EGL_NONE, EGL10.EGL_NONE });

		mEglSurface = mEgl.eglCreatePbufferSurface(mEglDisplay, mEGLConfig,
				mConfigSpec);
		if (mEglSurface == EGL10.EGL_NO_SURFACE
				|| mEglContext == EGL10.EGL_NO_CONTEXT) {
			if (mEgl.eglGetError() == EGL10.EGL_BAD_NATIVE_WINDOW) {
				throw new RuntimeException(
						"eglCreateWindowSurface returned  EGL_BAD_NATIVE_WINDOW. ");
			}
			throw new RuntimeException("eglCreateWindowSurface failed : "
					+ GLUtils.getEGLErrorString(mEgl.eglGetError()));
		}

		if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface,
				mEglContext)) {
			throw new RuntimeException("eglMakeCurrent failed : "
					+ GLUtils.getEGLErrorString(mEgl.eglGetError()));
		}

		mGL = mEglContext.getGL();
	}

	/**
	 * Returns early when EGL was never initialized. Otherwise it unbinds, destroys the context and
	 * surface, resets them to the EGL "no" values, and releases the Surface if extraction has not
	 * already done so.
	 */
	private void destoryGL() {
		if (mEgl == null || mEglDisplay == null) {
			return;
		}

		mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		if (mEglContext != null)
			mEgl.eglDestroyContext(mEglDisplay, mEglContext);
		if (mEglSurface != null)
			mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
		mEglContext = EGL10.EGL_NO_CONTEXT;
		mEglSurface = EGL10.EGL_NO_SURFACE;

		if (mSurface != null) {
			mSurface.release();
		}

		mSurface = null;
		mSurfaceTexture = null;
	}

	public void setSoundOff(boolean bOff){mSoundOff = bOff;}
	/**
	 * Sets both the Y4M header rate and the producer rate; doExtract may later replace the
	 * producer rate with one measured from the saved frames.
	 */
	public void   setRationFPS(Rational iFps) {mFpsRational = iFps;mProducerRational = iFps;}
	public void  setVideoSrc(String strSrc){mSrcMpegFile = strSrc;}
	public void setmSrcAudioRender(String mSrcAudioRender) { this.mSrcAudioRender = mSrcAudioRender; }
	public void  setDstY4m(String strDstY4m)
	{
		mDstY4mFile = strDstY4m;
	}

	public void setmDestY4mfFile(String mDestY4mfFile) {
		this.mDestY4mfFile = mDestY4mfFile;
	}

	public void  setDstWav(String strDstWav)
	{
		mDstPcmFile = strDstWav;
	}

	public void  setVideoRender(String strVideoRender)
	{
		mVideoRenderFile = strVideoRender;
	}

	com.google.utils.Y4MWriter  y4mWriter;
	/**
	 * Without a rate set beforehand, 240/10, that is 24 fps, is used for both rates. Returns false
	 * on IOException, and run then tears down GL and reports ERROR.
	 */
	private boolean openWrite2ReadY4M() {
		boolean bSucc = true;
		Log.i("GLRender", "start write Y4M ");
		try {
			if(mFpsRational == null){
				mFpsRational = new Rational(24*10,10);
				mProducerRational = new Rational(24*10,10);
			}
			y4mWriter = new com.google.utils.Y4MWriter(mDstY4mFile,mWidth,mHeight,mFpsRational);
		} catch (IOException e1) {
			e1.printStackTrace();
			bSucc = false;
		}
		return bSucc;
	}


	/**
	 * Splits each pixel int by bytes: the low byte fills the first plane at full resolution, and
	 * for pixels on even rows and even columns, bits 8 to 15 and 16 to 23 fill the next two
	 * planes. For 480x480 there are 230400 pixels, so the second plane starts at 230400 and the
	 * third at 288000, each receiving 57600 samples.
	 */
	void ConvertRGBtoYV12(int[] aRgb, byte[] aYuv, int aWidth,int aHeight) {
		final int numOfPixels = aWidth * aHeight;
		final int op_Y = 0;
		int op_Y4 = numOfPixels;
		int op_Y8 = numOfPixels + numOfPixels / 4;
		int ip = 0;

		for (int j = 0; j < aHeight; j++) {
			for (int k = 0; k < aWidth; k++) {
				int R = aRgb[ip];
				aYuv[ip + op_Y] = (byte) (R & 0xFF);
				ip++;
				if ((j % 2 == 0) && (k % 2 == 0)) {
					aYuv[op_Y4++] = (byte) ((R >> 8) & 0xFF);
					aYuv[op_Y8++] = (byte) ((R >> 16) & 0xFF);
				}
			}
		}
	}

	/**
	 * A write failure is only printed, so that frame is skipped and decoding continues.
	 */
	private void record2WriteY4M(byte[] data) {
		if (y4mWriter != null){
			try {
				y4mWriter.writeFrame(data);
				Log.i("GLRender", " writeing Y4M frame: ");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void closeY4MFile() {
		if (y4mWriter != null)
			y4mWriter.close();
		y4mWriter = null;
		Log.i("GLRender", "stop write Y4M ");
	}

	/**
	 * threadIdSrc keeps the raw id for the producer thread. threadId, derived from the video file
	 * path, is the key for every status report, so this must be called before start.
	 */
	public void setThreadID(String  id){
		threadIdSrc = id;
		threadId = AndroidUtil.getMd5Hash(FileManager.getFile("video",id).toString()) ;
	}

	@SuppressLint("NewApi")
	@Override
	public void run() {
		try {
			realAudioPresentTimeStart = 0;
			// Audio decoding happens before any video work, and its failure is only printed. The
			// video pass still runs.
			if(!mSoundOff){
				try {
					DecodeAudio dAudio = new DecodeAudio(mSrcMpegFile, mDstPcmFile);
					dAudio.setHeadCut(mCutHead);
					dAudio.setTailCut(mCutTail);
					dAudio.decode();
					realAudioPresentTimeStart = dAudio.getRealAudioPresentTime();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			initEGL();
			if (mRenderer != null) {
				mRenderer.surfaceCreated();
				mSurfaceTexture = new SurfaceTexture(mRenderer.getTextureId());
				mSurfaceTexture.setOnFrameAvailableListener(this);
				mSurface = new Surface(mSurfaceTexture);
				// The buffers are reallocated for the renderer's size and ib wraps rgbbuffer, so
				// glReadPixels into ib fills the array that ConvertRGBtoYV12 reads.
				yuvbuffer = new byte[mWidth * mHeight * 3 / 2];
				rgbbuffer = new int[mWidth * mHeight];
				ib = IntBuffer.wrap(rgbbuffer);
				if (!openWrite2ReadY4M()) {
					destoryGL();
					AsynTaskManagerController.setWaitStatus(GL_STATUS.ERROR,threadId);
					return;
				}
				extractMpegFrames();
				closeY4MFile();
				destoryGL();

				if(isNeedProducer){
					// The second renderer reads the Y4M just written and gets the producer rate,
					// which doExtract may have replaced with the measured frame rate. The media
					// length is the cut span in milliseconds.
					GLRendererImpl mRenderer1 = new GLRendererImpl(mRenderer.getWidth(), mRenderer.getHeight(),mDstY4mFile,mDestY4mfFile,mProducerRational);
					mRenderer1.setFilterParams(mRenderer.getId(), mRenderer.getFilterfile(), mRenderer.isFrameOn(), mRenderer.getFrameFile(), mRenderer.getColorMatrix(), mRenderer.getColorMatrixpass(), mRenderer.getFames(),mRenderer.getFramerate(),mRenderer.getFilterData());
					mRenderer1.setMediaLength(mCutTail-mCutHead);
					mRenderer1.setRationFPS(mProducerRational);
					mProducerThread = new GLProducerThread(mRenderer1);
					// Only render mode 0 starts a movie playback thread, shares its output sync
					// object with the producer renderer, and hands the producer the new audio
					// paths.
					if(mRenderer.getFilterData() != null && mRenderer.getFilterData().getRendermode() == 0) {
						syncRenderVideo = new MvEffectOutputSync();
						mPlayMovieThread = new PlayMovieThread(new File(mRenderer.getFilterData().getVideoRender()), null, "");
						mPlayMovieThread.setOutput(true);
						mPlayMovieThread.setMvEffectSync(syncRenderVideo);
						mPlayMovieThread.startPlaying();
						mRenderer1.setMvEffectSync(syncRenderVideo);
						mProducerThread.setDstWavNew(mDstWavnew);
						mProducerThread.setSrcAudioNew(mSrcAudioRender);
						mProducerThread.setMediaLength(mCutTail-mCutHead);
					}
					mProducerThread.setThreadID(threadIdSrc);
					mProducerThread.start();
				}
				else
				{
					// COMPLETE is reported here only when no producer runs. In the producer branch
					// this method reports no status.
					AsynTaskManagerController.setWaitStatus(GL_STATUS.COMPLETE,threadId);
				}

			} else {
				if(Logger.isLoggingEnabled()){
					Log.d(TAG, "wait status error.");
				}
				AsynTaskManagerController.setWaitStatus(GL_STATUS.ERROR,threadId);
			}

		} catch (Exception e) {
			e.printStackTrace();
			AsynTaskManagerController.setWaitStatus(GL_STATUS.ERROR,threadId);
		}
	}

	/**
	 * eglChooseConfig is called twice: first with a null array to learn the match count, then to
	 * fill an array of that size. The first match is used.
	 */
	private EGLConfig chooseConfig() {
		int attribList[] = { EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
				EGL10.EGL_DEPTH_SIZE, 0,
				EGL10.EGL_STENCIL_SIZE, 0,
				EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8,
				EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
				EGL10.EGL_NONE };

		int[] numConfig = new int[1];
		mEgl.eglChooseConfig(mEglDisplay, attribList, null, 0, numConfig);

		int configSize = numConfig[0];
		mEGLConfigs = new EGLConfig[configSize];

		mEgl.eglChooseConfig(mEglDisplay, attribList, mEGLConfigs, configSize,
				numConfig);

		if (LIST_CONFIGS) {
			listConfig();
		}
		return mEGLConfigs[0];
	}

	/**
	 * Returns 0 when the query fails, so a failed query is logged the same as a size of 0.
	 */
	private int getConfigAttrib(EGLConfig config, int attribute) {
		int[] value = new int[1];
		return mEgl.eglGetConfigAttrib(mEglDisplay, config, attribute, value) ? value[0]
				: 0;
	}

	/**
	 * LIST_CONFIGS starts true and is never changed here, so every matching config's depth,
	 * stencil and RGBA sizes are logged on each EGL setup.
	 */
	private void listConfig() {
		Log.i(TAG, "Config List {");

		for (EGLConfig config : mEGLConfigs) {
			int d = getConfigAttrib(config, EGL10.EGL_DEPTH_SIZE);
			int s = getConfigAttrib(config, EGL10.EGL_STENCIL_SIZE);
			int r = getConfigAttrib(config, EGL10.EGL_RED_SIZE);
			int g = getConfigAttrib(config, EGL10.EGL_GREEN_SIZE);
			int b = getConfigAttrib(config, EGL10.EGL_BLUE_SIZE);
			int a = getConfigAttrib(config, EGL10.EGL_ALPHA_SIZE);
			Log.i(TAG, "    <d,s,r,g,b,a> = <" + d + "," + s + "," + r + ","
					+ g + "," + b + "," + a + ">");
		}

		Log.i(TAG, "}");
	}

	public Surface getSurface() {
		return mSurface;
	}

    /**
     * Waits without a timeout. A wake-up that leaves the flag false throws, and an interrupt from
     * forceThreadQuit is rethrown as RuntimeException. Either one makes doExtract stop the loop.
     */
    public void awaitNewImage() {
        synchronized (mFrameSyncObject) {
            while (!mFrameAvailable) {
                try {
                    // Wait for onFrameAvailable() to signal us.
                    mFrameSyncObject.wait();
                    if (!mFrameAvailable) {
                        throw new RuntimeException("frame wait timed out");
                    }
                } catch (InterruptedException ie) {
                    throw new RuntimeException(ie);
                }
            }
            // Clearing the flag before latching lets the next onFrameAvailable set it without
            // triggering its already-set exception.
            mFrameAvailable = false;
        }

        // Latch the data.
        mSurfaceTexture.updateTexImage();
    }


	/**
	 * The renderer draws the texture latched by awaitNewImage into the current pbuffer, so it must
	 * follow awaitNewImage for each frame.
	 */
	public void drawImage(long presentationTimeUs) {
		mRenderer.drawFrame(mSurfaceTexture, presentationTimeUs);
	}
	private GL mGL;
	/**
	 * Created in run as a wrapper over rgbbuffer; saveFrame2YuvFile needs it, so it can only be
	 * used after run has allocated it.
	 */
	private IntBuffer ib;
	private ByteBuffer mPixelBuf;
	/**
	 * Reads the whole pbuffer as RGBA bytes into rgbbuffer through ib, repacks it into yuvbuffer,
	 * and appends that as one Y4M frame. The position reset makes each read start at the array's
	 * first element.
	 */
	public void saveFrame2YuvFile() throws IOException {
		((Buffer) ib).position(0);
		GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA,
				GLES20.GL_UNSIGNED_BYTE, ib);
		ConvertRGBtoYV12(rgbbuffer, yuvbuffer, mWidth, mHeight);
		record2WriteY4M(yuvbuffer);
	}

	/**
	 * Reads the pbuffer into mPixelBuf, copies those bytes into an ARGB_8888 bitmap and writes it
	 * as PNG. The finally block closes the stream even if compression throws.
	 */
	public void saveFrame(String filename) throws IOException {
		int width = mWidth;
		int height =mHeight;
		BufferedOutputStream bos = null;

		((Buffer) mPixelBuf).rewind();
		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA,
				GLES20.GL_UNSIGNED_BYTE, mPixelBuf);

		try {
			bos = new BufferedOutputStream(new FileOutputStream(filename));
			Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			((Buffer) mPixelBuf).rewind();
			bmp.copyPixelsFromBuffer(mPixelBuf);
			bmp.compress(Bitmap.CompressFormat.PNG, 90, bos);
			bmp.recycle();
		} finally {
			if (bos != null) bos.close();
		}
	}

	@Override
	public void onFrameAvailable(SurfaceTexture st) {
		synchronized (mFrameSyncObject) {
			if (mFrameAvailable) {
				throw new RuntimeException("mFrameAvailable already set, frame could be dropped");

			}
			mFrameAvailable = true;
			mFrameSyncObject.notifyAll();
		}
	}

	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	private long mVideoDuration = 0;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void getMediaFormatParamats(MediaFormat inputFormat) {
		try {
			mVideoWidth = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
			mVideoHeight = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
			mVideoDuration =inputFormat
					.getLong(MediaFormat.KEY_DURATION);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mRenderer != null
				&& (mRenderer.getVideoHeight() == 0 || mRenderer
						.getVideoWidth() == 0)) {
			mRenderer.ClipVideo2Square(mVideoWidth, mVideoHeight, 0);
		}
		long mVideoDurationFinal = Math.abs(mCutTail - mCutHead);

		mRenderer.setVideoDuration(mVideoDurationFinal);
	}


	private void extractMpegFrames() throws IOException {
		MediaCodec decoder = null;
		MediaExtractor extractor = null;
		try {
			File inputFile = new File(mSrcMpegFile);
			if (!inputFile.canRead()) {
				throw new FileNotFoundException("Unable to read " + inputFile);
			}
			extractor = new MediaExtractor();
			extractor.setDataSource(inputFile.toString());
			int trackIndex = selectTrack(extractor);
			if (trackIndex < 0) {
				throw new RuntimeException("No video track found in " + inputFile);
			}
			extractor.selectTrack(trackIndex);
			MediaFormat format = extractor.getTrackFormat(trackIndex);
			getMediaFormatParamats(format);
			String mime = format.getString(MediaFormat.KEY_MIME);
			decoder = MediaCodec.createDecoderByType(mime);
			// Passing mSurface routes decoded frames to the SurfaceTexture instead of output
			// ByteBuffers, so frames reach GL only through releaseOutputBuffer with render set to
			// true.
			decoder.configure(format, mSurface, null, 0);
			decoder.start();
			doExtract(extractor, trackIndex, decoder);
		} finally {
			// release everything we grabbed
			if (mSurface != null) {
				mSurface.release();
				mSurface = null;
			}
			if (decoder != null) {
				decoder.stop();
				decoder.release();
			}
			if (extractor != null) {
				extractor.release();
			}
		}
	}

	/**
	 * Returns -1 when no track's MIME type starts with "video/", which extractMpegFrames turns
	 * into a RuntimeException.
	 */
	private int selectTrack(MediaExtractor extractor) {
		// Select the first video track we find, ignore the rest.
		int numTracks = extractor.getTrackCount();
		for (int i = 0; i < numTracks; i++) {
			MediaFormat format = extractor.getTrackFormat(i);
			String mime = format.getString(MediaFormat.KEY_MIME);
			if (mime.startsWith("video/")) {
				Log.d(TAG, "Extractor selected track " + i + " (" + mime + "): " + format);
				return i;
			}
		}
		return -1;
	}


	private boolean isFroceStop(){
		boolean bStop = false;
		if (mStopDecode != null  && mStopDecode.get() == true) {
			bStop = true;
		}
		return bStop;
	}

	/**
	 * Feeds samples to the decoder and drains its output in the same pass, each call waiting at
	 * most 10000 microseconds (10 ms), so neither side blocks the other.
	 */
	private void doExtract(MediaExtractor extractor, int trackIndex,MediaCodec decoder) throws IOException {
		final int TIMEOUT_USEC = 10000;
		ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int inputChunk = 0;
		int frameDecoded = 0;
		int frameSaved = 0;
		boolean outputDone = false;
		boolean inputDone = false;
		long sampleTimeMs = extractor.getSampleTime() / 1000;
		// Resetting the flag here discards any stop requested before extraction began, including
		// the one made by the first constructor.
		mStopDecode = new AtomicBoolean(false);

		while (!outputDone) {
			Log.d(TAG, "loop " + outputDone);
			if(isFroceStop()){
				break;
			}
			if (!inputDone) {
				int inputBufIndex = decoder.dequeueInputBuffer(TIMEOUT_USEC);
				if (inputBufIndex >= 0) {
					ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];
					int chunkSize = extractor.readSampleData(inputBuf, 0);
					if (chunkSize < 0) {
						// At the end of the samples, an empty buffer carrying the end-of-stream
						// flag is queued once. After that only the output side runs until the
						// decoder returns that flag.
						decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						inputDone = true;
						Log.d(TAG, "sent input EOS");
					} else {
						if (extractor.getSampleTrackIndex() != trackIndex) {
							Log.w(TAG, "WEIRD: got sample from track " + extractor.getSampleTrackIndex() + ", expected " + trackIndex);
						}
						long presentationTimeUs = extractor.getSampleTime();
						decoder.queueInputBuffer(inputBufIndex, 0, chunkSize,presentationTimeUs, 0);
						Log.d(TAG, "submitted frame " + inputChunk + " to dec, size=" + chunkSize);
						inputChunk++;
						extractor.advance();
					}
				} else {
					Log.d(TAG, "input buffer not available");
				}
			}

			if (!outputDone) {
				int decoderStatus = decoder.dequeueOutputBuffer(info, TIMEOUT_USEC);
				if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
					Log.d(TAG, "no output from decoder available");
				} else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					Log.d(TAG, "decoder output buffers changed");
				} else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					MediaFormat newFormat = decoder.getOutputFormat();
					Log.d(TAG, "decoder output format changed: " + newFormat);
				} else if (decoderStatus < 0) {
					Log.d(TAG, "unexpected result from decoder.dequeueOutputBuffer: " + decoderStatus);
				} else { // decoderStatus >= 0
					Log.d(TAG, "surface decoder given buffer " + decoderStatus + " (size=" + info.size + ")");
					// bCutTailEnd is set further down, after this check. So the buffer that
					// reaches the tail cut is not saved, and the next output buffer ends the loop.
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0||bCutTailEnd) {
						Log.d(TAG, "output EOS");
						outputDone = true;
					}
					// Buffers with a timestamp of 0 or less are released without rendering, so no
					// onFrameAvailable arrives for them and awaitNewImage is not called.
					boolean doRender = (info.presentationTimeUs > 0) ;
					decoder.releaseOutputBuffer(decoderStatus, doRender);
					if (doRender) {
						Log.d(TAG, "awaiting decode of frame " + frameDecoded);
						frameDecoded++;
						try{
							awaitNewImage();
						}
						catch (RuntimeException e){
							e.printStackTrace();
							break;
						}
						// Frames are saved from the first timestamp at or past mCutHead
						// milliseconds. With mCutHead 2000, a frame at 2033000 microseconds starts
						// saving and becomes newCutHead.
						if(!bCutHeadBegin  && (info.presentationTimeUs >= mCutHead *1000L)){
							bCutHeadBegin = true;
							newCutHead = info.presentationTimeUs;
						}
						if(!bCutTailEnd  && mCutTail != 0){
							if(info.presentationTimeUs >= mCutTail*1000L){
								bCutTailEnd = true;
								newCutTail = info.presentationTimeUs;
							}
						}


						if(bCutHeadBegin && !bCutTailEnd) {
							if(info.presentationTimeUs != 0){
								mLastestCutTail = info.presentationTimeUs;
							}
							// Frames inside the window are drawn with a time relative to the cut
							// start, so the frame at 2033000 above is drawn at 0.
							drawImage(mLastestCutTail-newCutHead);  //for cut
							saveFrame2YuvFile();
							frameSaved++;
						}
						else{
							// Frames outside the window are still drawn, because each one was
							// latched from the SurfaceTexture, but they are not written to the
							// Y4M.
							drawImage(info.presentationTimeUs);
							System.gc();
						}
					}
				}
			}
		}
		if(y4mWriter != null){
			y4mWriter.writeLastData();
		}

		// When the tail cut was never reached (no tail cut, or the stream ended first), the last
		// saved frame's timestamp serves as the tail.
		if(newCutTail==0){
			newCutTail = mLastestCutTail;
		}
		// Requires at least one saved frame and a span of at least 1 ms after integer division. A
		// span of 999 microseconds gives 0, so the header keeps the configured rate.
		if(frameSaved > 0 && (newCutTail - newCutHead) / 1000 > 0){
			if(y4mWriter != null){
				// The measured span from the head frame to the tail frame is taken in milliseconds.
				// For example, 120 frames over 5500 ms give 120000/5500. The rewritten Y4M header
				// and the producer use this measured rate instead of the one set by setRationFPS.
				mProducerRational = new Rational(frameSaved * 1000L,(newCutTail - newCutHead) / 1000);
				y4mWriter.reWriteFileHead(mProducerRational);
			}
		}
	}

	/**
	 * Must be set before start; run reads it after the Y4M is closed to decide between starting
	 * the producer and reporting COMPLETE.
	 */
	public void setNeedProducer(boolean isNeedProducer) {
		this.isNeedProducer = isNeedProducer;
	}
}
