/*
 * Holds one filter entry from the market feed and copies values from a JSON object into fields,
 * some under different names. It keeps the raw JSON text so reconvert can give back an independent
 * copy. Its category starts at 4096 and the owning list sets the final value afterwards. All state
 * except the cached extra-info object passes through a Parcel in a fixed field order.
 */
package com.zalrano.effect.datastructure.market;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrano.effect.datastructure.IEffectItem;
import com.zalrano.effect.datastructure.store.EffectDownloadStatus;
import com.zalrano.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketFilterItem implements IEffectItem, Parcelable {

	/**
	 * 唯一键
	 */
	public static final String KEY_FILTER_ID = "filter_id";

	/**
	 * Only the exact string "1" turns on the corner badge, as checked in isShowCroner.
	 */
	public String has_sign;

	public String filtercase;

	public String status;

	public String icon_url;

	public String name_en;

	/**
	 * Any value other than "1", including an empty string, makes isNormalFilter return true.
	 */
	public String group_id;

	public String need_fee;

	public String desc_zh;

	public long activity_sort;

	public String desc_en;

	public String desc_tw;
	/**
	 * 滤镜标识，水印
	 * */
	public String filtersign;

	private int version;

	public String id;

	public String author;

	public String end_date;

	public String show_pos;

	public String groupname_en;

	public String groupname_zh;

	/**
	 * This is the id used for indexing, read from the "filter_id" key and not from "id".
	 */
	private String filter_id;

	public String filters_url;

	public String start_date;

	public String name_zh;

	/**
	 * Only the value 1 counts as downloaded. For example, 2 makes isDownloadedBefore return false.
	 */
	private int has_download;
	static final String TRUE_TAG = "1";

	/**
	 * convert sets this to 4096. AFilterMarketList then sets 4097 for bar and special items or
	 * 4098 for marketing items.
	 */
	private int filterType;

	/**
	 * Exact text of the last JSON object given to convert. It is kept so reconvert can rebuild the
	 * object.
	 */
	private String mSavedJSONString;

	/**
	 * Built on the first call to getEffectInfoForZip and then reused, so later changes to version,
	 * category or group_id do not show in its text.
	 */
	private JSONObject mExtraInfo;

	public MarketFilterItem() {
	}

	public MarketFilterItem(JSONObject object) {
		convert(object);
	}

	@Override
	public void setEffectCategory(int type) {
		filterType = type;
	}

	/**
	 * 水印，角标
	 */
	public String getcronerPath() {
		return filtersign;
	}

	/**
	 * 是否显示角标
	 */
	public boolean isShowCroner() {
		return TRUE_TAG.equals(has_sign);
	}

	@Override
	public int getSequence() {
		// The narrowing cast keeps only the low 32 bits. For example, 4294967297 becomes 1.
		return (int) this.activity_sort;
	}

	public boolean isNormalFilter() {
		return !TRUE_TAG.equals(group_id);
	}

	public int getFilterVersion() {
		return version;
	}

	public String getCoverPath() {
		return filtercase;
	}

	@Override
	public boolean convert(JSONObject object) {
		// When JsonUtils reports the object empty, every field keeps its value and false is
		// returned.
		if (!JsonUtils.isEmpty(object)) {
			mSavedJSONString = object.toString();
			this.has_sign = object.optString("has_sign");
			// Some JSON keys differ from the field names: example_url goes to filtercase, sign_url
			// to filtersign and zip_url to filters_url.
			this.filtercase = object.optString("example_url");
			this.status = object.optString("status");
			this.name_en = object.optString("name_en");
			this.icon_url = object.optString("icon_url");
			this.group_id = object.optString("group_id");
			this.need_fee = object.optString("need_fee");
			this.desc_zh = object.optString("desc_zh");
			this.activity_sort = object.optLong("activity_sort");
			this.desc_en = object.optString("desc_en");
			this.desc_tw = object.optString("desc_tw");
			this.filtersign = object.optString("sign_url");
			this.version = object.optInt("version");
			this.id = object.optString("id");
			this.author = object.optString("author");
			this.end_date = object.optString("end_date");
			this.show_pos = object.optString("show_pos");
			this.groupname_en = object.optString("groupname_en");
			this.groupname_zh = object.optString("groupname_zh");
			this.filter_id = object.optString("filter_id");
			this.filters_url = object.optString("zip_url");
			this.start_date = object.optString("start_date");
			this.name_zh = object.optString("name_zh");
			this.has_download = object.optInt("has_download");
			// Each convert resets the category, so setEffectCategory must be called after
			// converting for its value to stay.
			filterType = 4096;
			return true;
		}
		return false;
	}

	@Override
	public int compareTo(IEffectItem another) {
		// Any two items compare as equal, so a stable sort such as Collections.sort keeps their
		// current order.
		return 0;
	}

	@Override
	public String getEffectId() {
		return filter_id;
	}

	@Override
	public int getEffectVersion() {
		return version;
	}

	@Override
	public void setEffectDownloadStatus(EffectDownloadStatus status) {
	}

	@Override
	public int getEffectCategory() {
		return filterType;
	}

	@Override
	public String getZipUrl() {
		return filters_url;
	}

	@Override
	public JSONObject reconvert() {
		// Parses the saved text again into a new object, so a caller can change the result without
		// changing this item. Returns null when no text was saved or parsing fails.
		if (!TextUtils.isEmpty(mSavedJSONString)) {
			try {
				return new JSONObject(mSavedJSONString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public boolean isDownloadedBefore() {
		return has_download == 1;
	}

	@Override
	public String getEffectInfoForZip() {
		// For example, version 3, category 4098 and group_id "1" give
		// {"version":3,"category":4098,"group_id":"1"}.
		if (null == mExtraInfo) {
			mExtraInfo = new JSONObject();
			try {
				mExtraInfo.put("version", version);
				mExtraInfo.put("category", filterType);
				mExtraInfo.put("group_id", group_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mExtraInfo.toString();
	}

	public String getThumb() {
		return icon_url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor below. mExtraInfo is not written and
		// is rebuilt on demand.
		dest.writeString(this.has_sign);
		dest.writeString(this.filtercase);
		dest.writeString(this.status);
		dest.writeString(this.name_en);
		dest.writeString(this.icon_url);
		dest.writeString(this.group_id);
		dest.writeString(this.need_fee);
		dest.writeString(this.desc_zh);
		dest.writeLong(this.activity_sort);
		dest.writeString(this.desc_en);
		dest.writeString(this.desc_tw);
		dest.writeString(this.filtersign);
		dest.writeInt(version);
		dest.writeString(id);
		dest.writeString(author);
		dest.writeString(end_date);
		dest.writeString(show_pos);
		dest.writeString(this.groupname_en);
		dest.writeString(this.groupname_zh);
		dest.writeString(filter_id);
		dest.writeString(this.filters_url);
		dest.writeString(this.start_date);
		dest.writeString(this.name_zh);
		dest.writeInt(this.has_download);
		dest.writeInt(filterType);
		dest.writeString(mSavedJSONString);
	}

	public MarketFilterItem(Parcel source) {
		this.has_sign = source.readString();
		this.filtercase = source.readString();
		this.status = source.readString();
		this.name_en = source.readString();
		this.icon_url = source.readString();
		this.group_id = source.readString();
		this.need_fee = source.readString();
		this.desc_zh = source.readString();
		this.activity_sort = source.readLong();
		this.desc_en = source.readString();
		this.desc_tw = source.readString();
		this.filtersign = source.readString();
		version = source.readInt();
		id = source.readString();
		author = source.readString();
		end_date = source.readString();
		show_pos = source.readString();
		groupname_en = source.readString();
		groupname_zh = source.readString();
		filter_id = source.readString();
		filters_url = source.readString();
		start_date = source.readString();
		name_zh = source.readString();
		has_download = source.readInt();
		filterType = source.readInt();
		mSavedJSONString = source.readString();
	}

	/**
	 * Android finds this field by name to rebuild items, for example when AFilterMarketList reads
	 * its lists with this class's loader.
	 */
	public static Creator<MarketFilterItem> CREATOR = new Creator<MarketFilterItem>() {

		@Override
		public MarketFilterItem[] newArray(int size) {
			return new MarketFilterItem[size];
		}

		@Override
		public MarketFilterItem createFromParcel(Parcel source) {
			return new MarketFilterItem(source);
		}
	};
}
