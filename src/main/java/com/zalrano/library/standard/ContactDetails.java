/*
 * Represents one conversation with a single contact: the contact's UserSummary plus the messages
 * in list order. Conversion to and from JSON and Parcels goes through the nested types' own code.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactDetails implements Parcelable, JSONObjectConversionable {

	private UserSummary contact_summary;
	private ArrayList<ContactDetail> messages;

	public ContactDetails() {
		this.contact_summary = new UserSummary();
		this.messages = new ArrayList<ContactDetail>();
	}

	/**
	 * Returns the last message in the list, or null when there are none; with messages [a, b, c]
	 * it returns c.
	 */
	public ContactDetail getLeastContact() {
		return messages.size() > 0 ? messages.get(messages.size() - 1) : null;
	}

	@Override
	public String toString() {
		return "ContactDetails[" + contact_summary.getId() + "$"
				+ contact_summary.getDisplayName() + ", size="+messages.size()+"]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order must match the Parcel constructor: the summary first, then the list, which is read
	 * back with the ContactDetail class loader.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(contact_summary, flags);
		dest.writeList(messages);
	}

	public ContactDetails(Parcel src) {
		contact_summary = src.readParcelable(UserSummary.class
				.getClassLoader());
		messages = src.readArrayList(ContactDetail.class.getClassLoader());
	}

	public static final Parcelable.Creator<ContactDetails> CREATOR = new Parcelable.Creator<ContactDetails>() {
		@Override
		public ContactDetails[] newArray(int size) {
			return new ContactDetails[size];
		}

		@Override
		public ContactDetails createFromParcel(Parcel source) {
			return new ContactDetails(source);
		}
	};

	public UserSummary getContactSummary() {
		return contact_summary;
	}

	public ArrayList<ContactDetail> getMessages() {
		return messages;
	}

	public void setContactSummary(UserSummary userSummary) {
		this.contact_summary = userSummary;
	}

	public void setMessages(ArrayList<ContactDetail> messages) {
		this.messages = messages;
	}

	/**
	 * This appends to messages without clearing them, so converting twice into one instance keeps
	 * the earlier messages followed by the new ones. A non-object entry still adds an empty
	 * ContactDetail, because ContactDetail.convert ignores null.
	 */
	@Override
	public void convert(JSONObject json) throws JSONException {
		if (json != null) {
			contact_summary.convert(json.optJSONObject("contact_summary"));
			JSONArray list = json.optJSONArray("messages");
			if (list != null && list.length() > 0) {
				int size = list.length();
				for (int i = 0; i < size; i++) {
					ContactDetail cd = new ContactDetail();
					cd.convert(list.optJSONObject(i));
					messages.add(cd);
				}
			}
		}
	}

	@Override
	public JSONObject reconvert() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("contact_summary", contact_summary.reconvert());
		JSONArray list = new JSONArray();
		for (ContactDetail cd : messages) {
			list.put(cd.reconvert());
		}
		json.put("messages", list);
		return json;
	}

}
