/*
 * Contract for a video recorder: starting and stopping segments, releasing resources, finishing
 * output, and reporting media time and recording state.
 */
package com.zalrano.camera.video;

import android.view.Surface;

public interface MediaRecorderLifeListener
{
	void release();
	
	void start();
	
	void stop();
	
	void start(final Surface surface);
	
	boolean isVaildMedia();
	
	void onFinish();

    void onWriteFrame(byte[] data);
    
	void setFrontCamera(boolean isFrontCamera);
    
    long getMediaTime();

    void setMediaTime(long p);
	
	boolean hasStartRecording();
}
