/*
 * Holds a short user summary for an area listing, parsed from JSON, with a shallow clone and a
 * check of gender against the localized male label.
 */
package com.zalrano.library;

import android.content.Context;

import com.zalrano.activity.R;

import java.io.Serializable;

import org.json.JSONObject;

public class PeopleArea implements Serializable, Cloneable {

    private static final long serialVersionUID = 2176710622340980647L;
    public long user_id;
    public String display_name;
    public String thumbnail_url;
    public String age;
    public String gender;
    public String place_count;
    public String follows_count;
    public String fans_count;
    public boolean isfollow;
    public boolean is_zalrano_vip;
    public boolean is_organization;
    public boolean online;
    public boolean isSuperStar;//true超有人 false不是超有人

    
    public PeopleArea() {

    }

    /**
     * user_id is read as a long and is 0 when missing. The counts stay as text, and the key
     * is_super_star fills isSuperStar.
     */
    public PeopleArea(JSONObject json) {
        if (json != null) {
            this.thumbnail_url = json.optString("thumbnail_url");
            this.user_id = json.optLong("user_id");
            this.display_name = json.optString("display_name");
            this.age = json.optString("age");
            this.gender = json.optString("gender");
            this.place_count = json.optString("place_count");
            this.follows_count = json.optString("follows_count");
            this.fans_count = json.optString("fans_count");
            this.isfollow = json.optBoolean("isfollow");
            this.is_zalrano_vip = json.optBoolean("is_zalrano_vip");
            this.is_organization = json.optBoolean("is_organization");
            this.online = json.optBoolean("online");
            
            this.isSuperStar = json.optBoolean("is_super_star");
        }
    }

    /**
     * Compares the stored gender text with the app's localized male string; compareTo returns 0
     * only for an exact, case-sensitive match. An empty gender from a missing key gives false.
     * gender and context must be non-null, and an object built with the no-arg constructor has a
     * null gender.
     */
    public boolean isMale(Context context) {
        return gender.compareTo(context.getResources().getString(R.string.TKN_text_male)) == 0;
    }

    @Override
    public PeopleArea clone() {
        PeopleArea o = null;
        try {
            o = (PeopleArea) super.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return o;
    }
}
