/*
 * Caches, per effect type, an effects JSON object and a property JSON object, together with the
 * app version and the last cleanup time, in BaseDataSharedPreference storage. isSynchronized lets
 * callers read the cached effects only when the stored property matches the supplied one and the
 * app version is unchanged; a version change clears the cache. isNeedClean reports when more than
 * seven days have passed since setLastCleanTime. Keys are prefixed with the effect type's name.
 */
package com.zalrano.db.share.custom;

import android.content.Context;

import com.zalrano.db.share.BaseDataSharedPreference;
import com.zalrano.file.effect.EEffectType;
import com.zalrano.file.effect.ILocalEffectLoader;
import com.zalrano.utils.JsonUtils;
import com.zalrano.utils.Logger;
import com.zalrano.utils.PakageUitls;

import org.json.JSONObject;

public class EffectSharedPref extends BaseDataSharedPreference implements ILocalEffectLoader.ILocalEffectDB{

	private static final String TAG = EffectSharedPref.class.getSimpleName();
	static final String KEY_EFFECTS = "_EFFECT_EFFECTS";
	static final String KEY_PROPERTY = "_EFFECT_PROPERTY";

	static final String KEY_APP_VERSION = "_EFFECT_VERSION";

	static final String KEY_CLEAN_UNUSED_TIME = "_EFFECT_CLEAN_TIME";
	/**
	 * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which still fits in int arithmetic before widening
	 * to long.
	 */
	static final long CLEAN_INTERVAL = 7* 24 * 60 * 60 * 1000;//7day
	
	private String mKeyHeader = null;

	public EffectSharedPref(Context context, EEffectType type) {
		super(context, context.getPackageName());
		if (type != null) {
			mKeyHeader = type.name();
		} else {
			throw new IllegalArgumentException("Invalid EFilterType !!!");
		}
	}
	
	public static EffectSharedPref mInstance;
	
	/**
	 * A null or empty object clears the entry and returns false even if that write succeeds;
	 * otherwise the write result is returned.
	 */
	public boolean setEffects(JSONObject json) {
		boolean ret = false;
		if (json == null || json.length() <= 0) {
			setValue(mKeyHeader + KEY_EFFECTS, "");
		} else {
			ret = setValue(mKeyHeader + KEY_EFFECTS, json);
		}
		return ret;
	}
	
	public JSONObject getEffects() {
		return getValueJSONObject(mKeyHeader + KEY_EFFECTS);
	}
	
	/**
	 * Resets effects, property and app version but not the last cleanup time, and always reports
	 * true.
	 */
	public boolean clear() {
		Logger.verbose(TAG, "clear");
		setEffects(null);
		setProperty(null);
		setValue(mKeyHeader + KEY_APP_VERSION, "");
		return true;
	}

	public boolean setProperty(JSONObject json) {
		boolean ret = false;
		if (json == null || json.length() <= 0) {
			setValue(mKeyHeader + KEY_PROPERTY, "");
		} else {
			ret = setValue(mKeyHeader + KEY_PROPERTY, json);
		}
		return ret;
	}

	public JSONObject getProperty() {
		return getValueJSONObject(mKeyHeader + KEY_PROPERTY);
	}
	
	public String getVersion() {
		return getValueString(mKeyHeader + KEY_APP_VERSION, "");
	}
	
	public boolean setVersion() {
		return setValue(mKeyHeader + KEY_APP_VERSION, PakageUitls.getAppVersion(mContext));
	}
	
	/**
	 * Returns true only when both property objects are non-empty, their text forms are equal and
	 * the stored app version equals the current one.
	 */
	public boolean isSynchronized(JSONObject propertyJson) {
		// 默认不可读配置数据
		boolean result = false;
		Logger.verbose(TAG, "isSynchronized");
		JSONObject sys = propertyJson;
		JSONObject db = getProperty();
		if (JsonUtils.isEmpty(sys)) {
			Logger.verbose(TAG, "\t no filters");
		} else if (JsonUtils.isEmpty(db)) {
			Logger.verbose(TAG, "\t db is null");
		} else {
			// Both objects are compared by their JSON text, so any difference in content means the
			// stored effects are ignored.
			if (!sys.toString().equals(db.toString())) {
				Logger.verbose(TAG, "\t unsynchronised data ,ignore db");
			} else {
				// Matching properties from an older app build still cause a clear, so the next
				// store starts fresh.
				if (!PakageUitls.getAppVersion(mContext).equals(getVersion())) {
					Logger.verbose(TAG, "\t version changed ,ignore db");
					clear();
				} else {
					Logger.verbose(TAG, "\t ok, read from db");
					result = true;
				}
			}
		}
		return result;
	}
	
	public void setLastCleanTime() {
		setValue(mKeyHeader + KEY_CLEAN_UNUSED_TIME,System.currentTimeMillis());
	}

	/**
	 * With no stored time the default is 0, so this returns true. Example: a cleanup 8 days ago
	 * gives about 691,200,000 ms, which exceeds CLEAN_INTERVAL, so it returns true.
	 */
	public boolean isNeedClean(){
		long last_time = getValueLong(mKeyHeader + KEY_CLEAN_UNUSED_TIME, 0);
		long now = System.currentTimeMillis();
		if (now - last_time > CLEAN_INTERVAL) {
			return true;
		}
		return false;
	}
}
