/*
 * Keeps the ordered list of bar effects, built from the default and downloaded effect products and
 * cached through an optional database keyed by the market's bar sequence and version. When there
 * is no database or the cache is dirty, load rebuilds from the local products, sorts through the
 * onSortEffects hook and saves the result. Otherwise it restores the list from cached JSON. In
 * either case, an item older than the market's version forces a reload with the cache cleared. The
 * list, id list and id map are shared state, read through mostly synchronized accessors, and
 * subclasses supply JSON parsing and sorting.
 */
package com.zalrano.effect.store;

import android.text.TextUtils;

import com.zalrano.effect.datastructure.IEffectItem;
import com.zalrano.effect.datastructure.market.AEffectMarketListDS;
import com.zalrano.effect.datastructure.store.AEffectFullItem;
import com.zalrano.effect.datastructure.zip.AZipEffectListDS;
import com.zalrano.effect.factory.AZipEffectProduct;
import com.zalrano.effect.market.AEffectMarket;
import com.zalrano.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BarEffectLoader<EffectItem extends AEffectFullItem<? extends IEffectItem, ? extends IEffectItem>, EffectZipListDS extends AZipEffectListDS<EffectItem>> {
    private static final String TAG = BarEffectLoader.class.getSimpleName();
    protected AEffectMarket<EffectItem, ? extends AEffectMarketListDS<EffectItem>> mMarket;
    private ArrayList<String> mDefaultEffectIDs = new ArrayList<String>();
    private ArrayList<EffectItem> mEffectsList = new ArrayList<EffectItem>();
    /**
     * Maps each id to its item in insertion order. When a downloaded effect shares an id with a
     * default one, the downloaded item replaces the value but keeps the default's position.
     */
    private HashMap<String, EffectItem> mEffectsHash = new LinkedHashMap<String, EffectItem>();
    /**
     * Holds the ids of mEffectsList in the same order and is rebuilt after every load.
     */
    private ArrayList<String> mEffectIDs = new ArrayList<String>();
    private AZipEffectProduct<EffectItem, EffectZipListDS> mDefaults;
    private AZipEffectProduct<EffectItem, EffectZipListDS> mMarkets;
    private IBarEffectsCacheDB mBarDB;

    public BarEffectLoader(IBarEffectsCacheDB db, final AZipEffectProduct<EffectItem, EffectZipListDS> defaultEffects, final AZipEffectProduct<EffectItem, EffectZipListDS> marketEffects,
            AEffectMarket<EffectItem, ? extends AEffectMarketListDS<EffectItem>> effectMarket) {
        if (defaultEffects == null || marketEffects == null || effectMarket == null) {
            throw new IllegalArgumentException("Missing key params , defaultEffects -> " + defaultEffects + " marketEffects -> " + marketEffects + " effectMarket -> " + effectMarket);
        }
        mDefaults = defaultEffects;
        mMarkets = marketEffects;
        mMarket = effectMarket;
        mBarDB = db;
        // Loads at once, so any subclass field assigned after super() is still unset during this
        // first pass.
        load(false);
    }

    public void clearCache() {
        Logger.verbose(TAG, "clearCache");
        if (mBarDB != null) {
            mBarDB.clear();
        }
    }

    synchronized public void load(boolean ignoreCache) {
        Logger.verbose(TAG, "load ignoreCache -> " + ignoreCache);
        if (ignoreCache) {
            clearCache();
        }
        // The cache is reused only while the stored bar sequence and market version still match
        // the market's current ones.
        if (mBarDB == null || mBarDB.isCacheDirty(getMarket().getBarSequence(), getMarket().getMarketVersion())) {
            // load from local
            loadFromLocal();
        } else {
            if (mEffectsList.size() == 0) {
                loadFromCache();
                // The retry goes through load(true), which clears the database before checking it
                // again.
                if (mEffectsList.size() == 0) {
                    Logger.error(TAG, "\t cache is null ?!! Load from local !!!");
                    load(true);
                }
            } else {
                // Even with a matching sequence, an item whose version lags the market marks the
                // cache as stale, and the whole list is rebuilt.
                int size = mEffectsList.size();
                for (int i = 0; i < size; i++) {
                    if (checkDirtyCache(mEffectsList.get(i))) {
                        load(true);
                        return;
                    }
                }
                Logger.verbose(TAG, "\t data is already ready");
            }
        }
    }

    /**
     * The local load fills mEffectsHash with every default and downloaded effect. The list is then
     * replaced by the cached order, and cached items overwrite map entries that have the same id.
     */
    private void loadFromCache() {
        Logger.verbose(TAG, "loadFromCache");
        // pre-load all effects
        loadAllLocalEffects();
        // mBarDB is non-null here because load only takes the cache branch when a database exists.
        JSONArray effectCache = mBarDB.getBarEffectsCache();
        int length = effectCache.length();
        mEffectsList.clear();
        EffectItem data;
        for (int i = 0; i < length; i++) {
            data = parseCacheJson(effectCache.optJSONObject(i));
            if (data != null) {
                if (checkDirtyCache(data)) {
                    load(true);
                    // Returning right after the reload keeps this loop from appending to the list
                    // the reload has just rebuilt.
                    return;
                }
                mEffectsList.add(data);
                mEffectsHash.put(data.getEffectId(), data);
                Logger.verbose(TAG, "adding -> " + data.getEffectId());
            }
        }
        doWhenEffectGenerated();
    }

    /**
     * An item counts as stale only when the market lists its id with a higher version. A null
     * item, missing market data or an id absent from the market all count as fresh.
     */
    private boolean checkDirtyCache(EffectItem data) {
        if (data != null) {
            AEffectFullItem marketItem;
            if (getMarket().getMarketDS() == null) {
                marketItem = null;
            } else {
                marketItem = getMarket().getMarketDS().getEffect(data.getEffectId());
            }
            if (marketItem != null && data.getEffectVersion() < marketItem.getEffectVersion()) {
                Logger.warn(TAG, "\t check dirty data in cache ,may failure occured in last auto download.");
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    protected abstract EffectItem parseCacheJson(JSONObject optJSONObject);

    /**
     * Called after each load from local or cache, with the live list and once the id list matches
     * it.
     */
    protected void onEffectsGenerated(ArrayList<EffectItem> effects) {
        // do nothing here
    }

    protected void loadFromLocal() {
        Logger.verbose(TAG, "loadFromLocal");
        // pre-load all effects
        loadAllLocalEffects();
        // load sorted effects
        mEffectsList.clear();
        // Rebuilding from the map removes duplicate ids the two products may share and gives the
        // sorting hook the full local set.
        mEffectsList.addAll(mEffectsHash.values());
        sortEffects();
        // Saved after sorting, so the cache stores the sorted order together with the sequence and
        // version it was sorted against.
        saveCache();
        doWhenEffectGenerated();
    }

    private void doWhenEffectGenerated() {
        Logger.verbose(TAG, "doWhenEffectGenerated");
        generateEffectIDList();
        onEffectsGenerated(mEffectsList);
    }

    protected void loadAllLocalEffects() {
        Logger.verbose(TAG, "loadAllLocalEffects");
        // Default ids are kept separately for isDefaultEffect. The list filled here is only
        // staging, which both callers clear or rebuild afterwards.
        EffectZipListDS data = mDefaults.getEffectData();
        ArrayList<EffectItem> defaultF = data.getEffectArray();
        mDefaultEffectIDs.clear();
        mDefaultEffectIDs.addAll(data.getIDArray());
        ArrayList<EffectItem> downloaded = mMarkets.getEffectData().getEffectArray();
        mEffectsList.clear();
        mEffectsList.addAll(defaultF);
        mEffectsList.addAll(downloaded);
        EffectItem item;
        int size = mEffectsList.size();
        mEffectsHash.clear();
        for (int i = 0; i < size; i++) {
            item = mEffectsList.get(i);
            Logger.verbose(TAG, "\t load -> " + item.getEffectId() + "." + item.getEffectVersion());
            mEffectsHash.put(item.getEffectId(), item);
        }
    }

    public boolean isDefaultEffect(EffectItem effectItem) {
        // Besides the ids from the default product, the two fixed ids checked below also count as
        // default.
        return effectItem != null && !TextUtils.isEmpty(effectItem.getEffectId()) && (mDefaultEffectIDs.contains(effectItem.getEffectId()) || "99".equals(effectItem.getEffectId()) || "100".equals(effectItem
                .getEffectId()));
    }

    private void sortEffects() {
        Logger.verbose(TAG, "sortEffects");
        onSortEffects(mEffectsHash, mEffectsList, mMarket == null ? null : getMarket().getBarSequence());
    }

    protected void generateEffectIDList() {
        Logger.verbose(TAG, "generateEffectIDList");
        int size = mEffectsList.size();
        mEffectIDs.clear();
        for (int i = 0; i < size; i++) {
            mEffectIDs.add(mEffectsList.get(i).getEffectId());
        }
    }

    private void saveCache() {
        Logger.verbose(TAG, "saveCache");
        if (mBarDB != null) {
            mBarDB.setBarEffectsCache(getCacheJson());
            // Storing the sequence and version next to the cache is what lets isCacheDirty compare
            // against them on the next load.
            mBarDB.setBarEffectsSequence(getMarket().getBarSequence(), getMarket().getMarketVersion());
        }
    }

    private JSONArray getCacheJson() {
        JSONArray json = new JSONArray();
        int length = mEffectsList.size();
        for (int i = 0; i < length; i++) {
            // Each item converts itself back to JSON, and parseCacheJson must read that same form.
            json.put(mEffectsList.get(i).reconvert());
        }
        return json;
    }

    protected void onSortEffects(HashMap<String, EffectItem> allEffectsHash, ArrayList<EffectItem> output, JSONArray json) {
        // do nothing
    }

    protected AEffectMarket<EffectItem, ? extends AEffectMarketListDS<EffectItem>> getMarket() {
        return mMarket;
    }

    /**
     * Returns the internal list, not a copy, so callers see later reloads and clear() directly.
     */
    synchronized public ArrayList<String> getIDArray() {
        return mEffectIDs;
    }

    synchronized public ArrayList<EffectItem> getEffectArray() {
        return mEffectsList;
    }

    synchronized public EffectItem getEffect(String effectId) {
        return TextUtils.isEmpty(effectId) ? null : mEffectsHash.get(effectId);
    }

    /**
     * Cancels pending product work and empties memory only. The database cache is left as it is,
     * so a later load may restore from it.
     */
    synchronized public void clear() {
        mMarkets.cancellAll();
        mDefaults.cancellAll();
        mEffectIDs.clear();
        mDefaultEffectIDs.clear();
        mEffectsHash.clear();
        mEffectsList.clear();
    }

    /**
     * Here "downloaded" means known locally, including default effects. Unlike the getters, this
     * method is not synchronized.
     */
    public boolean isDownloaded(final String effectID) {
        return !TextUtils.isEmpty(effectID) ? mEffectsHash.containsKey(effectID) : false;
    }

    public static interface IBarEffectsCacheDB {
        boolean isCacheDirty(JSONArray barSequence, String marketVersion);

        boolean setBarEffectsSequence(JSONArray sequence, String version);

        boolean setBarEffectsCache(JSONArray effects);

        JSONArray getBarEffectsCache();

        void clear();
    }
}
