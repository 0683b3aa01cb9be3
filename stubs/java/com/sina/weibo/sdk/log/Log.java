// Stand-in for the newer Sina Weibo SDK (com.sina.weibo.sdk.log) class Log: writes to android.util.Log.
package com.sina.weibo.sdk.log;

public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
