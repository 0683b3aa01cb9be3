/*
 * Shows the event stream page: a pull-to-refresh list of streams with advertisement items and an
 * upload-progress banner, all fed by one EventModel. Three inner transactions split the work:
 * EventTransaction loads and edits the stream list, EventAdvTransaction loads ads and watches
 * their images, and EventUploadPictureTransation mirrors the async upload queue in the banner,
 * while a TransactionLocationManager gates ad requests on location. The fragment observes the
 * model, the task queue, stream interactions and media downloads, and update routes each
 * JsonRpcState or notification to the matching transaction's onDataReady. In lifecycle order,
 * onCreate builds the model and transactions, onCreateView binds views, onResume registers
 * observers and synchronises each transaction, and onPause, onStop and onDestroy undo those steps.
 * The inner classes share the fragment's mViewHolder, its static Handler and the bIsFirst flag.
 */
package com.zalrano.view.event;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.activity.wxapi.WeiChatUtil;
import com.zalrano.data.SharedDatabase;
import com.zalrano.database.GLocation;
import com.zalrano.lcs.LcsManager;
import com.zalrano.library.standard.V2Advertisment;
import com.zalrano.library.standard.V2AdvertismentForStreamListDS;
import com.zalrano.library.standard.V2Comment;
import com.zalrano.library.standard.V2CommmentList;
import com.zalrano.library.standard.V2EventList;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.event.EventModel;
import com.zalrano.model.event.EventModel.EventDataProvider;
import com.zalrano.model.event.EventModel.UploadDataProvider;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.AddPlaceModel;
import com.zalrano.oldmodel.CommonUseModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.JsonRpcModel.JsonRpcState;
import com.zalrano.oldmodel.V2StreamInteractionModel;
import com.zalrano.program.speeder.inject.InjectView;
import com.zalrano.queue.AsynTaskManagerController;
import com.zalrano.queue.AsynTaskThreadObserverable;
import com.zalrano.queue.DATA_MAP;
import com.zalrano.queue.NotifyModel;
import com.zalrano.queue.QueueManagerActivity;
import com.zalrano.queue.STATUS;
import com.zalrano.queue.ex.UploadStepOneModel.MEDIA_TYPE;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.ApplicationData;
import com.zalrano.util.ImageManager;
import com.zalrano.util.ImageManager.ImageListener;
import com.zalrano.util.Logger;
import com.zalrano.util.Program;
import com.zalrano.util.SimplePullDownView;
import com.zalrano.util.SimplePullDownView.OnRefreshListioner;
import com.zalrano.util.download.MediaDownloadManager;
import com.zalrano.util.download.VoiceDownLoadType;
import com.zalrano.util.download.VoiceDownloadData;
import com.zalrano.video.play.MediaPlaySingleInstance;
import com.zalrano.video.play.MyVideoDownloadHelper;
import com.zalrano.view.ZalranoFragment;
import com.zalrano.view.TransactionBaseClass;
import com.zalrano.view.TransactionLocationManager;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.customview.CustomListViewForAutoPlaying;
import com.zalrano.view.customview.CustomViewUploadContainer;
import com.zalrano.view.main.MainActivity;
import com.zalrano.view.search.people.FriendCircleActivity;
import com.zalrano.view.user.UserHomePageFragment;
import com.zalrano.voice.callbacks.IVoiceDataCallbacks;

import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Observers are added in onResume. Most are removed in onPause or onStop, so their updates reach
 * this fragment only while it is in the foreground. The task-queue registration is the exception:
 * it stays until onDestroy.
 */
public class EventFragment extends ZalranoFragment implements Observer {
	/**
	 * One model shared by all three transactions. Each transaction takes a different data provider
	 * from it. Its JsonRpcState notifications are what update dispatches on.
	 */
	private EventModel mModel;

	private EventUploadPictureTransation mUploadPictureTransaction;
	public EventAdvTransaction mAdvTransaction;
	public EventTransaction mEventTransaction;
	public EventViewHolder mViewHolder;
	private TransactionLocationManager mLocationTransaction;

	private MyVideoDownloadHelper mVideoDownloadHelper;

	/**
	 * Static, so every EventFragment instance shares one Handler. releaseHandler nulls it for all
	 * of them, and initHandler creates a new one only when none exists.
	 */
	private static Handler mHandler;

	@Override
	public void initHandler() {
		if (mHandler == null) {
			mHandler = new Handler();
		}
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Drops every pending Runnable and message before discarding the handler. This includes the
	 * one-second view refresh that updateView posts through getHandler after a successful upload,
	 * so that work never runs once the handler is released.
	 */
	@Override
	public void releaseHandler() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}

	/**
	 * Rebuilds the top bar each time this page becomes current. Old actions are released first, so
	 * repeated calls do not stack refresh buttons.
	 */
	@Override
	public void resetTopBarToCurrent(Activity activity) {
		super.resetTopBarToCurrent(activity);
		realeaseActionBar();
		resetTopbarHomeAction();
		addRefreshAction(new ActionBar.Action() {

			@Override
			public void performAction(View view) {
				if (mEventTransaction != null) {
					mEventTransaction.doForceRefresh();
				}
			}

			@Override
			public int getResourceID() {
				return R.drawable.actionbar_btn_refresh_new;
			}
		});
		setImageLogo(R.drawable.seven_main_topbar_logo_tuding);
	}

	@Override
	public void resetTopbarHomeAction() {
		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_add_friend) {

			@Override
			public void performAction(View view) {
				FriendCircleActivity.jumpToThis(getActivity(), EventFragment.this);
			}
		}, AndroidUtil.getToLeftBtnTips());
	}

	/**
	 * savedInstance is not read; the model and the video helper are created fresh on every
	 * onCreate.
	 */
	private void initGlobalData(Bundle savedInstance) {
		mModel = new EventModel();
		mVideoDownloadHelper = new MyVideoDownloadHelper();
	}

	/**
	 * The activity and page data are passed as null, and each transaction receives the same model
	 * with a different provider. The trailing null for the advertisement transaction is its params
	 * array.
	 */
	private void initTransaction() {
		mEventTransaction = new EventTransaction(null, this, null, mModel, mModel.getEventDataProvider());
		mUploadPictureTransaction = new EventUploadPictureTransation(null, this, null, mModel, mModel
				.getUploadDataProvider());
		mAdvTransaction = new EventAdvTransaction(null, this, null, mModel, mModel.getAdvDataProvider(), null);
	}

	/**
	 * The event transaction goes first because its setViewHolder builds the EventViewHolder stored
	 * in mViewHolder. The advertisement transaction's setViewHolder only copies that field, so it
	 * would find null if called earlier.
	 */
	private void initTransactionView(View rootView) {
		mEventTransaction.initViewContent(rootView);
		mAdvTransaction.initViewContent(rootView);
	}

	/**
	 * Runs on every resume, after doTransactionResume. Each synchroniseData reads its tracer's
	 * data status to decide whether to request data, re-send a delayed notice or only redraw.
	 */
	private void doTransactionSyn() {
		mEventTransaction.synchroniseData();
		mUploadPictureTransaction.synchroniseData();
		mAdvTransaction.synchroniseData();
	}

	/**
	 * Only the event and advertisement transactions take part in pause and resume. The event one
	 * puts its voice helper to sleep and releases media, and the advertisement one only flips its
	 * image listener's pause flag.
	 */
	public void doTransactionPause() {
		mEventTransaction.pause();
		mAdvTransaction.pause();
	}

	private void doTransactionResume() {
		mEventTransaction.resume();
		mAdvTransaction.resume();
	}

	/**
	 * clear empties each transaction's data provider, while clearView only drops view references.
	 * onDestroyView calls clearView alone, so cached data survives a view rebuild; onDestroy calls
	 * clear.
	 */
	private void doTransactionClear() {
		mEventTransaction.clear();
		mUploadPictureTransaction.clear();
		mAdvTransaction.clear();
	}

	private void doTransactionClearView() {
		mEventTransaction.clearView();
		mUploadPictureTransaction.clearView();
		mAdvTransaction.clearView();
	}

	public MyVideoDownloadHelper getVideoDownloadHelper() {
		return mVideoDownloadHelper;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initGlobalData(savedInstanceState);
		initTransaction();
		// the location transaction
		mLocationTransaction = new TransactionLocationManager(this, true) {

			@Override
			public void onLocateSuccess() {
				if (mAdvTransaction != null) {
					mAdvTransaction.requestData(false, true);
				}
			}

			@Override
			public void onLocateFailed() {
				if (mAdvTransaction != null) {
					mAdvTransaction.requestData(false, true);
				}
			}

		};
		// Starts location handling in onCreate, before any view exists; its callbacks only touch
		// mAdvTransaction.
		if (mLocationTransaction != null) {
			mLocationTransaction.synchroniseData();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (Logger.isLoggingEnabled()) {
			LoggerInfo("onStop");
		}
		// The video helper is removed here to match the addObserver at the end of onResume.
		MediaDownloadManager.instance().deleteObserver(this);
		V2StreamInteractionModel.getInstance().deleteObserver(this);
		MediaDownloadManager.instance().deleteObserver(mVideoDownloadHelper);
	}

	/**
	 * The view is inflated without a parent. bIsFirst is set so that the event transaction's next
	 * EMPTY or OLD synchronise can force one refresh for this newly created view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.seven_event_view, null);
		initTransactionView(view);
		// set the first init flag to be true
		bIsFirst = true;
		return view;
	}

	/**
	 * Views are detached before super.onDestroyView, and mViewHolder is nulled. The event and
	 * upload transactions read that field directly, so later posted runnables or callbacks see
	 * null rather than a dead holder.
	 */
	@Override
	public void onDestroyView() {
		doTransactionClearView();
		mViewHolder = null;
		super.onDestroyView();
		if (Logger.isLoggingEnabled()) {
			LoggerInfo("onDestroyView");
		}

		AddPlaceModel.getInstance().clearToDelete();
	}

	@Override
	public void onDestroy() {
		// The fragment is unregistered from the task queue before the transactions are cleared, so
		// no queue notification can reach an upload provider whose data was just dropped.
		super.onDestroy();
		if (Logger.isLoggingEnabled()) {
			LoggerInfo("onDestroy");
		}
		AsynTaskManagerController.unregisterObserver(this);
		doTransactionClear();
		mLocationTransaction.clear();
	}

	@Override
	public void onPause() {
		super.onPause();
		V2StreamInteractionModel.getInstance().deleteObserver(this);
		mModel.deleteObserver(this);
		doTransactionPause();
		mLocationTransaction.pause();
		// Releases the single shared media player, so playback stops when the page leaves the
		// foreground.
		MediaPlaySingleInstance.getInstance().releasePlayer();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Logger.isLoggingEnabled()) {
			LoggerInfo("onResume");
		}
		// All observers are registered before doTransactionSyn, so notifications raised by the
		// requests that the sync starts are delivered to update.
		MediaDownloadManager.instance().addObserver(this);
		V2StreamInteractionModel.getInstance().addObserver(this);
		AsynTaskManagerController.registerObserver(this);
		mModel.addObserver(this);
		doTransactionResume();
		doTransactionSyn();
		mLocationTransaction.resume();
		MediaDownloadManager.instance().addObserver(mVideoDownloadHelper);
	}

	/**
	 * Dispatches first by the observable's type, then by the enum or object it sent. EventModel
	 * states drive the three transactions, task-queue NotifyModels feed the upload provider,
	 * stream-interaction states redraw the list or show toasts, voice downloads start playback,
	 * and new locations reach the location transaction.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (Logger.isLoggingEnabled()) {
			LoggerInfo("update observable = " + observable + " data = " + data);
		}
		if (observable instanceof EventModel) {
			if (data instanceof Enum) {
				// The unchecked cast is tolerated because every comparison below is an identity
				// check against a JsonRpcState constant; an enum of another type simply matches no
				// branch.
				@SuppressWarnings("unchecked") Enum<JsonRpcModel.JsonRpcState> e = (Enum<JsonRpcState>) data;
				AndroidUtil.cleanErrorTips(e);
				if (e == JsonRpcState.SEVEN_EVENT_SUCCESS) {
					// The first argument asks for data to be assembled, so only the success case
					// passes true. Failure, error and cancel pass false and only redraw what is
					// already held, still with the second flag true.
					mEventTransaction.onDataReady(true, true, false);
				} else if (e == JsonRpcState.SEVEN_EVENT_FAILED) {
					showToast(mModel.getMsg());
					mEventTransaction.onDataReady(false, true, false);
				} else if (e == JsonRpcState.SEVEN_EVENT_EORROR) {
					AndroidUtil.showErrorTips();
					mEventTransaction.onDataReady(false, true, false);
				} else if (e == JsonRpcState.ADV_SUCCESS) {
					// The third argument is 1 for ADV_SUCCESS and 2 for ADV_SUCCESS_FROM_DB, and
					// it travels with the ready call.
					mAdvTransaction.onDataReady(true, true, 1);
				} else if (e == JsonRpcState.ADV_SUCCESS_FROM_DB) {
					mAdvTransaction.onDataReady(true, true, 2);
					// After the database copy is shown, a request with (false, false) follows.
					// While there is no location, the gate in EventAdvTransaction.requestData
					// drops that request.
					mAdvTransaction.requestData(false, false);
				} else if (e == JsonRpcState.REQUEST_CANCEL) {
					mEventTransaction.onDataReady(false, true, false);
				} else if (e == JsonRpcState.UPLOAD_DATA_READY) {
					// Assembles the queue data the provider stored from an earlier NotifyModel
					// (see setNotifyData below), then marks the status old. No view update is
					// triggered here.
					mUploadPictureTransaction.mDataProvider.dealNotifyData();
					// after data assembling, set the status to be old .
					mUploadPictureTransaction.getTracerRobot().setDataStatusOld();

				} else if (e == JsonRpcState.UPLOAD_VIDEO_PRETREATMENT) {
					// The progress banner is shown only while the task controller reports a
					// running task, so a late notice after the queue has drained does not bring it
					// back. The status is marked old either way.
					if (AsynTaskManagerController.getCurrentRunningCount() > 0) {
						mUploadPictureTransaction.onDataReady(false, true, EventUploadPictureTransation.DATAREADY_TYPE_UPLOADING_VIDEO_PRETREATMENT);
					}
					mUploadPictureTransaction.getTracerRobot().setDataStatusOld();
				} else if (e == JsonRpcState.UPLOAD_VIDEO_UPLOADING) {
					if (AsynTaskManagerController.getCurrentRunningCount() > 0) {
						mUploadPictureTransaction.onDataReady(false, true, EventUploadPictureTransation.DATAREADY_TYPE_UPLOADING);
					}
					mUploadPictureTransaction.getTracerRobot().setDataStatusOld();
				} else if (e == JsonRpcState.UPLOAD_SUCCESS) {
					// The third argument is DATAREADY_TYPE_UPLOAD_SUCCESS (1). With isUpdateData
					// true, this is the only upload case in which updateData calls assembleData.
					mUploadPictureTransaction.onDataReady(true, true, 1);
					mUploadPictureTransaction.getTracerRobot().setDataStatusOld();
					// The profile page refresh is posted to the handler rather than run inline.
					handPost(new Runnable() {

						@Override
						public void run() {
							UserHomePageFragment.notifyMeViewRefresh(true);
						}
					});

				} else if (e == JsonRpcState.UPLOAD_FAILED) {
					// 2 is DATAREADY_TYPE_UPLOAD_FAILED. updateData has no branch for it, so only
					// the banner changes.
					mUploadPictureTransaction.onDataReady(true, true, 2);
					mUploadPictureTransaction.getTracerRobot().setDataStatusOld();
				} else if (e == JsonRpcState.UPLOAD_FATAL_ERROR) {
					mUploadPictureTransaction.onDataReady(true, true, EventUploadPictureTransation.DATAREADY_TYPE_UPLOADING_VIDEO_FATAL_ERROR);
					mUploadPictureTransaction.getTracerRobot().setDataStatusOld();
				}
			}
		} else if (observable instanceof AsynTaskThreadObserverable) {
			if (data instanceof NotifyModel) {
				Logger.info(TAG, "\t ready to read data ...");
				NotifyModel model = (NotifyModel) data;
				// Only upload-type tasks are handed on, with this fragment as the second argument;
				// later the provider's data is assembled on UPLOAD_DATA_READY.
				if (AsynTaskManagerController.isUpload(model.getType())) {
					if (mUploadPictureTransaction != null && mUploadPictureTransaction.mDataProvider != null) {
						mUploadPictureTransaction.mDataProvider.setNotifyData(model, this);
					}
				}
			}
		} else if (observable instanceof V2StreamInteractionModel) {
			if (data instanceof Enum) {
				@SuppressWarnings("unchecked") Enum<JsonRpcState> e = (Enum<JsonRpcState>) data;
				cleanErrorTips(e);
				// Praise start, success and error all redraw the list with the two-argument
				// onDataReady. Only failure adds a toast with the model's message.
				if (e == JsonRpcState.STREAM_SEND_PRAISE_START || e == JsonRpcState.STREAM_SEND_PRAISE_SUCCESS) {
					mEventTransaction.onDataReady(false, false);
				} else if (e == JsonRpcState.STREAM_SEND_PRAISE_FAILED) {
					mEventTransaction.onDataReady(false, false);
					showToast(V2StreamInteractionModel.getInstance().getMsg());
				} else if (e == JsonRpcState.STREAM_SEND_PRAISE_ERROR) {
					mEventTransaction.onDataReady(false, false);
				} else if (e == JsonRpcState.ADD_FAVORITE_SUCCES) {
					showToast(R.string.TKN_text_stream_detail_favrite_success);
				} else if (e == JsonRpcState.REMOVE_FAVORITE_SUCCESS) {
					showToast(R.string.TKN_text_stream_detail_undo_favrite_success);
				} else if (e == JsonRpcState.delplace_success) {
					showToast(R.string.TKN_text_delplace_success);
				} else if (e == JsonRpcState.FAILED) {
					showToast(V2StreamInteractionModel.getInstance().getMsg());
				} else if (e == JsonRpcState.ERROR) {
					showErrorTips();
				}
			}
		} else if (observable instanceof MediaDownloadManager) {
			if (data instanceof VoiceDownloadData) {
				VoiceDownloadData downloadData = (VoiceDownloadData) data;
				// Only stream-type voice downloads are handled. The voiceData holder is unwrapped
				// with get, and a null result ends handling.
				if (downloadData.mType == VoiceDownLoadType.STREAM && downloadData.voiceData != null) {
					IVoiceDataCallbacks voiceData = downloadData.voiceData.get();
					if (voiceData != null) {
						try {
							// Status 1 posts a play request and returns, skipping
							// onDownloadFinish. Status 2 shows the error tips and falls through to
							// onDownloadFinish, as any other status does.
							switch (downloadData.status) {
							case 1:
								mViewHolder.mAdaper.mVoiceDownloadHelper.postPlayRequest(false, voiceData, null);
								return;
							case 2:
								showErrorTips();
								break;
							}
							mViewHolder.mAdaper.mVoiceDownloadHelper.onDownloadFinish(false, voiceData);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else if (observable instanceof LcsManager) {
			// Only a GLocation payload counts as a location update for the location transaction.
			if (data != null && data instanceof GLocation && mLocationTransaction != null) {
				// we get a new GLocation data
				mLocationTransaction.onLocationUpdated();
			}
		}
	}

	/**
	 * A null bitmap only logs. Otherwise the share runs on the handler, and a non-empty placeId
	 * first sends a statistic with type 2 and the tag addPlace.
	 */
	public void sharePictureToWeixin(final Bitmap bitmap, final String placeId) {
		Logger.debug(EventModel.UploadDataProvider.class.getSimpleName(), "shareVideoToWeixin  bitmap -> " + bitmap);
		if (bitmap == null) {
			Logger.info(EventModel.UploadDataProvider.class.getSimpleName(), "\t invalid params ,return ...");
		} else {
			Logger.info(EventModel.UploadDataProvider.class.getSimpleName(), "\t ready to save --> " + bitmap);
			handPost(new Runnable() {
				@Override
				public void run() {
					if (!TextUtils.isEmpty(placeId)) {
						CommonUseModel.getInstance().sendWeichatStatistic(placeId, 2, "addPlace");
					}
					WeiChatUtil.registerWeiChatApp(Program.GetAppContext());
					WeiChatUtil.sharePicWithWeixinWithBitmap(null, true, bitmap, "", "");
				}
			});
		}
	}

	/**
	 * Needs both a bitmap and a non-empty tipUrl; if either is missing, the method only logs. The
	 * description comes from getString, so the posted runnable has to run while the fragment is
	 * attached.
	 */
	public void shareVideoToWeixin(final Bitmap bitmap, final String tipUrl, final String placeId) {
		Logger.debug(EventModel.UploadDataProvider.class.getSimpleName(), "shareVideoToWeixin  bitmap -> " + bitmap + " tipUrl -> " + tipUrl);
		if (bitmap != null && !TextUtils.isEmpty(tipUrl)) {
			Logger.info(EventModel.UploadDataProvider.class.getSimpleName(), "\t ready to share --> " + bitmap);
			handPost(new Runnable() {
				@Override
				public void run() {
					if (!TextUtils.isEmpty(placeId)) {
						CommonUseModel.getInstance().sendWeichatStatistic(placeId, 2, "addPlace");
					}
					String content = EventFragment.this.getString(R.string.value_share_media_des_video);
					WeiChatUtil.registerWeiChatApp(Program.GetAppContext());
					WeiChatUtil.shareVideoLinkWithWeixin(EventFragment.this.getActivity(), bitmap, tipUrl, content, "", true);
				}
			});
		} else {
			Logger.info(EventModel.UploadDataProvider.class.getSimpleName(), "\t invalid params ,return ...");
		}
	}

	/**
	 * Deletion is delayed 5000 ms through handPostDelayed. The thumbnail is kept only when the
	 * task is a picture upload and isPic2Native is true; every other upload has it deleted.
	 */
	public void deleteThumbnail(final NotifyModel data) {
		if (data != null) {
			handPostDelayed(new Runnable() {
				@Override
				public void run() {
					// keep the thumbnail of an uploaded picture when pictures are also stored locally
					if (data == null || !data.isPictureUpload() || !SharedDatabase.getInstance().isPic2Native()) {
						data.deleteThumbnail();
					}
				}
			}, 5000);
		}
	}

	/**
	 * Request codes 1001 and 1002 return a whole comment list under content, and 1003 returns one
	 * new comment under myComment. Each path needs RESULT_OK, non-null extras and a non-empty
	 * placeId, and the update itself is posted by the event transaction.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != 1001 && requestCode != 1002) {
			if (requestCode == 1003 && resultCode == Activity.RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					V2Comment myComment = (V2Comment) bundle.getParcelable("myComment");
					String placeId = bundle.getString("placeId");
					if (myComment != null && !TextUtils.isEmpty(placeId)) {
						mEventTransaction.updateStreamCommentList(placeId, myComment);
					}
				}
			}
		} else if (resultCode == Activity.RESULT_OK && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String placeId = bundle.getString("placeId");
				V2CommmentList commentList = (V2CommmentList) bundle.getParcelable("content");
				if (!TextUtils.isEmpty(placeId) && commentList != null) {
					mEventTransaction.updateStreamCommentList(placeId, commentList);
				}
			}
		}
	}

	@Override
	protected String getSimpleName() {
		return "EventFragment";
	}

	/**
	 * for the first to enter event page
	 */
	private boolean bIsFirst = false;

	/**
	 * Holds the pull-down container, the auto-playing list and the upload banner, and redraws them
	 * for whichever provider changed. EventTransaction.setViewHolder creates the holder and passes
	 * itself as params[0], which initView installs as the refresh listener. The other two
	 * transactions reuse this holder through the fragment's field.
	 */
	public class EventViewHolder extends ViewHolderBaseClass implements OnClickListener {

		@InjectView(R.id.seven_event_view_puller)
		private SimplePullDownView mPuller;
		@InjectView(R.id.seven_event_view_listview)
		private CustomListViewForAutoPlaying mListView;
		@InjectView(R.id.seven_event_view_upload_container)
		private CustomViewUploadContainer mUploadContainer;

		public EventAdaper mAdaper;

		/**
		 * The adapter is detached and its voice media released before references are dropped.
		 * Afterwards every view field is null, which the null checks in showProgressBar,
		 * removeProgressBar and doAutoPlayTrying allow for.
		 */
		@Override
		public void clear() {
			super.clear();
			if (mListView != null) {
				mListView.setAdapter(null);
			}
			mListView = null;
			if (mAdaper != null && mAdaper.mVoiceDownloadHelper != null) {
				mAdaper.mVoiceDownloadHelper.releaseMedia();
			}
			mAdaper = null;
			mPuller = null;
			mUploadContainer = null;
		}

		public EventViewHolder(View view, Fragment fragment, DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params) {
			super(view, fragment, dataProvider, pageData, params);
		}

		@Override
		public void showProgressBar() {
			super.showProgressBar();
			if (mPuller != null) {
				mPuller.showRefreshProgressbar();
			}
		};

		@Override
		public void removeProgressBar() {
			super.removeProgressBar();
			if (mPuller != null) {
				mPuller.onRefreshComplete();
			}
		}

		/**
		 * Called after each redraw so the list can resume auto-play for what is now visible.
		 */
		private void doAutoPlayTrying() {
			Logger.debug(TAG, "doAutoPlayTrying");
			if (mListView != null) {
				Logger.error(TAG, "\t ok...");
				mListView.resume();
			}
		};

		/**
		 * Branches on the provider class. The event, advertisement and upload branches each end
		 * with doAutoPlayTrying, immediately or on a later handler turn.
		 */
		@Override
		public void updateView(final DataProviderBaseClass dataProvider, Object... params) {
			if (Logger.isLoggingEnabled()) {
				LoggerInfo("updateView");
			}
			if (dataProvider instanceof EventModel.EventDataProvider) {
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("EventDataProvider");
				}
				V2EventList myData = ((EventDataProvider) dataProvider).mData;
				// Playback is released before the rows are rebuilt by notifyDataSetChanged.
				MediaPlaySingleInstance.getInstance().releasePlayer();
				mAdaper.notifyDataSetChanged();
				// The has-more flag comes from the event list's isHaveNextPage, so load-more stops
				// after the last page.
				mPuller.setHasMore(myData.isHaveNextPage());
				mPuller.onRefreshComplete();
				doAutoPlayTrying();
				// show the succes tip .
				if (myData.getNewStreamCount(false) > 0) {
					EventFragment.this.showToast(String.format(EventFragment.this.getResources().getString(R.string.TKN_format_stream_news_text), myData.getNewStreamCount(true)));
				} else if (myData.getNewStreamCount(false) == 0) {
					myData.setNewStreamCountInvalid();
				}
			} else if (dataProvider instanceof EventModel.DataProviderAdv) {
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("DataProviderAdv");
				}
				mAdaper.notifyDataSetChanged();
				removeProgressBar();
				doAutoPlayTrying();
			} else if (dataProvider instanceof EventModel.UploadDataProvider) {
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("UploadDataProvider");
				}
				mAdaper.notifyDataSetChanged();
				// Two nested posts: the list scrolls to the top on the next handler turn, after
				// the adapter change, and auto-play resumes one turn after the scroll.
				getHandler().post(new Runnable() {

					@Override
					public void run() {
						mListView.setSelection(0);
						removeProgressBar();
						getHandler().post(new Runnable() {

							@Override
							public void run() {
								doAutoPlayTrying();
							}
						});
					}
				});
			}
		}

		/**
		 * The provider must be an EventDataProvider; it is cast to build the adapter over
		 * dp.mData.mList. The empty view's two shortcuts are handled by onClick, and params[0]
		 * becomes the puller's refresh listener only when it is an OnRefreshListioner.
		 */
		@Override
		public void initView(DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params) {
			EventFragment.this.resetTopBarToCurrent(getActivity());

			mUploadContainer = (CustomViewUploadContainer) getRootView().findViewById(R.id.seven_event_view_upload_container);

			mPuller = (SimplePullDownView) getRootView().findViewById(R.id.seven_event_view_puller);
			mPuller.setViewToHide();
			mListView = (CustomListViewForAutoPlaying) getRootView().findViewById(R.id.seven_event_view_listview);
			// The list is registered as the puller's scroll listener.
			mPuller.setOnScrollListener(mListView);

			View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.seven_event_empty_layout, null);
			emptyView.findViewById(R.id.seven_event_view_goto_hot_layout).setOnClickListener(this);
			emptyView.findViewById(R.id.seven_event_view_goto_addfriend_layout).setOnClickListener(this);
			mPuller.initEmptyView(emptyView);

			EventModel.EventDataProvider dp = (EventModel.EventDataProvider) dataProvider;
			mAdaper = new EventAdaper(EventFragment.this, mListView, dp.mData.mList);
			mListView.setAdapter(mAdaper);
			if (params != null && params.length > 0) {
				if (params[0] instanceof SimplePullDownView.OnRefreshListioner) {
					mPuller.setRefreshListioner((OnRefreshListioner) params[0]);
				}
			}

			// A tap opens the queue screen only when an upload task exists. The banner is hidden
			// at once, before the jump.
			mUploadContainer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mUploadPictureTransaction != null && AsynTaskManagerController.hasUploadTask()) {
						// hide the upload container immediately
						mUploadContainer.setVisiabilityGoneImmediatly();
						// enter the queue activity .
						QueueManagerActivity.jumpToThis(null, EventFragment.this);
					}
				}
			});
		}

		public CustomViewUploadContainer getViewUploadContainer() {
			return mUploadContainer;
		}

		/**
		 * Both shortcuts act only when hosted in MainActivity. The first checks getActivity, while
		 * the second checks the clicked view's context.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.seven_event_view_goto_hot_layout: {
				if (getActivity() instanceof MainActivity) {
					((MainActivity) getActivity()).getMainMiddleViewHolder().startFragment(1);
				}
			}
				break;
			case R.id.seven_event_view_goto_addfriend_layout: {
				if (v.getContext() instanceof MainActivity) {
					((MainActivity) v.getContext()).getMainMiddleViewHolder().startFragment(103);
				}
			}
				break;
			}
		}

	}

	/**
	 * Loads the advertisement items shown in the event list, holding requests back while there is
	 * no location unless a force flag is set. It watches each ad image through an ImageListener so
	 * the list redraws as images arrive. Deleted ads are recorded in SharedDatabase before they
	 * leave the provider.
	 */
	public class EventAdvTransaction extends TransactionBaseClass {

		private EventModel.DataProviderAdv mDataProvider;

		/**
		 * A copy of the fragment's holder taken in setViewHolder and nulled in clearView;
		 * updateView skips the redraw while it is null.
		 */
		private EventViewHolder mViewHolder;

		/**
		 * Created on first use in refreshAdvertisment and reused afterwards; pause and resume only
		 * set its flag.
		 */
		private AdvertismentImageListener listener = null;

		public EventAdvTransaction(Activity activity, Fragment fragment, DataHolderKeyParamsBaseClass pageData, JsonRpcModel model, DataProviderBaseClass dataProvider, Object[] params) {
			super(activity, fragment, pageData, model, dataProvider, params);
		}

		@Override
		public void clearView() {
			super.clearView();
			mViewHolder = null;
		}

		@Override
		protected void initDataContent(JsonRpcModel model, DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params) {
			super.initDataContent(model, dataProvider, pageData, params);
			mDataProvider = (EventModel.DataProviderAdv) dataProvider;
		}

		@Override
		public void doWhenDataEmpty() {

		}

		@Override
		public ViewHolderBaseClass setViewHolder(View rootView, Object... params) {
			mViewHolder = EventFragment.this.mViewHolder;
			return mViewHolder;
		}

		/**
		 * When the location check fails and params is non-null, the first two params act as force
		 * flags. No arguments returns; one argument proceeds only if it is true; two or more
		 * proceed if either of the first two is true. For example, requestData(false, true) goes
		 * through, but requestData(false, false) does not.
		 */
		@Override
		public void requestData(Object... params) {
			// if request , we need to check the location .
			if (mLocationTransaction != null && !mLocationTransaction.checkLocation() && params != null) {
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("\t no location ...");
				}
				switch (params.length) {
				case 0: {
					return;
				}
				case 1: {
					if (((Boolean) params[0])) {
					} else {
						return;
					}
				}
					break;
				default: {
					if (((Boolean) params[0]) || ((Boolean) params[1])) {
					} else {
						return;
					}
				}
					break;
				}
			}
			mDataProvider.requestData(params);
		}

		@Override
		public void updateData(Object... params) {
			mDataProvider.assembleData(params);
		}

		@Override
		public void updateView(Object... params) {
			refreshAdvertisment();
			if (mViewHolder != null) {
				mViewHolder.updateView(mDataProvider);
			}
		}

		@Override
		public void synchroniseData(Object... params) {
			if (Logger.isLoggingEnabled()) {
				LoggerInfo("synchroniseData");
			}
			// EMPTY requests with force true, so the gate lets it through. NEW re-sends the
			// delayed notice, and OLD requests without force, which the gate drops while there is
			// no location.
			switch (getTracerRobot().getDataStatus()) {
			case EMPTY: {
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("\t EMPTY");
				}
				if (Logger.isLoggingEnabled()) {
					Logger.info(TAG + getClass().getSimpleName(), "doWhenDataIsEmpty");
				}
				requestData(true);
			}
				break;
			case NEW: {
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("\t NEW");
				}
				getTracerRobot().resendDalayedNotice();
			}
				break;
			case OLD: {
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("\t OLD");
				}
				requestData(false);
			}
				break;
			}
		}

		@Override
		public void pause() {
			if (listener != null) {
				listener.onPause();
			}
		}

		@Override
		public void resume() {
			if (listener != null) {
				listener.onResume();
			}
		}

		@Override
		public void clear() {
			mDataProvider.clearData();
			if (listener != null) {
				listener.clear();
			}
		}

		/**
		 * The deletion is written to SharedDatabase at once; the provider change and redraw are
		 * posted afterwards. The player is released first because the list rows change.
		 */
		public void deleteAdv(final V2Advertisment adv, final boolean isDeleteAll) {
			if (isDeleteAll) {
				SharedDatabase.getInstance().setEventAdvRecordDeletedAllAdv();
			} else {
				SharedDatabase.getInstance().setEventAdvRecordDeletedAdv(adv);
			}
			// clear the audio player
			MediaPlaySingleInstance.getInstance().releasePlayer();
			handPost(new Runnable() {

				@Override
				public void run() {
					if (isDeleteAll) {
						mDataProvider.deleteData();
					} else {
						mDataProvider.deleteOneAdv(adv);
					}
					onDataReady(false, false);
				}

			});
		}

		/**
		 * The current listener is stopped first. Then, on the handler, its URL list is rebuilt
		 * from the provider's ads and it is registered with ImageManager; with no ads, nothing is
		 * registered again.
		 */
		private void refreshAdvertisment() {
			ImageManager.getInstance().stopImageListener(listener);

			handPost(new Runnable() {
				@Override
				public void run() {
					V2AdvertismentForStreamListDS adv = mDataProvider.mData;
					if (adv != null && adv.mList.size() > 0) {
						if (listener == null) {
							listener = new AdvertismentImageListener();
						} else {
							listener.clear();
						}
						listener.onResume();
						int len = adv.mList.size();
						for (int i = 0; i < len; i++) {
							listener.addUrl(adv.mList.get(i).getImagename());
						}
						ImageManager.setImageListener(listener);
					}
				}
			});
		}

		/**
		 * Tracks ad image URLs that have not yet loaded. On each callback, a URL equal to the
		 * reported one with status 100000 is removed and marks a refresh; any other URL already in
		 * the cache is removed, and the rest are queued again. Once the list is empty, the global
		 * image listener is cleared.
		 */
		class AdvertismentImageListener implements ImageListener {

			private ArrayList<String> urls;
			private boolean isPause = false;
			private boolean refresh;

			public AdvertismentImageListener() {
				isPause = false;
				urls = new ArrayList<String>();
			}

			public void addUrl(String url) {
				if (url == null) {
					return;
				}
				urls.add(url);
			}

			void onPause() {
				isPause = true;
			}

			void onResume() {
				isPause = false;
			}

			/**
			 * Also clears the global image listener through the static setter, whichever listener
			 * is set there now.
			 */
			void clear() {
				if (urls != null)
					urls.clear();
				ImageManager.setImageListener(null);
			}

			@Override
			public void onImageReady(String url, int status) {
				// The loop walks backwards because entries are removed during the walk.
				for (int i = urls.size() - 1; i >= 0; i--) {
					String _url = urls.get(i);
					if (_url.equals(url) && status == 100000) {
						urls.remove(_url);
						refresh = true;
					} else {
						Bitmap bm = ImageManager.getInstance().getCacheBitmap(_url);
						if (bm != null) {
							urls.remove(_url);
						} else {
							ImageManager.getInstance().addUrlToQueue(_url);
						}
					}
				}
				// refresh stays true while paused, so the skipped redraw happens at the first
				// callback after onResume.
				if (!isPause && refresh) {
					onDataReady(false, false);
					refresh = false;
				}
				if (urls.isEmpty()) {
					ImageManager.setImageListener(null);
				}
			}
		}
	}

	/**
	 * Mirrors the async upload queue in the banner. The type constants travel as params[0] and
	 * pick both the data step and the banner state. It has no holder of its own and uses the
	 * fragment's mViewHolder, so its view updates need onCreateView to have run.
	 */
	public class EventUploadPictureTransation extends TransactionBaseClass {
		/**
		 * DATAREADY_TYPE_UPLOAD_DONE and DATAREADY_TYPE_UPLOAD_SHOW_QUEUE_REMAINED come only from
		 * showQueneRemainedTask; the other types come through onDataReady from update and
		 * updateUploadStatus.
		 */
		public static final int DATAREADY_TYPE_UPLOAD_DONE = 0;
		public static final int DATAREADY_TYPE_UPLOAD_SUCCESS = 1;
		public static final int DATAREADY_TYPE_UPLOAD_FAILED = 2;
		public static final int DATAREADY_TYPE_UPLOADING = 4;
		public static final int DATAREADY_TYPE_UPLOAD_SHOW_QUEUE_REMAINED = 6;
		public static final int DATAREADY_TYPE_UPLOADING_VIDEO_PRETREATMENT = 7;//video pretreatment
		public static final int DATAREADY_TYPE_UPLOADING_VIDEO_FATAL_ERROR = 8;//video uploading fatal error
		private UploadDataProvider mDataProvider;

		public EventUploadPictureTransation(Activity activity, Fragment fragment, DataHolderKeyParamsBaseClass pageData, JsonRpcModel model,
				DataProviderBaseClass dataProvider, Object... params) {
			super(activity, fragment, pageData, model, dataProvider, params);
		}

		@Override
		protected void initDataContent(JsonRpcModel model, DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params) {
			super.initDataContent(model, dataProvider, pageData, params);
			mDataProvider = (UploadDataProvider) dataProvider;
			// Initialises the task controller's mapping with the logged-in user's id before any
			// queue lookup made by this transaction.
			AsynTaskManagerController.initMapping(LoginModel.getInstance().getUserID());
		}

		/**
		 * Overrides the base so both steps run on the handler. isSetDataStatusToOld is not read
		 * here; update marks the tracer old itself after each upload state.
		 */
		@Override
		public void onDataReady(final boolean isUpdateData, final boolean isSetDataStatusToOld, final Object... params) {
			if (Logger.isLoggingEnabled()) {
				LoggerInfo("onDataReady");
			}
			handPost(new Runnable() {
				@Override
				public void run() {
					if (isUpdateData) {
						updateData(params);
					}
					updateView(params);
				}
			});
		}

		@Override
		public void updateData(Object... params) {
			if (Logger.isLoggingEnabled()) {
				LoggerInfo("updateData");
			}
			// params[0] must be an Integer. DATAREADY_TYPE_UPLOAD_SUCCESS is the only type that
			// reassembles provider data.
			int type = ((Integer) params[0]).intValue();
			switch (type) {
			case DATAREADY_TYPE_UPLOAD_SUCCESS: {
				mDataProvider.assembleData();
			}
				break;
			}
		}

		@Override
		public void updateView(Object... params) {
			if (Logger.isLoggingEnabled()) {
				LoggerInfo("updateView");
			}
			// tmpBitmap is the provider's current thumbnail; the queue-remained case shows the
			// first dead task's thumbnail instead. Failure, success and fatal error also call
			// updateUploadStatus, which can replace the banner with the state of the queue's next
			// entry.
			int type = ((Integer) params[0]).intValue();
			Bitmap tmpBitmap = mDataProvider.getThumbnail();
			switch (type) {
			case DATAREADY_TYPE_UPLOAD_DONE: {
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("\t DATAREADY_TYPE_UPLOAD_DONE");
				}
				mViewHolder.getViewUploadContainer().setVisiability(tmpBitmap, View.GONE);
			}
				break;
			case DATAREADY_TYPE_UPLOAD_FAILED: {
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("\t DATAREADY_TYPE_UPLOAD_FAILED");
				}
				mViewHolder.getViewUploadContainer().setVisiability(tmpBitmap, View.VISIBLE);
				mViewHolder.getViewUploadContainer().setToUploadFailed();
				updateUploadStatus();
			}
				break;
			case DATAREADY_TYPE_UPLOAD_SUCCESS: {
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("\t DATAREADY_TYPE_UPLOAD_SUCCESS");
				}
				mViewHolder.getViewUploadContainer().setVisiability(tmpBitmap, View.VISIBLE);
				mViewHolder.getViewUploadContainer().setToUploadSuccess();
				updateUploadStatus();
				// One second later, the holder is updated with this transaction's
				// UploadDataProvider, whose branch scrolls the list to the top and resumes
				// auto-play. The null checks cover a view destroyed within that second.
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mViewHolder != null && mEventTransaction != null) {
							mViewHolder.updateView(getDataProvider());
						}
					}
				}, 1 * 1000);
			}
				break;
			case DATAREADY_TYPE_UPLOADING: {
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("\t DATAREADY_TYPE_READY_UPLOAD");
				}
				mViewHolder.getViewUploadContainer().setVisiability(tmpBitmap, View.VISIBLE);
				mViewHolder.getViewUploadContainer().setToUploading();
			}
				break;
			case DATAREADY_TYPE_UPLOAD_SHOW_QUEUE_REMAINED: {
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("\t DATAREADY_TYPE_UPLOAD_QUEUE_NOT_EMPTY");
				}
				mViewHolder.getViewUploadContainer().setVisiability(AsynTaskManagerController.getFirstDeadTaskThumb(), View.VISIBLE);
				mViewHolder.getViewUploadContainer().setToUploadFailed();
			}
				break;
			case DATAREADY_TYPE_UPLOADING_VIDEO_FATAL_ERROR:{
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("\t DATAREADY_TYPE_UPLOADING_VIDEO_FATAL_ERROR");
				}
				mViewHolder.getViewUploadContainer().setVisiability(tmpBitmap, View.VISIBLE);
				mViewHolder.getViewUploadContainer().setToUploadInternalFailed();
				updateUploadStatus();
			}break;
			case DATAREADY_TYPE_UPLOADING_VIDEO_PRETREATMENT:{
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("\t DATAREADY_TYPE_UPLOAD_VIDEO_PRETREATMENT");
				}
				mViewHolder.getViewUploadContainer().setVisiability(tmpBitmap, View.VISIBLE);
				mViewHolder.getViewUploadContainer().setToVideoPretreating();
			}break;
			}
		}

		/**
		 * Used when the queue has no first entry. A remaining image task shows the failed banner
		 * with its thumbnail; otherwise the banner is hidden. It calls updateView directly,
		 * without a post.
		 */
		private void showQueneRemainedTask() {
			LoggerInfo("showQueneRemainedTask");
			if (AsynTaskManagerController.hasUploadImage()) {
				LoggerInfo("\t has failed uploading");
				updateView(DATAREADY_TYPE_UPLOAD_SHOW_QUEUE_REMAINED);
			} else {
				LoggerInfo("\t nothing to upload");
				updateView(DATAREADY_TYPE_UPLOAD_DONE);
			}
		}

		/**
		 * Only NEW gets extra handling: it re-sends the delayed notice. Every status then falls
		 * through to updateUploadStatus, so the banner is rebuilt from the queue on each resume.
		 */
		@Override
		public void synchroniseData(Object... params) {
			LoggerInfo("synchroniseData");
			LoggerDebug("\t getTracerRobot().getDataStatus().toString() --> " + getTracerRobot().getDataStatus().toString());
			switch (getTracerRobot().getDataStatus()) {
			case NEW: {
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("NEW");
				}
				getTracerRobot().resendDalayedNotice();

			}
				break;
			}
			LoggerInfo("default");
			updateUploadStatus();
		};

		/**
		 * Reads the queue's first entry as a map whose STATUS string picks the banner. STANDBY,
		 * RUNNING and RESTART show uploading, PRETREATMENT shows video pretreatment, and START
		 * shows pretreatment for VIDEO media and uploading otherwise. A missing or unknown media
		 * type lands in the catch and shows pretreatment; other statuses change nothing.
		 */
		private void updateUploadStatus() {
			LoggerDebug("updateUploadStatus");
			Map<String, Object> result = AsynTaskManagerController.getFirst();
			if (result != null) {
				LoggerInfo("\t has uploading task , need update uploading status ...");
				STATUS status = STATUS.valueOf((String) result.get(DATA_MAP.STATUS.name()));
				LoggerDebug("\t status --> " + status.toString());
				switch (status) {
				case STANDBY:
				case RUNNING:
				case RESTART:
					onDataReady(false, false, EventUploadPictureTransation.DATAREADY_TYPE_UPLOADING);
					break;
				case PRETREATMENT:
					//显示视频压缩进行时
					onDataReady(false, false, EventUploadPictureTransation.DATAREADY_TYPE_UPLOADING_VIDEO_PRETREATMENT);
					break;
				case START:{
					try {
						String type = (String) result.get(DATA_MAP.MEDIA_TYPE.name());
						MEDIA_TYPE mediaType = MEDIA_TYPE.valueOf(type);
						boolean isDead = mediaType == MEDIA_TYPE.VIDEO;
						if (isDead) {
							//视频压缩进行时
							onDataReady(false, false, EventUploadPictureTransation.DATAREADY_TYPE_UPLOADING_VIDEO_PRETREATMENT);
						} else {
							onDataReady(false, false, EventUploadPictureTransation.DATAREADY_TYPE_UPLOADING);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Logger.error(TAG, "\t ERROR MEDIA TYPE !!!");
						onDataReady(false, false, EventUploadPictureTransation.DATAREADY_TYPE_UPLOADING_VIDEO_PRETREATMENT);
					}
				}
				}

			} else {
				LoggerInfo("\t no uploading task , show the dead task");
				showQueneRemainedTask();
			}
		};

		@Override
		public void clear() {
			mDataProvider.clearData();
		}

		@Override
		public void doWhenDataEmpty() {

		}

		@Override
		public ViewHolderBaseClass setViewHolder(View rootView, Object... params) {
			return mViewHolder;
		}
	}

	/**
	 * Owns the stream list and acts as the holder's refresh listener: onRefresh and onLoadMore
	 * request with true and false as the first argument. Local edits such as deleted streams,
	 * deleted comments and new comments are applied on the handler and redrawn with
	 * onDataReady(false, false, false).
	 */
	public class EventTransaction extends TransactionBaseClass implements OnRefreshListioner {
		public EventDataProvider mDataProvider;

		public EventTransaction(Activity activity, Fragment fragment, DataHolderKeyParamsBaseClass pageData, JsonRpcModel model, DataProviderBaseClass dataProvider, Object... params) {
			super(activity, fragment, pageData, model, dataProvider, params);
		}

		@Override
		protected void initDataContent(JsonRpcModel model, DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params) {
			super.initDataContent(model, dataProvider, pageData, params);
			mDataProvider = (EventDataProvider) getDataProvider();
		}

		@Override
		public void showProgressBar() {
			super.showProgressBar();
			EventFragment.this.showRefreshProgresBar();
		};

		@Override
		public void removeProgressBar(boolean isSetDataStatusToOld) {
			super.removeProgressBar(isSetDataStatusToOld);
			EventFragment.this.removeRefreshProgresBar();
		}

		@Override
		public void synchroniseData(Object... params) {
			// EMPTY requests with (true, true), and OLD redraws the data already held; both then
			// let configureHasNew force at most one refresh per created view. NEW re-sends the
			// delayed notice, and OPERATING only shows the progress bar.
			switch (getTracerRobot().getDataStatus()) {
			case EMPTY: {
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("EMPTY");
				}
				requestData(true, true);
				configureHasNew();
			}
				break;
			case NEW: {
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("NEW");
				}
				getTracerRobot().resendDalayedNotice();
			}
				break;
			case OLD: {
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("OLD");
				}
				onDataReady(false, false, false);
				// refresh the event page if it has new streams
				// or a force refresh is set .
				configureHasNew();
			}
				break;
			case OPERATING: {
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("OPERATING");
				}
				showProgressBar();
			}
			}
		}

		/**
		 * if the event list has new streams , we need to refresh it
		 */
		private void configureHasNew() {
			Logger.debug(TAG, "configureHasNew -> " + bIsFirst);
			if (bIsFirst) {
				bIsFirst = false;
				// if the is forcereresh is set , do the force refresh
				// if there has other available new streams
				if (isForceRefresh(true) || ApplicationData.getAppData().hasNewEvents()) {
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							doForceRefresh();
						}
					});
				}
			}
		}

		/**
		 * The change is applied on the handler, and only when the provider still holds data.
		 */
		public void deleteStream(final V2StreamItemDS stream) {
			handPost(new Runnable() {
				@Override
				public void run() {

					if (mDataProvider != null && mDataProvider.mData != null) {
						mDataProvider.mData.deleteStream(stream);
						onDataReady(false, false, false);
					}
				}
			});
		}

		/**
		 * The player is released before the comment is removed, because the row it may belong to
		 * is rebuilt.
		 */
		public void deleteComment(final V2StreamItemDS stream, final V2Comment comment) {
			handPost(new Runnable() {
				@Override
				public void run() {
					if (stream != null && comment != null) {
						MediaPlaySingleInstance.getInstance().releasePlayer();
						stream.deleteComment(comment);
						onDataReady(false, false, false);
					}
				}
			});
		}

		public void updateStreamCommentList(final String placeId, final V2CommmentList commentList) {
			handPost(new Runnable() {
				@Override
				public void run() {
					if (mDataProvider != null && mDataProvider.mData != null) {
						mDataProvider.mData.updateStreamCommentList(placeId, commentList);
						onDataReady(false, false, false);
					}
				}
			});
		}

		/**
		 * Both overloads redraw from the edited cache without a new request; this one also ignores
		 * an empty placeId or a null comment.
		 */
		public void updateStreamCommentList(final String placeId, final V2Comment myComment) {
			handPost(new Runnable() {
				@Override
				public void run() {
					if (mDataProvider != null && mDataProvider.mData != null && !TextUtils.isEmpty(placeId) && myComment != null) {
						mDataProvider.mData.updateStreamCommentList(placeId, myComment);
						onDataReady(false, false, false);
					}
				}
			});
		}

		/**
		 * Scrolls to the top and shows the puller's progress before requesting a fresh first page.
		 * Exceptions from the view step are caught, so onRefresh still runs.
		 */
		public void doForceRefresh() {
			if (mViewHolder != null) {
				try {
					mViewHolder.mListView.setSelection(0);
					mViewHolder.showProgressBar();
				} catch (Exception e) {
				}
			}
			onRefresh();
		}

		@Override
		public void onRefresh() {
			requestData(true, false);
		}

		@Override
		public void onLoadMore() {
			requestData(false, false);
		}

		@Override
		public void doWhenDataEmpty() {

		}

		@Override
		public ViewHolderBaseClass setViewHolder(View rootView, Object... params) {
			// Stores the new holder in the fragment's field, where the other two transactions read
			// it, and passes this transaction as the refresh listener.
			return mViewHolder = new EventViewHolder(rootView, EventFragment.this, getDataProvider(), null, this);
		}

		@Override
		public void clear() {
			// pause runs first, so voice media is released before the provider's data is dropped.
			if (getDataProvider() != null) {
				pause();
				getDataProvider().clearData();
			}
		}

		@Override
		public void pause() {
			// Every link is null-checked because the holder is nulled in onDestroyView while this
			// transaction lives on.
			if (mViewHolder != null && mViewHolder.mAdaper != null && mViewHolder.mAdaper.mVoiceDownloadHelper != null) {
				mViewHolder.mAdaper.mVoiceDownloadHelper.setViewSleepModel(true);
				mViewHolder.mAdaper.mVoiceDownloadHelper.releaseMedia();
			}

		}

		/**
		 * Needs a live holder with an adapter and a voice helper, since this method does not
		 * null-check them as pause does. It takes the helper out of sleep mode.
		 */
		@Override
		public void resume() {
			super.resume();
			mViewHolder.mAdaper.mVoiceDownloadHelper.setViewSleepModel(false);
		}
	}

}
