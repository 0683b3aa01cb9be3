/*
 * Reads a page of third-party friends into one mixed list of UserSummary and V2UserThirdParty
 * objects, so callers of getList must check each element's type. The base convert runs first, then
 * each entry under KEY.LIST is sorted by whether it has a user id.
 */
package com.zalrano.library.standard;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of friends from a third-party network: those who are users here (with an "id") as UserSummary, the
 * others as V2UserThirdParty.
 */
public class V2CommunityFriendsList extends V2ListBaseClass {

	public ArrayList<Object> mList = new ArrayList<Object>();

	public V2CommunityFriendsList() {
	}

	@Override
	public List<?> getList() {
		return mList;
	}

	@Override
	public void convert(JSONObject data) throws JSONException {
		super.convert(data);
		JSONArray array = data.optJSONArray(KEY.LIST);
		// A missing list array leaves mList untouched, even on a refresh; with an array, a refresh
		// clears the old entries and a next page appends to them.
		if (array != null) {
			if (isRefresh())
				mList.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				// Entries that are not objects are skipped.
				if (o == null) {
					continue;
				}
				if (!TextUtils.isEmpty(o.optString(User.KEY.ID))) {
					UserSummary user = new UserSummary();
					user.convert(o);
					mList.add(user);
				} else {
					mList.add(new V2UserThirdParty(o));
				}
			}
		}
	}
}
