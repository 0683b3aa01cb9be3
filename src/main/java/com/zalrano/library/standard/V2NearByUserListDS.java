/*
 * A user page that trims itself to a maximum size after each convert. The limit starts at
 * Integer.MAX_VALUE, which means no trimming, and it is not restored from a Parcel.
 */
package com.zalrano.library.standard;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Users near a photo: a V2UserSummaryListDS page, at most the set maximum.
 */
public class V2NearByUserListDS extends V2UserSummaryListDS {

	/**
	 * Not parcelled.
	 */
	private int mMaxListSize = Integer.MAX_VALUE;

	public V2NearByUserListDS() {
	}

	public V2NearByUserListDS(Parcel source) {
		super(source);
	}

	public void setMaxListSize(int max) {
		mMaxListSize = max;
	}

	@Override
	public void convert(JSONObject data) throws JSONException {
		super.convert(data);
		// Removes from the end, so the first users are kept; with a maximum of 5 and 8 users, the
		// last 3 are dropped, and a maximum of 0 empties the list.
		while (mList.size() > mMaxListSize)
			mList.remove(mList.size() - 1);
	}

	public static final Creator<V2NearByUserListDS> CREATOR = new Creator<V2NearByUserListDS>() {

		@Override
		public V2NearByUserListDS createFromParcel(Parcel source) {
			return new V2NearByUserListDS(source);
		}

		@Override
		public V2NearByUserListDS[] newArray(int size) {
			return new V2NearByUserListDS[size];
		}
	};
}
