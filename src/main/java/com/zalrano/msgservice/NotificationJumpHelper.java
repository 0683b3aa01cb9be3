/*
 * Acts as a short-lived router activity: onCreate reads the int "purpose" extra and calls one
 * start routine, and that routine either cold-starts TudingActivity (when ApplicationData reports
 * the app destroyed, after storing the target in ServiceModel) or sends the user straight to a
 * screen. Custom-scheme URIs are split into the host plus path segments, and doStandardUriAction
 * matches them to picture, user, wall, camera, video, web, topic and friend-invite screens. The
 * public static helpers take any Activity, so they do not depend on this helper running. The
 * address-book invite is the only flow that keeps this activity open: it sets mWaitForInvite, then
 * runs a dialog, a phone-number screen, an upload task and an AddFriendCommonModel observer, and
 * finishes once the contacts have loaded.
 */
package com.zalrano.msgservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.zalrano.activity.R;
import com.zalrano.activity.TudingActivity;
import com.zalrano.data.SharedDatabase;
import com.zalrano.library.NewPictureEventDataStructure;
import com.zalrano.library.ShareInfo;
import com.zalrano.library.ThirdSNS;
import com.zalrano.manageruserview.Account;
import com.zalrano.model.login.LoginModel;
import com.zalrano.model.search.people.AddFriendCommonModel;
import com.zalrano.model.search.people.UploadContactAsynTask;
import com.zalrano.oldmodel.AddPlaceModel;
import com.zalrano.oldmodel.CommonUseModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.ApplicationData;
import com.zalrano.util.Logger;
import com.zalrano.util.dialogs.ZalranoDialog;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.view.main.MainActivity;
import com.zalrano.view.pictures.PictureWallFatActivity;
import com.zalrano.view.pictures.V2StreamDetailActivity;
import com.zalrano.view.search.people.MeInvitePhoneNumber;
import com.zalrano.view.search.people.PeopleListFatActivity;
import com.zalrano.view.shake.ShakeForVideoActivity;
import com.zalrano.view.topic.TopicActivity;
import com.zalrano.view.user.UserHomePageActivity;
import com.zalrano.webview.SimpleWebView;
import com.sina.weibo.sdk.api.BaseResponse;
import com.sina.weibo.sdk.api.IWeiboHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 
 * common intent handler
 *
 */

@SuppressLint("NewApi")
public class NotificationJumpHelper extends ZalraNoActivity implements IWeiboHandler.Response, Observer{
	private static final String TAG = NotificationJumpHelper.class.getSimpleName();
	
	/**
	 * Default purpose: when the extra is absent or cannot be read, onCreate takes its default
	 * branch, which tries the intent's data URI first and then brings the app to front.
	 */
	public static final int START_APPLICATION_PURPOSE_UNKNOW = 0;

	public static final String INTENT_KEY_PURPOSE = "purpose";
	public static final int START_APPLICATION_PURPOSE_TUDINGURI = 1;
	public static final int START_APPLICATION_PURPOSE_NOTIFICATION = 2;
	public static final int START_APPLICATION_PURPOSE_NEWMSG = 3;
	/**
	 * No case in onCreate handles this value, so an intent carrying it takes the default branch;
	 * in startApplication it launches TudingActivity with no extra state.
	 */
	public static final int START_APPLICATION_PURPOSE_BRING_TO_FRONT = 4;
	public static final int START_APPLICATION_PURPOSE_BRING_TO_FRONT_OPEN_CAMERA = 5;
	public static final String EXTRA_GYPSIITUDINGRUI = "GYPSIITUDINGURI";
	/**
	 * isZalranoUri compares a URI's scheme to this value with compareTo, so the match is exact and
	 * case-sensitive.
	 */
	public static final String TudingUriScheme = "gypsiituding";
	public static final String TudingUriHost = "tuding001.com";
	/**
	 * Set by inviteAddressBook when it shows its invite dialog on this activity; onCreate then
	 * returns without finishing, so the dialog and the later result for request 1003 are delivered
	 * here.
	 */
	private boolean mWaitForInvite = false;
	
	@Override
	protected String getSimpleName() {
		return "NotificationJumpHelper";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		if(Logger.isLoggingEnabled()){
			Logger.info(TAG,"onCreate" );
		}
		int purpose = START_APPLICATION_PURPOSE_UNKNOW;
		// Any exception while reading the extra leaves purpose at UNKNOW, which routes to the
		// default branch.
		try {
					
			if(getIntent().hasExtra(INTENT_KEY_PURPOSE)){
				purpose = getIntent().getIntExtra(INTENT_KEY_PURPOSE,START_APPLICATION_PURPOSE_UNKNOW);
			}
		} catch (Exception e) {
			
		}
		
		
		// Each branch finishes the activity when its routine returns true. A false result falls
		// through to the error log and finish(), so every path ends the activity except the two
		// early returns taken while mWaitForInvite is set.
		switch (purpose) {
		case START_APPLICATION_PURPOSE_NEWMSG:
			{
				if(Logger.isLoggingEnabled()){
					Logger.info(TAG,"\t START_APPLICATION_PURPOSE_NEWMSG" );
				}
				if(startIntentFromNewMsgNotice()){
					finish();
					return;
				}
				break;
			}
		
		case START_APPLICATION_PURPOSE_TUDINGURI:
			{
				if(Logger.isLoggingEnabled()){
					Logger.info(TAG,"\t START_APPLICATION_PURPOSE_TUDINGURI" );
				}
				if(startIntentFromZalranoUri()){
					finish();
					return;
				}
				// inviteAddressBook returned false after showing its dialog, so the activity stays
				// alive for the dialog and for onActivityResult.
				if(mWaitForInvite){
					return;
				}
				break;
			}
		// Only a false return from startIntentFromNotification, or from the URI branch without a
		// pending invite, reaches the error log below; the new-message and camera routines always
		// return true.
		case START_APPLICATION_PURPOSE_NOTIFICATION:
			{
				if(Logger.isLoggingEnabled()){
					Logger.info(TAG,"\t START_APPLICATION_PURPOSE_PICTUREDETAIL" );
				}
				if(startIntentFromNotification()){
					if(Logger.isLoggingEnabled()){
						Logger.debug(TAG,"\t ok, finish ..." );
					}
					finish();
					return;
				}else{
					if(Logger.isLoggingEnabled()){
						Logger.debug(TAG,"\t do nothing ..." );
					}
				}
				
				break;
			}
		case START_APPLICATION_PURPOSE_BRING_TO_FRONT_OPEN_CAMERA:
			if(startIntentFromBringApplicationToFrontOpenCamera()){
				finish();
				return;
			}
			break;

		default:
			if(Logger.isLoggingEnabled()){
				Logger.info(TAG,"\t We are not kown ,start to check automaticly ..." );
			}
			
			// Tries the intent's data URI first. Only when that URI does not match or its routing
			// fails, and no invite is pending, is the app brought to front, and that call always
			// returns true.
			if(startIntentFromZalranoUri()){
				if(Logger.isLoggingEnabled()){
					Logger.info(TAG,"\t Find out --> START_APPLICATION_PURPOSE_TUDINGURI ..." );
				}
				finish();
				return;
			}
			if(mWaitForInvite){
				return;
			}
			if(startIntentFromBringApplicationToFront()){
				finish();
				return;
			}
			break;
		}
		
		Logger.error(TAG,"\t invalid cmd !!! contact 后台！！" );
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(Logger.isLoggingEnabled()){
			Logger.info(TAG, "onDestroy");
		}
		// Pairs with addObserver in onActivityResult for request 1003. Observable.deleteObserver
		// ignores an observer that was never added, so this is harmless on every other path.
		AddFriendCommonModel.getInstance().deleteObserver(this);
	}

	/**
	 * Builds an intent that launches this helper with the given purpose. The action is the current
	 * time in milliseconds, so intents built at different times are not equal under
	 * Intent.filterEquals, and PendingIntents made from them are not matched to one another.
	 */
	public static Intent getJumpToThisBaseIntent(Context packageContext,int purpose){
    	Intent it = new Intent(packageContext,NotificationJumpHelper.class);
    	it.setAction(System.currentTimeMillis()+"");
    	it.putExtra(INTENT_KEY_PURPOSE, purpose);
    	return it;
    }
	
	@SuppressWarnings("static-access")
	private void startApplication(int purpose,Object ... params) {
		if(Logger.isLoggingEnabled()){
			Logger.info(TAG,"startApplication" );
		}
		
		try {
			Intent intent = new Intent(this,TudingActivity.class);
			switch (purpose) {
				case START_APPLICATION_PURPOSE_TUDINGURI:
					{// 正常启动圈子，进入到指定的 URL 规定的页面
						if(params != null && params.length == 1 && params[0] instanceof String) {
							// CLEAR_TOP removes any activities above an existing TudingActivity in
							// its task.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
							String strUri = (String)params[0];
							ServiceModel.getInstance().setZalranoTudingUri(strUri);
						} else{
							return;
						}
					}
					break;
				case START_APPLICATION_PURPOSE_NOTIFICATION:
					{// 后台来的图片通知
						if(params != null && params.length == 1 && params[0] instanceof NewPictureEventDataStructure) {
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
							ServiceModel.getInstance().setNotificationUri((NewPictureEventDataStructure)params[0]);
						} else{
							return;
						}
					}
					break;
				case START_APPLICATION_PURPOSE_BRING_TO_FRONT_OPEN_CAMERA:// 只需要启动，然后提前激活相机
					{
						ServiceModel.getInstance().setIsNeedStartCamera(true);
						break;
					}
				default:
					break;
			}
			
			startActivity(intent);
			
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Wraps AndroidUtil.onFinish with the same SecurityException handling; the live-app paths use
	 * it to send a MainModel command.
	 */
	private static void onFinish(int command,Activity act) {
		try {
			AndroidUtil.onFinish(command,act);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns false unless the intent's data URI has the custom scheme. If the app is destroyed,
	 * the URI normally goes to a cold start and true is returned whether or not the launch
	 * happened. Only the exact string for cameranew effect 100 is sent to doStandardUriAction
	 * instead, which starts FromSnsActivity through startCameraForSina when OpenGL ES 2.0 is
	 * supported. A trailing slash or a different effect takes the cold-start path. While the app
	 * is alive, the result is whatever doStandardUriAction reports.
	 */
	private boolean startIntentFromZalranoUri(){
		if(Logger.isLoggingEnabled()){
			Logger.info(TAG,"startIntentFromZalranoUri" );
		}
		boolean bZalranoUri = false;
		Uri data = null;
		data = getIntent().getData();
		if(Logger.isLoggingEnabled()){
			Logger.info(TAG,"Uri="+data);
		}
		if (isZalranoUri(data)) {
			bZalranoUri = true;
			if (ApplicationData.getAppData().isAppDestory()) {
				Logger.info(TAG, "AppDestory is true.");
				String strUri = data.toString();
				if("gypsiituding://cameranew/open/effect/100".equals(strUri)){
					bZalranoUri = doStandardUriAction(this, data);
				}else{
					startApplication(START_APPLICATION_PURPOSE_TUDINGURI, data.toString());
				}
				
			} else {
				bZalranoUri = doStandardUriAction(this,data);
			}
		}
		return bZalranoUri;
	}
	/**
	 * Reads the "PICTURE" parcelable. If it is absent, or its uZalranoTudingUrl Uri does not have
	 * the custom scheme, the method returns false and onCreate logs and finishes.
	 */
	private boolean startIntentFromNotification() {
		if(Logger.isLoggingEnabled()){
			Logger.info(TAG,"startIntentFromNotification" );
		}
		boolean bZalranoUri = false;
		
		Intent intent = getIntent();
		NewPictureEventDataStructure picture = intent.getParcelableExtra("PICTURE");	// this could be jump to a topic:
		
		if (picture != null) {
			Logger.debug(TAG,"\t uri --> " + picture.uZalranoTudingUrl);
			if (isZalranoUri(picture.uZalranoTudingUrl)) {
				bZalranoUri = true;
				if (ApplicationData.getAppData().isAppDestory()) {
					startApplication(START_APPLICATION_PURPOSE_NOTIFICATION, picture);
				} else {
					bZalranoUri = doJumpForNotification(this,picture);
				}
			}
		}
		
		return bZalranoUri;
	}
	/**
	 * Relaunches this helper with the open-camera purpose and ignores a null activity. Unlike
	 * getJumpToThisBaseIntent, it sets no time-based action.
	 */
	public static void doJumpForSinaOpenCamera(Activity act){
		if(act != null){
			Intent it = new Intent(act,NotificationJumpHelper.class);
			it.putExtra(NotificationJumpHelper.INTENT_KEY_PURPOSE, NotificationJumpHelper.START_APPLICATION_PURPOSE_BRING_TO_FRONT_OPEN_CAMERA);
			act.startActivity(it);
		}
	}
	/**
	 * Dispatches on pic.iJumpTo: 1 passes the string sZalranoTudingUrl to gotoTopic, 2 calls
	 * gotoLabelSearch, and any other value routes the Uri through doStandardUriAction. For cases 1
	 * and 2 the result stays true whatever the callee does. A null activity, a null picture or a
	 * Uri without the custom scheme returns false.
	 */
	public static boolean doJumpForNotification(Activity act,NewPictureEventDataStructure pic){
		boolean bret = true;
		if(act == null || pic == null || !isZalranoUri(pic.uZalranoTudingUrl)){
			bret = false;
		}else{
			switch (pic.iJumpTo) {
			/*
			 * 0 应用内uri , 可嵌 zalrano uri 
			   1 话题 , url zalrano uri
			   2 地标
				*/
				
			case 1://话题 
					{	
						Logger.debug(TAG,"\t to topic" );
						gotoTopic(act, null, pic.sZalranoTudingUrl);
						break;
					}
			case 2://地标
				{
					gotoLabelSearch(act, null, null);
					break;
				}
			default:
				Logger.debug(TAG,"\t to normal" );
				bret = doStandardUriAction(act, pic.uZalranoTudingUrl);
				break;
			}
		}
		return bret;
	}

	/**
	 * Always returns true. It clears the message notification and calls MsgNotify, then either
	 * cold-starts or sends COMMAND_MAIN. The user-information priority page flag is set after both
	 * paths.
	 */
	private boolean startIntentFromNewMsgNotice(){
		if(Logger.isLoggingEnabled()){
			Logger.info(TAG,"startIntentFromNewMsgNotice" );
		}
		final boolean bZalranoUri = true;//应该不必非得为uri
		
		
		ServiceModel _serviceModel = ServiceModel.getInstance();
		
		_serviceModel.removeMessageNotification();
		_serviceModel.MsgNotify();
			
		if (ApplicationData.getAppData().isAppDestory()) {
			//如果已经终止
			if(Logger.isLoggingEnabled()){
				Logger.info(TAG,"\t application has been destroyed ..." );
			}
			startApplication(START_APPLICATION_PURPOSE_NEWMSG);
		} else {
			//如果还没有终止，显示到前台
			if(Logger.isLoggingEnabled()){
				Logger.info(TAG,"\t application is alive ..." );
			}
			onFinish(MainModel.COMMAND_MAIN, this);
		}
		MainModel.setPriorityOpenPageFlag(MainModel.PRIORITY_PAGE_USER_INFORMATION);
		return bZalranoUri;
	}

	/**
	 * Always returns true. A destroyed app gets a plain cold start; a live one gets the
	 * bring-to-front command.
	 */
	private boolean startIntentFromBringApplicationToFront(){
		if(Logger.isLoggingEnabled()){
			Logger.info(TAG,"startIntentFromBringApplicationToFront" );
		}
		final boolean bZalranoUri = true;//应该不必非得为uri
		
		if (ApplicationData.getAppData().isAppDestory()) {
			// 如果已经终止
			if(Logger.isLoggingEnabled()){
				Logger.info(TAG,"\t app is destroyed ,just bring the app to front " );
			}
			startApplication(START_APPLICATION_PURPOSE_BRING_TO_FRONT);
		} else {
			//如果还没有终止，显示到前台
			if(Logger.isLoggingEnabled()){
				Logger.info(TAG,"\t app is not destroyed ,bring it front ..." );
			}
			onFinish(MainModel.CMDMAND_BRING_APPLICATION_FRONT, this);
		}
		return bZalranoUri;
	}
	/**
	 * Always returns true. Both paths set the need-camera flag in ServiceModel: startApplication
	 * sets it itself, and the live path sets it before onFinish, so the flag is already stored
	 * when the command is sent.
	 */
	private boolean startIntentFromBringApplicationToFrontOpenCamera(){
		if(Logger.isLoggingEnabled()){
			Logger.info(TAG,"startIntentFromBringApplicationToFrontOpenCamera" );
		}
		final boolean bZalranoUri = true;//应该不必非得为uri
		
		if (ApplicationData.getAppData().isAppDestory()) {
			// 如果已经终止
			if(Logger.isLoggingEnabled()){
				Logger.info(TAG,"\t app is destroyed ,just bring the app to front " );
			}
			startApplication(START_APPLICATION_PURPOSE_BRING_TO_FRONT_OPEN_CAMERA);
		} else {
			//如果还没有终止，显示到前台,这个时候必须给通知它只需要打开相机！
			if(Logger.isLoggingEnabled()){
				Logger.info(TAG,"\t app is not destroyed ,bring it front ..." );
			}
			ServiceModel.getInstance().setIsNeedStartCamera(true);
			onFinish(MainModel.CMDMAND_BRING_APPLICATION_FRONT_START_CAMERA, this);
		}
		return bZalranoUri;
	}
	public static boolean isZalranoUri(Uri data){
		boolean bZalranoUri = false;
		if(data != null){
			String scheme = data.getScheme();
			if(scheme != null){
				if(scheme.compareTo(TudingUriScheme) == 0 ){
					bZalranoUri = true;
				}
			}
		}
		return bZalranoUri;
	}
	/**
	 * A null activity, an empty string or a string whose parsed scheme does not match returns
	 * false without any dispatch.
	 */
	public static boolean doStandardUriAction(Activity act ,String uristr){
		boolean bZalranoUri = false;
		if(act != null && !TextUtils.isEmpty(uristr)){
			Uri uri = Uri.parse(uristr);
			if(isZalranoUri(uri)){
				bZalranoUri = doStandardUriAction(act ,uri);
			}
		}
		return bZalranoUri;
	}
	/**
	 * Uses the same host-plus-segments dispatch as doStandardUriAction, with these differences: it
	 * also accepts the short hosts "v" and "c" and the segment "o"; it sends any cameranew effect
	 * from 1 to 100 to startCameraForSina; it needs exactly "user" under wall; and it has no wave,
	 * webview, browser or campaign hosts.
	 */
	private static boolean doStandardUriActionOld(Activity act,Uri data){
		
		if(Logger.isLoggingEnabled()){
			Logger.info(TAG,"doStandardUriAction" );
		}
		boolean isDone = false;
		if(Logger.isLoggingEnabled()){
			Logger.info(TAG, "\t uri data is " + data);
		}
		String host = data.getHost();
		List<String>paramsSegments = data.getPathSegments();
		ArrayList<String>params = new ArrayList<String>();
		params.addAll(paramsSegments);
		params.add(0,host);
		
		// A null host still takes index 0, so the first equals call throws, and the catch below
		// leaves isDone false.
		if(params != null && params.size() > 0 ){
			try {
				if(Logger.isLoggingEnabled()){
					Logger.info(TAG, "\t start to parse ...");
				}
				/*
				 gypsiituding://place/nearplace
place : 地图
p : 地图
user : 用户
u : 用户
wall : 照片发布流
w : 照片发布流
camera：户外取材足迹
video ： 视频取材
subject : 专题列表页
friend ：好友邀请，sina  qq , renren, kaixin 必须填写 , contact通讯录



地图拉取附近地标 ：gypsiituding://p/nearplace/{start}/{count}/{longitude}/{latitude}
地图拉取附近地标 ：gypsiituding://place/nearplace/{start}/{count}/{longitude}/{latitude}
地图按效果搜索 ： gypsiituding://p/{longitude}/{latitude}/effect/{effectId}
地图按效果搜索 ： gypsiituding://place/{longitude}/{latitude}/effect/{effectId}
地图按标签搜索 ： gypsiituding://p/{longitude}/{latitude}/tag/{tagname}
地图按标签搜索 ： gypsiituding://place/{longitude}/{latitude}/tag/{tagname}
地图按标签（urlencoded）搜索 ： gypsiituding://p/{longitude}/{latitude}/tagencode/{tagname}
地图按标签（urlencoded）搜索 ： gypsiituding://place/{longitude}/{latitude}/tagencode/{tagname}

地图按照column type sub_type搜索 ： gypsiituding://p/{longitude}/{latitude}/{column}/{type} /{sub_type}
地图按照column type sub_type搜索 ： gypsiituding://place/{longitude}/{latitude}/{column}/{type} /{sub_type}

地图按照顶级column 搜索 ： gypsiituding://p/{longitude}/{latitude}/{column}
地图按照顶级column 搜索 ： gypsiituding://place/{longitude}/{latitude}/{column}





用户探索列表 ： gypsiituding://u/nearuser/{start}/{count}/{longitude}/{latitude}
用户探索列表 ： gypsiituding://user/nearuser/{start}/{count}/{longitude}/{latitude}
达人列表 ： gypsiituding://u/starlist
达人列表 ： gypsiituding://user/starlist
活跃用户 ： gypsiituding://u/activeuser
活跃用户 ： gypsiituding://user/activeuser

用户商品列表 ： gypsiituding://u/goodlist/{udid}
用户商品列表 ： gypsiituding://user/goodlist/{udid}
用户详细信息 ： gypsiituding://u/detail/{udid}
用户详细信息 ： gypsiituding://user/detail/{udid}
用户已关注列表 ： gypsiituding://u/follow/{udid}
用户已关注列表 ： gypsiituding://user/follow/{udid}

开启相机：
gypsiituding://camera/open
开启摄像：
gypsiituding://video/open
				 * 效果ID 数字0-100， 标签 字符串。
				 *  默认所有相机 gypsiituding://xx/open/all
				 *  指定相机首选效果 gypsiituding://xx/open/effect/{effectID} 
				 *  指定相机首选标签 gypsiituding://xx/open/tags/{tagsName}
				 *  gypsiituding://cameranew/open/tags/tagsName
				  	gypsiituding://cameranew/open/effect/100
				 */
				if( params.get(0).equals("place") || params.get(0).equals("p")) {
					if((params.get(1).equals("detail") || params.get(1).equals("d"))
							&& !TextUtils.isEmpty(params.get(2))){
						isDone = true;
						gotoPictureDetail(act, params.get(2), START_APPLICATION_PURPOSE_TUDINGURI);
					}
					
				}else if( params.get(0).equals("user") || params.get(0).equals("u")) {
					
					
					if(params.get(1).equals("goodlist") || params.get(1).equals("g")){
						if(!TextUtils.isEmpty(params.get(2))){
						}
					}else if(params.get(1).equals("detail") || params.get(1).equals("d")){
						if(!TextUtils.isEmpty(params.get(2))){
							isDone = true;
							UserHomePageActivity.jumpToThis(act, null,null, params.get(2),null);
						}
					}else if(params.get(1).equals("follow") || params.get(1).equals("f")){
						if(!TextUtils.isEmpty(params.get(2))){
							isDone = true;
							UserHomePageActivity.jumpToThis(act, null,null, params.get(2),null,true);
						}
						
					}
					
					
				}else if( params.get(0).equals("wall") || params.get(0).equals("w") ) {
					
					
					if(params.get(1).equals("user")){
						if(params.get(2).equals("nearuser") || params.get(2).equals("hotuser")){
							
						}else if(params.get(2).equals("star")){
							
						}
					}else if( params.get(1).equals("place") || params.get(1).equals("p")){
						if(params.get(2).equals("nearplace")){
							
						}else if(params.get(2).equals("effect")){

							if(TextUtils.isEmpty(params.get(2)) || 
									TextUtils.isEmpty(params.get(4)) ||
										TextUtils.isEmpty(params.get(3))) {
							}else{
								isDone = true;
								PictureWallFatActivity.jumpToThisForSearchByEffect(act, params.get(4), params.get(3));
							}
						}else if(params.get(2).equals("tag")){
							if(TextUtils.isEmpty(params.get(3))) {
							}else{
								isDone = true;
								PictureWallFatActivity.jumpToThisForSearchByLabel(act, params.get(3));
							}
						}else if(params.get(2).equals("tagencode")){
							if(TextUtils.isEmpty(params.get(3))) {
							}else{
								String tag = null;
								// getPathSegments has already decoded the segment once, so this
								// call decodes it a second time.
								tag = Uri.decode(params.get(3));
								if(TextUtils.isEmpty(tag)) {
								}else{
									isDone = true;
									PictureWallFatActivity.jumpToThisForSearchByLabel(act, tag);
								}
							}
						}else if(params.get(2).equals("column")){
							if (TextUtils.isEmpty(params.get(2))
									|| TextUtils.isEmpty(params.get(4))
									|| TextUtils.isEmpty(params.get(3))) {
							} else {
								if(Logger.isLoggingEnabled()){
									Logger.info(TAG, "\t ok -->");
								}
								isDone = true;
								PictureWallFatActivity.jumpToThisForColumn(act,
										params.get(4), params.get(3));
							}
						}else{
							// Any other third segment is treated as a column, but only when the
							// list has exactly five elements. For example, w/p/food/a/b calls
							// jumpToThisForSearchByTypeSubType(act, "b", "food", "a").
							if (params.size() == 5 
									&& !TextUtils.isEmpty(params.get(2))
									&& !TextUtils.isEmpty(params.get(4))
									&& !TextUtils.isEmpty(params.get(3))) {
								if(Logger.isLoggingEnabled()){
									Logger.info(TAG, "\t ok -->");
								}
								isDone = true;
								PictureWallFatActivity.jumpToThisForSearchByTypeSubType(act, params.get(4), params.get(2),params.get(3));
							}
						}
					}
					
				}else if( params.get(0).equals("camera") ) {
					if(params.get(1).equals("open")) {
						
							// Clears the stored camera tag first. Inside MainActivity the camera
							// button is clicked directly, and isDone stays true even when
							// getRunCamera is null. From any other activity the camera priority
							// page is recorded before COMMAND_MAIN is sent.
							SharedDatabase.getInstance().setValueFromAdvForCamera("");
							isDone = true;
							if(act instanceof MainActivity){
								MainActivity main = (MainActivity)act;
								if(main.getRunCamera() != null){
									AddPlaceModel.setAddPictureType_TUDINGADV();
									main.getRunCamera().clickMainCameraButton();
								}
							}else{
								MainModel.setPriorityOpenPageFlag(MainModel.PRIORITY_PAGE_CAMERA_ADV);	
								onFinish(MainModel.COMMAND_MAIN, act);
						
						}
					}
					
				}
				else if( params.get(0).equals("video") || params.get(0).equals("v") )
				{
					if(Logger.isLoggingEnabled()){
						Logger.info(TAG,"\t video-->" );				
					}
					if(params.get(1).equals("open") || params.get(1).equals("o")) {
						if(Logger.isLoggingEnabled()){
							Logger.info(TAG,"\t ok -->" );				
						}
						// Optional third segment: "effect" stores index 3 as the effect and clears
						// the tag, "tags" stores index 3 as the tag and clears the effect, and
						// "all" or no segment leaves the stored values as they are.
						if(params.size() > 2 ){
							if(params.get(2).equals("effect")){
								SharedDatabase.getInstance().setValueFromAdvForCamera("");
								SharedDatabase.getInstance().setValueForAdvForCameraEffect(params.get(3));
							}else if(params.get(2).equals("tags")){
								SharedDatabase.getInstance().setValueFromAdvForCamera(params.get(3));
								SharedDatabase.getInstance().setValueForAdvForCameraEffect("");
							}else if(params.get(2).equals("all")){
							}
						}
						isDone = true;
						if(act instanceof MainActivity){
							MainActivity main = (MainActivity)act;
							main.onCameraVideoClick();
							
						}else{
							MainModel.setPriorityOpenPageFlag(MainModel.PRIORITY_PAGE_CAMERA_ADV_VIDEO);	
							onFinish(MainModel.COMMAND_MAIN, act);
						}
					}
					
				}
				else if( params.get(0).equals("cameranew") || params.get(0).equals("c") ) {
					int effect = 0;
					if(params.get(1).equals("open") || params.get(1).equals("o")) {
						
						if(params.size() > 2){
							if(params.get(2).equals("effect")){
								SharedDatabase.getInstance().setValueFromAdvForCamera("");
								SharedDatabase.getInstance().setValueForAdvForCameraEffect(params.get(3));
								try {
								// A non-numeric effect leaves effect at 0. Only values from 1 to
								// 100 go to startCameraForSina, and that method starts an activity
								// only for 100.
								effect = Integer.parseInt(params.get(3));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else if(params.get(2).equals("tags")){
								SharedDatabase.getInstance().setValueFromAdvForCamera(params.get(3));
								SharedDatabase.getInstance().setValueForAdvForCameraEffect("");
							}else if(params.get(2).equals("all")){
							}
						}
							isDone = true;
							if(effect > 0 && effect<=100){
								startCameraForSina(effect,"sina",act);
							}else if(act instanceof MainActivity){
								MainActivity main = (MainActivity)act;
								if(main != null && main.getRunCamera() != null){
									AddPlaceModel.setAddPictureType_TUDINGADV();
									main.getRunCamera().clickMainCameraButton();
								}
							}else{
								MainModel.setPriorityOpenPageFlag(MainModel.PRIORITY_PAGE_CAMERA_ADV);	
								onFinish(MainModel.COMMAND_MAIN, act);
							}
						
					}
					
				}else if(params.get(0).equals("subject")) {
					if(params.get(1).equals("all")){
						isDone = true;
						MainModel.setPriorityOpenPageFlag(MainModel.PRIORITY_PAGE_TOPIC_FRAGMENT);	
						onFinish(MainModel.COMMAND_MAIN, act);
					}
				}
				else if(params.get(0).equals("friend") )
				{
					if (params.get(1).equals("sina")) {
						isDone = iniviteSinaWeiboFriends(act);
					}else if(params.get(1).equals("qq")){
						isDone = iniviteQQFriends(act);
					}else if(params.get(1).equals("renren")){
						isDone = iniviteRenrenFriends(act);
					}else if(params.get(1).equals("kaixin")){
						isDone = iniviteKaixinFriends(act);
					}else if(params.get(1).equals("contact")){
						isDone = inviteAddressBook(act);
					}
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Runs after the try whichever branch matched, including after a caught exception, so a
		// URI stored for a cold start is cleared once routing has been attempted.
		ServiceModel.getInstance().resetZalranoTudingUri();//重置掉这个
		
		return isDone;
	}
	/**
	 * Main dispatcher. params is the host followed by the decoded path segments, and a branch sets
	 * isDone only when it started a screen or an action. A URI too short for the indexes a branch
	 * reads throws IndexOutOfBoundsException, which the catch absorbs, leaving isDone false. data
	 * must not be null, because getHost runs outside the try.
	 */
	public static boolean doStandardUriAction(Activity act,Uri data){
		
		Logger.info(TAG,"doStandardUriActionNew -> " + data );				
		boolean isDone = false;
		String host = data.getHost();
		List<String>paramsSegments = data.getPathSegments();
		ArrayList<String>params = new ArrayList<String>();
		params.addAll(paramsSegments);
		params.add(0,host);
		if(params != null && params.size() > 0 ){
			try {
				Logger.info(TAG, "\t start to parse ...");
				/*
				 * 地图拉取附近地标 ：gypsiituding://p/nearplace/{start}/{count}/{longitude}/{latitude}
				地图拉取附近地标 ：gypsiituding://place/nearplace/{start}/{count}/{longitude}/{latitude}
				地图按效果搜索 ： gypsiituding://p/{longitude}/{latitude}/effect/{effectId}
				地图按效果搜索 ： gypsiituding://place/{longitude}/{latitude}/effect/{effectId}
				地图按标签搜索 ： gypsiituding://p/{longitude}/{latitude}/tag/{tagname}
				地图按标签搜索 ： gypsiituding://place/{longitude}/{latitude}/tag/{tagname}
				地图按标签（urlencoded）搜索 ： gypsiituding://p/{longitude}/{latitude}/tagencode/{tagname}
				地图按标签（urlencoded）搜索 ： gypsiituding://place/{longitude}/{latitude}/tagencode/{tagname}
				
				地图按照column type sub_type搜索 ： gypsiituding://p/{longitude}/{latitude}/{column}/{type} /{sub_type}
				地图按照column type sub_type搜索 ： gypsiituding://place/{longitude}/{latitude}/{column}/{type} /{sub_type}
				
				地图按照顶级column 搜索 ： gypsiituding://p/{longitude}/{latitude}/{column}
				地图按照顶级column 搜索 ： gypsiituding://place/{longitude}/{latitude}/{column}
			
				开启相机：
				gypsiituding://camera/open
				开启摄像：
				gypsiituding://video/open
				 *  gypsiituding://cameranew/open/tags/tagsName
					gypsiituding://cameranew/open/effect/100
				   gypsiituding://campaign/{满足 campaign protocol 的json对象}
*   gypsiituding://webview/XXXX  主程序webview
   gypsiituding://browser/XXXX  用系统browser
				 */
				if( params.get(0).equals("place") || params.get(0).equals("p")) {
					if((params.get(1).equals("detail") || params.get(1).equals("d"))
							&& !TextUtils.isEmpty(params.get(2))){
						isDone = true;
						gotoPictureDetail(act, params.get(2), START_APPLICATION_PURPOSE_TUDINGURI);
					}
					
				}else if( params.get(0).equals("user") || params.get(0).equals("u")) {
					
					
					if(params.get(1).equals("goodlist") || params.get(1).equals("g")){
						if(!TextUtils.isEmpty(params.get(2))){
						}
					}else if(params.get(1).equals("detail") || params.get(1).equals("d")){
						// detail and follow both open UserHomePageActivity for the id at index 2;
						// follow also passes a trailing true.
						if(!TextUtils.isEmpty(params.get(2))){
							isDone = true;
							UserHomePageActivity.jumpToThis(act, null,null, params.get(2),null);
						}
					}else if(params.get(1).equals("follow") || params.get(1).equals("f")){
						if(!TextUtils.isEmpty(params.get(2))){
							isDone = true;
							UserHomePageActivity.jumpToThis(act, null,null, params.get(2),null,true);
						}
						
					}
					
					
				}else if( params.get(0).equals("wall") || params.get(0).equals("w") ) {
					
					
					if(params.get(1).equals("user") || params.get(1).equals("u")){
						if(params.get(2).equals("nearuser") || params.get(2).equals("hotuser")){
							
						}else if(params.get(2).equals("star")){
							
						}
					}else if( params.get(1).equals("place") || params.get(1).equals("p")){
						if(params.get(2).equals("nearplace")){
							
						}else if(params.get(2).equals("effect")){

							if(TextUtils.isEmpty(params.get(2)) || 
									TextUtils.isEmpty(params.get(4)) ||
										TextUtils.isEmpty(params.get(3))) {
							}else{
								isDone = true;
								PictureWallFatActivity.jumpToThisForSearchByEffect(act, params.get(4), params.get(3));
							}
						}else if(params.get(2).equals("tag")){
							if(TextUtils.isEmpty(params.get(3))) {
							}else{
								isDone = true;
								PictureWallFatActivity.jumpToThisForSearchByLabel(act, params.get(3));
							}
						}else if(params.get(2).equals("tagencode")){
							if(TextUtils.isEmpty(params.get(3))) {
							}else{
								String tag = null;
								// getPathSegments has already decoded the segment, so this decodes
								// it a second time. A tag written in the URI as %2523 becomes %23
								// after the first decode and # after this one.
								tag = Uri.decode(params.get(3));
								if(TextUtils.isEmpty(tag)) {
								}else{
									isDone = true;
									PictureWallFatActivity.jumpToThisForSearchByLabel(act, tag);
								}
							}
						}else if(params.get(2).equals("column")){
							// Example: w/p/column/x/y calls jumpToThisForColumn(act, "y", "x"),
							// with index 4 first.
							if (TextUtils.isEmpty(params.get(2))
									|| TextUtils.isEmpty(params.get(4))
									|| TextUtils.isEmpty(params.get(3))) {
							} else {
								if(Logger.isLoggingEnabled()){
									Logger.info(TAG, "\t ok -->");
								}
								isDone = true;
								PictureWallFatActivity.jumpToThisForColumn(act,
										params.get(4), params.get(3));
							}
						}else{
							// Fallback for any other third segment, with exactly five elements.
							// For example, wall/u-less p/a/b/c is not matched, but w/p/a/b/c calls
							// jumpToThisForSearchByTypeSubType(act, "c", "a", "b").
							if (params.size() == 5 
									&& !TextUtils.isEmpty(params.get(2))
									&& !TextUtils.isEmpty(params.get(4))
									&& !TextUtils.isEmpty(params.get(3))) {
								if(Logger.isLoggingEnabled()){
									Logger.info(TAG, "\t ok -->");
								}
								isDone = true;
								PictureWallFatActivity.jumpToThisForSearchByTypeSubType(act, params.get(4), params.get(2),params.get(3));
							}
						}
					}
					
				}else if( params.get(0).equals("camera") ) {
					
					// isDone is set before the camera is triggered, so it stays true inside
					// MainActivity even when getRunCamera returns null.
					if(params.get(1).equals("open")) {
						isDone = true;
						SharedDatabase.getInstance().setValueFromAdvForCamera("");
						if(act instanceof MainActivity){
							MainActivity main = (MainActivity)act;
							if(main.getRunCamera() != null){
								AddPlaceModel.setAddPictureType_TUDINGADV();
								main.getRunCamera().clickMainCameraButton();
							}
						}else{
							MainModel.setPriorityOpenPageFlag(MainModel.PRIORITY_PAGE_CAMERA_ADV);	
							onFinish(MainModel.COMMAND_MAIN, act);
						}
					}
				}
				else if( params.get(0).equals("video") )
				{
					// Only the full words "video" and "open" are matched here. "effect" and "tags"
					// overwrite the stored camera values from index 3; other third segments leave
					// them as they are.
					if(params.get(1).equals("open")) {
						if(params.size() > 2 ){
							if(params.get(2).equals("effect")){
								SharedDatabase.getInstance().setValueFromAdvForCamera("");
								SharedDatabase.getInstance().setValueForAdvForCameraEffect(params.get(3));
							}else if(params.get(2).equals("tags")){
								SharedDatabase.getInstance().setValueFromAdvForCamera(params.get(3));
								SharedDatabase.getInstance().setValueForAdvForCameraEffect("");
							}
						}
						isDone = true;
						if(act instanceof MainActivity){
							MainActivity main = (MainActivity)act;
							main.onCameraVideoClick();
							
						}else{
							MainModel.setPriorityOpenPageFlag(MainModel.PRIORITY_PAGE_CAMERA_ADV_VIDEO);	
							onFinish(MainModel.COMMAND_MAIN, act);
						}
					}
					
				}
				else if( params.get(0).equals("cameranew") ) {
					// effect is parsed only for the effect form, and only exactly 100 goes to
					// startCameraForSina. For example, effect/5 stores "5" but takes the normal
					// camera path. cameranew/open/effect with no index throws at get(3), after the
					// tag has been cleared, and leaves isDone false.
					int effect = 0;
					if(params.get(1).equals("open") ) {
						
						if(params.size() > 2){
							if(params.get(2).equals("effect")){
								SharedDatabase.getInstance().setValueFromAdvForCamera("");
								SharedDatabase.getInstance().setValueForAdvForCameraEffect(params.get(3));
								try {
								effect = Integer.parseInt(params.get(3));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else if(params.get(2).equals("tags")){
								SharedDatabase.getInstance().setValueFromAdvForCamera(params.get(3));
								SharedDatabase.getInstance().setValueForAdvForCameraEffect("");
							}
						}
							isDone = true;
							if(effect == 100){
								startCameraForSina(effect,"sina",act);
							}else{
							if(act instanceof MainActivity){
								MainActivity main = (MainActivity)act;
								if(main != null){
									if(main.getRunCamera() != null){
										AddPlaceModel.setAddPictureType_TUDINGADV();
										main.getRunCamera().clickMainCameraButton();
									}
								}
							}else{
								MainModel.setPriorityOpenPageFlag(MainModel.PRIORITY_PAGE_CAMERA_ADV);	
								onFinish(MainModel.COMMAND_MAIN, act);
							}
						}
						
					}
				}
				else if(params.get(0).equals("wave") ) 
				{
					// wave ignores any further segments and always sets isDone.
					ShakeForVideoActivity.jumpToThis(act, null);
					isDone = true;
				}
				else if(params.get(0).equals("friend") )
				{
					// Each invite helper returns true only when it opened a friend list. If the
					// account is not bound, the helper shows a bind dialog and returns false. The
					// contact dialog path also returns false, and onCreate detects it through
					// mWaitForInvite.
					if (params.get(1).equals("sina")) 
					{					
						isDone = iniviteSinaWeiboFriends(act);
					}else if(params.get(1).equals("qq"))
					{			
						isDone = iniviteQQFriends(act);
					}else if(params.get(1).equals("renren"))
					{			
						isDone = iniviteRenrenFriends(act);
					}else if(params.get(1).equals("kaixin"))
					{			
						isDone = iniviteKaixinFriends(act);
					}else if(params.get(1).equals("contact"))
					{
						isDone = inviteAddressBook(act);
					}
				}
				else if(params.get(0).equals("webview")){
					// Only segment 1 is read, so the whole target must be percent-encoded into a
					// single segment. It is then decoded again here before SimpleWebView opens it.
					String url = params.get(1);
					if(!TextUtils.isEmpty(url)){
						url = Uri.decode(url);
						SimpleWebView.jumpToThis(act, url);
						isDone = true;
					}
				}else if(params.get(0).equals("browser")){
					// Same segment rule as webview, but the decoded target is handed to the system
					// browser.
					String url = params.get(1);
					if(!TextUtils.isEmpty(url)){
						url = Uri.decode(url);
						SimpleWebView.jumpToSystemBrowser(act, url);
						isDone = true;
					}
				}else if(params.get(0).equals("campaign")){
					// Passes the whole URI string, not a single segment, to gotoTopic, which
					// stores it in SharedDatabase before starting TopicActivity.
					String parainfo = data.toString();
					gotoTopic(act, null, parainfo);
					isDone = true;
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		ServiceModel.getInstance().resetZalranoTudingUri();//重置掉这个
		return isDone;
	}
	
	/**
	 * 来自sina的统计
	 * @param from,effect 来自哪里的统计
	 */
	 public static final void startCameraForSina(int effect , String from,Activity act){
		 if(Logger.isLoggingEnabled()){
			 Logger.error(TAG, "\t Effect = " + effect);
		 }
		LoginModel loginModel = LoginModel.getInstance();
		if(loginModel.isSupportOpengl20()){
			loginModel.setFromSns(from);
			if(effect == 100) {
				Intent intent = new Intent(act, FromSnsActivity.class);
				act.startActivity(intent);
			}
		}
	 }
	 
	/**
	 * Clears the stored scheme URI only when the caller is the URI route; other purposes leave it
	 * in place. It then opens V2StreamDetailActivity for picId.
	 */
	public static void gotoPictureDetail(Context packageContext, String picId,int purposeFrom){
		switch(purposeFrom)
		{
		case START_APPLICATION_PURPOSE_TUDINGURI:
			ServiceModel.getInstance().resetZalranoTudingUri();
		break;
		default:break;
		}
		V2StreamDetailActivity.jumpToThis(packageContext,null, null,null, null,picId, null, 0);
	}
	
	@Override
	public void onResponse(BaseResponse arg0) {}

	/**
	 * The ints passed to bindThirdSnsWithDialog (1 sina, 2 qq, 4 kaixin, 6 renren) are the values
	 * that the first group in onActivityResult switches on; there a RESULT_OK opens that network's
	 * friend list.
	 */
	public static boolean iniviteQQFriends(Activity act){
		boolean isDone = false;
		if (ThirdSNS.qq2.isBinded()) {
			PeopleListFatActivity.jumpToThisForSnsFriendsList(act,null, ThirdSNS.qq2);
			isDone = true;
		}
		else {
			AndroidUtil.bindThirdSnsWithDialog(act, 2, ShareInfo.ShareSource.ADD_FRIEND);
		}
		return isDone;
	}
	
	public static boolean iniviteKaixinFriends(Activity act){
		boolean isDone = false;
		if (ThirdSNS.kaixin2.isBinded()) {
			PeopleListFatActivity.jumpToThisForSnsFriendsList(act,null, ThirdSNS.kaixin2);
			isDone = true;
		}
		else {
			AndroidUtil.bindThirdSnsWithDialog(act, 4, ShareInfo.ShareSource.ADD_FRIEND);
		}
		return isDone;
	}

	public static boolean iniviteRenrenFriends(Activity act){
		boolean isDone = false;
		if (ThirdSNS.renren2.isBinded()) {
			PeopleListFatActivity.jumpToThisForSnsFriendsList(act,null, ThirdSNS.renren2);
			isDone = true;
		}
		else {
			AndroidUtil.bindThirdSnsWithDialog(act, 6, ShareInfo.ShareSource.ADD_FRIEND);
		}
		return isDone;
	}
	/**
	 * Starts at true and drops to false only when the account is unbound, which gives the same
	 * results as the other invite helpers.
	 */
	public static boolean iniviteSinaWeiboFriends(Activity act){
		boolean isDone = true;
		if (ThirdSNS.sina2.isBinded()) {// 如果邦定了微博
			PeopleListFatActivity.jumpToThisForSnsFriendsList(act,null, ThirdSNS.sina2);
		}else{//如果没有绑定
			AndroidUtil.bindThirdSnsWithDialog(act, 1, ShareInfo.ShareSource.ADD_FRIEND);
			isDone = false;
		}
		return isDone;
	}
	
	/**
	 * Static, so it is shared by every instance: a later inviteAddressBook call can see an upload
	 * that is still running and skip the dialog.
	 */
	private static UploadContactAsynTask mAsyncTask;
	/**
	 * Reads the upload flag of the first account; get(0) throws if the account list is empty. If
	 * the contacts were uploaded, it opens the contact friend list and returns true. Otherwise,
	 * unless an upload is running, it shows a dialog whose confirm button starts
	 * MeInvitePhoneNumber for request 1003, and it returns false.
	 */
	public static boolean inviteAddressBook(final Activity activity){
		boolean isDone = false;
		
		LoginModel  mLoginModel = LoginModel.getInstance();
		Account currentAccount = mLoginModel.getAccountList().getAccountList().get(0);
		
		if(currentAccount.isIscontactupload()){
			PeopleListFatActivity.jumpToThisForSnsFriendsList(activity,null, "contact");
			isDone = true;
		} else {
			// While an upload is running, nothing is shown and false is returned. mWaitForInvite
			// stays false, so onCreate finishes the activity.
			if(mAsyncTask != null && mAsyncTask.isResearching()){
				//正在查询请稍等
			}else{
				// Only this helper has the flag; a dialog shown from any other activity leaves
				// that activity's lifecycle alone.
				if(activity instanceof NotificationJumpHelper){
					((NotificationJumpHelper) activity).mWaitForInvite = true;
				}
				ZalranoDialog mZalranoDialog = ZalranoDialog.newInstance(activity);
				mZalranoDialog.getDialogStyleConfig().updateViewRecommend(
						-1, R.string.TKN_me_invite_title_button, R.string.TKN_me_invite_title_ok, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(activity,MeInvitePhoneNumber.class);
								activity.startActivityForResult(intent, 1003);
							}
						},R.string.TKN_me_invite_title_canel, null).show();
			}
		}
		
		return isDone;
	}
	
	/**
	 * Request codes 1, 2, 4 and 6 always finish this helper, first opening the matching friend
	 * list when the result is RESULT_OK. For 1003, a confirmed phone number is saved, the upload
	 * task started and this activity registered with AddFriendCommonModel; the activity then stays
	 * open until update acts.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
		case 2:
		case 4:
		case 6:	
			{
				if(resultCode == RESULT_OK){
					switch (requestCode) {
					case 1:					
						PeopleListFatActivity.jumpToThisForSnsFriendsList(this,null, ThirdSNS.sina2);
						break;
					case 2:
						PeopleListFatActivity.jumpToThisForSnsFriendsList(this,null, ThirdSNS.qq2);
						break;
					case 4:		
						PeopleListFatActivity.jumpToThisForSnsFriendsList(this,null, ThirdSNS.kaixin2);
						break;
					case 6:
						PeopleListFatActivity.jumpToThisForSnsFriendsList(this,null, ThirdSNS.renren2);
						break;
					default:
						break;
					}
				}
				finish();
			}
			break;
		case 1003:
			{
				if (resultCode == Activity.RESULT_OK) {
					String phoneno = null;
					if(data != null){
						phoneno = data.getStringExtra("PHONENO");
						// An empty or missing PHONENO extra leaves the stored phone number
						// unchanged, but the upload still starts.
						if(!TextUtils.isEmpty(phoneno)){
							SharedDatabase.getInstance().setPhoneNumber(phoneno);
						}
					}
					mAsyncTask = new UploadContactAsynTask(this);
					// On Honeycomb and later, execute() queues AsyncTasks serially. Passing
					// THREAD_POOL_EXECUTOR lets the upload run alongside other tasks.
					if(AndroidUtil.VERSION.isSDKHoneyCombLater()){
						mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,  new String[] {});
					}else{
						mAsyncTask.execute(new String[] {});
					}
					AddFriendCommonModel.getInstance().addObserver(this);
				}
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void ShowProgressDialog() {
		// Not shown once the activity is finishing. The waiting dialog is created on first use and
		// reused, and it is made non-cancelable.
		if(isFinishing()){
			return;
		}
		if(mWaitingDialog == null){
			mWaitingDialog = ZalranoDialog.newInstance(this).getDialogStyleWaiting().getDialog();
		}
			
		mWaitingDialog.setCanceledOnTouchOutside(false);
		mWaitingDialog.setCancelable(false);
		mWaitingDialog.show();
	}
	
	/**
	 * Every enum state from AddFriendCommonModel clears the error tips; only contact-load success
	 * acts further. After 1000 ms, unless the activity is finishing, it hides the progress dialog
	 * and calls inviteAddressBook again. It finishes only if that call returns true, meaning the
	 * first account's contact flag is now set; a false result shows the dialog again.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void update(Observable observable, Object data) {
		if(observable instanceof AddFriendCommonModel && data instanceof Enum){
			Enum<JsonRpcModel.JsonRpcState> state = (Enum<JsonRpcModel.JsonRpcState>) data;
			AndroidUtil.cleanErrorTips(state);
			if(state == JsonRpcModel.JsonRpcState.relation_loadcontact_success){
				handPostDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(isFinishing()){
							return;
						}
						DismissProgressDialog();
						if(inviteAddressBook(NotificationJumpHelper.this)){
							finish();
						}
					}
				}, 1000L);
			}
		}
	}
	
	/**
	 * A null activity or an empty paraInfo does nothing. Otherwise paraInfo is stored in
	 * SharedDatabase before TopicActivity starts.
	 */
	public static void gotoTopic(Activity activity,String advId,String paraInfo) {
		if(activity == null || TextUtils.isEmpty(paraInfo)) {
		}else{
			
			SharedDatabase.getInstance().setValueFromAdvForTopic(paraInfo);
			TopicActivity.jumpToThis(activity, null);
		}
	 }
	
	/**
	 * A null activity or an empty paraInfo does nothing. Inside MainActivity it sends the click
	 * statistic when advId is present and opens TopicActivity directly. From any other activity it
	 * records the topic priority page and paraInfo, then sends COMMAND_MAIN through onFinish.
	 */
	public static void gotoLabelSearch(Activity activity,String advId,String paraInfo) {
		if(activity == null || TextUtils.isEmpty(paraInfo)) {
		}else{
			if(activity instanceof MainActivity){
				if (!TextUtils.isEmpty(advId)) {
					CommonUseModel.getInstance().sendAdvClickStatistic(advId);
				}
				SharedDatabase.getInstance().setValueFromAdvForTopic(paraInfo);
				TopicActivity.jumpToThis(activity, null);
			}else{
				MainModel.setPriorityOpenPageFlag(MainModel.PRIORITY_PAGE_TOPIC_FRAGMENT);	
				SharedDatabase.getInstance().setValueFromAdvForTopic(paraInfo);
				onFinish(MainModel.COMMAND_MAIN, activity);
			}
		}
	}
	
	
	/**
	 * Static, so it is shared by all instances: initHandler reuses one that already exists, and
	 * releaseHandler on any instance clears it for all of them.
	 */
	private static Handler mHandler = null;

	/**
	 * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
	 * one.
	 */
	@Override
	public void initHandler(){
		if (mHandler == null) {
			mHandler = new Handler();
		}
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void releaseHandler(){
		// Passing null removes every pending callback and message before the reference is dropped.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}
}
