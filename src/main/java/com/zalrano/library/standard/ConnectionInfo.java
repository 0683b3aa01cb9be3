/*
 * Stores one linked account as a platform type and a link, convertible to and from JSON and
 * writable to a Parcel. convert ignores a null object, and the Parcel constructor reads the fields
 * in the order writeToParcel writes them, so a parcelled copy reads back unchanged.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One linked third-party account of a user: the platform's English name (ntype, as in
 * ThirdSNS.toString()) and the link to the user's page there.
 */
public class ConnectionInfo implements JSONObjectConversionable, Parcelable, Serializable {

	/**
	 * A fixed serialVersionUID, so Java serialization checks this value instead of one computed
	 * from the class's shape.
	 */
	private static final long serialVersionUID = -2411954160387442351L;

	public interface KEY {
		public static final String NTYPE = "ntype";
		public static final String THIRD_LINK = "third_link";
	}

	public static final Creator<ConnectionInfo> CREATOR = new Creator<ConnectionInfo>() {
		public ConnectionInfo createFromParcel(Parcel source) {
			return new ConnectionInfo(source);
		}

		public ConnectionInfo[] newArray(int size) {
			return new ConnectionInfo[size];
		}
	};

	private String ntype;
	private String thirdLink;

	public ConnectionInfo() {
	}

	public ConnectionInfo(Parcel source) {
		ntype = source.readString();
		thirdLink = source.readString();
	}

	public String getNtype() {
		return ntype;
	}

	public String getThirdLink() {
		return thirdLink;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Written ntype first, then the link, which is the order the Parcel constructor reads.
		dest.writeString(ntype);
		dest.writeString(thirdLink);
	}

	@Override
	public void convert(JSONObject jsonObject) throws JSONException {
		// A null object returns early and leaves both fields as they were.
		if (jsonObject == null) {
			return;
		}
		ntype = jsonObject.optString(KEY.NTYPE);
		// Missing keys become empty strings.
		thirdLink = jsonObject.optString(KEY.THIRD_LINK);
	}

	@Override
	public JSONObject reconvert() throws JSONException {
		JSONObject object = new JSONObject();
		// A null field is left out of the JSON, since put with null removes the key.
		object.put(KEY.NTYPE, ntype);
		object.put(KEY.THIRD_LINK, thirdLink);
		return object;
	}
}
