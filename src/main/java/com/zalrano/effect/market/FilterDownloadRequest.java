/*
 * Describes a filter_download request: build() fills in the filter and user ids, getParams puts
 * both into a JSON object, and getCmd names the command.
 */
package com.zalrano.effect.market;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterDownloadRequest extends AFilterRequestParams {

	protected String user_id;//我们服务器的用户ID
	protected String filter_id;

	public static FilterDownloadRequest build(String userId , String filterId){
		FilterDownloadRequest req = new FilterDownloadRequest();
		req.user_id = userId;
		req.filter_id = filterId;
		return req;
	}

	@Override
	protected JSONObject getParams() throws JSONException {
		JSONObject outParams = new JSONObject();
		// org.json's put removes the key when the value is null, so a null id simply leaves that
		// field out.
		outParams.put("filter_id" , filter_id);
		outParams.put("user_id" , user_id);
		return outParams;
	}



	@Override
	protected String getCmd() {
		return "filter_download";
	}

}
