/*
 * Holds one nearby place parsed from JSON, with its creator, creation time, location text and
 * coordinates. isValidPosition hands the two coordinates to AndroidUtil.isValidLocation, and clone
 * makes a shallow copy.
 */
package com.zalrano.library;

import com.zalrano.util.AndroidUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class NearbyPlace implements Serializable, Cloneable {

    private static final long serialVersionUID = -7862309509427460122L;
    public String id;
    public String name;
    public String user_id;
    public String display_name;
    public String creation_datetime;
    public String locdesc;
    public String thumbnail_url;
    public double latitude;
    public double longitude;
    public NearbyPlace() {

    }

    /**
     * optDouble yields NaN for a missing or non-numeric latitude or longitude, while the no-arg
     * constructor leaves both at 0.0. The two constructors therefore give different coordinates
     * for an unknown position.
     */
    public NearbyPlace(final JSONObject json) {
        if (json != null) {
        	this.id = json.optString("id");
            this.name = json.optString("name");
            this.user_id = json.optString("user_id");
            this.display_name = json.optString("display_name");
            this.creation_datetime = json.optString("creation_datetime");
            this.locdesc = json.optString("locdesc");
            this.thumbnail_url = json.optString("thumbnail_url");
            this.latitude = json.optDouble("latitude");
            this.longitude = json.optDouble("longitude");
        }
    }

    public boolean isValidPosition() {
        return AndroidUtil.isValidLocation(latitude, longitude);
    }

    @Override
    public NearbyPlace clone() {
        NearbyPlace o = null;
        try {
            o = (NearbyPlace) super.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return o;
    }
}
