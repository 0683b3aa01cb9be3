/*
 * Holds one picture's id, links and two alternative full-size URLs read from a JSON object, and
 * picks which URL to load based on FileUtil.isUsedJpeg().
 */
package com.zalrano.library;

import android.text.TextUtils;

import com.zalrano.util.camera.FileUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class PlaceImage implements Serializable,Cloneable {

    private static final long serialVersionUID = -1461085095089264526L;
    public String picid;
	
	private String picurl;
	
	/**webp格式图片URL*/
	private String webp_picurl;
	
	public String thumbnail_url;
	
	public String short_link;

    /**
     * Returns true exactly when getPictureURL would return the webp URL: JPEG use is off and that
     * URL is non-empty.
     */
    public boolean hasWebpPictureURL(){
        if (!FileUtil.isUsedJpeg()) {
            if (!TextUtils.isEmpty(webp_picurl)) {
                return true;
            }            
        }
        return false;
    }
    
    /**
     * Gives the webp URL when isUsedJpeg() is false and it is non-empty; otherwise, including when
     * the JSON lacked webp_picurl and optString left it empty, falls back to picurl.
     */
    public String getPictureURL(){
        if (!FileUtil.isUsedJpeg()) {
            if (!TextUtils.isEmpty(webp_picurl)) {
               return webp_picurl; 
            }
        } 
        return picurl;
    }
	
	public PlaceImage(){
		
	}
	
	public PlaceImage(JSONObject json){
		if (null != json) {
		    picid = json.optString("picid");
		    picurl = json.optString("picurl");
		    thumbnail_url = json.optString("thumbnail_url");
		    short_link = json.optString("short_link");
		    webp_picurl = json.optString("webp_picurl");
		}
	}
	
    @Override
    public PlaceImage clone() {
        PlaceImage o = null;
        try {
            o = (PlaceImage) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
