/*
 * Image watermark that adds a source string to the fields WaterMark handles. Every path (parcel,
 * JSON in, JSON out) runs the parent step first and then handles source. Because of that ordering,
 * the parent's fields always precede source in both the parcel and the JSON object.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageWaterMark extends WaterMark{
	private String source;
	
	public String getSource() {
		return source;
	}

	
	@Override
	public String toString() {
		return "Image water mark\n "+super.toString()+"\n\t"+source;
	}
	
	
	
	public ImageWaterMark(){
		super();
	}
	
	/**
	 * The parent reads its fields first; source is read last to mirror writeToParcel.
	 */
	public ImageWaterMark(Parcel in) {
		super(in);
		
		source = in.readString();
		
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		dest.writeString(source);
	}

	@Override
	public void convert(JSONObject data) throws JSONException {
		if(data!=null){
			super.convert(data);
			
			source = data.optString("source");
		}
	}

	@Override
	public JSONObject reconvert() throws JSONException {
		JSONObject object = super.reconvert();
		
		object.put("source", source);
		
		return object;
	}
	
	public static final Parcelable.Creator<ImageWaterMark> CREATOR = new Parcelable.Creator<ImageWaterMark>() {
		
		@Override
		public ImageWaterMark[] newArray(int size) {
			return new ImageWaterMark[size];
		}
		
		@Override
		public ImageWaterMark createFromParcel(Parcel source) {
			return new ImageWaterMark(source);
		}
	};
}
