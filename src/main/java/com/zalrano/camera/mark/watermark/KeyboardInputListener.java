/*
 * Single callback receiving text entered through the keyboard.
 */
package com.zalrano.camera.mark.watermark;

public interface KeyboardInputListener {
	void keyboardInput(String content);
}
