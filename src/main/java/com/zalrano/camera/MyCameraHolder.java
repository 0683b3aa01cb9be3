/*
 * Wraps one android.hardware.Camera behind a lazily created singleton that tracks the lens flag,
 * whether preview is running, and a zoom index. The device is obtained from and released through
 * CameraHolder.instance(), while CameraParameters caches the supported settings and applies flash
 * and zoom to the device. Callers open the device, load parameters, attach a preview surface and
 * then start preview; most device calls are skipped while no camera is held. Zoom changes move
 * mZoomID in steps and mirror it onto a 0–100 seek bar progress.
 */
package com.zalrano.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.zalrano.oldmodel.MainModel;
import com.zalrano.util.Logger;

import java.io.IOException;

public class MyCameraHolder {
    private static final String TAG = "MyCameraHolder";
    private final int ZOOM_STEP = 6;
    /**
     * The single shared holder; clear() sets it back to null so the next instance() call builds
     * one with default state.
     */
    private static MyCameraHolder sHolder  = null;
    // 使用本地的camera对象
    private Camera mCameraDevice = null;
    private boolean mCameraFront = false;
    private boolean mCameraPreviewing = false;
    // 当前缩放比例
    private int mZoomID = 0;
    private CameraParameters mCameraParameters = new CameraParameters();

    private MyCameraHolder(){
    }

    /**
     * Resets the lens flag to false and reinitialises the cached parameter data; an already open
     * device is left as it is.
     */
    public void init(){
        mCameraFront = false;
        if (mCameraParameters != null){
            mCameraParameters.initData();
        }
    }

    public static MyCameraHolder instance() {
    	if (sHolder == null) {
    		sHolder = new MyCameraHolder();
    	}
    	return sHolder;
    }
    
    /**
     * Releases the device, clears CameraHolder and the cached parameters, then drops the singleton
     * so later calls start from defaults.
     */
    private void clear() {
    	release();
        CameraHolder.instance().clear();
    	if (mCameraParameters != null){
            mCameraParameters.clear();
    	}
        sHolder = null;
    }

    public static void cancelModel() {
    	if (sHolder != null){
        	sHolder.clear();
    	}
    }

    /**
     * With no device held, asks CameraHolder for one using the current lens flag; otherwise
     * reconnects the device already held.
     */
    public void open() throws RuntimeException {
        if (mCameraDevice == null) {
            mCameraDevice = CameraHolder.instance().open(mCameraFront);
        } else {
            reconnect();
        }
    }

    public CameraParameters getCameraParameters() {
    	return mCameraParameters;
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
        if (mCameraDevice != null) {
            try {
            	mCameraDevice.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Always routes through the buffered variant, so a callback gets frames only while a buffer is
     * queued, starting with the one allocated there.
     */
    public void setPreviewCallback(Camera.PreviewCallback cb) {
    	setPreviewCallbackWithBuffer(cb);
    }
    
    @TargetApi(8) 
    public void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
        if (mCameraDevice != null) {
        	// A null callback clears both the buffered and the plain registration, so no frame
        	// callback remains.
        	if (cb == null) {
        		mCameraDevice.setPreviewCallbackWithBuffer(cb);
        		mCameraDevice.setPreviewCallback(cb);
        	} else {
                Camera.Size psize = getPreviewSize();        	
        		// NV21 buffer: 12 bits per pixel
        		int size = psize.width *psize.height * 3 / 2 + 1;
                byte[] buffer = new byte[size];
                mCameraDevice.addCallbackBuffer(buffer);
            	mCameraDevice.setPreviewCallbackWithBuffer(cb);
        	}
        }
    }

    @TargetApi(8) 
    public void addCallbackBuffer(byte[] buffer) {
        // Each frame delivered to a buffered callback uses up its buffer, so it must be handed
        // back here for frames to keep arriving.
        mCameraDevice.addCallbackBuffer(buffer);
    }
    
    public void startPreview() {
        // The flag makes repeated starts no-ops, and it is set only after startPreview returns, so
        // a thrown failure leaves it false.
        if (mCameraDevice != null && !mCameraPreviewing) {
        	try {
        		mCameraDevice.startPreview();
                mCameraPreviewing = true;
                // On any camera error, the callback logs the code and the flattened parameters
                // when they can be read, then releases, so isEmpty() turns true and the next
                // open() acquires a new device.
                mCameraDevice.setErrorCallback(new Camera.ErrorCallback() {
                    @Override
                    public void onError(int error, Camera camera) {
                        if (camera != null){
                            try {
	                            // Reading parameters from a failed camera can throw, so any
	                            // exception here is swallowed and the release below still runs.
	                            Logger.writeLogToFile(TAG, "error:" + error + "#" + camera.getParameters().flatten());
                            } catch (Exception e) {
                            }
                        }
                        MyCameraHolder.this.release();
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void stopPreview() {
        if (mCameraDevice != null && mCameraPreviewing) {
        	try {
        		mCameraDevice.stopPreview();
                mCameraPreviewing = false;
            } catch (Throwable e) {
            }
        }
    }
	
    public void release() {
        // CameraHolder is released even when this holder holds no device; the preview flag is
        // cleared because the device is gone.
        CameraHolder.instance().release();
        mCameraPreviewing = false;
        mCameraDevice = null;
    }

    public void takePicture(Camera.ShutterCallback shutterCb, Camera.PictureCallback rawCb, Camera.PictureCallback jpegCb) {
        if (mCameraDevice != null) {
	        mCameraDevice.takePicture(shutterCb, rawCb, jpegCb);
        }
    }

    public boolean isSupportFocusModeAuto() {
    	return mCameraParameters.isSupportFocusModeAuto();
    }
    
    public void autoFocus(Camera.AutoFocusCallback cb) {
        if (mCameraDevice != null) {
        	try {
	        mCameraDevice.autoFocus(cb);
        	} catch(RuntimeException e){
        		
        	}
        }
    }

    public void setFlash() {
        if (mCameraDevice != null) {
        	mCameraParameters.setFlashMode(mCameraDevice, mCameraParameters.getFlashModeValue());
        }
    }


    /**
     * Maps mZoomID onto 0–100 across the zoom span, e.g. index 10 with min 0 and max 30 gives
     * 1000/30 = 33; it returns 0 without a device, without zoom support or when max is 0, and
     * clamps a negative index to 0 in the field itself.
     */
    private int changeCurrentZoomToProgress() {
    	int progress  = 0;
    	if (mCameraDevice != null && mCameraParameters.isSupportZoom() && mCameraParameters.getZoomMax() > 0){
    			if (mZoomID < 0){
    				mZoomID = 0;
    			}
    			progress = (int) ((float)(mZoomID * 100)/(float)(mCameraParameters.getZoomMax() - mCameraParameters.getZoomMin()));
    	}
    	return progress;
    }
    
    
    // 设置缩放比例(当前)
    public void setCurrentZoom(VerticalSeekBar zoomSeekBar) {
        if (mCameraDevice != null && mCameraParameters.isSupportZoom()){
        	// Resynchronises mZoomID with the zoom the device reports before updating the bar and
        	// reapplying it.
        	mZoomID = mCameraParameters.getCurrentZoom();

			if (mZoomID < 0) {
				mZoomID = 0;
			}

        	int progress  = changeCurrentZoomToProgress();
        	zoomSeekBar.setProgressAndThumb(progress);
    		
    		mCameraParameters.setParametersZoom(mCameraDevice, mZoomID);
    	}
    }
    // 设置缩放比例(放大)
    public void setZoomIn(VerticalSeekBar zoomSeekBar) {
        if (mCameraDevice != null && mCameraParameters.isSupportZoom() && mCameraParameters.getZoomMax() > 0) {
			// The step is max/6 when max exceeds 6 and 1 otherwise; with max 30 the step is 5, so
			// going from 0 to max takes six taps.
			int diff = 1;
			if (mCameraParameters.getZoomMax() > ZOOM_STEP) {
				diff = mCameraParameters.getZoomMax() / ZOOM_STEP;
			}
			mZoomID = mZoomID + diff;
			if (mZoomID > mCameraParameters.getZoomMax()) {
				mZoomID = mCameraParameters.getZoomMax();
			}
            int progress  = changeCurrentZoomToProgress();
        	zoomSeekBar.setProgressAndThumb(progress);
    		
    		mCameraParameters.setParametersZoom(mCameraDevice, mZoomID);
    	}
    }

	// 设置缩放比例(缩小)
    public void setZoomOut(VerticalSeekBar zoomSeekBar) {
        if (mCameraDevice != null && mCameraParameters.isSupportZoom() && mCameraParameters.getZoomMax() > 0) {
			// Same step rule as zooming in, with the index clamped at 0 instead of at the maximum.
			int diff = 1;
			if (mCameraParameters.getZoomMax() > ZOOM_STEP) {
				diff = mCameraParameters.getZoomMax() / ZOOM_STEP;
			}
			mZoomID = mZoomID - diff;
			if (mZoomID < 0) {
				mZoomID = 0;
			}

            int progress  = changeCurrentZoomToProgress();
        	zoomSeekBar.setProgressAndThumb(progress);
    		
    		mCameraParameters.setParametersZoom(mCameraDevice, mZoomID);
    	}
    }

	// from 0 - 100
    public void setZoomProgress(int progress) {
    	// Progress outside 0–100 is ignored, as is every call made without a device or without
    	// zoom support.
    	if (progress >= 0 && progress <= 100 && mCameraDevice != null && mCameraParameters.isSupportZoom() && mCameraParameters.getZoomMax() > 0){
    		int diff = mCameraParameters.getZoomMax() - mCameraParameters.getZoomMin();
    		if (diff > 0){
                // Scales progress by the span, e.g. progress 50 with min 0 and max 30 gives index
                // 15.
                mZoomID = (int) ((float)(progress * diff) / (float)(100));
        		mCameraParameters.setParametersZoom(mCameraDevice, mZoomID);
    		}
    	}
    }


    public boolean isEmpty(){
    	return mCameraDevice == null;
    }

	@TargetApi(8)
	public void reconnect() {
		if (mCameraDevice != null) {
			try {
				mCameraDevice.reconnect();
			} catch (IOException e) {
				Logger.error(TAG, "reconnect failed.");
			}
        }
	}
	
	public Camera.Size getPreviewSize(){
        // Parameters are fetched from the device on every call; the result is null with no device.
        return mCameraDevice == null ? null : mCameraDevice.getParameters().getPreviewSize();
	}

	public boolean ismCameraFront() {
		return mCameraFront;
	}

	/**
	 * Only flips the flag; it takes effect at the next open() made with no device held, since
	 * open() just reconnects a held device.
	 */
	public void changeCameraFront() {
		mCameraFront = !mCameraFront;
	}

	/**
	 * Needs an open device: supported settings are loaded first, then sizes are chosen for the
	 * current lens.
	 */
	public void setCameraParameters(){
        if (mCameraDevice != null) {
        	Camera.Parameters mParameters = mCameraDevice.getParameters();
			mCameraParameters.getSupportParameters(mParameters);
			mCameraParameters.initCameraSize(mCameraDevice, mCameraFront);
        }
	}
	/**
	 * Same as above for an explicit camera, still using this holder's lens flag.
	 */
	public void setCameraParameters(Camera camera){
        if (camera != null) {
        	Camera.Parameters mParameters = camera.getParameters();
			mCameraParameters.getSupportParameters(mParameters);
			mCameraParameters.initCameraSize(camera, mCameraFront);
        }
	}

	/**
	 * True only when the device model matches one of the model strings checked here (two exact
	 * names and one prefix) and the parameters report support for continuous video focus.
	 */
	public boolean isFOCUS_MODE_CONTINUOUS_VIDEO() {
		String deviceModel = MainModel.getInstance().getDeviceModel();
		// 仅对 MI 2、MI 3、MI 4 系列机型启用 MODE_CONTINUOUS_VIDEO
		if (deviceModel != null && (deviceModel.compareTo("MI 2") == 0 || deviceModel.compareTo("MI 3") == 0  ||
				deviceModel.startsWith("MI 4"))) {
			return mCameraParameters.bSupportFOCUS_MODE_CONTINUOUS_VIDEO;
		}
		return false;
	}
	
}
