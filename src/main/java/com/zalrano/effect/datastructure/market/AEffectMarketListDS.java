/*
 * Base of a parsed market list: subclasses fill it from JSON through convert and look items up by
 * id, and this class routes download-status updates to the matching item.
 */
package com.zalrano.effect.datastructure.market;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.effect.datastructure.IEffectItem;
import com.zalrano.effect.datastructure.store.EffectDownloadStatus;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The market's list of effects as the server sends it.
 */
public abstract class AEffectMarketListDS<T extends IEffectItem> implements Parcelable {

	public AEffectMarketListDS() {
	}

	public AEffectMarketListDS(JSONObject object) {
		convert(object);
	}

	/**
	 * The parcel form of this base holds nothing; subclasses read and write their own fields after
	 * the super call.
	 */
	public AEffectMarketListDS(Parcel source) {
	}

	protected abstract Class<T> getMarketEffectClass();

	protected abstract T parseMarketEffectItem(JSONObject json);

	public abstract boolean convert(JSONObject json);

	public abstract ArrayList<T> getEffectArray();

	public abstract T getEffect(String effectId);

	public abstract void clear();

	/**
	 * An unknown id is ignored without any error.
	 */
	public void setEffectDownloadStatus(String effectId, EffectDownloadStatus status) {
		T item = getEffect(effectId);
		if (item != null) {
			item.setEffectDownloadStatus(status);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
