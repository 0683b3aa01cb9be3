// Stand-in for the newer Sina Weibo SDK (com.sina.weibo.sdk.api) interface IWeiboAPI.
package com.sina.weibo.sdk.api;

public interface IWeiboAPI {

	boolean registerApp();

	void registerWeiboDownloadListener(IWeiboDownloadListener listener);
}
