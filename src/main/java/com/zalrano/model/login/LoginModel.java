/*
 * Holds the signed-in user's session and the list of remembered accounts, as one lazily created
 * instance. On creation it loads the user id, profile strings, security key, autologin flag and
 * the serialized account list from SharedDatabase, then takes credentials from the first account.
 * Each login method encodes the password when needed, sends a JSON-RPC call through MainModel's
 * client and then adds this model to the shared TaskQueue. Responses are routed through
 * dealLoginData, which stores the returned profile, settings and tags, moves the account to the
 * front of the list, persists it and notifies listeners. cancelModel clears everything and drops
 * the instance, so the next getInstance reloads from storage.
 */
package com.zalrano.model.login;

import android.text.TextUtils;

import com.zalrano.camera.MyCameraHolder;
import com.zalrano.data.SharedDatabase;
import com.zalrano.database.GLocation;
import com.zalrano.jsonrpc.client.IJSONRPCResponseHandler;
import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.library.ShareInfo;
import com.zalrano.library.ThirdSNS;
import com.zalrano.library.standard.Tags;
import com.zalrano.manageruserview.Account;
import com.zalrano.manageruserview.AccountList;
import com.zalrano.manageruserview.SinaAccount;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.oldmodel.ResponseType;
import com.zalrano.oldmodel.SnsBindModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.DESUtil;
import com.zalrano.util.DeviceUuidFactory;
import com.zalrano.util.TaskQueue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel extends JsonRpcModel{
	
	/**
	 * Codes held in loginType and saved as each Account's type. autoLogin and getLoginTypeStr
	 * switch on them. Accounts of type 1 are cast to SinaAccount in several places, so
	 * _LOGIN_TYPE_SINA must stay 1.
	 */
	public static final int _LOGIN_TYPE_ZALRANO = 0;
	public static final int _LOGIN_TYPE_SINA = 1;   //新浪微博
	public static final int _LOGIN_TYPE_QQ_WEIBO = 2; //腾讯微博
	public static final int _LOGIN_TYPE_SOHU = 3; //搜狐微博
	public static final int _LOGIN_TYPE_KAIXIN = 4; //开心网
	public static final int _LOGIN_TYPE_WANGYI = 5; //网易微博
	public static final int _LOGIN_TYPE_RENREN = 6;  //人人网
	public static final int _LOGIN_TYPE_FACEBOOK = 7;
	public static final int _LOGIN_TYPE_TWITTER = 8;
	public static final int _LOGIN_TYPE_DOUBAN = 9; //豆瓣
	public static final int _LOGIN_TYPE_QQ = 10;
	public static final int _LOGIN_TYPE_QQZONE = 11;
	public static final int _LOGIN_TYPE_WEIXIN = 12;
	
	/**
	 * autoLogin has no case for these codes, nor for 3, 4, 5, 9, 11 or 12, so a stored account of
	 * such a type returns false there.
	 */
	public static final int _LOGIN_TYPE_EXPAND = 20;           //拓展登录
	public static final int _LOGIN_TYPE_REGISTER = 21;         //注册
	private final Logger logger = Logger.getLogger(LoginModel.class);

	
	public static final int REQUEST_LOGIN_INPUT = 1000;
	private static LoginModel instance;
	/**
	 * Filled once in the constructor from the camera parameters; cancel resets it to false.
	 */
	private boolean isSupportOpengl20 = false;
	/**
	 * Copied from "changed_display_name" on each login response and consumed by
	 * isDisplayNameChanged.
	 */
	private int _changed_display_name = 0;
	private GLocation loc = new GLocation();
	/**
	 * -1 until an account or thirdlogin supplies a value. It is copied into every Account that
	 * saveLoginData writes.
	 */
	private int synchronizedToSina = -1; //0--不同步  1--同步
	/**
	 * cancel sets this to null, so getFromSns can return null on an instance that has been
	 * cancelled.
	 */
	private String from = "";
	public void setFromSns(String fromSns){
		from = fromSns;
	}
	public String getFromSns(){
		return from;
	}
	
	/**
	 * Set only on the success path of dealLoginData; the interest list below is set there too.
	 */
	private boolean hasInterests; 
	public boolean hasInterests() {
		return hasInterests;
	}
	private JSONArray interest_list;
	public JSONArray getInterestList() {
		return interest_list;
	}
	/**
	 * The account list must be parsed before initLoginParameters, because that method reads its
	 * first entry. getSupport is called on the camera parameters before isSupportOpengl20 is read
	 * from them.
	 */
	private LoginModel() {
		_database = SharedDatabase.getInstance();
		userId = _database.getUserID();
		_displayName = _database.getDBString("login_person_name");
		_thumbnailUrl = _database.getDBString("login_person_url");
		_status = _database.getDBString("login_person_status");
		_securityKey = _database.getDBString("securitykey");
		_autologin = _database.getDBInt("autologin");
		accountList = new AccountList();
		accountList.parser(_database.getDBString("account"));
		initLoginParameters();
		MyCameraHolder.instance().getCameraParameters().getSupport();
		isSupportOpengl20 = MyCameraHolder.instance().getCameraParameters().isSupportOpengl20();
	}
	/**
	 * Built on the first call. After cancelModel, the next call creates a new instance that
	 * reloads everything from SharedDatabase.
	 */
	public static LoginModel getInstance() {
		if (instance == null) {
			instance = new LoginModel();
		}
		return instance;
	}
	
	/**
	 * Sets accountList and _database to null. Methods that dereference them, such as savePassword,
	 * updateLoginData and dealLoginData, throw NullPointerException on this instance afterwards,
	 * so cancelModel discards it.
	 */
	void cancel() {
		_account = "";
		_password = "";
		isEncrypt = false;
		
		_uid ="";
		_accessToken="";
		_expiresIn = "";
		_refreshToken ="";
		
		synchronizedToSina = -1;
		loginType = 0;
		isSupportOpengl20 = false;
		_securityKey = "";
		userId = 0;
		_displayName = "";
		_thumbnailUrl = "";
		_status = "";
		is_vip = false;
		isUploadedContact = false;
		_changed_display_name = 0;
		from = null;
		accountList = null;
		_database = null;
		interest_list = null;
	}
	public boolean is_no_update_info(){
		return !is_update_info;
	}
	/**
	 * The null test covers an instance after cancel, where accountList is null.
	 */
	public boolean hasAccount() {
		
		return accountList != null && accountList.getAccountList().size() > 0;
		
	}

	/**
	 * The first entry is taken as the current account because saveLoginData always inserts at
	 * index 0. A type 1 entry fills only the token fields and leaves _account and _password
	 * unassigned. That is why autoLogin tests _uid for that type and the account and password for
	 * the others.
	 */
	private void initLoginParameters() {
		if (accountList.isEmpty()) {
			_account = "";
			_password = "";
			_uid = "";
			_accessToken="";
			_expiresIn="";
			_refreshToken ="";
			synchronizedToSina = -1;
			
			isEncrypt = false;
			isUploadedContact = false;
			loginType = _LOGIN_TYPE_ZALRANO;
		} else {
			Account currentAccount = accountList.getAccountList().get(0);
			if(currentAccount.getType()  == 1)
			{
				_uid = ((SinaAccount)currentAccount).getUid();
				_accessToken=((SinaAccount)currentAccount).getAccessToken();
				_expiresIn=((SinaAccount)currentAccount).getExpiresIn();
				_refreshToken=((SinaAccount)currentAccount).getRefreshToken();
			}
			else 
			{
				_account = currentAccount.getAccount();
				_password = currentAccount.getPassword();
			}
			isEncrypt = currentAccount.isEncrypt();
			isUploadedContact = currentAccount.isIscontactupload();
			synchronizedToSina = currentAccount.getSynchronizedToSina();
			setLoginType(currentAccount.getType());
		}
	}
	
	/**
	 * An empty pwd is ignored. If encoding throws, the plain text is kept with isEncrypt false, so
	 * the flag sent to the server still matches the stored form. The second try swallows failures
	 * such as an empty list, where get(0) throws before anything is persisted.
	 */
	public void savePassword(String pwd)
	{
		if(!TextUtils.isEmpty(pwd))
		{
			
			try
			{
				_password = DESUtil.des3EncodeECB(pwd);
				isEncrypt = true;
			}catch(Exception ex){
				_password = pwd;
				isEncrypt = false;
				ex.printStackTrace();
			}
		
			try
			{
			accountList.getAccountList().get(0).setPassword(_password);
			accountList.getAccountList().get(0).setEncrypt(isEncrypt);
			SharedDatabase.getInstance().setLoginValues(accountList.toJSONObject().toString(), 0, 1);
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
	}
	/**
	 * Renames only the first entry whose login equals _account, and only in memory. Nothing is
	 * written to the database here.
	 */
	public void updateLoginData(String displayname)
	{
		if(!TextUtils.isEmpty((displayname)))
		{
			_displayName = displayname;
			Iterator<Account> iter = accountList.getAccountList().iterator();
			while ( iter.hasNext() ) {
				Account account = iter.next();
				String account_old = account.getAccount();
				if(account_old!=null&&account_old.compareTo(_account)==0){
					account.setName(displayname);
					return ;
				}
			}
		}
		
	}
	
	public static boolean isVaildInstance(){
		return instance != null;
	}
	/**
	 * MainModel's state is reset before the instance is cleared and set to null.
	 */
	public static void cancelModel(){
		if(instance != null){
			MainModel.setMainState(MainModel.MAIN_NONE);
			instance.cancel();
			instance=null;
		}
	}
	private String _account;
	/**
	 * Holds the encoded form whenever isEncrypt is true; the login methods use the flag to avoid
	 * encoding twice.
	 */
	private String _password;
	private boolean isEncrypt;
	
	private String _uid;
	private String _accessToken;
	private String _expiresIn;
	private String _refreshToken;
	
	private long userId;
	private String _displayName;
	private String _thumbnailUrl;
	private String _status;
	private boolean is_vip;
	private String _securityKey;
	/**
	 * 1 or 0 as written by the setLoginValues overloads; initially it is the stored "autologin"
	 * value.
	 */
	private int _autologin;
	private boolean isUploadedContact;
	private boolean is_update_info;
	private boolean is_first_login;
	public boolean isAutoLogin() {
		return _autologin > 0;
	}
	public boolean isFirstLogin(){
		return is_first_login;
	}
	private int loginType = _LOGIN_TYPE_ZALRANO;
	public int getLoginType() {
		return loginType;
	}
	public boolean isLoginTypeZalrano(){
		return loginType == _LOGIN_TYPE_ZALRANO;
	}
	public void setLoginType(int logintype) {
		this.loginType = logintype;
	}
	private AccountList accountList;
	
	
	private SharedDatabase _database;
	
	
	/**
	 * Loads credentials from the separate special account list instead of the main list, mapping
	 * fields the same way as initLoginParameters. It returns true only when that list has at least
	 * one entry.
	 */
	public boolean hasInitFromSpecial(){
		boolean result = false;
		AccountList mSpecialAccountList = SharedDatabase.getInstance().getFromSpecialAccount();
		if(mSpecialAccountList != null && !mSpecialAccountList.isEmpty()){
			Account account = mSpecialAccountList.getAccountList().get(0);
			if(account.getType()  == 1)
			{
				_uid = ((SinaAccount)account).getUid();
				_accessToken=((SinaAccount)account).getAccessToken();
				_expiresIn=((SinaAccount)account).getExpiresIn();
				_refreshToken=((SinaAccount)account).getRefreshToken();
			}
			else 
			{
				_account = account.getAccount();
				_password = account.getPassword();
			}
			isEncrypt = account.isEncrypt();
			isUploadedContact = account.isIscontactupload();
			synchronizedToSina = account.getSynchronizedToSina();
			setLoginType(account.getType());
			result = true;
		}
		
		return result;
	}
	/**
	 * Casts the first special account to SinaAccount, so that list is expected to hold Sina
	 * entries.
	 */
	public SinaAccount getFromSNSAccount(){
		AccountList mSpecialAccountList = SharedDatabase.getInstance().getFromSpecialAccount();
		SinaAccount mSinaAccount = null;
		if(mSpecialAccountList != null && !mSpecialAccountList.isEmpty()){
			mSinaAccount =(SinaAccount)mSpecialAccountList.getAccountList().get(0);
		}
		
		return mSinaAccount;
	}
	/**
	 * Returns true only for the Sina type, and only when sina2 is still unbound after the bind
	 * data is refreshed; every other type gives false.
	 */
	public boolean hasNeedFromSNS(int mType){
		
		boolean result = true;
		if(_LOGIN_TYPE_SINA == mType){
			SnsBindModel.getInstance().updateSnsData();
			if(!ThirdSNS.sina2.isBinded()){//从sina 要先判断sina是否已经绑定
				return result;
			}
		}
		return false;
	}
	public boolean autoLogin(boolean isBackground){
		return autoLogin(isBackground,false,null);
	}
	
	/**
	 * Checks that the stored credentials are present, records them with autologin on, then
	 * dispatches by loginType. For example, type 6 with account "a" and password "p" calls
	 * authlogin with "renren2". The true result only means a request was sent; success or failure
	 * arrives later through the listeners.
	 */
	public boolean autoLogin(boolean isBackground,boolean isFromSpecial,ShareInfo shareCmd) {
		
		if(getLoginType()==_LOGIN_TYPE_SINA)
		{
			if (TextUtils.isEmpty((_uid))) {
				return false;
			}
			// This overload also blanks _account and _password and clears isEncrypt, so a Sina
			// login carries only the token fields.
			setLoginValues(_uid,_expiresIn,_refreshToken,_accessToken, true);
		}else
		{
			if (TextUtils.isEmpty((_account)) || TextUtils.isEmpty((_password)))
			{
				return false;
			}
			// Keeps the stored isEncrypt, so a password already saved in encoded form is passed on
			// without being encoded again.
			setLoginValues(_account, _password, true, isEncrypt);
		}
		switch(loginType){
		case _LOGIN_TYPE_ZALRANO:
			doLogin(_account, _password, true,isBackground,shareCmd);
			break;
		case _LOGIN_TYPE_SINA:
			doLoginBySinaAccessToken(_uid,_expiresIn,_refreshToken,_accessToken,"sina2", isBackground, isFromSpecial, shareCmd);
			break;
		case _LOGIN_TYPE_QQ_WEIBO:
			authlogin(_account, _password,"qq2", isBackground, shareCmd);
			break;
		case _LOGIN_TYPE_RENREN:
			authlogin(_account, _password,"renren2", isBackground, shareCmd);
			break;
		case _LOGIN_TYPE_FACEBOOK:
			authlogin(_account, _password,"facebook", isBackground, shareCmd);
			break;
		case _LOGIN_TYPE_TWITTER:
			authlogin(_account, _password,"twitter", isBackground, shareCmd);
			break;
		// Type 10 is sent as "qqzone" here, the same string getLoginTypeStr uses for types 10 and
		// 11.
		case _LOGIN_TYPE_QQ:
			authlogin(_account, _password,"qqzone", isBackground, shareCmd);
			break;
		default:
			return false;
		
		}
		return true;
	}
	
	/**
	 * A new five-element array of 1s is built for every request, so callers never share one
	 * instance.
	 */
	private JSONArray getIs_need_get(){
		JSONArray is_need_get = new JSONArray();
		try {
			is_need_get.put(0,1);
			is_need_get.put(1,1);
			is_need_get.put(2,1);
			is_need_get.put(3,1);
			is_need_get.put(4,1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return is_need_get;
	}
	/**
	 * If either value is empty, nothing is sent and no listener is told. When isEncrypt is already
	 * true, pass is assumed to be encoded and stored as is. Otherwise it is encoded once and the
	 * flag is set, and the "1" or "0" sent alongside reflects the result.
	 */
	private void doLogin(String email, String pass, final boolean isLoginRequest,final boolean isBackground,final ShareInfo shareCmd) {
		
		if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pass)) {
			setLoginType(_LOGIN_TYPE_ZALRANO);
			String account = email;
			if(!isEncrypt)
			{
				try {
					_password = DESUtil.des3EncodeECB(pass);
					isEncrypt = true;
				}catch(Exception e){
					isEncrypt = false;
					e.printStackTrace();
				}
			}else
			{
				_password = pass;
			}
			Map<String,String> preference = new HashMap<String,String>();
			preference.put("default_thumbnail_size", "64");
			MainModel.getInstance().getZalraNoJsonClient().login(
					account,
					_password,
					getIs_need_get(),
					preference,
					null,
					isEncrypt?"1":"0",
					new JSONRPCResponseHandler(){
						public void handleResponse(final JSONObject response, final Object data) {
							// A null result is treated as a failed login. Background logins stay
							// silent, so no FAILED state reaches the UI.
							JSONObject jdata = parseJsonRpc(response,!isBackground);
							if(jdata==null){
								if(!isBackground)//如果是后台登录不弹出效果
									notifyListeners(JsonRpcState.FAILED);
								return;
							}
							dealLoginData(jdata, isBackground,false,shareCmd);
							
						}

						@Override
						public void handleError(int errorCode) {
							if(!isBackground)//如果是后台登录不弹出效果
								notifyListeners(JsonRpcState.ERROR);
						}
					});
			TaskQueue.getSharedQueue().add(this);
		}
	}
	/**
	 * Uses the same password handling as doLogin and is called by autoLogin for the third-party
	 * types. The response decides between an already bound account and a full login.
	 */
	public void authlogin(String email, String pass,final String ntype,final boolean isBackground,final ShareInfo shareCmd){
		
		if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pass)) 
		{
			String account = email;
			if(!isEncrypt)
			{
				try {
					_password = DESUtil.des3EncodeECB(pass);
					isEncrypt = true;
				}catch(Exception e){
					isEncrypt = false;
					e.printStackTrace();
				}
			}else
			{
				_password = pass;
			}
			MainModel.getInstance().getZalraNoJsonClient().authlogin(
					account,
					_password,
					ntype,
					getIs_need_get(),
					null,
					null,
					isEncrypt?"1":"0",
					new JSONRPCResponseHandler(){
						public void handleResponse(final JSONObject response, final Object data) {
							JSONObject jdata = parseJsonRpc(response);
							if(jdata==null){
								if(!isBackground)//如果是后台登录不弹出效果
								notifyListeners(JsonRpcState.FAILED);
								return;
								}
							// optString returns an empty string when the key is missing, so the
							// length test alone separates the two cases. A non-empty ntype records
							// only the uid, blanks the profile and reports ThirdUpdate; background
							// calls skip even that.
							String ntype = jdata.optString("ntype");
							if(ntype!=null && ntype.length()>0){//已经绑定过帐号
								if(!isBackground){
									long user_id = jdata.optLong("uid");
									userId = user_id;
									_displayName = "";
									_status = "";
									_thumbnailUrl = "";
									_database.setPersonSummary(user_id, _displayName, _status, _thumbnailUrl);
									notifyListeners(JsonRpcState.ThirdUpdate);
								}
							}else{//未绑定过帐号
								dealLoginData(jdata, isBackground,false,shareCmd);
							}
							
						}
						@Override
						public void handleError(int errorCode) {
							if(!isBackground)//如果登录出错
							notifyListeners(JsonRpcState.ERROR);
						}
					});
			TaskQueue.getSharedQueue().add(this);
		}
	}
	
	/**
	 * An empty uid returns without sending a request or notifying anyone. The current security key
	 * is sent along with the tokens, and the response goes to dealLoginData with isFromSpecial
	 * passed through.
	 */
	public void doLoginBySinaAccessToken(String uid,String expires_in,String refresh_token,String access_token,final String type,final boolean isBackground,final boolean isFromSpecial,final ShareInfo shareCmd)
	{
		if(TextUtils.isEmpty(uid))
			return;
		String sid = LoginModel.getInstance().getSecurityKey();
		MainModel.getInstance().getZalraNoJsonClient().security_ssologin(uid,expires_in,refresh_token,access_token,type,sid,
				new JSONRPCResponseHandler(){
					public void handleResponse(final JSONObject response, final Object data) {
						JSONObject jdata = parseJsonRpc(response);
						 if(jdata==null){
							 if(!isBackground)//如果是后台登录不弹出效果
							notifyListeners(JsonRpcState.FAILED);
							return;
						}
						dealLoginData(jdata, isBackground,isFromSpecial,shareCmd);
						
					}
					@Override
					public void handleError(int errorCode) {
						if(!isBackground)//如果是后台登录不弹出效果
							notifyListeners(JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}
	
	
	/**
	 * Unlike the other login methods, this one does not check for empty input, and it reports
	 * FAILED even for background calls. The synchronizedToSina value is stored first so
	 * saveLoginData copies it into the saved account.
	 */
	public void thirdlogin(String email, String pass,final String ntype,int synchronizedToSina, final boolean isBackground,final boolean isSpecial)
	{
		this.synchronizedToSina = synchronizedToSina;
		String account = email;
		if(!isEncrypt)
		{
			try {
				_password = DESUtil.des3EncodeECB(pass);
				isEncrypt = true;
			}catch(Exception e){
				isEncrypt = false;
				e.printStackTrace();
			}
		}else
		{
			_password = pass;
		}
		MainModel.getInstance().getZalraNoJsonClient().thirdlogin(
				account,
				_password,
				ntype,
				getIs_need_get(),
				null,
				null,
				isEncrypt?"1":"0",
				synchronizedToSina,
				new JSONRPCResponseHandler(){
					public void handleResponse(final JSONObject response, final Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if(jdata==null){
							notifyListeners(JsonRpcState.FAILED);
							return;
						}
						String ntype = jdata.optString("ntype");
						if(ntype!=null && ntype.length()>0){//已经绑定过帐号
							if(!isBackground){
								long user_id = jdata.optLong("uid");
								userId = user_id;
								_displayName = "";
								_status = "";
								_thumbnailUrl = "";
								_database.setPersonSummary(user_id, _displayName, _status, _thumbnailUrl);
								notifyListeners(JsonRpcState.ThirdUpdate);
							}
						}else{//未绑定过帐号
							dealLoginData(jdata, isBackground,isSpecial,null);
						}
					}

					@Override
					public void handleError(int errorCode) {
						if(!isBackground)//如果登录出错
							notifyListeners(JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}

	public boolean isFirstLoginAddFriends(){
		return false;
	}
	public void setFirstLoginAddFriends(){
		// Clears the flag in memory and in the database. isFirstLoginAddFriends returns false
		// regardless.
		is_first_login = false;
		_database.setFirstLoginAddFriends(false);
	}
	
	/**
	 * Public entry that handles a response as a foreground, non-special login with no share
	 * command.
	 */
	public void dealLoginData(JSONObject jdata)
	{
		dealLoginData(jdata, false,false,null);
	}
	private void dealLoginData(JSONObject jdata,final boolean isBackground,final boolean isFromSpecial,final ShareInfo shareCmd){
		logger.info("dealLoginData() --  background:" + isBackground + " | from special:s" + isFromSpecial + " | shareCmd:" + shareCmd);
		// The profile fields, the security key and the user id are overwritten from the response
		// before _responseType is checked. Missing keys give "" or 0, so a non-success response
		// still replaces them in memory.
		boolean is_sendmsg_limited = jdata.optBoolean("is_sendmsg_limited");
		is_update_info = jdata.optBoolean("is_update_info");
		_securityKey = jdata.optString("sid");
		userId = jdata.optLong("USER_ID");
		_displayName = jdata.optString("DISPLAY_NAME");
		_thumbnailUrl = jdata.optString("THUMBNAIL_URL");
		_status = jdata.optString("STATUS");
		String version =  jdata.optString("VERSION");
		String url =  jdata.optString("URL");
		
		/** 检查是否有版本升级 */
		String reldate =  jdata.optString("REL_DATE");
		// REL_DATE is read twice: as a string for the upgrade details and as a long timestamp for
		// the location.
		long date_time = jdata.optLong("REL_DATE");
		long size = jdata.optLong("SIZE");
		
		// optDouble yields NaN for a missing key, and that value is passed to the location
		// unchanged.
		double latitude = jdata.optDouble("LATITUDE");
		double longitude = jdata.optDouble("LONGITUDE");
		boolean from_zalrano = jdata.optBoolean("FROM_ZALRANO");
		if(loc == null){
			loc = new GLocation();
		}
		loc.setGLocation(latitude, longitude, from_zalrano, date_time);
		String location_para = jdata.optString("LOCATION_PARA");
		is_vip = jdata.optBoolean("is_zalrano_vip");
		int cameraType = jdata.optInt("camera");
		
		_changed_display_name = jdata.optInt("changed_display_name");
		// The flag is true only when the field is exactly the string "1".
		is_first_login = (jdata.optString("first_login").compareTo("1")==0);
		
		is_vip = jdata.optBoolean("can_apply_star");//可以申请
		String starType = jdata.optString("star_type");//星级
		
		logger.debug("starApplyable:" + is_vip + " | starType:" + starType);
		
		JSONArray hot = jdata.optJSONArray("hot_tag_list");
		// This depends on _responseType as left by the parseJsonRpc call that ran in the handler
		// before this method.
		if(_responseType == ResponseType.SUCCESS)
		{
			StringBuilder body = null;
			// Special logins skip the device-wide settings and the stored profile, so they do not
			// overwrite the main user's saved security key, id, name or thumbnail.
			if(!isFromSpecial)
			{
				// The mapping is inverted: a limited account gets setMSGFilter(false), and an
				// unlimited one gets true.
				if(is_sendmsg_limited)
				{
					_database.setMSGFilter(false);
				}
				else
				{
					_database.setMSGFilter(true);
				}
				dealCameraType(cameraType);
				_database.setLocationProvider(location_para);
				if(hot!= null){
					_database.setHotTag(hot);
				}
				// Upgrade notes are numbered and joined by newlines; for example, ["a","b"]
				// becomes "1. a\n2. b".
				JSONArray arrayUpgradeInfo = jdata.optJSONArray("description");
				if(arrayUpgradeInfo != null){
					body = new StringBuilder();
					int len = arrayUpgradeInfo.length();
					for(int i = 0; i < len; i++){
						if(i != 0){
							body.append("\n");
						}
						String info = arrayUpgradeInfo.optString(i);
						String index = String.valueOf(i + 1);
						body.append(index + ". " +  info);
					}
				}
				SharedDatabase.getInstance().setGuidePage(false);
				// These setters write to SharedDatabase as well as to the fields, which is how the
				// constructor finds the values on the next start.
				setSecurityKey(_securityKey);
				setUserId(userId);
				setDisplayName(_displayName);
				setThumbnailUrl(_thumbnailUrl);
				if(is_first_login && !SharedDatabase.getInstance().isFirstLoginAccount())
				{
					SharedDatabase.getInstance().setFirstLoginAccount(true);
				}
			}
			hasInterests = jdata.optBoolean("hasinterests");
			interest_list = jdata.optJSONArray("interest_list");					
			// If any one of the four keys is present, the tags are rebuilt from all four, with
			// null for the missing ones. If none is present, the stored tags are cleared.
			if(jdata.has("tag_list")||jdata.has("user_tag_list")||jdata.has("activity_tag_list")||jdata.has("hottest_tag_list"))
			{
				Tags tags = SharedDatabase.getInstance().getTags();
				tags.init(jdata.optJSONArray("user_tag_list"),jdata.optJSONArray("activity_tag_list"),jdata.optJSONArray("tag_list"),jdata.optJSONArray("hottest_tag_list"));
				SharedDatabase.getInstance().setTags(tags);
			}
			else
			{
				SharedDatabase.getInstance().setTags(null);
			}
			
			if(jdata.has("connect_list")){
				JSONArray jArray = jdata.optJSONArray("connect_list");
				if(jArray != null)
				{
					SharedDatabase.getInstance().setSnsList(jArray.toString());
				}
				
			}
			if(shareCmd != null)
			{
				ShareInfo.doConfigShare(getInstance(), shareCmd);
			}
				// The account is saved before the auth URLs are built, and the URLs use the userId
				// assigned earlier in this method, so they must follow that assignment.
				saveLoginData(true,isFromSpecial);
				//登录成功后获取认证url
				ThirdSNS.qq2.setAuthUrl(AndroidUtil.get_command_url(_LOGIN_TYPE_QQ_WEIBO,
						"setsns", String.valueOf(userId) ));
				ThirdSNS.facebook.setAuthUrl(AndroidUtil.get_command_url(_LOGIN_TYPE_FACEBOOK,
						"setsns", String.valueOf(userId) ));
				ThirdSNS.twitter.setAuthUrl(AndroidUtil.get_command_url(_LOGIN_TYPE_TWITTER,
						"setsns", String.valueOf(userId) ));
				ThirdSNS.qqzone.setAuthUrl(AndroidUtil.get_command_url(_LOGIN_TYPE_QQZONE,
						"setsns", String.valueOf(userId)));

				ThirdSNS.kaixin2.setAuthUrl(AndroidUtil.get_command_url(_LOGIN_TYPE_KAIXIN,
						"setsns", String.valueOf(userId) ));
				ThirdSNS.douban.setAuthUrl(AndroidUtil.get_command_url(_LOGIN_TYPE_DOUBAN,
						"setsns", String.valueOf(userId) ));
				ThirdSNS.renren2.setAuthUrl(AndroidUtil.get_command_url(_LOGIN_TYPE_RENREN,
						"setsns", String.valueOf(userId) ));
				// The builder is emptied after its text is copied; infos stays null when the
				// response had no description.
				String infos = null;
				if(body != null){
					infos = body.toString();
					body.delete(0,body.length());
				}
				// Special and background logins always end with LOGINSUCCESS; background ones also
				// run a once-a-day upgrade check. A foreground login reports LOGINSUCCESS only
				// when checkUpgrade finds no new version. For example, server "2.1" against app
				// "2.0" with a URL sends NEW_UPGRADE instead.
				if(isFromSpecial||isBackground||!checkUpgrade(version, url, reldate, size, infos, false)){	//检查是否有版本升级
					if(isBackground){
						checkUpgrade(version, url, reldate, size, infos, true);
					}
					notifyListeners(JsonRpcState.LOGINSUCCESS);
				}
		}
			else
			{
				// A non-success response reports FAILED even for background logins.
				notifyListeners(JsonRpcState.FAILED);
			}
		
	}
	/**
	 * Filled by checkUpgrade and read back through the getUpgrade methods.
	 */
	private String _url;
	private String _version;
	private String _desc;
	private String _relDate;
	private long _size ;
	
	public String getUpgradeUrl(){
		return _url;
	}
	
	public String getUpgradeVersion(){
		return _version;
	}
	
	public String getUpgradeDesc(){
		return _desc;
	}
	
	public String getUpgradeRelDate(){
		return _relDate;
	}
	
	public long getUpgradeSize(){
		return _size;
	}
	
	public boolean checkUpgrade(String version, String url, String reldate, long size,String info, boolean isOnceADay)
	{
		// _desc is replaced on every call, even when the version check below fails.
		_desc = info;
		boolean result = false;
		// The string "null" in either value is treated like an empty value.
		if(!TextUtils.isEmpty(version) && !TextUtils.isEmpty(url) && !version.equalsIgnoreCase("null") && !url.equalsIgnoreCase("null") )
		{
			_version = version;
			_url = url;
			_relDate = reldate;
			_size = size;
			// This is an equality test, not an ordering. Any version different from the app's
			// counts as an upgrade, so server "1.9" against app "2.0" still returns true. The
			// result stays true when the once-a-day rule suppresses the notification.
			if (_version.compareTo(MainModel.getInstance().getVersion()) != 0&& !TextUtils.isEmpty(_url)) {
				if(!isOnceADay || checkOverADay()){
					notifyListeners(JsonRpcState.NEW_UPGRADE);
				}
				result = true;
			}
		}
		return result;
	}
	
	private boolean checkOverADay(){
		// When no upgrade time is stored, the check passes. Otherwise the stored time, in the
		// pattern yyyy/MM/dd/HH, is handed to AndroidUtil.checkTimeForDayOfMonth.
		String time = SharedDatabase.getInstance().getUpgradeTime();
		if(TextUtils.isEmpty(time)){
			return true;
		}
		return AndroidUtil.checkTimeForDayOfMonth("yyyy/MM/dd/HH", time, 1);
	}
	
	private void dealCameraType(int cameraType)
	{
		// The database is written only when the stored flag differs from what cameraType asks for.
		// Switching away from the system camera also clears the camera-first flag.
		boolean flag = SharedDatabase.getInstance().isSystemCamera();
		if(cameraType == 0)
		{
			if(!flag)
				SharedDatabase.getInstance().setSystemCamera(true);//系统 gypsii下
			}
		else
		{
			if(flag)
			{
				SharedDatabase.getInstance().setCameraFirst(false);
				SharedDatabase.getInstance().setSystemCamera(false);//zalrano 系统下
			}
		}
		
	}
	public String getLoginTypeStr(){
		// Unlisted types, including _LOGIN_TYPE_ZALRANO, fall back to "sina2". Types 10 and 11
		// share "qqzone".
		String ntype ="sina2";
		switch(loginType){
		case _LOGIN_TYPE_SINA:
			ntype = "sina2";
			break;
		case _LOGIN_TYPE_FACEBOOK:
			ntype = "facebook";
			break;
		case _LOGIN_TYPE_KAIXIN:
			ntype = "kaixin2";
			break;
		case _LOGIN_TYPE_QQZONE:
		case _LOGIN_TYPE_QQ:
			ntype = "qqzone";
			break;
		case _LOGIN_TYPE_QQ_WEIBO:
			ntype = "qq2";
			break;
		case _LOGIN_TYPE_RENREN:
			ntype = "renren2";
			break;
		case _LOGIN_TYPE_TWITTER:
			ntype = "twitter";
			break;
		}
		
		return ntype;
	}
	
	private void saveLoginData(boolean bsave,boolean isFromSpecial)
	{
		// Looks for an existing entry for the logged-in account. Sina logins match on uid among
		// type 1 entries; other logins match on login string and type. An entry whose name equals
		// _displayName also counts, but only while no match has been found yet. A later uid or
		// login match can still replace an earlier one.
		boolean _bNewAccount = true;
		Account currentAccount = null;
		Iterator<Account> iter;
		
		AccountList mSpecialAccountList= null;
		if(isFromSpecial)
		{
			// Special logins work on the separate list, which starts empty if none is stored, and
			// leave the main list untouched.
			mSpecialAccountList = SharedDatabase.getInstance().getFromSpecialAccount();
			if(mSpecialAccountList == null)
				mSpecialAccountList = new AccountList();
			iter = mSpecialAccountList.getAccountList().iterator();
		}
		else
			iter = accountList.getAccountList().iterator();
		if(loginType == _LOGIN_TYPE_SINA)
		{
			while ( iter.hasNext() ) {
				Account account = iter.next();
				if(account.getType() == 1){
					String uid_old= ((SinaAccount)account).getUid();
					if(uid_old != null && uid_old.equals(_uid) )
					{
						_bNewAccount = false;
						currentAccount = account;
					}
				}
				if(_bNewAccount)
				{
					String name = account.getName();
				    if(name!=null && name.compareTo(_displayName)==0){
				    	_bNewAccount = false;
				    	currentAccount = account;
				    }
				}					    
			}
		}
		else
		{
			while ( iter.hasNext() ) {
				Account account = iter.next();
				String account_old = account.getAccount();
			
				if( account_old!=null&&account_old.compareTo(_account)==0&&loginType==account.getType()){
					_bNewAccount = false;
					currentAccount = account;
				}
				if(_bNewAccount)
				{
					String name = account.getName();
				    if(name!=null && name.compareTo(_displayName)==0){
				    	_bNewAccount = false;
				    	currentAccount = account;
				    }
				}
			}
		}
		
		// The matched entry is removed, and a freshly built one is inserted at index 0. For
		// example, [A(x), B(y)] after logging in as y becomes [B'(y), A(x)], which is the order
		// initLoginParameters relies on. The branch that clears the stored login and key runs only
		// when bsave is false; dealLoginData passes true.
		if(bsave == true){
			if( _bNewAccount == false )
			{
				if(isFromSpecial)
					mSpecialAccountList.getAccountList().remove(currentAccount);
				else
				accountList.getAccountList().remove(currentAccount);
			}
			
			if(loginType == _LOGIN_TYPE_SINA)
			{
				currentAccount = new SinaAccount();
				((SinaAccount)currentAccount).setAccessToken(_accessToken);
				((SinaAccount)currentAccount).setUid(_uid);
				((SinaAccount)currentAccount).setRefreshToken(_refreshToken);
				((SinaAccount)currentAccount).setExpiresIn(_expiresIn);
				// Only special Sina entries carry the user id and security key, because the
				// special list is persisted apart from the main security key.
				if(isFromSpecial)
				{
					((SinaAccount)currentAccount).setUserID(userId);
					((SinaAccount)currentAccount).setSecurityID(_securityKey);
				}
			}
			else
			{
				currentAccount = new Account();
				currentAccount.setAccount(_account);
				currentAccount.setPassword(_password);
			}
			currentAccount.setName(_displayName);
			currentAccount.setEncrypt(isEncrypt);
			currentAccount.setType(loginType);
			currentAccount.setSynchronizedToSina(synchronizedToSina);
			currentAccount.setIscontactupload(isUploadedContact);
			if(isFromSpecial)
				mSpecialAccountList.getAccountList().add(0, currentAccount);
			else
			accountList.getAccountList().add(0, currentAccount);
			if(isFromSpecial)
			{
					try {
						SharedDatabase.getInstance().setFromSpecialAccount(mSpecialAccountList);
					}catch(Exception e){
						e.printStackTrace();
					}
			}
			else
			saveLoginDataInDatabase();
		}else{
			SharedDatabase.getInstance().setLoginValues("", 0, 0);
			SharedDatabase.getInstance().setSecurityKey("");
		}
	}

	public void updateSinaToken(String uid,String expires_in,String refresh_token, String access_token)
	{
		// The uid, access token and expiry must be non-empty; the refresh token may be empty. Only
		// the first type 1 entry with a matching uid is updated. If there is none, nothing is
		// stored.
		if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(access_token)||TextUtils.isEmpty(expires_in))
			return;
		Account currentAccount = null;
		boolean _bNewAccount = true;
		Iterator<Account> iter = accountList.getAccountList().iterator();
		while ( iter.hasNext() ) {
			Account account = iter.next();
			if(account.getType() == 1){
			String uid_old= ((SinaAccount)account).getUid();
			if(uid_old != null && uid_old.equals(uid) )
				{
					_bNewAccount = false;
					currentAccount = account;
					break;
				}
			}
		}
		if(!_bNewAccount){
			((SinaAccount)currentAccount).setAccessToken(access_token);
			((SinaAccount)currentAccount).setUid(uid);
			((SinaAccount)currentAccount).setRefreshToken(refresh_token);
			((SinaAccount)currentAccount).setExpiresIn(expires_in);
			saveLoginDataInDatabase();
		}
		
	}
	/**
	 * 存储帐号列表和securitykey
	 */
	public void saveLoginDataInDatabase(){
		
			// Writes the whole list and the current key. A NullPointerException, for example from
			// accountList after cancel, is caught and printed.
			try{
			    String accountStr = accountList.toJSONObject().toString();
				SharedDatabase.getInstance().setLoginValues(accountStr, 0, 1);
				SharedDatabase.getInstance().setSecurityKey(_securityKey);
			}catch (NullPointerException e) {
				e.printStackTrace();
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		
	}
	
	/**
	 * 请用到securitykey的地方用如下方法赋值一下
	 * @param key
	 */
	public void setSecurityKey(String key) {
		// This writes through to SharedDatabase, so the key survives a restart.
		this._securityKey = key;
		SharedDatabase.getInstance().setSecurityKey(_securityKey);
		
	}
	public void setUserId(long id){
		userId = id;
		SharedDatabase.getInstance().setUserID(id);
	}
	public boolean isSupportOpengl20(){
		return isSupportOpengl20;
	}
	public String getSecurityKey() {
		return _securityKey;
	}
	public boolean hasUserID(){
		return userId > 0;
	}
	public String getUserID(){
		return String.valueOf(userId);
	}
	public String getDisplayName() {
		return _displayName;
	}
	public void setDisplayName(String name){
		this._displayName = name;
		// "login_person_name" is the key the constructor reads back and releasedUserInfo removes.
		_database.setDB("login_person_name", name);
	}
	public String getThumbnailUrl() {
		return _thumbnailUrl;
	}
	public void setThumbnailUrl(String url){
		this._thumbnailUrl = url;
		_database.setDB("login_person_url", url);
	}
	public String getStatus() {
		return _status;
	}
    public boolean isVip(){
    	return is_vip;
    }

	/**
	 * Returns true at most once per login response. For example, with a value of 2 the first call
	 * returns true and resets it to 0, and the next call returns false.
	 */
	public boolean isDisplayNameChanged() {
		boolean result = false;
		if(_changed_display_name > 0){
			_changed_display_name = 0;
			result = true;
		}
		return result;
	}
	
	public AccountList getAccountList(){
		return accountList;
	}
	
	public void setLoginValues(String email, String pass, boolean autologin,boolean isEncrypt)
	{
		setLoginValues(email, pass, autologin,isEncrypt,synchronizedToSina);
	}
	
	/**
	 * Stores the token fields, then blanks the account and password, clears isEncrypt and keeps
	 * the current synchronizedToSina.
	 */
	public void setLoginValues(String uid,String expires_in,String refresh_token,String access_token, boolean autologin)
	{
		_uid = uid;
		_accessToken = access_token;
		_expiresIn=expires_in;
		_refreshToken= refresh_token;
	
		setLoginValues("", "", autologin,false,synchronizedToSina);
	}
	
	/**
	 * The autologin flag becomes 1 or 0, which is the value isAutoLogin tests.
	 */
	public void setLoginValues(String email, String pass, boolean autologin,boolean isEncrypt, int synToSina) {
		this.synchronizedToSina = synToSina;
		_account = email;
		_password = pass;
		this.isEncrypt = isEncrypt;
		if(autologin)
			_autologin = 1;
		else
			_autologin = 0;
	}
	
	/**
	 * Removes the three profile keys the constructor loads. The security key, user id and account
	 * list are left alone.
	 */
	public void releasedUserInfo(){
		SharedDatabase.getInstance().removeDB("login_person_name");
		SharedDatabase.getInstance().removeDB("login_person_url");
		SharedDatabase.getInstance().removeDB("login_person_status");
		_thumbnailUrl = "";
		_displayName = "";
		_status = "";
	}
	
	/**
	 * Changes only the password, its flag and autologin; the account name stays as it is.
	 */
	public void setLoginValues(String pass, boolean autologin, boolean isEncrypt) {
		this._password = pass;
		this.isEncrypt = isEncrypt;
		if(autologin)
			_autologin = 1;
		else
			_autologin = 0;
	}
	
	
	/**
	 * Returns true when any part of a usable session is missing: no positive id, an empty key, or
	 * an absent or empty account list.
	 */
	public boolean isNeedAutoLogin(){
		return userId <= 0 || TextUtils.isEmpty(_securityKey) || accountList == null || accountList.getAccountList().size() == 0 ;
	}
	/**
	 * For Sina logins the stored flag starts as true and is set to false on the first read. Only
	 * that first call returns true.
	 */
	public boolean isWeiBoFirstLogin() {
		boolean result = true;
		if(loginType == LoginModel._LOGIN_TYPE_SINA)
		{
			boolean bFirst = SharedDatabase.getInstance().getDBBooleanDefValueTrue("isWeiBoFirstLogin");
			if(bFirst)
			{
				SharedDatabase.getInstance().setDB("isWeiBoFirstLogin", false);
				return result;
			}
		}
		return false;
	}
	
	/**
	 * Sends the current id, account, password and type string. A successful reply goes to
	 * dealLoginData as a background login, so success always ends in LOGINSUCCESS. Failures are
	 * reported whether or not the call is in the background.
	 */
	public void thirdupdate(final boolean act){
		MainModel.getInstance().getZalraNoJsonClient().thirdupdate(
				getUserID(),
				_account,
				_password,
				getLoginTypeStr(),
				act,
				null,
				null,
				new JSONRPCResponseHandler(){
					public void handleResponse(final JSONObject response, final Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if(jdata==null){
							notifyListeners(JsonRpcState.FAILED);
							return;
							}
						dealLoginData(jdata, true,false,null);
					}
					@Override
					public void handleError(int errorCode) {
						notifyListeners(JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}
	
	public void v2_device_active(){
		// The stored flag is set only after a successful reply, so a failed or unanswered request
		// is retried on the next call. Errors are ignored without notifying anyone.
		boolean flag = _database.getDBBooleanDefValueFalse("device_identity");
		if(flag){
			return;
		}
		String id = DeviceUuidFactory.id();
		if(TextUtils.isEmpty(id)){
			return;
		}
		MainModel.getInstance().getZalraNoJsonClient().v2_device_active(id,getSecurityKey(),new JSONRPCResponseHandler(){
					public void handleResponse(final JSONObject response, final Object data) {
						 parseJsonRpc(response);
						 if(_responseType == ResponseType.SUCCESS){
							 _database.setDB("device_identity", true);
						 }
						 
					}
					@Override
					public void handleError(int errorCode) {
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}
	public boolean hasShowGuidePage(){
		// True only when a user id is known and SnsBindModel reports a binding.
		return (hasUserID() && SnsBindModel.getInstance().hasBind());
	}
	/**
	 * 发送升级提醒的微博
	 */
	public void sendUpgradeWeibo(){
		// The uid comes from the stored "login_person_uid" rather than the userId field. Any reply
		// counts as SUCCESS without being parsed.
		long uid = _database.getDBLong("login_person_uid");
		MainModel.getInstance().getZalraNoJsonClient().people_sendupgradeweibo(String.valueOf(uid), new IJSONRPCResponseHandler(){

			@Override
			public void onJsonResponse(String rid, JSONObject response,Object data) {
				notifyListeners(JsonRpcState.SUCCESS);
			}

			@Override
			public void onError(String rid, int errorCode) {
				notifyListeners(JsonRpcState.ERROR);
			}
    		
    	});
		TaskQueue.getSharedQueue().add(this);
	}
	
}
