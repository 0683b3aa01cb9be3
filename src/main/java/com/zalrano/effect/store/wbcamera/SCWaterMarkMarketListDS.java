/*
 * A parcelable list of watermark market entries. Its base class does the list work and calls back
 * here to turn each JSON entry into an SCWaterMarkItem through convertMarketJson. It can be built
 * empty, from JSON, or from a Parcel through CREATOR.
 */
package com.zalrano.effect.store.wbcamera;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.effect.datastructure.market.AMarketWaterMarkList;

import org.json.JSONObject;

public class SCWaterMarkMarketListDS extends AMarketWaterMarkList<SCWaterMarkItem> {
	public SCWaterMarkMarketListDS() {}
	public SCWaterMarkMarketListDS(JSONObject json) {
		super(json);
	}
	public SCWaterMarkMarketListDS(Parcel source) {
		super(source);
	}
		
	@Override
	protected SCWaterMarkItem parseMarketEffectItem(JSONObject json) {
		SCWaterMarkItem data = new SCWaterMarkItem();
		data.convertMarketJson(json);
		return data;
	}
	@Override
	protected Class<SCWaterMarkItem> getMarketEffectClass() {
		// Tells the base class the concrete class of its elements.
		return SCWaterMarkItem.class;
	}
 
	public static Parcelable.Creator<SCWaterMarkMarketListDS> CREATOR = new Parcelable.Creator<SCWaterMarkMarketListDS>() {

		@Override
		public SCWaterMarkMarketListDS[] newArray(int size) {
			return new SCWaterMarkMarketListDS[size];
		}

		@Override
		public SCWaterMarkMarketListDS createFromParcel(Parcel source) {	
			return new SCWaterMarkMarketListDS(source);
		}

	};
}
