/*
 * Address-book contact holding a name, a phone number, an email and an invite flag kept as a
 * string, built from JSON or restored from an Android Parcel on top of the base class's own state.
 */
package com.zalrano.library;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class V2AddressNoteItem extends MIResultStream implements Parcelable{
	
	private String username;
	private String phone;
	private String email;
	/**
	 * Defaults to the string "false"; the JSON constructor never reads it, so JSON-built items
	 * keep that default.
	 */
	private String hasInvited = "false";
	
	@Override
	public String toString() {
		return "[" + username + " , " + phone + " , " + email + "]";
	}
	
	public void setName(String uN) {
		this.username = uN;
	}

	public String getName() {
		return username;
	}

	/**
	 * Drops a leading +86 and then all spaces, so "+86 138 0013" becomes "1380013"; a null
	 * argument throws NullPointerException.
	 */
	public void setNumber(String pN) {
		if(pN.startsWith("+86")) {
			phone = pN.substring(3).replace(" ","");
		}
		else {
			phone = pN.replace(" ","");
		}
	}

	public String getNumber() {
		return phone;
	}
	
	public void setEmail(String e) {
		email = e;
	}

	public String getEmail() {
		return email;
	}
	
	public void setHasInvite(String i){
		hasInvited = i;
	}
	
	public String getHasInvited(){
		return hasInvited;
	}

	public V2AddressNoteItem(){
	}
	public V2AddressNoteItem(JSONObject o){
		super(o);
		if(o!=null){
			username=o.optString("username");
			phone=o.optString("phone");
			email=o.optString("email");
		}
	}
	
    /**
     * Reads the base state first and then the four strings in the order writeToParcel writes them;
     * changing one order without the other misassigns fields.
     */
    public V2AddressNoteItem(Parcel source) {
    	super(source);
        username = source.readString();
        phone = source.readString();
        email = source.readString();
        hasInvited = source.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	super.writeToParcel(dest, flags);
        dest.writeString(username);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(hasInvited);
    }
    
    public static final Parcelable.Creator<V2AddressNoteItem> CREATOR = new Parcelable.Creator<V2AddressNoteItem>() {

        @Override
        public V2AddressNoteItem createFromParcel(Parcel source) {
            return new V2AddressNoteItem(source);
        }

        @Override
        public V2AddressNoteItem[] newArray(int size) {
            return new V2AddressNoteItem[size];
        }
        
    };
	
}
