/*
 * Adapts the generic auto bar loader to watermark items. Market JSON and cached JSON each become a
 * new SCWaterMarkItem, and a locally held item is linked to its matching market item. No JSON
 * object is ever treated as special, because isSpecialEffect returns false for every input.
 */
package com.zalrano.effect.store.wbcamera;

import com.zalrano.effect.datastructure.market.AEffectMarketListDS;
import com.zalrano.effect.factory.AZipEffectProduct;
import com.zalrano.effect.market.AEffectMarket;
import com.zalrano.effect.store.AutoBarEffectLoader;
import com.zalrano.effect.store.BarEffectLoader;

import org.json.JSONObject;

public class SCWaterMarkBarLoader extends AutoBarEffectLoader<SCWaterMarkItem, SCWaterMarkZipListDS> {

	public SCWaterMarkBarLoader(BarEffectLoader.IBarEffectsCacheDB cacheDBLocal, AZipEffectProduct<SCWaterMarkItem, SCWaterMarkZipListDS> localEffectsManager,
								AZipEffectProduct<SCWaterMarkItem, SCWaterMarkZipListDS> marketEffectsManager,
								AEffectMarket<SCWaterMarkItem, ? extends AEffectMarketListDS<SCWaterMarkItem>> effectMarket) {
		// The leading superclass argument is null for this loader; the cache database, both zip
		// products and the market are forwarded in the order received.
		super(null, cacheDBLocal, localEffectsManager, marketEffectsManager, effectMarket);
			
	}

	@Override
	protected boolean isSpecialEffect(JSONObject object) {
		return false;
	}

	@Override
	protected SCWaterMarkItem parseMarketJson(JSONObject json) {
		// Market entries are filled through convertMarketJson, while cache entries below use
		// convert, so each JSON shape goes to its own parser.
		SCWaterMarkItem data = new SCWaterMarkItem();
		data.convertMarketJson(json);
		return data;
	}

	@Override
	protected void onLocalDataCombineMarketData(SCWaterMarkItem mine, SCWaterMarkItem theirs) {
		// A null local item is left untouched; otherwise the market item is attached as given,
		// even when it is null itself.
		if (null != mine) {
			mine.setMarketDS(theirs);
		}
	}

	@Override
	protected SCWaterMarkItem parseCacheJson(JSONObject cache) {
		SCWaterMarkItem data =  new SCWaterMarkItem();
		data.convert(cache);
		return data;
	}

}
