/*
 * Holds one page of private messages with its since id, total and next-page flag, built from JSON,
 * from a parcel, or from the local message table for one user. The list object is handed out live
 * by getList, and convert appends to it, so callers share and accumulate the same items.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;
import com.zalrano.data.sql.expand.MessageTable;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V2MessagePrivateList implements Parcelable, JSONObjectConversionable {
	private int since_id;
	private int total;
	private boolean havenextpage = false;
	private ArrayList<V2MessagePrivateDS> list = new ArrayList<V2MessagePrivateDS>();

	public V2MessagePrivateList() {
	}

	/**
	 * Reads fields in writeToParcel's order; the boolean travels as an int, 1 for true and 0 for
	 * false.
	 */
	public V2MessagePrivateList(Parcel source) {
		since_id = source.readInt();
		total = source.readInt();
		havenextpage = source.readInt() == 0 ? false : true;
		list = source.readArrayList(V2MessagePrivateDS.class.getClassLoader());
	}

	/**
	 * Here total is the number of stored messages loaded, not a count sent by a server.
	 */
	public V2MessagePrivateList(String user_id) {
		list = MessageTable.instance().getMessageArray(user_id);
		total = list.size();
	}

	public void clear() {
		list.clear();
	}

	@Override
	public void convert(JSONObject data) throws JSONException {
		if (data == null)
			return;

		// since_id is required: getInt throws JSONException when it is missing or not convertible,
		// before any other field changes, while the remaining keys fall back to 0, false or no
		// items.
		since_id = data.getInt("since_id");
		total = data.optInt("total");
		havenextpage = data.optBoolean("havenextpage");
		JSONArray array = data.optJSONArray("list");
		if (array != null) {
			// Items are appended without clearing, so converting two pages yields both; call clear
			// first to replace them.
			for (int n = 0, len = array.length(); n < len; ++n) {
				V2MessagePrivateDS mp = new V2MessagePrivateDS(array.optJSONObject(n));
				list.add(mp);
			}
		}
	}

	@Override
	public JSONObject reconvert() throws JSONException {
		JSONObject data = new JSONObject();
		data.put("since_id", since_id);
		data.put("total", total);
		data.put("havenextpage", havenextpage);

		JSONArray array = new JSONArray();
		Iterator<V2MessagePrivateDS> it = list.iterator();
		while (it.hasNext())
			array.put(it.next().reconvert());
		data.put("list", array);

		return data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(since_id);
		dest.writeInt(total);
		dest.writeInt(havenextpage ? 1 : 0);
		dest.writeList(list);
	}

	public static final Parcelable.Creator<V2MessagePrivateList> CREATOR = new Parcelable.Creator<V2MessagePrivateList>() {

		@Override
		public V2MessagePrivateList[] newArray(int size) {
			return new V2MessagePrivateList[size];
		}

		@Override
		public V2MessagePrivateList createFromParcel(Parcel source) {
			return new V2MessagePrivateList(source);
		}
	};

	public int getSince_id() {
		return since_id;
	}

	public int getTotal() {
		return total;
	}

	public boolean havenextpage() {
		return havenextpage;
	}

	public ArrayList<V2MessagePrivateDS> getList() {
		return list;
	}
}
