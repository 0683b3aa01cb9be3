/*
 * Process-wide filter store built on AEffectAutoStore. getFilterMarket(context, userId) builds it
 * once from a local and a market WBFilterProduct, a WBMarketFilterLoader, and a WBBarFiltersLoader
 * that combines them; the constructor then loads the market list with no listener. The no-argument
 * getFilterMarket returns that instance, or null before it exists, and WBFilterModel uses it to
 * work out download status. The listener-based methods adapt the base class's market and download
 * callbacks to FilterMarketListener and DownloadFilterWithIdListener, and the getSina methods read
 * straight from the bar loader.
 */
package com.zalrano.effect.store.wb;

import android.content.Context;

import com.zalrano.db.share.custom.BarEffectLoaderDB;
import com.zalrano.db.share.custom.ComSharedPref;
import com.zalrano.effect.factory.AZipEffectProduct;
import com.zalrano.effect.factory.imp.json.LocalFilterJSONObjectFactory;
import com.zalrano.effect.factory.imp.json.MarketFilterJSONObjectFacotry;
import com.zalrano.effect.market.AEffectMarket;
import com.zalrano.effect.market.FilterDownloadRequest;
import com.zalrano.effect.market.MarketFilterListRequest;
import com.zalrano.effect.store.AEffectAutoStore;
import com.zalrano.effect.store.AutoBarEffectLoader;
import com.zalrano.file.effect.EEffectType;
import com.zalrano.net.effect.EffectReqestParams;
import com.zalrano.utils.Logger;

import java.util.ArrayList;

public class WBFilterMarket extends AEffectAutoStore<WBFilterModel, WBFilterListDS, WBFilterMarketModel> {
	private static final String TAG = WBFilterMarket.class.getSimpleName();

	public WBFilterMarket(Context context, String userId, AZipEffectProduct<WBFilterModel, WBFilterListDS> atomEffectManager,
			AutoBarEffectLoader<WBFilterModel, WBFilterListDS> autoBar, AEffectMarket<WBFilterModel, WBFilterMarketModel> atomMarketEffect) {
		super(context, userId, atomEffectManager, autoBar, atomMarketEffect);
		initFromServer();
	}

	private void initFromServer() {
		Logger.verbose(TAG, "initFromServer");
		loadNetFilterMarketData(null);
	}

	public String getUserId() {
		return mUserId;
	}

	private static WBFilterMarket mInstance;

	/**
	 * Built only on the first call, under the class lock; the context and userId of later calls
	 * are ignored. ComSharedPref receives the context before any factory or loader is created.
	 */
	public static WBFilterMarket getFilterMarket(Context context, String userId) {
		if (mInstance == null) {
			synchronized (WBFilterMarket.class) {
				if (mInstance == null) {
					ComSharedPref.setContext(context);
					WBFilterProduct mLocalFilterProduct = new WBFilterProduct(new LocalFilterJSONObjectFactory(context));
					MarketFilterJSONObjectFacotry mMarketFilterJSONObjectFacotry = new MarketFilterJSONObjectFacotry(context);
					WBFilterProduct mMarketFilterProduct = new WBFilterProduct(mMarketFilterJSONObjectFacotry);
					WBMarketFilterLoader mWBMarket = new WBMarketFilterLoader(context, EEffectType.FILTER_PICTURE);
					WBBarFiltersLoader mBarFiltersLoader = new WBBarFiltersLoader(new BarEffectLoaderDB(context, EEffectType.FILTER_PICTURE),
							mLocalFilterProduct, mMarketFilterProduct, mWBMarket);
					mInstance = new WBFilterMarket(context, userId, mMarketFilterProduct, mBarFiltersLoader, mWBMarket);
				}
			}
		}
		return mInstance;
	}

	public static WBFilterMarket getFilterMarket() {
		return mInstance;
	}

	public ArrayList<WBFilterModel> getSinaFilterArray() {
		return mAutoBar.getEffectArray();
	}

	public ArrayList<String> getSinaFilterIDArray() {
		return mAutoBar.getIDArray();
	}

	public WBFilterModel getSinaFilter(String effectId) {
		return mAutoBar.getEffect(effectId);
	}

	public void loadNetFilterMarketData(final FilterMarketListener listener) {
		// With a null listener the market is still fetched, just with a null callback.
		AEffectMarket.IEffectMarketCallback<WBFilterMarketModel> marketCallback = null;
		if (listener != null) {
			marketCallback = new AEffectMarket.IEffectMarketCallback<WBFilterMarketModel>() {

				@Override
				public void onSuccess(WBFilterMarketModel t, boolean isLocal) {
					// A cached result goes to onGetCacheMarketFilter. A network result is reported
					// as success with -1 as its code, and both failure paths report null, false
					// and the error code.
					if (isLocal) {
						listener.onGetCacheMarketFilter(t);
					} else {
						listener.onGetFilterMarketFromNet(t, true, -1);
					}
				}

				@Override
				public void onFailed(int errorCode, String reason) {
					listener.onGetFilterMarketFromNet(null, false, errorCode);
				}

				@Override
				public void onError(int errorCode) {
					listener.onGetFilterMarketFromNet(null, false, errorCode);
				}
			};
		}
		doGetMarket(marketCallback);
	}

	public void loadFilterWithId(final String id, final DownloadFilterWithIdListener listener) {
		// The item is fetched from the base store by id and passed to doDownload as returned.
		WBFilterModel filterItem = getEffectItem(id);
		AZipEffectProduct.IProgressListener<WBFilterModel> progressListener = null;
		if (listener != null) {
			progressListener = new AZipEffectProduct.IProgressListener<WBFilterModel>() {

				@Override
				public void onJsonBack(WBFilterModel data, boolean isAddNewSuccess) {
					// Completion and error both report finished as true; only the second argument
					// tells them apart, with -1 meaning success.
					listener.onIsFinish(true, -1);
				}

				@Override
				public void onProgressUpdate(String redirecturl, int totalRecv) {
					listener.onGetProgress(totalRecv);
				}

				@Override
				public void onError(Object errCode) {
					// When errCode is not an Integer, 165 is reported. For example, an Integer 404
					// gives 404, and a String gives 165.
					int errStatus = 165;
					if (errCode instanceof Integer) {
						errStatus = (Integer) errCode;
					}
					listener.onIsFinish(true, errStatus);
				}
			};
		}
		doDownload(filterItem, progressListener);
	}

	/**
	 * Each member is null-checked before use. The call cancels market requests, clears the bar
	 * loader and cancels product downloads.
	 */
	public void cancelAllRequest() {
		if (mMarket != null)
			mMarket.cancelAll();
		if (mAutoBar != null)
			mAutoBar.clear();
		if (mMarketEffectsManager != null)
			mMarketEffectsManager.cancellAll();
	}

	@Override
	protected EffectReqestParams getMarkDownloadRequest(String userId, String versionid) {
		return FilterDownloadRequest.build(userId, versionid);
	}

	@Override
	protected EffectReqestParams getMarketListRequest(String userId) {
		return MarketFilterListRequest.build(userId);
	}
}
