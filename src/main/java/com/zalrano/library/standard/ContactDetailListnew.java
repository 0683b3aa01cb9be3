/*
 * Represents one page of conversations: the user's own summary, a since_id cursor, a total count,
 * a has-next-page flag and a list of ContactDetails. Each ContactDetails holds one contact and
 * that contact's messages. Conversion to and from JSON and Parcels hands each nested UserSummary
 * and ContactDetails to its own convert, reconvert and Parcelable code.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactDetailListnew implements Parcelable,
		JSONObjectConversionable {

	private UserSummary my_summary;
	private String since_id;
	private int total;
	private boolean havenextpage;
	private ArrayList<ContactDetails> list;

	/**
	 * Both nested objects are created here because convert and reconvert call into them without
	 * null checks.
	 */
	public ContactDetailListnew() {
		this.my_summary = new UserSummary();
		this.list = new ArrayList<ContactDetails>();
	}

	@Override
	public String toString() {
		return "ContactDetailListnew[since_id" + since_id + ",total" + total
				+ "," + havenextpage + ", size=" + list.size() + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order must match the Parcel constructor. writeList writes each ContactDetails as a
	 * Parcelable value, and readArrayList rebuilds them with the ContactDetails class loader.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(since_id);
		dest.writeInt(total);
		dest.writeInt(havenextpage ? 1 : 0);
		dest.writeParcelable(my_summary, flags);
		dest.writeList(list);
	}

	public ContactDetailListnew(Parcel src) {
		since_id = src.readString();
		total = src.readInt();
		havenextpage = src.readInt() != 0;
		my_summary = src.readParcelable(UserSummary.class.getClassLoader());
		list = src.readArrayList(ContactDetails.class.getClassLoader());
	}

	public static final Parcelable.Creator<ContactDetailListnew> CREATOR = new Parcelable.Creator<ContactDetailListnew>() {
		@Override
		public ContactDetailListnew[] newArray(int size) {
			return new ContactDetailListnew[size];
		}

		@Override
		public ContactDetailListnew createFromParcel(Parcel source) {
			return new ContactDetailListnew(source);
		}
	};

	public UserSummary getMySummary() {
		return my_summary;
	}

	public String getSince_id() {
		return since_id;
	}

	public int getTotal() {
		return total;
	}

	public boolean isHavenextpage() {
		return havenextpage;
	}

	public ArrayList<ContactDetails> getList() {
		return list;
	}

	public void setMy_summary(UserSummary my_summary) {
		this.my_summary = my_summary;
	}

	public void setSince_id(String since_id) {
		this.since_id = since_id;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setHavenextpage(boolean havenextpage) {
		this.havenextpage = havenextpage;
	}

	public void setList(ArrayList<ContactDetails> list) {
		this.list = list;
	}

	/**
	 * Replaces the page. The list is cleared first, so a second response does not keep the
	 * previous page's entries. Missing scalar keys give "", 0 and false.
	 */
	@Override
	public void convert(JSONObject json) throws JSONException {
		if (json != null) {
			this.since_id = json.optString("since_id");
			this.total = json.optInt("total");
			this.havenextpage = json.optBoolean("havenextpage");
			this.my_summary.convert(json.optJSONObject("my_summary"));
			JSONArray array = json.optJSONArray("list");
			list.clear();
			if (array != null && array.length() > 0) {
				int len = array.length();
				for (int i = 0; i < len; i++) {
					ContactDetails cds = new ContactDetails();
					// optJSONObject returns null for a non-object entry. ContactDetails.convert
					// then does nothing and an empty ContactDetails is still added, so the list
					// size always equals the array length.
					cds.convert(array.optJSONObject(i));
					list.add(cds);
				}
			}
		}
	}

	/**
	 * Does the reverse of convert, writing the list as an array of each entry's reconvert output
	 * in list order.
	 */
	@Override
	public JSONObject reconvert() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("since_id", since_id);
		json.put("total", total);
		json.put("havenextpage", havenextpage);
		json.put("my_summary", my_summary.reconvert());
		JSONArray array = new JSONArray();
		for (ContactDetails cds : list) {
			array.put(cds.reconvert());
		}
		json.put("list", array);
		return json;
	}

}
