/*
 * Builds filter zip lists and items from JSON, using the factory passed to the base class. A list
 * is filled with SCFilterZipListDS.convert and an item with convertZipJson. The store creates one
 * instance with a local factory and one with a market factory.
 */
package com.zalrano.effect.store.wbcamera;

import com.zalrano.effect.factory.AZipEffectProduct;
import com.zalrano.effect.factory.IEffectJSONObjectFactory;

import org.json.JSONObject;

public class SCFilterProduct extends AZipEffectProduct<SCFilterItem, SCFilterZipListDS> {

	public SCFilterProduct(IEffectJSONObjectFactory factory) {
		super(factory);
	}

	@Override
	protected SCFilterZipListDS parseZipEffectList(JSONObject objData) {
		SCFilterZipListDS model = new SCFilterZipListDS();
		model.convert(objData);
		return model;
	}

	@Override
	protected SCFilterItem parseZipEffectItem(JSONObject o) {
		SCFilterItem data = new SCFilterItem();
		data.convertZipJson(o);
		return data;
	}
}
