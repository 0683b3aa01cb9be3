/*
 * Holds one user comment read from a JSON object, plus the playback state of an optional audio
 * clip attached to it, and passes between Android components as a Parcel. The JSON constructor
 * fills the data fields and resets the playback fields to the same values restorePlayStatus uses.
 */
package com.zalrano.library;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class PlaceComment implements Parcelable ,Serializable,Cloneable{

    private static final long serialVersionUID = 7128113798446483956L;
    
    public String user_id;
    public String display_name;
    public String thumbnail_url;
    public String operation_name;
    public String creation_datetime;
    public String comment_id;
    public String comment;
    
    /**
     * Emptied by the JSON constructor when audio_length parses to zero or less.
     */
    public String vPlayAudioUrl = "";//播放时使用的url
    public String vAudioLength = "";
    public int vPlaySeekPostion;
    public int vPlayProgressMax;
    public boolean vIsDownloadingModel = false;
    public int vPlayStatus = 100;//playdrawable的状态
    public boolean vIsPlay = false;
    
    public boolean isSuperStar;
    public boolean is_organization;
    public boolean is_zalrano_vip;
    
    /**
     * Rebuilds an object in the exact order writeToParcel wrote it: nine strings, three ints, then
     * a Bundle of five booleans; a field added to one side must be added at the same position on
     * the other, or every later value is read into the wrong field.
     */
    public static final Parcelable.Creator<PlaceComment> CREATOR = new Parcelable.Creator<PlaceComment>() {
        public PlaceComment createFromParcel(Parcel source) {
            PlaceComment placecomment = new PlaceComment();
            placecomment.user_id = source.readString();
            placecomment.display_name = source.readString();
            placecomment.thumbnail_url  = source.readString();
            placecomment.operation_name = source.readString();
            placecomment.creation_datetime = source.readString();
            placecomment.comment_id = source.readString();
            placecomment.comment = source.readString();
            placecomment.vPlayAudioUrl = source.readString();
            placecomment.vAudioLength = source.readString();
            
            placecomment.vPlaySeekPostion = source.readInt();
            placecomment.vPlayProgressMax = source.readInt();
            placecomment.vPlayStatus = source.readInt();
            
            // The booleans are read back by key, so a key absent from the Bundle yields false;
            // vIsPlay travels under the key is_play, not under its field name.
            Bundle bundle = source.readBundle();
            bundle.setClassLoader(PlaceComment.class.getClassLoader());
            placecomment.is_organization = bundle.getBoolean("is_organization");
            placecomment.is_zalrano_vip = bundle.getBoolean("is_zalrano_vip");
            placecomment.isSuperStar = bundle.getBoolean("isSuperStar");
            placecomment.vIsDownloadingModel = bundle.getBoolean("vIsDownloadingModel");
            placecomment.vIsPlay = bundle.getBoolean("is_play");
            return placecomment;
        }

		@Override
        public PlaceComment[] newArray(int size) {	
	        return new PlaceComment[size];
        }
    };
    
    public PlaceComment(){
    	
    }
    
    /**
     * With a null json nothing is assigned, so the strings stay null except the two audio fields,
     * which keep their empty-string defaults.
     */
    public PlaceComment(JSONObject json){
    	if (null != json) {
    		user_id = json.optString( "user_id" );
    		if (TextUtils.isEmpty( user_id )) {
    			user_id = json.optString( "id" );
			}
    	    display_name = json.optString("display_name");
    	    thumbnail_url = json.optString("thumbnail_url");
    	    operation_name = json.optString("operation_name");
    	    creation_datetime = json.optString("creation_datetime");
    	    comment_id = json.optString("comment_id");
    	    comment = json.optString("comment");
    	    
    	    String is_zalrano_vip_string=json.optString("is_zalrano_vip");
    	    is_organization = json.optBoolean("is_organization");
        	// Accepts the text true in any case or 1, so "TRUE" and "1" both give true, while "0"
        	// or a missing key (read as an empty string) give false.
        	if(is_zalrano_vip_string.compareToIgnoreCase("true")==0||is_zalrano_vip_string.compareToIgnoreCase("1")==0){
        		is_zalrano_vip=true;
        	}else{
        		is_zalrano_vip=false;
        	}
    		
    		isSuperStar = json.optBoolean( "is_super_star" );
    		vPlayAudioUrl = json.optString( "audio" );
    		vAudioLength = json.optString( "audio_length" );
    		vIsPlay = json.optBoolean( "is_play" );
    		
    		vPlaySeekPostion = 0;
    		vPlayProgressMax = 0;
    		vIsDownloadingModel = false;
    		vPlayStatus = 100;//playdrawable的状态
    		// "0" or "-3" clears the url and "12" keeps it; an unparseable value such as an empty
    		// string throws NumberFormatException, which is caught, leaving the url as read.
    		try {
    			if (Integer.parseInt( vAudioLength ) <= 0) {
    				vPlayAudioUrl = "";
    			}
    		} catch (Exception e) {
    			// non-numeric length: keep the audio url
    		}
    	}
		
    }
    
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(user_id);
	    dest.writeString(display_name);
	    dest.writeString(thumbnail_url);
	    dest.writeString(operation_name);
	    dest.writeString(creation_datetime);
	    dest.writeString(comment_id);
	    dest.writeString(comment);
	    dest.writeString( vPlayAudioUrl);
	    dest.writeString( vAudioLength);
	    
	    dest.writeInt( vPlaySeekPostion );
	    dest.writeInt(vPlayProgressMax );
	    dest.writeInt(vPlayStatus );
	    
	    Bundle bundle = new Bundle();
		bundle.putBoolean("is_organization", is_organization);
		bundle.putBoolean("is_zalrano_vip", is_zalrano_vip);
		bundle.putBoolean("isSuperStar", isSuperStar);
		bundle.putBoolean("vIsDownloadingModel", vIsDownloadingModel);
		bundle.putBoolean("is_play", vIsPlay);
		dest.writeBundle(bundle);
    }
    
    /**
     * Resets the same four playback fields the JSON constructor resets; vIsPlay is left as it is.
     */
    public void restorePlayStatus(){
    	vPlaySeekPostion = 0;
		vPlayProgressMax = 0;
		vIsDownloadingModel = false;
		vPlayStatus = 100;
    }
    
    @Override
    public PlaceComment clone() {
    	PlaceComment o = null;  
        try {  
            o = (PlaceComment) super.clone();  
        } catch (CloneNotSupportedException e) {  
            e.printStackTrace();  
        }  
        return o; 
    }
}
