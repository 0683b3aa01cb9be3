// Stand-in for the newer Sina Weibo SDK (com.sina.weibo.sdk.api) interface IWeiboHandler.
package com.sina.weibo.sdk.api;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse response);
	}
}
