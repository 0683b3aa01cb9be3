/*
 * A process-wide static holder for a cookie string and an upload id, which is created as a random
 * UUID the first time it is read. reSet clears both, so the next read produces a new id.
 */
package com.zalrano.jsonrpc.client;

import java.util.UUID;

public class JSONRPCUploadStatus {

	public static String uploadId;
	private static String mCookie;
	
	private static void genUploadId(){
		uploadId = UUID.randomUUID().toString();
	}
	
	public static String getUploadId(){
		if (uploadId == null) {
			genUploadId ();
		}
		return uploadId;
	}
	
	public static void setCookie(String cookie){
		mCookie = cookie;
	}
	
	public static String getCookie(){
		return mCookie;
	}
	
	public static void reSet(){
		mCookie = null;
		uploadId = null;
	}
}
