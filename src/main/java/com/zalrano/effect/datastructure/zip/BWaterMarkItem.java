/*
 * Holds one watermark entry as an IEffectItem, together with the WaterMarkStickItem stickers
 * parsed from its JSON. convert fills the names, id, icon and stickers, reads version and category
 * from extra, and keeps the raw JSON for reconvert. Both classes are Parcelable, and each Parcel
 * constructor reads fields in the order its writeToParcel writes them; the outer class writes the
 * sticker list last. compareTo orders items by numeric id, then by version, and the download
 * members return null or false, or do nothing.
 */
package com.zalrano.effect.datastructure.zip;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.effect.datastructure.IEffectItem;
import com.zalrano.effect.datastructure.store.EffectDownloadStatus;
import com.zalrano.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BWaterMarkItem implements IEffectItem, Parcelable {

	public final static Parcelable.Creator<BWaterMarkItem> CREATOR = new Parcelable.Creator<BWaterMarkItem>() {
		public BWaterMarkItem createFromParcel(Parcel in) {
			return new BWaterMarkItem(in);
		}
		
		public BWaterMarkItem[] newArray(int size) {
			return new BWaterMarkItem[size];
		}
	};
	
	public String spname_zh;
	
	public String spname_en;
	
	public String spname_tw;
	
	public String id;
	
	public String icon;
	
	public int mVersion;
	
	public int mCategory;
	
	/**
	 * Created with the object, so both convert and the Parcel constructor add into this list and
	 * never replace it.
	 */
	public List<WaterMarkStickItem> mStickers = new ArrayList<BWaterMarkItem.WaterMarkStickItem>();
	
	private String mJsonString;
	
	public BWaterMarkItem() {}
	
	public BWaterMarkItem(Parcel source) {
		this.spname_zh = source.readString();
		this.spname_en = source.readString();
		this.spname_tw = source.readString();
		this.id = source.readString();
		this.icon = source.readString();
		this.mVersion = source.readInt();
		this.mCategory = source.readInt();
		this.mJsonString = source.readString();
		// readList fills the existing mStickers and must stay last, because writeToParcel writes
		// the list after mJsonString.
		source.readList(mStickers, WaterMarkStickItem.class.getClassLoader());
	}
	
	@Override
	public int compareTo(IEffectItem another) {
		int r = 0;
		
		try {
			// Same rule as for filters: ids parse as integers, ties fall back to version, and a
			// parse failure prints the exception and returns 0.
			r = Integer.parseInt(getEffectId()) - Integer.parseInt(another.getEffectId());
			
			if(r == 0) {
				r = getEffectVersion() - another.getEffectVersion();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return r;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.spname_zh);
		dest.writeString(this.spname_en);
		dest.writeString(this.spname_tw);
		dest.writeString(this.id);
		dest.writeString(this.icon);
		dest.writeInt(this.mVersion);
		dest.writeInt(this.mCategory);
		dest.writeString(this.mJsonString);
		dest.writeList(this.mStickers);
	}
	
	@Override
	public String getEffectId() {
		return id;
	}
	
	@Override
	public int getEffectVersion() {
		return mVersion;
	}
	
	@Override
	public int getEffectCategory() {
		return mCategory;
	}

	@Override
	public int getSequence() {
		// -1 for every watermark, whatever its data.
		return -1;
	}

	@Override
	public boolean convert(JSONObject jsonObj) {
		// Starts true and becomes false only when JsonUtils.isEmpty reports the object empty, in
		// which case no field changes.
		boolean r = true;
		
		if (!JsonUtils.isEmpty(jsonObj)) {
			
			spname_zh = jsonObj.optString("spname_zh");
			spname_en = jsonObj.optString("spname_en");
			spname_tw = jsonObj.optString("spname_tw");

			id = jsonObj.optString("id");
			icon = jsonObj.optString("icon");
			
			JSONArray array = jsonObj.optJSONArray("stickers");
			
			// Only entries that are non-empty JSON objects become stickers; other entries are
			// skipped. New stickers are added after any already in mStickers.
			if(!JsonUtils.isEmpty(array)) {
				
				int len = array.length();
				for (int i = 0; i < len; i++) {
					
					JSONObject o = array.optJSONObject(i);
					
					if(!JsonUtils.isEmpty(o)) {
						mStickers.add(new WaterMarkStickItem(o));
					}
				}
			}
			
			JSONObject o = jsonObj.optJSONObject("extra");
			// Without a usable extra object, version is 1 and category is 4096, the same defaults
			// used for missing keys inside extra.
			if(!JsonUtils.isEmpty(o)) {
				mVersion = o.optInt("version", 1);
				mCategory = o.optInt("category", 4096);
			} else {
				mVersion = 1;
				mCategory = 4096;
			}
			
			// Saved after parsing so reconvert can return the whole object as received.
			mJsonString = jsonObj.toString();
			
		} else {
			r = false;
		}
		
		return r;
	}
	
	@Override
	public JSONObject reconvert() {
		JSONObject object = null;
		
		try {
			// Parses the saved text again on each call, so each caller gets its own object; a
			// JSONException is printed and null is returned.
			object = new JSONObject(mJsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return object;
	}
	
	@Override
	public String getZipUrl() {
		// Useless for water mark.
		return null;
	}

	@Override
	public String getEffectInfoForZip() {
		// Useless for water mark.
		return null;
	}

	/**
	 * One sticker entry, with each field copied from the JSON key of the same name.
	 */
	public static class WaterMarkStickItem implements Parcelable {
		
		public final static Parcelable.Creator<WaterMarkStickItem> CREATOR = new Parcelable.Creator<BWaterMarkItem.WaterMarkStickItem>() {
			public WaterMarkStickItem createFromParcel(Parcel in) {
				return new WaterMarkStickItem(in);
			}
			
			public WaterMarkStickItem[] newArray(int size) {
				return new WaterMarkStickItem[size];
			}
		};

		public String image;
		
		public String tag;
		
		/**
		 * 贴纸类型。
		 */
		public int type;
		
		/**
		 * 贴纸子类id。
		 */
		public String sub_id;
		
		public String cover_img;
		
		public String cover_title;
		
		public String cover_desc;
		
		public String edit_zr_m_d;
		
		public String rect_l_t_w_h;
		
		public String icon;
		
		public WaterMarkStickItem(JSONObject json) {
			
			// For an empty object every String stays null and type and single stay 0.
			if(!JsonUtils.isEmpty(json)) {
				
				image = json.optString("image");
				tag = json.optString("tag");
				type = json.optInt("type", 0);
				sub_id = json.optString("sub_id");
				cover_img = json.optString("cover_img");
				cover_title = json.optString("cover_title");
				cover_desc = json.optString("cover_desc");
				edit_zr_m_d = json.optString("edit_zr_m_d");
				rect_l_t_w_h = json.optString("rect_l_t_w_h");
				icon = json.optString("icon");
				// single is declared below this constructor but, as an instance field, can already
				// be set here; a missing key gives 0.
				single = json.optInt("single");
			}
		}
		
		public int single;
		
		/**
		 * Reads in the order writeToParcel writes: ten values, with the ints type and single at
		 * the third and eleventh places.
		 */
		public WaterMarkStickItem(Parcel source) {
			this.image = source.readString();
			this.tag = source.readString();
			this.type = source.readInt();
			this.sub_id = source.readString();
			this.cover_img = source.readString();
			this.cover_title = source.readString();
			this.cover_desc = source.readString();
			this.edit_zr_m_d = source.readString();
			this.rect_l_t_w_h = source.readString();
			this.icon = source.readString();
			this.single = source.readInt();
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.image);
			dest.writeString(this.tag);
			dest.writeInt(this.type);
			dest.writeString(this.sub_id);
			dest.writeString(this.cover_img);
			dest.writeString(this.cover_title);
			dest.writeString(this.cover_desc);
			dest.writeString(this.edit_zr_m_d);
			dest.writeString(this.rect_l_t_w_h);
			dest.writeString(this.icon);
			dest.writeInt(this.single);
		}
		
	}

	@Override
	public void setEffectDownloadStatus(EffectDownloadStatus status) {
		// Useless for water mark.
	}

	@Override
	public void setEffectCategory(int type) {
	}

	@Override
	public boolean isDownloadedBefore() {
		// Useless for water mark.
		return false;
	}
}
