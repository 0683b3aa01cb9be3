/*
 * Callbacks delivering the filter market from cache, or from the network with a success flag and
 * error code.
 */
package com.zalrano.effect.store.wb;

public interface FilterMarketListener {

	void onGetCacheMarketFilter(WBFilterMarketModel data);

	void onGetFilterMarketFromNet(WBFilterMarketModel data, boolean isSuccess, int errorCode);
}
