/*
 * Adapts the generic auto bar loader to WB filters. It marks bar entries as special by their
 * "filter_id", builds WBFilterModel items from market JSON and from cached JSON, and links a local
 * filter to its market counterpart. The base class calls these hooks, and this class keeps no
 * state of its own.
 */
package com.zalrano.effect.store.wb;

import com.zalrano.effect.factory.AZipEffectProduct;
import com.zalrano.effect.market.AEffectMarket;
import com.zalrano.effect.store.AutoBarEffectLoader;
import com.zalrano.effect.store.BarEffectLoader;

import org.json.JSONObject;

/**
 * The filter bar: built-in and downloaded filters in the market's bar order; the default filter ("100") and the
 * market entry ("99") are special.
 */
public class WBBarFiltersLoader extends AutoBarEffectLoader<WBFilterModel, WBFilterListDS> {

	public WBBarFiltersLoader(BarEffectLoader.IBarEffectsCacheDB db, AZipEffectProduct<WBFilterModel, WBFilterListDS> localProduct,
			AZipEffectProduct<WBFilterModel, WBFilterListDS> marketProduct, AEffectMarket<WBFilterModel, WBFilterMarketModel> market) {
		// The first base argument is always null here; the cache DB, both zip products and the
		// market are passed through as given.
		super(null, db, localProduct, marketProduct, market);
	}

	@Override
	protected boolean isSpecialEffect(JSONObject json) {
		// Only the default filter and the market entry count as special; every other id is an
		// ordinary bar item.
		String id = json.optString("filter_id");
		return WBFilterModel.getDefaultFilterId().equals(id) || WBFilterModel.getMarketFakeFilterId().equals(id);
	}

	@Override
	protected WBFilterModel parseMarketJson(JSONObject json) {
		WBFilterModel data = new WBFilterModel();
		data.convertMarketJson(json);
		return data;
	}

	@Override
	protected void onLocalDataCombineMarketData(WBFilterModel localItem, WBFilterModel marketItem) {
		// A null local item is skipped; otherwise the local item keeps a reference to its market
		// model.
		if (localItem != null) {
			localItem.setMarketDS(marketItem);
		}
	}

	@Override
	protected WBFilterModel parseCacheJson(JSONObject json) {
		// Cached JSON goes through the full convert, unlike market JSON, which goes through
		// convertMarketJson.
		WBFilterModel data = new WBFilterModel();
		data.convert(json);
		return data;
	}
}
