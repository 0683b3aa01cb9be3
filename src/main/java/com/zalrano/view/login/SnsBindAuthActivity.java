/*
 * Hosts a WebView that loads a third-party SNS authorization page named in the launching intent,
 * then inspects each finished page URL for an action query parameter. An authlogin action passes
 * the username and password from the URL to the shared LoginModel for automatic login. A
 * SignInCommon instance, created on demand, receives the model's observable updates and builds
 * dialogs, and loginSuccess then routes to a follow-up screen. A setsns action whose en parameter
 * matches the platform chosen by loginInput marks that ThirdSNS bound, rewrites its is_connected
 * flag in the locally stored SNS list and finishes with RESULT_OK. The intent values are saved and
 * restored across recreation so the same page and platform survive.
 */
package com.zalrano.view.login;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.data.SharedDatabase;
import com.zalrano.library.ShareInfo;
import com.zalrano.library.ThirdSNS;
import com.zalrano.model.login.LoginModel;
import com.zalrano.model.login.LoginUtil;
import com.zalrano.oldmodel.SnsBindModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Logger;
import com.zalrano.view.ZalraNoActivity;

import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SnsBindAuthActivity extends ZalraNoActivity implements
		SignInCommonInterface {

	public static final String LOGIN_INPUT_KEY = "INPUT";

	public static final String CMD_URL_KEY = "OAUTHURL";

	public static final String FROM_THIRD_SNS = "from_third_sns";

	/**
	 * Platform code read from the INPUT extra, defaulting to 0; it is passed to LoginModel as the
	 * login type and decides in onPageFinished which en value counts as a successful bind.
	 */
	private int loginInput;

	private WebView _webview;

	private String _url = null;

	/**
	 * Read from the from_third_sns extra, defaulting to false, and forwarded to autoLogin.
	 */
	private boolean isFromSpecial;

	private ShareInfo mShareInfo;

	/**
	 * Static, so one Handler is shared by every instance of this activity; initHandler creates it
	 * and releaseHandler clears it.
	 */
	private static Handler mHandler;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A null bundle means a fresh start, so values come from the intent; after recreation they
		// come from the keys written in onSaveInstanceState, which must stay in step with these
		// reads.
		if (savedInstanceState == null) {
			loginInput = getIntent().getIntExtra(LOGIN_INPUT_KEY, 0);
			_url = getIntent().getStringExtra(CMD_URL_KEY);

			isFromSpecial = getIntent().getBooleanExtra(FROM_THIRD_SNS, false);

			mShareInfo = getIntent().getParcelableExtra(
					"SHARE_WITH_FRIENDS");
		} else {
			loginInput = savedInstanceState.getInt(LOGIN_INPUT_KEY);
			_url = savedInstanceState.getString(CMD_URL_KEY);
			isFromSpecial = savedInstanceState.getBoolean(FROM_THIRD_SNS,
					false);
			mShareInfo = savedInstanceState
					.getParcelable("SHARE_WITH_FRIENDS");
		}

		if (Logger.isLoggingEnabled()) {
			Logger.debug(TAG, "\t _url --> " + _url);
		}
		setContentView(R.layout.sns_bind_webview);

		setTopBar();
		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
			@Override
			public void performAction(View view) {
				finish();
			}
		});
		addAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_refresh) {
			@Override
			public void performAction(View view) {
				// Refresh only reloads addresses starting with http; a null or non-web URL leaves
				// the page unchanged.
				if (_url != null && _url.startsWith("http")) {
					loadWebPage(_url);
				}
			}
		});

		_webview = (WebView) findViewById(R.id.webview);

		// JavaScript is enabled so the authorization page's scripts can run, and the WebView is
		// told not to save passwords.
		_webview.getSettings().setJavaScriptEnabled(true);
		_webview.getSettings().setSavePassword(false);
		_webview.setWebChromeClient(new WebChromeClient());
		_webview.setWebViewClient(new ZalraNoWebViewClient());
		// The JavaScript bridge is registered under the name android only on API level 17 and
		// above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			_webview.addJavascriptInterface(new ZalranoJavaScriptInterface(),
					"android");
		}
		_webview.setHorizontalScrollBarEnabled(true);
		_webview.setVerticalFadingEdgeEnabled(true);

		// The first load happens here; later loads come only from the refresh action.
		loadWebPage(_url);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(LOGIN_INPUT_KEY, loginInput);
		outState.putString(CMD_URL_KEY, _url);
		outState.putBoolean(FROM_THIRD_SNS, isFromSpecial);
		outState.putParcelable("SHARE_WITH_FRIENDS", mShareInfo);
	}

	/**
	 * 清除缓存并加载网页
	 */
	private void loadWebPage(String url) {
		// Clearing the cache, including disk files, makes the page load from the network instead
		// of from cache.
		_webview.clearCache(true);
		_webview.loadUrl(url);

	}

	/**
	 * 设定自动登录
	 * 
	 * @param account
	 * @param pwd
	 * @param ntype
	 */
	private void doAuthLogin(String account, String pwd, String ntype) {
		if (Logger.isLoggingEnabled()) {
			Logger.debug(TAG, "doAuthLogin");
		}
		// The account is trimmed through LoginUtil before it is validated; an invalid account
		// stops here, and an empty password stops with a toast, so no login starts in either case.
		account = LoginUtil.cutAccount(account);
		if (LoginUtil.validAccount(account, this)) {
			if (pwd == null || pwd.length() == 0) {
				LoginUtil.showToast(R.string.TKN_text_login_no_password, this);
			} else {
				LoginModel.getInstance().setLoginValues(account, pwd, true,
						false);
				// SignInCommon is created lazily and reused; init and onResume run before
				// autoLogin so it is already listening when the model reports results through
				// update.
				if (signin == null) {
					signin = new SignInCommon();
				}
				signin.init(this);
				signin.onResume(this);
				LoginModel.getInstance().autoLogin(false, isFromSpecial,
						mShareInfo);
			}
		}
	}

	/**
	 * 设置自己第三方的绑定，并且更新native和model
	 * 
	 * @param sns
	 */
	private void doSetSNS(ThirdSNS sns) {
		// Marks the given SNS bound, updates storage through bind_SNS_Success, then closes with
		// RESULT_OK.
		sns.setBind(true);
		bind_SNS_Success(sns.getNameEN());
		goBack();
	}

	private SignInCommon signin;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// A NullPointerException from the superclass during a focus change is ignored, so it
		// cannot crash the activity.
		try {
			super.onWindowFocusChanged(hasFocus);
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void loginSuccess(boolean is_no_update_info, boolean isExistTudingSNS) {
		// A true is_no_update_info opens the information screen. Otherwise an existing bound
		// account finishes through AndroidUtil.onFinish with code 9003, and a new one opens the
		// interest screen. In each case this activity then finishes with RESULT_OK.
		if (is_no_update_info) {
			gotoUserInformation();
		} else {
			if (isExistTudingSNS) {
				AndroidUtil.onFinish(9003, this);
			} else {
				gotoUserInterest();
			}

		}
		goBack();
	}

	private void gotoUserInterest() {
		Intent temp = new Intent(this, UserInterestActivity.class);
		startActivity(temp);
	}

	private void gotoUserInformation() {
		Intent temp = new Intent(this, UserInformationActivity.class);
		startActivity(temp);
	}

	@Override
	public void upgrade(String _url) {
		if (!isFinishing()) {
			// Dialog ids 6 here and 5 in thirdUpdate are resolved in onCreateDialog, which asks
			// SignInCommon first; the isFinishing check avoids showing a dialog on a closing
			// activity.
			showDialog(6);
		}
	}

	@Override
	public void followTudingSuccess() {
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
			this.ShowProgressDialog();
		}
	}

	@Override
	public void dismissProgressDialog() {
		this.DismissProgressDialog();
	}

	@Override
	public void update(Observable observable, Object data) {
		if (Logger.isLoggingEnabled()) {
			Logger.debug(TAG, "update --> " + data);
		}
		// Model updates are forwarded only after doAuthLogin has created signin; before that they
		// are logged and dropped.
		if (signin != null) {
			signin.update(observable, data);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// SignInCommon gets the first chance to build the dialog; the base class handles any id it
		// returns null for, and every id while signin is null.
		Dialog ret = signin != null ? signin.onCreateDialog(id, this) : null;
		if (ret == null) {
			ret = super.onCreateDialog(id);
		}

		return ret;
	}

	/**
	 * 设置成功结果并关闭页面
	 */
	private void goBack() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected String getSimpleName() {
		return "SnsBindAuthActivity";
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// The WebView is detached from its sns_bind_ll parent before it is destroyed, and signin
		// is paused and released after the base teardown.
		LinearLayout view = (LinearLayout) this
				.findViewById(R.id.sns_bind_ll);
		view.removeView(_webview);
		_webview.removeAllViews();
		_webview.destroy();
		super.onDestroy();
		if (signin != null) {
			signin.onPause(this);
			signin.released();
		}
	}

	/**
	 * 设置第三方sns的绑定状态
	 * 
	 * @param snsName
	 *            String 第三方名字缩写
	 */
	private void bind_SNS_Success(String snsName) {
		ShareInfo.doConfigShare(mShareInfo);

		// The share configuration runs even when snsName is null. The loop stops at the first
		// ThirdSNS whose English name matches and stores is_connected as 1 for it; if nothing
		// matches, storage is left untouched.
		if (snsName != null) {
			ThirdSNS[] sns = ThirdSNS.getThirdSNS();
			for (int i = 0; i < sns.length; i++) {
				if (snsName.equals(sns[i].getNameEN())) {
					sns[i].setBind(true);
					save2Native(snsName, "1");
					break;
				}
			}
		}
	}

	/**
	 * 更新本地存储
	 * 
	 * @param name
	 * @param connect
	 */
	private void save2Native(String name, String connect) {
		String sns_json = SharedDatabase.getInstance().getSnsList();
		try {
			// Every object whose en field equals name gets is_connected set. For example, with two
			// entries whose en values are qq2 and douban, the name douban changes only the second.
			// The whole array is then saved through SnsBindModel, and a malformed stored string is
			// printed and nothing is saved.
			JSONArray jsArray = new JSONArray(sns_json);
			for (int i = 0; i < jsArray.length(); i++) {
				JSONObject jsObject = jsArray.optJSONObject(i);
				if (jsObject != null) {
					String enName = (String) jsObject.opt("en");
					if (enName != null && enName.equals(name)) {
						jsObject.put("is_connected", connect);
					}
				}
			}
			SnsBindModel.getInstance().saveSnsData(jsArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final class ZalraNoWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Each page start shows the progress dialog. onPageFinished dismisses it on every path
			// except a successful authlogin, where the login flow takes over the dialog.
			ShowProgressDialog();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (TextUtils.isEmpty(url)) {
				DismissProgressDialog();
				return;
			}

			// For example, a URL ending in ?action=setsns&en=douban with loginInput 9 binds
			// douban, while the same URL with loginInput 2 matches no case and only dismisses the
			// dialog.
			Uri uri = Uri.parse(url);
			String action = null;
			try {
				// 判断 action
				action = uri.getQueryParameter("action");
				if (TextUtils.isEmpty(action)) {
					DismissProgressDialog();
					return;
				}

				// 执行第三方授权回调
				if (action.equals("authlogin")) {
					// 解析用户名、密码
					String username = uri.getQueryParameter("username");
					String password = uri.getQueryParameter("password");
					// 取得登陆的用户名和密码
					if (!TextUtils.isEmpty(username)
							&& !TextUtils.isEmpty(password)) {
						// 设定登陆类型
						LoginModel.getInstance().setLoginType(loginInput);
						// 执行登陆
						String ntype = uri.getQueryParameter("en");
						// Returning here leaves the progress dialog showing for the login flow,
						// which shows and dismisses it through showProgressDialog and
						// dismissProgressDialog.
						doAuthLogin(username, password, ntype);
						return;
					}
				} else if (action.equals("setsns")) {

					String en = uri.getQueryParameter("en");
					if (Logger.isLoggingEnabled()) {
						Logger.debug(TAG, "\t en --> " + en);
					}
					// loginInput selects the expected platform, and 10 and 11 both map to qqzone;
					// any other code, or an en that does not match, binds nothing.
					switch (loginInput) {
					case 2: {
						if ("qq2".equals(en)) {
							doSetSNS(ThirdSNS.qq2);
						}
						break;
					}
					case 10:
					case 11: {
						if ("qqzone".equals(en)) {
							doSetSNS(ThirdSNS.qqzone);
						}
						break;
					}
					case 4: {
						if ("kaixin2".equals(en)) {
							doSetSNS(ThirdSNS.kaixin2);
						}
						break;
					}
					case 6: {
						if ("renren2".equals(en)) {
							doSetSNS(ThirdSNS.renren2);
						}
						break;
					}
					case 7: {
						if ("facebook".equals(en)) {
							doSetSNS(ThirdSNS.facebook);
						}
						break;
					}
					case 8: {
						if ("twitter".equals(en)) {
							doSetSNS(ThirdSNS.twitter);
						}
						break;
					}
					case 9: {
						if ("douban".equals(en)) {
							doSetSNS(ThirdSNS.douban);
						}
						break;
					}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			DismissProgressDialog();

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.FROYO)
		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler,
				SslError error) {
			handler.cancel(); // Reject pages with invalid SSL certificates

		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host,
				String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	}

	// 提供给网页js调用的接口，目前不做处理
	final class ZalranoJavaScriptInterface {
		public void driveNativeGUI(final String aOp, final String aArgs) {
		}
	}

	@Override
	public void initHandler() {
		// The shared Handler is created only when none exists, so a later instance reuses the
		// earlier one.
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
			// All pending callbacks and messages are removed before the static reference is
			// cleared.
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}

}
