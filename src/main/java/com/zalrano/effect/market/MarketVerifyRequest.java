/*
 * Builds the verify_agent request, whose only parameter is the user id given at construction.
 */
package com.zalrano.effect.market;

import com.zalrano.net.effect.NetProperty;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verifies the agent with the filter server; the reply is {status:"succ", message, sid}.
 */
public class MarketVerifyRequest extends AFilterRequestParams {

	private String user_id;

	public MarketVerifyRequest(String userId) {
		user_id = userId;
	}

	@Override
	protected JSONObject getParams() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("user_id", user_id);
		return json;
	}

	@Override
	protected String getCmd() {
		return "verify_agent";
	}

	@Override
	public String getServerUrl() {
		return NetProperty.getSDKVerifyUrl();
	}
}
