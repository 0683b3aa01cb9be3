/*
 * Binds the generic zip effect list to TDWaterMarkItem, building each entry with convertZipJson
 * and naming the item class for the base class. Parcel support works as in the market list: the
 * base class reads the fields, and CREATOR rebuilds this subclass.
 */
package com.zalrano.effect.store.td;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.effect.datastructure.zip.AZipEffectListDS;

import org.json.JSONObject;

/**
 * Zip list whose entries are TD watermark items.
 */
public class TDWaterMarkZipListDS extends AZipEffectListDS<TDWaterMarkItem> {

	public TDWaterMarkZipListDS() {
	}

	public TDWaterMarkZipListDS(Parcel source) {
		super(source);
	}

	public static final Parcelable.Creator<TDWaterMarkZipListDS> CREATOR = new Parcelable.Creator<TDWaterMarkZipListDS>() {
		public TDWaterMarkZipListDS createFromParcel(Parcel source) {
			return new TDWaterMarkZipListDS(source);
		}

		public TDWaterMarkZipListDS[] newArray(int size) {
			return new TDWaterMarkZipListDS[size];
		}
	};

	@Override
	protected TDWaterMarkItem parseZipEffectItem(JSONObject json) {
		TDWaterMarkItem data = new TDWaterMarkItem();
		data.convertZipJson(json);
		return data;
	}

	@Override
	protected Class<TDWaterMarkItem> getZipEffectItemClass() {
		return TDWaterMarkItem.class;
	}
}
