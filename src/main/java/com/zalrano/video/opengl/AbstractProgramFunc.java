/*
 * Base for program parts: subclasses must look up their handles in initFields, while resize and
 * draw default to doing nothing.
 */
package com.zalrano.video.opengl;

import android.opengl.GLES20;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

/**
 * A part of a program (shader inputs) that looks up its handles in a program built elsewhere.
 */
public abstract class AbstractProgramFunc implements IProgramFunc {

	@Override
	public abstract void initFields(int mProgram);

	@Override
	public void doSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void doDrawFrame(GL10 gl) {
	}

	protected void checkGlError(String op) {
		// Any pending GL error is logged and thrown as a RuntimeException, so a failed call stops
		// the caller at once.
		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			Log.e("checkGlError", op + ": glError " + error);
			throw new RuntimeException(op + ": glError " + error);
		}
	}
}
