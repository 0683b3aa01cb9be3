/*
 * Draws a video frame through a filter shader that can be swapped at run time. doFilterVideo
 * rebuilds the program and reloads up to five extra textures only when the filter id differs from
 * mMode. clean sets mMode to 100, so the next call with any other id rebuilds. Each doDrawFrame
 * binds the base, video, filter and sticker textures to fixed texture units, uploads the present
 * time, then lets the logo and vertex helpers set their state before drawing a four-vertex strip.
 * init must run first because initFields and doDrawFrame use the helpers it creates, and
 * doFilterVideo must run before drawing because doDrawFrame reads filterData.
 */
package com.zalrano.video.opengl.imp;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.zalrano.activity.R;
import com.zalrano.camera.video.play.GLHelper;
import com.zalrano.camera.video.play.TextureHelper;
import com.zalrano.library.standard.FilterNewData;
import com.zalrano.utils.Logger;
import com.zalrano.video.movieplay.SpeedControlCallback;
import com.zalrano.video.opengl.AbstractProgram;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
public class CustomProgram extends AbstractProgram {
    private static final String TAG = CustomProgram.class.getSimpleName();
    private int texturebase;
    private int texturevideo;
    private int hastextureextract = 0;
    private int texturevideoExtract;
    private int texture1, texture2, texture3, texture4, texture5;
    /**
     * Fields ending in Loc, and hastexturesticker, texturesticker and nOutput, hold handles read
     * in initFields, not texture ids or flags.
     */
    private int texturebaseLoc;
    private int texturevideoLoc;
    private int hastextureextractLoc;
    private int texturevideoExtractLoc;
    private int texture1Loc, texture2Loc, texture3Loc, texture4Loc, texture5Loc;
    /**  文件标记位置 */
    private int hastexturesticker;
    private int texturesticker;
    private int mOutputLoc;
    private int opacity1Loc;
    private int opacity2Loc;
    /**
     * Handle that receives mOutput on every draw.
     */
    private int nOutput;
    /**
     * file current time ;
     */
    private int timepresentLoc;
    VideoLogoHelper mLogoHelperNew;
    private SpeedControlCallback mCallback;
    /**
     * Holds the media position from setMediaParams; during a draw it is replaced in the shader by
     * the callback time whenever a callback is set.
     */
    private float timepresent = 0.000f;
    private float opacity1 = 1.0f;
    private float opacity2 = 1.0f;
    /**
     * Id of the filter whose program is built now; it starts at 0, so a first doFilterVideo call
     * with id 0 builds nothing.
     */
    private int mMode = 0;
    private FilterNewData filterData;
    /**
     * Compared by reference in doDrawFrame, so a new File for the same path still reloads the
     * texture.
     */
    private File mCurrentWaterFile;
    private Bitmap mCurrentWaterMark;
    private int mWaterTexture;
    private boolean bEnabelExtractVideo = false;
    private float fromtime_extractvideo = 0.0f;
    private float totime_extractvideo = 0.0f;
    private float life_extractvideo = 0.0f;

    public int getFilterID() {
        return mMode;
    }

    public void setFilterID(int id) {
        mMode = id;
    }

    /**
     * Must run before doFilterVideo, because setupProgram calls initFields, which uses both
     * helpers made here.
     */
    public void init(FloatBuffer vertices, float[] pmatrix, float[] tmatrix) {
        mLogoHelperNew = new VideoLogoHelper();
        mVSimpleShader = new VSimpleShader();
        mVSimpleShader.setMatrix(pmatrix, tmatrix);
        mVSimpleShader.setVertices(vertices);
    }

    public void setPlayCallback(SpeedControlCallback callback) {
        mCallback = callback;
    }

    public void setInputTexture(int texture) {
        texturebase = texture;
    }

    public void setVideoRenderTexture(int texture) {
        texturevideo = texture;
    }

    public void setVideoExtractTexture(int texture) {
        texturevideoExtract = texture;
    }

    public void setMediaParams(long mediaLength, long currentPosition) {
        mLogoHelperNew.setMediaParams(mediaLength, currentPosition);
        // The long is widened to float, so positions above 2^24 lose precision; for example
        // 16,777,217 is stored as 16,777,216.
        timepresent = currentPosition;
    }

    public void clean() {
        // Any id other than 100 now differs from mMode, so the next doFilterVideo rebuilds. Only
        // the stored ids are zeroed here, and the filter textures and program are kept.
        mMode = 100;
        texturebase = 0;
        texturevideo = 0;
        texturevideoExtract = 0;
        timepresent = 0.0f;
    }

    @Override
    public void load(String vertextSrc, String fragmentSrc) {
        super.load(vertextSrc, fragmentSrc);
        Logger.error(TAG, "vertextSrc -> \n" + vertextSrc);
        Logger.error(TAG, "fragmentSrc -> \n" + fragmentSrc);
    }

    public void doFilterVideo(
            int mID,
            String filterfile,
            boolean bframeon,
            String framefile,
            float[] colormatrix,
            int colormatrixpass,
            String[] frames,
            int framerate,
            FilterNewData filterData
    ) {
        Logger.verbose(TAG, "doFilterVideo -> " + mID);
        this.filterData = filterData;
        // A repeated id skips the rebuild, so new shader or texture paths in filterData take
        // effect only after the id changes.
        if (mMode != mID) {
            String vShader;
            if (TextUtils.isEmpty(filterData.getVertexShader())) {
                vShader = GLHelper.loadShaderFromRawRes(R.raw.vshader);
            } else {
                vShader = filterData.getVertexShader();
            }
            // If the fragment source is empty, load keeps the previous pair, and setupProgram
            // rebuilds from that.
            load(
                    vShader,
                    filterData.getFragmentShader()
            );
            /**
             * load the shader .
             */
            setupProgram();
            // Set only after setupProgram returns, so if the build throws, the old id stays and
            // the next call tries again.
            mMode = mID;
            if (!TextUtils.isEmpty(filterData.getTexture1())) {
                // The old texture is deleted before it is replaced. An empty path keeps whatever
                // texture an earlier filter loaded into this slot.
                if (texture1 != 0) GLES20.glDeleteTextures(1, new int[]{texture1}, 0);
                texture1 = TextureHelper.loadTexture(
                        filterData.getTexture1()
                );
            }
            if (!TextUtils.isEmpty(filterData.getTexture2())) {
                if (texture2 != 0) GLES20.glDeleteTextures(1, new int[]{texture2}, 0);
                texture2 = TextureHelper.loadTexture(
                        filterData.getTexture2()
                );
            }
            if (!TextUtils.isEmpty(filterData.getTexture3())) {
                if (texture3 != 0) GLES20.glDeleteTextures(1, new int[]{texture3}, 0);
                texture3 = TextureHelper.loadTexture(
                        filterData.getTexture3()
                );
            }
            if (!TextUtils.isEmpty(filterData.getTexture4())) {
                if (texture4 != 0) GLES20.glDeleteTextures(1, new int[]{texture4}, 0);
                texture4 = TextureHelper.loadTexture(
                        filterData.getTexture4()
                );
            }
            if (!TextUtils.isEmpty(filterData.getTexture5())) {
                if (texture5 != 0) GLES20.glDeleteTextures(1, new int[]{texture5}, 0);
                texture5 = TextureHelper.loadTexture(
                        filterData.getTexture5()
                );
            }
        }
    }

    @Override
    public void doDrawFrame(GL10 gl) {
        GLES20.glUseProgram(getProgram());
        checkGlError("glUseProgram");
        // nOutput is read from the current program, so glUseProgram must come before any uniform
        // upload.
        GLES20.glUniform1i(nOutput, this.mOutput);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturebase);
        // Each sampler uniform is given the unit its texture was bound to: base on 4, video on 1,
        // filter textures on 2, 3, 5, 6 and 7, and sticker on 8.
        GLES20.glUniform1i(texturebaseLoc, 4);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturevideo);
        GLES20.glUniform1i(texturevideoLoc, 1);
        // A filter texture is bound only when its path is set and its id is non-zero; otherwise
        // its sampler uniform is left as it was.
        if ((!TextUtils.isEmpty(filterData.getTexture1())) && texture1 != 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture1);
            GLES20.glUniform1i(texture1Loc, 2);
        }
        if (!TextUtils.isEmpty(filterData.getTexture2()) &&
                texture2 != 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2);
            GLES20.glUniform1i(texture2Loc, 3);
        }
        if ((!TextUtils.isEmpty(filterData.getTexture3())) &&
                texture3 != 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture3);
            GLES20.glUniform1i(texture3Loc, 5);
        }
        if ((!TextUtils.isEmpty(filterData.getTexture4())) &&
                texture4 != 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE6);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture4);
            GLES20.glUniform1i(texture4Loc, 6);
        }
        if (
                (!TextUtils.isEmpty(filterData.getTexture5()))
                &&
                texture5 != 0
        ) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE7);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture5);
            GLES20.glUniform1i(texture5Loc, 7);
        }
        Logger.verbose(TAG,
                "\t timepresent -> "+timepresent+" waterMark -> "+filterData.getWaterMarkFile()+" "+filterData.getWaterMark());
        GLES20.glUniform1f(timepresentLoc, timepresent);
        File file = filterData.getWaterMarkFile();
        // The sticker is drawn only when getDynamicsticker is 1 and a file exists; otherwise
        // hastexturesticker is set to 0.
        if (filterData.getDynamicsticker()==1 && file!=null ) {
            GLES20.glUniform1i(hastexturesticker,1);
            /**
             * refresh the  water mark texture id
             */            
            GLES20.glActiveTexture(GLES20.GL_TEXTURE8);
            if (mCurrentWaterFile != file){
                mCurrentWaterFile = file;
                // The previous sticker texture is freed before the new file is loaded, so only one
                // sticker texture is held at a time.
                if (mWaterTexture != 0) GLES20.glDeleteTextures(1, new int[]{mWaterTexture}, 0);
                mWaterTexture     = TextureHelper.loadTexture(file.getPath());
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mWaterTexture);
            GLES20.glUniform1i(texturesticker, 8);
        } else {
            GLES20.glUniform1i(hastexturesticker, 0);
        }
        if (mCallback != null) {
            // This later upload to the same uniform overrides the media position set above.
            GLES20.glUniform1f(timepresentLoc, mCallback.getPresentTime());
        }
        mLogoHelperNew.setDrawParams(7);
        mLogoHelperNew.doDrawFrame(gl);
        mVSimpleShader.doDrawFrame(gl);
        // Four vertices as a triangle strip make one quad from the vertex buffer given to init.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /***
     * set the simple shader glsl parameters
     */
    public VSimpleShader mVSimpleShader;

    @Override
    protected void initFields() {
        // Called from setupProgram after every rebuild, so all handles are refreshed for the new
        // program.
        mVSimpleShader.initFields(getProgram());
        mVSimpleShader.initVertexMatrix(getProgram(), "pmatrix", "tmatrix");
        texturebaseLoc = GLHelper.getHandle(getProgram(), "texturebase");
        texturevideoLoc = GLHelper.getHandle(getProgram(), "texturevideo");
        texturevideoExtractLoc = GLHelper.getHandle(getProgram(), "textureextract");
        texture1Loc = GLHelper.getHandle(getProgram(), "texture1");
        texture2Loc = GLHelper.getHandle(getProgram(), "texture2");
        texture3Loc = GLHelper.getHandle(getProgram(), "texture3");
        texture4Loc = GLHelper.getHandle(getProgram(), "texture4");
        texture5Loc = GLHelper.getHandle(getProgram(), "texture5");
        hastexturesticker = GLHelper.getHandle(getProgram(), "hastexturesticker");
        texturesticker = GLHelper.getHandle(getProgram(), "texturesticker");
        mOutputLoc = GLHelper.getHandle(getProgram(), "output");
        opacity1Loc = GLHelper.getHandle(getProgram(), "opacity1");
        opacity2Loc = GLHelper.getHandle(getProgram(), "opacity2");

        nOutput = GLHelper.getHandle(getProgram(), "nOutput");
        hastextureextractLoc = GLHelper.getHandle(getProgram(), "hastextureextract");
        timepresentLoc = GLHelper.getHandle(getProgram(), "timepresent");
        mLogoHelperNew.initFields(getProgram());
    }

    /***
     * recreate a texture , and delete before .. 
     */
    public int loadRenderTexture(ByteBuffer pixBuffer, int width, int height) {
        // The new texture is made before the old one is deleted, and the new id is returned as
        // well as stored in texturevideo.
        final int[] oldTextureData2 = {texturevideo};
        texturevideo = TextureHelper.loadTexture(pixBuffer, width, height);
        if (oldTextureData2 != null && oldTextureData2[0] != 0) {
            GLES20.glDeleteTextures(1, oldTextureData2, 0);
        }
        return texturevideo;
    }
}
