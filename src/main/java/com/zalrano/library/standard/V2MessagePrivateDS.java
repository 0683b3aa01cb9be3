/*
 * Carries one row of a private conversation: a contact summary, the last message's text and time,
 * and the unread count. It can be built from server JSON, written back to JSON under the same
 * keys, and sent through a Parcel, where the contact travels as a nested Parcelable.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the private message list: the contact, the last message and the unread count.
 */
public class V2MessagePrivateDS implements Parcelable {

	public interface KEY {
		public static final String CONTACT_SUMMARY = "contact_summary";
		public static final String CONTENT = "content";
		public static final String CREATE_TIME = "create_time";
		public static final String UNREAD_COUNT = "unread_count";
	}

	/**
	 * Starts as an empty UserSummary, so the JSON constructor and reconvert always have an object
	 * to work on; the Parcel constructor replaces it.
	 */
	public UserSummary mContactSummary = new UserSummary();
	public String sContent;
	public String sLastTime;
	public int iUnreadCount;

	public V2MessagePrivateDS() {
	}

	public V2MessagePrivateDS(JSONObject json) {
		// A null json leaves the defaults: an empty contact, null texts and a count of 0.
		if (json != null) {
			mContactSummary.convert(json.optJSONObject(KEY.CONTACT_SUMMARY));
			sContent = json.optString(KEY.CONTENT);
			// "create_time" is kept as sLastTime; a missing unread_count becomes 0.
			sLastTime = json.optString(KEY.CREATE_TIME);
			iUnreadCount = json.optInt(KEY.UNREAD_COUNT);
		}
	}

	public JSONObject reconvert() throws JSONException {
		JSONObject json = new JSONObject();
		// The contact is written as its own nested JSON object, the same shape the JSON
		// constructor reads.
		json.put(KEY.CONTACT_SUMMARY, mContactSummary.reconvert());
		json.put(KEY.CONTENT, sContent);
		json.put(KEY.CREATE_TIME, sLastTime);
		json.put(KEY.UNREAD_COUNT, iUnreadCount);
		return json;
	}

	public V2MessagePrivateDS(Parcel source) {
		// Needs UserSummary's class loader to rebuild the contact; the reads follow
		// writeToParcel's order: contact, content, time, count.
		mContactSummary = source.readParcelable(UserSummary.class.getClassLoader());
		sContent = source.readString();
		sLastTime = source.readString();
		iUnreadCount = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mContactSummary, flags);
		dest.writeString(sContent);
		dest.writeString(sLastTime);
		dest.writeInt(iUnreadCount);
	}

	public static final Parcelable.Creator<V2MessagePrivateDS> CREATOR = new Parcelable.Creator<V2MessagePrivateDS>() {

		@Override
		public V2MessagePrivateDS[] newArray(int size) {
			return new V2MessagePrivateDS[size];
		}

		@Override
		public V2MessagePrivateDS createFromParcel(Parcel source) {
			return new V2MessagePrivateDS(source);
		}
	};
}
