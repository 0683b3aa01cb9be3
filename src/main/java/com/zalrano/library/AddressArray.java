/*
 * Collects pages of places into one growing list and tracks the paging state: the last reported
 * lat/lon, how many entries have been consumed, and whether another page exists. addNewAddressList
 * appends each JSON page and drops the place that SharedDatabase holds as the last selected one.
 * clear() resets everything before a fresh search, and the Parcel constructor and writeToParcel
 * carry the state between components.
 */
package com.zalrano.library;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrano.data.SharedDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressArray implements Parcelable
{
	private String lat;
	private String lon;
	private int offset;
	private boolean havenextpage;
	private ArrayList<Address> addressList = new ArrayList<Address>();

	public AddressArray()
	{
	}

	public AddressArray(Parcel source)
	{
		lat = source.readString();
		lon = source.readString();
		offset = source.readInt();
		// havenextpage is parcelled inverted: 0 means true
		havenextpage = source.readInt() == 0;
		// Uses Address's class loader so the list's elements can be rebuilt through
		// Address.CREATOR.
		addressList = source.readArrayList(Address.class.getClassLoader());
	}

	public boolean isEmpty()
	{
		return addressList == null || addressList.size() == 0;
	}

	/**
	 * Resets lat and lon to empty strings, not null, and keeps the same list instance, so callers
	 * holding getAddressList() see it emptied.
	 */
	public void clear()
	{
		offset = 0;
		havenextpage = false;
		lat = "";
		lon = "";
		addressList.clear();
	}

	public void addAddress(Address address)
	{
		addressList.add(address);
	}

	/**
	 * Appends one page; havenextpage is overwritten each call and turns false when the key is
	 * missing, while an empty lat or lon keeps the previous value.
	 */
	public void addNewAddressList(JSONObject json)
	{
		if (null != json)
		{
			String new_lat = json.optString("lat");
			String new_lon = json.optString("lon");
			havenextpage = json.optBoolean("havenextpage");

			if (TextUtils.isEmpty(new_lat) == false)
			{
				lat = new_lat;
			}

			if (TextUtils.isEmpty(new_lon) == false)
			{
				lon = new_lon;
			}

			JSONArray locationarray = json.optJSONArray("poiarray");

			if (locationarray != null && locationarray.length() > 0)
			{
				int cArray = locationarray.length();
				// Read once per page, so every entry is compared with the same last selected
				// place.
				Address address = SharedDatabase.getInstance().getMyLastSelectedPoi();
				for (int n = 0; n < cArray; n++)
				{
					JSONObject obj = locationarray.optJSONObject(n);

					Address ad = new Address(obj);
					if (null == address || address.getPoiId().compareTo(ad.getPoiId()) != 0)
					{
						addressList.add(ad);
					}
				}

				// Counts every entry in the page, skipped ones included: a page of 10 with one
				// match for the last selected place adds 9 entries but raises offset by 10.
				offset += cArray;
			}
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(lat);
		dest.writeString(lon);
		dest.writeInt(offset);
		// Inverted to match the reader: false is written as 1, true as 0.
		dest.writeInt(havenextpage == false ? 1 : 0);
		dest.writeList(addressList);
	}

	public final static Parcelable.Creator<AddressArray> CREATOR = new Parcelable.Creator<AddressArray>()
	{
		@Override
		public AddressArray[] newArray(int size)
		{
			return new AddressArray[size];
		}

		@Override
		public AddressArray createFromParcel(Parcel source)
		{
			return new AddressArray(source);
		}
	};

	public String getLat()
	{
		return lat;
	}

	public String getLon()
	{
		return lon;
	}

	/**
	 * Returns true for every instance, whatever the list holds.
	 */
	public boolean isFromgypsii()
	{
		return true;
	}

	public boolean isHavenextpage()
	{
		return havenextpage;
	}

	public int getOffset()
	{
		return offset;
	}

	public ArrayList<Address> getAddressList()
	{
		return addressList;
	}
}
