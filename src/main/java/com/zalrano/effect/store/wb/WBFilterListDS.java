/*
 * Binds the generic zip effect list to WBFilterModel: each zip entry becomes a new filter filled
 * by convertZipJson, and the class is named for the base class. The Parcel constructor and CREATOR
 * let Android rebuild this exact subclass.
 */
package com.zalrano.effect.store.wb;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.effect.datastructure.zip.AZipEffectListDS;

import org.json.JSONObject;

/**
 * Zip list whose entries are WB filters.
 */
public class WBFilterListDS extends AZipEffectListDS<WBFilterModel> {

	public WBFilterListDS() {
	}

	public WBFilterListDS(Parcel source) {
		super(source);
	}

	public static final Parcelable.Creator<WBFilterListDS> CREATOR = new Parcelable.Creator<WBFilterListDS>() {
		public WBFilterListDS createFromParcel(Parcel source) {
			return new WBFilterListDS(source);
		}

		public WBFilterListDS[] newArray(int size) {
			return new WBFilterListDS[size];
		}
	};

	@Override
	protected WBFilterModel parseZipEffectItem(JSONObject json) {
		WBFilterModel data = new WBFilterModel();
		data.convertZipJson(json);
		return data;
	}

	@Override
	protected Class<WBFilterModel> getZipEffectItemClass() {
		return WBFilterModel.class;
	}
}
