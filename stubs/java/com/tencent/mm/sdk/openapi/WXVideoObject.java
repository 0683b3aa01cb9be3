// Stand-in for the WeChat SDK (libammsdk) class WXVideoObject: a video link.
package com.tencent.mm.sdk.openapi;

public class WXVideoObject implements WXMediaMessage.IMediaObject {

	public String videoUrl;
}
