package com.zalrano.effect.store.wb;

import android.content.Context;

import com.zalrano.effect.market.AEffectMarket;
import com.zalrano.file.effect.EEffectType;
import com.zalrano.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the "filter_getlist" reply; the bar sequence is filterdata's bar then special.
 */
public class WBMarketFilterLoader extends AEffectMarket<WBFilterModel, WBFilterMarketModel> {

	private WBFilterMarketModel mMarketModel;
	private String mMarketVersion;
	private JSONArray mBarSequence;

	public WBMarketFilterLoader(Context context, EEffectType type) {
		super(context, type);
	}

	@Override
	protected void parseJson(JSONObject json) {
		JSONObject filterData = json.optJSONObject("filterdata");
		if (!JsonUtils.isEmpty(filterData)) {
			mMarketModel = new WBFilterMarketModel();
			mMarketModel.convert(json);
			mMarketVersion = json.optString("version");
			mBarSequence = new JSONArray();
			for (String key : new String[] { "bar", "special" }) {
				JSONArray array = filterData.optJSONArray(key);
				for (int i = 0; array != null && i < array.length(); i++) {
					mBarSequence.put(array.opt(i));
				}
			}
		}
	}

	@Override
	public WBFilterMarketModel getMarketDS() {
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
