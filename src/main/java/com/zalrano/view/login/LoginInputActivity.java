/*
 * A plain account and password sign-in screen with back and login actions in the action bar,
 * driving a SignInCommon helper. start checks the fields, writes them to the LoginModel singleton,
 * initialises signin and calls autoLogin, and results come back through the SignInCommonInterface
 * callbacks. Lifecycle events, observer updates and dialog ids not handled locally are forwarded
 * to signin. The forgot-password button always offers a choice of email or phone recovery, and the
 * static handler is shared by all instances.
 */
package com.zalrano.view.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.model.login.LoginModel;
import com.zalrano.model.login.LoginUtil;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.MyDialogInterface;
import com.zalrano.util.dialogs.ZalranoDialog;
import com.zalrano.view.ZalraNoActivity;

import java.util.Observable;

public class LoginInputActivity  extends ZalraNoActivity implements SignInCommonInterface{

	/**
	 * Created in onCreate before the layout is set; onResume, onPause, onDestroy, update and
	 * onCreateDialog all dereference it.
	 */
	private SignInCommon signin;
	private EditText _account;
	private EditText _password;
	private Button _forgetPassword;
	private static Handler mHandler;
	private AlertDialog _pwdDialog;
	private final int DIALOG_PWD_CHOOSE = 9000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init SignInCommon
		signin = new SignInCommon();
		
		setContentView(R.layout.login_input);

		initView();
	}
	
	private void initView()
	{
		super.setTopBar();
		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
			@Override
			public void performAction(View view) {
				finish();
			}
		});
		// The action-bar login button and any editor action on the password field both call start,
		// so both paths validate the same way.
		addButtonAction(
			new ActionBar.AbstractAction(R.string.TKN_button_login) {
				@Override
				public void performAction(View view) {
					start();
				}
			}
		);
		setTitle(R.string.TKN_app_name);
		
		_account = (EditText)findViewById(R.id.login_account);
		_password = (EditText)findViewById(R.id.login_password);
		_forgetPassword = (Button)findViewById(R.id.login_forget_pwd_btn);
		
		
		_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				start();
				return true;
			}
		});
		_forgetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_PWD_CHOOSE);
			}
		});
		
	}
	
	private boolean start()
	{
		boolean ret = false;

		// cutAccount is applied before validation, so validAccount and LoginModel both receive the
		// cut value rather than the raw text.
		String account = LoginUtil.cutAccount(_account.getText().toString());
		if(LoginUtil.validAccount(account, this)) {
			String pwd = _password.getText().toString();
			// Empty password: a toast only, nothing is stored and ret stays false.
			if (TextUtils.isEmpty(pwd)) {
				LoginUtil.showToast(R.string.TKN_text_login_no_password, this);
			}
			else{
		
				// Values are stored, the progress dialog is shown and signin is initialised with
				// this activity before autoLogin(false) starts the attempt.
				LoginModel.getInstance().setLoginType(0);
				LoginModel.getInstance().setLoginValues(
						account, 
						pwd, 
						true,
						false
					);
				ShowProgressDialog();
				signin.init(this);
				
				LoginModel.getInstance().autoLogin(false);
				
				AndroidUtil.hideKeyBoard(_account);
				ret = true;
			}
	    }
		return ret;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		signin.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		signin.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Drawables are unbound before super.onDestroy while the views still exist; signin is
		// released last.
		unbindDrawables(findViewById(R.id.login_input));
		super.onDestroy();
		signin.released();
	}
	
	private void gotoUserInformation() {
		Intent intent = new Intent(this,UserInformationActivity.class);
		startActivity(intent);
	}
	private void gotoUserInterest(){
		Intent intent = new Intent(this,UserInterestActivity.class);
		startActivity(intent);
		
	}
	
	@Override
	public void loginSuccess(boolean is_no_update_info,boolean hasInterests) {
		// is_no_update_info opens the user-information screen; otherwise hasInterests ends the
		// flow through AndroidUtil.onFinish with 9005, and without interests the interest screen
		// opens.
		if(is_no_update_info){
			gotoUserInformation();
		}else{
			if(hasInterests){
				AndroidUtil.onFinish(9005, LoginInputActivity.this);
			}else{
				gotoUserInterest();
			}
		}
	}

	@Override
	public void upgrade(String url) {
		if (!isFinishing()) {
			// The url argument is not used; dialog 7 is built by signin through the default branch
			// of onCreateDialog, and skipped while the activity is finishing.
			showDialog(7);
		}
	}

	@Override
	public void thirdUpdate() {
		if (!isFinishing()) {
			showDialog(5);
		}
	}
	@Override
	public void followTudingSuccess() {
		
	}
	
	@Override
	public void showProgressDialog() {
		if (!isFinishing()) {
			ShowProgressDialog();
		}
	}

	@Override
	public void dismissProgressDialog() {
		// No isFinishing check is made here, unlike showProgressDialog above.
		DismissProgressDialog();
	}
	
	@Override
	public void update(Observable observable, Object data) {
		signin.update(observable, data);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_PWD_CHOOSE:
			dialog = new ZalranoDialog(this);
			((ZalranoDialog)dialog).getDialogStyleSelectView().updateView(R.string.TKN_text_backpwd,
				new int[]{R.string.TKN_text_email_backpwd,R.string.TKN_text_phone_backpwd}
				,new MyDialogInterface() {
					@Override
					public void onClick(int type, int position) {
						// removeDialog discards the cached instance, so the choice dialog is
						// rebuilt on its next showing.
						removeDialog(DIALOG_PWD_CHOOSE);
						if(type == 0){
							switch (position){
								case 0:
									// Any dialog held in _pwdDialog is dismissed before the email
									// recovery screen starts; position 1 does the same for phone
									// recovery.
									if(_pwdDialog!=null){
										_pwdDialog.dismiss();
									}
									startActivityForResult(new Intent(LoginInputActivity.this,EmailGetPwd.class), EmailGetPwd.REQUEST_EMAIL_GETPWD);
									break;
								case 1:
									if(_pwdDialog!=null){
										_pwdDialog.dismiss();
									}
									startActivityForResult(new Intent(LoginInputActivity.this,PhoneGetPwd.class), PhoneGetPwd.REQUEST_PHONE_GETPWD);
									break;
								default:
									break;
							}
						}
					}
			});
			break;
			
		// Ids other than DIALOG_PWD_CHOOSE go to signin first; only a null result falls back to
		// the framework default.
		default:dialog = signin.onCreateDialog(id, this);
				if(dialog!=null){
					return dialog;
				}
				return super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected String getSimpleName() {
		return "LoginInputActivity";
	}

	@Override
	public void initHandler() {
		// Created once on the calling thread's looper; a later instance reuses the existing static
		// handler.
		if (null == mHandler) {
			mHandler = new Handler();
		}
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void releaseHandler() {
		// Pending callbacks and messages are cleared before the shared handler is dropped, so
		// nothing queued runs after release.
		if (null != mHandler) {
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}
}
