/*
 * Account subtype that adds token data (access token, uid, expiry, refresh token, remind value)
 * plus user_id and security_id. toJSONObject and parser call the base versions first and then
 * write or read these extra keys on the same JSON object, so one record carries the base fields
 * and the token fields. AccountList.parser creates this type for records of type 1, and
 * EditorAccountActivity casts to it to read the tokens for login.
 */
package com.zalrano.manageruserview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *新浪账户信息
 */
public class SinaAccount extends Account {
	private String sAccessToken;
	private String sUid;
	private String sExpiresIn;
	private String sRefreshToken;
	private String sRemindIn;
	
	private static final String ACCESS_TOKEN = "accesstoken";
	private static final String EXPRIES_IN="expiresin";
	/**
	 * Saved records store the refresh token under "freshtoken", so changing this key would stop
	 * existing records from restoring it.
	 */
	private static final String REFRESH_TOKEN = "freshtoken";
	private static final String REMIND_IN = "remindin";
	private static final String UID = "uid";

	private static final String ACCOUNT_USER_ID = "user_id";
	private static final String ACCOUNT_SECURITY_ID = "security_id";
	private long user_id;
	private String security_id;
	public long getUserID() {
		return user_id;
	}
	public String getSecurityID() {
		return security_id;
	}
	public void setUserID(long userid) {
		user_id = userid;
	}
	public void setSecurityID(String securityid) {
		security_id = securityid;
	}
	public void setAccessToken(String accessToken){
		sAccessToken = accessToken;
	}
	public String getAccessToken(){
		return sAccessToken;
	}
	
	public void setUid(String uid){
		sUid = uid;
	}
	public String getUid(){
		return sUid;
	}
	
	public void setExpiresIn(String expiresIn){
		sExpiresIn = expiresIn;
	}
	public String getExpiresIn(){
		return sExpiresIn;
	}
	
	public void setRemindIn(String remindIn){
		sRemindIn = remindIn;
	}
	public String getRemindIn(){
		return sRemindIn;
	}
	
	public void setRefreshToken(String refreshToken){
		sRefreshToken = refreshToken;
	}
	public String getRefreshToken(){
		return sRefreshToken;
	}
	
	
	/**
	 * Builds on the base object, so key names here must not collide with Account's constants.
	 * user_id is always written, as 0 when it was never set.
	 */
	@Override
	public JSONObject toJSONObject() throws JSONException, NullPointerException{
		JSONObject data = super.toJSONObject();
		data.put(ACCESS_TOKEN, getAccessToken());
		data.put(EXPRIES_IN, getExpiresIn());
		data.put(REFRESH_TOKEN, getRefreshToken());
		data.put(REMIND_IN, getRemindIn());
		data.put(UID, getUid());
		data.put(ACCOUNT_USER_ID, user_id);
		data.put(ACCOUNT_SECURITY_ID, security_id);
		return data;
		
	}
	@Override
	public JSONObject parser(String jsonStr) {
		JSONObject data = super.parser(jsonStr);
		if(null == data){
			return null;
		}
		setAccessToken(data.optString(SinaAccount.ACCESS_TOKEN));
		setExpiresIn(data.optString(SinaAccount.EXPRIES_IN));
		setRefreshToken(data.optString(SinaAccount.REFRESH_TOKEN));
		setRemindIn(data.optString(SinaAccount.REMIND_IN));
		setUid(data.optString(SinaAccount.UID));	
		
		setUserID(data.optLong(SinaAccount.ACCOUNT_USER_ID));	
		setSecurityID(data.optString(SinaAccount.ACCOUNT_SECURITY_ID));
		return data;
	}
	@Override
	public String printValue() {
		StringBuilder sb = new StringBuilder(super.printValue());
		sb.append("{ ");
		sb.append("sAccessToken:").append(sAccessToken).append(",");
		sb.append("sUid:").append(sUid).append(",");
		sb.append("sExpiresIn:").append(sExpiresIn).append(",");
		sb.append("sRefreshToken:").append(sRefreshToken).append(",");
		sb.append("sRemindIn:").append(sRemindIn).append(",");
		sb.append("}");
		return sb.toString();
	}
}
