/*
 * Holds a paged list of selectable background items, each a preview image and a number, on top of
 * the base paging fields. convert parses the base fields first and then the "list" array. The base
 * class's refresh flag decides whether a new page replaces or extends the current items. The
 * parcel holds the base fields followed by the item list.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V2ZalranoBGSelectListDS extends V2ListBaseClass implements Parcelable, JSONObjectConversionable {

	private static final String TAG = V2ZalranoBGSelectListDS.class.getSimpleName();

	public static final Creator<V2ZalranoBGSelectListDS> CREATOR = new Creator<V2ZalranoBGSelectListDS>() {

		@Override
		public V2ZalranoBGSelectListDS createFromParcel(Parcel source) {
			return new V2ZalranoBGSelectListDS(source);
		}

		@Override
		public V2ZalranoBGSelectListDS[] newArray(int size) {
			return new V2ZalranoBGSelectListDS[size];
		}

	};

	/**
	 * Single background entry: "preview_image" maps to sThumbnail and "number" to mNum.
	 */
	public static class V2ZalranoBGItem implements Parcelable, JSONObjectConversionable {

		private static final String TAG = V2ZalranoBGItem.class.getSimpleName();

		public static final Creator<V2ZalranoBGItem> CREATOR = new Creator<V2ZalranoBGItem>() {

			@Override
			public V2ZalranoBGItem createFromParcel(Parcel source) {
				return new V2ZalranoBGItem(source);
			}

			@Override
			public V2ZalranoBGItem[] newArray(int size) {
				return new V2ZalranoBGItem[size];
			}

		};

		public String sThumbnail;
		public int mNum = 0;

		public V2ZalranoBGItem() {

		}

		public V2ZalranoBGItem(Parcel source) {
			sThumbnail = source.readString();
			mNum = source.readInt();
		}

		public V2ZalranoBGItem(JSONObject o) {
			try {
				convert(o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(sThumbnail);
			dest.writeInt(mNum);
		}

		@Override
		public void convert(JSONObject o) throws JSONException {
			// A null object leaves the fields at their defaults, a null thumbnail and 0.
			if (o == null)
				return;
			sThumbnail = o.optString("preview_image");
			mNum = o.optInt("number");
		}

		@Override
		public JSONObject reconvert() throws JSONException {
			return null;
		}

	}

	public ArrayList<V2ZalranoBGItem> mList;

	public V2ZalranoBGSelectListDS() {
		super();
		mList = new ArrayList<V2ZalranoBGSelectListDS.V2ZalranoBGItem>();
	}

	/**
	 * Base fields must be read before the list, matching writeToParcel.
	 */
	public V2ZalranoBGSelectListDS(Parcel source) {
		super(source);
		mList = source.readArrayList(V2ZalranoBGItem.class.getClassLoader());
	}

	/**
	 * Implicitly runs the no-argument base constructor, so the refresh flag starts true and this
	 * first conversion fills an empty list.
	 */
	public V2ZalranoBGSelectListDS(JSONObject o) {

		mList = new ArrayList<V2ZalranoBGSelectListDS.V2ZalranoBGItem>();

		try {
			convert(o);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public List<?> getList() {
		return mList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeList(mList);
	}

	@Override
	public void convert(JSONObject data) throws JSONException {
		super.convert(data);
		if (data == null)
			return;

		JSONArray jsonArrayTemp = data.optJSONArray(KEY.LIST);
		if (jsonArrayTemp != null) {
			// With refresh true the list is replaced; after setIsRefresh(false) the new page is
			// appended. Example: with 10 items loaded, refresh off and a response of 5 items, the
			// list holds 15. If "list" is missing, the current items stay untouched.
			final boolean isNeedRefreshList = isRefresh();

			if (isNeedRefreshList) {
				mList.clear();
			}

			V2ZalranoBGItem itemData;

			JSONObject oTemp;
			final int length = jsonArrayTemp.length();
			for (int i = 0; i < length; i++) {
				oTemp = jsonArrayTemp.optJSONObject(i);
				if (oTemp != null) {
					itemData = new V2ZalranoBGItem();
					try {
						// An item that fails to convert is skipped, and the rest are still added.
						itemData.convert(oTemp);
						mList.add(itemData);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	@Override
	public JSONObject reconvert() throws JSONException {
		return null;
	}

}
