/*
 * A suggested user read from JSON; missing keys give empty strings and false, and the object must
 * be non-null.
 */
package com.zalrano.library.standard;

import org.json.JSONObject;

public class Recommend {
	public boolean isfollow=false;
	public String user_id;
	public String thumbnail_url;
	public String category_name;
	
	public Recommend(JSONObject o){
		user_id=o.optString("user_id");
		thumbnail_url=o.optString("thumbnail_url");
		category_name=o.optString("category_name");
		isfollow=o.optBoolean("isfollow");
	}
}
