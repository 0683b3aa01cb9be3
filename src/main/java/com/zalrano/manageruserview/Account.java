/*
 * Holds one saved login account and converts it to and from a JSON object whose keys are the
 * public constants below. The password lives in two fields. setPassword and parser move the value
 * into passwordEncrypt and blank the plain field, and getPassword picks a field by the isEncrypt
 * flag. parser fills the fields from a JSON string. When the stored flag is false, it passes the
 * plain value through DESUtil.des3EncodeECB and flags the account as encrypted. toJSONObject
 * writes every field back, so an object can round-trip through the two.
 */
package com.zalrano.manageruserview;

import com.zalrano.util.DESUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *账户信息
 */
public class Account {
	private static final String TAG = Account.class.getSimpleName();
	public static final String USER_TYPE = "tp";
	public static final String USER_ACCOUNT = "acc";
	public static final String USER_PASSWORD ="pwd";
	
	public static final String USER_PASSWORD_ENCRYPT ="pwdencrypt";
	public static final String USER_IS_PASS_ENCRYPT ="isencrypt";
	public static final String USER_SYNCHRONIZED ="synchronized";
	
	public static final String USER_NAME = "name";
	public static final String USER_CONTACT_UPLOADED ="iscontactupload";
	private String name;
	private String account;
	private String password;
	private String passwordEncrypt;
	private boolean isEncrypt = false;
	private int type = 0;
	private boolean iscontactupload;
	private int synchronizedToSina = -1;
	
	/**
	 * Matches on both the account string and the type, and a null argument gives false. This
	 * overload does not override Object.equals, so collections never call it.
	 */
	public boolean equals(String account,int type){
		return(null != account && this.type == type
				&& account.equals(this.account));
	}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * Returns passwordEncrypt when isEncrypt is set, else password. setPassword leaves the plain
	 * field empty, so an account given a password while isEncrypt is false returns an empty string
	 * here.
	 */
	public String getPassword() {
		return isEncrypt ? passwordEncrypt : password;
	}

	public void setPassword(String password) {
		// Null is ignored and leaves both fields unchanged. A non-null value is stored in
		// passwordEncrypt exactly as given; nothing is encoded here.
		if(null !=password){
			this.passwordEncrypt = password;
			this.password = "";
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public boolean isIscontactupload() {
		return iscontactupload;
	}
	public void setIscontactupload(boolean iscontactupload) {
		this.iscontactupload = iscontactupload;
	}
	public JSONObject toJSONObject() throws JSONException, NullPointerException{
		
		JSONObject data = new JSONObject();
		data.put(Account.USER_NAME, getName());
		data.put(Account.USER_ACCOUNT, getAccount());
		// Writes the plain field under the "pwd" key; after setPassword or the unencrypted branch
		// of parser it holds an empty string.
		data.put(Account.USER_PASSWORD, password);
		data.put(Account.USER_TYPE, getType());
		data.put(USER_CONTACT_UPLOADED, isIscontactupload());
		data.put(USER_PASSWORD_ENCRYPT, passwordEncrypt);
		data.put(USER_IS_PASS_ENCRYPT, isEncrypt);
		data.put(USER_SYNCHRONIZED, synchronizedToSina);
		return data;
		
	}
	
	/**
	 * Returns null for null or malformed input, otherwise the parsed object, so subclasses can
	 * read their extra keys from the same object. Missing keys take the opt defaults: an empty
	 * string, 0 or false.
	 */
	public JSONObject parser(String jsonStr){
		if(null == jsonStr ){
			return null;
		}
		
		JSONObject data = null;
		try {
			data = new JSONObject(jsonStr);
		} catch (JSONException e) {
			//不能初始化data 
		}
		if(null == data){
			return null;
		}
		setName(data.optString(Account.USER_NAME));
		setAccount(data.optString(Account.USER_ACCOUNT));
		setType(data.optInt(Account.USER_TYPE));
		setIscontactupload(data.optBoolean(USER_CONTACT_UPLOADED));
		setEncrypt(data.optBoolean(USER_IS_PASS_ENCRYPT));
		// A missing key gives 0 here, not the field's initial -1.
		setSynchronizedToSina(data.optInt(USER_SYNCHRONIZED));
		// With the flag true, the stored value is taken as already encoded. With it false, the
		// plain "pwd" value is encoded and the flag turns true, so a later toJSONObject saves the
		// encoded form next to an empty plain field.
		if(isEncrypt){
			passwordEncrypt = data.optString(USER_PASSWORD_ENCRYPT);
		}else{
			password = "";
			try {
				passwordEncrypt = DESUtil.des3EncodeECB(data.optString(USER_PASSWORD));
				isEncrypt = true;
			} catch (Exception e) {
				isEncrypt = false;
				e.printStackTrace();
			}
		}
		
		return data;
	}
	public boolean isEncrypt() {
		return isEncrypt;
	}
	public void setEncrypt(boolean isEncrypt) {
		this.isEncrypt = isEncrypt;
	}
	public int getSynchronizedToSina() {
		return synchronizedToSina;
	}
	public void setSynchronizedToSina(int synchronizedToSina) {
		this.synchronizedToSina = synchronizedToSina;
	}
	/**
	 * Debug string of every field, including both password fields.
	 */
	public String printValue() {
		StringBuilder sb = new StringBuilder("{ ");
		sb.append("name:").append(name).append(",");
		sb.append("account:").append(account).append(",");
		sb.append("password:").append(password).append(",");
		sb.append("passwordEncrypt:").append(passwordEncrypt).append(",");
		sb.append("isEncrypt:").append(isEncrypt).append(",");
		sb.append("type:").append(type).append(",");
		sb.append("iscontactupload:").append(iscontactupload).append(",");
		sb.append("synchronizedToSina:").append(synchronizedToSina).append("}");
		return sb.toString();
	}
}
