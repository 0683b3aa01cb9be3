package com.zalrano.view.message;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrano.activity.R;
import com.zalrano.library.MessageType;
import com.zalrano.library.standard.V2MessageListDS;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.message.MessageModel;
import com.zalrano.model.search.people.AddFriendCommonModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.ApplicationData;
import com.zalrano.util.DisplayHelper;
import com.zalrano.util.Logger;
import com.zalrano.util.SimplePullDownView;
import com.zalrano.util.download.MediaDownloadManager;
import com.zalrano.util.download.VoiceDownLoadType;
import com.zalrano.util.download.VoiceDownloadData;
import com.zalrano.view.ZalranoFragment;
import com.zalrano.view.TransactionBaseClass;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.voice.callbacks.IVoiceDataCallbacks;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Shows the message list for one MessageType. It observes MessageModel for list results,
 * AddFriendCommonModel for follow changes and MediaDownloadManager for voice downloads.
 */
public class MessageFragment extends ZalranoFragment implements Observer {

	public MessageModel[] mCachedList;

	private MessageModel mModel;

	public MessageTransaction mTransaction;

	/**
	 * Keeps the page's MessageType across recreation. parseBundle and packingBundle must use the
	 * same "cmd" key, or a restored fragment gets a null type.
	 */
	private class MessageKeyParamsDataHolder extends DataHolderKeyParamsBaseClass {

		private MessageType mType;

		public MessageType getMessageType() {
			if (Logger.isLoggingEnabled()) {
				LoggerInfo("getMessageType --> " + mType.toString());
			}
			return mType;
		}

		public MessageKeyParamsDataHolder(Bundle savedInstance, Activity activity, Fragment fragment) {
			super(savedInstance, activity, fragment);
		}

		@Override
		public void parseBundle(Bundle bundleToFetchData) {
			mType = (MessageType) bundleToFetchData.getSerializable("cmd");
		}

		@Override
		public void packingBundle(Bundle bundleToPutData) {
			bundleToPutData.putSerializable("cmd", mType);
		}
	}

	@Override
	protected int getActionBar() {
		return R.id.actionbar1;
	}

	@Override
	public void resetTopbarHomeAction() {
	}

	/**
	 * Loads and pages the list. Pull-down calls onRefresh and onLoadMore, and run() forces a
	 * reload of the first page.
	 */
	public class MessageTransaction extends TransactionBaseClass implements SimplePullDownView.OnRefreshListioner, Runnable {

		public class MessageViewHolder extends ViewHolderBaseClass implements Runnable {

			public MessageListAdapter mAdapter;

			@Override
			public void clear() {
				super.clear();
				if(mListView != null){
					mListView.setAdapter(null);
				}
				if (mAdapter != null && mAdapter.mDownloadHelper != null) {
					mAdapter.mDownloadHelper.releaseMedia();
				}
				mListView = null;
				mAdapter = null;
				mPuller = null;
			}
			private ListView mListView;

			private SimplePullDownView mPuller;

			public MessageViewHolder(View view, Fragment fragment, DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object[] params) {
				super(view, fragment, dataProvider, pageData, params);
			}

			@Override
			public void initView(DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageDataValue, Object... params) {

				MessageFragment.this.resetTopBarToCurrent(getActivity());

				MessageKeyParamsDataHolder pageData = (MessageKeyParamsDataHolder) pageDataValue;

				mPuller = (SimplePullDownView) getRootView().findViewById(R.id.seven_simple_list_puller);
				mPuller.setRefreshListioner(MessageTransaction.this);
				mPuller.setViewToHide();

				mListView = (ListView) getRootView().findViewById(R.id.seven_simple_list_listview);

				// The empty view is placed relative to screen height: 1280 px gives 448 px here,
				// or 486 px at 0.38 for ATSOMEONE.
				int marginTop = (int) (DisplayHelper.DISPLAY_HEIGHT * 0.35);

				switch (pageData.mType) {
				// Each type passes its own empty-view code. PRIVATE sets no empty view.
				case PRAISE:// 赞
					mPuller.initEmptyView(8, marginTop);
					break;
				case ATSOMEONE:// @
					marginTop = (int) (DisplayHelper.DISPLAY_HEIGHT * 0.38);
					mPuller.initEmptyView(1, marginTop);
					break;
				case COMMENT_NOTICE:// 评论
					mPuller.initEmptyView(2, marginTop);
					break;
				case NOTICE:// 通知
					mPuller.initEmptyView(7, marginTop);
					break;
				case PRIVATE:// 私信
					break;
				default:
					break;
				}

				MessageKeyParamsDataHolder dataHolder = pageData;

				if (dataProvider instanceof MessageModel.MessageDataProvider) {
					mAdapter = new MessageListAdapter(dataHolder.getMessageType(), getFragment(), mListView, ((MessageModel.MessageDataProvider) dataProvider).getList());
				} else {
					mAdapter = new MessageListAdapter(dataHolder.getMessageType(), getFragment(), mListView, null);
				}
			}

			@Override
			public void showProgressBar() {
				super.showProgressBar();
				Logger.error(TAG, "showProgressBar");
				// The spinner appears only if run() fires 150 ms later. A response that arrives
				// first cancels it through removeProgressBar, so fast loads never flash a spinner.
				MessageFragment.this.handPostDelayed(this, 150L);
			}

			@Override
			public void removeProgressBar() {
				// Only cancels the pending run(). A spinner that already showed is hidden by
				// onRefreshComplete in updateView.
				MessageFragment.this.handRemoveCallbacks(this);
			}

			@Override
			public void updateView(DataProviderBaseClass dataProvider, Object... params) {
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("updateView");
				}
				V2MessageListDS data = null;
				if (dataProvider instanceof MessageModel.MessageDataProvider
						&& ((MessageModel.MessageDataProvider) dataProvider).getData() instanceof V2MessageListDS) {
					data = (V2MessageListDS) ((MessageModel.MessageDataProvider) dataProvider).getData();
				}
				if (data != null && data.getList() != null) {
					if (Logger.isLoggingEnabled()) {
						LoggerInfo("\t start to update view ...");
					}
					// The adapter list is swapped only when the provider holds a different
					// instance. The adapter is still notified, because the same list may have
					// changed in place.
					if (mAdapter.getList() != data.getList()) {
						mAdapter.setArrayList((ArrayList) data.getList());
					}
					mAdapter.notifyDataSetChanged();
					mPuller.setHasMore(data.isHaveNextPage());
					MessageFragment.this.resetTopbarHomeAction();
				} else if (Logger.isLoggingEnabled()) {
					LoggerInfo("\t no data ...");
				}
				// A leading Boolean false keeps the refresh state open, as doWhenDataOperating
				// does. No params, or a non-Boolean first param, ends the refresh.
				if (params == null || params.length <= 0 || !(params[0] instanceof Boolean) || (Boolean) params[0]) {
					mPuller.onRefreshComplete();
					removeProgressBar();
				}
			}

			@Override
			public void run() {
				if (mListView != null) {
					try {
						mListView.setSelection(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (mPuller != null) {
					mPuller.showRefreshProgressbar();
				}
			}
		}

		private MessageModel.MessageDataProvider mDataProvider;

		private MessageKeyParamsDataHolder mKeyParamsDataHolder;

		public MessageViewHolder mViewHolder;

		@Override
		public void doWhenDataEmpty() {
			if (mViewHolder != null) {
				mViewHolder.showProgressBar();
			}
			requestData(true, mKeyParamsDataHolder.getMessageType(), true);
		}

		@Override
		public void doWhenDataOld() {
			super.doWhenDataOld();
			mViewHolder.updateView(mDataProvider);
		}

		@Override
		public void pause() {
			if (mViewHolder != null && mViewHolder.mAdapter != null && mViewHolder.mAdapter.mDownloadHelper != null) {
				mViewHolder.mAdapter.mDownloadHelper.setViewSleepModel(true);
				mViewHolder.mAdapter.mDownloadHelper.releaseMedia();
			}
		}

		@Override
		public void resume() {
			if (mViewHolder != null && mViewHolder.mAdapter != null && mViewHolder.mAdapter.mDownloadHelper != null) {
				mViewHolder.mAdapter.mDownloadHelper.setViewSleepModel(false);
			}
		}

		@Override
		public void doWhenDataOperating() {
			super.doWhenDataOperating();
			mViewHolder.updateView(mDataProvider, false);
		}

		public MessageTransaction(Activity activity, Fragment fragment, DataHolderKeyParamsBaseClass pageData, JsonRpcModel model, DataProviderBaseClass dataProvider, Object[] params) {
			super(activity, fragment, pageData, model, dataProvider, params);
		}

		@Override
		public void synchroniseData(Object... params) {
			// After NEW, OLD or OPERATING data is drawn, a positive unread count for this type
			// triggers a refresh. EMPTY skips this because it already requests data.
			switch (getTracerRobot().getDataStatus()) {
			case EMPTY:
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("EMPTY");
				}
				doWhenDataEmpty();
				break;
			case NEW:
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("NEW");
				}
				doWhenDataNew();
				configHaveNewMessage();
				break;
			case OLD:
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("OLD");
				}
				doWhenDataOld();
				configHaveNewMessage();
				break;
			case OPERATING:
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("OPERATING");
				}
				doWhenDataOperating();
				configHaveNewMessage();
				break;
			default:
				break;
			}
		}

		/**
		 * 有未读消息时刷新列表, 返回是否发起了刷新
		 */
		private boolean configHaveNewMessage() {
			if (mKeyParamsDataHolder != null && mKeyParamsDataHolder.mType != null) {
				MessageType type = mKeyParamsDataHolder.mType;
				if (ApplicationData.getAppData().getMessageUnreadNum(type) > 0) {
					if (mViewHolder != null) {
						mViewHolder.showProgressBar();
					}
					onRefresh();
					return true;
				}
			}
			return false;
		}

		public void deleteMsg(final Object data) {
			// Runs on the fragment handler, so the list is changed on that handler's thread.
			// Nothing happens if the list is null.
			getHandler().post(new Runnable() {

				@Override
				public void run() {
					if (mDataProvider.getList() != null) {
						mModel.do_message_delete(data);
						mDataProvider.getList().remove(data);
						onDataReady(false, false);
					}
				}
			});
		}

		@Override
		protected void initDataContent(JsonRpcModel model, DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params) {
			super.initDataContent(model, dataProvider, pageData, params);
			// These casts require the page data to be a MessageKeyParamsDataHolder and the
			// provider a MessageDataProvider.
			mKeyParamsDataHolder = (MessageKeyParamsDataHolder) pageData;
			mDataProvider = (MessageModel.MessageDataProvider) dataProvider;
		}

		@Override
		public ViewHolderBaseClass setViewHolder(View rootView, Object... params) {
			mViewHolder = new MessageViewHolder(rootView, getFragment(), getDataProvider(), getPageData(), params);
			return mViewHolder;
		}

		@Override
		public void onRefresh() {
			// The first argument is true for a refresh and false for loading the next page.
			requestData(true, mKeyParamsDataHolder.getMessageType());
		}

		@Override
		public void onLoadMore() {
			requestData(false, mKeyParamsDataHolder.getMessageType());
		}

		@Override
		public void run() {
			requestData(true, mKeyParamsDataHolder.getMessageType(), true);
		}
	}

	@Override
	public void resetTopBarToCurrent(Activity activity) {
		super.resetTopBarToCurrent(activity);
		// The title follows the page type. A missing holder or type falls back to the generic
		// message title.
		realeaseActionBar();
		resetTopbarHomeAction();
		if(mKeyDataHolder != null && mKeyDataHolder.mType != null){
			switch (mKeyDataHolder.mType) {
			case PRIVATE:// 私信
				setTitle(R.string.value_msg_title);
				break;
			case PRAISE:// 赞
				setTitle(R.string.value_praise_title);
				break;
			case ATSOMEONE:// @
				setTitle(R.string.value_at_title);
				break;
			case COMMENT_NOTICE:// 评论
				setTitle(R.string.value_comment_title);
				break;
			case NOTICE:// 通知
				setTitle(R.string.value_notice_title);
				break;
			default:
				setTitle(R.string.value_left_msg_title);
			break;
			}
		}else{
			setTitle(R.string.value_left_msg_title);
		}
	}

	private MessageKeyParamsDataHolder mKeyDataHolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**在这里初始化MessageTransaction对象*/
		Logger.error(TAG, "\t savedInstanceState -> "+savedInstanceState);
		// The type comes from the bundle, and the model is built for that type. The transaction
		// must exist before onCreateView calls initViewContent.
		mKeyDataHolder = new MessageKeyParamsDataHolder(savedInstanceState, getActivity(), this);
		mModel = new MessageModel(mKeyDataHolder.mType);
		mTransaction = new MessageTransaction(getActivity(), this, mKeyDataHolder, mModel, mModel.getMessageListDataProvider(), null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// java.util.Observable ignores duplicate observers, so repeated onResume calls do not
		// register twice.
		mModel.addObserver(this);
		AddFriendCommonModel.getInstance().addObserver(this);
		// MediaDownloadManager is deregistered in onStop rather than onPause, so download results
		// still arrive while paused.
		MediaDownloadManager.instance().addObserver(this);
		mTransaction.resume();
		mTransaction.synchroniseData();


	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the type so that onCreate can rebuild the same page.
		mKeyDataHolder.packingBundle(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		MediaDownloadManager.instance().deleteObserver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.seven_message_fragment_layout, null);
		mTransaction.initViewContent(root);
		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The transaction is cleared only when no cached list is kept.
		if (mCachedList == null) {
			mTransaction.clear();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mTransaction != null){
			mTransaction.clearView();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mModel.deleteObserver(this);
		AddFriendCommonModel.getInstance().deleteObserver(this);
		mTransaction.pause();
	}

	/**
	 * 更新界面
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void update(Observable observable, Object data) {
		if (Logger.isLoggingEnabled()) {
			LoggerInfo("update observable = " + observable + " data = " + data);
		}
		// List success finishes with (true, true). Cache success passes an extra false. Failure,
		// error and cancel all end loading with (false, true). Plain ERROR only shows tips.
		if (observable instanceof MessageModel) {// 获取消息列表
			if (data instanceof Enum<?>) {
				Enum<JsonRpcModel.JsonRpcState> state = (Enum<JsonRpcModel.JsonRpcState>) data;
				AndroidUtil.cleanErrorTips(state);
				if (state == JsonRpcModel.JsonRpcState.SEVEN_MESSAGE_LIST_SUCCESS) {
					mTransaction.onDataReady(true, true);
				} else if (state == JsonRpcModel.JsonRpcState.SEVEN_MESSAGE_LIST_CACHE_SUCCESS) {
					mTransaction.onDataReady(true, false, false);
				} else if (state == JsonRpcModel.JsonRpcState.SEVEN_MESSAGE_LIST_FAILED) {
					showToast(mModel.getMsg());
					mTransaction.onDataReady(false, true);
				} else if (state == JsonRpcModel.JsonRpcState.SEVEN_MESSAGE_LIST_ERROR) {
					AndroidUtil.showErrorTips();
					mTransaction.onDataReady(false, true);
				} else if (state == JsonRpcModel.JsonRpcState.REQUEST_CANCEL) {
					mTransaction.onDataReady(false, true);
				} else if (state == JsonRpcModel.JsonRpcState.ERROR) {
					AndroidUtil.showErrorTips();
				}
			}
		} else if (observable instanceof AddFriendCommonModel) {
			if (data instanceof Enum<?>) {
				Enum<JsonRpcModel.JsonRpcState> state = (Enum<JsonRpcModel.JsonRpcState>) data;
				AndroidUtil.cleanErrorTips(state);
				// Follow results redraw the current list through onDataReady(false, false) without
				// a new fetch.
				if (state == JsonRpcModel.JsonRpcState.addFollow_success || state == JsonRpcModel.JsonRpcState.delFollow_success) {
					mTransaction.onDataReady(false, false);
				} else if (state == JsonRpcModel.JsonRpcState.FAILED) {
					showToast(AddFriendCommonModel.getInstance().getMsg());
					mTransaction.onDataReady(false, false);
				} else if (state == JsonRpcModel.JsonRpcState.ERROR) {
					AndroidUtil.showErrorTips();
					mTransaction.onDataReady(false, false);
				}
			}
		} else if (observable instanceof MediaDownloadManager && data instanceof VoiceDownloadData) {
			VoiceDownloadData downloadData = (VoiceDownloadData) data;
			// Only REMIND downloads are handled. A collected weak reference means the row is gone,
			// so the event is dropped.
			if (downloadData.mType == VoiceDownLoadType.REMIND) {
				if (downloadData.voiceData != null) {
					IVoiceDataCallbacks voiceData = downloadData.voiceData.get();
					if (voiceData == null) {
						return;
					}
					try{
						switch (downloadData.status) {
						// Status 1 starts playback.
						case 1:
							mTransaction.mViewHolder.mAdapter.mDownloadHelper.postPlayRequest(false, voiceData,null);
							break;
						case 2:
							showErrorTips();
						default:
							mTransaction.mViewHolder.mAdapter.mDownloadHelper.onDownloadFinish(false, voiceData);
						}
					} catch(NullPointerException e){
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	protected String getSimpleName() {
		// The type is appended so each message page gets a distinct name.
		return mKeyDataHolder != null ? "MessageFragment" + mKeyDataHolder.mType : "MessageFragment";
	}

	/**
	 * Each instance of this fragment has its own handler, so releaseHandler() drops only the
	 * pending posts queued by this instance and nulls only its handler.
	 */
	private Handler mHandler;

	@Override
	public void initHandler() {
		if (mHandler == null) {
			// Binds to the looper of the thread that first calls initHandler.
			mHandler = new Handler();
		}
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void releaseHandler() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}
}
