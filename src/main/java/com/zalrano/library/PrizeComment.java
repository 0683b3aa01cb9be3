/*
 * Holds one entry of a user list read from a JSON object: the user's details, some flags, a total
 * and whether another page follows. It has no no-argument constructor, only the JSON one.
 */
package com.zalrano.library;

import java.io.Serializable;

import org.json.JSONObject;

public class PrizeComment implements Serializable,Cloneable {

    private static final long serialVersionUID = -6333416182849052768L;
    public boolean isfollow;
    public boolean online;
    public boolean havenextpage;
    public boolean is_zalrano_vip;
    public String thumbnail_url;
    public String display_name;
    public String user_id;
    public String operation_name;
    public String creation_datetime;
    public String content;
    public int total;
    public boolean isSuperStar;
    public boolean is_organization;
    /**
     * A null json leaves the strings null, the flags false and total 0.
     */
    public PrizeComment(JSONObject json){
        if (null != json) {
            total = json.optInt("total");
            // Keys differ from the field names here: userid for user_id and thumnail_url for
            // thumbnail_url.
            user_id = json.optString("userid");
            display_name = json.optString("display_name");
            thumbnail_url = json.optString("thumnail_url");
            operation_name = json.optString("operation_name");
            creation_datetime = json.optString("creation_datetime");
            content = json.optString("content");
            is_organization = json.optBoolean( "is_organization" );
            String isvip = json.optString("is_zalrano_vip");
            String isonline = json.optString("online");
            String isfolw = json.optString("isfollow");
            String isnextpage = json.optString("havenextpage");
            
            // Each of these four flags accepts true in any case or 1: "True" and "1" give true,
            // while "0", "false" or a missing key, read as an empty string, give false.
            if(isvip.compareToIgnoreCase("true")==0||isvip.compareToIgnoreCase("1")==0){
                is_zalrano_vip = true;
            }else{
                is_zalrano_vip = false;
            }
            
            if(isonline.compareToIgnoreCase("true")==0||isonline.compareToIgnoreCase("1")==0){
                online = true;
            }else{
                online = false;
            }
            
            if(isfolw.compareToIgnoreCase("true")==0||isfolw.compareToIgnoreCase("1")==0){
                isfollow = true;
            }else{
                isfollow = false;
            }
            
            if(isnextpage.compareToIgnoreCase("true")==0||isnextpage.compareToIgnoreCase("1")==0){
                havenextpage = true;
            }else{
                havenextpage = false;
            }

			// isSuperStar and is_organization are read with optBoolean rather than the string test
			// above.
			isSuperStar = json.optBoolean( "is_super_star" );
        }  
    }
}
