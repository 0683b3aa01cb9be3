/*
 * Screen for adding an account: it gives a fixed set of buttons integer tags for account types and
 * hands all sign-in work to one SignInCommon instance. Lifecycle calls, activity results, dialog
 * creation and observer updates are all passed on to signin. The zalrano button opens
 * LoginInputActivity for a result. Every other button passes its tag to
 * AndroidUtil.loginSNSWithConfigDialog together with signin and this activity. The
 * SignInCommonInterface callbacks here show the progress and upgrade dialogs and choose the next
 * screen after login. The Handler is static, so all instances share it.
 */
package com.zalrano.view.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.library.ShareInfo;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.view.ZalraNoActivity;

import java.util.Observable;

public class AddAccountActivity extends ZalraNoActivity implements SignInCommonInterface  {

	private SignInCommon signin;
	private static Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// signin is set first in onCreate because button clicks, results and lifecycle calls all
		// use it.
		signin = new SignInCommon();
		setContentView(R.layout.login);
		// getInstance is called only for its side effect; its return value is not used.
		if (MainModel.isZalraNoInvalid()) {
			MainModel.getInstance();
		}

		setTopBar();
	}

	@Override
	public void setTopBar() {
		super.setTopBar();
		setTitle(R.string.TKN_title_addaccount);

		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
			@Override
			public void performAction(View view) {
				AddAccountActivity.this.finish();
			}
		});

		Button tuding = (Button) findViewById(R.id.login_tuding_btn);
		// Tag 0 is the zalrano account. Its button opens the login input screen with request 1000.
		// The result comes back through onActivityResult to signin.
		this.setAccountButton(0, tuding, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddAccountActivity.this,
						LoginInputActivity.class);
				startActivityForResult(intent, LoginModel.REQUEST_LOGIN_INPUT);
			}
		});

		setButtons();
	}

	private void setButtons() {
		// Array order matters: button[i] is paired with _tag[i] in setButtons below.
		Button[] button = {
				(Button) findViewById(R.id.login_1_btn),
				(Button) findViewById(R.id.login_11_btn),
				(Button) findViewById(R.id.login_4_btn),
				(Button) findViewById(R.id.login_7_btn),
				(Button) findViewById(R.id.login_8_btn),
				(Button) findViewById(R.id.login_2_btn) };
		// Worked example for a non-Chinese locale: login_1_btn gets 7 (facebook), login_11_btn 8,
		// login_4_btn 1, login_7_btn 10, login_8_btn 6 and login_2_btn 2. In Chinese the same
		// buttons get 1, 2, 10, 6, 7 and 8. Both loops run six times, matching the length of each
		// array.
		if (!AndroidUtil.isChineseLanguage()) {
			int[] _tag = { 7, 8, 1, 10, 6, 2 };
			for (int i = 0; i < 6; i++) {
				setAccountButton(_tag[i], button[i], sns_listener);
			}
		} else {
			int[] _tag = { 1, 2, 10, 6, 7, 8 };
			for (int i = 0; i < 6; i++) {
				setAccountButton(_tag[i], button[i], sns_listener);
			}
		}
	}

	void setAccountButton(int tag, Button btn,
			android.view.View.OnClickListener l) {
		// A button missing from the layout is skipped. Tag and listener are set before the switch,
		// so a tag with no case keeps the layout's own icon and text.
		if (btn == null)
			return;
		// The tag is boxed as an Integer, which sns_listener later casts back to get the login
		// type.
		btn.setTag(tag);
		btn.setOnClickListener(l);
		switch (tag) {
		case 0:// zalrano
			btn.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.seven_add_account_icon_zalrano),
					null, null, null);
			btn.setText(R.string.TKN_text_login_tuding);
			break;
		case 1:// sina
			btn.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.seven_add_account_icon_sina), null,
					null, null);
			btn.setText(R.string.TKN_text_sns_sina);
			break;
		case 6:// renren
			btn.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.seven_add_account_icon_renren),
					null, null, null);
			btn.setText(R.string.TKN_text_sns_renren);
			break;
		case 2:// qq ,weibo
			btn.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.seven_add_account_icon_qq_weibo),
					null, null, null);
			btn.setText(R.string.TKN_text_login_qq);
			break;
		case 7:// facebook
			btn.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.seven_add_account_icon_facebook),
					null, null, null);
			btn.setText(R.string.TKN_text_sns_facebook);
			break;
		case 8:// twitter
			btn.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.seven_add_account_icon_twitter),
					null, null, null);
			btn.setText(R.string.TKN_text_sns_twitter);
			break;
		case 10:// qq web
			btn.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.seven_add_account_icon_qq), null,
					null, null);
			btn.setText(R.string.value_sign_in_qq);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to signin, with no call to super, including the one from
		// LoginInputActivity.
		signin.onActivityResult(requestCode, resultCode, data);
	}

	private View.OnClickListener sns_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The cast depends on setAccountButton having stored an Integer tag on every button
			// that uses this listener.
			int login_type = (Integer) v.getTag();
			AndroidUtil.loginSNSWithConfigDialog(AddAccountActivity.this, login_type, signin, AddAccountActivity.this);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		signin.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		signin.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Drawables are unbound while the views still exist; signin is released after
		// super.onDestroy.
		unbindDrawables(findViewById(R.id.login));
		super.onDestroy();
		signin.released();
	}

	@Override
	public void loginSuccess(boolean is_no_update_info, boolean hasInterests) {
		// The first flag wins. For example, (true, true) opens user information, (false, true)
		// calls onFinish with 9005, and (false, false) opens interest selection.
		if (is_no_update_info) {
			// 注册后，去输编辑个人信息
			gotoUserInformation();
		} else if (hasInterests) {
			AndroidUtil.onFinish(9005, AddAccountActivity.this);
		} else {
			this.gotoUserInterest(); // 后续选择兴趣
		}

	}

	private void gotoUserInterest() {
		Intent intent = new Intent(AddAccountActivity.this,
				UserInterestActivity.class);
		this.startActivity(intent);
	}

	private void gotoUserInformation() {
		Intent intent = new Intent(AddAccountActivity.this,
				UserInformationActivity.class);
		this.startActivity(intent);
	}

	@Override
	public void upgrade(String sub) {
		// The isFinishing guard skips the dialog once the activity is closing;
		// dismissProgressDialog has no such guard.
		if (!isFinishing()) {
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
		// NOP

	}

	@Override
	public void showProgressDialog() {
		if (!isFinishing()) {
			this.ShowProgressDialog();
		}
	}

	@Override
	public void dismissProgressDialog() {
		this.DismissProgressDialog();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// signin gets first try at building each dialog id; ids it returns null for fall back to
		// the default.
		Dialog dialog = signin.onCreateDialog(id, this);
		if (dialog == null)
			dialog = super.onCreateDialog(id);
		return dialog;
	}

	@Override
	protected String getSimpleName() {
		return "AddAccountActivity";
	}


	@Override
	public void initHandler() {
		// The handler is static and shared by all instances, so it is created only if none exists
		// yet. getHandler returns null before initHandler and after releaseHandler.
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
			// Queued callbacks and messages are dropped before the handler is cleared, so nothing
			// posted earlier runs later.
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}

	@Override
	public void update(Observable observable, Object data) {

		// String notifications from LoginModel are first applied to share configuration. Every
		// notification of any kind is then passed to signin.
		if (observable instanceof LoginModel && data instanceof String) {
			String cmd = (String) data;
			ShareInfo.doConfigShare(cmd);
		}
		signin.update(observable, data);

	}
}
