/*
 * Holds one user entry parsed from JSON: id, display name and its pinyin form, distance,
 * thumbnail, location text, gender, age, the follow state and the vip, organization and super-star
 * flags. clone() gives a field-by-field copy and deepCopy() a serialized copy.
 */
package com.zalrano.library;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONObject;

public class Fan implements Serializable, Cloneable
{

	private static final long serialVersionUID = 2119689219466864926L;

	public String member_since;
	public long user_id;
	public String distance;
	public String thumbnail_url;
	public String display_name;
	public String locdesc;
	public boolean isfollow;
	public String gender;
	public String age;
	public boolean is_zalrano_vip;
	public boolean is_organization;
	public String pinyin_display_name;
	public boolean isSuperStar;

	public Fan()
	{
	}

	/**
	 * Some JSON keys differ from the field names: "display_name_pinyin" fills pinyin_display_name
	 * and "is_super_star" fills isSuperStar. A missing user_id becomes 0 and missing booleans
	 * false.
	 */
	public Fan(JSONObject json)
	{
		if (null != json)
		{
			member_since = json.optString("member_since");
			user_id = json.optLong("user_id");
			distance = json.optString("distance");
			thumbnail_url = json.optString("thumbnail_url");
			display_name = json.optString("display_name");
			locdesc = json.optString("locdesc");
			isfollow = json.optBoolean("isfollow");
			gender = json.optString("gender");
			age = json.optString("age");
			is_zalrano_vip = json.optBoolean("is_zalrano_vip");
			is_organization = json.optBoolean("is_organization");
			pinyin_display_name = json.optString("display_name_pinyin");
			isSuperStar = json.optBoolean("is_super_star");
		}
	}

	/**
	 * Shallow copy, which is enough here because every field is a String or a primitive; on
	 * CloneNotSupportedException the trace is printed and null is returned.
	 */
	@Override
	public Fan clone()
	{
		Fan fan = null;
		try
		{
			fan = (Fan) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}

		return fan;
	}

	/**
	 * Round-trips this object through an in-memory object stream; the caller casts the returned
	 * Object to Fan.
	 */
	public Object deepCopy() throws Exception
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(this);
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		ObjectInputStream ois = new ObjectInputStream(bis);
		return ois.readObject();
	}
}
