/*
 * Binds the generic watermark market list to TDWaterMarkItem: each market JSON entry becomes a new
 * TDWaterMarkItem filled by convertMarketJson, and the item class is reported to the base class.
 * The Parcel constructor and CREATOR rebuild the list from a Parcel, and the base class reads the
 * fields.
 */
package com.zalrano.effect.store.td;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.effect.datastructure.market.AMarketWaterMarkList;

import org.json.JSONObject;

/**
 * Sticker market list whose entries are TD watermark items.
 */
public class TDWaterMarkMarketListDS extends AMarketWaterMarkList<TDWaterMarkItem> {

	public TDWaterMarkMarketListDS() {
	}

	public TDWaterMarkMarketListDS(Parcel source) {
		super(source);
	}

	@Override
	protected TDWaterMarkItem parseMarketEffectItem(JSONObject json) {
		TDWaterMarkItem data = new TDWaterMarkItem();
		data.convertMarketJson(json);
		return data;
	}

	@Override
	protected Class<TDWaterMarkItem> getMarketEffectClass() {
		return TDWaterMarkItem.class;
	}

	/**
	 * Parcelable needs this so Android recreates this exact subclass rather than the base list.
	 */
	public static final Parcelable.Creator<TDWaterMarkMarketListDS> CREATOR = new Parcelable.Creator<TDWaterMarkMarketListDS>() {
		public TDWaterMarkMarketListDS createFromParcel(Parcel source) {
			return new TDWaterMarkMarketListDS(source);
		}

		public TDWaterMarkMarketListDS[] newArray(int size) {
			return new TDWaterMarkMarketListDS[size];
		}
	};
}
