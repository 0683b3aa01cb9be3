/*
 * Turns JSON into watermark objects for AZipEffectProduct. A whole list becomes a
 * TDWaterMarkZipListDS through convert, and a single entry becomes a TDWaterMarkItem whose zip
 * side is filled by convertZipJson.
 */
package com.zalrano.effect.store.td;

import com.zalrano.effect.factory.AZipEffectProduct;
import com.zalrano.effect.factory.IEffectJSONObjectFactory;

import org.json.JSONObject;

public class TDWaterMarkProduct extends AZipEffectProduct<TDWaterMarkItem, TDWaterMarkZipListDS> {

	public TDWaterMarkProduct(IEffectJSONObjectFactory factory) {
		super(factory);
	}

	@Override
	protected TDWaterMarkZipListDS parseZipEffectList(JSONObject jObj) {
		TDWaterMarkZipListDS waterMarkList = new TDWaterMarkZipListDS();
		waterMarkList.convert(jObj);
		return waterMarkList;
	}

	@Override
	protected TDWaterMarkItem parseZipEffectItem(JSONObject jObj) {
		TDWaterMarkItem waterMark = new TDWaterMarkItem();
		waterMark.convertZipJson(jObj);
		return waterMark;
	}

}
