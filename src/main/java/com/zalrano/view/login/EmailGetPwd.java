/*
 * Password reminder by email: the user enters an address, and once LoginUtil.validEmail accepts
 * it, the keyboard is hidden, a progress dialog is shown and RegisterModel.emailRemind starts. The
 * top bar's send action and the field's editor action both call doEmailBackPwd. The activity
 * observes the model only while resumed. Its update method dismisses the progress dialog and acts
 * on the JsonRpcState result.
 */
package com.zalrano.view.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

/**
 * @ClassName: EmailGetPwd
 * @Description: 根据邮箱找密码
 */
public class EmailGetPwd extends ZalraNoActivity implements Observer {
	private static Handler mHandler;
	public static int REQUEST_EMAIL_GETPWD = 2000;// request code
	/**
	 * The result code reuses the request code's value, so a caller sees 2000 both as request and
	 * as result.
	 */
	public static int EMAIL_GETPWD_OK = REQUEST_EMAIL_GETPWD;// result code
	private RegisterModel _registerModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login_pwd_email);
		_registerModel = new RegisterModel();

		setTopBar();
		this.initEmailBackPwd();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (_registerModel != null)
			_registerModel.addObserver(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		// java.util.Observable notifies only current observers, so a result that comes while
		// paused never reaches this screen.
		if (_registerModel != null)
			_registerModel.deleteObserver(this);

	}

	@Override
	protected void onDestroy() {
		unbindDrawables(findViewById(R.id.login_pwd_email));
		super.onDestroy();
	}

	@Override
	public void setTopBar() {
		super.setTopBar();
		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
			@Override
			public void performAction(View view) {
				// move to parent layer
				EmailGetPwd.this.finish();
			}
		});
		addTextAction(new ActionBar.AbstractAction(R.string.TKN_button_send1) {
			@Override
			public void performAction(View view) {
				doEmailBackPwd();
			}
		}, false);

		setTitle(R.string.value_title_fogot_password);
	}

	private void initEmailBackPwd() {
		((EditText) findViewById(R.id.backpwd_email)).setFocusableInTouchMode(true);
		((EditText) findViewById(R.id.backpwd_email)).requestFocus();
		((EditText) findViewById(R.id.backpwd_email)).setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Any editor action, such as Enter, submits; returning true consumes the event.
				doEmailBackPwd();
				return true;
			}
		});
	}

	private void doEmailBackPwd() {
		String email = ((EditText) findViewById(R.id.backpwd_email)).getText()
				.toString();
		// On an invalid address nothing is sent and no progress dialog appears.
		if (LoginUtil.validEmail(email, this)) {
			hideSoftInput();
			this.ShowProgressDialog();
			_registerModel.emailRemind(email);
		}
	}

	@Override
	public void update(Observable t, Object o) {
		// Other observables and non-enum data return early before the dialog is dismissed, so they
		// leave the progress dialog showing.
		if (!(t instanceof RegisterModel))
			return;
		if (!(o instanceof Enum)) {
			return;
		}
		this.DismissProgressDialog();
		// States are compared by identity with JsonRpcState constants. A state matching none of
		// them only dismisses the dialog and clears the error tips.
		Enum<JsonRpcModel.JsonRpcState> e = (Enum<JsonRpcModel.JsonRpcState>) o;
		AndroidUtil.cleanErrorTips(e);
		if (e == JsonRpcModel.JsonRpcState.remind_success) {
			showToast(R.string.value_get_email_password_success);// 邮件已发送到您电子邮箱！
			// The result code is set before finish so the caller's onActivityResult sees
			// EMAIL_GETPWD_OK.
			setResult(EMAIL_GETPWD_OK);
			finish();
		} else if (e == JsonRpcModel.JsonRpcState.FAILED) {
			// FAILED with a null or empty model message falls back to the generic error tips.
			if (_registerModel != null
					&& !TextUtils.isEmpty(_registerModel.getMsg())) {
				Program.showToast(_registerModel.getMsg());
			} else
				AndroidUtil.showErrorTips();
		} else if (e == JsonRpcModel.JsonRpcState.ERROR) {
			AndroidUtil.showErrorTips();
		}
	}

	/**
	 * 隐藏输入法
	 */
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden through the email field's window token, since that field holds
		// the input focus.
		imm.hideSoftInputFromWindow(this.findViewById(R.id.backpwd_email)
				.getWindowToken(), 0);
	}

	@Override
	protected String getSimpleName() {
		return "EmailGetPwd";
	}

	
	@Override
	public void initHandler() {
		// Same static, shared handler pattern: created only when none exists, and null before
		// initHandler and after releaseHandler.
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
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}
}
