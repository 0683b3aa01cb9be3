/*
 * Holds the id, name and thumbnail URL of one photo read from a JSON object, with a field-by-field
 * clone.
 */
package com.zalrano.library;

import java.io.Serializable;

import org.json.JSONObject;

public class PlaceNearPhoto implements Serializable,Cloneable {

    private static final long serialVersionUID = -1376701728713005792L;
  
    public String thumbnail_url;
    
    public String id;
    
    public String name;
    
	
	public PlaceNearPhoto(){
		
	}
	
	/**
	 * A null json leaves the fields null; missing keys become empty strings.
	 */
	public PlaceNearPhoto(JSONObject json){
		if (null != json) {
			thumbnail_url = json.optString("thumbnail_url");
			id = json.optString("id");
			name = json.optString("name");
		}
	}
	
    @Override
    public PlaceNearPhoto clone() {
        PlaceNearPhoto o = null;
        try {
            o = (PlaceNearPhoto) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
