// Stand-in for the newer Sina Weibo SDK (com.sina.weibo.sdk) class WeiboSDK: makes an IWeiboAPI
// whose registerApp succeeds.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.IWeiboDownloadListener;

public class WeiboSDK {

	public static IWeiboAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboAPI() {

			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
			}
		};
	}
}
