/*
 * Holds a pageable list of stream items plus a callback string from a JSON response, and passes
 * them through a Parcel after the base list data. convert lets the base class read its fields
 * first. It then clears the list when isRefresh() is true, so later pages append to it.
 * getEventIds collects each item's sId in list order.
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

public class V2ShakedVideoDS extends V2ListBaseClass implements Parcelable, JSONObjectConversionable
{
	public ArrayList<V2StreamItemDS> mList = new ArrayList<V2StreamItemDS>();
	/**
	 * Starts as "0"; convert replaces it with the callback value, or with an empty string when the
	 * key is missing, and clear sets it to null.
	 */
	public String sCallback = "0";

	public V2ShakedVideoDS()
	{

	}

	public V2ShakedVideoDS(Parcel source)
	{
		super(source);
		mList = source.readArrayList(V2StreamItemDS.class.getClassLoader());
		sCallback = source.readString();
	}

	/**
	 * Any exception from convert is dropped silently, which leaves a partly filled object.
	 */
	public V2ShakedVideoDS(JSONObject o)
	{

		try
		{
			convert(o);
		} catch (Exception e)
		{
		}
	}

	public void clear()
	{
		if (mList != null) {
			mList.clear();
		}
		
		sCallback = null;
	}
	
	@Override
	public List<?> getList() {
		return mList;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeList(mList);
		dest.writeString(sCallback);

	}

	@Override
	public void convert(JSONObject o) throws JSONException
	{
		super.convert(o);
		if (o != null)
		{
			// Checked after super.convert has run on the same object; a refresh drops the earlier
			// items, and otherwise the new items are appended.
			if (isRefresh())
			{
				mList.clear();
			}

			// mList
			JSONArray jsonArrayTemp = o.optJSONArray("list");
			if (jsonArrayTemp != null)
			{
				int length = jsonArrayTemp.length();
				JSONObject oTemp = null;
				V2StreamItemDS itemList = null;
				for (int i = 0; i < length; i++)
				{
					oTemp = jsonArrayTemp.optJSONObject(i);
					if (oTemp != null)
					{
						itemList = new V2StreamItemDS(oTemp);
						mList.add(itemList);
					}
				}
			}

			sCallback = o.optString("callback");
		}
	}

	@Override
	public JSONObject reconvert() throws JSONException
	{
		// Returns null when the base class returns null; otherwise it adds callback and the list
		// to the base object.
		JSONObject obj = super.reconvert();
		if (obj != null)
		{
			obj.put("callback", sCallback);
			obj.put("list", reconvertJsonArray(mList));
		}
		return obj;
	}

	public String getCallback()
	{
		return sCallback;
	}
	
	/**
	 * Returns null for a null or empty list, never an empty array; with 3 items it returns their 3
	 * sId values in order.
	 */
	public String[] getEventIds()
	{
		if (mList == null)
		{
			return null;
		}
		int size = mList.size();
		if (size == 0)
		{
			return null;
		}
		String[] ids = new String[size];
		for (int i = 0; i < size; i++) 
		{
			ids[i] = mList.get(i).sId;
		}
		return ids;
	}

	public static final Creator<V2ShakedVideoDS> CREATOR = new Creator<V2ShakedVideoDS>()
	{
		@Override
		public V2ShakedVideoDS createFromParcel(Parcel source)
		{
			return new V2ShakedVideoDS(source);
		}

		@Override
		public V2ShakedVideoDS[] newArray(int size)
		{
			return new V2ShakedVideoDS[size];
		}
	};
}
