package com.zalrano.effect.store.td;

import android.content.Context;

import com.zalrano.effect.market.AEffectMarket;
import com.zalrano.file.effect.EEffectType;
import com.zalrano.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the sticker market reply "sticker":{version, bar[], special[]}; the bar sequence is bar then special.
 */
public class TDWaterMarkMarketLoader extends AEffectMarket<TDWaterMarkItem, TDWaterMarkMarketListDS> {

	private TDWaterMarkMarketListDS mMarketModel;
	private String mMarketVersion;
	private JSONArray mBarSequence;

	public TDWaterMarkMarketLoader(Context context, EEffectType type) {
		super(context, type);
	}

	@Override
	protected void parseJson(JSONObject json) {
		JSONObject result = json.optJSONObject("sticker");
		if (!JsonUtils.isEmpty(result)) {
			mMarketModel = new TDWaterMarkMarketListDS();
			mMarketModel.convert(result);
			mMarketVersion = result.optString("version");
			mBarSequence = new JSONArray();
			for (String key : new String[] { "bar", "special" }) {
				JSONArray array = result.optJSONArray(key);
				for (int i = 0; array != null && i < array.length(); i++) {
					mBarSequence.put(array.opt(i));
				}
			}
		}
	}

	@Override
	public TDWaterMarkMarketListDS getMarketDS() {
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
