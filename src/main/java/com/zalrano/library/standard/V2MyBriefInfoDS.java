/*
 * Groups the current user's summary, visitor list and advertisement topic, filling each part from
 * its own key of one JSON object and passing all three through a Parcel in a fixed order. convert
 * updates only the parts whose keys hold objects and leaves the others at their defaults.
 * reconvert returns null.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;

import org.json.JSONException;
import org.json.JSONObject;

public class V2MyBriefInfoDS implements Parcelable, JSONObjectConversionable {
	private static final String TAG = V2MyBriefInfoDS.class.getSimpleName();
	
	public UserSummary mUser = new UserSummary();
	public V2MeViewDS.V2MeViewVisitorListDS mVisitorList = new V2MeViewDS.V2MeViewVisitorListDS();
	public V2TopicDS mAdvList = new V2TopicDS();
	
	public V2MyBriefInfoDS() {
		
	}
	
	/**
	 * Reads the three parts in the order writeToParcel writes them; a part written as null comes
	 * back null and replaces the default instance.
	 */
	public V2MyBriefInfoDS(Parcel source) {
		mUser = source.readParcelable(UserSummary.class.getClassLoader());
		mVisitorList = source.readParcelable(V2MeViewDS.V2MeViewVisitorListDS.class.getClassLoader());
		mAdvList = source.readParcelable(V2AdvertismentList.class.getClassLoader());
	}
	
	public V2MyBriefInfoDS(JSONObject o) {
		try {
			convert(o);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both visitor-count accessors guard against a null mVisitorList, which the Parcel constructor
	 * can produce; the getter then returns 0 and the setter does nothing.
	 */
	public void setNewVisitorNum(int num)
	{
		if (mVisitorList != null) {
			mVisitorList.mNewVisitorNum = num;
		}
	}
	
	public int getNewVisitorNum()
	{
		return mVisitorList != null ?mVisitorList.mNewVisitorNum : 0;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mUser, flags);
		dest.writeParcelable(mVisitorList, flags);
		dest.writeParcelable(mAdvList, flags);
	}

	public static final Creator<V2MyBriefInfoDS> CREATOR = new Creator<V2MyBriefInfoDS>() {
		@Override
		public V2MyBriefInfoDS createFromParcel(Parcel source) {
			return new V2MyBriefInfoDS(source);
		}

		@Override
		public V2MyBriefInfoDS[] newArray(int size) {
			return new V2MyBriefInfoDS[size];
		}
	};

	@Override
	public void convert(JSONObject data) throws JSONException {
		if (data != null) {

			// mUser
			JSONObject jsonTemp = data.optJSONObject("user");
			if (jsonTemp != null) {
				mUser.convert(jsonTemp);
			}

			// mVisitorList
			jsonTemp = data.optJSONObject("visitors");
			if (jsonTemp != null) {
				mVisitorList.convert(jsonTemp);
				// new_visitors_num is read from the top-level object, not from visitors, and is
				// set only when visitors is present; a missing key yields 0.
				mVisitorList.mNewVisitorNum = data.optInt("new_visitors_num");
			}
			// advertismentList
			jsonTemp = data.optJSONObject("advs");
			if (jsonTemp != null) {
				mAdvList.convertAdv(jsonTemp);
			}

		}
	}

	@Override
	public JSONObject reconvert() throws JSONException {
			
		return null;
	}
}
