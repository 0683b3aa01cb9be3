/*
 * Holds the value, title and type of one square item read from JSON, with a shallow clone and a
 * deep copy through Java serialization.
 */
package com.zalrano.library;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONObject;

public class SquareItemBean implements Serializable,Cloneable {
	private static final long serialVersionUID = -1297326370365285966L;
	public String value;
	public String title;
	public String type;
	
	/**
	 * Missing keys become empty strings; a null object leaves all three fields null.
	 */
	public SquareItemBean(JSONObject jsonObj){
		if(jsonObj != null){
			value = jsonObj.optString("value");
			title = jsonObj.optString("title");
			type = jsonObj.optString("type");
		}
	}
	
	@Override
	 public SquareItemBean clone() {
		SquareItemBean o = null;
         try {
             o = (SquareItemBean) super.clone();
         } catch (CloneNotSupportedException e) {
               e.printStackTrace();
         }
         return o;
	 }	
	
	/**
	 * Serializes to a byte array and reads it back as a new instance; the caller casts the result,
	 * and I/O or class errors are thrown.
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
