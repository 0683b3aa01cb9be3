/*
 * Turns JSON into filter objects for AZipEffectProduct. A list becomes a WBFilterListDS through
 * convert, and one entry becomes a WBFilterModel whose zip side is filled by convertZipJson.
 */
package com.zalrano.effect.store.wb;

import com.zalrano.effect.factory.AZipEffectProduct;
import com.zalrano.effect.factory.IEffectJSONObjectFactory;

import org.json.JSONObject;

public class WBFilterProduct extends AZipEffectProduct<WBFilterModel, WBFilterListDS> {

	public WBFilterProduct(IEffectJSONObjectFactory factory) {
		super(factory);
	}

	@Override
	protected WBFilterListDS parseZipEffectList(JSONObject jObj) {
		WBFilterListDS list = new WBFilterListDS();
		list.convert(jObj);
		return list;
	}

	@Override
	protected WBFilterModel parseZipEffectItem(JSONObject jObj) {
		WBFilterModel item = new WBFilterModel();
		item.convertZipJson(jObj);
		return item;
	}

}
