/*
 * Holds V2SquareStar items on top of the base class's paged fields, and overrides getList() to
 * return its own list. convert() adds a page of stars, clearing first when the base class reports
 * a refresh, and reconvert() writes them back as "list". The Parcel form writes the base class's
 * fields first and then the star list, and the Parcel constructor reads them in that same order.
 */
package com.zalrano.library.standard.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.library.standard.V2ListBaseClass;
import com.zalrano.library.standard.V2SquareStar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V2SquareStarList extends V2ListBaseClass {
	
	public static final Parcelable.Creator<V2SquareStarList> CREATOR = new Parcelable.Creator<V2SquareStarList>() {

		@Override
		public V2SquareStarList[] newArray(int size) {
			return new V2SquareStarList[size];
		}

		@Override
		public V2SquareStarList createFromParcel(Parcel source) {
			return new V2SquareStarList(source);
		}
	};
	
	private ArrayList<V2SquareStar> mV2SquareStarList = new ArrayList<V2SquareStar>();
	
	public V2SquareStarList() {
	}
	
	protected V2SquareStarList(Parcel source) {
		super(source);
		mV2SquareStarList = source.readArrayList(V2SquareStar.class.getClassLoader());
	}
	
	/**
	 * Unlike GoodList, exposes this class's own stars as the generic list.
	 */
	@Override
	public List<?> getList() {
		return mV2SquareStarList;
	}
	
	public ArrayList<V2SquareStar> getV2SquareStarList(){
		return mV2SquareStarList;
	}
	
	public V2SquareStar getV2SquareStar(int index) {
		// Out-of-range indexes return null instead of throwing: with 3 stars, index 3 or -1 gives
		// null.
		if (index >= 0 && index < mV2SquareStarList.size()) {
			return mV2SquareStarList.get(index);
		}
		return null;
	}
	
	public void setV2SquareStarList(ArrayList<V2SquareStar> v2SquareStarList) {
		this.mV2SquareStarList = v2SquareStarList;
	}
	
	public void clear() {
		if (mV2SquareStarList != null) {
			mV2SquareStarList.clear();
		}
	}
	
	@Override
	public void convert(JSONObject jsonObject) throws JSONException {
		super.convert(jsonObject);
		JSONArray array = jsonObject.optJSONArray("list");
		if (array != null) {
			// Without refresh the page is appended, so loading a second page of 20 after a first
			// of 20 leaves 40 stars.
			if (isRefresh()) {
				mV2SquareStarList.clear();
			}
			int size = array.length();
			V2SquareStar star;
			JSONObject object;
			for (int i = 0; i < size; i++) {
				star = new V2SquareStar();
				object = array.optJSONObject(i);
				star.convert(object);
				mV2SquareStarList.add(star);
			}
		}
	}
	
	@Override
	public JSONObject reconvert() throws JSONException {
		JSONObject jsonObject = super.reconvert();
		// The "list" key is written only when there is at least one star; an empty or null list
		// leaves it out of the JSON entirely.
		if (mV2SquareStarList != null
				&& mV2SquareStarList.size() > 0) {
			JSONArray array = new JSONArray();
			int size = mV2SquareStarList.size();
			for (int i = 0; i < size; i++) {
				array.put(mV2SquareStarList.get(i).reconvert());
			}
			jsonObject.put("list", array);
		}
		return jsonObject;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base class's fields go first so the Parcel constructor, which calls super(source)
		// first, reads them back in order.
		super.writeToParcel(dest, flags);
		dest.writeList(mV2SquareStarList);
	}
}
