/*
 * Top-level filter catalogue parsed from JSON: a version, group and filter totals, and a GroupData
 * for each entry of "filterdata". Each group is built with the catalogue version and video flag.
 * modifyIsNew, upload and checkData fan out across the groups. The parcel form uses total_group as
 * the number of groups written and read, so that count must match the list.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.util.FilterDataManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsData implements Parcelable {
	private String version;
	private int total_group;
	private int total_filter;
	private ArrayList<GroupData> groupList = new ArrayList<GroupData>();
	private boolean isVideo = false;

	/**
	 * The total_group value from JSON is replaced: it becomes 0 when "filterdata" is missing or
	 * empty, and the array length otherwise. So a declared 5 with 3 entries yields 3. total_filter
	 * is kept as sent. isVideo is set only for a non-null object.
	 */
	public GroupsData(boolean isVideo,JSONObject o) {
		if (o != null) {

			this.isVideo = isVideo;
			this.version = o.optString("version");
			this.total_group = o.optInt("total_group");
			this.total_filter = o.optInt("total_filter");

			JSONArray jsonArray = o.optJSONArray("filterdata");
			if (jsonArray == null || jsonArray.length() == 0) {
				total_group = 0;
				return;
			}
			total_group = jsonArray.length();

			GroupData tmp = null;
			for (int i = 0; i < total_group; i++) {
				tmp = new GroupData(version,isVideo,jsonArray.optJSONObject(i));
				groupList.add(tmp);
			}
		}
	}

	/**
	 * Reads version, total_filter, total_group, then exactly total_group groups, and finally the
	 * video flag stored as an int. This mirrors writeToParcel.
	 */
	public GroupsData(Parcel in) {
		this.isVideo = false;

		version = in.readString();
		total_filter = in.readInt();
		total_group = in.readInt();

		groupList.clear();
		for (int i = 0; i < total_group; i++) {
			GroupData tmp = in.readParcelable(GroupData.class.getClassLoader());
			groupList.add(tmp);
		}

		isVideo = in.readInt() == 0 ? false : true;
	}

	/**
	 * Stops at the first group that matched the id. Only one filter is cleared even if the same id
	 * appears in several groups.
	 */
	public boolean modifyIsNew(int id) {
		for (GroupData group : groupList) {
			if (group.modifyIsNew(id)) {
				return true;
			}
		}

		return false;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("version", version);
		json.put("total_group", total_group);
		json.put("total_filter", total_filter);

		JSONArray jsonArray = new JSONArray();
		for (GroupData group : groupList) {
			JSONObject obj = group.toJSON();
			jsonArray.put(obj);
		}

		json.put("filterdata", jsonArray);

		return json;
	}

	/**
	 * Every group is visited, so every filter gets its upload call even after one reports a
	 * change.
	 */
	public boolean upload(FilterDataManager mFilterDataManager) {
		boolean isModify = false;
		for (GroupData group : groupList) {
			if (group.upload(mFilterDataManager)) {
				isModify = true;
			}
		}

		return isModify;
	}

	public boolean checkData(FilterDataManager mFilterDataManager) {
		boolean isModify = false;
		for (GroupData group : groupList) {
			if (group.checkData(mFilterDataManager)) {
				isModify = true;
			}
		}

		return isModify;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(version);
		dest.writeInt(total_filter);
		dest.writeInt(total_group);

		// Writes exactly total_group entries, so groupList must hold at least that many items.
		for (int i = 0; i < total_group; i++) {
			dest.writeParcelable(groupList.get(i), flags);
		}

		dest.writeInt(isVideo ? 1 : 0);
	}

	public static final Parcelable.Creator<GroupsData> CREATOR = new Parcelable.Creator<GroupsData>() {
		@Override
		public GroupsData createFromParcel(Parcel in) {
			return new GroupsData(in);
		}

		@Override
		public GroupsData[] newArray(int size) {
			return new GroupsData[size];
		}

	};

	public String getVersion() {
		return version;
	}

	public int getTotalGroup() {
		return total_group;
	}

	public int getTotalFilter() {
		return total_filter;
	}

	public GroupData getGroupData(int index) {
		return groupList.get(index);
	}

	/**
	 * Returns the first group whose activity flag is non-zero, or null when no group has one.
	 */
	public GroupData getActivityGroup(){
		for(GroupData group:groupList){
			if(group.isActivity()!=0){
				return group;
			}
		}
		
		return null;
	}
}
