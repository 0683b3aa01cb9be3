/*
 * Holds a paged list of V2Comment objects parsed from a JSON object's "list" array.
 * V2ListBaseClass handles the paging fields: its convert, parcel and reconvert methods run first.
 * This class then adds, parcels or writes the comment list after them.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V2CommmentList extends V2ListBaseClass implements Parcelable, JSONObjectConversionable {

    private static final String TAG = V2CommmentList.class.getSimpleName();

    public ArrayList<V2Comment> mList = new ArrayList<V2Comment>();

    public V2CommmentList() {

    }

    public V2CommmentList(Parcel source) {
        super(source);
        // The list is read after the base fields, matching the order in writeToParcel.
        mList = source.readArrayList(V2Comment.class.getClassLoader());
    }

    /**
     * Any exception is printed, and comments added before the failure are kept.
     */
    public V2CommmentList(JSONObject o) {
        try {
            convert(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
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

    @Override
    public void convert(JSONObject data) throws JSONException {
        super.convert(data);

        if (data != null) {
            JSONArray jsonArrayTemp = data.optJSONArray("list");

            // Each call appends and never clears, so converting two objects of 5 comments each
            // gives 10 comments.
            if (jsonArrayTemp != null) {
                final int length = jsonArrayTemp.length();
                for (int i = 0; i < length; i++) {
                    JSONObject oTemp = jsonArrayTemp.optJSONObject(i);
                    if (oTemp != null) {
                        V2Comment itemData = new V2Comment();
                        // A comment is added only when its convert finishes; one that throws is
                        // skipped, and the loop goes on with the next entry.
                        try {
                            itemData.convert(oTemp);
                            mList.add(itemData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

        }
    }

    @Override
    public JSONObject reconvert() throws JSONException {

        // The base class builds the object, and the comments are then written under "list", the
        // key convert reads.
        JSONObject totalJson = super.reconvert();

        totalJson.put("list", reconvertJsonArray(mList));

        return totalJson;
    }

    @Override
    public List<?> getList() {
        return mList;
    }

    public static final Parcelable.Creator<V2CommmentList> CREATOR = new Parcelable.Creator<V2CommmentList>() {
        @Override
        public V2CommmentList createFromParcel(Parcel source) {
            return new V2CommmentList(source);
        }

        @Override
        public V2CommmentList[] newArray(int size) {
            return new V2CommmentList[size];
        }
    };

}
