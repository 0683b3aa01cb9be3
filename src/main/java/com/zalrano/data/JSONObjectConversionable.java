/*
 * Does not extend Conversionable, and both of its methods may throw JSONException from org.json.
 */
package com.zalrano.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在数据与 JSONObject 之间相互转换的接口。
 */
public interface JSONObjectConversionable {

	public void convert(JSONObject object) throws JSONException;

	public JSONObject reconvert() throws JSONException;
}
