/*
 * Holds one brand's id, name and pinyin and carries them through JSON, a Parcel and Java
 * serialization. convert and reconvert use the KEY names, and the Parcel constructor reads the
 * three strings in the order writeToParcel writes them.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A brand that photos can be tagged with (v2_place_getbrandlist "lists" entries).
 */
public class BrandTag implements JSONObjectConversionable, Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	public interface KEY {
		String ID = "id";
		String NAME = "name";
		String PINYIN = "pinyin";
	}

	private String id;
	private String name;
	private String pinyin;

	public BrandTag() {
	}

	public BrandTag(Parcel source) {
		id = source.readString();
		name = source.readString();
		pinyin = source.readString();
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPinyin() {
		return pinyin;
	}

	@Override
	public void convert(JSONObject json) throws JSONException {
		id = json.optString(KEY.ID);
		name = json.optString(KEY.NAME);
		pinyin = json.optString(KEY.PINYIN);
	}

	@Override
	public JSONObject reconvert() throws JSONException {
		JSONObject json = new JSONObject();
		// A null field is left out of the JSON, because put with a null value removes the key.
		json.put(KEY.ID, id);
		json.put(KEY.NAME, name);
		json.put(KEY.PINYIN, pinyin);
		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order id, name, pinyin must match the Parcel constructor.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(pinyin);
	}

	public static final Creator<BrandTag> CREATOR = new Creator<BrandTag>() {
		public BrandTag createFromParcel(Parcel source) {
			return new BrandTag(source);
		}

		public BrandTag[] newArray(int size) {
			return new BrandTag[size];
		}
	};
}
