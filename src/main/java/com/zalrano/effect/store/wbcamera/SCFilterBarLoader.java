/*
 * Adapts the generic auto-bar loader to filter items and passes null as the first constructor
 * argument to the base class. The market entry, whose filter_id is "99", is kept off the bar in
 * two places: addSpecialEffect skips its JSON, and addAllEffects removes it from the assembled
 * array. Items with filter_id "100" are also flagged as special, but they still reach the base
 * class's special handling. Cached JSON is parsed with convert and market JSON with
 * convertMarketJson, and market data is attached to a matching local item when one exists.
 */
package com.zalrano.effect.store.wbcamera;

import com.zalrano.effect.factory.AZipEffectProduct;
import com.zalrano.effect.market.AEffectMarket;
import com.zalrano.effect.store.AutoBarEffectLoader;
import com.zalrano.effect.store.BarEffectLoader;
import com.zalrano.utils.JsonUtils;
import com.zalrano.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SCFilterBarLoader extends AutoBarEffectLoader<SCFilterItem, SCFilterZipListDS> {
	public SCFilterBarLoader(BarEffectLoader.IBarEffectsCacheDB database, AZipEffectProduct<SCFilterItem, SCFilterZipListDS> defaultEffects,
			AZipEffectProduct<SCFilterItem, SCFilterZipListDS> marketEffects, AEffectMarket<SCFilterItem, SCFilterMarketListDS> effectMarket) {
		super(null, database, defaultEffects, marketEffects, effectMarket);
	}

	@Override
	protected void addAllEffects(HashMap<String, SCFilterItem> temp, ArrayList<SCFilterItem> tempEffectArray) {
		// the market entry ("99") is not shown on the bar
		tempEffectArray.remove(temp.get("99"));

		super.addAllEffects(temp, tempEffectArray);
	}

	@Override
	protected boolean isSpecialEffect(JSONObject obj) {
		// Filter id "100" counts as special only here; addSpecialEffect passes it on to the base
		// class unchanged.
		return "100".equals(obj.optString("filter_id")) || (isMarket(obj));
	}

	private boolean isMarket(JSONObject obj) {
		return "99".equals(obj.optString("filter_id"));
	}

	@Override
	protected boolean addSpecialEffect(HashMap<String, SCFilterItem> temp, ArrayList<SCFilterItem> tempEffectArray, JSONObject o) {
		// Only a non-empty object is checked for the market id. A market object returns true
		// without calling super, so the base class never handles it.
		if (!JsonUtils.isEmpty(o)) {
			if (isMarket(o)) {
				Logger.debug(TAG, "Ignore market !!!");
				return true;
			}
		}
		return super.addSpecialEffect(temp, tempEffectArray, o);
	}

	@Override
	protected SCFilterItem parseMarketJson(JSONObject o) {
		SCFilterItem data = new SCFilterItem();
		data.convertMarketJson(o);
		return data;
	}

	@Override
	protected void onLocalDataCombineMarketData(SCFilterItem localObj, SCFilterItem marketData) {
		// With no local item there is nothing to attach to, and the market data is dropped.
		if (localObj != null) {
			localObj.setMarketDS(marketData);
		}
	}

	@Override
	protected SCFilterItem parseCacheJson(JSONObject obj) {
		SCFilterItem data = new SCFilterItem();
		data.convert(obj);
		return data;
	}
}
