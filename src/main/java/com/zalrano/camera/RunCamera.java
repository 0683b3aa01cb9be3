/*
 * Launches the camera and album screens from an activity and handles their results. A click starts
 * a background thread that waits for GL, then, guarded by the shared MainModel.isCameraStart flag
 * and SD card presence, clears the image cache and starts the camera with request code 104.
 * onResume clears the flag again. onActivityResult defers first to AndroidUtil, then for code 104
 * uses AddPlaceModel._command either to relaunch the camera or, after 800 ms, to open image
 * capture with code 500.
 */
package com.zalrano.camera;

import android.app.Activity;
import android.content.Intent;

import com.zalrano.camera.glsl.GL2JNILib;
import com.zalrano.oldmodel.AddPlaceModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.ImageManager;
import com.zalrano.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class RunCamera {

	public RunCamera(Activity activity) {
		mActivity = activity;
	}
	
	private Activity mActivity;
	
    public void onResume() {
		// Clearing the flag lets the next click launch the camera again.
		MainModel.isCameraStart = false;
    }

    public void clickMainCameraButton() {
    	new Thread(new Runnable() {
    		
			@Override
			public void run() {
				// wait up to 100 * 50ms while GL is still initialized
				int index = 100;
				while(index > 0){
					index--;
					if (!GL2JNILib.isGLInitialized()){
						break;
					} else {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
		    	// This runs whether GL became uninitialised or the roughly five second wait simply
		    	// ran out.
		    	if (!MainModel.isCameraStart && AndroidUtil.isSdPresent()) {
		    		MainModel.isCameraStart = true;
		    		// 清空缓存，垃圾回收
		    		ImageManager.getInstance().clearCache();
		    		ImageManager.getInstance().collectGarbage();
					AndroidUtil.startCameraActivity(mActivity, 104);
				}
			}
		}).start();
    }

	public void longClickCameraButton() {
		// A long click sets the add-picture type, then opens the album with request code 501.
		AddPlaceModel.setAddPictureType_TUDING();
		AndroidUtil.gotoAlbumView(mActivity, 501);
	}

	public void onCameraAndAlbumResult(Activity a, int from, int requestCode, int resultCode, Intent data){
	}
	
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Logger.isLoggingEnabled()) {
            Logger.error("onActivityResult", "requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data + "  " + AddPlaceModel._command);
        }
        
        // If AndroidUtil consumes the result, nothing below runs.
        if (AndroidUtil.onCameraAndAlbumActivity(mActivity, 0, requestCode, resultCode, data)) {
        	return true;
        }

        if (requestCode == 104) {
            // Command 9 relaunches the camera and command 10 schedules image capture; each resets
            // _command to 0 so it acts only once, and any other command still returns true for
            // 104.
            if (9 == AddPlaceModel._command) {
                AddPlaceModel._command = 0;

                AndroidUtil.startCameraActivity(mActivity, 104);
                
            } else if (10 == AddPlaceModel._command) {
                AddPlaceModel._command = 0;

                timer = new Timer();
                timer.schedule(new TimerTask() {
					@Override
					public void run() {
                        // The timer fires once and then discards itself; the task runs on the
                        // timer thread, not the activity's thread.
                        timer.cancel();
                        timer = null;
                    	if (AndroidUtil.isSdPresent()){
                    		AndroidUtil.startImageCaptureIntent(mActivity, 500);
                    	}
					}
				}, 800);
            }
            return true;
        }
        return false;
	}
	private Timer timer;
}
