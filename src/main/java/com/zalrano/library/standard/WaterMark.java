/*
 * Holds a watermark rectangle (left, top, width, height) that is parsed from and written back to a
 * comma-separated "rect" string in JSON and passed through a Parcel. An integer size is stored
 * alongside but is neither parceled nor written to JSON.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrano.data.JSONObjectConversionable;

import org.json.JSONException;
import org.json.JSONObject;

public class WaterMark implements Parcelable, JSONObjectConversionable {
    
    public static final Creator<WaterMark> CREATOR = new Creator<WaterMark>() { 
        @Override
        public WaterMark[] newArray(int size) {
            return new WaterMark[size];
        }
        
        @Override
        public WaterMark createFromParcel(Parcel source) {
            return new WaterMark(source);
        }
    };

    private float left;
    private float top;
    private float width;
    private float height;
    private int size;
    
    public WaterMark() {
        
    }
    
    public void setSise(int size) {
        this.size = size;
    }

    public int getSize() {
        return this.size;
    }
    
    /**
     * Same comma format as reconvert, e.g. 10.0,20.0,100.0,50.0.
     */
    @Override
    public String toString() {
        return left + "," + top + "," + width + "," + height;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the four floats are written; size is 0 on the copy.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(left);
        dest.writeFloat(top);
        dest.writeFloat(width);
        dest.writeFloat(height);
    }

    public WaterMark(Parcel source) {
        left = source.readFloat();
        top = source.readFloat();
        width = source.readFloat();
        height = source.readFloat();
    }

    /**
     * Example: rect "10,20,100,50" sets left 10, top 20, width 100, height 50. Fewer than four
     * parts leaves the fields unchanged; extra parts are ignored. A part that is not a number
     * makes Float.parseFloat throw NumberFormatException out of this method, possibly after
     * setting earlier fields.
     */
    @Override
    public void convert(JSONObject data) throws JSONException {
        if (data != null) {
            final String rect = data.optString("rect");
            if (!TextUtils.isEmpty(rect)) {
                final String tmp[] = rect.split(",");
                if (tmp != null && tmp.length >= 4) {
                    left = Float.parseFloat(tmp[0]);
                    top = Float.parseFloat(tmp[1]);
                    width = Float.parseFloat(tmp[2]);
                    height = Float.parseFloat(tmp[3]);
                }
            }
        }
    }

    @Override
    public JSONObject reconvert() throws JSONException {
        // Floats print with a decimal point, so "10,20,100,50" round-trips as
        // "10.0,20.0,100.0,50.0".
        JSONObject data = new JSONObject();
        data.put("rect", left + "," + top + "," + width + "," + height);
        return data;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
