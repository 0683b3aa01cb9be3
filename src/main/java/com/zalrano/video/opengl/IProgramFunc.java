/*
 * Callbacks for a helper that reads handles from a given program and joins each frame.
 */
package com.zalrano.video.opengl;

import javax.microedition.khronos.opengles.GL10;

public interface IProgramFunc {
    void initFields(int mProgram);
    void doSurfaceChanged(GL10 gl, int width, int height);
    void doDrawFrame(GL10 gl);

}
