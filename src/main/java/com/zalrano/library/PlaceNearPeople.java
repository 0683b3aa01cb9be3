/*
 * Holds four string fields for one user read from a JSON object; online stays a raw string rather
 * than a boolean.
 */
package com.zalrano.library;

import java.io.Serializable;

import org.json.JSONObject;

public class PlaceNearPeople implements Serializable,Cloneable {

    private static final long serialVersionUID = 1868885187119459029L;
    
    public String thumbnail_url;
    
    public String user_id;
    
    public String display_name;
    
    public String online;

    public PlaceNearPeople(){
		
	}
	
	/**
	 * A null json leaves every field null; a missing key gives an empty string.
	 */
	public PlaceNearPeople(JSONObject json){
		if (null != json) {
			thumbnail_url = json.optString("thumbnail_url");
			user_id = json.optString("user_id");
			display_name = json.optString("display_name");
			online = json.optString("online");
		}
	}
	
    @Override
    public PlaceNearPeople clone() {
        PlaceNearPeople o = null;
        try {
            o = (PlaceNearPeople) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
