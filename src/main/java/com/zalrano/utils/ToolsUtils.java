package com.zalrano.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Formats numbers as zero-padded decimal or hex strings and computes MD5 digests as 32-character
 * lowercase hex. Both forms of getMd5Hash throw IllegalArgumentException on null input.
 */
public class ToolsUtils {

	public static final String getPaddedHex( int nr, int minLen ){

	    final String str = Integer.toHexString( nr );
	
	    return getPaddedString( str, minLen );
	
	}

	public static final String getPaddedInt( int nr, int minLen ){

	    final String str = Integer.toString( nr );
	
	    return getPaddedString( str, minLen );
	
	}

	public static final String getPaddedString( String str, int minLen ){

	    if( str == null )str = "";
	
	    final StringBuilder buff = new StringBuilder(minLen);
	
	    // When str is already at least minLen long, len is zero or negative and str comes back
	    // unchanged. For getPaddedHex(255, 4), "ff" becomes "00ff".
	    final int len = minLen - str.length();
	
	    for( int n = 0; n < len; n++ ){
	
	        buff.append( '0' );
	
	    }
	
	    buff.append( str );
	
	    return buff.toString();
	
	}
	
	public static final String getMd5Hash( byte[] input ){
		
		if( input == null ){
			throw new IllegalArgumentException("input");
		}
		
		String hash = null;
		
		try{
		
	    final MessageDigest md = MessageDigest.getInstance( "MD5" );
	
	    final byte[] messageDigest = md.digest( input );
	
	    // Signum 1 makes the digest read as a positive number, and toString(16) drops leading zero
	    // digits, so padding to 32 restores the full width.
	    hash = getPaddedString( new BigInteger( 1, messageDigest ).toString( 16 ), 32 );
	    
		}catch( NoSuchAlgorithmException e ){
		}
		
		return hash;
		
	}

	/**
	 * Encoded by MD5
 	 * */
	public static String getMd5Hash( final String origin ){
		// Bytes come from String.getBytes() in the platform default charset. Any failure after the
		// null check is printed and gives null.
		if( origin == null ){
			throw new IllegalArgumentException("input");
		}
		String resultString = null;
		try {
			resultString = getMd5Hash( origin.getBytes() );

		}catch ( Exception ex ){
			ex.printStackTrace();
		}

		return resultString;
	}
}
