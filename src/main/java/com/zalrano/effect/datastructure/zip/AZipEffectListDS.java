/*
 * Parses the effects of one folder set into a list of items and a parallel list of their ids, and
 * carries both across a Parcel in that order.
 */
package com.zalrano.effect.datastructure.zip;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.effect.datastructure.IEffectItem;
import com.zalrano.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The unzipped effects of one folder set, parsed from {"effects":[…]} in folder order.
 */
public abstract class AZipEffectListDS<T extends IEffectItem> implements Parcelable {

	protected ArrayList<T> mEffects = new ArrayList<T>();
	/**
	 * Holds each id at the same index as its item in mEffects; an item with no id adds null here.
	 */
	protected ArrayList<String> mIDs = new ArrayList<String>();

	public AZipEffectListDS() {
	}

	public AZipEffectListDS(Parcel source) {
		source.readList(mEffects, getZipEffectItemClass().getClassLoader());
		source.readStringList(mIDs);
	}

	protected abstract T parseZipEffectItem(JSONObject json);

	protected abstract Class<T> getZipEffectItemClass();

	public boolean convert(JSONObject json) {
		// Both lists are emptied first, so a null or effect-less reply leaves the set empty and
		// returns false.
		mEffects.clear();
		mIDs.clear();
		JSONArray array = json == null ? null : json.optJSONArray("effects");
		if (JsonUtils.isEmpty(array)) {
			return false;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			// Non-object or empty entries are skipped, which keeps the two lists the same length.
			if (!JsonUtils.isEmpty(o)) {
				T item = parseZipEffectItem(o);
				mEffects.add(item);
				mIDs.add(item.getEffectId());
			}
		}
		return true;
	}

	public ArrayList<T> getEffectArray() {
		return mEffects;
	}

	public ArrayList<String> getIDArray() {
		return mIDs;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(mEffects);
		dest.writeStringList(mIDs);
	}
}
