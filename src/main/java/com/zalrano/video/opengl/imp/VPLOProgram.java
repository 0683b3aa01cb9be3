/*
 * Draws a video texture to the default framebuffer at screen size, combining a filter texture, up
 * to two extra blend textures from FilterNewData, a color matrix, a photo-frame overlay and a
 * logo. The constructor creates the logo helper, init stores the vertex and index buffers and
 * creates the vertex helper, initFields resolves the uniform handles, and setDrawParams supplies
 * the input texture and viewport size. doFilterVideo loads textures and records settings, and
 * doDrawFrame then calls drawProgram to bind all textures and uniforms before issuing an indexed
 * draw of six indices. Whether a draw happens at all depends on the hasFilter flag given to init
 * and on whether the last doFilterVideo call passed filter data.
 */
package com.zalrano.video.opengl.imp;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.google.libvpx.Rational;
import com.zalrano.camera.video.play.GLHelper;
import com.zalrano.camera.video.play.TextureHelper;
import com.zalrano.camera.video.play.VPLRender;
import com.zalrano.library.standard.FilterNewData;
import com.zalrano.util.Logger;
import com.zalrano.video.opengl.AbstractProgram;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
public class VPLOProgram extends AbstractProgram {
    private static final String TAG = VPLOProgram.class.getSimpleName();
	/**
	 * Created in init with vertex data only. No matrices are set and initFields does not look up
	 * the matrix uniforms, so the vertex helper skips both matrix uploads.
	 */
	public VSimpleShader mVSimpleShader;
	private int mProgramObject;
	private int mModeLoc;
	private int mOutputLoc = 0;
	private int mPhotoFrameLoc = 0;

	private int baseTextureLoc;
	private int texture2Loc;
	private int texture3Loc;
	private int fTextureLoc;
	private int sTextureLoc;
	
	/**
	 * GL ids of the second and third blend textures from FilterNewData, bound to units 3 and 5.
	 */
	private int texture2;
	private int texture3;
	
	/**
	 * Sent as the isandroid uniform whenever filter data is present; always 0.
	 */
	final private int isAndroid = 0;

	private int isAndroidLoc;
	private int modeLoc;

	private int opacity1Loc;

	private int opacity2Loc;
	public FloatBuffer mVertices;
	public ShortBuffer mIndices;
	private int mTargetTexture;

	private int screenWidth;

	private int screenHeight;

	// photo frame
	private int fTextureData = 0;
    private boolean bFrameTexturLoaded = false;
    private int[] fTextureDatas = null;
	
	/**
	 * Skin id sent as nMode; values above 100 load the s_texture texture.
	 */
	private int mMode = 0;
	private int mLastMode = 0;

    private int mPhotoFrame = 0;
    
    private float[] mColormatrix = new float[] { 
	        1.0f, 0.0f , 0.0f , 0.0f, 
	        0.0f, 1.0f , 0.0f , 0.0f, 
	        0.0f, 0.0f , 1.0f , 0.0f, 
	        0.0f, 0.0f , 0.0f , 1.0f 
    };
    private int mColormatrixpass = 0;
    private int mColormatrixLoc = 0;
    
    /**
     * Minimum milliseconds between frame-list steps; doFilterVideo does not assign it, so it stays
     * 200.
     */
    private int mFrameRate = 200;
    long startMs = System.currentTimeMillis();
    private int sTextureData = 0;
    private int mColormatrixpassLoc = 0;
    
    /**
     * Checked in selectNewFrame; only a VPLRender instance can hold the frame index.
     */
    private Object mRender;
    
    /**
     * When true, doDrawFrame draws only with filter data; when false, it draws only without it.
     */
    private boolean bHasFilter;
    private FilterNewData filterData;
    private VideoLogoHelper mLogoHelper;
    
    public void setMediaParams(long mediaLength, long currentPosition) {
    	mLogoHelper.setMediaParams(mediaLength, currentPosition);
    }
	/**
	 * ratio is not kept. mRender may be null, in which case frame steps depend only on time.
	 */
	public void init(Object render, FloatBuffer mVertices, ShortBuffer mIndices, Rational ratio, boolean hasFilter) {
	    bHasFilter = hasFilter;
		mRender = render;
		this.mVertices = mVertices;
		this.mIndices = mIndices;
		
		mVSimpleShader = new VSimpleShader();
		mVSimpleShader.setVertices(mVertices);
		
	}
	
	
    public void doFilterVideo(int skinId, String skinUrl, boolean applyFrame,
            String frameUrl, float[] colorMatrix, int colorMatrixPass, String[] frameUrls, int appearRate,FilterNewData newdata) {
    		Logger.debug(TAG,"onSurfaceCreate()\t\t-- doFilter:" + skinUrl+" | filter new:"+(newdata==null? "null":(newdata.getTexture1()+"|"+newdata.getRendermode())));
            mMode = skinId;
            if(skinId == 0) {
            	mLastMode = 0;
            }
            
            // The overlay flag starts from the previously loaded state and is updated below if a
            // new frame load is requested.
            if(applyFrame && bFrameTexturLoaded) {
            	mPhotoFrame = 1;
            } else {
            	mPhotoFrame = 0;
            }
            
            // Filter data replaces the previous value on each call, including with null, and that
            // decides whether doDrawFrame draws.
            filterData = newdata;
            if(filterData != null){
            	// Same change check as the skin-url path, with texture1 in place of the skin url.
            	// Example: skin 105 then 105 loads once, while 105, 0, 105 loads again.
            	if (mMode != 0 && mLastMode != mMode) {
            		int[] filtertextures = new int[] { sTextureData };
            		if (mMode > 100) {
            			sTextureData = TextureHelper.loadTexture(filterData.getTexture1());
            			// The new id is loaded before the old one is deleted, and the old one is
            			// deleted only if it is non-zero.
            			if (filtertextures[0] != 0) GLES20.glDeleteTextures(1, filtertextures, 0);
            			// texture2 and texture3 are reloaded only when their url is non-empty;
            			// otherwise the previous id stays bound.
            			if(!TextUtils.isEmpty(filterData.getTexture2())){
            				int[] temp = new int[]{texture2};
            				texture2 = TextureHelper.loadTexture(filterData.getTexture2());
            				if (temp[0] != 0) GLES20.glDeleteTextures(1, temp, 0);
            			}
            			if(!TextUtils.isEmpty(filterData.getTexture3())){
            				int[] temp3 = new int[]{texture3};
            				texture3 = TextureHelper.loadTexture(filterData.getTexture3());
            				if (temp3[0] != 0) GLES20.glDeleteTextures(1, temp3, 0);
            			}
            		}
            		mLastMode = mMode;
            	}
            }else{
            	if (mMode != 0 && mLastMode != mMode) {
            		int[] filtertextures = new int[] { sTextureData };
            		if (mMode > 100) {
            			sTextureData = TextureHelper.loadTexture(skinUrl);
            			if (filtertextures != null && filtertextures[0] != 0) {
            	
            				GLES20.glDeleteTextures(1, filtertextures, 0);
            			}
            		}
            		mLastMode = mMode;
            	}
            }
            
            if(colorMatrixPass > 0) {
                System.arraycopy(colorMatrix, 0, mColormatrix, 0, 16);
            }
            mColormatrixpass = colorMatrixPass;
            
            if (applyFrame) {
                // Releases any loaded frame textures first, so a failed load leaves the overlay
                // off.
                deleteOldTextures();
                // One url is enough for the list path here; the single frameUrl branch is used
                // only when the list is null or empty.
                if (frameUrls != null && frameUrls.length > 0) {
                    fTextureDatas = new int[frameUrls.length];
                    for (int i = 0; i < frameUrls.length; i++) {
                        fTextureDatas[i] = TextureHelper.loadTexture(frameUrls[i]);
                        // An id of 0 or below drops the list and turns the overlay off.
                        if (fTextureDatas[i] <= 0) {
                            bFrameTexturLoaded = false;
                            fTextureDatas = null;
                            mPhotoFrame = 0;
                            break;
                        }
                        bFrameTexturLoaded = true;
                        mPhotoFrame = 1;
                    }
                    startMs = System.currentTimeMillis();
                    selectFrmaeIndex = 0;
                } else if(frameUrl != null) {
                    fTextureData = TextureHelper.loadTexture(frameUrl);
                    if(fTextureData > 0) {
                        bFrameTexturLoaded = true;
                        mPhotoFrame = 1;
                    } else {
                        bFrameTexturLoaded = false;
                        mPhotoFrame = 0;
                    }
                } else {
                    mPhotoFrame = 0;
                }
            }
   }
    
 
    /**
     * Acts only while bFrameTexturLoaded is set, and zeroes the fields so the same ids are not
     * deleted twice.
     */
    private void deleteOldTextures() {

        if (bFrameTexturLoaded) {
            bFrameTexturLoaded = false;
            if (fTextureData != 0) {
                final int[] textures = new int[] { fTextureData };
                GLES20.glDeleteTextures(1, textures, 0);
                fTextureData = 0;
            }
            if (fTextureDatas != null && fTextureDatas.length > 0) {
                final int[] textures2 = new int[fTextureDatas.length];
                System.arraycopy(fTextureDatas, 0, textures2, 0, fTextureDatas.length);
                GLES20.glDeleteTextures(textures2.length, textures2, 0);
                fTextureDatas = null;
            }
        }
    }

	

	public VPLOProgram() {
		mPhotoFrame = 0;
		mColormatrixpass = 0;
		
		sTextureData = 0;
		mLogoHelper = new VideoLogoHelper();
		
	}

	/**
	 * Must be called before drawing: the viewport uses these sizes, and unit 4 binds mTarget.
	 */
	public void setDrawParams(int mTarget, int screenWidth, int screenHeight) {
		mTargetTexture = mTarget;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	protected void drawProgram() {
		// Draws to the default framebuffer and clears the color buffer each time, so earlier
		// window contents are replaced.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		// Set the viewport (display area) to cover the entire window
		GLES20.glViewport(0, 0, screenWidth, screenHeight);
		
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		// Select the program

		GLES20.glUseProgram(mProgramObject);

		// The program must be in use before the vertex helper sets the attribute pointers.
		mVSimpleShader.doDrawFrame(null);

		// Units used: 4 for the video texture, 1 for s_texture, 2 for the frame overlay, 3 for
		// texture2 and 5 for texture3.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTargetTexture);
		GLES20.glUniform1i(baseTextureLoc, 4);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		// s_texture is bound even when mMode is 100 or less, so sTextureData is then 0 or a
		// texture from an earlier skin.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sTextureData);
		GLES20.glUniform1i(sTextureLoc, 1);


		if (mPhotoFrame > 0 && bFrameTexturLoaded) {
            // The list path needs at least one frame id. Otherwise the single frame id is
            // used when it is non-zero.
            if (fTextureDatas != null && fTextureDatas.length > 0) {
                try {
 
                    int frameIndex = selectNewFrame(); // prepare texture
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
                            fTextureDatas[frameIndex]);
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
		

		GLES20.glUniform1i(mModeLoc, mMode);
		GLES20.glUniform1i(mOutputLoc, mOutput);
		GLES20.glUniform1i(mPhotoFrameLoc, mPhotoFrame);
		GLES20.glUniform1i(mColormatrixpassLoc, mColormatrixpass);
		if(mColormatrixpass > 0) {
			FloatBuffer colorbuffer = FloatBuffer.wrap(mColormatrix); 
			GLES20.glUniformMatrix4fv(mColormatrixLoc,1,false,colorbuffer); 
		}

		
		
		// Blend-mode uniforms and extra textures are set only when filter data is present;
		// otherwise they keep their last values in the program.
		if (filterData != null) {
			
			GLES20.glUniform1i(isAndroidLoc, isAndroid);
			GLES20.glUniform1i(modeLoc, filterData.getRendermode());
			GLES20.glUniform1f(opacity1Loc, filterData.getOpacity1());
			GLES20.glUniform1f(opacity2Loc, filterData.getOpacity2());
			
			if(!TextUtils.isEmpty(filterData.getTexture2())){
				
				GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2);
				GLES20.glUniform1i(texture2Loc, 3);
			}
			if(!TextUtils.isEmpty(filterData.getTexture3())){
				
				GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture3);
				GLES20.glUniform1i(texture3Loc, 5);
			}

			
		}

	}
	/**
	 * If the renderer is a VPLRender that is not starting, the index is held; any other renderer,
	 * or null, steps on time alone. Example with the 200 ms default and two frames: index 1 steps
	 * to 2 after 200 ms and wraps to 0.
	 */
	protected int selectNewFrame() {
	    if (mRender != null && mRender instanceof VPLRender) {
	        VPLRender render = (VPLRender) mRender;
	        if (!render.isStarting()) {
	            return selectFrmaeIndex;
	        }
        }
        long currentMs = System.currentTimeMillis();
        if ((currentMs - startMs) >= mFrameRate) {
            startMs = currentMs;
            selectFrmaeIndex++;

            if (selectFrmaeIndex >= fTextureDatas.length) {
                selectFrmaeIndex = 0;
            }
        }
        return selectFrmaeIndex;
    }
    private int selectFrmaeIndex  = 0;

	/**
	 * Only mMode changes. mLastMode keeps the old skin, so choosing that skin again does not
	 * reload it, and sTextureData still holds it.
	 */
	public void setNormal() {
		mMode = 0;
		
	}

	@Override
	public void doDrawFrame(GL10 gl) {
	    /* draw only when the presence of filter data matches the filter setting */
	    if (bHasFilter ? filterData != null : filterData == null) {
	        drawProgram();
	        mLogoHelper.setDrawParams(6);
	        mLogoHelper.doDrawFrame(gl);
	        // Framebuffer 0 is bound again after the logo helper runs, so the indexed draw goes to
	        // the default framebuffer.
	        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	        // Six unsigned-short indices from mIndices form two triangles.
	        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, mIndices);
	    }
	}

	@Override
	protected void initFields() {

		// mProgramObject is cached here and used by drawProgram, so initFields must run before any
		// draw.
		mProgramObject = getProgram();

		mVSimpleShader.initFields(getProgram());

		mModeLoc = GLHelper.getHandle(mProgramObject, "nMode");
		mOutputLoc = GLHelper.getHandle(mProgramObject, "nOutput");
		baseTextureLoc = GLHelper.getHandle(mProgramObject, "base_texture");

		fTextureLoc = GLHelper.getHandle(mProgramObject, "f_texture");
		mPhotoFrameLoc = GLHelper.getHandle(mProgramObject, "nFrame");
		mColormatrixLoc = GLHelper.getHandle(mProgramObject, "m_colorMatrix"); 
		mColormatrixpassLoc = GLHelper.getHandle(mProgramObject, "colorMatrixPass");
		
		isAndroidLoc = GLHelper.getHandle(mProgramObject, "isandroid");

		modeLoc = GLHelper.getHandle(mProgramObject, "rendermode");

		opacity1Loc = GLHelper.getHandle(mProgramObject, "opacity1");

		opacity2Loc = GLHelper.getHandle(mProgramObject, "opacity2");

		sTextureLoc = GLHelper.getHandle(mProgramObject, "s_texture");
		texture2Loc = GLHelper.getHandle(mProgramObject, "texture2");
		texture3Loc = GLHelper.getHandle(mProgramObject, "texture3");

		checkGlError(" VPLO Program initFields");
		mLogoHelper.initFields(mProgramObject);
	}
}
