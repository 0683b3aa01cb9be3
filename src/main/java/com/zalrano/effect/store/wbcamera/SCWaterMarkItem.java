/*
 * Holds one watermark effect that can carry both a zip record and a market record. It tells the
 * shared base class which concrete types to use: BWaterMarkItem for zip data and
 * MarketWaterMarkItem for market data. The parse methods build those records from JSON, and
 * CREATOR lets Android rebuild items from a Parcel through the Parcel constructor.
 */
package com.zalrano.effect.store.wbcamera;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.effect.datastructure.market.MarketWaterMarkItem;
import com.zalrano.effect.datastructure.store.AEffectFullItem;
import com.zalrano.effect.datastructure.store.EffectDownloadStatus;
import com.zalrano.effect.datastructure.zip.BWaterMarkItem;

import org.json.JSONObject;

public class SCWaterMarkItem extends AEffectFullItem<BWaterMarkItem, MarketWaterMarkItem> {
	
	public SCWaterMarkItem(Parcel source) {
		super(source);
	}
	/**
	 * Used by the loaders and lists, which then fill the item through convert, convertMarketJson
	 * or convertZipJson.
	 */
	public SCWaterMarkItem() {}
	
	/**
	 * Last status handed in through setEffectDownloadStatus.
	 */
	private EffectDownloadStatus mStatus;
	
	@Override
	public void setEffectDownloadStatus(EffectDownloadStatus status) {
		mStatus =status;
	}
	
	@Override
	protected Class<BWaterMarkItem> getZipEffectClass() {
		return BWaterMarkItem.class;
	}
	@Override
	protected Class<MarketWaterMarkItem> getMarketEffectClass() {
		return MarketWaterMarkItem.class;
	}

	@Override
	protected BWaterMarkItem parseZipEffectItem(JSONObject json) {
		// The zip record is created empty and then filled by convert, whereas the market record
		// below is built straight from its JSON by its constructor.
		BWaterMarkItem data = new BWaterMarkItem();
		data.convert(json);
		return data;
	}

	@Override
	protected MarketWaterMarkItem parseMarketEffectItem(JSONObject json) {
		return new MarketWaterMarkItem(json);
	}

	/**
	 * Required by Parcelable: createFromParcel delegates to the Parcel constructor and newArray
	 * returns an array of the requested size.
	 */
	public static final Parcelable.Creator<SCWaterMarkItem> CREATOR = new Parcelable.Creator<SCWaterMarkItem>() {
		public SCWaterMarkItem createFromParcel(Parcel source) {
			return new SCWaterMarkItem(source);
		}

		public SCWaterMarkItem[] newArray(int size) {
			return new SCWaterMarkItem[size];
		}
	};
}
