/*
 * Parses the watermark market response and keeps three results for the getters: the market list,
 * the version string and the bar order. Everything is read from the "sticker" object. The getters
 * only return what the last parse left, so they return null until parseJson has stored a value.
 */
package com.zalrano.effect.store.wbcamera;

import android.content.Context;

import com.zalrano.effect.market.AEffectMarket;
import com.zalrano.file.effect.EEffectType;
import com.zalrano.utils.JsonUtils;
import com.zalrano.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SCWaterMarkMarketLoader extends AEffectMarket<SCWaterMarkItem, SCWaterMarkMarketListDS> {

	 public SCWaterMarkMarketLoader(Context cr, EEffectType type) {
		super(cr, type);
	}

	private SCWaterMarkMarketListDS mMarketModel;
	private String mMarketVersion;
    private JSONArray mBarSequence;

	@Override
	protected void parseJson(JSONObject json) {
		Logger.verbose(TAG, "parseJson");
		// An empty response changes nothing, so results from an earlier parse stay in place.
		if (!JsonUtils.isEmpty(json)) {
			JSONObject result = json.optJSONObject("sticker");
			// The list model is replaced on every non-empty response, before result is checked.
			mMarketModel = new SCWaterMarkMarketListDS();
			mMarketModel.convert(result);
			// version is null when result is null; otherwise optString returns the value, or an
			// empty string when it is missing.
			String version = result != null ? result.optString("version") : null;
			if (!JsonUtils.isEmpty(result)) {
		         mBarSequence = result.optJSONArray("bar");
		         mMarketVersion = version;
		            // Special entries are appended only when a bar array exists. For example, bar
		            // [a, b] with special [x] gives [a, b, x]. The bar array is changed in place,
		            // and it is the same array that getBarSequence returns.
		            if (!JsonUtils.isEmpty(mBarSequence)) {
		                JSONArray mSpecialSequence = result.optJSONArray("special");
		                if (!JsonUtils.isEmpty(mSpecialSequence)) {
		                    int length = mSpecialSequence.length();
		                    for (int i = 0; i < length; i++) {
		                        mBarSequence.put(mSpecialSequence.opt(i));
		                    }
		                }
		            }
		     }
		}
	}

	@Override
	public SCWaterMarkMarketListDS getMarketDS() {
		return mMarketModel;
	}

	@Override
	public String getMarketVersion() {
		return mMarketVersion;
	}

	@Override
	public JSONArray getBarSequence() {
		return mBarSequence;
	}
}
