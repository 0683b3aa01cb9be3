/*
 * Holds one user read from a JSON object: id, name, thumbnail and online flag, with a shallow
 * clone.
 */
package com.zalrano.library;

import java.io.Serializable;

import org.json.JSONObject;

public class NearByTudingUser implements Serializable, Cloneable {

    private static final long serialVersionUID = 5151535387659023752L;
    public String user_id;
    public String display_name;
    public boolean isOnLine;
    public String thumbnail_url;

    /**
     * A null object leaves every string null and isOnLine false. A missing key gives an empty
     * string or false.
     */
    public NearByTudingUser(JSONObject json) {
        if (json == null) {
            return;
        }

        display_name = json.optString("display_name");
        user_id = json.optString("user_id");
        display_name = json.optString("display_name");
        thumbnail_url = json.optString("thumbnail_url");
        isOnLine = json.optBoolean("is_online");
    }

    @Override
    public NearByTudingUser clone() {
        NearByTudingUser o = null;
        try {
            o = (NearByTudingUser) super.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }

        return o;
    }
}
