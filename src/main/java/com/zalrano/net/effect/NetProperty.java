/*
 * Resolves the server addresses the network code uses. The filter server address is cached in a
 * static field and filled on first use from shared preferences or a built-in default. A value
 * saved in the shared database under filter_server_url then replaces it. The watermark address
 * comes from preferences.
 */
package com.zalrano.net.effect;

import android.text.TextUtils;

import com.zalrano.data.SharedDatabase;
import com.zalrano.db.share.custom.ComSharedPref;

public class NetProperty {
	public static final String DEVICE_TYPE = "ANDROID_HY";
	public static final String FILTER_SERVER_URL_DEFAULT = "https://api.weibo.cn/2/sdk/thumbtack/filter";
	public static final String FILTER_SERVER_URL_WEIBO_PRODUCT = "https://api.weibo.cn/2/sdk/thumbtack/filter"; 
	public static final String FILTER_SERVER_URL_ZALRANO = "http://m.filter-server.example/index.php";
	public static final String FILTER_SERVER_URL_ZALRANO_TEST_INTERNAL = "http://192.168.159.190:8801/tudingng/index.php";//for internal test
	public static final String FILTER_SERVER_URL_ZALRANO_TEST = "http://203.0.113.10/index_dev.php";//for outer test

	
	public static final String KEY_FILTER_SERVER_URL = "filter_server_url";

	public static final String CUSTOMER_ID = "WBO_01";
	public static final String VARIANT = "FZIP_sdk";
	
	/**
	 * Mutable cache for getFilterServerUrl; once it is non-empty the preference is not read again,
	 * and clearing it forces a fresh lookup.
	 */
	public static String FILTER_SERVER_URL;
	
	public static final String getFilterServerUrl() {
		// Lookup order is the cached field, then the preference meta value, then the default; the
		// assignments store the chosen value, e.g. an empty meta value sets the cache to the
		// default.
		String url =  !TextUtils.isEmpty(FILTER_SERVER_URL) ? FILTER_SERVER_URL : (TextUtils.isEmpty(FILTER_SERVER_URL = ComSharedPref.getInstance().getFilterURLMeta())) ? 
				(FILTER_SERVER_URL = FILTER_SERVER_URL_DEFAULT) :
				FILTER_SERVER_URL;
		// The setting wins over the address found above.
		return SharedDatabase.getInstance().getDBString(KEY_FILTER_SERVER_URL, url);
	}
	
	public static final String getSDKVerifyUrl() {
		// Verification requests share the filter server address, including any database setting.
		return getFilterServerUrl();
	}
	
	public static final String getWaterMarkServerUrl() {
		// FILTER_SERVER_URL_ZALRANO is used only when preferences are unavailable; a null stored
		// URL is passed through.
		return ComSharedPref.getInstance() != null ? ComSharedPref.getInstance().getTDWaterMarkServerUrl() : FILTER_SERVER_URL_ZALRANO;
	}
}
