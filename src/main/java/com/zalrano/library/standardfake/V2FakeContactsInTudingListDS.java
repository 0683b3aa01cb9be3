/*
 * Parses a paged JSON "data" array into MIResultStream entries. On the last page (isHaveNextPage
 * false) it appends address-book contacts from AddFriendCommonModel whose names match no parsed
 * real_name, then moves a run of followed users behind those contacts. super.convert reads the
 * paging state before the list is touched, so isRefresh and isHaveNextPage reflect the current
 * response. The object round-trips through a Parcel as base state followed by the list.
 */
package com.zalrano.library.standardfake;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;
import com.zalrano.library.MIResultStream;
import com.zalrano.library.V2AddressNoteItem;
import com.zalrano.library.standard.V2ListBaseClass;
import com.zalrano.model.search.people.AddFriendCommonModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V2FakeContactsInTudingListDS extends V2ListBaseClass implements Parcelable, JSONObjectConversionable
{
	private static final String TAG = V2FakeContactsInTudingListDS.class.getSimpleName();
	
	public ArrayList<MIResultStream> mList = new ArrayList<MIResultStream>();
	
	public V2FakeContactsInTudingListDS()
	{
	}
	
	/**
	 * Reads base state first and then the list, in the order writeToParcel writes them.
	 */
	public V2FakeContactsInTudingListDS(Parcel source)
	{
		super(source);
		mList = source.readArrayList(MIResultStream.class.getClassLoader());
	}
	
	public V2FakeContactsInTudingListDS(JSONObject o)
	{
		// Parse errors are printed and swallowed, which leaves whatever entries were added before
		// the failure.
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
			JSONArray jsonArrayTemp = data.optJSONArray("data");
			int i;
			if (jsonArrayTemp != null)
			{
				// A refresh replaces the list; any other page is appended after the earlier pages.
				if (isRefresh())
				{
					mList.clear();
				}
				int length = jsonArrayTemp.length();
				for (i = 0; i < length; i++)
				{
					JSONObject oTemp = jsonArrayTemp.optJSONObject(i);
					if (oTemp != null)
					{
						MIResultStream itemData = new MIResultStream(oTemp);
						mList.add(itemData);
					}
				}
			}
			
			if (!isHaveNextPage())
			{
				try
				{
					List<V2AddressNoteItem> myContact = AddFriendCommonModel.getInstance().getAddressList();
					
					// Working copy of the server entries, from which each match removes one
					// element, so one server entry absorbs at most one contact with its name.
					// Example: with server entry "A" once and contacts "A","A", the first contact
					// is skipped and the second is appended.
					ArrayList<MIResultStream> list = new ArrayList<MIResultStream>();
					list.addAll(mList);
					
					// append address book contacts whose name is not already in the list
					if (myContact != null && myContact.size() > 0)
					{
						boolean isNeedBreak = false;
						int j;
						for (i = 0, j = myContact.size(); i < j; i++)
						{
							isNeedBreak = false;
							for (int m = 0, n = list.size(); m < n; m++)
							{
								isNeedBreak = myContact.get(i).getName().equals(list.get(m).real_name) ? true : false;
								if (isNeedBreak)
								{
									list.remove(m);
									break;
								}
							}
							if (!isNeedBreak)
							{
								// Compiles only because V2AddressNoteItem is an MIResultStream, so
								// contacts live in the same list as server entries.
								mList.add(myContact.get(i));
							}
						}
					}
					list.clear();
					
					// move followed users behind the address book entries
					int size = mList.size();
					if (size > 0)
					{
						// Runs only when the last entry is a contact, and that contact is what
						// guarantees the inner while loop stops at the latest.
						if (mList.get(size - 1) instanceof V2AddressNoteItem)
						{
							for (i = 0; i < size; i++)
							{
								if (mList.get(i) instanceof V2AddressNoteItem)
								{
									break;
								}
								// Moves the contiguous run of followed entries starting here to
								// the end. Example: [F1, F2, N, C] with F1 and F2 followed becomes
								// [N, C, F1, F2], while a followed entry after N would stay in
								// place.
								if (mList.get(i).isfollow)
								{
									while (true)
									{
										if (!(mList.get(i) instanceof V2AddressNoteItem) && mList.get(i).isfollow)
										{
											MIResultStream o = mList.remove(i);
											mList.add(o);
										}
										else
										{
											break;
										}
									}
									break;
								}
							}
						}
					}
				}
				catch (Exception e)
				{
					// An exception here, such as from a contact with a null name, ends the merge
					// and keeps the entries already appended.
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public JSONObject reconvert() throws JSONException
	{
		return null;
	}
	
	public static final Parcelable.Creator<V2FakeContactsInTudingListDS> CREATOR = new Parcelable.Creator<V2FakeContactsInTudingListDS>()
	{
		@Override
		public V2FakeContactsInTudingListDS createFromParcel(Parcel source)
		{
			return new V2FakeContactsInTudingListDS(source);
		}
		
		@Override
		public V2FakeContactsInTudingListDS[] newArray(int size)
		{
			return new V2FakeContactsInTudingListDS[size];
		}
	};
}
