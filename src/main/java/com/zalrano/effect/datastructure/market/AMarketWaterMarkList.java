/*
 * Parses the sticker market reply into an ordered list plus an id index, filled and cleared
 * together so getEffect and getEffectArray see the same items, and carries them across a Parcel.
 */
package com.zalrano.effect.datastructure.market;

import android.os.Parcel;
import android.text.TextUtils;

import com.zalrano.effect.datastructure.IEffectItem;
import com.zalrano.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The sticker market, "sticker":{version, bar[], special[]}: every entry is pushed by the server (category 4097),
 * kept in mList in bar then special order.
 */
public abstract class AMarketWaterMarkList<T extends IEffectItem> extends AEffectMarketListDS<T> {

	public ArrayList<T> mList = new ArrayList<T>();
	/**
	 * Index by effect id over mList; with a duplicate id both entries stay in the list but the
	 * index points at the later one.
	 */
	protected HashMap<String, T> mHash = new HashMap<String, T>();
	protected String version;

	public AMarketWaterMarkList() {
	}

	public AMarketWaterMarkList(JSONObject json) {
		super();
		// super() runs first and convert after it, so the list and map initializers have already
		// run when parsing fills them.
		convert(json);
	}

	public AMarketWaterMarkList(Parcel source) {
		super(source);
		version = source.readString();
		// Only the list travels in the parcel; the index is rebuilt from it here.
		source.readList(mList, getMarketEffectClass().getClassLoader());
		for (T item : mList) {
			mHash.put(item.getEffectId(), item);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(version);
		dest.writeList(mList);
	}

	@Override
	public boolean convert(JSONObject json) {
		if (JsonUtils.isEmpty(json)) {
			return false;
		}
		// A non-empty reply replaces the previous contents entirely; an empty one leaves them as
		// they are and returns false.
		clear();
		version = json.optString("version");
		addItems(json.optJSONArray("bar"));
		addItems(json.optJSONArray("special"));
		return true;
	}

	private void addItems(JSONArray array) {
		if (!JsonUtils.isEmpty(array)) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				if (!JsonUtils.isEmpty(o)) {
					T item = parseMarketEffectItem(o);
					item.setEffectCategory(4097);
					// Entries without an id are dropped after parsing, so they reach neither the
					// list nor the index.
					if (!TextUtils.isEmpty(item.getEffectId())) {
						mList.add(item);
						mHash.put(item.getEffectId(), item);
					}
				}
			}
		}
	}

	@Override
	public ArrayList<T> getEffectArray() {
		return mList;
	}

	@Override
	public T getEffect(String effectId) {
		return TextUtils.isEmpty(effectId) ? null : mHash.get(effectId);
	}

	@Override
	public void clear() {
		mList.clear();
		mHash.clear();
	}
}
