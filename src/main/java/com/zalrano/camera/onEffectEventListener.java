/*
 * Callback for an effect control: progress updates and click events.
 */
package com.zalrano.camera;

public interface onEffectEventListener{
	void setProgress(int i);
	void onClick();
}
