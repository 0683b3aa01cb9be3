/*
 * Holds a user's profile and privacy settings read from a JSON object and translates the
 * permission strings to and from integer codes for callers. Building from JSON also lowercases
 * three string fields, which the getters then compare against, and pushes a message-filter flag
 * into the SharedDatabase singleton as a side effect. deepCopy gives an independent copy through
 * serialization.
 */
package com.zalrano.library;

import android.text.TextUtils;

import com.zalrano.data.SharedDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class Setting implements Serializable,Cloneable {

    private static final long serialVersionUID = -2194780450690561969L;
    
    private static final Logger logger = Logger.getLogger(Setting.class);
    
    public String country;
    public String province;
    public String city;
    public String name;
    public String birthday;
    public String relationship;
    public String gender;
    public String phone_number;
    public String about_me;
    public String searchable;
    public String permissions;
    public String locpermissions;
    public boolean isShareGood;
    
    public boolean isShareThirdComment;
    public String tudingVerifyInfo;
    public String qqVerifyInfo;
    public String sinaVerifyInfo;
    public String uid;
    public String loginType;
    public String loginName;
    public boolean isChangedBirthday;
    public boolean bIsGenderChanged;
    public String constellation;
    public boolean isReceiveCommentNotice;
    /**
     * A bare instance leaves all strings null; getState then throws NullPointerException until
     * relationship is set.
     */
    public Setting(){
    	isChangedBirthday = true;
    	bIsGenderChanged = false;
    }
    
    /**
     * jdata must not be null: the debug log line dereferences it first.
     */
    public Setting(JSONObject jdata){
    	isChangedBirthday = true;
    	bIsGenderChanged = false;
        logger.debug("" + jdata.toString());
        country = jdata.optString("country");
        province = jdata.optString("province");
        city = jdata.optString("city");
        name = jdata.optString("name");
        birthday = jdata.optString("birthday");
        relationship = jdata.optString("relationship");
        gender = jdata.optString("gender");
        phone_number = jdata.optString("phone_number");
        about_me = jdata.optString("about_me");
        searchable = jdata.optString("searchable");
        permissions = jdata.optString("permissions");
        locpermissions = jdata.optString("locpermissions");
        // Lowercasing with the default locale lets canSearch, getPer and getLocPer compare against
        // lowercase literals, so "TRUE" or "Friends" from the server still match.
        if (null != searchable) {
			searchable = searchable.toLowerCase( Locale.getDefault() );
		}
		if (null != permissions) {
			permissions = permissions.toLowerCase( Locale.getDefault() );
		}
		if (null != locpermissions) {
			locpermissions = locpermissions.toLowerCase( Locale.getDefault() );
		}
		// Missing keys default to true for both sharing flags.
		isShareGood =  jdata.optBoolean("is_sharegood", true);
		
		isShareThirdComment =  jdata.optBoolean("is_commonsns", true);
		tudingVerifyInfo = jdata.optString("tuding_verifyinfo");
		qqVerifyInfo = jdata.optString("qq_verifyinfo");
		sinaVerifyInfo = jdata.optString("sina_verifyinfo");
		uid = jdata.optString("user_id");
		loginType = jdata.optString("login_type");
		loginName = jdata.optString("login_name");
		isChangedBirthday = jdata.optBoolean("is_changed_birthday", true);
		// An empty birthday forces isChangedBirthday to true whatever the server sent.
		if(TextUtils.isEmpty(birthday)){
			isChangedBirthday = true;
		}
		constellation = jdata.optString("constellation");
		// Inverted: is_sendmsg_limited true calls setMSGFilter(false); false or missing calls
		// setMSGFilter(true), and this shared write happens on every JSON construction.
		final boolean is_sendmsg_limited = jdata.optBoolean("is_sendmsg_limited");
        if (is_sendmsg_limited) {
            SharedDatabase.getInstance().setMSGFilter(false);
        } else {
            SharedDatabase.getInstance().setMSGFilter(true);
        }
        bIsGenderChanged = jdata.optBoolean("is_changed_gender", false);
        
        isReceiveCommentNotice = jdata.optBoolean("receive_comment_notice", true);
    }
    
    /**
     * Only the exact string true passes; null, empty or false give false.
     */
    public boolean canSearch(){
        return (null != searchable) && (searchable.compareTo("true") == 0);
    }
    
    public void cansearch( boolean can){
		if (can) {
			searchable = "true";
		} else {
			searchable = "false";
		}
	}
    
    /**
     * friends maps to 1, private to 2, and anything else, including public, empty or null, to 0.
     */
    public int getPer(){
        int rlt = 0;
        if (null != permissions) {
            if (permissions.compareTo("friends") == 0) {
                rlt = 1;
            } else if (permissions.compareTo("private") == 0) {
                rlt = 2;
            }
        }
        
        return rlt;
    }
    
    /**
     * Inverse of getPer for 0 and 1; every other value, such as 2 or -1, becomes private, so
     * setPer(5) followed by getPer() returns 2.
     */
    public void setPer(int per){
        if (per == 0) {
            permissions = "public";
        } else if (per == 1) {
            permissions = "friends";
        } else {
            permissions = "private";
        }
    }
    
    public int getLocPer(){
        int rlt = 0;
        if (null != locpermissions) {
            if (locpermissions.compareTo("friends") == 0) {
                rlt = 1;
            } else if (locpermissions.compareTo("private") == 0) {
                rlt = 2;
            }
        }
        
        return rlt;
    }
    
    public void setLocPer(int per){
        if (per == 0) {
            locpermissions = "public";
        } else if (per == 1) {
            locpermissions = "friends";
        } else {
            locpermissions = "private";
        }
    }
    
    /**
     * Case-sensitive: null or exactly MALE gives true; the empty string optString returns for a
     * missing gender gives false, and the constructor does not lowercase gender.
     */
    public boolean isMale(){
        return ((gender == null) || (gender.compareTo("MALE") == 0));
    }
    
    /**
     * Case-sensitive: TAKEN gives 1, SINGLE 2, OPEN 3, anything else 0; relationship must be
     * non-null.
     */
    public int getState(){
        int rlt = 0;
        if (relationship.compareTo("TAKEN") == 0) {
            rlt = 1;
        } else if (relationship.compareTo("SINGLE") == 0) {
            rlt = 2;
        } else if (relationship.compareTo("OPEN") == 0) {
            rlt = 3;
        }
        return rlt;
    }
    
    @Override
    public Setting clone() {
        Setting o = null;
        try {
            o = (Setting) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
    
    /**
     * 深复制
     * 
     * @return Object
     * @throws Exception
     */
    public Object deepCopy() throws Exception {
        // Round-trips through serialization into memory; the static logger is not part of the
        // stream, and the caller must cast the returned Object.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(this);// 将当前对象以流的形式输出

        ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
        ObjectInputStream ois = new ObjectInputStream(bis);
        return ois.readObject();
    }
}
