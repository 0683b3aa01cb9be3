/*
 * A worker thread that in one run optionally decodes an audio file to a PCM output file, then
 * draws with a GLRendererImpl into an offscreen EGL pbuffer sized from the renderer, and reports
 * the outcome to AsynTaskManagerController. The audio paths, media length and thread id are read
 * in run, so they must be set before start; the id is the key under which COMPLETE or ERROR is
 * reported. The EGL display, context and surface live in fields that initGL fills on the running
 * thread, and destoryGL releases them at the end of run or from forceThreadQuit.
 */
package com.zalrano.video.glrender;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.GLUtils;
import android.os.Build;
import android.util.Log;

import com.zalrano.data.file.FileManager;
import com.zalrano.queue.AsynTaskManagerController;
import com.zalrano.queue.GL_STATUS;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Logger;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

public class GLProducerThread extends Thread {

	/**
	 * Drawing callback driven by this thread; the result of drawFrame decides between COMPLETE and
	 * ERROR.
	 */
	public interface GLRenderer {

		public void setShouldRender(AtomicBoolean shouldRender);

		public boolean drawFrame();
	}

	private String TAG = "GLProduceThread";
	private SurfaceTexture mSurfaceTexture;
	private GLRenderer mRenderer;
	private GL mGL;
	private EGLDisplay mEglDisplay = EGL10.EGL_NO_DISPLAY;
	private EGLContext mEglContext = EGL10.EGL_NO_CONTEXT;
	private EGLSurface mEglSurface = EGL10.EGL_NO_SURFACE;
	private int mWidth = 480;
	private int mHeight = 480;

	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	private static final int EGL_OPENGL_ES2_BIT = 4;

	private EGLConfig[] mEGLConfigs;
	private EGLConfig mEGLConfig;
	private EGL10 mEgl;
	private String mDstWavNew = null;	
	private String mSrcAudioFile = null;
	private int mMediaLength = 10000;
	private boolean LIST_CONFIGS = true;

	

	private String threadId;

	/**
	 * Starts with rendering switched off. The pbuffer size comes from the renderer, which must be
	 * a GLRendererImpl or the cast throws ClassCastException.
	 */
	public GLProducerThread(SurfaceTexture surfaceTexture, GLRenderer renderer, AtomicBoolean shouldRender) {
		mSurfaceTexture = surfaceTexture;
		mRenderer = renderer;
		stopRender();
		mWidth = ((GLRendererImpl) mRenderer).getWidth();
		mHeight = ((GLRendererImpl) mRenderer).getHeight();
	}
	
	/**
	 * Like the other constructor, but switches rendering on before the thread runs.
	 */
	public GLProducerThread(GLRenderer renderer) {
		mRenderer = renderer;
		prepareRender();
		mWidth = ((GLRendererImpl) mRenderer).getWidth();
		mHeight = ((GLRendererImpl) mRenderer).getHeight();
	}

	public void setDstWavNew(String strDstWav) {
		mDstWavNew = strDstWav;
	}
	
	public void setSrcAudioNew(String strSrcAudio) {
		mSrcAudioFile = strSrcAudio;
	}
	
	/**
	 * Only lengths from 3001 to 10999 ms are accepted; any other value keeps the 10000 ms default,
	 * which run passes as the audio tail cut.
	 */
	public void setMediaLength(int length) {
		if (length > 3000 && length < 11000) {
			mMediaLength = length;
		}
	}
	
	/**
	 * Each call hands the renderer a new AtomicBoolean, so a flag object the renderer received
	 * earlier is no longer the one it holds.
	 */
	public void prepareRender() {
		((GLRendererImpl) mRenderer).setShouldRender(new AtomicBoolean(true));
	}

	public void stopRender() {
		((GLRendererImpl) mRenderer).setShouldRender(new AtomicBoolean(false));
	}

	/**
	 * Clears the render flag, interrupts, and waits for run to finish before releasing EGL. It
	 * must be called from another thread, since a thread joining itself never returns; if the wait
	 * is interrupted, EGL is not released here.
	 */
	public void forceThreadQuit() {
		stopRender();
		try {
			interrupt();
			this.join();
			destoryGL();

		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}

	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void initGL() {
		mEgl = (EGL10) EGLContext.getEGL();
		mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		if (mEglDisplay == EGL10.EGL_NO_DISPLAY) {
			throw new RuntimeException(
					"eglGetdisplay failed : "
							+ GLUtils.getEGLErrorString(mEgl.eglGetError()));
		}
		int[] version = new int[2];
		// The pbuffer takes the renderer's width and height, so drawing needs no window.
		int[] pbufferAttribs = { EGL10.EGL_WIDTH, mWidth, EGL10.EGL_HEIGHT,
				mHeight, EGL10.EGL_NONE };
		if (!mEgl.eglInitialize(mEglDisplay, version)) {
			throw new RuntimeException(
					"eglInitialize failed : "
							+ GLUtils.getEGLErrorString(mEgl.eglGetError()));
		}

		mEGLConfig = chooseConfig();

		// request an OpenGL ES 2.0 context
		int contextAttribs[] = new int[] { EGL_CONTEXT_CLIENT_VERSION, 2,
				EGL10.EGL_NONE, EGL10.EGL_NONE };
		mEglContext = mEgl.eglCreateContext(mEglDisplay, mEGLConfig,
				EGL10.EGL_NO_CONTEXT, contextAttribs);
		mEglSurface = mEgl.eglCreatePbufferSurface(mEglDisplay, mEGLConfig,
				pbufferAttribs);
		if (mEglSurface == EGL10.EGL_NO_SURFACE
				|| mEglContext == EGL10.EGL_NO_CONTEXT) {
			int error = mEgl.eglGetError();
			if (error == EGL10.EGL_BAD_NATIVE_WINDOW) {
				throw new RuntimeException(
						"eglCreateWindowSurface returned  EGL_BAD_NATIVE_WINDOW. ");
			}
			throw new RuntimeException("eglCreateWindowSurface failed : "
					+ GLUtils.getEGLErrorString(mEgl.eglGetError()));
		}
		// Binding makes the context current on the calling thread, which is why run calls initGL
		// itself.
		if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface,
				mEglContext)) {
			throw new RuntimeException(
					"eglMakeCurrent failed : "
							+ GLUtils.getEGLErrorString(mEgl.eglGetError()));
		}
		mGL = mEglContext.getGL();
	}

	/**
	 * The context is unbound first so that the context and surface are not current while they are
	 * destroyed, and the fields go back to the EGL_NO_ values afterwards. Nothing happens if
	 * initGL never ran.
	 */
	private void destoryGL() {
		if (mEgl != null && mEglDisplay != null) {
			mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			if (mEglContext != null) {
				mEgl.eglDestroyContext(mEglDisplay, mEglContext);
			}
			if (mEglSurface != null) {
				mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
			}
			mEglContext = EGL10.EGL_NO_CONTEXT;
			mEglSurface = EGL10.EGL_NO_SURFACE;
		}
	}

	/**
	 * Keys status reports by the MD5 hash of the video file path for this id; without this call
	 * the reports go out with a null key.
	 */
	public void setThreadID(String id) {
		String path = FileManager.getFile("video", id).toString();
		threadId = AndroidUtil.getMd5Hash(path);
	}	
	
	@Override
	public void run() {
		Logger.debug(TAG, "run !!!");
		try {
            // Decode failures are only printed, and rendering still goes ahead; when only the
            // destination is set, a leftover file there is deleted instead.
            if (mSrcAudioFile != null && mDstWavNew != null) {
            	try {
					DecodeAudio dAudio = new DecodeAudio(mSrcAudioFile,mDstWavNew );
					dAudio.setHeadCut(0);
					dAudio.setTailCut(mMediaLength);
					dAudio.decode();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
            } else if (mDstWavNew != null) {
            	FileManager.delete(new File(mDstWavNew));
            }
    		
			// If initGL throws, for example because no config matches, the outer catch reports
			// ERROR.
			initGL();
			if (mRenderer != null) {
				((GLRendererImpl) mRenderer).initGL();
				// The frame is drawn once, and EGL is torn down right after, before the status is
				// posted.
				boolean bsucc = mRenderer.drawFrame();
				destoryGL();
				
				if (bsucc) {
					if(Logger.isLoggingEnabled())
					Log.d(TAG, "wait status complete.");
					AsynTaskManagerController.setWaitStatus(GL_STATUS.COMPLETE, threadId);
				} else {
					if(Logger.isLoggingEnabled())
					Log.d(TAG, "wait status error.");
					AsynTaskManagerController.setWaitStatus(GL_STATUS.ERROR, threadId);
				}
				
			} else {
		    	if(Logger.isLoggingEnabled())
					Log.d(TAG, "wait status error.");
				AsynTaskManagerController.setWaitStatus(GL_STATUS.ERROR, threadId);
			}

		} catch (Exception e) {
			AsynTaskManagerController.setWaitStatus(GL_STATUS.ERROR, threadId);
		}
	}

	/**
	 * Returns 0 when the query fails.
	 */
	private int getConfigAttrib(EGLConfig config, int attribute) {
		int[] value = new int[1];
		return mEgl.eglGetConfigAttrib(mEglDisplay, config, attribute, value) ? value[0]
				: 0;
	}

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

	/**
	 * Asks for ES 2.0-renderable RGBA 8888 configs with no depth or stencil. It calls
	 * eglChooseConfig once with no array to get the count, then again to fill an array of that
	 * size, and returns the first entry; with no match the array is empty and indexing it throws.
	 */
	private EGLConfig chooseConfig() {

		int[] attribList = new int[] { EGL10.EGL_RENDERABLE_TYPE,
				EGL_OPENGL_ES2_BIT, EGL10.EGL_DEPTH_SIZE, 0,
				EGL10.EGL_STENCIL_SIZE, 0, EGL10.EGL_RED_SIZE, 8,
				EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
				EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_NONE };

		// Get
		int[] numConfig = new int[1];
		mEgl.eglChooseConfig(mEglDisplay, attribList, null, 0, numConfig);
		int configSize = numConfig[0];

		// Choose
		mEGLConfigs = new EGLConfig[configSize];
		mEgl.eglChooseConfig(mEglDisplay, attribList, mEGLConfigs, configSize,
				numConfig);

		if (LIST_CONFIGS) {
			listConfig();
		}

		return mEGLConfigs[0];
	}

}
