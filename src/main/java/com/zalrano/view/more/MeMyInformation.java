/*
 * Lets the signed-in user view and edit their profile: display name, gender, birthday and its
 * derived constellation, country/province/city, a description capped at 60 units, the avatar, and
 * a grid of icons for bound social accounts. onCreate fills the form from MoreModel's cached
 * setting and asks MoreModel for fresh settings and the user record. Replies arrive through
 * update(Observable, Object), which is registered on MoreModel and AddPlaceModel only between
 * onResume and onStop. The location pickers chain country, province and city requests; each reply
 * opens the next list dialog through the shared _type and StringBuffer sb. The finish button
 * copies the edits into _setting and sends them, and a setting_success reply broadcasts the new
 * name and closes the screen.
 */
package com.zalrano.view.more;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.library.Setting;
import com.zalrano.library.ThirdSNS;
import com.zalrano.library.standard.ConnectionInfo;
import com.zalrano.library.standard.list.ConnectionInfoList;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.AddPlaceModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.oldmodel.MoreModel;
import com.zalrano.oldmodel.SnsBindModel;
import com.zalrano.queue.AsynTaskManagerController;
import com.zalrano.queue.AsynTaskThreadObserverable;
import com.zalrano.queue.NotifyModel;
import com.zalrano.queue.STATUS;
import com.zalrano.queue.TYPE;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.ImageManager;
import com.zalrano.util.Logger;
import com.zalrano.util.MyDialogInterface;
import com.zalrano.util.camera.ImageMerger;
import com.zalrano.util.dialogs.ZalranoDialog;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.view.customview.CustomViewUserHead;
import com.zalrano.view.user.UserMyBriefInfoFragment;
import com.zalrano.webview.SimpleWebView;

import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class MeMyInformation  extends ZalraNoActivity implements Observer{
	private static final String TAG = "MeMyInformation";
	/**
	 * Static, so every instance of this activity shares one Handler; initHandler creates it lazily
	 * and releaseHandler drops its queued callbacks and nulls it.
	 */
	private static Handler mHandler=null;
	private final int DIALOG_CAMERA=8;
	/**
	 * The _TYPE_ constants are stored in _type, which tells ListAdapter which list to count and
	 * render; the shared list dialog holds whichever list _type selected last.
	 */
	private final int _TYPE_GENDER = 1;
	private final int _TYPE_BIRTH = 2;
	private final int _TYPE_STATE = 3;
	private final int _TYPE_COUNTRY = 4;
	private final int _TYPE_PROVINCE = 5;
	private final int _TYPE_CITY = 6;
	/**
	 * Upper bound for the description, measured with AndroidUtil.isChineseAndNumber; the watcher
	 * and updateLayout both enforce it, and showTip displays LENGTH minus the current measure.
	 */
	private final int LENGTH =60;
	private CustomViewUserHead mUserHead;
    private boolean isCh = true;
    /**
     * Set by the date dialog's back-key handler; the next onDateSet only clears it and does not
     * apply the date.
     */
    private boolean hasDateCancel = false;
	private EditText _name;
	private TextView _gender;
	private TextView _birth;
	private TextView _constellationTextView;
	private TextView _textCountry;
	
	private EditText _desc;
	private TextView _id;
	private int _type;
	/**
	 * Resource ids that ListAdapter shows for _TYPE_GENDER and _TYPE_STATE; position in the array
	 * is the list position.
	 */
	private int[] _genderlist = new int[] { R.string.TKN_text_male, R.string.TKN_text_female};
	private int[] _statelist = new int[] { R.string.TKN_text_more_infosetting_state1, R.string.TKN_text_more_infosetting_state2, R.string.TKN_text_more_infosetting_state3};
	private DatePickerDialog _dateDialog;
	private AlertDialog _listDialog;
	private DialogInterface.OnClickListener _listDialogClick;
	private BaseAdapter _listDialogAdapter;
	private Setting _setting;
	private AddPlaceModel _placeModel;
	private MoreModel _model;
	private ConnectionInfoList mConnInfoList=null;

	/**
	 * Birthday parts. parseBirthday and onDateSet store the month 1-based, showDateDialog turns it
	 * 0-based for the picker, and onCreateDialog and protectedDate treat it as 0-based.
	 */
	private int _year;
	private int _month;
	private int _day;
	/**
	 * Set only after a date passes the checks in onDateSet; the finish button then copies
	 * _birthday into _setting before saving.
	 */
	private boolean bChangeBirthday=false;
	private String _birthday="";
	private static final int DIALOG_DATE = 7;
	private static final int DIALOG_LIST = 6;
	private String _constellation="";

	public static final int REQUEST_SETTING=7788;
	private ImageManager _cache;
	private ImageView _headImage;
	private RelativeLayout birth;
	private TextView showTip;
	private String saveEditContent;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_set_infomation);
		// The caller's connection list arrives under the same key that jumpToThis writes; it stays
		// null if no extras were passed, until USER_GETUSER_SUCCESS replaces it.
		Bundle params = getIntent().getExtras();
		if(params != null){
			this.mConnInfoList = params.getParcelable("PARCEL_KEY_CONNINFO");
		}
		if(MainModel.isZalraNoInvalid()){
			MainModel.getInstance();
		}
		_placeModel = AddPlaceModel.getInstance();
		_cache = ImageManager.getInstance();
		setTopBar();
		// update the head image
		mUserHead = (CustomViewUserHead)findViewById(R.id.seven_me_settings_upload_head_image);
		mUserHead.setStyle(5);
		mUserHead.enableJumpToHomePage(false);
		_headImage = (ImageView)mUserHead.getRootView().findViewById(R.id.seven_user_head_layout_head_imageview);
		String url = LoginModel.getInstance().getThumbnailUrl();
		// A merged head bitmap kept by ImageMerger wins over the server thumbnail, so an avatar
		// chosen locally is shown before its upload finishes.
		Bitmap bitmap = ImageMerger.getMeViewHeadBitmap();
		if(bitmap == null){
			_cache.download(0, false, url, _headImage);
		}else{
			_headImage.setImageBitmap(bitmap);
		}
		
		// Tapping the head sets the picture type for the avatar and offers two sources. Option 0
		// starts the camera with request 500, and only when an SD card is present. Option 1 opens
		// the album with request 501. Only callbacks with requestCode 0 act.
		mUserHead.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AddPlaceModel.setAddPictureType_MEHEAD();
				
				final int[] strings = {R.string.TKN_text_share_system_bg,R.string.TKN_text_share_photo_bg};
				ZalranoDialog.ZalranoDialogStyleSelectViewHolder dilalgViewHolder = ZalranoDialog.newInstance(MeMyInformation.this).getDialogStyleSelectView();
				dilalgViewHolder.updateView(R.string.value_select_pic_source, strings,new MyDialogInterface() {
					@Override
					public void onClick(int requestCode, int type) {
						
						if (requestCode==0) {
							switch (type) {
							case 0:
								if(AndroidUtil.isSdPresent()){
									AndroidUtil.startImageCaptureIntent(MeMyInformation.this, 500);
								}
								break;

							case 1:
								AndroidUtil.gotoAlbumView(MeMyInformation.this, 501);
								break;
							default:
								break;
							}
						}
					}
				}).show();
			}
		});

		setLayout();
		updateLayout();
		// _model is assigned only here, after setLayout and updateLayout, so the listeners built
		// in setLayout read it only when clicked. getSetting_success triggers updateLayout again,
		// and USER_GETUSER_SUCCESS builds the account icons.
		_model = MoreModel.getInstance();
		_model.ailingdi_security_getsetting();
		
		_model.getUser(LoginModel.getInstance().getUserID());
	}
	public void onResume(){
		super.onResume();
		ImageManager.getInstance().resumeDownload();
		// Observers are added on every resume and removed in onStop, so model replies that arrive
		// while the screen is stopped are not delivered here.
		_placeModel.addObserver(this);
		_model.addObserver(this);
	}
	public void onPause(){
		super.onPause();
		removeRefreshProgresBar();
	}
	public void onStop(){
		super.onStop();
		_model.deleteObserver(this);
		_placeModel.deleteObserver(this);
	}
	public void setTopBar(){
		super.setTopBar();
		setTitle(R.string.TKN_text_meset_text);

		// Back returns RESULT_OK without saving; only the finish button sends the edits.
		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
			public void performAction(View view) {
				MeMyInformation.this.setResult(RESULT_OK);
				MeMyInformation.this.finish();
			}
		});
		addButtonAction(new ActionBar.AbstractAction(R.string.TKN_Square_finish) {
			public void performAction(View view) {
				// Both branches end in doSetting; a changed birthday is first copied into _setting
				// so that it goes out with the same request.
				if(bChangeBirthday){
					_setting.birthday = _birthday;
					doSetting();
				}else{
					doSetting();
				}
			}
		});
	}
	
	private final void doSetting(){
		// The settings status flag is raised before validation, so it is set even when the name is
		// rejected and nothing is sent.
		MoreModel.setMeSettingStatus(true);
		String name = _name.getText().toString();
		if (name == null) {
			Toast.makeText(this, R.string.TKN_text_no_name, Toast.LENGTH_SHORT)
					.show();
		}else if(!AndroidUtil.isValidName(name)){
			Toast.makeText(this, R.string.TKN_text_invalid_name, Toast.LENGTH_SHORT).show();
		}else if(_setting != null){
			_setting.name = _name.getText().toString();
			_setting.about_me = _desc.getText().toString();
			hideSoftInput();
			ShowProgressDialog();
			// The new display name is broadcast with STATUS 2 as soon as the request starts;
			// sendBroadcastWhenSettingSuccess sends the same broadcast again after the server
			// confirms.
			Intent leftIntent = new Intent("com.zalrano.activity.user.information");
			leftIntent.putExtra("STATUS", 2);
			leftIntent.putExtra("DISPLAYNAME", name);
			sendBroadcast(leftIntent);
			_model.ailingdi_security_setting();
		}
	}
	private void hideSoftInput(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(findViewById(R.id.more_set_name_text).getWindowToken(), 0);
	}
	/**
	 * Re-downloads the head image from the thumbnail URL currently held by LoginModel, which
	 * setHeadSuccess may just have replaced or left unchanged.
	 */
	private Runnable _runer = new Runnable(){
		public void run() {
			String url = LoginModel.getInstance().getThumbnailUrl();
			_cache.download(0, false, url, _headImage);
		}
	};
	private void update(){
		// Any queued _runer is removed through handRemoveCallbacks before it is posted again with
		// handPost.
		handRemoveCallbacks(_runer);
		handPost(_runer);
	}
	private void setLayout(){
		isCh = AndroidUtil.isChineseLanguage();
		_id = (TextView) findViewById(R.id.more_set_account_text);
		// Making the account TextView focusable in touch mode and requesting focus there gives the
		// screen its initial focus on a non-editable field instead of the name or description
		// EditText.
		_id.setFocusableInTouchMode(true);
		_id.requestFocusFromTouch();
		_name = (EditText) findViewById(R.id.more_set_name_text);
		
		_gender = (TextView) findViewById(R.id.more_set_gender_text);
		_birth = (TextView) findViewById(R.id.more_set_birth_text);
		_constellationTextView = (TextView) findViewById(R.id.more_set_constellation_text);
		_textCountry = (TextView) findViewById(R.id.more_set_country_text);
		_desc = (EditText) findViewById(R.id.more_set_desc_text);
		showTip = (TextView) findViewById(R.id.more_set_num);
		_desc.addTextChangedListener(watcher);
		RelativeLayout gender = (RelativeLayout) findViewById(R.id.more_set_gender_rl);
		gender.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Gender can be edited only while the server's setting allows it
				// (bIsGenderChanged). The choice is written into _setting as "MALE" or "FEMALE"
				// and is sent only when the finish button is pressed.
				if(_setting != null && _setting.bIsGenderChanged){
					_type = _TYPE_GENDER;
					
					final int[] data=new int[2];
					data[0]=R.string.TKN_text_male;
					data[1]=R.string.TKN_text_female;
					ZalranoDialog.ZalranoDialogStyleSelectViewHolder dilalgViewHolder = ZalranoDialog.newInstance(MeMyInformation.this).getDialogStyleSelectView();
					dilalgViewHolder.hideTitleLayout(true);
					dilalgViewHolder.updateView(-1, data,new MyDialogInterface() {
						public void onClick(int requestCode, int type) {
							
							if(requestCode==0){
								switch (type) {
								case 0:
									_setting.gender = "MALE";
									break;
								case 1:
									_setting.gender = "FEMALE";
									break;
								default:
									break;
								}
								_gender.setText(data[type]);
								showToast(R.string.value_tips_gender_modified_once);
							}
						}
					}).show();
				}
			}
		});
	    birth = (RelativeLayout) findViewById(R.id.more_set_birth_rl);
		birth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens only when the server allows a birthday change. _month is 1-based here from
				// parseBirthday, and showDateDialog subtracts one for the picker; any exception
				// while showing the dialog is swallowed.
				if(_setting != null && _setting.isChangedBirthday ){
					_type = _TYPE_BIRTH;
					try {
						showDateDialog(_year, _month, _day,getResources().getString(R.string.TKN_button_ok), _dateSetListener);
					} catch (Exception e) {
					}				}
			}
		});
		
		LinearLayout country = (LinearLayout) findViewById(R.id.more_set_country_rl);
		country.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_type = _TYPE_COUNTRY;
				
				// Countries are requested once. When _countryList already has entries, the list
				// opens at once; otherwise the getcoutry_success reply opens it from update().
				if(_model != null && _model._countryList != null && _model._countryList.size() > 0){
					showCountryList();
				}else{
					ShowProgressDialog();
					_model.ailingdi_search_getcountry();
				}
			}
		});
		// the country row is only shown for Chinese
		if(!this.isCh){
			country.setVisibility(View.GONE);
		}
	}
	public void cancelListDialog(){
		// removeDialog discards the cached DIALOG_LIST instance, so the next showDialog rebuilds
		// it with the current adapter and click listener.
		removeDialog(DIALOG_LIST);
	}
	private void sendBroadcastWhenSettingSuccess(){
		// Runs through handPost so the broadcast, setResult and finish happen on the handler after
		// the observer callback returns. The name is read from the field again at that moment.
		handPost(new Runnable(){
			public void run() {
				String name = _name.getText().toString();
				Intent leftIntent = new Intent("com.zalrano.activity.user.information");
				leftIntent.putExtra("STATUS", 2);
				leftIntent.putExtra("DISPLAYNAME", name);
				sendBroadcast(leftIntent);
				MeMyInformation.this.setResult(RESULT_OK);
				MeMyInformation.this.finish();
			}
		});
	}
	/**
	 * Dispatches on the source. AddPlaceModel only refreshes the head after uploadthumb_success.
	 * Every MoreModel enum first dismisses the progress dialog and refresh bar and then picks the
	 * follow-up step. AsynTaskThreadObserverable notifications of TYPE.AVATOR go to
	 * setHeadSuccess.
	 */
	public void update(Observable t, Object o) {
		if(t instanceof AddPlaceModel){
			if(o instanceof Enum){
				@SuppressWarnings("unchecked")
				Enum<JsonRpcModel.JsonRpcState> e = (Enum<JsonRpcModel.JsonRpcState>) o;
				if(e == JsonRpcModel.JsonRpcState.uploadthumb_success){
					update();
				}
			}
		}else if(t instanceof MoreModel ){
			if(o instanceof Enum){
				DismissProgressDialog();
				removeRefreshProgresBar();
				@SuppressWarnings("unchecked")
				Enum<JsonRpcModel.JsonRpcState> e = (Enum<JsonRpcModel.JsonRpcState>) o;
				AndroidUtil.cleanErrorTips(e);
				if(e == JsonRpcModel.JsonRpcState.getSetting_success){
					updateLayout();
				}
				else if (e == JsonRpcModel.JsonRpcState.USER_GETUSER_SUCCESS){
					mConnInfoList = _model.getConnectionList();
					addConnectionList();
				}
				else if(e == JsonRpcModel.JsonRpcState.setting_success){
					showToast(R.string.TKN_text_more_infosetting_success);
					sendBroadcastWhenSettingSuccess();
				}else if(e == JsonRpcModel.JsonRpcState.getcoutry_success){
					showCountryList();
				}else if(e == JsonRpcModel.JsonRpcState.getprovince_success){
					showProvinceList();
				}else if(e== JsonRpcModel.JsonRpcState.getcity_success){
					showCityList();
				}
				else if(e == JsonRpcModel.JsonRpcState.FAILED){
					// A non-empty server message is preferred; an empty or null one falls back to
					// the generic progress error text.
					if(_model.getMsg() != null && _model.getMsg().length() > 0){
						showToast(_model.getMsg());
					}else{
						showToast(R.string.TKN_progress_error);
					}
				}else if(e == JsonRpcModel.JsonRpcState.ERROR){
					AndroidUtil.showErrorTips();
				}
			}
		} else if(t instanceof AsynTaskThreadObserverable){
			if(o instanceof NotifyModel){
				NotifyModel model = (NotifyModel) o;
				TYPE type = model.getType();
				if(type == TYPE.AVATOR){
					setHeadSuccess(model);
				}
			}
		}
	}
	/**
	 * CANCELLED, ERROR and TIMEOUT all roll back the avatar: the pending head URI is released, the
	 * old thumbnail is downloaded again, and the upload mapping is deleted. COMPLETE with rsp 1
	 * counts as success and shows the success text even when setimage is not "SUCCESS". Any other
	 * rsp shows the server msg and rolls back the same way.
	 */
	private void setHeadSuccess(NotifyModel model){
		STATUS e = model.getStatus();
		switch(e){
		case CANCELLED:
		case ERROR:
		case TIMEOUT:
			ImageMerger.getInstance().releaseMeHeadUri();
			update();
			AsynTaskManagerController.deleteMapping(model.getUpdate());
			break;
		case COMPLETE:
			Object data = model.getData();
			if(data != null && data instanceof JSONObject){
				JSONObject jevent = (JSONObject) data;
				// optInt gives 0 when "rsp" is missing, so a reply without it takes the rollback
				// branch.
				int rsp = jevent.optInt("rsp");
				if(rsp == 1){
					JSONObject jdata = jevent.optJSONObject("data");
					String setimage = jdata.optString("setimage");
					// The stored thumbnail URL changes only when setimage is exactly "SUCCESS" and
					// the reply carries a non-empty thumbnail_url.
					if(setimage != null && setimage.compareTo("SUCCESS") == 0){
						String url = jdata.optString("thumbnail_url");
						if(url != null && url.length() > 0){
							LoginModel.getInstance().setThumbnailUrl(url);
						}
					}
					showInfo(R.string.TKN_text_send_thumb_success);
				}else{
					String msg = jevent.optString("msg", "");
					showInfo(msg);
					// set the default head
					ImageMerger.getInstance().releaseMeHeadUri();
					update();
					AsynTaskManagerController.deleteMapping(model.getUpdate());
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Both showInfo overloads post the toast through handPost; a resource id of 0 or an empty
	 * message shows nothing.
	 */
	private void showInfo(final int resid){
		if(resid != 0){
			handPost(new Runnable(){
				public void run() {
					showToast(resid);
				}
			});
		}
	}
	
	private void showInfo(final String msg){
		if(!TextUtils.isEmpty(msg)){
			handPost(new Runnable(){
				public void run() {
					showToast(msg);
				}
			});
		}
	}
	
	/**
	 * The adapter and listener are parked in fields because onCreateDialog builds the dialog from
	 * them. removeDialog is called first, because otherwise the Activity would reuse the previous
	 * dialog with stale data.
	 */
	public void showListDialog(BaseAdapter adapter,DialogInterface.OnClickListener click) {
		removeDialog(DIALOG_LIST);
		_listDialogAdapter = adapter;
		_listDialogClick = click;
		showDialog(DIALOG_LIST);
	}
	
	public void showCountryList() {
		// Each pick resets sb and starts it with the country. A country whose text starts with the
		// China resource string moves on to a province request (getprovince_success opens
		// showProvinceList). Any other country is written to the label at once. In both cases only
		// _setting.country is updated here.
		showListDialog(new ListAdapter(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cancelListDialog();
				
				sb= new StringBuffer();
				if(_model != null && _model._countryList != null && _model._countryList.size() > which){
					country = _model._countryList.get(which);
					sb.append(country);
					if(country.startsWith(getResources().getString(R.string.TKN_text_China))){//如果是中国，从地址库中去得到省，市等城市选择
						_type = _TYPE_PROVINCE;
						ShowProgressDialog();
						_model.ailingdi_search_getprovince(country);
							
					}else {
						_textCountry.setText(country);
						
					}
					
					if(_setting != null){
						_setting.country = country;
					}
				}
				
			}
		});
	}
	
	public void showProvinceList(){
		showListDialog(new ListAdapter(), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelListDialog();
				// Appends the province to sb and asks for its cities; getcity_success opens
				// showCityList. An index outside _provinceList shows just the country.
				if(_model!=null && _model._provinceList!=null && _model._provinceList.size()>which){
					 province = _model._provinceList.get(which);
					 sb.append(" ");
					sb.append(province);
					 _type = _TYPE_CITY;
					 ShowProgressDialog();
					 _model.ailingdi_search_getcity(country, province);
					 if (_setting!=null) {
						 _setting.province=province;
					}
				}else{
					_textCountry.setText(country);
				}
			}
		} );
	}
	
	/**
	 * Shared by the three location dialogs. sb must already exist when the province step appends
	 * to it; it is created by updateLayout and again on each country pick.
	 */
	String country = "";
	String city="";
	String province="";
	StringBuffer sb;
	
	public void showCityList() {
		showListDialog(new ListAdapter(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cancelListDialog();
				// A valid pick produces a label such as "China Guangdong Shenzhen", joined by
				// single spaces. An index outside _cityList shows the text built so far.
				if(_model != null && _model._cityList != null && _model._cityList.size() > which){
				
					 city = _model._cityList.get(which);
					 sb.append(" ");
					 sb.append(city);
					 _textCountry.setText(sb.toString());
					if(_setting != null){
						_setting.city = city;
						}
					} else {
						_textCountry.setText(sb.toString());
					}
				
				}
		});
	}
	public void updateLayout(){
		// Reads the cached setting from MoreModel and, when it is non-null, mirrors it into every
		// field. It also pushes the server display name into LoginModel. With a null setting the
		// fields are left as they are.
		_setting = MoreModel.getInstance().getSetting();
		if(_setting != null){
			LoginModel.getInstance().setDisplayName(_setting.name);
			_name.setText(_setting.name);
			setAccountText(_setting.loginName);
			if (_setting.isMale()) {
				_gender.setText(R.string.TKN_text_male);
			} else {
				_gender.setText(R.string.TKN_text_female);
			}
			_birthday = _setting.birthday;
			if(TextUtils.isEmpty(_setting.birthday)){
				_birth.setText("");
                _birth.setHint(R.string.TKN_text_more_choose_birthday);
			}else{
                _birth.setText(_setting.birthday);
            }
			// Updates _year, _month, _day and possibly _constellation. The constellation is shown
			// only when the birthday is non-empty and a constellation string was derived.
			parseBirthday(_setting.birthday);
			
			if(!TextUtils.isEmpty(_setting.birthday) && !TextUtils.isEmpty(_constellation)){
				_constellationTextView.setHint("");
				_constellationTextView.setText(_constellation);
			}else{
				_constellationTextView.setText("");
				_constellationTextView.setHint(R.string.TKN_constellation_null);
			}
			
			// A stored description over 60 units is cut with getSpecifiedNOString before it is
			// shown. The cut value is written back into _setting, so a later save sends the
			// shortened text.
			if(AndroidUtil.isChineseAndNumber(_setting.about_me, false)>60){
				_setting.about_me=AndroidUtil.getSpecifiedNOString(_setting.about_me, LENGTH);
			}
			_desc.setText(_setting.about_me);
			showTip.setText(String.valueOf(LENGTH-AndroidUtil.isChineseAndNumber(_desc.getText().toString(), false))); 
			// Rebuilds sb as "country province city" with single spaces, the same form the
			// location dialogs produce, so a later province or city pick appends to this starting
			// text.
			sb=new StringBuffer();//用来拼接国家，省市
			sb.append(_setting.country);
			sb.append(" ");
			sb.append(_setting.province);
			sb.append(" ");
			sb.append(_setting.city);
			_textCountry.setText(sb.toString());
		}
	}
	/**
	 * Expects "year-month-day" and splits on '-'. For example, "1990-03-15" gives _year 1990,
	 * _month 3 (1-based) and _day 15, and the constellation is computed when month and day are
	 * positive. An empty input returns early and leaves the fields untouched. A part count other
	 * than three, or a number that fails to parse, zeroes all three fields.
	 */
	private void parseBirthday(String birthday)
	{
		if (TextUtils.isEmpty(birthday))
			return;
		try {
			String[] strings = birthday.split("-");
			if (strings.length == 3) {
				_year = Integer.parseInt(strings[0]);
				_month = Integer.parseInt(strings[1]);
				_day = Integer.parseInt(strings[2]);
				if ((_month > 0) && (_day > 0)) {
					_constellation = AndroidUtil.getConstellation(_month, _day);
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		_year = 0;
		_month = 0;
		_day = 0;
	}
	public void setAccountText(String account){
		// Login types 1, 2, 4, 6, 7, 8 and 10 show a fixed service label instead of the account.
		// Every other type shows the loginName passed in.
		switch(LoginModel.getInstance().getLoginType()){
		case 1:
			_id.setText(R.string.TKN_text_sns_sina_login);
			break;
		case 4:
			_id.setText(R.string.TKN_text_sns_kaixin);
			break;
		case 10:
			_id.setText(R.string.TKN_text_sns_tencent);
			break;
		case 2:
			_id.setText(R.string.TKN_text_sns_qq);
			break;
		case 6:
			_id.setText(R.string.TKN_text_sns_renren);
			break;
		case 7:
			_id.setText(R.string.TKN_text_sns_facebook);
			break;
		case 8:
			_id.setText(R.string.TKN_text_sns_twitter);
			break;
		default:
			_id.setText(account);
			break;
		}
	}
	public void startCameraForSetting(){
		showDialog(DIALOG_CAMERA);
	}
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_LIST:
			// Built from the adapter and listener stored by showListDialog; this case runs again
			// only because showListDialog removes the old dialog first.
			_listDialog = new AlertDialog.Builder(this).setAdapter(_listDialogAdapter, _listDialogClick).setCancelable(true).create();
			return _listDialog;
		case DIALOG_DATE:
			try {
				
				// With no birthday known (_year 0), the picker starts at today; Calendar.MONTH is
				// already 0-based, as the picker expects.
				if (_year <= 0) {
					Calendar c = Calendar.getInstance();
					_year = c.get(Calendar.YEAR);
					_month = c.get(Calendar.MONTH);
					_day = c.get(Calendar.DATE);
				}
				if (Logger.isLoggingEnabled()) {
					Logger.info(TAG, ("date is " + _year + " - " +_month + " - " + _day));
				}
		
				// The DatePickerDialog is created and returned only when _dateDialog is null. When
				// the field is already set, this case falls through to super.onCreateDialog.
				// protectedDate clamps the fields first, so the picker never gets an impossible
				// date.
				if (_dateDialog == null) {
					protectedDate();
					_dateDialog = new DatePickerDialog(this, R.style.Theme_CustomDialog, _dateSetListener, _year, _month, _day);
					_dateDialog.setCancelable(false);
					_dateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
							// Back dismisses the dialog by hand because setCancelable(false) stops
							// the default cancel. hasDateCancel makes the next onDateSet ignore
							// its date.
							if(keyCode == KeyEvent.KEYCODE_BACK){
								hasDateCancel = true;
								_dateDialog.dismiss();
							}
							return false;
						}
					});
					return _dateDialog;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			break;
		case DIALOG_CAMERA:
			 final int[] strings = {R.string.TKN_text_share_system_bg,R.string.TKN_text_share_photo_bg};

			 final ZalranoDialog zalranoDialog = ZalranoDialog.newInstance(this);
			 ZalranoDialog.ZalranoDialogStyleSelectViewHolder dialog = zalranoDialog.getDialogStyleSelectView();
			 // The same two choices as the head image click: camera with request 500, only when an
			 // SD card is present, or album with request 501.
			 dialog.updateView(R.string.value_select_pic_source,strings,new MyDialogInterface() {
					@Override
					public void onClick(int requestCode,int type) {
						
						if (requestCode==0) {
							switch (type) {
							case 0:
								if(AndroidUtil.isSdPresent()){
									AndroidUtil.startImageCaptureIntent(MeMyInformation.this, 500);
								}
								break;

							case 1:
								AndroidUtil.gotoAlbumView(MeMyInformation.this, 501);
								break;
							default:
								break;
							}
						}
					}
				});
			return zalranoDialog;
		}		
		return super.onCreateDialog(id);
	}
	/**
	 * Rejects a date after today by comparing year, then month (0-based, as Calendar gives it),
	 * then day, and shows the "over now" toast instead of closing. A valid date stores _month as
	 * monthOfYear + 1. For example, 1990 with monthOfYear 2 and day 5 gives "1990-03-5": the month
	 * is zero-padded to two digits, the day is not. That string goes to _birthday, the label and
	 * the constellation.
	 */
	private DatePickerDialog.OnDateSetListener _dateSetListener =
	new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, 	int monthOfYear, int dayOfMonth) {
			if(year > Calendar.getInstance().get(Calendar.YEAR)){	// dated in a future year
				showToast(R.string.TKN_text_more_change_birthday_over_now);
			}else if(year == Calendar.getInstance().get(Calendar.YEAR) &&
					monthOfYear > Calendar.getInstance().get(Calendar.MONTH)){	// dated in this year, choose next month
				showToast(R.string.TKN_text_more_change_birthday_over_now);
			}else if(year == Calendar.getInstance().get(Calendar.YEAR) &&
					monthOfYear == Calendar.getInstance().get(Calendar.MONTH)
					&& dayOfMonth > Calendar.getInstance().get(Calendar.DAY_OF_MONTH)){	// dated in this MONTH, choose next DAY
				showToast(R.string.TKN_text_more_change_birthday_over_now);
			}else{
				_dateDialog.dismiss();
				if (hasDateCancel) {
					hasDateCancel = false;
				} else {
					_year = year;
					_month = monthOfYear + 1;
					_day = dayOfMonth;
					_constellation = AndroidUtil.getConstellation(_month, _day);
					if (_year > 0 && _birth != null){
						String birth = null;
						if (_month < 10){
							birth = _year + "-0" + _month + "-" + _day;
						} else {
							birth = _year + "-" + _month + "-" + _day;
						}
						_birth.setText(birth);
						if (!TextUtils.isEmpty(_constellation)) {
							_constellationTextView.setText(
									_constellation);
							_constellationTextView.setHint("");
						}
						_birthday = birth;
						bChangeBirthday = true;
						showToast(R.string.TKN_text_more_change_birthday_once);
					}
				}
			}
		}
	};
	
	/**
	 * Clamps the fields to a real date, reading _month as a 0-based index. Year 0 or below becomes
	 * 1970, the month is held in 0..11, a day of 0 or below becomes 1, and a day past the month's
	 * end becomes its last day. A year divisible by 100 is a leap year only if divisible by 400,
	 * so for 1900 with _month 1 and _day 30 the day becomes 28, while 2000 allows 29.
	 */
	private void protectedDate(){
		if(_year <= 0){
			_year = 1970;
		}
		boolean bleap = _year % 100 == 0 ? (_year % 400) == 0 : (_year %4 ) == 0;
		if(_month < 0){
			_month = 0;
		}
		if(_month >= 12){
			_month = 11;
		}
		if(_day <= 0){
			_day = 1;
		}else{
			int[] md = new int[12];
			md[0] = 31;
			md[1] = bleap ? 29 : 28;
			md[2] = 31;
			md[3] = 30;
			md[4] = 31;
			md[5] = 30;
			md[6] = 31;
			md[7] = 31;
			md[8] = 30;
			md[9] = 31;
			md[10] = 30;
			md[11] = 31;
			if(_day > md[_month]){
				_day = md[_month];
			}
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera and album results (requests 500 and 501) are offered to AndroidUtil first;
		// when it reports them handled, nothing else runs.
		if(AndroidUtil.onCameraAndAlbumActivity(MeMyInformation.this, 1, requestCode, resultCode, data)){
			return;
		}
		// Requests 602 and 603 carry a finished image URI. It is saved as the head bitmap, a
		// broadcast with value 1 is sent through UserMyBriefInfoFragment, and the image is shown
		// only if the bitmap exists and is not recycled.
		if ((requestCode == 602 || requestCode == 603) && resultCode == RESULT_OK && data != null && data.getData() != null)
		{
			Bitmap b=ImageMerger.saveMeViewHeadBitmap(data.getData());
			UserMyBriefInfoFragment.showBroadcast(this, 1);
			if(b!=null&&!b.isRecycled())
				_headImage.setImageBitmap(b);
		}
	}
	/**
	 * Unregisters from AsynTaskManagerController, whose avatar notifications reach update() as
	 * AsynTaskThreadObserverable.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AsynTaskManagerController.unregisterObserver(this);
	}
	/**
	 * Takes a 1-based month and stores it 0-based for the picker. It also replaces
	 * _dateSetListener, which the DIALOG_DATE case hands to the DatePickerDialog it creates.
	 */
	public void showDateDialog(int selectedYear, int selectedMonth,
			int selectedDay, String btnText,
			DatePickerDialog.OnDateSetListener calln) {
		_year = selectedYear;
		_month = selectedMonth-1;
		_day = selectedDay;
		_dateSetListener = calln;
		showDialog(DIALOG_DATE);
	}
	@Override
	protected String getSimpleName() {
		return TAG;
	}
	@Override
	public void initHandler() {
		if(mHandler==null){
			mHandler=new Handler();
		}
		
	}
	@Override
	public Handler getHandler() {
		return mHandler;
	}


	/**
	 * Because mHandler is static, this clears callbacks posted by any instance of this activity,
	 * and the next initHandler creates a new Handler.
	 */
	@Override
	public void releaseHandler() {
		if(mHandler!=null){
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler=null;
	}
	/**
	 * The count and the row text both follow _type. Gender and state come from the resource
	 * arrays, while country, province and city read MoreModel's lists and count 0 when a list is
	 * null. _TYPE_BIRTH gives no rows. getItem returns the position itself, and click listeners
	 * index the model lists with it.
	 */
	class ListAdapter extends BaseAdapter{
		public int getCount() {
			int c = 0;
			switch(_type){
			case _TYPE_GENDER:
				c = _genderlist.length;
				break;
			case _TYPE_BIRTH:
				break;
			case _TYPE_STATE:
				c = _statelist.length;
				break;
			case _TYPE_COUNTRY:
				if(_model != null && _model._countryList != null)
					c = _model._countryList.size();
				break;
			case _TYPE_PROVINCE:
				if(_model != null && _model._provinceList != null)
					c = _model._provinceList.size();
				break;
			case _TYPE_CITY:
				if(_model != null && _model._cityList != null)
					c = _model._cityList.size();
				break;
				
			
			}
			return c;
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated for every position, without reusing convertView, and its
			// divider line is hidden.
			RelativeLayout relativeLayout = (RelativeLayout)LayoutInflater.from(MeMyInformation.this).inflate(R.layout.more_view_item2, null);
			TextView tv = (TextView)relativeLayout.findViewById(R.id.more_view_item_text);
			ImageView _line = (ImageView)relativeLayout.findViewById(R.id.more_line);
			_line.setVisibility(View.INVISIBLE);
			switch(_type){
			case _TYPE_GENDER:
				tv.setText(_genderlist[position]);
				break;
			case _TYPE_BIRTH:
				break;
			case _TYPE_STATE:
				tv.setText(_statelist[position]);
				break;
			case _TYPE_COUNTRY:
				if(_model != null && _model._countryList != null && _model._countryList.size() > position)
					tv.setText(_model._countryList.get(position));
				break;
			case _TYPE_PROVINCE:
				if(_model!=null&&_model._provinceList!=null&&_model._provinceList.size()>position)
					tv.setText(_model._provinceList.get(position));
				break;
			case _TYPE_CITY:
				if(_model!=null&&_model._cityList!=null&&_model._cityList.size()>position)
					tv.setText(_model._cityList.get(position));
				break;
			}
			return relativeLayout;
		}
	}
	/**
	 * Cursor position captured before an edit, used to put the caret back when an edit that goes
	 * over the limit is reverted.
	 */
	int indexCursor=0; 
	TextWatcher watcher=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
		}
		// Saves the text before each change, and its cursor start only while the saved text is
		// within LENGTH, so a revert has a state to return to.
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				saveEditContent=_desc.getText().toString();
				int saveEditLength = AndroidUtil.isChineseAndNumber(saveEditContent, false);
				if(saveEditLength<=LENGTH)  
		                             indexCursor=start;
		}
		// When the edited text measures over LENGTH, the saved text and cursor are restored and
		// the limit toast is shown. The counter then shows LENGTH minus the current measure; for
		// example, a measure of 45 shows 15. The restoring setText fires this watcher again with
		// the saved text.
		@Override
		public void afterTextChanged(Editable s) {
			int editablelength = AndroidUtil.isChineseAndNumber(s.toString(),false);
			if(editablelength > LENGTH){
					_desc.setText(saveEditContent);
				    _desc.setSelection(indexCursor);
				    showWordNumToastTip(LENGTH);				  
			}
			showTip.setText(String.valueOf(LENGTH-AndroidUtil.isChineseAndNumber(_desc.getText().toString(), false))); 
		}
	};
	
	
	public static void jumpToThis(Activity activity,Fragment fragment,ConnectionInfoList connInfoList){
		MeMyInformation.jumpToThis(activity,fragment, connInfoList, -1);
	}
	/**
	 * A fragment, when given, takes priority over the activity, and a null activity is then
	 * ignored. A requestCode above 0 starts for a result, while the three-argument overload passes
	 * -1 and starts plainly. With both arguments null nothing is started.
	 */
	public static void jumpToThis(Activity activity,Fragment fragment,ConnectionInfoList connInfoList,int requestCode){
		if(fragment!=null){
			Intent intent=new Intent(fragment.getActivity(), MeMyInformation.class);
			Bundle b = new Bundle();
			b.putParcelable("PARCEL_KEY_CONNINFO", connInfoList);
			intent.putExtras(b);
			if(requestCode>0){
				fragment.startActivityForResult(intent, requestCode);
			}else{
				fragment.startActivity(intent);
			}
		}else if(activity!=null){
			Intent intent=new Intent(activity, MeMyInformation.class);
			Bundle b = new Bundle();
			b.putParcelable("PARCEL_KEY_CONNINFO", connInfoList);
			intent.putExtras(b);
			if(requestCode>0){
				activity.startActivityForResult(intent, requestCode);
			}else{
				activity.startActivity(intent);
			}
		}
	}

	// collects, in list order, the bound SNS entries (at most sns5.length) with their login types
	private void getMostFiveSNS(ThirdSNS[] sns10, int[] tag10, ThirdSNS[] sns5, int[] tag5, ConnectionInfoList connectionInfoList){
		// Looks at no more than sns5.length list entries. Each entry fills the next free slot k
		// with the first bound ThirdSNS whose toString equals the entry's ntype, and tag5[k] gets
		// the matching tag10 value. Entries without a match leave no gap, so filled slots stay at
		// the front. A null or empty list leaves both output arrays unchanged.
		if(connectionInfoList!=null && connectionInfoList.getList()!=null && connectionInfoList.getList().size()>=1){
			int count = connectionInfoList.getList().size();
			int k = 0;
			for(int i=0;i<count && i<sns5.length;i++){
				ConnectionInfo hi = connectionInfoList.getList().get(i);
				for(int j=0;j<sns10.length;j++){
					ThirdSNS sns = sns10[j];
					if(sns.toString().compareTo(hi.getNtype()) == 0 && sns.isBinded()){
						sns5[k] = sns;
						tag5[k] = tag10[j];
						k++;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Clears the account area and rebuilds it from mConnInfoList; with a null list the area stays
	 * empty. The all_sns and all_tags arrays line up index by index, pairing each service with the
	 * login type that setBGAndRes maps to an icon. The order depends on whether the system
	 * language is Chinese.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void addConnectionList(){
		SnsBindModel.getInstance().updateSnsData();
		LinearLayout SNSLayout = (LinearLayout)findViewById(R.id.more_set_sns);
		SNSLayout.removeAllViews();
		if (mConnInfoList != null){
			final int ALL_SNS_NUM = 9;
			
			ThirdSNS [] all_sns = new ThirdSNS[ALL_SNS_NUM];
			int [] all_tags = new int[ALL_SNS_NUM];
			if(AndroidUtil.isChineseLanguage()){		//添加sina微博、QQ空间、腾讯微博、豆瓣、人人、开心网、Facebook、twitter、搜狐微博，依次放入选项
				all_sns[0] = ThirdSNS.sina2;
				all_sns[1] = ThirdSNS.qqzone;
				all_sns[2] = ThirdSNS.qq2;
				all_sns[3] = ThirdSNS.douban;
				all_sns[4] = ThirdSNS.renren2;
				all_sns[5] = ThirdSNS.kaixin2;
				all_sns[6] = ThirdSNS.facebook;
				all_sns[7] = ThirdSNS.twitter;
				all_sns[8] = ThirdSNS.sohu;
				
				all_tags[0] = 1;
				all_tags[1] = 11;
				all_tags[2] = 2;
				all_tags[3] = 9;
				all_tags[4] = 6;
				all_tags[5] = 4;
				all_tags[6] = 7;
				all_tags[7] = 8;
				all_tags[8] = 3;
			}else {									//添加faceboo、twitter、sina微博、QQ空间、人人、开心网、腾讯微博、豆瓣、搜狐微博，依次放入选项
				all_sns[0] = ThirdSNS.facebook;
				all_sns[1] = ThirdSNS.twitter;
				all_sns[2] = ThirdSNS.sina2;
				all_sns[3] = ThirdSNS.qqzone;
				all_sns[4] = ThirdSNS.renren2;
				all_sns[5] = ThirdSNS.kaixin2;
				all_sns[6] = ThirdSNS.qq2;
				all_sns[7] = ThirdSNS.douban;
				all_sns[8] = ThirdSNS.sohu;
				
				all_tags[0] = 7;
				all_tags[1] = 8;
				all_tags[2] = 1;
				all_tags[3] = 11;
				all_tags[4] = 6;
				all_tags[5] = 4;
				all_tags[6] = 2;
				all_tags[7] = 9;
				all_tags[8] = 3;
			}
			LinearLayout linearLayout = null;
			int count = 0;
			for (ConnectionInfo hi : mConnInfoList.getList()) {
				for(int i=0;i<ALL_SNS_NUM;++i){
					// qqzone is never shown. An icon is added only when the service's toString
					// equals the entry's ntype and the service reports itself bound.
					boolean match = all_sns[i]!=ThirdSNS.qqzone&&all_sns[i].toString().compareTo(hi.getNtype()) == 0 && all_sns[i].isBinded();
					// The first row is created on the very first pass, even without a match. A
					// second row opens only when count is exactly 4 and another match arrives;
					// because count keeps growing, any later icons stay in that second row.
					if(linearLayout==null || count==4 && match)
					{
						linearLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.linear_layout_contain, null);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						SNSLayout.addView(linearLayout,lp);
					}
					if (match) {
						count += add_sns(all_sns[i], all_tags[i],linearLayout, false)?1:0;

					}
				}
			}
			if(linearLayout!=null){
				// Pads the last row with transparent cells: 4 - count when count is 4 or less (2
				// icons give 2 fillers), and ALL_SNS_NUM - count above 4 (6 icons give 3).
				for(int i =0;i<(count>4?ALL_SNS_NUM-count:4-count);++i)
				{
					add_transparent(linearLayout);
				}
			}
		}
	}
	/**
	 * Inflates the same cell layout as an icon but with a transparent background and the same
	 * weight and margin, so it only takes up space in the row.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void add_transparent(LinearLayout layout) {
		
		
		View view = getLayoutInflater().inflate(R.layout.upload_share, null);
		ImageView image = (ImageView) view.findViewById(R.id.share_icon);
		image.setBackgroundResource(R.drawable.transparent_background);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight=1;
		lp.bottomMargin=10;
		layout.addView(view,lp);
	}
	/**
	 * Tags the image with its service and login type for setBGAndRes and the click listener. The
	 * show argument is not read, and the method returns true every time, so each call adds 1 to
	 * the caller's count.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private boolean add_sns(ThirdSNS sns, int login_type, LinearLayout layout, boolean show) {
		
		View view = getLayoutInflater().inflate(R.layout.upload_share, null);
		ImageView image = (ImageView) view.findViewById(R.id.share_icon);
		ImageTags tags = new ImageTags(sns, login_type);
		image.setTag(tags);
		setBGAndRes(image);
		image.setOnClickListener(bindSnsClicklistener);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight=1;
		lp.bottomMargin=10;
		layout.addView(view,lp);
		return true;
	}
	/**
	 * View tag for an account icon, pairing the service with the login type that picks its
	 * drawable.
	 */
	private class ImageTags {
		ThirdSNS sns;
		int login_type;

		public ImageTags(ThirdSNS sns, int login_type) {
			this.sns = sns;
			this.login_type = login_type;
		}
	}
	/**
	 * Login types 1 to 9 and 11 map to a service icon when that service reports itself bound, and
	 * to a transparent background otherwise. Other types leave the background unchanged.
	 */
	private void setBGAndRes(ImageView image){
		ImageTags tags  = (ImageTags)image.getTag();
		int tag = tags.login_type;
		ThirdSNS type = tags.sns;
		switch(tag){
		case 7:
			if(type.isBinded())
				image.setBackgroundResource(R.drawable.upload_facebook);
			else
				image.setBackgroundResource(R.drawable.transparent_background);
			
			break;
		case 8:
			if(type.isBinded())
				image.setBackgroundResource(R.drawable.upload_twitter);
			else
				image.setBackgroundResource(R.drawable.transparent_background);
			break;
		case 1:
			if(type.isBinded())
				image.setBackgroundResource(R.drawable.upload_sina);
			else
				image.setBackgroundResource(R.drawable.transparent_background);
			break;
		case 2:
			if(type.isBinded())
				image.setBackgroundResource(R.drawable.upload_qqweibo);
			else
				image.setBackgroundResource(R.drawable.transparent_background);
			break;
		case 3:
			if(type.isBinded())
				image.setBackgroundResource(R.drawable.upload_sohu);
			else
				image.setBackgroundResource(R.drawable.transparent_background);
			break;
		case 6:
			if(type.isBinded())
				image.setBackgroundResource(R.drawable.upload_renren);
			else
				image.setBackgroundResource(R.drawable.transparent_background);
			break;
		case 4:
			if(type.isBinded())
				image.setBackgroundResource(R.drawable.upload_kaixin);
			else
				image.setBackgroundResource(R.drawable.transparent_background);
			break;
		case 5:
			if(type.isBinded())
				image.setBackgroundResource(R.drawable.upload_wangyi);
			else
				image.setBackgroundResource(R.drawable.transparent_background);
			break;
		case 11:
			if(type.isBinded())
				image.setBackgroundResource(R.drawable.upload_qqspace);
			else
				image.setBackgroundResource(R.drawable.transparent_background);
			break;
		case 9:
			if(type.isBinded())
				image.setBackgroundResource(R.drawable.upload_douban);
			else
				image.setBackgroundResource(R.drawable.transparent_background);
			break;
		default:
			break;
		}
		image.invalidate();
	}
	
	private View.OnClickListener bindSnsClicklistener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			ImageTags tags  = (ImageTags)v.getTag();
			// The link comes from the first ConnectionInfo whose ntype matches the service; when
			// none matches, or no list was received, the tap does nothing.
			if(tags.sns != null){
				String url = getThirdLink(tags.sns, mConnInfoList);
				if(url!=null){
					SimpleWebView.jumpToThis(MeMyInformation.this, url);
				}
			}
		}
	};
	
	/**
	 * Returns the third-party link of the first entry whose ntype equals sns.toString(). It
	 * returns null for a null list or when no entry matches.
	 */
	private String getThirdLink(ThirdSNS sns ,ConnectionInfoList connectionInfoList){
		if(connectionInfoList!=null){
			String ret = null;
			for (int i=0;i<connectionInfoList.getList().size();i++) {
				ConnectionInfo hi = connectionInfoList.getList().get(i);
				if(sns.toString().compareTo(hi.getNtype()) == 0){
					ret = hi.getThirdLink();
					break;
				}
			}
			return ret;
		}

		return null;
	}
}
