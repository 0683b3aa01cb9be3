/*
 * Describes a splash advertisement. convert reads the "flashadvdata" sub-object, turns the banner
 * rectangle into edge coordinates, derives the asset folder from the zip download URL, and asks
 * FilterDataDownloadManager to download the assets when any are missing. The static side stores
 * the raw JSON and a version in SharedDatabase. getAdvDS rebuilds an instance from that stored
 * JSON on every call, so isNeedShowAdv and clearFlashAdv work from the last saved copy and can
 * themselves start a download.
 */
package com.zalrano.library.standard;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrano.data.JSONObjectConversionable;
import com.zalrano.data.SharedDatabase;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.FilterDataDownloadManager;
import com.zalrano.util.ImageManager;
import com.zalrano.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class V2FlashAdvDS implements Parcelable,JSONObjectConversionable {
	
	private static final String TAG = V2FlashAdvDS.class.getSimpleName();
	
	/**
	 * Left, top, right, bottom after convert; all zero when no valid rectangle is received.
	 */
	public float[] mBannerRectangle = new float[]{ 0 , 0 , 0 , 0 };
	
	public String sBackgroundPicName,sMovePicName,sAdvResDownLoadUrl,sBannerClickUrl;
	
	public String sStartDate,sEndDate,sFileDirName;
	
	public String sVersion;
	
	public int iOpenBannerType,iMoveSpeed,iMinShowTime,iMaxShowTime;
	
	public String sJumpTo;
	
	public V2FlashAdvDS() {}
	
	/**
	 * readFloatArray fills the existing four-element array, so the parcel must hold a four-element
	 * array; the other reads follow writeToParcel order exactly. This path never requests a
	 * download.
	 */
	public V2FlashAdvDS(Parcel source){
		source.readFloatArray(this.mBannerRectangle);
		this.sBackgroundPicName = source.readString();
		this.sMovePicName = source.readString();
		this.sAdvResDownLoadUrl = source.readString();
		this.sBannerClickUrl = source.readString();
		this.sStartDate = source.readString();
		this.sEndDate = source.readString();
		this.sFileDirName = source.readString();
		this.iOpenBannerType = source.readInt();
		this.iMoveSpeed = source.readInt();
		this.iMinShowTime = source.readInt();
		this.iMaxShowTime = source.readInt();
		this.sVersion = source.readString();
		this.sJumpTo = source.readString();
	}

	public V2FlashAdvDS(JSONObject o) {
		try {
			convert(o);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True only for a non-empty click URL starting with either of the two place prefixes while
	 * sJumpTo is not "wall"; every call logs at error level.
	 */
	public boolean isJumpToTopic() {
		Logger.error(TAG, "JumpToTopic:" + this.sBannerClickUrl + " JumpTo:" + sJumpTo);
		return !TextUtils.isEmpty(this.sBannerClickUrl) && 
				(this.sBannerClickUrl.startsWith("gypsiituding://wall/place") || this.sBannerClickUrl.startsWith("gypsiituding://w/p")) && 
				!"wall".equals(this.sJumpTo);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloatArray(this.mBannerRectangle);
		dest.writeString(this.sBackgroundPicName);
		dest.writeString(this.sMovePicName);
		dest.writeString(this.sAdvResDownLoadUrl);
		dest.writeString(this.sBannerClickUrl);
		dest.writeString(this.sStartDate);
		dest.writeString(this.sEndDate);
		dest.writeString(this.sFileDirName);
		dest.writeInt(this.iOpenBannerType);
		dest.writeInt(this.iMoveSpeed);
		dest.writeInt(this.iMinShowTime);
		dest.writeInt(this.iMaxShowTime);
		dest.writeString(this.sVersion);
		dest.writeString(this.sJumpTo);
	}

	@Override
	public void convert(JSONObject o) throws JSONException {
		if(o!=null){
			// All ad fields sit under "flashadvdata"; without it nothing is set and no download is
			// requested.
			JSONObject jsonTemp = o.optJSONObject("flashadvdata");
			Logger.debug(TAG, "\t jsonTemp --> "+jsonTemp);
			if(jsonTemp==null){
				Logger.info(TAG, "\t jsonTemp = null");
				return;
			}
			// banner_rectangle offset_x,offset_y,width,height
			String bannerRectangle = jsonTemp.optString("banner_rectangle");// offset_x,offset_y,width,height
			// optString gives an empty string for a missing key, which splits into one element and
			// fails the length check. Width and height are added to the offsets, so "10,20,100,50"
			// yields [10, 20, 110, 70]. If a later value fails to parse, the values assigned
			// before it remain.
			if(bannerRectangle!=null){
				String[] values = bannerRectangle.split(",");
				if(values!=null && values.length==4){
					try{
						mBannerRectangle[0] = Float.parseFloat(values[0]);
						mBannerRectangle[1] = Float.parseFloat(values[1]);
						mBannerRectangle[2] = mBannerRectangle[0]+ Float.parseFloat(values[2]);
						mBannerRectangle[3] = mBannerRectangle[1]+ Float.parseFloat(values[3]);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			sBackgroundPicName = jsonTemp.optString("background_pic");
			sMovePicName = jsonTemp.optString("movie_pic");
			sAdvResDownLoadUrl = jsonTemp.optString("pic_down_url");
			iOpenBannerType = jsonTemp.optInt("open_banner_type");
			sBannerClickUrl = jsonTemp.optString("banner_click_url");
			sStartDate = jsonTemp.optString("startdate");
			sEndDate = jsonTemp.optString("enddate");
			// Needs sAdvResDownLoadUrl already set, and the download check below reads
			// sFileDirName and both picture names, so all these assignments must come before it.
			sFileDirName = parseAdvDirName(sAdvResDownLoadUrl);
			iMoveSpeed = jsonTemp.optInt("movie_speed");
			iMinShowTime = jsonTemp.optInt("min_show_time");
			iMaxShowTime = jsonTemp.optInt("max_show_time");
			sVersion = jsonTemp.optString("version");
			sJumpTo = jsonTemp.optString("jumpto");
			if(!this.hasAdvAllDownloaded()){
				FilterDataDownloadManager.instance().downloadAdv(sAdvResDownLoadUrl);
			}
		}
	}
	
	/***
	 * 获取广告素材下载文件名
	 */
	private String parseAdvDirName(String url) {
		// Takes the text between the last '/' before the first ".zip" and that ".zip":
		// "a/b/pack.zip" gives "pack". An empty URL, no ".zip", or no '/' before it gives an empty
		// string.
		Logger.debug(TAG, "parseAdvDirName -> " + url);

		String dirName = "";
		if (TextUtils.isEmpty(url)) {
			return dirName;
		}

		int zipPos = url.indexOf(".zip");
		if (zipPos < 0) {
			return dirName;
		}

		try {
			int i = zipPos;
			while (i >= 0) {
				if (url.charAt(i) == '/') {
					dirName = url.substring(i + 1, zipPos);
					break;
				}

				i--;
			}
		} catch (IndexOutOfBoundsException t) {
			t.printStackTrace();
		}
		return dirName;
	}
	/**
	 * 广告相关的素材文件是否都下载完成
	 */
	public boolean hasAdvAllDownloaded(){
		Logger.info(TAG, "hasAdvAllDownloaded");
		Logger.info(TAG, "\t sFileDirName -> "+sFileDirName+" sBackgroundPicName -> "
				+sBackgroundPicName+" sMovePicName -> "+sMovePicName);
		boolean result = false;
		// The background picture is required; the moving picture is checked only when it is named,
		// and both are looked up in the sFileDirName folder.
		if(!TextUtils.isEmpty(this.sBackgroundPicName)
				&& FilterDataDownloadManager.instance().getAdvFile(sFileDirName, this.sBackgroundPicName)!=null){
			if(TextUtils.isEmpty(this.sMovePicName)){
				result = true;
			}else{
				if(FilterDataDownloadManager.instance().getAdvFile(sFileDirName,this.sMovePicName)!=null){
					result = true;
				}
			}
		}
		if(result){
			Logger.info(TAG, "\t true");
		}else{
			Logger.info(TAG, "\t false");
		}
		return result;
	}
	private Bitmap getAdvDownloadedPic(String picName) {
		if(TextUtils.isEmpty(picName)){
			return null;
		}else{
			return ImageManager.getInstance().getAdvPicture(sFileDirName, picName);
		}
	}
	public Bitmap getAdvDownloadedBackgroundPicBitmap(){
		return this.getAdvDownloadedPic(this.sBackgroundPicName);
	}
	public Bitmap getAdvDownloadedMovePicBitmap(){
		return this.getAdvDownloadedPic(this.sMovePicName);
	}
	
	/**
	 * 删除广告所有素材
	 */
	public void deleteAdvDownloadedFile(){
		FilterDataDownloadManager.instance().deleteAdvFile(sFileDirName);
	}

	@Override
	public JSONObject reconvert() throws JSONException {
		return null;
	}
	
	private static final String key_flash_adv_json = "key_flash_adv_json_7_4_1";
	private static final String key_flash_adv_version = "key_flash_adv_version_7_4_1";
	public static final String key_flash_adv_last_show_time = "key_flash_adv_last_show_time";
	
	public static void parseJson(JSONObject jsonObj){
		if(jsonObj!=null){
			// Building the instance runs convert, which may start the asset download. The JSON and
			// version are stored only when a download URL is present, so a response without one
			// keeps the previously stored ad.
			V2FlashAdvDS advData = new V2FlashAdvDS(jsonObj);
			if(advData!=null && !TextUtils.isEmpty(advData.sAdvResDownLoadUrl)){
				V2FlashAdvDS.setFlashAdvVersion(advData.sVersion);//先更新
				V2FlashAdvDS.setFlashAdvJson(jsonObj);
			}
		}
	}
	
	/**
	 * 判断是否需要显示广告
	 */
	public static boolean isNeedShowAdv(){
		Logger.debug(TAG, "isNeedShowAdv");
		boolean result = false;
		V2FlashAdvDS advData = V2FlashAdvDS.getAdvDS();
		if(advData!=null){
			// An empty start or end date skips that check. Passing the date checks still needs all
			// assets downloaded, and a pending getIsNeedParseZalranoTudingUrl value or a valid
			// notification URL suppresses the ad.
			if((!TextUtils.isEmpty(advData.sStartDate)) 
					&& (AndroidUtil.lessthanCurrentUnixTime(advData.sStartDate)) ){
				//在开始之前
				Logger.info(TAG, "\t out of date ");
			}else if((!TextUtils.isEmpty(advData.sEndDate)) 
					&& (!AndroidUtil.lessthanCurrentUnixTime(advData.sEndDate))) {
				//在结束之后
				Logger.info(TAG, "\t out of date ");
			}else{
				Logger.info(TAG, "\t check date , ok .");
				result = advData.hasAdvAllDownloaded();
			}
		}
		if(result){
			//判断是否是需要显示其他说说
			if( (ServiceModel.getInstance().getIsNeedParseZalranoTudingUrl()!=null)
					|| (ServiceModel.getInstance().isNotificationUrlValid())){
				Logger.info(TAG, "\t need to show others ,do not show adv ");
				result = false;
			}
		}
		
		Logger.info(TAG, "\t return "+result);
		return result;
	}
	
	/***
	 * 获取广告对象
	 */
	public static V2FlashAdvDS getAdvDS() {
		// A missing or unparsable stored JSON gives null; otherwise a new instance is built, which
		// re-runs convert and its download check.
		JSONObject o = V2FlashAdvDS.getFlashAdvJson();
		return o==null?null:new V2FlashAdvDS(o);
	}
	
	/**
	 * 清理广告相关数据
	 */
	public static void clearFlashAdv(){
		// Files are deleted first because their folder name comes from the stored JSON, which is
		// emptied next; the version is reset to "1" rather than emptied.
		V2FlashAdvDS advData = V2FlashAdvDS.getAdvDS();
		if(advData!=null){
			advData.deleteAdvDownloadedFile();
		}
		SharedDatabase.getInstance().setDB(key_flash_adv_json, "");
		SharedDatabase.getInstance().setDB(key_flash_adv_version, "1");
		SharedDatabase.getInstance().setDB(key_flash_adv_last_show_time, "");
	}
	
	public static String getFlashAdvVersion() {
		return SharedDatabase.getInstance().getDBString(key_flash_adv_version);
	}
	
	private static void setFlashAdvVersion(String version) {
		SharedDatabase.getInstance().setDB(key_flash_adv_version, version);
	}
	
	private static void setFlashAdvJson(JSONObject json){
		if(json!=null){
			SharedDatabase.getInstance().setDB(key_flash_adv_json, json.toString());
		}
	}
	
	public static JSONObject getFlashAdvJson(){
		String jsonString = SharedDatabase.getInstance().getDBString(key_flash_adv_json);
		if(!TextUtils.isEmpty(jsonString)){
			try {
				return new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static final Parcelable.Creator<V2FlashAdvDS> CREATOR = new Parcelable.Creator<V2FlashAdvDS>() {
		public V2FlashAdvDS createFromParcel(Parcel source) {
			return new V2FlashAdvDS(source);
		}
		public V2FlashAdvDS[] newArray(int size) {
			return new V2FlashAdvDS[size];
		}
	};

}
