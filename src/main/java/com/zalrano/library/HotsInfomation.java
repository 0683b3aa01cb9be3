/*
 * Holds a user summary parsed from JSON, together with a list of Thumb entries built from the
 * "hot_place" array. Scalar values keep the string form that optString returns. clone is shallow,
 * so a clone and its original share the same thumb list.
 */
package com.zalrano.library;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotsInfomation implements Serializable, Cloneable{
	
	private static final long serialVersionUID = 2801341700491530734L;

	public  String thumbNail;
	
	public  String user_id;
	
	public  String display_name;
	
	public  String gender;
	
	public  String is_online;
	
	public  String age;

	public  boolean is_vip;

	public  String place_count;

	public  String fan_count;

	public  boolean isfollow;
	
	/**
	 * Created non-null so doPicture can append at once; it stays empty when the JSON has no usable
	 * array.
	 */
	public ArrayList<Thumb> thumb = new ArrayList<Thumb>();
	
	public boolean is_organization;
	
	public String pinyin_display_name;
	
	public boolean isSuperStar;
	
	public HotsInfomation(JSONObject js)
	{
		if(js!=null)
		{
			this.thumbNail = js.optString("thumbnail_url");
			this.user_id = js.optString("user_id");
			this.display_name=js.optString("display_name");
			this.gender=js.optString("gender");
			this.is_online=js.optString("is_online");
			this.age=js.optString("age");
			this.is_vip=js.optBoolean("is_vip");
			this.place_count=js.optString("place_count");
			this.fan_count=js.optString("fan_count");
			this.isfollow=js.optBoolean("is_follow");
			//图片数组
			JSONArray jarray = js.optJSONArray("hot_place");
			this.is_organization = js.optBoolean( "is_organization" );
			this.pinyin_display_name = js.optString( "display_name_pinyin" );
			this.isSuperStar = js.optBoolean( "is_super_star" );
			// Runs after the scalar fields are set and only adds to thumb.
			doPicture(jarray);
			
		}
	}
	
	private void doPicture(JSONArray jarray)
	{
		// A null or empty array adds nothing. A non-object element throws JSONException, which is
		// logged and skipped, so the later elements are still parsed.
		if(jarray != null && jarray.length()>0)
		{
			for( int i = 0;i < jarray.length();i++ )
			{
				try
				{
					thumb.add( new Thumb(jarray.getJSONObject(i)) );
				}
				catch( JSONException e )
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public HotsInfomation clone()
	{
		HotsInfomation o =null;
		try
		{
			// The copy points at the same thumb ArrayList, so adding a Thumb through either object
			// shows up in both.
			o = (HotsInfomation) super.clone();
		}
		catch( CloneNotSupportedException e )
		{
			e.printStackTrace();
		}
		return o;
	}

}
