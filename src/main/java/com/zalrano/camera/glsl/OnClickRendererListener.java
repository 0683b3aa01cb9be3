/*
 * Receives requested frame pixels with rotation, adjustment and watermark flags.
 */
package com.zalrano.camera.glsl;

public interface OnClickRendererListener {
	void onSaveBitmap(int[] intBuffer, boolean rotate, boolean adjusted, boolean watermarkOn);

}
