/*
 * Renders video in two stages on a GLSurfaceView: DrawYUVProgram draws the current frame into an
 * offscreen target texture, then one of three programs draws that texture to the screen. The
 * choice is made per frame from the stored FilterNewData: none selects the unfiltered VPLOProgram,
 * render mode 0 selects CustomProgram, and any other mode selects the filtered VPLOProgram. The
 * constructor builds shared vertex and index buffers and matrices and initializes every program,
 * shaders are loaded later in onSurfaceCreated, and onSurfaceChanged records the screen size each
 * frame uses. Playback calls such as start, stop, reset, duration and frame index are passed to
 * the YUV program, which lets MediaPlayerManager keep frames in step with audio.
 */
package com.zalrano.camera.video.play;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.google.libvpx.Rational;
import com.zalrano.activity.R;
import com.zalrano.camera.video.MediaPlayListener;
import com.zalrano.library.standard.FilterNewData;
import com.zalrano.video.movieplay.SpeedControlCallback;
import com.zalrano.video.opengl.imp.CustomProgram;
import com.zalrano.video.opengl.imp.DrawYUVProgram;
import com.zalrano.video.opengl.imp.VPLOProgram;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;

import org.apache.log4j.Logger;

@TargetApi(8)
public class VPLRender implements GLSurfaceView.Renderer  {
    private final Logger logger = Logger.getLogger(VPLRender.class);
    private DrawYUVProgram mYUVProgram;
	private CustomProgram mFilterCustomProgram;
	private FloatBuffer mVerticesCustom;
	private VPLOProgram mProgramNoFillter;
	private VPLOProgram mProgramFilter;
	private FilterNewData mFilterNewData;
	private int screenWidth;
	private int screenHeight;
	private SpeedControlCallback mPlayCallback;
	public CustomProgram getFilterCustomProgrma() {

		return mFilterCustomProgram;
	}

	/**
	 * Fails before any buffer or program setup when the Rational is missing or invalid; the
	 * message adds its colon-separated form when one was given.
	 */
	public VPLRender(Activity mainActivity, int  mAspectRatio_w, int mAspectRatio_h, String mFileP,Rational r) throws Exception {
		if(r == null || !r.isValid()){
			throw new Exception("Rational is invalid." + (r == null ? "" : r.toColonSeparatedString()));
		}
		
		// Here UV (0,0) sits at the bottom-left corner (-1,-1), whereas in mVerticesData (0,0)
		// sits at the top-left (-1,1); this buffer goes only to CustomProgram, without indices.
		float[] mVerticesDataCustom = { 
				// X, Y, Z, U, V
			 -1.0f,-1.0f, 0,  0.f, 0.f,
			 1.0f, -1.0f, 0,  1.f, 0.f,
			 -1.0f,  1.0f, 0,  0.f, 1.f,
			 1.0f,  1.0f, 0,  1.f, 1.f,
		};
		// Two triangles, 0-1-2 and 0-2-3, cover the quad formed by the four corners of
		// mVerticesData.
		final short[] mIndicesData = { 0, 1, 2, 0, 2, 3 };
		final float[] mVerticesData = {     
				// X, Y, Z, U, V     
				-1.0f, 1.0f, 0, 0.f, 0.f,    
				-1.0f, -1.0f, 0, 0.f, 1.f,    
				1.0f, -1.0f, 0, 1.f, 1.f,    
				1.0f, 1.0f, 0, 1.f, 0.f,
				};
		
		// Direct native-order buffers at 4 bytes per float and 2 per short, e.g. 20 floats give 80
		// bytes and 6 shorts give 12; position is reset to 0 after put so readers start at the
		// first element.
		mVertices = java.nio.ByteBuffer.allocateDirect(mVerticesData.length
				* 4).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();
		mVertices.put(mVerticesData).position(0);
		mIndices = java.nio.ByteBuffer
				.allocateDirect(mIndicesData.length * 2)
				.order(java.nio.ByteOrder.nativeOrder()).asShortBuffer();
		mIndices.put(mIndicesData).position(0);
		mYUVProgram = new DrawYUVProgram();
		mYUVProgram.init(this, mVertices,mIndices,r,mAspectRatio_w,mAspectRatio_h);
		// Runs after mYUVProgram.init because it only delegates to that program.
		setY4M(mFileP,r);
		mProgramNoFillter=new VPLOProgram();
		mProgramNoFillter.init(this,  mVertices,mIndices,r,false);

		mProgramFilter=new VPLOProgram();
		mProgramFilter.init(this,  mVertices,mIndices,r,true);
		android.opengl.Matrix.setIdentityM(mMVPMatrix, 0);
		android.opengl.Matrix.setIdentityM(mSTMatrixInvert, 0);
		// flip the texture vertically
		mSTMatrixInvert[5] = -mSTMatrixInvert[5];
		mSTMatrixInvert[13] = 1.0f - mSTMatrixInvert[13];
		mVerticesCustom = java.nio.ByteBuffer.allocateDirect(mVerticesDataCustom.length * 4).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();
		mVerticesCustom.put(mVerticesDataCustom).position(0);
		mFilterCustomProgram = new CustomProgram();
		mFilterCustomProgram.init(mVerticesCustom,mMVPMatrix,mSTMatrixInvert);
		
	}

	/**
	 * Field initializers run before the constructor body, so these matrices already exist when the
	 * constructor fills them.
	 */
	private FloatBuffer mVertices;
	private ShortBuffer mIndices;
	private float[] mMVPMatrix = new float[16];
	private float[] mSTMatrixInvert = new float[16];
	 
	 @Override
	 public final void onDrawFrame(javax.microedition.khronos.opengles.GL10 gl) {
         // Must run first each frame because it produces mTargetTexture, which every second-stage
         // program reads.
         mYUVProgram.doDrawFrame(gl);
		// Bind screen frame buffer and draw
         if(mFilterNewData!=null){
        	// Mode 0 draws to the default framebuffer over the full screen after clearing it; the
        	// other paths leave binding and viewport to VPLOProgram.
        	if(mFilterNewData.getRendermode()==0){
        		mFilterCustomProgram.setInputTexture(mYUVProgram.mTargetTexture);
        		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        		GLES20.glViewport(0, 0, screenWidth, screenHeight);
        		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        		mFilterCustomProgram.doDrawFrame(gl);
        		
        	}else{
        		mProgramFilter.setDrawParams(mYUVProgram.mTargetTexture,screenWidth,screenHeight);
        		mProgramFilter.doDrawFrame(gl);
        	}
         }else{
        	 
        	 mProgramNoFillter.setDrawParams(mYUVProgram.mTargetTexture,screenWidth,screenHeight);
        	 mProgramNoFillter.doDrawFrame(gl);
         }
	}

	@Override
	@TargetApi(8)
	public void onSurfaceChanged(javax.microedition.khronos.opengles.GL10 gl,
			int width, int height) {
		  logger.debug("onSurfaceChanged()");
		// Kept for the per-frame viewport; both stay 0 until the first surface change.
		screenWidth=width;
		screenHeight=height;
		// 设置显示窗口  
		GLES20.glViewport(0, 0, width, height);
		
	}

	@Override
	public void onSurfaceCreated(
			javax.microedition.khronos.opengles.GL10 gl,
			EGLConfig config) {
		  // Shaders are loaded here because a GL context exists on this callback; the two
		  // VPLOPrograms share the vertex shader and differ only in fragment shader.
		  mYUVProgram.load();
          mYUVProgram.doSurfaceCreated(gl, config);
          mProgramNoFillter.load(R.raw.v_simple,
					R.raw.f_convert);
          mProgramNoFillter.doSurfaceCreated(gl, config);
          mProgramFilter.load(R.raw.v_simple,
					R.raw.f_convert_new);
          mProgramFilter.doSurfaceCreated(gl, config);
          // Clears to red with zero alpha.
          GLES20.glClearColor(1.0f, 0.0f, 0.0f, 0.0f);

	}
	/**
	 * Reaches the three second-stage programs but not the YUV program.
	 */
	public void setMediaParams(long duration, long currentPostion){
		 mProgramFilter.setMediaParams(duration, currentPostion);
		 mProgramNoFillter.setMediaParams(duration, currentPostion);
		 mFilterCustomProgram.setMediaParams(duration, currentPostion);
	}
	
	public void release(){
		mYUVProgram.release();
	}
	public void setY4M(String asset,Rational r) throws Exception {
		 mYUVProgram.setY4M(asset,r);
	}

	public void setAllTime(long time) {
		mYUVProgram.setAllTime(time);
	}
	
	public void setMediaPlayListener(MediaPlayListener lis){
		mYUVProgram.setMediaPlayListener(lis);
	}
	/**
	 * Read by MediaPlayerManager when playback stops.
	 */
	public int getFPSIndex() {
		return mYUVProgram.mfpsIndex;
	}
	public void reset() {
		mYUVProgram.reset();
	
	}
	public void setNormal() {
		mProgramFilter.setNormal();
		mProgramNoFillter.setNormal();
	}
	public void startRender() {
		mYUVProgram.startRender();
	}
	/**
	 * Also clears the custom program, when present, so its state does not carry into the next
	 * start.
	 */
	public void stopRender() {
		mYUVProgram.stopRender();
		if (null != mFilterCustomProgram) {
			mFilterCustomProgram.clean();
		}
	}
	public void closeRender() {
		mYUVProgram.closeRender();
		
	}
	public boolean isReset() {
		return mYUVProgram.isReset();
	}
	public boolean isStarting() {
		return mYUVProgram.isStarting();
	}
	/**
	 * Get the Uri of the frame at the given index.
	 * 
	 * @param pFrameIndex
	 *            The zero-based index of the frame to return
	 * @return The Uri for the given frame
	 */
	public Uri getFrameAt(int pFrameIndex){
		return mYUVProgram.getFrameAt(pFrameIndex);
	}
	/**
	 * Stores the filter used by onDrawFrame and applies the same null and render-mode test, so
	 * parameters go to the program that will draw.
	 */
	public void doFilterVideo(int mID, String fragment_shader_video, boolean mFrameOn, String frameData, float[] colormatrixarry, int mColormatrix, String[] units, int indextime, FilterNewData filter_new) {
		mFilterNewData=filter_new;
		if(filter_new!=null){
		  if(filter_new.getRendermode()==0){
			  mFilterCustomProgram.doFilterVideo(mID,fragment_shader_video,mFrameOn,frameData,colormatrixarry,mColormatrix,units, indextime, filter_new);
		  }else{
			  mProgramFilter.doFilterVideo(mID,fragment_shader_video,mFrameOn,frameData,colormatrixarry,mColormatrix,units, indextime, filter_new);
		  }
		}else{
			  mProgramNoFillter.doFilterVideo(mID,fragment_shader_video,mFrameOn,frameData,colormatrixarry,mColormatrix,units, indextime, filter_new);
		}
		
	}
   /**
    * Stored here and passed only to CustomProgram, the one program that takes this callback.
    */
   public void setPlayCallbace(SpeedControlCallback mPlayCallbaceTimeStape) {
	   mPlayCallback=mPlayCallbaceTimeStape;
		if(mFilterCustomProgram!=null)mFilterCustomProgram.setPlayCallback(mPlayCallbaceTimeStape);
	}
	
	
}
