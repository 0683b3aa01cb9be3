/*
 * Shares web links, video links, pictures and app messages to WeChat through the SDK's IWXAPI,
 * sent either to a single chat or to the timeline. registerWeiChatApp must run first, because it
 * builds the one static api instance that every other method reads, picking the app id from the
 * package name. The dialog overloads show a two-option selector, record a forward statistic for
 * the chosen target, and then call the matching direct overload. The direct overloads check that
 * WeChat is installed and, for timeline shares, new enough. They then build a WXMediaMessage with
 * a small JPEG thumbnail and pass a SendMessageToWX.Req to api.sendReq. Callbacks coming back from
 * WeChat are routed through handleIntentWeiChatApp.
 */
package com.zalrano.activity.wxapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalrano.activity.R;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.oldmodel.CommonUseModel;
import com.zalrano.util.Logger;
import com.zalrano.util.MyDialogInterface;
import com.zalrano.util.Program;
import android.media.ThumbnailUtils;
import com.zalrano.util.dialogs.ZalranoDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Every member is static, so all callers share the single api instance held here.
 */
public class WeiChatUtil {
	
	private static final String TAG = "WeiChatUtil";

	public static final String APP_ID_COM_ZALRANO_APP_CN_SPEN 		= "YOUR_WX_APP_ID_SPEN"; // com.zalrano.spen
	
	public static final String APP_ID_COM_ZALRANO_APP_CN_ZALRANO 	= "YOUR_WX_APP_ID_CN_ZALRANO"; // com.zalrano.app.cn.zalrano
	
	public static final String APP_ID_COM_ZALRANO_ACTIVITY 			= "YOUR_WX_APP_ID_ACTIVITY"; // com.zalrano.activity
	
	public static final String APP_ID_LOUIS 						= "YOUR_WX_APP_ID_TEST";
	
	/**
	 * A timeline share goes ahead only when the installed client reports a supported API value
	 * strictly greater than this one.
	 */
	public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	
	/**
	 * This is null until registerWeiChatApp runs, and after that it is never replaced.
	 */
	private static IWXAPI api;
	
	/**
	 * The API is created only once per process, and the app id is chosen by package name. Any
	 * package not listed falls back to the CN_ZALRANO id. This must run before any share call,
	 * because the helpers below dereference api without a null check.
	 */
	public static void registerWeiChatApp(Context context) {
		// Later calls do nothing, so the app id chosen for the first caller's package stays for
		// the rest of the process.
		if (api == null) {
			// The package name is lowercased so that it matches the lowercase literals below
			// whatever its original case.
			String packName = context.getPackageName().toLowerCase(Locale.getDefault());
			if (packName.equals("com.zalrano.activity")) {
				api = WXAPIFactory.createWXAPI(context, APP_ID_COM_ZALRANO_ACTIVITY, false);
				// Each branch creates the api and registers it with the same id, so the api and
				// the registration never disagree.
				api.registerApp(APP_ID_COM_ZALRANO_ACTIVITY);
			} else if (packName.equals("com.zalrano.app.cn.zalrano")) {
				api = WXAPIFactory.createWXAPI(context, APP_ID_COM_ZALRANO_APP_CN_ZALRANO, false);
				api.registerApp(APP_ID_COM_ZALRANO_APP_CN_ZALRANO);
			} else if (packName.equals("com.zalrano.spen")) {
                api = WXAPIFactory.createWXAPI(context, APP_ID_COM_ZALRANO_APP_CN_SPEN, false);
                api.registerApp(APP_ID_COM_ZALRANO_APP_CN_SPEN);
            } else {
            	api = WXAPIFactory.createWXAPI(context, APP_ID_COM_ZALRANO_APP_CN_ZALRANO, false);
				api.registerApp(APP_ID_COM_ZALRANO_APP_CN_ZALRANO);
            }
		}
	}
	
	/**
	 * share web link to weixin
	 * 
	 * @param isToWeixinCircle , true share to Weixin circle false share to friend
	 * 
	 * @param bmp, bitmap for thumb image in link message
	 * 
	 * @param title, message title
	 * @param des, message description
	 * 
	 * @param tipUrl, web page url
	 * 
	 * */
	public static void sharePicLinkWithWeixin(Context context, boolean isToWeixinCircle, Bitmap bmp, String title, String des, String tipUrl) {
		// Any failure in here, such as a null bmp, only prints a stack trace, and nothing is sent.
		try {
			if (checkWxInstalled() && checkTIMELINESurport(isToWeixinCircle)) {
				// The thumbnail is cut from the full bitmap, first at 80x80.
				Bitmap bitmapThumb = ThumbnailUtils.extractThumbnail(bmp, 80, 80);
				byte[] bitmapByte = Util.bmpToByteArray(bitmapThumb, true);
				
				// For example, an 80x80 thumbnail that compresses to 40,000 bytes is over the
				// 34,000 limit, so a 60x60 one is cut from the original bmp instead. The smaller
				// result is used without a second size check.
				if (bitmapByte.length > 34 * 1000) {
					bitmapThumb.recycle();
					bitmapByte = Util.bmpToByteArray(ThumbnailUtils.extractThumbnail(bmp, 60, 60), true);
				}
				
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = tipUrl;
				
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = des;
				msg.thumbData = bitmapByte;
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current time in milliseconds serves as the request id, so two requests made
				// in the same millisecond get the same id.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				// A true flag sends to the timeline, and false sends to a single chat.
				req.scene = isToWeixinCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * share video link to weixin
	 * 
	 * @param bmp, thumb image bitmap in link message
	 * @param videoUrl, video url
	 * @param title, video title
	 * @param des, video description
	 * @param isToWeixinCircle , true share to Weixin circle false share to friend
	 * */
	public static void shareVideoLinkWithWeixin(Context context, Bitmap bmp, String videoUrl, String title, String des, boolean isToWeixinCircle) {
		try {
			if (checkWxInstalled() && checkTIMELINESurport(isToWeixinCircle)) {
				Bitmap bitmapThumb = ThumbnailUtils.extractThumbnail(bmp, 80, 80);
				byte[] bitmapByte = Util.bmpToByteArray(bitmapThumb, true);
				
				if (bitmapByte.length > 34 * 1000) {
					bitmapThumb.recycle();
					bitmapByte = Util.bmpToByteArray(ThumbnailUtils.extractThumbnail(bmp, 60, 60), true);
				}
				// The caller's bmp is recycled once the thumbnail bytes exist, so it can't be
				// drawn or shared again after this call. The picture-link variant leaves its bmp
				// untouched.
				bmp.recycle();
				
				WXVideoObject video = new WXVideoObject();
				video.videoUrl = videoUrl;
				
				WXMediaMessage msg = new WXMediaMessage(video);
				msg.title = title;
				msg.description = des;
				msg.thumbData = bitmapByte;
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.scene = isToWeixinCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				req.message = msg;
				api.sendReq(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * show a dialog to share video link to weixin friend or weixin circle
	 * 
	 * @param bmp, thumb image bitmap in link message
	 * @param title, video title
	 * @param des, video description
	 * @param tipUrl, video url
	 * @param streamData, stream item used for share statistics
	 * */
	public static void shareVideoLinkWithWeixin(final Context context, final Bitmap bmp, final String title, final String des, final String tipUrl, final V2StreamItemDS streamData) {
		// These codes are passed to sendWeichatStatistic, 1 for a chat share and 2 for a timeline
		// share.
		final int WEICHAT = 1;
		final int CIRCLE_WEICHAT = 2; 
		int[] labels = new int[] {R.string.value_share_media_to_friend, R.string.value_share_media_to_friend_circle};
		ZalranoDialog dialog = ZalranoDialog.newInstance(context);
		dialog.getDialogStyleSelectView().updateView(labels, new MyDialogInterface() {
			
			@Override
			public void onClick(int type, int position) {
				// Only clicks of type 0 do anything. Position 0 is the chat option and position 1
				// is the timeline option, following the order of labels.
				if (type == 0) {
					switch (position) {
						case 0:
							// The statistic is sent before the share is tried, so it is counted
							// even when WeChat is missing and the share stops early. An absent
							// stream item or an empty sId skips only the statistic.
							if (streamData != null && !TextUtils.isEmpty(streamData.sId)) {
								CommonUseModel.getInstance().sendWeichatStatistic(streamData.sId, WEICHAT, "addForward");
							}
							// tipUrl is passed as the videoUrl argument of the direct overload.
							shareVideoLinkWithWeixin(context, bmp, tipUrl, title, des, false);
							break;
						case 1:
							if (streamData != null && !TextUtils.isEmpty(streamData.sId)) {
								CommonUseModel.getInstance().sendWeichatStatistic(streamData.sId, CIRCLE_WEICHAT, "addForward");
							}
							shareVideoLinkWithWeixin(context, bmp, tipUrl, title, des, true);
							break;
						default:
							break;
					}
				}
			}
		}).show();
	}
	
	/**
	 * show a dialog to share picture link to weixin friend or weixin circle
	 * 
	 * @param bmp, thumb image bitmap in link message
	 * @param title, message title
	 * @param des, message description
	 * @param tipUrl, web page url
	 * @param streamData, stream item used for share statistics
	 * */
	public static void sharePicLinkWithWeixin(final Context context, final Bitmap bmp, final String title, final String des, final String tipUrl, final V2StreamItemDS streamData) {
		final int WEICHAT = 1;
		final int CIRCLE_WEICHAT = 2; 
		int[] labels = new int[] {R.string.value_share_media_to_friend, R.string.value_share_media_to_friend_circle};
		ZalranoDialog dialog = ZalranoDialog.newInstance(context);
		dialog.getDialogStyleSelectView().updateView(labels, new MyDialogInterface() {
			
			@Override
			public void onClick(int type, int position) {
				// This uses the same click handling as the video dialog, but forwards to the
				// picture-link sender, which takes the target flag second.
				if (type == 0) {
					switch (position) {
						case 0:
							if (streamData != null && !TextUtils.isEmpty(streamData.sId)) {
								CommonUseModel.getInstance().sendWeichatStatistic(streamData.sId, WEICHAT, "addForward");
							}
							sharePicLinkWithWeixin(context, false, bmp, title, des, tipUrl);
							break;
						case 1:
							if (streamData != null && !TextUtils.isEmpty(streamData.sId)) {
								CommonUseModel.getInstance().sendWeichatStatistic(streamData.sId, CIRCLE_WEICHAT, "addForward");
							}
							sharePicLinkWithWeixin(context, true, bmp, title, des, tipUrl);
							break;
						default:
							break;
					}
				}
			}
		}).show();
	}
	
	/**
	 * @param picBitmap image src bitmap
	 * @param title weixin message title
	 * @param des weixin message description
	 * @param streamData stream item used for share statistics
	 * */
	public static void sharePicWithWeixinWithBitmap(final Context context,final Bitmap picBitmap, final String title, final String des, final V2StreamItemDS streamData) {
		final int WEICHAT = 1;
		final int CIRCLE_WEICHAT = 2; 
		int[] labels = new int[] {R.string.value_share_media_to_friend, R.string.value_share_media_to_friend_circle};
		ZalranoDialog dialog = ZalranoDialog.newInstance(context);
		dialog.getDialogStyleSelectView().updateView(labels, new MyDialogInterface() {
			
			@Override
			public void onClick(int type, int position) {
				// Position 0 sends the bitmap to a chat and position 1 to the timeline. Each
				// choice first records its statistic when an sId is present.
				if (type == 0) {
					switch (position) {
						case 0:
							if (streamData != null && !TextUtils.isEmpty(streamData.sId)) {
								CommonUseModel.getInstance().sendWeichatStatistic(streamData.sId, WEICHAT, "addForward");
							}
							sharePicWithWeixinWithBitmap(context, false, picBitmap, title, des);
							break;
						case 1:
							if (streamData != null && !TextUtils.isEmpty(streamData.sId)) {
								CommonUseModel.getInstance().sendWeichatStatistic(streamData.sId, CIRCLE_WEICHAT, "addForward");
							}
							sharePicWithWeixinWithBitmap(context, true, picBitmap, title, des);
							break;
						default:
							break;
					}
				}
			}
		}).show();
	}
	
	/**
	 * picBitmap becomes both the image payload and the thumbnail source. sendPicToWeixin recycles
	 * it once the thumbnail bytes are built, so the caller loses it after a normal send.
	 */
	public static void sharePicWithWeixinWithBitmap(Context context, boolean isToWeixinCircle, Bitmap picBitmap, String title, String des) {
		if (checkWxInstalled() && checkTIMELINESurport(isToWeixinCircle)) {
			try {
				WXImageObject imageObj = new WXImageObject(picBitmap);
				
		    	sendPicToWeixin(isToWeixinCircle, imageObj, picBitmap, title, des);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void sharePicWithWeixinWithFile(Context context, boolean isToWeixinCircle, File file, String title, String des) {
		// A null or missing file is skipped here without any log, whereas the path overload logs
		// an error.
		if (file != null && file.exists()) {
			sharePicWithWeixinWithFilePath(context, isToWeixinCircle, file.getPath(), title, des);
		}
	}
	
	public static void sharePicWithWeixinWithFilePath(Context context, boolean isToWeixinCircle, String filePath, String title, String des) {
		// The image object refers to the file only by its path. The thumbnail comes from decoding
		// the whole file into memory.
		if (filePath != null && !TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
			if (checkWxInstalled() && checkTIMELINESurport(isToWeixinCircle)) {
				WXImageObject imageObj = new WXImageObject();
				imageObj.imagePath = filePath;
				sendPicToWeixin(isToWeixinCircle, imageObj, BitmapFactory.decodeFile(filePath), title, des);
			}
		} else {
			if (Logger.isLoggingEnabled()) {
				Logger.error(TAG, "invalid file path");
			}
		}
	}
	
	/**
	 * The message carries the URL itself. The thumbnail source is downloaded and decoded right
	 * here on the calling thread before anything is sent.
	 */
	public static void sharePicWithWeixinWithUrl(Context context, boolean isToWeixinCircle, String imageUrl, String title, String des) {
		if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
			if (checkWxInstalled() && checkTIMELINESurport(isToWeixinCircle)) {
				WXImageObject imageObj = new WXImageObject();
				imageObj.imageUrl = imageUrl;
				try {
					// A malformed URL or a failed read is caught below, and in either case nothing
					// is sent.
					sendPicToWeixin(isToWeixinCircle, imageObj, BitmapFactory.decodeStream(new URL(imageUrl).openStream()), title, des);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	
		} else {
			if (Logger.isLoggingEnabled()) {
				Logger.error(TAG, "invalid file imageurl");
			}
		}
	}
	
	private static void sendPicToWeixin(boolean isToWeixinCircle, WXImageObject imageObj, Bitmap thumbSrc, String title, String des) {
		
		Logger.info(TAG, "sendPicToWeixin isToWeixinCircle --> " + isToWeixinCircle + " imageObj --> " + imageObj 
				+ " thumbSrc --> " + thumbSrc + " title --> " + title + " des --> " + des);
		// A null thumbnail source (for example, a file or stream that fails to decode) ends in the
		// catch below, so nothing is sent.
		try {
			Logger.info(TAG, "\t thumbSrc : width " + thumbSrc.getWidth() + " heigth " + thumbSrc.getHeight() + " " + thumbSrc.isRecycled());
			
			WXMediaMessage mediaMsg = new WXMediaMessage();
			mediaMsg.title = title;
			mediaMsg.description = des;
	    	mediaMsg.mediaObject = imageObj;

			Bitmap bitmapThumb = ThumbnailUtils.extractThumbnail(thumbSrc, 80, 80);
			// Thumbnail sizing follows the same rule as the link senders: 80x80 first, and 60x60
			// when the bytes go over 34,000.
			byte[] bitmapByte = Util.bmpToByteArray(bitmapThumb, true);
			
			if (bitmapByte.length > 34 * 1000) {
//				不知道数据是否已经经过 扩容或者缩小，只能重新使用原始的图片资源来做扩容或者缩小
				bitmapThumb.recycle();
				bitmapThumb = ThumbnailUtils.extractThumbnail(thumbSrc, 60, 60);
				bitmapByte = Util.bmpToByteArray(bitmapThumb, true);
			} 
			// The thumbnail bytes are already in hand, so the thumbnail bitmap is freed if it is
			// still alive.
			if (!bitmapThumb.isRecycled()) {
				bitmapThumb.recycle();
			}
			// This releases the source bitmap as well, so whatever bitmap a caller passes in is
			// owned here from this point on.
			thumbSrc.recycle();
			
			// Unlike the link senders, this method sets the media object through the field rather
			// than through the constructor.
			mediaMsg.thumbData = bitmapByte;
			SendMessageToWX.Req request = new SendMessageToWX.Req();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.message = mediaMsg;
			request.scene = isToWeixinCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			api.sendReq(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * send an app extend message to weixin
	 * 
	 * */
	public static void sendReqWeiChatApp(Context context, String title, String content) {
		// This checks installation directly instead of using checkWxInstalled, and it warns with a
		// Toast on the given context. No scene is set, no thumbnail is attached, and extInfo is
		// always the same fixed text.
		if (api.isWXAppInstalled()) {
			// 初始化一个WXAppExtendObject对象
			WXAppExtendObject appdata = new WXAppExtendObject();
			appdata.extInfo = "this is ext info";
			
			// 用WXAppExtendObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.title = title;
			msg.description = content;
			msg.mediaObject = appdata;
			
			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// 调用api接口发送数据到微信
			api.sendReq(req);
		} else {
			Toast.makeText(context, R.string.TKN_please_instanll_weichat, Toast.LENGTH_SHORT).show();
		}
	}
	 
	private static boolean checkWxInstalled() {
		// The warning goes through Program.showToast, which takes no Context, so these checks can
		// run without one.
		boolean value = api.isWXAppInstalled();
		if (!value) {
			Program.showToast(R.string.TKN_please_instanll_weichat);
		}
		return value;
	}
	
	/**
	 * Chat shares pass without asking the client anything. Timeline shares need the supported
	 * value to be strictly greater than TIMELINE_SUPPORTED_VERSION, and otherwise they show an
	 * update prompt.
	 */
	private static boolean checkTIMELINESurport(boolean isUseTIMELINEMode) {
		boolean value = true;
		if (isUseTIMELINEMode) {
			value = api.getWXAppSupportAPI() > TIMELINE_SUPPORTED_VERSION;
			
			if (!value) {
				Program.showToast(R.string.TKN_please_update_weichat);
			}
		}
		return value;
	}
	
	/**
	 * This is shorthand for the timeline check.
	 */
	private static boolean checkTIMELINESurport() {
		return checkTIMELINESurport(true);
	}
	
	public static void handleIntentWeiChatApp(Intent intent, IWXAPIEventHandler handle) {
		// Before registration the intent is ignored, and the handler is never called.
		if (api != null) {
			api.handleIntent(intent, handle);
		}
	}
	
}
