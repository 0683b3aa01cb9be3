package com.zalrano.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

/**
 * Reports the app version string, device model, device name and current network type, either from
 * a Context passed in or from one stored by setContext. The no-argument forms depend on setContext
 * having been called first; until then getAppVersion() and getNetworkType() return null. The
 * version string is cached in APPINFO after the first successful lookup.
 */
public class PakageUitls {

	private static Context mContext;
	
	public static void setContext(Context context){
		mContext = context;
	}
	
	public static String getAppVersion(){
		return getAppVersion(mContext);
	}

	public static String getAppVersion( Context context ){
		// The version is built only once, so later calls return the cached string whatever context
		// they pass. versionName "2.1" with versionCode 30 gives "2.1.30". After
		// NameNotFoundException, APPINFO stays null and the next call tries again.
		if( TextUtils.isEmpty(APPINFO) && context!= null ){

			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
				APPINFO = new StringBuilder().append( pi.versionName ).append(".").append( pi.versionCode ).toString();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return APPINFO;
	}

	/**
	 * Returns the device model from Build.MODEL.
	 */
	public static String getOsVersion(){
		return Build.MODEL;
	}

	public static String getDeviceType(){
		return Build.DEVICE;
	}

	public final static String NETTYPE_NONE = "none";
	public final static String NETTYPE_MOBILE = "mobile";
	public final static String NETTYPE_WIFI = "wifi";

	private static String APPINFO;

	public static String getNetworkType(){
		return getNetworkType(mContext);
	}

	public static String getNetworkType( Context context ){
		String result = null;
		// A null context gives null, not NETTYPE_NONE.
		if( context == null ){
			return result;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService( Context.CONNECTIVITY_SERVICE );

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		// With no active network, or an active type other than mobile or Wi-Fi, the result falls
		// through to "none".
		if (networkInfo != null){
			int type = networkInfo.getType();
			if ( type == ConnectivityManager.TYPE_MOBILE ){
				result =  NETTYPE_MOBILE;
			}else if ( type == ConnectivityManager.TYPE_WIFI ){
				result =  NETTYPE_WIFI;
			}
		}
		if( result == null ){
			result =  NETTYPE_NONE;
		}
		return result;
	}
}
