// Stand-in for the WeChat SDK (libammsdk) class BaseResp: a reply with its error code.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		/**
		 * The WeChat SDK uses -2 for a cancel and -4 for a denial.
		 */
		int ERR_USER_CANCEL = 1;
		int ERR_AUTH_DENIED = 2;
	}

	public int errCode;

	public String transaction;
}
