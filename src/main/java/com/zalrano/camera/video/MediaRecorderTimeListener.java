/*
 * Callbacks by which a recorder reports its timer starting and stopping, and a video finishing or
 * failing.
 */
package com.zalrano.camera.video;

import com.google.libvpx.Rational;

public interface MediaRecorderTimeListener {
    void onTimeStart();
    void onTimeStop();
    void onVideoFinish(int orientationInDegree, int cameraId , Rational ratio ,String key);
    void onVideoError(int orientationInDegree, int cameraId , Rational ratio ,String key);
}
