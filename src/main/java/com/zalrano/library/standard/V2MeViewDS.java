/*
 * Aggregates the data for a user's own page: a user summary, a visitor list, a calendar list,
 * favorites and two event lists, parcelled together as one object. JSON from the main response
 * fills the summary and visitors and, while it is still empty, the small-picture list; calendar
 * and favorites arrive through their own convert methods. mEventList is never parsed but rebuilt
 * by flattening the stream lists of the calendar entries, so each method that edits mCalendarList
 * ends by rebuilding it. Failures during conversion or edits are printed and swallowed, leaving
 * whatever state was reached.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrano.data.JSONObjectConversionable;
import com.zalrano.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V2MeViewDS implements Parcelable, JSONObjectConversionable {

	private static final String TAG = V2MeViewDS.class.getSimpleName();

	public static final Creator<V2MeViewDS> CREATOR = new Creator<V2MeViewDS>() {
		@Override
		public V2MeViewDS[] newArray(int size) {
			return new V2MeViewDS[size];
		}

		@Override
		public V2MeViewDS createFromParcel(Parcel source) {
			return new V2MeViewDS(source);
		}
	};

	/**
	 * Held only in memory; it is neither parcelled nor read from JSON.
	 */
	private boolean bIsRefresh;

	public UserSummary mUser;
	public V2MeViewVisitorListDS mVisitorList;

	public V2CalendarListDS mCalendarList;

	public V2EventList mFavoriteList;
	public int iZombieActivity;

	public V2EventList mEventList;
	public V2EventList mEventListSmallPicture;

	/**
	 * Visitor page: base paging fields plus the visitor users and a count of new visitors, which
	 * the enclosing class sets from the outer response rather than this object's own JSON.
	 */
	public static class V2MeViewVisitorListDS extends V2ListBaseClass implements Parcelable,
			JSONObjectConversionable {

		private static final String TAG = V2MeViewVisitorListDS.class.getSimpleName();

		public static final Creator<V2MeViewVisitorListDS> CREATOR = new Creator<V2MeViewVisitorListDS>() {
			@Override
			public V2MeViewVisitorListDS[] newArray(int size) {
				return new V2MeViewVisitorListDS[size];
			}

			@Override
			public V2MeViewVisitorListDS createFromParcel(Parcel source) {
				return new V2MeViewVisitorListDS(source);
			}
		};

		public ArrayList<User> mList;

		public int mNewVisitorNum;

		public V2MeViewVisitorListDS() {
			super();
			mList = new ArrayList<User>();
		}

		/**
		 * Base fields are read first, then the list and the new-visitor count, matching
		 * writeToParcel.
		 */
		public V2MeViewVisitorListDS(Parcel source) {
			super(source);
			mList = new ArrayList<User>();
			mList = source.readArrayList(User.class.getClassLoader());
			mNewVisitorNum = source.readInt();
		}

		/**
		 * Conversion errors are dropped silently, leaving whatever was parsed before the failure.
		 */
		public V2MeViewVisitorListDS(JSONObject o) {
			super();
			mList = new ArrayList<User>();
			try {
				convert(o);
			} catch (Exception e) {
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);

			dest.writeList(mList);
			dest.writeInt(mNewVisitorNum);
		}

		/**
		 * Unlike V2ZalranoBGSelectListDS, this clears mList before refilling regardless of the
		 * refresh flag, so each conversion replaces the visitors; entries of "list" that are not
		 * objects are skipped.
		 */
		@Override
		public void convert(JSONObject o) throws JSONException {
			super.convert(o);

			if (o == null)
				return;

			mList.clear();
			JSONArray jsonArrayTemp = o.optJSONArray(KEY.LIST);
			if (jsonArrayTemp != null) {

				JSONObject oTemp;
				final int length = jsonArrayTemp.length();
				for (int i = 0; i < length; i++) {
					oTemp = jsonArrayTemp.optJSONObject(i);
					if (oTemp != null) {
						User itemData = new User();

						itemData.convert(oTemp);
						mList.add(itemData);
					}
				}
			}
		}

		/**
		 * Users whose reconvert returns null are left out, and the list key is written whenever
		 * the base returns an object, holding an empty array when mList is null or empty.
		 */
		@Override
		public JSONObject reconvert() throws JSONException {
			JSONObject json = super.reconvert();
			if (json == null) {
				return null;
			}

			JSONArray jsonArray = new JSONArray();

			if (mList != null) {
				int size = mList.size();
				User dataTemp;
				JSONObject jsonT;
				for (int i = 0; i < size; i++) {
					dataTemp = mList.get(i);
					jsonT = dataTemp.reconvert();
					if (jsonT != null) {
						jsonArray.put(jsonT);
					}
				}
			}

			json.put(KEY.LIST, jsonArray);

			return json;
		}

	}

	public V2MeViewDS() {
		super();
		mUser = new UserSummary();

		mVisitorList = new V2MeViewVisitorListDS();
		mCalendarList = new V2CalendarListDS();
		mFavoriteList = new V2EventList();

		mEventList = new V2EventList();
		mEventListSmallPicture = new V2EventList();
		iZombieActivity = 0;
	}

	/**
	 * Order must match writeToParcel exactly, including the int that sits between mEventList and
	 * mEventListSmallPicture.
	 */
	public V2MeViewDS(Parcel source) {
		super();

		mUser = source.readParcelable(UserSummary.class.getClassLoader());
		mVisitorList = source.readParcelable(V2MeViewVisitorListDS.class.getClassLoader());
		mCalendarList = source.readParcelable(V2CalendarListDS.class.getClassLoader());
		mFavoriteList = source.readParcelable(V2EventList.class.getClassLoader());
		mEventList = source.readParcelable(V2EventList.class.getClassLoader());
		iZombieActivity = source.readInt();
		mEventListSmallPicture = source.readParcelable(V2EventList.class.getClassLoader());
	}

	/**
	 * Runs the no-argument constructor first so every member exists before convert fills it.
	 */
	public V2MeViewDS(JSONObject o) {
		this();
		try {
			convert(o);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setIsRefresh(final boolean value) {
		bIsRefresh = value;
	}

	public boolean isRefresh() {
		return bIsRefresh;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mUser, flags);
		dest.writeParcelable(mVisitorList, flags);
		dest.writeParcelable(mCalendarList, flags);
		dest.writeParcelable(mFavoriteList, flags);
		dest.writeParcelable(mEventList, flags);
		dest.writeInt(iZombieActivity);
		dest.writeParcelable(mEventListSmallPicture, flags);

	}

	@Override
	public void convert(JSONObject data) throws JSONException {
		if (data == null)
			return;

		convertUserDetail(data);
	}

	/**
	 * Pictures are parsed from "photos" only while the small-picture list is empty, so a later
	 * response does not overwrite pictures already loaded; the refresh flag is raised before that
	 * parse.
	 */
	public void convertUserDetail(JSONObject data) {
		convertUserDetailMainInfo(data);
		if (mEventListSmallPicture == null || mEventListSmallPicture.mList.size() <= 0) {
			mEventListSmallPicture.setIsRefresh(true);
			convertSmallPictureList(data.optJSONObject("photos"));
		}
	}

	private void convertUserDetailMainInfo(JSONObject data) {
		// An exception here, for example from the user summary, skips the remaining steps.
		try {
			/*
			 * zombie_activity
			 */
			iZombieActivity = data.optInt("zombie_activity");
			JSONObject jsonTemp = data.optJSONObject("UserSummary");
			if (jsonTemp != null) {
				mUser.convert(jsonTemp);
			}

			/*
			 * Visitor
			 */
			jsonTemp = data.optJSONObject("Visitor");

			if (jsonTemp != null) {
				mVisitorList.convert(jsonTemp);

				// new_visitors_num is read from the top-level object, not from "Visitor", and is
				// kept only when a "Visitor" object is present, though it is logged either way.
				mVisitorList.mNewVisitorNum = data.optInt("new_visitors_num");
			}
			Logger.debug(TAG, "\t mVisitorList.mNewVisitorNum -> " + data.optInt("new_visitors_num"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The flat event list is rebuilt even when jsonTemp is null, so it matches the current
	 * calendar list.
	 */
	public void convertCalendarList(JSONObject jsonTemp) {

		try {
			if (jsonTemp != null) {
				mCalendarList.convert(jsonTemp);
			}
			updateStreamListFromCalendarList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void convertFavoriteList(JSONObject jsonTemp) {
		if (jsonTemp != null) {
			try {
				mFavoriteList.convert(jsonTemp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void convertSmallPictureList(JSONObject jsonTemp) {
		if (jsonTemp != null) {
			try {
				mEventListSmallPicture.convert(jsonTemp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the date of the first calendar entry whose stream list contains data (matched by
	 * equals through indexOf); null input, an empty calendar or no match gives an empty string.
	 */
	public String getCalendarDateByPic(V2StreamItemDS data) {
		if (data != null) {
			final int len = mCalendarList.mList.size();
			if (len == 0) {
				return "";
			}
			try {
				for (int i = 0; i < len; i++) {
					if (mCalendarList.mList.get(i).mStreamList.mList.indexOf(data) >= 0) {
						return mCalendarList.mList.get(i).getDateYearDay();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	@SuppressWarnings("all")
	public void deleteStream(V2StreamItemDS streamData) {
		if (mCalendarList.mList.size() == 0) {
			return;
		}
		if (streamData == null)
			return;
		try {
			final String streamId = streamData.sId;
			int i = 0, j = 0, m = 0, n = 0;
			for (i = 0, m = mCalendarList.mList.size(); i < m; i++) {
				for (j = 0, n = mCalendarList.mList.get(i).mStreamList.mList.size(); j < n; j++) {
					if (mCalendarList.mList.get(i).mStreamList.mList.get(j).sId.equals(streamId)) {
						mCalendarList.mList.get(i).mStreamList.mList.remove(j);
						// An emptied entry is removed and i is stepped back, so after the break
						// the outer loop visits the entry that moved into its place while m
						// shrinks to match; example: with entries [A, B, C] and A emptied, i goes
						// from 0 to -1 and back to 0, now pointing at B.
						if (mCalendarList.mList.get(i).mStreamList.mList.size() == 0) {
							mCalendarList.mList.remove(i);
							i--;
							m--;
						}
						break;
					}
				}
			}

			updateStreamListFromCalendarList();

			for (i = 0, m = mEventListSmallPicture.mList.size(); i < m; i++) {
				if (mEventListSmallPicture.mList.get(i).sId.equals(streamId)) {
					mEventListSmallPicture.mList.remove(i);
					// Stepping i back re-checks the item that shifted into this index, so adjacent
					// matches are both removed.
					i--;
					m--;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the comment list of the matching stream; an empty id, a null or empty comment list,
	 * or an empty calendar leaves everything unchanged.
	 */
	public void updateStreamCommentList(final String streamId, final V2CommmentList commentList) {
		if (mCalendarList.mList.size() == 0 || TextUtils.isEmpty(streamId) || commentList == null
				|| commentList.mList.size() == 0)
			return;

		try {
			int i = 0, j = 0, m = 0, n = 0;
			for (i = 0, m = mCalendarList.mList.size(); i < m; i++) {
				for (j = 0, n = mCalendarList.mList.get(i).mStreamList.mList.size(); j < n; j++) {
					if (mCalendarList.mList.get(i).mStreamList.mList.get(j).sId.equals(streamId)) {
						mCalendarList.mList.get(i).mStreamList.mList.get(j).mCommentList = commentList;
						// break leaves only the inner loop, so later calendar entries are still
						// searched for the same id.
						break;
					}
				}
			}

			updateStreamListFromCalendarList();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Inserts the comment at index 0 of the matching stream's comment list, so it appears first.
	 */
	public void updateStreamCommentList(final String streamId, final V2Comment comment) {
		if (mCalendarList.mList.size() == 0 || TextUtils.isEmpty(streamId) || comment == null)
			return;

		try {
			int i = 0, j = 0, m = 0, n = 0;
			for (i = 0, m = mCalendarList.mList.size(); i < m; i++) {
				for (j = 0, n = mCalendarList.mList.get(i).mStreamList.mList.size(); j < n; j++) {
					if (mCalendarList.mList.get(i).mStreamList.mList.get(j).sId.equals(streamId)) {
						mCalendarList.mList.get(i).mStreamList.mList.get(j).mCommentList.mList
								.add(0, comment);
						break;
					}
				}
			}

			updateStreamListFromCalendarList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds mEventList from scratch: calendar entries with 2 and 3 streams give those 5 stream
	 * objects in calendar order, shared with the calendar. The next-page flag is copied from the
	 * calendar list. An index or null error leaves the list partly filled.
	 */
	private void updateStreamListFromCalendarList() {
		try {
			mEventList.mList.clear();
			final int size = mCalendarList.mList.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					if (mCalendarList.mList.get(i) != null) {
						for (int j = 0, m = mCalendarList.mList.get(i).mStreamList.mList.size(); j < m; j++) {
							mEventList.mList.add(mCalendarList.mList.get(i).mStreamList.mList.get(j));
						}
					}
				}
			}
			mEventList.setHaveNextPage(mCalendarList.isHaveNextPage());
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public JSONObject reconvert() throws JSONException {
		return null;
	}

	/**
	 * Copies element references into the existing list rather than replacing the list object, so
	 * holders of mEventListSmallPicture see the change; a null argument changes nothing.
	 */
	public void setSmallPictureList(V2EventList eventList) {
		if (eventList != null) {
			mEventListSmallPicture.mList.clear();
			for (int i = 0, m = eventList.mList.size(); i < m; i++) {
				mEventListSmallPicture.mList.add(eventList.mList.get(i));
			}
		}
	}

	/**
	 * Copies only the entries: calendarList's paging fields are not taken, so the event list's
	 * next-page flag comes from mCalendarList's own. The loop below repeats the flattening of
	 * updateStreamListFromCalendarList.
	 */
	public void setCalendarList(V2CalendarListDS calendarList) {
		if (calendarList != null) {
			mCalendarList.mList.clear();
			for (int i = 0, m = calendarList.mList.size(); i < m; i++) {
				mCalendarList.mList.add(calendarList.mList.get(i));
			}

			try {
				mEventList.mList.clear();
				final int size = mCalendarList.mList.size();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						for (int j = 0, m = mCalendarList.mList.get(i).mStreamList.mList.size(); j < m; j++) {
							mEventList.mList.add(mCalendarList.mList.get(i).mStreamList.mList.get(j));
						}

					}
				}
				mEventList.setHaveNextPage(mCalendarList.isHaveNextPage());
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}
	}

}
