/*
 * Groups four Tag lists (activity, user, system and hot) under the int constants 0 to 3, which
 * getTag, both setTag methods and the parcel code use to pick a list. convert reads a JSON "tags"
 * array, routes each entry to the list whose tag_type matches, then reorders tagIndex by each
 * list's order value. nextTag and nextTagType read the lists through that array, so position 0
 * yields the list with the lowest order. tagIndex is static, so every Tags instance and every
 * unparceled copy reads and writes the same array.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tags
implements Parcelable {
	public static final int ACTIVITY_TAG_LIST = 0;
	public static final int USER_TAG_LIST = 1;
	public static final int SYSTEM_TAG_LIST = 2;
	public static final int HOT_TAG_LIST = 3;
	/** 有多少个Tag **/
	public static final int TAGS_SIZE = 4;
	
	/**
	 * Maps a display position to a list constant; it is static, so it is shared by all instances
	 * and overwritten by convert and by the Parcel constructor.
	 */
	private static int[] tagIndex = new int[4];

	static {
		tagIndex[1]=USER_TAG_LIST;
		tagIndex[2]=SYSTEM_TAG_LIST;
		tagIndex[3]=HOT_TAG_LIST;
	}
	
    private Tag activity_tag_list;
    private Tag user_tag_list;
    private Tag system_tag_list;
    private Tag hot_tag_list;
    
    public Tags() {
    	// Default orders 1 to 4 follow the constant order until convert replaces them.
    	this.activity_tag_list = new Tag(this.KEY_TAG_TYPE_ACTIVITY, 1);
    	this.user_tag_list = new Tag(this.KEY_TAG_TYPE_USER, 2);
    	this.system_tag_list = new Tag(this.KEY_TAG_TYPE_SYSTEM, 3);
    	this.hot_tag_list = new Tag(this.KEY_TAG_TYPE_HOT, 4);
    }
    
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	
    	sb.append(this.activity_tag_list.toString()).append("|")
    	  .append(this.user_tag_list.toString()).append("|")
    	  .append(this.system_tag_list.toString()).append("\n");
    	
    	sb.append(this.tagIndex[0]).append("\n")
    	  .append(this.tagIndex[1]).append("\n")
    	  .append(this.tagIndex[2]).append("\n")
    	  .append(this.tagIndex[3]);
    	
    	return sb.toString();
    }
    
    /**
     * Total number of tag strings across the four lists.
     */
    public int size() {
    	return this.activity_tag_list.size()
    	     + this.user_tag_list.size()
    	     + this.system_tag_list.size()
    	     + this.hot_tag_list.size();
    }

	/**
	 * 初始化
	 */
	public void init(JSONArray userArray, JSONArray activity, JSONArray system, JSONArray hotTags) {
		// Each call replaces the matching list's contents, and a null array clears that list.
		this.user_tag_list.setTagList(userArray);
		this.activity_tag_list.setTagList(activity);
		this.system_tag_list.setTagList(system);
		this.hot_tag_list.setTagList(hotTags);

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Four lists are written, then four index values; the Parcel constructor reads them back
		// in this same order.
		dest.writeParcelable(this.activity_tag_list, flags);
		dest.writeParcelable(this.user_tag_list, flags);
		dest.writeParcelable(this.system_tag_list, flags);
		dest.writeParcelable(this.hot_tag_list, flags);
		
		dest.writeInt(this.tagIndex[0]);
		dest.writeInt(this.tagIndex[1]);
		dest.writeInt(this.tagIndex[2]);
		dest.writeInt(this.tagIndex[3]);
	}
	
	public Tags(Parcel source) {
		this.activity_tag_list = source.readParcelable(Tag.class.getClassLoader());
		this.user_tag_list     = source.readParcelable(Tag.class.getClassLoader());
		this.system_tag_list   = source.readParcelable(Tag.class.getClassLoader());
		this.hot_tag_list      = source.readParcelable(Tag.class.getClassLoader());
		
		// Writes into the static array, so unparceling changes the order seen by every Tags
		// instance.
		this.tagIndex[0] = source.readInt();
		this.tagIndex[1] = source.readInt();
		this.tagIndex[2] = source.readInt();
		this.tagIndex[3] = source.readInt();
	}
	
	 public final static Creator<Tags> CREATOR = new Creator<Tags>() {
		 @Override
		 public Tags[] newArray(int size) {
			 return new Tags[size];
		 }
		 @Override
		 public Tags createFromParcel(Parcel source) {
			 return new Tags(source);
		 }
	 };
	 
	 public JSONObject reconvert()
	 throws JSONException {
		 JSONObject jo = new JSONObject();
		 JSONArray ca = new JSONArray();

		// Output order is activity, system, user, hot, which differs from the constant order;
		// convert matches by tag_type, so the order does not matter when the JSON is read back.
		ca.put(this.activity_tag_list.reconvert());
		ca.put(this.system_tag_list.reconvert());
	    ca.put(this.user_tag_list.reconvert());
	    ca.put(this.hot_tag_list.reconvert());
		 
		 jo.put("tags", ca);
		 
		 return jo;
	 }
	 
	 /**
	  * 解析
	  * @param jo JSONObject
	  * @param store 为 true 时不解析用户标签的 tag_list
	  * @throws JSONException
	  */
	 public void convert(JSONObject jo, boolean store)
	 throws JSONException {
		 if (jo != null) {
			 JSONArray ca = jo.optJSONArray("tags");
			 if (ca != null) {
			  // Entries whose tag_type matches none of the four keys are skipped, and a later
			  // entry with the same type overwrites an earlier one.
			  int len = ca.length();
			  for (int i=0; i<len; i++) {
				  JSONObject tj = ca.optJSONObject(i);
				  String typ = tj.optString("tag_type");
				  
			      if (typ.compareTo(Tags.KEY_TAG_TYPE_ACTIVITY) == 0) {
				  		this.setTag(Tags.ACTIVITY_TAG_LIST, tj, store);
				  		tagIndex[0] = i;
			      } else if (typ.compareTo(Tags.KEY_TAG_TYPE_USER) == 0) {
				  		this.setTag(Tags.USER_TAG_LIST, tj, store);
				  		tagIndex[1] = i;
			      } else if (typ.compareTo(Tags.KEY_TAG_TYPE_SYSTEM) == 0) {
				  		this.setTag(Tags.SYSTEM_TAG_LIST, tj, store);
				  		tagIndex[2] = i;
			      } else if (typ.compareTo(Tags.KEY_TAG_TYPE_HOT) == 0) {
				  		this.setTag(Tags.HOT_TAG_LIST, tj, store);
				  		tagIndex[3] = i;
			      }
			  }
			  // Resets the index to 0,1,2,3 before sorting, so the final positions depend only on
			  // the order values.
			  for (int k=0; k<TAGS_SIZE; k++) tagIndex[k] = k;
			  this.sort();
			 }
		 }
	 }
	 
	 /**
	  * Bubble sort of tagIndex by ascending getOrder; the strict comparison keeps ties in constant
	  * order. For example, orders of activity 3, user 1, system 4 and hot 2 turn 0,1,2,3 into
	  * 1,3,0,2.
	  */
	 private void sort() {
		 int i, j, key;
		 int len = this.tagIndex.length;
		 
         for (i=len-1; i>0; i--)  
         {  
             for (j=0; j<i; j++)  
             {  
                 if (this.getTag(this.tagIndex[j]).getOrder() 
                   > this.getTag(this.tagIndex[j+1]).getOrder())  
                 {  
                     key = this.tagIndex[j];  
                     this.tagIndex[j] = this.tagIndex[j+1];  
                     this.tagIndex[j+1] = key;  
                 }  
             }  
         }
	 }
	 
	 /** 设置tag **/
	 public void setTag(int type, JSONArray data) {
		 // Types outside 0 to 3 are ignored.
		 switch (type) {
		 case Tags.ACTIVITY_TAG_LIST:
			this.activity_tag_list.setTagList(data);
			break;
		 case Tags.USER_TAG_LIST:
			this.user_tag_list.setTagList(data);
			break;
		 case Tags.SYSTEM_TAG_LIST:
			this.system_tag_list.setTagList(data);
			break;
		 case Tags.HOT_TAG_LIST:
			this.hot_tag_list.setTagList(data);
			 
			 break;
		 }
	 }
	 
	 private void setTag(int type, JSONObject data, boolean store)
	 throws JSONException {
		 switch (type) {
		 case Tags.ACTIVITY_TAG_LIST:
			// Only the user list honours store; the others always reload their tag_list.
			this.activity_tag_list.convert(data, false);
			break;
		 case Tags.USER_TAG_LIST:
			this.user_tag_list.convert(data, store);
			break;
		 case Tags.SYSTEM_TAG_LIST:
			this.system_tag_list.convert(data, false);
			break;
		 case Tags.HOT_TAG_LIST:
			this.hot_tag_list.convert(data, false);
			 
			 break;
		 }
	 }
	 
     /**
      * ind is a display position from 0 to 3, not a list constant, and the returned list is the
      * live backing list of that Tag.
      */
     public ArrayList<String> nextTag(int ind) {
    	 return this.getTag(this.tagIndex[ind]).getUserTagList();
     }
     
     public int nextTagType(int index){
    	return this.getTag(this.tagIndex[index]).getTagType();
     }
     
     public Tag getTag(int type) {
    	 // Stays null for any type outside 0 to 3, so callers that chain on the result must pass a
    	 // valid constant.
    	 Tag t = null;
    	 
		 switch (type) {
		 case Tags.ACTIVITY_TAG_LIST:
			t = this.activity_tag_list;
			break;
		 case Tags.USER_TAG_LIST:
			t = this.user_tag_list;
			break;
		 case Tags.SYSTEM_TAG_LIST:
			t = this.system_tag_list;
			break;
		 case Tags.HOT_TAG_LIST:
			t = this.hot_tag_list;
			break;
		 }
		 
		 return t;
     }
     
     /** 删除用户标签,空标签不处理 **/
     public boolean deleteUserTag(String value) {
    	 // Null or empty values return false without searching; otherwise only the first match in
    	 // the user list is removed.
    	 return TextUtils.isEmpty(value) ? false : this.user_tag_list.deleteUserTag(value);
     }
     
     /** 添加用户标签 **/
     public void addUserTag(String value) {
    	 // Appends without checking for duplicates or empty values.
    	 this.user_tag_list.addUserTag(value);
     }
     
     private static final String KEY_TAG_TYPE_ACTIVITY="activity_tag_list";
     private static final String KEY_TAG_TYPE_USER="user_tag_list";
     private static final String KEY_TAG_TYPE_SYSTEM="system_tag_list";
     private static final String KEY_TAG_TYPE_HOT="hottest_tag_list";

}
