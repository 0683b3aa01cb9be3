/*
 * Callback for a gallery item click, given its position and event code.
 */
package com.zalrano.camera;

public interface onClickGalleryItemListener {
	void onClick(int postion,int event);
}
