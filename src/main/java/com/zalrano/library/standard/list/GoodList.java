/*
 * Pages through Good items: the base class handles its own shared fields, and this class adds the
 * "list" array of goods on top. convert(), reconvert() and parceling all call the base class first
 * and then handle goods. While loading, the base class's refresh flag decides whether a new page
 * replaces the current goods or is appended to them.
 */
package com.zalrano.library.standard.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;
import com.zalrano.library.standard.Good;
import com.zalrano.library.standard.V2ListBaseClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodList extends V2ListBaseClass implements JSONObjectConversionable, Parcelable, Serializable {

	private static final long serialVersionUID = -31488382593564590L;

	public static final Parcelable.Creator<GoodList> CREATOR = new Parcelable.Creator<GoodList>() {

		@Override
		public GoodList createFromParcel(Parcel source) {
			return new GoodList(source);
		}

		@Override
		public GoodList[] newArray(int size) {
			return new GoodList[size];
		}
	};
	private ArrayList<Good> goods = new ArrayList<Good>();

	public GoodList() {

	}

	protected GoodList(Parcel source) {
		// The base class reads its fields first; goods comes after, matching the order in
		// writeToParcel.
		super(source);
		goods = source.readArrayList(Good.class.getClassLoader());
	}

	/**
	 * Returns the base class's list, not goods; use getGoods() for the loaded items.
	 */
	@Override
	public List<?> getList() {
		return super.getList();
	}

	public ArrayList<Good> getGoods() {
		return goods;
	}

	public void setGoods(ArrayList<Good> goods) {
		this.goods = goods;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeList(goods);
	}

	@Override
	public void convert(JSONObject jsonObject) throws JSONException {
		super.convert(jsonObject);
		JSONArray array = jsonObject.optJSONArray("list");
		if (array != null) {
			// Refresh clears before loading; otherwise the new page is appended, so two pages of
			// 10 give 20 goods.
			if (isRefresh()) {
				goods.clear();
			}
			int size = array.length();
			for (int i = 0; i < size; i++) {
				Good buyInfo = new Good();
				buyInfo.convert(array.optJSONObject(i));
				goods.add(buyInfo);
			}
			// Reassigns the same list that was just filled, so the reference does not change.
			setGoods(goods);
		}

	}

	@Override
	public JSONObject reconvert() throws JSONException {
		JSONObject object = super.reconvert();
		JSONArray array = new JSONArray();
		// A null goods list, possible through setGoods, writes an empty "list" array.
		if (getGoods() != null) {
			int size = getGoods().size();
			for (int i = 0; i < size; i++) {
				array.put(getGoods().get(i).reconvert());
			}
		}
		object.put("list", array);
		return object;
	}

	public void clear() {
		if (goods != null) {
			goods.clear();
		}
		
	}
}
