/*
 * Base for Parcelable data in which the Parcel constructor hands off to the abstract
 * readFromParcel and the abstract writeToParcel handles output; describeContents always reports 0.
 */
package com.zalrano.data;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ParcelConversionable implements Parcelable {

	public static final int BOOLEAN_FALSE = 0;
	public static final int BOOLEAN_TRUE = 1;

	public ParcelConversionable() {

	}

	public ParcelConversionable(Parcel source) {
		readFromParcel(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	abstract public void writeToParcel(Parcel dest, int flags);

	abstract public void readFromParcel(Parcel src) ;

}
