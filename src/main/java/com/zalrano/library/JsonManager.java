/*
 * Builds JSONObjects for request parameters from name/value holders, and JSONArrays from lists.
 * Both makeJson overloads return null rather than an empty object for empty input, a null holder
 * or a JSONException. makeJsonArray always returns an array and drops null elements.
 */
package com.zalrano.library;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 製作json
 * 
 */
public class JsonManager
{

	public static JSONObject	mProductJsonObject	= null;
	private static final String TAG = "JsonManager";

	/**
	 * Simple http request make method，通信传递参数时json的组成
	 */
	public static JSONObject makeJson( ArrayList<JsonNameValueHolder> args )
	{
		JSONObject tJsonObject = new JSONObject();

		// A null or empty list yields null, not an empty JSONObject.
		if( args != null )
		{
			int size = args.size();

			if( size > 0 )
			{
				for( int i = 0 ; i < size ; i++ )
				{
					JsonNameValueHolder valueHolder = args.get( i );

					// One null holder discards every pair already added and returns null.
					if( valueHolder == null )
						return null;

					try
					{
						// putOpt skips a pair whose name or value is null, so such pairs vanish
						// without error. A non-finite Double value such as NaN throws, which makes
						// the whole call return null.
						tJsonObject.putOpt( valueHolder.sName, valueHolder.oValue );
					}
					catch( JSONException e )
					{
						e.printStackTrace();
						return null;
					}
				}
				return tJsonObject;
			}
		}
		return null;
	}

	/**
	 * Json Pair holds name, value data.
	 */
	public static final class JsonNameValueHolder
	{

		public String sName;

		public Object oValue;

		public JsonNameValueHolder( String sN, Object cV )
		{
			sName = sN;
			oValue = cV;
		}

		public void setNameValueParis( String sN, Object cV )
		{
			sName = sN;
			oValue = cV;
		}

		public String getName()
		{
			return sName;
		}

		public Object getValue()
		{
			return oValue;
		}

		public boolean isDataValid()
		{
			// True only for a non-empty name with a non-null value; the makeJson methods do not
			// call this check.
			return ( sName != null ) && ( sName.length() > 0 ) && ( oValue != null );
		}
	}

	public static JSONArray makeJsonArray( ArrayList<?> j )
	{
		JSONArray a = new JSONArray();
		if( ( j != null ) && ( j.size() > 0 ) )
		{
			for( int i = 0 ; i < j.size() ; i++ )
			{
				// Null elements are skipped, so a list [a, null, b] gives a two-element array.
				if( j.get( i ) != null )
				{
					a.put( j.get( i ) );
				}
			}
		}
		return a;
	}
	
	public static JSONObject makeJson( JsonNameValueHolder... nameValues )
	{
		// Calling with no arguments returns null, the same as the list overload does for an empty
		// list.
		if( ( nameValues == null ) || ( nameValues.length < 1 ) )
		{
			return null;
		}
		JSONObject tJsonObject = new JSONObject();

		for( JsonNameValueHolder nameValue : nameValues )
		{
			if( nameValue == null )
				return null;

			try
			{
				tJsonObject.putOpt( nameValue.sName, nameValue.oValue );
			}
			catch( JSONException e )
			{
				e.printStackTrace();
				return null;
			}
		}

		return tJsonObject;
	}
}
