/*
 * Base for JSON-RPC backed models: it unpacks each server response into a data object plus side
 * fields (message, code, url, error string, response type) and publishes outcomes to
 * java.util.Observer instances. A subclass sends a request through MainModel's shared client,
 * calls parseJsonRpc on the response, reads the result or the getters, then calls notifyListeners
 * with a JsonRpcState value or a string. Notifications are posted through a Handler, so observers
 * run on the thread whose Looper was current when the model was built. The parse fields are
 * overwritten by each call and so describe only the latest response.
 */
package com.zalrano.oldmodel;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.zalrano.util.Logger;
import com.zalrano.util.Program;
import com.zalrano.util.TaskQueue;
import com.zalrano.view.login.TudingVersionExpiredActivity;

import java.util.Observable;

import org.json.JSONObject;

public abstract class JsonRpcModel extends Observable implements TaskQueue.ITask {

	/**
	 * Event values handed to observers by notifyListeners; the shared code here sends only
	 * REQUEST_CANCEL, from invoke(), and subclasses choose the rest.
	 */
	public enum JsonRpcState {

		REPORTSUCCESS,
		REPORTFAILED,
		REPORTERROR,
		FAVSUCCESS,
		FAVFAILED,
		FAVERROR,
		SUCCESS,
		FORCE_UPDATE_APP,
		FAILED,
		ERROR,
		SHARE_TO_WEIXIN_CONFIG,
		LOWFAILED,
		LOWERROR,
		RESEND,
		LOGINSUCCESS,
		NO_UPGRADE,
		NEW_UPGRADE,
		ThirdUpdate,
		CreatePlace,
		PlaceUploadStatus,
		UpdatePlace,

		getcode_success, // return door
		checkcode_success,
		register_success,
		setbasicinfo_success,
		get_interest_success,
		set_interest_success,
		comminterest_success,

		newconversation_successs,

		update_status_normal_success,
		update_status_talk_success,

		write_message_success,
		load_old_write_message_success,
		message_sendletter_success,
		message_sendletter_failed,
		message_sendletter_error,

		whiteReg_success,// whitelist
		whiteReg_fail,
		getSmsNumber_success,

		getAutoReg_success,// auto regist
		getAutoReg_fail,


		authcode_success,// door
		remind_success,
		terms_success,
		followTuding_success,

		sinaCheck_success,// sina auth
		sinaCheck_fail,
		sinaConnect_success,
		sinaDisconnect_success,

		invitemsn_success,// invite
		invitemail_success,
		emailsend_success,
		smssend_success,

		getSecurityPush_success,// setting
		setSecurityPush_success,
		setpwd_success,
		setimg_success,
		setpermission_success,
		getSetting_success,
		setting_success,
		getcoutry_success,
		getprovince_success,
		getcity_success,

		moreSearchUser_success,
		moreinvite_success,

		uploadthumb_success,// upload picture

		addpostcomment_success,
		newMsgNums_success,
		newPrivateMessage_success,
		newPrivateMsgNumsSuccess,
		remove_msg_notification,
		remove_all_notification,

		wavePeople_success,// user interaction
		blockPeople_success,
		unblockPeople_success,
		addFollow_success,
		addInvite_success,
		delFollow_success,

		getCalendarList_success,// stream
		getStreamList_success,
		getVisitorList_success,
		getMyFocus_success,
		getMyFans_success,

		getPlaceList_success,// square activity
		getFavorites_success,
		getFriends_success,
		getFavours_success,
		getMyMayor_success,
		getMyBadge_success,
		getMyDiscount_success,
		getMyDiscountFav_success,
		getDiscountPlace_success,
		getDiscountDetail_success,
		applyDiscount_success,
		useDiscount_success,
		addFav_success,
		addFriend_success,
		delFriend_success,

		getBadgeList_success,// badge
		getOtherBadge_success,
		getBadgeDetail_success,

		applyBadge_success,// interact
		getSinaFans_success,
		getCommendPeople_success,
		inviteSinaFans_success,

		checkin_detail_success,// checkin
		checkin_detail_people_success,
		checkin_detail_post_success,
		checkin_detail_tip_success,
		checkin_detail_review_success,

		message_invite_action_success,// message
		message_delete_success,
		message_write_success,
		message_reply_success,
		message_tips_success,

		update_new_fans,// update
		update_new_msg_main_bottom,
		update_add_friends,
		update_info_and_main_bottom,

		message_list_success1,// message
		message_list_success2,
		message_list_success3,
		message_list_success4,
		message_chatloglist_success,

		search_friend_success,// search

		friend_list_success,// friend list

		support_help_success,// support help
		support_feedback_success,// support feedback

		map_aroundme_search_success,// aroundme map search
		map_center_search_success,
		map_search_failed,
		map_search_error,

		addCheckinFav_expire,// checkin
		bind_sns_success,
		bind_sina_success,
		disbind_sns_success,

		place_forward_success,// release

		focus_hot_success,// focus
		focus_topic_success,
		focus_near_success,
		focus_new_success,

		people_area_popular_success,// people area
		people_area_topic_success,
		people_area_live_success,
		people_area_new_success,
		people_apply_star_success,

		map_nearby_search_success,

		location_success,
		nearpoi_success,

		addgood_success,
		addcommentreply_success,
		stream_goodlist__success,
		stream_commentlist__success,

		delplace_success,
		delcomment_success,
		deletecomment_success,

		getSNS_success,
		getHTML_success,
		getNearPhoto_success,
		
		
		more_search_pic_success,
		user_delete_label_success,
		user_delete_label_failed,
		user_add_label_success,
		user_add_label_failed,
		
		relation_loadcontact_success,
		relation_loadcontact_faild,
		relation_loadcontact_error,
		relation_unloadcontact_success,
		getrelationlist_success,
		getrelationfollowee_success,
		get_tag_success,

		MeMoreShowSuccess,
		MeMyViewSuccess,
		
		MsgSendFail,
		
		ADV_SUCCESS,
		EFFECT_SUCCESS,
		
		COMMEND_SUCCESS,
		TAG_SUCCESS,
		DELETE_SUCCESS,
		UPDATE_SUCCESS,
		DELETE_FAILED,
		UPDATE_FAILED,
		ZOMBIE_SHAKE_SUCCESS,

		getfiltercamerasuccess,
		getfiltervideosuccess,
		effect_getinfo_success,
		filteroperationsuccess,
		pushstatisticssuccess,
		flashadvsuccess,
		sinaLoginSuccess,
		FOLLOWING_SUCCESS,
		SETTING_SHAREGOOD_SUCCESS,
		SETTING_SHARE_THIRDCOMMENT_SUCCESS,
		stream_praise_success,

		streamsuccess,
		followsuccess,
		recommendsuccess,
		addfollowssuccess,
		deletefollowssuccess,

		v2_place_comment_success,
		v2_place_replycomment_success,
		v2_send_play_statistics_success,
		v2_send_play_statistics_failed_error,

		LIKES_SUCCESS, 
		FAVORITES_SUCCESS, 
		
		addgood_failed,
		addgood_error,

		stream_sina_commentlist__success,
		v2_place_sina_comment_success,
		REMOVE_FAVORITE_SUCCESS,

		USER_GETUSER_SUCCESS,
		USER_GETUSER_FAIDED,
		USER_GETUSER_ERROR,

		SQUARE_ADV_DOWNLOADED_CHANGED,
		V2_STREAM_RECOMMEND_USER_DATA_SUCCESS,
		V2_STREAM_RECOMMEND_DELETE_DATA,
		ADV_SUCCESS_FROM_DB,
		/**
		 * 上传新消息
		 */
		UPLOAD_DATA_READY,
		UPLOAD_VIDEO_PRETREATMENT,
		UPLOAD_VIDEO_UPLOADING,
		UPLOAD_SUCCESS,
		UPLOAD_FAILED,
		UPLOAD_FATAL_ERROR,

		STREAM_SEND_PRAISE_START,
		STREAM_SEND_PRAISE_SUCCESS,
		STREAM_SEND_PRAISE_FAILED,
		STREAM_SEND_PRAISE_ERROR,

		ADD_FAVORITE_SUCCES,

		V2_STREAM_DETAIL_SUCCESS,
		V2_STREAM_DETAIL_FALIED,
		V2_STREAM_DETAIL_ERROR,

		V2_NEARBY_INFO_SUCCESS,
		V2_NEARBY_INFO_FALIED,
		V2_NEARBY_INFO_ERROR,

		V2_BIG_SMALL_SUCCESS,
		V2_BIG_SMALL_FAILED,
		V2_BIG_SMALL_ERROR,

		//weixin 搜好友、自己和好友的视频、计数、Badge、和关注、粉丝列表
		V2_ME_VIEW_SUCCESS,
		V2_ME_VIEW_FAILED,
		V2_ME_VIEW_ERROR,

		V2_SMALL_PICTURE_SUCCESS,
		V2_SMALL_PICTURE_FAILED,
		V2_SMALL_PICTURE_ERROR,

		REQUEST_CANCEL,

		SEVEN_EVENT_SUCCESS, SEVEN_EVENT_FAILED, SEVEN_EVENT_EORROR,

		// 摇一摇(视频）
		SEVEN_SHAKE_FRO_VIDEO_SUCCESS, SEVEN_SHAKE_FRO_VIDEO_ERROR, SEVEN_SHAKE_FRO_VIDEO_FAILED,

		// 摇一摇(活动)
		SEVEN_SHAKED_SUCCESS, SEVEN_SHAKED_ERROR, SEVEN_SHAKED_FAILED,

		// 摇一摇(生成积分条码)
		SEVEN_SHAKED_GENERATE_SUCCESS, SEVEN_SHAKED_GENERATE_ERROR, SEVEN_SHAKED_GENERATE_FAILED,

		// 用户发现页面
		SEVEN_USER_LIST_STYLE_ONE_SUCCESS, SEVEN_USER_LIST_STYLE_ONE_FAILED, SEVEN_USER_LIST_STYLE_ONE_ERROR,

		// 用户详情
		SEVEN_USRE_DETAIL_SUCCESS, SEVEN_USRE_DETAIL_FAILED, SEVEN_USRE_DETAIL_ERROR,

		SEVEN_USRE_DETAIL_SMALLPICTURE_SUCCESS, SEVEN_USRE_DETAIL_SMALLPICTURE_FAILED, SEVEN_USRE_DETAIL_SMALLPICTURE_ERROR,

		SEVEN_USRE_DETAIL_FAVORITEPICTURE_SUCCESS, SEVEN_USRE_DETAIL_FAVORITEPICTURE_FAILED, SEVEN_USRE_DETAIL_FAVORITEPICTURE_ERROR,

		SEVEN_USRE_DETAIL_CALENDARLIST_SUCCESS, SEVEN_USRE_DETAIL_CALENDARLIST_FAILED, SEVEN_USRE_DETAIL_CALENDARLIST_ERROR,

		// 我
		SEVEN_MY_BRIEF_INFO_SUCCESS, SEVEN_MY_BRIEF_INFO_CACHE_SUCCESS, SEVEN_MY_BRIEF_INFO_FAILD, SEVEN_MY_BRIEF_INFO_ERROR,

		SEVEN_PICTURE_WALL_SUCCESS, SEVEN_PICTURE_WALL_FAILD, SEVEN_PICTURE_WALL_ERROR,

		// 加强小广告详情，查询大广告（话题）
		SEVEN_TOPIC_ADV_SUCCESS, SEVEN_TOPIC_ADV_CACHE_SUCCESS, SEVEN_TOPIC_ADV_FAILD, SEVEN_TOPIC_DO_WHEN_OLD, SEVEN_TOPIC_ADV_ERROR, SEVEN_TOPIC_ADV_DOWNLOADED_CHANGED, // the downloaded status of some status is changed or updated or downloaded

		// 查询大活动作品
		SEVEN_TOPIC_PIC_SUCCESS, SEVEN_TOPIC_PIC_FAILD, SEVEN_TOPIC_PIC_ERROR,

		// 评论列表
		SEVEN_COMMENT_LIST_SUCCESS, SEVEN_COMMENT_LIST_FAILED, SEVEN_COMMENT_LIST_ERROR,

		// 消息
		SEVEN_MESSAGE_LIST_SUCCESS, SEVEN_MESSAGE_LIST_CACHE_SUCCESS, SEVEN_MESSAGE_LIST_FAILED, SEVEN_MESSAGE_LIST_ERROR,

		// 可能认识的人
		SEVEN_PEOPLE_MAY_KNOW_SUCCESS, SEVEN_PEOPLE_MAY_KNOW_FAILED, SEVEN_PEOPLE_MAY_KNOW_ERROR,

		// 发现好友
		SEVEN_PEOPLE_LIST_SUCCESS, SEVEN_PEOPLE_LIST_FAILED, SEVEN_PEOPLE_LIST_ERROR,

		// 获取热门标签
		SEVEN_GET_HOT_LABEL_SUCCESS,

		// 获取最新的历史搜索标签
		SEVEN_GET_LATEST_SEARCH_LABEL_SUCCESS,

		// 获取首页背景
		SEVEN_ZALRANO_BG_SUCCESS, SEVEN_ZALRANO_BG_FAILED, SEVEN_ZALRANO_BG_ERROR,

		// 设置首页背景
		SEVEN_SET_ZALRANO_BG_SUCCESS,

		thirdopensuccess,

		PLACE_GET_BRAND_LIST_SUCCESS, //场所品牌

		//消息设置
		USER_SETCOMMENT_NOTICES_SUCCESS; //消息设置
	}

	protected final String TAG = getClass().getSimpleName();
	/**
	 * Careful to use the msg,the msg in some response is the success message.
	 * msg in data.msg.
	 */
	protected String _msg = "";

	/**
	 * Set and returned only through setSuccword and getSuccword; parsing never touches it.
	 */
	protected String _succword = "";

	/**
	 * Filled from the top-level "code" only when a response has no "data" object; parseJsonRpc
	 * clears it first, so it is empty after any response that carries data.
	 */
	protected String logincode = "";
	/**
	 * Unlike logincode, not cleared at the start of a parse, so a response with data keeps the url
	 * from an earlier data-less response.
	 */
	protected String url = "";

	/**
	 * Updated only when a response carries a data object, defaulting to "0" when that object lacks
	 * "err"; a data-less response leaves the previous value in place.
	 */
	protected String _err = "0";

	protected void LoggerInfo(String info) {
		Logger.info(TAG, info);
	}

	protected void LoggerWarn(String info) {
		Logger.warn(TAG, info);
	}

	protected void LoggerDebug(String info) {
		Logger.debug(TAG, info);
	}

	protected void LoggerError(String info) {
		Logger.error(TAG, info);
	}

	/**
	 * Silent variant: never opens the expired-version screen, so callers check isForceUpdateApp
	 * themselves after parsing.
	 */
	public JSONObject parseJsonRpc(JSONObject response) {
		return parseJsonRpc(response, true);
	}

	/**
	 * Returns the data object only when it exists and carries no message; null means either no
	 * data or a message readable via getMsg(). Example: {"rsp":1,"data":{"msg":"done"}} gives
	 * SUCCESS, _msg "done" and a null result, while {"rsp":1,"data":{"list":[]}} returns the data
	 * object with _msg empty.
	 */
	public JSONObject parseJsonRpc(JSONObject response, boolean silent) {
		_msg = "";
		logincode = "";
		// optInt yields 0 for a missing or non-numeric rsp, which the base parseResponseType maps
		// to ACCESS_DENIED.
		int rsp = response.optInt("rsp");
		if (rsp == 1) {
			_responseType = ResponseType.SUCCESS;
		} else {
			// Every code other than 1 goes to the overridable hook.
			parseResponseType(rsp);
		}
		JSONObject data = response.optJSONObject("data");
		if (data == null) {
			// With no data, the details sit at the top level. Example:
			// {"rsp":0,"code":"000001","url":"u","msg":"m"} parsed silently returns null with
			// logincode "000001" and url "u", so isForceUpdateApp() is true; parsed with silent
			// false it opens the screen and clears _msg and url, so isForceUpdateApp() becomes
			// false.
			logincode = response.optString("code");
			url = response.optString("url");
			_msg = response.optString("msg");
			if (logincode.equals("000001") && !silent) {
				jumpToLoginView(_msg, url);
				// Clearing url here makes isForceUpdateApp() false once the screen has been
				// opened.
				_msg = "";
				url = "";
			}
		} else {
			_msg = data.optString("msg", "");
			_err = data.optString("err", "0");
			// A message inside data turns the result into null; the text "null" counts as no
			// message, since optString on a JSON null value returns that string.
			if (_msg != null && !_msg.equals("") && !_msg.equals("null")) {
				data = null;

			}

		}
		return data;
	}

	/**
	 * Starts the expired-version activity from the application context, passing the server's msg
	 * and url as extras.
	 */
	private void jumpToLoginView(String msg, String url) {
		Intent intentToSend = new Intent(Program.GetAppContext(), TudingVersionExpiredActivity.class);
		// Needed because the activity is started from the application context rather than from an
		// Activity.
		intentToSend.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentToSend.putExtra("msg", msg);
		intentToSend.putExtra("url", url);
		Program.GetAppContext().startActivity(intentToSend);
	}

	protected ResponseType _responseType;

	/**
	 * The base maps only 0 to ACCESS_DENIED; any other value leaves _responseType as an earlier
	 * call set it.
	 */
	protected void parseResponseType(int rsp) {
		if (rsp == 0) {
			_responseType = ResponseType.ACCESS_DENIED;
		}
	}

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread constructing
	 * the model; that thread must have a Looper, and every notification runs there.
	 */
	Handler _jsonrpcHandler = new Handler();

	/**
	 * Posting instead of notifying directly lets response callbacks on any thread reach observers
	 * on the Handler's thread, and returns before they run.
	 */
	public void notifyListeners(final Enum<JsonRpcState> _jsonRpcState) {
		_jsonrpcHandler.post(new Runnable() {
			@Override
			public void run() {
				// Observable.notifyObservers does nothing unless the changed flag is set, and the
				// flag is cleared after each notification, so every post must set it again.
				setChanged();
				notifyObservers(_jsonRpcState);// The enum variable must be
												// declared final.
			}
		});
	}

	/**
	 * Same posted delivery, but the observer argument is the given string instead of a state
	 * value.
	 */
	public void notifyListeners(final String _data) {
		_jsonrpcHandler.post(new Runnable() {
			@Override
			public void run() {
				setChanged();
				notifyObservers(_data);
			}
		});
	}

	/**
	 * True only after a data-less response whose code was "000001" with a non-empty url, and only
	 * while no non-silent parse has cleared url.
	 */
	public boolean isForceUpdateApp() {
		return !TextUtils.isEmpty(logincode) && !TextUtils.isEmpty(url) && logincode.compareTo("000001") == 0;

	}

	@Override
	public void invoke() {
		try {
			// Calls sendRequest on the shared client with all-null arguments; an interrupt is
			// reported to observers as REQUEST_CANCEL instead of being thrown.
			MainModel.getInstance().getZalraNoJsonClient().sendRequest(null, null, null);
		} catch (InterruptedException e) {
			notifyListeners(JsonRpcState.REQUEST_CANCEL);
		}
	}

	public void setSuccword(String succword) {
		_succword = succword;
	}

	public String getSuccword() {
		return _succword;
	}
	
	public void setMsg(String msg) {
		_msg = msg;
	}

	public String getMsg() {
		return _msg;
	}

	public String getCode() {
		return logincode;
	}

	public String getURL() {
		return url;
	}

	public String getErr() {
		return _err;
	}

	/**
	 * Null until a response with rsp 1 or 0 has been parsed.
	 */
	public ResponseType getResponseType() {
		return _responseType;
	}

}
