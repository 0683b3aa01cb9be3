/*
 * Renders one video frame through a shader program that can add a filter texture, a color matrix,
 * a photo-frame overlay and a logo from VideoLogoHelper. init creates the vertex and logo helpers,
 * and initFields then looks up the uniform handles in the linked program. doFilterVideo loads or
 * swaps textures and stores the settings, and doDrawFrame binds everything and draws a four-vertex
 * triangle strip. The mode, frame and color-matrix fields are written by doFilterVideo and read on
 * each draw, and the frame list advances only after hasAvailableNewFrame(true). Texture loading
 * and deletion call GLES20, so these methods need a thread with a current GL context.
 */
package com.zalrano.video.opengl.imp;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.zalrano.camera.video.play.GLHelper;
import com.zalrano.camera.video.play.TextureHelper;
import com.zalrano.library.standard.FilterNewData;
import com.zalrano.video.opengl.AbstractProgram;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
public class Mp4FilterOldProgram extends AbstractProgram {
	
	private int maPositionHandle;
	private int maTextureHandle;
	private int muMVPMatrixHandle;
	private int muSTMatrixHandle;
	
	private int maPositionHandle2;
	private int maTextureHandle2;
	private int muMVPMatrixHandle2;
	private int muSTMatrixHandle2;
	
	
	public VSimpleShader mVSimpleShader;
	private int mProgramObject;
	

	/**
	 * Texture id bound to unit 0 as sTexture on each draw; set through setInputTexture.
	 */
	private int mTargetTexture;

	private int sTextureHandle;

	// mode filter
	private int sTextureLoc;

	/**
	 * GL id of the filter texture loaded from the skin url; bound to unit 1 only while mMode is
	 * above 100.
	 */
	private int sTextureData;

	// photo frame
	private int fTextureLoc;

	/**
	 * Single frame-overlay texture, used when no list of two or more frame urls is given.
	 */
	private int fTextureData;
	/**
	 * Frame-overlay textures cycled by selectNewFrame; null when no list is loaded or a load
	 * failed.
	 */
	private int[] fTextureDatas;

	/**
	 * 4x4 color matrix, identity until doFilterVideo copies 16 floats into it with a positive pass
	 * value.
	 */
	private float[] mColormatrix = new float[] { 
			1.0f, 0.0f , 0.0f , 0.0f, 
			0.0f, 1.0f , 0.0f , 0.0f, 
			0.0f, 0.0f , 1.0f , 0.0f, 
			0.0f, 0.0f , 0.0f , 1.0f };

	private boolean updateSurface = false;
	/**
	 * Set by hasAvailableNewFrame and cleared by selectNewFrame, so the frame list is checked at
	 * most once per reported video frame.
	 */
	private boolean availableNewFrame = false;

	private SurfaceTexture mSurface;
	/**
	 * Skin id sent as nMode; values above 100 also bind the filter texture.
	 */
	private int mMode = 100;
	private int mModeLoc;
	private int mFrameLoc;
	/**
	 * Skin id whose texture is currently loaded; reset to 0 when skin 0 is chosen so that the next
	 * non-zero skin reloads.
	 */
	private int mLastMode = 0;
	private int mOutputLoc = 0;
	private int mColormatrixpass = 0;
	private int mColormatrixpassLoc = 0;
	private int mColormatrixLoc = 0;
	private int mPhotoFrame = 0;
	
	private VideoLogoHelper mLogoHelper;
	
    /**
     * True only while the frame textures loaded with ids above 0; deleteOldTextures acts only when
     * it is set.
     */
    private boolean bFrameTexturLoaded = false;
    
    /**
     * Time of the last frame-list step, in milliseconds.
     */
    long startMs = System.currentTimeMillis();
    int selectFrmaeIndex = 0;

    int mFrameCount = 0;
    /**
     * Minimum milliseconds between frame-list steps, taken from appearRate.
     */
    int mFrameRate = 200;
    String[] mFrames = null;
	
	/**
	 * Must run before initFields, which dereferences the vertex and logo helpers created here.
	 * setMatrix copies the first 16 floats of each matrix, so both need at least 16 entries.
	 */
	public void init(FloatBuffer mVertices, float[] matrix, float[] matrix2 ) {
		mLogoHelper = new VideoLogoHelper();
		mVSimpleShader = new VSimpleShader();

		mVSimpleShader.setMatrix(matrix, matrix2);
		mVSimpleShader.setVertices(mVertices);

	}
	
    public void setInputTexture(int targetTexture) {
    	mTargetTexture = targetTexture;
    }
    
    public void setMediaParams(long mediaLength, long currentPosition) {
    	mLogoHelper.setMediaParams(mediaLength, currentPosition);
    }
	
    private void deleteOldTextures() {
        // Deletes both the single frame texture and the frame list, then zeroes them so that a
        // later call does not delete the same ids again.
        if (bFrameTexturLoaded) {
            bFrameTexturLoaded = false;
            if (fTextureData != 0) {
                int[] textures = new int[]{fTextureData};
                GLES20.glDeleteTextures(1, textures, 0);
                fTextureData = 0;
            }
            if (fTextureDatas != null && fTextureDatas.length > 0) {
                int[] textures = new int[fTextureDatas.length];
                System.arraycopy(fTextureDatas, 0, textures, 0, fTextureDatas.length);
                GLES20.glDeleteTextures(textures.length, textures, 0);
                fTextureDatas = null;
            }
        }
    }
    
	public void hasAvailableNewFrame(boolean status) {
		availableNewFrame = status;
	}
	
	/*
	 * Advances to the next frame texture once the frame interval has passed,
	 * but only when a new video frame is available.
	 */
	private int selectNewFrame() {
	    // Without a new video frame the index is held, so a paused video keeps the same overlay.
	    if (!availableNewFrame) {
            return selectFrmaeIndex;
        }
	    long currentMs = System.currentTimeMillis();
        // Example with mFrameRate 200 and three frames: at index 2, a call 250 ms after startMs
        // resets startMs and steps the index to 3, which wraps to 0.
        if ((currentMs - startMs) >= mFrameRate) {
            startMs = currentMs;
            selectFrmaeIndex++;

            if (selectFrmaeIndex >= fTextureDatas.length) {
                selectFrmaeIndex = 0;
            }
        }
        availableNewFrame = false;
        return selectFrmaeIndex;
	}

	/**
	 * Only forgets the filter and frame texture ids; no GL texture is deleted here, and the mode
	 * and loaded flags keep their values.
	 */
	public void clean() {
		sTextureData = 0;
		fTextureData = 0;
		fTextureDatas = null;

	}
	
	public void doFilterVideo(int sid, String skinUrl, boolean photoFrame,
			String frameUrl, float[] colorMatrix, int colorMatrixPass, String[] frameUrls, int appearRate,FilterNewData filterNewData) {
		
		
	    mMode = sid;
	    if(photoFrame) {
	    	mPhotoFrame = 1;
	    } else {
	    	mPhotoFrame = 0;
	    }
	    
	    mFrameRate = appearRate;
	    
        // Resetting mLastMode makes the next non-zero skin load its texture again, even if it
        // equals the previous one.
        if (sid == 0) {
            mLastMode = 0;
        }
        
        // The texture loads only on a skin change. Example: 105 then 105 loads once, while 105, 0,
        // 105 loads twice. Skins 1 to 100 change only nMode.
        if (mMode != 0 && mLastMode != mMode) {
            int[] filtertextures = new int[] { sTextureData };
            if (mMode > 100) {
                sTextureData = TextureHelper.loadTexture(skinUrl);
                // The new texture is loaded before the old id is deleted, and the old id is
                // deleted only if it was non-zero.
                if (filtertextures[0] != 0) GLES20.glDeleteTextures(1, filtertextures, 0);
            }
            mLastMode = mMode;
        }
        
        // With a pass value of 0 or less, the stored matrix is kept but the shader is told not to
        // apply it.
        if(colorMatrixPass > 0) {
            System.arraycopy(colorMatrix, 0, mColormatrix, 0, 16);
        }
        mColormatrixpass = colorMatrixPass;
        
        
        if(photoFrame) {
            // Existing frame textures are released before any new load, so a failed load leaves no
            // overlay.
            deleteOldTextures();
            // A list needs at least two urls; a one-entry list falls through to the single
            // frameUrl branch.
            if (frameUrls != null && frameUrls.length > 1) {
                fTextureDatas = new int[frameUrls.length];
                for (int i = 0; i < frameUrls.length; i++) {
                    fTextureDatas[i] = TextureHelper.loadTexture(frameUrls[i]);
                    // An id of 0 or below counts as a failed load: the list is dropped and the
                    // overlay is turned off for this call.
                    if (fTextureDatas[i] <= 0) {
                        bFrameTexturLoaded = false;
                        fTextureDatas = null;
                        mPhotoFrame = 0;
                        break;
                    }
                    bFrameTexturLoaded = true;
                }
                // Restarting the clock and the index shows the first frame of a new list for a
                // full interval.
                startMs = System.currentTimeMillis();
                selectFrmaeIndex = 0;
            } else if(frameUrl != null) {
                fTextureData = TextureHelper.loadTexture(frameUrl);
                if(fTextureData > 0) {
                    bFrameTexturLoaded = true;
                } else {
                    bFrameTexturLoaded = false;
                    mPhotoFrame = 0;
                }
            } else {
                mPhotoFrame = 0;
            }
        }
	}

	@Override
	public void doDrawFrame(GL10 gl) {
		
		GLES20.glUseProgram(getProgram());
		checkGlError("glUseProgram");
		
		// Unit 0 carries the video texture, unit 1 the filter texture and unit 2 the frame
		// overlay, and each sampler uniform is set to match.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTargetTexture);
		GLES20.glUniform1i(sTextureHandle, 0);
		
		if(mMode > 100) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sTextureData);
			GLES20.glUniform1i(sTextureLoc, 1);
		}
		
        // The list takes priority over the single frame texture; if neither is present, nothing is
        // bound to unit 2.
        if (mPhotoFrame > 0 && bFrameTexturLoaded) {
            if (fTextureDatas != null && fTextureDatas.length > 0) {
                try {
                    selectFrmaeIndex = selectNewFrame();  //prepare texture
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
                            fTextureDatas[selectFrmaeIndex]);
                    GLES20.glUniform1i(fTextureLoc, 2);
                } catch (ArrayIndexOutOfBoundsException aiobex) {
                    aiobex.printStackTrace();
                }
            } else if (fTextureData != 0) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fTextureData);
                GLES20.glUniform1i(fTextureLoc, 2);
            }
        }
        
        // The logo helper's doDrawFrame runs here, before the mode and frame uniforms are set.
        mLogoHelper.setDrawParams(6);
		mLogoHelper.doDrawFrame(null);
		checkGlError("Setting video logo. Error occurs !");
		
		GLES20.glUniform1i(mModeLoc, mMode);
		GLES20.glUniform1i(mOutputLoc, mOutput);
		GLES20.glUniform1i(mFrameLoc, mPhotoFrame);
		GLES20.glUniform1i(mColormatrixpassLoc, mColormatrixpass);

		// The matrix uniform is uploaded only when a pass is requested; otherwise the program
		// keeps whatever value it held.
		if(mColormatrixpass > 0) {
			FloatBuffer colorbuffer = FloatBuffer.wrap(mColormatrix); 
			GLES20.glUniformMatrix4fv(mColormatrixLoc,1,false,colorbuffer); 
		}
		
		// The vertex helper's attribute pointers and matrices must be set before glDrawArrays
		// draws the four-vertex strip.
		mVSimpleShader.doDrawFrame(gl);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		
		// glFinish blocks until the GL commands above have completed.
		GLES20.glFinish();

	}

	@Override
	protected void initFields() {
		
		// initVertexMatrix throws a RuntimeException if the program lacks the pmatrix or tmatrix
		// uniform.
		mVSimpleShader.initFields(getProgram());
		mVSimpleShader.initVertexMatrix(getProgram(), "pmatrix", "tmatrix");
		
		sTextureHandle = GLHelper.getHandle(getProgram(), "sTexture");
		
		sTextureLoc = GLHelper.getHandle(getProgram(), "s_texture");
		fTextureLoc = GLHelper.getHandle(getProgram(), "f_texture");
		mOutputLoc = GLHelper.getHandle(getProgram(), "nOutput");

		mModeLoc = GLHelper.getHandle(getProgram(), "nMode");
		mFrameLoc = GLHelper.getHandle(getProgram(), "nFrame");
		mColormatrixLoc = GLHelper.getHandle(getProgram(), "m_colorMatrix");
		mColormatrixpassLoc = GLHelper.getHandle(getProgram(), "colorMatrixPass");
		
		mLogoHelper.initFields(getProgram());
		
	}
	


}
