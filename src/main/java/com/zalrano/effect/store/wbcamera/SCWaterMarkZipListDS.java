/*
 * A parcelable list of watermark zip entries. Its base class does the list work and calls back
 * here to parse each JSON entry into an SCWaterMarkItem through convertZipJson and to learn the
 * element class. CREATOR rebuilds lists from a Parcel through the Parcel constructor.
 */
package com.zalrano.effect.store.wbcamera;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.effect.datastructure.zip.AZipEffectListDS;

import org.json.JSONObject;

public class SCWaterMarkZipListDS extends AZipEffectListDS<SCWaterMarkItem> {

	public SCWaterMarkZipListDS(Parcel source) {
		super(source);
	}

	/**
	 * Creates an empty list that is filled afterwards by convert, as SCWaterMarkProduct does.
	 */
	public SCWaterMarkZipListDS() {

	}

	public static final Parcelable.Creator<SCWaterMarkZipListDS> CREATOR = new Parcelable.Creator<SCWaterMarkZipListDS>() {
		public SCWaterMarkZipListDS createFromParcel(Parcel source) {
			return new SCWaterMarkZipListDS(source);
		}

		public SCWaterMarkZipListDS[] newArray(int size) {
			return new SCWaterMarkZipListDS[size];
		}
	};

	@Override
	protected SCWaterMarkItem parseZipEffectItem(JSONObject json) {
		SCWaterMarkItem data = new SCWaterMarkItem();
		data.convertZipJson(json);
		return data;
	}

	@Override
	protected Class<SCWaterMarkItem> getZipEffectItemClass() {
		return SCWaterMarkItem.class;
	}

}
