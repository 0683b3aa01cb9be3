/*
 * Binds the generic filter market list to WBFilterModel entries and FilterAdvDS adverts. The base
 * class reads the reply and calls the two pairs of overridden hooks to build each filter and each
 * advert and to learn their classes. The two getters expose the base class's current and market
 * filter lists.
 */
package com.zalrano.effect.store.wb;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.effect.datastructure.market.AFilterMarketList;
import com.zalrano.effect.datastructure.market.FilterAdvDS;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The filter market of "filter_getlist": {total_filter, version, filterdata{bar, marketing, special, banner}}.
 */
public class WBFilterMarketModel extends AFilterMarketList<WBFilterModel, FilterAdvDS> {

	public WBFilterMarketModel() {
	}

	public WBFilterMarketModel(Parcel source) {
		super(source);
	}

	public static final Parcelable.Creator<WBFilterMarketModel> CREATOR = new Parcelable.Creator<WBFilterMarketModel>() {
		public WBFilterMarketModel createFromParcel(Parcel source) {
			return new WBFilterMarketModel(source);
		}

		public WBFilterMarketModel[] newArray(int size) {
			return new WBFilterMarketModel[size];
		}
	};

	/**
	 * Returns the base class's own list object rather than a copy, so a caller's changes show in
	 * this model.
	 */
	public ArrayList<WBFilterModel> getCurrentFilterList() {
		return mCurrentFilters;
	}

	public ArrayList<WBFilterModel> getOnlineFilterList() {
		return mMarketFilters;
	}

	@Override
	protected WBFilterModel parseMarketEffectItem(JSONObject json) {
		WBFilterModel data = new WBFilterModel();
		data.convertMarketJson(json);
		return data;
	}

	@Override
	protected Class<WBFilterModel> getMarketEffectClass() {
		return WBFilterModel.class;
	}

	@Override
	protected FilterAdvDS parseAdvItem(JSONObject json) {
		return new FilterAdvDS(json);
	}

	@Override
	protected Class<FilterAdvDS> getAdvItemClass() {
		return FilterAdvDS.class;
	}
}
