/*
 * Holds one followed user parsed from JSON, with the same fields as Fan plus an isChecked flag for
 * local selection, and setters for most fields. clone() gives a field-by-field copy and deepCopy()
 * a serialized copy, both of which carry isChecked along.
 */
package com.zalrano.library;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONObject;

public class Follow implements Serializable, Cloneable
{

	private static final long serialVersionUID = -5083487785027202043L;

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
	/**
	 * Not read from JSON; it only records a local selection state.
	 */
	public boolean isChecked = false;

	public Follow()
	{
	}

	/**
	 * As in Fan, "display_name_pinyin" and "is_super_star" feed pinyin_display_name and
	 * isSuperStar; isChecked is reset to false after parsing.
	 */
	public Follow(JSONObject json)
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
			isSuperStar = json.optBoolean("is_super_star");
			pinyin_display_name = json.optString("display_name_pinyin");
			isChecked = false;
		}
	}

	public void setMember_since(String member_since)
	{
		this.member_since = member_since;
	}

	public void setUser_id(long user_id)
	{
		this.user_id = user_id;
	}

	public void setDistance(String distance)
	{
		this.distance = distance;
	}

	/**
	 * Sets the is_organization field, which the JSON key "is_organization" also fills.
	 */
	public void setOrganization(boolean is_organization)
	{
		this.is_organization = is_organization;
	}

	public void setThumbnail_url(String thumbnail_url)
	{
		this.thumbnail_url = thumbnail_url;
	}

	public void setDisplay_name(String display_name)
	{
		this.display_name = display_name;
	}

	public void setLocdesc(String locdesc)
	{
		this.locdesc = locdesc;
	}

	public void setIsfollow(boolean isfollow)
	{
		this.isfollow = isfollow;
	}

	public void setGender(String gender)
	{
		this.gender = gender;
	}

	public void setAge(String age)
	{
		this.age = age;
	}

	/**
	 * Takes a boxed Boolean that is unboxed on assignment, so passing null throws
	 * NullPointerException.
	 */
	public void setIs_zalrano_vip(Boolean is_zalrano_vip)
	{
		this.is_zalrano_vip = is_zalrano_vip;
	}

	/**
	 * The copy also copies isChecked, so the clone starts with the same selection state.
	 */
	@Override
	public Follow clone()
	{
		Follow follow = null;
		try
		{
			follow = (Follow) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}

		return follow;
	}

	/**
	 * Serializes through an in-memory stream and returns the rebuilt Follow as Object; stream
	 * errors propagate.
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
