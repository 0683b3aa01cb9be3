/*
 * Describes a filter_getlist request: build() stores the user id, and getParams puts it into a
 * JSON object as its only field.
 */
package com.zalrano.effect.market;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketFilterListRequest extends AFilterRequestParams {

	protected String user_id;//我们服务器的用户ID

	public static MarketFilterListRequest build(String userId){
		MarketFilterListRequest request = new MarketFilterListRequest();
		request.user_id = userId;
		return request;
	}

	@Override
	protected JSONObject getParams() throws JSONException {
		// A null user_id leaves the object empty, because org.json's put drops null values.
		JSONObject json = new JSONObject();
		json.put("user_id" , user_id);
		return json;
	}

	@Override
	protected String getCmd() {
		return "filter_getlist";
	}



}
