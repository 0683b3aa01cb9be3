/*
 * Holds a list of advertisements read from the "list" key, on top of whatever V2ListBaseClass
 * converts and parcels. convert and reconvert call the superclass first and then translate each
 * array entry with V2Advertisment.convert and reconvert. writeToParcel and the Parcel constructor
 * append mList after the superclass data, so the two must stay in the same order.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V2AdvertismentList extends V2ListBaseClass implements Parcelable,JSONObjectConversionable{
    private static final String TAG = V2AdvertismentList.class.getSimpleName();
    
    //数据域
    public ArrayList<V2Advertisment> mList = new ArrayList<V2Advertisment>();
    public V2AdvertismentList(){
        super();
    }
    
    /**
     * Any Exception from convert is only printed, leaving a partially filled object.
     */
    public V2AdvertismentList(JSONObject o){
        try {
            convert(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public V2AdvertismentList(Parcel source){
        super(source);
        mList = source.readArrayList(V2Advertisment.class.getClassLoader());
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(mList);
    }
    
    
    public static final Parcelable.Creator<V2AdvertismentList> CREATOR = new Parcelable.Creator<V2AdvertismentList>() {
        public V2AdvertismentList createFromParcel(Parcel source) {
            return new V2AdvertismentList(source); 
        }

        public V2AdvertismentList[] newArray(int size) {
            return new V2AdvertismentList[size]; 
        }
    };

    @Override
    public void convert(JSONObject data) throws JSONException {
        super.convert(data);
        if(data == null){
            return;
        }
        JSONArray jsonArrayTemp = data.optJSONArray("list");
        // When "list" is absent, the previous mList is kept. Non-object entries are skipped, and
        // an entry whose conversion throws is not added while the loop continues with the next
        // one.
        if(jsonArrayTemp != null){
            mList.clear();
            for(int i = 0, length = jsonArrayTemp.length(); i < length; i++){
                JSONObject oTemp = jsonArrayTemp.optJSONObject(i);
                if(oTemp == null)
                    continue;
                V2Advertisment itemData = new V2Advertisment();
                
                try {
                    itemData.convert(oTemp);
                    mList.add(itemData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    @Override
    public JSONObject reconvert() throws JSONException {
        JSONObject totalJson = super.reconvert();
        JSONArray jsonArray = new JSONArray();
        // A null or empty mList still produces "list" as an empty array, so the key is always
        // present in the output.
        if(mList != null && mList.size() > 0){
            for(int i = 0, size = mList.size(); i < size; i++){
                jsonArray.put(mList.get(i).reconvert());
            }
        }
        
        totalJson.put("list", jsonArray);
        
        return totalJson;
    }
}
