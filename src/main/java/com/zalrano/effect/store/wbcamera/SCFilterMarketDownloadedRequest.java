/*
 * A download request for one filter that carries the user id, filter id, agent JSON, session id
 * and server URL. build sets all of them, and the overrides return them unchanged.
 */
package com.zalrano.effect.store.wbcamera;

import com.zalrano.effect.market.FilterDownloadRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SCFilterMarketDownloadedRequest extends FilterDownloadRequest {
	private JSONObject mAgent;
	private String mSid;
	private String mServerUrl;

	/**
	 * Stores the arguments without checks, so a null argument stays null in the request; the
	 * return type is the base request class.
	 */
	public static FilterDownloadRequest build(String user_id, String filter_id, JSONObject agent, String sid,String serverUrl) {
		SCFilterMarketDownloadedRequest request = new SCFilterMarketDownloadedRequest();
		request.user_id = user_id;
		request.filter_id = filter_id;

		request.mAgent = agent;
		request.mSid = sid;
		request.mServerUrl = serverUrl;

		return request;
	}

	@Override
	protected JSONObject getAgent() throws JSONException {
		return mAgent;
	}

	@Override
	protected String getSid() {
		return mSid;
	}

	@Override
	public String getServerUrl() {
		return mServerUrl;
	}
}
