/*
 * Parses watermark zip JSON for the shared product base. A whole list becomes an
 * SCWaterMarkZipListDS through convert, and a single entry becomes an SCWaterMarkItem through
 * convertZipJson. The store builds two of these, one for each JSON factory.
 */
package com.zalrano.effect.store.wbcamera;

import com.zalrano.effect.factory.AZipEffectProduct;
import com.zalrano.effect.factory.IEffectJSONObjectFactory;

import org.json.JSONObject;

public class SCWaterMarkProduct extends AZipEffectProduct<SCWaterMarkItem, SCWaterMarkZipListDS> {
	public SCWaterMarkProduct(IEffectJSONObjectFactory factory) {
		super(factory);
	}
	

	@Override
	protected SCWaterMarkZipListDS parseZipEffectList(JSONObject json) {
		SCWaterMarkZipListDS ls = new SCWaterMarkZipListDS();
		ls.convert(json);	
		return ls;
	}

	@Override
	protected SCWaterMarkItem parseZipEffectItem(JSONObject json) {
		SCWaterMarkItem data = new SCWaterMarkItem();
		data.convertZipJson(json);
		return data;
	}

}
