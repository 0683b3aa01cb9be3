// Stand-in for the old Sina Weibo SDK (com.weibo.sdk.android) class WeiboException.
package com.weibo.sdk.android;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
