/*
 * A tag parsed from JSON with a type, title, value, place and count. The count is scaled and
 * rounded once, at parse time. The parcel stores the already scaled count, and CREATOR restores it
 * through the setters. Because of that, a parcel round trip does not scale it again. Only the JSON
 * constructor applies the scaling; the setters and the no-argument constructor store values as
 * given.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import org.json.JSONObject;

public class SquareTag implements Parcelable {
	private String type;
	private String title;
	private String value;
	private int rss_count;
	private String place;

	public SquareTag() {

	}

	/**
	 * A null object leaves every field at its default: strings null, count 0.
	 */
	public SquareTag(JSONObject o) {
		if (o != null) {
			type = o.optString("type");
			title = o.optString("title");
			value = o.optString("value");
			rss_count = o.optInt("rss_count");
			place = o.optString("place");

			// the displayed count is the raw count scaled by 9.3, rounded half up
			float num = rss_count * 9.3f;
			try {
				// The float is widened to double, and BigDecimal takes that exact binary value, so
				// rounding applies to the float's exact value.
				rss_count = new BigDecimal(num).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
			} catch (Exception e) {
				rss_count = (int) num;
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(title);
		dest.writeString(value);
		dest.writeInt(rss_count);
		dest.writeString(place);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getRss_count() {
		return rss_count;
	}

	public void setRss_count(int rss_count) {
		this.rss_count = rss_count;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public static final Parcelable.Creator<SquareTag> CREATOR = new Parcelable.Creator<SquareTag>() {

		@Override
		public SquareTag createFromParcel(Parcel source) {
			// Fields are set in the same order writeToParcel writes them: type, title, value,
			// count, place.
			SquareTag tag = new SquareTag();

			tag.setType(source.readString());
			tag.setTitle(source.readString());
			tag.setValue(source.readString());
			tag.setRss_count(source.readInt());
			tag.setPlace(source.readString());

			return tag;
		}

		@Override
		public SquareTag[] newArray(int size) {
			return new SquareTag[size];
		}
	};
	
	@Override
	public String toString() {
		return "[type:"+type+",title:"+title+",value:"+value+"]";
	}
}
