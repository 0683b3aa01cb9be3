/*
 * Maps one JSON object describing a nearby person into public fields, one key per field of the
 * same name. A missing key leaves a string empty, a boolean false and each coordinate field 0. A
 * null object leaves the strings null.
 */
package com.zalrano.library;

import java.io.Serializable;

import org.json.JSONObject;

public class NearPeople implements Serializable, Cloneable {

    private static final long serialVersionUID = -3303088084040421561L;
    public String userid;
    public String username;
    public boolean online;
    public long user_iduserlat;
    public long user_iduserlon;
    public String userurl;
    public String locdesc;
    public String gender;
    public String userlastplaceid;
    public String userlastplacename;
    public String userlastplacetime;
    public String birthday;
    public boolean is_zalrano_vip;
    public boolean is_organization;
    public boolean isfollow;
    public String distance;
    public NearPeople(JSONObject json) {
        if (json == null) {
            return;
        }

        userid = json.optString("userid");
        username = json.optString("username");
        online = json.optBoolean("online");
        // The coordinates are read with optLong as whole numbers, so any fractional part in the
        // value is dropped.
        user_iduserlat = json.optLong("user_iduserlat");
        user_iduserlon = json.optLong("user_iduserlon");
        userurl = json.optString("userurl");
        locdesc = json.optString("locdesc");
        gender = json.optString("gender");
        userlastplaceid = json.optString("userlastplaceid");
        userlastplacename = json.optString("userlastplacename");
        userlastplacetime = json.optString("userlastplacetime");
        birthday = json.optString("birthday");
        is_zalrano_vip = json.optBoolean("is_zalrano_vip");
        is_organization = json.optBoolean("is_organization");
        isfollow = json.optBoolean("isfollow");
        // distance, like userlastplacetime and birthday, is kept as the server's text rather than
        // parsed, so callers format or compare it as a string.
        distance = json.optString("distance");
    }

}
