/*
 * Shows the comments of one place and lets the user post a new text or voice comment, or a reply
 * to an existing one. jumpToThis packs the place id, the current comment JSON and any reply target
 * into extras, and onCreate reads them back through initInstance. The activity then shows that
 * JSON directly or fetches the list through CommentModel. Text posts go through PlaceModel and
 * voice posts through an upload task in AsynTaskManagerController. Every result comes back through
 * the Observer callback update, which refreshes the list or reports the failure. Leaving always
 * goes through onFinish, which returns the current comment list to the caller.
 */
package com.zalrano.view.pictures.comment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.data.SharedDatabase;
import com.zalrano.library.MessageType;
import com.zalrano.library.standard.V2Comment;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.model.pictures.comment.CommentModel;
import com.zalrano.oldmodel.JsonRpcModel;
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
import com.zalrano.view.message.MessageListAdapter;
import com.zalrano.view.search.people.AtFollowsActivity;
import com.zalrano.voice.RecordButton;
import com.zalrano.voice.callbacks.IVoiceDataCallbacks;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as an Observer of four sources (CommentModel, PlaceModel, MediaDownloadManager
 * and the async task queue), and update() tells them apart by the type of the Observable.
 */
public class EditPostCommentListActivity extends ZalraNoActivity implements Observer{

	private SimplePullDownView mPuller;
	private ListView mList;
	private RelativeLayout mDimLayout;
	private RecordButton mRecordButton;
	private ImageView mRecordImage;
	private TextView mRecordText;
	private TextView mRecordingTimeText;
	private Button mAtButtonVoice;
	private Button mAtSomeoneButton;
	private Button mSendButton;
	private EditText mEditText;
	private ImageView mAtSomeOneCancelButton;
	private TextView mAtSomeOneDetailTextView;
	private RelativeLayout mAtSomeoneDetailLayout;
	
	private MessageListAdapter mAdapter;
	
	/**
	 * Whether the bottom input area is visible; it is persisted in onSaveInstanceState so a
	 * recreated activity keeps the same layout.
	 */
	private boolean bIsShowInputEntrance;
	private View mInputEntranceLayout;
    private EditPostCommentListInputChanger mInputChanger;
	
	/**
	 * Nine microphone level indicators, filled in initViews; setAmplitudeLevel indexes them 0 to
	 * 8.
	 */
	private View[] mAmplitudeLevelViews;
	
	private CommentModel mCommentModel;
	private PlaceModel mPlaceModel;

	/**
	 * The sLastPage* values come from the launching extras or the saved state, and
	 * onSaveInstanceState writes them back under the same keys.
	 */
	private String sLastPageStreamId;
	private String sLastPagePlaceId;
	private String sLastPageType;
	private String sLastPageUserName;
    private String sLastPageUserId;
    private String sLastPageCommentId;
    private String sLastPageOldContent;
    /**
     * Comment list JSON handed in at launch; when non-null, onCreate shows it without a network
     * fetch. It is not updated when the list is reloaded.
     */
    private JSONObject jLastPageJsonObject;
	
	/**
	 * List position scrolled to when the edit text is touched; set by setReplySomeOne.
	 */
	private int iReplyPosition = 0;
    /**
     * Reply target state, always set or cleared together by setReplySomeOne; doPostComment picks
     * the reply request instead of the plain comment request while bIsReplyComment is true.
     */
    private boolean bIsReplyComment;
    private String sReplyUserId;
    private String sCommentId;
    private String sOldContent;
    private String sReplyUserName;
    private String sAtPeople = "";
    
    /**
     * Page size kept as a string; onLoadMore parses it and adds it to offset, so offset grows 0,
     * 10, 20...
     */
    private static final String num = "10";
	private int offset = 0;
	/**
	 * True when the current load replaces the list; the update runnable and onComplete read it to
	 * decide whether to scroll back to the top.
	 */
	private boolean refresh = false;
	
	/**
	 * Maximum comment length as measured by AndroidUtil.isChineseAndNumber, not a raw character
	 * count; shared by the text watcher and updateAtSomeOne.
	 */
	private static final int LENGTH = 140;
	/**
	 * Text and cursor captured before each edit so afterTextChanged can roll back an edit that
	 * exceeds LENGTH.
	 */
	private String saveEditContent;
    private int indexCursor = 0;
    
    /**
     * Default of 30 is replaced in onCreate from SharedDatabase before initViews hands it to the
     * record button.
     */
    private int MAX_COMMENT_TIME = 30;
	
	private static final String TAG = "EditPostCommentListActivity";
	
	/**
	 * Builds the launch extras and starts this activity for result code 1002. If the comment list
	 * cannot be reconverted, "JSON" is left out, initInstance then fails to parse it, and the
	 * activity fetches the list instead.
	 */
	public static void jumpToThis(Activity activity, Fragment fragment, V2StreamItemDS data, boolean bReply, V2Comment commentData, boolean showInputEntrance) {
		Intent intent = new Intent(activity, EditPostCommentListActivity.class);
		Bundle bundle = new Bundle();
        bundle.putString("TIPID", data.sId);
        bundle.putBoolean("IS_SHOW_INPUT_ENTRANCE", showInputEntrance);
        try {
            bundle.putString("JSON", data.mCommentList.reconvert().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The "ERPLY" marker must match the string compared in initInstance exactly, or the screen
        // opens in plain comment mode and the reply extras are ignored.
        if(bReply) {
	        bundle.putString("TYPE", "ERPLY");
	        bundle.putString("USER_NAME", commentData.getUser().getDisplayName());
	        bundle.putString("USER_ID", commentData.getUser().getId());
	        bundle.putString("COMMENT_ID", commentData.getId());
	        bundle.putString("OLD_CONTENT", commentData.getContent());
        } else {
        	bundle.putString("TYPE", "COMMENT");
        }
        intent.putExtras(bundle);
        // Starting through the fragment routes the result to the fragment's onActivityResult
        // rather than the host activity's.
        if(fragment != null) {
        	fragment.startActivityForResult(intent, 1002);
        } else {
        	activity.startActivityForResult(intent, 1002);
        }
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		setContentView(R.layout.seven_edit_post_comment_list_view);
		// Must run before initViews, because initViews passes MAX_COMMENT_TIME to the record
		// button.
		MAX_COMMENT_TIME = SharedDatabase.getInstance().getVoiceMaxRecordTime("voice_max_comment_time");
		// Views come first because initInstance calls setReplySomeOne and showInputEntrance, which
		// touch views and mInputChanger. initList must come after initInstance, which creates
		// mCommentModel.
		initViews();
		initInstance(savedInstanceState);
		initList();
		setButtons();
		// Observers are registered only after initInstance has created both models.
		mCommentModel.addObserver(this);
		mPlaceModel.addObserver(this);
		AsynTaskManagerController.registerObserver(this);
		// Passed-in JSON is shown as a full refresh through the same runnable used for network
		// results. Without it, a fresh first page is requested.
		if(jLastPageJsonObject != null) {
			mCommentModel.refreshJsondata(jLastPageJsonObject);
			refresh = true;
			onDataReady();
		} else {
			doGetData(true);
		}
		
		MediaDownloadManager.instance().addObserver(this);
	}
	
	/**
	 * The adapter is given the model's own comment list, so the runnable only needs
	 * notifyDataSetChanged after the model updates.
	 */
	private void initList() {
		mAdapter = new MessageListAdapter(MessageType.COMMENT_LIST, null, mList, mCommentModel.getCommentsList());
	}
	
    /**
     * Leaving the screen hides the emoji board, stops an active recording and stops playback;
     * onResume takes the download helper out of sleep mode again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(mInputChanger != null) {
        	mInputChanger.hideWordsBoard();
        }
        mRecordButton.stopRecording();
        mAdapter.mDownloadHelper.releaseMedia();
        mAdapter.mDownloadHelper.setViewSleepModel(true);
    }
	
	/**
	 * Makes the wait dialog non-cancelable and stops any playing voice while a post is in flight.
	 * The null checks allow it to run before initList has built the adapter.
	 */
	public void ShowProgressDialog() {
		super.ShowProgressDialog();
		getWaitingDialog().setCancelable(false);
        if(mAdapter != null && mAdapter.mDownloadHelper != null) mAdapter.mDownloadHelper.releaseMedia();
	}
	
	/**
	 * Detaches every observer registered in onCreate and onResume, clears the model, and stores
	 * the last input mode for the next visit.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRecordButton.releaseMediaResources();
		mCommentModel.deleteObserver(this);
		mPlaceModel.deleteObserver(this);
		AsynTaskManagerController.unregisterObserver(this);
		mCommentModel.clearProperties();
		jLastPageJsonObject = null;
		saveInputModelUserPreference();
		MediaDownloadManager.instance().deleteObserver(this);
		mAdapter.mDownloadHelper.releaseMedia();
		mAdapter.mDownloadHelper.setViewSleepModel(true);
		MediaDownloadManager.instance().deleteObserver(this);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        mCommentModel.addObserver(this);
        mPlaceModel.addObserver(this);
        MediaDownloadManager.instance().addObserver(this);
        mAdapter.mDownloadHelper.setViewSleepModel(false);
    }

    /**
     * Writes the keys initInstance reads, so a recreated activity restores from this bundle
     * instead of the intent. The JSON saved is the launch list, not comments loaded since.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("STREAMID", sLastPageStreamId);
        outState.putString("TIPID", sLastPagePlaceId);
        outState.putString("TYPE", sLastPageType);
        outState.putString("USER_NAME", sLastPageUserName);
        outState.putString("USER_ID", sLastPageUserId);
        outState.putString("COMMENT_ID", sLastPageCommentId);
        outState.putString("OLD_CONTENT", sLastPageOldContent);
        outState.putBoolean("IS_SHOW_INPUT_ENTRANCE", bIsShowInputEntrance);
        if(jLastPageJsonObject != null) outState.putString("JSON", jLastPageJsonObject.toString());
    }

    /**
     * Reads the saved state first and falls back to the intent extras. The user name, id and
     * comment id are read only for the reply type.
     */
    private void initInstance(Bundle savedInstanceState) {
		mCommentModel = new CommentModel();
		mPlaceModel = new PlaceModel();
		Bundle bundle;
		if(savedInstanceState != null) {
		    bundle = savedInstanceState;
		} else {
		    bundle = getIntent().getExtras();
		}
        sLastPageStreamId = bundle.getString("STREAMID");
        sLastPagePlaceId = bundle.getString("TIPID");
        sLastPageType = bundle.getString("TYPE");
        sLastPageOldContent = bundle.getString("OLD_CONTENT");
        bIsShowInputEntrance = bundle.getBoolean("IS_SHOW_INPUT_ENTRANCE");
        // A missing or malformed "JSON" extra throws, and the catch leaves jLastPageJsonObject
        // null, which makes onCreate fetch from the network.
        try {
            jLastPageJsonObject = new JSONObject(bundle.getString("JSON"));
        } catch (Exception e) {
            e.printStackTrace();
            jLastPageJsonObject = null;
        }
        // Any type other than the exact reply marker, including a missing one, starts in plain
        // comment mode with the reply state cleared.
        if(sLastPageType == null || sLastPageType.compareTo("ERPLY") != 0) {
            setReplySomeOne(false, null, null, null, null, 0);
        } else {
            sLastPageUserName = bundle.getString("USER_NAME");
            sLastPageUserId = bundle.getString("USER_ID");
            sLastPageCommentId = bundle.getString("COMMENT_ID");
            setReplySomeOne(true, sLastPageUserName, sLastPageCommentId, sLastPageUserId, sLastPageOldContent, 0);
        }
        showInputEntrance(bIsShowInputEntrance);
	}
	
	private void initViews() {
		mPuller = (SimplePullDownView) findViewById(R.id.edit_post_comment_list_puller);
		mList = (ListView) findViewById(R.id.edit_post_comment_list_listview);
		// Pull-down reloads the first page as a refresh; load-more advances offset by one page and
		// loads without refresh, so the model appends instead of replacing.
		mPuller.setRefreshListioner(new SimplePullDownView.OnRefreshListioner()
		{

			@Override
			public void onRefresh() {
				doGetData(true);
			}

			@Override
			public void onLoadMore() {
				offset += Integer.parseInt(num);
				doGetData(false);
			}
		});
		mDimLayout = (RelativeLayout) findViewById(R.id.edit_post_comment_list_dim_layout);
		mRecordButton = (RecordButton) findViewById(R.id.edit_post_comment_list_input_record_button);
		mRecordImage = (ImageView) findViewById(R.id.edit_post_comment_list_input_record_icon_imageview);
		mRecordText = (TextView) findViewById(R.id.edit_post_comment_list_input_record_icon_textview);
		mInputEntranceLayout = findViewById(R.id.edit_post_comment_list_input_total_layout);
		mRecordButton.setRecordMaxTime(MAX_COMMENT_TIME);
		mRecordButton.setRecordingFrameUpdateListener(new RecordButton.IOnRecordingFrameUpdateListener(){
			@Override
			public void onVioceAmplitudeChanged(int amplitude) {
				setAmplitudeLevel(amplitude);
			}
			@Override
			public void onRecordTimeChanged(int second) {
			    // Switches to a countdown in the last ten seconds; with a 30-second maximum,
			    // second 25 shows 5 left, while second 20 still shows 20 elapsed.
			    if(second > (MAX_COMMENT_TIME - 10)) {
			        mRecordingTimeText.setText(String.format(getResources().getString(R.string.TKN_voice_format_recoring_time_minites_left), MAX_COMMENT_TIME - second));
			    } else {
			        mRecordingTimeText.setText(String.format(getResources().getString(R.string.TKN_voice_format_recoring_time), second));
			    }
			}
			@Override
			public void onRecordFrameStart() {
			}
			@Override
			public void onRecordFrameFinish(int totalSecond, boolean isInterrupted) {
				mRecordingTimeText.setText("");
			}
		});
		mRecordButton.setOnRecordActionChangedListener(new RecordButton.IOnRecordActionStatusChangedListener(){
			@Override
			public void onRecording(RecordButton view) {
				setRecordButtonToRecordModel(true);
			}
			@Override
			public void onRecordFished(RecordButton view) {
				setRecordButtonToRecordModel(false);
				if(view.getRecordTime(true) <= 1000) {
					showToast(R.string.TKN_voice_record_time_too_short);
				} else {
				    doPostComment(sAtPeople, view.getRecordingTime());
				}
			}
			@Override
			public void onIdle(RecordButton view) {
			}
			@Override
			public void onError(RecordButton view) {
				setRecordButtonToRecordModel(false);
				mRecordingTimeText.setText("");
			}
		});
		mAtButtonVoice = (Button) findViewById(R.id.edit_post_comment_list_voice_input_at_button);
		// Both mention buttons open the same picker, and onActivityResult treats both request
		// codes alike.
		mAtButtonVoice.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				doAtPeopleList(REQUEST_ATPEOPLE_VOICE);
			}
		});
		mAtSomeoneButton = (Button) findViewById(R.id.edit_post_comment_list_at_word_btn);
		mAtSomeoneButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				doAtPeopleList(REQUEST_ACTIVITY_AT_PEOPLE);
			}
		});
		mSendButton = (Button) findViewById(R.id.edit_post_comment_list_input_normalboard_send_button);
		mEditText = (EditText) findViewById(R.id.edit_post_comment_list_input_normalboard_editext);
		mEditText.addTextChangedListener(mTextWatcher);
		// Touching the text box switches the changer to input method 3 and scrolls to the reply
		// position. Returning false lets the EditText still handle the touch for focus and cursor
		// placement.
		mEditText.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mInputChanger != null) {
					mInputChanger.setInputMethod(3);
				}
				try {
				    mList.setSelection(iReplyPosition);
				} catch (Exception e) {
				    e.printStackTrace();
				}
				return false;
			}
		});
		mSendButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                doSendWordsMsg();
            }
        });
		mAtSomeoneDetailLayout = (RelativeLayout) findViewById(R.id.edit_post_comment_list_at_someone_layout);
		mAtSomeOneDetailTextView = (TextView) findViewById(R.id.edit_post_comment_list_at_someone_name_textview);
		mAtSomeOneCancelButton = (ImageView) findViewById(R.id.edit_post_comment_list_at_someone_cancel_button);
		// While replying, cancel drops the reply target, and setReplySomeOne also clears the
		// mentions; otherwise only the mentions are cleared.
		mAtSomeOneCancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(bIsReplyComment) {
					setReplySomeOne(false, null, null, null, null, 0);
				} else {
					updateAtSomeOne(null);
				}
			}
		});
		mAmplitudeLevelViews = new View[9]; 
		mAmplitudeLevelViews[0] = findViewById(R.id.edit_post_comment_list_mic_amplitude_level_one_imageview);
		mAmplitudeLevelViews[1] = findViewById(R.id.edit_post_comment_list_mic_amplitude_level_two_imageview);
		mAmplitudeLevelViews[2] = findViewById(R.id.edit_post_comment_list_mic_amplitude_level_three_imageview);
		mAmplitudeLevelViews[3] = findViewById(R.id.edit_post_comment_list_mic_amplitude_level_four_imageview);
		mAmplitudeLevelViews[4] = findViewById(R.id.edit_post_comment_list_mic_amplitude_level_five_imageview);
		mAmplitudeLevelViews[5] = findViewById(R.id.edit_post_comment_list_mic_amplitude_level_six_imageview);
		mAmplitudeLevelViews[6] = findViewById(R.id.edit_post_comment_list_mic_amplitude_level_seven_imageview);
		mAmplitudeLevelViews[7] = findViewById(R.id.edit_post_comment_list_mic_amplitude_level_eight_imageview);
		mAmplitudeLevelViews[8] = findViewById(R.id.edit_post_comment_list_mic_amplitude_level_nine_imageview);
		mRecordingTimeText = (TextView) findViewById(R.id.edit_post_comment_list_recroding_time_textview);
		
		// The changer calls back to redraw the mention label and to send typed text through the
		// same path as the send button.
		mInputChanger = new EditPostCommentListInputChanger(this, new EditPostCommentListInputChanger.InputChangerCallBacks(){

            @Override
            public void updateView() {
                updateAtSomeTextView();
            }

            @Override
            public void doSendMsg() {
                doSendWordsMsg();
            }
		    
		});
	}
	
	/**
	 * The saved input-mode preference is applied only when the input area is shown.
	 */
	private void showInputEntrance(boolean bIsShow) {
	    if(bIsShow) {
	        mInputEntranceLayout.setVisibility(View.VISIBLE);
	        initInputModelByUserPreference();
	    } else {
	        mInputEntranceLayout.setVisibility(View.GONE);
	    }
	}
	
	/**
	 * A null value means empty or blank input, and getEditTextValue has already shown the toast. A
	 * length of -1 marks a text post for doPostComment.
	 */
	private void doSendWordsMsg() {
        String words = getEditTextValue();
        if(words != null) {
            doPostComment(words, -1);
        }
	}
	
	/**
	 * The back arrow goes through onFinish so the caller still receives the updated list.
	 */
	private void setButtons() {
		setTopBar();
		setTitle(R.string.TKN_text_comment_ist);
		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back)
		{
			@Override
			public void performAction(View arg0) {
				onFinish();
			}
        });
	}

	/**
	 * Removing before posting leaves at most one pending update, so several notifications arriving
	 * close together cause a single list redraw.
	 */
	private void onDataReady() {
		handRemoveCallbacks(mUpdateLayoutRunnable);
		handPost(mUpdateLayoutRunnable);
	}

	/**
	 * Merges the loaded page into the model (replacing or appending according to refresh),
	 * redraws, tells the puller whether more pages exist, and ends every progress indicator.
	 */
	private Runnable mUpdateLayoutRunnable = new Runnable(){
		@Override
		public void run() {
			mCommentModel.doUpdate(refresh);
			mAdapter.notifyDataSetChanged();
			if(refresh) {
				mList.setSelection(0);
			}
			mPuller.setHasMore(mCommentModel.getHavenextpage(false));
			onComplete();	
		}
	};

	/**
	 * The refresh flag is stored before the request so the runnable and onComplete later see the
	 * mode this load was started with.
	 */
	private void doGetData(boolean refresh2)
	{
		showRefreshProgresBar();
		refresh = refresh2;
		mCommentModel.do_tuding_v2_place_commentlist(sLastPagePlaceId, refresh);
	}

	/**
	 * Chooses one of four requests: comment or reply, by bIsReplyComment, crossed with text or
	 * voice, by iVoiceLength being at most 0. Text posts send "0" as the voice length.
	 */
	private void doPostComment(String words, int iVoiceLength) {
		if(!bIsReplyComment) {
			if(iVoiceLength <= 0) {
				ShowProgressDialog();
				showRefreshProgresBar();
				mPlaceModel.do_tuding_v2_place_comment(sLastPagePlaceId, String.valueOf(0), words);
			} else {
			    ShowProgressDialog();
                showRefreshProgresBar();
            	// Voice posts are queued as an upload task keyed by the recording's URI. The
            	// result arrives in update() as a NotifyModel of type UPLOAD_COMMENT_VOICE.
            	final Uri uPath = mRecordButton.getRecordFileUrl();
            	AsynTaskManagerController.executeTask(
            			uPath.toString(),
            			uPath.toString(), AsynTaskManagerController.createUploadCommentModel(
            					sLastPagePlaceId, String.valueOf(iVoiceLength), words, uPath.toString()));
			}
		} else {
			if(iVoiceLength <= 0) {
				ShowProgressDialog();
				showRefreshProgresBar();
				mPlaceModel.do_tuding_v2_place_replycomment(sLastPagePlaceId, sCommentId, sReplyUserId, sOldContent, words, String.valueOf(0));
			} else {
			    ShowProgressDialog();
                showRefreshProgresBar();
                final Uri uPath = mRecordButton.getRecordFileUrl();
                AsynTaskManagerController.executeTask(
                		uPath.toString(),
                		uPath.toString(), AsynTaskManagerController.createUploadReplyCommentModel(
                				sLastPagePlaceId, sCommentId, sReplyUserId, String.valueOf(iVoiceLength), words, uPath.toString()));
			}
		}
	}
	
	/**
	 * Common end of every load or post, whether it succeeded or failed; it dismisses the dialog
	 * and bar started by doGetData or doPostComment.
	 */
	private void onComplete() {
		removeRefreshProgresBar();
		DismissProgressDialog();
		mPuller.onRefreshComplete();
		if(refresh) mList.setSelection(0);
	}

	/**
	 * Shows the first `level` bars and hides the rest; level 3 shows indexes 0 to 2, level 0 or
	 * below hides all nine, and anything above 9 shows all nine.
	 */
	private void setAmplitudeLevel(int level) {
		for(int i=0; i<9; i++) {
			if(i <= level - 1) {
				mAmplitudeLevelViews[i].setVisibility(View.VISIBLE);
			} else {
				mAmplitudeLevelViews[i].setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Both branches end with updateAtSomeOne(null), so mentions are dropped whenever the reply
	 * target is set or cleared, and the label is redrawn from the new state.
	 */
	private void setReplySomeOne(boolean bIsOn, String sUserName, String sCommentId, String sUserId, String sOldContent,
            int iListItemPosition) {
	    if(bIsOn) {
	    	this.sCommentId = sCommentId;
	    	this.sReplyUserId = sUserId;
	    	this.sReplyUserName = sUserName;
	    	this.sOldContent = sOldContent;
		    mAtSomeOneDetailTextView.setText(String.format(getResources().getString(R.string.TKN_format_post_comment_reply_to_someone), sUserName));
		    bIsReplyComment = true;
		    iReplyPosition = iListItemPosition;
		    updateAtSomeOne(null);
	    } else {
	    	this.sCommentId = null;
	    	this.sReplyUserId = null;
	    	this.sOldContent = null;
	    	this.sReplyUserName = null;
		    mAtSomeOneDetailTextView.setText("");
	        bIsReplyComment = false;
            iReplyPosition = 0;
            updateAtSomeOne(null);
	    }
    }
	
    /**
     * Dispatches on the sender. CommentModel reports list loads and deletes, PlaceModel reports
     * text posts, MediaDownloadManager reports voice downloads, and the task queue reports voice
     * uploads.
     */
    @Override
    public void update(Observable t, Object o) {
        if( t instanceof CommentModel ) {
        	if( o instanceof Enum ) {
                Enum<JsonRpcModel.JsonRpcState> e = (Enum<JsonRpcModel.JsonRpcState>)o;
                cleanErrorTips(e);
                // Any state other than these four is ignored apart from clearing the error tips.
                if( e == JsonRpcModel.JsonRpcState.stream_commentlist__success ) {
                    onDataReady();
                } else if ( e == JsonRpcModel.JsonRpcState.delcomment_success ) {
                    showToast(R.string.TKN_text_word_success);
                } else if ( e == JsonRpcModel.JsonRpcState.FAILED) {
                    showToast(mCommentModel.getMsg());
                    onComplete();
                } else if (e == JsonRpcModel.JsonRpcState.ERROR) {
                    showErrorTips();
                    onComplete();
                } 
            }
        } else if(t instanceof PlaceModel) {
        	if(o instanceof Enum) {
        		 Enum<JsonRpcModel.JsonRpcState> e = (Enum<JsonRpcModel.JsonRpcState>) o;
        		 cleanErrorTips(e);
        		 // The progress dialog is dismissed for every PlaceModel state, including ones
        		 // handled by no branch below.
        		 DismissProgressDialog();
        		 // After a successful post the input and mentions are cleared. The server's
        		 // returned list is shown directly when present; otherwise the list is refetched.
        		 if(e == JsonRpcModel.JsonRpcState.v2_place_replycomment_success) {
        			 mEditText.setText("");
        			 updateAtSomeOne(null);
        			 if(mPlaceModel.mJsonObject != null) {
        				 mCommentModel.refreshJsondata(mPlaceModel.mJsonObject);
        				 refresh = true;
        				 onDataReady();
        			 } else {
        				 doGetData(true);
        			 }
        		 } else if(e == JsonRpcModel.JsonRpcState.v2_place_comment_success) {
        			 mEditText.setText("");
        			 updateAtSomeOne(null);
        			 if(mPlaceModel.mJsonObject != null) {
        				 mCommentModel.refreshJsondata(mPlaceModel.mJsonObject);
        				 refresh = true;
        				 onDataReady();
        			 } else {
        				 doGetData(true);
        			 }
        		 } else if(e == JsonRpcModel.JsonRpcState.FAILED) {
        			 showToast(mPlaceModel.getMsg());
        			 onComplete();
        		 } else if(e == JsonRpcModel.JsonRpcState.ERROR) {
        			 showToast(R.string.value_network_send_comment);
        			 onComplete();
        		 }
        	}
        } else if(t instanceof MediaDownloadManager) {
        	if(o instanceof VoiceDownloadData) {
        		VoiceDownloadData data = (VoiceDownloadData) o;
        		// Only voice downloads tagged COMMENT_LIST_REPLY belong to this screen; others are
        		// ignored.
        		if(data.mType != null && data.mType == VoiceDownLoadType.COMMENT_LIST_REPLY) {
        			if(data.voiceData != null) {
        				IVoiceDataCallbacks d = data.voiceData.get();
        				if(d != null) {
        				    try {
        	        			// Status 1 starts playback and returns, skipping onDownloadFinish.
        	        			// Status 2 shows the error tips and falls through to
        	        			// onDownloadFinish, as does any other status.
        	        			switch(data.status) {
        	        			case 1:
        	        				mAdapter.mDownloadHelper.postPlayRequest(false, d, null);
        	        				return;
        	        			case 2:
        	        				showErrorTips();
        	        				break;
        	        			}
        	        			mAdapter.mDownloadHelper.onDownloadFinish(false, d);
        				    } catch (Exception e) {
                                e.printStackTrace();
                            }
        				}
        			}
        		}
        	}
        } else if (t instanceof AsynTaskThreadObserverable) {
            if (o instanceof NotifyModel) {
                NotifyModel model = (NotifyModel) o;
                if (model.getType() == TYPE.UPLOAD_COMMENT_VOICE) {
                	STATUS e = model.getStatus();
                    switch(e) {
                    // On success, reads data.Comments.list[0].audio from the response and copies
                    // the recording under that server URL via SaveFileManager so it does not need
                    // downloading again. It then shows the returned list. The break inside the
                    // nested ifs leaves the switch; any missing level falls through to a full
                    // refetch.
                    case COMPLETE:
                    	mEditText.setText("");
                    	final Object data = model.getData();
                    	if(data != null && data instanceof JSONObject) {
                    		final JSONObject jModelData = (JSONObject) data;
                    		if(jModelData != null) {
                        		JSONObject jdata = jModelData.optJSONObject("data");
                        	    JSONObject jsonObject = jdata != null ? jdata.optJSONObject("Comments") : null;
                                if(jsonObject != null) {
                        			JSONArray jsonArray=jsonObject.optJSONArray("list");
                                    if (jsonArray!=null) {
                                    	JSONObject myCommentJsonObject = jsonArray.optJSONObject(0);
                                        if(myCommentJsonObject != null) {
                                        	String myCommentAudioUrl = myCommentJsonObject.optString("audio");
                                            SaveFileManager.instance().copyFile(myCommentAudioUrl, model.getMediaUrl(), false);
                                            mCommentModel.refreshJsondata(jsonObject);
                                            refresh = true;
                                            onDataReady();
                                            break;
                                        }
                                    }
                                }
                    		}
                    	}
                    	doGetData(true);
                    	break;
                    // Failure drops the task's mapping and shows the server's "msg" when the data
                    // is a JSON object or JSON text with a non-empty msg; otherwise, or if parsing
                    // throws, a generic send-failure toast is shown.
                    case CANCELLED:
                    case ERROR:
                    	AsynTaskManagerController.deleteMapping(model.getUpdate());
                    	try {
                    		Object data2 = model.getData();
                    		if(data2 instanceof JSONObject) {
                    			data2 = ((JSONObject)data2).toString();
                    		}
                    		if(data2 instanceof String) {
                    			String dataTT = (String)data2;
                    			JSONObject jsonO = new JSONObject(dataTT);
                    			if(!TextUtils.isEmpty(jsonO.optString("msg"))) {
                    				final JSONObject jsonT = jsonO; 
                    				handPost(new Runnable() {
										@Override
										public void run() {
											if(jsonT != null) {
												showToast(jsonT.optString("msg"));
											}
										}
                    				});
                    				// onDataReady is used here only to reach onComplete, which
                    				// dismisses the progress started in doPostComment.
                    				onDataReady();
                    				break;
                    			}
                    		}
                    	} catch(Exception e2) {
                    		
                    	}
                    	handPost(new Runnable() {
							@Override
							public void run() {
								showToast(R.string.value_network_send_comment);
							}
                    	});
                    	onDataReady();
                    	break;
                    // A timeout is reported with the generic send-failure toast, without reading
                    // any data.
                    case TIMEOUT:
                    	AsynTaskManagerController.deleteMapping(model.getUpdate());
                    	handPost(new Runnable() {
							@Override
							public void run() {
								showToast(R.string.value_network_send_comment);
							}
                    	});
                    	onDataReady();
                    	break;
                    }
                }
            }
        }
    }

    
    /**
     * Returns null after a toast when the text is empty or contains only spaces and newlines; "
     * \n " counts as blank, but a tab counts as content. On success it hides the soft keyboard.
     */
    private String getEditTextValue() {
        String words = mEditText.getText().toString();
        if(words == null || words.length() == 0) {
        	showToast(R.string.TKN_text_cmment_reply_empty);
        	return null;
        }
        boolean allBlank = true;
        String body = words.toString();
        for (int i = 0; i < body.length(); i++) {
            if (body.charAt(i) != ' ' && body.charAt(i) != '\n') {
                allBlank = false;
                break;
            }
        }
        if (allBlank) {
        	showToast(R.string.TKN_text_cmment_reply_empty);
        	return null;
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            return words;
        }
    }
    
    /**
     * Request codes for the mention picker, one per mention button.
     */
    private static final int REQUEST_ACTIVITY_AT_PEOPLE = 10001;
    private static final int REQUEST_ATPEOPLE_VOICE = 10002;
    private void doAtPeopleList(int requestCode) {
    	Intent intent = new Intent(EditPostCommentListActivity.this, AtFollowsActivity.class);
    	intent.putExtra("ATPEOPLE", true);
        startActivityForResult(intent, requestCode);
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if(requestCode == REQUEST_ACTIVITY_AT_PEOPLE || requestCode == REQUEST_ATPEOPLE_VOICE) {
	        // check condition
	        if (resultCode != Activity.RESULT_OK) {
	            return;
	        } else {
	            if (data == null) {
	                return;
	            }
	            final String name = data.getStringExtra("ATPEOPLE_SELECT");
	            if (updateAtSomeOne(name)) {
	                Editable ea = mEditText.getEditableText();
	                ea.insert(mEditText.getSelectionStart(
	                        ), "@" + name + " ");
	            }
	        }
    	}
    }
    
    private boolean updateAtSomeOne(String name) {
    	if(name == null) {
            sAtPeople = "";
            updateAtSomeTextView();
            return true;
    	} else {
            String currentText = mEditText.getText().toString();
            String toAdd = "@" + name + " ";
            String total = currentText + toAdd;
            if(AndroidUtil.isChineseAndNumber(total, false) > LENGTH) {
            	return false;
            } else {
                sAtPeople += toAdd;
                updateAtSomeTextView();
            	return true;
            }            
    	}
    }
    
    /**
     * Caps input at LENGTH: each edit is compared against a snapshot taken just before it.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            saveEditContent = mEditText.getText().toString();
            int inputLength = AndroidUtil.isChineseAndNumber(saveEditContent, false);
            // The cursor is remembered only while the old text is within the limit.
            if(inputLength <= 140) indexCursor = start; 
        }
        
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	    
	    public void afterTextChanged(Editable s) {
	        String currentEditContent = s.toString();
            int inputLength = AndroidUtil.isChineseAndNumber(currentEditContent, false);
	        // An edit that pushes the length past LENGTH, such as a paste, restores the snapshot
	        // and the remembered cursor. The restored text is within the limit, so the setText
	        // inside this watcher does not revert again.
	        if(inputLength > LENGTH) {
	            mEditText.setText(saveEditContent);
	            mEditText.setSelection(indexCursor);
	            showWordNumToastTip(140);            
	        }
	    }

	};
    /**
     * Mentions are shown only when the changer reports model 1. In every model an active reply
     * shows its label, followed by the mentions in model 1. With neither a reply nor mentions, the
     * label area is hidden.
     */
    private void updateAtSomeTextView() {
        if(mInputChanger.getCurrentModel() == 1) {
            if(sAtPeople != null && sAtPeople.length() > 0) {
                mAtSomeoneDetailLayout.setVisibility(View.VISIBLE);
                if(bIsReplyComment) {
                    mAtSomeOneDetailTextView.setText(String.format(getResources().getString(R.string.TKN_format_post_comment_reply_to_someone), sReplyUserName) + " " + sAtPeople);
                } else {
                    mAtSomeOneDetailTextView.setText(sAtPeople);
                }
            }else {
                if(bIsReplyComment) {
	                mAtSomeoneDetailLayout.setVisibility(View.VISIBLE);
	                mAtSomeOneDetailTextView.setText(String.format(getResources().getString(R.string.TKN_format_post_comment_reply_to_someone), sReplyUserName));
                } else {
                    mAtSomeoneDetailLayout.setVisibility(View.GONE);
                }
            }
        } else {
            if(bIsReplyComment) {
                mAtSomeoneDetailLayout.setVisibility(View.VISIBLE);
                mAtSomeOneDetailTextView.setText(String.format(getResources().getString(R.string.TKN_format_post_comment_reply_to_someone), sReplyUserName));
            } else {
                mAtSomeoneDetailLayout.setVisibility(View.GONE);
            }
        }
    }
    
    
    /**
     * Single exit for the back arrow, the back key and the swipe gesture; returns RESULT_OK with
     * the current comment list and place id.
     */
    private void onFinish() {
    	Intent intent2 = new Intent(); 
		Bundle bundle = new Bundle();
	    bundle.putParcelable("content", mCommentModel.mCommentList);
	    bundle.putString("placeId", sLastPagePlaceId);
	    intent2.putExtras(bundle); 
	    setResult(RESULT_OK, intent2);  
	    finish();
    }
    
    /**
     * The first back press closes the emoji board if tryCloseEmotionBoard reports it was open;
     * otherwise back finishes with a result. The back key is always consumed.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event)  {
    	//这里重写返回键
    	boolean stop = false;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if(mInputChanger == null || !mInputChanger.tryCloseEmotionBoard()) {
    			onFinish();
    		}
    		stop = true;
    	} else {
    		stop = super.onKeyUp(keyCode, event);
    	}
    	return stop;
    }
    
    /**
     * Swiping out also goes through onFinish so the result is set.
     */
    protected void enableXSlideGestureDetector() {
        super.enableXSlideGestureDetector();
        enableXSlideGestureDetector(new XSlideGestureDetector.SwipeTriggeredListener() {
            @Override
            public void onXSwiped() {
                onFinish();
            }
        });
    }
    
	/**
	 * Enters reply mode for the given comment at list position 0, which also clears any pending
	 * mentions.
	 */
	public void tryToReplyComment(V2Comment commentData) {
		setReplySomeOne(true, commentData.mUser.getDisplayName(), commentData.getId(), commentData.mUser.getId(), commentData.getContent(), 0);
	}
	
	/**
	 * Removes the comment locally and redraws before sending the delete request;
	 * delcomment_success in update() then shows a toast.
	 */
	public void tryToDeleteComment(V2Comment commentData) {
		mCommentModel.deleteComment(commentData);
		mAdapter.notifyDataSetChanged();
		mCommentModel.do_tuding_place_delcomment(commentData);
	}
	
	/**
	 * User preference
	 */
	private void saveInputModelUserPreference() {
	    // Stores 1 when the changer is in model 1 and 2 for any other model.
	    SharedDatabase.getInstance().setDB("reply_user_preference_input_model", mInputChanger.getCurrentModel() != 1 ? 2 : 1);
	}
	
	/**
	 * A stored value above 0 replaces the default model 1, so nothing stored yet means model 1.
	 */
	private void initInputModelByUserPreference() {
	    int initModel = 1;
	    if(SharedDatabase.getInstance().getDBInt("reply_user_preference_input_model") > 0) {
	        initModel = SharedDatabase.getInstance().getDBInt("reply_user_preference_input_model");
	    }
	    initInputMethod(initModel);
    }
	
	/**
	 * Applies the mode 150 ms later through the handler, checking that the changer still exists.
	 */
	private void initInputMethod(final int initModel) {
	    handPostDelayed(new Runnable(){
            @Override
            public void run() {
                if(mInputChanger != null) {
                    mInputChanger.setInputMethod(initModel);
                }
            }
	    }, 150);
	}
	
	/**
	 * Swaps the record button between its recording and idle looks and shows the dim overlay only
	 * while recording.
	 */
	private void setRecordButtonToRecordModel(boolean bIsSetToRecordModel) {
        if(bIsSetToRecordModel) {
            mRecordImage.setSelected(true);
            mRecordButton.setSelected(true);
            mRecordText.setText(R.string.TKN_voice_text_record_release_to_finish);
            mRecordText.setTextColor(Color.WHITE);
            mDimLayout.setVisibility(View.VISIBLE);
        } else {
            mRecordImage.setSelected(false);
            mRecordButton.setSelected(false);
            mRecordText.setText(R.string.TKN_voice_text_record_hold_to_post_comment);
            mRecordText.setTextColor(Color.BLACK);
            mDimLayout.setVisibility(View.GONE);
        }
    }
	
	@Override
    protected String getSimpleName() {
        return TAG;
    }
    
    /**
     * Static, so one Handler is shared by every instance. initHandler creates it only once, and
     * releaseHandler drops all of its pending callbacks before clearing it.
     */
    private static Handler mHandler;
    public void initHandler() {
        if(EditPostCommentListActivity.mHandler == null) {
            EditPostCommentListActivity.mHandler = new Handler();
        }
    }
    public Handler getHandler() {
        return EditPostCommentListActivity.mHandler;
    }
    public void releaseHandler() {
        if(EditPostCommentListActivity.mHandler != null) {
            EditPostCommentListActivity.mHandler.removeCallbacksAndMessages(null);
        }
        EditPostCommentListActivity.mHandler = null;
    }
}
