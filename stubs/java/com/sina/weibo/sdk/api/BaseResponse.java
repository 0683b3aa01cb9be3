// Stand-in for the newer Sina Weibo SDK (com.sina.weibo.sdk.api) class BaseResponse: a reply from
// the Weibo app with its error code.
package com.sina.weibo.sdk.api;

public class BaseResponse {

	public int errCode;
}
