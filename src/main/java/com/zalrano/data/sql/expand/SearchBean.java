/*
 * Carries one searchs row in memory, and is Parcelable so it can pass between Android components
 * in an Intent or Bundle. writeToParcel and the Parcel constructor handle the int type and then
 * six strings in one fixed order, and CREATOR lets the framework rebuild instances and arrays.
 */
package com.zalrano.data.sql.expand;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the searchs table: a saved search or list entry (type 4 = brand).
 */
public class SearchBean implements Parcelable {

	private int type;
	private String mid;
	private String uid;
	private String displayName;
	private String tag;
	private String thumbnailUrl;
	private String data;

	public SearchBean() {
	}

	/**
	 * The read order must match writeToParcel exactly; any new field must be added to both at the
	 * same position.
	 */
	public SearchBean(Parcel parcel) {
		type = parcel.readInt();
		mid = parcel.readString();
		uid = parcel.readString();
		displayName = parcel.readString();
		tag = parcel.readString();
		thumbnailUrl = parcel.readString();
		data = parcel.readString();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	public int describeContents() {
		// The bean holds no file descriptors, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor: type first, then mid, uid, displayName,
		// tag, thumbnailUrl and data.
		dest.writeInt(type);
		dest.writeString(mid);
		dest.writeString(uid);
		dest.writeString(displayName);
		dest.writeString(tag);
		dest.writeString(thumbnailUrl);
		dest.writeString(data);
	}

	/**
	 * Required by Parcelable; the framework calls createFromParcel for each bean and newArray for
	 * arrays of beans.
	 */
	public static final Parcelable.Creator<SearchBean> CREATOR = new Creator<SearchBean>() {

		@Override
		public SearchBean[] newArray(int size) {
			return new SearchBean[size];
		}

		@Override
		public SearchBean createFromParcel(Parcel source) {
			return new SearchBean(source);
		}
	};
}
