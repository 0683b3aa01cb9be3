/*
 * Builds sticker bar items for AutoBarEffectLoader: market entries become items holding only their
 * market side, cached entries are read back in the {zip, market} form, and a local item takes the
 * market side of its matching entry.
 */
package com.zalrano.effect.store.td;

import com.zalrano.effect.factory.AZipEffectProduct;
import com.zalrano.effect.market.AEffectMarket;
import com.zalrano.effect.store.AutoBarEffectLoader;
import com.zalrano.effect.store.BarEffectLoader;

import org.json.JSONObject;

/**
 * The sticker bar: built-in and downloaded stickers in the market's bar order; no entry is special.
 */
public class TDBarLoader extends AutoBarEffectLoader<TDWaterMarkItem, TDWaterMarkZipListDS> {

	public TDBarLoader(BarEffectLoader.IBarEffectsCacheDB db, AZipEffectProduct<TDWaterMarkItem, TDWaterMarkZipListDS> localProduct,
			AZipEffectProduct<TDWaterMarkItem, TDWaterMarkZipListDS> marketProduct, AEffectMarket<TDWaterMarkItem, TDWaterMarkMarketListDS> market) {
		super(null, db, localProduct, marketProduct, market);
	}

	@Override
	protected boolean isSpecialEffect(JSONObject json) {
		return false;
	}

	@Override
	protected TDWaterMarkItem parseMarketJson(JSONObject json) {
		TDWaterMarkItem data = new TDWaterMarkItem();
		data.convertMarketJson(json);
		return data;
	}

	@Override
	protected void onLocalDataCombineMarketData(TDWaterMarkItem localItem, TDWaterMarkItem marketItem) {
		// A market entry with no local item is left as it is; a null marketItem clears the local
		// item's market side.
		if (localItem != null) {
			localItem.setMarketDS(marketItem);
		}
	}

	@Override
	protected TDWaterMarkItem parseCacheJson(JSONObject json) {
		TDWaterMarkItem data = new TDWaterMarkItem();
		data.convert(json);
		return data;
	}
}
