package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Users near a photo: UserSummary entries under "list", at most the set maximum.
 */
public class V2NearByUserListDS extends V2ListBaseClass implements Parcelable {

	public ArrayList<UserSummary> mList = new ArrayList<UserSummary>();

	/**
	 * Not parcelled.
	 */
	private int mMaxListSize = Integer.MAX_VALUE;

	public V2NearByUserListDS() {
	}

	public V2NearByUserListDS(Parcel source) {
		super(source);
		mList = source.readArrayList(UserSummary.class.getClassLoader());
	}

	public void setMaxListSize(int max) {
		mMaxListSize = max;
	}

	@Override
	public List<?> getList() {
		return mList;
	}

	@Override
	public void convert(JSONObject data) throws JSONException {
		super.convert(data);
		JSONArray array = data.optJSONArray(KEY.LIST);
		if (array != null) {
			mList.clear();
			for (int i = 0; i < array.length() && mList.size() < mMaxListSize; i++) {
				JSONObject o = array.optJSONObject(i);
				if (o != null) {
					UserSummary user = new UserSummary();
					user.convert(o);
					mList.add(user);
				}
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeList(mList);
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
