// Stand-in for the newer Sina Weibo SDK (com.sina.weibo.sdk.api) interface IWeiboDownloadListener:
// told when the user declines to install the Weibo app.
package com.sina.weibo.sdk.api;

public interface IWeiboDownloadListener {

	void onCancel();
}
