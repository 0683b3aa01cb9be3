/*
 * A location pair made of a description and a map URL. It maps to and from JSON under the keys
 * "locdesc" and "mapUrl". It is parcelled as two strings in that same order.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;

import org.json.JSONException;
import org.json.JSONObject;

public class MapPoint implements Parcelable, JSONObjectConversionable{
	private String locdesc;
	private String mapUrl;
	
	public String getLocdesc() {
		return locdesc;
	}
	public void setLocdesc(String locdesc) {
		this.locdesc = locdesc;
	}
	public String getMapUrl() {
		return mapUrl;
	}
	public void setMapUrl(String mapUrl) {
		this.mapUrl = mapUrl;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public MapPoint(){}
	
	public MapPoint(Parcel in) {
		locdesc = in.readString();
		mapUrl = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(locdesc);
		dest.writeString(mapUrl);
	}
	
	public static final Parcelable.Creator<MapPoint> CREATOR = new Parcelable.Creator<MapPoint>() {

		@Override
		public MapPoint[] newArray(int size) {
			
			return new MapPoint[size];
		}
		
		@Override
		public MapPoint createFromParcel(Parcel source) {
			
			return new MapPoint(source);
		}
	};
	@Override
	public void convert(JSONObject data) throws JSONException {
		if(data!=null){
			locdesc = data.optString("locdesc");
			mapUrl = data.optString("mapUrl");
		}
	}
	@Override
	public JSONObject reconvert() throws JSONException {
		JSONObject data = new JSONObject();
		data.put("locdesc", locdesc);
		data.put("mapUrl", mapUrl);
		
		return data;
	}

}
