/*
 * Holds the topic advertisements parsed from server JSON, each entry pairing a V2Advertisment with
 * its event list and with request parameters derived from its click URL. convertAdv must run
 * first: it rebuilds mList from the "list" array and gathers each item's request JSON into
 * mJsonArrayForRequestTopicLists. convertEvent then fills the event list of each existing item
 * from an object keyed by advertisement id. Callers find an entry by the identity of its
 * V2Advertisment to get its event list or request Bundle, and clear releases everything.
 */
package com.zalrano.library.standard;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrano.data.JSONObjectConversionable;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.Logger;
import com.zalrano.view.pictures.PictureWallTypeManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V2TopicDS implements Parcelable, JSONObjectConversionable {
	private final static String TAG = V2TopicItemDS.class.getSimpleName(); 
 	
	/**
	 * Entries in server order; the lookups below return positions in this list, and it is null
	 * after clear.
	 */
	public ArrayList<V2TopicItemDS> mList;
	/**
	 * Request JSON of every entry that produced one, in list order; rebuilt by convertAdv and
	 * never written to a Parcel.
	 */
	public JSONArray mJsonArrayForRequestTopicLists;
	
	public V2TopicDS() {
	    mList = new ArrayList<V2TopicItemDS>();
	}
	
	/**
	 * Clears each entry, then drops the list and request array. Afterwards mList is null, and
	 * convertAdv, convertEvent and both getListIndex overloads read it without a null check, so
	 * this is meant as the last call on the object.
	 */
	public void clear() {
	    if (mList != null) {
	        final int size = mList.size();
	        for (int i=0; i<size; i++) {
	            final V2TopicItemDS itemTemp = mList.get(i);
	            if (itemTemp != null) {
	                itemTemp.clear();
	            }
	        }
	        mList.clear();
	        mList = null;
	        
	        mJsonArrayForRequestTopicLists = null;
	    }
	}
	
	/**
	 * Reads back only the list written by writeToParcel; mJsonArrayForRequestTopicLists stays null
	 * on the copy.
	 */
	public V2TopicDS(Parcel source) {
        mList = source.readArrayList(V2TopicItemDS.class.getClassLoader());
    }
	
	
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mList);
    }

    public static final Creator<V2TopicDS> CREATOR = new Creator<V2TopicDS>(){

        @Override
        public V2TopicDS createFromParcel(Parcel source) {
            return new V2TopicDS (source);
        }

        @Override
        public V2TopicDS[] newArray(int size) {
            return new V2TopicDS[size];
        }
    };

	/**
	 * Parsing goes through convertAdv and convertEvent instead, so this interface method leaves
	 * the object unchanged.
	 */
	@Override
	public void convert(JSONObject data) throws JSONException {
		//not need to do anything
	}

	@Override
	public JSONObject reconvert() throws JSONException {
		return null;
	}

	/**
	 * Replaces the entries with one per JSON object in data's "list" array, each parsed as an
	 * advertisement whose click URL may yield request parameters. A null argument, or a missing
	 * "list", leaves the current entries untouched.
	 */
	public void convertAdv(JSONObject data) {
	    if (data != null) {
    	    JSONArray jsonArrayTemp = data.optJSONArray("list");
    
    	    if (jsonArrayTemp != null) {
    	        // Cleared only once a new array is known to exist, so a response without "list"
    	        // keeps the old entries.
    	        mList.clear();
                final int length = jsonArrayTemp.length();
    	        for (int i = 0; i < length; i++) {
    	            final JSONObject oTemp = jsonArrayTemp.optJSONObject(i);
    	            // Elements that are not JSON objects are skipped, so mList can be shorter than
    	            // the array.
    	            if (oTemp != null) {
    	                V2TopicItemDS itemData = new V2TopicItemDS();
    	                itemData.convertAdvertisment(oTemp);
    	                mList.add(itemData);
    	            }
    	        }
    	        
    	        // Entries with no request JSON are left out, so index i here need not match index
    	        // i in mList.
    	        mJsonArrayForRequestTopicLists = new JSONArray();
                
                final int listSize = mList.size();
                for (int i=0; i<listSize; i++) {
                    if (mList.get(i).mJsonForRequest != null)
                    mJsonArrayForRequestTopicLists.put(mList.get(i).mJsonForRequest);
                }
                Logger.debug(TAG, "mJsonArrayForRequestTopicLists --> "+ mJsonArrayForRequestTopicLists.toString());
    	    }
	    }
	}
	
	/**
	 * Matches event data to entries by advertisement id: for each entry, data's member named by
	 * that id, when it is a JSON object, is parsed into the entry's event list. Entries without a
	 * matching member keep their current events.
	 */
	public void convertEvent(JSONObject data) {
	    if (data != null) {
	        final int listSize = mList.size();
	        for (int i=0; i<listSize; i++) {
	            JSONObject oTemp = data.optJSONObject(mList.get(i).mAdv.getId());
	            if (oTemp != null) {
                    mList.get(i).convertEventList(oTemp);
                }
	        }
	    }
	}
	
	/**
	 * Returns the event list of the entry holding exactly this advertisement object, or null when
	 * no entry holds it.
	 */
	public V2EventList getEventList(V2Advertisment adv){
	    V2EventList result = null;
	    
	    int listIndex = getListIndex(adv);
	    
	    if (listIndex >= 0 && mList.size() > listIndex){
	        V2TopicItemDS  curTopicItem = mList.get(listIndex);
	        result = curTopicItem.mEventList;
	    }
	    
	    return result;
	}
    
    /**
     * Returns the request Bundle built from the entry's click URL, or null if the advertisement is
     * not in the list or its URL matched no topic pattern.
     */
    public Bundle getRequestParams(V2Advertisment adv) {
        Bundle result = null;
        int listIndex = getListIndex(adv);
        
        if (listIndex >= 0 && mList.size() > listIndex) {
            V2TopicItemDS curTopicItem = mList.get(listIndex);
            // The outer class may read this private field of its nested class directly.
            result = curTopicItem.mBundleForRequest;
        }
        return result;
    }
    
    /**
     * Compares by reference, not equals: a V2Advertisment parsed separately with the same id gives
     * -1. Returns the first match, or -1 for null or no match.
     */
    public int getListIndex(V2Advertisment adv){
        int result = -1;
        if (adv != null) {
            final int listSize = mList.size();
            for (int i=0; i<listSize; i++) {
                if (adv == mList.get(i).mAdv) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }
	
	/**
	 * Same reference search as above, keyed on the entry object itself.
	 */
	public int getListIndex(V2TopicItemDS curTopicItem){
        int result = -1;
        if (curTopicItem != null) {
            final int listSize = mList.size();
            for (int i=0; i<listSize; i++) {
                if (curTopicItem == mList.get(i)) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }
	
	/**
	 * Data container for one advertisement
	 *
	 */
	public static class V2TopicItemDS extends V2ListBaseClass implements Parcelable, JSONObjectConversionable {
	    private final static String TAG = V2TopicItemDS.class.getSimpleName(); 
	    
	    public V2Advertisment mAdv;
	    public V2EventList mEventList;
	    public JSONObject mJsonForRequest;
	    /**
	     * Built together with mJsonForRequest by parseZalranoTudingUrl; exposed through
	     * getBundleForRequest.
	     */
	    private Bundle mBundleForRequest;

	    public V2TopicItemDS() {
	        mAdv = new V2Advertisment();
	        mEventList = new V2EventList();
	    }
	    
	    /**
	     * Empties and drops the event list only when it and its inner list exist; mAdv is kept.
	     */
	    public void clear() {
	        if (mEventList != null && mEventList.mList !=null) {
	            mEventList.mList.clear();
	            mEventList = null;
	        }
	        mBundleForRequest = null;
	        mJsonForRequest = null;
	    }
	    
	    public Bundle getBundleForRequest(){
	        return mBundleForRequest;
	    }
	    
	    /**
	     * Only mAdv and mEventList travel through a Parcel, so on the copy mJsonForRequest and
	     * getBundleForRequest are null.
	     */
	    public V2TopicItemDS(Parcel source) {
	        mAdv = source.readParcelable(V2Advertisment.class.getClassLoader());
	        mEventList = source.readParcelable(V2EventList.class.getClassLoader());
	    }

	    @Override
	    public int describeContents() {
	        return 0;
	    }

	    @Override
	    public void writeToParcel(Parcel dest, int flags) {
	        dest.writeParcelable(mAdv, flags);
	        dest.writeParcelable(mEventList, flags);
	    }

	    public static final Creator<V2TopicItemDS> CREATOR = new Creator<V2TopicItemDS>(){

	        @Override
	        public V2TopicItemDS createFromParcel(Parcel source) {
	            return new V2TopicItemDS (source);
	        }

	        @Override
	        public V2TopicItemDS[] newArray(int size) {
	            return new V2TopicItemDS[size];
	        }
	    };

		@Override
		public void convert(JSONObject data) throws JSONException {
			//not need to do anything
		}

		@Override
		public JSONObject reconvert() throws JSONException {
			return null;
		}
		
		/**
		 * Parses the advertisement, then derives request JSON and Bundle from its click URL; a
		 * JSONException from parsing is printed and skips the URL step.
		 */
		public void convertAdvertisment(JSONObject jsonAdv) {
            if(jsonAdv != null){
                try {
                    mAdv.convert(jsonAdv);

                    parseZalranoTudingUrl(mAdv);
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        public void convertEventList(JSONObject jsonEventList) {
            if(jsonEventList != null){
                try {
                    mEventList.convert(jsonEventList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        private void parseZalranoTudingUrl(V2Advertisment adv) {
            try{
                // Reads mAdv rather than adv; in its only call adv is mAdv, so both name the same
                // object.
                if(!TextUtils.isEmpty(mAdv.getNewClickUrlForCom())){
                   final Uri data = Uri.parse(mAdv.getNewClickUrlForCom());
                   final String host =data.getHost();
                   List<String> paramsSegments =data.getPathSegments();
                   ArrayList<String> params = new ArrayList<String>();
                   params.addAll(paramsSegments);
                   // Putting the host first lets index 0 be compared like a path segment; a URL
                   // with no host puts null here, and the equals call below then throws into the
                   // catch.
                   params.add(0, host);
                   
                   if(params != null){
                       int size = params.size();
                       if(size>0){
                           String valueTemp = "Value is : ";
                           for (int i=0;i<size;i++){
                               valueTemp = valueTemp + " "+params.get(i);
                           }
                           
                           if(params.get(0).equals("campaign")){
                               // Too few segments make get(1), get(2) or get(3) throw
                               // IndexOutOfBoundsException, caught at the end, leaving the request
                               // fields null unless already assigned.
                               if(params.get(1).equals("place")){
                                   // These three kinds use an empty sub_type, so their URLs need
                                   // no fourth segment.
                                   if(params.get(2).equals("nearplace")){
                                       mJsonForRequest = getTopicJsonObject(params.get(2),"",adv.getId());
                                       mBundleForRequest = PictureWallTypeManager.getBundleForTopic(mJsonForRequest,adv.getId(),LoginModel.getInstance().getUserID());
                                   }else if(params.get(2).equals("latest")){
                                       mJsonForRequest = getTopicJsonObject(params.get(2),"",adv.getId());
                                       mBundleForRequest = PictureWallTypeManager.getBundleForTopic(mJsonForRequest,adv.getId(),LoginModel.getInstance().getUserID());
                                       
                                   }else if(params.get(2).equals("focus")){
                                       mJsonForRequest = getTopicJsonObject(params.get(2),"",adv.getId());
                                       mBundleForRequest = PictureWallTypeManager.getBundleForTopic(mJsonForRequest,adv.getId(),LoginModel.getInstance().getUserID());
                                       
                                   }else if(params.get(2).equals("effect")){
                                       mJsonForRequest = getTopicJsonObject(params.get(2),params.get(3),adv.getId());
                                       // Effect and tag kinds also store the fourth segment on the
                                       // advertisement for the camera.
                                       adv.sEffectForCamera = params.get(3);
                                       mBundleForRequest = PictureWallTypeManager.getBundleForTopic(mJsonForRequest,adv.getId(),LoginModel.getInstance().getUserID());
                                   }else if(params.get(2).equals("column")){
                                       mJsonForRequest = getTopicJsonObject(params.get(2),params.get(3),adv.getId());
                                       mBundleForRequest = PictureWallTypeManager.getBundleForTopic(mJsonForRequest,adv.getId(),LoginModel.getInstance().getUserID());
                                   }else if(params.get(2).equals("tag")){
                                       mJsonForRequest = getTopicJsonObject(params.get(2),params.get(3),adv.getId());
                                       adv.sTagForCamera = params.get(3);
                                       mBundleForRequest = PictureWallTypeManager.getBundleForTopic(mJsonForRequest,adv.getId(),LoginModel.getInstance().getUserID());
                                   }else{
                                       mJsonForRequest =  getTopicJsonObject(params.get(2),params.get(3),adv.getId());
                                       mBundleForRequest =  PictureWallTypeManager.getBundleForTopic(mJsonForRequest,adv.getId(),LoginModel.getInstance().getUserID());
                                   }
                               }
                           }
                       }
                   }
                }
            }catch(Exception err){
                err.printStackTrace();
            }
        }
	}
	
	/**
	 * Builds the topic request object {type, sub_type, adv_id}; returns null if a put fails.
	 */
	public static JSONObject getTopicJsonObject(String type,String sub_type,String adv_id) {
        JSONObject jTopic = new JSONObject();
        
        try {
            jTopic.put("type", type);
            jTopic.put("sub_type", sub_type);
            jTopic.put("adv_id", adv_id);
        } catch (JSONException e) {
            e.printStackTrace();
            jTopic = null;
        }
        
        return jTopic;
    }

}
