/*
 * Callback pair for opening a text keyboard seeded with content, and closing it.
 */
package com.zalrano.camera.mark.watermark;

public interface KeyboardEventListener {
	void showKeyboard(KeyboardInputListener keyboardListener, String content);

	void hideKeyboard();
}
