/*
 * Filter store kept as one shared instance. On the first call, getInstance creates the local and
 * market products, the market loader and a bar loader backed by BarEffectLoaderDB, then constructs
 * the store. The constructor saves the session id in ComSharedPref, marks the agent verified,
 * keeps the server URL, agent and session id, and requests the market list through doRefresh.
 * getMarketListRequest builds that request from the stored fields.
 */
package com.zalrano.effect.store.wbcamera;

import android.content.Context;

import com.zalrano.db.share.custom.BarEffectLoaderDB;
import com.zalrano.db.share.custom.ComSharedPref;
import com.zalrano.effect.factory.AZipEffectProduct;
import com.zalrano.effect.factory.imp.json.LocalFilterJSONObjectFactory;
import com.zalrano.effect.factory.imp.json.MarketFilterJSONObjectFacotry;
import com.zalrano.effect.market.AEffectMarket;
import com.zalrano.effect.store.AEffectAutoStore;
import com.zalrano.effect.store.AutoBarEffectLoader;
import com.zalrano.effect.store.wb.WBFilterMarket;
import com.zalrano.file.effect.EEffectType;
import com.zalrano.net.effect.EffectReqestParams;
import com.zalrano.utils.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class SCFilterStore extends AEffectAutoStore<SCFilterItem, SCFilterZipListDS, SCFilterMarketListDS> {

    private String mServerUrl;
    private String mSid;
    private JSONObject mAgent;

    public SCFilterStore(Context context,
                         String userId,
                         String sid,
                         String sever_url,
                         JSONObject agent,
                         AZipEffectProduct<SCFilterItem, SCFilterZipListDS> marketEffectsManager,
                         AutoBarEffectLoader<SCFilterItem, SCFilterZipListDS> autoBar,
                         AEffectMarket<SCFilterItem, SCFilterMarketListDS> effectMarket) {
        super(context, userId, marketEffectsManager, autoBar, effectMarket);
        // The store's fields are assigned before doRefresh because getMarketListRequest reads
        // mAgent, mSid and mServerUrl.
        ComSharedPref.getInstance(context).setSid(sid);
        ComSharedPref.getInstance(context).setAgentVerified(true);
        mServerUrl = sever_url;
        mAgent = agent;
        mSid = sid;
        doRefresh();
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * Set by the first getInstance call with arguments; the no-argument getters return null until
     * then.
     */
    private static SCFilterStore mInstance;

    /**
     * Only the first call uses its arguments; every later call returns the existing store and
     * ignores them. The lock is on WBFilterMarket.class.
     */
    public static SCFilterStore getInstance(Context context, String userId, String sid, String mServerUrl, JSONObject agent) {
        if (mInstance == null) {
            synchronized (WBFilterMarket.class) {
                if (mInstance == null) {
                    // Gives ComSharedPref its context before the store constructor calls
                    // ComSharedPref.getInstance.
                    ComSharedPref.setContext(context);
                    SCFilterProduct mLocalFilterProduct = new SCFilterProduct(new LocalFilterJSONObjectFactory(context));
                    MarketFilterJSONObjectFacotry mMarketFilterJSONObjectFacotry = new MarketFilterJSONObjectFacotry(context);
                    SCFilterProduct mMarketFilterProduct = new SCFilterProduct(mMarketFilterJSONObjectFacotry);
                    SCFilterMarketLoader mWBMarket = new SCFilterMarketLoader(context, EEffectType.FILTER_PICTURE);
                    // The same market product and market loader are passed to both the bar loader
                    // and the store.
                    AutoBarEffectLoader<SCFilterItem, SCFilterZipListDS> mBarFiltersLoader = new SCFilterBarLoader(new BarEffectLoaderDB(context,
                    		EEffectType.FILTER_PICTURE), mLocalFilterProduct,mMarketFilterProduct, mWBMarket);
                    
                    mInstance = new SCFilterStore(context, userId, sid, mServerUrl, agent, mMarketFilterProduct, mBarFiltersLoader, mWBMarket);
                }
            }
        }

        return mInstance;
    }

    public static SCFilterStore getInstance() {
        return mInstance;
    }

    /**
     * Returns the same instance as getInstance().
     */
    public static SCFilterStore getFilterMarket() {
        return mInstance;
    }

    /**
     * Returns the bar loader's current effect array; the other overload fetches the market list
     * instead.
     */
    public ArrayList<SCFilterItem> doGetFilter() {
        return mAutoBar.getEffectArray();
    }

    public void doGetFilter(AEffectMarket.IEffectMarketCallback<SCFilterMarketListDS> listener) {
        doGetMarket(listener);
    }

    public void doRefresh() {
    	Logger.verbose(TAG, "doRefresh");
        doGetMarket(null);
    }

    @Override
    protected EffectReqestParams getMarkDownloadRequest(String userId, String id) {
        // This store produces no download-marking request.
        return null;
    }

    @Override
    protected EffectReqestParams getMarketListRequest(String userId) {
        return SCFilterMarketRequest.build(userId, mAgent, mSid, mServerUrl);
    }
}
