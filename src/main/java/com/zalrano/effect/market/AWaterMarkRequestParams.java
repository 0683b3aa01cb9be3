/*
 * Points every watermark market request at the watermark server URL from NetProperty; subclasses
 * add the command and parameters.
 */
package com.zalrano.effect.market;

import com.zalrano.net.effect.EffectReqestParams;
import com.zalrano.net.effect.NetProperty;

/**
 * Requests to the watermark (sticker) market server.
 */
public abstract class AWaterMarkRequestParams extends EffectReqestParams {

	@Override
	public String getServerUrl() {
		return NetProperty.getWaterMarkServerUrl();
	}
}
