/*
 * Holds a stream item whose "lists" array carries advertisements, built on V2StreamItemDS. Each
 * conversion step calls the superclass first and then handles the list. convert turns each JSON
 * object in the array into a V2Advertisment and keeps only those that SharedDatabase does not
 * report as deleted by the user, logging each decision. writeToParcel and the Parcel constructor
 * append the list after the superclass data, and reconvert writes the list back under the same
 * "lists" key.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.SharedDatabase;
import com.zalrano.model.event.EventModel;
import com.zalrano.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告与图片混合展示的流数据
 */
public class V2AdvertismentForStreamListDS extends V2StreamItemDS {
    
    /** 列表数据*/
    public ArrayList<V2Advertisment> mList = new ArrayList<V2Advertisment>();
    
    public V2AdvertismentForStreamListDS() {
        super();
    }
    
    public V2AdvertismentForStreamListDS(JSONObject json) {
        try {
            convert(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public V2AdvertismentForStreamListDS(Parcel source) {
        super(source);
        // The list is read after super(source) because writeToParcel writes it after the
        // superclass data. The class loader lets the Parcel rebuild the V2Advertisment elements.
        mList = source.readArrayList(V2Advertisment.class.getClassLoader());
    }
    
    @Override
    public void convert(JSONObject o) throws JSONException {
        super.convert(o);
        if(o == null)
            return;
        JSONArray jsonArray = o.optJSONArray("lists");
        if(jsonArray != null) {
            // The old list is cleared only when a "lists" array is present. If the key is missing,
            // mList keeps its previous contents, while an array whose entries are all skipped or
            // filtered leaves it empty.
            mList.clear();
            
            Logger.debug(EventModel.DataProviderAdv.class.getSimpleName(), "\t adv ignored --> " + SharedDatabase.getInstance().getDBString("event_adv_deletes_ids"));
            
            for(int i = 0, size = jsonArray.length(); i < size; i++) {
                JSONObject temp = jsonArray.optJSONObject(i);
                // Entries that are not JSON objects, such as strings or nulls, are skipped without
                // logging.
                if(temp == null)
                    continue;
                try {
                    final V2Advertisment adv = new V2Advertisment();
                    adv.convert(temp);
                    
                    Logger.debug(EventModel.DataProviderAdv.class.getSimpleName(), "\t adv.id --> " + adv.getId() );
                    //过滤用户删除的广告
                    if(SharedDatabase.getInstance().hasEventAdvDeleted(adv)) {
                        Logger.info(EventModel.DataProviderAdv.class.getSimpleName(), "\t user has deleted ,ignore" );
                    } else {
                        Logger.info(EventModel.DataProviderAdv.class.getSimpleName(), "\t ok ,add");
                        mList.add(adv);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.debug(EventModel.DataProviderAdv.class.getSimpleName(), "\t mList.size() --> " + mList.size() );
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(mList);
    }
    
    
    public static final Parcelable.Creator<V2AdvertismentForStreamListDS> CREATOR = new Parcelable.Creator<V2AdvertismentForStreamListDS>() {
        public V2AdvertismentForStreamListDS createFromParcel(Parcel source) {
            return new V2AdvertismentForStreamListDS(source); 
        }
        
        public V2AdvertismentForStreamListDS[] newArray(int size) {
            return new V2AdvertismentForStreamListDS[size]; 
        }
    };
    
    @Override
    public JSONObject reconvert() throws JSONException {
        JSONObject json = super.reconvert();
        // If the superclass produces no object, a new one is used so the "lists" array is still
        // written.
        if(json == null)
            json = new JSONObject();
        final JSONArray jsonArray = new JSONArray();
        for(int i = 0, size = mList.size(); i < size; i++) {
            // Null elements and null conversions are skipped, so the written array can be shorter
            // than mList.
            if(mList.get(i) != null) {
                JSONObject temp = mList.get(i).reconvert();
                if(temp != null)
                    jsonArray.put(temp);
            }
        }
        json.put("lists", jsonArray);
        return json;
    }
}
