/*
 * Answers per-device audio questions from the Android build's model and device strings, so callers
 * can branch on hardware quirks. Each check compares fixed prefixes or names, and no state is kept
 * beyond the model captured at class load.
 */
package com.zalrano.voice;

import android.os.Build;

import com.zalrano.util.Logger;

//针对特定机型的音频配置
public class VoiceDevicesConfig {

    private static final String TAG = "VoiceDevicesConfig";

    /**
     * Upper-cased once so the prefix checks below match model names in any case.
     */
    public static final String mDevModel = Build.MODEL.toUpperCase();

    /**
     * Returns true for a reading of 0 on every device, and also for 3 on models starting with MB
     * or ME; any other value gives false.
     */
    public static boolean isCloseToDisplay(float value){
    	    if (value == 0) {
    	    	if(Logger.isLoggingEnabled()) {
    	        Logger.info(TAG, "\t true");
    	    	}
    	        return true;
    	    } else {
    	        if(mDevModel.startsWith("MB") || mDevModel.startsWith("ME")){
    	        	if(Logger.isLoggingEnabled()) {
    	            Logger.info(TAG, "\t mDevModel.startsWith MB || mDevModel.startsWith ME ");
    	        	}
    	            if(value == 3){
    	            	if(Logger.isLoggingEnabled()) {
    	                Logger.info(TAG, "\t true");
    	            	}
    	                return true;
    	            }
    	        }
    	    }
    	    if(Logger.isLoggingEnabled()) {
    	    Logger.info(TAG, "\t false");
    	    }
    	    return false;
    }

/**
 * False only for models starting with ME.
 */
public static boolean needSGSWorkaround() {

        if(mDevModel.startsWith("ME")){
            return false;
        }

        return true;
    }

    public static boolean shouldUseRoutingApi(){
    	if(Logger.isLoggingEnabled()) {
        Logger.debug(TAG, "Current device " + Build.BRAND + " - " + Build.DEVICE);
    	}
	        // MODEL is compared to one name ignoring case, while DEVICE is matched by exact name
	        // or by upper-cased prefix.
	        if( Build.MODEL.equalsIgnoreCase("htc_supersonic")
	                || Build.DEVICE.equalsIgnoreCase("joe")
	                || Build.DEVICE.toUpperCase().startsWith("GT-S")
	                || Build.DEVICE.toUpperCase().startsWith("LEPHONE")
	                || mDevModel.startsWith("ME")){
	            return true;
	        }
        return false;
        
    }

    public boolean isCompatible(int apiLevel) {
        return android.os.Build.VERSION.SDK_INT >= apiLevel;
    }

}
