/*
 * Turns the market response into a filter list model, a version string and a bar sequence, all
 * read from the response's "filter" object. The getters return whatever the last parseJson stored,
 * which is null until a non-empty response has been parsed.
 */
package com.zalrano.effect.store.wbcamera;

import android.content.Context;

import com.zalrano.effect.market.AEffectMarket;
import com.zalrano.file.effect.EEffectType;
import com.zalrano.utils.JsonUtils;
import com.zalrano.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SCFilterMarketLoader extends AEffectMarket<SCFilterItem, SCFilterMarketListDS>{

	private JSONArray mBarSequence;
	private SCFilterMarketListDS mMarketModel;
	private String mMarketVersion;
	
	public SCFilterMarketLoader(Context context,EEffectType type) {
		super(context,type);
	}

	@Override
	protected void parseJson(JSONObject obj) {
		Logger.verbose(TAG, "parseJson");
		if(!JsonUtils.isEmpty(obj)) {
			JSONObject filter = obj.optJSONObject("filter");
			// The model is replaced even when "filter" is missing; convert(null) then leaves the
			// new model's lists empty.
			mMarketModel = new SCFilterMarketListDS();
			mMarketModel.convert(filter);
			
			String version = filter != null ? filter.optString("version") : null;
			
			// The version and bar sequence change only for a non-empty filter object, otherwise
			// they keep earlier values.
			if(!JsonUtils.isEmpty(filter)) {
				mBarSequence = filter.optJSONArray("bar");
				mMarketVersion = version;
				if(!JsonUtils.isEmpty(mBarSequence)) {
					// special entries are appended after the bar entries
					JSONArray others = filter.optJSONArray("special");
					if(!JsonUtils.isEmpty(others)) {
						int total = others.length();
						for(int index = 0; index < total; index++) {
							// Appends to the same JSONArray that "bar" holds inside the response,
							// so bar [a,b] plus special [c] becomes [a,b,c]. Special entries are
							// not appended when bar is empty.
							mBarSequence.put(others.opt(index));
						}
					}
				}
			}
		}
	}

	@Override
	public SCFilterMarketListDS getMarketDS() {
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
