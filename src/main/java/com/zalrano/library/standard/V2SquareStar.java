/*
 * Adds a latest photo, read from the photo key as a stream item, to a user summary, and writes
 * that photo to a Parcel after the summary fields.
 */
package com.zalrano.library.standard;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class V2SquareStar extends UserSummary
{
	private static final long serialVersionUID = 5130994968005678373L;
	private V2StreamItemDS mLatestPhoto;

	public V2SquareStar()
	{

	}

	@Override
	public void convert(JSONObject data) {
		// A null object leaves all fields as they were. Otherwise mLatestPhoto is always replaced,
		// even when photo is missing and its constructor receives null.
		if (data != null) {
			super.convert(data);
			mLatestPhoto = new V2StreamItemDS(data.optJSONObject("photo"));
		}
	}

	@Override
	public JSONObject reconvert() throws JSONException {
		return null;
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(mLatestPhoto, flags);
	}
	
	public static final Creator<V2SquareStar> CREATOR = new Creator<V2SquareStar>() {

		@Override
		public V2SquareStar[] newArray(int size) {
			return new V2SquareStar[size];
		}
		
		@Override
		public V2SquareStar createFromParcel(Parcel source) {
			return new V2SquareStar(source);
		}
	};
	
	/**
	 * Reads the summary first and then the photo, matching the order in writeToParcel.
	 */
	public V2SquareStar(Parcel source) {
		super(source);
		mLatestPhoto = source.readParcelable(V2StreamItemDS.class.getClassLoader());
	}
}
