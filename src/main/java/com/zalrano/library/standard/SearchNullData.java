/*
 * A FollowBean that also carries a search string. getData hands out one shared static instance and
 * overwrites its search text on each call. The parcel form writes the parent's fields first, then
 * the search string.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.sql.expand.FollowBean;

public class SearchNullData extends FollowBean{
	private static SearchNullData mDataInstance;
	
	private String sSearchValue;
	private static final String TAG = SearchNullData.class.getSimpleName();
	
	public SearchNullData(){}
	
	/**
	 * The parent reads its fields first, then the search string, mirroring writeToParcel.
	 */
	public SearchNullData(Parcel in) {
		super(in);
		setSearchValue(in.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(sSearchValue);
	}
	
	public static final Parcelable.Creator<SearchNullData> CREATOR=new Parcelable.Creator<SearchNullData>() {

		@Override
		public SearchNullData createFromParcel(Parcel in) {
			return new SearchNullData(in);
		}

		@Override
		public SearchNullData[] newArray(int size) {
			return new SearchNullData[size];
		}
	};
	
	
	
	/**
	 * Every call returns the same object, so a caller that kept an earlier result sees the newest
	 * search text.
	 */
	public static SearchNullData getData(String searchValue){
		if (null == mDataInstance){
			mDataInstance = new SearchNullData();
		}
		mDataInstance.setSearchValue(searchValue);
		
		return mDataInstance;
	}

	/**
	 * A null value is reported as an empty string.
	 */
	public String getSearchValue() {
		return null == sSearchValue ? "" : sSearchValue;
	}

	public void setSearchValue(String sMovePicName) {
		this.sSearchValue = sMovePicName;
	}

	
}
