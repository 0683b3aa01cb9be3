/*
 * Holds the nearby places and nearby users sections of one JSON response and passes both through a
 * Parcel, places first. convert fills each list only when its key holds an object, and it first
 * limits places to 4 and users to 6 through setMaxListSize. reconvert returns null.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;

import org.json.JSONException;
import org.json.JSONObject;

public class V2NeayByInfoDS implements Parcelable, JSONObjectConversionable {
	private static final String TAG = V2NeayByInfoDS.class.getSimpleName();
	
	public V2EventList mNearByPlaceList = new V2EventList();
	public V2NearByUserListDS mNearByUserList = new V2NearByUserListDS();
	
	public V2NeayByInfoDS() {
		
	}
	
	public V2NeayByInfoDS(Parcel source) {
		mNearByPlaceList = source.readParcelable(V2EventList.class.getClassLoader());
		mNearByUserList = source.readParcelable(V2NearByUserListDS.class.getClassLoader());
	}
	
	/**
	 * A JSONException from convert is printed and swallowed, which leaves whatever was filled
	 * before it.
	 */
	public V2NeayByInfoDS(JSONObject o) {
		try {
			convert(o);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mNearByPlaceList, flags);
		dest.writeParcelable(mNearByUserList, flags);
	}

	public static final Creator<V2NeayByInfoDS> CREATOR = new Creator<V2NeayByInfoDS>() {
		@Override
		public V2NeayByInfoDS createFromParcel(Parcel source) {
			return new V2NeayByInfoDS(source);
		}

		@Override
		public V2NeayByInfoDS[] newArray(int size) {
			return new V2NeayByInfoDS[size];
		}
	};

	@Override
	public void convert(JSONObject data) throws JSONException {
		if (data != null) {
			JSONObject jsonTemp = data.optJSONObject("nearbyplace");
			if (jsonTemp != null) {
				// The limits are set only when the matching key is present, so an absent section
				// leaves that list's limit untouched.
				mNearByPlaceList.setMaxListSize(4);
				mNearByPlaceList.convert(jsonTemp);
			}
			jsonTemp = data.optJSONObject("nearbyuser");
			if (jsonTemp != null) {
				mNearByUserList.setMaxListSize(6);
				mNearByUserList.convert(jsonTemp);
			}
		}
	}

	@Override
	public JSONObject reconvert() throws JSONException {
		return null;
	}
}
