/*
 * A user profile record that can travel between Android components inside a Parcel. writeToParcel
 * and the Parcel constructor must handle the same fields in the same order and with the same
 * types.
 */
package com.zalrano.model.login;

import android.os.Parcel;
import android.os.Parcelable;

public class Version8User implements Parcelable {
	public int id;
	public String nickname;
	public String gender;
	public String avatar;
	public String avatar_large;
	public String avatar_ori;
	public String avatar_tiny;
	public String signature;
	public int fans_count;
	public int followees_count;
	public int photo_count;
	public String birthdate;
	public String py;
	public int follow;
	public int followed;
	public int type;
    public String push;
	public String having_bg_photo;
	public String bg;
	
	/**
	 * Reads each value in exactly the order and type writeToParcel wrote it. Inserting a field in
	 * only one of the two methods shifts every later value.
	 */
	protected Version8User(Parcel in){
		id = in.readInt();
		nickname = in.readString();
		gender = in.readString();
		avatar = in.readString();
		avatar_large = in.readString();
		avatar_ori = in.readString();
		avatar_tiny = in.readString();
		signature = in.readString();
		fans_count = in.readInt();
		followees_count = in.readInt();
		photo_count = in.readInt();
		birthdate = in.readString();
		py = in.readString();
		follow = in.readInt();
		followed = in.readInt();
		type = in.readInt();
		push = in.readString();
		having_bg_photo = in.readString();
		bg = in.readString();
	}

	/**
	 * Leaves every field at its default, 0 or null, so the caller sets whatever it needs.
	 */
	public Version8User (){}
	
	@Override
	public int describeContents() {
		// Returning 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(nickname);
		dest.writeString(gender);
		dest.writeString(avatar);
		dest.writeString(avatar_large);
		dest.writeString(avatar_ori);
		dest.writeString(avatar_tiny);
		dest.writeString(signature);
		dest.writeInt(fans_count);
		dest.writeInt(followees_count);
		dest.writeInt(photo_count);
		dest.writeString(birthdate);
		dest.writeString(py);
		dest.writeInt(follow);
		dest.writeInt(followed);
		dest.writeInt(type);
		dest.writeString(push);
		dest.writeString(having_bg_photo);
		dest.writeString(bg);
	}
	
	/**
	 * Android looks up this static CREATOR to rebuild instances from a Parcel. newArray only
	 * allocates an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<Version8User> CREATOR = new Parcelable.Creator<Version8User>()
	{

		@Override
		public Version8User createFromParcel(Parcel source) {
			return new Version8User(source);
		}

		@Override
		public Version8User[] newArray(int size) {
			return new Version8User[size];
		}
	};
}
