/*
 * Callback for a video error or finish, with two codes, aspect and path.
 */
package com.zalrano.camera.video;

import com.google.libvpx.Rational;

public interface VideoStateListener {

	public void onVideoError(int what, int extra, Rational aspect, String path);

	public void onVideoFinish(int what, int extra, Rational aspect, String path);

}
