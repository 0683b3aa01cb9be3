/*
 * Holds camera settings (picture and preview sizes, flash, zoom, blur, margin, HDR, front camera
 * and OpenGL ES 2.0 support) and caches them in SharedDatabase so that detection runs once. The
 * constructor loads the cached values. While the stored version differs from VERSION_2, getSupport
 * and getSupportParameters probe the device and save what they find. initCameraSize chooses sizes
 * and applies them, together with flash and zoom, to an opened Camera. It also sets the version to
 * VERSION_2, so the two probes must run first. The flash and zoom setters write Camera.Parameters
 * and fall back, or turn the feature off, when the driver rejects a change.
 */
package com.zalrano.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;

import com.zalrano.data.SharedDatabase;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Logger;

import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.List;
import java.util.Locale;

public class CameraParameters {
	final String TAG="CameraParameters";
	
	/**
	 * Any picture size whose width or height is above this is skipped; MAX_PREVIEW_SIZE does the
	 * same for preview sizes.
	 */
	private final int MAX_PICTURE_SIZE = 1300;
	private final int MAX_PREVIEW_SIZE = 800;
	
	/**
	 * 0 means not yet chosen, 1 means Camera.Parameters.setZoom is used, and 2 means the raw
	 * zoomKey parameter is written.
	 */
	private int supportNewZoomMethod=0;
	private boolean isSupportCameraFront;
	private String zoomKey;
	private int zoomMin=0;
	private int zoomMax=0;
	private int zoom=0;
	
	private boolean isSupportFlash;
	private String flashModeKey;
	/**
	 * One of FLASH_OFF (0), FLASH_ON (1) or FLASH_AUTO (2).
	 */
	private int flashModevalue;
	
	
	/**
	 * A value of -1 means no size was chosen; sizes that are not positive are never applied to the
	 * camera.
	 */
	private int mPictureWidth = -1;
	private int mPictureHeight = -1;
	private int mPreviewWidth = -1;
	private int mPreviewHeight = -1;
	
	/**
	 * Holds one of the BLUR_* constants; the default -2 is BLUR_NONE.
	 */
	private int _supportBlur = -2;
	private boolean isMargin = false;
	private boolean isHDR = false;
	private boolean isSupportOpengl20;
	
	/**
	 * Set to VERSION_2 (3) once the size search has run; the probes in getSupport and
	 * getSupportParameters are skipped after that.
	 */
	private int mCameraParametersVersion = -1;
	private int VERSION_2 = 3;
	
	public CameraParameters() {
	
		mCameraParametersVersion = SharedDatabase.getInstance().getInitCameraParametersVersion();
		isMargin = SharedDatabase.getInstance().isMargin();
		//camera flash
		isSupportFlash = SharedDatabase.getInstance().isCameraFlash();
		flashModeKey = SharedDatabase.getInstance().getCameraFlashKey();
		// Flash starts off on every construction, whatever mode was last in use.
		flashModevalue = FLASH_OFF;
		
		//front camera
		isSupportCameraFront = SharedDatabase.getInstance().isCameraFront();
		
		isSupportOpengl20 = SharedDatabase.getInstance().isSupportOpengl20();
		
		//camera size
		mPictureWidth = SharedDatabase.getInstance().getPictureWidth();
		mPictureHeight = SharedDatabase.getInstance().getPictureHeight();
		mPreviewWidth = SharedDatabase.getInstance().getPreviewWidth();
		mPreviewHeight = SharedDatabase.getInstance().getPreviewHeight();
		
		//zoom
		isSupportZoom = SharedDatabase.getInstance().isCameraZoom();
		zoomKey = SharedDatabase.getInstance().getCameraZoomKey();
		zoom = SharedDatabase.getInstance().getCameraCurrentZoom();
		zoomMax = SharedDatabase.getInstance().getCameraMaxZoom();
		zoomMin = SharedDatabase.getInstance().getCameraMinZoom();
	}
	
	/**
	 * Resets blur to off, HDR to false (which is also saved) and flash to off.
	 */
	void initData() {
		setSupportBlur(BLUR_OFF);
		setHDR(false);
		flashModevalue = FLASH_OFF;
	}
	
	public boolean hasInitCameraParameters() {
		return (mCameraParametersVersion==VERSION_2) ? true : false;
	}
	
	/**
	 * Set by clearParameters so that the next initCameraSize runs the size search again.
	 */
	private boolean needInit = false;
	public void initCameraSize(Camera device, boolean front) {
		if (device == null) return;
		// The front camera always runs the size search and never saves the result, so the cached
		// sizes always belong to the back camera.
		if ((mCameraParametersVersion!=VERSION_2) || needInit || front) {
			//init camera parameters
			Camera.Parameters mParameters = device.getParameters();
			// With no parameters, the search is still marked done with -1 sizes, so it is not
			// tried again on every call.
			if (mParameters == null) {
				setPictureSize(-1, -1);
				setPreviewSize(-1, -1);
				mCameraParametersVersion = VERSION_2;
				if (!front) {
					SharedDatabase.getInstance().setInitCameraParametersVersion(mCameraParametersVersion);
					SharedDatabase.getInstance().setPictureSize(mPictureWidth, mPictureHeight);
					SharedDatabase.getInstance().setPreviewSize(mPreviewWidth, mPreviewHeight);
				}
				needInit = false;
				return;
			}
			
			List<Camera.Size> mSupportedPictureSizes = mParameters.getSupportedPictureSizes();
			List<Camera.Size> mSupportedPreviewSizes = mParameters.getSupportedPreviewSizes();
			if (mSupportedPictureSizes == null || mSupportedPreviewSizes == null) {
				setPictureSize(-1, -1);
				setPreviewSize(-1, -1);
				mCameraParametersVersion = VERSION_2;
				if (!front) {
					SharedDatabase.getInstance().setInitCameraParametersVersion(mCameraParametersVersion);
					SharedDatabase.getInstance().setPictureSize(mPictureWidth, mPictureHeight);
					SharedDatabase.getInstance().setPreviewSize(mPreviewWidth, mPreviewHeight);
				}
				needInit = false;
				return;
			}
			
			int pw=-1;
			int ph=-1;
			int pew=-1;
			int peh=-1;
			
			int[][] mPictureSizes=null;
			int[][] mPreviewSizes=null;
			
			int picLen = mSupportedPictureSizes.size();
			int preLen = mSupportedPreviewSizes.size();
			{
				// Rows are allocated for the full list, so sizes that are skipped leave all-zero
				// rows; column 2 holds the area that the sort uses.
				mPictureSizes = new int[picLen][3];
				int n = 0;
				for(Camera.Size size : mSupportedPictureSizes) {
					if (size == null) continue;
					//filter out sizes too large for memory
					if (size.width > MAX_PICTURE_SIZE || size.height > MAX_PICTURE_SIZE) continue;
					mPictureSizes[n][0] = size.width;
					mPictureSizes[n][1] = size.height;
					mPictureSizes[n][2] = size.width * size.height;
					++n;
				}
				mSupportedPictureSizes.clear();
			}
			
			{
				mPreviewSizes = new int[preLen][3];
				int n = 0;
				for(Camera.Size size : mSupportedPreviewSizes) {
					if (size == null) continue;
					//filter out sizes too large for memory
					if (size.width > MAX_PREVIEW_SIZE || size.height > MAX_PREVIEW_SIZE) continue;
					mPreviewSizes[n][0] = size.width;
					mPreviewSizes[n][1] = size.height;
					mPreviewSizes[n][2] = size.width * size.height;
					++n;
				}
				mSupportedPreviewSizes.clear();
			}
			
			AndroidUtil.QuickSort(mPictureSizes,(short) 2,(short) 3, 0, picLen-1);
			AndroidUtil.QuickSort(mPreviewSizes,(short) 2,(short) 3, 0, preLen-1);
			{
				// largest picture size that has a preview size with the same aspect ratio
				for (int i = picLen-1; i >= 0; --i) {
					pw = mPictureSizes[i][0];
					ph = mPictureSizes[i][1];
					
					pew = -1;
					peh = -1;
					// All-zero rows from skipped sizes are passed over here.
					if (pw <= 0 || ph <= 0) continue;
					//preview
					for(int n=preLen-1; n>=0; --n) {
						// Aspect ratios are compared by cross-multiplying, with no division:
						// preview 640x480 matches picture 1280x960 because 480*1280 and 640*960
						// both equal 614400.
						if ((mPreviewSizes[n][1]*pw) == (mPreviewSizes[n][0]*ph)) {
							pew = mPreviewSizes[n][0];
							peh = mPreviewSizes[n][1];
							break;
						}
					}
					
					if (pew > 0 && peh > 0) {
						break;
					}
				}
			}
			mCameraParametersVersion = VERSION_2;
			
			// If no picture size has a preview of the same ratio, the driver's current picture
			// size is kept, and the preview stays at -1 so it is not applied.
			if (pew > 0 && peh > 0) {
				setPictureSize(pw, ph);				
			}
			else {
				Camera.Size size = mParameters.getPictureSize();
				setPictureSize(size.width, size.height);	
			}
			setPreviewSize(pew, peh);
			
			//save camera size
			if (!front) {
				SharedDatabase.getInstance().setInitCameraParametersVersion(mCameraParametersVersion);
				SharedDatabase.getInstance().setPictureSize(mPictureWidth, mPictureHeight);
				SharedDatabase.getInstance().setPreviewSize(mPreviewWidth, mPreviewHeight);
			}
			
			//reset need init
			needInit = false;
		}
		else {
			// Cached path: the sizes saved by an earlier search on the back camera are reloaded.
			mPictureWidth = SharedDatabase.getInstance().getPictureWidth();
			mPictureHeight = SharedDatabase.getInstance().getPictureHeight();
			mPreviewWidth = SharedDatabase.getInstance().getPreviewWidth();
			mPreviewHeight = SharedDatabase.getInstance().getPreviewHeight();
		}
		
		// Parameters are fetched and applied on every call, whichever branch ran above.
		Camera.Parameters mParameters = device.getParameters();
		if (mParameters != null) {
			try {
				bSupportFOCUS_MODE_CONTINUOUS_VIDEO = isSupportFOCUS_MODE_CONTINUOUS_VIDEO(mParameters);
				if(!front) {
					getSupportFocusModeAuto(mParameters);
				}
				if (mPictureWidth > 0 && mPictureHeight > 0) {
					mParameters.setPictureSize(mPictureWidth, mPictureHeight);
				}
				if (mPreviewHeight > 0 && mPreviewHeight > 0) {
					mParameters.setPreviewSize(mPreviewWidth, mPreviewHeight);
				}
				
				if (Logger.isLoggingEnabled()) {
					Logger.error(TAG, "Picture w:" + mPictureWidth + ",h:" + mPictureHeight + ", preveiew w:" + mPreviewWidth + ",h:" + mPreviewHeight);
				}
				
				mParameters.setJpegQuality(100);
				
				if (!front) {
					setFlashMode(mParameters, flashModevalue);
				}
				if (!front) {
					setParametersZoom(mParameters, zoom);
				}
				
				device.setParameters(mParameters);
			} catch (RuntimeException e) {
				try {
					Logger.writeLogToFile(TAG, mParameters.flatten(), e);
				} catch (Exception se) {
					se.printStackTrace();
				}
			}
		}
		
	}
	
	
	/**
	 * Refreshed on each initCameraSize call, for front and back cameras alike.
	 */
	public boolean bSupportFOCUS_MODE_CONTINUOUS_VIDEO = false;
	private boolean isSupportFocusModeAuto = false;
	private boolean isSupportZoom;
	
	private boolean isSupportFOCUS_MODE_CONTINUOUS_VIDEO(Camera.Parameters p) {
		boolean bret=false;
		
		List<String> focusModes = p.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			bret = true;
		}
		
		return bret;
	}

	/**
	 * Called only for the back camera, so the value reflects the last back-camera setup.
	 */
	private void getSupportFocusModeAuto(Camera.Parameters p) {
		List<String> focusModes = p.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			isSupportFocusModeAuto = true;
		}
		else {
			isSupportFocusModeAuto = false;
		}
	}
	

	
	public void clear() {
		
	}
	
	public boolean isSupportOpengl20() {
		return isSupportOpengl20;
	}
	
	/**
	 * Before the version is set, this records whether a front camera exists and its orientation
	 * (API 9 and up), and whether OpenGL ES 2.0 is available; margin is turned on when it is not.
	 * Blur availability is worked out again on every call from the OpenGL flag.
	 */
	@TargetApi(9)
	public void getSupport() {
		if (mCameraParametersVersion !=VERSION_2) {
			getMemoryParameter();
			
			int mCameraFrontOrientation = 0;
			//camera front
			isSupportCameraFront = false;
			if (9 <= Build.VERSION.SDK_INT) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				int len = Camera.getNumberOfCameras();
				for(int i=0; i<len; i++) {
					Camera.getCameraInfo(i, info);
					if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						isSupportCameraFront = true;
						mCameraFrontOrientation = info.orientation;
						break;
					}
				}
			}
			isSupportOpengl20 = (AndroidUtil.checkGL20() && Build.VERSION.SDK_INT>=8) ? true : false;
			if (!isSupportOpengl20) {
				setMargin(true);
			}
			
			SharedDatabase.getInstance().setCameraFront(isSupportCameraFront);
			SharedDatabase.getInstance().setSupportOpengl20(isSupportOpengl20);
			if (isSupportCameraFront) {
				SharedDatabase.getInstance().setCameraFrontOrientation(mCameraFrontOrientation);
			}
		}
		
		if (isSupportOpengl20) {
			_supportBlur = BLUR_OFF;
		}
		else {
			_supportBlur = BLUR_NONE;
		}
	}
	
	/**
	 * Detects zoom and flash once and saves both; it does nothing after initCameraSize has set the
	 * version, so it must run before that.
	 */
	void getSupportParameters(Camera.Parameters mParameters) {
		//init parameter info
		if (mCameraParametersVersion != VERSION_2){
			getSupportParametersZoom(mParameters);
			//for flash if support
			getSupportParametersFlash(mParameters);		
			
			SharedDatabase.getInstance().setCameraFlash(isSupportFlash, flashModeKey);
			SharedDatabase.getInstance().setCameraZoom(isSupportZoom, zoomKey, zoomMin, zoomMax, zoom);
		}
	}
	
    /**
     * Video is reported as supported on API level 14 and up.
     */
    public boolean isSupportVideo() {
    	return 14 <= Build.VERSION.SDK_INT ? true : false;
    }
    

	/**
	 * Clears the sizes and marks the search as needed; the new sizes only appear after the next
	 * initCameraSize.
	 */
	public void clearParameters() {
		needInit = true;
		mPictureWidth = -1;
		mPictureHeight = -1;
		mPreviewWidth = -1;
		mPreviewHeight = -1;
	}
	
	public void setPictureSize(int width, int height) {
		mPictureWidth = width;
		mPictureHeight = height;
	}
	
	public void setPreviewSize(int width, int height) {
		mPreviewWidth = width;
		mPreviewHeight = height;
	}
	
	public boolean hasPreviewSize() {
		return (mPreviewWidth > 0 && mPreviewHeight > 0) ? true: false;
	}
	
	public int getPreviewWidth() {
		return mPreviewWidth;
	}
	
	public int getPreviewHeight() {
		return mPreviewHeight;
	}
	
	/**
	 * Writes the stored sizes, JPEG quality and flash into the caller's parameters; the caller
	 * still has to pass them to Camera.setParameters.
	 */
	public void setCameraParameters(Camera.Parameters parameters) {
		if (mPictureWidth > 0 && mPictureHeight > 0) {
			parameters.setPictureSize(mPictureWidth, mPictureHeight);
		}
		if (mPreviewWidth > 0 && mPreviewHeight > 0) {
			parameters.setPreviewSize(mPreviewWidth, mPreviewHeight);
		}
		parameters.setJpegQuality(100);
		setFlashMode(parameters, flashModevalue);
	}
	
	/**
	 * Reads zoom support from up to three sources in order: the standard API, the
	 * "taking-picture-zoom" key and the "zoom-supported"/"max-zoom" keys. A later source can
	 * overwrite what an earlier one set.
	 */
	@TargetApi(8)
	private void getSupportParametersZoom(Camera.Parameters mParameters) {
		//init isSupportZoom
		isSupportZoom = false;
		zoomKey = null;
		zoomMin = 0;
		zoomMax = 0;
		zoom = 0;
    
        //detect zoom support through the camera API
        if(8 <= Build.VERSION.SDK_INT)
        {
        	// Runs only on API 8 or higher; isSupportZoom is assigned inside the condition.
        	if(isSupportZoom = mParameters.isSmoothZoomSupported()){
        		zoomMin = 0;zoomMax = mParameters.getMaxZoom();
        		zoom = mParameters.getZoom();
        	}
        	if(zoomMax <= 0) isSupportZoom = false;
        }
        
        //detect by hidden-key
        if(null != mParameters.get("taking-picture-zoom")){
    		String max = mParameters.get("taking-picture-zoom-max");
    		if(null != max){
    			// A max value that is not numeric throws NumberFormatException, which this method
    			// does not catch.
    			zoomMax = Integer.parseInt(max);zoomMin=0;isSupportZoom=true;
    			zoomKey = "taking-picture-zoom";
    		}
    	}
        
        if(!isSupportZoom){
        	String zoomSupported = mParameters.get("zoom-supported");
        	if(null != zoomSupported && zoomSupported.equals("true")){
        		String max = mParameters.get("max-zoom");
        		if(null != max){
        			zoomMax = Integer.parseInt(max);zoomMin = 0;
        			if(null != mParameters.get("zoom")){
        				isSupportZoom = true;
        				zoomKey = "zoom";
        			}
        		}
        	}
        }
        
        // A maximum of 0 or less means zoom is not supported, whichever source set it.
        if(zoomMax <= 0) isSupportZoom = false;
	}
	
	/**
	 * A values list needs at least three comma-separated entries to be tried. The keys are checked
	 * in order: "flash-mode", then "ledflash" and "flashmode" under the "ledflash-values" list.
	 */
	private void getSupportParametersFlash(Camera.Parameters mParameters) {
		String []  flashValues = getParametersValues(mParameters, "flash-mode-values");
		if (flashValues != null && flashValues.length >=3) {
	 		if (getParametersFlash(mParameters, flashValues, "flash-mode")) {
	 			return;
	 		}
		}
		flashValues = getParametersValues(mParameters, "ledflash-values");
		if (flashValues != null && flashValues.length >=3) { 	
	 		if (getParametersFlash(mParameters, flashValues, "ledflash")) {
	 			return;
	 		}
	 		if (getParametersFlash(mParameters, flashValues, "flashmode")) {
	 			return;
	 		}
		}
	}
 
    private boolean getParametersFlash(Camera.Parameters mParameters, String[] values, String key) {
    	boolean bret=false;
    	// flashModeKey is overwritten on every attempt, including one that finds no value.
    	flashModeKey = key;
    	String v = mParameters.get(flashModeKey);
    	if (v != null) {
    		flashModevalue = FLASH_OFF;
    		isSupportFlash = true;
    		bret = isSupportFlash;
    	}
    	
		return bret;
    }
    
    /**
     * Returns null when the key is absent; for example, "off,on,auto" gives three entries.
     */
    private String[] getParametersValues(Camera.Parameters mParameters, String key) {
    	String [] ret = null; 
    	String temp = mParameters.get(key);
		if(temp != null) {
			ret = temp.split(",");
		}
		
		return ret;
    }
    
    /**
     * value:
     * 0: off
     * 1: on
     * 2: auto
     */
    public void setFlashMode(Camera.Parameters parameters, int value) {
		if (isSupportFlash) {
			if (value>=0 && value < 3) {
				flashModevalue = value;
				if(flashModevalue == FLASH_OFF)
					parameters.set(flashModeKey, Camera.Parameters.FLASH_MODE_OFF);
				else if(flashModevalue == FLASH_ON)
					parameters.set(flashModeKey, Camera.Parameters.FLASH_MODE_ON);
				else if(flashModevalue == FLASH_AUTO)
					parameters.set(flashModeKey, Camera.Parameters.FLASH_MODE_AUTO);
			}
		}
	}
    
    /**
     * Reads the device's parameters, changes flash and writes them back; a failure is logged and
     * not rethrown.
     */
    public void setFlashMode(Camera devices, int value) {
		if (isSupportFlash) {
			Camera.Parameters parameters = devices.getParameters();
			try {
				setFlashMode(parameters, value);
				devices.setParameters(parameters);
			} catch (RuntimeException e) {
				try {
					Logger.writeLogToFile(TAG, parameters.flatten(), e);
				} catch (Exception se) {
					se.printStackTrace();
				}
			}
		}
	}
   
    /**
     * Cycles 0 to 1, 1 to 2 and 2 to 0; it only changes the stored value, which takes effect
     * through setFlashMode or setCameraParameters.
     */
    public void nextFlashMode() {
    	flashModevalue = (flashModevalue + 1) % 3;
    }
    
    //---------------
    //for zoom
    @TargetApi(8)
    private boolean setParametersZoom(Camera.Parameters parameters,int zoom){

    	boolean bret=false;
    	if(isSupportZoom && zoom >= zoomMin && zoom <= zoomMax) { 
    		this.zoom = zoom;
    		if(0 == supportNewZoomMethod){
    			if(8 < Build.VERSION.SDK_INT) 
    				supportNewZoomMethod = 2;
    			else
    				supportNewZoomMethod = 1;
    		}
    		try{
    			if(1 == supportNewZoomMethod){
    				parameters.setZoom(zoom); 
    				bret=true;
    			}
    			else{
    				parameters.set(zoomKey,zoom);
    				bret=true;
    			}
    		}catch (RuntimeException e) {
    			if(8 < Build.VERSION.SDK_INT) supportNewZoomMethod = 0;
    			else{
    				if(!TextUtils.isEmpty(zoomKey))
    					try{parameters.set(zoomKey,zoom);supportNewZoomMethod=2;bret=true;}catch(Exception e2){supportNewZoomMethod=0;}
    			}
    		}
    	}
    	
    	if (!bret) {
    		isSupportZoom = false;
    		SharedDatabase.getInstance().setCameraZoom(isSupportZoom, zoomKey, zoomMin, zoomMax, this.zoom);
    	}
    	
    	return bret;
    }
    
    
    @TargetApi(8)
    public void setParametersZoom(Camera devices,int zoom){
    	
    	if(null == devices || !isSupportZoom || zoom < zoomMin || zoom > zoomMax)
    		return;
    	
    	this.zoom = zoom;
		Camera.Parameters parameters = devices.getParameters();
	    	if(null == parameters) {
	    		return;
	    	}
    	if(setParametersZoom(parameters,zoom)) try {
			devices.setParameters(parameters);
		}
    	catch (RuntimeException e) {
    		// If the device rejects setZoom, the raw key is tried once and becomes the method used
    		// from then on. A second failure, or a failure with the raw method, turns zoom off and
    		// saves that.
    		if(1 == supportNewZoomMethod){
    			parameters = devices.getParameters();
    			if(!TextUtils.isEmpty(zoomKey))
	    			try{
	    				parameters.set(zoomKey,zoom);
	    				supportNewZoomMethod = 2;
	    				devices.setParameters(parameters);
	    			}catch(RuntimeException e2){
	    				isSupportZoom = false;
	    				supportNewZoomMethod = 0;
	    				SharedDatabase.getInstance().setCameraZoom(isSupportZoom, zoomKey, zoomMin, zoomMax, this.zoom);
	    			    try {
							Logger.writeLogToFile(TAG, parameters.flatten(), e);
						} catch (Exception se) {
							se.printStackTrace();
						}
	    			}
    		}   
    		else{
    			isSupportZoom = false;
    			supportNewZoomMethod = 0;
    			SharedDatabase.getInstance().setCameraZoom(isSupportZoom, zoomKey, zoomMin, zoomMax, this.zoom);
    		}
		}
		return;
    }
    //---------------
    
    public int getFlashModeValue() {
    	return flashModevalue;
    }
    
    public boolean isSupportFlash() {
    	return isSupportFlash;
    }
    
	public boolean isSupportZoom() {
		return isSupportZoom;
	}
	
	public String getSupportZoomKey() {
		return zoomKey;
	}
	
	public int getZoomMin() {
		return zoomMin;
	}
	public int getZoomMax() {
		return zoomMax;
	}
	/**
	 * Reads the saved zoom, not this.zoom, which the setters update without saving.
	 */
	public int getCurrentZoom() {
		return SharedDatabase.getInstance().getCameraCurrentZoom();
	}
	
	public boolean isSupportCameraFront() {
		return isSupportCameraFront;
	}
	
	//blur
	public static final int BLUR_ON_CIRCLE = 0;
	public static final int BLUR_ON_LINE = 1;
	public static final int BLUR_OFF = -1;
	public static final int BLUR_NONE = -2;
	
	public static final int FLASH_AUTO = 2;
	public static final int FLASH_ON = 1;
	public static final int FLASH_OFF = 0;
	
	/**
	 * Scans /proc/meminfo until it finds the MemTotal line; any I/O or parse error is only
	 * printed.
	 */
	public void getMemoryParameter() {
		try
		{
			FileReader fileReader = new FileReader("/proc/meminfo");
			LineNumberReader input = new LineNumberReader(fileReader);
			while(true) {
				String str = input.readLine();
				if (str == null) {
					break;
				}
	
				String[] temp = str.split(":");
				if("memtotal".equals(temp[0].trim().toLowerCase(Locale.getDefault()))) {
					// Drops the trailing two-character unit and shifts by 10 to get megabytes:
					// "MemTotal: 2048000 kB" gives 2000.
					int i = Integer.parseInt(temp[1].substring(0, temp[1].length() - 2).trim()) >> 10;
					break;
				}
			}
			fileReader.close();
			input.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getSupportBlur() {
		return _supportBlur;
	}
	
	/**
	 * Clamps the value: anything above 1 becomes BLUR_ON_LINE, so 5 becomes 1, and anything below
	 * -2 becomes BLUR_NONE.
	 */
	public void setSupportBlur(int _supportBlur) {
		this._supportBlur = _supportBlur;
		if (this._supportBlur > 1) {
			this._supportBlur = BLUR_ON_LINE;
		}
		
		if (this._supportBlur < -2) {
			this._supportBlur = BLUR_NONE;
		}
	}
	
	public boolean isMargin() {
		return isMargin;
	}
	
	/**
	 * The flag is saved to SharedDatabase, so the constructor reloads it later; setHDR does the
	 * same.
	 */
	public void setMargin(boolean value) {
		isMargin = value;
		
		SharedDatabase.getInstance().setMargin(value);
	}
	
	public boolean isHDR() {
		return isHDR;
	}
	
	public void setHDR(boolean value) {
		isHDR = value;
		SharedDatabase.getInstance().setHDR(value);
	}
	
	public boolean isSupportFocusModeAuto() {
		return isSupportFocusModeAuto;
	}
}
