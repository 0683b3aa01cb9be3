/*
 * Shows a paged list of third-party comments (the "sina" or "qq" type) for one place, and lets the
 * user reply to a comment by text or by voice. Loading runs through `doGetData` to the
 * `CommentModel`. The model calls back into `update`, and `onDataReady` then posts
 * `mUpdateLayoutRunnable` to refresh the adapter and the pull-down state. Posting runs through
 * `sendMsg` or the record button to `doPostComment` on the `PlaceModel`, and a success triggers a
 * reload. Voice uploads report back through `AsynTaskManagerController`. The reply target
 * (`sCommentId`, `sWeiboId`, `sReplyUserName`, `iReplyPosition`) is shared state, set by
 * `tryToReplySinaComment` and read by `doPostComment` and by the rebind retry in
 * `onActivityResult`.
 */
package com.zalrano.view.pictures.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.activity.view.EmotionComponent;
import com.zalrano.library.MessageType;
import com.zalrano.library.ThirdSNS;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.library.standard.V2ThirdPartComment;
import com.zalrano.model.pictures.comment.CommentModel;
import com.zalrano.oldmodel.JsonRpcModel.JsonRpcState;
import com.zalrano.oldmodel.PlaceModel;
import com.zalrano.queue.AsynTaskManagerController;
import com.zalrano.queue.AsynTaskThreadObserverable;
import com.zalrano.queue.NotifyModel;
import com.zalrano.queue.STATUS;
import com.zalrano.queue.TYPE;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.SimplePullDownView;
import com.zalrano.util.download.MediaDownloadManager;
import com.zalrano.util.download.SaveFileManager;
import com.zalrano.util.download.VoiceDownLoadType;
import com.zalrano.util.download.VoiceDownloadData;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.view.XSlideGestureDetector;
import com.zalrano.view.login.SSOSinaLoginActivity;
import com.zalrano.view.message.MessageListAdapter;
import com.zalrano.view.search.people.AtFollowsActivity;
import com.zalrano.voice.RecordButton;

import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers as an `Observer` of the comment model, the place model, the async task controller and
 * the media download manager, and tells them apart in `update` by the observable's type.
 */
public class SinaCommentsList extends ZalraNoActivity implements Observer {
	
	private final Logger logger = Logger.getLogger(SinaCommentsList.class);
	/**
	 * Static, so every instance of this activity uses the same `Handler`, created lazily by
	 * `initHandler` and cleared by `releaseHandler`.
	 */
	private static Handler mHandler;
	/**
	 * Page size. It is sent as a string with each list request and parsed back to an int when
	 * `onLoadMore` advances `offset`.
	 */
	private static final String num = "10";
	/**
	 * Passed to `mRecordButton.setRecordMaxTime` in `initViews` as the recording limit.
	 */
	private int MAX_COMMENT_TIME = 30;
	private SimplePullDownView mPuller;
	private String sWeiboId;
	/**
	 * Position stored with the current reply target. A list click passes -1 and the "ERPLY" entry
	 * passes 0; `cancelReplySinaComment` resets it to 0.
	 */
	private int iReplyPosition=0;
	/**
	 * Start index for the next list request. It is reset to 0 by a refresh and grows by 10 per
	 * load-more, so after two load-mores the request asks for offset "20".
	 */
	private int offset = 0;
	private ListView mList;
	private CommentModel mCommentModel;
	private MessageListAdapter mAdapter;
	private PlaceModel mPlaceModel;
	
	public static final String THIRD_COMMENT_SINA = "sina";
	public static final String THIRD_COMMENT_TENCENT = "qq";
	
	/**
	 * Whether the latest load replaces the list from the top (true) or appends a page (false).
	 * Both the update runnable and `onComplete` read it to scroll back to position 0.
	 */
	private boolean refresh = false;
	
	/**
	 * Cursor position that `mTextWatcher` restores when an edit pushes the text over `LENGTH`. It
	 * is only updated while the text is still within the limit.
	 */
	private int indexCursor = 0;
	
	/**
	 * Runs on the handler after a successful fetch. It hands the refresh flag to the model,
	 * redraws the adapter, sets whether the puller may load more from `getHavenextpage(true)`, and
	 * ends the loading indicators.
	 */
	private Runnable mUpdateLayoutRunnable = new Runnable() {

		@Override
		public void run() {
			mCommentModel.doUpdateSinaComments(refresh);
			mAdapter.notifyDataSetChanged();
			if (refresh) {
				mList.setSelection(0);
			}

			mPuller.setHasMore(mCommentModel.getHavenextpage(true));

			onComplete();
		}
	};
	
	/**
	 * Delayed reload used by `doGetDataForReply` for the "qq" type. Keeping it as a field lets it
	 * be removed before being posted again.
	 */
	private Runnable mGetDataForReplyRunnable = new Runnable() {

		@Override
		public void run() {
			doGetData(true);
		}
	};
	
	/**
	 * Builds the adapter over the model's comment list, so `CommentModel` must already exist;
	 * `onCreate` therefore calls this after `initInstance`.
	 */
	private void initList() {
		
		logger.debug("initList()");	
		
		mAdapter = new MessageListAdapter(MessageType.COMMENT_LIST_SINA, null,mList, mCommentModel.getCommentSinaList());
		mAdapter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only views tagged with a `V2ThirdPartComment` open a reply, and a reply started
				// this way always uses position -1.
				if(v.getTag() instanceof V2ThirdPartComment){
					V2ThirdPartComment pc = (V2ThirdPartComment)v.getTag();
					tryToReplySinaComment(pc.sThirdUserName, pc.sCommentId, pc.sLinkId, -1);
				}
			}
		});
	}
	
	/**
	 * Public entry point for starting a reply from a comment object; a null comment does nothing.
	 */
	public void tryToReplySinaComment(V2ThirdPartComment pc){
		if(pc != null){
			tryToReplySinaComment(pc.sThirdUserName, pc.sCommentId, pc.sLinkId, -1);
		}
	}
	
	private String sThirdPartyType;
	
	/**
	 * Opens the login screen for binding. `onActivityResult` catches `REQUEST_BIND_SINA` and
	 * retries the stored reply if the result is OK.
	 */
	private void gotoBindSina(){
		Intent intent = new Intent(this, SSOSinaLoginActivity.class);
		intent.putExtra("ATTENTION_CMD", 2);
		intent.putExtra("BIND_EN_NAME", ThirdSNS.sina2.getNameEN());
		startActivityForResult(intent, SSOSinaLoginActivity.REQUEST_BIND_SINA);
	}
	
	/**
	 * Restores state from `savedInstanceState` when present, otherwise from the intent extras, so
	 * the intent must carry extras or `bundle` is null. The keys match those written by
	 * `onSaveInstanceState` and `jumpToThis`.
	 */
	private void initInstance(Bundle savedInstanceState) {
		
		mCommentModel = new CommentModel();
		mPlaceModel = new PlaceModel();
		Bundle bundle;
		if (savedInstanceState != null) {
			bundle = savedInstanceState;
		}else {
			bundle = getIntent().getExtras();
		}
		sLastPageStreamId = bundle.getString("STREAMID");
		sLastPagePlaceId = bundle.getString("TIPID");
		sLastPageType = bundle.getString("TYPE");
		sLastPageOldContent=bundle.getString("OLD_CONTENT");
		sThirdPartyType = bundle.getString("THIRD_PARTY_TYPE");
		// A "JSON" value that fails to parse leaves this null, which makes `onCreate` fetch from
		// the server instead.
		jLastPageJsonObject = null;
		if (bundle.containsKey("JSON")) {
			try {
				jLastPageJsonObject = new JSONObject(bundle.getString("JSON"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Type "ERPLY" opens the reply box right away with position 0. This touches views, which
		// is why `initViews` must run before this method.
		if (sLastPageType != null && sLastPageType.compareTo("ERPLY") == 0) {
			sLastPageUserName = bundle.getString("USER_NAME");
			sLastPageUserId = bundle.getString("USER_ID");	
			sLastPageCommentId = bundle.getString("COMMENT_ID");
			sLastPageWeiboId = bundle.getString("WEIBO_ID");
			tryToReplySinaComment(sLastPageUserName, sLastPageCommentId, sLastPageWeiboId, 0);
		}
	}
	
	
	/**
	 * Removing before posting keeps at most one update runnable queued, even if several success
	 * callbacks arrive close together.
	 */
	private void onDataReady() {
		handRemoveCallbacks(mUpdateLayoutRunnable);
		handPost(mUpdateLayoutRunnable);
	}
	
	private String sLastPageStreamId;
	private String sLastPagePlaceId;
	private String sLastPageType;
	private String sLastPageUserName;
	private String sLastPageUserId;
	private String sLastPageCommentId;
	private String sLastPageWeiboId;
	private JSONObject jLastPageJsonObject;
	private String sLastPageOldContent;
	
	
	/**
	 * Order matters here: views first, then state (the "ERPLY" path needs views), then the list
	 * (it needs the model), then the title (it needs `sThirdPartyType`).
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.debug("onCreate()");	
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.seven_edit_post_comment_list_view);		
		initViews();
		initInstance(savedInstanceState);
		initList();
		setButtons();
		// Model and task observers span onCreate to onDestroy, so a result that arrives while
		// paused still ends the post.
		mCommentModel.addObserver(this);
		mPlaceModel.addObserver(this);
		AsynTaskManagerController.registerObserver(this);
		// Data passed in as JSON is shown directly as a refresh, without a network call. Otherwise
		// the first page is requested.
		if(jLastPageJsonObject!=null){
			mCommentModel.refreshJsondata(jLastPageJsonObject);
			refresh = true;
			onDataReady();
		}else{
			doGetData(true);
		}
		MediaDownloadManager.instance().addObserver(this);
	}

	/**
	 * Writes back every key that `initInstance` reads. "JSON" is written only when present, which
	 * matches the `containsKey` check on restore.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		logger.debug("onSaveInstanceState()");	
		super.onSaveInstanceState(outState);
		outState.putString("STREAMID", sLastPageStreamId);
		outState.putString("TIPID", sLastPagePlaceId);
		outState.putString("TYPE", sLastPageType);
		outState.putString("USER_NAME", sLastPageUserName);
		outState.putString("USER_ID", sLastPageUserId);
		outState.putString("COMMENT_ID", sLastPageCommentId);
		outState.putString("WEIBO_ID", sLastPageWeiboId);
		outState.putString("OLD_CONTENT", sLastPageOldContent);
		outState.putString("THIRD_PARTY_TYPE", sThirdPartyType);
		if (jLastPageJsonObject != null) {
			outState.putString("JSON", jLastPageJsonObject.toString());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		logger.debug("onActivityResult()\t--  requestCode:"+requestCode + " | resultCode:"+resultCode);	
		// 10001 is the text "@" picker and `REQUEST_ATPEOPLE_VOICE` is the voice one. Both insert
		// "@name " at the cursor of the same edit text.
		if (requestCode == 10001) {
			if (resultCode == Activity.RESULT_OK) {
				String name = data.getStringExtra("ATPEOPLE_SELECT");
				Editable ea = mEditText.getEditableText();
				ea.insert(mEditText.getSelectionStart(), "@" + name + " ");
			}
		} else if (requestCode == REQUEST_ATPEOPLE_VOICE) {
			if (resultCode == Activity.RESULT_OK) {
				String name = data.getStringExtra("ATPEOPLE_SELECT");
				Editable ea = mEditText.getEditableText();
				ea.insert(mEditText.getSelectionStart(), "@" + name + " ");
			}
		} else if (requestCode == SSOSinaLoginActivity.REQUEST_BIND_SINA || requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				tryToReplySinaComment(sReplyUserName, sCommentId, sWeiboId, iReplyPosition);
			} else {
				showToast("关联失败");
				cancelReplySinaComment();
			}
		}
	}

	@Override
	protected void onStart() {
		logger.debug("onStart()");	
		super.onStart();
	}

	@Override
	protected void onResume() {
		logger.debug("onResume()");	
		super.onResume();
	}

	/**
	 * Hides the input and stops any recording in progress, so recording does not continue while
	 * the screen is paused.
	 */
	@Override
	protected void onPause() {
		logger.debug("onPause()");	
		super.onPause();
		hideKeyBoard();
		mRecordButton.stopRecording();
	}

	/**
	 * Undoes each observer registration made in `onCreate` and releases the recorder. It also
	 * clears the model's properties.
	 */
	@Override
	protected void onDestroy() {
		logger.debug("onDestroy()");	
		super.onDestroy();
		mRecordButton.releaseMediaResources();
		mCommentModel.deleteObserver(this);
		mPlaceModel.deleteObserver(this);
		AsynTaskManagerController.unregisterObserver(this);
		mCommentModel.clearProperties();
		jLastPageJsonObject = null;
		MediaDownloadManager.instance().deleteObserver(this);
	}

	/**
	 * Back first closes an open emotion board and consumes the key. Only when no board was open
	 * does it fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		logger.debug("onKeyDown()\t-- keyCode:"+keyCode);	
		if (keyCode == KeyEvent.KEYCODE_BACK && tryToHideEmotionBoard()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A horizontal swipe ends the screen through `onFinish`, so it returns the same result as the
	 * back action in the bar.
	 */
	@Override
	protected void enableXSlideGestureDetector() {		
		logger.debug("enableXSlideGestureDetector()");	
		super.enableXSlideGestureDetector();
		enableXSlideGestureDetector(new XSlideGestureDetector.SwipeTriggeredListener() {

			@Override
			public void onXSwiped() {			
				onFinish();
			}
		});
	}
	
	@Override
	public void showRefreshProgresBar() {
		super.showRefreshProgresBar();
	}

	private void initViews() {
		mPuller = (SimplePullDownView) findViewById(R.id.edit_post_comment_list_puller);
		mList = (ListView) findViewById(R.id.edit_post_comment_list_listview);
		
		mPuller.setRefreshListioner(new SimplePullDownView.OnRefreshListioner() {

			@Override
			public void onRefresh() {
				doGetData(true);
			}

			@Override
			public void onLoadMore() {
				// Load-more advances the offset by one page before requesting, so it appends rows
				// after those already loaded.
				offset = offset + Integer.parseInt(num);
				doGetData(false);
			}
		});
		
		/**
		 * 处理底部输入框逻辑
		 */
		// dim蒙板
		mDimLayout = (RelativeLayout) findViewById(R.id.edit_post_comment_list_dim_layout);
		
		// 输入组件
		mInputBoardLayout = findViewById(R.id.edit_post_comment_list_input_total_layout);
		mEntranceVoiceLayout = (RelativeLayout) findViewById(R.id.edit_post_comment_list_input_voice_layout);
		mRecordButton = (RecordButton) findViewById(R.id.edit_post_comment_list_input_record_button);
		mRecordImage = (ImageView) findViewById(R.id.edit_post_comment_list_input_record_icon_imageview);
		mRecordText = (TextView) findViewById(R.id.edit_post_comment_list_input_record_icon_textview);
		
		// 录音组件
		mRecordButton.setRecordMaxTime(MAX_COMMENT_TIME);
		mRecordButton.setRecordingFrameUpdateListener(new RecordButton.IOnRecordingFrameUpdateListener() {
			
			@Override
			public void onVioceAmplitudeChanged(int iLevel) {
				setAmplitudeLevel(iLevel);
			}
			
			@Override
			public void onRecordTimeChanged(int restTimes) {
				mRecordingTimeText.setText(String.format(
						getResources().getString(R.string.TKN_voice_format_recoring_time),
						restTimes));
			}
			
			@Override
			public void onRecordFrameStart() {
			}
			
			@Override
			public void onRecordFrameFinish(int recordNum, boolean isStop) {
				mRecordingTimeText.setText("");
			}
		});
		
		// 录音按钮状态监听
		mRecordButton.setOnRecordActionChangedListener(new RecordButton.IOnRecordActionStatusChangedListener() {
			
			@Override
			public void onRecording(RecordButton ownedRecordButton) {
				// 正在录音状态
				setRecordButtonToRecordModel(true);
			}
			
			@Override
			public void onRecordFished(RecordButton ownedRecordButton) {
				// 录音结束状态
				setRecordButtonToRecordModel(false);
				// Recordings reported at 1000 or less by `getRecordTime(true)` are rejected with a
				// toast. Longer ones are posted with empty text.
				if (ownedRecordButton.getRecordTime(true) <= 1000) {
					showToast(R.string.TKN_voice_record_time_too_short);
				} else {
					doPostComment("", ownedRecordButton.getRecordingTime());
				}
			}
			
			@Override
			public void onIdle(RecordButton ownedRecordButton) {
				// 录音按钮初始化状态
			}
			
			@Override
			public void onError(RecordButton ownedRecordButton) {
				// 录音错误状态
				setRecordButtonToRecordModel(false);
				mRecordingTimeText.setText("");
			}
		});
		mAtButtonVoice = (Button) findViewById(R.id.edit_post_comment_list_voice_input_at_button);
		mAtButtonVoice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doAtPeopleList(REQUEST_ATPEOPLE_VOICE);
			}
		});
		
		mEntranceNormalboardLayout = (RelativeLayout) findViewById(R.id.edit_post_comment_list_input_normalbord_layout);
		// This id is the same one `mEntranceControlButton` uses below, so both fields refer to one
		// button. `setUserInputModel` later changes its background and visibility.
		mAtSomeoneButton = (Button) findViewById(R.id.edit_post_comment_list_input_command_button);
		mAtSomeoneButton.setBackgroundResource(R.drawable.seven_input_at_btn_selector);
		mAtSomeoneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doAtPeopleList(10001);
			}
		});
		
		mSendButton = (Button) findViewById(R.id.edit_post_comment_list_input_normalboard_send_button);
		mEditText = (EditText) findViewById(R.id.edit_post_comment_list_input_normalboard_editext);
		mEditText.addTextChangedListener(mTextWatcher);
		mSendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendMsg();
			}
		});
		
		// 回复comment时
		mAtSomeoneDetailLayout = (RelativeLayout) findViewById(R.id.edit_post_comment_list_at_someone_layout);
		mAtSomeOneDetailTextView = (TextView) findViewById(R.id.edit_post_comment_list_at_someone_name_textview);
		mAtSomeOneCancelButton = (ImageView) findViewById(R.id.edit_post_comment_list_at_someone_cancel_button);
		mAtSomeOneCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelReplySinaComment();
			}
		});
		
		// 录音时的音量显示区域
		mAmplitudeLevelViews = new View[]{
				findViewById(R.id.edit_post_comment_list_mic_amplitude_level_one_imageview),
				findViewById(R.id.edit_post_comment_list_mic_amplitude_level_two_imageview),
				findViewById(R.id.edit_post_comment_list_mic_amplitude_level_three_imageview),
				findViewById(R.id.edit_post_comment_list_mic_amplitude_level_four_imageview),
				findViewById(R.id.edit_post_comment_list_mic_amplitude_level_five_imageview),
				findViewById(R.id.edit_post_comment_list_mic_amplitude_level_six_imageview),
				findViewById(R.id.edit_post_comment_list_mic_amplitude_level_seven_imageview),
				findViewById(R.id.edit_post_comment_list_mic_amplitude_level_eight_imageview),
				findViewById(R.id.edit_post_comment_list_mic_amplitude_level_nine_imageview)};
		mRecordingTimeText = (TextView) findViewById(R.id.edit_post_comment_list_recroding_time_textview);
		mEntranceControlButton = (Button) findViewById(R.id.edit_post_comment_list_input_command_button);
		// Hides the separate "@" word button in this layout.
		findViewById(R.id.edit_post_comment_list_at_word_btn).setVisibility(View.GONE);
		mEmotionNormalKeyboardSwitcher = (Button) findViewById(R.id.edit_post_comment_list_call_emotion_btn);
		mEmotionComponent = (EmotionComponent) findViewById(R.id.edit_post_comment_list_emotion_component);
		// The emotion board's submit goes through the same `sendMsg` as the send button, and its
		// edit text is looked up by the same id as `mEditText`.
		mEmotionComponent.activateEmotion(new EmotionComponent.EmotionComponentCallBacks() {
			
			@Override
			public View.OnClickListener getSubmitListener() {
				return new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						sendMsg();
					}
				};
			}
			
			@Override
			public EditText getEidtText() {
				return (EditText)SinaCommentsList.this.findViewById(R.id.edit_post_comment_list_input_normalboard_editext);
			}
		});
		mEmotionComponent.onekeyAuthoriseVisiabilityControl(mEmotionNormalKeyboardSwitcher, new EmotionComponent.InputChangerCallBacks() {
			
			@Override
			public void afterSetToNormalKeyBoard(View tagetView) {
				tagetView.setBackgroundResource(R.drawable.seven_input_call_emotion_selector);
			}
			
			@Override
			public void afterSetToInitModel(View tagetView) {
				tagetView.setBackgroundResource(R.drawable.seven_input_call_emotion_selector);
			}
			
			@Override
			public void afterSetToEmotionBoard(View tagetView) {
				tagetView.setBackgroundResource(R.drawable.seven_input_call_keyboard_selector);
			}
		});
		// Starts in the emotion-simple mode: text board shown and voice entrance hidden.
		setUserInputModel(INPUT_MODEL_NORMAL_BOARD_EMOTION_SIMPLE);
		
		// The input board stays hidden until a reply target is chosen.
		setInputBoardVisiability(false);
	}
	
	/**
	 * `getEditTextValue` returns null for empty or blank input and has already shown a toast, so
	 * nothing is posted then.
	 */
	private void sendMsg(){
		String words = getEditTextValue();
		if (words != null) {
			doPostComment(words, -1);
		}
	}
	
	/**
	 * Returns true only when it actually hid a visible board; `onKeyDown` uses this to decide
	 * whether to consume back.
	 */
	private boolean tryToHideEmotionBoard() {
		boolean result = false;
		if (mEmotionComponent != null && mEmotionComponent.isEmotionBoardVisiable()) {
			mEmotionComponent.hideEmotionBoard();
			result = true;
		}
		return result;
	}
	
	/**
	 * Title by type: "qq" gives the Tencent title, "sina" the Sina title, and anything else,
	 * including null, the generic one.
	 */
	private void setButtons() {
		setTopBar();
		if(THIRD_COMMENT_TENCENT.equals(sThirdPartyType)){
			setTitle(R.string.TKN_text_tecent_comment_ist);
		}else if(THIRD_COMMENT_SINA.equals(sThirdPartyType)){
			setTitle(R.string.TKN_text_sina_comment_ist);
		}else{
			setTitle(R.string.TKN_text_weibo_comment_ist);
		}
		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
			
			@Override
			public void performAction(View arg0) {
				onFinish();
			}
		});
	}
	
	
	private RelativeLayout mDimLayout;
	
	private View mInputBoardLayout;
	
	private RelativeLayout mEntranceNormalboardLayout;
	private RelativeLayout mEntranceVoiceLayout;
	private ImageView mRecordImage;
	private TextView mRecordText;
	private RecordButton mRecordButton;
	private Button mAtButtonVoice;
	
	private Button mAtSomeoneButton;
	private Button mSendButton;
	
	private EditText mEditText;
	private RelativeLayout mAtSomeoneDetailLayout;
	private TextView mAtSomeOneDetailTextView;
	private ImageView mAtSomeOneCancelButton;
	private View[] mAmplitudeLevelViews;
	private TextView mRecordingTimeText;
	private Button mEmotionNormalKeyboardSwitcher;
	private Button mEntranceControlButton;
	
	private EmotionComponent mEmotionComponent;
	
	/**
	 * 切换评论框显隐
	 */
	private void setInputBoardVisiability(boolean bShow){
		if(bShow){
			mInputBoardLayout.setVisibility(View.VISIBLE);
		}else{
			hideKeyBoard();
			mInputBoardLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows progress, records the refresh flag that the update runnable and `onComplete` read
	 * later, and requests one page of `num` comments starting at `offset` for the place.
	 */
	private void doGetData(boolean needRefresh){
		showRefreshProgresBar();
		refresh = needRefresh;
		if (refresh) {
			offset = 0;
		}
		mCommentModel.do_tuding_v2_place_sina_commentlist(sThirdPartyType, sLastPagePlaceId, refresh, String.valueOf(offset), num);
	}
	
	/**
	 * After a successful post, "qq" reloads after 1000 ms, with any pending reload removed first
	 * so repeated posts cause one reload; other types reload at once.
	 */
	private void doGetDataForReply(){
		if(THIRD_COMMENT_TENCENT.equals(sThirdPartyType)){
			getHandler().removeCallbacks(mGetDataForReplyRunnable);
			getHandler().postDelayed(mGetDataForReplyRunnable, 1000);
		}else{
			doGetData(true);
		}
	}
	
	/**
	 * Posts `text` against the current reply target fields. `iSpan` is not read here, and the
	 * voice path passes empty text.
	 */
	private void doPostComment(String text, int iSpan){
		showRefreshProgresBar();
		mPlaceModel.do_tuding_v2_place_sina_comment(sThirdPartyType, sWeiboId, sCommentId, sLastPagePlaceId, text);
	}
	
	/**
	 * Ends every loading indicator this screen uses. It runs on success, failure and error alike,
	 * so the pull-down never stays spinning.
	 */
	private void onComplete() {
		removeRefreshProgresBar();
		DismissProgressDialog();
		mPuller.onRefreshComplete();
		if (refresh) {
			mList.setSelection(0);
		}
	}

	/**
	 * Shows the first `level` of the nine amplitude bars and hides the rest. For example level 3
	 * shows indices 0 to 2, level 0 or below shows none, and 9 or more shows all.
	 */
	private void setAmplitudeLevel(int level){
		for(int i=0; i<9; i++){
			if(i<=level-1){
				mAmplitudeLevelViews[i].setVisibility(View.VISIBLE);
			}else{
				mAmplitudeLevelViews[i].setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Only "sina" and "qq" open a reply; any other type does nothing. If the account is bound, it
	 * shows the board and sets the target. Otherwise it still stores the target, so a successful
	 * bind can retry it from `onActivityResult`, and asks the user to bind.
	 */
	private void tryToReplySinaComment(String sThirdUserName, String sCommentId, String sWeiboId, int iReplyPosition){
		if(THIRD_COMMENT_SINA.equals(sThirdPartyType)){
			if(ThirdSNS.sina2.isBinded()){
				setInputBoardVisiability(true);
				setReplySomeOne(true,sThirdUserName, sCommentId, "", "",sWeiboId,iReplyPosition);
			}else{
				setReplySomeOne(false,sThirdUserName, sCommentId, "", "",sWeiboId,iReplyPosition);
				showConfDialog(null, getResources().getString(R.string.TKN_text_need_bind_sina_to_post_comment),
						getResources().getString(R.string.TKN_button_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoBindSina();
					}
				}, getResources().getString(R.string.TKN_button_cancel), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						cancelReplySinaComment();
					}
				});
			}
		}else if(THIRD_COMMENT_TENCENT.equals(sThirdPartyType)){
			if(ThirdSNS.qq2.isBinded()){
				setInputBoardVisiability(true);
				setReplySomeOne(true,sThirdUserName, sCommentId, "", "",sWeiboId,iReplyPosition);
			}else{
				setReplySomeOne(false,sThirdUserName, sCommentId, "", "",sWeiboId,iReplyPosition);
				showConfDialog(null, getResources().getString(R.string.TKN_text_need_bind_tencent_to_post_comment),
						getResources().getString(R.string.TKN_button_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// For "qq", binding starts through `AndroidUtil.setSNS` with argument 2.
						// `onActivityResult` also accepts request code 2 alongside
						// `REQUEST_BIND_SINA`.
						AndroidUtil.setSNS(SinaCommentsList.this,2);
					}
				}, getResources().getString(R.string.TKN_button_cancel), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						cancelReplySinaComment();
						dismissDialog(1002);
					}
				});
			}
		}
	}
	
	/**
	 * Hides the board and overwrites the reply target with nulls and position 0.
	 */
	private void cancelReplySinaComment(){
		setInputBoardVisiability(false);
		setReplySomeOne(false, null, null, null, null,null,0);
	}
	
	private String sCommentId;		// 回复别人commentId
	private String sReplyUserName;
	private String sReplyUserId;	// 回复别人userId
	private String sOldContent;		// 回复别人comment content
	
	/**
	 * The else branch clears the fields, but the assignments after the if always run, so the
	 * fields end equal to the arguments and `bIsReplyComment` ends true whichever way `bShow`
	 * goes. `bShow` only decides the reply label's visibility, the keyboard, and the 200 ms
	 * delayed focus.
	 */
	private void setReplySomeOne(boolean bShow, String sName, String sCommentId,
			String sUserId, String sCommentContent,String sWeiboId,int iReplyPosition) {
		if (bShow) {
			mAtSomeoneDetailLayout.setVisibility(View.VISIBLE);
			// The keyboard opens 200 ms later, after the reply label has been made visible.
			handPostDelayed(new Runnable() {

				@Override
				public void run() {
					showKeyBoard();
				}
			}, 200);
		} else {
			mAtSomeoneDetailLayout.setVisibility(View.GONE);
			this.sCommentId = null;
			this.sReplyUserId = null;
			this.sOldContent = null;
			this.sReplyUserName = null;
			mAtSomeOneDetailTextView.setText("");
			bIsReplyComment = false;
			this.sWeiboId = "";
			this.iReplyPosition = 0;
			hideKeyBoard();
		}
		
		this.sCommentId = sCommentId;
		this.sReplyUserId = sUserId;
		this.sReplyUserName = sName;
		this.sOldContent = sCommentContent;

		mAtSomeOneDetailTextView.setText(String.format(getResources()
				.getString(R.string.TKN_format_post_comment_reply_to_someone), sName));
		bIsReplyComment = true;
		this.sWeiboId = sWeiboId;
		this.iReplyPosition = iReplyPosition;
	}
	
	private boolean bIsReplyComment = false;     // 进入回复模式
	
	/**
	 * Switches the emotion component to mode 3 and focuses the edit text. It does nothing until
	 * `mEmotionComponent` is bound in `initViews`.
	 */
	private void showKeyBoard() {
		if (mEmotionComponent != null) {
			mEmotionComponent.onekeySetInputModel(INPUT_MODEL_NORMAL_BOARD_NO_ENTRANCE);
			mEditText.requestFocus();
		}
	}

	/**
	 * Returns the emotion component to mode 4, the same mode the board starts in.
	 */
	private void hideKeyBoard() {
		if (mEmotionComponent != null) {
			mEmotionComponent.onekeySetInputModel(INPUT_MODEL_NORMAL_BOARD_EMOTION_SIMPLE);
		}
	}
	
	/**
	 * Request code for the "@" picker opened from the voice layout; the text layout uses 10001.
	 */
	private static final int REQUEST_ATPEOPLE_VOICE = 10002;
	
	/** 输入组件工作模式 ***/
	private static final int INPUT_MODEL_VOICE = 1;
	/**
	 * Input modes read by `setUserInputModel`, and modes 3 and 4 are also passed to the emotion
	 * component.
	 */
	private static final int INPUT_MODEL_NORMAL_BOARD = 2;
	private static final int INPUT_MODEL_NORMAL_BOARD_NO_ENTRANCE = 3;
	private static final int INPUT_MODEL_NORMAL_BOARD_EMOTION_SIMPLE = 4;
	
	/**
	 * Set by `setUserInputModel` and `setToEmotionInputModel`.
	 */
	private int mCurrentInputModel = INPUT_MODEL_VOICE;
	
	/**
	 * Voice mode swaps in the record layout and closes the soft keyboard. The two board modes show
	 * the text layout, and mode 3 also hides the control button. Any unknown value changes
	 * nothing.
	 */
	private void setUserInputModel(int model) {
		if (model == INPUT_MODEL_VOICE) {
			mEntranceNormalboardLayout.setVisibility(View.GONE);
			mEntranceVoiceLayout.setVisibility(View.VISIBLE);
			mEntranceControlButton.setBackgroundResource(R.drawable.seven_input_call_keyboard_selector);
			AndroidUtil.hideKeyBoard(mEditText, this);
			mCurrentInputModel = INPUT_MODEL_VOICE;
		} else if (model == INPUT_MODEL_NORMAL_BOARD) {
			mEntranceVoiceLayout.setVisibility(View.GONE);
			mEntranceNormalboardLayout.setVisibility(View.VISIBLE);
			mEntranceControlButton.setBackgroundResource(R.drawable.seven_input_call_voice_selector);
			mCurrentInputModel = INPUT_MODEL_NORMAL_BOARD;
		} else if (model == INPUT_MODEL_NORMAL_BOARD_NO_ENTRANCE) {
			mEntranceVoiceLayout.setVisibility(View.GONE);
			mEntranceNormalboardLayout.setVisibility(View.VISIBLE);
			mEntranceControlButton.setBackgroundResource(R.drawable.seven_input_call_voice_selector);
			mCurrentInputModel = INPUT_MODEL_NORMAL_BOARD_NO_ENTRANCE;
			mEntranceControlButton.setVisibility(View.GONE);
		} else if (model == INPUT_MODEL_NORMAL_BOARD_EMOTION_SIMPLE) {
			setToEmotionInputModel();
		}
	}
	
	/**
	 * Shows the text layout with the control button visible, but records the current mode as 3
	 * rather than 4.
	 */
	private void setToEmotionInputModel() {
		mEntranceVoiceLayout.setVisibility(View.GONE);
		mEntranceNormalboardLayout.setVisibility(View.VISIBLE);
		mCurrentInputModel = INPUT_MODEL_NORMAL_BOARD_NO_ENTRANCE;
		mEntranceControlButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Recording mode selects the button, shows the "release" text in white and dims the screen;
	 * the other mode reverses each of these.
	 */
	private void setRecordButtonToRecordModel(boolean bRecordModel){
		if(bRecordModel){
			mRecordButton.setSelected(true);
			mRecordText.setText(R.string.TKN_voice_text_record_release_to_finish);
			mRecordText.setTextColor(Color.WHITE);
			mDimLayout.setVisibility(View.VISIBLE);
		}else{
			mRecordButton.setSelected(false);
			mRecordText.setText(R.string.TKN_voice_text_record_hold_to_post_comment);
			mRecordText.setTextColor(Color.BLACK);
			mDimLayout.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Dispatches on which observable fired: the comment model for list loads, the place model for
	 * text posts, the download manager for voice items, and the task controller for voice uploads.
	 */
	@Override
	public void update(Observable t, Object r) {
		if (t instanceof CommentModel){
			if(r instanceof Enum) {
				@SuppressWarnings("unchecked")
				Enum<JsonRpcState> e = (Enum<JsonRpcState>)r;
				cleanErrorTips(e);
				if (e ==  JsonRpcState.stream_sina_commentlist__success){
					onDataReady();
				} else if(e == JsonRpcState.FAILED){
					showToast(mCommentModel.getMsg());
					onComplete();
				} else if (e ==  JsonRpcState.ERROR) {
					showErrorTips();
					onComplete();
				}
			}
		} else if (t instanceof PlaceModel){
			if(r instanceof Enum){
				@SuppressWarnings("unchecked")
				Enum<JsonRpcState> e = (Enum<JsonRpcState>)r;
				cleanErrorTips(e);
				DismissProgressDialog();
				if (e == JsonRpcState.v2_place_sina_comment_success) {
					mEditText.setText("");// 清空编辑。
					// A successful post clears the typed text and reloads the list so the new
					// comment appears.
					doGetDataForReply();
		    	}else if (e == JsonRpcState.FAILED) {
		    		showToast(mPlaceModel.getMsg());
		    		onComplete();
		    	}else if (e == JsonRpcState.ERROR) {
		    		showErrorTips();
		    		onComplete();
		    	}
			} 
		} else if (t instanceof MediaDownloadManager){
			if (r instanceof VoiceDownloadData){
				VoiceDownloadData data = (VoiceDownloadData)r;
				if (data.mType == VoiceDownLoadType.COMMENT_LIST_REPLY) {
					try {
						// For comment-list reply downloads only the status is read; nothing else
						// happens in this branch.
						int status = data.status;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else if (t instanceof AsynTaskThreadObserverable){
			if (r instanceof NotifyModel) {
				NotifyModel model = (NotifyModel)r;
				if (model.getType() ==  TYPE.UPLOAD_COMMENT_VOICE) {
					STATUS e = model.getStatus();
					switch (e) {
					case CANCELLED:
					case ERROR:			
						// A failed or cancelled upload removes its task mapping, then posts the
						// toast and loader reset to the handler.
						AsynTaskManagerController.deleteMapping(model.getUpdate());
						handPost(new Runnable() {
							
							@Override
							public void run() {
								showToast(R.string.TKN_progress_error);
								onComplete();
							}
						});
						break;
					case COMPLETE:
						mEditText.setText("");// 清空编辑。
						Object data = model.getData();
						if (data != null && data instanceof JSONObject) {
							JSONObject jModelData = (JSONObject)data;
							if (jModelData != null) {					
								// Expects the reply shaped as data → Comments → list[0].audio. It
								// gives the returned audio url and the task's local media url to
								// `copyFile`, then shows the returned comments as a refresh. If
								// any level is missing, control falls through to a full reload.
								JSONObject jData = jModelData.optJSONObject("data");
								JSONObject jsonObject = jData != null ? jData.optJSONObject("Comments") : null;
								if (jsonObject != null) {
									JSONArray jsonArray = jsonObject.optJSONArray("list");
									if (jsonArray != null) {
										JSONObject myCommentJsonObject = jsonArray.optJSONObject(0);
										if (myCommentJsonObject != null) {
											String myCommentAudioUrl = myCommentJsonObject.optString("audio");
											SaveFileManager.instance().copyFile(myCommentAudioUrl, model.getMediaUrl(), false);
											mCommentModel.refreshJsondata(jsonObject);
											refresh = true;
											onDataReady();
											return;
										}
									}
								}
							}
						}
						doGetData(true);
						break;				
					case TIMEOUT:
						// A timeout also removes the task mapping and reports a lost network
						// instead of a general error.
						AsynTaskManagerController.deleteMapping(model.getUpdate());
						handPost(new Runnable() {
							
							@Override
							public void run() {
								showToast(R.string.TKN_network_lost);
								onComplete();
							}
						});
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Keeps the text within `LENGTH` as counted by `AndroidUtil.isChineseAndNumber(..., false)`.
	 * The content and cursor are saved before each change, and if the result is over the limit the
	 * saved content is put back and a tip is shown.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			//超过长度
			saveEditContent = mEditText.getText().toString();
			if (AndroidUtil.isChineseAndNumber(saveEditContent, false) <= LENGTH) {
				indexCursor = start;
			}
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		 	if (AndroidUtil.isChineseAndNumber(s.toString(), false) > LENGTH) {	
		 		// The restored text is within the limit, so the change this `setText` triggers
		 		// passes without being undone again.
		 		mEditText.setText(saveEditContent);
				mEditText.setSelection(indexCursor);
				showWordNumToastTip(LENGTH);				
		 	}
		}
	};
	
	private String saveEditContent;
	
	/**
	 * Maximum count accepted by `mTextWatcher` and shown in its tip.
	 */
	private static final int LENGTH = 140;
	
	/**
	 * Returns null, after a toast, for empty text or text made only of spaces and newlines; "  \n"
	 * gives null. Other text, including tabs, is returned untrimmed after the soft keyboard is
	 * hidden.
	 */
	private String getEditTextValue(){
		String words = mEditText.getText().toString();
		if (words == null ||(words.length() == 0)){
			showToast(R.string.TKN_text_cmment_reply_empty);
			return null;
		}else{
			if (words != null) {
				boolean emptyFlag = true;
				String re = words.toString();
				for (int i = 0; i < re.length(); i++) {
					if (!(re.charAt(i) == ' ' || re.charAt(i) == '\n')) {
						emptyFlag = false;
						break;
					}
				}
				if (emptyFlag) {
					showToast(R.string.TKN_text_cmment_reply_empty);
					return null;
				}
				InputMethodManager imm = (InputMethodManager)getSystemService(
						Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			}
		}
		return words;
	}
	
	/**
	 * Opens the follows picker in "@" mode. The request code tells `onActivityResult` which layout
	 * asked.
	 */
	private void doAtPeopleList(int request){
		Intent intent = new Intent(this, AtFollowsActivity.class);
		intent.putExtra("ATPEOPLE", true);
		startActivityForResult(intent, request);
	}
	
	/**
	 * Returns the model's JSON when it has one, the stream and place ids, -1 for the forward and
	 * like counts, and the model's comment total, then closes.
	 */
	private void onFinish(){
		Intent intent =new Intent();
		Bundle bundle = new Bundle();
		if (mCommentModel.mJsonObject != null) {
			bundle.putString("JSON_V2", mCommentModel.mJsonObject.toString());
		}
			    		
		bundle.putString("STREAMID", sLastPageStreamId);
		bundle.putString("TIPID", sLastPagePlaceId);
		
		bundle.putInt("FORWARD_COUNT", -1);
		bundle.putInt("GOOD_COUNT", -1);
		bundle.putInt("COMMENT_COUNT", mCommentModel.iCommentTotal);
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK,intent);	
		finish();
	}
	
	/**
	 * Uses `placeId` when non-empty, otherwise `streamData.sId`, and returns without starting
	 * anything if neither is set. A fragment is preferred over the activity for the launch.
	 */
	public static void jumpToThis(Activity activity, Fragment fragment,
			String placeId, String thirdPartyType, V2StreamItemDS streamData) {
		Bundle bundle;
		if (placeId != null && !TextUtils.isEmpty(placeId)) {
			bundle = new Bundle();
			bundle.putString("TIPID", placeId);
			bundle.putString("THIRD_PARTY_TYPE", thirdPartyType);
		} else if (streamData != null && !TextUtils.isEmpty(streamData.sId)) {
			bundle = new Bundle();
			bundle.putString("TIPID", streamData.sId);
			bundle.putString("THIRD_PARTY_TYPE", thirdPartyType);
		} else {
			return;
		}
		if (fragment != null) {
			Intent intent = new Intent(fragment.getActivity(), SinaCommentsList.class);
			intent.putExtras(bundle);
			fragment.startActivity(intent);
		} else if (activity != null) {
			Intent intent = new Intent(activity, SinaCommentsList.class);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}
	
	@Override
	protected String getSimpleName() {
		return "SinaCommentsList";
	}
	
	/**
	 * The handler is created only when the static field is empty, so instances share it until
	 * `releaseHandler` clears it.
	 */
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

	@Override
	public void releaseHandler() {
		if (mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}
}
