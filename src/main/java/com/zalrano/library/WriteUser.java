/*
 * Serializable user id and display name pair; clone copies both references shallowly, and since
 * the class implements Cloneable the catch path is not reached.
 */
package com.zalrano.library;

import java.io.Serializable;

public class WriteUser implements Serializable, Cloneable  {
	private static final long serialVersionUID = -693803822865105130L;
    public String user_id;
    public String display_name;
    public WriteUser(String id,String name) {
		user_id = id;
		display_name = name;
	}
    public WriteUser clone(){
    	WriteUser o = null;
		try {
			o = (WriteUser)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
    }
}
