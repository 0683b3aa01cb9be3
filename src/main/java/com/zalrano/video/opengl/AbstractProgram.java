/*
 * Keeps a pair of vertex and fragment shader sources and builds them into a GL program when the
 * surface is created, leaving subclasses to look up their own shader variables. The resource and
 * file overloads read the source through GLHelper and pass it to load(String, String), which only
 * stores the text. Nothing is built until doSurfaceCreated or setupProgram runs. setupProgram
 * builds the program, checks for a GL error, then calls initFields so subclasses can read handles
 * from getProgram. mOutput is a value that subclasses pass to their shaders on each draw.
 */
package com.zalrano.video.opengl;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;

import com.zalrano.camera.video.play.GLHelper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/****
 * 1, load shader program source
 * 2, creates a new program
 * 3, init all of handler
 * 
 */
@SuppressLint("NewApi")
public abstract class AbstractProgram implements IProgram {
    private String  mVertexShader;
    private String  mFragmentShader;               
    private int     mProgram;
    protected int   mOutput                             = 0;

    @Override
    public void load(int vertextRawRes, int fragmentRawRes) {
        // Ids of zero or below are ignored silently, so any source stored earlier stays in place.
        if (vertextRawRes <= 0
                ||
                fragmentRawRes <= 0
        ) {
            return;
        }
        load(
                GLHelper.loadShaderFromRawRes(vertextRawRes),
                GLHelper.loadShaderFromRawRes(fragmentRawRes)
        );
    }
    @Override
    public void load(String vertextSrc, String fragmentSrc) {
        // If either source is empty, both are dropped, so one shader is never replaced without its
        // partner.
        if (TextUtils.isEmpty(vertextSrc)
                ||
                TextUtils.isEmpty(fragmentSrc)
        ) {
            return;
        }
        mVertexShader   = vertextSrc;
        mFragmentShader = fragmentSrc;
    }
    @Override
    public void loadFile(String vertextfile, String fragFile) {
        if (TextUtils.isEmpty(vertextfile)
                ||
            TextUtils.isEmpty(fragFile)
        ) {
            return;
        }
        // Only the vertex path picks the loader, so both files must sit in the same kind of
        // location.
        if (vertextfile.startsWith("assets")) {
            load(
                GLHelper.loadShaderFromAssets(vertextfile),
                GLHelper.loadShaderFromAssets(fragFile)
            );
        } else {
            load(
                GLHelper.loadShaderFromCommonFile(vertextfile),
                GLHelper.loadShaderFromCommonFile(fragFile)
            );
        }
    }
    @Override
    public void load() {
       
    }
    @Override
    public void doSurfaceCreated(GL10 gl, EGLConfig config) {
        if (TextUtils.isEmpty(mFragmentShader)
                ||
                TextUtils.isEmpty(mVertexShader)
        ) {
            // Reached when no load call has stored both sources, for example when every load call
            // was given empty or non-positive input.
            throw new IllegalStateException("Must call #load() method before onSurfaceCreated");
        }
        setupProgram();
    }
    @Override
    public int getProgram() {
        return mProgram;
    }
    @Override
    public void doSurfaceChanged(GL10 gl, int width, int height) {
       
    }
    /**
     * Public so a subclass can rebuild mid-run, as CustomProgram does when its filter changes;
     * initFields must come after loadProgram because handles belong to the new program.
     */
    public void setupProgram() {
        mProgram    = GLHelper.loadProgram(mVertexShader, mFragmentShader);
        checkGlError("doSurfaceCreated");
        initFields();
    }
    protected abstract void initFields();

    public void setOutput(int val) {
        mOutput = val;
    }

    protected void checkGlError(String op) {
        // glGetError returns one pending error flag; any non-zero code is logged and thrown,
        // tagged with op so the failing step can be found.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("checkGlError", op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }
}
