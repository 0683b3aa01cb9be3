/*
 * Null-safe emptiness checks for org.json objects and arrays, where null and zero entries both
 * count as empty.
 */
package com.zalrano.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

	public static boolean isEmpty(JSONObject json) {
		return json == null || json.length() == 0;
	}

	public static boolean isEmpty(JSONArray json) {
		return json == null || json.length() == 0;
	}
}
