/*
 * Holds the id, title, thumbnail URL and audio URL of one item in a server's show list, read from
 * a JSON object.
 */
package com.zalrano.library;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 图片大图页展示所需要的数据
 * 主要是服务器端回传的
 * 
 * {
 *	"data": {
 *		...........,
 *		......,
 *		"show_list": [
 *		{
 *		"thumbnail_url": "...",
 *		"id": "動態ID",
 *		"name": "標題"
 *		},
 *	 ]
 }	
 */
public class ShowPicture implements Serializable,Cloneable {
	private static final long serialVersionUID = 4985278116083795491L;
	public String id;
	public String name;
	public String thumbnail_url;
	
	public String audioUrl;
	
	public ShowPicture(){
		
	}
	
	/**
	 * Missing keys become empty strings through optString; a null object leaves every field null.
	 * The audio URL comes from the "audio" key.
	 */
	public ShowPicture(JSONObject jsonObj){
		if(jsonObj != null){
			id = jsonObj.optString("id");
			name = jsonObj.optString("name");
			thumbnail_url = jsonObj.optString("thumbnail_url");
			
			audioUrl = jsonObj.optString("audio");
		}
	}
	
	@Override
	 public ShowPicture clone() {
		ShowPicture o = null;
         try {
             // Shallow copy: both objects share the same immutable String values.
             o = (ShowPicture) super.clone();
         } catch (CloneNotSupportedException e) {
               e.printStackTrace();
         }
         return o;
	 }	
}
