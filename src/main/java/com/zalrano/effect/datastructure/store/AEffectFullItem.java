/*
 * Answers IEffectItem calls for one effect by delegating to whichever of its two records is
 * present, and round-trips the pair through JSON as {"zip":…, "market":…} and through a Parcel as
 * two nested parcelables, zip first. setEffectCategory writes to both records so the fallback
 * getters agree whichever side answers.
 */
package com.zalrano.effect.datastructure.store;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.effect.datastructure.IEffectItem;
import com.zalrano.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One effect as both sides know it: the unzipped effect (zip side) and the market entry (market side). Id,
 * version and category come from the zip side when there is one, the download data from the market side.
 */
public abstract class AEffectFullItem<Z extends IEffectItem, M extends IEffectItem> implements IEffectItem, Parcelable {

	static final String KEY_ZIP = "zip";
	static final String KEY_MARKET = "market";

	public Z mZipDS;
	public M mMarketDS;

	public AEffectFullItem() {
	}

	public AEffectFullItem(Parcel source) {
		// Reads in the order writeToParcel writes, zip then market; either may be null.
		mZipDS = source.readParcelable(getZipEffectClass().getClassLoader());
		mMarketDS = source.readParcelable(getMarketEffectClass().getClassLoader());
	}

	protected abstract Class<Z> getZipEffectClass();

	protected abstract Class<M> getMarketEffectClass();

	protected abstract Z parseZipEffectItem(JSONObject json);

	protected abstract M parseMarketEffectItem(JSONObject json);

	public Z getZipDS() {
		return mZipDS;
	}

	public M getMarketDS() {
		return mMarketDS;
	}

	/**
	 * Takes the market side of another item of the same effect.
	 */
	public void setMarketDS(AEffectFullItem<Z, M> item) {
		// Shares the other item's market object instead of copying it; a null item clears the
		// market side.
		mMarketDS = item == null ? null : item.mMarketDS;
	}

	public void convertZipJson(JSONObject json) {
		// An empty or missing object clears that side rather than keeping an older record.
		mZipDS = JsonUtils.isEmpty(json) ? null : parseZipEffectItem(json);
	}

	public void convertMarketJson(JSONObject json) {
		mMarketDS = JsonUtils.isEmpty(json) ? null : parseMarketEffectItem(json);
	}

	/**
	 * Reads {"zip":…, "market":…} as reconvert writes it.
	 */
	@Override
	public boolean convert(JSONObject json) {
		if (JsonUtils.isEmpty(json)) {
			return false;
		}
		convertZipJson(json.optJSONObject(KEY_ZIP));
		convertMarketJson(json.optJSONObject(KEY_MARKET));
		return true;
	}

	@Override
	public JSONObject reconvert() {
		JSONObject json = new JSONObject();
		try {
			// A null side is put as null, which JSONObject.put treats as removing the key, so
			// convert later finds no object there and clears that side.
			json.put(KEY_ZIP, mZipDS == null ? null : mZipDS.reconvert());
			json.put(KEY_MARKET, mMarketDS == null ? null : mMarketDS.reconvert());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String getEffectId() {
		// With neither side set the item reports a null id, version 0 and category 4096.
		return mZipDS != null ? mZipDS.getEffectId() : mMarketDS != null ? mMarketDS.getEffectId() : null;
	}

	@Override
	public int getEffectVersion() {
		return mZipDS != null ? mZipDS.getEffectVersion() : mMarketDS != null ? mMarketDS.getEffectVersion() : 0;
	}

	@Override
	public int getEffectCategory() {
		return mZipDS != null ? mZipDS.getEffectCategory() : mMarketDS != null ? mMarketDS.getEffectCategory() : 4096;
	}

	@Override
	public void setEffectCategory(int type) {
		if (mZipDS != null) {
			mZipDS.setEffectCategory(type);
		}
		if (mMarketDS != null) {
			mMarketDS.setEffectCategory(type);
		}
	}

	@Override
	public int getSequence() {
		// These download getters read the market side only: without it the sequence is -1, the URL
		// and info are null and isDownloadedBefore is false.
		return mMarketDS != null ? mMarketDS.getSequence() : -1;
	}

	@Override
	public String getZipUrl() {
		return mMarketDS != null ? mMarketDS.getZipUrl() : null;
	}

	@Override
	public String getEffectInfoForZip() {
		return mMarketDS != null ? mMarketDS.getEffectInfoForZip() : null;
	}

	@Override
	public boolean isDownloadedBefore() {
		return mMarketDS != null && mMarketDS.isDownloadedBefore();
	}

	@Override
	public int compareTo(IEffectItem another) {
		// Ordering comes from the zip side alone; an item without one compares equal to any other.
		return mZipDS != null ? mZipDS.compareTo(another) : 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable((Parcelable) mZipDS, flags);
		dest.writeParcelable((Parcelable) mMarketDS, flags);
	}
}
