// Stand-in for the old Sina Weibo SDK (com.weibo.sdk.android) class WeiboDialogError.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {

	public WeiboDialogError(String message) {
		super(message);
	}
}
