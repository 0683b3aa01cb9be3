/*
 * Describes a v2_sticker_getlist request: build() sets the user id and filter type, and getParams
 * puts both into a JSON object.
 */
package com.zalrano.effect.market;

import org.json.JSONException;
import org.json.JSONObject;

public class WarterMarkListRequest  extends AWaterMarkRequestParams {

	public String user_id;//我们服务器的用户ID
	public String filter_type;

	public static WarterMarkListRequest build(String userId , String type){
		WarterMarkListRequest request = new WarterMarkListRequest();
		request.user_id = userId;
		request.filter_type = type;
		return request;
	}

	@Override
	protected JSONObject getParams() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("user_id" , user_id);
		json.put("filter_type" , filter_type);
		return json;
	}

	@Override
	protected String getCmd() {
		return "v2_sticker_getlist";
	}

	/**
	 * This only delegates to the parent, so the URL used is whatever AWaterMarkRequestParams
	 * returns.
	 */
	@Override
	public String getServerUrl() {
		return super.getServerUrl();
	}

}
