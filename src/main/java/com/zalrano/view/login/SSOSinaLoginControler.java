/*
 * Drives Sina Weibo SSO for one hosting Activity, then hands the returned uid, a formatted expiry
 * time and the access token to LoginModel in login mode or to AddPlaceModel in bind mode, as
 * chosen by iAttention. The constructor builds the Weibo client and SsoHandler and registers the
 * context as an observer of the matching model, so results reach the Activity as Observer updates.
 * doGetAccessToken starts authorization. The host must pass its onActivityResult to
 * authorizeCallBack so the SsoHandler can finish and fire WeiboAuthor. restoreModels fetches a
 * model again after onWeiboException has cleared it.
 */
package com.zalrano.view.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalrano.activity.TudingActivity;
import com.zalrano.library.ShareInfo;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.AddPlaceModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.view.ZalraNoActivity;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observer;

/**
 * Runs Sina Weibo SSO and sends the token to the login model (attention 1) or the bind model
 * (attention 2). The context must be an Activity that is also a ZalraNoActivity and an Observer,
 * and in bind mode an SSOSinaLoginActivity.
 */
public class SSOSinaLoginControler {

	private static final String TAG = "SSOSinaLoginControler";
	private Weibo mWeiBo;
	private SsoHandler mSsoHandler;
	private Context mContext;
	private Oauth2AccessToken mAccessToken;
	private LoginModel mLoginModel;
	private AddPlaceModel mAddPlaceModel;
	/**
	 * Compared with Constant: 1 selects login and 2 selects bind. Any other value leaves both
	 * models null, so callbacks only show toasts.
	 */
	private int iAttention = 0;
	private String sEnName;
	private String sCmd;
	/**
	 * Passed through unchanged to doLoginBySinaAccessToken.
	 */
	private boolean isFromSpecial = false;
	private boolean bIsChangeCount;
	// sina
	private ShareInfo iShareCmd;
	
	public SSOSinaLoginControler(Context context, int attention,
			boolean isChangeCount) {
		// No share info, and the not-from-Sina flag.
		this(context, attention, isChangeCount, null, false);
	}
	public SSOSinaLoginControler(Context context, int attention,
			boolean isChangeCount, ShareInfo ShareCmd, boolean isFromSina) {
		mContext = context;
		iAttention = attention;
		bIsChangeCount = isChangeCount;
		iShareCmd = ShareCmd;
		isFromSpecial = isFromSina;
		// initWeiboParameter needs mContext and iAttention set first, because it casts the context
		// and picks the model by mode.
		initWeiboParameter();
		addObserver();
	}
	
	/**
	 * The SsoHandler keeps the Activity given at construction. An observer already registered with
	 * the old context stays registered unless deleteObserver ran first.
	 */
	public void setContext(Context context){
		mContext = context;
	}
	public void setIsChangeCount(boolean isChange){
		bIsChangeCount = isChange;
	}
	/**
	 * Models were picked in the constructor. restoreModels fetches the model for the new mode the
	 * next time it is used.
	 */
	public void setAttention(int Attention){
		iAttention = Attention;
	}
	public void setEnName(String strEnName){
		this.sEnName = strEnName;
	}
	public void setCmd(String strCmd){
		sCmd = strCmd;
	}
	public String getEnName(){
		return sEnName;
	}
	public String getCmd(){
		return sCmd;
	}
	public int getAttention(){
		return iAttention;
	}
	public boolean getIsChangeCount(){
		return bIsChangeCount;
	}
	
	private void initWeiboParameter(){					
		mWeiBo = Weibo.getInstance(Constant.APP_KEY,
				Constant.CALLBACK_URL, SCOPE);
		// The context must be an Activity, or this cast throws ClassCastException.
		mSsoHandler = new SsoHandler((Activity) mContext, mWeiBo);
		
		if(iAttention == Constant.ATTENTION_LOGIN){
			mLoginModel = LoginModel.getInstance();
		}else if(iAttention == Constant.ATTENTION_BIND){
			mAddPlaceModel = AddPlaceModel.getInstance();
		}		
	
	}

	public void doGetAccessToken() {
		// Empty name and command. Only bind mode reads them.
		doGetAccessToken("", "");
	}

	public void doGetAccessToken(String strEnname, String strCmd) {
		// They are stored before authorizing so that onComplete can pass them to doBindWithSina.
		this.sEnName = strEnname;
		this.sCmd = strCmd;
		// If the Activity is finishing, authorization is skipped and no callback ever fires.
		if (!((Activity) mContext).isFinishing()) {
			mSsoHandler.authorize(new WeiboAuthor());
		}		
	}

	private class WeiboAuthor implements WeiboAuthListener{

		@Override
		public void onCancel() {
			// Only bind mode reacts to cancel, by finishing the SSOSinaLoginActivity with code 14.
			// Login mode ignores it.
			if(iAttention == Constant.ATTENTION_BIND){

				((SSOSinaLoginActivity) mContext).onFinish(14);
			}
		}

		@Override
		public void onComplete(Bundle values) {
			String uid = values.getString("uid");
			String expires_in = values.getString("expires_in");
			String access_token = values.getString("access_token");
			// If any of the three values is missing, only a toast is shown. No model is called, so
			// no progress dialog appears.
			if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(expires_in)
					|| TextUtils.isEmpty(access_token)) {
				showToast("Sso认证失败");
			} else {
				// The token object turns expires_in into an absolute expiry time, which is read
				// below.
				mAccessToken = new Oauth2AccessToken(access_token, expires_in);				
				// An invalid session falls through without any message.
				if (mAccessToken.isSessionValid()) {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// Formatted as yyyy-MM-dd HH:mm:ss in the default time zone. The models
					// receive this string as expires, not the raw expires_in.
					String date = formatter.format(new Date(mAccessToken
							.getExpiresTime()));
					if(iAttention == Constant.ATTENTION_LOGIN){
						// The refresh token is passed as null because this bundle is not read for
						// one.
						doGetData(uid, date, null, access_token);
					}else if(iAttention == Constant.ATTENTION_BIND){
						doBindWithSina(uid, date, null, access_token, sEnName, sCmd);
					}
				}
			}
		}

		@Override
		public void onError(WeiboDialogError dialogerror) {
			showToast(dialogerror.getMessage());
			// After the error toast, bind mode finishes its Activity with code 13.
			if(iAttention == Constant.ATTENTION_BIND){
				((SSOSinaLoginActivity) mContext).onFinish(13);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showToast(e.getMessage());
			// initWeiboParameter runs only from the constructor, so the models are fetched again
			// by restoreModels where they are next used.
			mLoginModel = null;
			mAddPlaceModel = null;
		}		
	}
	
	private void doGetData(String uid, String expires, String refresh_token,
			String access_token) {
		( (ZalraNoActivity) mContext).ShowProgressDialog();
		// onWeiboException may have nulled mLoginModel. This is reached only in login mode, so
		// restoreModels refills it.
		restoreModels();
		// The login type is set before the values and the request that follow.
		mLoginModel.setLoginType(1);
		mLoginModel.setLoginValues(uid, expires, refresh_token, access_token,
				true);
		// Sends the "sina2" source tag together with the special-entry flag and the share info
		// given at construction.
		mLoginModel.doLoginBySinaAccessToken(uid,
				expires, refresh_token, access_token, "sina2", false, isFromSpecial, iShareCmd);
	}
	
	private void doBindWithSina(String uid, String expires, String refreshtoken,
			String access_token, String name, String cmd) {
		((ZalraNoActivity) mContext).ShowProgressDialog();
		restoreModels();
		// This is fetched again if onWeiboException has cleared it.
		if(mAddPlaceModel != null){
			mAddPlaceModel.do_tudingi_setssoconnect(uid, expires, refreshtoken, access_token, name, cmd);
		}		
	}
	
	public LoginModel getLoginModel(){
		return mLoginModel;
	}

	/**
	 * Fetches only the current mode's model, and only when it is null. The other model is left as
	 * is.
	 */
	private void restoreModels() {
		if(iAttention == Constant.ATTENTION_LOGIN && mLoginModel == null){
			mLoginModel = LoginModel.getInstance();
		}else if(iAttention == Constant.ATTENTION_BIND && mAddPlaceModel == null){
			mAddPlaceModel = AddPlaceModel.getInstance();
		}
	}
	
	/**
	 * 弹出Toast消息
	 * 
	 * @param msg
	 */
	private void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
	
	public void addObserver() {
		// The model is refilled first so that the observer can still be added after an exception
		// cleared it.
		restoreModels();
		if(iAttention == Constant.ATTENTION_LOGIN){
			// The context must implement Observer.
			if(mLoginModel != null)mLoginModel.addObserver((Observer) mContext);
		}else if(iAttention == Constant.ATTENTION_BIND){
			if(mAddPlaceModel != null)mAddPlaceModel.addObserver((Observer) mContext);
		}
		
	}

	public void deleteObserver() {
		restoreModels();
		if(iAttention == Constant.ATTENTION_LOGIN){
			if(mLoginModel != null)mLoginModel.deleteObserver((Observer) mContext);
		}else if(iAttention == Constant.ATTENTION_BIND){
			if(mAddPlaceModel != null)mAddPlaceModel.deleteObserver((Observer) mContext);
		}		
	}	

	/**
	 * 返回门户
	 * 
	 * @param requestCode
	 */
	public void onFinish(int requestCode) {
		// The static command is set before the Activity starts, so the code is in place when
		// TudingActivity runs.
		MainModel._command = requestCode;
		Intent intent = new Intent((Activity) mContext, TudingActivity.class);
		// If TudingActivity is already in the task, the activities above it are finished.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
	}
	
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// Until this is called from the host's onActivityResult, the SSO result never reaches
		// WeiboAuthor.
		mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	}
	
	/**
	 * The permission scopes requested from Weibo, as one comma-separated string.
	 */
	public static final String SCOPE = 
            "email,direct_messages_read,direct_messages_write,"+
            "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"+
            "follow_app_official_microblog";
	public interface Constant{
		String APP_KEY = "YOUR_SINA_APP_KEY";
		
		String CALLBACK_URL = "http://www.sample-host.example/app/webview/sina/callback.php";
		
		//用户绑定
		int ATTENTION_BIND = 2;
		//用户登录
		int ATTENTION_LOGIN = 1;
	}
	
}
