/*
 * Carries four boolean flags attached to upload data and moves them between JSON, Parcel and Java
 * serialization. convert and reconvert use the same four public key constants. The parcel methods
 * write each flag as an int 1 or 0 in one fixed order, and getJson builds an instance from four
 * flags and returns its JSON text.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
*上传数据中的附加信息的解析类
*/
public class UploadExtraInfo implements JSONObjectConversionable,Parcelable,Serializable{
	/**
	 * Explicit serialization id, which Java serialization compares when reading an instance back.
	 */
	private static final long serialVersionUID = 957857850543497894L;
	public boolean bIsShareToWeixin;
	public boolean bIsSinaPlugin;
	public boolean bIsVideoSpec;
	public boolean bHasWav;
	@Override
	public String toString() {
		return "[bIsShareToWeixin:"+bIsShareToWeixin+"]"
				+"[bIsSinaPlugin:"+bIsSinaPlugin+"]"
				+"[bIsVideoSpec:"+bIsVideoSpec+"]"
				+"[bHasWave:"+bHasWav+"]";
	}
	public UploadExtraInfo(){
		
	}
	protected UploadExtraInfo(Parcel in) {
		// Any value other than 1 reads as false; the order must match writeToParcel.
		bIsShareToWeixin = (in.readInt() == 1);
		bIsSinaPlugin = (in.readInt() == 1);
		bIsVideoSpec = (in.readInt() == 1);
		bHasWav = (in.readInt() == 1);
	}

	@Override
	public void convert(JSONObject jo) {
		// A null object leaves every flag as it was, and missing keys become false through
		// optBoolean.
		if(jo != null){
			bIsShareToWeixin = jo.optBoolean(KEY_IS_SHARE_TO_WEIXIN);
			bIsSinaPlugin = jo.optBoolean(KEY_IS_SINA_PLUGIN);
			bIsVideoSpec = jo.optBoolean(KEY_IS_VIDEO_SPEC);
			bHasWav = jo.optBoolean(KEY_HAS_WAVE);
		}
	}

	@Override
	public JSONObject reconvert() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put(KEY_IS_SHARE_TO_WEIXIN, bIsShareToWeixin);
		jo.put(KEY_IS_SINA_PLUGIN, bIsSinaPlugin);
		jo.put(KEY_IS_VIDEO_SPEC, bIsVideoSpec);
		jo.put(KEY_HAS_WAVE, bHasWav);
		return jo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order the Parcel constructor reads.
		dest.writeInt((bIsShareToWeixin==true)? 1:0);
		dest.writeInt((bIsSinaPlugin==true)? 1:0);
		dest.writeInt((bIsVideoSpec==true)? 1:0);
		dest.writeInt((bHasWav==true)? 1:0);
	}

	public static final Creator<UploadExtraInfo> CREATOR = new Creator<UploadExtraInfo>() {
		@Override
		public UploadExtraInfo createFromParcel(Parcel in) {
			return new UploadExtraInfo(in);
		}

		@Override
		public UploadExtraInfo[] newArray(int size) {
			return new UploadExtraInfo[size];
		}
	};
	
	
	public static String getJson(boolean bIsShareToWeixin
			,boolean bIsSinaPlugin
			,boolean bIsVideoSpec
			,boolean bHasWave){
		UploadExtraInfo uei = new UploadExtraInfo();
		uei.bIsShareToWeixin = bIsShareToWeixin;
		uei.bIsSinaPlugin = bIsSinaPlugin;
		uei.bIsVideoSpec = bIsVideoSpec;
		uei.bHasWav = bHasWave;
		JSONObject jo = null;
		// A JSONException is only logged, and the method then returns null instead of a string.
		try {
			jo = uei.reconvert();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(jo != null){
			return jo.toString();
		}else{
			return null;
		}
	}
	
	public static final String KEY_IS_SHARE_TO_WEIXIN = "is_share_to_weixin";
	public static final String KEY_IS_SINA_PLUGIN = "is_sina_plugin";
	public static final String KEY_IS_VIDEO_SPEC = "is_video_spec";
	public static final String KEY_HAS_WAVE = "has_wave";
}
