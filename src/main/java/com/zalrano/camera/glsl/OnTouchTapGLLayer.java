package com.zalrano.camera.glsl;

/**
 * Receives the position of a single tap so the implementer can test what was hit.
 */
public interface OnTouchTapGLLayer {

	/**
	 * @param x 用于判断单击位置
	 * @param y 用于判断单击位置
	 */
	public void OnTap(float x, float y);
}
