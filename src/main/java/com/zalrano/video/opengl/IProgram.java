/*
 * Lifecycle of a shader program: give it source in one of three forms, then build, resize and draw
 * through the surface callbacks, with getProgram returning the built handle.
 */
package com.zalrano.video.opengl;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public interface IProgram {
    public void load(int vertextRawRes, int fragmentRawRes);
    public void load(String vertextSrc, String fragmentSrc);
    void loadFile(String vertextfile, String fragFile);
    public void load();
    public void doSurfaceCreated(GL10 gl, EGLConfig config);
    public void doSurfaceChanged(GL10 gl, int width, int height);
    public void doDrawFrame(GL10 gl);
    public int getProgram();

}
