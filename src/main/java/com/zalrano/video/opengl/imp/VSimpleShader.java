/*
 * Feeds per-vertex position and texture coordinates, and optionally two 4x4 matrices, into
 * whichever GL program the caller has in use. setVertices and setMatrix store the data, initFields
 * looks up the a_position and a_texcoord attributes, initVertexMatrix optionally looks up the two
 * matrix uniforms, and doDrawFrame binds all of them for the next draw call.
 */
package com.zalrano.video.opengl.imp;

import android.annotation.SuppressLint;
import android.opengl.GLES20;

import com.zalrano.util.Logger;
import com.zalrano.video.opengl.AbstractProgramFunc;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
public class VSimpleShader extends AbstractProgramFunc {

	// attribute and uniform locations in the GL program
	private int mPositionLoc = -1;
	private int mTexCoordLoc = -1;
	/**
	 * Stays -1 unless initVertexMatrix succeeds, and doDrawFrame then skips the matrix uploads.
	 */
	private int mMVPMatrixLoc = -1;
	private int mSTMatrixLoc = -1;
	
	private FloatBuffer mVertices;
	
	//control the position of vertex
	private float[] mMVPMatrix;
	private float[] mSTMatrix;

	public void setVertices(FloatBuffer mVertices) {
		this.mVertices = mVertices;
	}

	/**
	 * Copies 16 floats from each array; a shorter array throws, and entries past the sixteenth
	 * stay zero.
	 */
	public void setMatrix(float[] matrix, float[] matrix2) {

		mMVPMatrix = new float[matrix.length];
		System.arraycopy(matrix, 0, mMVPMatrix, 0, 16);
		
		
		mSTMatrix = new float[matrix2.length];
		System.arraycopy(matrix2, 0, mSTMatrix, 0, 16);
	}

	@Override
	public void doDrawFrame(GL10 gl) {
		try {
			((Buffer) mVertices).position(0);
			// Interleaved layout of five floats per vertex, 20 bytes: three position floats, then
			// two texture coordinates. Moving the buffer to position 3 points the second attribute
			// at the first texture coordinate.
			GLES20.glVertexAttribPointer(mPositionLoc, 3, GLES20.GL_FLOAT, false, 20, mVertices);
			checkGlError("vertexAttribPointer1");
			((Buffer) mVertices).position(3);
			GLES20.glVertexAttribPointer(mTexCoordLoc, 2, GLES20.GL_FLOAT, false, 20, mVertices);
			checkGlError("vertexAttribPointer2");
			
			GLES20.glEnableVertexAttribArray(mPositionLoc);
			checkGlError("vertexAttribPointer3");
			GLES20.glEnableVertexAttribArray(mTexCoordLoc);
			checkGlError("vertexAttribPointer4");

			if (mMVPMatrixLoc != -1)
				GLES20.glUniformMatrix4fv(mMVPMatrixLoc, 1, false, mMVPMatrix, 0);
			if (mSTMatrixLoc != -1)
				GLES20.glUniformMatrix4fv(mSTMatrixLoc, 1, false, mSTMatrix, 0);

			checkGlError("vsimpleshader");
		} catch (RuntimeException e) {e.printStackTrace();
		Logger.error(VSimpleShader.class.getSimpleName(), " mVertices" + mVertices.toString());}
	}

	@Override
	public void initFields(int programObject) {
		mPositionLoc = GLES20.glGetAttribLocation(programObject, "a_position");
		mTexCoordLoc = GLES20.glGetAttribLocation(programObject, "a_texcoord");
		checkGlError(" VsimpleShader initFields");
	}

	public void initVertexMatrix(int programObject, String positionMatrix, String textureMatrix) {
		mMVPMatrixLoc = GLES20.glGetUniformLocation(programObject, positionMatrix);
		checkGlError("glGetUniformLocation uMVPMatrix");
		// Throws rather than drawing without the matrix, so a program lacking either uniform fails
		// at setup.
		if (mMVPMatrixLoc == -1) {
			throw new RuntimeException("Could not get attrib location for uMVPMatrix");
		}
		mSTMatrixLoc = GLES20.glGetUniformLocation(programObject, textureMatrix);
		checkGlError("glGetUniformLocation uSTMatrix");
		if (mSTMatrixLoc == -1) {
			throw new RuntimeException("Could not get attrib location for uSTMatrix");
		}
		checkGlError(" VsimpleShader initvertexMatrix");
	}

}
