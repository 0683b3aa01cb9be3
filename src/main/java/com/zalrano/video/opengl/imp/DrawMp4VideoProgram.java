/*
 * Draws an external OES video texture through the loaded shader, using vertex and matrix state
 * held by a VSimpleShader. init must run before the program is built, because initFields calls
 * into the helper it creates. On each frame the texture is bound to unit 0, the helper sets its
 * state, mOutput goes to nOutput, and a four-vertex strip is drawn. glFinish then blocks until the
 * GPU has finished the draw.
 */
package com.zalrano.video.opengl.imp;

import android.annotation.SuppressLint;
import android.opengl.GLES20;

import com.zalrano.camera.video.play.GLHelper;
import com.zalrano.video.opengl.AbstractProgram;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/***
 * draw the texture video to screen .
 * 
 */
@SuppressLint("NewApi")
public class DrawMp4VideoProgram extends AbstractProgram {
    private VSimpleShader   mVSimpleShader;
    public int              mTargetTexture;
    private int             nOutput;
    private int             mTextureExternalOESID;
    /**
     * The external-texture target from the OES_EGL_image_external extension, which GLES20 does not
     * define.
     */
    private static final int  GL_TEXTURE_EXTERNAL_OES = 0x8D65;
    private final int  mVideoWidthDst  = 480;
    private final int  mVideoHeightDst = 480;


    public DrawMp4VideoProgram() {
       
    }
    /***
     *  input TEXTURE_EXTANAL_OES 
     * @param texid
     */
    public void setExternalOESTexture(int texid) {
        mTextureExternalOESID = texid;
    }

    public void init(FloatBuffer vertices, float[] pmatrix, float[] tmatrix) {
        mVSimpleShader  = new VSimpleShader();
        setParameters(vertices, pmatrix, tmatrix);
    }

    public void setOutputTexture(int texture) {
        mTargetTexture  = texture;

    }
    /**
     * set the vertex buffer and matrix
     */
    public void setParameters(FloatBuffer vertices, float[] pmatrix, float[] tmatrix) {
        // Calls made before init are ignored, because the helper does not exist yet.
        if (mVSimpleShader != null) {
            mVSimpleShader.setVertices(vertices);
            mVSimpleShader.setMatrix(pmatrix, tmatrix);
        }
    }
    @Override
    public void doDrawFrame(GL10 gl) {
        GLES20.glUseProgram(getProgram());
        checkGlError("glUseProgram");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Bound on unit 0; no sampler uniform is set here, so the shader reads unit 0 only because
        // sampler uniforms start at 0.
        GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, mTextureExternalOESID);
        
        mVSimpleShader.doDrawFrame(gl);
        GLES20.glUniform1i(nOutput, mOutput);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        
        checkGlError("glDrawArrays");
        // Blocks until all commands, including the draw, have completed on the GPU.
        GLES20.glFinish();
    }
    
    @Override
    protected void initFields() {
        mVSimpleShader.initFields(getProgram());
        mVSimpleShader.initVertexMatrix(getProgram(), "pmatrix", "tmatrix");
        nOutput = GLHelper.getHandle(getProgram(), "nOutput");
        // Reports any GL error raised while the handles were read.
        checkGlError("initFilds");
    }
}
