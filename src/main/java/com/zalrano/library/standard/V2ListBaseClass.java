/*
 * Provides the paging fields shared by list-style data objects (total count, next-page flag, since
 * id and update time) and moves them between JSON and Parcel form. The shown subclasses call
 * super.convert, super.writeToParcel and super(Parcel) first and then handle their own list, so
 * the base fields come first in their parcels. The refresh flags live only in memory: they are
 * neither parcelled nor written to JSON. getList and reconvertJsonArray give subclasses a common
 * way to expose and serialise their items.
 */
package com.zalrano.library.standard;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V2ListBaseClass implements JSONObjectConversionable, Parcelable {

	public static final Creator<V2ListBaseClass> CREATOR = new Creator<V2ListBaseClass>() {
		@Override
		public V2ListBaseClass[] newArray(int size) {
			return new V2ListBaseClass[size];
		}

		@Override
		public V2ListBaseClass createFromParcel(Parcel source) {
			return new V2ListBaseClass(source);
		}
	};

	public static interface KEY {
		String TOTAL = "total";
		String HAVE_NEXT_PAGE = "havenextpage";
		String SINCE_ID = "since_id";
		String LIST = "list";
		String UPDATE_TIME = "update_time";
	}

	/**
	 * Starts true, so a new object treats its first loaded page as a refresh; it is not read from
	 * the parcel, so an object rebuilt from one also starts true.
	 */
	private boolean bIsRefresh = true;
	/**
	 * One-shot flag raised by setIsRefresh and cleared only through isNewlyRefreshRes(true).
	 */
	private boolean bIsNewlyRefresh;
	private int total;
	private boolean haveNextPage;
	private String sinceId;

	private String mUpdateTime;

	public V2ListBaseClass() {
		super();
	}

	/**
	 * Must read in the order writeToParcel writes: total, since id, a bundle holding the next-page
	 * flag, then update time.
	 */
	protected V2ListBaseClass(Parcel source) {
		total = source.readInt();
		sinceId = source.readString();
		Bundle b = source.readBundle();
		b.setClassLoader(V2ListBaseClass.class.getClassLoader());
		haveNextPage = b.getBoolean("haveNextPage");
		mUpdateTime = source.readString();
	}

	public V2ListBaseClass(JSONObject o) {
		if (o != null) {
			try {
				convert(o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isRefresh() {
		return bIsRefresh;
	}

	/**
	 * Example: after setIsRefresh(true), isNewlyRefreshRes(true) returns true and the next call
	 * returns false, while isRefresh stays true; passing false peeks without clearing.
	 */
	public boolean isNewlyRefreshRes(final boolean isResetValue) {
		boolean toReturn = bIsNewlyRefresh;
		if (isResetValue) {
			bIsNewlyRefresh = false;
		}

		return toReturn;
	}

	public void setIsRefresh(final boolean bIsRefresh) {
		this.bIsRefresh = bIsRefresh;
		bIsNewlyRefresh = bIsRefresh;
	}

	public boolean isHaveNextPage() {
		return haveNextPage;
	}

	public void setHaveNextPage(final boolean haveNextPage) {
		this.haveNextPage = haveNextPage;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(final int total) {
		this.total = total;
	}

	public String getSinceId() {
		return sinceId;
	}

	public void setSinceId(final String sinceId) {
		this.sinceId = sinceId;
	}

	public String getUpdateTime() {
		return mUpdateTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getTotal());

		dest.writeString(getSinceId());
		Bundle b = new Bundle();
		b.putBoolean("haveNextPage", haveNextPage);
		dest.writeBundle(b);
		dest.writeString(mUpdateTime);
	}

	@SuppressWarnings("null")
	@Override
	public void convert(JSONObject data) throws JSONException {
		if (data.has(KEY.HAVE_NEXT_PAGE)) {
			setHaveNextPage(data.optBoolean(KEY.HAVE_NEXT_PAGE));
		}
		if (data.has(KEY.TOTAL)) {
			setTotal(data.optInt(KEY.TOTAL));
		}
		if (data.has(KEY.SINCE_ID)) {
			setSinceId(data.optString(KEY.SINCE_ID));
		}

		if (data.has(KEY.UPDATE_TIME)) {
			mUpdateTime = data.optString(KEY.UPDATE_TIME);
		}
	}

	/**
	 * Returns null here; subclasses that hold a list override it to expose their items.
	 */
	public List<?> getList() {
		return null;
	}

	@Override
	public JSONObject reconvert() throws JSONException {
		JSONObject data = new JSONObject();
		data.put(KEY.HAVE_NEXT_PAGE, isHaveNextPage());
		data.put(KEY.TOTAL, getTotal());
		data.put(KEY.SINCE_ID, getSinceId());
		data.put(KEY.UPDATE_TIME, getUpdateTime());
		return data;
	}

	/**
	 * Each element must implement JSONObjectConversionable; on a failed cast, a null element or a
	 * conversion error the loop stops and the array keeps only the elements converted before it. A
	 * null or empty list gives an empty array.
	 */
	protected JSONArray reconvertJsonArray(List<?> list) {
		JSONArray jsonArray = new JSONArray();
		if (list != null) {
			try {
				int size = list.size();
				if (size > 0) {

					int len = list.size();
					JSONObjectConversionable conversionable;
					for (int i = 0; i < len; i++) {
						conversionable = (JSONObjectConversionable) list.get(i);
						jsonArray.put(conversionable.reconvert());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClassCastException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return jsonArray;
	}
}
