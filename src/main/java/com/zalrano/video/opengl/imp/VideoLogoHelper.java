/*
 * Binds a logo texture and the media length and playback position into a shader program for each
 * frame. initFields must run first: it looks up the three uniform locations and uploads the logo
 * bitmap as a texture. setMediaParams and setDrawParams supply the values that doDrawFrame then
 * sends. When no texture handle was loaded, doDrawFrame sends zeros for length and position
 * instead.
 */
package com.zalrano.video.opengl.imp;

import android.opengl.GLES20;

import com.zalrano.camera.video.play.GLHelper;
import com.zalrano.camera.video.play.TextureHelper;
import com.zalrano.util.Logger;
import com.zalrano.util.camera.FileUtil;
import com.zalrano.video.opengl.AbstractProgramFunc;

import javax.microedition.khronos.opengles.GL10;

public class VideoLogoHelper extends AbstractProgramFunc {

	static final String TAG = VideoLogoHelper.class.getSimpleName();

	public long mMediaLength;

	public long mMediaCurrentPosition;

	public int mShaderPositionLogoDataHandler;

	public int mShaderPositionMediaLength;

	public int mShaderPositionMediaCurrentPositionHandler;

	/**
	 * Starts at -1 so isNeedLogo stays false until initFields has loaded a texture.
	 */
	public int mDataLogoHanlder = -1;

	public void clear() {

	}

	/**
	 * Only a handle above zero counts as a loaded texture, so both -1 and 0 fall to the zeroing
	 * branch of doDrawFrame.
	 */
	public boolean isNeedLogo() {
		return getDataLogoHandler() > 0;
	}

	public void setMediaParams(long mediaLength, long currentPosition) {
		this.mMediaLength = mediaLength;
		this.mMediaCurrentPosition = currentPosition;
	}

	public int getDataLogoHandler() {
		return mDataLogoHanlder;
	}

	private int mTextureChannel;

	@Override
	public void initFields(int program) {
		Logger.debug(TAG, "initZalranoEnd");

		mShaderPositionLogoDataHandler = GLHelper.getHandle(program,
				"s_zalranoEndTexture");

		mShaderPositionMediaLength = GLHelper.getHandle(program,
				"u_mediaLength");

		mShaderPositionMediaCurrentPositionHandler = GLHelper.getHandle(
				program,
				"u_mediaPlayingPosition");

		mDataLogoHanlder = TextureHelper
				.loadTextureFromBitmap(FileUtil.getZalranoVideoLogo());

	}

	public void setDrawParams(int textureChannel) {
		this.mTextureChannel = textureChannel;
	}

	@Override
	public void doDrawFrame(GL10 gl) {
		if (isNeedLogo()) {
			// The same channel index picks the texture unit and is passed to the sampler uniform,
			// so the two stay in step.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + mTextureChannel);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getDataLogoHandler());
			GLES20.glUniform1i(mShaderPositionLogoDataHandler, mTextureChannel);

			// The long values are cast to int, so values above Integer.MAX_VALUE wrap.
			GLES20.glUniform1i(mShaderPositionMediaLength, (int) mMediaLength);

			GLES20.glUniform1i(mShaderPositionMediaCurrentPositionHandler,
					(int) mMediaCurrentPosition);

		} else {
			// Without a logo both uniforms are forced to zero, so the shader sees no length or
			// position from an earlier frame.
			GLES20.glUniform1i(mShaderPositionMediaLength, 0);
			GLES20.glUniform1i(mShaderPositionMediaCurrentPositionHandler, 0);
		}

	}

}
