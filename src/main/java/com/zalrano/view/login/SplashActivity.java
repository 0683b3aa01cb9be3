/*
 * Runs the splash screen and decides where the user goes next: it either signs in with data from
 * an older install, shows the sign-in form, or waits on the splash and then moves on. onCreate
 * takes its mode flags and the expired-version message and URL from the launching intent or from
 * saved state. When an older-install uid exists, only LoginVersion8 runs, and the result comes
 * back through onSucceed or onFailed. Otherwise, in splash mode, mInitData is posted after 10 ms
 * and exit_run after 2000 ms, and exit() picks the guide page, the advert, auto-login or the form.
 * SignInCommon does the sign-in work and receives this activity's lifecycle, dialog, result and
 * observer callbacks.
 */
package com.zalrano.view.login;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.activity.FlashAdvActivity;
import com.zalrano.activity.R;
import com.zalrano.data.SharedDatabase;
import com.zalrano.data.file.FileManager;
import com.zalrano.library.standard.V2FlashAdvDS;
import com.zalrano.model.login.LoginModel;
import com.zalrano.model.login.LoginUtil;
import com.zalrano.model.login.LoginVersion8;
import com.zalrano.model.login.Version8LoginListener;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.ApplicationData;
import com.zalrano.util.FilterDataManager;
import com.zalrano.util.Program;
import com.zalrano.util.camera.ImageMerger;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.view.customview.CustomViewFrontsAveTextView;

import java.util.Observable;

public class SplashActivity extends ZalraNoActivity implements SignInCommonInterface, Version8LoginListener
{
	/**
	 * onActivityResult checks this code and calls exit() again when the guide page returns, so the
	 * normal flow goes on after the guide.
	 */
	private static final int REQ_CODE_GUIDE_PAGE			= 100;
	//
	public static final String EXTRA_BOOLEAN_LOGIN 						= "login";
	public static final String EXTRA_BOOLEAN_SHOW_VERSION_EXPIRED 		= "expired_tips";
	
	/**
	 * These four fields are read from the intent on first creation and from saved state after
	 * recreation; onSaveInstanceState writes the same keys, so all three places must change
	 * together.
	 */
	private boolean bIsShowVersionExpired 								= false;
	private boolean isLogin;
	private boolean isShowLeader = false;
	private EditText _userName;
	private EditText _password;
	private String sVersionExpriedUrl = "";
	private String sVersionExpiredMsg = "";
	
	private SignInCommon signin;
	private RelativeLayout _viewRoot;
	
	/**
	 * Static, so every instance shares it; initHandler creates it lazily, releaseHandler clears
	 * it, and onSucceed posts on it.
	 */
	private static Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        signin = new SignInCommon();
		SharedDatabase.getInstance().setHasNewTopic(true);
		// getStringExtra returns null when "msg" or "url" is absent, so both strings can be null
		// here.
		if (savedInstanceState == null)
		{
			isLogin 					= getIntent().getBooleanExtra(EXTRA_BOOLEAN_LOGIN, true);
			bIsShowVersionExpired 		= getIntent().getBooleanExtra(EXTRA_BOOLEAN_SHOW_VERSION_EXPIRED, false);
			sVersionExpiredMsg = getIntent().getStringExtra("msg");
			sVersionExpriedUrl = getIntent().getStringExtra("url");
		}
		else
		{
			isLogin 					= savedInstanceState.getBoolean(EXTRA_BOOLEAN_LOGIN);
			sVersionExpriedUrl 			= savedInstanceState.getString("url");
			sVersionExpiredMsg 			= savedInstanceState.getString("msg");
			bIsShowVersionExpired 		= savedInstanceState.getBoolean(EXTRA_BOOLEAN_SHOW_VERSION_EXPIRED);
		}
		
		// In login mode the window is forced out of fullscreen before the layout is set.
		if(isLogin)
		{
			getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, 
					android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		setContentView(R.layout.splash);
		TextView copyright = (TextView)findViewById(R.id.splash_content_copyright);
		try
		{
			PackageInfo pi = Program.getInstance().getPackageManager().getPackageInfo("com.zalrano.activity", 0);
			String _copyright = String.format(getResources().getString(R.string.TKN_text_splash_copy_right), pi.versionName);
			copyright.setText(_copyright);
			CustomViewFrontsAveTextView.setTextFrontAve(copyright);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		_viewRoot = (RelativeLayout)findViewById(R.id.splash);
		
		// 先使用老版本的uid登录
		LoginVersion8 loginVersion8 = new LoginVersion8();
		// Neither the form nor the timers are set up on this path; the form appears only if
		// onFailed is called.
		if(loginVersion8.getVsersion8Uid() != null){//存在老版本数据
			loginVersion8.setVersion8LoginListener(this);
			loginVersion8.startLogin();
		}else{
			if(isLogin)
			{
				addLoginOption(false);
				// Show some infos to usr if version has expired
				showVersionExpiredTips();
			}
			else
			{
				// show adv 
				isShowLeader = V2FlashAdvDS.isNeedShowAdv() && LoginModel.getInstance().isAutoLogin();
				// init data
				Handler hand = new Handler();
				// Posting both runnables lets onCreate finish first; the 2000 ms exit keeps the
				// splash on screen, and exit_run skips the step if the activity is already
				// finishing.
				hand.postDelayed(mInitData, 10L);
				// exit
				hand.postDelayed(exit_run, 2000L);
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	    outState.putBoolean(EXTRA_BOOLEAN_LOGIN, isLogin);
	    outState.putString("url", sVersionExpriedUrl);
	    outState.putString("msg", sVersionExpiredMsg);
	    outState.putBoolean(EXTRA_BOOLEAN_SHOW_VERSION_EXPIRED, bIsShowVersionExpired);
	}
	
	/**
	 * The guide page's resultCode is ignored, and any other request code goes to signin.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQ_CODE_GUIDE_PAGE)
		{
			exit();
		}
		else if(signin != null)
		{
			signin.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onStart()
	{
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				// One-time step: the flag is read, then set true, so the two filter files are
				// deleted only on the first run where "version76" was not yet stored.
				boolean version76 = SharedDatabase.getInstance().getDBBooleanDefValueFalse("version76");
				SharedDatabase.getInstance().setDB("version76", true);
				if(!version76)
				{
					FileManager.delete(FileManager.getFilterFile(false));
					FileManager.delete(FileManager.getFilterFile(true));
				}
			}
		};
		thread.start();
	    super.onStart();
	}
		
	@Override
	protected void onResume()
	{
		super.onResume();
		if(signin != null)
		{
			signin.onResume(this);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if(signin != null)
		{
			signin.onPause(this);
		}
	}
	
	@Override
	protected void onDestroy(){
		// Drawables are unbound before super.onDestroy, while the view tree still exists.
		unbindDrawables(_viewRoot);
		super.onDestroy();
		if(signin != null)
		{
			signin.released();
		}
	}
	private void showVersionExpiredTips()
	{
		if(bIsShowVersionExpired)
		{
			showConfDialog(
					null, 
					sVersionExpiredMsg, 
					getResources().getString(R.string.TKN_button_ok), 
					new View.OnClickListener() {
						@Override
						public void onClick(View v) 
						{
							// The market page opens only when the stored URL passes one of the two
							// checks, but the URI that opens is the fixed one on the next line,
							// not the stored URL.
							if (AndroidUtil.isLegalUrl(sVersionExpriedUrl) || AndroidUtil.isLegalMarketUrl(sVersionExpriedUrl)
									)
							{
								Uri uri = Uri.parse("market://details?id=com.zalrano.app.cn.ZalraNo");  
								Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
								startActivity(intent);								
							}
						}
					}, 
					getResources().getString(R.string.TKN_button_cancel), 
					null);
		}
	}
	
	private Runnable mInitData = new Runnable()
	{
		public void  run()
		{
			// When this flag is set, the guide page is turned on, so the later exit() starts
			// GuidePageActivity first.
			if (MainModel.getInstance().isOverrideApp())
			{
				SharedDatabase.getInstance().setGuidePage(true);
				FilterDataManager.deleteFilterMarket();
			}
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			MainModel.getInstance().setWidth(dm.widthPixels);
			ImageMerger.setScreenWidth(dm.widthPixels);
			FileManager.initFileMkdir();
			
			ApplicationData.getAppData();
			// When the app data reports that the app was destroyed, ServiceModel.startApp runs
			// again before the device-active call below.
			if (ApplicationData.getAppData().isAppDestory())
			{
				ServiceModel.startApp();
			}
			
			MainModel.getInstance().isNewAppOrCleanCache();
			LoginModel.getInstance().v2_device_active();
			
		}
	};
	
	/**
	 * bIsDownTop plays the down_up animation; exit() and onFailed pass true, and onCreate's direct
	 * login mode passes false.
	 */
	private void addLoginOption(boolean bIsDownTop)
	{
		findViewById(R.id.splash_content_logo).setVisibility(View.GONE);
		findViewById(R.id.splash_content_copyright).setVisibility(View.GONE);
		((RelativeLayout) findViewById(R.id.splash)).setBackgroundResource(R.drawable.sign_in_bg);
		getLayoutInflater().inflate(R.layout.sign_in, _viewRoot);
		if (bIsDownTop)
		{
			View loginView = findViewById(R.id.sign_in);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.down_up);
			loginView.startAnimation(anim);
		}
		// Buttons are wired in a runnable passed to handPost, after sign_in has been inflated into
		// _viewRoot.
		handPost(new Runnable() {
			@Override
			public void run()
			{
				// The two arrays are paired by index: each view's tag becomes the type passed to
				// AndroidUtil.loginSNS, so sign_in_qq at index 1 carries 10. Both arrays must keep
				// the same length and order.
				int[] login_btn_id = new int[]{1, 10, 2, 7, 8, 6, 21};
				int[] login_id = new int[]{ R.id.sign_in_sina, R.id.sign_in_qq, R.id.sign_in_qq_weibo, R.id.sign_in_facebook, R.id.sign_in_twitter, R.id.sign_in_renren, R.id.regiester };
				TextView[] login_btn = new TextView[login_btn_id.length];
				for (int n = 0, len = login_btn_id.length ; n < len ; ++n)
				{
					login_btn[n] = (TextView)findViewById(login_id[n]);
					login_btn[n].setTag(Integer.valueOf(login_btn_id[n]));
					login_btn[n].setOnClickListener(sns_listener);
				}
				_userName = (EditText)findViewById(R.id.name);
				_password = (EditText)findViewById(R.id.pass);
				TextView _forget_password = (TextView)findViewById(R.id.forget_password);
		        Button _login = (Button)findViewById(R.id.login);
				
				// Any editor action on the password field submits, whatever the actionId.
				_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
					{
						start();
						return true;
					}
				});
		        _login.setOnClickListener(new View.OnClickListener()
		        {
					@Override
					public void onClick(View v)
					{
						start();
					}
				});
		        _forget_password.setOnClickListener(new View.OnClickListener()
		        {
					@Override
					public void onClick(View v)
					{
						showDialog (9000);
					}
				});
			}
		});
	}
	
	private View.OnClickListener sns_listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Unboxes the Integer tag set while the buttons were wired, so only those views may
			// use this listener.
			int type = (Integer)v.getTag();
			AndroidUtil.loginSNS(SplashActivity.this, type, signin, SplashActivity.this);
		}
	};
	
	/**
	 * Stops at the first failed check and returns false; the callers shown ignore the return
	 * value.
	 */
	private boolean start ()
	{
		String account = _userName == null ? "" : _userName.getText().toString();
		account = LoginUtil.cutAccount(account);
		// An exact match after cutAccount opens dialog 9003 instead of signing in.
		if (account.compareTo("!!zalrano!!") == 0)
		{
			showDialog (9003);
			return false;
		}
        if (!LoginUtil.validAccount(account, this))
        {
        	return false;
        }
        String pwd = _password == null ? "" : _password.getText().toString();
        if (TextUtils.isEmpty(pwd))
        {
        	LoginUtil.showToast(R.string.TKN_text_login_no_password, this);
        	return false;
        }
        // The order matters: the login values are set, the progress dialog is shown and signin is
        // set up before autoLogin(false) starts the request.
        LoginModel.getInstance().setLoginType(0);
		LoginModel.getInstance().setLoginValues(account, pwd, true, false);
		ShowProgressDialog();
		signin.init(this);
		LoginModel.getInstance().autoLogin(false);
        AndroidUtil.hideKeyBoard(_userName);
		return true;
	}
	
	private void gotoUserInformation()
	{
		Intent intent = new Intent(this, UserInformationActivity.class);
		startActivity(intent);
	}
	private Runnable exit_run = new Runnable()
	{
		@Override
		public void run()
		{
			if (isFinishing())
			{
				return;
			}
			exit();
		}
	};
	/**
	 * Checked in order: a pending guide page wins and is cleared so it shows only once; then the
	 * advert; otherwise auto-login or the form.
	 */
	private void exit()
	{
		
		if (SharedDatabase.getInstance().isGuidePage())
		{
			SharedDatabase.getInstance().setGuidePage(false);
			Intent intent = new Intent(this, GuidePageActivity.class);
			startActivityForResult(intent, REQ_CODE_GUIDE_PAGE);
		}
		else if( isShowLeader )
		{
			Intent intent = new Intent(this, FlashAdvActivity.class);
			startActivityForResult(intent, MainModel.REQUEST_LEADER);
			// The result is set and the splash finishes, so the flow continues from
			// FlashAdvActivity.
			setResult(RESULT_OK);
			finish();
		}
		else
		{
			getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, 
					android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			
			boolean isAccountFirst70 = SharedDatabase.getInstance().isAccountFirst70();
			boolean isAuto = LoginModel.getInstance().isAutoLogin();
			// For example, if first70 is false and auto is true, it finishes to the main state. If
			// first70 is true and auto is true, the form is shown and auto-login starts under a
			// progress dialog. If first70 is true and auto is false, the form is shown and the
			// flag is cleared.
			if (!isAccountFirst70 && isAuto)
			{
				MainModel.setMainState(1);
				AndroidUtil.onFinish(9003, this);
			}
			else
			{
				addLoginOption(true);
			}
			if (isAccountFirst70)
			{
				if (isAuto)
				{
					showProgressDialog();
					signin.init(this);
					LoginModel.getInstance().autoLogin(true);
				}
				else
				{
					SharedDatabase.getInstance().setAccountFirst70(false);
				}
			}
		}
		
	}
	@SuppressWarnings("unused")
	private void setSplash360()
	{
		try
		{
			findViewById(R.id.splash_content_logo).setVisibility(View.GONE);
			findViewById(R.id.splash_content_copyright).setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.splash)).setBackgroundResource(R.drawable._360_splash);
		} catch (Exception e)
		{
		}
	}
	@SuppressWarnings("unused")
	private void closeSplash360()
	{
		try
		{
			findViewById(R.id.splash_content_logo).setVisibility(View.VISIBLE);
			findViewById(R.id.splash_content_copyright).setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.splash)).setBackgroundResource(R.drawable.splash);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	private Runnable _360_exit_run = new Runnable(){
		@Override
		public void run()
		{
			exit();
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        // Back is consumed and always leaves through AndroidUtil.onFinish with 9002, never through
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	AndroidUtil.onFinish(9002, this);
        	return true;
        }
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void loginSuccess(boolean is_no_update_info, boolean hasInterests)
	{
		// Three outcomes: profile info is still needed, so UserInformationActivity opens;
		// interests exist, so it finishes with 9003; otherwise UserInterestActivity opens.
		if (is_no_update_info)
		{
			gotoUserInformation();
		}
		else
		{
			if(hasInterests)
			{
				AndroidUtil.onFinish(9003, this);
			}else{
				gotoUserInterest();
			}
		}
	}
	private void gotoUserInterest()
	{
		Intent intent = new Intent(this, UserInterestActivity.class);
		startActivity(intent);
	}
	@Override
	public void followTudingSuccess ()
	{
	}
	@Override
	public void upgrade(String url)
	{
		// Both callbacks do nothing when the activity is finishing, so no dialog is requested
		// then; upgrade does not use url.
		if (isFinishing())
		{
			return;
		}
		showDialog (6);
	}
	@Override
	public void thirdUpdate()
	{
		if (isFinishing())
		{
			return;
		}
		showDialog (5);
	}
	@Override
	public void onFailed()
	{
		// LoginVersion8 reports from its okhttp thread; the form is added on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				addLoginOption(true);
			}
		});
	}
	
	@Override
	public void update(Observable observable, Object data)
	{
		if (signin != null)
		{
			signin.update(observable, data);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// signin gets the first chance to build each dialog id, and super handles the ids it
		// returns null for.
		Dialog dialog = signin.onCreateDialog(id, this);
		if (dialog == null)
		{
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	public void showProgressDialog()
	{
		// This guarded wrapper serves signin; start() calls ShowProgressDialog directly.
		if (isFinishing())
		{
			return;
		}
		ShowProgressDialog();
	}
	
	@Override
	public void dismissProgressDialog()
	{
		DismissProgressDialog();
	}
	@Override
	public void onSucceed()
	{
		// The finish with 9003 waits 1200 ms. mHandler must be non-null here, and releaseHandler
		// drops this pending runnable.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				AndroidUtil.onFinish(9003, SplashActivity.this);
			}
		}, 1200L);
	}
	
	@Override
	protected String getSimpleName() {
		return "SplashActivity";
	}

	@Override
	public void initHandler() {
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
		if (mHandler != null) {
			// Removes every pending callback and message before dropping the shared handler.
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}
}
