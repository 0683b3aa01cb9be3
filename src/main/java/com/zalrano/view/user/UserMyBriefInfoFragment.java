/*
 * Shows the current user's brief panel (head image, display name, visitors, an ad and the menu
 * buttons) and opens the matching page in MainActivity's middle view holder when one is tapped.
 * onCreate builds a UserMyBriefInfoModel and an inner UserMyInfoTransaction that requests data,
 * holding requests back while location is not ready. The model reports back through update() as an
 * Observer with a JsonRpcState enum, and the transaction's view holder draws the result. Other
 * code can push partial refreshes by sending the "com.zalrano.activity.user.information" broadcast
 * through showBroadcast with a STATUS extra. The observer is attached in onResume and detached in
 * onPause, and bPauseState lets the broadcast receiver skip some updates while the fragment is
 * paused.
 */
package com.zalrano.view.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.data.SharedDatabase;
import com.zalrano.database.GLocation;
import com.zalrano.lcs.LcsManager;
import com.zalrano.library.standard.UserSummary;
import com.zalrano.library.standard.V2MyBriefInfoDS;
import com.zalrano.library.standard.V2TopicDS;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.login.LoginModel;
import com.zalrano.model.user.UserMyBriefInfoModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.program.speeder.inject.InjectView;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.ApplicationData;
import com.zalrano.util.Logger;
import com.zalrano.util.camera.ImageMerger;
import com.zalrano.view.ZalranoFragment;
import com.zalrano.view.TransactionBaseClass;
import com.zalrano.view.TransactionLocationManager;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.customview.CustomViewMainLeftButton;
import com.zalrano.view.customview.CustomViewPackingAdv;
import com.zalrano.view.customview.CustomViewUserHead;
import com.zalrano.view.customview.CustomViewVisitors;
import com.zalrano.view.main.MainActivity;
import com.zalrano.view.topic.TopicFragment;

import java.util.Observable;
import java.util.Observer;

/**
 * Model results that arrive while paused are not delivered here, because the observer is removed
 * in onPause; onResume calls synchroniseData to catch up.
 */
public class UserMyBriefInfoFragment extends ZalranoFragment implements Observer {

	/**
	 * Bundle key that getBundleForVisitor fills in; for BROADCAST_STATUS_NEW_VISITOR the receiver
	 * treats 0 as clearing new visitors and 1 as refreshing them.
	 */
	public static final String 	BROADCAST_KEY_VISITOR_OPERATION = "operation";
	/**
	 * Values for the "STATUS" extra. The receiver acts only on NEW_VISITOR, DISPLAY_NAME, HEAD and
	 * ALL; MESSAGE, NEWS_EVENT and FRIENDS reach its default branch and change nothing.
	 */
	public static final int 	BROADCAST_STATUS_MESSAGE = 0;
	public static final int 	BROADCAST_STATUS_HEAD = 1;
	public static final int 	BROADCAST_STATUS_DISPLAY_NAME = 2;
	public static final int 	BROADCAST_STATUS_NEW_VISITOR = 3;
	public static final int 	BROADCAST_STATUS_NEWS_EVENT = 4;
	public static final int 	BROADCAST_STATUS_FRIENDS = 5;
	public static final int 	BROADCAST_STATUS_ALL = 6;
	
	/**
	 * Created once by initBroadcast and set to null by clearBroadcast in onDestroy, after which
	 * registerBroadcast does nothing.
	 */
	private UserInformationBroadcast _broadcast;
	private IntentFilter mFilter;
	/**
	 * registerBroadcast runs from both onCreate and onResume, and onPause never unregisters, so
	 * this flag keeps the receiver from being registered twice and makes unregisterBroadcast run
	 * only once.
	 */
	private boolean bRegistered;
	
	private UserMyInfoTransaction mMyBriefInfoTransaction;
	private UserMyBriefInfoModel mMyBriefInfoModel;
	
	/**
	 * Anonymous subclass built in onCreate; requestData asks its checkLocation before sending
	 * anything.
	 */
	private TransactionLocationManager mLocationTransaction;
	
	private MainActivity mMainActivity;
	/**
	 * Defaults to false, so broadcasts arriving between onCreate and the first onResume are
	 * handled as if the fragment were running.
	 */
	private boolean bPauseState; // 记录fragment是否处于PAUSE状态，用于控制是否向界面刷新数据
	
	/**
	 * Static, so every instance of this fragment shares one Handler; releaseHandler on any
	 * instance clears and drops it for all of them.
	 */
	private static Handler	mHandler;

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Logger.isLoggingEnabled()){
			LoggerInfo("onCreate");
		}
		// The hosting activity must be a MainActivity; the cast throws otherwise, and all
		// navigation later goes through mMainActivity.getMainMiddleViewHolder().
		mMainActivity = (MainActivity)getActivity();
		mMyBriefInfoModel = new UserMyBriefInfoModel();
		mMyBriefInfoTransaction = new UserMyInfoTransaction(getActivity(), this, null, mMyBriefInfoModel, mMyBriefInfoModel.getMyBriefInfoDataProvider());
		// The receiver is registered as soon as the fragment is created, before any view exists.
		initBroadcast();
		registerBroadcast();
		// Both callbacks send the same request, so any location outcome releases a request that
		// requestData's location gate held back.
		mLocationTransaction = new TransactionLocationManager(this, true){

			@Override
			public void onLocateSuccess() {
				if(Logger.isLoggingEnabled()){
					LoggerInfo("onLocateSuccess");
				}
				if(mMyBriefInfoTransaction != null && mMyBriefInfoTransaction.getTracerRobot() != null){
					// Only EMPTY and the two cache states trigger a request; any other status is
					// left as it is.
					switch (mMyBriefInfoTransaction.getTracerRobot().getDataStatus()) {
					case EMPTY:
					case CACHE_DATA_NOT_COMPLETE:
					case CACHE_DATA_COMPLETE:
						// The arguments (false, true) reach the gate's two-argument branch, and
						// since they are not both false the request goes out even when
						// checkLocation is still false.
						mMyBriefInfoTransaction.requestData(false, true);
						break;
					default:
						break;
					}
				}
			}

			@Override
			public void onLocateFailed() {
				if(Logger.isLoggingEnabled()){
					LoggerInfo("onLocateFailed");
				}
				// Same path as success, so a failed location lookup still loads the data without a
				// location.
				if(mMyBriefInfoTransaction != null && mMyBriefInfoTransaction.getTracerRobot() != null){
					switch (mMyBriefInfoTransaction.getTracerRobot().getDataStatus()) {
					case EMPTY:
					case CACHE_DATA_NOT_COMPLETE:
					case CACHE_DATA_COMPLETE:
						mMyBriefInfoTransaction.requestData(false, true);
						break;
					default:
						break;
					}
				}
			}
			
		};
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Added before resume and synchroniseData so that any result they trigger reaches
		// update().
		mMyBriefInfoModel.addObserver(this);
		mMyBriefInfoTransaction.resume();
		// Triggers a fresh request when the last one is more than 30 minutes old, otherwise acts
		// on the current data status.
		mMyBriefInfoTransaction.synchroniseData();
		if(mLocationTransaction != null){
			mLocationTransaction.resume();
		}
		// No-op while still registered; it only takes effect once the receiver has been
		// unregistered.
		registerBroadcast();
		bPauseState = false;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the container's layout params are not applied to the
		// root; initViewContent then builds the view holder around it.
		View view = inflater.inflate(R.layout.seven_main_left_fragment_layout, null);
		mMyBriefInfoTransaction.initViewContent(view);
		return view;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mMyBriefInfoTransaction.clear();
		if(mLocationTransaction != null){
			mLocationTransaction.clear();
		}
		// Unregister must come before clearBroadcast, because it needs the receiver reference that
		// clearBroadcast drops.
		unregisterBroadcast();
		clearBroadcast();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		// The receiver stays registered while paused, so from here on bPauseState is what filters
		// the visitor and ALL broadcasts.
		mMyBriefInfoModel.deleteObserver(this);
		mMyBriefInfoTransaction.pause();
		if(mLocationTransaction != null){
			mLocationTransaction.pause();
		}
		bPauseState = true;
	}

	// 初始化广播和IntentFilter
	private void initBroadcast() {
		// Runs only once; later calls keep the same receiver and filter.
		if(_broadcast == null){
			_broadcast = new UserInformationBroadcast();
			mFilter = new IntentFilter();
			mFilter.addAction("com.zalrano.activity.user.information");
		}
	}
	
	// 注册广播
	private void registerBroadcast() {
		if(_broadcast != null && mFilter != null && !bRegistered){
			// On API 33 and above the receiver is registered as not exported, so only broadcasts
			// from inside the app are delivered to it.
			if (Build.VERSION.SDK_INT >= 33) {
				getActivity().registerReceiver(_broadcast, mFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getActivity().registerReceiver(_broadcast, mFilter);
			}
			bRegistered = true;
		}
	}
	// 反注册广播
	private void unregisterBroadcast() {
		if(_broadcast != null && bRegistered){
			getActivity().unregisterReceiver(_broadcast);
			bRegistered = false;
		}
	}
	// 清除广播
	private void clearBroadcast() {
		if(_broadcast != null){
			_broadcast = null;
		}
	}
	// 发送广播
	public static final void showBroadcast(Context context, int status){
		// The action must match the one added in initBroadcast. A missing status defaults to
		// BROADCAST_STATUS_MESSAGE on the receiving side.
		Intent intent = new Intent("com.zalrano.activity.user.information");
		intent.putExtra("STATUS", status);
		context.sendBroadcast(intent);
	}
	/**
	 * Example: showBroadcast(ctx, BROADCAST_STATUS_NEW_VISITOR, getBundleForVisitor(0)) merges the
	 * operation key into the intent, and the receiver zeroes the new-visitor counts.
	 */
	public static final void showBroadcast(Context context, int status, Bundle bundle){
		Intent intent = new Intent("com.zalrano.activity.user.information");
		intent.putExtra("STATUS", status);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}
	public static final Bundle getBundleForVisitor(int operation){
		Bundle bundle = new Bundle();
		bundle.putInt(BROADCAST_KEY_VISITOR_OPERATION, operation);
		return bundle;
	}
	
	/* (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	@Override
	public void update(Observable observable, Object data) {
		if(Logger.isLoggingEnabled()){
			LoggerInfo("update observable = "+observable+" data = "+data);
		}
		if(observable instanceof UserMyBriefInfoModel){
			// Only enum payloads are handled; cleanErrorTips sees every state before the
			// comparisons, which match constants by identity.
			if(data instanceof Enum<?>){
				Enum e = (Enum<JsonRpcModel.JsonRpcState>)data;
				AndroidUtil.cleanErrorTips(e);
				// Network success redraws with (true, true, false). Cache success redraws with
				// (true, false, false) and then calls requestData(false, false), which the
				// location gate drops while location isn't ready; the location callbacks then
				// retry, because the status is one of the cache states.
				if(e == JsonRpcModel.JsonRpcState.SEVEN_MY_BRIEF_INFO_SUCCESS){
					// 更新界面
					mMyBriefInfoTransaction.onDataReady(true, true, false);
				}else if(e == JsonRpcModel.JsonRpcState.SEVEN_MY_BRIEF_INFO_CACHE_SUCCESS){
					// 更新界面
					mMyBriefInfoTransaction.onDataReady(true, false, false);
					// 缓存数据获取成功，发起请求
					mMyBriefInfoTransaction.requestData(false, false);
				}else if(e == JsonRpcModel.JsonRpcState.SEVEN_MY_BRIEF_INFO_ERROR){
					// ERROR shows the model's own message, FAILD shows generic error tips and
					// REQUEST_CANCEL only removes the progress bar; all three remove it.
					showToast(mMyBriefInfoModel.getMsg());
					mMyBriefInfoTransaction.removeProgressBar(true);
				}else if(e == JsonRpcModel.JsonRpcState.SEVEN_MY_BRIEF_INFO_FAILD){
					mMyBriefInfoTransaction.removeProgressBar(true);
					AndroidUtil.showErrorTips();
				}else if(e == JsonRpcModel.JsonRpcState.REQUEST_CANCEL){
					mMyBriefInfoTransaction.removeProgressBar(true);
				}
			}
		}else if(observable instanceof LcsManager){
			// Only GLocation payloads are forwarded; other LcsManager data is ignored.
			if(data != null){
				if(data instanceof GLocation && mLocationTransaction != null){
					mLocationTransaction.onLocationUpdated();
				}
			}
		}
	}
	
	public void startMessageFragment() {
		// Null checks make this a no-op before the view holder exists.
		if(mMyBriefInfoTransaction != null && mMyBriefInfoTransaction.mViewHolder != null){
			mMyBriefInfoTransaction.mViewHolder.startMessageFragment();
		}
	}
	
	
	/**
	 * 
	 *  UserMyInfoTransaction begin 
	 *
	 */
	public class UserMyInfoTransaction extends TransactionBaseClass {
		
		/**
		 * Time of the last request that passed the location gate; it stays 0 until the first one,
		 * and synchroniseData measures staleness from it.
		 */
		private long	mLastUpdateTime;
		/**
		 * Set by setViewHolder; the broadcast receiver and startMessageFragment reach straight
		 * into its views.
		 */
		public UserMyInfoViewHolder mViewHolder;
		/**
		 * Typed copy of the data provider, set in initDataContent, used to read and patch the
		 * cached V2MyBriefInfoDS.
		 */
		public UserMyBriefInfoModel.UserMyBriefInfoDataProvider mDataProvider;
		
		public UserMyInfoTransaction(Activity activity, Fragment fragment, DataHolderKeyParamsBaseClass pageData, JsonRpcModel model, DataProviderBaseClass dataProvider, Object... params) {
			super(activity, fragment, pageData, model, dataProvider, params);
		}

		/* (non-Javadoc)
		 * @see com.zalrano.view.TransactionBaseClass#initDataContent(com.zalrano.oldmodel.JsonRpcModel, com.zalrano.model.DataProviderBaseClass, com.zalrano.model.DataHolderKeyParamsBaseClass, java.lang.Object[])
		 */
		@Override
		protected void initDataContent(JsonRpcModel model, DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params) {
			super.initDataContent(model, dataProvider, pageData, params);
			mDataProvider = (UserMyBriefInfoModel.UserMyBriefInfoDataProvider)dataProvider;
		}

		/* (non-Javadoc)
		 * @see com.zalrano.view.TransactionBaseClass#doWhenDataEmpty()
		 */
		@Override
		public void doWhenDataEmpty() {
			// A single true argument passes the location gate, so empty data is always requested.
			requestData(true);
		}

		/* (non-Javadoc)
		 * @see com.zalrano.view.TransactionBaseClass#requestData(java.lang.Object[])
		 */
		@Override
		public void requestData(Object... params) {
			// 判断位置是否准备好了
			if(mLocationTransaction != null){
				// Location gate, applied only while location isn't ready: no arguments returns;
				// one argument goes on only if it is true; two or more return only when the first
				// two are both false; a null array goes on. Examples: requestData() is dropped,
				// requestData(true) goes, requestData(false, true) goes, requestData(false, false)
				// is dropped. The checked arguments must be Booleans.
				if(!mLocationTransaction.checkLocation()){
					// 位置未准备好时，只有参数要求时才继续发起请求
					if(params != null){
						switch (params.length) {
						case 0:
							return;
						case 1:
							if((Boolean)params[0]){
								// 为true时继续发起请求
							}else{
								return;
							}
							break;
						default:
							if(!(Boolean)params[0] && !(Boolean)params[1]){
								// 如果同时为false，则直接返回
								return;
							}
							break;
						}
					}
				}
			}
			// The timestamp is taken when the request is sent, not when data arrives.
			super.requestData(params);
			mLastUpdateTime = System.currentTimeMillis();
		}

		/* (non-Javadoc)
		 * @see com.zalrano.view.TransactionBaseClass#synchroniseData(java.lang.Object[])
		 */
		@Override
		public void synchroniseData(Object... params) {
			// 1800000 ms is 30 minutes. On the first call mLastUpdateTime is 0, so the difference
			// is always larger and requestData(true) goes out regardless of location. Later stale
			// refreshes pass false and wait for location, and the location callbacks retry because
			// the status was just set to EMPTY.
			if(System.currentTimeMillis() - mLastUpdateTime > 1800000L){
				// 告诉数据中心现在是空数据
				getTracerRobot().setDataStatusEmpty();
				requestData(mLastUpdateTime == 0);
			}else{
				// 根据状态调用相应的逻辑
				switch (getTracerRobot().getDataStatus()) {
				case EMPTY:
					doWhenDataEmpty();
					break;
				case NEW:
					doWhenDataNew();
					break;
				case OLD:
					doWhenDataOld();
					break;
				case OPERATING:
					doWhenDataOperating();
					break;
				case CACHE_DATA_NOT_COMPLETE:
					// 如果处于不完整的缓存信息的话，则更新界面并请求新数据
					mMyBriefInfoTransaction.onDataReady(true, false, false);
					// The single false means this request is dropped while location isn't ready;
					// onLocateSuccess and onLocateFailed retry it because they act on
					// CACHE_DATA_NOT_COMPLETE.
					requestData(false);
					break;
				default:
					break;
				}
			}
		}

		/* (non-Javadoc)
		 * @see com.zalrano.view.TransactionBaseClass#doWhenDataOld()
		 */
		@Override
		public void doWhenDataOld() {
			// Refetches only when the app-wide new-visitor count is positive and differs from the
			// cached one. For example, app 3 and cached 1 sends requestData(false), while app 0
			// just refreshes the view. Any exception, such as missing cached data, is swallowed
			// and falls through to updateView(true).
			try {
				if(ApplicationData.getAppData().getNewVisitorNum() > 0 
						&& (mMyBriefInfoTransaction.mDataProvider.getData().getNewVisitorNum() != ApplicationData.getAppData().getNewVisitorNum())){
					if(Logger.isLoggingEnabled()){
						LoggerInfo("\t have new visitors ,request data ...");
					}
					mMyBriefInfoTransaction.requestData(false);
					return;
				}
			} catch (Exception e) {
			}
			updateView(true);
		}
		
		

		/* (non-Javadoc)
		 * @see com.zalrano.view.TransactionBaseClass#setViewHolder(android.view.View, java.lang.Object[])
		 */
		@Override
		public ViewHolderBaseClass setViewHolder(View rootView, Object... params) {
			// Kept in mViewHolder so the broadcast receiver can update the holder's views
			// directly.
			mViewHolder = new UserMyInfoViewHolder(rootView, getFragment(), getDataProvider(), getPageData(), params);
			return mViewHolder;
		}
		
		/**
		 * 界面的初始化与更新
		 */
		private class UserMyInfoViewHolder extends ViewHolderBaseClass implements View.OnClickListener {

			@InjectView(R.id.seven_main_left_fragment_user_head_image)
			private CustomViewUserHead				mUserHead;
			@InjectView(R.id.seven_main_left_fragment_user_name_text)
			private TextView						mUserName;
			@InjectView(R.id.seven_main_left_fragment_visitors_content_customviewvisitors)
			private CustomViewVisitors				mVisitorsView;
			@InjectView(R.id.seven_main_left_fragment_visitors_arrow_image)
			private View							mArrowIcon;
			@InjectView(R.id.seven_main_left_fragment_adv_customviewpackingadv)
			private CustomViewPackingAdv			mAdvView;
			@InjectView(R.id.seven_main_left_fragment_button_homepage_custombutton)
			private CustomViewMainLeftButton		mHomePage;
			private CustomViewMainLeftButton		mCampain;
			private CustomViewMainLeftButton		mButtonHot;
			private CustomViewMainLeftButton		mButtonFriendCircle;
			@InjectView(R.id.seven_main_left_fragment_button_msg_custombutton)
			private CustomViewMainLeftButton		mButtonMsg;
			private CustomViewMainLeftButton		mSettingButton;
			
			/**
			 * Separate from mSettingButton; updateView stores the current UserSummary as its tag.
			 */
			private ImageButton mSettingsButton;
			private View		mVisitorLayout;
			
			private TopicFragment	mTopicFragment;
			
			/**
			 * Last non-empty ad list shown; the ad click reads and trims it.
			 */
			private V2TopicDS mAdvTopicData;
			
			/**
			 * Built once, from the first valid data; later updates don't replace it. It stays null
			 * until then and is handed to page 105.
			 */
			private Bundle				mBundleForSetting;
			
			public UserMyInfoViewHolder(View view, Fragment fragment, DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params) {
				super(view, fragment, dataProvider, pageData, params);
			}

			@Override
			public void initView(DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params) {
				// 设置用户头像
				mUserHead = (CustomViewUserHead)getRootView().findViewById(R.id.seven_main_left_fragment_user_head_image);
				mUserHead.setStyle(6, getFragment());
				mUserName = (TextView)getRootView().findViewById(R.id.seven_main_left_fragment_user_name_text);
				mSettingsButton = (ImageButton)this.getRootView().findViewById(R.id.seven_main_left_fragment_setting_button);
				// 设置访客信息
				mVisitorLayout = this.getRootView().findViewById(R.id.seven_main_left_fragment_visitors_layout);
				mVisitorsView = (CustomViewVisitors)this.getRootView().findViewById(R.id.seven_main_left_fragment_visitors_content_customviewvisitors);
				mArrowIcon = this.getRootView().findViewById(R.id.seven_main_left_fragment_visitors_arrow_image);
				// 设置广告，广告可以点击然后跳转
				mAdvView = (CustomViewPackingAdv)this.getRootView().findViewById(R.id.seven_main_left_fragment_adv_customviewpackingadv);
				mHomePage = (CustomViewMainLeftButton)getRootView().findViewById(R.id.seven_main_left_fragment_button_homepage_custombutton);
				mHomePage.initView(R.string.value_homepage_title, R.drawable.seven_main_left_homepage_icon_selector);
				mCampain = (CustomViewMainLeftButton)getRootView().findViewById(R.id.seven_main_left_fragment_button_campain_custombutton);
				mCampain.initView(R.string.value_left_campain_title, R.drawable.seven_main_left_campain_icon_selector);
				mButtonHot = (CustomViewMainLeftButton)getRootView().findViewById(R.id.seven_main_left_fragment_button_hot_custombutton);
				mButtonHot.initView(R.string.value_left_hot_title, R.drawable.seven_main_left_hot_icon_selector);
				mButtonFriendCircle = (CustomViewMainLeftButton)getRootView().findViewById(R.id.seven_main_left_fragment_button_friend_circle_custombutton);
				mButtonFriendCircle.initView(R.string.value_left_friend_circle_title, R.drawable.seven_main_left_friend_circle_icon_selector);
				mButtonMsg = (CustomViewMainLeftButton)getRootView().findViewById(R.id.seven_main_left_fragment_button_msg_custombutton);
				mButtonMsg.initView(R.string.value_left_msg_title, R.drawable.seven_main_left_msg_icon_selector);
				mSettingButton = (CustomViewMainLeftButton)getRootView().findViewById(R.id.seven_main_left_fragment_button_setting_custombutton);
				mSettingButton.initView(R.string.value_left_settings_title, R.drawable.seven_main_left_settings_icon_selector);
				// Every listener is this holder, and onClick dispatches by view id.
				mVisitorLayout.setOnClickListener(this);
				mVisitorsView.setOnClickListener(this);
				mArrowIcon.setOnClickListener(this);
				mButtonFriendCircle.setOnClickListener(this);
				mCampain.setOnClickListener(this);
				mButtonHot.setOnClickListener(this);
				mButtonMsg.setOnClickListener(this);
				mHomePage.setOnClickListener(this);
				mSettingButton.setOnClickListener(this);
				// Turns off the head view's own jump so that the listener set on the next line
				// decides the navigation.
				mUserHead.enableJumpToHomePage(false);
				mUserHead.setOnClickListener(this);
				mSettingsButton.setOnClickListener(this);
			}

			@Override
			public void updateView(DataProviderBaseClass dataProvider, Object... params) {
				if(Logger.isLoggingEnabled()){
					LoggerInfo("updateView");
				}
				V2MyBriefInfoDS data;
				UserSummary data1;
				// Goes on only when the provider has the expected type, its data is a
				// V2MyBriefInfoDS and mUser is non-null; data1 is assigned inside the condition.
				// Otherwise the views are left untouched.
				if(dataProvider instanceof UserMyBriefInfoModel.UserMyBriefInfoDataProvider 
						&& (data = ((UserMyBriefInfoModel.UserMyBriefInfoDataProvider)dataProvider).getData()) instanceof V2MyBriefInfoDS 
						&& data != null && (data1 = data.mUser) != null){
					if(Logger.isLoggingEnabled()){
						LoggerInfo("\t start to update data.");
					}
					if(mBundleForSetting == null && data1 != null){
						mBundleForSetting = new Bundle();
						mBundleForSetting.putParcelable("PARCEL_KEY_CONNINFO", data1.getConnectionInfoList());
					}
					// The counters and badges refresh on every valid call, including counts-only
					// calls.
					mMainActivity.getMainMiddleViewHolder().updateMessageCenterMsgCount();
					mMainActivity.getMainMiddleViewHolder().updateMainMiddleFragmentTopBar();
					mButtonMsg.updateData(ApplicationData.getAppData().getMsgNum());
					mButtonFriendCircle.updateDataText(LoginModel.getInstance().isFirstLoginAddFriends());
					mHomePage.updateDataIcon(ApplicationData.getAppData().hasNewEvents());
					mButtonHot.updateDataIcon(!SharedDatabase.getInstance().isHotShown());
					// A leading true stops here after the badges; for example doWhenDataOld's
					// updateView(true) ends at this point.
					if(params != null && params.length > 0){
						if(params[0] instanceof Boolean){
							if((Boolean)params[0]){
								// 参数为true时只更新计数，不执行剩下来的更新数据的动作
								return;
							}
						}
					}
					// 设置头像和名字
					Bitmap headImageBitmap = ImageMerger.getMeViewHeadBitmap();
					if(headImageBitmap != null){
						mUserHead.getUserHeadImageView().setImageBitmap(headImageBitmap);
					}else{
						mUserHead.updateView(data1);
					}
					mUserName.setText(data1.getDisplayName());
					mSettingsButton.setTag(data1);
					// 设置访客
					if(data.mVisitorList.mList == null || data.mVisitorList.mList.size() == 0){
						mVisitorLayout.setVisibility(View.GONE);
					}else{
						mVisitorLayout.setVisibility(View.VISIBLE);
						mVisitorsView.updateView(data.mVisitorList);
					}
					// 设置广告
					Logger.debug(TAG, "\t data.mAdvList.mList.size() -> "+((data.mAdvList != null && data.mAdvList.mList != null) ? data.mAdvList.mList.size() : 0));
					// An empty or missing ad list leaves the previous ad and mAdvTopicData in
					// place.
					if(data.mAdvList != null && data.mAdvList.mList != null && data.mAdvList.mList.size() > 0){
						mAdvView.updateView(data.mAdvList);
						mAdvTopicData = data.mAdvList;
					}
				}else{
					if(Logger.isLoggingEnabled()){
						LoggerInfo("\t data is invalid ,return ...");
					}
				}
			}

			/**
			 * Runs the same path as tapping the message button, opening page 104.
			 */
			public void startMessageFragment() {
				if(mButtonMsg != null){
					onClick(mButtonMsg);
				}
			}
			
			/*
			 * (non-Javadoc)
			 * 
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
			@Override
			public void onClick(View v) {
				if(Logger.isLoggingEnabled()){
					LoggerInfo("onClick");
				}
				// The integer given to startFragment picks the page in MainActivity's middle view
				// holder, and most branches then call recordFromClass.
				switch (v.getId()) {
				case R.id.seven_main_left_fragment_user_head_image:
					if(Logger.isLoggingEnabled()){
						LoggerInfo("\t seven_main_left_fragment_user_head_image");
					}
					mMainActivity.getMainMiddleViewHolder().startFragment(8);
					UserMyBriefInfoFragment.this.recordFromClass();
					break;
				// With 3 ads the list is cut to its first item before the click is handled.
				// Because mAdvTopicData is the provider's own list object, the cached data is
				// trimmed too. Any exception is swallowed.
				case R.id.seven_main_left_adv_layout_adv_image:
					if(Logger.isLoggingEnabled()){
						LoggerInfo("\t seven_main_left_adv_layout_adv_image");
					}
					if(mAdvTopicData != null && mAdvTopicData.mList != null && mAdvTopicData.mList.size() != 0){
						try {
							// 如果广告数据数组大于一个，则对他进行清理，只保留一个数据
							V2TopicDS.V2TopicItemDS data111;
							if(mAdvTopicData.mList.size() > 1){
								data111 = mAdvTopicData.mList.get(0);
								mAdvTopicData.mList.clear();
								mAdvTopicData.mList.add(data111);
							}
							data111 = mAdvTopicData.mList.get(0);
							data111.mAdv.onBannderClickReferToTopicFragmentModel(mMainActivity);
							UserMyBriefInfoFragment.this.recordFromClass();
						} catch (Exception e) {
						}
					}
					break;
				// Arrow and visitor content open the same page; this branch does not call
				// recordFromClass.
				case R.id.seven_main_left_fragment_visitors_arrow_image:
				case R.id.seven_main_left_fragment_visitors_content_customviewvisitors:
					if(Logger.isLoggingEnabled()){
						LoggerInfo("\t seven_main_left_fragment_visitors_arrow_image");
					}
					mMainActivity.getMainMiddleViewHolder().startFragment(11);
					break;
				case R.id.seven_main_left_fragment_button_homepage_custombutton:
					if(Logger.isLoggingEnabled()){
						LoggerInfo("\t seven_main_left_fragment_button_homepage_custombutton");
					}
					mMainActivity.getMainMiddleViewHolder().startFragment(0);
					UserMyBriefInfoFragment.this.recordFromClass();
					break;
				case R.id.seven_main_left_fragment_button_msg_custombutton:
					if(Logger.isLoggingEnabled()){
						LoggerInfo("\t seven_main_left_fragment_button_msg_custombutton");
					}
					mMainActivity.getMainMiddleViewHolder().startFragment(104);
					UserMyBriefInfoFragment.this.recordFromClass();
					break;
				case R.id.seven_main_left_fragment_button_hot_custombutton:
					if(Logger.isLoggingEnabled()){
						LoggerInfo("\t seven_main_left_fragment_button_hot_custombutton");
					}
					// Resetting the shown time and then re-reading isHotShown updates the badge at
					// once instead of waiting for the next updateView.
					mMainActivity.getMainMiddleViewHolder().startFragment(1);
					// 更新hot的shownTime
					SharedDatabase.getInstance().resetHotShownTime();
					mButtonHot.updateDataIcon(!SharedDatabase.getInstance().isHotShown());
					break;
				case R.id.seven_main_left_fragment_button_friend_circle_custombutton:
					if(Logger.isLoggingEnabled()){
						LoggerInfo("\t seven_main_left_fragment_button_friend_circle_custombutton");
					}
					mMainActivity.getMainMiddleViewHolder().startFragment(103);
					UserMyBriefInfoFragment.this.recordFromClass();
					break;
				case R.id.seven_main_left_fragment_button_campain_custombutton:
					if(Logger.isLoggingEnabled()){
						LoggerInfo("\t seven_main_left_fragment_button_campain_custombutton");
					}
					mMainActivity.getMainMiddleViewHolder().startFragment(2);
					UserMyBriefInfoFragment.this.recordFromClass();
					break;
				case R.id.seven_main_left_fragment_button_setting_custombutton:
					if(Logger.isLoggingEnabled()){
						LoggerInfo("\t seven_main_left_fragment_button_setting_custombutton");
					}
					// mBundleForSetting is null until the first valid updateView.
					mMainActivity.getMainMiddleViewHolder().startFragment(105, mBundleForSetting);
					UserMyBriefInfoFragment.this.recordFromClass();
					break;
				default:
					break;
				}
			}
			
		}
	}// UserMyInfoTransaction end
	
	
	/**
	 * 
	 * UserInformationBroadcast begin
	 *
	 */
	class UserInformationBroadcast extends BroadcastReceiver {
		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = null;
			Bitmap bm = null;
			// Without a STATUS extra the value is BROADCAST_STATUS_MESSAGE, which has no case
			// here.
			final int STATUS = intent.getIntExtra("STATUS", BROADCAST_STATUS_MESSAGE);
			switch (STATUS) {
			case BROADCAST_STATUS_NEW_VISITOR:
				// While paused, visitor broadcasts are dropped and not replayed later.
				if(bPauseState){
					// 如果当前处于暂停状态，则直接返回
					break;
				}
				try {
					bundle = intent.getExtras();
					// getInt yields 0 for a missing key, so a bundle without the operation key
					// clears visitors. An intent with no extras gives a null bundle, and the
					// resulting exception is caught.
					switch (bundle.getInt(BROADCAST_KEY_VISITOR_OPERATION)) {
					case 0:
						// 清除访客数据
						mMyBriefInfoTransaction.mDataProvider.getData().setNewVisitorNum(0);
						ApplicationData.getAppData().setNewVisitorNum(0);
						mMyBriefInfoTransaction.mViewHolder.mVisitorsView.updateViewClearAllNewVisitors();
						break;
					case 1:
						// 更新访客
						mMyBriefInfoTransaction.doWhenDataOld();
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Not gated by bPauseState. It patches the cached summary and the label, and errors
			// such as a missing view holder are swallowed.
			case BROADCAST_STATUS_DISPLAY_NAME:
				String userDisplayName = null;
				try {
					userDisplayName = intent.getStringExtra("DISPLAYNAME");
					mMyBriefInfoTransaction.mDataProvider.getData().mUser.setDisplayName(userDisplayName);
					mMyBriefInfoTransaction.mViewHolder.mUserName.setText(userDisplayName);
				} catch (Exception e) {
				}
				break;
			// Also not gated by pause; it uses the merged head bitmap and only when that bitmap
			// exists.
			case BROADCAST_STATUS_HEAD:
				bm = ImageMerger.getMeViewHeadBitmap();
				if(bm != null && mMyBriefInfoTransaction != null){
					mMyBriefInfoTransaction.mViewHolder.mUserHead.getUserHeadImageView().setImageBitmap(bm);
				}
				break;
			// Redraws with (false, false, true), then checks for pending new visitors through
			// doWhenDataOld.
			case BROADCAST_STATUS_ALL:
				if(!bPauseState){
					mMyBriefInfoTransaction.onDataReady(false, false, true);
					if(ApplicationData.getAppData().getNewVisitorNum() > 0){
						mMyBriefInfoTransaction.doWhenDataOld();
					}
				}
				break;
			default:
				break;
			}
		}
	}// broadcast end
	
	
	/* (non-Javadoc)
	 * @see com.zalrano.view.ZalranoFragment#resetTopBarToCurrent(android.app.Activity)
	 */
	@Override
	public void resetTopBarToCurrent(Activity activity) {
	}

	/* (non-Javadoc)
	 * @see com.zalrano.view.ZalranoFragment#initHandler()
	 */
	@Override
	public void initHandler() {
		// Created lazily, bound to the Looper of the thread that first calls this.
		if(mHandler == null){
			mHandler = new Handler();
		}
	}

	/* (non-Javadoc)
	 * @see com.zalrano.view.ZalranoFragment#getHandler()
	 */
	@Override
	public Handler getHandler() {
		return mHandler;
	}

	/* (non-Javadoc)
	 * @see com.zalrano.view.ZalranoFragment#releaseHandler()
	 */
	@Override
	public void releaseHandler() {
		if(mHandler != null){
			// A null token removes every pending callback and message before the shared reference
			// is dropped.
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}

}
