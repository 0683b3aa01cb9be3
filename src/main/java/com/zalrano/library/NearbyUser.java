/*
 * Holds one nearby user parsed from JSON, with distance, age, gender and follow state all kept as
 * text, plus coordinates. isValidPosition passes the coordinate check to
 * AndroidUtil.isValidLocation, and clone makes a shallow copy.
 */
package com.zalrano.library;

import com.zalrano.util.AndroidUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class NearbyUser implements Serializable, Cloneable {

    private static final long serialVersionUID = -6980366998067318265L;
    public String member_since;
    public String user_id;
    public String distance;
    public String thumbnail_url;
    public String display_name;
    public double latitude;
    public double longitude;
    public String locdesc;
    public String isfollow;
    public String age;
    public String gender;

    public NearbyUser() {

    }

    /**
     * isfollow and age stay strings here, so a JSON true becomes the text "true". Missing
     * coordinates become NaN through optDouble, whereas the no-arg constructor leaves them 0.0.
     */
    public NearbyUser(final JSONObject json) {
        if (json != null) {
            this.member_since = json.optString("member_since");
            this.user_id = json.optString("user_id");
            this.distance = json.optString("distance");
            this.thumbnail_url = json.optString("thumbnail_url");
            this.display_name = json.optString("display_name");
            this.locdesc = json.optString("locdesc");
            this.isfollow = json.optString("isfollow");
            this.gender = json.optString("gender");
            this.age = json.optString("age");
            this.latitude = json.optDouble("latitude");
            this.longitude = json.optDouble("longitude");
        }
    }

    public boolean isValidPosition() {
        return AndroidUtil.isValidLocation(latitude, longitude);
    }

    @Override
    public NearbyUser clone() {
        NearbyUser o = null;
        try {
            o = (NearbyUser) super.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return o;
    }
}
