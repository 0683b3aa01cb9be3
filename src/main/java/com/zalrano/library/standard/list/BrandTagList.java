/*
 * Converts a JSON object's "lists" array into BrandTag objects and back, and carries the same list
 * through a Parcel. convert() fills the list from JSON and reconvert() rebuilds the "lists" array
 * from it, so the two are meant as a round trip. The parcel form differs: writeToParcel hands the
 * list to Parcel.writeList and the constructor reads it back through readParcel, using this
 * class's class loader.
 */
package com.zalrano.library.standard.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;
import com.zalrano.library.standard.BrandTag;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandTagList implements JSONObjectConversionable, Parcelable,Serializable {
	
	public static final Creator<BrandTagList> CREATOR = new Creator<BrandTagList>() {
		
		public BrandTagList createFromParcel(Parcel source) {
			return new BrandTagList(source);
		}

		public BrandTagList[] newArray(int size) {
			return new BrandTagList[size];
		}
	};

	private static final long serialVersionUID = 698675135531106152L;
	/**
	 * Starts empty; setList and readParcel replace the reference instead of copying into it.
	 */
	private ArrayList<BrandTag> list = new ArrayList<BrandTag>();

	public BrandTagList() {

	}
	public BrandTagList(Parcel source) {
		readParcel(source);
	}
	public int describeContents() {

		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		// Must stay in step with readParcel, which reads exactly this one list and nothing else.
		dest.writeList(getList());
	}	
	protected void readParcel(Parcel source) {
		setList(source.readArrayList(BrandTagList.class.getClassLoader()));
	}
	@Override
	public void convert(JSONObject jsonObject) throws JSONException {
		
		// With no "lists" key the call returns and the existing tags are kept.
		if(jsonObject.has("lists")){

			if(list != null){
				list.clear();
			}
			
			// getJSONArray and getJSONObject throw JSONException when "lists" is not an array or
			// an element is not an object, so a bad element stops the loop with the list partly
			// refilled.
			JSONArray array = jsonObject.getJSONArray("lists");
			int size = array.length();
			
			for(int i = 0; i < size; i++){
				
				BrandTag tag = new BrandTag();
				tag.convert(array.getJSONObject(i));

				list.add(tag);
			}
			
		}else{
			return;
		}
		
	}
	@Override
	public JSONObject reconvert() throws JSONException {
		JSONObject object = new JSONObject();
		JSONArray array = new JSONArray();
		
		int size = getList().size();
		
		for(int i = 0; i < size;i++){
			BrandTag tag = getList().get(i);
			JSONObject childObject = tag.reconvert();
			array.put(childObject);
		}
		object.put("lists", array);
		return object;
	}
	
	public ArrayList<BrandTag> getList() {
		return list;
	}
	public void setList(ArrayList<BrandTag> list) {
		this.list = list;
	}

}
