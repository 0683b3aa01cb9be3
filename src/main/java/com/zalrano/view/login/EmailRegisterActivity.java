/*
 * Registers a user by email: the screen collects an email, a password, its confirmation and an
 * image code, checks them in a fixed order, and submits them through RegisterModel. Results come
 * back through the Observer update method, which reacts to the JsonRpcState it receives: it moves
 * on to the user-information screen, opens the terms page, redraws the code image, or shows an
 * error and fetches a fresh code. Third-party sign-in buttons go through AndroidUtil.loginSNS with
 * a SignInCommon. That object also receives lifecycle calls, activity results, dialog creation and
 * any update not sent by RegisterModel. The terms checkbox state survives recreation through the
 * saved-instance Bundle.
 */
package com.zalrano.view.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.model.login.LoginModel;
import com.zalrano.model.login.LoginUtil;
import com.zalrano.model.login.RegisterModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Program;
import com.zalrano.view.ZalraNoActivity;

import java.util.Observable;

/**
 * 邮箱注册
 * 
 */
public class EmailRegisterActivity extends ZalraNoActivity implements SignInCommonInterface {
	/**
	 * Dialog id shown while a new code is being fetched; onCreateDialog offers every id to
	 * SignInCommon before the base class.
	 */
	private final int DIALOG_WAITING = 1;

	private SignInCommon				signin;

	private EditText 					_email_name;
	private EditText 					_email_pass;
	private EditText 					_email_pass_again;
	private ImageView					_reg_protocol_btn;
	private TextView					_reg_protocol;
	private Button						_reg_btn;
	private ImageView[]			_reg_sns;
	/**
	 * Whether the user accepted the terms; start refuses to submit while this is false.
	 */
	private boolean						_protocol_selected;

	private RegisterModel			model;
	/**
	 * Static, so one Handler is shared by every instance of this activity; initHandler creates it
	 * lazily and releaseHandler clears it.
	 */
	private static Handler		mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		signin = new SignInCommon();

		// Only a fresh launch clears stored user info and pre-ticks the terms box; a recreated
		// activity keeps both.
		if (savedInstanceState == null){
			LoginModel.getInstance().releasedUserInfo();
			_protocol_selected = true;
		}else{
			_protocol_selected = savedInstanceState.getBoolean("protocol");
		}

		setContentView(R.layout.reg_email);

		// The model must exist before initView, because initAutoCode calls model.doGetAuthCode at
		// once.
		model = new RegisterModel();
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("protocol", _protocol_selected);
	}

	private void initView(){
		setTopBar();
		initAutoCode();

		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
			@Override
			public void performAction(View view) {
				finish();
			}
		});

		setTitle(R.string.value_reg_register);

		_email_name = (EditText)findViewById(R.id.email_name);
		_email_pass = (EditText)findViewById(R.id.email_pass);
		_email_pass_again = (EditText)findViewById(R.id.email_pass_again);

		_reg_btn = (Button)findViewById(R.id.reg_btn);
		_reg_btn.setText(R.string.value_reg_email_submit);
		_reg_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start();
			}
		});

		_reg_protocol_btn = (ImageView)findViewById(R.id.reg_protocol_btn);
		_reg_protocol_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_protocol_selected = !_protocol_selected;
				dowithProtocol();
			}
		});

		_reg_protocol = (TextView)findViewById(R.id.reg_protocol);
		_reg_protocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress dialog is dismissed in update when the model reports any Enum
				// state, such as terms_success.
				ShowProgressDialog();
				model.do_ailingdi_security_terms();
			}
		});

		final int[] reg_id = new int[]{R.id.reg_sina,R.id.reg_qq, R.id.reg_qq_weibo , R.id.reg_renren,
				R.id.reg_facebook, R.id.reg_twitter};
		// login types matching reg_id, passed to AndroidUtil.loginSNS
		final int[] reg_tag = new int[]{1,
				10,
				2,
				6,
				7,
				8};

		// The loop binds each view to the login type at the same index, so reg_id and reg_tag must
		// keep the same length and order.
		_reg_sns = new ImageView[reg_id.length];
		final View.OnClickListener sns_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the Integer autoboxed from reg_tag in the loop below.
				int logintype = (Integer)v.getTag();
				AndroidUtil.loginSNS(EmailRegisterActivity.this, logintype, signin, EmailRegisterActivity.this);
			}
		};
		for (int n = 0, len = reg_id.length; n < len; n++){
			_reg_sns[n] = (ImageView)findViewById(reg_id[n]);
			_reg_sns[n].setTag(reg_tag[n]);
			_reg_sns[n].setOnClickListener(sns_listener);
		}

		// Draws the checkbox icon for the initial or restored state.
		dowithProtocol();
	}

	private void dowithProtocol(){
		if (_protocol_selected){
			_reg_protocol_btn.setImageResource(R.drawable.reg_read_btn_selector);

		}else{
			_reg_protocol_btn.setImageResource(R.drawable.reg_unread_btn_selector);

		}
	}

	/**
	 * Wires the code field and the refresh button, then requests the first code image.
	 */
	private void initAutoCode(){
		EditText code = (EditText)findViewById(R.id.email_reg_authcode_text);
		code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, such as the keyboard's done key, runs the same checks as the
				// submit button; returning true consumes the event.
				start();
				return true;
			}
		});

		TextView authcode = (TextView)findViewById(R.id.email_reg_authcode_button);
		authcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_WAITING);
				model.doGetAuthCode();
			}
		});

		model.doGetAuthCode();
	}

	/**
	 * Stops at the first failed check and shows a toast: terms, email, password, non-empty
	 * confirmation, matching confirmation, then code. For example, "abc123" against "abc124" fails
	 * the match check and nothing is sent.
	 */
	private void start(){
		if (!_protocol_selected){
			LoginUtil.showToast(R.string.TKN_text_agree_first, this);
			return;
		}

		String email_name = _email_name.getText().toString();
		if (!LoginUtil.validEmail(email_name, this))
			return;

		String email_pass = _email_pass.getText().toString();
		if (!LoginUtil.validPwd(email_pass, this))
			return;

		String email_pass_again = _email_pass_again.getText().toString();
		if (TextUtils.isEmpty(email_pass_again)){
			LoginUtil.showToast(R.string.TKN_text_no_confirm_password, this);
			return;
		}

		// compareTo returns 0 only for identical strings, so this is an exact, case-sensitive
		// equality test.
		if (email_pass.compareTo(email_pass_again) != 0){
			LoginUtil.showToast(R.string.TKN_text_confirm_password_error, this);
			return;
		}

		String autocode = ((EditText)findViewById(R.id.email_reg_authcode_text)).getText().toString();
		if (!LoginUtil.validAuthcode(autocode, this))
			return;

		// 开始注册用户
		AndroidUtil.hideKeyBoard(_email_name);
		ShowProgressDialog();
		model.user_register_by_email(email_name, email_pass, autocode);
	}

	@Override
	protected void onResume(){
    super.onResume();
    signin.onResume(this);
    // The activity observes the model only while it is resumed.
    if (model != null)
    	model.addObserver(this);
	}

	@Override
	protected void onPause(){
		super.onPause();
		signin.onPause(this);
		if (model != null)
			model.deleteObserver(this);
	}

	@Override
	protected void onDestroy(){
		// Views are unbound before super.onDestroy while the layout can still be found by id.
		unbindDrawables(findViewById(R.id.reg_email));
		super.onDestroy();
		signin.released();
		if (model != null)
			model.releaseAuthCode();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		signin.onActivityResult(requestCode, resultCode, data);
	}

	private void gotoUserInformation(){
		Intent intent = new Intent(this, UserInformationActivity.class);
		startActivity(intent);
	}

	@Override
	public void loginSuccess(boolean is_no_update_info, boolean hasInterests) {
		if (is_no_update_info)
			gotoUserInformation();
		else{
			if (hasInterests)
				AndroidUtil.onFinish(9003, this);
			else
				gotoUserInterest();
		}
	}

	private void gotoUserInterest(){
		Intent intent = new Intent(this, UserInterestActivity.class);
		startActivity(intent);
	}

	@Override
	public void upgrade(String url) {
		if (!isFinishing())
			showDialog(6);
	}

	@Override
	public void thirdUpdate() {
		if (!isFinishing())
			showDialog(5);
	}

	@Override
	public void showProgressDialog() {
		if (!isFinishing())
			ShowProgressDialog();
	}

	@Override
	public void dismissProgressDialog() {
		DismissProgressDialog();
	}

	@Override
	public void followTudingSuccess() {}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids that SignInCommon does not build (it returns null) fall back to the base class.
		Dialog dialog = signin.onCreateDialog(id, this);
		if (dialog == null)
			dialog = super.onCreateDialog(id);

		return dialog;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only Enum data from RegisterModel is handled here; other data from it is ignored, and
		// any other observable goes to SignInCommon.
		if (observable instanceof RegisterModel){
			if (data instanceof Enum<?>){
				// Every reported state closes the progress dialog started by start or by the terms
				// link.
				DismissProgressDialog();

				@SuppressWarnings("unchecked")
				Enum<JsonRpcModel.JsonRpcState> e = (Enum<JsonRpcModel.JsonRpcState>)data;
				AndroidUtil.cleanErrorTips(e);

				if (e == JsonRpcModel.JsonRpcState.register_success){
					handPost(register_success);

				} else if (e == JsonRpcModel.JsonRpcState.terms_success){
					gotoLoginAgreement();

				} else if (e == JsonRpcModel.JsonRpcState.authcode_success){
					// Any refresh still pending is removed first, so at most one queued refresh
					// runs for each new code.
					handRemoveCallbacks(updateAuthcodeImage);
					handPost(updateAuthcodeImage);

				} else if (e == JsonRpcModel.JsonRpcState.FAILED){
					// When the server sends a message, the message is shown and a new code is
					// requested. When there is no message, only the generic error tips appear and
					// the old code stays.
					String msg = model.getMsg();
					if (TextUtils.isEmpty(msg))
						AndroidUtil.showErrorTips();
					else{
						Program.showToast(msg);

						handPost(new Runnable() {
							@Override
							public void run() {
								model.doGetAuthCode();
							}
						});
					}

				} else if (e == JsonRpcModel.JsonRpcState.ERROR)
					AndroidUtil.showErrorTips();
			}

		}else{
			signin.update(observable, data);
		}
	}

	/**
	 * Shows the model's latest code bitmap and clears the typed code so an old entry is not sent
	 * with the new image.
	 */
	private Runnable updateAuthcodeImage = new Runnable() {
		@Override
		public void run() {
			ImageView vi = (ImageView)findViewById(R.id.email_reg_authcode_image);
			vi.setImageBitmap(model.getAuthCode());
			EditText txt = (EditText)findViewById(R.id.email_reg_authcode_text);
			txt.setText("");
		}
	};

	private Runnable register_success = new Runnable() {
		@Override
		public void run() {
			// Refreshes the stored user id and session before leaving for the user-information
			// screen.
			if (model != null)
				model.updateUserIDAndSid();

			gotoUserInformation();
		}
	};

	private void gotoLoginAgreement(){
		// With an empty terms URL, nothing opens after terms_success; the dialog has already been
		// closed.
		if (!TextUtils.isEmpty(model.getTermsUrl())){
			Intent intent = new Intent(this, LoginAgreement.class);
			intent.putExtra("URL", model.getTermsUrl());
			startActivity(intent);
		}
	}

	@Override
	protected String getSimpleName() {
		return "EmailRegisterActivity";
	}

	@Override
	public void initHandler() {
		if (mHandler == null)
			mHandler = new Handler();
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void releaseHandler() {
		// Drops every pending callback and message before the shared handler is discarded.
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
	}
}
