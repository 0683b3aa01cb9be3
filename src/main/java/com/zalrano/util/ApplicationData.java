/*
 * Keeps one user's notification state in memory and mirrors it to the SharedPreferences file
 * "app_data". getAppData and updateAppData keep a single shared instance for the signed-in user.
 * The constructor loads every value through key(). Setters and clear change only memory until
 * saveData or saveAppData writes them back. setMessageInfoByJSON merges a server reply into the
 * counts: it sets mNeedUpdateNewsNotification when the shown total grows and mHasNewMessages on
 * any growth. getMsgNum filters the counts by the show switches, and the notification count,
 * checkCalculateMessageTotal and isMessageShow all build on that same filter.
 */
package com.zalrano.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.text.TextUtils;

import com.zalrano.data.SharedDatabase;
import com.zalrano.library.MessageType;
import com.zalrano.library.standard.NewFan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App state kept per user: unread counts by MessageType, new visitors, fans and events, the
 * remind and notification switches and the server's tips. It lives in SharedPreferences
 * "app_data" under keys prefixed with the user id; the app-destroyed flag is shared by all users.
 */
public class ApplicationData {

	private static final String PREFS_NAME = "app_data";
	/**
	 * Stored without the user prefix, so every user's instance reads and writes this same flag.
	 */
	private static final String KEY_APP_DESTORY = "app_destory";

	/** Keys of the message_havenewmsg reply. */
	private static final String JSON_AT_NUM = "new_at_num";
	private static final String JSON_PRAISE_NUM = "new_praise_num";
	private static final String JSON_NOTICE_NUM = "new_notice_num";
	private static final String JSON_COMMENT_NUM = "new_comment_num";
	private static final String JSON_PRIVATE_NUM = "new_private_num";
	private static final String JSON_FANS_NUM = "new_fans_num";
	private static final String JSON_VISITORS_NUM = "new_visitors_num";
	private static final String JSON_NEW_FAN = "new_fan";

	/** The message types that carry an unread count. */
	private static final MessageType[] COUNTED = { MessageType.ATSOMEONE, MessageType.PRAISE, MessageType.NOTICE,
			MessageType.COMMENT_NOTICE, MessageType.PRIVATE };

	/**
	 * Replaced only by getAppData and updateAppData, both under the class lock.
	 */
	private static ApplicationData sAppData;

	private String mUid;
	private boolean mAppDestory = true;
	/**
	 * Indexed by MessageType ordinal and sized for all types, but only the COUNTED slots are
	 * loaded, saved or merged from replies, so the other slots stay 0.
	 */
	private final int[] mUnread = new int[MessageType.values().length];
	private int mNewVisitorNum;
	private int mNewFansCount;
	private String mNewFan;
	private boolean mNewEvents;
	private boolean mShowRemind = true;
	private boolean mShowRemindAtme = true;
	private boolean mShowRemindComment = true;
	private boolean mShowRemindNotification = true;
	private boolean mShowPrivate = true;
	private boolean mShowPraise = true;
	private boolean mNotificationVoice = true;
	private boolean mNeedUpdateNewsNotification;
	/**
	 * Not part of load or saveData, so it starts false in every new instance, and a pending report
	 * is lost when the instance is replaced or the process restarts.
	 */
	private boolean mHasNewMessages;
	/**
	 * Persisted, so checkCalculateMessageTotal compares against the total computed before a
	 * restart too.
	 */
	private int mLastMsgTotal;
	private String mTipsForward;
	private String mTipsAddPlace;

	private ApplicationData(String uid) {
		mUid = uid;
		load();
	}

	/**
	 * The state of the signed-in user, loaded on first use.
	 */
	public static synchronized ApplicationData getAppData() {
		if (sAppData == null) {
			// The stored user id becomes text here and then the prefix of every per-user key.
			sAppData = new ApplicationData(String.valueOf(SharedDatabase.getInstance().getUserID()));
		}
		return sAppData;
	}

	/**
	 * Switches to the state of user uid.
	 */
	public static synchronized void updateAppData(String uid) {
		// A matching id keeps the current instance, so its unsaved changes survive. Otherwise the
		// new instance loads from preferences and the old one's unsaved changes are never written,
		// so call saveAppData first to keep them.
		if (sAppData == null || !TextUtils.equals(sAppData.mUid, uid)) {
			sAppData = new ApplicationData(uid);
		}
	}

	public static synchronized void saveAppData() {
		if (sAppData != null) {
			sAppData.saveData();
		}
	}

	private static SharedPreferences getPrefs() {
		return Program.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private String key(String name) {
		// Uid "42" and "show_remind" give "42_show_remind", so two users' values never share a
		// key.
		return mUid + "_" + name;
	}

	private void load() {
		SharedPreferences sp = getPrefs();
		// Missing entries take the same defaults as the field initialisers, so a first run and a
		// freshly built instance agree.
		mAppDestory = sp.getBoolean(KEY_APP_DESTORY, true);
		for (MessageType type : COUNTED) {
			// Keys use the enum constant name, so renaming a MessageType constant leaves its
			// stored count behind under the old key.
			mUnread[type.ordinal()] = sp.getInt(key("unread_" + type.name()), 0);
		}
		mNewVisitorNum = sp.getInt(key("new_visitor_num"), 0);
		mNewFansCount = sp.getInt(key("new_fans_count"), 0);
		mNewFan = sp.getString(key("new_fan"), null);
		mNewEvents = sp.getBoolean(key("new_events"), false);
		mShowRemind = sp.getBoolean(key("show_remind"), true);
		mShowRemindAtme = sp.getBoolean(key("show_remind_atme"), true);
		mShowRemindComment = sp.getBoolean(key("show_remind_comment"), true);
		mShowRemindNotification = sp.getBoolean(key("show_remind_notification"), true);
		mShowPrivate = sp.getBoolean(key("show_private"), true);
		mShowPraise = sp.getBoolean(key("show_praise"), true);
		mNotificationVoice = sp.getBoolean(key("notification_voice"), true);
		mNeedUpdateNewsNotification = sp.getBoolean(key("need_update_news_notification"), false);
		mLastMsgTotal = sp.getInt(key("last_msg_total"), 0);
		mTipsForward = sp.getString(key("tips_forward"), null);
		mTipsAddPlace = sp.getString(key("tips_addplace"), null);
	}

	public synchronized void saveData() {
		// Every persisted field goes into one editor; commit below is synchronous and returns once
		// the file is written.
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean(KEY_APP_DESTORY, mAppDestory);
		for (MessageType type : COUNTED) {
			editor.putInt(key("unread_" + type.name()), mUnread[type.ordinal()]);
		}
		editor.putInt(key("new_visitor_num"), mNewVisitorNum);
		editor.putInt(key("new_fans_count"), mNewFansCount);
		// Putting a null string removes the key, and load then reads it back as null.
		editor.putString(key("new_fan"), mNewFan);
		editor.putBoolean(key("new_events"), mNewEvents);
		editor.putBoolean(key("show_remind"), mShowRemind);
		editor.putBoolean(key("show_remind_atme"), mShowRemindAtme);
		editor.putBoolean(key("show_remind_comment"), mShowRemindComment);
		editor.putBoolean(key("show_remind_notification"), mShowRemindNotification);
		editor.putBoolean(key("show_private"), mShowPrivate);
		editor.putBoolean(key("show_praise"), mShowPraise);
		editor.putBoolean(key("notification_voice"), mNotificationVoice);
		editor.putBoolean(key("need_update_news_notification"), mNeedUpdateNewsNotification);
		editor.putInt(key("last_msg_total"), mLastMsgTotal);
		editor.putString(key("tips_forward"), mTipsForward);
		editor.putString(key("tips_addplace"), mTipsAddPlace);
		editor.commit();
	}

	/**
	 * Back to the defaults; the user id and the app-destroyed flag stay.
	 */
	public synchronized void clear() {
		// clearMessage also drops the pending-notification flag. Nothing reset here reaches
		// storage until saveData runs.
		clearMessage();
		mNewVisitorNum = 0;
		mNewFansCount = 0;
		mNewFan = null;
		mNewEvents = false;
		mShowRemind = true;
		mShowRemindAtme = true;
		mShowRemindComment = true;
		mShowRemindNotification = true;
		mShowPrivate = true;
		mShowPraise = true;
		mNotificationVoice = true;
		mHasNewMessages = false;
		mLastMsgTotal = 0;
		mTipsForward = null;
		mTipsAddPlace = null;
	}

	/**
	 * Drops every unread count and the pending notification.
	 */
	public synchronized void clearMessage() {
		// Zeroes every slot, COUNTED or not.
		for (int i = 0; i < mUnread.length; i++) {
			mUnread[i] = 0;
		}
		mNeedUpdateNewsNotification = false;
	}

	public synchronized void clearMessageCount(MessageType type) {
		// Unlike clearMessage, this leaves mNeedUpdateNewsNotification set if it was.
		mUnread[type.ordinal()] = 0;
	}

	/**
	 * Takes the counts of a message_havenewmsg reply for user uid. A count that grew (for a shown
	 * message kind) asks for a new notification; any growth, also of fans, visitors or events,
	 * is reported once by hasNewMessages.
	 */
	public synchronized void setMessageInfoByJSON(JSONObject json, String uid) {
		// A reply meant for another user is dropped, for example one that arrives after
		// updateAppData switched users.
		if (json == null || !TextUtils.equals(uid, mUid)) {
			return;
		}
		// The shown total before the merge decides whether a notification is needed. Example with
		// all switches on: at 2 and praise 1 give 3, and a reply with new_at_num 4 gives 5, so the
		// flag is set. If instead at falls from 2 to 0 while praise rises from 1 to 2, grew is
		// true but the total drops to 2 and no notification is asked.
		int before = getMsgNum();
		boolean grew = false;
		// A key missing from the reply defaults to the current count, so setUnread sees no change
		// for that kind.
		grew |= setUnread(MessageType.ATSOMEONE, json.optInt(JSON_AT_NUM, mUnread[MessageType.ATSOMEONE.ordinal()]));
		grew |= setUnread(MessageType.PRAISE, json.optInt(JSON_PRAISE_NUM, mUnread[MessageType.PRAISE.ordinal()]));
		grew |= setUnread(MessageType.NOTICE, json.optInt(JSON_NOTICE_NUM, mUnread[MessageType.NOTICE.ordinal()]));
		grew |= setUnread(MessageType.COMMENT_NOTICE,
				json.optInt(JSON_COMMENT_NUM, mUnread[MessageType.COMMENT_NOTICE.ordinal()]));
		grew |= setUnread(MessageType.PRIVATE, json.optInt(JSON_PRIVATE_NUM, mUnread[MessageType.PRIVATE.ordinal()]));
		// Growth of a hidden kind, such as praise with mShowPraise off, still sets grew. It leaves
		// this flag alone because getMsgNum leaves that kind out.
		if (getMsgNum() > before) {
			mNeedUpdateNewsNotification = true;
		}
		// Fans and visitors take the reply value as it is, a drop included; only a rise counts as
		// growth.
		int fans = json.optInt(JSON_FANS_NUM, mNewFansCount);
		grew |= fans > mNewFansCount;
		mNewFansCount = fans;
		int visitors = json.optInt(JSON_VISITORS_NUM, mNewVisitorNum);
		grew |= visitors > mNewVisitorNum;
		mNewVisitorNum = visitors;
		JSONObject newFan = json.optJSONObject(JSON_NEW_FAN);
		if (newFan != null) {
			// Compared as JSON text with the stored string; a reply without new_fan keeps the
			// stored fan.
			grew |= !newFan.toString().equals(mNewFan);
			mNewFan = newFan.toString();
		}
		// Counts as growth only while mNewEvents is false, and this method leaves mNewEvents
		// itself unchanged.
		grew |= json.optBoolean("is_new_event") && !mNewEvents;
		// OR-ed in, so growth stays reported until hasNewMessages reads and clears it.
		mHasNewMessages |= grew;
	}

	private boolean setUnread(MessageType type, int count) {
		int old = mUnread[type.ordinal()];
		// A negative count is stored as 0, but the rise test uses the raw count, so -1 over an old
		// 0 reports no growth.
		mUnread[type.ordinal()] = Math.max(0, count);
		return count > old;
	}

	/**
	 * True once after counts grew; the call clears it.
	 */
	public synchronized boolean hasNewMessages() {
		boolean has = mHasNewMessages;
		mHasNewMessages = false;
		return has;
	}

	/**
	 * Recomputes the shown total; true when it differs from the last computed one.
	 */
	public synchronized boolean checkCalculateMessageTotal() {
		int total = getMsgNum();
		// Example: last total 3 and now 5 gives true and stores 5, and a second call with nothing
		// changed gives false. Toggling a show switch changes the total too, so it also returns
		// true.
		boolean changed = total != mLastMsgTotal;
		mLastMsgTotal = total;
		return changed;
	}

	public synchronized int getMessageUnreadNum(MessageType type) {
		return type == null ? 0 : mUnread[type.ordinal()];
	}

	/**
	 * Unread messages of the kinds the user wants to be told about.
	 */
	public synchronized int getMsgNum() {
		int total = 0;
		// mShowRemind gates the at, comment and notice kinds together. Praise and private have
		// their own switches below and ignore it.
		if (mShowRemind) {
			if (mShowRemindAtme) {
				total += mUnread[MessageType.ATSOMEONE.ordinal()];
			}
			if (mShowRemindComment) {
				total += mUnread[MessageType.COMMENT_NOTICE.ordinal()];
			}
			if (mShowRemindNotification) {
				total += mUnread[MessageType.NOTICE.ordinal()];
			}
		}
		if (mShowPraise) {
			total += mUnread[MessageType.PRAISE.ordinal()];
		}
		if (mShowPrivate) {
			total += mUnread[MessageType.PRIVATE.ordinal()];
		}
		return total;
	}

	/**
	 * Adds count (negative to remove) to the unread private messages; true when the number
	 * changed.
	 */
	public synchronized boolean setPrivateMessageCount(int count) {
		int index = MessageType.PRIVATE.ordinal();
		int old = mUnread[index];
		// Clamped at 0: old 3 with count -5 stores 0 and returns true, while old 0 with count -1
		// stays 0 and returns false.
		mUnread[index] = Math.max(0, old + count);
		// Only a rise of a shown kind asks for a notification; a drop never clears the flag.
		if (mUnread[index] > old && mShowPrivate) {
			mNeedUpdateNewsNotification = true;
		}
		return mUnread[index] != old;
	}

	public synchronized int getNeedUpdateNewsNotificationCount() {
		// Gives 0 while no notification is pending, even when messages are unread.
		return mNeedUpdateNewsNotification ? getMsgNum() : 0;
	}

	public synchronized void setNeedUpdateNewsNotification(boolean need) {
		mNeedUpdateNewsNotification = need;
	}

	/**
	 * The reminder service runs while any kind of message is to be shown.
	 */
	public synchronized boolean isMessageShow() {
		// Uses the same switches as getMsgNum's outer tests, so when this is false getMsgNum is
		// always 0.
		return mShowRemind || mShowPrivate || mShowPraise;
	}

	public boolean isAppDestory() {
		return mAppDestory;
	}

	public void setAppDestory(boolean destory) {
		mAppDestory = destory;
	}

	public int getNewVisitorNum() {
		return mNewVisitorNum;
	}

	public void setNewVisitorNum(int num) {
		mNewVisitorNum = num;
	}

	public int getNewFansCount() {
		return mNewFansCount;
	}

	public void setNewFansCount(int count) {
		mNewFansCount = count;
		// Dropping the count to zero or below also forgets the stored fan, so getNewFan then
		// returns null.
		if (count <= 0) {
			mNewFan = null;
		}
	}

	/**
	 * The latest new fan the server told of, or null.
	 */
	public NewFan getNewFan() {
		if (TextUtils.isEmpty(mNewFan)) {
			return null;
		}
		try {
			// Parsed from the stored text on each call, so every call returns a new NewFan.
			NewFan fan = new NewFan();
			fan.convert(new JSONObject(mNewFan));
			return fan;
		} catch (JSONException e) {
			// Stored text that does not parse is treated as no fan.
			return null;
		}
	}

	public boolean hasNewEvents() {
		return mNewEvents;
	}

	public void setNewEvents(boolean hasNew) {
		mNewEvents = hasNew;
	}

	public boolean isShowRemind() {
		return mShowRemind;
	}

	public void setShowRemind(boolean show) {
		mShowRemind = show;
	}

	public boolean isShowRemind_atme() {
		return mShowRemindAtme;
	}

	public void setShowRemind_atme(boolean show) {
		mShowRemindAtme = show;
	}

	public boolean isShowRemind_comment() {
		return mShowRemindComment;
	}

	public void setShowRemind_comment(boolean show) {
		mShowRemindComment = show;
	}

	public boolean isShowRemind_notification() {
		return mShowRemindNotification;
	}

	public void setShowRemind_notification(boolean show) {
		mShowRemindNotification = show;
	}

	public boolean isShowPrivate() {
		return mShowPrivate;
	}

	public void setShowPrivate(boolean show) {
		mShowPrivate = show;
	}

	public boolean isShowPraise() {
		return mShowPraise;
	}

	public void setShowPraise(boolean show) {
		mShowPraise = show;
	}

	public boolean isNotificationVoiceOn() {
		return mNotificationVoice;
	}

	public void setNotificationVoice(boolean on) {
		mNotificationVoice = on;
	}

	/**
	 * Sound switch on and the phone's ringer not silent or vibrating.
	 */
	public boolean isNotificationVoiceOnAndHasSound() {
		if (!mNotificationVoice) {
			return false;
		}
		AudioManager am = (AudioManager) Program.getInstance().getSystemService(Context.AUDIO_SERVICE);
		// A missing AudioManager counts as able to sound, while vibrate and silent ringer modes
		// give false.
		return am == null || am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	public String getTipsForward() {
		return mTipsForward;
	}

	public void setTipsForward(String tips) {
		mTipsForward = tips;
	}

	public String getTipsAddPlace() {
		return mTipsAddPlace;
	}

	public void setTipsAddPlace(String tips) {
		mTipsAddPlace = tips;
	}
}
