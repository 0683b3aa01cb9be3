/*
 * Process-wide store for watermark effects, built on AEffectAutoStore. getInstance wires the parts
 * once: two TDWaterMarkProduct parsers (one over local JSON, one over market JSON), a market
 * loader, and a bar loader that combines the local product, the market product and the market
 * loader. The constructor records the session id and agent flag in ComSharedPref, chooses the
 * server URL, and starts a market fetch with no callback. doGetBar returns what the base class
 * reports as available, and refresh repeats the market fetch.
 */
package com.zalrano.effect.store.td;

import android.content.Context;

import com.zalrano.data.SharedDatabase;
import com.zalrano.db.share.custom.BarEffectLoaderDB;
import com.zalrano.db.share.custom.ComSharedPref;
import com.zalrano.effect.factory.AZipEffectProduct;
import com.zalrano.effect.factory.imp.json.LocalWaterMarkJSONObjectFactory;
import com.zalrano.effect.factory.imp.json.MarketWaterMarkJSONObjectFacotry;
import com.zalrano.effect.market.AEffectMarket;
import com.zalrano.effect.market.WarterMarkListRequest;
import com.zalrano.effect.store.AEffectAutoStore;
import com.zalrano.effect.store.AutoBarEffectLoader;
import com.zalrano.file.effect.EEffectType;
import com.zalrano.net.effect.EffectReqestParams;

import java.util.ArrayList;

public class TDWaterMarkStore extends AEffectAutoStore<TDWaterMarkItem, TDWaterMarkZipListDS, TDWaterMarkMarketListDS> {
	public static final String KEY_SERVER_URL = "td_watermark_server_url";

	protected Context mContext;

	protected String mUserId;

	public TDWaterMarkStore(
			Context context,
			String userId,
			String sid,
			String fullUrl,
			AZipEffectProduct<TDWaterMarkItem, TDWaterMarkZipListDS> atomEffectManager,
			AutoBarEffectLoader<TDWaterMarkItem, TDWaterMarkZipListDS> autoBar,
			AEffectMarket<TDWaterMarkItem, TDWaterMarkMarketListDS> atomMarketEffect) {
		super(context, userId, atomEffectManager, autoBar, atomMarketEffect);
		ComSharedPref.getInstance(context).setSid(sid);
		ComSharedPref.getInstance(context).setAgentVerified(true);
		// The setting wins over the address passed in.
		ComSharedPref.getInstance(context).setTDWaterMarkServerUrl(SharedDatabase.getInstance().getDBString(KEY_SERVER_URL, fullUrl));
		// This runs inside the constructor, so the first market request starts before getInstance
		// returns the store.
		doGetWaterMark(null);
	}

	static TDWaterMarkStore mInstance;

	/**
	 * Double-checked locking: the outer test skips the lock once the store exists, and the inner
	 * test stops a second thread from building it again. The arguments matter only on the first
	 * call; later calls return the existing store whatever they pass.
	 */
	public static TDWaterMarkStore getInstance(Context context, String userId, String sid, String fullUrl) {
		if (mInstance == null) {
			synchronized (TDWaterMarkStore.class) {
				if (mInstance == null) {
					// Only the market-backed product is handed to the store itself; the local one
					// reaches only the bar loader.
					AZipEffectProduct<TDWaterMarkItem, TDWaterMarkZipListDS> defaultEffectsManager = new TDWaterMarkProduct(new LocalWaterMarkJSONObjectFactory(
							context));
					AZipEffectProduct<TDWaterMarkItem, TDWaterMarkZipListDS> atomEffectManager = new TDWaterMarkProduct(new MarketWaterMarkJSONObjectFacotry(
							context));
					AEffectMarket<TDWaterMarkItem, TDWaterMarkMarketListDS> atomMarketEffect = new TDWaterMarkMarketLoader(context, EEffectType.WATERMARK);
					AutoBarEffectLoader<TDWaterMarkItem, TDWaterMarkZipListDS> autoBar = new TDBarLoader(new BarEffectLoaderDB(context,
							EEffectType.WATERMARK), defaultEffectsManager, atomEffectManager, atomMarketEffect);
					mInstance = new TDWaterMarkStore(context, userId, sid, fullUrl, atomEffectManager, autoBar, atomMarketEffect);
				}
			}
		}
		return mInstance;
	}

	@Override
	protected EffectReqestParams getMarkDownloadRequest(String userId, String versionid) {
		return null;
	}

	@Override
	protected EffectReqestParams getMarketListRequest(String userId) {
		return WarterMarkListRequest.build(userId, "2");
	}

	public void doGetWaterMark(AEffectMarket.IEffectMarketCallback<TDWaterMarkMarketListDS> l) {
		super.doGetMarket(l);
	}

	public ArrayList<TDWaterMarkItem> doGetBar() {
		return getVailableEffects();
	}

	public void refresh() {
		doGetWaterMark(null);
	}

}
