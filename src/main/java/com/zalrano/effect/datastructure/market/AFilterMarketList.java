/*
 * Turns a market JSON response into item lists for bar, marketing and special items plus a banner
 * list, and indexes every item by id in one map. Subclasses supply the concrete item and banner
 * types, and parseMarketEffectItem and parseAdvItem build each entry. convert rebuilds each
 * section from its own array. The Parcel constructor and writeToParcel carry most of this state
 * between components, and they must stay in the same order.
 */
package com.zalrano.effect.datastructure.market;

import android.os.Parcel;
import android.text.TextUtils;

import com.zalrano.effect.datastructure.IEffectItem;
import com.zalrano.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AFilterMarketList<MarketEffectItem extends IEffectItem, ADVItem extends FilterAdvDS>
		extends AEffectMarketListDS<MarketEffectItem> {
	protected int total_filter;
	protected String version;
	protected ArrayList<MarketEffectItem> mSpecialFilters = new ArrayList<MarketEffectItem>();
	/**
	 * Holds only the marketing items whose isDownloadedBefore is true, filled during convert.
	 */
	protected ArrayList<MarketEffectItem> mCurrentFilters = new ArrayList<MarketEffectItem>();
	protected ArrayList<MarketEffectItem> mMarketFilters = new ArrayList<MarketEffectItem>();
	protected ArrayList<MarketEffectItem> mBarFilters = new ArrayList<MarketEffectItem>();
	protected ArrayList<ADVItem> mBanner = new ArrayList<ADVItem>();
	/**
	 * Id index over bar, marketing and special items from the last convert. A later item with the
	 * same id replaces an earlier one in the map, but both stay in their own lists.
	 */
	protected HashMap<String, MarketEffectItem> mFilters = new HashMap<String, MarketEffectItem>();

	public AFilterMarketList() {
		super();
	}

	/**
	 * The field initialisers run after super() and before this body, so the lists and map exist
	 * before convert fills them.
	 */
	public AFilterMarketList(JSONObject object) {
		super();
		convert(object);
	}

	protected abstract Class<ADVItem> getAdvItemClass();

	protected abstract ADVItem parseAdvItem(JSONObject object);

	/**
	 * Reads values in exactly the order writeToParcel writes them, and a change to one order must
	 * be made in both. getAdvItemClass and getMarketEffectClass are called while this constructor
	 * runs, so subclass versions must not depend on subclass fields, which are not yet set.
	 */
	public AFilterMarketList(Parcel source) {
		super(source);
		total_filter = source.readInt();
		version = source.readString();
		mBanner = (ArrayList<ADVItem>) source.readArrayList(getAdvItemClass()
				.getClassLoader());
		mMarketFilters = (ArrayList<MarketEffectItem>) source.readArrayList(getMarketEffectClass().getClassLoader());
		mFilters = (HashMap<String, MarketEffectItem>) source
				.readHashMap(getMarketEffectClass().getClassLoader());
		mSpecialFilters = (ArrayList<MarketEffectItem>) source
				.readArrayList(getMarketEffectClass().getClassLoader());
		mCurrentFilters = (ArrayList<MarketEffectItem>) source
				.readArrayList(getMarketEffectClass().getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(total_filter);
		dest.writeString(version);
		dest.writeList(mBanner);
		dest.writeList(mMarketFilters);
		dest.writeMap(mFilters);
		dest.writeList(mSpecialFilters);
		dest.writeList(mCurrentFilters);
	}

	@Override
	public ArrayList<MarketEffectItem> getEffectArray() {
		return mMarketFilters;
	}

	@Override
	public MarketEffectItem getEffect(String filterID) {
		// A null or empty id returns null without a lookup. An id that is not in the map also
		// returns null.
		return TextUtils.isEmpty(filterID) ? null
				: mFilters.get(filterID);
	}

	public ArrayList<ADVItem> getBannerModel() {
		return this.mBanner;
	}

	@Override
	public boolean convert(JSONObject data) {
		// Absent keys give 0 and an empty string. A null argument throws NullPointerException
		// here.
		this.total_filter = data.optInt("total_filter");
		this.version = data.optString("version");
		final JSONObject filtarData = data.optJSONObject("filterdata");
		// When filterdata is missing or empty, every list and the map keep their earlier contents,
		// and true is still returned.
		if (!JsonUtils.isEmpty(filtarData)) {
			this.mFilters.clear();

			// bar and special items use category 4097, marketing items 4098
			JSONArray array = filtarData.optJSONArray("bar");
			this.mBarFilters.clear();
			if (!JsonUtils.isEmpty(array)) {
				int length = array.length();
				for (int index = 0; index < length; index++) {
					final JSONObject obj = array.optJSONObject(index);
					if (!JsonUtils.isEmpty(obj)) {
						// Bar items are indexed without an id check, so items with the same or an
						// empty id replace each other in mFilters while all of them stay in
						// mBarFilters.
						MarketEffectItem item = parseMarketEffectItem(obj);
						// This runs after parsing, so it replaces the 4096 that the item's own
						// convert sets.
						item.setEffectCategory(4097);
						this.mFilters.put(item.getEffectId(), item);
						this.mBarFilters.add(item);
					}
				}
			}

			array = filtarData.optJSONArray("marketing");
			this.mMarketFilters.clear();
			this.mCurrentFilters.clear();
			if (!JsonUtils.isEmpty(array)) {
				for (int index = 0, length = array.length(); index < length; index++) {
					final JSONObject obj = array.optJSONObject(index);
					if (!JsonUtils.isEmpty(obj)) {
						MarketEffectItem item = parseMarketEffectItem(obj);
						item.setEffectCategory(4098);
						this.mFilters.put(item.getEffectId(), item);
						this.mMarketFilters.add(item);
						// Depends on the item type. For example, a MarketWaterMarkItem always
						// reports false and so never enters mCurrentFilters.
						if (item.isDownloadedBefore()) {
							this.mCurrentFilters.add(item);
						}
					}
				}
			}

			array = filtarData.optJSONArray("special");
			this.mSpecialFilters.clear();
			if (!JsonUtils.isEmpty(array)) {
				for (int index = 0, length = array.length(); index < length; index++) {
					final JSONObject obj = array.optJSONObject(index);
					if (!JsonUtils.isEmpty(obj)) {
						MarketEffectItem item = parseMarketEffectItem(obj);
						item.setEffectCategory(4097);
						// Special items with an empty id are left out of both the map and the
						// list.
						if (!TextUtils.isEmpty(item.getEffectId())) {
							this.mFilters.put(item.getEffectId(), item);
							this.mSpecialFilters.add(item);
						}
					}
				}
			}

			array = filtarData.optJSONArray("banner");
			this.mBanner.clear();
			if (!JsonUtils.isEmpty(array)) {
				int length = array.length();
				for (int index = 0; index < length; index++) {
					final JSONObject obj = array.optJSONObject(index);
					if (!JsonUtils.isEmpty(obj)) {
						ADVItem adv = parseAdvItem(obj);
						this.mBanner.add(adv);
					}
				}
			}
		}
		return true;

	}

	@Override
	public void clear() {
		this.mFilters.clear();
		this.mBarFilters.clear();
		this.mBanner.clear();
		this.mMarketFilters.clear();
		this.mSpecialFilters.clear();
		if (null != this.mCurrentFilters) {
			this.mCurrentFilters.clear();
		}
	}

}
