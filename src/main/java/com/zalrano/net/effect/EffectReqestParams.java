/*
 * Base for request parameter objects. A subclass supplies the command name, the data body and the
 * server URL. getRequest assembles them with a shared header block and a session id into the JSON
 * body that EffectNetController sends. The header block carries a user-agent string and a language
 * tag derived from device and build values.
 */
package com.zalrano.net.effect;

import com.zalrano.db.share.custom.ComSharedPref;
import com.zalrano.utils.PakageUitls;

import java.text.MessageFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EffectReqestParams {
	protected static final String CMD = "cmd";
	protected static final String DATA = "data";
	protected static final String HEADERS = "headers";
	protected static final String HEADERS_UA = "ua";
	protected static final String SID = "sid";
	protected static final String HEADERS_LANG = "lang";
	
	protected static final String UID = "uid";
	
	protected static final String USER_AGENT = "{0}/{1} (customerid={2},variant={3},osversion={4},devicetype={5},nettype={6})";
	protected static final String LANG_ZH = "zh-chs";
	protected static final String LANG_EN = "en-us";
	protected static final String DEFAULT_LANG = LANG_ZH;
	
	//default sid
	protected String getSid() {
		// Falls back to an empty sid when the shared preference store has no instance.
		return ComSharedPref.getInstance() != null ? ComSharedPref.getInstance().getSid() : "";
	}
	
	public JSONObject getRequest() {
		JSONObject request = new JSONObject();
		// If getParams or getAgent throws, the exception is printed and the partly filled object
		// is returned, so later keys such as sid are absent.
		try {
			request.put(CMD, getCmd());
			request.put(DATA, getParams());
			request.put(HEADERS, getAgent());
			request.put(SID, getSid());
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return request;
	}
	
	protected abstract String getCmd();
	
	protected abstract JSONObject getParams() throws JSONException;
	
	public abstract String getServerUrl(); 
	
	
	/**
	 * Unlike getDefaultAgent, this overridable version lets a JSONException reach getRequest.
	 */
	protected JSONObject getAgent() throws JSONException {
		JSONObject agent = new JSONObject();
		agent.put(HEADERS_UA, getUserAgent());
		agent.put(HEADERS_LANG, getLanguage());
		return agent;
	}
	
	public static JSONObject getDefaultAgent() {
		JSONObject agent = new JSONObject();
		try {
			agent.put(HEADERS_UA, getUserAgent()); 
			agent.put(HEADERS_LANG, getLanguage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return agent;
	}
	
	public static String getUserAgent() {
		// Fills the seven placeholders in order: the device type constant, app version, customer
		// id, variant, OS version, device type and network type.
		String ua = MessageFormat.format(USER_AGENT,
				NetProperty.DEVICE_TYPE,
				PakageUitls.getAppVersion(),
				NetProperty.CUSTOMER_ID,
				NetProperty.VARIANT,
				PakageUitls.getOsVersion(),
				PakageUitls.getDeviceType(),
				PakageUitls.getNetworkType());
		return ua;
	}
	
	public static String getLanguage() {
		// Returns the Chinese tag when the default locale's language is Chinese and the English
		// tag for every other language.
		if(Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage()) || Locale.getDefault().getLanguage().equals(Locale.CHINA)) {
			return LANG_ZH;
		} else {
			return LANG_EN;
		}
	}
}
