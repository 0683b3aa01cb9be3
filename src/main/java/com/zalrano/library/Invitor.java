/*
 * Holds one entry of an invite list, with email, name and invited flag read from JSON. clone
 * copies the fields shallowly, which is enough because they are Strings and a boolean. deepCopy
 * round-trips the object through Java serialization.
 */
package com.zalrano.library;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * 邀请好友列表
 * 
 */
public class Invitor implements Serializable, Cloneable
{

	private static final long	serialVersionUID	= 4037177824316811646L;
	
	public String email;
	public String name;
	public boolean is_invite;
	
	
	public Invitor(){ }
	public Invitor( JSONObject oJson )
	{
		// A null object leaves email and name null and is_invite false; otherwise missing keys
		// give "" or false.
		if(oJson  != null)
		{
			email = oJson.optString("email");
			name = oJson.optString("name");
			is_invite = oJson.optBoolean("is_invite");
		}
	}
	
	public Invitor clone()
	{
		Invitor o =null;
		try
		{
			o = (Invitor) super.clone();
		}
		catch( CloneNotSupportedException e )
		{
			e.printStackTrace();
		}
		return o;
	}

    /**
     * Returns Object built from serialized bytes, so callers must cast it to Invitor; stream
     * failures propagate.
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
