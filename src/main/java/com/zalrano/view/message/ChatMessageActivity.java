/*
 * Shows one conversation with one contact and sends text or recorded voice messages to that
 * contact. The contact arrives as a UserSummary in the launching intent or in saved state. Its
 * messages are loaded through DBServiceModel on the activity's handler. A sent message is first
 * inserted into MessageTable; text then goes out through DBServiceModel, and voice is uploaded
 * through AsynTaskManagerController. Outcomes return through update(), which handles
 * DBServiceModel states, upload notifications and voice download results, and posts list refreshes
 * or toasts through handPost. The text-or-voice input mode is stored in SharedDatabase on destroy
 * and read back on the next launch.
 */
package com.zalrano.view.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.activity.view.EmotionComponent;
import com.zalrano.data.SharedDatabase;
import com.zalrano.data.file.FileManager;
import com.zalrano.data.sql.expand.MessageTable;
import com.zalrano.emotion.input.SmileyParser;
import com.zalrano.library.standard.ContactDetail;
import com.zalrano.library.standard.UserSummary;
import com.zalrano.model.login.LoginModel;
import com.zalrano.model.service.DBServiceModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.queue.AsynTaskManagerController;
import com.zalrano.queue.AsynTaskThreadObserverable;
import com.zalrano.queue.NotifyModel;
import com.zalrano.queue.STATUS;
import com.zalrano.queue.TYPE;
import com.zalrano.service.DBService;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.download.MediaDownloadManager;
import com.zalrano.util.download.SaveFileManager;
import com.zalrano.util.download.VoiceDownLoadType;
import com.zalrano.util.download.VoiceDownloadData;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.view.XSlideGestureDetector;
import com.zalrano.voice.RecordButton;
import com.zalrano.voice.callbacks.IVoiceDataCallbacks;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息会话界面
 *
 */
public class ChatMessageActivity extends ZalraNoActivity implements Observer{
    
    /**键盘Switcher状态*/
    private final int EMOTION_EDIT = 1;
    /**
     * Mode 0 means no mode is applied yet; onCreate sets 0 so the first changeEmotionKeyboardState
     * call always sees a change and lays out the views.
     */
    private final int EMOTION_VOICE = 2;
    
    /**
     * Static, so one handler is shared by every instance of this activity; initHandler creates it
     * only when null and releaseHandler clears and nulls it.
     */
    private static Handler mHandler = null;
    /**
     * Passed to RecordButton as the maximum recording time and used for the countdown, e.g. an
     * elapsed time of 55 shows 60 - 55 = 5 left.
     */
    private final int MAX_COMMENT_TIME = 60;
    
	private EditText editText;
	private ListView mListView;
	private ChatMessageListAdapter adapter;
	private UserSummary mContactSummary = null;
	private Button mEmotionBtn;
	private Button sendButton;
	private EmotionComponent mEmotionComponent;
	private int mEmotionKeyboardState;
    /**
     * Upper bound on the count returned by AndroidUtil.isChineseAndNumber for the editor text; the
     * watcher reverts any edit that exceeds it.
     */
    private final int  LENGTH = 140;
    /**
     * Cursor position put back after an over-limit edit is reverted; the watcher updates it only
     * while the pre-edit text is within LENGTH.
     */
    private int indexCursor = 0;
    /**
     * Snapshot of the editor text taken before each change, restored by the watcher when the
     * change goes over LENGTH.
     */
    private String saveEditContent;
    private SmileyParser mSmileyParser;
    
    /**语音键盘*/
    /** 底层覆盖的部分. */
    private RelativeLayout mDimLayout;
    /**
     * Toggles between text and voice input; its background is swapped in
     * changeEmotionKeyboardState to match the current mode.
     */
    private Button mEmotionKeyboardSwitcher;
    /** 语音录制view */
    private RecordButton mRecordButton;
    /** 提示文本view */
    private TextView mRecordText;
    /** 音量柱view */
    private View[] mAmplitudeLevelViews;
    /** 讲话时间view */
    private TextView mRecordingTimeText;

    /**
     * Builds a UserSummary from the id, name and thumbnail and launches the chat; unlike the
     * UserSummary overload it runs no validity or messageable check.
     */
    public static final void jump(Activity act, String user_id, String displayname, String thumbnailUrl, boolean isBlock){
        
        
        Intent intent = new Intent(act, ChatMessageActivity.class);
        
        UserSummary mUser= new UserSummary();
        mUser.setId(user_id);
        mUser.setDisplayName(displayname); 
        mUser.setThumbnailUrl(thumbnailUrl); 
        // The Parcelable cast selects the putExtra(String, Parcelable) overload; the
        // "ContactSummary" key must match what onCreate and onSaveInstanceState read and write.
        intent.putExtra("ContactSummary", (Parcelable)mUser);
        
        act.startActivity(intent);
    }
    
    public static final void jump(Activity act, UserSummary user){
        
        // Returns silently for a null, invalid or non-messageable user, so the caller gets no sign
        // that nothing was started.
        if (user==null||user.isDataInValid()||user.isMessageable(true)==false) {
            return;
        }
        
        Intent intent = new Intent(act, ChatMessageActivity.class);
        intent.putExtra("ContactSummary", (Parcelable)user);
        
        act.startActivity(intent);
    }
    
    /**
     * 修改emotion键盘状态.
     * 
     * @param state
     */
    private void changeEmotionKeyboardState(int state) {
        // Does nothing when the state is unchanged; a value other than EMOTION_EDIT or
        // EMOTION_VOICE is still recorded but changes no views.
        if(mEmotionKeyboardState != state) {
            if(state == EMOTION_EDIT) {
                mEmotionKeyboardSwitcher.setBackgroundResource(R.drawable.seven_input_call_voice_selector);
                
                mEmotionBtn.setVisibility(View.VISIBLE);
                editText.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                mRecordButton.setVisibility(View.GONE);
                mRecordText.setVisibility(View.GONE);
            }
            else if(state == EMOTION_VOICE) {
                mEmotionKeyboardSwitcher.setBackgroundResource(R.drawable.seven_input_call_keyboard_selector);
                
                mEmotionBtn.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);
                // Voice mode also closes the emotion board and the soft keyboard so neither covers
                // the record button.
                mEmotionComponent.hideEmotionBoard();
                mRecordButton.setVisibility(View.VISIBLE);
                mRecordText.setVisibility(View.VISIBLE);
                
                AndroidUtil.hideKeyBoard(editText);
            }
            mEmotionKeyboardState = state;
        }
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seven_message_chat);
        // Obtains the DBServiceModel singleton before the restore branch below hands it the saved
        // bundle.
        DBServiceModel.instance();
        mSmileyParser = SmileyParser.getInstance();
        // A fresh launch reads the contact from the intent; a restore reads it from the bundle and
        // lets DBServiceModel restore its own saved data.
        if(savedInstanceState==null){
            mContactSummary = getIntent().getParcelableExtra("ContactSummary");
            // Reset to 0 so the mode chosen below is applied even when it equals the stored
            // preference.
            mEmotionKeyboardState = 0;
        }else{
            if(savedInstanceState.containsKey("ContactSummary")){
                mContactSummary = savedInstanceState.getParcelable("ContactSummary");
            }
            DBServiceModel.instance().onReStoreData(savedInstanceState);
            mEmotionKeyboardState = 0;
        }
        
        startService(new Intent(this, DBService.class))  ;
        initView();
        // A fresh launch uses the stored preference; a restore uses the saved mode, falling back
        // to the preference when the key is absent.
        changeEmotionKeyboardState(savedInstanceState == null ? getInputModelByUserPreference()
                : savedInstanceState.getInt("mEmotionKeyboardState", getInputModelByUserPreference()));
        
        // The load is posted rather than run inline, so it happens after initView has built the
        // adapter and list view that it scrolls.
        handPost(messageListFromDB);
    }
	
	/**
	 * Writes the contact's JSON form through FileManager under the contact id; a JSONException
	 * from reconvert is printed and otherwise ignored.
	 */
	private void updateUserData(){
		try {
			FileManager.writeUserContact(mContactSummary.getId(), mContactSummary.reconvert());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	
	private void saveInputModelUserPreference(){
	    SharedDatabase instance = SharedDatabase.getInstance();
        // Persists the current mode; called from onDestroy so the next chat opens in the same
        // input mode.
        instance.setDB("chat_msg_user_preference_input_model", mEmotionKeyboardState);
	}
	
	private int getInputModelByUserPreference(){
	    SharedDatabase instance = SharedDatabase.getInstance();
	    // Defaults to voice input; a stored value is used only when positive, so a missing or zero
	    // value gives EMOTION_VOICE, while a stored 1 gives text input.
	    int model = EMOTION_VOICE;
	    if(instance.getDBInt("chat_msg_user_preference_input_model")>0) {
	        model =  instance.getDBInt("chat_msg_user_preference_input_model");
	    }
	    return model;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

    	if(mContactSummary != null){
    	    // These keys must match the ones onCreate reads back on restore.
    	    outState.putParcelable("ContactSummary", mContactSummary);
    	}
    	
    	DBServiceModel.instance().onSaveData(outState);
    	outState.putInt("mEmotionKeyboardState", mEmotionKeyboardState);
	}
	
	 @Override
	 protected void  onResume(){
	     super.onResume();
	     // MediaDownloadManager observation starts here and ends in onStop, so voice download
	     // results reach update() only between these two callbacks.
	     DBServiceModel.instance().onResume(this);
	     
	     MediaDownloadManager.instance().addObserver(this);
	     // Wakes the adapter's voice helper; onPause and onDestroy release its media and put it
	     // back to sleep.
	     if(adapter!=null&&adapter.mVoiceDownloadHelper!=null) {
	         adapter.mVoiceDownloadHelper.setViewSleepModel(false);
	     }
	     
	 }
	 
	 @Override
    protected void  onPause(){
         super.onPause();
         DBServiceModel.instance().onPause(this);
         if(adapter!=null&&adapter.mVoiceDownloadHelper!=null) {
             adapter.mVoiceDownloadHelper.releaseMedia();
             adapter.mVoiceDownloadHelper.setViewSleepModel(true);
         }
         AndroidUtil.hideKeyBoard(editText);
    }

	 @Override
	 protected void onStop() {
	     super.onStop();
	         MediaDownloadManager.instance().deleteObserver(this);
     }
    
    @Override
    protected void onDestroy() {
        // Drawables of the root view are unbound before super.onDestroy runs.
        unbindDrawables(findViewById(R.id.seven_message_chat));
        super.onDestroy();
        DBServiceModel.instance().onDestroy();
        if(adapter!=null&&adapter.mVoiceDownloadHelper!=null) {
            adapter.mVoiceDownloadHelper.releaseMedia();
            adapter.mVoiceDownloadHelper.setViewSleepModel(true);
        }
        
        // Matches the registration made when a voice message is first sent; harmless for the
        // controller only as far as it tolerates an unregistered observer.
        AsynTaskManagerController.unregisterObserver(this);

        saveInputModelUserPreference();
    }
    
    private void back(){
    	// Clears the unread count for this contact in MessageTable, then finishes with RESULT_OK;
    	// the home action, back key and swipe all end here.
    	MessageTable.instance().clearCurrentContactUserNewUnreadCount(LoginModel.getInstance().getUserID(), mContactSummary.getId());
    	setResult(RESULT_OK);
    	finish();
    }
    
    private void initView() {
    	setTopBar();
    	setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back){
			@Override
			public void performAction(View view) {
				back();
			}
        });
    	setTitle(mContactSummary.getDisplayName());
    	mListView = (ListView) findViewById(R.id.seven_simple_list_listview);
    	// The adapter receives the list from DBServiceModel.getMessageList(); later refreshes only
    	// call notifyDataSetChanged and never set a new list.
    	adapter = new ChatMessageListAdapter(getBaseContext(), getLayoutInflater(), mContactSummary.getThumbnailUrl());
    	adapter.setMessageList(DBServiceModel.instance().getMessageList()); 
        mListView.setAdapter(adapter);
        editText = (EditText) findViewById(R.id.chatlog_text_editor);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean handled = false;
                // Enter on key-down sends the message instead of inserting a line break; only that
                // event is consumed, other events return false.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {   
                    sendMsg();
                    handled = true;
                }
                return handled;
            }
        });
        editText.addTextChangedListener(watcher);
        sendButton = (Button) findViewById(R.id.chatlog_send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsg();
            }
        });
        
        mEmotionBtn = (Button)findViewById(R.id.chatlog_emotion_keyboard_emotion_button);
        
        mEmotionComponent = ((EmotionComponent)findViewById(R.id.chatlog_emotion_component));
        // The emotion board's submit button sends through the same sendMsg, and its edit text is
        // the chat editor looked up again by id.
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
                return ((EditText)findViewById(R.id.chatlog_text_editor));
            }
        });
        
        // The callbacks show a keyboard icon on the emotion button while the emotion board is open
        // and the emotion icon in the other two states.
        mEmotionComponent.onekeyAuthoriseVisiabilityControl(mEmotionBtn, new EmotionComponent.InputChangerCallBacks() {
            
            @Override
            public void afterSetToNormalKeyBoard(View mEmotionBtn) {
                mEmotionBtn.setBackgroundResource(R.drawable.seven_input_call_emotion_selector);
            }
            
            @Override
            public void afterSetToInitModel(View mEmotionBtn) {
                mEmotionBtn.setBackgroundResource(R.drawable.seven_input_call_emotion_selector);
            }
            
            @Override
            public void afterSetToEmotionBoard(View mEmotionBtn) {
                mEmotionBtn.setBackgroundResource(R.drawable.seven_input_call_keyboard_selector);
            }
        });
        
        /**语音键盘*/
        mEmotionKeyboardSwitcher = (Button)findViewById(R.id.chatlog_emotion_keyboard_switch_button);
        mEmotionKeyboardSwitcher.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // From text input go to voice; from any other state, including voice, go to text.
                if(mEmotionKeyboardState == EMOTION_EDIT) {
                    changeEmotionKeyboardState(EMOTION_VOICE);
                }
                else {
                    changeEmotionKeyboardState(EMOTION_EDIT);
                }
            }
        });

        mDimLayout         = (RelativeLayout) findViewById(R.id.edit_post_comment_list_dim_layout);
        mRecordText        = (TextView)       findViewById(R.id.edit_post_comment_list_input_record_icon_textview);
        // Nine amplitude bars indexed 0 to 8; setAmplitudeLevel loops over exactly nine, so this
        // array must keep that length.
        mAmplitudeLevelViews = new View[]{
                findViewById(R.id.edit_post_comment_list_mic_amplitude_level_one_imageview),   
                findViewById(R.id.edit_post_comment_list_mic_amplitude_level_two_imageview),
                findViewById(R.id.edit_post_comment_list_mic_amplitude_level_three_imageview),
                findViewById(R.id.edit_post_comment_list_mic_amplitude_level_four_imageview),
                findViewById(R.id.edit_post_comment_list_mic_amplitude_level_five_imageview),
                findViewById(R.id.edit_post_comment_list_mic_amplitude_level_six_imageview),
                findViewById(R.id.edit_post_comment_list_mic_amplitude_level_seven_imageview),
                findViewById(R.id.edit_post_comment_list_mic_amplitude_level_eight_imageview),
                findViewById(R.id.edit_post_comment_list_mic_amplitude_level_nine_imageview)
        };
        mRecordingTimeText = (TextView)       findViewById(R.id.edit_post_comment_list_recroding_time_textview);
        mRecordButton      = (RecordButton)   findViewById(R.id.edit_post_comment_list_input_record_button);
        mRecordButton.setRecordMaxTime(MAX_COMMENT_TIME);
        mRecordButton.setRecordingFrameUpdateListener(new RecordButton.IOnRecordingFrameUpdateListener() {

            @Override
            public void onVioceAmplitudeChanged(int amplitude) {
                setAmplitudeLevel(amplitude);           
            }

            @Override
            public void onRecordTimeChanged(int time) {
                // Up to 50 the elapsed time is shown; above 50 the time left is shown instead,
                // e.g. 58 shows 2.
                if(time>50) {
                    mRecordingTimeText.setText(
                            String.format(
                            getResources().getString(R.string.TKN_voice_format_recoring_time_minites_left), 
                            MAX_COMMENT_TIME-time));
                }
                else {
                    mRecordingTimeText.setText(
                            String.format(
                            getResources().getString(R.string.TKN_voice_format_recoring_time), 
                            time));
                }
            }

            @Override
            public void onRecordFrameStart() {
                
            }

            @Override
            public void onRecordFrameFinish(int totalTime,boolean isFromError) {
                mRecordingTimeText.setText("");
            }
        });
        mRecordButton.setOnRecordActionChangedListener(new RecordButton.IOnRecordActionStatusChangedListener() {
            
            @Override
            public void onRecordFished(RecordButton button) {
                
                setRecordButtonToRecordModel(false);
                // A getRecordTime(true) value of 1000 or less is rejected with a toast and nothing
                // is stored or sent.
                if(button.getRecordTime(true)<=1000) {
                    showToast(R.string.TKN_voice_record_time_too_short);
                }
                else {
                    // A positive length is what makes sendMessage mark the record as audio; a
                    // non-positive length sends nothing.
                    int audio_length = button.getRecordingTime();
                    if(audio_length>0) {
                        ContactDetail sendMessage = sendMessage("", audio_length, button.getRecordFilePath());
                        // The local row is inserted first; a negative id shows a toast, otherwise
                        // the id ties the upload result back to this row.
                        long  request_id = MessageTable.instance().insertData(1, sendMessage.getSender_id(), sendMessage.getReceiver_id(), sendMessage);
                        if (request_id < 0) {
                            showToast(R.string.value_msg_user_no_found);
                        } else {
                            sendMessage.setRequest_id(request_id);
                            Uri url = button.getRecordFileUrl();
                            // Registers for upload notifications before starting the task so its
                            // completion reaches update(); the file URI string serves as the
                            // task's two string arguments and the media URL.
                            AsynTaskManagerController.registerObserver(ChatMessageActivity.this);
                            AsynTaskManagerController.executeTask(url.toString(), 
                                    url.toString(), 
                                    AsynTaskManagerController.createChatMessage(
                                            request_id, 
                                            sendMessage.getReceiver_id(), 
                                            "", 
                                            audio_length, 
                                            url.toString()));
                            // The message is appended to the list at once, before the upload
                            // finishes.
                            addNewMessage(sendMessage);
                        }
                    }
                }
            }
           
            @Override
            public void onError(RecordButton button) {
                setRecordButtonToRecordModel(false);
                mRecordingTimeText.setText("");
            }
            
            @Override
            public void onRecording(RecordButton button) {
                setRecordButtonToRecordModel(true);
            }
            
            @Override
            public void onIdle(RecordButton button) {
                
            }
        });
       
    }
    /**
     * Appends the message to DBServiceModel's write list and posts a refresh that scrolls to the
     * last item.
     */
    private void addNewMessage(final ContactDetail sendMessage) {
        DBServiceModel.instance().add_write_message(sendMessage);
        handPost(new Runnable(){

            @Override
            public void run() {
                refreshListView(true);
            }});
    
    }
    private void setAmplitudeLevel(int level) {
        // Level n shows the first n bars and hides the rest, e.g. level 3 shows indices 0 to 2;
        // level 0 or below hides all, above 9 shows all.
        for(int i = 0;i<9;i++) {
            if(i<=(level-1)) {
                mAmplitudeLevelViews[i].setVisibility(View.VISIBLE);
            }
            else {
                mAmplitudeLevelViews[i].setVisibility(View.INVISIBLE);
            }
        }
    }
    
    private void setRecordButtonToRecordModel(boolean isSetToRecordModel) {
        // Recording mode selects the label and button, shows the release-to-finish text in white
        // and the dim layer; otherwise the hold-to-post text in black and no dim layer.
        if(isSetToRecordModel) {
            mRecordText.setSelected(true);
            mRecordButton.setSelected(true);
            mRecordText.setText(R.string.TKN_voice_text_record_release_to_finish);
            mRecordText.setTextColor(Color.WHITE);
            mDimLayout.setVisibility(View.VISIBLE);
        }
        else {
            mRecordText.setSelected(false);
            mRecordButton.setSelected(false);
            mRecordText.setText(R.string.TKN_voice_text_record_hold_to_post_msg);
            mRecordText.setTextColor(Color.BLACK);
            mDimLayout.setVisibility(View.GONE);
        }
    }
    
    private void hideKeyBoard() {
        if(editText!=null) {
            AndroidUtil.hideKeyBoard(editText);
        }
    }
    
    private void sendMsg(){

    	// Posted to the handler, so the editor text is read when the runnable runs, not when send
    	// was pressed.
    	handPost(new Runnable() {
    		@Override
    		public void run() {
    			String str = editText.getText().toString();

    			if (TextUtils.isEmpty(str)) {
    				return ;
    			}
    			// After trimming, every CR, tab, line feed and form feed is removed, so "a\nb" is
    			// sent as "ab" and text of only whitespace is dropped by the second check.
    			str = str.trim().replaceAll("\r", "").replaceAll("\t", "").replaceAll("\n", "").replaceAll("\f", "");
    			if (TextUtils.isEmpty(str)) {
    				return ;
    			}

    			ContactDetail sendMessage = sendMessage(str, 0, "");
    			// The local insert must return a positive sequence number; only then is the
    			// network send started and the editor cleared, otherwise a toast shows and the
    			// text stays.
    			long seqNo = MessageTable.instance().insertData(1, sendMessage.getSender_id(), sendMessage.getReceiver_id(), sendMessage);
    			if (seqNo > 0) {
    				DBServiceModel.instance().v2_message_sendletter(seqNo, sendMessage.getReceiver_id(), sendMessage.getContent());
    				editText.setText("");
    				sendMessage.setRequest_id(seqNo);
    				addNewMessage(sendMessage);
    			} else {
    				showToast(R.string.value_msg_user_no_found);
    			}
    		}
    	});
    }
    
    /**
     * Builds the outgoing record: sender is the logged-in user, receiver is this contact, and it
     * is audio only when audio_length is positive, otherwise audio fields are zeroed or empty.
     */
    private ContactDetail sendMessage(String content, int audio_length, String audio_path){
        ContactDetail sendMessage = new ContactDetail();

        // Locale.US keeps day and month names in English whatever the device locale; the pattern
        // gives day name, day, month name, year, time and zone offset.
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        String date = sDateFormat.format(new Date());
        sendMessage.setCreateTime(date);
        sendMessage.setReceiver_id(mContactSummary.getId());
        sendMessage.setSender_id(LoginModel.getInstance().getUserID());
        sendMessage.setContent(content);
        
        if(audio_length>0) {
            sendMessage.setIs_audio(1);
            sendMessage.setAudio_length(audio_length);
            sendMessage.setAudio_path(audio_path);
            sendMessage.setAudioBaseDS();
        }
        else {
            sendMessage.setIs_audio(0);
            sendMessage.setAudio_length(0);
            sendMessage.setAudio_path("");
        }
        return sendMessage;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
      
        boolean handled = false;

        // Back first closes an open emotion board; only when none is open does it leave through
        // back(). The key is consumed either way.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(mEmotionComponent!=null&&mEmotionComponent.isEmotionBoardVisiable()) {
                mEmotionComponent.hideEmotionBoard();
            }
            else {
                back();
            }
            handled = true;
        }
        else  {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }
    
    @Override
    protected void enableXSlideGestureDetector() {
        super.enableXSlideGestureDetector();
        
        // A horizontal swipe leaves the chat the same way as the back key.
        enableXSlideGestureDetector(new XSlideGestureDetector.SwipeTriggeredListener() {
            
            @Override
            public void onXSwiped() {
                back();
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        
        // Any DBServiceModel notification removes the progress bar shown by messageListFromDB,
        // then the state decides which runnable or error tip follows.
        if(observable instanceof DBServiceModel) {
            removeRefreshProgresBar();

          final  Enum<JsonRpcModel.JsonRpcState> e = (Enum<JsonRpcModel.JsonRpcState>)data;
          AndroidUtil.cleanErrorTips(e);
          // Success on loading the message list reloads it for this contact; a send success
          // updates the last written message.
          if(e == JsonRpcModel.JsonRpcState.write_message_success) {
              handPost(write_message);
          }
          else if(e == JsonRpcModel.JsonRpcState.load_old_write_message_success){
              
          }
           else if(e == JsonRpcModel.JsonRpcState.message_sendletter_success) {
              handPost(message_sendletter);
          }
          else if(e == JsonRpcModel.JsonRpcState.FAILED){
              hideKeyBoard();
              AndroidUtil.showErrorTips();
          }
          else if(e == JsonRpcModel.JsonRpcState.ERROR){
              hideKeyBoard();
              AndroidUtil.showErrorTips();
          }
          else if(e == JsonRpcModel.JsonRpcState.message_sendletter_failed || e == JsonRpcModel.JsonRpcState.message_sendletter_error){
              hideKeyBoard();
              handPost(new Runnable(){
                  @Override
                  public void run() {                      
                      String msg = DBServiceModel.instance().getMsg();
                      if(TextUtils.isEmpty(msg)){
                          showToast(R.string.value_network_send_msg);
                      }else{
                          showToast(msg);
                      }
                  }
                  
              });
          }
        }
        
        else if(observable instanceof AsynTaskThreadObserverable) {
            if(data instanceof NotifyModel) {
                NotifyModel notifyModel = (NotifyModel)data;
                // Only chat upload notifications are handled; COMPLETE needs a JSONObject payload
                // and otherwise returns without any UI change.
                if(notifyModel.getType() == TYPE.UPLOAD_CHAT_MESSAGE) {
                    STATUS status = notifyModel.getStatus();
                    switch (status) {
                    case COMPLETE:
                        Object tdata = notifyModel.getData();
                        if(tdata==null||!(tdata instanceof JSONObject)) {
                            return;
                        }
                        JSONObject jModelData = (JSONObject)tdata;
                        if(jModelData!=null) {
                            JSONObject jdata = jModelData.optJSONObject("data");
                            // Reads data.message.audio_path from the response and passes it with
                            // the task's media URL to SaveFileManager.copyFile before the model is
                            // refreshed.
                            String myAudioUrl = jdata.optJSONObject("message").optString("audio_path");
                            SaveFileManager.instance().copyFile(myAudioUrl, 
                                                                notifyModel.getMediaUrl(),
                                                                false);
                            
                            DBServiceModel.instance().refresh_new_audio_message(jdata);
                            /**sendMsgJsonData 不经过dbservice这里直接set*/
                            DBServiceModel.instance().setSendMsgJsonData(jdata);

                            handPost(message_sendletter);
                        }
                        break;
                    // ERROR and CANCELLED both drop the task mapping, then try to show a "msg"
                    // field from the payload, accepting either a JSONObject or a JSON string.
                    case ERROR:
                    case CANCELLED:
                    	  hideKeyBoard();
                    	  AsynTaskManagerController.deleteMapping(notifyModel.getUpdate());
                    	
                          try {
                            Object data1 = notifyModel.getData();
                            if(data1 instanceof JSONObject){
                                data1 = ((JSONObject)data1).toString();
                            }
                            
                            if(data1 instanceof String){
                                String dataTT = (String)data1;
                                final JSONObject jsonO = new JSONObject(dataTT);
                                if(!TextUtils.isEmpty(jsonO.optString("msg"))){
                                    handPost(new Runnable(){
                                        @Override
                                        public void run() {
                                            if(jsonO != null){
                                                showToast(jsonO.optString("msg"));
                                            }         
                                        } 
                                    });
                                    // Leaves the switch so the generic toast below is skipped once
                                    // a server message has been posted.
                                    break;
                                }
                            }
                          } catch (Exception e) {
                          }
                          // Reached when the payload has no usable "msg" or parsing threw; the
                          // exception is swallowed and the generic send-failure toast shows.
                          handPost(new Runnable(){
                              @Override
                              public void run() {
                                  showToast(R.string.value_network_send_msg);   
                              }});
                          break;
                    // A timeout drops the task mapping and shows the generic toast without reading
                    // the payload.
                    case TIMEOUT:
                        hideKeyBoard();
                        AsynTaskManagerController.deleteMapping(notifyModel.getUpdate());
                        handPost(new Runnable(){
                            @Override
                            public void run() {
                                showToast(R.string.value_network_send_msg);   
                            }});
                        break;
                    }
                }
            }
        }
        else if(observable instanceof MediaDownloadManager) {
            if(data instanceof  VoiceDownloadData){
                VoiceDownloadData voiceDownloadData =(VoiceDownloadData)data;
                // Only chat voice downloads with a callback reference are handled; a cleared
                // reference is ignored.
                if(voiceDownloadData.mType == VoiceDownLoadType.CHAT_MSG&&voiceDownloadData.voiceData != null) {
                    
                    IVoiceDataCallbacks voiceData = voiceDownloadData.voiceData.get();
                    if(voiceData != null) {
                        try {
                            switch (voiceDownloadData.status) {
                            // Status 1 asks the voice helper to play and returns, skipping
                            // onDownloadFinish; status 2 shows error tips first; every other
                            // status only reports the download finished.
                            case 1:
                                if(adapter!=null&&adapter.mVoiceDownloadHelper!=null) {
                                    adapter.mVoiceDownloadHelper.postPlayRequest(false,voiceData,null);
                                }
                                return;
                            case 2:
                                showErrorTips();
                                break;
                            default:
                                break;
                            }
                            if(adapter!=null&&adapter.mVoiceDownloadHelper!=null) {
                                adapter.mVoiceDownloadHelper.onDownloadFinish(false,voiceData);
                            }
                        }
                        catch(NullPointerException e) {
                            e.printStackTrace();
                            
                        }
                        
                    }
                   
                }
            }
        }
        
    }
    
    /**
     * 拉取时消除未读消息数
     */
    private void clearCurrentUserUnreadCount(){
        // Clears unread counts through DBServiceModel, whereas back() clears them through
        // MessageTable.
        if(mContactSummary != null){
            DBServiceModel.instance().clearCurrentUserUnreadCount(LoginModel.getInstance().getUserID(), mContactSummary.getId());
        }
    }
    
    private void refreshListView(boolean last){
        // Only notifies the adapter; the scroll to the end happens when last is true.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        if(last){
            setListLastItem();
        }
    }
    
    /**
     * Posted on write_message_success; the list is refreshed, scrolled and unread counts cleared
     * only when update_write_messageList reports true.
     */
    private Runnable write_message = new Runnable(){
        @Override
        public void run() {
            if(mContactSummary != null){
              boolean flag = DBServiceModel.instance().update_write_messageList(mContactSummary.getId());
                if(flag){
                    refreshListView(true);
                    clearCurrentUserUnreadCount();
                }
            }
        }
    };
    
    /**
     * Posted after a text send succeeds and after a voice upload completes; the send JSON is
     * cleared whether or not the update reports true, and only true saves the contact file and
     * refreshes.
     */
    private Runnable message_sendletter = new Runnable(){
        @Override
        public void run() {
            if(mContactSummary != null){
                boolean flag = DBServiceModel.instance().update_write_message(LoginModel.getInstance().getUserID(), 
                        mContactSummary.getId());
                DBServiceModel.instance().setSendMsgJsonData(null);
                if(flag){
                    updateUserData();
                    refreshListView(true);                    
                }
            }
        }
    };
    
    /**
     * Posted from onCreate; shows the progress bar that the next DBServiceModel notification
     * removes, loads the conversation, and when it is non-empty clears unread counts, scrolls to
     * the end and stores the contact data.
     */
    private Runnable messageListFromDB = new Runnable(){
        @Override
        public void run() {
            if(mContactSummary != null){
                showRefreshProgresBar();
                DBServiceModel.instance().getMessageListFromDB(LoginModel.getInstance().getUserID(), mContactSummary.getId());
                if(DBServiceModel.instance().getMessageList()!=null&&
                   DBServiceModel.instance().getMessageList().size() != 0){
                    clearCurrentUserUnreadCount();
                    setListLastItem();
                    updateUserData();
                    DBServiceModel.instance().updateUserData(LoginModel.getInstance().getUserID(), mContactSummary.getId(), 0);
                }
            }
        }
    };
    
    private void setListLastItem(){
        if(adapter != null && mListView != null){
            // Passes the item count, one past the last index, to aim the selection at the end of
            // the list.
            int position = adapter.getCount();
            mListView.setSelection(position);
        }
    }
    
    /**
     * Enforces LENGTH: a change that pushes the count above 140, e.g. a 141st character, restores
     * the snapshot with smiley spans reapplied, puts the cursor back and shows a tip.
     */
    private TextWatcher watcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            saveEditContent = editText.getText().toString();
            // The setText in afterTextChanged fires this callback again with the over-limit text;
            // skipping the update then keeps the saved cursor for the setSelection that follows.
            if(AndroidUtil.isChineseAndNumber(saveEditContent, false) <= LENGTH){
            	indexCursor = start;
            }
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            if(AndroidUtil.isChineseAndNumber(s.toString(), false) > LENGTH){
                editText.setText(mSmileyParser == null ? saveEditContent : mSmileyParser.addSmileySpans(saveEditContent));
                editText.setSelection(indexCursor);
                showWordNumToastTip(LENGTH);
            }
        }
    };
    
    @Override
    protected String getSimpleName() {
       return "ChatMessageActivity";
    }


    @Override
    public void initHandler() {
        
        // Created only once and kept in the static field until releaseHandler nulls it.
        if(mHandler == null)
            mHandler = new Handler();
        
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void releaseHandler() {
        if(mHandler!=null){
            // A null token removes every pending post, so queued refresh and toast runnables never
            // run after release.
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
    }

}
