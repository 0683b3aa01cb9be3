/*
 * Keeps one JSON cache per effect type in the shared preferences named after the app package. The
 * key is the type's enum name followed by a fixed suffix, so the caches for different effect types
 * never overwrite each other.
 */
package com.zalrano.db.share.custom;

import android.content.Context;

import com.zalrano.db.share.BaseDataSharedPreference;
import com.zalrano.effect.market.AEffectMarket;
import com.zalrano.file.effect.EEffectType;

import org.json.JSONObject;

public class MarketEffectsDB extends BaseDataSharedPreference implements
		AEffectMarket.IEffectMarketDB {
	static final String KEY_EFFECTS = "_json_data";
	private String mKeyHeader;

	/**
	 * A null type is rejected at once because every key this class reads or writes is built from
	 * the type's name.
	 */
	public MarketEffectsDB(Context context, EEffectType filterType) {
		super(context, context.getPackageName());
		if (null == filterType) {
			throw new IllegalArgumentException("Invalid EFilterType !!!");
		}
		mKeyHeader = filterType.name();
	}

	@Override
	public boolean setCache(JSONObject object) {
		return setValue(mKeyHeader + KEY_EFFECTS, object);
	}

	@Override
	public JSONObject getCache() {
		return getValueJSONObject(mKeyHeader + KEY_EFFECTS);
	}

}
