/*
 * Adds a "list" array of UserSummary entries to the base class's paged fields. convert(),
 * reconvert(), writeToParcel and the Parcel constructor each let the base class handle its part
 * first, then handle users. The users field stays null until a convert() finds a "list" array,
 * setUsers is called, or a parcel is read.
 */
package com.zalrano.library.standard.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.library.standard.UserSummary;
import com.zalrano.library.standard.V2ListBaseClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Users extends V2ListBaseClass {
	
	public static final Parcelable.Creator<Users> CREATOR = new Parcelable.Creator<Users>() {

		@Override
		public Users createFromParcel(Parcel source) {
			return new Users(source);
		}

		@Override
		public Users[] newArray(int size) {
			return new Users[size];
		}
	};
	/**
	 * No initial value, so getUsers() and clear() see null before the first load.
	 */
	private ArrayList<UserSummary> users;
	
	public Users() {
		
	}
	
	protected Users(Parcel parcel) {
		super(parcel);
		users = parcel.readArrayList(UserSummary.class.getClassLoader());
	}

	public ArrayList<UserSummary> getUsers() {
		return users;
	}
	
	public  void setUsers(ArrayList<UserSummary> users) {
		this.users = users;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeList(users);
	}
	
	@Override
	public void convert(JSONObject jsonObject) throws JSONException {
		// Unlike the other list types here, this class ignores the refresh flag: each "list" array
		// replaces the users with a new list rather than appending.
		super.convert(jsonObject);
		JSONArray array = jsonObject.optJSONArray("list");
		if(array != null){
			ArrayList<UserSummary> users  = new ArrayList<UserSummary>();
			int size = array.length();
			for(int i = 0;i < size;i++){
				UserSummary usersSummary = new UserSummary();
				usersSummary.convert(array.optJSONObject(i));
				users.add(usersSummary);
				
			}
			setUsers(users);
		}
		
	}
	
	@Override
	public JSONObject reconvert() throws JSONException {
		JSONObject object = super.reconvert();
		JSONArray array = new JSONArray();
		// A null users list still writes an empty "list" array.
		if (getUsers() != null) {
			int size = getUsers().size();
			for (int i = 0;i <size;i++) {
				array.put(getUsers().get(i).reconvert());
			}
		}
		object.put("list", array);
		return object;
	}
	public void clear() {
		if(users != null){
			users.clear();
		}
	}
}
