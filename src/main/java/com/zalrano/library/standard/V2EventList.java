/*
 * Holds one page of stream entries for an event feed, parsed from JSON and passed between
 * components as a Parcelable. On a refresh, convert remembers the first previously shown stream
 * id, rebuilds mList, puts any advertisement entry back at index 0 and inserts a recommendation
 * block after at most four stream entries. On a load-more it appends entries and marks the
 * new-item count invalid. The upload, delete and comment methods then edit mList in place, and
 * uploads are inserted after the advertisement slot.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrano.data.JSONObjectConversionable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V2EventList extends V2ListBaseClass implements Parcelable , JSONObjectConversionable {
	
	public ArrayList<V2StreamItemDS> mList = new ArrayList<V2StreamItemDS>();
	/**
	 * Count of new items from the server; -1 means it was already consumed or does not apply, and
	 * convert sets -1 on every non-refresh parse.
	 */
	private int iNews;// 事件中,有几个新的live
	public String sEvent_Id;// 仅当是第一个请求列表返回的

	/**
	 * Upper bound on how many array elements one convert call reads; entries already in mList are
	 * not counted, so a load-more can still grow the list past it.
	 */
	private int mMaxListSize = 999999999;

	public V2EventList() {
	}

	public void setMaxListSize(int max) {

		this.mMaxListSize = max;
	}

	/**
	 * Only the entries and the event id are reset; iNews, mAdvData and the recommendation stay as
	 * they were.
	 */
	public void clear() {

		if (null != mList) {
			mList.clear();
		}
		this.sEvent_Id = null;
	}

	/**
	 * Returns the count as it was before the call; passing true makes later calls return -1 until
	 * a refresh parse stores a new value.
	 */
	public int getNewStreamCount(boolean isSetCountInvalid) {

		final int toReturn = iNews;
		if (isSetCountInvalid) {

			setNewStreamCountInvalid();
		}
		return toReturn;
	}

	public void setNewStreamCountInvalid() {

		iNews = -1;
	}

	@Override
	public List<?> getList() {
		return mList;
	}

	// 根据stream_id，更新mlist中的comment字段
	public void updateStreamCommentList(String streamId, V2CommmentList updateList) {

		// Replaces the comment list of the first entry whose sId equals streamId. Nothing happens
		// for an empty list, an empty id or an empty replacement, and later entries with the same
		// id are left alone.
		if (mList != null) {

			int listCount = mList.size();
			if (0 == listCount) {

				return;
			}

			if (TextUtils.isEmpty(streamId)) {

				return;
			}

			if (null == updateList || null == updateList.mList || 0 == updateList.mList.size()) {

				return;
			}

			try {

				V2StreamItemDS t;
				for (int i = 0; i < listCount; i++) {

					t = mList.get(i);
					if (streamId.equals(t.sId)) {

						t.mCommentList = updateList;
						break;
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	// 添加说说评论时，更新.
	public void updateStreamCommentList(String streamId, V2Comment c) {

		// Puts the comment at index 0 of the matching entry's comment list, so the newest comes
		// first; any exception, such as an entry without a comment list, is printed and ignored.
		try {

			if (mList != null) {

				int listCount = mList.size();
				if (0 == listCount) {

					return;
				}

				if (TextUtils.isEmpty(streamId)) {

					return;
				}

				if (null == c) {

					return;
				}

				V2StreamItemDS t;
				for (int i = 0; i < listCount; i++) {

					t = mList.get(i);
					if (null == t) {

						continue;
					}

					if (streamId.equals(t.sId)) {

						t.mCommentList.mList.add(0, c);
						break;
					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Last advertisement block seen; convert reapplies it after each parse so the ad survives a
	 * refresh that clears mList.
	 */
	private V2AdvertismentForStreamListDS mAdvData;

	public void setAdvData(V2AdvertismentForStreamListDS data) {

		mAdvData = data;
	}

	/**
	 * Keeps slot 0 in step with the advertisement: an existing ad entry is replaced by a non-empty
	 * advData or removed when advData is null or empty; otherwise a non-empty advData is inserted
	 * at 0. A null advData removes the slot but leaves mAdvData unchanged.
	 */
	public void updateListDataForAdv(V2AdvertismentForStreamListDS advData) {

		if (advData != null && advData != mAdvData) {

			mAdvData = advData;
		}

		if (mList != null) {

			if (mList.size() == 0) {

				if (advData != null && advData.mList.size() > 0) {

					mList.add(advData);
				}
			} else {

				if (mList.get(0) instanceof V2AdvertismentForStreamListDS) {

					if (advData != null && advData.mList.size() != 0) {

						mList.set(0, advData);
					} else {

						mList.remove(0);
					}
				} else {

					if (advData != null && advData.mList.size() != 0) {

						mList.add(0, advData);
					}
				}
			}
		}
	}

	/**
	 * Inserts at the index of the first non-advertisement entry: [ad, s1, s2] becomes [ad, new,
	 * s1, s2], and a list holding only one ad gets the new entry appended.
	 */
	public void addUploadStream(V2StreamItemDS streamData) {
		if (streamData != null && mList != null) {
			if (mList.size() != 0) {
				if (mList.size() == 1 && mList.get(0) instanceof V2AdvertismentForStreamListDS) {
					mList.add(streamData);
				} else {
					int size = mList.size();
					for (int i = 0; i < size; i++) {
						if (!(mList.get(i) instanceof V2AdvertismentForStreamListDS)) {
							mList.add(i, streamData);
							break;
						}
					}
				}
			} else {
				mList.add(streamData);
			}
		}
	}

	/**
	 * List.remove(Object) drops the first entry equal to streamData, so matching follows the
	 * entries' equals.
	 */
	public void deleteStream(V2StreamItemDS streamData) {
		if (mList != null && mList.size() != 0) {
			if (streamData != null) {
				try {
					mList.remove(streamData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads in writeToParcel order: base fields, list, count, event id. mMaxListSize, mAdvData and
	 * recommend are not parcelled and come back as their field defaults.
	 */
	public V2EventList(Parcel source) {
		super(source);

		mList = source.readArrayList(V2StreamItemDS.class.getClassLoader());
		iNews = source.readInt();
		sEvent_Id = source.readString();
	}

	public static final Parcelable.Creator<V2EventList> CREATOR = new Parcelable.Creator<V2EventList>() {
		public V2EventList createFromParcel(Parcel source) {
			return new V2EventList(source);
		}

		public V2EventList[] newArray(int size) {
			return new V2EventList[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeList(mList);
		dest.writeInt(iNews);
		dest.writeString(sEvent_Id);
	}

	/**
	 * Any parse exception is discarded, leaving whatever fields were set before it.
	 */
	public V2EventList(JSONObject o) {

		try {

			convert(o);
		} catch (Exception e) {

		}
	}

	@Override
	public void convert(JSONObject o) throws JSONException {
		super.convert(o);
		if (null == o) {

			return;
		}

		JSONArray jsonArrayTemp = null;
		jsonArrayTemp = o.optJSONArray("list");

		// On refresh, captures the sId of the first non-advertisement entry of the previous list
		// before clearing it; the new-item check below compares against it.
		String enevtID = null;
		if (isRefresh()) {
			for(V2StreamItemDS sid : this.mList) {
				if(sid instanceof V2AdvertismentForStreamListDS) {
					continue;
				}
				if(sid instanceof V2StreamItemDS) {
					enevtID = sid.sId;
					break;
				}
			}
			mList.clear();
		}else{// 首页下拉的时候不需要 "刚刚更新了%d条说说"
			setNewStreamCountInvalid();
		}

		if (jsonArrayTemp != null) {

			final int length = jsonArrayTemp.length();
			JSONObject oTemp;
			V2StreamItemDS itemData;
			for (int i = 0; i < length && i < mMaxListSize; i++) {

				oTemp = jsonArrayTemp.optJSONObject(i);
				if (oTemp != null) {

					itemData = new V2StreamItemDS(oTemp);
					if (itemData != null) {

						mList.add(itemData);
					}
				}
			}

			// A refresh cleared the ad slot along with the list, so the remembered advertisement
			// is put back at index 0.
			if (mAdvData != null) {

				updateListDataForAdv(mAdvData);
			}
		}

		iNews = o.optInt("news");// 事件中,有几个新的live
		sEvent_Id = o.optString("event_id");// 仅当是第一个请求列表返回的
		
		//iNews设置断言
		if(!isRefresh()) {
			//非首次刷新时 应该忽略news
			setNewStreamCountInvalid();
		} else if(iNews > 0) {
			// If the previously newest entry reappears among the first iNews non-ad entries, the
			// count drops by one. For iNews 3, previous id A and new list [B, C, A], num goes 3,
			// 2, 1, A matches and iNews becomes 2; with [B, C, D, A] num reaches 0 before A and
			// iNews stays 3.
			if(!TextUtils.isEmpty(enevtID)) {
				int num = iNews;
				for(V2StreamItemDS sid : this.mList) {
					if(sid instanceof V2AdvertismentForStreamListDS) {
						continue;
					}
					if(sid instanceof V2StreamItemDS) {
						if(num <= 0) {
							break;
						}
						if(enevtID.compareTo(sid.sId) == 0) {
							iNews -= 1;
							break;
						}
						num -= 1;
					}
				}
			}
		}

		// 推荐内容
		if (isRefresh() && o.has("focus_good")) {
			// The same recommendation object is reused and reconverted on each refresh.
			if (recommend == null) {
				recommend = new V2EventRecommendDS();
			}
			JSONObject tmp = o.optJSONObject("focus_good");
			recommend.convert(tmp);
			// Index 5 when an ad occupies index 0, index 4 otherwise, so the block follows four
			// stream entries; shorter lists get it appended. With an ad and 8 entries it lands at
			// 5; without an ad and 3 entries it is appended at 3.
			int idx = -1;
			int size = mList.size();
			if (size > 0 && (mList.get(0) instanceof V2AdvertismentForStreamListDS)) {
				switch (size) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					mList.add(recommend);
					break;
				default:
					idx = 5;
					mList.add(idx, recommend);
					break;
				}
			}else{
				switch (size) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					mList.add(recommend);
					break;
				default:
					idx = 4;
					mList.add(idx, recommend);
					break;
				}
			}
		}
	}

	V2EventRecommendDS recommend;

	@Override
	public JSONObject reconvert() throws JSONException {

		JSONObject toReturn = super.reconvert();
		if (toReturn != null) {

			// Adds news, event_id and list to whatever the base class builds; a null base result
			// is returned without them.
			toReturn.put("news", iNews);
			toReturn.put("event_id", sEvent_Id);

			toReturn.put("list", reconvertJsonArray(mList));
		}
		return toReturn;
	}

	/**
	 * Collects sId of every entry, advertisement and recommendation entries included; an empty
	 * list gives null rather than an empty array.
	 */
	public String[] getEventIds() {

		if (mList != null) {

			int count = mList.size();
			if (0 == count) {

				return null;
			}

			String[] toReturn = new String[count];
			for (int i = 0; i < count; i++) {

				toReturn[i] = mList.get(i).sId;
			}
			return toReturn;
		}
		return null;
	}
}
