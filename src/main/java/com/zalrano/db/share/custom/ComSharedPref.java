/*
 * Process-wide key-value settings: the filter server URL, a watermark server URL, an
 * agent-verified flag, cached market filters and a session id. setContext stores a static Context
 * and creates the singleton, and the no-argument getInstance returns null until that has happened.
 * Constructing an instance resolves the filter server URL, persists it and publishes it to
 * NetProperty.FILTER_SERVER_URL.
 */
package com.zalrano.db.share.custom;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zalrano.db.share.BaseDataSharedPreference;
import com.zalrano.net.effect.NetProperty;
import com.zalrano.utils.Logger;

import org.json.JSONObject;

public class ComSharedPref extends BaseDataSharedPreference {

	static final String KEY_FILTER_SERVER_URL_META = "filter_server_url_meta";

	static final String KEY_AGENT_VERIFIED = "verify_agent";
	
	static final String KEY_MARKET_FILTERS_CACHE = "market_filters_cache";
	
	static final String KEY_TD_WATERMARK_SERVER_URL = "td_watermark_server_url";
	
	static final String KEY_AGENT_SID = "key_agent_sid";


	private static ComSharedPref mInstance;

	private static final String TAG = ComSharedPref.class.getSimpleName();

	/**
	 * Call this before using getInstance(); it records the context and creates the shared
	 * instance.
	 */
	public static void setContext(Context context) {
		mContext = context;
		getInstance(context);
	}

	public static Context mContext;

	public static ComSharedPref getInstance() {
		if (mContext != null) {
			return getInstance(mContext);
		}
		return null;
	}

	/**
	 * Double-checked creation under the class lock. The context is used only on the first call,
	 * and later calls get the same instance whatever they pass.
	 */
	public static ComSharedPref getInstance(Context context) {
		if (mInstance == null) {
			synchronized (ComSharedPref.class) {
				if (mInstance == null) {
					mInstance = new ComSharedPref(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * Calling the public constructor directly creates a separate object, and that also re-runs
	 * initServerURL and overwrites the published URL.
	 */
	public ComSharedPref(Context context) {
		super(context, context.getPackageName());
		initServerURL(context);
	}

	/**
	 * Starts from a built-in URL. When a meta-data bundle exists, its filterSDKServerURL value
	 * replaces it if that key is present.
	 */
	public void initServerURL(final Context context) {
		Logger.verbose(TAG, "initServerURL");
		String url = "https://api.weibo.cn/2/sdk/thumbtack/filter";
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info != null && info.metaData != null) {
				url = info.metaData.getString("filterSDKServerURL", url);
			}
		} catch (PackageManager.NameNotFoundException e1) {
			Logger.error(TAG, "\t Failed in founding meta-data filterSDKServerURL");
		}
		// The URL is both stored and placed in the static NetProperty field, so network code sees
		// it without reading preferences.
		setFilterURLMeta(url);
		NetProperty.FILTER_SERVER_URL = url;
		Logger.verbose(TAG, "\t set url -> " + url);
	}

	public void setFilterURLMeta(String url) {
		setValue(KEY_FILTER_SERVER_URL_META, url);
	}

	public void setTDWaterMarkServerUrl(String url) {
		setValue(KEY_TD_WATERMARK_SERVER_URL, url);
	}

	public String getTDWaterMarkServerUrl() {
		// The built-in default is returned until setTDWaterMarkServerUrl stores a value.
		return getValueString(KEY_TD_WATERMARK_SERVER_URL, "http://watermark-server.example/index.php");
	}

	public String getFilterURLMeta() {
		return getValueString(KEY_FILTER_SERVER_URL_META, "");
	}
	
	public void setAgentVerified(boolean isVerified){
		setValue(KEY_AGENT_VERIFIED, isVerified);
	}
	
	public boolean isAgentVerified(){
		// Defaults to false when nothing has been stored.
		return getValueBoolean(KEY_AGENT_VERIFIED, false);
	}
	
	public void setMarketFilters(JSONObject json) {
		if(json == null) {
			setValue(KEY_MARKET_FILTERS_CACHE, "");
		}
		setValue(KEY_MARKET_FILTERS_CACHE, json);
	}
	
	public void setSid(String sid){
		setValue(KEY_AGENT_SID, sid);
	}
	
	public String getSid(){
		// Returns an empty string when no session id has been saved.
		return getValueString(KEY_AGENT_SID, "");
	}
	
	public JSONObject getMarketFilters() {
		return getValueJSONObject(KEY_MARKET_FILTERS_CACHE);
	}
}
