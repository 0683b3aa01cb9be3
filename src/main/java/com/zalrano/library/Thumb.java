/*
 * Thumbnail record read from JSON, with a shallow clone.
 */
package com.zalrano.library;

import java.io.Serializable;

import org.json.JSONObject;

public class Thumb implements Serializable, Cloneable{

	private static final long serialVersionUID = -8484217456911452092L;

	/**
	 * A null object leaves every field null; otherwise absent keys become empty strings.
	 */
	public Thumb(JSONObject js){
		if(js!=null){
			id=js.optString("id");
			thumbnail_url=js.optString("thumbnail_url");
			title=js.optString("title");
			tag=js.optString("tag");
		}
	}
	public String id;
	public String thumbnail_url;
	public String title;
	public String tag;
	/**
	 * Since the class implements Cloneable, super.clone does not throw here.
	 */
	public Thumb clone(){
		Thumb o = null;
		try {
			o = (Thumb)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
}
