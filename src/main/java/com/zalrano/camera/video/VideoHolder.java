/*
 * Owns the camera used for video capture, obtained and released through the CameraHolder
 * singleton, and keeps the facing and flash choices, which can be saved in a Bundle.
 * VideoParameters supplies preview size, format and video size for the current facing.
 * setVideoParameters applies them together with flash and display orientation, and
 * setPreviewCallbackWithBuffer sizes its buffers from the preview size then set on the camera.
 * hasStartPreview records whether the preview runs and is cleared on release.
 */
package com.zalrano.camera.video;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.zalrano.camera.CameraHolder;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.json.JSONException;

public class VideoHolder {

	protected Camera mCamera;
	private final Logger logger = Logger.getLogger(VideoHolder.class);
	private boolean hasStartPreview = false;
	private int displayOrientation = 0;
	private VideoParameters parameters = new VideoParameters();
	private boolean mFlashOn;
	private boolean mCameraFront;
	
	public void unlockCamera(){
		if (mCamera != null) {
			mCamera.unlock();
		}
	}
	
	public void lockCamera(){
		if (mCamera != null) {
			mCamera.lock();
		}
	}
	public Camera getCamera(){
		return mCamera;
	}
	/**
	 * Android requires the camera to be unlocked before a MediaRecorder uses it, which
	 * unlockCamera provides.
	 */
	public void setCameraByMediaRecorder(MediaRecorder recorder){
		if (mCamera != null&&recorder!=null) {
			recorder.setCamera(mCamera);
		}
	}
	
	public int getDisplayOrientation(){
		return displayOrientation;
	}
	
	
	/**
	 * Only flash and facing are kept; restore falls back to flash off and the back camera.
	 */
	public void onSave(Bundle outState) {
		outState.putBoolean("flash", mFlashOn);
		outState.putBoolean("front", mCameraFront);
	}
	public void onReStore(Bundle save) {
		mFlashOn = save.getBoolean("flash", false);
		mCameraFront = save.getBoolean("front", false);
	}
	
	public int getVideoSize() {
		return parameters != null ? parameters.getVideoSize():0;
	}
	public int getPreviewWidth() {
		return parameters != null ? parameters.getPreviewWidth(mCameraFront) : 0;
	}
	public int getPreviewHeight() {
		return parameters != null ? parameters.getPreviewHeight(mCameraFront) : 0;
	}
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private int cameraDisplayRotation(int rotation) {
	    if (mCamera == null) {
	    	return 0;
		}
	    
	    int degrees = 0;
	    switch (rotation) {
        case Surface.ROTATION_0: degrees = 0; break;
        case Surface.ROTATION_90: degrees = 90; break;
        case Surface.ROTATION_180: degrees = 180; break;
        case Surface.ROTATION_270: degrees = 270; break;
    }
	    Camera.CameraInfo cameraInfo = getCameraInfo();
	    int result;
	    if (mCameraFront) {
	        result = (cameraInfo.orientation + degrees) % 360;
	        result = (360 - result) % 360;  // compensate the mirror
	    } else {  // back-facing
	        result = (cameraInfo.orientation - degrees + 360) % 360;
	    }
	    return result;
	}
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public Camera.CameraInfo getCameraInfo() {
		Camera.CameraInfo cameraInfo =new Camera.CameraInfo();
		int nums = Camera.getNumberOfCameras();
		for (int i = 0; i < nums; i++) {
			Camera.getCameraInfo(i, cameraInfo );
		    if (mCameraFront && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
		        break;
		    }else if(!mCameraFront && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK){
				break;
			}
		}
		return cameraInfo;
	}
	
	public boolean isInvalidParameters() {
		return parameters.isInvalidParameters();
	}
	
	public void initParameters(int size) {
		try {
			parameters.initParameters(mCamera, size ,mCameraFront);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void setVideoParameters(int rotation) {
		if (mCamera != null) {
			// For the front camera, or when front parameters are invalid, flash is forced off and
			// the parameters are recomputed for the current facing at the stored video size.
			if (mCameraFront || parameters.isInvalidFrontParameters()) {
				mFlashOn = false;
				try {
					parameters.initParameters(mCamera,parameters.getVideoSize(),mCameraFront);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			displayOrientation = cameraDisplayRotation(rotation);
			try {
				Camera.Parameters para = mCamera.getParameters();
				para.setRecordingHint(true);
				int previewFormat = parameters.getPreviewFormat();
				// A non-positive format leaves the camera's format unchanged; the preview size
				// below is likewise set only when both sides are positive.
				if (previewFormat > 0) {
					para.setPreviewFormat(previewFormat);
				}
				// The front camera's flash mode is never touched; a back camera gets torch or off
				// only if flash is supported.
				if (!mCameraFront) {
					if (parameters.isSupportFlash()) {
						if (mFlashOn) {
							para.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						}else {
							para.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						}
					}
				}
				
				if (getPreviewWidth() > 0 && getPreviewHeight() > 0) {
					para.setPreviewSize(getPreviewWidth(),getPreviewHeight());
				}
				mCamera.setParameters(para);
				// Orientation 0 is never sent to the camera.
				if (displayOrientation > 0) {
					mCamera.setDisplayOrientation(displayOrientation);
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public final void autoFocus(Camera.AutoFocusCallback callback) {
		if (mCamera != null) {
			try {
				mCamera.autoFocus(callback);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
    }
    
    public final void cancelAutoFocus() {
    	if (mCamera != null) {
			try {
				mCamera.cancelAutoFocus();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
    }
	
	public void setPreviewDisplay(SurfaceHolder holder){ 
		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public void setPreviewCallback(Camera.PreviewCallback cb) {
		if (mCamera != null&&hasStartPreview) {
			mCamera.setPreviewCallback(cb);
		}
	}
	@TargetApi(Build.VERSION_CODES.FROYO)
	public void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
		logger.debug("setPreviewCallbackWithBuffer");
		if (mCamera != null) {
			if (callback == null) {
				mCamera.setPreviewCallbackWithBuffer(callback);
				return;
			}
			mCamera.setPreviewCallbackWithBuffer(callback);
			try {
				Camera.Size size = mCamera.getParameters().getPreviewSize();	
				int bufferSize = size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
				for (int n = 0; n < 2; n++)
					mCamera.addCallbackBuffer(new byte[bufferSize]);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError oe) { 
				oe.printStackTrace();
			}
		}
	}
	@TargetApi(Build.VERSION_CODES.FROYO)
	public void addCallbackBuffer(byte[] data) { 
		if (mCamera != null) {
			mCamera.addCallbackBuffer(data);
		}
	}


	public void setVideoView(VideoPreview preview) {
		// Width is fixed to the video size and height follows the preview aspect, with sides
		// swapped at 90 or 270 degrees. With size 480 and a 640x480 preview, orientation 0 gives
		// 480*480/640 = 360 and orientation 90 gives 640*480/480 = 640.
		int width,height , size = parameters.getVideoSize();
		if (displayOrientation / 90 % 2 == 0) {
			width = size;
			height = (int) (parameters.getPreviewHeight(mCameraFront) * width
					/ (float) parameters.getPreviewWidth(mCameraFront));
		}else {
			width = size;
			height = (int) (parameters.getPreviewWidth(mCameraFront) * width
					/ (float) parameters.getPreviewHeight(mCameraFront));
		}
		preview.setAspectRatio(width,height);
		preview.setVisibility(View.VISIBLE);
	}
	
	public boolean hasStartPreview() {
		return hasStartPreview;
	}
	
	public void startPreview() {
		// The flag is set only if startPreview returns; a throwable is printed and leaves it
		// false, so a later call tries again.
		if (!hasStartPreview && mCamera != null) {
			try {
				mCamera.startPreview();
				hasStartPreview = true;
			} catch(Throwable e) {
				e.printStackTrace();
			}
			
		}
	}
	
	public void stopPreview(){
		if (mCamera != null) {
			if (hasStartPreview) {
				mCamera.stopPreview();
				hasStartPreview = false;
			}
		}
	}
	
	/**
	 * The first call opens the camera for the current facing; later calls reconnect the existing
	 * one, ignoring reconnect errors.
	 */
	public void open() throws RuntimeException {
		if (mCamera == null){
			mCamera = CameraHolder.instance().open(mCameraFront);
		}else {
			reconnect();
		}	
	}
	
	@TargetApi(Build.VERSION_CODES.FROYO) 
	public void reconnect() {
		if (mCamera != null) {
			try {
				mCamera.reconnect();
			} catch (IOException e) {
				// reconnect failures are ignored
			}
		}
	}
	
	
	/**
	 * Clearing the reference and flag makes the next open acquire a camera again.
	 */
	public void release(){
		CameraHolder.instance().release();
		mCamera = null;
		hasStartPreview = false;
	}
	
	public boolean ismCameraFront() {
		return mCameraFront;
	}
	
	public void changeCameraFront(){
		mCameraFront = !mCameraFront;
		release();
	}
	
    public int getFlashState() {
    	Log.e("TG", "getFlashState:"+mFlashOn +"|" +parameters.isSupportFlash());
    	// 0 means flash on, 1 off, and -1 when the parameters report no flash support.
    	return parameters.isSupportFlash() ? (mFlashOn ? 0 : 1) : -1;
	}
    
    public void changeFlash() {
    	// Only flips the flag; setFlash or setVideoParameters applies it to the camera.
    	mFlashOn = !mFlashOn;
	}
    
    public void setFlash() {
		// Does nothing for the front camera.
		if (mCamera != null) {
			if (!mCameraFront) {
				Camera.Parameters parameters = mCamera.getParameters();
				if (mFlashOn) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				} else {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}
				mCamera.setParameters(parameters);
			}
			
		}
	}
    
}
