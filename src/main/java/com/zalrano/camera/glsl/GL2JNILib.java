/*
 * Declares static native methods backed by the "gl2jni" library, which is loaded when the class
 * initializes. GLLayerRender calls init from its constructor, create when the GL surface is
 * created, step once per drawn frame and close when it clears its buffers. It forwards filter,
 * blur, frame, HDR, mirror, rotation and watermark settings through the setters. The blur setters
 * receive the unit-square geometry kept by BlurEffect.
 */
package com.zalrano.camera.glsl;

import android.graphics.Bitmap;

public class GL2JNILib {

	/**
	 * GLLayerRender passes the screen size for both view dimensions and a texture size of 1024 or
	 * 640.
	 */
	public static native void init(int width, int height, int texwidth, int texheightm, String apkpath);

	public static native void create(String apkpath);

	/**
	 * GLLayerRender passes its shot state first, then its RGB picture, YUV buffer, frame size and
	 * three palette factors. It uses the returned array only when the shot state is 2.
	 */
	public static native int[] step(int bool, int[] picture, byte[] bytes, int width,
			int height, float mba, float msa, float mca);

	public static native void readyFrameData90(byte bytes[], byte[] bytes_out,
			int width, int height);

	public static native void readyFrameData270(byte bytes[], byte[] bytes_out,
			int width, int height);

	public static native void pictureTaken(int[] pixels, int width, int height);

	public static native void close();

	@Deprecated
	public static native void setRenderMode(int mode, int modeBlur);

	public static final native void lomo(int[] pixels, int width, int height,
			boolean form, int level);

	public static final native void blur(int[] pixels, int width, int height,
			boolean bTimeBlur, int nType, int nGraduiant, float fx0, float fy0,
			int nDegree);

	public static final native void filterSaturation(int[] pixels, int width, int height, float level);
	
	public static final native void filter(int[] pixels, int width, int height, int filter, int blur);

	public static final native void process(int[] pixels, int width, int height, int blur);

	@Deprecated
	public static final native void setPhotoFrameOn(boolean bOn);
	
	public static final native void setPhotoFrameOn2(String framefile, boolean bOn );

	public static final native void setHDROn(boolean bOn);

	public static final native void setBlurTouchOn(boolean bOn);

	public static final native void setBlurMode(int nMode);

	/**
	 * GLLayerRender passes pt0, pt1, radius0 and radius1 of the active BlurEffect, all in unit
	 * coordinates.
	 */
	public static final native void setBlurParameters(float cx, float cy,
			float ex, float ey, float dist0, float dist1);

	public static final native void setBlurStep(int modeBlur);

	public static final native void setMirror(int value);

	public static final native void doFilter(int mID, String filterfile, String vignettefile, int hasvignette, String framefile, boolean bframeon  );
	
	public static final native void doFilterMatrix(int mID, String filterfile, String vignettefile, int hasvignette, String framefile, boolean bframeon  ,float[] colormatrix, int colormatrixpass ,
			int version, float opacity1, float opacity2 , int renderMode,String texture3);
	
	public static final native void setRotateAngle(int value);
	
	public static final native boolean isGLInitialized();
	
	public static final native Bitmap webpDecodeBitmap(byte[] data, int offset, int lenght);
	
	public static final native byte[] bitmapEncodeWebp(Bitmap bitmap, float quality);
	
	public static final native void addWaterMark(Bitmap bitmap, float[] matrix);

	public static final native int[] addWaterMark2(String fileString, float[] matrix);
	
	public static final native void setWatermarkOn(boolean bOn);
	
	public static final native int[] getBitmapArray();

	static {
		try {
			System.loadLibrary("gl2jni");
		} catch (UnsatisfiedLinkError e) {
		}
	}

}
