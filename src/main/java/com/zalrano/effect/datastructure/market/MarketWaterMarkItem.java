/*
 * Holds one watermark or sticker entry from the market feed and copies same-named JSON keys into
 * public fields. It keeps the raw JSON text, which both reconvert and getEffectInfoForZip use. Its
 * category starts at 4096 and can be replaced through setEffectCategory. Nearly all fields pass
 * through a Parcel in a fixed order, but the download status and the cached extra-info object do
 * not.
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

public class MarketWaterMarkItem implements IEffectItem, Parcelable {
	/**
	 * 唯一键
	 */
	public static final String KEY_ID = "sticker_id";
	public String name;
	public String has_sign;
	public String status;
	public String name_en;
	public String tip;
	public String group_id;
	public String condition;
	public String desc;
	/**
	 * getSequence casts this to int, keeping only the low 32 bits.
	 */
	public long activity_sort;
	public String desc_en;
	public String need_fee;
	public int sticker_size;
	public int version;
	public String id;
	public String author;
	public String zip_url;
	public String show_pos;
	public String icon_url;
	public String example_url;
	/**
	 * This is the effect id returned by getEffectId. It is read from the "sticker_id" key, not
	 * from "id".
	 */
	public String sticker_id;
	public String sign_url;
	public String desc_desc;
	public int sticker_count;
	/**
	 * Set only through setEffectDownloadStatus. It is not written to a Parcel, so a rebuilt item
	 * has it null.
	 */
	public EffectDownloadStatus mStatus;
	static final String TRUE_TAG = "1";
	/**
	 * Set to 4096 by convert and replaced by setEffectCategory, for example with 4097 or 4098 by
	 * AFilterMarketList.
	 */
	private int mCategory;
	private String mSavedJSONString;
	private JSONObject mExtraInfo;

	public MarketWaterMarkItem() {
	}

	public MarketWaterMarkItem(JSONObject object) {
		convert(object);
	}

	@Override
	public int getEffectCategory() {
		return mCategory;
	}

	public int getStickerSize() {
		return sticker_size;
	}

	@Override
	public int getSequence() {
		return (int) this.activity_sort;
	}

	public boolean isNormalItem() {
		return !TRUE_TAG.equals(group_id);
	}

	@Override
	public int getEffectVersion() {
		return version;
	}

	@Override
	public boolean convert(JSONObject object) {
		// When JsonUtils reports the object empty, the fields keep their values and false is
		// returned. Otherwise every field is replaced, and absent keys become empty strings or 0.
		if (!JsonUtils.isEmpty(object)) {
			mSavedJSONString = object.toString();
			this.name = object.optString("name");
			this.has_sign = object.optString("has_sign");
			this.status = object.optString("status");
			this.name_en = object.optString("name_en");
			this.tip = object.optString("tip");
			this.group_id = object.optString("group_id");
			this.condition = object.optString("condition");
			this.desc = object.optString("desc");
			this.activity_sort = object.optLong("activity_sort");
			this.desc_en = object.optString("desc_en");
			this.need_fee = object.optString("need_fee");
			this.sticker_size = object.optInt("sticker_size");
			this.version = object.optInt("version");
			this.id = object.optString("id");
			this.author = object.optString("author");
			this.zip_url = object.optString("zip_url");
			this.show_pos = object.optString("show_pos");
			this.icon_url = object.optString("icon_url");
			this.example_url = object.optString("example_url");
			this.sticker_id = object.optString("sticker_id");
			this.sign_url = object.optString("sign_url");
			this.desc_desc = object.optString("desc_desc");
			this.sticker_count = object.optInt("sticker_count");
			// Each convert resets the category, so a category set earlier with setEffectCategory
			// is lost.
			mCategory = 4096;
			return true;
		}
		return false;
	}

	/**
	 * Returns sign_url. The zip location comes from getZipUrl, which returns zip_url.
	 */
	public String getDownloadUrl() {
		return sign_url;
	}

	/**
	 * Returns the tip field, not icon_url.
	 */
	public String getThumb() {
		return tip;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor. mStatus and mExtraInfo are left out.
		dest.writeString(this.name);
		dest.writeString(this.has_sign);
		dest.writeString(this.status);
		dest.writeString(this.name_en);
		dest.writeString(this.tip);
		dest.writeString(this.group_id);
		dest.writeString(this.condition);
		dest.writeString(this.desc);
		dest.writeLong(this.activity_sort);
		dest.writeString(this.desc_en);
		dest.writeString(this.need_fee);
		dest.writeInt(this.sticker_size);
		dest.writeInt(this.version);
		dest.writeString(this.id);
		dest.writeString(this.author);
		dest.writeString(this.zip_url);
		dest.writeString(this.show_pos);
		dest.writeString(this.icon_url);
		dest.writeString(this.example_url);
		dest.writeString(this.sticker_id);
		dest.writeString(this.sign_url);
		dest.writeString(this.desc_desc);
		dest.writeInt(this.sticker_count);
		dest.writeInt(this.mCategory);
		dest.writeString(mSavedJSONString);
	}

	@Override
	public JSONObject reconvert() {
		// Gives a newly parsed copy of the saved text, or null when nothing was saved or parsing
		// fails.
		if (!TextUtils.isEmpty(mSavedJSONString)) {
			try {
				return new JSONObject(mSavedJSONString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public MarketWaterMarkItem(Parcel source) {
		this.name = source.readString();
		this.has_sign = source.readString();
		this.status = source.readString();
		this.name_en = source.readString();
		this.tip = source.readString();
		this.group_id = source.readString();
		this.condition = source.readString();
		this.desc = source.readString();
		this.activity_sort = source.readLong();
		this.desc_en = source.readString();
		this.need_fee = source.readString();
		this.sticker_size = source.readInt();
		this.version = source.readInt();
		this.id = source.readString();
		this.author = source.readString();
		this.zip_url = source.readString();
		this.show_pos = source.readString();
		this.icon_url = source.readString();
		this.example_url = source.readString();
		this.sticker_id = source.readString();
		this.sign_url = source.readString();
		this.desc_desc = source.readString();
		this.sticker_count = source.readInt();
		this.mCategory = source.readInt();
		mSavedJSONString = source.readString();
	}

	/**
	 * Android finds this field by name to rebuild items from a Parcel.
	 */
	public static Creator<MarketWaterMarkItem> CREATOR = new Creator<MarketWaterMarkItem>() {

		@Override
		public MarketWaterMarkItem[] newArray(int size) {
			return new MarketWaterMarkItem[size];
		}

		@Override
		public MarketWaterMarkItem createFromParcel(Parcel source) {
			return new MarketWaterMarkItem(source);
		}
	};

	public String getFilterInfoForExtra() {
		// Built once and then cached. For example, version 2, category 4097 and group_id "1" give
		// {"version":2,"category":4097,"group_id":"1"}, and later field changes do not show.
		if (null == mExtraInfo) {
			mExtraInfo = new JSONObject();
			try {
				mExtraInfo.put("version", version);
				mExtraInfo.put("category", mCategory);
				mExtraInfo.put("group_id", group_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mExtraInfo.toString();
	}

	@Override
	public int compareTo(IEffectItem another) {
		return 0;
	}

	@Override
	public String getEffectId() {
		return sticker_id;
	}

	@Override
	public String getZipUrl() {
		return zip_url;
	}

	@Override
	public String getEffectInfoForZip() {
		return mSavedJSONString;
	}

	@Override
	public void setEffectDownloadStatus(EffectDownloadStatus status) {
		this.mStatus = status;
	}

	@Override
	public boolean isDownloadedBefore() {
		// Always false, so in AFilterMarketList these items are never added to the current list.
		return false;
	}

	@Override
	public void setEffectCategory(int type) {
		mCategory = type;
	}
}
