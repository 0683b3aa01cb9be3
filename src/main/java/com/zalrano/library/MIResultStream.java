/*
 * Holds a user profile read from JSON or restored from a Parcel. In both constructors bIsMe is
 * worked out by comparing user_id with the id from LoginModel, so it is never parceled. isInTuding
 * is derived from account in the JSON path but is carried through the Parcel inside a Bundle.
 * writeToParcel and the Parcel constructor must agree on the field order.
 */
package com.zalrano.library;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrano.model.login.LoginModel;

import org.json.JSONObject;

public class MIResultStream implements Parcelable
{

	public String user_id;

	public String display_name;

	public String thumbnail_url;

	public String member_since;

	public String is_zalrano_vip;

	public String online;

	public String place_count;

	public String follows_count;

	public String fans_count;

	public String distance;

	public String locdesc;

	public String gender;

	public String age;

	public String real_name;

	public boolean is_organization;

	/**
	 * Set from whether account is empty, not read directly from JSON.
	 */
	public boolean isInTuding;

	// youfollow 某个人
	public boolean isfollow;

	public String pid;

	public String account;
	//第三方绑定
	public String third_link;

	public String avatar;

	public String nick;

	public String nick_pinyin;

	/**
	 * Recomputed on every construction from JSON or Parcel, so it reflects whoever is logged in at
	 * that moment.
	 */
	public boolean bIsMe;

	public boolean isSuperStar;
	
	public String sStarType;

	// 构造未初始化
	public MIResultStream()
	{

	}

	
	public MIResultStream( JSONObject json )
	{
		if(json != null)
		{
			user_id = json.optString("user_id");
			
			display_name = json.optString("display_name");
			
			thumbnail_url = json.optString("thumbnail_url");
			
			member_since = json.optString("member_since");
			
			is_zalrano_vip = json.optString("is_zalrano_vip");
			
			is_organization = json.optBoolean( "is_organization" );
			
			online = json.optString("online");
			
			place_count = json.optString("place_count");
			
			follows_count = json.optString("follows_count");
			
			fans_count = json.optString("fans_count");
			
			distance = json.optString("distance");
			
			locdesc = json.optString("locdesc");
			
			gender = json.optString("gender");
			
			age = json.optString("age");
	
			isfollow = json.optBoolean("isfollow");
			
			real_name = json.optString("real_name");
			

			isSuperStar = json.optBoolean("is_super_star");
			pid = json.optString("pid");
			account = json.optString("account");
			third_link = json.optString("third_link");
			avatar = json.optString( "avatar" );
			nick = json.optString( "nick" );
			nick_pinyin = json.optString( "nick_pinyin" );
			sStarType = json.optString( "star_type" );
			// optString gives "" for a missing key, so a response without account sets isInTuding
			// to true.
			if(TextUtils.isEmpty(account))
			{
				isInTuding = true;
			}
			else
			{
				isInTuding = false;
			}
			
			// getUserID() must return non-null here or this throws; a user_id of "" matches only
			// an id that is also "".
			bIsMe = LoginModel.getInstance().getUserID().equals( user_id );
		}

	}

	public int describeContents()
	{
		return 0;
	}

	/**
	 * Layout: thirteen strings, one Bundle holding four booleans and real_name, then seven strings. The Parcel
	 * constructor must read in this same order.
	 */
	public void writeToParcel( Parcel dest, int flags )
	{
		dest.writeString( user_id );
		dest.writeString( display_name );
		dest.writeString( thumbnail_url );
		dest.writeString( member_since );
		dest.writeString( is_zalrano_vip );
		dest.writeString( online );
		dest.writeString( place_count );
		dest.writeString( follows_count );
		dest.writeString( fans_count );
		dest.writeString( distance );
		dest.writeString( locdesc );
		dest.writeString( gender );
		dest.writeString( age );

		// These values go by key inside a Bundle, so their order within it does not matter.
		Bundle extras = new Bundle();
		extras.putBoolean( "isfollow", isfollow );
		extras.putBoolean( "is_organization", is_organization );
		extras.putBoolean( "isInTuding", isInTuding );
		extras.putBoolean( "is_super_star", isSuperStar );
		extras.putString( "real_name", real_name );
		dest.writeBundle( extras );

		dest.writeString( pid );
		dest.writeString( account );
		dest.writeString( third_link );
		dest.writeString( avatar );
		dest.writeString( nick );
		dest.writeString( nick_pinyin );
		// bIsMe is deliberately not written; the reader recomputes it.
		dest.writeString(sStarType);
	}

	public MIResultStream( Parcel in )
	{
		user_id = in.readString();
		display_name = in.readString();
		thumbnail_url = in.readString();
		member_since = in.readString();
		is_zalrano_vip = in.readString();
		online = in.readString();
		place_count = in.readString();
		follows_count = in.readString();
		fans_count = in.readString();
		distance = in.readString();
		locdesc = in.readString();
		gender = in.readString();
		age = in.readString();

		// writeToParcel always writes a Bundle at this position, so extras is non-null when the
		// layout matches.
		Bundle extras = in.readBundle();
		extras.setClassLoader( MIResultStream.class.getClassLoader() );
		// A key missing from the Bundle reads as false, or null for real_name.
		isfollow = extras.getBoolean( "isfollow" );
		is_organization = extras.getBoolean( "is_organization" );
		isInTuding = extras.getBoolean( "isInTuding" );
		isSuperStar = extras.getBoolean( "is_super_star" );
		real_name = extras.getString( "real_name" );

		pid = in.readString();
		account = in.readString();
		third_link = in.readString();
		avatar = in.readString();
		nick = in.readString();
		nick_pinyin = in.readString();
		// Consumes nothing from the Parcel, so running it before the last read does not shift the
		// layout; sStarType must still be read last.
		bIsMe = LoginModel.getInstance().getUserID().equals( user_id );
		sStarType = in.readString();
	}

	/**
	 * Android requires this CREATOR to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<MIResultStream>	CREATOR	= new Parcelable.Creator<MIResultStream>() {
																		public MIResultStream createFromParcel( Parcel in )
																		{
																			return new MIResultStream( in );
																		}

																		public MIResultStream[] newArray( int size )
																		{
																			return new MIResultStream[size];
																		}
																	};
}
