/*
 * Second step of phone registration. It takes the phone number from the intent, or from saved
 * state after recreation, accepts a typed code and submits it with the number to RegisterModel. A
 * resend button is locked behind a 30-second countdown. A java.util.Timer drives the countdown,
 * and its ticks post updateBtn through the activity handler, so the button is changed there rather
 * than on the timer thread. Model replies arrive through the Observer link, registered only while
 * the screen is resumed. A register_success reply calls updateUserIDAndSid on the model and opens
 * UserInformationActivity with needPassword set.
 */
package com.zalrano.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.model.login.LoginUtil;
import com.zalrano.model.login.RegisterModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Program;
import com.zalrano.view.ZalraNoActivity;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class PhoneCaptchaAvtivity extends ZalraNoActivity implements Observer {

	public static final String PHONE_KEY = "phone";
	
	private RegisterModel model;
	
	/**
	 * Phone number used both for resend requests and for the final registration call.
	 */
	private String phoneno;
	
	private EditText _reg_captcha_no;
	
	private Button _reg_captcha_btn;
	
	private Button _reg_captcha_send_again_btn;
	
	/**
	 * Countdown length in seconds, at one timer tick per second.
	 */
	private final int TIME_MAX = 30;
	
	private Timer timer;
	
	/**
	 * Seconds left before resend is allowed. Zero means no countdown is running, and it is the
	 * guard for both starting a new timer and the resend click.
	 */
	private int _time_count = 0;
	
	/**
	 * Static, so one Handler serves every instance. releaseHandler clears all queued callbacks,
	 * including pending updateBtn posts, and drops the handler.
	 */
	private static Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a fresh start the number comes from the intent; after recreation it comes from the
		// value onSaveInstanceState wrote.
		if(savedInstanceState == null){
			Intent intent = getIntent();
			this.phoneno = intent.getStringExtra(PHONE_KEY);
		}else{
			this.phoneno = savedInstanceState.getString(PHONE_KEY);
		}
		
		setContentView(R.layout.reg_captcha);
		this.model = new RegisterModel();
		
		initView();
	}
	
	/**
	 * Does nothing while a countdown is running, so repeated calls never stack timers. Timing: the
	 * label shows 30 at once, the first tick runs after 10 ms and shows 29, then one tick follows
	 * per second. The 30th tick, about 29 s in, reaches 0, and updateBtn stops the timer and
	 * re-enables the button.
	 */
	private void recevice_sns_timeout(){
		if(this._time_count == 0){
			_reg_captcha_send_again_btn.setEnabled(false);
			this._time_count = TIME_MAX;
			setHintRegCaptchaTime();	
			
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread, so it only changes the count and hands the
					// view work to the handler.
					PhoneCaptchaAvtivity.this._time_count--;
					PhoneCaptchaAvtivity.this.setHintRegCaptchaTime();	
				}
			}, 10, 1000);	
		}
	}
	
	private Runnable updateBtn = new Runnable() {
		@Override
		public void run() {
			// At zero, the timer is cancelled and the count reset before the button becomes
			// clickable again.
			if(PhoneCaptchaAvtivity.this._time_count <=0 ){
				PhoneCaptchaAvtivity.this.clearTimer();
				PhoneCaptchaAvtivity.this._reg_captcha_send_again_btn.setEnabled(true);
				PhoneCaptchaAvtivity.this._reg_captcha_send_again_btn.setBackgroundResource(R.drawable.seven_common_blue_btn_selector);
				PhoneCaptchaAvtivity.this._reg_captcha_send_again_btn.setTextColor(-12077091);
				PhoneCaptchaAvtivity.this._reg_captcha_send_again_btn.setText(R.string.value_reg_captcha_send_again);
			}else{
				// Otherwise the remaining seconds are placed into the label through the format
				// resource.
				String text = String.format(PhoneCaptchaAvtivity.this.getResources().getString(R.string.value_reg_captcha_send_again1),
						PhoneCaptchaAvtivity.this._time_count);
				PhoneCaptchaAvtivity.this._reg_captcha_send_again_btn.setBackgroundResource(R.drawable.seven_common_gray_btn_selector);
				PhoneCaptchaAvtivity.this._reg_captcha_send_again_btn.setTextColor(-5392197);
				PhoneCaptchaAvtivity.this._reg_captcha_send_again_btn.setText(text);
			}
		}
	};
	
	private void setHintRegCaptchaTime(){
		// Removing any pending updateBtn before posting keeps at most one redraw queued if ticks
		// pile up.
		handRemoveCallbacks(updateBtn);
		handPost(updateBtn);
	}
	
	/**
	 * Cancelling the timer and zeroing the count together let recevice_sns_timeout start a fresh
	 * countdown later.
	 */
	private void clearTimer(){
		if(timer != null){
			timer.cancel();
		}
		
		timer = null;
		this._time_count = 0;
	}
	
	private void initView(){
		setTopBar();
		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
			@Override
			public void performAction(View view) {
				PhoneCaptchaAvtivity.this.finish();
			}
		});
		
		setTitle(R.string.value_reg_register);
		
		_reg_captcha_no = (EditText)findViewById(R.id.reg_captcha_no); 
		_reg_captcha_btn = (Button)findViewById(R.id.reg_captcha_btn);
		_reg_captcha_send_again_btn = (Button)findViewById(R.id.reg_captcha_send_again_btn);
		
		_reg_captcha_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});
		
		_reg_captcha_send_again_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks during the countdown are ignored; otherwise a new code is requested and
				// the countdown restarts.
				if(PhoneCaptchaAvtivity.this._time_count <= 0){
					PhoneCaptchaAvtivity.this.model.v2_security_getcode(PhoneCaptchaAvtivity.this.phoneno);
					recevice_sns_timeout();
				}
			}
		});
		// The countdown starts as soon as the screen opens, so resend is locked for the first 30
		// seconds.
		recevice_sns_timeout();
	}
	
	private void next(){		
		String no = _reg_captcha_no.getText().toString();
		// LoginUtil.validAuthcode decides whether to submit; the keyboard is hidden and the dialog
		// shown only for a code it accepts.
		if(LoginUtil.validAuthcode(no,this)){
			AndroidUtil.hideKeyBoard(_reg_captcha_no);
			ShowProgressDialog();
			model.user_register_by_phone(this.phoneno,no);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null number is saved as an empty string, so a restored activity reads back "" rather
		// than null.
		outState.putString(PHONE_KEY, this.phoneno == null?"":this.phoneno);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(this.model != null){
			this.model.addObserver(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(this.model != null){
			this.model.deleteObserver(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		unbindDrawables(findViewById(R.id.reg_captcha));
		super.onDestroy();
		// Cancels the countdown so its timer thread stops ticking after the screen is gone.
		clearTimer();
	}
	

	@Override
	public void update(Observable observable, Object data) {
		if(observable instanceof RegisterModel){
			Enum<JsonRpcModel.JsonRpcState> value = (Enum<JsonRpcModel.JsonRpcState>)data;
			AndroidUtil.cleanErrorTips(value);
			// Each handled reply closes the progress dialog. A FAILED reply shows the model's
			// message if there is one, and the generic error tips otherwise.
			if(value == JsonRpcModel.JsonRpcState.register_success){
				DismissProgressDialog();
				handPost(register_success);
			}else if(value == JsonRpcModel.JsonRpcState.FAILED){
				DismissProgressDialog();
				String msg = this.model.getMsg();
				if(TextUtils.isEmpty(msg)){
					AndroidUtil.showErrorTips();
				}else{
					Program.showToast(msg);
				}				
			}else if(value == JsonRpcModel.JsonRpcState.ERROR){
				DismissProgressDialog();
				AndroidUtil.showErrorTips();
			}
		}
		
	}
	
	/**
	 * Posted rather than run inline, so navigation happens on the handler's thread. This screen is
	 * not finished here when the next one starts.
	 */
	private Runnable register_success = new Runnable() {
		@Override
		public void run() {
			if(PhoneCaptchaAvtivity.this.model != null){
				PhoneCaptchaAvtivity.this.model.updateUserIDAndSid();
			}
			gotoUserInformation();
		}
	};
	
	private void gotoUserInformation(){
		Intent intent = new Intent(this,UserInformationActivity.class);
		intent.putExtra("needPassword", true);
		startActivity(intent);
	}

	@Override
	protected String getSimpleName() {
		return "PhoneCaptchaAvtivity";
	}

	@Override
	public void initHandler() {
		if(mHandler == null)
			mHandler = new Handler();
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void releaseHandler() {
		if(mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
	}
}
