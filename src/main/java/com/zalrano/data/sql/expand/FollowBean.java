/*
 * Holds one followed account, either from the app's own service or from a Sina or QQ contact list,
 * and carries it between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must read and write the same fields in the same order. Booleans travel as their
 * string form and the network type as its enum name. A null type is treated as ZALRANO throughout.
 */
package com.zalrano.data.sql.expand;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class FollowBean implements Parcelable {

	public static enum NTYPE {
		ALL, ZALRANO, SINA, QQ
	}

	private String mid;
	private String uid;
	private String displayName;// gypsii则是tuding昵称，否则是微博或者是qq昵称
	private String tag;
	private String gender;
	private boolean isZalranoVip;
	private boolean isOrganization;
	private boolean isSuperStar;
	/**
	 * Starts at -1 when no count is set; FollowBeanConvertAdapter only stores values above zero.
	 */
	private int fansNum = -1;
	private String thumbnailUrl;

	private NTYPE ntype;
	private String account;// 微博或者是qq账号
	/**
	 * Public, and also reachable through getStarType and setStarType; the field, not the setter,
	 * is what gets parcelled.
	 */
	public String sStarType;

	public FollowBean() {

	}

	/**
	 * Read order must match writeToParcel exactly, or every later field shifts. Boolean.valueOf
	 * gives true only for the text "true", ignoring case, and false for anything else, including
	 * null.
	 */
	public FollowBean(Parcel parcel) {
		mid = parcel.readString();
		uid = parcel.readString();
		displayName = parcel.readString();
		tag = parcel.readString();
		gender = parcel.readString();
		isZalranoVip = Boolean.valueOf(parcel.readString());
		isOrganization = Boolean.valueOf(parcel.readString());
		fansNum = parcel.readInt();
		thumbnailUrl = parcel.readString();
		isSuperStar = Boolean.valueOf(parcel.readString());
		// valueOf throws on a name that is not a constant; writeToParcel always writes a valid
		// name.
		ntype = NTYPE.valueOf(parcel.readString());
		account = parcel.readString();
		sStarType = parcel.readString();
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * Upper-cases only ASCII a to z by subtracting 32; for example, tag "zhang" gives 'Z' (122 -
	 * 32 = 90). An empty tag, an uppercase letter, a digit or a non-ASCII character gives '#'.
	 */
	public char getDisplayNameFirstChar() {
		if (TextUtils.isEmpty(this.tag)) {
			return '#';
		} else {
			char t = tag.charAt(0);
			if (t >= 'a' && t <= 'z') {
				return (char) (t - 32);
			}
			return '#';
		}
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public boolean isZalranoVip() {
		return isZalranoVip;
	}

	public void setZalranoVip(boolean isZalranoVip) {
		this.isZalranoVip = isZalranoVip;
	}

	public boolean isOrganization() {
		return isOrganization;
	}

	public void setOrganization(boolean isOrganization) {
		this.isOrganization = isOrganization;
	}

	public int getFansNum() {
		return fansNum;
	}

	public void setFansNum(int fansNum) {
		this.fansNum = fansNum;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public boolean isSuperStar() {
		return this.isSuperStar;
	}

	public void setStarType(String star) {
		sStarType = star;
	}
	
	public String getStarType() {
		return sStarType;
	}
	
	public void setSuperStar(boolean isSuperStar) {
		this.isSuperStar = isSuperStar;
	}

	public NTYPE getNtype() {
		// A null ntype reads as ZALRANO, so callers and the parcel never see null.
		return ntype == null ? NTYPE.ZALRANO : ntype;
	}

	public void setNtype(NTYPE ntype) {
		this.ntype = ntype;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * Not written to the parcel, so a copy rebuilt from a parcel has 0 here.
	 */
	public int sequence;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mid);
		dest.writeString(uid);
		dest.writeString(displayName);
		dest.writeString(tag);
		dest.writeString(gender);
		dest.writeString(String.valueOf(isZalranoVip));
		dest.writeString(String.valueOf(isOrganization));
		dest.writeInt(fansNum);
		dest.writeString(thumbnailUrl);
		dest.writeString(String.valueOf(isSuperStar));
		// Uses getNtype rather than the field, so a null type is sent as ZALRANO and valueOf in
		// the Parcel constructor can read it back.
		dest.writeString(getNtype().name());
		dest.writeString(account);
		dest.writeString(sStarType);
	}

	/**
	 * Android finds this static field by name to rebuild FollowBean objects and arrays from a
	 * parcel.
	 */
	public static final Parcelable.Creator<FollowBean> CREATOR = new Creator<FollowBean>() {

		@Override
		public FollowBean[] newArray(int size) {
			return new FollowBean[size];
		}

		@Override
		public FollowBean createFromParcel(Parcel source) {
			FollowBean follow = new FollowBean(source);

			return follow;
		}

	};

}
