/*
 * Sends a JSON request to a server and turns the reply into one of three listener outcomes. A
 * caller passes request parameters (URL plus JSON body) to doGetData. The body is encoded by
 * configureParams, wrapped in a JSONObjectRequest and queued on an Executers built from the same
 * INetwork given to the constructor. When a reply arrives, handleResponse checks its rsp field: 1
 * yields onSuccess with the data section and anything else yields onFailed, while an empty URL or
 * a network error yields onError. cancelAll stops that executor.
 */
package com.zalrano.net.effect;

import android.net.Uri;
import android.text.TextUtils;

import com.zalrano.effect.store.wb.WBNetwork;
import com.zalrano.net.Executers;
import com.zalrano.net.INetListener;
import com.zalrano.net.INetwork;
import com.zalrano.net.JSONObjectRequest;
import com.zalrano.net.Request;
import com.zalrano.net.Response;
import com.zalrano.utils.JsonUtils;
import com.zalrano.utils.Logger;

import org.json.JSONObject;

public class EffectNetController {
	private static final String TAG_NET = "NET_DEBUG";
	private static final String TAG = EffectNetController.class.getSimpleName();
	
	static final String ERROR_MSG = "message";
	static final String RESPONSE = "data";
	public static final String RSP = "rsp";
	static final String ERROR_MSG_UNKOWN = "No error given error msg !";
	
	public static final int ERROR_CODE_UNKNOW = -1;
	public static final int ERROR_CODE_NONE = 1;
	public static final int ERROR_CODE_NORMAL = 1;
	
	private Executers mExecuters;
	private INetwork mNetwork;
	
	/**
	 * onFailed means a reply arrived but its rsp was not 1; onError means there was no reply to
	 * judge, either because the URL was empty or the network layer reported an error.
	 */
	public interface IEffectNetListener {
		void onSuccess(RequestType type, JSONObject rsp);
		void onFailed(RequestType type, int code, String error);
		void onError(RequestType type);
	}
	
	public static enum RequestType {
		AGENT_VERIRY,
		MARKET_LIST,
		DOWNLOAD
	}
	
	public EffectNetController(INetwork network) {
		mExecuters = new Executers(network);
		mNetwork = network;
	}
	
	/**
	 * Without a listener the request is still sent but its outcome is dropped; a null request
	 * gives a null URL, so nothing is sent at all.
	 */
	public void doGetData(EffectReqestParams request) {
		doGetData(request == null ? null : request.getServerUrl(), request == null ? null : request.getRequest(),
				null, null);
	}
	
	public void doGetData(EffectReqestParams request, RequestType type, IEffectNetListener listener) {
		doGetData(request == null ? null : request.getServerUrl(), request == null ? null : request.getRequest(),
				type, listener);
	}
	
	protected void doGetData(String url, JSONObject request, RequestType type, IEffectNetListener listener) {
		doGetDataActually(url, request, type, listener);
	}
	
	/**
	 * Params are encoded before the URL check, so an empty URL still runs configureParams but then
	 * calls onError directly on the caller's thread instead of queueing anything.
	 */
	protected void doGetDataActually(String url, JSONObject request, RequestType type, IEffectNetListener listener) {
		Logger.debug(TAG, "doGetDataActually");
		String params = configureParams(request, mNetwork);
		if(TextUtils.isEmpty(url)) {
			if(listener != null) {
				listener.onError(type);
			}
		} else {
			 JSONObjectRequest getRequest = new JSONObjectRequest(url, params);
			 getRequest.addNetListener(new INetListener<JSONObject>(){

					@Override
					public void onNetStarted(Request<JSONObject> request) {
					}

					@Override
					public void onNetWaiting(Request<JSONObject> request) {
					}

					@Override
					public void onNetFinished(Request<JSONObject> request, Response<JSONObject> response) {
						Logger.debug(TAG_NET, "onNetFinished");
						// The listener is checked here too, so a null listener skips parsing the
						// reply entirely.
						if(listener != null) {
							handleResponse(type, response.getResult(), listener);
						}
					}

					@Override
					public void onNetLoading(Request<JSONObject> request, int percentage) {
					}

					@Override
					public void onNetError(Request<JSONObject> request, Response<JSONObject> response) {
						if(listener != null) {
							listener.onError(type);
						}
					}

					@Override
					public void onNetFinishedInternalDone(Request<JSONObject> request, Response<JSONObject> response) {
					}});
			 mExecuters.addRequest(getRequest);
		}
	}
	
	/**
	 * Example: {"rsp":1,"data":{"a":2}} gives onSuccess with {"a":2}, while
	 * {"rsp":0,"message":"bad"} gives onFailed with code 0 and message "bad".
	 */
	protected void handleResponse(RequestType type, JSONObject result, IEffectNetListener listener) {
		if(listener != null) {
			if(isResSuccess(result)) {
				listener.onSuccess(type, getResponse(result));
			} else {
				listener.onFailed(type, getResponseErrorCode(result), getResponseErrorMsg(result));
			}
		}
	}
	
	/**
	 * A null or empty reply is a failure; otherwise rsp must be present and read as 1 by optInt.
	 */
	protected static boolean isResSuccess(JSONObject response) {
		if(response != null && response.length() > 0) {
			return response.has(RSP) && response.optInt(RSP) == 1;
		}
		return false;
	}
	
	/**
	 * When a data key exists, its value is returned only if it is a JSON object, otherwise null; a
	 * reply without data, or a null or empty one, is returned unchanged.
	 */
	public static JSONObject getResponse(JSONObject response) {
		if(response != null && response.length() > 0 && response.has(RESPONSE)) {
			return response.optJSONObject(RESPONSE);
		}
		return response;
	}
	
	public static String getResponseErrorMsg(JSONObject response) {
		String defaultMsg = ERROR_MSG_UNKOWN;
		if(JsonUtils.isEmpty(response)) {
			return defaultMsg;
		}
		
		// Without a message key the whole reply text is used, so a failure still carries some
		// description.
		if(response.has(ERROR_MSG)) {
			return response.optString(ERROR_MSG);
		}
		return response.toString();
	}
	
	public static int getResponseErrorCode(JSONObject response) {
		int defaultCode = ERROR_CODE_UNKNOW;
		if(JsonUtils.isEmpty(response)) {
			return defaultCode;
		}
		
		// rsp doubles as the failure code; a missing or non-numeric rsp gives -1.
		return response.optInt(RSP, ERROR_CODE_UNKNOW);
	}
	
	private static final String JSON_HEADER = "json=";
	/**
	 * Null params give null. A WBNetwork gets the raw JSON text; any other network gets it
	 * percent-encoded by Uri.encode behind a json= prefix, e.g. {"a":1} becomes
	 * json=%7B%22a%22%3A1%7D.
	 */
	protected static final String configureParams(JSONObject params, INetwork network) {
		String _params = null;
		if(params != null && !TextUtils.isEmpty(_params = params.toString())) {
			if(network instanceof WBNetwork) {
				// the raw JSON is sent as is
				return _params;
			}
			if(!_params.startsWith(JSON_HEADER)) {
				return JSON_HEADER + Uri.encode(_params, "utf-8");
			}
		}
		return null;
	}
	
	/**
	 * cancel all request of this controller
	 */
	public void cancelAll(){
		mExecuters.stop();
	}
}
