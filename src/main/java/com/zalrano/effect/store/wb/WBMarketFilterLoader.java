/*
 * Turns a filter_getlist reply into a WBFilterMarketModel and hands it to the base market with its
 * version. Unlike the sticker loader, it converts the whole reply, and setMarket gets the
 * top-level version and the "filterdata" object.
 */
package com.zalrano.effect.store.wb;

import android.content.Context;

import com.zalrano.effect.market.ABarSequenceMarket;
import com.zalrano.file.effect.EEffectType;
import com.zalrano.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Reads the "filter_getlist" reply {version, filterdata{bar[], special[], …}}.
 */
public class WBMarketFilterLoader extends ABarSequenceMarket<WBFilterModel, WBFilterMarketModel> {

	public WBMarketFilterLoader(Context context, EEffectType type) {
		super(context, type);
	}

	@Override
	protected void parseJson(JSONObject json) {
		JSONObject filterData = json.optJSONObject("filterdata");
		// Without a non-empty "filterdata" object, no model is built and setMarket is not called.
		if (!JsonUtils.isEmpty(filterData)) {
			WBFilterMarketModel model = new WBFilterMarketModel();
			model.convert(json);
			setMarket(model, json.optString("version"), filterData);
		}
	}
}
