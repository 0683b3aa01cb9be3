/*
 * Converts a paged JSON response with a "total" count and a "lists" array into ConnectionInfo
 * objects, and writes the same shape back. The nested KEY interface holds both key names so
 * convert() and reconvert() use the same strings. The Parcel form writes total and then the list;
 * the parcel constructor reads them back in that order, so the two must change together.
 */
package com.zalrano.library.standard.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;
import com.zalrano.library.standard.ConnectionInfo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionInfoList implements JSONObjectConversionable, Parcelable, Serializable {
	
	private static final long serialVersionUID = 4126334954846337306L;
	
	public interface KEY {
		public static final String TOTAL = "total";
		public static final String LIST = "lists";
	}
	
	public static final Creator<ConnectionInfoList> CREATOR = new Creator<ConnectionInfoList>() {

		public ConnectionInfoList createFromParcel(Parcel source) {
			return new ConnectionInfoList(source);
		}
		public ConnectionInfoList[] newArray(int size) {
			return new ConnectionInfoList[size];
		}
	};
	
	/**
	 * Read from the JSON, not counted from the list, so it can differ from list.size().
	 */
	private int total;
	private ArrayList<ConnectionInfo> list = new ArrayList<ConnectionInfo>();
	
	public ConnectionInfoList() {
	}
	
	public int getTotal() {
		return total;
	}
	
	public void setTotal(int total) {
		this.total = total;
	}
	
	public ArrayList<ConnectionInfo> getList() {
		return list;
	}
	
	public void setList(ArrayList<ConnectionInfo> list) {
		this.list = list;
	}
	
	public int describeContents() {
		return 0;
	}
	public ConnectionInfoList(Parcel source){
		total = source.readInt();
		list = source.readArrayList(ConnectionInfo.class.getClassLoader());
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here has to match the Parcel constructor: int first, then the list.
		dest.writeInt(total);
		dest.writeList(list);
	}

	@Override
	public void convert(JSONObject jsonObject) throws JSONException {
		// A null object leaves both fields untouched.
		if (jsonObject == null) {
			return;
		}
		// Each key is applied on its own: a JSON object with only "lists" keeps the old total, and
		// one with only "total" keeps the old list.
		if(jsonObject.has(KEY.TOTAL)){
			setTotal(jsonObject.optInt(KEY.TOTAL));
		}
		if(jsonObject.has(KEY.LIST)){
			JSONArray array = jsonObject.optJSONArray(KEY.LIST);
			int size = array.length();
			// A fresh list replaces the old one rather than clearing it, so a list a caller got
			// earlier from getList() keeps its old entries.
			ArrayList<ConnectionInfo> lists = new ArrayList<ConnectionInfo>();
			for(int i = 0;i < size;i++){
				ConnectionInfo info = new ConnectionInfo();
				info.convert(array.getJSONObject(i));
				lists.add(info);
			}
			setList(lists);
		}
	}

	@Override
	public JSONObject reconvert() throws JSONException {
		JSONObject object = new JSONObject();
		JSONArray array = new JSONArray();
		// A null list, possible through setList, writes an empty array, and total is written in
		// every case.
		if (getList() != null) {
			int size = getList().size();
			for(int i = 0;i < size;i++){
				array.put(getList().get(i).reconvert());
			}
		}
		object.put(KEY.TOTAL, getTotal());
		object.put(KEY.LIST, array);
		return object;
	}
}
