// Stand-in for the WeChat SDK (libammsdk) class BaseReq: a request with a transaction id and a type
// (one of ConstantsAPI's commands).
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	public String transaction;

	public abstract int getType();
}
