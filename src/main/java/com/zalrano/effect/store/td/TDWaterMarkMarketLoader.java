/*
 * Turns a sticker market reply into a TDWaterMarkMarketListDS and hands it to the base market with
 * its version. Only the "sticker" object is read: the list is converted from it, then setMarket
 * gets the list, the version string and that same object.
 */
package com.zalrano.effect.store.td;

import android.content.Context;

import com.zalrano.effect.market.ABarSequenceMarket;
import com.zalrano.file.effect.EEffectType;
import com.zalrano.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Reads the sticker market reply "sticker":{version, bar[], special[]}.
 */
public class TDWaterMarkMarketLoader extends ABarSequenceMarket<TDWaterMarkItem, TDWaterMarkMarketListDS> {

	public TDWaterMarkMarketLoader(Context context, EEffectType type) {
		super(context, type);
	}

	@Override
	protected void parseJson(JSONObject json) {
		JSONObject result = json.optJSONObject("sticker");
		// A missing or empty "sticker" object means setMarket is never called; a missing "version"
		// becomes an empty string through optString.
		if (!JsonUtils.isEmpty(result)) {
			TDWaterMarkMarketListDS model = new TDWaterMarkMarketListDS();
			model.convert(result);
			setMarket(model, result.optString("version"), result);
		}
	}
}
