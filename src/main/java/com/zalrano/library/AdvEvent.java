/*
 * Carries one advertisement event parsed from JSON: its type, title, image name, link, size, show
 * and sleep times, and the ntype, campid and placeid strings. clone() gives a field-by-field copy,
 * and deepCopy() a copy made by Java serialization.
 */
package com.zalrano.library;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONObject;

public class AdvEvent implements Serializable, Cloneable
{

	private static final long serialVersionUID = -5627200482676251931L;

	public String ad_type;
	public String ad_title;
	public String ad_imagename;
	public String ad_url;
	public int ad_width;
	public int ad_height;
	public int showtime;
	public int sleeptime;
	public String ntype;
	public String campid;
	public String placeid;

	public AdvEvent()
	{
	}

	/**
	 * A null json leaves all fields null or 0; missing keys give "" for strings and 0 for ints.
	 */
	public AdvEvent(JSONObject json)
	{
		if (null != json)
		{
			ad_type = json.optString("type");
			ad_title = json.optString("title");
			ad_imagename = json.optString("imagename");
			ad_url = json.optString("url");
			ad_width = json.optInt("width");
			ad_height = json.optInt("height");
			showtime = json.optInt("showtime");
			sleeptime = json.optInt("sleeptime");
			ntype = json.optString("ntype");
			campid = json.optString("campid");
			placeid = json.optString("placeid");
		}
	}

	/**
	 * The copy is shallow, but every field is a String or an int, so the copy shares only
	 * immutable values. The catch only prints the stack trace and leaves null.
	 */
	@Override
	public AdvEvent clone()
	{
		AdvEvent event = null;
		try
		{
			event = (AdvEvent) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}

		return event;
	}

	/**
	 * Writes this object to an in-memory byte stream and reads it back, producing a fully separate
	 * instance; the result must be cast to AdvEvent, and stream errors propagate to the caller.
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
