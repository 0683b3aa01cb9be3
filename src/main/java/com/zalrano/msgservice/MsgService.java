/*
 * Runs as a sticky background service that keeps a session with the server alive and turns model
 * events into status-bar notifications, broadcasts and local data updates. A Timer fires every
 * minute and, if a user and security key are stored, does three things: it sends a heartbeat (or
 * the log file every 12 hours), refreshes the following list once a day, and posts a filter-market
 * check. The ServiceModel and AtFollowModel report results back through update(), which dispatches
 * on the event enum. Work then goes to the static main-thread handler, to new threads, or to
 * showNotification/destroyNotification. The handler and _serviceModel are shared by all these
 * paths, and most entry points first check that the handler is non-null and the model is not dead.
 * onCreate must set both before the first tick, and onDestroy tears them down in reverse.
 */
package com.zalrano.msgservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zalrano.activity.R;
import com.zalrano.activity.wxapi.WeiChatUtil;
import com.zalrano.data.SharedDatabase;
import com.zalrano.data.sql.expand.MessageTable;
import com.zalrano.data.sql.expand.SearchBean;
import com.zalrano.data.sql.expand.SearchConvertAdapter;
import com.zalrano.data.sql.expand.SearchsTable;
import com.zalrano.library.MessageType;
import com.zalrano.library.NewPictureEventDataStructure;
import com.zalrano.library.standard.BrandTag;
import com.zalrano.library.standard.V2FlashAdvDS;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.library.standard.list.BrandTagList;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.AtFollowModel;
import com.zalrano.oldmodel.CommonUseModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.queue.NotifyModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.ApplicationData;
import com.zalrano.util.FilterDataManager;
import com.zalrano.util.Logger;
import com.zalrano.util.Program;
import com.zalrano.util.TaskQueue;
import com.zalrano.view.user.UserMyBriefInfoFragment;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgService extends Service implements Observer {

	private static final String TAG = MsgService.class.getSimpleName();
	/**
	 * Timer period. With the screen off, only every tenth tick does work, so the work then runs
	 * about every ten minutes.
	 */
	private static final long SHORT_TIME = 1000 * 60; // 1 minute
	/**
	 * ATTENTION_NEW_MSG and ATTENTION_NEW_PIC select the branch taken in showNotification(int,
	 * int).
	 */
	private static final int ATTENTION_NEW_MSG = 1;
	private static final int ATTENTION_NEW_PIC = 2;
	/**
	 * Picture notifications rotate through ids 11000 to 11003, so at most four are shown and a
	 * fifth replaces the oldest.
	 */
	private static final int MAX_NEW_PICTURE_NOTIFICATION_COUNT = 4;

	/**
	 * Id of the single new-message notification, which is cancelled and re-posted whenever its
	 * count changes.
	 */
	private static int MOOD_NOTIFICATIONS = 100001;
	/**
	 * Static and nulled in onDestroy. Every method that posts to it checks for null, so events
	 * that arrive after destruction are dropped.
	 */
	private static Handler handler = null;

	private Timer _timer;
	private NotificationManager mNM;
	private ServiceModel _serviceModel;
	private PowerManager mPowerManager;
	/**
	 * Counts timer ticks while the screen is off. isNeedDoTimerTask resets it to zero whenever the
	 * screen is on.
	 */
	private int mCounter;
	/**
	 * Only ever increased, by getNewPictureNotificationID, and read modulo
	 * MAX_NEW_PICTURE_NOTIFICATION_COUNT.
	 */
	private int iCounter = 0;

	@Override
	public void onCreate() {
		AtFollowModel.getInstance();
		_serviceModel = ServiceModel.getInstance();
		_serviceModel.start();
		// Registering as observer is what routes ServiceModel events into update().
		_serviceModel.addObserver(this);
		
		initPowerManager();

		// The handler is created before the timer is scheduled because the first tick, 100 ms
		// later, posts through startHandler, which skips the post when the handler is null.
		handler = new Handler();

		_timer = new Timer();
		// First run after 100 ms, then once a minute. The task runs on the Timer's own thread, not
		// the main thread.
		_timer.schedule(mTask, 100, SHORT_TIME);

		if (!TaskQueue.getSharedQueue().isTaskQueueExists() && MainModel.isZalraNoInvalid()) {
			MainModel.getInstance();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The incoming intent is ignored. START_STICKY asks the system to restart the service if
		// it is killed.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		// The timer is cancelled before _serviceModel is nulled, because doTimerTask reaches
		// sendMessage, which dereferences the model without a check.
		destroyNotification();
		destroyTimer();

		if (handler != null) {
			// Passing null removes every pending runnable and message, including the anonymous
			// runnables posted from update().
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;

		// Failures in model shutdown or saving app data are only printed, so the power manager is
		// still released afterwards.
		try {
			if (_serviceModel != null) {
				_serviceModel.close();
				_serviceModel.clearNewPictures();
				_serviceModel.deleteObserver(this);
			}

			_serviceModel = null;

			ApplicationData.getAppData().clearMessage();
			ApplicationData.getAppData().saveData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		releasePowserManager();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void update(Observable observable, Object arg) {
		// Events are ignored once the model is gone or reports itself dead.
		if (_serviceModel != null && !_serviceModel.hasDead()) {
			if (observable instanceof AtFollowModel) {
				if (arg instanceof Enum<?>) {
					Enum<JsonRpcModel.JsonRpcState> e = (Enum<JsonRpcModel.JsonRpcState>) arg;
					// AtFollowModel reports FOLLOWING_SUCCESS after the daily search started in
					// doTimerTask. updateAtFollow then stores the follows on a new thread and
					// unregisters this observer.
					if (e == JsonRpcModel.JsonRpcState.FOLLOWING_SUCCESS) {
						startThread(updateAtFollow);
					}
				}
			} else if (observable instanceof ServiceModel) {

				if (arg instanceof Enum<?>) {
					Enum<JsonRpcModel.JsonRpcState> e = (Enum<JsonRpcModel.JsonRpcState>) arg;
					if (e == JsonRpcModel.JsonRpcState.flashadvsuccess) {
						startHandler(new Runnable() {
							@Override
							public void run() {
								if (_serviceModel != null) {
									JSONObject data = _serviceModel.getFlashAdvData();
									if (data != null) {
										V2FlashAdvDS.parseJson(data);
									}
								}
							}
						});
					} else if (e == JsonRpcModel.JsonRpcState.getfiltervideosuccess) {
						// true checks video filter data and false checks camera filter data, each
						// on the handler thread.
						checkData(true);
					} else if (e == JsonRpcModel.JsonRpcState.getfiltercamerasuccess) {
						checkData(false);
					} else if (e == JsonRpcModel.JsonRpcState.update_new_fans
							|| e == JsonRpcModel.JsonRpcState.update_new_msg_main_bottom) {
						// Status 6 is the only value passed to sendBroadcastUpdateMessageCount in
						// this class.
						sendBroadcastUpdateMessageCount(6);
					} else if (e == JsonRpcModel.JsonRpcState.newPrivateMsgNumsSuccess) {

						showNotification();
						sendBroadcastUpdateMessageCount(6);

					} else if (e == JsonRpcModel.JsonRpcState.update_add_friends) {
						sendBroadcastUpdateMessageCount(6);
					} else if (e == JsonRpcModel.JsonRpcState.update_info_and_main_bottom) {
						sendBroadcastUpdateMessageCount(6);
						// The message notification is replaced with the current count. Unlike
						// showNotification(), this path does not clear the need-update flag and
						// does not check isAppDestory.
						destroyNotification(MOOD_NOTIFICATIONS);
						int msg_count = ApplicationData.getAppData().getNeedUpdateNewsNotificationCount();
						if (msg_count > 0) {
							showNotification(ATTENTION_NEW_MSG, msg_count);
						}
					} else if (e == JsonRpcModel.JsonRpcState.PLACE_GET_BRAND_LIST_SUCCESS) {
						saveBrandList();
					} else if (e == JsonRpcModel.JsonRpcState.newMsgNums_success
							|| e == JsonRpcModel.JsonRpcState.newPrivateMessage_success) {
						// Done once per stored flag, which is cleared first: if the stored private
						// unread count is zero or less, it is seeded from the MessageTable count
						// for the current user id.
						if (SharedDatabase.getInstance().isPrivateMsgFirst()) {
							SharedDatabase.getInstance().setPrivateMsgFirst(false);
							if (ApplicationData.getAppData().getMessageUnreadNum(MessageType.PRIVATE) <= 0) {
								int unreadnum = MessageTable.instance().getContactUserNewUnreadCount(String.valueOf(SharedDatabase.getInstance().getUserID()));
								ApplicationData.getAppData().setPrivateMessageCount(unreadnum);
							}
						}
						
						// Evaluated before hasNewMessages. Its result is used only when there are
						// no new messages, to decide whether a broadcast is still needed.
						boolean flag = ApplicationData.getAppData().checkCalculateMessageTotal();
						if (ApplicationData.getAppData().hasNewMessages()) {
							showNotification();
							if (ApplicationData.getAppData().getMsgNum() > 0) {

								sendBroadcastUpdateMessageCount(6);

							} else if (ApplicationData.getAppData().getNewFansCount() > 0
									|| ApplicationData.getAppData().hasNewEvents() || ApplicationData.getAppData().getNewFan() != null
									|| ApplicationData.getAppData().getNewVisitorNum() > 0) {
								sendBroadcastUpdateMessageCount(6);

							}

						} else {
							if (flag) {
								sendBroadcastUpdateMessageCount(6);
							}
						}

						// On the handler thread, filter and brand data are requested. The flash ad
						// is fetched again only when the server version is non-empty and differs
						// from the cached version, or when no ad JSON is cached.
						startHandler(new Runnable() {
							@Override
							public void run() {
								if (_serviceModel != null) {
									_serviceModel.getFilterData();
									_serviceModel.getBrandData();
									
									if (!TextUtils.isEmpty(_serviceModel.getFlashAdvVersion())) {
										if (!V2FlashAdvDS.getFlashAdvVersion().equals(_serviceModel.getFlashAdvVersion())
												|| V2FlashAdvDS.getFlashAdvJson() == null) {
											_serviceModel.v2_adv_getflashadv(_serviceModel.getFlashAdvVersion());
										}
									}
								}
							}
						});

						// The outer check already guarantees _serviceModel is non-null here. The
						// picture notifications chain themselves until the queue is empty.
						if (!(ApplicationData.getAppData().isAppDestory()) && _serviceModel.hasNewPicture()) {
							showNotification(ATTENTION_NEW_PIC, 0);
						}

					} else if (e == JsonRpcModel.JsonRpcState.remove_msg_notification) {
						destroyNotification(MOOD_NOTIFICATIONS);
					} else if (e == JsonRpcModel.JsonRpcState.remove_all_notification) {
						destroyNotification();
					} else if (e == JsonRpcModel.JsonRpcState.FAILED) {

					} else if (e == JsonRpcModel.JsonRpcState.ERROR) {

					} else if(e == JsonRpcModel.JsonRpcState.SHARE_TO_WEIXIN_CONFIG){
						shareToWeixin();
					}
				}
			}
		}
	}
	
	private void initPowerManager() {
		if (mPowerManager == null) {
			mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// The tick counter restarts whenever a new PowerManager is obtained.
			mCounter = 0;
		}
	}
	
	private void releasePowserManager() {
		mPowerManager = null;
		mCounter = 0;
	}
	
	private boolean isScreenOn() {
		boolean bResult = false;
		// With no manager, for example after releasePowserManager, every tick counts as
		// screen-off.
		if (mPowerManager != null) {
			bResult = mPowerManager.isScreenOn();
		}else {
			Logger.info(TAG, "\t power manager is null ,return false");
		}

		return bResult;
	}
	
	/**
	 * Example with the screen off: ticks that bring mCounter to 1 through 9 return false, and the
	 * tenth returns true. Wrapping at 1000000, a multiple of 10, keeps that cadence across the
	 * wrap.
	 */
	private boolean isNeedDoTimerTask() {
		boolean bNeedDo = true;
		if (isScreenOn()) {
			mCounter = 0;
		}else {
			mCounter++;
			if (mCounter >= 1000000) {
				mCounter = 0;
			}
			
			if((mCounter % 10) != 0) {
				bNeedDo = false;
			}
		}

		return bNeedDo;
	}

	private TimerTask mTask = new TimerTask() {
		@Override
		public void run() {
			// Skipped ticks do nothing at all, including the heartbeat and the filter check.
			if (isNeedDoTimerTask()) {
				doTimerTask();
			}
		}
	};

	private void doTimerTask() {
		try {
			long uid = SharedDatabase.getInstance().getUserID();
			String sid = SharedDatabase.getInstance().getDBString("securitykey");
			// A tick sends nothing unless a positive user id and a non-empty security key are
			// stored.
			if (uid > 0 && !TextUtils.isEmpty(sid)) {

				// The following list is refreshed when no date is stored, or when
				// checkTimeForDayOfMonth reports a day has passed since the stored hour-resolution
				// timestamp.
				boolean moreThanOneDay = false;
				String time = SharedDatabase.getInstance().getAtFollowDate();
				if (!TextUtils.isEmpty(time)) {
					boolean forDay = AndroidUtil.checkTimeForDayOfMonth("yyyy/MM/dd/HH", time, 1);
					if (forDay) {
						moreThanOneDay = true;
					}
				} else {
					moreThanOneDay = true;
				}

				if (moreThanOneDay) {
					// The new date is stored before the search starts, so later ticks that day do
					// not start another search even if this one fails.
					SharedDatabase.getInstance().setAtFollowDate(AndroidUtil.createTime("yyyy/MM/dd/HH"));
					// This registration is undone in updateAtFollow once the follows have been
					// saved.
					AtFollowModel.getInstance().addObserver(this);
					AtFollowModel.getInstance().searchMyFollowing();
				}

				time = SharedDatabase.getInstance().getLogTime();
				// On first run the log time is set to now, so the log upload waits for
				// checkTimeForHour with 12 to pass from this moment.
				if (TextUtils.isEmpty(time)) {
					time = AndroidUtil.createTime("yyyy/MM/dd/HH");
					SharedDatabase.getInstance().setLogTime(time);
				}
				boolean b = AndroidUtil.checkTimeForHour("yyyy/MM/dd/HH", time, 12);

				if (b) { // upload log
					// When the log is empty, a plain heartbeat is sent instead, so every
					// qualifying tick sends exactly one message.
					if (!sendLogFile(uid, sid)) {
						sendMessage(uid, sid, "", "");
					}
					time = AndroidUtil.createTime("yyyy/MM/dd/HH");
					SharedDatabase.getInstance().setLogTime(time);
				} else { // send only a heartbeat message
					sendMessage(uid, sid, "", "");
				}
				uploadFilterByStartDate();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Runnable updateFilterMarketData = new Runnable() {
		@Override
		public void run() {
			FilterDataManager.checkDownloadDataByFilterMarket();
		}
	};

	private void startThread(Runnable run) {
		// No thread is started once the model is null or dead.
		if (_serviceModel != null && !_serviceModel.hasDead()) {
			Thread t = new Thread(run);
			t.start();
		}
	}

	private void startHandler(Runnable run) {
		if (handler != null && _serviceModel != null && !_serviceModel.hasDead()) {
			// Removing first keeps at most one pending copy of the same Runnable object, such as
			// updateFilterMarketData. Anonymous runnables are new objects each time, so they never
			// collapse.
			handler.removeCallbacks(run);
			handler.post(run);
		}
	}

	private void uploadFilterByStartDate() {
		startHandler(updateFilterMarketData);
	}

	private void checkData(boolean isVideo) {
		if (handler != null && _serviceModel != null && !_serviceModel.hasDead()) {
			// A new CheckData is posted for every event, so repeated video or camera events each
			// run a check.
			handler.post(new CheckData(isVideo));
		}
	}

	private class CheckData implements Runnable {

		private boolean isVideo = false;

		public CheckData(boolean isVideo) {
			this.isVideo = isVideo;
		}

		@Override
		public void run() {
			FilterDataManager.checkDateByFilterMarket(isVideo);
		}

	}

	private Runnable updateAtFollow = new Runnable() {
		@Override
		public void run() {
			if (AtFollowModel.isValidInstance()) {
				AtFollowModel.getInstance().updateFollows();
				AtFollowModel.getInstance().deleteObserver(MsgService.this);
			}
		}
	};

	/**
	 * Runs on a new thread. Existing type-4 search rows are deleted only when the fetched list is
	 * non-empty, so an empty list keeps the old brands. Each tag becomes a type-4 row holding the
	 * current user id, the tag id, name, pinyin and its JSON. A failed reconvert leaves the data
	 * unset but still adds the row.
	 */
	public void saveBrandList() {
		if (handler != null && _serviceModel != null && !_serviceModel.hasDead()) {
			
			new Thread() {
				@Override
				public void run() {
					BrandTagList list = ServiceModel.getInstance().getBrandTagList();

					if (list.getList().size() > 0) {
						SearchsTable.getInstance().deleteAll(4, null);
					}

					SearchBean sb = null;
					for (BrandTag tag : list.getList()) {
						sb = new SearchBean();
						sb.setType(4);
						sb.setMid(LoginModel.getInstance().getUserID());
						sb.setUid(tag.getId());
						sb.setDisplayName(tag.getName());
						sb.setTag(tag.getPinyin());
						try {
							sb.setData(tag.reconvert().toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						SearchsTable.getInstance().addData(SearchConvertAdapter.newInstance(sb));
					}
				}
			}.start();

		}

	}

	private void sendMessage(long uid, String sid, String content, String type) {
		// The accumulated action chain is sent with every message and then cleared, so each action
		// is reported once.
		_serviceModel.message_havenewmsg(ServiceModel.getActionChainString().toString(), uid, sid, content, type);
		ServiceModel.clearActionChain();
	}

	/**
	 * Returns true only when non-empty log content was sent with type "0". The caller then skips
	 * its own heartbeat.
	 */
	boolean sendLogFile(long uid, String sid) {
		boolean bIsSent = false;
		String fileContent = Logger.getLogFileContent();
		if (!TextUtils.isEmpty(fileContent)) {
			bIsSent = true;
			sendMessage(uid, sid, fileContent, "0");
		}

		return bIsSent;
	}

	private void destroyTimer() {
		if (_timer != null) {
			_timer.cancel();
			_timer = null;
		}
	}

	private void showNotification() {
		if(!ApplicationData.getAppData().isAppDestory()){
			int msg_count = ApplicationData.getAppData().getNeedUpdateNewsNotificationCount();
			destroyNotification(MOOD_NOTIFICATIONS);
			if (msg_count > 0) {
				showNotification(ATTENTION_NEW_MSG, msg_count);
				ApplicationData.getAppData().setNeedUpdateNewsNotification(false);
				ApplicationData.getAppData().saveData();
			}
		}
	}

	private void sendBroadcastUpdateMessageCount(int status) {
		UserMyBriefInfoFragment.showBroadcast(this, status);
	}

	private void destroyNotification() {
		destroyNotification(MOOD_NOTIFICATIONS);
		// Also cancels ids 10000 to 10004, which no method here posts.
		for (int i = 10000; i < 10005; i++) {
			destroyNotification(i);
		}
	}

	private void destroyNotification(int notificationID) {
		if (mNM == null) {
			// The NotificationManager is fetched lazily, here and in showNotification(int, int).
			mNM = (NotificationManager) MsgService.this.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		mNM.cancel(notificationID);
	}

	private void showNotification(int attention, int msg_count) {
		if (mNM == null) {
			mNM = (NotificationManager) MsgService.this.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		CharSequence text;
		CharSequence title = getText(R.string.TKN_notify_new_message_title);
		Notification notification = new Notification(R.drawable.zalrano_label, title, System.currentTimeMillis());
		// Green LED blinking 300 ms on and 1000 ms off. The flags are set here, and
		// FLAG_AUTO_CANCEL is added only for pictures.
		notification.ledARGB = 0xFF00FF00;
		notification.flags = Notification.FLAG_SHOW_LIGHTS;
		notification.ledOffMS = 1000;
		notification.ledOnMS = 300;

		if (attention == ATTENTION_NEW_MSG) {
			if (msg_count > 0) {
				text = String.format(getResources().getString(R.string.TKN_notify_new_message), msg_count);
				// The PendingIntent to launch our activity if the user selects
				// this notification
				PendingIntent contentIntent = PendingIntent.getActivity(MsgService.this, 0,
						NotificationJumpHelper.getJumpToThisBaseIntent(MsgService.this, NotificationJumpHelper.START_APPLICATION_PURPOSE_NEWMSG),
						PendingIntent.FLAG_IMMUTABLE);
				notification.setLatestEventInfo(MsgService.this, title, text, contentIntent);

				// Sound plays only when no pictures are queued and the voice setting is on. Queued
				// pictures get sound only on the last one, so a burst makes one sound.
				if ((!_serviceModel.hasNewPicture()) && ApplicationData.getAppData().isNotificationVoiceOnAndHasSound()) {
					notification.defaults = Notification.DEFAULT_SOUND;
				} else {
					notification.sound = null;
				}
				// send the notification
				mNM.notify(MOOD_NOTIFICATIONS, notification);
			}
		} else if (attention == ATTENTION_NEW_PIC) {
			// The head picture is read, then removed before notifying, and the method calls itself
			// until the queue is empty. Example with iCounter 0 and five queued pictures: ids
			// 11000, 11001, 11002, 11003 and then 11000 again.
			if (_serviceModel.hasNewPicture()) {

				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				text = _serviceModel.getNewPictures().get(0).message;

				NewPictureEventDataStructure picture = _serviceModel.getNewPictures().get(0);

				Intent intentForJump = NotificationJumpHelper.getJumpToThisBaseIntent(MsgService.this, NotificationJumpHelper.START_APPLICATION_PURPOSE_NOTIFICATION);
				intentForJump.putExtra("PICTURE", picture);
				// The request code equals the id that getNewPictureNotificationID returns next.
				// Each visible notification therefore has its own PendingIntent, and
				// FLAG_UPDATE_CURRENT swaps in the new picture extra when the code is reused.
				PendingIntent contentIntent = PendingIntent.getActivity(MsgService.this,
						(iCounter % MAX_NEW_PICTURE_NOTIFICATION_COUNT) + 11000, intentForJump,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

				_serviceModel.getNewPictures().remove(0);
				notification.setLatestEventInfo(MsgService.this, title, text, contentIntent);

				if (!_serviceModel.hasNewPicture() && ApplicationData.getAppData().isNotificationVoiceOnAndHasSound()) {
					notification.defaults = Notification.DEFAULT_SOUND;
				} else {
					notification.sound = null;
				}

				int NOTIFICATION = getNewPictureNotificationID();

				// The old notification on a reused id is cancelled so the new picture shows as a
				// fresh notification.
				mNM.cancel(NOTIFICATION);
				mNM.notify(NOTIFICATION, notification);

				if (_serviceModel.hasNewPicture()) {
					showNotification(ATTENTION_NEW_PIC, 0);
				}
			}
		}

	}
	
	// cycles through MAX_NEW_PICTURE_NOTIFICATION_COUNT ids starting at 11000
	private int getNewPictureNotificationID() {
		// Example: iCounter 7 gives 7 % 4 = 3, so id 11003, and the counter becomes 8.
		int toReturnValue = (iCounter % MAX_NEW_PICTURE_NOTIFICATION_COUNT) + 11000;
		iCounter++;
		return toReturnValue;
	}
	
	private void shareToWeixin(){
		Logger.debug(TAG, "shareToWeixin");
		// Without the handler the share list is left untouched until a later
		// SHARE_TO_WEIXIN_CONFIG event.
		if(handler == null){
			Logger.error(TAG, "\t handler is null ,return !");
			return;
		}
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Logger.verbose(TAG, "start to config share ...");
				// The list is owned by ServiceModel. Only entries whose upload info has
				// bIsShareToWeixin set are shared, then the whole list is cleared, including
				// unflagged entries.
				ArrayList<NotifyModel> list = _serviceModel.mMediaToConfigWeixinShareList;
				if(list != null){
					int size = list.size();
					if(size == 0){
						Logger.warn(TAG, "\t no pic to share !");
						return;
					}
					Logger.info(TAG, "\t size -> " + size);
					for(int index = 0; index < size;index++){
						NotifyModel data = list.get(index);
						if(data != null && data.getUploadExtraInfo() != null && data.getUploadExtraInfo().bIsShareToWeixin){
							shareToWeixin(getThumbNail(data), getStreamData(data));
						}
					}
					
					list.clear();
				}else{
					Logger.warn(TAG, "\t no pic to share !");
				}
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void shareToWeixin(Bitmap bitmap,V2StreamItemDS streamData){
		Logger.verbose(TAG, "shareToWeixin bitmap -> " + bitmap + " streamData-> " + streamData);
		if(bitmap == null || streamData == null){
			Logger.warn(TAG, "\t invalid data !!!");
			return; 
		}
		if(streamData.mVideoInfo != null && !streamData.mVideoInfo.isDataInvalid()){
			Logger.info(TAG, "\t share video");
			if(!TextUtils.isEmpty(streamData.sId)){
				CommonUseModel.getInstance().sendWeichatStatistic(streamData.sId, 2, "addPlace");
			}
			String content = getString(R.string.value_share_media_des_video);
			WeiChatUtil.registerWeiChatApp(Program.GetAppContext());
			WeiChatUtil.shareVideoLinkWithWeixin(Program.GetAppContext(), bitmap, streamData.sShort_Link, content,"",true);
		}else if(streamData.mAudioInfo != null && !streamData.mAudioInfo.isDataInvalid()){
			Logger.info(TAG, "\t share audio");
			if(!TextUtils.isEmpty(streamData.sId)){
				CommonUseModel.getInstance().sendWeichatStatistic(streamData.sId, 2, "addPlace");
			}
			String content = getString(R.string.value_share_media_des_audio);
			WeiChatUtil.registerWeiChatApp(Program.GetAppContext());
			WeiChatUtil.shareVideoLinkWithWeixin(Program.GetAppContext(), bitmap, streamData.sShort_Link, content,"",true);
		}else{
			Logger.info(TAG, "\t share pic");
			if(!TextUtils.isEmpty(streamData.sId)){
				CommonUseModel.getInstance().sendWeichatStatistic(streamData.sId, 2, "addPlace");
			}
			WeiChatUtil.registerWeiChatApp(Program.GetAppContext());
			WeiChatUtil.sharePicWithWeixinWithBitmap(null, true,bitmap,"","");
		}
		
	}
	
	/**
	 * Accepts data as a JSON string or a JSONObject, unwraps it with parseJsonRpc and then an
	 * optional "Place" object. Returns null for null, unparsable, empty or unwrap-to-null data.
	 */
	private V2StreamItemDS getStreamData(NotifyModel data){
		Logger.verbose(TAG, "getStreamData");
		V2StreamItemDS tos = null;
		if(data != null){
			JSONObject jdata = null;
			if(data.getData() instanceof String){
				try {
					jdata = new JSONObject((String)data.getData());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(data.getData() instanceof JSONObject){
				jdata = (JSONObject)data.getData();
			}
			
			if(jdata != null && jdata.length() > 0){
				jdata = ServiceModel.getInstance().parseJsonRpc(jdata);
				if(jdata != null){
					if(jdata.has("Place")){
						jdata = jdata.optJSONObject("Place");
					}
					tos = new V2StreamItemDS(jdata);
				}
			}
		}
		
		return tos;
		
	}

	/**
	 * Draws the original thumbnail into a new RGB_565 bitmap of the same size, which has no alpha
	 * channel. Returns null if the source is missing or recycled, or if the copy throws.
	 */
	private Bitmap getThumbNail(NotifyModel data){
		Logger.verbose(TAG, "getThumbNail -> " + data);
		Bitmap bitmapNew = null;
		if(data != null){
			Bitmap bitmap = data.getThumbnailOriginalBitmap();
			Logger.info(TAG, "\t bitmap --> " + bitmap);
			if (bitmap != null && ! bitmap.isRecycled()) {
				try {
					bitmapNew = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
					new Canvas(bitmapNew).drawBitmap(bitmap, 0, 0, null);
				} catch (Exception e) {
					bitmapNew = null;
					e.printStackTrace();
				}
			}
			Logger.debug(TAG, "\t bitmap is " + bitmapNew);
		}
		
		return bitmapNew;
	}

	/**
	 * Passes every transaction to the default Binder handling and adds no codes of its own.
	 */
	private final IBinder mBinder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		}
	};
}
