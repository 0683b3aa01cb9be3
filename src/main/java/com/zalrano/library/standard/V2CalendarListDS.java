/*
 * Parses a paged list of calendar days from a JSON object's "data" array, turning each element
 * into a V2CalendarItemDS that holds year, day and week strings and a V2EventList built from its
 * "picture" object. The V2ListBaseClass convert and parcel methods run before this class handles
 * its own list, so base fields come first in the parcel. Items can travel through a Parcel, but an
 * item's reconvert returns null, so they are not written back to JSON.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrano.data.JSONObjectConversionable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V2CalendarListDS extends V2ListBaseClass implements Parcelable,JSONObjectConversionable{
    
    private static final String TAG = V2CalendarListDS.class.getSimpleName();
    
    public ArrayList<V2CalendarItemDS> mList = new ArrayList<V2CalendarListDS.V2CalendarItemDS>();

    public V2CalendarListDS() {
        
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The list follows the base fields; the Parcel constructor reads them back in the same
        // order.
        dest.writeList(mList);
    }
    
    public V2CalendarListDS(Parcel source){
        super(source);
        mList = source.readArrayList(V2CalendarItemDS.class.getClassLoader());
    }

    @SuppressWarnings("unchecked")
    public V2CalendarListDS(JSONObject o){
        try {
            convert(o);
        } catch (Exception e) {
        }
    }
    
    @Override
    public void convert(JSONObject o) throws JSONException {
        super.convert(o);
        if (o != null) {
            JSONArray jsonArrayTemp = o.optJSONArray("data");
            
            // When isRefresh() is true the old items are dropped. Otherwise each call appends, so
            // two pages of 10 items give a list of 20.
            if(isRefresh() ){
                mList.clear();
            }
            if(jsonArrayTemp != null){
                
                final int length = jsonArrayTemp.length();
                for (int i = 0; i < length; i++) {
                    JSONObject oTemp = jsonArrayTemp.optJSONObject(i);
                    // Entries that are not JSON objects are skipped rather than failing the whole
                    // page.
                    if(oTemp != null){
                        V2CalendarItemDS itemData = new V2CalendarItemDS(oTemp);
                        mList.add(itemData);
                    }
                }
            }
            
        }
    }
    
    public static class V2CalendarItemDS implements Parcelable,JSONObjectConversionable{
        
        private static final String TAG = V2CalendarItemDS.class.getSimpleName();
        
        public V2EventList mStreamList = new V2EventList();
        public String sYear;
        public String sDay;
        public String sWeek;
        
        /**
         * Returns "" when either part is empty or null. Otherwise it strips dashes from sYear,
         * storing the stripped value back in the field, and appends sDay; for example year "1-2"
         * and day "3" give "123". Because the stripped year is stored, repeated calls return the
         * same result.
         */
        public String getDateYearDay(){
            String s = "";
            if (!TextUtils.isEmpty(sYear) && !TextUtils.isEmpty(sDay)) {
                sYear = sYear.replaceAll("-", "");
                s = sYear + sDay;
            }
            return s;
        }
        
        public V2CalendarItemDS() {
            
        }
        
        public V2CalendarItemDS(JSONObject o) {
            try {
                convert(o);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public int describeContents() {
            return 0;
        }
        
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The event list goes first, then year, day and week; the Parcel constructor reads
            // them in this order.
            dest.writeParcelable(mStreamList, flags);
            dest.writeString(sYear);
            dest.writeString(sDay);
            dest.writeString(sWeek);
        }
        
        public V2CalendarItemDS(Parcel source) {
            mStreamList = source.readParcelable(V2EventList.class.getClassLoader());
            sYear = source.readString();
            sDay = source.readString();
            sWeek = source.readString();
        }
        
        @Override
        public void convert(JSONObject o) throws JSONException {
            if(o != null){
                sYear = o.optString("year");
                sDay = o.optString("day");
                sWeek = o.optString("week");
                
                // A JSONException from the event list is printed, and the year, day and week
                // already set are kept.
                try {
                    JSONObject streamList = o.optJSONObject("picture");
                    mStreamList.convert(streamList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public JSONObject reconvert() throws JSONException {
            return null;
        }
        
        public static final Parcelable.Creator<V2CalendarItemDS> CREATOR = new Parcelable.Creator<V2CalendarItemDS>() {
            @Override
            public V2CalendarItemDS createFromParcel(Parcel source) {
                return new V2CalendarItemDS(source);
            }

            @Override
            public V2CalendarItemDS[] newArray(int size) {
                return new V2CalendarItemDS[size];
            }
        };
    }

    @Override
    public List<?> getList() {
        return mList;
    }
    
    public static final Parcelable.Creator<V2CalendarListDS> CREATOR = new Parcelable.Creator<V2CalendarListDS>() {
        @Override
        public V2CalendarListDS createFromParcel(Parcel source) {
            return new V2CalendarListDS(source);
        }

        @Override
        public V2CalendarListDS[] newArray(int size) {
            return new V2CalendarListDS[size];
        }
    };

}
