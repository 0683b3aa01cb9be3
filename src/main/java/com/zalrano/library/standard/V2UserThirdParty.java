/*
 * Holds one third-party friend's ids, account, nick, avatar, link, star type, and follow and
 * invite flags. It is built either from server JSON or from a Parcel. The Parcel order differs
 * from the JSON key order, so writeToParcel and the Parcel constructor must be kept in step.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A friend on a third-party network (Sina, QQ …) who is not a user here: shown with the invite button.
 */
public class V2UserThirdParty implements Parcelable {

	public interface KEY {
		String USER_ID = "user_id";
		String PID = "pid";
		String ACCOUNT = "account";
		String NICK = "nick";
		String AVATAR = "avatar";
		String THIRD_LINK = "third_link";
		String STAR_TYPE = "star_type";
		String IS_FOLLOW = "is_follow";
		String HAS_INVITED = "has_invited";
	}

	/**
	 * The user id, star type and follow flag are private: the first two have only getters and the
	 * follow flag only a setter, while the other fields are public.
	 */
	private String sUserId;
	private String sStarType;
	private boolean bIsFollowed;
	public String sPid;
	public String sAccount;
	public String sNick;
	public String sAvatar;
	public String sThirdLink;
	public boolean bHasInvited;

	public V2UserThirdParty(JSONObject json) {
		// A null json leaves null strings and false flags; otherwise missing keys give empty
		// strings and false.
		if (json != null) {
			sUserId = json.optString(KEY.USER_ID);
			sPid = json.optString(KEY.PID);
			sAccount = json.optString(KEY.ACCOUNT);
			sNick = json.optString(KEY.NICK);
			sAvatar = json.optString(KEY.AVATAR);
			sThirdLink = json.optString(KEY.THIRD_LINK);
			sStarType = json.optString(KEY.STAR_TYPE);
			bIsFollowed = json.optBoolean(KEY.IS_FOLLOW);
			bHasInvited = json.optBoolean(KEY.HAS_INVITED);
		}
	}

	public V2UserThirdParty(Parcel source) {
		sUserId = source.readString();
		sStarType = source.readString();
		sPid = source.readString();
		sAccount = source.readString();
		sNick = source.readString();
		sAvatar = source.readString();
		sThirdLink = source.readString();
		// Flags travel as ints, and any non-zero value reads back as true, matching the 1 or 0
		// that writeToParcel writes.
		bIsFollowed = source.readInt() != 0;
		bHasInvited = source.readInt() != 0;
	}

	public String getId() {
		return sUserId;
	}

	public String getStarType() {
		return sStarType;
	}

	public void setIsFollowed(boolean isFollowed) {
		bIsFollowed = isFollowed;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is user id, star type, pid, account, nick, avatar, link, then the two flags;
		// the Parcel constructor reads exactly this order.
		dest.writeString(sUserId);
		dest.writeString(sStarType);
		dest.writeString(sPid);
		dest.writeString(sAccount);
		dest.writeString(sNick);
		dest.writeString(sAvatar);
		dest.writeString(sThirdLink);
		dest.writeInt(bIsFollowed ? 1 : 0);
		dest.writeInt(bHasInvited ? 1 : 0);
	}

	public static final Parcelable.Creator<V2UserThirdParty> CREATOR = new Parcelable.Creator<V2UserThirdParty>() {

		@Override
		public V2UserThirdParty createFromParcel(Parcel source) {
			return new V2UserThirdParty(source);
		}

		@Override
		public V2UserThirdParty[] newArray(int size) {
			return new V2UserThirdParty[size];
		}
	};
}
