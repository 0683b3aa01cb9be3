/*
 * A market list request sent with the command "camera_filter_getlist". It carries the user id,
 * agent JSON, session id and server URL that build sets, and the overrides return them unchanged.
 */
package com.zalrano.effect.store.wbcamera;

import com.zalrano.effect.market.MarketFilterListRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SCFilterMarketRequest extends MarketFilterListRequest {
	private JSONObject mAgent;
	private String mSid;
	private String mServerUrl;

	/**
	 * Stores the arguments without checks, so a null argument stays null in the request.
	 */
	public static SCFilterMarketRequest build(String user_id, JSONObject agent, String sid,String serverUrl) {
		SCFilterMarketRequest request = new SCFilterMarketRequest();
		request.user_id = user_id;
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

	@Override
	protected String getCmd() {
		return "camera_filter_getlist";
	}
}
