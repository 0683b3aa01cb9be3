/*
 * Every loader starts from newTexture, which generates an id, binds it and sets filtering and
 * wrapping; the caller then fills the bound texture from a file, a bitmap or raw pixels.
 * newFrameBuffer adds empty storage and a frame buffer that renders into it. Textures stay bound
 * to GL_TEXTURE_2D, and nothing here deletes the ids it hands out.
 */
package com.zalrano.camera.video.play;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.text.TextUtils;

import java.nio.ByteBuffer;

/**
 * Makes 2D textures (linear, clamped) for the video programs. Each call returns a new texture id,
 * or 0 when there is nothing to load. Must run on the GL thread.
 */
public class TextureHelper {

	/** An empty texture, left bound to GL_TEXTURE_2D. */
	public static int newTexture() {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		// Binding here is what lets the caller's next glTexImage2D or texImage2D fill this
		// texture.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		return textures[0];
	}

	/** An empty width x height RGBA texture and a frame buffer that draws into it: {frame buffer, texture}. */
	public static int[] newFrameBuffer(int width, int height) {
		int[] ids = { 0, newTexture() };
		// A null pixel pointer allocates storage without filling it.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		// The frame buffer id goes into slot 0 of the same array, next to the texture in slot 1.
		GLES20.glGenFramebuffers(1, ids, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, ids[1], 0);
		// The default frame buffer is bound again, so the caller binds ids[0] when it wants to
		// draw into the texture.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		return ids;
	}

	/** An image file (png/jpg) on the file system. */
	public static int loadTexture(String path) {
		if (TextUtils.isEmpty(path)) {
			return 0;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return 0;
		}
		int texture = loadTextureFromBitmap(bitmap);
		// Recycled once uploaded; the GL texture holds its own copy of the pixels.
		bitmap.recycle();
		return texture;
	}

	/** RGBA pixels, width x height. */
	public static int loadTexture(ByteBuffer pixels, int width, int height) {
		if (pixels == null || width <= 0 || height <= 0) {
			return 0;
		}
		int texture = newTexture();
		// Resets the read position so the upload starts at the first pixel, whatever the buffer
		// was used for before.
		pixels.position(0);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		return texture;
	}

	public static int loadTextureFromBitmap(Bitmap bitmap) {
		// A recycled bitmap has no pixels left to upload, so it gives 0 like a null one.
		if (bitmap == null || bitmap.isRecycled()) {
			return 0;
		}
		int texture = newTexture();
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		return texture;
	}
}
