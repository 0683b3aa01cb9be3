/*
 * Holds one filter market banner entry only as its JSON text, and that text is all that crosses a
 * Parcel.
 */
package com.zalrano.effect.datastructure.market;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One banner entry of the filter market, kept as the server sent it.
 */
public class FilterAdvDS implements Parcelable {

	private String mSavedJSONString;

	public FilterAdvDS(JSONObject object) {
		// A null object stays null, and writeString carries that null through the parcel too.
		mSavedJSONString = object == null ? null : object.toString();
	}

	public FilterAdvDS(Parcel source) {
		mSavedJSONString = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mSavedJSONString);
	}

	/**
	 * Lets a Parcel or Bundle rebuild FilterAdvDS instances from what writeToParcel wrote.
	 */
	public static final Parcelable.Creator<FilterAdvDS> CREATOR = new Parcelable.Creator<FilterAdvDS>() {
		public FilterAdvDS createFromParcel(Parcel source) {
			return new FilterAdvDS(source);
		}

		public FilterAdvDS[] newArray(int size) {
			return new FilterAdvDS[size];
		}
	};
}
