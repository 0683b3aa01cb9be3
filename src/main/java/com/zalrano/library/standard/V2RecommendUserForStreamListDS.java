/*
 * Wraps a list of recommended users as a stream item. convert passes one JSON object to both the
 * stream item part and the nested list, and the nested list reads the users from that object's
 * list array. The nested list keeps a cursor, mCurrentRecommend, that getRecommend moves one step
 * at a time. At both levels the base data goes into the Parcel before the class's own fields.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V2RecommendUserForStreamListDS extends V2StreamItemDS {
	public V2RecommendUserListDS mRecommendUserList = new V2RecommendUserListDS();
	
	public V2RecommendUserForStreamListDS() {
		
	}
	
	public V2RecommendUserForStreamListDS(Parcel source) {
		super(source);
		mRecommendUserList = source.readParcelable(V2RecommendUserListDS.class.getClassLoader());
	}
	
	/**
	 * Uses the no-argument super constructor, then fills both the stream item and the user list
	 * from the same object.
	 */
	public V2RecommendUserForStreamListDS(JSONObject o) {
		try {
			convert(o);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void convert(JSONObject data) throws JSONException {
		super.convert(data);
		if (data != null) {
			// mList
			mRecommendUserList.convert(data);
		}
	}

	/**
	 * The base result is built and discarded; this type returns null.
	 */
	@Override
	public JSONObject reconvert() throws JSONException {
		super.reconvert();
		return null;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(mRecommendUserList, flags);
	}
	
	@Override
	public int describeContents() {
		super.describeContents();
		return 0;
	}
	
	public static final Creator<V2RecommendUserForStreamListDS> CREATOR = new Creator<V2RecommendUserForStreamListDS>() {
		@Override
		public V2RecommendUserForStreamListDS createFromParcel(Parcel source) {
			return new V2RecommendUserForStreamListDS(source);
		}

		@Override
		public V2RecommendUserForStreamListDS[] newArray(int size) {
			return new V2RecommendUserForStreamListDS[size];
		}
	};
	
	/**
	 * mCurrentRecommend starts at 0 and is not written to the Parcel, so a list read back from a
	 * Parcel starts again at its first entry.
	 */
	public static class V2RecommendUserListDS extends V2ListBaseClass implements Parcelable, JSONObjectConversionable {
		public static final int GET_RECOMMEND_CURRENT = 1;
		public static final int GET_RECOMMEND_PREVIOUS = 2;
		public static final int GET_RECOMMEND_NEXT = 3;
		public ArrayList<V2RecommendUserDS> mList = new ArrayList<V2RecommendUserDS>();
		private int mCurrentRecommend = 0;
		
		public V2RecommendUserListDS() {
			
		}
		
		public V2RecommendUserListDS(Parcel source) {
			super(source);
			mList = source.readArrayList(V2RecommendUserDS.class.getClassLoader());
		}
		
		public V2RecommendUserListDS(JSONObject o) {
			try {
				convert(o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Moves the cursor one step for NEXT or PREVIOUS, leaves it in place for any other value,
		 * and returns the entry under it. A move that lands outside the list is undone and null is
		 * returned: with 3 entries and the cursor at 2, NEXT tries 3, steps back to 2 and returns
		 * null. On an empty list every call returns null.
		 */
		public V2RecommendUserDS getRecommend(int cmd)
		{
			V2RecommendUserDS ds = null;
			switch (cmd) {
			case GET_RECOMMEND_NEXT:
				mCurrentRecommend++;
				break;
			case GET_RECOMMEND_PREVIOUS:
				mCurrentRecommend--;
				break;
			default:
				break;
			}
			if (mCurrentRecommend >= 0 && mCurrentRecommend < mList.size()) {
				ds = mList.get(mCurrentRecommend);
			}
			else {
				// out of range: undo the step
				switch (cmd) {
				case GET_RECOMMEND_NEXT:
					mCurrentRecommend--;
					break;
				case GET_RECOMMEND_PREVIOUS:
					mCurrentRecommend++;
					break;
				default:
					break;
				}
			}
			return ds;
		}
		
		/**
		 * True when the cursor is on the final entry; for an empty list this is false, because the
		 * cursor 0 never equals -1.
		 */
		public boolean isLastRecommendUser()
		{
			return mList != null && mCurrentRecommend == mList.size()-1;
		}
		
		@Override
		public void convert(JSONObject data) throws JSONException {
			super.convert(data);
			if (data != null) {
				// mList
				JSONArray jsonArrayTemp = data.optJSONArray("list");
				if (jsonArrayTemp != null) {
					int length = jsonArrayTemp.length();
					JSONObject oTemp = null;
					V2RecommendUserDS itemData = null;
					for (int i = 0; i < length; i++) {
						oTemp = jsonArrayTemp.optJSONObject(i);
						if (oTemp != null) {
							itemData = new V2RecommendUserDS(oTemp);
							mList.add(itemData);
						}
					}
				}
			}
		}

		@Override
		public JSONObject reconvert() throws JSONException {
			return null;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeList(mList);
		}


		
		public static final Creator<V2RecommendUserListDS> CREATOR = new Creator<V2RecommendUserListDS>() {
			@Override
			public V2RecommendUserListDS createFromParcel(Parcel source) {
				return new V2RecommendUserListDS(source);
			}
			
			@Override
			public V2RecommendUserListDS[] newArray(int size) {
				return new V2RecommendUserListDS[size];
			}
		};
		
		/**
		 * One recommended user; its user fields and recommend_reason are both read from the same
		 * object.
		 */
		public static class V2RecommendUserDS implements Parcelable, JSONObjectConversionable {
			public User mUser = new User();
			public String sRecommendReason;
			
			public V2RecommendUserDS() {
				
			}
			
			public V2RecommendUserDS(Parcel source) {
				mUser = source.readParcelable(User.class.getClassLoader());
				sRecommendReason = source.readString();
			}
			
			public V2RecommendUserDS(JSONObject o) {
				try {
					convert(o);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void convert(JSONObject data) throws JSONException {
				if (data != null) {
					mUser.convert(data);
					sRecommendReason = data.optString("recommend_reason");
				}
			}

			@Override
			public JSONObject reconvert() throws JSONException {
				return null;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeParcelable(mUser, flags);
				dest.writeString(sRecommendReason);
			}
			
			@Override
			public int describeContents() {
				return 0;
			}
			
			public static final Creator<V2RecommendUserDS> CREATOR = new Creator<V2RecommendUserDS>() {
				@Override
				public V2RecommendUserDS createFromParcel(Parcel source) {
					return new V2RecommendUserDS(source);
				}

				@Override
				public V2RecommendUserDS[] newArray(int size) {
					return new V2RecommendUserDS[size];
				}
			};
		}
	}
}
