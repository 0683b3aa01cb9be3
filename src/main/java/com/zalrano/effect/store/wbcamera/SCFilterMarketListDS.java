/*
 * Parses the market filter list JSON into groups. "bar" goes into mBarFilters, "marketing" into
 * mMarketFilters, and "special" into mSpecialFilters. Marketing items already downloaded before
 * also go into mCurrentFilters. Every kept item is indexed by effect id in mFilters. Bar and
 * special items get category 4097, and marketing items get 4098.
 */
package com.zalrano.effect.store.wbcamera;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrano.effect.datastructure.market.AFilterMarketList;
import com.zalrano.effect.datastructure.market.FilterAdvDS;
import com.zalrano.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SCFilterMarketListDS extends AFilterMarketList<SCFilterItem, FilterAdvDS> {

    public static final Parcelable.Creator<SCFilterMarketListDS> CREATOR = new Parcelable.Creator<SCFilterMarketListDS>() {

        @Override
        public SCFilterMarketListDS createFromParcel(Parcel source) {
            return new SCFilterMarketListDS(source);
        }

        @Override
        public SCFilterMarketListDS[] newArray(int size) {
            return new SCFilterMarketListDS[size];
        }

    };
    
    public SCFilterMarketListDS() {
        super();
    }

    public SCFilterMarketListDS(JSONObject obj) {
        super(obj);
    }

    public SCFilterMarketListDS(Parcel source) {
        super(source);
    }

    private static final String TAG = SCFilterMarketListDS.class.getSimpleName();
    @Override
    public boolean convert(JSONObject objData) {
        // A null input leaves every list as it was and still reports success; convert never
        // returns false.
        if (objData == null) {
            return true;
        }
        // These are set before the emptiness check; org.json's optInt and optString give 0 and ""
        // when a key is absent.
        total_filter = objData.optInt("total");
        version = objData.optString("version");

        if (!JsonUtils.isEmpty(objData)) {
            // The lists are cleared only for a non-empty object, so a new convert replaces earlier
            // content instead of appending to it. An empty object keeps the previous lists.
            mFilters.clear();

            // 创建Bar的数据
            JSONArray arrayBarFilters = objData.optJSONArray("bar");
            mBarFilters.clear();
            if (!JsonUtils.isEmpty(arrayBarFilters)) {
                int len = arrayBarFilters.length();
                for (int index = 0; index < len; index++) {
                    // optJSONObject yields null for elements that are not objects; those and empty
                    // objects are skipped.
                    JSONObject obj = arrayBarFilters.optJSONObject(index);
                    if (!JsonUtils.isEmpty(obj)) {
                        SCFilterItem data = parseMarketEffectItem(obj);
                        data.setEffectCategory(4097);
                        // mFilters keeps one item per id while each list keeps its own copy.
                        // Groups are read in the order bar, marketing, special, so an id found in
                        // both bar and marketing maps to the marketing item.
                        mFilters.put(data.getEffectId(), data);
                        mBarFilters.add(data);
                    }
                }
            }

            // 在线滤镜
            JSONArray arrayMarketFilters = objData.optJSONArray("marketing");
            mMarketFilters.clear();
            mCurrentFilters.clear();
            if (!JsonUtils.isEmpty(arrayMarketFilters)) {
                int len = arrayMarketFilters.length();
                for (int index = 0; index < len; index++) {
                    JSONObject obj = arrayMarketFilters.optJSONObject(index);
                    if (!JsonUtils.isEmpty(obj)) {
                        SCFilterItem data = parseMarketEffectItem(obj);
                        data.setEffectCategory(4098);
                        mFilters.put(data.getEffectId(), data);
                        mMarketFilters.add(data);
                        // Market items already downloaded before also go into the current list
                        // that getCurrentFilterList returns.
                        if (data.isDownloadedBefore()) {
                            mCurrentFilters.add(data);
                        }
                    }
                }
            }

            // 其他,主要是功能性的filter
            JSONArray arrayothers = objData.optJSONArray("special");
            mSpecialFilters.clear();
            if (!JsonUtils.isEmpty(arrayothers)) {
                int len = arrayothers.length();
                for (int index = 0; index < len; index++) {
                    JSONObject obj = arrayothers.optJSONObject(index);
                    if (!JsonUtils.isEmpty(obj)) {
                        SCFilterItem data = parseMarketEffectItem(obj);
                        data.setEffectCategory(4097);
                        // Only special entries need a non-empty effect id; bar and marketing
                        // entries are kept even without one.
                        if (!TextUtils.isEmpty(data.getEffectId())) {
                            mFilters.put(data.getEffectId(), data);
                            mSpecialFilters.add(data);
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Returns the internal list itself, so the caller sees later conversions and any change it
     * makes affects this object.
     */
    public ArrayList<SCFilterItem> getCurrentFilterList() {
        return mCurrentFilters;
    }

    public ArrayList<SCFilterItem> getOnlineFilterList() {
        return mMarketFilters;
    }
    
    @Override
    public ArrayList<FilterAdvDS> getBannerModel() {
    	return mBanner;
	}

    @Override
    protected FilterAdvDS parseAdvItem(JSONObject o) {
        return new FilterAdvDS(o);
    }

    @Override
    protected Class<FilterAdvDS> getAdvItemClass() {
        return FilterAdvDS.class;
    }

    @Override
    protected SCFilterItem parseMarketEffectItem(JSONObject o) {
        SCFilterItem data = new SCFilterItem();
        data.convertMarketJson(o);
        return data;
    }

    @Override
    protected Class<SCFilterItem> getMarketEffectClass() {
        return SCFilterItem.class;
    }
}
