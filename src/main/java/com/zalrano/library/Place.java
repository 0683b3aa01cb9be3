/*
 * Holds a place parsed from JSON, with name, creator, coordinates, distance and creation time.
 * clone gives a shallow copy, and deepCopy gives a separate one through serialization. Since every
 * field is a string or a double, both copies hold equal values.
 */
package com.zalrano.library;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONObject;

public class Place implements Serializable, Cloneable {

    private static final long serialVersionUID = 1021616806762641259L;
    public String id;
    public String name;
    public String thumbnail_url;
    public String display_name;
    public String member_since;
    public double lat;
    public double lon;
    public String distance;
    public String creation_datetime;

    public Place() {
    }

    public Place(final JSONObject json) {
        if (json != null) {
            this.id = json.optString("id");
            this.name = json.optString("name");
            this.thumbnail_url = json.optString("thumbnail_url");
            this.display_name = json.optString("display_name");

            this.member_since = json.optString("member_since");

            // Coordinates come from the keys lat and lon here, not latitude and longitude as in
            // NearbyPlace. They are NaN when missing.
            this.lat = json.optDouble("lat");
            this.lon = json.optDouble("lon");
            this.distance = json.optString("distance");
            this.creation_datetime = json.optString("creation_datetime");
        }
    }

    @Override
    public Place clone() {
        Place o = null;
        try {
            o = (Place) super.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return o;
    }

    /**
     * 克隆对象
     */
    public Object deepCopy() throws Exception {
        // Serializes this object into memory and reads it back. The caller must cast the Object
        // result to Place, and any stream failure is thrown to the caller.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(this);
        ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
        ObjectInputStream ois = new ObjectInputStream(bis);
        return ois.readObject();
    }
}
