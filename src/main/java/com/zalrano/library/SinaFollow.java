/*
 * Holds one followed user's profile as parsed from a JSON object, and offers a shallow clone and a
 * serialization-based copy.
 */
package com.zalrano.library;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Locale;

import org.json.JSONObject;

public class SinaFollow implements Serializable, Cloneable {

	private static final long serialVersionUID = 8140626673260612076L;

	public String user_id;
	public String display_name;
	public String gender; // "FEMALE" or "MALE"
	public String thumbnail_url; // 頭像
	public boolean is_invite; // 是否已經邀請好友
	public boolean is_sina_vip; // 新浪VIP，true/false
	
	/**
	 * optString yields "" and optBoolean false for missing keys; with a null object the strings
	 * stay null and the flags false.
	 */
	public SinaFollow(JSONObject jsonObj) {
		if (jsonObj != null) {
			user_id = jsonObj.optString("user_id");
			display_name = jsonObj.optString("display_name");
			gender = jsonObj.optString("gender");
			thumbnail_url = jsonObj.optString("thumbnail_url");
			is_invite = jsonObj.optBoolean("is_invite");
			is_sina_vip = jsonObj.optBoolean("is_sina_vip");
		}
	}
	
	// 是男或者女
	public boolean isMale(){
		// Case-insensitive through toUpperCase with the default locale, so "male" returns true
		// while "FEMALE" and a null gender return false.
		if (null != gender)
			return gender.toUpperCase(Locale.getDefault()).compareTo("MALE") == 0;
		
		return false;
	}

	@Override
	public SinaFollow clone() {
		SinaFollow o = null;
		try {
			o = (SinaFollow) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
	
	/**
	 * Writes this object to a byte array and reads it back, producing a separate instance; the
	 * caller must cast the result, and stream errors propagate as exceptions.
	 */
	public Object deepCopy() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(this);
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		ObjectInputStream ois = new ObjectInputStream(bis);
		return ois.readObject();
	}	
}
