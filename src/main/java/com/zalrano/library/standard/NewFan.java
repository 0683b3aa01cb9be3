/*
 * A follower entry with a thumbnail URL, display name, user id and integer type. The same four
 * fields move through JSON and the Parcel in the same order: three strings, then the int. convert
 * and the Parcel constructor are the two ways to fill an instance; reconvert and writeToParcel
 * emit it again.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFan implements Parcelable, JSONObjectConversionable{
	private String thumbnail_url;
	private String display_name;
	private String user_id;
	private int type;
	
	public String getThumbnail_url() {
		return thumbnail_url;
	}
	public String getDisplay_name() {
		return display_name;
	}
	public String getUser_id() {
		return user_id;
	}
	public int getType() {
		return type;
	}
	public NewFan(){}

	@Override
	public void convert(JSONObject data) throws JSONException {
		if(data!=null){
			thumbnail_url = data.optString("thumbnail_url");
			display_name = data.optString("display_name");
			user_id = data.optString("user_id");
			type = data.optInt("type");
		}
	}

	@Override
	public JSONObject reconvert() throws JSONException {
		JSONObject data = new JSONObject();
		data.put("thumbnail_url", thumbnail_url);
		data.put("display_name", display_name);
		data.put("user_id", user_id);
		data.put("type", type);
		
		return data;
	}
	
	/**
	 * Must read three strings and then the int, matching writeToParcel exactly, or the fields
	 * shift.
	 */
	public NewFan(Parcel in){
		thumbnail_url = in.readString();
		display_name = in.readString();
		user_id = in.readString();
		type = in.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(thumbnail_url);
		dest.writeString(display_name);
		dest.writeString(user_id);
		dest.writeInt(type);
	}
	
	public static final Parcelable.Creator<NewFan> CREATOR = new Parcelable.Creator<NewFan>() {
		@Override
		public NewFan[] newArray(int size) {
			return new NewFan[size];
		}
		
		@Override
		public NewFan createFromParcel(Parcel source) {
			return new NewFan(source);
		}
	}; 
	
}
