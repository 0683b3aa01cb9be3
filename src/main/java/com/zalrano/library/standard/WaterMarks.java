/*
 * Holds an ordered list of text and image watermarks, built from and written back to a JSON object
 * whose "watermark" array carries one object per mark. Parceling does not write fields one by one:
 * writeToParcel stores the whole reconvert() result as one JSON string, and the parcel constructor
 * parses that string back through convert(). Any failure on either side is printed and swallowed,
 * so an unreadable parcel gives an empty list rather than an exception.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class WaterMarks implements Parcelable ,JSONObjectConversionable{

	public static final Creator<WaterMarks> CREATOR = new Creator<WaterMarks>() {
		public WaterMarks[] newArray(int size) {
			return new WaterMarks[size];
		}
		public WaterMarks createFromParcel(android.os.Parcel source) {
			return new WaterMarks(source);
		};
	};
	
	/**
	 * Mutable and handed out directly by getArrayWaterMark(), so callers' changes show up in later
	 * reconvert() and parceling.
	 */
	private ArrayList<WaterMark> list = new ArrayList<WaterMark>();
	
	public WaterMarks(){}
	public WaterMarks(android.os.Parcel source) {
		String json = source.readString();
		try {
			JSONObject jsonObj = new JSONObject(json);
			// Runs the same path as JSON loading, so the parcel round trip keeps only what
			// reconvert() emits.
			convert(jsonObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public ArrayList<WaterMark> getArrayWaterMark(){
		return list;
	}
	
	/**
	 * True as soon as one TextWaterMark has canedit equal to 1; image marks never count.
	 */
	public boolean hasEditable(){
		if( list != null ){
			for( WaterMark wm : list ){
				if( wm instanceof TextWaterMark && ((TextWaterMark)wm).getCanedit() == 1 ){
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		try {
			dest.writeString(reconvert().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void convert(JSONObject jsonObj) throws JSONException {
		if( jsonObj != null ){
			final JSONArray ar = jsonObj.optJSONArray("watermark");
			if( ar != null ){
				// The list is cleared only when a "watermark" array exists; without one the
				// current marks stay.
				list.clear();
				final int len = ar.length();
				for( int i = 0; i < len; i++ ){
					final JSONObject childJsonObj = ar.optJSONObject(i);
					// Only the exact type "image" builds an ImageWaterMark; any other or absent
					// type falls through to TextWaterMark.
					if ( childJsonObj.optString("type").equals("image")) {
						ImageWaterMark imageWM = new ImageWaterMark();
						imageWM.convert(childJsonObj);
						list.add(imageWM);
					}else{
						TextWaterMark processWM = new TextWaterMark();
						processWM.convert(childJsonObj);
						list.add(processWM);
					}
				}
			}
		}
	}
	
	@Override
	public JSONObject reconvert() throws JSONException {
		final JSONObject jsonObj = new JSONObject();
		final JSONArray array = new JSONArray();
		// Marks that are neither text nor image are skipped; an empty list still writes an empty
		// "watermark" array.
		for( WaterMark wm : list ){	
			if( wm instanceof TextWaterMark ){
				TextWaterMark _wm = (TextWaterMark)wm;
				array.put(_wm.reconvert());
			}else if(wm instanceof ImageWaterMark){
				ImageWaterMark _wm = (ImageWaterMark)wm;
				array.put(_wm.reconvert());
			}
		}
		jsonObj.put("watermark", array);
		return jsonObj;
	}

}
