/*
 * Builds the watermark list request. build copies the user id, page filter, agent, session id and
 * server URL into a new instance, and the overrides hand them back to the base request along with
 * a fixed command name.
 */
package com.zalrano.effect.store.wbcamera;

import com.zalrano.effect.market.WarterMarkListRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SCWaterMarkMarketRequest extends WarterMarkListRequest {
	
	/**
	 * page is stored as filter_type; the store always passes "2".
	 */
	public static SCWaterMarkMarketRequest build(String userId, String page, JSONObject agent, String sid, String serverurl){
		SCWaterMarkMarketRequest request = new SCWaterMarkMarketRequest();
		request.user_id = userId;
		request.filter_type = page;
		request.mAgent = agent;
		request.mSid = sid;
		request.mServerUrl = serverurl;
		return request;
	}
	
	private JSONObject mAgent;
	private String mSid;
	private String mServerUrl;
	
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
		return "v2_sticker_getlist";
	}
}
