// Stand-in for the old Sina Weibo SDK (com.weibo.sdk.android) class Weibo: holds the redirect URL
// that sign-in is given.
package com.weibo.sdk.android;

public class Weibo {

	private static Weibo sInstance;

	public String redirectUrl;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl, String scope) {
		if (sInstance == null) {
			sInstance = new Weibo();
		}
		sInstance.redirectUrl = redirectUrl;
		return sInstance;
	}
}
