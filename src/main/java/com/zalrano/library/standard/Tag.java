/*
 * Holds one named tag list: a type string, a sort order, an id and an ordered list of tag strings.
 * convert fills it from a JSON object and reconvert writes the same four keys back. The Parcel
 * constructor and writeToParcel move it field by field in one fixed order. getTagType maps the
 * type string onto the list constants of Tags, and the add and delete methods edit the list in
 * place.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tag
implements Parcelable {
    
	/**
	 * Raw type key such as "user_tag_list"; getTagType turns it into a Tags constant.
	 */
	private String tag_type;                 
	private int    order;                    
	/**
	 * Left null by the two-argument constructor until convert or setId assigns it.
	 */
	private String id;                    
	
	private ArrayList<String>    tag_list         
		= new ArrayList<String>();       
    
    public Tag(String ttl, int od) {
    	this.tag_type = ttl;
    	this.order = od;
    }
    
    public int size() {
    	return this.tag_list.size();
    }
    
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	sb.append(this.tag_type).append(" ").append(this.order)
    	.append(" ").append(this.tag_list);
    	return sb.toString();
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order id, type, order, list must match the Parcel constructor exactly.
		dest.writeString(this.id);
		dest.writeString(this.tag_type);
		dest.writeInt(this.order);
		dest.writeList(this.tag_list);
	}
	
	public Tag(Parcel source) {
		this.id = source.readString();
		this.tag_type = source.readString();
		this.order = source.readInt();
		// Replaces the list created at the field, so the list read here is the one later edits act
		// on.
		this.tag_list = source.readArrayList(Tag.class.getClassLoader());
	}
	
	 public final static Creator<Tag> CREATOR = new Creator<Tag>() {
		 @Override
		 public Tag[] newArray(int size) {
			 return new Tag[size];
		 }
		 @Override
		 public Tag createFromParcel(Parcel source) {
			 return new Tag(source);
		 }
	 };
	 
	 /** 
	  * 解析
	  *  store 处理store返回格式
	  **/
	 public void convert(JSONObject jo, boolean store)
	 throws JSONException {
		 if (jo != null) {
			 JSONArray ca = null;
		     this.id       = jo.optString("id");
			 this.order    = jo.optInt("order");
			 this.tag_type = jo.optString("tag_type");
			 
			 // With store true the current tag_list is kept and only id, order and type are
			 // updated.
			 if (!store) {
				 ca = jo.optJSONArray("tag_list");
				 this.setTagList(ca);
			 }
		 }
	 }
	 
	 /***
	  * 序列化
	  **/
	 public JSONObject reconvert()
	 throws JSONException {
		 JSONObject jo = new JSONObject();
		 
		 jo.put("id", this.id);
		 jo.put("order", this.order);
		 jo.put("tag_type", this.tag_type);
		 jo.put("tag_list", this.getTagList());
		 
		 return jo;
	 }
	 
	public String getId(){
		return id;
	}
	
	public int getOrder(){
		return order;
	}
	
	/**
	 * Unknown type strings fall through to 0, the same value an empty or activity type gives.
	 */
	public int getTagType(){

		int tagType=0;

		if(TextUtils.isEmpty(tag_type)){
			return 0;
		}
		
		if(tag_type.compareTo(KEY_TAG_TYPE_ACTIVITY)==0){
			tagType=0;

		}else if(tag_type.compareTo(KEY_TAG_TYPE_USER)==0){
			tagType=Tags.USER_TAG_LIST;

		}else if(tag_type.compareTo(KEY_TAG_TYPE_SYSTEM)==0){
			tagType=Tags.SYSTEM_TAG_LIST;

		}else if(tag_type.compareTo(KEY_TAG_TYPE_HOT)==0){
			tagType=Tags.HOT_TAG_LIST;
		}
		
		return tagType;
	}
	
	public JSONArray getTagList(){

		// Builds a fresh array on each call, so edits to it do not reach tag_list.
		JSONArray ca = new JSONArray();
		for(String string : this.tag_list){
			ca.put(string);
		}

		return ca;
	}
	
	public ArrayList<String> getUserTagList(){
		// Returns the backing list itself, so changes made by the caller show up here.
		return this.tag_list;
	}
	
	public void setId(String id){
		this.id = id;
	}

	public void setOrder(int order){
		this.order = order;
	}

	public void setTag_type(String value){
		tag_type = value;
	}
	
	/** 
	 * 设置标签列表
	 **/
	public void setTagList(JSONArray ca) {
		// Cleared first, so a null or empty array leaves the tag empty rather than unchanged.
		this.tag_list.clear();
		if (ca == null || ca.length() <= 0) {
			return;
		}
		
		int len = ca.length();
		for (int i=0; i<len; i++) {
			// optString turns non-string entries into their text form.
			this.tag_list.add(ca.optString(i));
		}
	}
	
	/** 删除第一个匹配的标签 **/
	public boolean deleteUserTag(String value) {
		boolean ret = false;
		int len = this.tag_list.size();
		for(int i=0; i<len; i++) {
			// Only the first equal entry is removed; a null value would make compareTo throw,
			// which Tags.deleteUserTag avoids by rejecting empty input.
			if (this.tag_list.get(i).compareTo(value) == 0) {
				this.tag_list.remove(i);
				ret = true;
				break;
			}
		}
		
		return ret;
	}
	
	/** 添加标签 **/
	public void addUserTag(String value) {
		this.tag_list.add(value);
	}
	
	private static final String KEY_TAG_TYPE_ACTIVITY="activity_tag_list";
	private static final String KEY_TAG_TYPE_USER="user_tag_list";
	private static final String KEY_TAG_TYPE_SYSTEM="system_tag_list";
	private static final String KEY_TAG_TYPE_HOT="hottest_tag_list";
}
