/*
 * Callbacks to the recording UI: progress percentage, album cancellation, timeout with elapsed
 * time, and a video's final success or error.
 */
package com.zalrano.camera.video;

import com.google.libvpx.Rational;

public interface MediaStateListener {
    void cancelVideoAlbum();
    void publishProgress(int percentage);
    void onMediaTimeOut(long endTime);
    void onVideoFinish(int orientationInDegree, int cameraId, Rational ratio,String key);
    void onVideoError(int orientationInDegree, int cameraId, Rational ratio, String key);
}
