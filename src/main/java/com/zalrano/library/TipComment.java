/*
 * Tip comment record filled from JSON that can be copied by shallow clone or by a serialization
 * round trip.
 */
package com.zalrano.library;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONObject;

public class TipComment implements Serializable, Cloneable {
	
	private static final long serialVersionUID = -4758932554232388557L;
	
	public String id;

	public String user_id;
	
	public String user_thumburl;
	
	public String display_name;
	
	public String comment;
	
	public TipComment() {
	}
	
	/**
	 * A null object throws NullPointerException here; absent keys become empty strings through
	 * optString.
	 */
	public TipComment(JSONObject o) {
		id = o.optString("id");
		user_id = o.optString("user_id");
		user_thumburl = o.optString("user_thumburl");
		display_name = o.optString("display_name");
		comment = o.optString("comment");
	}
	
	public TipComment clone(){
		TipComment o = null;
		try {
			o = (TipComment)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
	
	/**
	 * Writes this object to an in-memory byte stream and reads it back as a new instance, returned
	 * as Object for the caller to cast; stream errors propagate.
	 */
	public Object deepCopy()throws Exception{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(this);
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		ObjectInputStream ois = new ObjectInputStream(bis);
		return ois.readObject();
	}
}
