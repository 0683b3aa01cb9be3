/*
 * Holds one place (an id, name, street address, coordinates, distance, thumbnail and an int type)
 * and moves it across Android parcels and JSON objects. Three paths fill an instance: the no-arg
 * constructor plus setters, the Parcel constructor used by CREATOR, or convert() from a
 * JSONObject. reconvert() and writeToParcel() write the same fields back out. The Parcel
 * constructor and writeToParcel must keep one field order, because parcels carry values by
 * position, not by name.
 */
package com.zalrano.library;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;

import org.json.JSONException;
import org.json.JSONObject;

public class Address implements Parcelable, JSONObjectConversionable
{
	private String poiid;
	private double longitude;
	private double latitude;
	private String name;
	private String address;
	private boolean fromgypsii;
	private String distance;
	private String thumbnail_url;
	private int type = 0;

	public Address()
	{
	}

	/**
	 * Reads in the exact order writeToParcel writes: four strings, the flag int, two strings, two
	 * doubles, then type; any reordering shifts every later value.
	 */
	public Address(Parcel source)
	{
		poiid = source.readString();
		name = source.readString();
		address = source.readString();
		// The boolean travels as an int, where any non-zero value reads as true.
		fromgypsii = source.readInt() == 0 ? false : true;
		distance = source.readString();
		thumbnail_url = source.readString();
		longitude = source.readDouble();
		latitude = source.readDouble();
		type = source.readInt();
	}

	public Address(JSONObject json)
	{
		convert(json);
	}

	/**
	 * A null json leaves every field as it was; otherwise missing keys become "" for strings,
	 * false for the flag, NaN for the coordinates and 0 for type.
	 */
	@Override
	public void convert(JSONObject json)
	{
		if (null != json)
		{
			poiid = json.optString("poiid");
			name = json.optString("name");
			address = json.optString("address");
			fromgypsii = json.optBoolean("fromgypsii");
			distance = json.optString("distance");
			thumbnail_url = json.optString("thumbnail_url");
			longitude = json.optDouble("longitude");
			latitude = json.optDouble("latitude");
			type = json.optInt("type", 0);
		}
	}

	/**
	 * org.json rejects NaN and infinite doubles, so after convert() of an object with no longitude
	 * or latitude this throws JSONException; a null string field is left out of the object rather
	 * than stored.
	 */
	@Override
	public JSONObject reconvert() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("poiid", poiid);
		json.put("name", name);
		json.put("address", address);
		json.put("fromgypsii", fromgypsii);
		json.put("distance", distance);
		json.put("thumbnail_url", thumbnail_url);
		json.put("longitude", longitude);
		json.put("latitude", latitude);
		json.put("type", type);
		return json;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(poiid);
		dest.writeString(name);
		dest.writeString(address);
		// Writes 1 for true and 0 for false, matching the non-zero test in the Parcel constructor.
		dest.writeInt(fromgypsii == false ? 0 : 1);
		dest.writeString(distance);
		dest.writeString(thumbnail_url);
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
		dest.writeInt(type);
	}

	/**
	 * Android rebuilds instances through this static field; createFromParcel delegates to the
	 * Parcel constructor.
	 */
	public final static Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>()
	{
		@Override
		public Address[] newArray(int size)
		{
			return new Address[size];
		}

		@Override
		public Address createFromParcel(Parcel source)
		{
			return new Address(source);
		}
	};

	public String getPoiId()
	{
		return poiid;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public String getName()
	{
		return name;
	}

	public String getAddress()
	{
		return address;
	}

	public boolean getFromgypsii()
	{
		return fromgypsii;
	}
	
	/**
	 * Sets the same field that getFromgypsii returns and the JSON and parcel code carry as
	 * "fromgypsii".
	 */
	public void setFromZalraNo(boolean fromZalraNo)
	{
			this.fromgypsii = fromZalraNo;
	}
	public String getDistance()
	{
		return distance;
	}

	public String getThumbnail_url()
	{
		return thumbnail_url;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public void setDistance(String distance)
	{
		this.distance = distance;
	}

	public void setThumbnail_url(String thumbnail_url)
	{
		this.thumbnail_url = thumbnail_url;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

}
