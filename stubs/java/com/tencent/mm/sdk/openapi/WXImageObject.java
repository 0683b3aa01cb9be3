// Stand-in for the WeChat SDK (libammsdk) class WXImageObject: an image given as bytes (from a
// bitmap), as a file path or as a URL.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.platformtools.Util;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public byte[] imageData;

	public String imagePath;

	public String imageUrl;

	public WXImageObject() {
	}

	/**
	 * The bitmap is encoded at once, so the caller may recycle it afterwards.
	 */
	public WXImageObject(Bitmap bmp) {
		imageData = Util.bmpToByteArray(bmp, false);
	}
}
