/*
 * Builds JSON-RPC calls for a remote service and hands them to the inherited JSONRPCClient. Each
 * public method follows the same path: create a JSONRPCRequest (or a JSONRPCUploadRequest when
 * files are attached) naming a remote method, attach named parameters, pass the finished request
 * to addRequest, and return getRequestId(). Replies go to the IJSONRPCResponseHandler or
 * JSONRPCResponseHandler the caller supplies, so callers match results by the returned id or by
 * the handler they passed. Most methods pass the session string sid to the constructor. Many
 * methods reshape their arguments before sending: booleans become fixed strings, lists become
 * JSONArrays, and empty values become defaults. The v2 feed methods split a combined sinceId into
 * since_id and update_time.
 */
package com.zalrano.jsonrpc.client;

import android.os.Bundle;
import android.text.TextUtils;

import com.zalrano.data.SharedDatabase;
import com.zalrano.library.MessageType;
import com.zalrano.library.Setting;
import com.zalrano.library.exif.Exif;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.util.Logger;
import com.zalrano.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Declares no fields, so every method depends only on its arguments, a few static singletons and
 * whatever the JSONRPCClient base holds.
 */
public final class ZALRANOJsonClient extends JSONRPCClient {

    /**
     * Passes url, upload_url and log to JSONRPCClient unchanged; this subclass does no setup of
     * its own.
     */
    public ZALRANOJsonClient(final String url, String upload_url, final ILog log) {
        super(url, upload_url, log);
    }

    /**
     * Builds security_login from username, password, is_need_get and encrypt. client_preferences
     * is not written into the request; data goes to the constructor and stays with the request.
     */
    public String login(String username, String password, JSONArray is_need_get,
            Map<String, String> client_preferences, Object data, String isEncrypt, final IJSONRPCResponseHandler handler) {
        // With the five-argument constructor the sid slot is null here, because a login call runs
        // before any session exists. The fourth slot holds the caller's data object.
        final JSONRPCRequest request = new JSONRPCRequest("security_login", null, null, data, handler);
        request.addParameter("username", username);
        request.addParameter("password", password);
        // The avatar size is always the string "48" here; other calls ask for 64, 128 or 640.
        request.addParameter("picsize", "48");
        request.addParameter("is_need_get", is_need_get);
        request.addParameter("encrypt", isEncrypt);
        // Every parameter is attached before addRequest, so the request is complete when the base
        // class receives it.
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Same shape as login but calls security_authlogin, adds ntype and omits picsize. It also
     * passes no sid.
     */
    public String authlogin(String username, String password, String ntype, JSONArray is_need_get,
            Map<String, String> client_preferences, Object data, String isEncrypt, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("security_authlogin", null, null, data, handler);
        request.addParameter("username", username);
        request.addParameter("password", password);
        request.addParameter("ntype", ntype);

        request.addParameter("is_need_get", is_need_get);

        request.addParameter("encrypt", isEncrypt);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Sends only user_id under the remote method people_sendupgradeweibo; the five-argument
     * constructor gets no sid and no data.
     */
    public String people_sendupgradeweibo(String uid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("people_sendupgradeweibo", null, null, null, handler);
        request.addParameter("user_id", uid);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Calls security_thirdlogin. It adds follow_tuding only for one ntype and a positive
     * synchronizedToSina, then the shared login fields.
     */
    public String thirdlogin(String username, String password, String ntype, JSONArray is_need_get,
            Map<String, String> client_preferences, Object data, String isEncrypt, int synchronizedToSina, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("security_thirdlogin", null, null, data, handler);
        // The test ignores case. ntype "SINA2" with synchronizedToSina 1 adds follow_tuding=1,
        // while ntype "sina2" with 0, or any other ntype, sends no follow_tuding at all.
        if("sina2".equalsIgnoreCase(ntype) && synchronizedToSina > 0) {
            request.addParameter("follow_tuding", synchronizedToSina);
        }
        request.addParameter("username", username);
        request.addParameter("password", password);
        request.addParameter("encrypt", isEncrypt);
        request.addParameter("ntype", ntype);

        request.addParameter("is_need_get", is_need_get);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Sends security_thirdupdate with the account fields. act is a boolean turned into the text
     * "true" or "false".
     */
    public String thirdupdate(String uid, String username, String password, String ntype,boolean act, Map<String, String> client_preferences, Object data, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("security_thirdupdate", null, null, data, handler);

        request.addParameter("uid", uid);
        request.addParameter("username", username);
        request.addParameter("password", password);
        request.addParameter("ntype", ntype);
        request.addParameter("act", String.valueOf(act));

        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Sends security_smsgate with no parameters and no sid; smsGate below builds the same request.
     */
    public String ailingdi_security_getsmsnumber(final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("security_smsgate", null, null, null, handler);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Calls security_getautoreginfo with only the ssid parameter and no session.
     */
    public String ailingdi_security_getautoreginfo(String ssid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("security_getautoreginfo", null, null, null, handler);
        request.addParameter("ssid", ssid);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * sid comes before the cell identifiers in the constructor. The four cell fields are sent as
     * given; tuding_search_estimate builds the same request.
     */
    public String location_estimate(String mcc, String mnc, String lac, String cellid, String sid, final IJSONRPCResponseHandler handler){
        final JSONRPCRequest request = new JSONRPCRequest("location_estimate", sid, null, null, handler);
        request.addParameter("mcc", mcc);
        request.addParameter("mnc", mnc);
        request.addParameter("lac", lac);
        request.addParameter("cellid", cellid);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * canwhitereg takes no parameters, so the handler is the only input besides the remote method
     * name.
     */
    public String canWhiteReg(final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("canwhitereg",null,null,null,handler);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Asks security_terms with nothing but the method name; no session and no data are attached.
     */
    public String ailingdi_security_terms(final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("security_terms", null, null, null, handler);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Builds security_register in one of three forms. A non-empty email wins over a phone; if both
     * are missing or empty the request falls back to regtype whitereg.
     */
    public String registerNewUser(String dispname, String email, String pwd, String phone, String authcode, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("security_register",null,null,null,handler);
        // Email form: the display name, email, password and authcode go out with regtype "email"
        // and the UUID read from the MainModel singleton.
        if (email != null && email.length() > 0) {
            request.addParameter("dispname", dispname);
            request.addParameter("email", email);
            request.addParameter("pwd", pwd);
            request.addParameter("authcode", authcode);
            request.addParameter("regtype", "email");
            request.addParameter("uuid", MainModel.getInstance().getUUID());
        }else if (phone != null && phone.length() > 0) {
            request.addParameter("dispname", dispname);
            request.addParameter("phone", phone); //手机号码
            request.addParameter("authcode", authcode);//验证码
            request.addParameter("regtype", "oneclickreg");//一键注册
            request.addParameter("uuid", MainModel.getInstance().getUUID());
            //定制版本时统计来源
            if("OGC-MA-CHECKIN".compareTo("OGC-MA-CHECKIN-RESTAURANT-CHANNELY") == 0){
                request.addParameter("cf", "xns");
            }else{
                request.addParameter("cf", "elingdi");//引荐来源
            }

        }else{
            // Neither email nor phone is usable here, so only an empty dispname and regtype
            // "whitereg" are sent, with no uuid and no credentials.
            request.addParameter("dispname", "");
            request.addParameter("regtype", "whitereg");
        }
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Identical request to ailingdi_security_getsmsnumber: security_smsgate with no parameters.
     */
    public String smsGate(final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("security_smsgate", null, null, null, handler);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Calls email_remind with one email parameter and no session string.
     */
    public String emailRemind(String email, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("email_remind", null, null, null, handler);
        request.addParameter("email", email);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * The long uid is turned into a decimal string for userid. is_follow is always the text
     * "true", so this call can only request a follow.
     */
    public String people_followtuding(long uid, String type, String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("people_followtuding", sid, null, null, handler);
        request.addParameter("userid", String.valueOf(uid));
        request.addParameter("type", type);
        request.addParameter("is_follow", "true");

        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Joins the list into one comma-separated emails value and sends email_invite. An empty list
     * returns null without building anything, and a null list throws on size().
     */
    public String sendInvite(List<String> email, String sid, final IJSONRPCResponseHandler handler) {
        String requestId = null;

        // Guarding size() != 0 avoids email.get(0) failing on an empty list. It also means a
        // caller must treat a null return as "nothing sent".
        if (email.size() != 0) {

            final JSONRPCRequest request = new JSONRPCRequest("email_invite", sid, null, null, handler);
            String emails = email.get(0);
            for (int i = 1; i < email.size(); i++) {
                emails += "," + email.get(i);
            }
            request.addParameter("emails", emails);
            addRequest(request);
            requestId = request.getRequestId();
        }
        // Holds the request id when something was queued and stays null otherwise.
        return requestId;
    }

    /**
     * Sends security_password with uid and the new password as plain parameters inside the session
     * given by sid.
     */
    public String ailingdi_security_password(String uid, String sid, String pwd, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("security_password", sid, null, null, handler);
        request.addParameter("uid", uid);
        request.addParameter("password", pwd);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Turns a boolean and two int codes into the upper-case words the remote method expects.
     */
    public String security_allpermissions(String uid, boolean searchable, int permissions, int locpermissions, String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("security_allpermissions", sid, null, null, handler);
        request.addParameter("id", uid);
        // The searchable flag goes out as the upper-case text "TRUE" or "FALSE", not as a JSON
        // boolean.
        if (searchable) {
            request.addParameter("searchable", "TRUE");
        } else {
            request.addParameter("searchable", "FALSE");
        }
        // 0 maps to PUBLIC and 1 to FRIENDS. Every other value, such as 2 or -1, falls through to
        // PRIVATE, so out-of-range codes are the most restrictive.
        if (permissions == 0) {
            request.addParameter("permissions", "PUBLIC");
        }else if (permissions == 1) {
            request.addParameter("permissions", "FRIENDS");
        }else {
            request.addParameter("permissions", "PRIVATE");
        }
        // locpermissions uses the same mapping as permissions: 0 gives PUBLIC, 1 gives FRIENDS,
        // anything else gives PRIVATE.
        if (locpermissions == 0) {
            request.addParameter("locpermissions", "PUBLIC");
        }else if (locpermissions == 1) {
            request.addParameter("locpermissions", "FRIENDS");
        }else {
            request.addParameter("locpermissions", "PRIVATE");
        }

        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Fetches the settings for one uid through security_getsetting inside the given session.
     */
    public String ailingdi_security_getsetting(String uid, String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("security_getsetting", sid, null, null, handler);
        request.addParameter("uid", uid);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Copies a Setting into security_setting. Each of the seven profile fields is added only when
     * non-null and non-empty, so blank fields are left out rather than sent empty.
     */
    public String ailingdi_security_setting(String uid, String sid, final Setting setting, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("security_setting", sid, null, null, handler);
        request.addParameter("uid", uid);//用户ID
        //		1) country
        if (setting.country != null && setting.country.length() > 0) {
            request.addParameter("country", setting.country);
        }
        //		2) province
        if (setting.province != null && setting.province.length() > 0) {
            request.addParameter("province", setting.province);
        }
        //		3) city
        if (setting.city != null && setting.city.length() > 0) {
            request.addParameter("city", setting.city);
        }
        //		4) displayname, 昵称
        if (setting.name != null && setting.name.length() > 0) {
            request.addParameter("displayname", setting.name);
        }
        //		5) gender, 性别
        if (setting.gender != null && setting.gender.length() > 0) {
            request.addParameter("gender", setting.gender);
        }
        //		6) birthday, 生日
        if (setting.birthday != null && setting.birthday.length() > 0) {
            request.addParameter("birthday", setting.birthday);
        }
        //		7) relationship
        if (setting.relationship != null && setting.relationship.length() > 0) {
            request.addParameter("relationship", setting.relationship);
        }
        //		8) phone_number
        request.addParameter("phone_number", setting.phone_number);
        //		9) about_me，个人简介
        request.addParameter("about_me", setting.about_me);

        // phone_number and about_me, just above, are added without the emptiness check, so null or
        // empty values for those two still go out.
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * uid is already a String, so String.valueOf leaves it unchanged except that null becomes the
     * text "null". mode is sent as its decimal string.
     */
    public String security_mode(String uid, int mode, String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("security_mode", sid, null, null, handler);
        request.addParameter("userid", String.valueOf(uid));
        request.addParameter("view_mode", String.valueOf(mode));

        addRequest(request);
        return request.getRequestId();
    }
    /**
     * 是否屏蔽信息推送的开关
     */
    public String security_push(String uid, String action, int message_0, int message_1, String sid, final IJSONRPCResponseHandler handler) {
        // action fills the constructor's data slot and is also sent as a parameter. String.valueOf
        // turns a null action into the text "null".
        final JSONRPCRequest request = new JSONRPCRequest("security_push", sid, null, action, handler);
        request.addParameter("userid", uid);
        request.addParameter("action", String.valueOf(action));
        request.addParameter("message_0", String.valueOf(message_0));
        request.addParameter("message_1", String.valueOf(message_1));

        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Requests search_getcountry with the session only; no filter parameters are attached.
     */
    public String ailingdi_search_getcountry(String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("search_getcountry", sid, null, null, handler);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Narrows the lookup by country for search_getprovince.
     */
    public String ailingdi_search_getprovince(String country, String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("search_getprovince", sid, null, null, handler);
        request.addParameter("country", country);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Passes both country and province to search_getcity; either may be null as no check is made
     * here.
     */
    public String ailingdi_search_getcity(String country, String province, String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("search_getcity", sid, null, null, handler);
        request.addParameter("country", country);
        request.addParameter("province", province);
        addRequest(request);
        return request.getRequestId();
    }

    //        附近好友
    public String search_nearbyuser(double lat, double lon, int distance, int num, int offset, String uid, String sid, final IJSONRPCResponseHandler handler) {
        // Builds search_nearbyuser with fromgypsii "TRUE" and searchfriend "FALSE" fixed.
        // Coordinates and paging become decimal strings, and distance is sent only when positive.
        final JSONRPCRequest request = new JSONRPCRequest("search_nearbyuser", sid, null, null, handler);
        request.addParameter("fromgypsii", "TRUE");
        request.addParameter("lat", String.valueOf(lat));
        request.addParameter("lon", String.valueOf(lon));
        request.addParameter("searchfriend", "FALSE");
        request.addParameter("num", String.valueOf(num));
        request.addParameter("offset", String.valueOf(offset));
        // A distance of 0 or less leaves the parameter out instead of sending a zero radius.
        if (distance > 0) {
            request.addParameter("distance", String.valueOf(distance));
        }
        request.addParameter("selfid", uid);

        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Same fixed flags as search_nearbyuser, but it sends a searchkey and no distance.
     */
    public String ailingdi_searchuser(String key, double lat, double lon, int num, int offset, String uid, String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("search_searchuser", sid, null, null, handler);
        request.addParameter("searchkey", key);
        request.addParameter("fromgypsii", "TRUE");
        request.addParameter("lat", String.valueOf(lat));
        request.addParameter("lon", String.valueOf(lon));
        request.addParameter("searchfriend", "FALSE");
        request.addParameter("num", String.valueOf(num));
        request.addParameter("offset", String.valueOf(offset));
        request.addParameter("selfid", uid);

        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Sends search_advusersearch with numeric filters as strings. country, province and city go
     * out as given, including null.
     */
    public String ailingdi_search_advusersearch(double lat, double lon, String country, String province, String city, int gender, int age, int num, int offset, String uid, String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("search_advusersearch", sid, null, null, handler);
        request.addParameter("fromgypsii", "TRUE");
        request.addParameter("lat", String.valueOf(lat));
        request.addParameter("lon", String.valueOf(lon));
        request.addParameter("country", country);
        request.addParameter("province", province);
        request.addParameter("city", city);
        // -1 (or any negative) means "no gender filter" and omits the key, while 0 and above are
        // sent as decimal text.
        if (gender > -1) {
            request.addParameter("gender", String.valueOf(gender));
        }
        request.addParameter("age", String.valueOf(age));
        request.addParameter("num", String.valueOf(num));
        request.addParameter("offset", String.valueOf(offset));
        request.addParameter("selfid", uid);
        addRequest(request);
        return request.getRequestId();
    }

    //        附近地点
    public String ailingdi_search_nearbyplace(int offset, String lat, String lon, int num, String uid, String sid, final IJSONRPCResponseHandler handler) {
        // Searches nearby places with a fixed distance of 5 and fromgypsii "TRUE". lat and lon are
        // already strings, so String.valueOf only turns null into "null".
        final JSONRPCRequest request = new JSONRPCRequest("search_nearbyplace", sid, null, null, handler);
        request.addParameter("fromgypsii", "TRUE");
        request.addParameter("lat", String.valueOf(lat));
        request.addParameter("lon", String.valueOf(lon));
        //搜地点的距离限制
        request.addParameter("distance", String.valueOf(5));
        request.addParameter("num", String.valueOf(num));
        request.addParameter("offset", String.valueOf(offset));
        request.addParameter("selfid", uid);

        addRequest(request);
        return request.getRequestId();
    }

    //top搜索
    public String ailingdi_search_advusersearchfirst(String on_line, int offset, String lat, String lon, int num, String uid, String sid, final IJSONRPCResponseHandler handler) {
        // Reuses search_advusersearch with a fixed distance of 1000 and adds the on_line filter.
        // Unlike the int-based overload it sends no country, gender or age.
        final JSONRPCRequest request = new JSONRPCRequest("search_advusersearch", sid, null, null, handler);
        request.addParameter("fromgypsii", "TRUE");
        request.addParameter("lat", String.valueOf(lat));
        request.addParameter("lon", String.valueOf(lon));
        request.addParameter("distance", String.valueOf(1000));
        request.addParameter("num", String.valueOf(num));
        request.addParameter("offset", String.valueOf(offset));
        request.addParameter("selfid", uid);
        request.addParameter("on_line", on_line);

        addRequest(request);
        return request.getRequestId();
    }

    /**
     * String-typed overload of ailingdi_search_advusersearch. gender, age and distance are
     * forwarded as given, with no omission for empty values.
     */
    public String ailingdi_search_advusersearch(String on_line, int offset, double lat, double lon, int num, String age, String distance, String gender, String uid, String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("search_advusersearch", sid, null, null, handler);
        request.addParameter("fromgypsii", "TRUE");
        request.addParameter("lat", String.valueOf(lat));
        request.addParameter("lon", String.valueOf(lon));
        request.addParameter("gender", gender);
        request.addParameter("age", age);
        request.addParameter("distance", distance);
        request.addParameter("num", String.valueOf(num));
        request.addParameter("offset", String.valueOf(offset));
        request.addParameter("selfid", uid);
        request.addParameter("on_line", on_line);

        addRequest(request);
        return request.getRequestId();
    }

    //发现
    public String people_commend(String uid, double lat, double lon, boolean fromgypsii, String sid, final IJSONRPCResponseHandler handler) {
        // Sends people_commend with the caller's id and coordinates. fromgypsii is always written
        // as the literal "TRUE".
        final JSONRPCRequest request = new JSONRPCRequest("people_commend", sid, null, null, handler);
        request.addParameter("selfid", uid);
        request.addParameter("lat", String.valueOf(lat));
        request.addParameter("lon", String.valueOf(lon));
        request.addParameter("fromgypsii", "TRUE");
        addRequest(request);
        return request.getRequestId();
    }

    /*
     * SINA搜索
     */
    public String invite_sina(long uid, int num, int offset, String keyword, String sid, final IJSONRPCResponseHandler handler) {
        // Paged keyword search under invite_sina; the long userid and the paging ints are sent as
        // decimal strings.
        final JSONRPCRequest request = new JSONRPCRequest("invite_sina", sid, null, null, handler);
        request.addParameter("userid", String.valueOf(uid));
        request.addParameter("num", String.valueOf(num));
        request.addParameter("offset", String.valueOf(offset));
        request.addParameter("keywords", keyword);
        addRequest(request);
        return request.getRequestId();
    }

    /*
     * 邀请好友关注
     */
    public String invite_sinainvite(long uid, JSONArray touids, String sid, final IJSONRPCResponseHandler handler) {
        // Sends the target ids as a JSONArray under touids, with type fixed to "fans".
        final JSONRPCRequest request = new JSONRPCRequest("invite_sinainvite", sid, null, null, handler);
        request.addParameter("userid", String.valueOf(uid));
        request.addParameter("touids", touids);
        request.addParameter("type", "fans");
        addRequest(request);
        return request.getRequestId();
    }

    /*
     * 查询新浪微博接口
     */
    public String ailingdi_sina_checkconnect(String uid, String sid, final IJSONRPCResponseHandler handler) {
        // Checks a connection state for one uid; only uid and the session are sent.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_sina_checkconnect", sid, null, null, handler);
        request.addParameter("uid", uid);
        addRequest(request);
        return request.getRequestId();
    }

    /*
     * connect sina
     */
    public String ailingdi_sina_connect(String uid, String name, String pwd, String sid, final IJSONRPCResponseHandler handler) {
        // Passes the account name and password for the connect call as sinaname and sinapwd.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_sina_connect", sid, null, null, handler);
        request.addParameter("uid", uid);
        request.addParameter("sinaname", name);
        request.addParameter("sinapwd", pwd);
        addRequest(request);
        return request.getRequestId();
    }

    /*
     * 关闭新浪微博接口
     */
    public String ailingdi_sina_disconnect(String uid, String sid, final IJSONRPCResponseHandler handler) {
        // Mirror of ailingdi_sina_checkconnect but calls ailingdi_sina_disconnect.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_sina_disconnect", sid, null, null, handler);
        request.addParameter("uid", uid);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Sends invite_emailinvite only when the JSONArray has entries; an empty array returns null
     * and nothing is queued.
     */
    public String ailingdi_email_invite(String uid, String type, JSONArray emails, String sid, final IJSONRPCResponseHandler handler) {
        String requestId = null;
        // A null emails array throws on length(), so callers must pass at least an empty array.
        if (emails.length() != 0) {
            final JSONRPCRequest request = new JSONRPCRequest("invite_emailinvite",sid,null,null,handler);
            request.addParameter("emails",emails);
            request.addParameter("type",type);
            request.addParameter("userid",uid);
            addRequest(request);
            requestId = request.getRequestId();
        }
        return requestId;
    }

    /**
     * Same empty-array guard as ailingdi_email_invite. phone numbers go under phone_no with ntype
     * fixed to "invite".
     */
    public String ailingdi_sms_invite(String uid, JSONArray phonenums, String sid, final IJSONRPCResponseHandler handler) {
        String requestId = null;
        if (phonenums.length() != 0) {
            final JSONRPCRequest request = new JSONRPCRequest("invite_smsinvite",sid,null,null,handler);
            // uid is a String, so String.valueOf is a pass-through except that null becomes
            // "null".
            request.addParameter("uid", String.valueOf(uid));
            request.addParameter("ntype", "invite");
            request.addParameter("phone_no", phonenums);
            addRequest(request);
            requestId = request.getRequestId();
        }
        return requestId;
    }

    /**
     * Sends the invite_msn credentials together with selfid so the server can tie the invite to
     * the caller.
     */
    public String invite_msn(String uid, String msn_user, String msn_pwd, String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("invite_msn",sid,null,null,handler);
        request.addParameter("msn_user", msn_user);
        request.addParameter("msn_pwd",msn_pwd);
        request.addParameter("selfid",uid);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Adds mailprovider alongside the account credentials for invite_mail.
     */
    public String invite_mail(String uid, String mail_user, String mail_pwd , String mailprovider, String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("invite_mail",sid,null,null,handler);
        request.addParameter("mail_user", mail_user);
        request.addParameter("mail_pwd", mail_pwd);
        request.addParameter("mailprovider", mailprovider);
        request.addParameter("selfid", String.valueOf(uid));
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Posts a comment against a post id sent as postid; addPostComment below builds the same
     * request.
     */
    public String ailingdi_addpostcomment(String comment, String id, String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_addpostcomment", sid, null, null, handler);
        request.addParameter("postid", id);
        request.addParameter("comment", comment);

        addRequest(request);

        return request.getRequestId();
    }

    /**
     * num and offset arrive as strings and are sent unchanged, so they are not checked for being
     * numeric.
     */
    public String ailingdi_tipscomment(final String num, final String offset, String tipid, final String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_tipscomment", sid, null, null, handler);
        request.addParameter("tipsid", tipid);
        request.addParameter("num", num);
        request.addParameter("offset", offset);

        addRequest(request);

        return request.getRequestId();
    }

    /**
     * All numeric arguments become strings: ids and mode in decimal, and lat/lon through
     * Double.toString, so 31.2 becomes "31.2".
     */
    public String people_detail(long id, long selfid, String type, double lat, double lon, int mode, String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("people_detail", sid, null, null, handler);
        request.addParameter("id", String.valueOf(id));
        request.addParameter("selfid", String.valueOf(selfid));
        request.addParameter("type", type);
        request.addParameter("lat", String.valueOf(lat));
        request.addParameter("lon", String.valueOf(lon));
        request.addParameter("mode", String.valueOf(mode));
        addRequest(request);
        return request.getRequestId();
    }

    //	日历
    public String people_new_calendar(long id,String from,String sid,final IJSONRPCResponseHandler handler){
        // from is already a String; String.valueOf only turns null into "null" for from_date.
        final JSONRPCRequest request = new JSONRPCRequest("people_newcalendar",sid,null,null,handler);
        request.addParameter("userid",String.valueOf(id));
        request.addParameter("from_date",String.valueOf(from));

        addRequest(request);

        return request.getRequestId();
    }

    /**
     * Paged visitor list; id is the profile viewed and selfid the caller, both sent as decimal
     * strings.
     */
    public String people_visitorlist(long id, long selfid, int num, int offset, String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("people_visitorlist", sid, null, null, handler);
        request.addParameter("id", String.valueOf(id));
        request.addParameter("selfid", String.valueOf(selfid));
        request.addParameter("num", String.valueOf(num));
        request.addParameter("offset", String.valueOf(offset));
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Sends people_wave with only the caller and target ids, as decimal strings.
     */
    public String people_wave(long selfid, long userid, String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("people_wave", sid, null, null, handler);
        request.addParameter("selfid", String.valueOf(selfid));
        request.addParameter("userid", String.valueOf(userid));
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Like security_push, action both fills the data slot and is sent as a parameter.
     * String.valueOf on the String arguments only changes null to "null".
     */
    public String people_block(String selfid, String userid, String action, String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("people_block", sid, null, action, handler);
        request.addParameter("selfid", String.valueOf(selfid));
        request.addParameter("userid", String.valueOf(userid));
        request.addParameter("action", String.valueOf(action));
        addRequest(request);
        return request.getRequestId();
    }

    public String people_addfollow(String uid, String requestId, String followid, String sid, final IJSONRPCResponseHandler handler) {
        // Uses the six-argument constructor with requestId placed ahead of sid. The comment
        // parameter is always the empty string.
        final JSONRPCRequest request = new JSONRPCRequest("people_addfollow", requestId, sid, null, null, handler);
        request.addParameter("uid", uid);
        request.addParameter("followid", String.valueOf(followid));
        request.addParameter("comment", "");
        addRequest(request);

        return request.getRequestId();
    }

    public String people_addfollow_ll(long uid, String followid, String sid, String type, final IJSONRPCResponseHandler handler) {
        // Same remote method as people_addfollow, but followid fills the extra leading constructor
        // slot and a type parameter is added.
        final JSONRPCRequest request = new JSONRPCRequest("people_addfollow", followid, sid, null, null, handler);
        request.addParameter("uid", String.valueOf(uid));
        request.addParameter("followid", String.valueOf(followid));
        request.addParameter("comment", "");
        request.addParameter("type", type);
        addRequest(request);

        return request.getRequestId();
    }

    public String people_delfollow(String uid, String followid, String sid, final IJSONRPCResponseHandler handler) {
        // The six-argument constructor again, with followid leading. Only uid and followid are
        // sent.
        final JSONRPCRequest request = new JSONRPCRequest("people_delfollow", followid, sid, null, null, handler);
        request.addParameter("uid", uid);
        request.addParameter("followid", String.valueOf(followid));
        addRequest(request);

        return request.getRequestId();
    }

    public String people_invite_friends(String uid, String account, String pid, String nick, String type, String sid, final IJSONRPCResponseHandler handler) {
        // pid is passed both to the six-argument constructor and as a parameter. type is sent
        // under the key ntype.
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_invite", pid, sid, null, null, handler);
        request.addParameter("user_id", uid);
        request.addParameter("account", account);
        request.addParameter("pid", pid);
        request.addParameter("nick", nick);
        request.addParameter("ntype", type);
        addRequest(request);

        return request.getRequestId();
    }

    /**
     * date is a String, so String.valueOf only changes null to "null". The day is picked by date
     * and paged by offset/num.
     */
    public String people_dayplacelist(long uid, String sid, String date, int offset, int num, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("people_dayplacelist", sid, null, null, handler);
        request.addParameter("user_id", String.valueOf(uid));
        request.addParameter("offset", String.valueOf(offset));
        request.addParameter("num", String.valueOf(num));
        request.addParameter("date", String.valueOf(date));
        addRequest(request);

        return request.getRequestId();
    }

    /**
     * sorttype is always "LATEST". Both ids and the paging values go out as decimal strings.
     */
    public String people_getfollowlist(long uid, long selfid, int num, int offset, String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("people_getfollowlist", sid, null, null, handler);
        request.addParameter("uid", String.valueOf(uid));
        request.addParameter("selfid", String.valueOf(selfid));
        request.addParameter("num", String.valueOf(num));
        request.addParameter("offset", String.valueOf(offset));
        request.addParameter("sorttype", "LATEST");
        addRequest(request);

        return request.getRequestId();
    }

    /**
     * The category id goes under category; paging ints become strings.
     */
    public String do_people_category(int num, int offset, String sid, String id, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("people_category", sid, null, null, handler);
        request.addParameter("category", id);
        request.addParameter("num", String.valueOf(num));
        request.addParameter("offset", String.valueOf(offset));
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Like people_getfollowlist with a searchkey added; sorttype is still fixed to "LATEST".
     */
    public String people_searchfollowlist(long uid, long selfid, String key, int num, int offset, String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("people_searchfollowlist", sid, null, null, handler);
        request.addParameter("uid", String.valueOf(uid));
        request.addParameter("selfid", String.valueOf(selfid));
        request.addParameter("num", String.valueOf(num));
        request.addParameter("offset", String.valueOf(offset));
        request.addParameter("sorttype", "LATEST");
        request.addParameter("searchkey", key);
        addRequest(request);

        return request.getRequestId();
    }

    public String do_people_home(int mode, long uid, long selfid, double lat, double lon, boolean fromgypsii, String time, String displayName, String sid, final IJSONRPCResponseHandler handler) {

        final JSONRPCRequest request = new JSONRPCRequest("people_home", sid, null, null, handler);
        // A positive uid selects the profile by id. A uid of 0 or less switches to the
        // display_name lookup, so displayName must then be set.
        if (uid > 0) {
            request.addParameter("id", String.valueOf(uid));
        }else {
            request.addParameter("display_name", displayName);
        }
        request.addParameter("selfid", String.valueOf(selfid));
        request.addParameter("mode", String.valueOf(mode));
        request.addParameter("lat", String.valueOf(lat));
        request.addParameter("lon", String.valueOf(lon));
        // fromgypsii is added as a boolean here, while most callers in this class send it as text.
        request.addParameter("fromgypsii", fromgypsii);
        // time passes through String.valueOf, so a null time is sent as the text "null" rather
        // than left out.
        request.addParameter("from_date",String.valueOf(time));
        addRequest(request);

        return request.getRequestId();
    }

    /**
     * Same parameter set as people_getfollowlist against people_getfanslist, with sorttype fixed
     * to "LATEST".
     */
    public String people_getfanslist(long uid, long selfid, int num, int offset, String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("people_getfanslist", sid, null, null, handler);
        request.addParameter("uid", String.valueOf(uid));
        request.addParameter("selfid", String.valueOf(selfid));
        request.addParameter("num", String.valueOf(num));
        request.addParameter("offset", String.valueOf(offset));
        request.addParameter("sorttype", "LATEST");
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Paged place list for one user; the long uid becomes a decimal string.
     */
    public String people_placelist(long uid, int num, int offset, String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("people_placelist", sid, null, null, handler);
        request.addParameter("uid", String.valueOf(uid));
        request.addParameter("num", String.valueOf(num));
        request.addParameter("offset", String.valueOf(offset));
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Paged favorites list; identical shape to people_placelist with a different remote method.
     */
    public String people_favorites(long uid, int num, int offset, String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("people_favorites", sid, null, null, handler);
        request.addParameter("uid", String.valueOf(uid));
        request.addParameter("num", String.valueOf(num));
        request.addParameter("offset", String.valueOf(offset));
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Sends the user id under the key id, not uid, for the friend list.
     */
    public String ailingdi_friend(String uid, int num, int offset, String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_friend", sid, null, null, handler);
        request.addParameter("id", String.valueOf(uid));
        request.addParameter("num", String.valueOf(num));
        request.addParameter("offset", String.valueOf(offset));
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Sends the friend request with an optional message; msg may be null since nothing here checks
     * it.
     */
    public String ailingdi_addfriend(String uid, String id, String msg, String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_addfriend", sid, null, null, handler);
        request.addParameter("uid", uid);
        request.addParameter("friend_id", id);
        request.addParameter("message", msg);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Removes a friend by friend_id for the given uid.
     */
    public String ailingdi_delfriend(String uid, String id, String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_delfriend", sid, null, null, handler);
        request.addParameter("uid", uid);
        request.addParameter("friend_id", id);
        addRequest(request);
        return request.getRequestId();
    }

    //优惠查询接口
    public String ailingdi_discountcrm(String uid, int num, int offset, String sid, final IJSONRPCResponseHandler handler) {
        // The discount-list calls all send the user under id with paging as strings; only the
        // remote method name differs.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_discountcrm", sid, null, null, handler);
        request.addParameter("id", String.valueOf(uid));
        request.addParameter("num", String.valueOf(num));
        request.addParameter("offset", String.valueOf(offset));
        addRequest(request);
        return request.getRequestId();
    }

    //优惠收藏接口
    public String ailingdi_discountfavcrm(String uid, int num, int offset, String sid, final IJSONRPCResponseHandler handler) {
        // Same shape as ailingdi_discountcrm against the favorites variant.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_discountfavcrm", sid, null, null, handler);
        request.addParameter("id", String.valueOf(uid));
        request.addParameter("num", String.valueOf(num));
        request.addParameter("offset", String.valueOf(offset));
        addRequest(request);
        return request.getRequestId();
    }

    public String ailingdi_discountplacecrm(String uid, int num, int offset, String sid, final IJSONRPCResponseHandler handler) {
        // Same shape again, for the per-place discount list.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_discountplacecrm", sid, null, null, handler);
        request.addParameter("id", String.valueOf(uid));
        request.addParameter("num", String.valueOf(num));
        request.addParameter("offset", String.valueOf(offset));
        addRequest(request);
        return request.getRequestId();
    }

    //抵用券详情接口
    public String ailingdi_discountdetailcrm(String uid, String id, String placeid, String sid, final IJSONRPCResponseHandler handler) {
        // id is the item and userid the caller; String.valueOf on these Strings only turns null
        // into "null".
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_discountdetailcrm", sid, null, null, handler);
        request.addParameter("id", String.valueOf(id));
        request.addParameter("userid", String.valueOf(uid));
        request.addParameter("placeid", String.valueOf(placeid));
        addRequest(request);
        return request.getRequestId();
    }

    //申请抵用券接口
    public String ailingdi_discountapplycrm(String uid, String displayname, String campid, String placeid,
            String contact, String type, String cond, JSONArray list, String sid, final IJSONRPCResponseHandler handler) {
        // Passes the claim details plus a JSONArray list; contact, type and cond are forwarded
        // without checks.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_discountapplycrm", sid, null, null, handler);
        request.addParameter("userid", String.valueOf(uid));
        request.addParameter("displayname", displayname);
        request.addParameter("campid", String.valueOf(campid));
        request.addParameter("placeid", String.valueOf(placeid));
        request.addParameter("contact", contact);
        request.addParameter("type", type);
        request.addParameter("cond", cond);
        request.addParameter("list", list);
        addRequest(request);
        return request.getRequestId();
    }

    public String ailingdi_addfavcrm(String uid, String campid, String placeid, String placename, String sid, final IJSONRPCResponseHandler handler) {
        // placename goes through String.valueOf too, so a missing name becomes "null" rather than
        // absent.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_addfavcrm", sid, null, null, handler);
        request.addParameter("userid", String.valueOf(uid));
        request.addParameter("campid", String.valueOf(campid));
        request.addParameter("placeid", String.valueOf(placeid));
        request.addParameter("placename", String.valueOf(placename));
        addRequest(request);
        return request.getRequestId();
    }

    public String ailingdi_addlingdifav(String uid, String placeid, String sid, final IJSONRPCResponseHandler handler) {

        // Adds a place to the user's favorites by userid and placeid only.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_addlingdifav", sid, null, null, handler);
        request.addParameter("userid", String.valueOf(uid));
        request.addParameter("placeid", String.valueOf(placeid));
        addRequest(request);
        return request.getRequestId();
    }

    //我的收藏接口
    public String ailingdi_lingdifav(String uid, int num, int offset, String sid, final IJSONRPCResponseHandler handler) {

        // Paged favorites list keyed by userid, unlike the uid key used by ailingdi_myownerplace.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_lingdifav", sid, null, null, handler);
        request.addParameter("userid", String.valueOf(uid));
        request.addParameter("num", String.valueOf(num));
        request.addParameter("offset", String.valueOf(offset));
        addRequest(request);
        return request.getRequestId();
    }

    public String ailingdi_myownerplace(String uid, int num, int offset, String sid, final IJSONRPCResponseHandler handler) {

        // Same paging shape as ailingdi_lingdifav but sends the user under uid.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_myownerplace", sid, null, null, handler);
        request.addParameter("uid", String.valueOf(uid));
        request.addParameter("num", String.valueOf(num));
        request.addParameter("offset", String.valueOf(offset));
        addRequest(request);
        return request.getRequestId();
    }

    //        我的勋章
    public String ailingdi_mybadge(String uid, String sid, final IJSONRPCResponseHandler handler) {

        // Requests the caller's badges; only uid is sent.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_mybadge", sid, null, null, handler);
        request.addParameter("uid", String.valueOf(uid));

        addRequest(request);
        return request.getRequestId();
    }

    /**
     * isget becomes the string "1" for true and "0" for false.
     */
    public String ailingdi_badgedetail(boolean isget, String rid, String uid, String sid, final IJSONRPCResponseHandler handler) {

        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_badgedetail", sid, null, null, handler);
        request.addParameter("uid", String.valueOf(uid));
        request.addParameter("rid", rid);
        if (isget) {
            request.addParameter("isget", "1");
        } else {
            request.addParameter("isget", "0");
        }
        addRequest(request);
        return request.getRequestId();
    }

    public String ailingdi_otherbadge(String uid, String sid, final IJSONRPCResponseHandler handler) {

        // Same one-parameter shape as ailingdi_mybadge under ailingdi_otherbadge.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_otherbadge", sid, null, null, handler);
        request.addParameter("uid", String.valueOf(uid));

        addRequest(request);
        return request.getRequestId();
    }

    public String ailingdi_badgeapply(String uid, String rid, String sid, final IJSONRPCResponseHandler handler) {

        // Note the keys: uid goes under userid and rid under badgeid.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_badgeapply", sid, null, null, handler);
        request.addParameter("userid", String.valueOf(uid));
        request.addParameter("badgeid", String.valueOf(rid));
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * 地点列表
     */
    public String ailingdi_checkinlist_map(final String uid, final String radius, final String lat, final String lon, final String num, final String offset, final String key, final String fromZalrano, final String categroy,
            final String sid, final JSONRPCResponseHandler handler) {

        // All arguments are strings passed through unchanged. radius and key are optional, while
        // fromgypsii and category always go out, even when null.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_checkinlistcrm", sid, null, null, handler);
        request.addParameter("num", num);
        request.addParameter("uid", uid);
        request.addParameter("lat", lat);
        request.addParameter("lon", lon);
        request.addParameter("offset", offset);
        // A null radius omits distance; an empty string is still sent.
        if (radius != null) {
            request.addParameter("distance", radius);
        }
        if (key != null) {
            request.addParameter("searchkey", key);
        }
        request.addParameter("fromgypsii", fromZalrano);
        request.addParameter("category", categroy);
        // defaulttoken is always the literal "false".
        request.addParameter("defaulttoken", "false");
        addRequest(request);

        return request.getRequestId();
    }

    /**地点列表*/
    public String ailingdi_checkinlist(final String uid, final String radius, final String lat, final String lon, final String num, final String offset, final String key, final String fromZalrano, final String categroy,
            final String sid, final JSONRPCResponseHandler handler) {

        // Identical parameter set to ailingdi_checkinlist_map; only the remote method differs
        // (ailingdi_homelistcrm).
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_homelistcrm", sid, null, null, handler);
        request.addParameter("num", num);
        request.addParameter("uid", uid);
        request.addParameter("lat", lat);
        request.addParameter("lon", lon);
        request.addParameter("offset", offset);
        if (radius != null) {
            request.addParameter("distance", radius);
        }
        if (key != null) {
            request.addParameter("searchkey", key);
        }
        request.addParameter("fromgypsii", fromZalrano);
        request.addParameter("category", categroy);
        request.addParameter("defaulttoken", "false");
        addRequest(request);

        return request.getRequestId();
    }

    public String ailingdi_checkindetail(final String uid, final String poiid, final String lat, final String lon, final String fromZalrano, final String sid, final JSONRPCResponseHandler handler) {

        // Place detail by poiid with the caller's position; fromgypsii is forwarded as given.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_checkindetailcrm", sid, null, null, handler);
        request.addParameter("uid", uid);
        request.addParameter("poiid", poiid);
        request.addParameter("lat", lat);
        request.addParameter("lon", lon);

        request.addParameter("fromgypsii", fromZalrano);

        addRequest(request);
        return request.getRequestId();
    }

    /**地点的人*/
    public String ailingdi_poipeople(final String poiid, final String num, final String offset, final String sid, final JSONRPCResponseHandler handler) {
        // The four poi list calls below share one shape: poiid plus string paging.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_poipeople", sid, null, null, handler);
        request.addParameter("poiid", poiid);
        request.addParameter("num", num);
        request.addParameter("offset", offset);
        addRequest(request);
        return request.getRequestId();
    }

    public String ailingdi_poicomment(final String poiid, final String num, final String offset, final String sid, final JSONRPCResponseHandler handler) {
        // Comments for a poi; same parameters as ailingdi_poipeople.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_poicomment", sid, null, null, handler);
        request.addParameter("poiid", poiid);
        request.addParameter("num", num);
        request.addParameter("offset", offset);
        addRequest(request);
        return request.getRequestId();
    }

    public String ailingdi_poitips(final String poiid, final String num, final String offset, final String sid, final JSONRPCResponseHandler handler) {
        // Tips for a poi; the local is spelled requset but works the same as the others.
        final JSONRPCRequest requset = new JSONRPCRequest("ailingdi_poitips", sid, null, null, handler);
        requset.addParameter("poiid", poiid);
        requset.addParameter("num", num);
        requset.addParameter("offset", offset);
        addRequest(requset);
        return requset.getRequestId();
    }

    public String ailingdi_poireviews(final String poiid, final String num, final String offset, final String sid, final JSONRPCResponseHandler handler) {
        // Reviews for a poi; same parameters.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_poireviews", sid, null, null, handler);
        request.addParameter("poiid", poiid);
        request.addParameter("num", num);
        request.addParameter("offset", offset);
        addRequest(request);
        return request.getRequestId();
    }

    /**获取地点的优惠信息*/
    public String ailingdi_poidiscountcrm(final String poiid, final String num, final String offset, final String sid, final JSONRPCResponseHandler handler) {
        // Discounts for a poi; same parameters.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_poidiscountcrm", sid, null, null, handler);
        request.addParameter("poiid", poiid);
        request.addParameter("num", num);
        request.addParameter("offset", offset);
        addRequest(request);
        return request.getRequestId();
    }

    /**评分*/
    public String ratingPoi(float rating, String id, final String sid, final IJSONRPCResponseHandler handler) {
        // rating is added as a float, so it keeps its numeric JSON type instead of becoming a
        // string.
        final JSONRPCRequest request = new JSONRPCRequest("poi_addrating", sid, null, null, handler);
        request.addParameter("rating", rating);
        request.addParameter("id", id);

        addRequest(request);
        return request.getRequestId();
    }

    /**评论*/
    public String commentPoi(String comment, String id, String sid, final IJSONRPCResponseHandler handler) {
        // Uses the same remote method as addPostComment but sends the target under id instead of
        // postid.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_addpostcomment", sid, null, null, handler);
        request.addParameter("comment", comment);
        request.addParameter("id", id);

        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Builds ailingdi_addcheckincrm. category and permission are included only when non-empty; the
     * other fields go out even when null.
     */
    public String addCheckin(String category, String title, String permission, String uid,
            String xid, String id, String lat, String lon, String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_addcheckincrm", sid, null, null, handler);

        request.addParameter("title", title);
        // An empty category is omitted rather than sent as "".
        if (category != null && category.length() > 0) {
            request.addParameter("category", category);

        }
        request.addParameter("uid", uid);
        request.addParameter("lat", lat);
        request.addParameter("lon", lon);
        request.addParameter("xid", xid);
        request.addParameter("relateplaceid", id);
        // Without a permission the parameter is absent, not defaulted here.
        if (permission != null && permission.length() > 0) {
            request.addParameter("permission", permission);
        }
        addRequest(request);
        return request.getRequestId();
    }

    public String addReview(String catname, boolean needcheckin, String review, String uid,
            String id, String xid, String lat, String lon, String sid, final IJSONRPCResponseHandler handler) {
        // permission is fixed to "PUBLIC" for reviews, whatever the caller wants.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_addreviewcrm", sid, null, null, handler);

        request.addParameter("catname", catname);
        request.addParameter("uid", uid);
        request.addParameter("id", id);
        request.addParameter("lat", lat);
        request.addParameter("lon", lon);
        request.addParameter("xid", xid);
        request.addParameter("review", review);
        request.addParameter("permission", "PUBLIC");
        // needcheckin is sent as upper-case text, "TRUE" or "FALSE".
        if (needcheckin) {
            request.addParameter("needcheckin", "TRUE");
        } else {
            request.addParameter("needcheckin", "FALSE");
        }
        addRequest(request);

        return request.getRequestId();
    }

    public String addPost(boolean needcheckin, String title, String ntype, String permission,
            String xid, String lat, String lon, String uid, String id, String sid, final IJSONRPCResponseHandler handler) {
        // Plain (no upload) version of addPostTip: same remote method and parameters, with the
        // uploads left out.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_addpost", sid, null, null, handler);

        request.addParameter("title", title);
        request.addParameter("uid", uid);
        request.addParameter("lat", lat);
        request.addParameter("lon", lon);
        request.addParameter("xid", xid);
        request.addParameter("relateplaceid", id);
        request.addParameter("permission", permission);
        request.addParameter("ntype", ntype);

        // Same upper-case text encoding of needcheckin as addReview.
        if (needcheckin) {
            request.addParameter("needcheckin", "TRUE");
        } else {
            request.addParameter("needcheckin", "FALSE");
        }

        addRequest(request);
        return request.getRequestId();
    }

    public String getUploadStatus(String uploadid, String sid, Object data, final JSONRPCResponseHandler handler) {
        // data goes into the constructor's data slot, like the login calls.
        final JSONRPCRequest request = new JSONRPCRequest("place_uploadstatus", sid, null, data, handler);
        request.addParameter("upload_id", uploadid);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * maxresults and offset are added as ints and keep their numeric type. fromgypsii becomes
     * lower-case "true"/"false", unlike the upper-case flags used by the search_* calls above.
     */
    public String lookup(int offset, int maxresults, String query, String lat, String lon, boolean fromgypsii, String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("search_lookup", sid, null, null, handler);

        request.addParameter("query", query);
        request.addParameter("maxresults", maxresults);
        request.addParameter("offset", offset);
        request.addParameter("lat", lat);
        request.addParameter("lon", lon);
        request.addParameter("fromgypsii", fromgypsii?"true":"false");

        addRequest(request);
        return request.getRequestId();
    }

    //##################################################
    //add post (tip)
    //##################################################

    public String addPostTip(boolean needcheckin, String title, String ntype, String permission,
            String xid, String lat, String lon, String uid, String id, String sid, String uploadid, JSONRPCInputStreams inputstreams, final IJSONRPCResponseHandler handler) {
        // Uses JSONRPCUploadRequest so the call carries file streams as well as the same
        // parameters addPost sends.
        final JSONRPCUploadRequest request = new JSONRPCUploadRequest("ailingdi_addpost", sid, null, null, handler);

        request.addParameter("title", title);
        request.addParameter("uid", uid);
        request.addParameter("lat", lat);
        request.addParameter("lon", lon);
        request.addParameter("xid", xid);
        request.addParameter("relateplaceid", id);
        request.addParameter("permission", permission);
        request.addParameter("ntype", ntype);

        if (needcheckin) {
            request.addParameter("needcheckin", "TRUE");
        } else {
            request.addParameter("needcheckin", "FALSE");
        }

        // Streams and upload id are set before addRequest, so the request handed over already
        // carries its payload.
        request.setInputStreams(inputstreams);
        request.setUploadid(uploadid);

        addRequest(request);
        return request.getRequestId();
    }

    //##################################################
    //upload userimage
    //##################################################

    public String uploadUserImage(String uid, String sid, String uploadid, JSONRPCInputStreams inputstreams, final IJSONRPCResponseHandler handler) {
        // Profile image upload via security_uploadimage, with picsize fixed at "128".
        final JSONRPCUploadRequest request = new JSONRPCUploadRequest("security_uploadimage", sid, null, null, handler);

        request.addParameter("uid", uid);
        request.addParameter("picsize", "128");

        // As in addPostTip, attachments are set before the request is added.
        request.setInputStreams(inputstreams);
        request.setUploadid(uploadid);

        addRequest(request);
        return request.getRequestId();
    }

    //##################################################
    //upload background image
    //##################################################

    public String uploadbackgroundimage(String uid, String sid, String uploadid, JSONRPCInputStreams inputstreams, final IJSONRPCResponseHandler handler) {
        // Background image upload, identical to uploadUserImage except for the remote method and
        // picsize "640".
        final JSONRPCUploadRequest request = new JSONRPCUploadRequest("security_uploadbackgroundimage", sid, null, null, handler);

        request.addParameter("uid", uid);
        request.addParameter("picsize", "640");

        request.setInputStreams(inputstreams);
        request.setUploadid(uploadid);

        addRequest(request);
        return request.getRequestId();
    }

    public String addPostComment(String comment, String id, String sid, final IJSONRPCResponseHandler handler) {
        // Same request as ailingdi_addpostcomment: postid and comment under the given session.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_addpostcomment", sid, null, null, handler);
        request.addParameter("postid", id);
        request.addParameter("comment", comment);

        addRequest(request);

        return request.getRequestId();
    }

    //##################################################
    //我与图钉
    //信箱接口
    //##################################################

    public String ailingdi_minbox(final String uid, final String sid, final JSONRPCResponseHandler handler) {
        // Fetches the mailbox summary for one user; the uid goes under id.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_minbox", sid, null, null, handler);
        request.addParameter("id", uid);
        addRequest(request);
        return request.getRequestId();
    }

    //##################################################
    //我与图钉
    //邀请/图钉收件箱接口
    //##################################################
    public String ailingdi_inbox(final String uid, final int num, final int offset, final String sid, final JSONRPCResponseHandler handler) {
        // num and offset are added as ints here, not converted to strings as in many older calls.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_inbox", sid, null, null, handler);
        request.addParameter("id", uid);
        request.addParameter("num", num);
        request.addParameter("offset", offset);
        addRequest(request);
        return request.getRequestId();
    }

    public String ailingdi_outbox(final String uid, final int num, final int offset, final String sid, final JSONRPCResponseHandler handler) {
        // Outbox list, same shape as ailingdi_inbox.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_outbox", sid, null, null, handler);
        request.addParameter("id", uid);
        request.addParameter("num", num);
        request.addParameter("offset", offset);
        addRequest(request);
        return request.getRequestId();
    }

    public String ailingdi_invite(final String uid, final int num, final int offset, final String sid, final JSONRPCResponseHandler handler) {
        // Invitation list, same shape as ailingdi_inbox.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_invite", sid, null, null, handler);
        request.addParameter("id", uid);
        request.addParameter("num", num);
        request.addParameter("offset", offset);
        addRequest(request);
        return request.getRequestId();
    }

    //##################################################
    //我与图钉
    //收件详情
    //##################################################
    public String ailingdi_msgdetail(final String uid, final String msgid, final String sid, final JSONRPCResponseHandler handler) {
        // Fetches one message by message_id for the given userid.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_msgdetail", sid, null, null, handler);
        request.addParameter("userid", uid);
        request.addParameter("message_id", msgid);
        addRequest(request);
        return request.getRequestId();
    }

    //##################################################
    //我与图钉
    //收件箱删除
    //##################################################
    public String ailingdi_msgdelete(final String uid, final ArrayList<String> dellist, final String sid, final JSONRPCResponseHandler handler) {
        // Copies the ids into a JSONArray before sending. A null or empty list still sends list as
        // an empty array.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_msgdelete", sid, null, null, handler);
        request.addParameter("userid", uid);
        final JSONArray list = new JSONArray();
        // The guard keeps dellist.size() from being called on null; each element is appended in
        // order.
        if (dellist != null && dellist.size() > 0) {
            for (int i = 0; i < dellist.size(); i++) {
                list.put(dellist.get(i));
            }
        }
        request.addParameter("list", list);
        addRequest(request);
        return request.getRequestId();
    }

    //##################################################
    //点滴详情
    //##################################################

    public String ailingdi_tipsdetail(final String id, final String sid, final JSONRPCResponseHandler handler) {
        // Looks up one tip by id; no user id is sent.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_tipsdetail", sid, null, null, handler);
        request.addParameter("id", id);
        addRequest(request);
        return request.getRequestId();
    }

    //##################################################
    //邀请/图钉动作接口
    //##################################################

    public String ailingdi_inviteaction(final String uid, final String friendid, final boolean accept, final String sid, final JSONRPCResponseHandler handler) {
        // accept chooses between two fixed action strings.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_inviteaction", sid, null, null, handler);
        request.addParameter("userid", uid);
        request.addParameter("friendid", friendid);
        // true sends INVITATION_REQUEST_ACCEPTED and false sends INVITATION_REQUEST_REJECTED.
        request.addParameter("action", accept ? "INVITATION_REQUEST_ACCEPTED" : "INVITATION_REQUEST_REJECTED");
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * 写信
     */
    public String ailingdi_msgwrite(final String uid, final ArrayList<String> msglist, final String subject, final String body, final String messageid, final boolean is_replied, final boolean is_forwarded, final String sid,
            final JSONRPCResponseHandler handler) {
        // Recipients are copied into a JSONArray list, empty when msglist is null or empty.
        final JSONRPCRequest request = new JSONRPCRequest("ailingdi_msgwrite", sid, null, null, handler);
        request.addParameter("userid", uid);
        final JSONArray list = new JSONArray();
        if (msglist != null && msglist.size() > 0) {
            for (int i = 0; i < msglist.size(); i++) {
                list.put(msglist.get(i));
            }
        }
        request.addParameter("list", list);
        request.addParameter("subject", subject);
        request.addParameter("body", body);

        // message_id is added only for a non-empty messageid, so a fresh message carries no id.
        if (messageid != null && messageid.length() > 0) {
            request.addParameter("message_id", messageid);
        }
        // is_replied and is_forwarded are added as booleans, not as strings.
        request.addParameter("is_replied", is_replied);
        request.addParameter("is_forwarded", is_forwarded);
        addRequest(request);
        return request.getRequestId();
    }

    //##################################################
    //图钉搜索
    //##################################################
    public String tuding_searchfriends(final String uid, String key, final int num, final int offset, final double lat, final double lon, final boolean searchfriend, final String sid,
            final JSONRPCResponseHandler handler) {
        // searchfriend picks between "TRUE" and "FALSE", and fromgypsii is fixed to "TRUE", both
        // upper-case text.
        final JSONRPCRequest jsonRpcRequest = new JSONRPCRequest("search_searchuser", sid, null, null, handler);

        jsonRpcRequest.addParameter("selfid", uid);
        jsonRpcRequest.addParameter("searchkey", key);
        jsonRpcRequest.addParameter("fromgypsii", "TRUE");
        jsonRpcRequest.addParameter("num", String.valueOf(num));
        jsonRpcRequest.addParameter("offset", String.valueOf(offset));
        jsonRpcRequest.addParameter("searchfriend", searchfriend ? "TRUE" : "FALSE");//是否搜索好友

        jsonRpcRequest.addParameter("lat", String.valueOf(lat));
        jsonRpcRequest.addParameter("lon", String.valueOf(lon));

        addRequest(jsonRpcRequest);
        return jsonRpcRequest.getRequestId();
    }

    public String tuding_searchnearpoi(final int num, final int offset, final String lat, final String lon, boolean fromgypsii, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest jsonRpcRequest = new JSONRPCRequest("search_nearpoi", sid, null, null, handler);

        jsonRpcRequest.addParameter("num", String.valueOf(num));
        jsonRpcRequest.addParameter("offset", String.valueOf(offset));
        jsonRpcRequest.addParameter("lat", lat);
        jsonRpcRequest.addParameter("lon", lon);
        // This call uses lower-case "true"/"false" for fromgypsii, unlike tuding_searchfriends
        // above.
        jsonRpcRequest.addParameter("fromgypsii", fromgypsii ? "true" : "false");
        addRequest(jsonRpcRequest);
        return jsonRpcRequest.getRequestId();
    }

    //##################################################
    //粉丝列表
    //##################################################
    public String tuding_fanslist(final String uid, final int num, final int offset, final String sid, final IJSONRPCResponseHandler handler) {
        // sorttype is fixed to "LATEST", matching the other follower-style lists.
        final JSONRPCRequest jsonRpcRequest = new JSONRPCRequest("message_fanslist", sid, null, null, handler);

        jsonRpcRequest.addParameter("uid", String.valueOf(uid));
        jsonRpcRequest.addParameter("num", String.valueOf(num));
        jsonRpcRequest.addParameter("offset", String.valueOf(offset));
        jsonRpcRequest.addParameter("sorttype", "LATEST");
        addRequest(jsonRpcRequest);
        return jsonRpcRequest.getRequestId();
    }

    //##################################################
    //help接口
    //##################################################
    public String ailingdi_support_help(final String sid, final JSONRPCResponseHandler handler) {
        // Requests support_help with the session and nothing else.
        final JSONRPCRequest jsonRpcRequest = new JSONRPCRequest("support_help", sid, null, null, handler);
        addRequest(jsonRpcRequest);
        return jsonRpcRequest.getRequestId();
    }

    //##################################################
    //意见反馈接口
    //##################################################

    public String ailingdi_support_feedback(String uid, final String sid, String backinfo, final JSONRPCResponseHandler handler) {
        // Sends free-text feedback as backinfo together with the uid.
        final JSONRPCRequest jsonRpcRequest = new JSONRPCRequest("support_feedback", sid, null, null, handler);
        jsonRpcRequest.addParameter("uid", uid);
        jsonRpcRequest.addParameter("backinfo", backinfo);
        addRequest(jsonRpcRequest);
        return jsonRpcRequest.getRequestId();
    }

    //获取分类
    public String ailingdi_support_getcatname(final String sid, final JSONRPCResponseHandler handler) {
        // Fetches category names; no parameters beyond the session.
        final JSONRPCRequest jsonRpcRequest = new JSONRPCRequest("ailingdi_support_getcatname", sid, null, null, handler);
        addRequest(jsonRpcRequest);
        return jsonRpcRequest.getRequestId();
    }

    //##################################################
    //错误反馈
    //##################################################

    public String ailingdi_support_reportplace(String uid, String name, String address, String desc, String cat, String phone, final String sid, final JSONRPCResponseHandler handler) {
        // Reports a place with six descriptive fields, all forwarded as given.
        final JSONRPCRequest jsonRpcRequest = new JSONRPCRequest("ailingdi_support_reportplace", sid, null, null, handler);
        jsonRpcRequest.addParameter("uid", uid);
        jsonRpcRequest.addParameter("name", name);
        jsonRpcRequest.addParameter("address", address);
        jsonRpcRequest.addParameter("desc", desc);
        jsonRpcRequest.addParameter("cat", cat);
        jsonRpcRequest.addParameter("phone", phone);
        addRequest(jsonRpcRequest);
        return jsonRpcRequest.getRequestId();
    }

    /**
     * Paging values are strings passed straight through.
     */
    public String tuding_goodlist(String uid, String placeid, String offset,
            String num, String sid, JSONRPCResponseHandler handler) {
        final JSONRPCRequest jsonRpcRequest = new JSONRPCRequest("place_goodlist",
                sid, null, null, handler);

        jsonRpcRequest.addParameter("selfid", uid);
        jsonRpcRequest.addParameter("placeid", placeid);
        jsonRpcRequest.addParameter("offset", offset);
        jsonRpcRequest.addParameter("num", num);

        addRequest(jsonRpcRequest);
        return jsonRpcRequest.getRequestId();
    }

    /**
     * Calls relation_getnewfriends despite the method name; parameters are uid and string paging.
     */
    public String relation_getrelationlist(String offset, String num,
            String uid, String sid, JSONRPCResponseHandler handler) {
        final JSONRPCRequest jsonRpcRequest = new JSONRPCRequest("relation_getnewfriends",
                sid, null, null, handler);

        jsonRpcRequest.addParameter("uid", uid);
        jsonRpcRequest.addParameter("num", num);
        jsonRpcRequest.addParameter("offset", offset);

        addRequest(jsonRpcRequest);
        return jsonRpcRequest.getRequestId();
    }

    /**
     * Optional contact data: the addressnote array goes under request only when non-null, and
     * phone only when non-empty.
     */
    public String relation_loadcontact(String sid, String phone, String type,
            JSONArray addressnote, JSONRPCResponseHandler handler) {
        final JSONRPCRequest jsonRpcRequest = new JSONRPCRequest(
                "relation_loadcontact", sid, null, null, handler);

        // A null addressnote leaves out the request key entirely; an empty JSONArray is still
        // sent.
        if (addressnote != null) {
            jsonRpcRequest.addParameter("request", addressnote);
        }
        if (!TextUtils.isEmpty(phone)) {
            jsonRpcRequest.addParameter("phone", phone);
        }
        jsonRpcRequest.addParameter("type", type);

        addRequest(jsonRpcRequest);
        return jsonRpcRequest.getRequestId();
    }

    /**
     * Forwards four string parameters to relation_getallthirdfollowee unchanged.
     */
    public String relation_getallthirdfollowee(String uid, String num,
            String offset, String type, String sid,
            JSONRPCResponseHandler handler) {
        final JSONRPCRequest jsonRpcRequest = new JSONRPCRequest("relation_getallthirdfollowee",
                sid, null, null, handler);

        jsonRpcRequest.addParameter("uid", uid);
        jsonRpcRequest.addParameter("num", num);
        jsonRpcRequest.addParameter("offset", offset);
        jsonRpcRequest.addParameter("type", type);

        addRequest(jsonRpcRequest);
        return jsonRpcRequest.getRequestId();
    }

    /**
     * Pages by since_id rather than offset, and sends the user under user_id.
     */
    public String v2_relation_getcommunityfriends(String uid, String num,
            String sinceId, String type, String sid,
            JSONRPCResponseHandler handler) {
        final JSONRPCRequest jsonRpcRequest = new JSONRPCRequest("v2_relation_getcommunityfriends",
                sid, null, null, handler);

        jsonRpcRequest.addParameter("user_id", uid);
        jsonRpcRequest.addParameter("type", type);
        jsonRpcRequest.addParameter("since_id", sinceId);
        jsonRpcRequest.addParameter("num", num);

        addRequest(jsonRpcRequest);
        return jsonRpcRequest.getRequestId();
    }

    /**
     * Same four string parameters as relation_getallthirdfollowee.
     */
    public String relation_getrelationfollowee(String uid, String num,
            String offset, String type, String sid,
            JSONRPCResponseHandler handler) {
        final JSONRPCRequest jsonRpcRequest = new JSONRPCRequest("relation_getrelationfollowee",
                sid, null, null, handler);

        jsonRpcRequest.addParameter("uid", uid);
        jsonRpcRequest.addParameter("num", num);
        jsonRpcRequest.addParameter("offset", offset);
        jsonRpcRequest.addParameter("type", type);

        addRequest(jsonRpcRequest);
        return jsonRpcRequest.getRequestId();
    }

    /**
     * Builds event_list without coordinates. The type, refresh and mode handling matches
     * tuding_stream.
     */
    public String tuding_me_stream(String fromdate, boolean forcerefresh,
            String sid, String num, String offset, String eventtype,
            String uid, int mode, IJSONRPCResponseHandler handler) {
        final JSONRPCRequest jsonRpcRequest = new JSONRPCRequest("event_list", sid, null, null, handler);
        jsonRpcRequest.addParameter("num", num);
        jsonRpcRequest.addParameter("offset", offset);

        // "all" is sent as an empty type meaning no filter. eventtype must not be null, since
        // compareTo(null) throws NullPointerException.
        if ("all".compareTo(eventtype) == 0) {
            // 全类型
            jsonRpcRequest.addParameter("type", "");
        } else {
            jsonRpcRequest.addParameter("type", eventtype);
        }
        jsonRpcRequest.addParameter("uid", uid);
        // refresh is added only when forcerefresh is true and is otherwise absent.
        if (forcerefresh) {//是否强制从头刷新
            jsonRpcRequest.addParameter("refresh", "TRUE");
        }
        jsonRpcRequest.addParameter("from_date", fromdate);// 时间
        jsonRpcRequest.addParameter("mode", String.valueOf(mode));
        addRequest(jsonRpcRequest);
        return jsonRpcRequest.getRequestId();
    }

    /**
     * Forwards uid, num, todate and max_content as given to message_following.
     */
    public String message_following(String uid, String sid,String num,String todate,String max_content,
            IJSONRPCResponseHandler handler) {
        final JSONRPCRequest jsonRpcRequest = new JSONRPCRequest("message_following", sid, null, null, handler);
        jsonRpcRequest.addParameter("uid", uid);
        jsonRpcRequest.addParameter("num", num);
        jsonRpcRequest.addParameter("todate", todate);
        jsonRpcRequest.addParameter("max_content", max_content);
        addRequest(jsonRpcRequest);
        return jsonRpcRequest.getRequestId();
    }

    /**
     * 事件列表
     * @param latitude 纬度
     * @param longitude 经度
     * @param fromdate    时间点
     * @param event_id 事件ID，仅在强制刷新时传
     * @param forcerefresh  是否强制从头刷新
     * @param eventtype all表示全部
     */
    public String tuding_stream(String latitude,
            String longitude, String fromdate, String event_id, boolean forcerefresh,
            String sid, String num, String offset, String eventtype, String uid,int mode,
            IJSONRPCResponseHandler handler) {
        // Coordinates go under lat and long (not lon); the remaining fields follow
        // tuding_me_stream.
        final JSONRPCRequest jsonRpcRequest = new JSONRPCRequest("event_list", sid, null, null, handler);
        jsonRpcRequest.addParameter("num", num);
        jsonRpcRequest.addParameter("offset", offset);
        jsonRpcRequest.addParameter("lat", latitude);
        jsonRpcRequest.addParameter("long", longitude);
        // Same mapping as tuding_me_stream: "all" becomes "", other types pass through, and null
        // throws.
        if ("all".compareTo(eventtype) == 0) {
            // 全类型
            jsonRpcRequest.addParameter("type", "");
        } else {
            jsonRpcRequest.addParameter("type", eventtype);
        }
        jsonRpcRequest.addParameter("uid", uid);
        if (forcerefresh) {//是否强制从头刷新
            jsonRpcRequest.addParameter("refresh", "TRUE");
            // event_id is sent only with a forced refresh and only when non-null; otherwise it is
            // dropped even if given.
            if (event_id != null) {
                jsonRpcRequest.addParameter("event_id", event_id);
            }
        }

        jsonRpcRequest.addParameter("from_date", fromdate);// 时间
        jsonRpcRequest.addParameter("mode", String.valueOf(mode));

        addRequest(jsonRpcRequest);
        return jsonRpcRequest.getRequestId();
    }

    /**地点和评论*/
    public String tuding_place_detail(String uid, String sid, String num,
            String offset, String id, IJSONRPCResponseHandler handler) {
        // picsize is fixed at "64" for the place detail with its comments.
        final JSONRPCRequest jsonRpcRequest = new JSONRPCRequest(
                "place_detail", sid, null, null, handler);
        jsonRpcRequest.addParameter("num", num);
        jsonRpcRequest.addParameter("offset", offset);
        jsonRpcRequest.addParameter("uid", uid);
        jsonRpcRequest.addParameter("id", id);
        jsonRpcRequest.addParameter("picsize", "64");
        addRequest(jsonRpcRequest);
        return jsonRpcRequest.getRequestId();
    }

    public String tuding_place_addcomment(String uid, String sid, String num,
            String offset, String id, String comment,
            IJSONRPCResponseHandler handler) {

        final JSONRPCRequest jsonRpcRequest = new JSONRPCRequest(
                "place_addcomment", sid, null, null, handler);
        // Sends paging along with the new comment, under the same string-typed fields as
        // tuding_place_detail.
        jsonRpcRequest.addParameter("num", num);
        jsonRpcRequest.addParameter("offset", offset);
        jsonRpcRequest.addParameter("uid", uid);
        jsonRpcRequest.addParameter("id", id);
        jsonRpcRequest.addParameter("comment", comment);
        addRequest(jsonRpcRequest);
        return jsonRpcRequest.getRequestId();
    }

    /***
     * 搜索接口
     */
    public String do_tuding_search_place(String comment, String sid, String num,
            String offset, IJSONRPCResponseHandler handler) {

        // comment is used as the searchkey for search_place.
        final JSONRPCRequest jsonRpcRequest = new JSONRPCRequest("search_place", sid, null, null, handler);
        jsonRpcRequest.addParameter("num", num);
        jsonRpcRequest.addParameter("offset", offset);
        jsonRpcRequest.addParameter("searchkey", comment);
        addRequest(jsonRpcRequest);
        return jsonRpcRequest.getRequestId();
    }

    /**
     * 按特效搜索接口
     */
    public String do_tuding_search_efect_place(String effect_type, String sid, String num,
            String offset, String update_time, IJSONRPCResponseHandler handler) {

        // update_time and effect_type are forwarded as given, with string paging.
        final JSONRPCRequest jsonRpcRequest = new JSONRPCRequest("search_effect", sid, null, null, handler);
        jsonRpcRequest.addParameter("num", num);
        jsonRpcRequest.addParameter("offset", offset);
        jsonRpcRequest.addParameter("update_time", update_time);
        jsonRpcRequest.addParameter("effect_type", effect_type);
        addRequest(jsonRpcRequest);
        return jsonRpcRequest.getRequestId();
    }

    /**
     * 评论列表页上对某一条评论的操作:引用/回复
     * @param is_remind 是否引用
     * @param is_comment  是否回复
     */
    public String tuding_place_replycomment(final String uid, final String reply_uid, final String comment, final String old_comment, final String tipid, final boolean is_remind, final boolean is_comment
            , final String sid, final String num, final String offset, final IJSONRPCResponseHandler handler) {
        // The two booleans go out as "true"/"false" text via String.valueOf, and tipid is sent
        // under id.
        final JSONRPCRequest jsonRpcRequest = new JSONRPCRequest(
                "place_replycomment", sid, null, null, handler);
        jsonRpcRequest.addParameter("num", num);
        jsonRpcRequest.addParameter("offset", offset);
        jsonRpcRequest.addParameter("uid", uid);
        jsonRpcRequest.addParameter("reply_uid", reply_uid);
        jsonRpcRequest.addParameter("id", tipid);
        jsonRpcRequest.addParameter("comment", comment);
        jsonRpcRequest.addParameter("old_comment", old_comment);
        jsonRpcRequest.addParameter("is_remind", String.valueOf(is_remind));
        jsonRpcRequest.addParameter("is_comment", String.valueOf(is_comment));
        addRequest(jsonRpcRequest);
        return jsonRpcRequest.getRequestId();
    }

    /**地点打分*/
    public String tuding_place_addrating(final String sid, final String id, final String rating, final IJSONRPCResponseHandler handler) {
        // rating is sent as the caller's string, unlike ratingPoi, which sends a float.
        final JSONRPCRequest jsonRpcRequest = new JSONRPCRequest(
                "place_addrating", sid, null, null, handler);
        jsonRpcRequest.addParameter("id", id);
        jsonRpcRequest.addParameter("rating", rating);
        addRequest(jsonRpcRequest);
        return jsonRpcRequest.getRequestId();
    }

    /**
     * 举报地点
     */
    public String tuding_place_inappropriate(String sid, String id, String report_type, String report_reason, IJSONRPCResponseHandler handler) {
        // Forwards report_type and report_reason unchanged for the place id.
        final JSONRPCRequest jsonRpcRequest = new JSONRPCRequest(
                "place_inappropriate", sid, null, null, handler);
        jsonRpcRequest.addParameter("id", id);
        jsonRpcRequest.addParameter("report_type", report_type);
        jsonRpcRequest.addParameter("report_reason", report_reason);
        addRequest(jsonRpcRequest);
        return jsonRpcRequest.getRequestId();
    }

    /**地点加入喜欢列表*/
    public String tuding_place_addfav(String sid, final String id, final String uid, IJSONRPCResponseHandler handler) {
        // Adds the place to favorites with id and uid only.
        final JSONRPCRequest jsonRpcRequest = new JSONRPCRequest(
                "place_addfav", sid, null, null, handler);
        jsonRpcRequest.addParameter("id", id);
        jsonRpcRequest.addParameter("uid", uid);
        addRequest(jsonRpcRequest);
        return jsonRpcRequest.getRequestId();

    }

    /**删除我的图钉*/
    public String tuding_place_web_removefav(String sid, JSONArray id, final String uid, IJSONRPCResponseHandler handler) {
        // The JSONArray of ids goes under placeids for web_removefav.
        final JSONRPCRequest jsonRpcRequest = new JSONRPCRequest(
                "web_removefav", sid, null, null, handler);
        jsonRpcRequest.addParameter("placeids", id);
        jsonRpcRequest.addParameter("uid", uid);
        addRequest(jsonRpcRequest);
        return jsonRpcRequest.getRequestId();
    }

    /**给地点的人发短信*/
    public String tuding_place_sendsms(final String sid, final String uid, ArrayList<String> phonelist, final String content, final JSONRPCResponseHandler handler) {
        // Phone numbers are copied into a JSONArray phone_no; a null or empty list sends an empty
        // array.
        final JSONRPCRequest jsonRpcRequest = new JSONRPCRequest("place_sendsms", sid, null, null, handler);
        final JSONArray list = new JSONArray();
        if (phonelist != null && phonelist.size() > 0) {
            for (int i = 0; i < phonelist.size(); i++) {
                list.put(phonelist.get(i));
            }
        }

        jsonRpcRequest.addParameter("uid", uid);
        jsonRpcRequest.addParameter("phone_no", list);
        jsonRpcRequest.addParameter("content", content);

        addRequest(jsonRpcRequest);
        return jsonRpcRequest.getRequestId();
    }

    /**删除标签*/
    public String people_delete_label(String delLabel, String sid, final JSONRPCResponseHandler handler) {
        // Sends the tag text for people_deletetag.
        final JSONRPCRequest request = new JSONRPCRequest("people_deletetag", sid, null, null, handler);
        request.addParameter("tag", delLabel);
        addRequest(request);
        return request.getRequestId();
    }

    /**获取标签*/
    public String do_people_gettags(String sid, JSONRPCResponseHandler handler) {
        // Requests the user's tags; only the session is sent.
        final JSONRPCRequest request = new JSONRPCRequest("people_gettags", sid, null, null, handler);
        addRequest(request);
        return request.getRequestId();
    }

    /**添加标签*/
    public String people_add_label(String addLabel, String sid, final JSONRPCResponseHandler handler) {
        // Sends the tag text for people_addtag.
        final JSONRPCRequest request = new JSONRPCRequest("people_addtag", sid, null, null, handler);
        request.addParameter("tag", addLabel);
        addRequest(request);
        return request.getRequestId();
    }

    /**获取位置信息*/
    public String tuding_location_locdesc(boolean fromgypsii, final String latitude, final String longitude, String sid, final JSONRPCResponseHandler handler) {
        // Coordinates go under latitude/longitude, with fromgypsii as lower-case text.
        final JSONRPCRequest request = new JSONRPCRequest("location_locdesc", sid, null, null, handler);
        request.addParameter("latitude", latitude);
        request.addParameter("longitude", longitude);
        request.addParameter("fromgypsii", fromgypsii ? "true" : "false");
        addRequest(request);
        return request.getRequestId();
    }

    /**获取已经绑定的第三方网站*/
    public String tuding_people_connectsns(String sid, final String uid, final boolean is_connection_changed, final JSONRPCResponseHandler handler) {
        // is_connection_changed is added as Boolean.TRUE only when true and is otherwise omitted.
        final JSONRPCRequest request = new JSONRPCRequest("people_connectsns", sid, null, null, handler);
        if (is_connection_changed) {
            request.addParameter("is_connection_changed", Boolean.valueOf(true));
        }
        request.addParameter("uid", uid);
        addRequest(request);
        return request.getRequestId();
    }

    /**第三方网站账号确认*/
    public String tuding_people_setconnectsns(String sid, final String uid, final String ename, String username, String userpassword, final JSONRPCResponseHandler handler) {
        // Sends the third-party account under en with cmd fixed to "connect" plus the credentials.
        final JSONRPCRequest request = new JSONRPCRequest("people_setconnectsns", sid, null, null, handler);
        request.addParameter("uid", uid);
        request.addParameter("en", ename);
        request.addParameter("cmd", "connect");
        request.addParameter("username", username);
        request.addParameter("password", userpassword);
        addRequest(request);
        return request.getRequestId();
    }

    public String tuding_people_setssoconnect(String uid, String expires_in, String refresh_token, String access_token, String enname, String cmd, String sid, final JSONRPCResponseHandler handler) {
        // The uid argument is sent under sina_uid; cmd comes from the caller here, not a literal.
        final JSONRPCRequest request = new JSONRPCRequest("people_setssoconnect", sid, null, null, handler);
        request.addParameter("sina_uid", uid);
        request.addParameter("en", enname);
        request.addParameter("access_token", access_token);
        request.addParameter("expires_in", expires_in);
        request.addParameter("refresh_token", refresh_token);
        request.addParameter("cmd", cmd);
        addRequest(request);
        return request.getRequestId();
    }

    /**sso 第三方网站账号确认*/
    public String tuding_people_setauthconnectsns(String sid, final String uid, final String ename, String username, String userpassword,
            String access_token, String access_token_secret,
            final JSONRPCResponseHandler handler) {
        // Same as tuding_people_setconnectsns with both access tokens added, against
        // people_setauthconnectsns.
        final JSONRPCRequest request = new JSONRPCRequest(
                "people_setauthconnectsns", sid, null, null, handler);
        request.addParameter("uid", uid);
        request.addParameter("en", ename);
        request.addParameter("cmd", "connect");
        request.addParameter("username", username);
        request.addParameter("password", userpassword);

        request.addParameter("access_token", access_token);
        request.addParameter("access_token_secret", access_token_secret);

        addRequest(request);
        return request.getRequestId();
    }

    /**取消第三方网站的绑定*/
    public String tuding_people_disconnectsns(String sid, final String uid, final String ename, final JSONRPCResponseHandler handler) {
        // Reuses people_setconnectsns with cmd "disconnect" and no credentials.
        final JSONRPCRequest request = new JSONRPCRequest("people_setconnectsns", sid, null, null, handler);
        request.addParameter("uid", uid);
        request.addParameter("en", ename);
        request.addParameter("cmd", "disconnect");
        addRequest(request);
        return request.getRequestId();
    }

    /**sso取消第三方网站的绑定*/
    public String tuding_people_disauthconnectsns(String sid, final String uid, final String ename, final JSONRPCResponseHandler handler) {
        // Disconnect for the token variant: people_setauthconnectsns with cmd "disconnect".
        final JSONRPCRequest request = new JSONRPCRequest(
                "people_setauthconnectsns", sid, null, null, handler);
        request.addParameter("uid", uid);
        request.addParameter("en", ename);
        request.addParameter("cmd", "disconnect");
        addRequest(request);
        return request.getRequestId();
    }

    /**转发接口*/
    public String tuding_event_addforward(String sid, final String uid, final String placeid, ArrayList<String> namelist, final String comment, double lat, double lon, boolean iscomment, final JSONRPCResponseHandler handler) {
        // Builds event_addforward. Names are copied into a JSONArray connect_list, and fromgypsii
        // is always "false".
        final JSONRPCRequest request = new JSONRPCRequest("event_addforward", sid, null, null, handler);

        final JSONArray list = new JSONArray();
        if (namelist != null && namelist.size() > 0) {
            for (int i = 0; i < namelist.size(); i++) {
                list.put(namelist.get(i));
            }
        }

        request.addParameter("uid", uid);
        request.addParameter("placeid", placeid);
        request.addParameter("connect_list", list);
        request.addParameter("comment", comment);
        request.addParameter("lat", String.valueOf(lat));
        request.addParameter("lon", String.valueOf(lon));
        request.addParameter("fromgypsii", "false");
        // iscomment goes out as "true"/"false" text under is_comment.
        request.addParameter("is_comment", String.valueOf(iscomment));
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * 消息（单聊、私聊、系统）
     */
    public String tuding_message_list(String uid,
            int offset,
            int num,
            MessageType type,
            final JSONArray filtrate,
            final int folder_type,
            String sid,
            int sinceId,
            final JSONRPCResponseHandler handler) {
        // PRIVATE goes to message_contacts with the user under userid. Every other type goes to
        // message_list under uid, with folder_type and message_type added. type must be non-null.
        if (type == MessageType.PRIVATE) {
            final JSONRPCRequest request = new JSONRPCRequest(
                    "message_contacts", sid, null, null, handler);
            request.addParameter("userid", uid);
            request.addParameter("offset", offset);
            request.addParameter("num", num);
            addRequest(request);
            return request.getRequestId();
        } else {
            final JSONRPCRequest request = new JSONRPCRequest(
                    "message_list", sid, null, null, handler);
            request.addParameter("uid", uid);
            request.addParameter("offset", offset);
            request.addParameter("num", num);
            request.addParameter("folder_type", folder_type);
            // message_type is the enum's getId() as a decimal string; prefixing "" turns the int
            // into text.
            request.addParameter("message_type", "" + type.getId());
            switch (type) {
                // Only the REMINED and PRAISE types attach the filtrate array; every other type
                // leaves is_need_filtrate out.
                case REMINED:
                    request.addParameter("is_need_filtrate",
                            filtrate);
                    break;
                case PRAISE:
                    request.addParameter("is_need_filtrate",
                            filtrate);
                    break;
                default:
                    break;
            }
            addRequest(request);
            return request.getRequestId();
        }
    }

    /**
     * 私聊消息列表
     */
    public String tuding_chatlog_list(String uid, String userid, int offset,
            int num, String sid, int sinceId, JSONRPCResponseHandler handler) {
        // Sends one conversation between selfid (the caller) and userid, paged by offset and num
        // as ints.
        final JSONRPCRequest request = new JSONRPCRequest(
                "message_conversation", sid, null, null, handler);
        request.addParameter("selfid", uid);
        request.addParameter("userid", userid);
        request.addParameter("offset", offset);
        request.addParameter("num", num);
        addRequest(request);
        return request.getRequestId();
    }
    /**删除sms会话*/
    public String tuding_chatLog_delete(final String uid, final String sid, final String userid, final JSONRPCResponseHandler handler) {
        // Deletes a whole conversation with userid for selfid.
        final JSONRPCRequest request = new JSONRPCRequest("message_deleteall", sid, null, null, handler);
        request.addParameter("selfid", uid);
        request.addParameter("userid", userid);
        addRequest(request);
        return request.getRequestId();
    }
    /**删除消息*/
    public String tuding_message_delete(final String uid, ArrayList<String> dellist, final String sid, final JSONRPCResponseHandler handler){
        // The ids are copied into a JSONArray first, because the list's string form is also needed
        // for the constructor.
        final JSONArray list = new JSONArray();
        if (dellist != null && dellist.size() > 0) {
            for (int i = 0; i < dellist.size(); i++) {
                list.put(dellist.get(i));
            }
        }
        // The six-argument constructor receives list.toString(), for example ["7","9"], ahead of
        // sid.
        final JSONRPCRequest request = new JSONRPCRequest("message_delete", list.toString(), sid, null, null, handler);
        request.addParameter("userid", uid);
        request.addParameter("list", list);
        addRequest(request);
        return request.getRequestId();
    }
    /**写消息*/
    public String tuding_message_write(final String uid, final String subject,final String body, ArrayList<String> dellist, final String sid, final JSONRPCResponseHandler handler) {
        // Recipients from dellist become the JSONArray list, empty when dellist is null or empty.
        final JSONRPCRequest request = new JSONRPCRequest("message_write", sid, null, null, handler);
        request.addParameter("userid", uid);
        request.addParameter("subject", subject);
        request.addParameter("body", body);
        final JSONArray list = new JSONArray();
        if (dellist != null && dellist.size() > 0) {
            for (int i = 0; i < dellist.size(); i++) {
                list.put(dellist.get(i));
            }
        }
        request.addParameter("list", list);
        addRequest(request);
        return request.getRequestId();
    }

    //消息提醒
    public String message_havenewmsg(final String action_chain, final long uid, final String from_date,
            final String sid, final String log, final String type, final JSONRPCResponseHandler handler) {
        // from_date, log and action_chain turn null into "" so the keys are always present. type
        // is sent as given.
        final JSONRPCRequest request = new JSONRPCRequest("message_havenewmsg",sid,null,null,handler);
        request.addParameter("uid", String.valueOf(uid));//用户ID
        request.addParameter("from_date", from_date == null ? "" : from_date);//上一次获取新消息的时间
        request.addParameter("log", log == null ? "" : log);
        request.addParameter("type", type);
        request.addParameter("action_chain", action_chain == null ? "" : action_chain);
        addRequest(request);

        return request.getRequestId();	
    }

    /**
     * response_id is a long added as a number, while receive_id and content are strings.
     */
    public String v2_message_sendletter(final long response_id, final String receive_id, final String content, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_message_sendletter", sid, null, null, handler);
        request.addParameter("response_id", response_id);
        request.addParameter("receive_id", receive_id);
        request.addParameter("content", content);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * An empty or null since_id is sent as "0", so a first request starts from zero.
     */
    public String v2_message_newconversation(final String since_id, final int num, final int offset, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_message_newconversation", sid, null, null, handler);
        request.addParameter("since_id", TextUtils.isEmpty(since_id) ? "0" : since_id);
        request.addParameter("offset", offset);
        request.addParameter("num", num);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * filter_type is added as an int alongside the version string.
     */
    public String v2_place_getnewfilter(final String version, final int filter_type, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_place_getnewfilter", sid, null, null, handler);
        request.addParameter("version", version);
        request.addParameter("filter_type", filter_type);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Uses the six-argument constructor with effectid leading. The optional blocks below add
     * position, photo metadata and the local time.
     */
    public String v2_effect_getinfo(final String uid, final String effectid, final String lat, final String lon, final boolean fromgypsii, final Exif exif,
            final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_effect_getinfo", effectid, sid, null, null, handler);
        request.addParameter("uid", uid);
        request.addParameter("effectid", effectid);
        // Location and fromgypsii are added only when both lat and lon are non-empty; one missing
        // value drops all three.
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
            request.addParameter("lat", lat);
            request.addParameter("lon", lon);
            request.addParameter("fromgypsii", fromgypsii);
        }
        // A non-null exif always adds create_time. create_lat/create_lon are added only when
        // hasExifGPS() is true.
        if (exif != null) {
            // 照片自带的拍摄位置和时间
            if (exif.hasExifGPS()) {
                request.addParameter("create_lat", exif.latitude);
                request.addParameter("create_lon", exif.longitude);
            }
            request.addParameter("create_time", exif.dateTime);
        }
        // local_datetime is always attached, taken from TimeUtil at the moment the request is
        // built.
        request.addParameter("local_datetime", TimeUtil.getCurrentStringDate());
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Requests the flash advert list for one user.
     */
    public String v2_adv_getflashadv(final String userId, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_adv_getflashadv", sid, null, null, handler);
        request.addParameter("user_id", userId);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Forwards user_id, filter_id and action unchanged.
     */
    public String v2_user_filteroperation(final String user_id, final String filter_id, final String action, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_filteroperation", sid, null, null, handler);
        request.addParameter("user_id", user_id);
        request.addParameter("filter_id", filter_id);
        request.addParameter("action", action);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Forwards the version and filters_url under the uid key.
     */
    public String v2_effect_zipdownload(final String user_id, final String version, final String filters_url, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_effect_zipdownload", sid, null, null, handler);
        request.addParameter("uid", user_id);
        request.addParameter("version", version);
        request.addParameter("filters_url", filters_url);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Sends the push_content text for one user_id.
     */
    public String v2_user_push_statistics(final String user_id, final String push_content, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_push_statistics", sid, null, null, handler);
        request.addParameter("user_id", user_id);
        request.addParameter("push_content", push_content);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * fromgypsii is added as a boolean for place_customizedsquare.
     */
    public String tuding_place_square(final String lat, final String lon, final boolean isFromZalrano, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("place_customizedsquare", sid, null, null, handler);
        request.addParameter("lat", lat);
        request.addParameter("lon", lon);
        request.addParameter("fromgypsii", isFromZalrano);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Paging ints become strings, and promotion becomes "1" or "0".
     */
    public String tuding_place_hot(final String lat, final String lon, final int offset, final int num, final String uid, final String sid,
            final boolean promotion, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("place_hot", sid, null, null, handler);
        request.addParameter("uid", uid);
        request.addParameter("offset", String.valueOf(offset));
        request.addParameter("num", String.valueOf(num));
        request.addParameter("lat", lat);
        request.addParameter("lon", lon);
        request.addParameter("promotion", promotion ? "1" : "0");
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Requests place_news with only uid.
     */
    public String tuding_place_news(final String uid, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("place_news", sid, null, null, handler);
        request.addParameter("uid", uid);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Distance-ordered place list: string paging plus the caller's coordinates.
     */
    public String tuding_place_distance(final int offset, final int num, final String lat, final String lon, final String uid, final String sid,
            final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("place_distance", sid, null, null, handler);
        request.addParameter("uid", uid);
        request.addParameter("offset", String.valueOf(offset));
        request.addParameter("num", String.valueOf(num));
        request.addParameter("lat", lat);
        request.addParameter("lon", lon);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Paged list with uid only, for place_zhuanti.
     */
    public String tuding_place_zhuanti(final int offset, final int num, final String uid, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("place_zhuanti", sid, null, null, handler);
        request.addParameter("uid", uid);
        request.addParameter("offset", String.valueOf(offset));
        request.addParameter("num", String.valueOf(num));
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * The three star_* calls share one shape: selfid plus paging as strings.
     */
    public String tuding_star_popular(final int offset, final int num, final String uid, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("star_popular", sid, null, null, handler);
        request.addParameter("selfid", uid);
        request.addParameter("offset", String.valueOf(offset));
        request.addParameter("num", String.valueOf(num));
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Same shape as tuding_star_popular for star_news.
     */
    public String tuding_star_news(final int offset, final int num, final String uid, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("star_news", sid, null, null, handler);
        request.addParameter("selfid", uid);
        request.addParameter("offset", String.valueOf(offset));
        request.addParameter("num", String.valueOf(num));
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Same shape as tuding_star_popular for star_live.
     */
    public String tuding_star_live(final int offset, final int num, final String uid, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("star_live", sid, null, null, handler);
        request.addParameter("selfid", uid);
        request.addParameter("offset", String.valueOf(offset));
        request.addParameter("num", String.valueOf(num));
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Same paging shape, but the user goes under uid, for people_zhuanti.
     */
    public String tuding_people_zhuanti(final int offset, final int num, final String uid, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("people_zhuanti", sid, null, null, handler);
        request.addParameter("uid", uid);
        request.addParameter("offset", String.valueOf(offset));
        request.addParameter("num", String.valueOf(num));
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Sends the application fields under userid, real_name, gender, email and phone.
     */
    public String tuding_apply_star(final String uid, final String name, final String gender, final String email, final String phone, final String sid,
            final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("star_apply", sid, null, null, handler);
        request.addParameter("userid", uid);
        request.addParameter("real_name", name);
        request.addParameter("gender", gender);
        request.addParameter("email", email);
        request.addParameter("phone", phone);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Builds search_nearbyuser with string coordinates. distance is optional, and the caller's own
     * position is added only as a full pair.
     */
    public String tuding_search_nearbyuser(final String distance, final int offset, final int num, final String latsearch, final String lonsearch,
            final boolean bfromgypsii, final String selflat, final String selflon, final String selfid, final String sid,
            final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("search_nearbyuser", sid, null, null, handler);
        request.addParameter("selfid", selfid);
        request.addParameter("offset", String.valueOf(offset));
        request.addParameter("num", String.valueOf(num));
        request.addParameter("lat", latsearch);
        request.addParameter("lon", lonsearch);
        if (distance != null) {
            request.addParameter("distance", distance);
        }
        // This call names the flag bfromgypsii, while tuding_people_getnearlist names the same
        // flag fromgypsii; both send lower-case text.
        if (bfromgypsii) {
            request.addParameter("bfromgypsii", "true");
        } else {
            request.addParameter("bfromgypsii", "false");
        }
        // selflat and selflon go out only when both are non-null; one null drops the pair.
        if (selflat != null && selflon != null) {
            request.addParameter("selflat", selflat);
            request.addParameter("selflon", selflon);
        }
        addRequest(request);
        return request.getRequestId();
    }

    public String tuding_people_getnearlist(final String distance, final int offset, final int num, final String latsearch, final String lonsearch,
            final boolean bfromgypsii, final String selflat, final String selflon, final String selfid, final String sid,
            final JSONRPCResponseHandler handler) {
        // Same parameters as tuding_search_nearbyuser against people_getnearlist, except the flag
        // key is fromgypsii.
        final JSONRPCRequest request = new JSONRPCRequest("people_getnearlist", sid, null, null, handler);
        request.addParameter("selfid", selfid);
        request.addParameter("offset", String.valueOf(offset));
        request.addParameter("num", String.valueOf(num));
        request.addParameter("lat", latsearch);
        request.addParameter("lon", lonsearch);
        if (distance != null) {
            request.addParameter("distance", distance);
        }
        if (bfromgypsii) {
            request.addParameter("fromgypsii", "true");
        } else {
            request.addParameter("fromgypsii", "false");
        }
        if (selflat != null && selflon != null) {
            request.addParameter("selflat", selflat);
            request.addParameter("selflon", selflon);
        }
        addRequest(request);
        return request.getRequestId();
    }

    public String tuding_place_addgood(final String sid, final String id, final String uid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("place_addgood", sid, null, null, handler);
        request.addParameter("placeid", id);
        request.addParameter("userid", uid);
        // canreduce is always "1".
        request.addParameter("canreduce", "1");
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Both long ids become decimal strings.
     */
    public String badge_list(final long uid, final long selfid, final String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("badge_list", sid, null, null, handler);
        request.addParameter("uid", String.valueOf(uid));
        request.addParameter("selfid", String.valueOf(selfid));
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Adds badge_id to the badge_list parameters.
     */
    public String badge_detail(final long uid, final long selfid, final String badge_id, final String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("badge_detail", sid, null, null, handler);
        request.addParameter("uid", String.valueOf(uid));
        request.addParameter("selfid", String.valueOf(selfid));
        request.addParameter("badge_id", badge_id);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Sends type and uid for people_quickwrite.
     */
    public String people_quickwrite(final String type, final String uid, final String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("people_quickwrite", sid, null, null, handler);
        request.addParameter("type", type);
        request.addParameter("uid", uid);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * A single id string is sent under the plural key placeids.
     */
    public String tuding_place_delplace(final String sid, final String id, final String uid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("place_delplace", sid, null, null, handler);
        request.addParameter("placeids", id);
        request.addParameter("uid", uid);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Removes a comment by comment_id without a user id, via place_removecomment.
     */
    public String tuding_place_delcomment(final String sid, final String id, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("place_removecomment", sid, null, null, handler);
        request.addParameter("comment_id", id);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Like tuding_place_delcomment but calls place_deletecomment and adds uid.
     */
    public String tuding_place_deletecomment(final String sid, final String id, final String uid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("place_deletecomment", sid, null, null, handler);
        request.addParameter("comment_id", id);
        request.addParameter("uid", uid);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Builds the same request as location_estimate.
     */
    public String tuding_search_estimate(final String mcc, final String mnc, final String lac, final String cellid, final String sid,
            final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("location_estimate", sid, null, null, handler);
        request.addParameter("mcc", mcc);
        request.addParameter("mnc", mnc);
        request.addParameter("lac", lac);
        request.addParameter("cellid", cellid);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * The filter string is sent under is_sendmsg_limited.
     */
    public String setMsgFilter(final String filter, final String uid, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("people_setsendmsgrule", sid, null, null, handler);
        request.addParameter("uid", uid);
        request.addParameter("is_sendmsg_limited", filter);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * third is always "1"; mid is sent as userid.
     */
    public String web_search_my(final String sid, final String mid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("web_searchmy", sid, null, null, handler);
        request.addParameter("userid", mid);
        request.addParameter("third", "1");
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Coordinates are added as doubles. ad_pool is optional and omitted when null.
     */
    public String adv_list(final String sid, final double latitude, final double longitude, final String ad_pool,
            final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("adv_list", sid, null, null, handler);
        request.addParameter("latitude", latitude);
        request.addParameter("longitude", longitude);
        if (ad_pool != null) {
            request.addParameter("ad_pool", ad_pool);
        }
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * index is added as an int together with the type/value pair.
     */
    public String place_updatesquareset(final int index, final String type, final String value, final String sid,
            final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("place_updatesquareset", sid, null, null, handler);
        request.addParameter("type", type);
        request.addParameter("value", value);
        request.addParameter("index", index);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * The long uid becomes a decimal string under user_id.
     */
    public String zombieShake(final long uid, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("zombie_shake", sid, null, null, handler);
        request.addParameter("user_id", String.valueOf(uid));
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Forwards the token fields as given to security_ssologin.
     */
    public String security_ssologin(final String uid, final String expires_in, final String refresh_token, final String access_token,
            final String type, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("security_ssologin", sid, null, null, handler);
        request.addParameter("access_token", access_token);
        request.addParameter("uid", uid);
        request.addParameter("expires_in", expires_in);
        request.addParameter("type", type);
        request.addParameter("refresh_token", refresh_token);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * shareable becomes "1" or "0".
     */
    public String shareGood(final boolean shareable, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("security_sharegood", sid, null, null, handler);
        request.addParameter("shareable", shareable ? "1" : "0");
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * from is sent as its decimal string.
     */
    public String shareSyn(final String type, final int from, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_share", sid, null, null, handler);
        request.addParameter("type", type);
        request.addParameter("from", String.valueOf(from));
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Records an advert click with user_id and adv_id.
     */
    public String v2_adv_click(final String advId, final String userId, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_adv_click", sid, null, null, handler);
        request.addParameter("user_id", userId);
        request.addParameter("adv_id", advId);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * The int result is sent as a string under the key ret, not res.
     */
    public String v2_place_weixinforward(final String placeId, final String userId, final int res, final String operation, final String sid,
            final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_place_weixinforward", sid, null, null, handler);
        request.addParameter("user_id", userId);
        request.addParameter("place_id", placeId);
        request.addParameter("ret", String.valueOf(res));
        request.addParameter("operation", operation);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Sends the camera type string to security_setcamera.
     */
    public String tuding_setCamera(final String cameraType, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("security_setcamera", sid, null, null, handler);
        request.addParameter("camera", cameraType);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Same "1"/"0" encoding as shareGood, against security_sharecommon.
     */
    public String shareThirdComment(final boolean shareable, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("security_sharecommon", sid, null, null, handler);
        request.addParameter("shareable", shareable ? "1" : "0");
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * The JSONArray of ids goes under followid, which is singular.
     */
    public String people_addfollowgroup(final String uid, final JSONArray follow_ids, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("people_addfollowgroup", sid, null, null, handler);
        request.addParameter("uid", uid);
        request.addParameter("followid", follow_ids);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Forwards since_id, type, num and user_id unchanged.
     */
    public String v2EventFollow(final String since_id, final String sid, final String num, final String type, final String uid,
            final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_event_follow", sid, null, null, handler);
        request.addParameter("since_id", since_id);
        request.addParameter("type", type);
        request.addParameter("num", num);
        request.addParameter("user_id", uid);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * num and mode become strings; sinceId and eventId are sent as given, null included.
     */
    public String v2EventList(final String type, final String sinceId, final String eventId, final int num, final int mode, final String sid,
            final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_event_list", sid, null, null, handler);
        request.addParameter("type", type);
        request.addParameter("since_id", sinceId);
        request.addParameter("event_id", eventId);
        request.addParameter("num", String.valueOf(num));
        request.addParameter("mode", String.valueOf(mode));
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Requests v2_wave_getnumber with the session only.
     */
    public String V2WaveGetNum(final String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_wave_getnumber", sid, null, null, handler);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Sends the position under latitude/longitude for v2_wave_wave.
     */
    public String V2WaveGetPics(final String latitude, final String longitude, final String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_wave_wave", sid, null, null, handler);
        request.addParameter("latitude", latitude);
        request.addParameter("longitude", longitude);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * A null array returns null and builds nothing. An empty array still sends an empty place_id
     * list.
     */
    public String V2WaveCreateVideo(final String[] pictures, final String callback, final String sid, final IJSONRPCResponseHandler handler) {
        String requestId = null;
        if (pictures != null) {
            final JSONRPCRequest request = new JSONRPCRequest("v2_wave_create", sid, null, null, handler);
            final JSONArray jsonArray = new JSONArray();
            // Copies the pictures in order into the JSONArray sent as place_id.
            for (int i = 0; i < pictures.length; i++) {
                jsonArray.put(pictures[i]);
            }
            request.addParameter("place_id", jsonArray);
            request.addParameter("callback", callback);
            addRequest(request);
            requestId = request.getRequestId();
        }
        return requestId;
    }

    /**
     * Sends firstCommentId as since_id along with string paging.
     */
    public String v2PlaceCommentlist(final String firstCommentId, final String sid, final int offset, final String num, final String id,
            final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_place_commentlist", sid, null, null, handler);
        request.addParameter("num", num);
        request.addParameter("place_id", id);
        request.addParameter("offset", String.valueOf(offset));
        request.addParameter("since_id", firstCommentId);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Forwards num, offset, place_id and type as given.
     */
    public String v2PlaceSinaCommentlist(final String type, final String firstCommentId, final String sid, final String num, final String offset,
            final String id, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_place_thirdcommentslist", sid, null, null, handler);
        request.addParameter("num", num);
        request.addParameter("offset", offset);
        request.addParameter("place_id", id);
        request.addParameter("type", type);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * num and offset go out as ints, and since_id only when non-null.
     */
    public String v2PlaceGetGoodList(final String placeId, final String sid, final int num, final int offset, final String sinceId,
            final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_place_getgoods", sid, null, null, handler);
        request.addParameter("place_id", placeId);
        request.addParameter("num", num);
        request.addParameter("offset", offset);
        if (sinceId != null) {
            request.addParameter("since_id", sinceId);
        }
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * v2VideoPlay below builds the same request.
     */
    public String v2PlacePlay(final String uid, final String placeId, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_place_play", sid, null, null, handler);
        request.addParameter("user_id", uid);
        request.addParameter("place_id", placeId);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Same as v2PlacePlay.
     */
    public String v2VideoPlay(final String uid, final String placeId, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_place_play", sid, null, null, handler);
        request.addParameter("user_id", uid);
        request.addParameter("place_id", placeId);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Only comment_id is sent to v2_place_commentplay.
     */
    public String v2PlacePlayComment(final String uid, final String commentId, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_place_commentplay", sid, null, null, handler);
        request.addParameter("comment_id", commentId);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * num "10" and offset "0" are fixed, so the reply always asks for the first ten entries.
     */
    public String v2PlaceComment(final String uid, final String placeId, final String audioLength, final String content, final String sid,
            final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_place_comment", sid, null, null, handler);
        request.addParameter("user_id", uid);
        request.addParameter("place_id", placeId);
        request.addParameter("audio_length", audioLength);
        request.addParameter("content", content);
        request.addParameter("num", "10");
        request.addParameter("offset", "0");
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Forwards the five identifiers and content unchanged.
     */
    public String v2PlaceSinaComment(final String type, final String weiboId, final String commentId, final String placeId, final String content,
            final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_place_replythirdcomment", sid, null, null, handler);
        request.addParameter("weibo_id", weiboId);
        request.addParameter("comment_id", commentId);
        request.addParameter("content", content);
        request.addParameter("place_id", placeId);
        request.addParameter("type", type);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Same fixed num "10" and offset "0" as v2PlaceComment, plus the reply fields.
     */
    public String v2PlaceReplyComment(final String uid, final String placeId, final String commentId, final String replyUserId,
            final String oldContent, final String content, final String audioLength, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_place_replycomment", sid, null, null, handler);
        request.addParameter("user_id", uid);
        request.addParameter("place_id", placeId);
        request.addParameter("comment_id", commentId);
        request.addParameter("old_content", oldContent);
        request.addParameter("reply_user_id", replyUserId);
        request.addParameter("content", content);
        request.addParameter("audio_length", audioLength);
        request.addParameter("num", "10");
        request.addParameter("offset", "0");
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Sends weibo_id, comment_id and content unchanged.
     */
    public String v2_place_replysinacomment(final String weibo_id, final String comment_id, final String content, final String sid,
            final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_place_replysinacomment", sid, null, null, handler);
        request.addParameter("weibo_id", weibo_id);
        request.addParameter("comment_id", comment_id);
        request.addParameter("content", content);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Adds one place by place_id.
     */
    public String v2PlaceAddFavorite(final String placeId, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_place_addfavorite", sid, null, null, handler);
        request.addParameter("place_id", placeId);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Removes one place by place_id.
     */
    public String v2PlaceRemoveFavorite(final String placeId, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_place_removefavorite", sid, null, null, handler);
        request.addParameter("place_id", placeId);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Core builder for the v2 square feeds; the wrappers below all call it. sub_type, the location
     * block and distance are optional, and sinceId is split into since_id plus update_time.
     */
    public String v2_square_place_customizedsquaredetail(final String type, final String subType, final int distance, final String latitude,
            final String longitude, final boolean fromgypsii, final String sinceId, final int viewModel, final int num, final String sid,
            final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_place_customizedsquaredetail", sid, null, null, handler);
        request.addParameter("type", type);
        // An empty or null subType omits sub_type entirely.
        if (!TextUtils.isEmpty(subType)) {
            request.addParameter("sub_type", subType);
        }
        // Location, fromgypsii and distance go out only when both coordinates are non-empty. The
        // wrappers that pass "" skip the block, so their -1 distance is never sent.
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            request.addParameter("latitude", latitude);
            request.addParameter("longitude", longitude);
            request.addParameter("fromgypsii", fromgypsii);
            if (distance > 0) {
                request.addParameter("distance", distance);
            }
        }
        // sinceId 可能是 "since_id,update_time" 的形式
        if (TextUtils.isEmpty(sinceId)) {
            request.addParameter("since_id", "");
            request.addParameter("update_time", "");
        } else if (!sinceId.contains(",")) {
            request.addParameter("since_id", sinceId);
            request.addParameter("update_time", "");
        } else {
            // "120,1400" gives since_id 120 and update_time 1400, and "120," gives since_id 120
            // with an empty update_time. A lone "," splits to nothing, so both keys are empty.
            // Three or more parts match no branch, so neither key is added.
            String[] ids = sinceId.split(",");
            if (ids != null) {
                if (ids.length == 0) {
                    request.addParameter("since_id", "");
                    request.addParameter("update_time", "");
                } else if (ids.length == 1) {
                    request.addParameter("since_id", ids[0]);
                    request.addParameter("update_time", "");
                } else if (ids.length == 2) {
                    request.addParameter("since_id", ids[0]);
                    request.addParameter("update_time", ids[1]);
                }
            }
        }
        // num and mode are added as ints.
        request.addParameter("num", num);
        request.addParameter("mode", viewModel);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Reads picType and picSubType from the Bundle. The mode is the view mode stored in
     * SharedDatabase, not the fixed 1 used by the other wrappers.
     */
    public String v2_square_Detail(final Bundle paramsBundle, final String sinceId, final int num, final String sid,
            final IJSONRPCResponseHandler handler) {
        String type = paramsBundle.getString("picType");
        String subType = paramsBundle.getString("picSubType");
        return v2_square_place_customizedsquaredetail(type, subType, -1, "", "", false, sinceId,
                SharedDatabase.getInstance().getViewMode(), num, sid, handler);
    }

    /**
     * Column feed: type "column" with the Bundle's columnType as the subtype.
     */
    public String v2_square_Detail_search_pic_by_column(final Bundle paramsBundle, final String sinceId, final int num, final String sid,
            final IJSONRPCResponseHandler handler) {
        String columnType = paramsBundle.getString("columnType");
        return v2_square_place_customizedsquaredetail("column", columnType, -1, "", "", false, sinceId, 1, num, sid,
                handler);
    }

    /**
     * Tag feed: type "tag" with labelName as the subtype.
     */
    public String v2_square_Detail_search_pic_by_label(final Bundle paramsBundle, final String sinceId, final int num, final String sid,
            final IJSONRPCResponseHandler handler) {
        String labelName = paramsBundle.getString("labelName");
        return v2_square_place_customizedsquaredetail("tag", labelName, -1, "", "", false, sinceId, 1, num, sid,
                handler);
    }

    /**
     * Same labelName lookup as the tag feed, but type "tagandtitle".
     */
    public String v2_square_Detail_search_pic_by_tagandtitle(final Bundle paramsBundle, final String sinceId, final int num, final String sid,
            final IJSONRPCResponseHandler handler) {
        String labelName = paramsBundle.getString("labelName");
        return v2_square_place_customizedsquaredetail("tagandtitle", labelName, -1, "", "", false, sinceId, 1, num, sid,
                handler);
    }

    /**
     * Effect feed: type "effect" with effectType as the subtype.
     */
    public String v2_square_Detail_search_pic_by_effect(final Bundle paramsBundle, final String sinceId, final int num, final String sid,
            final IJSONRPCResponseHandler handler) {
        String effectType = paramsBundle.getString("effectType");
        return v2_square_place_customizedsquaredetail("effect", effectType, -1, "", "", false, sinceId, 1, num, sid,
                handler);
    }

    /**
     * An empty subType defaults to "1" for the hotest feed.
     */
    public String v2_square_hotest(final String subType, final String sinceId, final int num, final String sid, final IJSONRPCResponseHandler handler) {
        return v2_square_place_customizedsquaredetail("hotest", TextUtils.isEmpty(subType) ? "1" : subType, -1, "", "",
                false, sinceId, 1, num, sid, handler);
    }

    /**
     * An empty subType defaults to "0" for hotuser, unlike the "1" used by hotest.
     */
    public String v2_square_hot_user(final String subType, final String sinceId, final int num, final String sid,
            final IJSONRPCResponseHandler handler) {
        return v2_square_place_customizedsquaredetail("hotuser", TextUtils.isEmpty(subType) ? "0" : subType, -1, "",
                "", false, sinceId, 1, num, sid, handler);
    }

    /**
     * The latest feed sends no subtype; a null sub_type is skipped by the core builder.
     */
    public String v2_square_latest(final String sinceId, final int num, final String sid, final IJSONRPCResponseHandler handler) {
        return v2_square_place_customizedsquaredetail("latest", null, -1, "", "", false, sinceId, 1, num, sid, handler);
    }

    /**
     * Same as v2_square_latest with type "star".
     */
    public String v2_square_star_station(final String sinceId, final int num, final String sid, final IJSONRPCResponseHandler handler) {
        return v2_square_place_customizedsquaredetail("star", null, -1, "", "", false, sinceId, 1, num, sid, handler);
    }

    /**
     * Same as v2_square_latest with type "focus".
     */
    public String v2_square_focus(final String sinceId, final int num, final String sid, final IJSONRPCResponseHandler handler) {
        return v2_square_place_customizedsquaredetail("focus", null, -1, "", "", false, sinceId, 1, num, sid, handler);
    }

    /**
     * Passes real coordinates and distance, so the core builder adds the location block and a
     * positive distance.
     */
    public String v2_square_near_tuding_user(final int distance, final String latitude, final String longitude, final boolean fromgypsii,
            final String since_id, final int num, final String sid, final IJSONRPCResponseHandler handler) {
        return v2_square_place_customizedsquaredetail("nearbyuser", null, distance, latitude, longitude, fromgypsii,
                since_id, 1, num, sid, handler);
    }

    /**
     * Passes coordinates but -1 as the distance, so the core builder omits distance for
     * nearbyplace.
     */
    public String v2_sqaure_NearPhoto(final int distance, final String latitude, final String longitude, final boolean fromgypsii,
            final String sinceId, final int num, final String sid, final IJSONRPCResponseHandler handler) {
        return v2_square_place_customizedsquaredetail("nearbyplace", null, -1, latitude, longitude, fromgypsii, sinceId,
                1, num, sid, handler);
    }

    /**
     * The comment offset and count become strings under offset and num.
     */
    public String v2_place_detail(final String placeId, final String userId, final int commentOffset, final int commentCount, final String sid,
            final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_place_detail", sid, null, null, handler);
        request.addParameter("id", placeId);
        request.addParameter("uid", userId);
        request.addParameter("offset", String.valueOf(commentOffset));
        request.addParameter("num", String.valueOf(commentCount));
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * fromgypsii is always "true".
     */
    public String v2_place_nearbyinfo(final String placeId, final String userId, final int distance, final String latitude, final String longitude,
            final String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_place_nearbyinfo", sid, null, null, handler);
        request.addParameter("place_id", placeId);
        request.addParameter("uid", userId);
        request.addParameter("latitude", latitude);
        request.addParameter("longitude", longitude);
        request.addParameter("fromgypsii", String.valueOf(true));
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * search is always sent, but num and offset only when positive, so offset 0 is left out.
     */
    public String v2PlaceGetBrandList(final String search, final int num, final int offset, final String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_place_getbrandlist", sid, null, null, handler);
        request.addParameter("search", search);
        // A num of 0 or less omits the key.
        if (num > 0) {
            request.addParameter("num", num);
        }
        if (offset > 0) {
            request.addParameter("offset", offset);
        }
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Sends the coordinates as doubles and distance as an int.
     */
    public String v2UserRecommend(final String uid, final String sid, final double latitude, final double longitude, final int distance,
            final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_recommend", sid, null, null, handler);
        request.addParameter("user_id", uid);
        request.addParameter("latitude", latitude);
        request.addParameter("longitude", longitude);
        request.addParameter("distance", distance);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Forwards phone and type for v2_user_setphone.
     */
    public String v2UserSetphone(final String type, final String phone, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_setphone", sid, null, null, handler);
        request.addParameter("phone", phone);
        request.addParameter("type", type);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * The JSONArray of ids goes under follow_ids, with the caller under self_id.
     */
    public String v2UserDeleteFollowees(final String uid, final JSONArray follow_ids, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_deletefollowees", sid, null, null, handler);
        request.addParameter("self_id", uid);
        request.addParameter("follow_ids", follow_ids);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * num 0 or below defaults to 10; since_id is sent only when non-null. The fans, follows,
     * visitors and favorites lists use the same rules.
     */
    public String v2UserGoodList(final int num, final String user_id, final int offset, final String sinceId, final String sid,
            final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_goodlist", sid, null, null, handler);
        // For example num -1 or 0 sends 10, while num 25 sends 25.
        if (num <= 0) {
            request.addParameter("num", 10);
        } else {
            request.addParameter("num", num);
        }
        request.addParameter("user_id", user_id);
        request.addParameter("offset", offset);
        if (sinceId != null) {
            request.addParameter("since_id", sinceId);
        }
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Bundle overload that reads userId from the Bundle and always sends since_id, even when null,
     * with no num default.
     */
    public String v2UserGoodList(final Bundle paramsBundle, final String sinceId, final int num, final String sid,
            final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_goodlist", sid, null, null, handler);
        String userId = paramsBundle.getString("userId");
        request.addParameter("user_id", userId);
        request.addParameter("since_id", sinceId);
        request.addParameter("num", num);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Follows list with the same num default and optional since_id as v2UserGoodList.
     */
    public String v2UserFollowsList(final int num, final String user_id, final int offset, final String sinceId, final String sid,
            final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_getfollows", sid, null, null, handler);
        if (num <= 0) {
            request.addParameter("num", 10);
        } else {
            request.addParameter("num", num);
        }
        request.addParameter("user_id", user_id);
        request.addParameter("offset", offset);
        if (sinceId != null) {
            request.addParameter("since_id", sinceId);
        }
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Fans list, same rules as v2UserFollowsList.
     */
    public String v2UserFansList(final int num, final String user_id, final int offset, final String sinceId, final String sid,
            final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_getfans", sid, null, null, handler);
        if (num <= 0) {
            request.addParameter("num", 10);
        } else {
            request.addParameter("num", num);
        }
        request.addParameter("user_id", user_id);
        request.addParameter("offset", offset);
        if (sinceId != null) {
            request.addParameter("since_id", sinceId);
        }
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Visitors list, same rules.
     */
    public String v2UserVisitorsList(final int num, final String user_id, final int offset, final String sinceId, final String sid,
            final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_getvisitors", sid, null, null, handler);
        if (num <= 0) {
            request.addParameter("num", 10);
        } else {
            request.addParameter("num", num);
        }
        request.addParameter("user_id", user_id);
        request.addParameter("offset", offset);
        if (sinceId != null) {
            request.addParameter("since_id", sinceId);
        }
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Favorites list, same rules.
     */
    public String v2UserFavoratesList(final int num, final String user_id, final int offset, final String sinceId, final String sid,
            final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_getfavorites", sid, null, null, handler);
        if (num <= 0) {
            request.addParameter("num", 10);
        } else {
            request.addParameter("num", num);
        }
        request.addParameter("user_id", user_id);
        request.addParameter("offset", offset);
        if (sinceId != null) {
            request.addParameter("since_id", sinceId);
        }
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Bundle overload for favorites; like the good-list overload it has no num default and sends
     * since_id as given.
     */
    public String v2UserFavoratesList(final Bundle paramsBundle, final String sinceId, final int num, final String sid,
            final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_getfavorites", sid, null, null, handler);
        String userId = paramsBundle.getString("userId");
        request.addParameter("user_id", userId);
        request.addParameter("since_id", sinceId);
        request.addParameter("num", num);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Requests square tags of the given type.
     */
    public String v2_user_getsquaretag(final String type, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_getsquaretag", sid, null, null, handler);
        request.addParameter("type", type);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Removes one square tag; v2_people_delete_label builds the same request.
     */
    public String v2_user_deletesquaretag(final String tag, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_deletesquaretag", sid, null, null, handler);
        request.addParameter("tag", tag);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Adds one square tag.
     */
    public String v2_user_addsquaretag(final String tag, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_addsquaretag", sid, null, null, handler);
        request.addParameter("tag", tag);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Same remote method and parameter as v2_user_deletesquaretag.
     */
    public String v2_people_delete_label(final String delLabel, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_deletesquaretag", sid, null, null, handler);
        request.addParameter("tag", delLabel);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * notices becomes "1" or "0" under notice.
     */
    public String v2_user_setcommentednotice(final String uid, final String sid, final boolean notices, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_setcommentednotice", sid, null, null, handler);
        request.addParameter("user_id", uid);
        request.addParameter("notice", notices ? "1" : "0");
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Forwards user_id and type for v2_relation_followlist.
     */
    public String v2RelatioinFollowlist(final String uid, final String sid, final String type, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_relation_followlist", sid, null, null, handler);
        request.addParameter("user_id", uid);
        request.addParameter("type", type);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Sends the user_id of the recommendation to ignore.
     */
    public String v2RelationRecommendignore(final String user_id, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_relation_recommendignore", sid, null, null, handler);
        request.addParameter("user_id", user_id);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * v2 counterpart of tuding_message_list, with the same split on PRIVATE.
     */
    public String v2MessageList(final String uid, final int offset, final int num, final MessageType type, final JSONArray filtrate, final int folder_type,
            final String sid, final int sinceId, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request;
        // PRIVATE uses v2_message_contactlist keyed by userid. Every other type uses
        // v2_message_remindlist keyed by uid and always attaches filtrate, with no per-type
        // switch.
        if (type == MessageType.PRIVATE) {
            request = new JSONRPCRequest("v2_message_contactlist", sid, null, null, handler);
            request.addParameter("userid", uid);
            request.addParameter("offset", offset);
            request.addParameter("num", num);
            addRequest(request);
        } else {
            // type must be non-null: the PRIVATE test would pass, but type.getId() would throw.
            request = new JSONRPCRequest("v2_message_remindlist", sid, null, null, handler);
            request.addParameter("uid", uid);
            request.addParameter("offset", offset);
            request.addParameter("num", num);
            request.addParameter("is_need_filtrate", filtrate);
            request.addParameter("message_type", "" + type.getId());
            addRequest(request);
        }
        return request.getRequestId();
    }

    /*
     * 私信接口
     */
    public String v2_message_contactlist(final String userid, final int since_id, final int offset, final int num,
            String sid, final JSONRPCResponseHandler handler) {
        // since_id is added as an int here, unlike the string since_id of most v2 calls.
        final JSONRPCRequest request = new JSONRPCRequest(
                "v2_message_contactlist", sid, null, null, handler);
        request.addParameter("since_id", since_id);
        request.addParameter("userid", userid);
        request.addParameter("offset", offset);
        request.addParameter("num", num);
        addRequest(request);
        return request.getRequestId();
    }

    public String v2_message_conversation(final String since_id, String uid, String userid, final int offset,
            final int num, String sid, final JSONRPCResponseHandler handler) {

        // since_id is a string here, and the conversation is between selfid and userid.
        final JSONRPCRequest request = new JSONRPCRequest(
                "v2_message_conversation", sid, null, null, handler);
        request.addParameter("since_id", since_id);
        request.addParameter("selfid", uid);
        request.addParameter("userid", userid);
        request.addParameter("offset", offset);
        request.addParameter("num", num);

        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Fetches one user by user_id.
     */
    public String V2UserGetuser(final String uid, final String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest(
                "v2_user_getuser", sid, null, null, handler);

        request.addParameter("user_id", uid);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * fromgypsii is added as a boolean.
     */
    public String v2_location_city(final String latitude, final String longitude, boolean fromgypsii, String sid, final JSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_location_city",sid,null,null,handler);
        request.addParameter("latitude", latitude);
        request.addParameter("longitude", longitude);
        request.addParameter("fromgypsii", fromgypsii);
        addRequest(request);
        return request.getRequestId();

    }

    /**
     * 其他人的地点列表接口
     * @param selfId 自己的用户Id
     * @param userId 人的Id
     * @param userName 人的显示的名字
     * @param lat 纬度
     * @param lon 经度
     * @param fromgypsii 是否是gypsii的地理信息
     * @param sinceId 最后有效的的Id
     */
    public String v2_user_home(final String selfId, final String userId, final String userName, final String lat, final String lon,
            final boolean fromgypsii, final boolean isAutoFollow, final String sinceId, final String sid, final IJSONRPCResponseHandler handler) {
        // Builds v2_user_home. The target is chosen by id when present, otherwise by name, and the
        // view mode is read from SharedDatabase.
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_home", sid, null, null, handler);
        // An empty or null userId falls back to display_name, so userName must then be set.
        if(TextUtils.isEmpty(userId)){
            //按用户名
            request.addParameter("display_name", userName);
        }else{
            //用户Id
            request.addParameter("id", userId);
        }
        request.addParameter("selfid", selfId);
        // lat and lon are already strings; String.valueOf only turns null into "null".
        request.addParameter("lat", String.valueOf(lat));
        request.addParameter("lon", String.valueOf(lon));
        request.addParameter("fromgypsii", fromgypsii);

        // auto_follow is added only when true, as the text "true".
        if (isAutoFollow) {
            request.addParameter("auto_follow", String.valueOf(isAutoFollow));
        }

        request.addParameter("since_id", sinceId);
        // mode comes from the SharedDatabase singleton, so it follows the stored view setting.
        request.addParameter("mode", SharedDatabase.getInstance().getViewMode());
        addRequest(request);
        return request.getRequestId();
    }


    /**
     * Reads "ss" from the Bundle and pages by since_id and num.
     */
    public String v2_small_picture_cmd_demo(final Bundle params, final String sinceId, final int num, final String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_small_picture_cmd_demo", sid, null, null, handler);
        request.addParameter("ss", params.getString("ss"));
        request.addParameter("since_id", sinceId);
        request.addParameter("num", num);
        addRequest(request);
        return request.getRequestId();	
    }

    /**
     * Reads date and userId from the Bundle for v2_user_photoinsingleday.
     */
    public String v2_small_picture_v2_user_photoinsingleday(final Bundle requestParams, String sinceId, final int num, final String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_photoinsingleday", sid, null, null, handler);
        request.addParameter("date", requestParams.getString("date"));
        request.addParameter("user_id", requestParams.getString("userId"));
        request.addParameter("since_id", sinceId);
        request.addParameter("num", num);
        addRequest(request);
        return request.getRequestId();	
    }

    //    消息的概要信息
    public String v2_my_brief_info_message_newmsg(final String userId, final String sLat, final String sLon, final boolean isFromZalrano, final String sid, final IJSONRPCResponseHandler handler) {
        // fromgypsii is sent as "true"/"false" text; the coordinates pass through unchanged.
        final JSONRPCRequest request = new JSONRPCRequest("v2_message_newmsg", sid, null, null, handler);
        request.addParameter("user_id", userId);//	用户Id	
        request.addParameter("latitude", sLat);//	纬度	
        request.addParameter("longitude", sLon);//	经度	
        request.addParameter("fromgypsii", String.valueOf(isFromZalrano));//	标识是否从图钉搜索	
        addRequest(request);
        return request.getRequestId();	
    }

    /*
     * 获取验证码接口
     */
    public String v2_security_getcode(String phone, String sid, final IJSONRPCResponseHandler handler) {
        // Sends the phone number for v2_security_getcode.
        final JSONRPCRequest request = new JSONRPCRequest("v2_security_getcode",sid,null,null,handler);
        request.addParameter("phone", phone);

        addRequest(request);
        return request.getRequestId();
    }

    /*
     * 验证验证码接口
     */
    public String v2_security_checkcode(String phone, String captcha, String sid, final IJSONRPCResponseHandler handler) {
        // Sends the phone with the entered captcha for checking.
        final JSONRPCRequest request = new JSONRPCRequest("v2_security_checkcode",sid,null,null,handler);
        request.addParameter("phone", phone);
        request.addParameter("captcha", captcha);

        addRequest(request);
        return request.getRequestId();
    }


    /*
     * 注册账号接口
     */
    public String v2_user_register(String login_name, String reg_type, String password, String captcha, String sid, final IJSONRPCResponseHandler handler) {
        // password is optional: null or empty omits it, while login_name, reg_type and captcha are
        // always sent.
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_register",sid,null,null,handler);
        request.addParameter("login_name", login_name);
        request.addParameter("reg_type", reg_type);
        // TextUtils.isEmpty treats null and "" the same here.
        if (!TextUtils.isEmpty(password)) {
            request.addParameter("password", password);
        }
        request.addParameter("captcha", captcha);

        addRequest(request);
        return request.getRequestId();
    }

    /*
     * 注册设置信息接口
     */
    public String v2_user_setbasicinfo(String display_name, boolean isman, String birthday, String password, String sid, final IJSONRPCResponseHandler handler) {
        // password is again added only when non-empty.
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_setbasicinfo",sid,null,null,handler);
        request.addParameter("display_name", display_name);
        // isman true sends "M" and false sends "F".
        request.addParameter("gender", isman?"M":"F");
        request.addParameter("birthday", birthday);
        if (!TextUtils.isEmpty(password)) {
            request.addParameter("password", password);
        }

        addRequest(request);
        return request.getRequestId();
    }

    /*
     * 设置兴趣接口
     */
    public String v2_user_setinterest(String userid, int interest_id, String sid, final IJSONRPCResponseHandler handler) {
        // interest_id goes out as an int.
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_setinterest",sid,null,null,handler);
        request.addParameter("user_id", userid);
        request.addParameter("interest_id", interest_id);

        addRequest(request);
        return request.getRequestId();
    }

    /*
     * 获取兴趣接口
     */
    public String v2_user_getinterest(String userid, String sid, final IJSONRPCResponseHandler handler) {
        // Fetches the interests for user_id.
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_getinterest",sid,null,null,handler);
        request.addParameter("user_id", userid);
        addRequest(request);
        return request.getRequestId();
    }

    /*
     * 获取共同兴趣接口
     */
    public String v2_user_comminterest(String userid, String interestId, String sid, final IJSONRPCResponseHandler handler) {
        // interestId is a string here, unlike v2_user_setinterest.
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_comminterest",sid,null,null,handler);
        request.addParameter("user_id", userid);
        request.addParameter("interest_id", interestId);

        addRequest(request);
        return request.getRequestId();
    }



    /**
     * 首页换一批接口
     */
    public String v2_place_hot(final String sinceId, final int num, final String sid, final IJSONRPCResponseHandler handler) {

        // Pages by since_id and num as an int.
        final JSONRPCRequest request = new JSONRPCRequest("v2_place_hot", sid, null, null, handler);

        request.addParameter("since_id",sinceId);
        request.addParameter("num", num);


        addRequest(request);

        return request.getRequestId();
    }

    /**
     * Builds v2_adv_advlist. A missing coordinate replaces both with "0.0", and shift is sent as a
     * decimal string.
     */
    public String v2_adv_advlist(String lat, String lon,
            final String type,final int shiftLocation, final String sinceId,
            final int num, final String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_adv_advlist", sid, null, null, handler);
        request.addParameter("since_id",sinceId);
        // One empty coordinate is enough: lat "31.2" with an empty lon sends "0.0" for both.
        if(TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)){
            lat = "0.0";
            lon = "0.0";
        }
        request.addParameter("latitude", lat);
        request.addParameter("longitude", lon);
        //        广告类型
        request.addParameter("ad_pool", type);
        // For example shiftLocation 1 sends shift "1".
        request.addParameter("shift", String.valueOf(shiftLocation));
        request.addParameter("num", num);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * 话题页面广告
     */
    public String v2_topic_adv_advlist(final String lat,
            final String lon,final String sinceId,
            final int num, final String sid, final IJSONRPCResponseHandler handler) {
        // Fixes ad_pool to "v7wall" and shift to 1 for the topic page.
        return v2_adv_advlist(lat, lon, "v7wall", 1, sinceId, num, sid, handler);
    }


    /**
     * 获取话题图片接口
     */
    public String v2_event_topicphotos(final JSONArray jsonArray, String userId, final String sinceId, final int num,
            final String sid, final IJSONRPCResponseHandler handler) {
        // The topics JSONArray and user_id are added, then sinceId is split by the helper below.
        final JSONRPCRequest request = new JSONRPCRequest("v2_event_topicphotos", sid, null, null, handler);
        request.addParameter("topics", jsonArray);
        request.addParameter("user_id",userId);
        // Splits sinceId into since_id and update_time with the same rules as
        // v2_square_place_customizedsquaredetail.
        addParamsExtraFromSinceId(request, sinceId);
        request.addParameter("num", num);
        addRequest(request);
        return request.getRequestId();
    }

    // sinceId 可能是 "since_id,update_time" 的形式，拆开后分别传
    private void addParamsExtraFromSinceId(final JSONRPCRequest request, final String sinceId) {
        // A null request returns silently without adding anything.
        if(request == null){
            return;
        }
        // Empty or null gives both keys as ""; a value without a comma becomes since_id with an
        // empty update_time.
        if(TextUtils.isEmpty(sinceId)){
            request.addParameter("since_id","");
            request.addParameter("update_time", "");
        }else{
            if(!sinceId.contains(",")){
                request.addParameter("since_id",sinceId);
                request.addParameter("update_time", "");
            }else{
                // "50,1700" sends since_id 50 and update_time 1700. Three or more parts, such as
                // "1,2,3", add neither key.
                String[] ids = sinceId.split(",");
                if(ids != null){
                    if(ids.length == 0){
                        request.addParameter("since_id","");
                        request.addParameter("update_time", "");
                    }else if(ids.length == 1){
                        request.addParameter("since_id",ids[0]);
                        request.addParameter("update_time", "");
                    }else if(ids.length == 2){
                        request.addParameter("since_id",ids[0]);
                        request.addParameter("update_time", ids[1]);
                    }
                }
            }
        }
    }


    /**
     * 消息接口
     */
    public String v2_message_remindlist(final String uid,final JSONArray filtrate,final int messageType,
            int offset,int num,String sinceId,
            String sid,final JSONRPCResponseHandler handler ) {
        // messageType is turned into text by prefixing "". filtrate goes out as given.
        final JSONRPCRequest request = new JSONRPCRequest(
                "v2_message_remindlist", sid, null, null, handler);
        request.addParameter("uid", uid);//用户ID	
        request.addParameter("is_need_filtrate", filtrate);//是否需要过滤	
        request.addParameter("message_type", "" + messageType);//消息类型	
        request.addParameter("offset", offset);
        request.addParameter("num", num);
        addRequest(request);
        return request.getRequestId();
    }

    public  String v2_get_nearby_user(String userId,Double lat,Double lon,boolean isFromZalrano,int distance,
            boolean isNeedPhoto,int offset,int num,String  sinceId,
            String sid,JSONRPCResponseHandler handler){
        // Boxed Double overload. String.valueOf turns each coordinate into text, and a null Double
        // into "null".
        return v2_get_nearby_user(userId, String.valueOf(lat), String.valueOf(lon), isFromZalrano, distance, isNeedPhoto, offset, num, sinceId, sid, handler);
    }

    // Note:附近的用户
    public String v2_get_nearby_user(String userId,String lat,String lon,boolean isFromZalrano,int distance,
            boolean isNeedPhoto,int offset,int num,String  sinceId,
            String sid,JSONRPCResponseHandler handler){
        // Builds v2_user_nearbyuser. distance and user_id are optional, while both flags go out as
        // "true"/"false" text.
        final JSONRPCRequest request = new JSONRPCRequest(
                "v2_user_nearbyuser", sid, null, null, handler);
        request.addParameter("latitude", lat);//	纬度	
        request.addParameter("longitude", lon);//	经度	
        // A distance of 0 or less is left out.
        if(distance > 0){
            request.addParameter("distance", String.valueOf(distance));
        }
        request.addParameter("fromgypsii", String.valueOf(isFromZalrano));
        request.addParameter("is_need_photo", String.valueOf(isNeedPhoto));
        // An empty userId omits user_id.
        if(!TextUtils.isEmpty(userId)){
            request.addParameter("user_id", userId);
        }
        request.addParameter("since_id", sinceId);
        request.addParameter("offset", offset);
        request.addParameter("num", num);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * 激活接口
     * @param device_identity 终端
     */
    public String v2_device_active(final String device_identity,final String sid,final JSONRPCResponseHandler handler){
        // Sends the device_identity string.
        final JSONRPCRequest request = new JSONRPCRequest("v2_device_active", sid, null, null, handler);
        request.addParameter("device_identity", device_identity);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * The user goes under id here, not user_id.
     */
    public String v2_user_calendarlist(String userId, String sinceId, int num, final String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_calendarlist", sid, null, null, handler);
        request.addParameter("id", userId);// 用户Id
        request.addParameter("since_id", sinceId);
        request.addParameter("num", num);// 返回条数
        addRequest(request);
        return request.getRequestId();        
    }

    /**
     * Pages the user's photos by since_id and num.
     */
    public String v2_user_photos(String userId, String sinceId,int num, final String sid, final IJSONRPCResponseHandler handler) {
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_photos", sid, null, null, handler);
        request.addParameter("user_id", userId);// 用户Id
        request.addParameter("since_id", sinceId);
        request.addParameter("num", num);// 返回条数
        addRequest(request);
        return request.getRequestId();        
    }

    /**
     * Only the session is sent; num is not written into the request.
     */
    public String v2_user_getsyspreviewbg(int num,final String sid,IJSONRPCResponseHandler handler){
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_getsyspreviewbg", sid, null, null, handler);
        addRequest(request);
        return request.getRequestId();
    }

    // 设置用户系统背景图片
    public String v2_user_setsystembgimage(final String userId,final int bgId,final String sid,IJSONRPCResponseHandler handler){
        // bgId goes out as an int under number.
        final JSONRPCRequest request = new JSONRPCRequest("v2_user_setsystembgimage", sid, null, null, handler);
        request.addParameter("user_id", userId);
        request.addParameter("number", bgId);
        addRequest(request);
        return request.getRequestId();
    }

    /**
     * Builds v2_device_thirdopen. place_id is optional and from defaults to "", then the
     * marshalled request is logged.
     */
    public String v2_device_thirdopen(final String from,final String user_id,
           final int effect_id,final String place_id,
            final int is_new,final String sid,IJSONRPCResponseHandler handler){
        final JSONRPCRequest request = new JSONRPCRequest("v2_device_thirdopen", sid, null, null, handler);
        request.addParameter("user_id", user_id);
        request.addParameter("effect_id", effect_id);
        // An empty place_id omits the key.
        if(!TextUtils.isEmpty(place_id)){
        	request.addParameter("place_id", place_id);
        }
        request.addParameter("is_new", is_new);
        // A null or empty from becomes "", so the key is always present.
        request.addParameter("from", TextUtils.isEmpty(from) ? "" : from);
        
        //发送请求后打印请求内容
        addRequest(request);
        // The log runs after addRequest; any exception from marshall() or the logger is caught and
        // printed, so the id is still returned.
        try {
        	Logger.debug("v2_device_thirdopen", "" + request.marshall().toString());
        } catch (Exception e) {
        	e.printStackTrace();
        } 
        return request.getRequestId();
    }
}
