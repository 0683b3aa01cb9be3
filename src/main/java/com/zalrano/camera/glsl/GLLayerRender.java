/*
 * Acts as a GLSurfaceView renderer that hands native code either the latest preview frame or a
 * captured picture and forwards filter, blur, frame and watermark settings. Camera callbacks and
 * the GL thread share mYUVData, mRGBData and mShot under frameLock. onPreviewFrame sets shot state
 * 0, onPictureTaken sets 1 and getMyBitmap sets 2, after which onDrawFrame hands the rendered
 * pixels to the listener. setShot remembers the previous state so resume can restore it. Each
 * touch gesture edits the active BlurEffect and pushes its new geometry to native code.
 */
package com.zalrano.camera.glsl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;

import com.zalrano.library.standard.FilterNewData;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Program;

import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.apache.log4j.Logger;

public class GLLayerRender implements GLSurfaceView.Renderer {
    private final Logger logger = Logger.getLogger(GLLayerRender.class);
	private int mWidth;
	private int mHeight;
	int[] mRGBData;
	byte[] mYUVData;
	int mYUVWidth;
	int mYUVHeight;
	public float mba = 1.0f;
	public float msa = 1.0f;
	public float mca = 1.0f;
	/**
	 * Shot state passed to step: 0 for preview, 1 for a captured picture, 2 to hand pixels to
	 * mRendererListener.
	 */
	int mShot = 0;
	public boolean mRotate = false;
	private int mShotResume = 0;

	private boolean shotTaken = false;

	private int mode = 0;

	Context mContext;
	private String mApkFilePath;

	private int modeBlur = -1;

	private ReentrantLock frameLock = new ReentrantLock();
	/**
	 * Circle and line geometry are kept in separate objects. currentBlurParam starts on the circle
	 * and changes only in setBlurMode.
	 */
	private BlurEffect circleBlurParam = new BlurEffect(0);
	private BlurEffect lineBlurParam = new BlurEffect(1);
	private BlurEffect currentBlurParam = circleBlurParam;
	
	private OnClickRendererListener mRendererListener;
	/**
	 * A negative m becomes 0. The texture size is 1024 when hasIceCreamSandwich reports true and
	 * 640 otherwise.
	 */
	public GLLayerRender(int m, int screenSize) {
		if (m < 0) {
			mode = 0;
		} else {
			mode = m;
		}
		mContext = Program.getInstance().getApplicationContext();
		mApkFilePath = getPackagePathInfo(mContext);
		if (AndroidUtil.VERSION.hasIceCreamSandwich()) {
			GL2JNILib.init(screenSize, screenSize, 1024, 1024, mApkFilePath);
		} else {
			GL2JNILib.init(screenSize, screenSize, 640, 640, mApkFilePath);
		}
	}

	private void initPalette() {
		mba = 1.0f;
		msa = 1.0f;
		mca = 1.0f;
	}

	/**
	 * In mode 23 the sliders scale linearly, so s = 100 gives 1.0 and b = 100 gives 0.25. Other
	 * modes use changeint2float, with saturation stretched five times above 50.
	 */
	public void setPalette(int s, int b, int c) {
		if (mode == 23) {
			msa = s * 0.01f;
			mba = b * 0.0025f;
			mca = c * 0.01f;
		} else {
			msa = changeint2float(s, 5);
			mba = changeint2float(b, 1);
			mca = changeint2float(c, 1);
		}
	}

	/**
	 * Maps 50 to 1.0, lower values linearly toward 0 (25 gives 0.5) and higher values by d: 75
	 * gives 1.5 with d = 1 and 3.5 with d = 5.
	 */
	private final float changeint2float(int b, int d) {
		if (b == 50)
			return 1.0f;
		else if (b < 50)
			return b * 0.02f;
		else
			return 1.0f + d * 0.02f * (b - 50);
	}

	private String getPackagePathInfo(Context context) {
		return context.getApplicationInfo().sourceDir;
	}
	
	/**
	 * The listener must be set here before shot state 2, because onDrawFrame calls it without a
	 * null check.
	 */
	public void getMyBitmap(OnClickRendererListener listener) {
	    mRendererListener = listener;
		setShot(2);
	}
	@Override
	public void onDrawFrame(GL10 gl) {
		if (GL2JNILib.isGLInitialized()) {
			// Holds frameLock so the camera thread cannot swap the buffers or shot state during
			// step.
			frameLock.lock();
			int pixels[] = GL2JNILib.step(mShot, mRGBData, mYUVData, mYUVWidth,
					mYUVHeight, mba, msa, mca);
			// mShot stays 2 until setShot or resume changes it, so the listener receives pixels on
			// every frame drawn until then. hasFilterAdj reports whether any palette factor
			// differs from 1.
			if (mShot == 2) {
				if (pixels != null) {
					boolean hasFilterAdj = false;
					if (msa != 1.0f || mba != 1.0f || mca != 1.0f) {
						hasFilterAdj = true;
					}
                    mRendererListener.onSaveBitmap(pixels, mRotate, hasFilterAdj, false);

				}
			}
			frameLock.unlock();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (mWidth != width || mHeight != height) {
			mWidth = width;
			mHeight = height;
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		frameLock.lock();
		GL2JNILib.create(mApkFilePath);
		frameLock.unlock();
	}

	public void releaseSelf() {
		clearGL();
	}

	public void reset() {
		shotTaken = false;
	}

	public void onPreviewFrame(byte[] yuvs, int width, int height,
			boolean isFrontCamera) {
		if (yuvs != null) {
			frameLock.lock();
			// The buffer is reused unless the length or size changes. Copying keeps later writes
			// to yuvs away from the renderer.
			if (mYUVData == null || mYUVData.length != yuvs.length
					|| mYUVWidth != width || mYUVHeight != height) {
				mYUVData = new byte[yuvs.length];
			}
			System.arraycopy(yuvs, 0, mYUVData, 0, yuvs.length);
			mYUVWidth = width;
			mYUVHeight = height;
			setShot(0);
			frameLock.unlock();
		}
	}

	/**
	 * Keeps a reference to rgb, not a copy, so later writes to that array reach the renderer.
	 */
	public void onPictureTaken(int[] rgb, int width, int height) {
		shotTaken = true;
		frameLock.lock();
		setShot(1);
		mYUVWidth = width;
		mYUVHeight = height;
		mRGBData = rgb;
		frameLock.unlock();
	}

	/**
	 * Saves the current state first so resume can return to it. Only one level is kept.
	 */
	private void setShot(int param) {
		mShotResume = mShot;
		mShot = param;
	}

	public void resume() {
		mShot = mShotResume;
	}

	public ReentrantLock getFrameLock() {
		return frameLock;
	}

	public int getMode() {
		return mode;
	}

	@Deprecated
	public void setMode() {
		GL2JNILib.setRenderMode(mode, 0);
	}

	@Deprecated
	public void setPhotoFrameOn(boolean m) {
		GL2JNILib.setPhotoFrameOn(m);
	}
	
	public void setPhotoFrameOn2(int mID, boolean m, String framefile , boolean filterexpired) {
		// An empty or null framefile turns the frame off whatever m says.
		GL2JNILib.setPhotoFrameOn2( framefile, TextUtils.isEmpty(framefile) ? false : m );
	}

	public void setHDROn(boolean m) {
		GL2JNILib.setHDROn(m);
	}
	
	public void doFilter(int mID, String filterfile, String vignettefile, int hasvignette, boolean bframeon, String framefile, float[] colormatrix , int colormatrixpass ) {
	    logger.debug("doFilter what used old param.");
		mode = mID;
		initPalette();
		
		// Old-style call: passes version 0, opacities of 0.6, render mode 0 and an empty third
		// texture.
		GL2JNILib.doFilterMatrix(mID, filterfile, vignettefile, hasvignette, framefile, TextUtils.isEmpty(framefile) ? false : bframeon , colormatrix, colormatrixpass , 0 , 0.6f , 0.6f , 0 ,"");
	}
	public void doFilter(int mID, FilterNewData data, String framefile, boolean bframeon ) {
	    logger.debug("doFilter what used new param."+data.toString());
	    logger.debug("doFilter what used new param."+data.getOpacity1()+"--"+data.getOpacity2());
	    logger.debug("doFilter what used new param."+data.getTexture2()+"--"+data.getTexture3());
		mode = mID;
		initPalette();		
		// New-style call: passes version 1 with the textures, opacities and render mode from data
		// and no color matrix.
		GL2JNILib.doFilterMatrix(mID, data.getTexture1(), data.getTexture2(), 0, framefile, TextUtils.isEmpty(framefile) ? false : bframeon , null, 0, 1 ,data.getOpacity1() , data.getOpacity2(),data.getRendermode(),data.getTexture3());
	}
	public void setBlurTouchOn(boolean istouching) {
		GL2JNILib.setBlurTouchOn(istouching);
	}

	public void setBlurMode(int blur) {
		if(modeBlur != blur)  {
			modeBlur = blur;
		}

		// Values other than 0 and 1 still reach native code but keep the previous BlurEffect and
		// skip the reset.
		if (blur == 0) {
			currentBlurParam = circleBlurParam;
		}
		if (blur == 1) {
			currentBlurParam = lineBlurParam;
		}
		GL2JNILib.setBlurMode(blur);
		
		resetBlurEffect();
	}
	
	private void resetBlurEffect(){
		if(currentBlurParam == null) return;
		// Resets the selected geometry to its defaults and sends it, so native code and the
		// BlurEffect start out matching.
		if (modeBlur == 0 || modeBlur == 1) {
			currentBlurParam.resetBlurEffect();
			setBlurParameters(currentBlurParam.pt0.x, currentBlurParam.pt0.y, currentBlurParam.pt1.x, currentBlurParam.pt1.y,
					currentBlurParam.radius0, currentBlurParam.radius1);
		}
	}

	public void setBlurParameters(float cx, float cy, float ex, float ey,
			float r1, float r2) {
		GL2JNILib.setBlurParameters(cx, cy, ex, ey, r1, r2);
	}

	public void setBlurStep(int modeBlur) {
		GL2JNILib.setBlurStep(modeBlur);
	}

	public void setMirror(int value) {
		GL2JNILib.setMirror(value);
	}

	public void setMode(int mode, String filterfile, String vignettefile, int hasvignette, boolean bframeon, String framefile , float[] colormatrix , int colormatrixpass) {
		if (mode != this.mode) {
			this.mode = mode;

		}
		doFilter(mode, filterfile, vignettefile, hasvignette, bframeon, framefile,colormatrix,colormatrixpass);
	}
   
	public void setRotateAngle(int value) {
		GL2JNILib.setRotateAngle(value);
	}

	public boolean isShotTaken() {
		return shotTaken;
	}

	public void clearGL() {
		// Drops the Java buffers before native close. A later preview frame allocates mYUVData
		// again.
		mYUVData = null;
		mRGBData = null;
		GL2JNILib.close();
	}


	public void onTouchBegin() {
		currentBlurParam.ontouch = true;
		setBlurTouchOn(currentBlurParam.ontouch);
	}

	public void onTouchEnd() {
		currentBlurParam.ontouch = false;
		setBlurTouchOn(currentBlurParam.ontouch);
	}

	public void onTouchTap(float vx0, float vy0) {
		// Negative coordinates skip the move, but the current parameters are still resent.
		if (vx0 >= 0.0f && vy0 >= 0.0f) {
			currentBlurParam.Tap(vx0, vy0);
		}
		setBlurParameters(currentBlurParam.pt0.x, currentBlurParam.pt0.y,
				currentBlurParam.pt1.x, currentBlurParam.pt1.y,
				currentBlurParam.radius0, currentBlurParam.radius1);
	}

	public void onTouchDrag(float vx0, float vy0, float vx1, float vy1) {
		Vector2 v = new Vector2(vx0, vy0, vx1, vy1);
		currentBlurParam.Drag(v);
		setBlurParameters(currentBlurParam.pt0.x, currentBlurParam.pt0.y,
				currentBlurParam.pt1.x, currentBlurParam.pt1.y,
				currentBlurParam.radius0, currentBlurParam.radius1);
	}

	public void onTouchZoom(float vx0, float vy0, float vx1, float vy1,
			float vx00, float vy00, float vx11, float vy11) {
		Vector2 v0 = new Vector2(vx0, vy0, vx1, vy1);
		Vector2 v1 = new Vector2(vx00, vy00, vx11, vy11);
		currentBlurParam.Zoom(v0, v1);
		setBlurParameters(currentBlurParam.pt0.x, currentBlurParam.pt0.y,
				currentBlurParam.pt1.x, currentBlurParam.pt1.y,
				currentBlurParam.radius0, currentBlurParam.radius1);
	}

	public void onToucTap(float vx0, float vy0) {
		// Unlike onTouchTap, this passes every coordinate to Tap, including negative ones.
		currentBlurParam.Tap(vx0, vy0);
		setBlurParameters(currentBlurParam.pt0.x, currentBlurParam.pt0.y,
				currentBlurParam.pt1.x, currentBlurParam.pt1.y,
				currentBlurParam.radius0, currentBlurParam.radius1);
	}
	

	public int getMode_Blur() {
		return this.modeBlur;
	}
	
	public void addWaterMark(Bitmap bitmap, float[] matrix) {
		if (bitmap != null && matrix != null) {
			GL2JNILib.addWaterMark(bitmap, matrix);
		}
	}
	
	public int[] addWaterMark2(String fileString, float[] matrix) {
		// Returns null when either argument is null.
		if (fileString != null && matrix != null) {
			return GL2JNILib.addWaterMark2(fileString, matrix);
		}
		return null;
	}
	
	public void setWatermarkOn(boolean m) {
		GL2JNILib.setWatermarkOn(m);
	}
	public int[] getBitmapArray(){
		return GL2JNILib.getBitmapArray();
	}

}
