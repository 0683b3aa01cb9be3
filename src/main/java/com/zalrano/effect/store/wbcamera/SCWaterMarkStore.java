/*
 * Wires the watermark store together and keeps a single process-wide instance. The first
 * getInstance call with arguments builds two zip products (with local and market JSON factories),
 * a market loader, and a bar loader backed by a cache database. It then builds the store itself,
 * whose constructor saves the session settings and starts a market fetch. Later calls return the
 * same instance and ignore their arguments, and the no-argument getInstance returns null until
 * that first build.
 */
package com.zalrano.effect.store.wbcamera;

import android.content.Context;

import com.zalrano.db.share.custom.BarEffectLoaderDB;
import com.zalrano.db.share.custom.ComSharedPref;
import com.zalrano.effect.factory.AZipEffectProduct;
import com.zalrano.effect.factory.imp.json.LocalWaterMarkJSONObjectFactory;
import com.zalrano.effect.factory.imp.json.MarketWaterMarkJSONObjectFacotry;
import com.zalrano.effect.market.AEffectMarket;
import com.zalrano.effect.store.AEffectAutoStore;
import com.zalrano.effect.store.AutoBarEffectLoader;
import com.zalrano.file.effect.EEffectType;
import com.zalrano.net.effect.EffectReqestParams;

import java.util.ArrayList;

import org.json.JSONObject;

public class SCWaterMarkStore extends AEffectAutoStore<SCWaterMarkItem, SCWaterMarkZipListDS, SCWaterMarkMarketListDS> {
	
	public static SCWaterMarkStore getInstance(Context context, String user_id, String sid, String platformUrl, JSONObject agent){
		// The outer test avoids locking once the instance exists; the inner test stops two threads
		// that both saw null from each building a store.
		if (null == mInstance) {
			synchronized (SCWaterMarkStore.class) {
				if (null == mInstance) {
					AZipEffectProduct<SCWaterMarkItem, SCWaterMarkZipListDS> localEffectsManager = new SCWaterMarkProduct(new LocalWaterMarkJSONObjectFactory(context));
					AZipEffectProduct<SCWaterMarkItem, SCWaterMarkZipListDS> marketEffectsManager = new SCWaterMarkProduct(new MarketWaterMarkJSONObjectFacotry(context));
					AEffectMarket<SCWaterMarkItem, SCWaterMarkMarketListDS> effectMarket = new SCWaterMarkMarketLoader(context, EEffectType.WATERMARK);
					AutoBarEffectLoader<SCWaterMarkItem, SCWaterMarkZipListDS> autoBar = new SCWaterMarkBarLoader(new BarEffectLoaderDB(context, EEffectType.WATERMARK), localEffectsManager, marketEffectsManager, effectMarket);
					// The store is given the market-side product; the local-side product is used
					// only inside the bar loader.
					mInstance = new SCWaterMarkStore(context, user_id, sid, platformUrl, agent, marketEffectsManager, autoBar, effectMarket);
				}
			}
		}
		return mInstance;
	}
	
	
	private static SCWaterMarkStore mInstance;

	public static SCWaterMarkStore getInstance(){
		return mInstance;
	}

	public SCWaterMarkStore(Context context, String username, String sid, String platformUrl, JSONObject agent, AZipEffectProduct<SCWaterMarkItem, SCWaterMarkZipListDS> localEffectsManager,
                            AutoBarEffectLoader<SCWaterMarkItem, SCWaterMarkZipListDS> autoBar,
                            AEffectMarket<SCWaterMarkItem, SCWaterMarkMarketListDS> effectMarket) {
		super(context, username, localEffectsManager, autoBar, effectMarket);
		// The session id is also written to shared preferences and the agent is marked verified,
		// besides the copies kept in the fields below for building requests.
		ComSharedPref.getInstance(context).setSid(sid);
		ComSharedPref.getInstance(context).setAgentVerified(true);
		this.mServerUrl = platformUrl;
		this.mAgent = agent;
		this.mSid = sid;
		// Each newly built store starts a market fetch with no listener, after its fields are set.
		doRefresh();
	}

	private JSONObject mAgent;
	private String mSid;
	private String mServerUrl;

	@Override
	protected EffectReqestParams getMarkDownloadRequest(String username, String mark_id) {
		return null;
	}

	@Override
	protected EffectReqestParams getMarketListRequest(String username) {
		// The page filter is fixed at "2"; the agent, session and server URL are the values given
		// at construction.
		return SCWaterMarkMarketRequest.build(username, "2", mAgent, mSid, mServerUrl);
	}

	public void doGetWaterMark(AEffectMarket.IEffectMarketCallback<SCWaterMarkMarketListDS> listener) {
		doGetMarket(listener);
	}

	public ArrayList<SCWaterMarkItem> doGetBar() {
		// Returns whatever the base class currently lists as available effects.
		return getVailableEffects();
	}

	public void doRefresh() {
		doGetWaterMark(null);
	}

}
