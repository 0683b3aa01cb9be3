/*
 * Parses a paged JSON "peoplearray" into Friend entries on top of the paging state that
 * super.convert reads. It round-trips through a Parcel as base state followed by the list. A
 * refresh response replaces the list, and any other response appends to it.
 */
package com.zalrano.library.standardfake;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;
import com.zalrano.library.Friend;
import com.zalrano.library.standard.V2ListBaseClass;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V2FakeSearchPeopleListDS extends V2ListBaseClass implements Parcelable, JSONObjectConversionable
{
	private static final String TAG = V2FakeSearchPeopleListDS.class.getSimpleName();
	
	public ArrayList<Friend> mList = new ArrayList<Friend>();
	
	public V2FakeSearchPeopleListDS()
	{
	}
	
	/**
	 * Reads base state and then the list, in the order writeToParcel writes them.
	 */
	public V2FakeSearchPeopleListDS(Parcel source)
	{
		super(source);
		mList = source.readArrayList(Friend.class.getClassLoader());
	}
	
	public V2FakeSearchPeopleListDS(JSONObject o)
	{
		// Parse errors are printed and swallowed, so a bad response yields an object holding
		// whatever was parsed.
		try
		{
			convert(o);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public List<?> getList()
	{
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
	}
	
	@Override
	public void convert(JSONObject data) throws JSONException
	{
		super.convert(data);
		if (data != null)
		{
			// A missing or non-array key leaves the list unchanged, even on a refresh.
			JSONArray jsonArrayTemp = data.optJSONArray("peoplearray");
			
			if (jsonArrayTemp != null)
			{
				if (isRefresh())
				{
					mList.clear();
				}
				int length = jsonArrayTemp.length();
				for (int i = 0; i < length; i++)
				{
					JSONObject oTemp = jsonArrayTemp.optJSONObject(i);
					// optJSONObject returns null for non-object elements, so those are skipped.
					if (oTemp != null)
					{
						Friend itemData = new Friend(oTemp);
						
						mList.add(itemData);
					}
				}
			}
		}
	}
	
	@Override
	public JSONObject reconvert() throws JSONException
	{
		return null;
	}
	
	public static final Parcelable.Creator<V2FakeSearchPeopleListDS> CREATOR = new Parcelable.Creator<V2FakeSearchPeopleListDS>()
	{
		@Override
		public V2FakeSearchPeopleListDS createFromParcel(Parcel source)
		{
			return new V2FakeSearchPeopleListDS(source);
		}
		
		@Override
		public V2FakeSearchPeopleListDS[] newArray(int size)
		{
			return new V2FakeSearchPeopleListDS[size];
		}
	};
}
