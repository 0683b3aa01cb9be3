/*
 * Holds an id, two URLs and an integer type for one item read from a JSON object.
 */
package com.zalrano.library;

import java.io.Serializable;

import org.json.JSONObject;

public class PlaceThumb implements Serializable,Cloneable {

    private static final long serialVersionUID = -8047541807851112362L;
    
    public String thumbnail_url;
    
    public String id;
    
    public String url;
    
    public int type;
    
	public PlaceThumb(){
		
	}
	
	public PlaceThumb(JSONObject json){
		if (null != json) {
			id = json.optString("id");
			thumbnail_url = json.optString("thumbnail_url");
			url = json.optString("url");
			// optInt gives 0 when type is missing or not a number, so 0 cannot be told apart from
			// an absent type.
			type = json.optInt("type");
		}
	}
	
    @Override
    public PlaceThumb clone() {
        PlaceThumb o = null;
        try {
            o = (PlaceThumb) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
