/*
 * Screen where the user adds a caption, tags, a place and share platforms to a captured photo or
 * video, then queues the upload. init fills state from the launching Intent or the saved Bundle.
 * The first onResume posts uploadStepOne, and the share action in netUpload sends step two with a
 * Bundle built from the fields. Location comes from EXIF GPS, a cached LocationManager fix or a
 * place picked in SearchActivity. update() receives location, AddPlaceModel and upload-queue
 * notifications and posts UI work through the static Handler. Per-platform share flags live in
 * jsObject, loaded from SharedDatabase and written back on pause.
 */
package com.zalrano.camera;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.activity.view.EmotionComponent;
import com.zalrano.data.SharedDatabase;
import com.zalrano.database.GLocation;
import com.zalrano.jsonrpc.client.JSONRPCUploadStatus;
import com.zalrano.lcs.LcsManager;
import com.zalrano.library.ShareInfo;
import com.zalrano.library.ThirdSNS;
import com.zalrano.library.exif.Exif;
import com.zalrano.library.standard.Tags;
import com.zalrano.library.standard.UploadExtraInfo;
import com.zalrano.oldmodel.AddPlaceModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.oldmodel.SnsBindModel;
import com.zalrano.queue.AsynTaskManagerController;
import com.zalrano.queue.AsynTaskThreadObserverable;
import com.zalrano.queue.NotifyModel;
import com.zalrano.queue.STATUS;
import com.zalrano.queue.ex.UploadStepOneModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.ApplicationData;
import com.zalrano.util.LocationManager;
import com.zalrano.util.MyDialogInterface;
import com.zalrano.util.Program;
import com.zalrano.util.camera.FileUtil;
import com.zalrano.util.dialogs.ZalranoDialog;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.view.XSlideGestureDetector;
import com.zalrano.view.main.MainActivity;
import com.zalrano.view.search.people.AtFollowsActivity;
import com.zalrano.view.user.UserHomePageFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Observer so update() can tell apart three kinds of Observable by their class:
 * location updates from LcsManager, AddPlaceModel results, and upload progress from the task
 * queue.
 */
public class AddPlaceActivity extends ZalraNoActivity implements Observer
{
	private final Logger logger = Logger.getLogger(AddPlaceActivity.class);
	/**
	 * Caption limit as counted by AndroidUtil.isChineseAndNumber. It is also the base of the
	 * remaining-count label: a count of 120 shows 20.
	 */
	private final int LENGTH = 140;
	/**
	 * Request codes for startActivityForResult. They differ from 1 to 11, which onActivityResult
	 * treats as platform-binding results.
	 */
	private final int SEARCH_POSITION = 103;
	private final int ManagerLabel = 105;
	private final int REQUEST_ATPEOPLE = 110;
	private final int EDIT_TAGPOINT = 106;
	private EditText editText;
	private String edit_back;
	/**
	 * Snapshot of the caption taken before each edit, so afterTextChanged can put it back when the
	 * edit goes past LENGTH.
	 */
	private String saveEditContent;
	private LinearLayout SNSLayout;
	private ImageView camera_location;
	/**
	 * True makes init_sns_view lay out every platform icon in rows of five. False stops after four
	 * icons.
	 */
	private boolean expandable = true;
	private View camera_location_btn;
	private View inputAtBtn;
	private TextView edit_location;
	private View edit_location_view;
	/**
	 * Effect flags received from the launcher. They are saved across recreation and copied
	 * unchanged into the upload Bundle.
	 */
	private boolean is_blur, is_rotate, is_tone, is_frame, is_album;
	private int increase;
	private String mSelectedUri;
	private String sAudioFilePath;
	private String audioLength;
	private boolean isWav;
	private int effect = 0;
	/**
	 * True only while onCreate runs initData. During that time setBGAndRes reads each platform's
	 * flag from jsObject instead of overwriting it.
	 */
	private boolean bIsSnsInit = true;
	private AddPlaceModel model;
	private View upload_edittag_layout;
	private TextView editNums;
	private boolean isVideoSpec = false;

	/**
	 * A value of 100 switches on the mode tested by isSpecialADV, which changes sharing, binding
	 * and upload behaviour throughout the class.
	 */
	private int mFromAdvStatus;
	/**
	 * Tag handed in by the launcher. isTagSelected records whether netUpload must append it to the
	 * tag string.
	 */
	private String sTagFromAdv;
	private boolean isTagSelected = false;

	private Exif mExif = null;

	/**
	 * Guards the one-time post of firstVideo. It is saved in the instance state, so a recreated
	 * activity does not queue step one again.
	 */
	private boolean isFirst = false;
	/**
	 * Set in init when the Intent carries no data URI. In that case mSelectedUri holds the DIR
	 * extra and the video fields are filled.
	 */
	private boolean isVideo;
	private int videoLength = 0;
	private String videoThumb;
	private boolean isFromSnsError = false;
	/**
	 * JSON text returned by EditTagPointActivity. netUpload sends only its list field.
	 */
	private String mTagPointString = null;
	private String mStickersString = null;

	private EmotionComponent mEmotionComponent;
	private ImageView mEmotionKeyboardSwitcher;

	/**
	 * Posted from the first onResume so that uploadStepOne runs from the handler queue instead of
	 * inside the lifecycle call.
	 */
	private Runnable firstVideo = new Runnable() {

		@Override
		public void run()
		{
			uploadStepOne();
		}
	};
	private LinearLayout labeLayout;
	private Record record = new Record();
	private GLocation mLocation;

	/**
	 * Becomes true once a place text is shown or chosen. netUpload attaches location data only
	 * when it is true.
	 */
	private boolean _hasLocation = false;
	/**
	 * Taken from the fromgypsii extra. When it and _hasLocation are both true, makeSelfLocation
	 * does no lookup and update() ignores new fixes.
	 */
	private boolean fromgypsii = false;
	private String _myLocation = "";
	private double latitude;
	private double longitude;
	private String poiid;
	/**
	 * Share-on flags keyed by ThirdSNS.name(). Loaded lazily in getShareEnable, changed through
	 * setBGAndRes, saved in onPause and dropped in onDestroy.
	 */
	private JSONObject jsObject;
	/**
	 * Cursor offset restored after an edit is rejected.
	 */
	private int indexCursor = 0;
	private TextWatcher watcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
			// The cursor is recorded only while the old text is within the limit, so a revert
			// lands on a position inside valid text. Example: text counting 140 and one character
			// typed at offset 50. Here the old text and indexCursor 50 are saved. afterTextChanged
			// then sees 141, restores the old text and puts the cursor back at 50.
			saveEditContent = editText.getText().toString();
			if (AndroidUtil.isChineseAndNumber(saveEditContent, false) <= LENGTH)
			{
				indexCursor = start;
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			if (AndroidUtil.isChineseAndNumber(s.toString(), false) > LENGTH)
			{
				// setText fires this watcher again. The restored text is within LENGTH, so the
				// second pass only refreshes the counter.
				editText.setText(saveEditContent);
				editText.setSelection(indexCursor);
				showWordNumToastTip(140);
			}

			editNums.setText(String.valueOf(LENGTH
					- AndroidUtil.isChineseAndNumber(editText.getText().toString(), false)));
		}

	};

	/**
	 * Click handler for the platform icons built by add_sns. Each icon's tag is an ImageTags
	 * carrying its ThirdSNS and login type.
	 */
	private View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ImageTags tags = (ImageTags) v.getTag();
			if (tags.sns != null)
			{
				// A bound platform just toggles. setBGAndRes with isInit false writes the new
				// state into jsObject and into the ThirdSNS selection that getConnect reads.
				if (tags.sns.isBinded())
				{
					ImageView image = (ImageView) v;
					if (image.isSelected())
					{
						setBGAndRes(image, false, false);
					} else
					{
						setBGAndRes(image, true, false);
					}
				} else
				{
					int tag = tags.login_type;
					if (20 == tag)
					{
						init_sns_view();
					} 
					else if (12 == tag){
						SnsBindModel.getInstance().updateWeixin(true);
						ThirdSNS.weichat.setSelected(true);
                        try {
                            if(jsObject != null && jsObject.has(ThirdSNS.weichat.name()) && !jsObject.getBoolean(ThirdSNS.weichat.name())) {
                                jsObject.put(ThirdSNS.weichat.name(), true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        
						init_sns_view();
					}else
					{
						// Clearing isFromSnsNet keeps onActivityResult from starting an upload
						// when this binding reports back.
						isFromSnsNet = false;
						AndroidUtil.bindThirdSnsWithDialog(AddPlaceActivity.this, tag, ShareInfo.ShareSource.SNS_SYNS);
					}
				}
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (MainModel.isZalraNoInvalid())
		{
			MainModel.getInstance();
		}
		AndroidUtil.initThirdSNSSelected();

		setContentView(R.layout.addplace);

		// Must run before getShareEnable, because isSpecialADV depends on mFromAdvStatus set here.
		// getShareEnable in turn must run before initData builds the icons, since setBGAndRes
		// dereferences jsObject.
		init(savedInstanceState); //初始化成员变量，状态
		getShareEnable();//获取分享平台开启状态
		// model has to be set before InflateLabelLayout, whose initData() reads tags from it.
		this.model = AddPlaceModel.getInstance();

		this.editText = (EditText) this.findViewById(R.id.camera_description);
		String tips = ApplicationData.getAppData().getTipsAddPlace();
		if (!TextUtils.isEmpty(tips))
		{
			this.editText.setHint(tips);
		}

		this.camera_location = (ImageView) this.findViewById(R.id.camera_location);
		this.labeLayout = (LinearLayout) this.findViewById(R.id.upload_tag_layout);
		// Builds the tag grid from the model's tag lists. It is rebuilt later when the more/less
		// toggle or the label manager changes the set.
		this.InflateLabelLayout();
		this.camera_location_btn = this.findViewById(R.id.camera_location1);
		this.inputAtBtn = this.findViewById(R.id.camera_edit_at);
		this.edit_location = (TextView) this.findViewById(R.id.camera_edit_location);
		this.edit_location_view = this.findViewById(R.id.camera_edit_location_view);
		this.SNSLayout = (LinearLayout) findViewById(R.id.camera_sns);
		editNums = (TextView) this.findViewById(R.id.camera_edit_nums);
		// The watcher is attached before the saved caption is written back, so restored text also
		// gets the limit check and the counter update.
		this.editText.addTextChangedListener(watcher);
		this.editText.setText(edit_back);

		mEmotionKeyboardSwitcher = (ImageView) findViewById(R.id.camera_edit_input_normal_keyboard_etmotion_changer_imageview);
		mEmotionComponent = (EmotionComponent) findViewById(R.id.addplace_emotion_component);
		// Hooks the emoji board to the caption field. Its submit button only closes the board.
		mEmotionComponent.activateEmotion(new EmotionComponent.EmotionComponentCallBacks()
		{

			@Override
			public View.OnClickListener getSubmitListener()
			{
				return new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						mEmotionComponent.hideEmotionBoard();
					}
				};
			}

			@Override
			public EditText getEidtText()
			{
				return (EditText) findViewById(R.id.camera_description);
			}
		});
		// Swaps the switcher icon to match whether the normal keyboard, the initial mode or the
		// emoji board is showing.
		mEmotionComponent.onekeyAuthoriseVisiabilityControl(mEmotionKeyboardSwitcher, 5, new EmotionComponent.InputChangerCallBacks()
		{

			@Override
			public void afterSetToNormalKeyBoard(View view)
			{
				view.setBackgroundResource(R.drawable.seven_icon_emotion_selector);
			}

			@Override
			public void afterSetToInitModel(View view)
			{
				view.setBackgroundResource(R.drawable.icon_stream_detail_call_emotion);
			}

			@Override
			public void afterSetToEmotionBoard(View view)
			{
				view.setBackgroundResource(R.drawable.seven_icon_keyboard_selector);
			}
		});
		mEmotionComponent.setEmotionBoardSendButton(2);

        this.setAddplaceButtons();


        this._hasLocation = false;
        // bIsSnsInit brackets this single initData call. Icons built now take their state from
        // stored flags, and later rebuilds write the user's current choice instead.
        this.bIsSnsInit = true;
        this.initData(this.getIntent()); //描述语 & 第三方状态
        this.bIsSnsInit = false;

        // Sets upload_edittag_layout, which onResume shows or hides.
        initEditTagPoint();
    }

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Keys match those read by init when restoring. EXIF travels as the byte array from
		// getOutputByteArray.
		outState.putInt("EFFECT", effect);
		outState.putBoolean("BLUR", is_blur);
		outState.putBoolean("ROTATE", is_rotate);
		outState.putBoolean("TONE", is_tone);
		outState.putBoolean("ALBUM", is_album);
		outState.putBoolean("FRAME", is_frame);
		outState.putInt("increase", increase);
		outState.putString("SelectUri", mSelectedUri);
		outState.putString("AUDIO_FILE_PATH", sAudioFilePath);
		outState.putString("AUDIO_LENGTH", audioLength);
		// The live caption is saved as EDIT_BACK, which onCreate puts back into the EditText.
		outState.putString("EDIT_BACK", this.editText.getText().toString());
		if (mExif != null)
		{
			outState.putByteArray("EXIF", mExif.getOutputByteArray());
		}
		outState.putString("advTag", sTagFromAdv);
		outState.putBoolean("isVideo", isVideo);
		outState.putBoolean("isFirst", isFirst);
		outState.putInt("VIDEO_LENGTH", videoLength);
		outState.putString("VIDEO_THUMB", videoThumb);
		outState.putBoolean("isVideoSpec", isVideoSpec);

		outState.putInt("FromAdvStatus", mFromAdvStatus);
		outState.putBoolean("isWav", isWav);
		outState.putString("stickers", mStickersString);
		super.onSaveInstanceState(outState);
	}

	/**
	 * on resume
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// Step one is queued once per activity life. isFirst comes back from the saved state, so
		// it is not queued again after recreation.
		if (!isFirst)
		{
			isFirst = true;
			handPost(firstVideo);
		}
		
		// Tag points apply to photos only, so the editor entry is hidden for video.
		if (isVideo)
		{
			upload_edittag_layout.setVisibility(View.GONE);
		} else
		{
			upload_edittag_layout.setVisibility(View.VISIBLE);
		}

		// The model observer is added here and removed in onPause, so model results reach update()
		// only while the screen is in front.
		this.model.addObserver(this);
		makeSelfLocation();
		// Loads jsObject only when it is null. It is cleared only in onDestroy, so after the first
		// load this call changes nothing.
		getShareEnable();
	}

	/**
	 * on pause
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		this.model.deleteObserver(this);
		LocationManager.instance().stopLocation(this);
        // In special mode the flags are not written back, so getShareEnable's forced sina2 value
        // stays in memory only.
        if(!isSpecialADV()) {
            if(jsObject != null)
            SharedDatabase.getInstance().setShareEnable(jsObject, false);
        }
	}

	@Override
	public void onDestroy()
	{
		LocationManager.instance().closeLocation();
		unbindDrawables(this.findViewById(R.id.addplace));
		AsynTaskManagerController.unregisterObserver(this);
		super.onDestroy();
        jsObject = null;
    }

	/**
	 * Opens the tag-point editor for the current image when the tag-point row is tapped.
	 */
	private void initEditTagPoint()
	{
		upload_edittag_layout = this.findViewById(R.id.upload_edittag_layout);
		upload_edittag_layout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				gotoTagPointEditor();
			}
		});
	}
	
	private void gotoTagPointEditor(){
		// Sends the image and the current tag-point JSON. The edited JSON returns under
		// EDIT_TAGPOINT in onActivityResult.
		Intent intent = new Intent(this, EditTagPointActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("IMAGEURI", mSelectedUri);
		bundle.putString("TAGSTRING", mTagPointString);
		intent.putExtras(bundle);
		startActivityForResult(intent, this.EDIT_TAGPOINT);
		hideInputMethod();
	}
	
	private void init(Bundle savedInstanceState)
	{
		// A fresh start reads from the launching Intent. A recreation reads the keys written by
		// onSaveInstanceState.
		if (savedInstanceState == null)
		{
			Intent intent = this.getIntent();

			effect = intent.getIntExtra("EFFECT", 0);
			mFromAdvStatus = intent.getIntExtra("FromAdvStatus", 0);

			sAudioFilePath = intent.getStringExtra("AUDIO_FILE_PATH");
			audioLength = intent.getStringExtra("AUDIO_LENGTH");
			is_blur = intent.getBooleanExtra("BLUR", false);
			is_rotate = intent.getBooleanExtra("ROTATE", false);
			is_tone = intent.getBooleanExtra("TONE", false);
			is_frame = intent.getBooleanExtra("FRAME", false);
			is_album = intent.getBooleanExtra("ALBUM", false);
			increase = intent.getIntExtra("increase", 0);
			edit_back = intent.getStringExtra("EDIT_BACK");
			// A data URI means a photo. Without one, the DIR, VIDEO_LENGTH and VIDEO_THUMB extras
			// describe a video.
			if (intent.getData() != null)
			{
				mSelectedUri = getIntent().getData().toString();
			}

			if (intent.hasExtra("EXIF"))
			{
				if (mExif == null)
				{
					mExif = new Exif();
				}
				mExif.setInputByteArray(getIntent().getByteArrayExtra("EXIF"));
			}
			sTagFromAdv = getIntent().getStringExtra("advTag");
			// The launcher's tag starts out selected whenever one was passed.
			isTagSelected = !TextUtils.isEmpty(sTagFromAdv);

			isVideo = false;
			if (mSelectedUri == null)
			{
				mSelectedUri = intent.getStringExtra("DIR");
				videoLength = intent.getIntExtra("VIDEO_LENGTH", 0);
				videoThumb = intent.getStringExtra("VIDEO_THUMB");
				isVideo = true;

				isVideoSpec = intent.getBooleanExtra("isVideoSpec", false);
				// Uses the field's current value as the default, which is false on a fresh
				// instance.
				isWav = intent.getBooleanExtra("isWav", isWav);
			}

			mStickersString = intent.getStringExtra("stickers");
		} else
		{
			effect = savedInstanceState.getInt("EFFECT", 0);
			mFromAdvStatus = savedInstanceState.getInt("FromAdvStatus", 0);
			is_blur = savedInstanceState.getBoolean("BLUR", false);
			is_rotate = savedInstanceState.getBoolean("ROTATE", false);
			sAudioFilePath = savedInstanceState.getString("AUDIO_FILE_PATH");
			// On restore the audio length is read from the launching Intent, not from the saved
			// Bundle.
			audioLength = this.getIntent().getStringExtra("AUDIO_LENGTH");
			is_tone = savedInstanceState.getBoolean("TONE", false);
			is_frame = savedInstanceState.getBoolean("FRAME", false);
			is_album = savedInstanceState.getBoolean("ALBUM", false);
			increase = savedInstanceState.getInt("increase", increase);
			mSelectedUri = savedInstanceState.getString("SelectUri");
			edit_back = savedInstanceState.getString("EDIT_BACK");

			if (savedInstanceState.containsKey("EXIF"))
			{
				if (mExif == null)
				{
					mExif = new Exif();
				}
				mExif.setInputByteArray(savedInstanceState.getByteArray("EXIF"));
			}
			sTagFromAdv = savedInstanceState.getString("advTag");

			isVideo = savedInstanceState.getBoolean("isVideo");
			isFirst = savedInstanceState.getBoolean("isFirst");
			videoLength = savedInstanceState.getInt("VIDEO_LENGTH");
			videoThumb = savedInstanceState.getString("VIDEO_THUMB");

			isVideoSpec = savedInstanceState.getBoolean("isVideoSpec");
			isWav = savedInstanceState.getBoolean("isWav");
			mStickersString = savedInstanceState.getString("stickers");
		}
	}

	/*
	 * 展示地理描述语
	 */
	private void makeSelfLocation()
	{
		// Looks up a place unless one was already chosen with fromgypsii set. EXIF GPS from the
		// photo takes precedence, then a cached fix from LocationManager. With neither,
		// coordinates drop to 0 and live updates start, and these reach update() later.
		if (!_hasLocation || !fromgypsii)
		{
			if (mExif != null && mExif.hasExifGPS())
			{
				this.latitude = mExif.latitude;
				this.longitude = mExif.longitude;
				fromgypsii = false;
				// Asks the model for a description of the coordinates. It answers through update()
				// with location_success, which fills the place text if it is still empty.
				this.model.do_tuding_location_locdesc(latitude, longitude, fromgypsii);
			} else
			{
				mLocation = LocationManager.instance().makeSelfLocation(false);
				if (mLocation != null)
				{
					this.latitude = mLocation.getLatitude();
					this.longitude = mLocation.getLongitude();
					fromgypsii = false;
					this.model.do_tuding_location_locdesc(latitude, longitude, fromgypsii);
				} else
				{
					latitude = 0;
					longitude = 0;
					mLocation = null;
					LocationManager.instance().startLocation(this, false);
				}
			}
		}
	}

	/**
	 * Queues the first upload stage. Nothing is queued when getThirdOpenUserIDAndSecrityKey
	 * returns null.
	 */
	private void uploadStepOne()
	{
		logger.debug("uploadSetpOne -- Video : " + isVideo);
		String[] info = AddPlaceModel.getThirdOpenUserIDAndSecrityKey(isSpecialADV());
		if (info != null)
		{
			if (isVideo)
			{
				// The extra JSON records whether the weichat platform is both bound and selected,
				// along with the special-mode, video-spec and wav flags.
				String json = UploadExtraInfo.getJson(ThirdSNS.weichat.isBinded() && ThirdSNS.weichat.isSelected(), isSpecialADV(), isVideoSpec, isWav);
				logger.debug("uploadSetpOne -- video json : " + json);
				AsynTaskManagerController.uploadStepOne(info[0], info[1], videoThumb, mSelectedUri, effect, UploadStepOneModel.MEDIA_TYPE.VIDEO,json);
			} else
			{
				// For a photo, the URI is resolved to a file path. The step is queued only if that
				// file exists, and its byte length is passed cast to int together with the audio
				// path.
				String filepath = FileUtil.getPathFromUri(getBaseContext(), Uri.parse(mSelectedUri));
				File file = new File(filepath);
				if (file.exists())
				{
					String json = UploadExtraInfo.getJson(ThirdSNS.weichat.isBinded()&&ThirdSNS.weichat.isSelected(), isSpecialADV(), false, false);
					logger.debug("uploadSetpOne -- other json : " + json);
					AsynTaskManagerController.uploadStepOne(info[0], info[1], mSelectedUri, sAudioFilePath, (int) file.length(), UploadStepOneModel.MEDIA_TYPE.AUDIO, json);
				}
			}
		}
	}

	/**
	 * Called with the launching Intent from onCreate and with SearchActivity's result. POIID and
	 * both coordinates are always overwritten, with 0 when absent. The place text and the caption
	 * change only when the extras are non-empty.
	 */
	private void initData(Intent data)
	{
		this.fromgypsii = data.getBooleanExtra("fromgypsii", false);

		String loc = data.getStringExtra("LOCATION");

		this.poiid = data.getStringExtra("POIID");
		if (loc != null && loc.length() > 0)
		{
			this._myLocation = loc;
		}

		this.latitude = data.getDoubleExtra("LATTITUDE", 0);
		this.longitude = data.getDoubleExtra("LONGITUDE", 0);

		String des = data.getStringExtra("DESCRIPTION");
		if (des != null && des.length() > 0)
		{
			this.editText.setText(des);
		}
		this.setLocationText();
		this.init_sns_view();
	}

	private void setLocationText()
	{
		// Posted through the handler so the views change on its thread. A null or empty place text
		// hides the row and deselects the location icon.
		this.handPost(new Runnable()
		{

			public void run()
			{
				if (_myLocation != null && _myLocation.length() > 0)
				{
					edit_location_view.setVisibility(View.VISIBLE);
					camera_location.setSelected(true);
					_hasLocation = true;
					edit_location.setText(_myLocation);
				} else if( _myLocation != null && _myLocation.trim().length() != 0)
				{
					edit_location_view.setVisibility(View.VISIBLE);
					camera_location.setSelected(true);
				} else
				{
					edit_location_view.setVisibility(View.GONE);
					camera_location.setSelected(false);
				}
			}

		});
	}

	/**
	 * 隐藏键盘
	 */
	private void hideInputMethod()
	{
		if (this.editText != null)
		{
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * With isInit, the flag is read from jsObject, and a missing key is added using the passed
	 * isSelect. Without isInit, isSelect is written to jsObject. jsObject must already be loaded,
	 * or this throws.
	 */
	private void setBGAndRes(ImageView image, boolean isSelect, boolean isInit)
	{
		ImageTags tags = (ImageTags) image.getTag();
		int tag = tags.login_type;
		ThirdSNS type = tags.sns;
		
		if(isInit)
		{
			try {
                isSelect = jsObject.getBoolean(type.name());
            } catch (JSONException e) {
                //table has no the field, just need put the field and value
                try {
                    jsObject.put(type.name(), isSelect);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
		}
		else
		{
			try {
				jsObject.put(type.name(), isSelect);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Login types map to their platform drawables. An unlisted type keeps the icon's current
		// background.
		switch (tag)
		{
		case 1:
			image.setBackgroundResource(R.drawable.upload_sina_selector);
			break;
		case 2:
			image.setBackgroundResource(R.drawable.upload_qqweibo_selector);
			break;
		case 3:
			image.setBackgroundResource(R.drawable.upload_sohu_selector);
			break;
		case 4:
			image.setBackgroundResource(R.drawable.upload_kaixin_selector);
			break;
		case 5:
			image.setBackgroundResource(R.drawable.upload_wangyi_selector);
			break;
		case 6:
			image.setBackgroundResource(R.drawable.upload_renren_selector);
			break;
		case 7:
			image.setBackgroundResource(R.drawable.upload_facebook_selector);
			break;
		case 8:
			image.setBackgroundResource(R.drawable.upload_twitter_selector);
			break;
		case 9:
			image.setBackgroundResource(R.drawable.upload_douban_selector);
			break;
		case 11:
			image.setBackgroundResource(R.drawable.upload_qqspace_selector);
			break;
		case 12:
			image.setBackgroundResource(R.drawable.upload_weixin_selector);
			break;
		default:
			break;
		}
		
		// The icon and the ThirdSNS are selected only when the platform is bound and the flag is
		// true. Example: an unbound platform whose flag is true is shown unselected and marked
		// unselected.
		if (type.isBinded() && isSelect)
		{
			image.setSelected(true);
			type.setSelected(true);
		} else
		{
			type.setSelected(false);
			image.setSelected(false);
		}

		image.invalidate();
	}

	private final int LOCATION_DIALOG = 100;

	/**
	 * Hides the keyboard first so the dialog is not covered.
	 */
	private void showLocationDialog()
	{
		this.hideInputMethod();
		this.showDialog(LOCATION_DIALOG);
	}

	/*
	 * 位置对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Shows delete, change and cancel for the current place. removeDialog discards the dialog,
		// so it is built fresh on the next show.
		if (LOCATION_DIALOG == id)
		{
			int[] items = new int[] { R.string.TKN_text_upload_edit_location_delete, R.string.TKN_text_upload_edit_location_change, R.string.TKN_button_cancel };
			Dialog dialog = ZalranoDialog.newInstance(this).getDialogStyleSelectView().updateView(items, new MyDialogInterface()
			{

				@Override
				public void onClick(int type, int position)
				{
					AddPlaceActivity.this.removeDialog(LOCATION_DIALOG);
					if (type == 0)
					{
						switch (position)
						{
						// Delete turns location off in LocationManager, stops updates and clears
						// the place text and flag. After that, netUpload sends no location.
						case 0:
							LocationManager.instance().setLocationEnable(false);
							LocationManager.instance().stopLocation(AddPlaceActivity.this);
							_myLocation = "";
							edit_location.setText(_myLocation);
							edit_location_view.setVisibility(View.GONE);
							camera_location.setSelected(false);
							_hasLocation = false;
							break;
						case 1:
							// Change restarts location updates and opens SearchActivity. The pick
							// returns under SEARCH_POSITION.
							LocationManager.instance().startLocation(AddPlaceActivity.this, false);
							gotoSearchView();
							break;
						case 2:
							break;
						}
					}
				}

			});
			return dialog;
		} else
		{
			return super.onCreateDialog(id);
		}
	}

	private void setAddplaceButtons()
	{
		super.setTopBar();
		View.OnClickListener loc_listener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// With a place shown and its icon selected, a tap offers delete or change.
				// Otherwise it goes straight to place search.
				if (_myLocation != null && _myLocation.length() > 0 && camera_location.isSelected())
				{
					showLocationDialog();
				} else
				{
					gotoSearchView();
				}
			}
		};
		camera_location_btn.setOnClickListener(loc_listener);
		edit_location.setOnClickListener(loc_listener);

		inputAtBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The chosen name returns under REQUEST_ATPEOPLE and is inserted at the cursor.
				Intent intent = new Intent(AddPlaceActivity.this, AtFollowsActivity.class);
				intent.putExtra("ATPEOPLE", true);
				startActivityForResult(intent, REQUEST_ATPEOPLE);
				hideInputMethod();
			}
		});

		setTitle(R.string.TKN_text_share_peter);

		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back)
		{

			@Override
			public void performAction(View view)
			{
				backLastView();
			}

		});

		addTextAction(new ActionBar.AbstractAction(R.string.TKN_text_camera_share)
		{

			@Override
			public void performAction(View view)
			{
				netUpload();
			}

		}, false);
	}

	/**
	 * Joins the caption's non-empty lines with single spaces. Example: "a\n\nb\n" splits into a,
	 * an empty string and b, giving "a b". A null field gives an empty string.
	 */
	private String getDescription()
	{
		String des = "";
		if (editText == null)
		{
			des = "";
		} else
		{
			des = editText.getText().toString();
		}

		if (!TextUtils.isEmpty(des))
		{
			StringBuffer buff = new StringBuffer();
			String[] tmp = des.split("\n");
			for (int n = 0; n < tmp.length; n++)
			{
				if (!TextUtils.isEmpty(tmp[n]))
				{
					buff.append(tmp[n]);
					buff.append(' ');
				}
			}
			des = buff.length() == 0 ? "" : buff.substring(0, buff.length() - 1);
		}

		return des;
	}

	private void netUpload()
	{
		hideInputMethod();
        // Special mode needs sina2 bound. If it is not, the bind dialog opens with isFromSnsNet
        // set, so a successful bind in onActivityResult calls netUpload again.
        if (isSpecialADV())
        {
            if (!ThirdSNS.sina2.isBinded())
            {
                isFromSnsNet = true;
                AndroidUtil.bindThirdSnsWithDialog(this, 1, ShareInfo.ShareSource.SNS_SYNS);
                return;
            } else
            {
                // retry after a previous failed upload
                if (isFromSnsError)
                {
                    isFromSnsError = false;
                    ShowProgressDialog();
                    AsynTaskManagerController.registerObserver(this);
                    AsynTaskManagerController.startAll();
                    return;
                }
            }
        }

		JSONRPCUploadStatus.reSet();
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

		StringBuffer _myTags = new StringBuffer();
		int length = this.record.record.size();

		// Tags are joined with semicolons. The launcher's tag is appended only if it is still
		// selected and not already among the picked ones. Example: picks [a, ad] with launcher tag
		// ad gives "a;ad". Picks [a] with the flag set also gives "a;ad".
		if (TextUtils.isEmpty(sTagFromAdv)) {
			isTagSelected = false;
		}
		for (int k = 0; k < length; k += 1)
		{
			String lab = record.record.get(k);
			if (isTagSelected && lab.equals(sTagFromAdv)) {
				isTagSelected = false;
                
            }
			_myTags.append(lab);
			if (k != length - 1)
			{
				_myTags.append(";");
			}
		}
		
		if (isTagSelected) {
			_myTags.append(";");
			_myTags.append(sTagFromAdv);
		}

		Bundle bundle = new Bundle();

		bundle.putBoolean("UPLOADIMAGE", true);
		bundle.putString("URI", mSelectedUri);
		bundle.putString("DESCRIPTION", this.getDescription());
		bundle.putInt("EFFECT", effect);
		bundle.putBoolean("BLUR", is_blur);
		bundle.putBoolean("ROTATE", is_rotate);
		bundle.putBoolean("TONE", is_tone);
		bundle.putBoolean("FRAME", is_frame);
		bundle.putBoolean("ALBUM", is_album);
		bundle.putInt("increase", increase);
		bundle.putBoolean("fromgypsii", fromgypsii);

		// Location goes out only if a place is active and location is enabled in SharedDatabase.
		// Coordinates and POIID are added only when both coordinates are non-zero, but the
		// description is sent either way.
		if (_hasLocation && SharedDatabase.getInstance().getLocationEnable())
		{
			if (latitude != 0 && longitude != 0)
			{
				if (poiid != null)
				{
					bundle.putString("POIID", poiid);
				}
				bundle.putDouble("LATTITUDE", latitude);
				bundle.putDouble("LONGITUDE", longitude);
			}
			bundle.putString("LOC_DESC", _myLocation);
		}

		bundle.putString("TAG", _myTags.toString());
		bundle.putStringArrayList("connect_list", getConnect());
		bundle.putString("AUDIO_FILE_PATH", sAudioFilePath);
		bundle.putString("AUDIO_LENGTH", audioLength);
		if (mExif != null)
		{
			bundle.putByteArray("EXIF", mExif.getOutputByteArray());
		}

		bundle.putBoolean("isVideo", isVideo);

		// Only the list array inside the tag-point JSON is sent, as text. Text that does not parse
		// sends no tag points.
		if (!TextUtils.isEmpty(mTagPointString)) {
			try
			{
				JSONObject object = new JSONObject(mTagPointString);
				String arrayString = object.optString("list");
				bundle.putString("tag_points", arrayString); //数组的json格式Array数据，而非json对象
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		if (!TextUtils.isEmpty(mStickersString)) {
			bundle.putString("stickers", mStickersString);
		}
	
		// Without credentials nothing is queued and the screen stays open.
		String[] info = AddPlaceModel.getThirdOpenUserIDAndSecrityKey(isSpecialADV());
		if (info != null)
		{
			if (isVideo)
			{
				bundle.putString("VIDEO_LENGTH", String.valueOf(videoLength));
				bundle.putString("VIDEO_THUMB", videoThumb);
				String json = UploadExtraInfo.getJson(ThirdSNS.weichat.isBinded() && ThirdSNS.weichat.isSelected(), isSpecialADV(), isVideoSpec, isWav);
				logger.debug("netUpload() -- video json : " + json);
				// _command is reset right after queuing step two. Special mode then waits with a
				// progress dialog for the queue result. Otherwise MainActivity is brought to the
				// top with page flag 5, and this screen stops observing the model.
				AsynTaskManagerController.uploadStepTwo(info[0], info[1], mSelectedUri, bundle, UploadStepOneModel.MEDIA_TYPE.VIDEO,json);
				AddPlaceModel._command = 0;

                if (isSpecialADV()) {
                    ShowProgressDialog();
                    AsynTaskManagerController.registerObserver(this);
                } 
				else {
					MainModel.setPriorityOpenPageFlag(5);
					Intent intent = new Intent();
					intent.setClass(this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					model.deleteObserver(this);
					startActivity(intent);
				}
			} else
			{
				// Without a system camera URI the photo flow follows the video flow. With one, it
				// always waits on a progress dialog and queues step two with no extra JSON.
				if (!Program.getInstance().hasSystemCameraUri())
				{

					String json = UploadExtraInfo.getJson(ThirdSNS.weichat.isBinded()&&ThirdSNS.weichat.isSelected(), isSpecialADV(), false, false);
					logger.debug("netUpload() -- other json : " + json);

					if (isSpecialADV())
					{
						this.ShowProgressDialog();
						AsynTaskManagerController.registerObserver(this);
					}
					AsynTaskManagerController.uploadStepTwo(info[0], info[1], mSelectedUri, bundle, UploadStepOneModel.MEDIA_TYPE.AUDIO, json);
					AddPlaceModel._command = 0;

                    if (!isSpecialADV()) {
                        MainModel.setPriorityOpenPageFlag(5);
                        Intent intent = new Intent();
                        intent.setClass(this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        model.deleteObserver(this);
                        startActivity(intent);
                    }
				} else
				{
					ShowProgressDialog();
					AsynTaskManagerController.registerObserver(this);
					AsynTaskManagerController.uploadStepTwo(info[0], info[1], mSelectedUri, bundle, UploadStepOneModel.MEDIA_TYPE.AUDIO, null);
				}

			}
		}
	}

	/**
	 * Only status 100 counts as special mode.
	 */
	private boolean isSpecialADV()
	{
		switch (mFromAdvStatus) {
		case 100:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Lists platforms that are bound, selected and flagged true in jsObject, always excluding
	 * zalrano. Special mode adds sina2 if it is missing, so it appears once.
	 */
	private ArrayList<String> getConnect()
	{
		ThirdSNS[] binder = SnsBindModel.getInstance().getThirsSNS();
		ArrayList<String> connect = new ArrayList<String>();
		for (int i = 0; i < binder.length; i += 1)
		{

			if (binder[i].isBinded() && binder[i].isSelected())
			{
				if (binder[i] == ThirdSNS.zalrano) {
					continue;
				}

				try {
					// A platform missing from jsObject throws JSONException here and is left out
					// of the list.
					if(jsObject.getBoolean(binder[i].name())) {
						connect.add(binder[i].name());
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		if (isSpecialADV() && !connect.contains(ThirdSNS.sina2.name()))
		{
			connect.add(ThirdSNS.sina2.name());
		}
		return connect;
	}

	/**
	 * 获取位置 设置界面
	 */
	private void gotoSearchView()
	{
		// Sends the current place and the best known coordinates to the search screen. EXIF GPS
		// wins over a valid live fix, and with neither no coordinates are sent.
		Intent intent = new Intent(this, SearchActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("POIID", poiid);
		bundle.putString("LOCATION", _myLocation);
		if (mExif != null && mExif.hasExifGPS())
		{
			bundle.putDouble("LONGITUDE", mExif.longitude);
			bundle.putDouble("LATTITUDE", mExif.latitude);
			bundle.putBoolean("fromgypsii", false);
			bundle.putBoolean("EXIF", true);
		} else if (mLocation != null && mLocation.isValidLocation())
		{
			bundle.putDouble("LONGITUDE", mLocation.getLongitude());
			bundle.putDouble("LATTITUDE", mLocation.getLatitude());
			bundle.putBoolean("fromgypsii", false);
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, SEARCH_POSITION);
		hideInputMethod();
	}

	private void cancelUploadNet()
	{
		logger.debug("cancelUploadNet -- cancel upload net... : " + isVideo);
		// A video's path is passed as the second argument and a photo's URI as the first, matching
		// the media kind to cancel.
		if (isVideo)
		{
			AsynTaskManagerController.cancel(null, mSelectedUri);
		} else
		{
			AsynTaskManagerController.cancel(mSelectedUri, null);
		}

	}

	private void backLastView()
	{
		// The first back press closes an open emoji board. Later presses leave the screen.
		if (mEmotionComponent != null && mEmotionComponent.isEmotionBoardVisiable())
		{
			mEmotionComponent.hideEmotionBoard();
		} else
		{
			if (editText != null)
			{
				AndroidUtil.hideKeyBoard(editText);
			}

			// Clears the system camera URI before leaving, whichever exit is taken.
			Program.getInstance().setSystemCameraUri(null);

			String des = this.editText.getText().toString();
			// An empty caption cancels the queued upload and finishes at once. Otherwise the user
			// is asked whether to keep the text.
			if (des == null || des.length() == 0)
			{
				cancelUploadNet();
				setResult(RESULT_CANCELED);
				finish();
			} else
			{
				showConfDialog(
						null,
						getResources().getString(R.string.TKN_text_upload_edit_save),
						getResources().getString(R.string.TKN_button_save),
						_saveListener,
						getResources().getString(R.string.TKN_button_fail),
						_failListener
						);
			}
		}
	}

	private View.OnClickListener _saveListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent data = new Intent();
			// Hands the caption back in EDIT_BACK, even though the result code is RESULT_CANCELED.
			data.putExtra("EDIT_BACK", editText.getText().toString());
			cancelUploadNet();
			setResult(RESULT_CANCELED, data);
			finish();
		}
	};
	
	private View.OnClickListener _failListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			cancelUploadNet();
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed so it goes through backLastView's board, cancel and save logic.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			backLastView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void enableXSlideGestureDetector()
	{
		super.enableXSlideGestureDetector();
		// A horizontal swipe acts like the back key.
		enableXSlideGestureDetector(new XSlideGestureDetector.SwipeTriggeredListener()
		{

			@Override
			public void onXSwiped()
			{
				backLastView();
			}

		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// These request codes are platform-binding results. On success that platform is selected
		// and the icons are rebuilt. If the bind was started by netUpload in special mode, the
		// upload resumes.
		if (requestCode == 1 || requestCode == 4 || requestCode == 7 || requestCode == 8
				|| requestCode == 9 || requestCode == 6 || requestCode == 2 || requestCode == 11 || requestCode == 3
				|| requestCode == 5)
		{
			if (resultCode == RESULT_OK)
			{
				resetSnsSelectStatus(requestCode);
				this.init_sns_view();
				if (isFromSnsNet && isSpecialADV())
				{
					isFromSnsNet = false;
					netUpload();
				}
			}
		} else if (requestCode == SEARCH_POSITION)
		{
			if (resultCode == RESULT_OK && data != null)
			{
				// A picked place re-enables location and marks it active. Then initData replaces
				// the place text, POIID and coordinates from the result.
				LocationManager.instance().setLocationEnable(true);
				_hasLocation = true;
				initData(data);
			}
		} else if (ManagerLabel == requestCode)
		{
			if (resultCode == RESULT_OK && data != null)
			{
				boolean isChange = data.getBooleanExtra("isChange", false);
				if (isChange)
				{
					// When the label manager reports a change, picked tags no longer in the user's
					// list are dropped before the grid is redrawn.
					record.initSelectLabel();
					this.InflateLabelLayout();
				}
			}
		} else if (requestCode == REQUEST_ATPEOPLE)
		{
			if (resultCode == RESULT_OK)
			{
				String name = data.getStringExtra("ATPEOPLE_SELECT");
				Editable editable = editText.getEditableText();
				// Inserts "@name " at the current cursor of the caption.
				editable.insert(editText.getSelectionStart(), "@" + name + " ");
			}
		} else if (requestCode == EDIT_TAGPOINT) {
			if (RESULT_OK == resultCode) {
				mTagPointString = data.getStringExtra("TAGSTRING");
			}
		}
	}
	/**
	 * Marks the platform for a binding request code as selected, using the same codes
	 * init_sns_view assigns to each platform.
	 */
	private void resetSnsSelectStatus(int type) {
		switch (type) {
		case 1:
			ThirdSNS.sina2.setSelected(true);
			break;
		case 2:
			ThirdSNS.qq2.setSelected(true);
			break;
			
		case 3:
			ThirdSNS.sohu.setSelected(true);
			break;
			
		case 4:
			ThirdSNS.kaixin2.setSelected(true);
			break;
			
		case 6:
			ThirdSNS.renren2.setSelected(true);
			break;
			
		case 7:
			ThirdSNS.facebook.setSelected(true);
			break;
			
		case 8:
			ThirdSNS.twitter.setSelected(true);
			break;
			
		case 9:
			ThirdSNS.douban.setSelected(true);
			break;
			
		case 11:
			ThirdSNS.qqzone.setSelected(true);
			break;
			
		default:
			break;
		}
	}
	@TargetApi(8) private void init_sns_view()
	{
		// Rebuilds the icon rows. Bound platforms come first in a language-dependent order, then
		// unbound ones in the same order.
		SNSLayout.removeAllViews();
		int num = 0;

		int up_num = 10;
		LinearLayout linearLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.linear_layout_contain, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ThirdSNS[] sns = new ThirdSNS[10];
		int tag[] = new int[10];
		if (AndroidUtil.isChineseLanguage())
		{
			sns[0] = ThirdSNS.sina2;
			sns[1] = ThirdSNS.weichat;
			sns[2] = ThirdSNS.qqzone;
			sns[3] = ThirdSNS.qq2;
			sns[4] = ThirdSNS.douban;
			sns[5] = ThirdSNS.renren2;
			sns[6] = ThirdSNS.kaixin2;
			sns[7] = ThirdSNS.facebook;
			sns[8] = ThirdSNS.twitter;
			sns[9] = ThirdSNS.sohu;
					
			tag[0] = 1; // 微博
			tag[1] = 12;	// weichat
			tag[2] = 11;
			tag[3] = 2;
			tag[4] = 9;
			tag[5] = 6;
			tag[6] = 4;
			tag[7] = 7;
			tag[8] = 8;
			tag[9] = 3;
		} else
		{
			sns[0] = ThirdSNS.facebook;
			sns[1] = ThirdSNS.twitter;
			sns[2] = ThirdSNS.sina2;
			sns[3] = ThirdSNS.weichat;
			sns[4] = ThirdSNS.qqzone;
			sns[5] = ThirdSNS.renren2;
			sns[6] = ThirdSNS.kaixin2;
			sns[7] = ThirdSNS.qq2;
			sns[8] = ThirdSNS.douban;
			sns[9] = ThirdSNS.sohu;
					
			tag[0] = 7;
			tag[1] = 8;
			tag[2] = 1;
			tag[3] = 12;
			tag[4] = 11;
			tag[5] = 6;
			tag[6] = 4;
			tag[7] = 2;
			tag[8] = 9;
			tag[9] = 3;
		}

		for (int i = 0; i < up_num; i += 1)
		{
			boolean _added = add_sns(sns[i], tag[i], linearLayout, true);
			if (_added)
			{
				num += 1;
			}

			if (expandable)
			{
				// Rows hold five icons: a row is flushed when the running count reaches 5 or 10.
				// Example: 3 bound and 7 unbound give a first row of 3 bound plus 2 unbound, then
				// a second row of 5.
				if (num == 5 || num == 10 || num == 11)
				{
					SNSLayout.addView(linearLayout, lp);
					linearLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.linear_layout_contain, null);
				}
			} else
			{
				// In the compact layout the bound pass stops at four icons. The unbound pass runs
				// only when fewer than four were bound.
				if (num == 4)
				{
					break;
				}
			}
		}

		if (expandable || num < 4)
		{
			for (int i = 0; i < up_num; i += 1)
			{
				boolean _added = add_sns(sns[i], tag[i], linearLayout, false);
				if (_added)
				{
					num += 1;
				}
				if (expandable)
				{
					if (num == 5 || num == 10 || num == 11)
					{
						SNSLayout.addView(linearLayout, lp);
						linearLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.linear_layout_contain, null);
					}
				} else
				{
					if (num == 4)
					{
						break;
					}
				}
			}

		}
		// Appends the row still being filled.
		SNSLayout.addView(linearLayout, lp);
	}

	@TargetApi(8) private boolean add_sns(ThirdSNS sns, int login_type, LinearLayout linearLayout, boolean existed)
	{

		// Each pass takes only platforms whose bound state matches existed, so each platform
		// appears in just one pass.
		if (sns.isBinded() != existed)
		{
			return false;
		} else
		{
			View view = this.getLayoutInflater().inflate(R.layout.upload_share, null);
			ImageView image = (ImageView) view.findViewById(R.id.share_icon);

			ImageTags tags = new ImageTags(sns, login_type);

			image.setTag(tags);
			setBGAndRes(image, sns.isSelected(), bIsSnsInit);
			image.setOnClickListener(listener);

			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Weight 1 makes the icons in a row share its width equally.
			ll.weight = 1;
			ll.bottomMargin = 10;
			linearLayout.addView(view, ll);
			return true;
		}
	}

	public void update(Observable arg0, Object arg1)
	{
		if (arg0 instanceof LcsManager)
		{
			if (arg1 != null && arg1 instanceof GLocation)
			{
				final GLocation location = (GLocation) arg1;
				// A valid fix is stored for gotoSearchView. Coordinates change, and a description
				// is requested, only if no place was picked with fromgypsii and the fix moved. The
				// request also needs an active place.
				if (location.isValidLocation())
				{
					mLocation = location;
					if (!fromgypsii)
					{
						this.handPost(new Runnable()
						{
							@Override
							public void run()
							{
								if (!fromgypsii)
								{
									LocationManager.instance().pauseDelay(100L);
									if (latitude != location.getLatitude() || longitude != location.getLongitude())
									{
										latitude = location.getLatitude();
										longitude = location.getLongitude();
										fromgypsii = false;
										if (_hasLocation)
										{
											model.do_tuding_location_locdesc(latitude, longitude, fromgypsii);
										}
									}
								}
							}
						});
					}
				}
			}
		} else if (arg0 instanceof AddPlaceModel)
		{
			// Model results close the progress UI, except in the system camera flow, where the
			// upload result closes it.
			if (!Program.getInstance().hasSystemCameraUri())
			{
				this.DismissProgressDialog();
				removeRefreshProgresBar();
			}

			@SuppressWarnings("unchecked")
			Enum<JsonRpcModel.JsonRpcState> e = (Enum<JsonRpcModel.JsonRpcState>) arg1;
			AndroidUtil.cleanErrorTips(e);
			if (e != JsonRpcModel.JsonRpcState.thirdopensuccess)
			{
				if (e == JsonRpcModel.JsonRpcState.bind_sns_success)
				{
					this.showToast(R.string.TKN_text_bind_success);
					this.init_sns_view();
				} else if (e == JsonRpcModel.JsonRpcState.location_success)
				{
					// A location description fills the place text only when the text is empty and
					// location is enabled, so a picked place is not replaced.
					String tmp = edit_location.getText().toString();
					if (tmp == null || tmp.length() == 0)
					{
						this._myLocation = this.model.getLocationdescription();
						if (SharedDatabase.getInstance().getLocationEnable()) {
							setLocationText();
							_hasLocation = true;
						}
					}
				} else if (e == JsonRpcModel.JsonRpcState.FAILED || e == JsonRpcModel.JsonRpcState.ERROR)
				{
					AndroidUtil.showErrorTips();
				}
			}
		} else if (arg0 instanceof AsynTaskThreadObserverable && arg1 instanceof NotifyModel)
		{
			NotifyModel model = (NotifyModel) arg1;
			// Only upload-type queue notifications are handled.
			if (AsynTaskManagerController.isUpload(model.getType()))
			{
				doAddPlaceResult(model);
			}
		}

	}

	/**
	 * Set when netUpload opens a bind dialog. onActivityResult uses it to continue that upload
	 * after a successful bind.
	 */
	private boolean isFromSnsNet = false;

	/**
	 * Passes the effect and the new place id to the model after a successful upload in special
	 * mode.
	 */
	private void v2_device_thirdopen(String placeid)
	{
		AddPlaceModel.getInstance().v2_device_thirdopen(effect, placeid);
	}

	private void doAddPlaceResult(final NotifyModel model)
	{
		this.handPost(new Runnable()
		{
			@Override
			public void run()
			{
				STATUS e = model.getStatus();
				switch (e)
				{
				case COMPLETE:
				{
					Object dat = model.getData();
					JSONObject jsonDataObject = null;

					// Queue data may arrive as JSON text or as a JSONObject. Text that does not
					// parse is handled like missing data: no toast, but the screen still closes.
					if (dat != null && dat instanceof String)
					{
						try
						{
							jsonDataObject = new JSONObject((String) dat);
						} catch (JSONException e1)
						{
						}
					} else if (dat != null && dat instanceof JSONObject)
					{
						jsonDataObject = (JSONObject) dat;
					}

					if (jsonDataObject != null)
					{
						// optInt gives 0 when rsp is absent, so a missing code is handled as a
						// failure and the server msg, or an empty string, is shown.
						int rsp = jsonDataObject.optInt("rsp");

						if (rsp == 0)
						{
							showToast(jsonDataObject.optString("msg", ""));
						} else
						{
							showToast(R.string.TKN_text_uploading_image_success);
							if (isSpecialADV())
							{
								String placeid = jsonDataObject.optJSONObject("data").optString("id");
								v2_device_thirdopen(placeid);
							} else
							{
								handPost(new Runnable()
								{
									@Override
									public void run()
									{
										UserHomePageFragment.notifyMeViewRefresh(true);
									}
								});
							}
						}
					}

					// After any completion the observer is removed and the screen finishes,
					// through onFromSnsFinish in special mode or onFinish otherwise.
					DismissProgressDialog();
					AsynTaskManagerController.unregisterObserver(AddPlaceActivity.this);
					if (isSpecialADV())
					{
						AndroidUtil.onFromSnsFinish(AddPlaceActivity.this);
					} else
					{
						Program.getInstance().setSystemCameraUri(null);
						AndroidUtil.onFinish(9002, AddPlaceActivity.this);
					}
					finish();
					break;
				}

				case CANCELLED:
				case TIMEOUT:
				case ERROR:
				case FATAL_ERROR:
					// On failure the screen stays open. In special mode isFromSnsError is set, so
					// the next share tap restarts the queue instead of queuing again.
					DismissProgressDialog();
					if (e == STATUS.FATAL_ERROR)
					{
						if (isSpecialADV()) {
                            // lets the next share tap retry the queued upload
                            isFromSnsError = true;
                        }
						showToast(R.string.TKN_fatal_error_upload);
					} else
					{

						if (isSpecialADV()) {
                            isFromSnsError = true;
                            showToast(R.string.TKN_error_upload2);
                        } else {
                            showToast(R.string.TKN_network_lost);
                        }
					}
					Program.getInstance().setSystemCameraUri(null);
					AsynTaskManagerController.unregisterObserver(AddPlaceActivity.this);
					break;
				default:
					break;

				}
			}
		});
	}

	/**
	 * Builds the tag grid list, capped at INITSHOW unless isShowAll. Groups of type 1 are read
	 * from the end and skip names already seen. In other groups a repeated name replaces its
	 * type-1 entry. Example: type-1 [x, y] yields y then x; a later type-0 group [x] removes the
	 * type-1 x and adds the type-0 x, leaving the count at 2.
	 */
	private ArrayList<Label> initData()
	{
		ArrayList<Label> labels = new ArrayList<Label>();

		canShowMore = true;

		Tags tags = this.model.getTags();

		int num = 0;

		int max = isShowAll ? Integer.MAX_VALUE : INITSHOW;

		ArrayList<String> temp = new ArrayList<String>();
		
		boolean flag = true;
		for (int i = 0; i < Tags.TAGS_SIZE; i += 1)
		{
			ArrayList<String> taglist = tags.nextTag(i);
			int type = tags.nextTagType(i);
			
			if (flag)
			{
				if (type == 1) {

					for(int n=taglist.size()-1; n>=0;n--) {
						String tag = taglist.get(n);
						if (temp.contains(tag)) {
							continue;
						}
						else if (++num > max) {
							flag = false;
							break;
						}
						else {
							labels.add(new Label(type, tag));
							temp.add(tag);
						}
					}
				}
				else {
					for(String tag : taglist) {
						if (temp.contains(tag)) {
							for(Label lab : labels) {
								if (lab.type == 1 && lab.name.equals(tag)) {
									labels.remove(lab);
									num --;
									break;
								}
							}
						}
						if (++num <= max) {
							labels.add(new Label(type, tag));
							temp.add(tag);
						}
						else {
							flag = false;
							break;
						}
					}
				}
			}

			if (!flag)
			{
				break;
			}
		}
		
		// Fewer than INITSHOW labels means there is nothing more to show, so the more/less control
		// is hidden.
		if (labels.size() < INITSHOW)
		{
			canShowMore = false;
		}

		temp.clear();

		return labels;
	}

	/**
	 * Label from the model's tag lists. type decides its background and how repeated names are
	 * handled.
	 */
	class Label
	{
		int type;
		String name;

		public Label(int type, String name)
		{
			this.type = type;
			this.name = name;
		}
	}

	private boolean canShowMore = false;
	private boolean isShowAll = false;
	/**
	 * Labels shown before expanding.
	 */
	private final int INITSHOW = 11;
	
	@TargetApi(8) private void InflateLabelLayout()
	{
		labeLayout.removeAllViews();
		ArrayList<Label> labels = this.initData();
		int size = labels.size();
		// The extra row guarantees that the last row ends with an empty third cell, which hosts
		// the manage and more controls. Example: 11 labels give 4 rows, filled by labels 0-10,
		// with cell 11 empty. Every earlier row is full.
		int length = size / 3 + 1;
		LinearLayout.LayoutParams LL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LL.bottomMargin = 5;
		LL.topMargin = 5;
		for (int index = 0; index < length; index += 1)
		{
			int j = 0;
			LinearLayout linear = (LinearLayout) getLayoutInflater().inflate(R.layout.upload_tag, null);
			for (int i = 0; i < 3; i += 1)
			{
				j = index * 3 + i;
				if (size <= j)
				{
					_initLabel(labels,null,i, linear);
				} else
				{
					_initLabel(labels, labels.get(j),i, linear);
				}
			}

			labeLayout.addView(linear, LL);
		}
	}

	private void _initLabel(ArrayList<Label> labels, Label label, int index, LinearLayout linear)
	{
		View view = linear.getChildAt(index);
		if (label == null)
		{
			// Empty first and second cells stay invisible to keep the spacing. An empty third cell
			// gives way to the action layout at child 3.
			if (index != 2)
			{
				view.setVisibility(View.INVISIBLE);
			} else
			{
				if (index == 2)
				{
					view.setVisibility(View.GONE);
					LinearLayout actionLayout = (LinearLayout) linear.getChildAt(3);
					actionLayout.setVisibility(View.VISIBLE);
					int num = actionLayout.getChildCount();
					for(int i = 0; i < num; i++) {
						View actionChild = actionLayout.getChildAt(i);
						// In the action layout, an ImageView opens the label manager and a
						// TextView toggles more/less. The toggle is hidden when canShowMore is
						// false.
						if(actionChild instanceof ImageView)
						{
							actionChild.setOnClickListener(manage);
						}
						else if (actionChild instanceof TextView) {
							if(canShowMore)
							{
								if(isShowAll)
								{
									actionChild.setBackgroundResource(R.drawable.seven_upload_less_tag_selector);
								}
								else
								{
									actionChild.setBackgroundResource(R.drawable.seven_upload_more_tag_selector);
								}
								actionChild.setVisibility(View.VISIBLE);
								actionChild.setOnClickListener(moreListener);
							}
							else
							{
								actionChild.setVisibility(View.INVISIBLE);
							}
						}
						
					}

				}
			}
		} else
		{

			TextView tView = (TextView) view;

			tView.setTag(label.name);
			tView.setText(label.name);
			if(label.type == 0)
			{
				tView.setBackgroundResource(R.drawable.upload_activity_tags_bg);
				// A label equal to the launcher's tag starts selected and is pushed into record.
				if (sTagFromAdv != null && label.name != null && sTagFromAdv.compareTo(label.name) == 0) {
					tView.setSelected(true);
					record.pushItem(sTagFromAdv);
				}
			}
			else if(3 == label.type)
			{
				tView.setBackgroundResource(R.drawable.upload_hot_tags_bg);
				if (sTagFromAdv != null && label.name != null && sTagFromAdv.compareTo(label.name) == 0) {
					tView.setSelected(true);
					record.pushItem(sTagFromAdv);
				}
			}

			String name = label.name;
			boolean flag = true;
			// A type-1 name that appears more than once is not marked selected from record.
			if(label.type == 1) {
				int num = 0;
				for(Label lab : labels) {
					if(name.equals(lab.name)) {
						num ++;
					}
				}
				if (num > 1) {
					flag = false;
				}
			}
			
			if(flag) {
				// Re-marks labels already picked, so selections survive a grid rebuild.
				for(String item : record.record) {
					if(item.equals(name)) {
						tView.setSelected(true);
						record.setLastSelectTextView(tView);
					}
				}
			}
			tView.setOnClickListener(labelListener);
		}
	}

	View.OnClickListener labelListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// isCompletedOper blocks a click while record is still being changed. pushItem and
			// pullItem set it back to true.
			if (record.isCompletedOper)
			{
				record.isCompletedOper = false;
				TextView tv = (TextView) v;
				String label = (String) v.getTag();
				if (tv.isSelected())
				{
					tv.setSelected(false);
					record.pullItem(label);
					// A deselect clears, and a select sets, the launcher tag's flag whenever a
					// launcher tag exists, whichever label was clicked.
					if (!TextUtils.isEmpty(sTagFromAdv))
					{
						isTagSelected = false;
					}
				} else
				{
					record.pushItem(label);
					record.setLastSelectTextView(tv);
					tv.setSelected(true);
					
					if (!TextUtils.isEmpty(sTagFromAdv))
					{
						isTagSelected = true;
					}
				}
			}
		}
	};

	View.OnClickListener manage = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(AddPlaceActivity.this, UploadLabelActivity.class);
			// The result returns under ManagerLabel, where isChange decides whether the grid is
			// redrawn.
			intent.putExtra("fromTo", 0);
			startActivityForResult(intent, ManagerLabel);

		}
	};

	View.OnClickListener moreListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Switches between the capped and full label list and redraws the grid.
			isShowAll = !isShowAll;
			InflateLabelLayout();
		}
	};

	/**
	 * Picked tags, up to NUM. position is the index of the last entry, with -1 meaning empty.
	 */
	private final class Record
	{
		private final int NUM = 3;
		boolean isCompletedOper = true;
		ArrayList<String> record = new ArrayList<String>();
		private int position = -1;
		public TextView lastSelectTextView;

		/**
		 * When full, the newest entry is replaced and its view deselected. Example: [a, b, c] at
		 * position 2 with d pushed: position goes to 3, c is removed, position is clamped to 2 and
		 * d is added, giving [a, b, d].
		 */
		public void pushItem(String text)
		{
			if (position == NUM - 1 && lastSelectTextView != null)
			{
				lastSelectTextView.setSelected(false);
			}

			this.position++;

			if (this.position == NUM)
			{
				record.remove(this.position - 1);
			}

			this.position = this.position < NUM ? this.position : NUM - 1;
			record.add(position, text);

			isCompletedOper = true;
		}

		/**
		 * Removing any entry frees a slot, so the remembered view of the third pick is forgotten.
		 */
		public void pullItem(String text)
		{
			if (record.contains(text))
			{
				int _pos = record.indexOf(text);
				record.remove(_pos);
				position--;
				if (lastSelectTextView != null)
				{
					lastSelectTextView = null;
				}
			}
			isCompletedOper = true;
		}

		/**
		 * The view is kept only when the third slot is filled, because only then can a later push
		 * displace it.
		 */
		public void setLastSelectTextView(TextView view)
		{
			if (position == NUM - 1)
			{
				lastSelectTextView = view;
			}
		}
		
		/**
		 * Drops picked tags that no longer appear in the model's label list.
		 */
		private void initSelectLabel() {
			
			if (record == null) {
				record = new ArrayList<String>();
			}
			else if (record.isEmpty()) {
				return ;
			}
			else {
				ArrayList<String> delList = new ArrayList<String>();
				ArrayList<String> list = AddPlaceModel.getInstance().getMyLabelList();
				for(String r : record) {
					boolean isIn = false;
					for(String label : list) {
						if (r.equals(label)) {
							isIn = true;
							break;
						}
					}
					if (!isIn) {
						delList.add(r);
					}
				}
				
				if (delList != null && !delList.isEmpty()) {
					for (String del : delList) {
						pullItem(del);
					}
					isCompletedOper = true;
				}
			}
		}
	}

	/**
	 * Stored as each share icon's view tag so the click handler can find its platform and login
	 * type.
	 */
	private class ImageTags
	{
		ThirdSNS sns;
		int login_type;

		public ImageTags(ThirdSNS sns, int login_type)
		{
			this.sns = sns;
			this.login_type = login_type;
		}

	}

	@Override
	protected String getSimpleName()
	{
		return "AddPlaceActivity";
	}
	
	/**
	 * Loads the flags once. weichat gets a true flag when absent, and in special mode an existing
	 * sina2 flag is forced to true.
	 */
	private void getShareEnable() {
        if (jsObject == null) {
            jsObject = SharedDatabase.getInstance().getShareEnable(false);

			if(jsObject != null){
				if(!jsObject.has(ThirdSNS.weichat.name())){
					try {
						jsObject.put(ThirdSNS.weichat.name(), true);
					} catch (JSONException e) {
						e.printStackTrace();
					}


				}
				if (isSpecialADV() && jsObject.has(ThirdSNS.sina2.name())) {
					try {
						jsObject.put(ThirdSNS.sina2.name(), true);
					}catch ( Exception e ){

					}
				}
			}

		}
	}

	/**
	 * Static, so every instance of this activity shares one Handler.
	 */
	private static Handler mHandler;

	@Override
	public void initHandler()
	{
		if (null == mHandler)
		{
			mHandler = new Handler();
		}
	}

	@Override
	public Handler getHandler()
	{
		return mHandler;
	}

	@Override
	public void releaseHandler()
	{
		if (null != mHandler)
		{
			// Removes every pending callback and message on the shared Handler before dropping it.
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}

}
