/*
 * Holds one filter group parsed from a JSON object: an id, Chinese and English names, an activity
 * flag, and the list of FilterData built from its "groupfilter" array. It can write itself back to
 * the same JSON shape or to a Parcel. It also rolls up per-filter state (new, visible, date
 * window). Calls to upload and checkData are passed on to every filter in the group.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.util.FilterDataManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupData implements Parcelable {
	private String groupid;
	private String groupname_zh;
	private String groupname_en;
	private int is_activity;
	private ArrayList<FilterData> arrayFilter = new ArrayList<FilterData>();

	/**
	 * The groups version, the video flag and this group's activity flag are handed to every
	 * FilterData built here. A null object leaves every field unset and the filter list empty.
	 */
	public GroupData(String mGroupsVersion,boolean isVideo,JSONObject o) {
		if (o != null) {
			
			groupid = o.optString("groupid");
			groupname_zh = o.optString("groupname_zh");
			groupname_en = o.optString("groupname_en");
			is_activity = o.optInt("is_activity");
			JSONArray jsonArray = o.optJSONArray("groupfilter");
			
			arrayFilter.clear();
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0, len = jsonArray.length(); i < len; i++) {
					FilterData data = new FilterData(mGroupsVersion,isVideo, is_activity,
							jsonArray.optJSONObject(i));
					arrayFilter.add(data);
				}
			}
		}
	}

	/**
	 * Reads in the exact order writeToParcel writes. The English name comes before the Chinese
	 * name here, unlike the JSON order. Then comes a count followed by that many parcelable
	 * filters.
	 */
	public GroupData(Parcel in) {
		groupid = in.readString();
		groupname_en = in.readString();
		groupname_zh = in.readString();
		is_activity = in.readInt();

		int size = in.readInt();
		arrayFilter.clear();
		for (int i = 0; i < size; i++) {
			FilterData data = in.readParcelable(FilterData.class
					.getClassLoader());
			arrayFilter.add(data);
		}
	}

	/**
	 * Returns 1 at the first filter that has a non-zero is_new and is visible, otherwise 0. For
	 * example, filters (new=1, hidden) then (new=1, visible) give 1 at the second filter. An empty
	 * list gives 0.
	 */
	int isNewFilter() {
		for (FilterData filter : arrayFilter) {
			if (filter.is_new() == 0 || !filter.isVisible()) {
				continue;
			}
			return 1;
		}

		return 0;
	}

	public boolean isNew() {
		return isNewFilter() == 1;
	}

	/**
	 * Clears the new flag only on the first filter with a matching id, then stops. False means no
	 * filter in this group carries that id.
	 */
	public boolean modifyIsNew(int id) {
		for (FilterData filter : arrayFilter) {
			if (filter.getId() != id) {
				continue;
			}
			filter.setNew(0);
			return true;
		}

		return false;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("groupid", groupid);
		json.put("groupname_zh", groupname_zh);
		json.put("groupname_en", groupname_en);
		json.put("is_activity", is_activity);

		JSONArray jsonArray = new JSONArray();
		for (FilterData filter : arrayFilter) {
			JSONObject obj = filter.toJSON();
			jsonArray.put(obj);
		}

		json.put("groupfilter", jsonArray);

		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(groupid);
		dest.writeString(groupname_en);
		dest.writeString(groupname_zh);
		dest.writeInt(is_activity);

		int size = arrayFilter.size();
		dest.writeInt(size);
		for (int i = 0; i < size; i++) {
			dest.writeParcelable(arrayFilter.get(i), flags);
		}
	}

	public static final Parcelable.Creator<GroupData> CREATOR = new Parcelable.Creator<GroupData>() {
		@Override
		public GroupData createFromParcel(Parcel in) {
			return new GroupData(in);
		}

		@Override
		public GroupData[] newArray(int size) {
			return new GroupData[size];
		}
	};

	public String getGroupid() {
		return groupid;
	}

	public String getGroupname(boolean isZh) {
		return isZh ? groupname_zh : groupname_en;
	}

	public int isActivity() {
		return is_activity;
	}

	/**
	 * Visits every filter rather than stopping at the first change, so each filter gets its upload
	 * call. The result is true if any filter reported a change.
	 */
	public boolean upload(FilterDataManager mFilterDataManager) {
		boolean isModify = false;
		for (FilterData filter : arrayFilter) {
			if (filter.upload(mFilterDataManager)) {
				isModify = true;
			}
		}
		return isModify;
	}

	public boolean checkData(FilterDataManager mFilterDataManager) {
		boolean isModify = false;
		for (FilterData filter : arrayFilter) {
			if (filter.checkData(mFilterDataManager)) {
				isModify = true;
			}
		}
		return isModify;
	}

	/**
	 * Keeps a filter only when both isStartDate and isEndDate are true. The list returned is new,
	 * so the stored list is untouched, but the FilterData objects are shared.
	 */
	public ArrayList<FilterData> getVisibleArratFilter() {
		ArrayList<FilterData> tmpArray = new ArrayList<FilterData>();

		for (FilterData filter : arrayFilter) {
			boolean isStartDate = filter.isStartDate();
			boolean isEndDate = filter.isEndDate();
			if (isStartDate && isEndDate) {
				tmpArray.add(filter);
			}
		}

		return tmpArray;
	}

	public int getFilterSize() {
		return arrayFilter == null ? 0 : arrayFilter.size();
	}
}
