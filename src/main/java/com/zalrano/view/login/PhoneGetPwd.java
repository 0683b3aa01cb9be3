/*
 * Recovers a password by phone. The user enters a phone number and the code shown in an image, and
 * doPhoneBackPwd sends both to RegisterModel.phoneRemind once LoginUtil accepts them. The code
 * image is requested when the screen opens, again from its button, and again after a failed
 * submission that carries a message. Each authcode_success reply makes updateAuthcodeImage draw
 * the new bitmap and clear the typed code. Replies come through the Observer link, registered only
 * between onResume and onPause, and a remind_success reply sets the result to PHONE_GETPWD_OK and
 * closes the screen.
 */
package com.zalrano.view.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

public class PhoneGetPwd extends ZalraNoActivity implements Observer {

	public static int REQUEST_PHONE_GETPWD = 4000;
	/**
	 * Result code passed to setResult when a remind_success reply arrives.
	 */
	public static int PHONE_GETPWD_OK = 4000;
	private RegisterModel _registerModel;
	/**
	 * Static, so one Handler is shared by every instance; releaseHandler empties its queue and
	 * drops it.
	 */
	private static Handler mHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_pwd_phone);
		this._registerModel = new RegisterModel();
		setTopBar();
		initPhoneBackPwd();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(this._registerModel != null){
			this._registerModel.addObserver(this);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(this._registerModel != null){
			this._registerModel.deleteObserver(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		unbindDrawables(findViewById(R.id.login_pwd_phone));
		super.onDestroy();
		if(this._registerModel != null){
			this._registerModel.releaseAuthCode();
		}
	}
	
	@Override
	public void setTopBar() {
		super.setTopBar();
		
		this.setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
			@Override
			public void performAction(View view) {
				PhoneGetPwd.this.finish();
			}
		});	
		
		// The top-bar send action and the keyboard action on the code field both lead to
		// doPhoneBackPwd.
		addButtonAction(new ActionBar.AbstractAction(R.string.TKN_button_send1) {
			@Override
			public void performAction(View view) {
				doPhoneBackPwd();
			}
		});
		
		setTitle(R.string.value_title_fogot_password);
	}
	
	private void initPhoneBackPwd(){
		((EditText)findViewById(R.id.backpwd_authcode_text)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				doPhoneBackPwd();
				// Returning true consumes every editor action, so any IME action on the code field
				// triggers a submit.
				return true;
			}
		});
		
		TextView authcode = (TextView) findViewById(R.id.backpwd_authcode_button);		
		authcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for a new code image; the reply comes back as authcode_success.
				showDialog(DIALOG_WAITING);
				PhoneGetPwd.this._registerModel.doGetAuthCode();
			}
		});
		// Requests the first code image as soon as the field listeners are in place.
		this._registerModel.doGetAuthCode();		
	}
	
	private void doPhoneBackPwd(){
		String phone = ((EditText)findViewById(R.id.backpwd_phone)).getText().toString();

		// Validation is ordered: the phone is checked first, and the code is only read and checked
		// if the phone passes. Nothing is sent unless both pass.
		if(LoginUtil.validPhone(phone,this)){
			String authcode = ((EditText)findViewById(R.id.backpwd_authcode_text)).getText().toString();
			if(LoginUtil.validAuthcode(authcode,this)){
				this.hideSoftInput();
				this.ShowProgressDialog();
				// Only the phone and code are filled in; the first three arguments are passed as
				// an empty string and nulls.
				this._registerModel.phoneRemind("",null,null, phone, authcode);
			}
		}
	}
	
	private final int DIALOG_WAITING = 1;

	@Override
	public void update(Observable observable, Object data) {
		if (observable instanceof RegisterModel && data instanceof Enum) {
			// Every model reply that passes the type check closes the progress dialog first,
			// whatever its state.
			this.DismissProgressDialog();
			@SuppressWarnings("unchecked")
			Enum<JsonRpcModel.JsonRpcState> value = (Enum<JsonRpcModel.JsonRpcState>) data;
			AndroidUtil.cleanErrorTips(value);
			if (value == JsonRpcModel.JsonRpcState.remind_success){
				this.showToast(R.string.value_get_phone_password_success);
				this.setResult(PHONE_GETPWD_OK);
				this.finish();
			} else if (value == JsonRpcModel.JsonRpcState.authcode_success){
				this.handRemoveCallbacks(updateAuthcodeImage);
				this.handPost(updateAuthcodeImage);
			}
			else if (value == JsonRpcModel.JsonRpcState.FAILED) {
				// A failure with a message shows it and posts a request for a new code image,
				// whose authcode_success reply then clears the typed code. Without a message, only
				// the generic tips appear and the image stays.
				if(this._registerModel.getMsg() != null
						&& this._registerModel.getMsg().length() > 0){
					Program.showToast(this._registerModel.getMsg());
					
					this.handPost(new Runnable() {
						@Override
						public void run() {
							PhoneGetPwd.this._registerModel.doGetAuthCode();
						}
					});
				}else{					
					AndroidUtil.showErrorTips();
				}
			} else if (value == JsonRpcModel.JsonRpcState.ERROR) {
				AndroidUtil.showErrorTips();
			}
		}
	}
	
	/**
	 * Runs on the handler. The bitmap is read from the model when this runnable executes, not when
	 * the reply arrived.
	 */
	private Runnable updateAuthcodeImage = new Runnable() {
		@Override
		public void run() {
			ImageView authcode_image = (ImageView) findViewById(R.id.backpwd_authcode_image);
			Bitmap bitmap = PhoneGetPwd.this._registerModel.getAuthCode();
			authcode_image.setImageBitmap(bitmap);
			((EditText)findViewById(R.id.backpwd_authcode_text)).setText("");
		}
	};
	
	/**
	 * Hides the keyboard using the phone field's window token before the request goes out.
	 */
	private void hideSoftInput(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(findViewById(R.id.backpwd_phone).getWindowToken(), 0);
	}


	@Override
	protected String getSimpleName() {
		return "PhoneGetPwd";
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
