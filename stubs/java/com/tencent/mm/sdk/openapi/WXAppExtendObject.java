// Stand-in for the WeChat SDK (libammsdk) class WXAppExtendObject: app data sent with a message.
package com.tencent.mm.sdk.openapi;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

	public String extInfo;
}
