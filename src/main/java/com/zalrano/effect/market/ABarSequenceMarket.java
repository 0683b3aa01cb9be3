/*
 * Keeps the market state that a subclass hands over in setMarket: the parsed list, its version,
 * and the bar order flattened from the reply's id arrays. The getters return exactly what was last
 * set.
 */
package com.zalrano.effect.market;

import android.content.Context;

import com.zalrano.effect.datastructure.IEffectItem;
import com.zalrano.effect.datastructure.market.AEffectMarketListDS;
import com.zalrano.file.effect.EEffectType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A market whose reply names the bar order in "bar" and "special" id arrays; the bar sequence is bar then special.
 * The subclass parses the reply and hands its list, version and that object to setMarket.
 */
public abstract class ABarSequenceMarket<T extends IEffectItem, L extends AEffectMarketListDS<T>> extends AEffectMarket<T, L> {

	// no initial values: the super constructor already parses the stored reply into them
	private L mMarketModel;
	private String mMarketVersion;
	private JSONArray mBarSequence;

	public ABarSequenceMarket(Context context, EEffectType type) {
		super(context, type);
	}

	protected void setMarket(L model, String version, JSONObject bars) {
		mMarketModel = model;
		mMarketVersion = version;
		// A fresh array is built on each call, so ids from an older reply never stay in the order.
		mBarSequence = new JSONArray();
		for (String key : new String[] { "bar", "special" }) {
			JSONArray array = bars.optJSONArray(key);
			// A missing key is skipped and entries are copied as they are, so bar [a,b] with
			// special [c] gives the sequence [a,b,c].
			for (int i = 0; array != null && i < array.length(); i++) {
				mBarSequence.put(array.opt(i));
			}
		}
	}

	@Override
	public L getMarketDS() {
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
