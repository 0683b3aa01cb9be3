/*
 * Points every filter market request at the filter server URL from NetProperty; subclasses give
 * the command and parameters.
 */
package com.zalrano.effect.market;

import com.zalrano.net.effect.EffectReqestParams;
import com.zalrano.net.effect.NetProperty;

/**
 * Requests to the filter market server.
 */
public abstract class AFilterRequestParams extends EffectReqestParams {

	@Override
	public String getServerUrl() {
		return NetProperty.getFilterServerUrl();
	}
}
