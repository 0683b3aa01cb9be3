/*
 * Presents the account and password sign-in screen plus a row of third-party sign-in buttons, and
 * hands the login itself to a SignInCommon helper. A login tap or any editor action on the
 * password field runs start, which checks the input, stores it in the LoginModel singleton,
 * initialises signin and calls autoLogin. The outcome comes back through the SignInCommonInterface
 * callbacks such as loginSuccess, upgrade and the progress-dialog methods. Lifecycle events,
 * activity results, observer updates and unhandled dialog ids are all forwarded to signin, so it
 * must exist from onCreate onward.
 */
package com.zalrano.view.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.model.login.LoginModel;
import com.zalrano.model.login.LoginUtil;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.MyDialogInterface;
import com.zalrano.util.dialogs.ZalranoDialog;
import com.zalrano.view.ZalraNoActivity;

import java.util.Observable;

@Deprecated
public class LoginActivity extends ZalraNoActivity implements SignInCommonInterface{

	private EditText _userName;
	private EditText _password;
	private TextView _forget_password;
	private Button _login;
	private TextView _register;
	private TextView _sns_sina;
	private TextView _sns_qq;
	private TextView _sns_qq_weibo;
	private TextView _sns_renren;
	private TextView _sns_facebook;
	private TextView _sns_twitter;
	
	/**
	 * Created in onCreate before the layout is set; onResume, onPause, onDestroy,
	 * onActivityResult, update and onCreateDialog all dereference it.
	 */
	private SignInCommon signin;
	/**
	 * Static, so one handler is shared by every instance of this activity; initHandler creates it
	 * lazily and releaseHandler clears it for all of them.
	 */
	private static Handler mHandler;
	/**
	 * Dialog id for the debug server-settings dialog built in onCreateDialog; the same value is
	 * also passed to AndroidUtil.onFinish in loginSuccess.
	 */
	private final int DIALOG_BACKDOOR = 9003;
	
	
	private void initView()
	{
		_userName = (EditText)findViewById(R.id.name);
		_password = (EditText)findViewById(R.id.pass);
		_forget_password = (TextView)findViewById(R.id.forget_password);
		_login = (Button)findViewById(R.id.login);
		_register = (TextView)findViewById(R.id.regiester);
		_sns_sina = (TextView)findViewById(R.id.sign_in_sina);
		_sns_qq= (TextView)findViewById(R.id.sign_in_qq);
		_sns_qq_weibo = (TextView)findViewById(R.id.sign_in_qq_weibo);
		_sns_renren = (TextView)findViewById(R.id.sign_in_renren);
		_sns_facebook = (TextView)findViewById(R.id.sign_in_facebook);
		_sns_twitter = (TextView)findViewById(R.id.sign_in_twitter);
		
		
		// Any editor action on the password field, whatever its action id, starts the login and is
		// reported as consumed by returning true.
		_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				start();
				return true;
			}
		});
		_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start();
			}
		});
		_forget_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Users on a Chinese locale choose between email and phone recovery in a dialog;
				// everyone else goes straight to the email recovery screen.
				if(AndroidUtil.isChineseLanguage()){
					showDialog(DIALOG_PWD_CHOOSE);
				}else{
					startActivityForResult(new Intent(LoginActivity.this,EmailGetPwd.class), EmailGetPwd.REQUEST_EMAIL_GETPWD);
				}
			}
		});
		
		
		View.OnClickListener sns_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login type comes from the view's tag set below, so every view given this
				// listener must carry an Integer tag.
				int logintype = (Integer)v.getTag();
				AndroidUtil.loginSNS(LoginActivity.this, logintype, 
						LoginActivity.this.signin, LoginActivity.this);
			}
		};
		
		// each button's tag is the login type passed to loginSNS
		_register.setTag(Integer.valueOf(21));
		_sns_sina.setTag(Integer.valueOf(1));
		_sns_qq.setTag(Integer.valueOf(10));
		_sns_qq_weibo.setTag(Integer.valueOf(2));
		_sns_renren.setTag(Integer.valueOf(6));
		_sns_facebook.setTag(Integer.valueOf(7));
		_sns_twitter.setTag(Integer.valueOf(8));
		
		// The register link shares the third-party listener, so registration also goes through
		// AndroidUtil.loginSNS, distinguished only by its tag value.
		_register.setOnClickListener(sns_listener);
		_sns_sina.setOnClickListener(sns_listener);
		_sns_qq.setOnClickListener(sns_listener);
		_sns_qq_weibo.setOnClickListener(sns_listener);
		_sns_renren.setOnClickListener(sns_listener);
		_sns_facebook.setOnClickListener(sns_listener);
		_sns_twitter.setOnClickListener(sns_listener);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, including those from the password-recovery screens started here, is handed
		// to signin with no handling of its own.
		signin.onActivityResult(requestCode, resultCode, data);
	}
	
	private boolean start()
	{
		boolean ret = false;

		String account = LoginUtil.cutAccount(_userName.getText().toString());
		// Example: typing the literal account !!sample!! on a debuggable build opens the
		// server-settings dialog instead of logging in; on a non-debuggable build the same text
		// falls through to normal account validation.
		if(account.compareTo("!!sample!!") == 0
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
		{
			showDialog(DIALOG_BACKDOOR);
		}
		else if(LoginUtil.validAccount(account, this)) {
			String pwd = _password.getText().toString();
			// An empty password shows a toast and leaves ret false; no login state is written.
			if (TextUtils.isEmpty(pwd)) {
				LoginUtil.showToast(R.string.TKN_text_login_no_password, this);
			}
			else{
		
				// The values are stored, the progress dialog is shown and signin is initialised
				// with this activity before autoLogin(false) runs, so sign-in callbacks find the
				// dialog already visible.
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
				
				hideSoftInput();
				// True only when a login attempt was actually started.
				ret = true;
			}
	    }
		return ret;
	}

	private void hideSoftInput()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The account field's window token serves for the whole window, so the keyboard closes
		// whichever field has focus.
		imm.hideSoftInputFromWindow(_userName.getWindowToken(), 0);
	}
	
	@Override
	protected void onCreate(Bundle aSuppliedState) {
		super.onCreate(aSuppliedState);

		// init SignInCommon
		signin = new SignInCommon();
		
		// The layout must be set before initView, whose findViewById calls would otherwise return
		// null.
		setContentView(R.layout.sign_in);

		initView();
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
		// Drawables are unbound while the view tree still exists, before super.onDestroy; signin
		// is released last.
		unbindDrawables(findViewById(R.id.sign_in));
		super.onDestroy();
		signin.released();
	}
	
	 private void gotoUserInformation() {
		 Intent intent = new Intent(this,UserInformationActivity.class);
		 startActivity(intent);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void loginSuccess(boolean is_no_update_info, boolean hasInterests)
	{
		// Three outcomes: is_no_update_info opens the user-information screen; otherwise
		// hasInterests ends the flow through AndroidUtil.onFinish, and without interests the
		// interest screen opens.
		if(is_no_update_info)
		{
			gotoUserInformation();
		}
		else
		{
			if(hasInterests)
			{
				AndroidUtil.onFinish(DIALOG_BACKDOOR, LoginActivity.this);
			}
			else
			{
				gotoUserInterest();
			}
		}
	}
	private void gotoUserInterest(){
		Intent intent = new Intent(this,UserInterestActivity.class);
		startActivity(intent);
		
	}
	@Override
	public void followTudingSuccess() {
		
	}

	@Override
	public void upgrade(String url) {
		// The url argument is not used; dialog 6 comes from signin.onCreateDialog through the
		// default branch, and is skipped while finishing so no dialog is attached to a closing
		// window.
		if (!isFinishing()) {
			showDialog(6);
		}
	}

	@Override
	public void thirdUpdate() {
		if (!isFinishing()) {
			showDialog(5);
		}
	}
	
	@Override
	public void showProgressDialog() {
		if (!isFinishing()) {
			ShowProgressDialog();
		}
	}

	@Override
	public void dismissProgressDialog() {
		DismissProgressDialog();
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Observer notifications are passed straight to signin, which decides how to react.
		signin.update(observable, data);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_PWD_CHOOSE:
			dialog = new ZalranoDialog(this);
			((ZalranoDialog)dialog).getDialogStyleSelectView().updateView(R.string.TKN_text_login_forget_pwd_title,
				new int[]{R.string.TKN_text_email_backpwd,R.string.TKN_text_phone_backpwd}
				,new MyDialogInterface() {
					@Override
					public void onClick(int type, int position) {
						// removeDialog rather than dismiss drops the cached instance, so
						// onCreateDialog rebuilds this dialog the next time it is shown.
						removeDialog(DIALOG_PWD_CHOOSE);
						// Only type 0 is acted on; position 0 opens email recovery and position 1
						// phone recovery, matching the order of the two option strings above.
						if(type == 0){
							switch (position){
								case 0:
									startActivityForResult(new Intent(LoginActivity.this,EmailGetPwd.class), EmailGetPwd.REQUEST_EMAIL_GETPWD);
									break;
								case 1:
									startActivityForResult(new Intent(LoginActivity.this,PhoneGetPwd.class), PhoneGetPwd.REQUEST_PHONE_GETPWD);
									break;
								default:
									break;
							}
						}
					}
			});
			break;
		case DIALOG_BACKDOOR:
			LayoutInflater factory = LayoutInflater.from(this);
			// Prefilled with the current JSON and image server URLs, plus a user-agent line with a
			// fixed suffix shown in a plain TextView.
			View backDoor = factory.inflate(R.layout.alert_dialog_backdoor, null);
			
			MainModel _mainModel = MainModel.getInstance();
			
			EditText sermobText = (EditText)backDoor.findViewById(R.id.backdoor_sermob);
			sermobText.setText(_mainModel.getJsonServerUrl());

			EditText serimageText = (EditText)backDoor.findViewById(R.id.backdoor_serimage);
			serimageText.setText(_mainModel.getImageServerUrl());
			
			TextView uaText = (TextView)backDoor.findViewById(R.id.backdoor_ua);
			uaText.setText(_mainModel.getUA() + " ; career"
				+ " networktype=" + "CDMA"
				);
			
			// Kept in a field because the OK listener reads the edited values back from this
			// dialog's own views.
			_backdoorDialog = new AlertDialog.Builder(this).setTitle("Back Door").setView(backDoor)
			.setPositiveButton(R.string.TKN_button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MainModel _mainModel = MainModel.getInstance();

					EditText sermobText = (EditText)_backdoorDialog.findViewById(R.id.backdoor_sermob);
					// The edited text is stored as entered, with the activity passed as context;
					// Cancel leaves both URLs unchanged.
					_mainModel.setJsonServerUrl(LoginActivity.this, sermobText.getText().toString());
					
					EditText serimageText = (EditText)_backdoorDialog.findViewById(R.id.backdoor_serimage);
					_mainModel.setImageServerUrl(LoginActivity.this, serimageText.getText().toString());
				}
			})
			.setNegativeButton(R.string.TKN_button_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			
			dialog = _backdoorDialog;
			break;
		// Ids not handled above, such as 5 and 6 from the upgrade callbacks, are first offered to
		// signin; only a null result falls back to the framework default.
		default:dialog = signin.onCreateDialog(id, this);
				if(dialog!=null){
					return dialog;
				}
				return super.onCreateDialog(id);
		}
		return dialog;
	}
	private AlertDialog _backdoorDialog;
	private final int DIALOG_PWD_CHOOSE = 9000;

	@Override
	protected String getSimpleName() {
		return "LoginActivity";
	}

	@Override
	public void initHandler() {
		// Created once and bound to the looper of the calling thread; because the field is static,
		// a later instance reuses an existing handler.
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
		if (null != mHandler) {
			// Removes every pending callback and message before dropping the shared handler, so
			// nothing queued runs after release.
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}
}
