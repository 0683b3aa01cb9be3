/*
 * Holds a category name and id read from category_name and category_id; null JSON leaves both
 * null.
 */
package com.zalrano.library;

import org.json.JSONObject;

/**
 * 首页我的无图页的分类<br>
 * 
 */

public class MeMyNoPhotoCategory
{

	/**分类名称*/
	public String name;
	
	/**分类id*/
	public String id;
	
	public MeMyNoPhotoCategory( JSONObject j )
	{
		if(j != null)
		{
			name = j.optString("category_name");
			
			id = j.optString("category_id");
		}
	}

}
