/*
 * Watermark effect item that pairs zip-side data (BWaterMarkItem) with market-side data
 * (MarketWaterMarkItem) on top of AEffectFullItem. The base class gets the two concrete classes
 * and two parse hooks: one builds a BWaterMarkItem by calling convert on a fresh instance, the
 * other builds a MarketWaterMarkItem through its JSON constructor.
 */
package com.zalrano.effect.store.td;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.effect.datastructure.market.MarketWaterMarkItem;
import com.zalrano.effect.datastructure.store.AEffectFullItem;
import com.zalrano.effect.datastructure.store.EffectDownloadStatus;
import com.zalrano.effect.datastructure.zip.BWaterMarkItem;

import org.json.JSONObject;

public class TDWaterMarkItem extends AEffectFullItem<BWaterMarkItem, MarketWaterMarkItem> {

	public TDWaterMarkItem() {
	}

	public TDWaterMarkItem(Parcel source) {
		super(source);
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
	protected BWaterMarkItem parseZipEffectItem(JSONObject jObj) {
		BWaterMarkItem waterMark = new BWaterMarkItem();
		waterMark.convert(jObj);
		return waterMark;
	}

	@Override
	protected MarketWaterMarkItem parseMarketEffectItem(JSONObject jObj) {
		return new MarketWaterMarkItem(jObj);
	}

	@Override
	public void setEffectDownloadStatus(EffectDownloadStatus status) {
		mStatus = status;
	}

	private EffectDownloadStatus mStatus;

	/**
	 * Android's Parcelable mechanism looks up this static field to rebuild items. createFromParcel
	 * delegates to the Parcel constructor, so the base class restores the fields.
	 */
	public static final Parcelable.Creator<TDWaterMarkItem> CREATOR = new Parcelable.Creator<TDWaterMarkItem>() {
		public TDWaterMarkItem createFromParcel(Parcel source) {
			return new TDWaterMarkItem(source);
		}

		public TDWaterMarkItem[] newArray(int size) {
			return new TDWaterMarkItem[size];
		}
	};

}
