/*
 * Reads a page of users into mList after the base class has read the page fields, and writes the
 * page back to JSON and to a Parcel. The Parcel constructor reads the base fields first and then
 * the list, the same order writeToParcel writes them in.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of users (fans, follows, visitors, nearby): UserSummary entries under "list".
 */
public class V2UserSummaryListDS extends V2ListBaseClass implements Parcelable {

	public ArrayList<UserSummary> mList = new ArrayList<UserSummary>();

	public V2UserSummaryListDS() {
	}

	public V2UserSummaryListDS(Parcel source) {
		super(source);
		// Needs UserSummary's class loader so the list elements come back as UserSummary objects.
		mList = source.readArrayList(UserSummary.class.getClassLoader());
	}

	@Override
	public List<?> getList() {
		return mList;
	}

	/**
	 * A refresh replaces the users, a next page is appended.
	 */
	@Override
	public void convert(JSONObject data) throws JSONException {
		super.convert(data);
		JSONArray array = data.optJSONArray(KEY.LIST);
		// Without a list array the old entries stay; entries that are not objects are skipped.
		if (array != null) {
			if (isRefresh())
				mList.clear();
			for (int i = 0; i < array.length(); i++) {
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
	public JSONObject reconvert() throws JSONException {
		JSONObject data = super.reconvert();
		// The list goes under the same KEY.LIST that convert reads, so this JSON can be fed back
		// through convert.
		data.put(KEY.LIST, reconvertJsonArray(mList));
		return data;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Written after the base fields, which the Parcel constructor reads first.
		dest.writeList(mList);
	}

	public static final Creator<V2UserSummaryListDS> CREATOR = new Creator<V2UserSummaryListDS>() {

		@Override
		public V2UserSummaryListDS createFromParcel(Parcel source) {
			return new V2UserSummaryListDS(source);
		}

		@Override
		public V2UserSummaryListDS[] newArray(int size) {
			return new V2UserSummaryListDS[size];
		}
	};
}
