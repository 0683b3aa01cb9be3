/*
 * Shares one android.hardware.Camera among callers through a lazily created singleton that counts
 * users and can put off the real release. open counts a user and cancels any pending release.
 * release drops the count, stops preview and calls releaseCamera, which frees the device at once
 * or, while a deadline set by keep is still ahead, posts a delayed message to a background
 * HandlerThread that runs releaseCamera again later. open, tryOpen, release, keep and
 * releaseCamera are synchronized on the holder.
 */
package com.zalrano.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class CameraHolder {
	static final String TAG="CameraHolder";
	/**
	 * Built on the first instance() call; instance() itself is not synchronized.
	 */
	private static CameraHolder sHolder;
	
	private static final int RELEASE_CAMERA = 1;

    /**
     * Bound to a dedicated HandlerThread's looper, so deferred releases run off the caller's
     * thread.
     */
    private final Handler mHandler;
    
    private Camera mCameraDevice;

    /**
     * Wall-clock milliseconds before which a camera with no users is kept open; 0 means release at
     * once.
     */
    private long mKeepBeforeTime = 0;
    /**
     * Because open returns null while this is non-zero, it only ever holds 0 or 1.
     */
    private int mUsers = 0;
    
    private CameraHolder() {
    	HandlerThread t = new HandlerThread(TAG);
        t.start();
        mHandler = new MyHandler(t.getLooper());
    }
    
    public static CameraHolder instance() {
    	if (sHolder == null) {
    		sHolder = new CameraHolder();
    	}
    	
    	return sHolder;
    }
    
    /**
     * Drops only the singleton reference: its handler thread and any open camera are left as they
     * are, and the next instance() builds a new holder with a new thread.
     */
    public void clear() {
    	sHolder = null;
    }
    
    @TargetApi(9)
    public synchronized Camera open(boolean mCameraFront) throws RuntimeException {
        // A second caller gets null rather than a shared device while the camera is held.
        if (mUsers != 0) return null;
        if (mCameraDevice == null) {
        	// With no front-facing camera, mCameraDevice stays null and null is returned
        	// without counting a user.
        	if(mCameraFront) {
        		Camera.CameraInfo info = new Camera.CameraInfo();
        		int len = Camera.getNumberOfCameras();
        		for(int i=0; i<len; i++) {
        			Camera.getCameraInfo(i, info);
        			if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        				// Opens the first camera that reports front facing.
        				mCameraDevice = Camera.open(i);
        				break;
        			}
        		}
        	}
        	else {
        		mCameraDevice = Camera.open();
        	}
        }
        if (mCameraDevice == null) return null;
        ++mUsers;
        // Cancels a deferred release so a camera reopened inside the keep window is not closed
        // under its new user.
        mHandler.removeMessages(RELEASE_CAMERA);
        mKeepBeforeTime = 0;
        return mCameraDevice;
    }

    public synchronized Camera tryOpen(boolean mCameraFront) {
        // Same result as open, which makes the same user check.
        return mUsers == 0 ? open(mCameraFront) : null;
    }


    public synchronized void release() {
        if (mUsers == 0 || mCameraDevice == null) return;
        --mUsers;
        // Preview is stopped on every release, even when the device itself stays open for the keep
        // window.
        mCameraDevice.stopPreview();
        releaseCamera();
    }

    private synchronized void releaseCamera() {
        if (mUsers != 0 || mCameraDevice == null) return;
        long now = System.currentTimeMillis();
        // Example: keep at t=1000 sets the deadline to 4000; release at t=2500 posts
        // RELEASE_CAMERA delayed 1500 ms, and when it fires releaseCamera runs again and frees the
        // device if there are still no users.
        if (now < mKeepBeforeTime) {
            mHandler.sendEmptyMessageDelayed(
                    RELEASE_CAMERA, mKeepBeforeTime - now);
        } else {
            // The preview callback is cleared before the device is released.
            mCameraDevice.setPreviewCallback(null);
            mCameraDevice.release();
            mCameraDevice = null;
        }
    }

    public synchronized void keep() {
        // Keep the camera open for a while after it's released.
        if (mUsers == 1 || mUsers == 0) {
            // With mUsers never above 1, this condition always holds.
            mKeepBeforeTime = System.currentTimeMillis() + 3000/*KEEP_CAMERA_TIMEOUT*/;
        }
    }

    private class MyHandler extends Handler {
	    MyHandler(Looper looper) {
	        super(looper);
	    }
	
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	            case RELEASE_CAMERA:
	                // Runs on the handler thread; releaseCamera checks the user count again, so a
	                // camera reopened in the meantime is left open.
	                releaseCamera();
	                break;
	        }
	    }
	}
}
