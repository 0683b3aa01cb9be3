/*
 * Holds one saved favorite parsed from JSON, with every value kept as a string, including id,
 * user_id, views and the creation time. clone() gives a field-by-field copy and deepCopy() a
 * serialized copy.
 */
package com.zalrano.library;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONObject;

public class Favorite implements Serializable, Cloneable
{

	private static final long serialVersionUID = -2022627763056829261L;

	public String id;
	public String name;
	public String user_id;
	public String display_name;
	public String creation_datetime;
	public String views;
	public String locdesc;
	public String thumbnail_url;

	public Favorite()
	{
	}

	/**
	 * Missing keys become "" and numeric JSON values are read as their string text, so views stays
	 * a string.
	 */
	public Favorite(JSONObject json)
	{
		if (null != json)
		{
			id = json.optString("id");
			name = json.optString("name");
			user_id = json.optString("user_id");
			display_name = json.optString("display_name");
			creation_datetime = json.optString("creation_datetime");
			views = json.optString("views");
			locdesc = json.optString("locdesc");
			thumbnail_url = json.optString("thumbnail_url");
		}
	}

	/**
	 * Shallow copy of String fields only; on CloneNotSupportedException null is returned after
	 * printing the trace.
	 */
	@Override
	public Favorite clone()
	{
		Favorite favorite = null;
		try
		{
			favorite = (Favorite) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}

		return favorite;
	}

	/**
	 * Serializes to a byte array and reads it back into a separate instance typed as Object.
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
