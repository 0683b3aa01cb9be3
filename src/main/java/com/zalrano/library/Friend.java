/*
 * Holds one user's profile, filled either from a server JSON object or from a Parcel. The Parcel
 * constructor and writeToParcel must handle fields in the same order, so any new field has to be
 * added to both at matching positions. clone gives a shallow field copy, and deepCopy round-trips
 * the object through Java serialization.
 */
package com.zalrano.library;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.activity.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONObject;

public class Friend implements Serializable, Parcelable, Cloneable
{

	/**
	 * Streams written under a different serialVersionUID fail to deserialize, which includes those
	 * made by deepCopy in another build.
	 */
	private static final long	serialVersionUID	= -5050693379528114990L;
	
	public long userid = 0;

	public String username = null;

	public boolean online = false;
	
	/**
	 * Stays 0.0 with the no-arg constructor; the JSON constructor sets NaN instead when the key is
	 * missing, because optDouble defaults to NaN.
	 */
	public double userlat = 0.00D;
	
	public double userlon = 0.00D;
	
	public String userurl = null;
	
	public String locdesc = null;
	
	public String gender = null;
	
	public String birthday = null;
	
	public String userlastplacename = null;
	
	public String userlastplaceid = null;
	
	public String userlastplacetime = null;
	
	public String distance = null;
	
	public boolean isfollow;
	
	public boolean is_zalrano_vip;
	
	public boolean is_organization;
	
	public String pinyin_display_name;
	
	public String sAboutMe;
	public String sStarType;
	public boolean isSuperStar;
	
	// parcel constructors
	public Friend( Parcel data )
	{
		// Reads a long, nine strings, two doubles, five ints used as booleans, then three strings,
		// exactly mirroring writeToParcel.
		super();
		userid = data.readLong();
		username = data.readString();
		pinyin_display_name = data.readString();
		locdesc= data.readString();
		gender = data.readString();
		birthday = data.readString();
		userlastplacename = data.readString();
		userlastplaceid = data.readString();
		userlastplacetime = data.readString();
		distance = data.readString();
		
		userlat = data.readDouble();
		userlon = data.readDouble();
		
		// Booleans travel as ints, and only the value 1 reads back as true.
		online = data.readInt() == 1;
		
		isfollow = data.readInt() == 1;
		is_zalrano_vip = data.readInt() == 1;
		is_organization = data.readInt() == 1;
		isSuperStar = data.readInt() == 1;
		sAboutMe = data.readString();
		sStarType = data.readString();
		userurl = data.readString();
	}

	public Friend()
	{
		super();
	}
	
	public Friend( JSONObject user )
	{
		super();
		// A null object leaves every field at its default, so strings stay null rather than "".
		if(user  != null)
		{
			// The opt getters never throw; missing keys give 0, false or "", so strings set here
			// are non-null.
			userid = user.optLong("userid");
			
			username = user.optString("username");
			
			online = user.optBoolean("online");
			
			userlat = user.optDouble("userlat");
			
			userlon = user.optDouble("userlon");
			
			userurl = user.optString("userurl");
			
			locdesc = user.optString("locdesc");
			
			gender = user.optString("gender");
			
			birthday = user.optString("birthday");
			
			userlastplacename = user.optString("userlastplacename");
			
			userlastplaceid = user.optString("userlastplaceid");
			
			userlastplacetime = user.optString("userlastplacetime");
			
			 isfollow = user.optBoolean("isfollow");
			 is_zalrano_vip = user.optBoolean("is_zalrano_vip");
			 is_organization = user.optBoolean("is_organization");
			 
			 distance = user.optString("distance");
			 // The JSON key differs from the field name, so rename one without the other and the
			 // field silently stays "".
			 pinyin_display_name = user.optString("display_name_pinyin");
			 
			 isSuperStar = user.optBoolean("is_super_star");
			 sAboutMe = user.optString("about_me");
			 
			 sStarType = user.optString( "star_type");
		}
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		// The write order here defines the Parcel layout that the Parcel constructor reads back.
		dest.writeLong( userid );
		dest.writeString( username );
		dest.writeString( pinyin_display_name );
		dest.writeString( locdesc );
		dest.writeString( gender );
		dest.writeString( birthday );
		dest.writeString( userlastplacename );
		dest.writeString( userlastplaceid );
		dest.writeString( userlastplacetime );
		dest.writeString( distance );
		
		dest.writeDouble( userlat);
		dest.writeDouble( userlon);
		
		dest.writeInt( online ? 1 : 0 );
		
		dest.writeInt( isfollow ? 1 : 0 );
		dest.writeInt( is_zalrano_vip ? 1 : 0 );
		dest.writeInt( is_organization ? 1 : 0 );
		dest.writeInt( isSuperStar ? 1 : 0 );

		dest.writeString( sAboutMe );
		dest.writeString( sStarType );
		dest.writeString( userurl );
	}
	
	/**
	 * Android requires this static CREATOR to rebuild Friend objects and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
        @Override
        public Friend createFromParcel( Parcel source )
        {
            return new Friend( source );
        }

        @Override
        public Friend[] newArray( int size )
        {
            return new Friend[size];
        }
    };
    
    public boolean isMale( Context context )
	{
    	// gender must be non-null, so this suits objects built from JSON; after the no-arg
    	// constructor it throws NullPointerException. It compares against the localized male
    	// label, so the result depends on the device's current language resources.
    	return ( gender.compareTo(context.getResources().getString( R.string.TKN_text_male ) )== 0 );
	}
    
    
    @Override
	public Friend clone()
	{
    	Friend o =null;
		try
		{
			// Every field is a primitive or an immutable String, so the shallow copy shares no
			// mutable state with the original.
			o = (Friend) super.clone();
		}
		catch( CloneNotSupportedException e )
		{
			// Object.clone does not throw for a Cloneable class, so this branch, which would
			// return null, is not reached.
			e.printStackTrace();
		}
		return o;
	}
    
    
    /**
     * Serializes this object into a byte array and reads a fresh instance back; the caller must
     * cast the result to Friend, and stream errors propagate as exceptions.
     */
    public Object deepCopy() throws Exception 
    {
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	ObjectOutputStream oos = new ObjectOutputStream(bos);
    	oos.writeObject(this);
    	
    	ByteArrayInputStream bis=new ByteArrayInputStream(bos.toByteArray());
    	ObjectInputStream ois=new ObjectInputStream(bis);
    	
    	return ois.readObject();
    }

}
