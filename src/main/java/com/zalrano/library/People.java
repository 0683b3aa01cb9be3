/*
 * Holds a full user profile parsed from JSON: identity, location, counts, interests, block and VIP
 * flags, verification texts and optional connection info. Background images arrive as both JPEG
 * and webp URLs, and the getters pick one based on FileUtil.isUsedJpeg. setSetting overwrites the
 * editable profile fields from a Setting and turns its numeric state and sex into localized text.
 * clone shares nested objects with the original, while deepCopy serializes and reads back a
 * separate copy.
 */
package com.zalrano.library;

import android.content.Context;
import android.text.TextUtils;

import com.zalrano.activity.R;
import com.zalrano.library.standard.list.ConnectionInfoList;
import com.zalrano.util.camera.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class People implements Serializable, Cloneable {

    private static final long serialVersionUID = 6266216112388513418L;
    public long id;
    public String name;
    public String thumbnail_url;

    public String datetime;
    public double latitude;
    public double longitude;
    public String distance;
    public String gender;
    public String description;
    public String about_me;
    public String url;
    public String movies;
    public String books;
    public String music;
    public String age;
    public String relationship;
    public String hobbies;
    public boolean isfriend;
    public boolean isme;
    public String friendcount;
    public String placecount;
    public String commentcount;
    public String locdesc;
    public String fanscount;
    public String followscount;
    public boolean isfollow;

    public String phone_number;
    public String country;
    public String province;
    public String city;
    public boolean is_zalrano_vip;
    public int block_to;
    public int block_from;
    private String background;
    private String webpbackground;
    
    /**
     * webp是否可用
     */
    @Deprecated
    public boolean isWebpBackgroundURL(){
    	// True only when JPEG is not forced and a webp background URL was received. An empty
    	// string from a missing key counts as absent.
    	return !FileUtil.isUsedJpeg() && !TextUtils.isEmpty(webpbackground);
    }
    /**
     * 获取背景url
     */
    @Deprecated
    public String getBackgroundURL(){
    	// Falls back to background_url whenever webp is not usable. That value may itself be the
    	// empty string if the server sent neither URL.
    	return isWebpBackgroundURL() ?  webpbackground : background;
    }
    public boolean is_organization;
    public boolean isNoAllowSendMSG;

    public String original_thumbnail_url;
    /**
     * Both original background URLs are private and are read only through
     * getOriginalBackgroundURL, which picks one of them.
     */
    private String original_background_url;
    private String webp_original_background_url;
    
    public String pinyin_display_name;
    
    public boolean isZombie; // 是否是僵尸人
    public boolean isSuperStar; // 是否是超级明星

    /**
     * 验证信息
     */
    public String  qq_verifyinfo;
    public String  sina_verifyinfo;
    public String  tuding_verifyinfo;
    
    public String goodCount;
    public String receivedGoodCount;
    public String favoriteCount;

    /**
     * Stays null unless the JSON held a connection_info object.
     */
    public ConnectionInfoList connectionInfoList;

    
    /**
     * webp是否可用
     */
    public boolean isWebpOriginalBackgroundURL(){
    	// Applies the same rule as isWebpBackgroundURL to the original-size background.
    	return !FileUtil.isUsedJpeg() && !TextUtils.isEmpty(webp_original_background_url);
    }
    /**
     * 获取背景url
     */
    public String getOriginalBackgroundURL(){
    	return isWebpOriginalBackgroundURL() ?  webp_original_background_url : original_background_url;
    }
    
    
    public People() {
        // id starts at 0, the same value the JSON constructor gives when the id key is missing.
        this.id = 0;
    }

    public People(JSONObject json) {
        if (json != null) {
            this.id = json.optLong("id");
            this.name = json.optString("name");
            this.thumbnail_url = json.optString("thumbnail_url");
            this.datetime = json.optString("datetime");
            // Missing coordinates become NaN through optDouble, whereas an object built with the
            // no-arg constructor has 0.0.
            this.latitude = json.optDouble("latitude");
            this.longitude = json.optDouble("longitude");
            this.distance = json.optString("distance");
            this.gender = json.optString("gender");
            this.description = json.optString("description");
            this.about_me = json.optString("about_me");
            this.url = json.optString("url");
            this.movies = json.optString("movies");
            this.books = json.optString("books");
            this.music = json.optString("music");
            this.age = json.optString("age");
            this.relationship = json.optString("relationship");
            this.hobbies = json.optString("hobbies");
            this.isfriend = json.optBoolean("isfriend");
            this.isme = json.optBoolean("isme");
            this.friendcount = json.optString("friendcount");
            this.placecount = json.optString("placecount");
            this.commentcount = json.optString("commentcount");
            this.locdesc = json.optString("locdesc");
            this.fanscount = json.optString("fanscount");
            this.followscount = json.optString("followscount");
            this.isfollow = json.optBoolean("isfollow");

            this.phone_number = json.optString("phone_number");
            this.country = json.optString("country");
            this.province = json.optString("province");
            this.city = json.optString("city");
            this.is_zalrano_vip = json.optBoolean("is_zalrano_vip");
            this.block_to = json.optInt("block_to");
            this.block_from = json.optInt("block_from");
            // The JSON key background_url fills the private background field, and
            // webp_background_url fills webpbackground. The deprecated getters above choose
            // between these two.
            this.background = json.optString("background_url");
            this.webpbackground = json.optString("webp_background_url");
			
            this.is_organization = json.optBoolean("is_organization");
            // The server's sendmsg_limited flag is stored under the name isNoAllowSendMSG.
            this.isNoAllowSendMSG = json.optBoolean("sendmsg_limited");

            this.original_thumbnail_url = json.optString("original_thumbnail_url");
            this.original_background_url = json.optString("original_background_url");
            this.webp_original_background_url = json.optString("webp_original_background_url");
            
            this.pinyin_display_name = json.optString("display_name_pinyin");
            
            this.isZombie = json.optBoolean("is_zombie");
            this.isSuperStar = json.optBoolean("is_super_star");
            
            this.qq_verifyinfo = json.optString("qq_verifyinfo");
            this.sina_verifyinfo = json.optString("sina_verifyinfo");
            this.tuding_verifyinfo = json.optString("tuding_verifyinfo");
            
            goodCount = json.optString("good_count");
            receivedGoodCount = json.optString("received_good_count");
            favoriteCount = json.optString("favorite_count");
            
            // connectionInfoList is created only when connection_info is an object. If convert
            // throws, the exception is printed and the partly filled list is kept, so the rest of
            // the profile still loads.
            JSONObject info = json.optJSONObject("connection_info");
            if (info != null) {
                connectionInfoList = new ConnectionInfoList();
                try {
                    connectionInfoList.convert(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies name, phone, about-me and region from setting even without a context. Relationship
     * and gender need the context to look up localized strings, so with a null context they keep
     * their old values.
     */
    public void setSetting(Setting setting, Context context) {
        if (setting != null) {
            this.name = setting.name;
            this.phone_number = setting.phone_number;
            this.about_me = setting.about_me;
            this.country = setting.country;
            this.province = setting.province;
            this.city = setting.city;

            if (context != null) {

                // States 1 to 3 map to their resource text. Any other state leaves relationship
                // unchanged; state 0, for example, keeps whatever the JSON supplied.
                switch (setting.getState()) {
                case 1:
                    relationship = context.getResources().getString(R.string.TKN_text_more_infosetting_state1);
                    break;
                case 2:
                    relationship = context.getResources().getString(R.string.TKN_text_more_infosetting_state2);
                    break;
                case 3:
                    relationship = context.getResources().getString(R.string.TKN_text_more_infosetting_state3);
                    break;
                default:
                    break;
                }

                // When a context is given, gender is always overwritten: any setting that is not
                // male is written as the female string.
                if (setting.isMale()) {
                    gender = context.getResources().getString(R.string.TKN_text_male);
                } else {
                    gender = context.getResources().getString(R.string.TKN_text_female);
                }
            }

        }
    }

    /**
     * Shallow copy: connectionInfoList is the same object in both copies, so a change made through
     * one shows in the other. Use deepCopy when a separate list is needed.
     */
    @Override
    public People clone() {
        People o = null;
        try {
            o = (People) super.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }

        return o;
    }

    /**
     * 克隆对象
     */
    public Object deepCopy() throws Exception {
        // Round-trips this object through Java serialization, so the result shares no objects with
        // this one. It throws if any object reached from the fields cannot be serialized, and the
        // caller must cast the Object result to People.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(this);
        ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
        ObjectInputStream ois = new ObjectInputStream(bis);
        return ois.readObject();
    }
}
