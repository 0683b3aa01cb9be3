/*
 * Parses and parcels a list of user summaries plus an interest description and id, reusing
 * V2ListBaseClass for shared list state. convert reads the interest fields, then appends the
 * "list" items, clearing first only when isRefresh() holds. The description shown is picked by the
 * device language.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrano.data.JSONObjectConversionable;
import com.zalrano.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V2UserMayKnowList extends V2ListBaseClass implements Parcelable, JSONObjectConversionable{
	private final static String TAG = V2UserMayKnowList.class.getSimpleName();
	public ArrayList<UserSummary> mList = new ArrayList<UserSummary>();
	
	private String interest_desc_cn  = "";
	private String interest_desc_en = "";
	private String interest_id = "";
	private String sCurrentInterest;
	
	
	public V2UserMayKnowList() {
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes: base class state, the list, then the four
	 * strings.
	 */
	public V2UserMayKnowList(Parcel source) {
		super(source);
        mList = source.readArrayList(UserSummary.class.getClassLoader());

        interest_desc_cn = source.readString();
        interest_desc_en = source.readString();
        interest_id = source.readString();
        sCurrentInterest = source.readString();
    }
	
	/**
	 * Any exception from parsing is printed and dropped, leaving a possibly partly filled object.
	 */
	public V2UserMayKnowList(JSONObject o) {
		try {
			convert(o);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<?> getList() {
		return mList;
	}
	
	/**
	 * Turns a null current interest into "" and stores it, so callers never get null.
	 */
	public String getCurrentInterestId(){
	    if (TextUtils.isEmpty(sCurrentInterest)) {
            sCurrentInterest = "";
        }
	    
	    return sCurrentInterest;
	}
    
    /**
     * Returns the Chinese description when AndroidUtil reports a Chinese language, otherwise the
     * English one.
     */
    public String getInterest_desc(){
        String retval = ""; 
        if(AndroidUtil.isChineseLanguage()){
            retval = interest_desc_cn;
        }else{
            retval = interest_desc_en ;
        }
        return  retval;
    }
    
    public String getInterest_id(){
        return interest_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(mList);
        
        dest.writeString(interest_desc_cn);
        dest.writeString(interest_desc_en);
        dest.writeString(interest_id);
        dest.writeString(sCurrentInterest);
    }

    public static final Creator<V2UserMayKnowList> CREATOR = new Creator<V2UserMayKnowList>(){

        @Override
        public V2UserMayKnowList createFromParcel(Parcel source) {
            return new V2UserMayKnowList (source);
        }

        @Override
        public V2UserMayKnowList[] newArray(int size) {
            return new V2UserMayKnowList[size];
        }
    };

	@Override
	public void convert(JSONObject data) throws JSONException {
		// The base class parses first, before the null check below.
		super.convert(data);
		if(data != null){
		    // optString gives "" for missing keys, so these fields stay non-null after a parse.
		    interest_desc_cn = data.optString("interest_desc_cn");
            interest_desc_en = data.optString("interest_desc_en");
            interest_id = data.optString("interest_id");
            // The current interest starts as the same id as interest_id.
            sCurrentInterest = data.optString("interest_id");
            
		    JSONArray jsonArrayTemp = data.optJSONArray("list");
			
			if(jsonArrayTemp != null){	    
	        	// Without a refresh the new items are appended after the existing ones, as when
	        	// loading another page.
	        	if(isRefresh())
					mList.clear();
				
				final int length = jsonArrayTemp.length();
				for(int i = 0; i < length; i++){
					final JSONObject oTemp = jsonArrayTemp.optJSONObject(i);
					if(null != oTemp){
						final UserSummary itemData = new UserSummary();
						itemData.convert(oTemp);
						mList.add(itemData);
					}
				}
			} 
		}
			
	}

	@Override
	public JSONObject reconvert() throws JSONException {
		return null;
	}
    
    
}
