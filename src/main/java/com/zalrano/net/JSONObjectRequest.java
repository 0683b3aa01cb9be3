/*
 * Sends a string body and decodes the reply bytes with the same charset before parsing them into a
 * JSONObject; a reply that is not JSON throws, and Task then reports ERROR.
 */
package com.zalrano.net;

import org.json.JSONObject;

/**
 * Posts a text body (form field or raw JSON) and parses the reply as a JSONObject.
 */
public class JSONObjectRequest extends Request<JSONObject> {

	private static final String CHARSET = DEFAULT_PARAMS_ENCODING;

	private final String mParams;

	public JSONObjectRequest(String url, String params) {
		super(url);
		mParams = params;
	}

	/**
	 * The body is part of the key: two calls to the same URL are different tasks.
	 */
	@Override
	public String getKey() {
		// A null body adds the text "null" after the separator.
		return super.getKey() + KEY_SEPERATOR + mParams;
	}

	@Override
	public JSONObject parseResponse(NetworkResponse response) throws Exception {
		return new JSONObject(new String(response.data, CHARSET));
	}

	@Override
	public byte[] getPostBody() {
		try {
			// No body, or a charset failure, yields null.
			return mParams == null ? null : mParams.getBytes(CHARSET);
		} catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
	}

	@Override
	public String getPostBodyType() {
		return "application/x-www-form-urlencoded; charset=" + CHARSET;
	}
}
