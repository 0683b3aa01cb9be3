// Stand-in for the WeChat SDK (libammsdk) class WXMediaMessage: holds what is set on it.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	/** The content of a message: web page, video, image or app data. */
	public interface IMediaObject {
	}

	public String title;

	public String description;

	public byte[] thumbData;

	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
