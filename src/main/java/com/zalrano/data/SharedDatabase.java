/*
 * Keeps the app's settings in one private SharedPreferences file behind a lazily created
 * singleton, with typed getters and setters for camera, video, login, tag, advertisement, sharing
 * and location values. Every write goes through the private setDB overload, which picks the Editor
 * put method from the value's runtime type. Some setters commit one key on their own Editor;
 * others put several keys on one Editor and commit once, so those keys land together. The class is
 * an Observable: setDB(key, value), removeDB, setLoginValues(String, int, int), setSecurityKey and
 * removeAll notify observers after a successful commit, while setters that build and commit their
 * own Editor do not. Each getter chooses its own default for a missing key, so absence reads as
 * false, true, -1, 0, "" or a fixed string depending on the method.
 */
package com.zalrano.data;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.zalrano.library.Address;
import com.zalrano.library.ThirdSNS;
import com.zalrano.library.V2AddressNoteItem;
import com.zalrano.library.standard.Tags;
import com.zalrano.library.standard.V2Advertisment;
import com.zalrano.manageruserview.AccountList;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.ApplicationData;
import com.zalrano.util.Program;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observers are told of a change with a SavedValues constant as the notify argument. Only commits
 * that returned true trigger a notification.
 */
public class SharedDatabase extends Observable {
	/**
	 * Within this class only ACCOUNT_PASSWORD, SECURITY_KEY and ALL_DATA_REMOVED are ever sent.
	 * ACCOUNT_PASSWORD goes out from every setDB(key, value) and removeDB call whatever the key,
	 * so an observer cannot learn from the argument which key changed.
	 */
	public enum SavedValues {
		ME,
		LOGIN_TYPE,
		ACCOUNT_PASSWORD,
		SECURITY_KEY,
		OLD_ACCOUNT_REMOVED,
		ALL_DATA_REMOVED,
		PERMISSIONS,
		CUSTOM_SERVER_URL,
		CUSTOM_WEB_SERVER_URL,
		SERVER_URL,
	}

	/**
	 * These two keys hold the JSON objects read and written by getShareEnable and setShareEnable;
	 * deleteCurrentUserData also removes both.
	 */
	private static final String DB_ADDPLACE_ENABLE = "addplace_share";
	private static final String DB_FORWARD_ENABLE = "forward_share";
	public static final String DB_PHONE_NUMBER = "phone";
	public static final String DB_SNS_LIST = "sns_list";
	/**
	 * Used only as a prefix: getWeixinDBKey appends the current user ID, so each logged-in user
	 * has a separate flag under a different key.
	 */
	public static final String DB_SNS_WEIXIN = "sns_weixin";

	public static final String DB_USER_PRAISE_NEED_ASYN_THIRD_PART = "user_praise_need_asyn_third_part";

	/**
	 * A key that was never written reads as true. The setter goes through setDB(key, value), so a
	 * successful write also notifies observers.
	 */
	public boolean isCameraBottomZoom() {
		return getDBBooleanDefValueTrue(SharedDatabase.DB_CAMERA_BOTTOM_ZOOM);
	}

	public boolean setCameraBottomZoom(boolean zoom) {
		return setDB(SharedDatabase.DB_CAMERA_BOTTOM_ZOOM, zoom);
	}

	/**
	 * Unlike the other video flags here, this one reads as false when the key was never written.
	 */
	public boolean isVideoFramePower() {
		return getDBBooleanDefValueFalse(SharedDatabase.DB_VIDEO_FRAME_POWER);
	}

	public boolean setVideoFramePower(boolean power) {
		return setDB(SharedDatabase.DB_VIDEO_FRAME_POWER, power);
	}

	public boolean isVideoSoundPower() {
		return getDBBooleanDefValueTrue(SharedDatabase.DB_VIDEO_SOUND_POWER);
	}

	public boolean setVideoSoundPower(boolean power) {
		return setDB(SharedDatabase.DB_VIDEO_SOUND_POWER, power);
	}

	public boolean isVideoFrameFirst() {
		return getDBBooleanDefValueTrue(SharedDatabase.DB_VIDEO_FRAME_FIRST);
	}

	public boolean setVideoFrameFirst(boolean first) {
		return setDB(SharedDatabase.DB_VIDEO_FRAME_FIRST, first);
	}

	public boolean isVideoSilentMode() {
		return getDBBooleanDefValueTrue(SharedDatabase.DB_VIDEO_SILENT_MODE);
	}

	public boolean setVideoSilentMode(boolean mode) {
		return setDB(SharedDatabase.DB_VIDEO_SILENT_MODE, mode);
	}

	public boolean isVideoFirst() {
		return getDBBooleanDefValueTrue(SharedDatabase.DB_VIDEO_FIRST);
	}

	public boolean setVideoFirst(boolean first) {
		return setDB(SharedDatabase.DB_VIDEO_FIRST, first);
	}

	public boolean isVideoCameraTip() {
		return getDBBooleanDefValueTrue(SharedDatabase.DB_VIDEO_CAMERA_TIP);
	}

	public boolean setVideoCameraTip(boolean tip) {
		return setDB(SharedDatabase.DB_VIDEO_CAMERA_TIP, tip);
	}

	/**
	 * Defaults to true until setMessageContactFirst stores false; the parameter name of the setter
	 * does not change which key is written.
	 */
	public boolean hasMessageContactFirst() {
		return getDBBooleanDefValueTrue(SharedDatabase.DB_MSG_CONTACT_FIRST);
	}

	public boolean setMessageContactFirst(boolean firstLogin) {
		return setDB(SharedDatabase.DB_MSG_CONTACT_FIRST, firstLogin);
	}

	/**
	 * Stored as a plain string; deleteCurrentUserData removes it together with the other per-user
	 * keys.
	 */
	public boolean setEventID(String eventID) {
		return setDB(DB_EVENT_ID, eventID);
	}

	public String getEventID() {
		return getDBString(DB_EVENT_ID);
	}

	/**
	 * Parses the stored JSON into an Address and returns null when the key is empty or when
	 * parsing or Address construction throws, because every Exception is caught here.
	 */
	public Address getMyLastSelectedPoi() {
		String poi = getDBString(SharedDatabase.DB_LAST_SELECTED_POI);
		if (!TextUtils.isEmpty(poi)) {
			try {
				JSONObject obj = new JSONObject(poi);
				Address addr = new Address(obj);
				// Each Address returned from storage is given type 2 here, whatever type the
				// stored JSON held.
				addr.setType(2);
				return addr;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * The string is stored without checking; a malformed value is only noticed on read, where
	 * getMyLastSelectedPoi returns null.
	 */
	public boolean setMyLastSelectedPoi(String json) {
		return setDB(SharedDatabase.DB_LAST_SELECTED_POI, json);
	}

	/**
	 * The flag lets video and non-video filters use two separate keys; both read as true when
	 * never set.
	 */
	public boolean hasActivityFilter(boolean video) {
		if (video) {
			return getDBBooleanDefValueTrue(SharedDatabase.DB_FILTER_MARKET_HAS_VIDEO_ACTIVITY_FILTER);
		}
		return getDBBooleanDefValueTrue(SharedDatabase.DB_FILTER_MARKET_HAS_ACTIVITY_FILTER);
	}

	public boolean setActivityFilter(boolean video, boolean ret) {
		if (video) {
			return setDB(SharedDatabase.DB_FILTER_MARKET_HAS_VIDEO_ACTIVITY_FILTER, ret);
		}
		return setDB(SharedDatabase.DB_FILTER_MARKET_HAS_ACTIVITY_FILTER, ret);
	}

	/**
	 * Returns -1 when no command was saved, through getDBInt's default.
	 */
	public int getCameraCmd() {
		return getDBInt(SharedDatabase.DB_CAMERA_CMD);
	}

	public boolean setCameraCmd(int cmd) {
		return setDB(SharedDatabase.DB_CAMERA_CMD, cmd);
	}

	public boolean isFirstLoginAddFriends() {
		return getDBBooleanDefValueTrue(DB_FIRST_LOGIN_ADD_FRIENDS);
	}

	public boolean setFirstLoginAddFriends(boolean firstLogin) {
		return setDB(DB_FIRST_LOGIN_ADD_FRIENDS, firstLogin);
	}

	public boolean isFirstLoginAccount() {
		return getDBBooleanDefValueTrue(SharedDatabase.DB_FIRST_LOGIN_ACCOUNT);
	}

	public boolean setFirstLoginAccount(boolean firstLogin) {
		return setDB(SharedDatabase.DB_FIRST_LOGIN_ACCOUNT, firstLogin);
	}

	public boolean isGuidePage() {
		return getDBBooleanDefValueTrue(SharedDatabase.DB_GUIDE_PAGE);
	}

	public boolean setGuidePage(boolean firstLogin) {
		return setDB(SharedDatabase.DB_GUIDE_PAGE, firstLogin);
	}

	public boolean isAccountFirst70() {
		return getDBBooleanDefValueTrue(SharedDatabase.DB_ACCOUNT_FIRST_7_0);
	}

	public boolean setAccountFirst70(boolean first) {
		return setDB(SharedDatabase.DB_ACCOUNT_FIRST_7_0, first);
	}

	/**
	 * Returns "" when unset, since the value is kept as an opaque string.
	 */
	public String getAtFollowDate() {
		return getDBString(SharedDatabase.DB_AT_FOLLOW);
	}

	public boolean setAtFollowDate(String date) {
		return setDB(SharedDatabase.DB_AT_FOLLOW, date);
	}

	/**
	 * Save the login account together with its remember-me and auto-login
	 * flags.
	 * 
	 * @return true if everything was saved ok.
	 */
	public boolean setLoginValues(String account, int isRemember, int isAuto) {
		// All three keys go on one Editor, so a single commit writes them together or not at all.
		Editor editor = _settings.edit();
		setDB(SharedDatabase.DB_ACCOUNT, account, editor);
		setDB(SharedDatabase.DB_REMEMBER_ME, isRemember, editor);
		setDB(SharedDatabase.DB_AUTO_LOGIN, isAuto, editor);
		// commit writes synchronously and returns whether the values reached storage; observers
		// are only told when it returns true.
		boolean retValue = editor.commit();
		if (retValue) {
			// Observable only delivers notifyObservers when the changed flag is set, so setChanged
			// must come first or no observer is called.
			setChanged();
			notifyObservers(SavedValues.ACCOUNT_PASSWORD);
		}
		return retValue;
	}

	/**
	 * Code and name share one commit. The result is ignored and no observer is notified.
	 */
	public void setVersionName(String name, int code) {
		Editor editor = _settings.edit();
		setDB(SharedDatabase.DB_VERSION_CODE, code, editor);
		setDB(SharedDatabase.DB_VERSION_NAME, name, editor);
		editor.commit();
	}

	/**
	 * This overload writes only the rookie-lead int and, unlike the three-argument version, does
	 * not notify observers.
	 */
	public void setLoginValues(int _rookielead) {
		Editor editor = _settings.edit();
		setDB(SharedDatabase.DB_ROOKIE_LEAD, _rookielead, editor);
		editor.commit();
	}

	public void set2Native(boolean is2Native) {
		SharedPreferences.Editor editor = _settings.edit();
		setDB(SharedDatabase.DB_PICTURE2NATIVE, is2Native, editor);
		editor.commit();
	}

	public void setUploadUsedSource(boolean enable) {
		SharedPreferences.Editor editor = _settings.edit();
		setDB(SharedDatabase.DB_UPLOAD_USED_SOURCE, enable, editor);
		editor.commit();
	}

	/**
	 * Guards against a null _settings and then answers true, the same default used for a missing
	 * key.
	 */
	public boolean isUploadUsedSource() {
		if (_settings != null) {
			return _settings.getBoolean(DB_UPLOAD_USED_SOURCE, true);
		}
		return true;
	}

	public boolean isPic2Native() {
		return getDBBooleanDefValueTrue(SharedDatabase.DB_PICTURE2NATIVE);
	}

	public void setHotTag(JSONArray jsonArry) {
		SharedPreferences.Editor editor = _settings.edit();
		// A null array is stored as "", which getHotTag turns into null and getHotTagToJosnArray
		// into null after new JSONArray("") throws.
		editor.putString(DB_HOTTAG2NATIVE, jsonArry == null ? "" : jsonArry.toString());
		editor.commit();
	}

	/**
	 * Returns null whenever the stored text is empty or not a JSON array, because the
	 * JSONException is caught and the method falls through.
	 */
	public JSONArray getHotTagToJosnArray() {
		try {
			String result = getDBString(DB_HOTTAG2NATIVE);
			return new JSONArray(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null only when nothing is stored. If the JSON fails to parse, the list keeps the
	 * items added before the exception; a string that is not an array at all yields an empty list,
	 * not null.
	 */
	public ArrayList<String> getHotTag() {
		String tag = getDBString(DB_HOTTAG2NATIVE);
		if (TextUtils.isEmpty(tag)) {
			return null;
		}

		ArrayList<String> args = new ArrayList<String>();
		try {

			JSONArray arry = new JSONArray(tag);
			for (int i = 0; i < arry.length(); i++) {
				String str = arry.getString(i);
				args.add(str);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return args;

	}

	/**
	 * The caller chooses the key, so the same key must be passed to getAdv_id. This write commits
	 * directly and does not notify observers.
	 */
	public void setAdv_id(String key, String adv_id) {

		SharedPreferences.Editor editor = _settings.edit();
		setDB(key, adv_id, editor);
		editor.commit();

	}

	/**
	 * An unknown key reads as "".
	 */
	public String getAdv_id(String key) {
		return getDBString(key);
	}

	public static final String DB_KEY_NEW_VIDEO = "short_video_new";

	/**
	 * Name of the preferences file. Changing it would leave earlier values behind in the old file.
	 */
	private static final String PREFS_NAME = "ZalraNo_Tuding";

	/**
	 * Created on the first getInstance call and dropped by cancelDB.
	 */
	private static SharedDatabase _instance;

	/**
	 * The one preferences store that every method reads and writes; it is package-visible, not
	 * private.
	 */
	SharedPreferences _settings;

	public static final String DB_ACCOUNT = "account";
	public static final String DB_REMEMBER_ME = "rememberme";
	public static final String DB_AUTO_LOGIN = "autologin";
	public static final String DB_ROOKIE_LEAD = "rookielead";
	public static final String DB_LAST_SELECTED_POI = "last_poi";
	public static final String DB_APP_SLEEP_DATE = "appsleepdate";
	public static final String DB_VERSION_CODE = "versionCode";
	public static final String DB_VERSION_NAME = "versionName";
	public static final String DB_PICTURE2NATIVE = "picture_is2Native";
	public static final String DB_UPLOAD_USED_SOURCE = "upload_used_source";
	public static final String DB_HOTTAG2NATIVE = "hotTag2Native";
	public static final String DB_URI_HEAD = "urihead";
	public static final String DB_URI_BACKGROUND = "uribg";
	public static final String DB_AT_FOLLOW = "at_follow_date";
	public static final String DB_FIRST_LOGIN_ACCOUNT = "first_login_account";
	public static final String DB_FIRST_LOGIN_ADD_FRIENDS = "first_add_friends";
	public static final String DB_GUIDE_PAGE = "guidepage_7_3";

	public static final String DB_CAMERA_CURRENT_ZOOM = "zoom_current";
	public static final String DB_CAMERA_MAX_ZOOM = "zoom_max";
	public static final String DB_CAMERA_MIN_ZOOM = "zoom_min";
	public static final String DB_CAMERA_ZOOM_KEY = "zoom_key";
	public static final String DB_CAMERA_ZOOM = "zoom";
	public static final String DB_CAMERA_FLASH_KEY = "flashkey";
	public static final String DB_CAMERA_FLASH = "flash";
	public static final String DB_CAMERA_FIRST = "first";
	public static final String DB_CPU_FREQUENCY = "frequency";
	public static final String DB_CAMERA_FRONT_ORIENTATION = "orientation";
	public static final String DB_CAMERA_FRONT = "front";
	public static final String DB_IS_SYSTEM_CAMERA_SUCC = "setcamera_success";
	public static final String DB_IS_SYSTEM_CAMERA = "system";
	public static final String DB_SUPPORT_OPENGL = "opengl";
	public static final String DB_PREVIEW_WIDTH = "prew";
	public static final String DB_PREVIEW_HEIGHT = "preh";
	public static final String DB_PICTURE_WIDTH = "picw";
	public static final String DB_PICTURE_HEIGHT = "pich";
	public static final String DB_MARGIN = "margin";
	public static final String DB_HDR = "hdr";
	public static final String DB_TAGS_LIST = "tags_list";
	public static final String DB_TAGS_VERSION = "tags_version";
	public static final String DB_INIT_CAMERA_VERSION = "camera_parameters_version";
	public static final String DB_IS_ALL_CAN_CALL_ME = "is_all_can_write2me";
	public static final String DB_SPECIAL_ACCOUNT = "special_account";
	public static final String DB_KEY_AUTO_PLAYING_SETTING = "db_key_auto_playing_setting";
	public static final String DB_BIG_SMALL = "isBig";
	public static final String DB_SECURITY_KEY = "securitykey";
	public static final String DB_CAMERA_CHANGED = "changed";
	public static final String DB_LOG_TIME = "log_time";

	public static final String DB_VIDEO_SOUND_POWER = "video_sound_power";
	public static final String DB_VIDEO_FRAME_POWER = "video_frame_power";
	public static final String DB_VIDEO_FRAME_FIRST = "video_frame_first";
	public static final String DB_VIDEO_SILENT_MODE = "video_silent_mode";
	public static final String DB_CAMERA_BOTTOM_ZOOM = "bottomzoom";
	public static final String DB_VIDEO_FIRST = "VIDEO_FIRST";
	public static final String DB_VIDEO_CAMERA_TIP = "video_tips";
	public static final String DB_MSG_CONTACT_FIRST = "msg_contact_first";

	// camera
	public static final String DB_CAMERA_CMD = "camera_cmd";
	public static final String DB_EVENT_ADV = "event_adv";
	public static final String DB_EVENT_ADV_DELETE_IDS = "event_adv_deletes_ids";
	public static final String DB_EVENT_ID = "event_id";
	public static final String DB_RECOMMEND = "recommend";
	public static final String DB_RECOMMEND_ABOVE_ID = "recommend_above_id";

	// 广告
	public static final String DB_KEY_URI_ADV_FOR_TOPIC = "adv_uri_for_topic";
	public static final String DB_KEY_TAG_ADV_FOR_CAMERA = "adv_tag_for_camera";
	public static final String DB_KEY_CAMERA_EFFECT = "adv_effect_for_camera";

	public static final String DB_KEY_HOT_EVERY_DAY_CLICKED = "hot_day_once";

	// location
	public static final String DB_LOCATION_DATA = "location_data";

	public static final String DB_FILTER_MARKET_HAS_ACTIVITY_FILTER = "has_activity_filter";
	public static final String DB_HAS_DOWNLOADING_FILTER_MARKET = "hasdownloadfiltermarket";
	public static final String DB_FILTER_MARKET_VERSION = "filter_market_version";
	public static final String DB_FILTER_MARKET_HAS_VIDEO_ACTIVITY_FILTER = "has_video_activity_filter";
	public static final String DB_HAS_DOWNLOADING_VIDEO_FILTER_MARKET = "hasdownloadvideofiltermarket";
	public static final String DB_VIDEO_FILTER_MARKET_VERSION = "video_filter_market_version";

	public static final String DB_LOCATION_ENABLE = "location_enable";
	public static final String DB_KEY_NEW_WEIXIN_SNS = "sns_weixin_tag";

	// chat message
	public static final String DB_CHAT_MSG_USER_PREFERENCE_INPUT_MODEL = "chat_msg_user_preference_input_model";
	public static final String DB_REPLY_USER_PREFERENCE_INPUT_MODEL = "reply_user_preference_input_model";
	public static final String DB_QUEUE_UPLOAD_URL = "queue_upload_server_url";
	public static final String DB_QUEUE_VIDEO_UPLOAD_URL = "queue_video_upload_server_url";
	public static final String DB_IS_NEED_CAMERA = "start_camera_o_preview";
	public static final String DB_IS_NEED_MODE = "start_leader_mode";
	public static final String DB_IS_NEED_SQUARE = "start_leader_square";
	public static final String DB_IS_NEED_ME = "start_leader_me_3_9";
	public static final String DB_IS_NEED_STREAM = "start_leader_stream_o5";
	public static final String DB_KEY_START_APPLICATION_FOR_CAMERA = "start_application_for_camera";
	public static final String DB_KEY_FLASH_ADV_JSON = "key_flash_adv_json_7_4_1";
	public static final String DB_KEY_FLASH_ADV_VERSION = "key_flash_adv_version_7_4_1";
	public static final String DB_KEY_FLASH_LAST_SHOW_TIME = "key_flash_adv_last_show_time";
	static final String DB_KEY_HAS_NEW_TOPIC = "key_has_new_topic";

	public static final String DB_KEY_VIDEO_LOGO_USERNAME = "zalrano_video_logo_name";

	public static final String DB_KEY_LATEST_SEARCH_PIC_LABEL = "key_latest_input_label";
	public static final String DB_ACCOUNT_FIRST_7_0 = "accountfirst";

	public static final String DB_UPGRADE_CHECK = "upgrade_check_time";

	public static final String DB_VOICE_MAX_COMMENT_TIME = "voice_max_comment_time";
	public static final String DB_VOICE_MAX_UPLOAD_TIME_TIME = "voice_max_upload_image_time";

	public static final String DB_PHONE_LIST = "phone_list";

	public static final String DB_DEVICE_IDENTITY = "device_identity";

	/**
	 * Reached only from getInstance, so callers share one object and one Observable.
	 */
	private SharedDatabase(SharedPreferences settings) {
		_settings = settings;
	}

	/**
	 * Needs the application context from Program.GetAppContext on the first call; later calls
	 * return the cached object.
	 */
	public static SharedDatabase getInstance() {
		if (_instance == null) {
			// Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
			_instance = new SharedDatabase(Program.GetAppContext().getSharedPreferences(PREFS_NAME, 0));
		}

		return _instance;
	}

	/**
	 * Only clears the static reference. Callers that kept the old object still use it, and
	 * observers added to it get no notices from the new instance that the next getInstance builds
	 * over the same file.
	 */
	public void cancelDB() {
		_instance = null;
	}

	/**
	 * Writes one key on a fresh Editor, commits, and notifies ACCOUNT_PASSWORD on success,
	 * returning the commit result. Primitives are autoboxed, so passing an int stores an int and
	 * passing a long stores a long.
	 */
	public boolean setDB(String key, Object value) {
		Editor editor = _settings.edit();
		setDB(key, value, editor);
		// A value whose type matches no branch in the private overload leaves the Editor empty
		// before this commit.
		boolean retValue = editor.commit();
		if (retValue) {
			setChanged();
			notifyObservers(SavedValues.ACCOUNT_PASSWORD);
		}
		return retValue;
	}

	@SuppressLint("NewApi")
	private void setDB(String key, Object value, Editor editor) {
		if (value instanceof String)
			editor.putString(key, (String) value);
		else if (value instanceof Boolean) {
			editor.putBoolean(key, ((Boolean) value).booleanValue());
		} else if (value instanceof Float) {
			editor.putFloat(key, ((Float) value).floatValue());
		} else if (value instanceof Integer) {
			editor.putInt(key, ((Integer) value).intValue());
		} else if (value instanceof Long) {
			editor.putLong(key, ((Long) value).longValue());
		} else if (value instanceof Set<?>) {
			// The cast is unchecked, so a Set holding anything other than Strings is not caught
			// here.
			editor.putStringSet(key, (Set<String>) value);
		}
	}

	/**
	 * Head and background URIs are plain strings that read as "" when unset. Their setters commit
	 * directly without notifying observers.
	 */
	public String getDBHeadUri() {
		return getDBString(DB_URI_HEAD);
	}

	public String getDBBackgroundUri() {
		return getDBString(DB_URI_BACKGROUND);
	}

	public boolean setDBHeadUri(String key) {
		Editor editor = _settings.edit();
		setDB(DB_URI_HEAD, key, editor);
		return editor.commit();
	}

	public boolean setDBBackgroundUri(String key) {
		Editor editor = _settings.edit();
		setDB(DB_URI_BACKGROUND, key, editor);
		return editor.commit();
	}

	/**
	 * Returns "" when the key is missing, which is why callers test with TextUtils.isEmpty rather
	 * than for null.
	 */
	public String getDBString(String key) {
		return _settings.getString(key, "");
	}

	/**
	 * Server addresses are settings: a stored value wins, else the address the code gives.
	 */
	public String getDBString(String key, String defValue) {
		return _settings.getString(key, defValue);
	}

	@SuppressLint("NewApi")
	public Set<String> getDBStringSet(String key) {
		return _settings.getStringSet(key, new HashSet<String>());
	}

	public void setLocationEnable(boolean enable) {
		setDB(DB_LOCATION_ENABLE, enable);
	}

	public boolean getLocationEnable() {
		return getDBBooleanDefValueTrue(DB_LOCATION_ENABLE);
	}

	/**
	 * Getters below differ only in the default they return for a missing key.
	 */
	public boolean getDBBooleanDefValueFalse(String key) {
		return _settings.getBoolean(key, false);
	}

	public boolean getDBBooleanDefValueTrue(String key) {
		return _settings.getBoolean(key, true);
	}

	/**
	 * These four return 8, "1", "3000" and "0" respectively when the key is absent.
	 */
	public int getDBIntAgeIndex(String key) {
		return _settings.getInt(key, 8);
	}

	public String getDBStringgender(String key) {
		return _settings.getString(key, "1");
	}

	public String getDBStringdistance(String key) {
		return _settings.getString(key, "3000");
	}

	public String getDBStringlasttime(String key) {
		return _settings.getString(key, "0");
	}

	/**
	 * Float, int and long keys all read as -1 when absent, so getters such as getPreviewWidth,
	 * getCameraFrontOrientation and getUserID report -1 before anything is saved.
	 */
	public float getDBFloat(String key) {
		return _settings.getFloat(key, -1);
	}

	public int getDBInt(String key) {
		return _settings.getInt(key, -1);
	}

	public long getDBLong(String key) {
		return _settings.getLong(key, -1);
	}

	/**
	 * Unlike getDBInt, this reads a missing key as 0.
	 */
	public int getDBadvnumber(String key) {
		return _settings.getInt(key, 0);
	}

	/**
	 * Clears every key in the file, login and camera values included, and sends ALL_DATA_REMOVED
	 * instead of ACCOUNT_PASSWORD.
	 */
	public boolean removeAll() {
		Editor editor = _settings.edit();
		editor.clear();
		boolean retValue = editor.commit();
		if (retValue) {
			setChanged();
			notifyObservers(SavedValues.ALL_DATA_REMOVED);
		}
		return retValue;
	}

	/**
	 * Remove a key from database
	 * 
	 * @param key
	 * @return
	 */
	public boolean removeDB(String key) {
		// Each call is its own commit and notification, so removing several keys this way fires
		// several notices.
		Editor editor = _settings.edit();
		editor.remove(key);
		boolean retValue = editor.commit();
		if (retValue) {
			setChanged();
			notifyObservers(SavedValues.ACCOUNT_PASSWORD);
		}
		return retValue;
	}

	/**
	 * Returns false both when the commit fails and when building the JSON throws; in the throwing
	 * case nothing is written.
	 */
	public boolean setFromSpecialAccount(com.zalrano.manageruserview.AccountList accounts) {
		boolean ret = false;
		try {
			if (accounts != null) {
				ret = setDB(DB_SPECIAL_ACCOUNT, accounts.toJSONObject().toString());
			} else {
				// Storing "" for a null list makes getFromSpecialAccount return null afterwards.
				ret = setDB(DB_SPECIAL_ACCOUNT, "");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns null when nothing is stored; otherwise an AccountList filled by its parser from the
	 * saved string.
	 */
	public AccountList getFromSpecialAccount() {
		AccountList list = null;
		String tag = getDBString(SharedDatabase.DB_SPECIAL_ACCOUNT);
		if (!TextUtils.isEmpty(tag)) {
			list = new AccountList();
			list.parser(tag);
		}
		return list;

	}

	/**
	 * true selects the forward key and false the add-place key. jsObject must not be null, since
	 * its toString is called before writing.
	 */
	public void setShareEnable(JSONObject jsObject, boolean where) {
		if (where) {
			setDB(SharedDatabase.DB_FORWARD_ENABLE, jsObject.toString());
		} else {
			setDB(SharedDatabase.DB_ADDPLACE_ENABLE, jsObject.toString());
		}
	}

	/**
	 * Never writes; it only returns the stored object or a default built fresh on each call.
	 */
	public JSONObject getShareEnable(boolean where) {
		JSONObject jsObject = null;
		String back;
		if (where) {
			back = DB_FORWARD_ENABLE;
		} else {
			back = DB_ADDPLACE_ENABLE;
		}
		try {
			String cmd = getDBString(back);
			// With nothing stored, the default object gets one boolean per ThirdSNS entry:
			// facebook and twitter false, all others true.
			if (cmd == null || cmd.length() == 0) {
				jsObject = new JSONObject();
				// The default is not saved, so it is rebuilt on every call until setShareEnable
				// stores something.
				ThirdSNS[] sns = ThirdSNS.getThirdSNS();

				for (int i = 0; i < sns.length; i++) {
					if (sns[i] == ThirdSNS.facebook || sns[i] == ThirdSNS.twitter) {
						jsObject.put(sns[i].name(), false);
					} else {
						jsObject.put(sns[i].name(), true);
					}
				}
				return jsObject;

			} else {

				// If the stored text is not valid JSON this throws before jsObject is assigned,
				// and the method returns null.
				jsObject = new JSONObject(cmd);
				if (jsObject != null) {

					// Stored objects always come back with facebook and twitter forced to false,
					// but only when those keys are already present; a missing key is not added.
					if (jsObject.has(ThirdSNS.facebook.name())) {
						try {
							jsObject.put(ThirdSNS.facebook.name(), false);
						} catch (Exception ignored) {
						}
					}
					if (jsObject.has(ThirdSNS.twitter.name())) {
						try {
							jsObject.put(ThirdSNS.twitter.name(), false);
						} catch (Exception ignored) {
						}
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a parse failure in the stored branch, where jsObject is still null.
		return jsObject;
	}

	/**
	 * @param securityKey
	 * @return true if the value was saved ok.
	 */
	public boolean setSecurityKey(String securityKey) {
		// The only setter that sends SECURITY_KEY, so observers can tell a key change apart from
		// other writes.
		Editor editor = _settings.edit();
		setDB(DB_SECURITY_KEY, securityKey, editor);
		boolean retValue = editor.commit();
		if (retValue) {
			setChanged();
			notifyObservers(SavedValues.SECURITY_KEY);
		}
		return retValue;
	}

	/**
	 * One-time move of old message settings into ApplicationData. It runs only while the marker
	 * key "showComingMsgDlg" exists and deletes that marker at the end.
	 */
	public void removeService() {
		if (_settings == null)
			return;
		// The two booleans are read before the removals below, with true as the default when
		// either is missing.
		if (_settings.contains("showComingMsgDlg")) {
			// now here to update current settings
			ApplicationData.getAppData().setShowRemind(getDBBooleanDefValueTrue("showComingMsgNotify"));
			ApplicationData.getAppData().setAppDestory(getDBBooleanDefValueTrue("showComingMsgLogout"));
			ApplicationData.getAppData().saveData();
			// All four old keys go in one commit, and ApplicationData is saved before this so the
			// copied values are not lost if the removal fails.
			Editor editor = _settings.edit();
			editor.remove("showComingMsgDlg");
			editor.remove("showComingMsgNotify");
			editor.remove("showComingMsgLogout");
			editor.remove("showmsginfo");
			editor.commit();
		}
	}

	public String getLogTime() {
		return getDBString(SharedDatabase.DB_LOG_TIME);
	}

	public boolean setLogTime(String logTime) {
		Editor editor = _settings.edit();
		setDB(SharedDatabase.DB_LOG_TIME, logTime, editor);
		return editor.commit();
	}

	/**
	 * Returns Tags built from the combined tags entry, or, when that entry is empty, migrates the
	 * four older separate lists into it.
	 */
	public Tags getTags() {
		Tags tags = new Tags();
		String tagList = getDBString(DB_TAGS_LIST);
		// Migration path: every empty legacy list stays null when passed to Tags.init.
		if (TextUtils.isEmpty(tagList)) {
			// migrate the old separate tag lists into the single tags entry
			String activity = getDBString("activity_label_list");
			String system = getDBString("tag_list");
			String user = getDBString("label_list");
			String hot = getDBString("hot_list");

			try {
				JSONArray userArray = null;
				JSONArray activityArray = null;
				JSONArray systemArray = null;
				JSONArray hotArray = null;
				if (!TextUtils.isEmpty(user)) {
					userArray = new JSONArray(user);
				}
				if (!TextUtils.isEmpty(activity)) {
					activityArray = new JSONArray(activity);
				}
				if (!TextUtils.isEmpty(system)) {
					systemArray = new JSONArray(system);
				}
				if (!TextUtils.isEmpty(hot)) {
					hotArray = new JSONArray(hot);
				}
				// If any legacy string fails to parse, the exception skips this init and the Tags
				// object stays as constructed.
				tags.init(userArray, activityArray, systemArray, hotArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Legacy keys are removed even after a parse failure, so the migration runs at most
			// once and any unreadable legacy data is dropped. Each removeDB also commits and
			// notifies on its own.
			removeDB("activity_label_list");
			removeDB("tag_list");
			removeDB("label_list");
			removeDB("hot_list");

			// Saving the result fills DB_TAGS_LIST, so later calls take the else branch.
			setTags(tags);
		} else {
			try {
				// The false flag is passed to Tags.convert on every normal read.
				JSONObject obj = new JSONObject(tagList);
				tags.convert(obj, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tags;
	}

	/**
	 * A null Tags removes the entry. If reconvert throws, nothing is put on the Editor and the
	 * previously stored tags remain.
	 */
	public boolean setTags(Tags tags) {
		Editor editor = _settings.edit();
		if (tags == null) {
			editor.remove(DB_TAGS_LIST);
		} else {
			try {
				JSONObject object = tags.reconvert();
				setDB(DB_TAGS_LIST, object.toString(), editor);
			} catch (JSONException e) {
			}
		}
		return editor.commit();
	}

	/**
	 * Records newVersion as a side effect and returns true when no version was stored or it
	 * differs; returns false only when equal. Example: stored "3", called with "4", stores "4" and
	 * returns true; a second call with "4" returns false. Once a version is stored, newVersion
	 * must not be null, because compareTo would throw.
	 */
	public boolean hasNewTagsVersion(String newVersion) {
		String oldVersion = getDBString(DB_TAGS_VERSION);
		if (TextUtils.isEmpty(oldVersion)) {
			setTagsVersion(newVersion);
		} else if (oldVersion.compareTo(newVersion) != 0) {
			setTagsVersion(newVersion);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * A null version removes the key, so the next hasNewTagsVersion call sees an empty value and
	 * returns true.
	 */
	public boolean setTagsVersion(String version) {
		Editor editor = _settings.edit();
		if (version == null) {
			editor.remove(DB_TAGS_VERSION);
		} else {
			setDB(DB_TAGS_VERSION, version, editor);
		}
		return editor.commit();
	}

	public String getSnsList() {
		return getDBString(DB_SNS_LIST);
	}

	public boolean setSnsList(String sns) {
		Editor editor = _settings.edit();
		setDB(DB_SNS_LIST, sns, editor);
		return editor.commit();
	}

	/**
	 * Reads false when the current user has never stored a value.
	 */
	public boolean getSnsWeixin() {
		return getDBBooleanDefValueFalse(getWeixinDBKey());
	}

	public boolean setSnsWeixin(boolean syn) {
		Editor editor = _settings.edit();
		setDB(getWeixinDBKey(), syn, editor);
		return editor.commit();
	}

	/**
	 * Concatenates the prefix and the user ID, so user 42 maps to "sns_weixin42"; switching users
	 * switches keys without clearing any.
	 */
	private final String getWeixinDBKey() {
		return new StringBuilder(DB_SNS_WEIXIN).append(LoginModel.getInstance().getUserID()).toString();
	}

	/**
	 * Reads -1 until a version is saved, which differs from any version a caller would store.
	 */
	public int getInitCameraParametersVersion() {
		return getDBInt(DB_INIT_CAMERA_VERSION);
	}

	public boolean setInitCameraParametersVersion(int version) {
		Editor editor = _settings.edit();
		setDB(DB_INIT_CAMERA_VERSION, version, editor);
		return editor.commit();
	}

	public boolean isMargin() {
		return getDBBooleanDefValueFalse(DB_MARGIN);
	}

	public boolean setMargin(boolean margin) {
		Editor editor = _settings.edit();
		setDB(DB_MARGIN, margin, editor);
		return editor.commit();
	}

	public boolean isHDR() {
		return getDBBooleanDefValueFalse(DB_HDR);
	}

	public boolean setHDR(boolean hdr) {
		Editor editor = _settings.edit();
		setDB(DB_HDR, hdr, editor);
		return editor.commit();
	}

	public boolean isCameraFront() {
		return getDBBooleanDefValueFalse(DB_CAMERA_FRONT);
	}

	public boolean setCameraFront(boolean front) {
		Editor editor = _settings.edit();
		setDB(DB_CAMERA_FRONT, front, editor);
		return editor.commit();
	}

	/**
	 * Reads -1 when the orientation was never saved.
	 */
	public int getCameraFrontOrientation() {
		return getDBInt(DB_CAMERA_FRONT_ORIENTATION);
	}

	public boolean setCameraFrontOrientation(int orientation) {
		Editor editor = _settings.edit();
		setDB(DB_CAMERA_FRONT_ORIENTATION, orientation, editor);
		return editor.commit();
	}

	/**
	 * Stored as a float via putFloat; reads -1 when unset.
	 */
	public float getCpuFrequency() {
		return getDBFloat(DB_CPU_FREQUENCY);
	}

	public boolean setCpuFrequency(float frequency) {
		Editor editor = _settings.edit();
		setDB(DB_CPU_FREQUENCY, frequency, editor);
		return editor.commit();
	}

	public boolean setCameraFirst(boolean first) {
		Editor editor = _settings.edit();
		setDB(DB_CAMERA_FIRST, first, editor);
		return editor.commit();
	}

	public boolean isCameraFirst() {
		return getDBBooleanDefValueTrue(DB_CAMERA_FIRST);
	}

	public boolean isCameraFlash() {
		return getDBBooleanDefValueFalse(DB_CAMERA_FLASH);
	}

	public String getCameraFlashKey() {
		return getDBString(DB_CAMERA_FLASH_KEY);
	}

	/**
	 * Flag and key share one commit; a null key is stored as "" so getCameraFlashKey never sees a
	 * missing value after this call.
	 */
	public boolean setCameraFlash(boolean flash, String flashKey) {
		Editor editor = _settings.edit();
		setDB(DB_CAMERA_FLASH, flash, editor);
		setDB(DB_CAMERA_FLASH_KEY, flashKey == null ? "" : flashKey, editor);
		return editor.commit();
	}

	/**
	 * All five zoom values share one commit, so minimum, maximum and current are always saved as a
	 * set. Before the first call the int getters return -1.
	 */
	public boolean setCameraZoom(boolean zoom, String zoomKey, int zoomMin, int zoomMax, int zoomCurrent) {
		Editor editor = _settings.edit();
		setDB(DB_CAMERA_ZOOM, zoom, editor);
		setDB(DB_CAMERA_ZOOM_KEY, zoomKey == null ? "" : zoomKey, editor);
		setDB(DB_CAMERA_MIN_ZOOM, zoomMin, editor);
		setDB(DB_CAMERA_MAX_ZOOM, zoomMax, editor);
		setDB(DB_CAMERA_CURRENT_ZOOM, zoomCurrent, editor);
		return editor.commit();
	}

	public boolean isCameraZoom() {
		return getDBBooleanDefValueFalse(DB_CAMERA_ZOOM);
	}

	public String getCameraZoomKey() {
		return getDBString(DB_CAMERA_ZOOM_KEY);
	}

	public int getCameraMinZoom() {
		return getDBInt(DB_CAMERA_MIN_ZOOM);
	}

	public int getCameraMaxZoom() {
		return getDBInt(DB_CAMERA_MAX_ZOOM);
	}

	public int getCameraCurrentZoom() {
		return getDBInt(DB_CAMERA_CURRENT_ZOOM);
	}

	public boolean isSupportOpengl20() {
		return getDBBooleanDefValueFalse(DB_SUPPORT_OPENGL);
	}

	public boolean setSupportOpengl20(boolean has) {
		Editor editor = _settings.edit();
		setDB(DB_SUPPORT_OPENGL, has, editor);
		return editor.commit();
	}

	public boolean isSystemCamera() {
		return getDBBooleanDefValueTrue(DB_IS_SYSTEM_CAMERA);
	}

	public boolean setSystemCamera(boolean isSystemCamera) {
		Editor editor = _settings.edit();
		setDB(DB_IS_SYSTEM_CAMERA, isSystemCamera, editor);
		return editor.commit();
	}

	/**
	 * Stores whether the camera setup succeeded; the reader treats a missing value as success.
	 */
	public boolean setCameraSuccess(boolean retValue) {
		Editor editor = _settings.edit();
		setDB(DB_IS_SYSTEM_CAMERA_SUCC, retValue, editor);
		return editor.commit();
	}

	/**
	 * Reads the key directly with a default of true.
	 */
	public boolean getCameraSuccess() {
		return _settings.getBoolean(DB_IS_SYSTEM_CAMERA_SUCC, true);
	}

	public int getPreviewWidth() {
		return getDBInt(DB_PREVIEW_WIDTH);
	}

	public int getPreviewHeight() {
		return getDBInt(DB_PREVIEW_HEIGHT);
	}

	public int getPictureWidth() {
		return getDBInt(DB_PICTURE_WIDTH);
	}

	public int getPictureHeight() {
		return getDBInt(DB_PICTURE_HEIGHT);
	}

	/**
	 * Width and height share one commit, so they cannot be saved separately; picture size below
	 * follows the same pattern.
	 */
	public boolean setPreviewSize(int width, int height) {
		Editor editor = _settings.edit();
		setDB(DB_PREVIEW_WIDTH, width, editor);
		setDB(DB_PREVIEW_HEIGHT, height, editor);
		return editor.commit();
	}

	public boolean setPictureSize(int width, int height) {
		Editor editor = _settings.edit();
		setDB(DB_PICTURE_WIDTH, width, editor);
		setDB(DB_PICTURE_HEIGHT, height, editor);
		return editor.commit();
	}

	/**
	 * The flag is kept under DB_IS_ALL_CAN_CALL_ME and reads as true when never set.
	 */
	public boolean setMSGFilter(boolean isAll) {
		Editor editor = _settings.edit();
		setDB(DB_IS_ALL_CAN_CALL_ME, isAll, editor);
		return editor.commit();
	}

	public boolean isAllCanMSG2Me() {
		return getDBBooleanDefValueTrue(DB_IS_ALL_CAN_CALL_ME);
	}

	public String getPhoneNumber() {
		return getDBString(DB_PHONE_NUMBER);
	}

	public boolean setPhoneNumber(String phone) {
		Editor editor = _settings.edit();
		setDB(DB_PHONE_NUMBER, phone, editor);
		return editor.commit();
	}

	public String getAppSleepDate() {
		return getDBString(DB_APP_SLEEP_DATE);
	}

	public boolean setAppSleepDate(String date) {
		Editor editor = _settings.edit();
		setDB(DB_APP_SLEEP_DATE, date, editor);
		return editor.commit();
	}

	/**
	 * Null data is stored as "" so the key always holds a string after this call.
	 */
	public boolean setUserRecommend(String data) {
		Editor editor = _settings.edit();
		setDB(DB_RECOMMEND, data == null ? "" : data, editor);
		return editor.commit();
	}

	public boolean setEventAdv(String data) {
		Editor editor = _settings.edit();
		setDB(DB_EVENT_ADV, data == null ? "" : data, editor);
		return editor.commit();
	}

	public boolean setUserRecommendAboveId(String id) {
		Editor editor = _settings.edit();
		setDB(DB_RECOMMEND_ABOVE_ID, id == null ? "" : id, editor);
		return editor.commit();
	}

	public String getUserRecommendAboveId() {
		return getDBString(DB_RECOMMEND_ABOVE_ID);
	}

	/**
	 * Resets the above-id to "" without touching the stored recommendation data.
	 */
	public boolean initUserRecommendData() {
		Editor editor = _settings.edit();
		setDB(DB_RECOMMEND_ABOVE_ID, "", editor);
		return editor.commit();
	}

	/**
	 * type must be one of the two voice key constants; any other non-null value returns 30 without
	 * reading storage, and a null type throws.
	 */
	public int getVoiceMaxRecordTime(String type) {
		int returnValue = 30;

		if (type.equals(DB_VOICE_MAX_COMMENT_TIME)) {
			returnValue = getDBInt(DB_VOICE_MAX_COMMENT_TIME);
			// A missing key reads as -1 and a stored 0 or negative value also falls back to 30; a
			// stored 45 is returned as 45.
			returnValue = returnValue <= 0 ? 30 : returnValue;
		} else if (type.equals(DB_VOICE_MAX_UPLOAD_TIME_TIME)) {
			returnValue = getDBInt(DB_VOICE_MAX_UPLOAD_TIME_TIME);
			returnValue = returnValue <= 0 ? 30 : returnValue;
		}

		return returnValue;
	}

	public boolean saveLocationData(String data) {
		Editor editor = _settings.edit();
		setDB(DB_LOCATION_DATA, data, editor);
		return editor.commit();
	}

	/**
	 * Never returns null: missing or malformed data both yield a new empty JSONObject.
	 */
	public JSONObject getLocationData() {
		String data = getDBString(DB_LOCATION_DATA);
		if (!TextUtils.isEmpty(data)) {
			try {
				return new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached after an empty value or a parse failure.
		return new JSONObject();
	}

	/**
	 * Video and non-video filter markets use separate keys; both read false when unset.
	 */
	public boolean hasDownloadingFilterMarket(boolean video) {
		if (video) {
			return getDBBooleanDefValueFalse(DB_HAS_DOWNLOADING_VIDEO_FILTER_MARKET);
		}
		return getDBBooleanDefValueFalse(DB_HAS_DOWNLOADING_FILTER_MARKET);
	}

	public boolean setDownloadingFilterMarket(boolean video, boolean downloading) {
		if (video) {
			return setDB(DB_HAS_DOWNLOADING_VIDEO_FILTER_MARKET, downloading);
		}
		return setDB(DB_HAS_DOWNLOADING_FILTER_MARKET, downloading);
	}

	public boolean saveFilterMarketVersion(boolean video, String version) {
		if (video) {
			return setDB(DB_VIDEO_FILTER_MARKET_VERSION, version);
		}
		return setDB(DB_FILTER_MARKET_VERSION, version);
	}

	public String getFilterMarketVersion(boolean video) {
		if (video) {
			return getDBString(DB_VIDEO_FILTER_MARKET_VERSION);
		}
		return getDBString(DB_FILTER_MARKET_VERSION);
	}

	/**
	 * The tag reads as new (true) until this stores false.
	 */
	public boolean clearNewVideoTag() {
		Editor editor = _settings.edit();
		setDB(DB_KEY_NEW_VIDEO, false, editor);
		return editor.commit();
	}

	public boolean isNewVideoTag() {
		return getDBBooleanDefValueTrue(DB_KEY_NEW_VIDEO);
	}

	/**
	 * These two return constants and touch no storage; the new-weixin tag is never reported.
	 */
	public boolean clearNewWeixinSnsTag() {
		return true;
	}

	public boolean isNewWeixinSnsTag() {
		return false;
	}

	/**
	 * Keys declared here are used only by the methods just below them.
	 */
	private static final String DB_LOGIN_VIEW_MODE = "login_view_mode";
	private static final String DB_LOCATION_PROVIDERS_INFO = "location_providers_info";

	public boolean setViewMode(int mode) {
		Editor editor = _settings.edit();
		setDB(DB_LOGIN_VIEW_MODE, mode, editor);
		return editor.commit();
	}

	/**
	 * Reads -1 when no mode has been saved.
	 */
	public int getViewMode() {
		return getDBInt(DB_LOGIN_VIEW_MODE);
	}

	public String getLocationProvider() {
		return getDBString(DB_LOCATION_PROVIDERS_INFO);
	}

	public boolean setLocationProvider(String info) {
		return setDB(DB_LOCATION_PROVIDERS_INFO, info);
	}

	/**
	 * Uses a literal key string rather than a constant; the getter and setter must keep the same
	 * text.
	 */
	public boolean isPrivateMsgFirst() {
		return getDBBooleanDefValueTrue("private_message_first");
	}

	public boolean setPrivateMsgFirst(boolean first) {
		return setDB("private_message_first", first);
	}

	private static final String DB_LOGIN_PERSON_UID = "login_person_uid";
	private static final String DB_LOGIN_PERSON_NAME = "login_person_name";

	private static final String DB_DEFAULT_STATUS = "login_person_status";

	static final String DB_AVTAR_URL = "login_person_url";

	private static final String DB_CHANGED_STATUS = "login_changed";

	private static final String DB_LOGIN_SINA_AUTHORIZED = "login_sina_bind";

	/**
	 * The ID is stored as a long, so it must be read with getDBLong as getUserID does; reading it
	 * as an int would throw.
	 */
	public boolean setUserID(long id) {
		Editor editor = _settings.edit();
		setDB(DB_LOGIN_PERSON_UID, id, editor);
		return editor.commit();
	}

	public long getUserID() {
		return getDBLong(DB_LOGIN_PERSON_UID);
	}

	public String getDisplayName() {
		return getDBString(DB_LOGIN_PERSON_NAME);
	}

	/**
	 * 
	 * @param uid
	 * @param displayname
	 * @param avatar
	 * @return
	 */
	public boolean setPersonSummary(long uid, String displayname, String status, String avatar) {
		Editor editor = _settings.edit();
		setDB(DB_LOGIN_PERSON_UID, uid, editor);
		setDB(DB_LOGIN_PERSON_NAME, displayname, editor);
		setDB(DB_DEFAULT_STATUS, status, editor);
		setDB(DB_AVTAR_URL, avatar, editor);
		return editor.commit();
	}

	/**
	 * Six separate removeDB calls mean six commits and six ACCOUNT_PASSWORD notifications. Two of
	 * the keys removed here are never written by setPersonSummary.
	 */
	public void removePersonSummary() {
		removeDB(DB_LOGIN_PERSON_UID);
		removeDB(DB_LOGIN_PERSON_NAME);
		removeDB(DB_AVTAR_URL);
		removeDB(DB_DEFAULT_STATUS);
		removeDB(DB_CHANGED_STATUS);
		removeDB(DB_LOGIN_SINA_AUTHORIZED);
	}

	/**
	 * Empties both the advertisement payload and the deleted-id list, each setDB committing and
	 * notifying on its own.
	 */
	public boolean clearAdvRecord() {
		Editor editor = _settings.edit();
		setDB(DB_EVENT_ADV, "");
		setDB(DB_EVENT_ADV_DELETE_IDS, "");
		return editor.commit();
	}

	/**
	 * Deleted IDs are kept in one string as bracketed tokens, for example "[7][9]". A null
	 * advertisement or empty ID returns false without writing.
	 */
	public boolean setEventAdvRecordDeletedAdv(V2Advertisment adv) {
		if (adv == null || TextUtils.isEmpty(adv.getId()))
			return false;
		Editor editor = _settings.edit();

		// A missing key reads as "", so the append below starts from empty.
		String objT = getDBString(DB_EVENT_ADV_DELETE_IDS);
		if (TextUtils.isEmpty(objT))
			objT = new String();
		// Brackets make the match exact: an ID of 1 looks for "[1]", which does not match inside
		// "[12]". If "[all]" or the token is already there, nothing is written and true is
		// returned.
		if (objT.contains("[all]") || objT.contains("[" + adv.getId() + "]"))
			return true;
		else
			objT = new StringBuilder(objT).append("[").append(adv.getId()).append("]").toString();
		// Example: stored "[7]" and an ID of 9 becomes "[7][9]", committed and notified through
		// setDB(key, value).
		setDB(DB_EVENT_ADV_DELETE_IDS, objT);
		return editor.commit();
	}

	/**
	 * Replaces the whole list with "[all]", discarding any individual IDs, so every advertisement
	 * with an ID then counts as deleted.
	 */
	public boolean setEventAdvRecordDeletedAllAdv() {
		Editor editor = _settings.edit();
		setDB(DB_EVENT_ADV_DELETE_IDS, "[all]");
		return editor.commit();
	}

	/**
	 * A null advertisement or an empty ID counts as deleted. Otherwise the check uses the same
	 * bracket tokens that setEventAdvRecordDeletedAdv writes.
	 */
	public boolean hasEventAdvDeleted(V2Advertisment adv) {
		if (adv == null || TextUtils.isEmpty(adv.getId()))
			return true;
		String objT = getDBString(DB_EVENT_ADV_DELETE_IDS);
		if (objT == null)
			objT = new String();
		return objT.contains("[all]") || objT.contains("[" + adv.getId() + "]");
	}

	/**
	 * A null array is ignored and the previously stored list stays.
	 */
	public void setPhoneList(JSONArray array) {
		if (array != null) {
			setDB(DB_PHONE_LIST, array.toString());
		}
	}

	/**
	 * Returns null when nothing is stored and also on any failure, so a partly parsed list is
	 * never returned.
	 */
	public List<V2AddressNoteItem> getPhoneList() {
		try {
			String stringV = getDBString(DB_PHONE_LIST);
			if (TextUtils.isEmpty(stringV))
				return null;
			else {
				List<V2AddressNoteItem> list = new ArrayList<V2AddressNoteItem>();
				JSONArray jsonArray = new JSONArray(stringV);
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					// A non-object element makes getJSONObject throw, which ends in the null
					// return above.
					V2AddressNoteItem item = new V2AddressNoteItem(jsonArray.getJSONObject(i));
					list.add(item);
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setValueFromAdvForCamera(String value) {
		setDB(DB_KEY_TAG_ADV_FOR_CAMERA, value);
	}

	/**
	 * Returns the value read before clearing; with clear true, the key is reset to "" through
	 * setDB, which also notifies observers.
	 */
	public String getValueFromAdvForCamera(boolean clear) {
		String value = getDBString(DB_KEY_TAG_ADV_FOR_CAMERA);
		if (clear) {
			setValueFromAdvForCamera("");
		}
		return value;
	}

	public void setValueForAdvForCameraEffect(String path) {
		setDB(DB_KEY_CAMERA_EFFECT, path);
	}

	public String getValueFromAdvForCameraEffect(boolean clear) {
		String value = getDBString(DB_KEY_CAMERA_EFFECT);
		if (clear) {
			setValueForAdvForCameraEffect("");
		}
		return value;
	}

	public void clearValueFromAdvForCamera() {
		setValueFromAdvForCamera("");
	}

	/**
	 * Values starting with the short path form have it rewritten to the long form before saving.
	 * replaceAll changes every occurrence, not just the prefix.
	 */
	public void setValueFromAdvForTopic(String value) {
		// Empty values skip the rewrite, so clearing stores "" unchanged.
		if (!TextUtils.isEmpty(value) && value.startsWith("gypsiituding://w/p")) {
			value = value.replaceAll("gypsiituding://w/p", "gypsiituding://wall/place");
		}
		setDB(DB_KEY_URI_ADV_FOR_TOPIC, value);
	}

	/**
	 * The same read-then-clear order as the camera variant: the caller gets the old value even
	 * when clear is true.
	 */
	public String getValueFromAdvForTopic(boolean clear) {
		String value = getDBString(DB_KEY_URI_ADV_FOR_TOPIC);
		if (clear) {
			setValueFromAdvForTopic("");
		}
		return value;
	}

	public void clearValueFromAdvForTopic() {
		setValueFromAdvForTopic("");
	}

	/**
	 * Removes eight per-user keys in one commit. Login keys and camera settings stay, and no
	 * observer is notified.
	 */
	public boolean deleteCurrentUserData() {

		Editor editor = _settings.edit();

		// 删除
		editor.remove(DB_APP_SLEEP_DATE);
		editor.remove(DB_RECOMMEND);
		editor.remove(DB_FORWARD_ENABLE);
		editor.remove(DB_ADDPLACE_ENABLE);
		editor.remove(DB_URI_BACKGROUND);
		editor.remove(DB_URI_HEAD);
		editor.remove(DB_AT_FOLLOW);
		editor.remove(DB_EVENT_ID);

		// A failed commit leaves all eight keys in place, since they were batched on one Editor.
		boolean retValue = editor.commit();

		return retValue;

	}

	/**
	 * False when no time was recorded; otherwise the negated result of
	 * AndroidUtil.checkTimeForDayOfMonth on the stored time.
	 */
	public boolean isHotShown() {
		String time = getDBString(DB_KEY_HOT_EVERY_DAY_CLICKED);
		if (TextUtils.isEmpty(time))
			return false;
		// The pattern must match the one resetHotShownTime writes, so the two need to change
		// together.
		return !AndroidUtil.checkTimeForDayOfMonth("yyyy/MM/dd/HH", time, 1);
	}

	/**
	 * Records the current time, formatted by AndroidUtil.createTime with the same pattern that
	 * isHotShown reads.
	 */
	public void resetHotShownTime() {
		setDB(DB_KEY_HOT_EVERY_DAY_CLICKED, AndroidUtil.createTime("yyyy/MM/dd/HH"));
	}

	/**
	 * The getter reads a missing mode as 1, not the -1 of getDBInt.
	 */
	public void setAutoPlaying(int mode) {
		setDB(DB_KEY_AUTO_PLAYING_SETTING, mode);
	}

	public int getAutoPlayingMode() {
		return _settings.getInt(DB_KEY_AUTO_PLAYING_SETTING, 1);
	}

	public void setBrandTagListVersion(String version) {
		setDB("brand_version", version);
	}

	/**
	 * Both methods use the literal text as the key, which differs from the value of the similarly
	 * named constant, so they must be changed as a pair. A null name is stored as "".
	 */
	public void setVideoLogoUserName(String username) {
		setDB("DB_KEY_VIDEO_LOGO_USERNAME", username == null ? "" : username);
	}

	public String getVideoLogoUserName() {
		return _settings.getString("DB_KEY_VIDEO_LOGO_USERNAME", "");
	}

	public String getBrandTagListVersion() {
		return _settings.getString("brand_version", "1");// 用1作为初始值
	}

	/**
	 * A null time is stored as "", so getUpgradeTime reads "" both before the first check and
	 * after a null one.
	 */
	public boolean setUpgradeCheck(String time) {
		Editor editor = _settings.edit();
		setDB(DB_UPGRADE_CHECK, null == time ? "" : time, editor);
		return editor.commit();
	}

	public String getUpgradeTime() {
		return getDBString(DB_UPGRADE_CHECK);
	}

	/**
	 * Reads true until setHasNewTopic stores false; the key constant is package-visible rather
	 * than public.
	 */
	public boolean hasNewTopic() {
		return getDBBooleanDefValueTrue(DB_KEY_HAS_NEW_TOPIC);
	}

	public void setHasNewTopic(boolean flag) {
		setDB(DB_KEY_HAS_NEW_TOPIC, flag);
	}

}
