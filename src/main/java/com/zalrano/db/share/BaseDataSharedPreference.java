/*
 * Wraps one private SharedPreferences file with typed setters and getters; JSON objects and arrays
 * are written as strings and parsed again when read. Every setter writes synchronously through its
 * own editor and returns whether the write reached storage.
 */
package com.zalrano.db.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One SharedPreferences file; JSON values are stored as their text. A null JSON value is stored as "".
 */
public class BaseDataSharedPreference {

	protected Context mContext;

	private final SharedPreferences mPreferences;

	public BaseDataSharedPreference(Context context, String prefName) {
		mContext = context;
		mPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	public boolean setValue(String key, String value) {
		// commit blocks the calling thread until the file is written and returns false on failure;
		// each call opens a new editor, so two setValue calls are two separate writes.
		return mPreferences.edit().putString(key, value).commit();
	}

	public boolean setValue(String key, JSONObject value) {
		return setValue(key, value == null ? "" : value.toString());
	}

	public boolean setValue(String key, JSONArray value) {
		return setValue(key, value == null ? "" : value.toString());
	}

	public boolean setValue(String key, boolean value) {
		return mPreferences.edit().putBoolean(key, value).commit();
	}

	public boolean setValue(String key, long value) {
		return mPreferences.edit().putLong(key, value).commit();
	}

	public String getValueString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public boolean getValueBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public long getValueLong(String key, long defValue) {
		return mPreferences.getLong(key, defValue);
	}

	/**
	 * @return the stored object, or null when nothing (or no valid JSON) is stored
	 */
	public JSONObject getValueJSONObject(String key) {
		String value = getValueString(key, null);
		// Both a missing key (null) and the empty string stored for a null JSON value end here and
		// yield null.
		if (!TextUtils.isEmpty(value)) {
			try {
				return new JSONObject(value);
			} catch (JSONException e) {
				// Text that is not a valid object, such as an array stored under this key, is
				// logged and also yields null.
				e.printStackTrace();
			}
		}
		return null;
	}

	public JSONArray getValueJSONArray(String key) {
		String value = getValueString(key, null);
		if (!TextUtils.isEmpty(value)) {
			try {
				return new JSONArray(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
