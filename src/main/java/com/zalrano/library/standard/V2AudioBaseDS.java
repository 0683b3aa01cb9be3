/*
 * Holds one voice clip's URL, length, played flag and play count, plus per-view playback state
 * (downloading flag, seek position, progress-bar max, play status) that a voice player reads and
 * writes through the IVoiceDataCallbacks getters and setters. An instance can be built from a path
 * and length, from a JSON object, or from a Parcel. JSON and Parcel carry the persistent fields,
 * and every construction path and convert resets the playback state to idle and zero. The owner id
 * given at construction decides isMyself by comparison with the logged-in user's id.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrano.data.JSONObjectConversionable;
import com.zalrano.model.login.LoginModel;
import com.zalrano.voice.callbacks.AudioOperatingStatus;
import com.zalrano.voice.callbacks.IVoiceDataCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频基类
 */
public class V2AudioBaseDS implements Parcelable, JSONObjectConversionable, IVoiceDataCallbacks{

	/**
	 * 音频地址
	 */
	public String vAudio;
	/**
	 * 音频长度
	 */
	public int vAudioLength;
	/**
	 * 音频是否被播放过
	 */
	public boolean vAudioIsPlay;
	/**
	 * 音频播放次数
	 */
	public int vAudioPlayCount;
	/**
	 * 是否正在下载
	 */
	private boolean vAudioIsInDownloading;
	/**
	 * 音频是否有效
	 */
	public boolean vAudioHasAudio = false;
	/**
	 * 音频播放位置
	 */
	private int vAudioPlaySeekPosition;
	/**
	 * 音频播放进度条的长度
	 */
	private int vAudioPlayProgressBarMax;
	private AudioOperatingStatus vPlayStatus;
	/**
	 * 是否需要发送播放统计
	 */
	private boolean vIsNeedSendPlayStatistic;
	/**
	 * 记录的数据属于某个对象
	 */
	private String sBelongedId;
	/**
	 * 是否需要保存播放位置
	 */
	private boolean bIsSavePlayStatus;
	private boolean isMyself;
	/**
	 * 用于adapter定位
	 */
	public int mPositionInArrayList;

	/**
	 * Every constructor except the Parcel one runs this first, so owner id, save flag and isMyself
	 * are set before any audio field.
	 */
	public V2AudioBaseDS(String voiceBelonged,boolean isSavePlayStatus) {
		sBelongedId = voiceBelonged;
		bIsSavePlayStatus = isSavePlayStatus;
		try {
			// Any exception here, such as the NullPointerException String.compareTo throws for a
			// null owner id, leaves isMyself false.
			isMyself = (LoginModel.getInstance().getUserID().compareTo(sBelongedId) == 0);
		} catch (Exception e) {
			isMyself = false;
		}
	}

	public V2AudioBaseDS(String voiceBelonged,boolean isSavePlayStatus,String audio_path, int audio_length) {
		this(voiceBelonged,isSavePlayStatus);
		vAudio = audio_path;
		vAudioLength = audio_length;
		
		// A clip counts as present only with a non-empty path and a positive length; for example a
		// path "x" with length 0 gives false.
		vAudioHasAudio = TextUtils.isEmpty(vAudio) || vAudioLength <= 0 ? false : true;
		
		vAudioIsPlay = false;
		vAudioPlayCount = 0;
		vAudioIsInDownloading = false;
		vAudioPlaySeekPosition = 0;
		vAudioPlayProgressBarMax = 0;
		vPlayStatus = AudioOperatingStatus.IDLE;
		// A statistic is wanted only for clips not yet played; here it is always true because
		// vAudioIsPlay was just set to false.
		vIsNeedSendPlayStatistic = vAudioIsPlay ? false : true;
	}

	/**
	 * If json is null, convert throws on its first read and the exception is swallowed, leaving
	 * the audio fields at their Java defaults.
	 */
	public V2AudioBaseDS(String voiceBelonged,boolean isSavePlayStatus,JSONObject json) {
		this(voiceBelonged,isSavePlayStatus);
		try{
			convert(json);
		}catch(Exception e){
		}
	}

	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so the two must change
	 * together. isMyself comes from the parcel rather than being recomputed against the current
	 * login.
	 */
	public V2AudioBaseDS(Parcel source) {
		vAudio = source.readString();
		vAudioLength = source.readInt();
		vAudioIsPlay = source.readInt() == 1 ? true : false;
		vAudioPlayCount = source.readInt();
		vAudioHasAudio = source.readInt() == 1 ? true : false;
		sBelongedId = source.readString();
		bIsSavePlayStatus = source.readInt() == 1 ? true : false;
		// Any non-zero value means true; writeToParcel only ever writes 1 or 0.
		isMyself = source.readInt() == 0 ? false : true;
		
		// Playback state is not parceled, so an unparceled copy always starts idle at position
		// zero.
		vAudioIsInDownloading = false;
		vAudioPlaySeekPosition = 0;
		vAudioPlayProgressBarMax = 0;
		vPlayStatus = AudioOperatingStatus.IDLE;
		vIsNeedSendPlayStatistic = vAudioIsPlay ? false : true;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(vAudio);
		dest.writeInt(vAudioLength);
		dest.writeInt(vAudioIsPlay ? 1 : 0);
		dest.writeInt(vAudioPlayCount);
		dest.writeInt(vAudioHasAudio ? 1 : 0);
		dest.writeString(sBelongedId);
		dest.writeInt(bIsSavePlayStatus ? 1:0);
		dest.writeInt(isMyself ? 1 : 0);
	}
	
	
	@Override
	public void convert(JSONObject o) throws JSONException {
		vAudio = o.optString("audio");
		vAudioLength = o.optInt("audio_length");
		vAudioIsPlay = o.optBoolean("is_play");
		vAudioPlayCount = o.optInt("play_count");
		vAudioHasAudio = TextUtils.isEmpty(vAudio) || vAudioLength <= 0 ? false : true;
		
		vAudioIsInDownloading = false;
		vAudioPlaySeekPosition = 0;
		vAudioPlayProgressBarMax = 0;
		vPlayStatus = AudioOperatingStatus.IDLE;
		vIsNeedSendPlayStatistic = vAudioIsPlay ? false : true;
	}
	
	
	
	@Override
	public JSONObject reconvert() throws JSONException {
		JSONObject obj = new JSONObject();
		reconvert(obj);
		return obj;
	}
	
	/**
	 * Writes the four persisted keys into the caller's object, which lets V2Comment merge them
	 * into its own flat JSON. A null obj is ignored. With org.json, a null vAudio removes the
	 * "audio" key instead of storing null.
	 */
	public void reconvert(JSONObject obj){
		if(obj != null){
			
			try {
				obj.put("audio", vAudio);
				obj.put("audio_length", vAudioLength);
				obj.put("is_play", vAudioIsPlay);
				obj.put("play_count", vAudioPlayCount);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	
	
	public static final Parcelable.Creator<V2AudioBaseDS> CREATOR = new Parcelable.Creator<V2AudioBaseDS>() {

		@Override
		public V2AudioBaseDS createFromParcel(Parcel source) {
			return new V2AudioBaseDS(source);
		}

		@Override
		public V2AudioBaseDS[] newArray(int size) {
			return new V2AudioBaseDS[size];
		}
	};
	
	@Override
	public String getDownloadUrl() {
		return vAudio;
	}

	@Override
	public void setDownloadUrl(String urlValue) {
		vAudio = urlValue;
	}

	@Override
	public int getPlayLength() {
		return vAudioLength;
	}

	@Override
	public void setPlayLength(int lengthValue) {
		vAudioLength = lengthValue;
	}

	@Override
	public boolean isPlayed() {
		return vAudioIsPlay;
	}

	@Override
	public void setIsPlayed(boolean value) {
		vAudioIsPlay =  value;
	}

	@Override
	public int getPlayedCount() {
		return vAudioPlayCount;
	}

	@Override
	public void setPlayedCount(int count) {
		vAudioPlayCount = count;
	}

	@Override
	public boolean isDownloading() {
		return vAudioIsInDownloading;
	}

	@Override
	public void setIsDownloading(boolean value) {
		vAudioIsInDownloading = value;
	}

	@Override
	public int getPlayProgressBarMax() {
		return vAudioPlayProgressBarMax;
	}

	@Override
	public void setPlayProgressBarMax(int maxValue) {
		vAudioPlayProgressBarMax = maxValue;
	}

	@Override
	public int getPlayPosition() {
		return vAudioPlaySeekPosition;
	}

	/**
	 * The position is stored only when saving is enabled; otherwise it keeps its last value, which
	 * is 0 after construction.
	 */
	@Override
	public void setPlayPosition(int positionValue) {
		
		if(bIsSavePlayStatus){
			vAudioPlaySeekPosition = positionValue;
		}
	}

	@Override
	public AudioOperatingStatus getPlayStatus() {
		return vPlayStatus;
	}

	@Override
	public void setPlayStatus(AudioOperatingStatus status) {
		vPlayStatus = status;
		
	}
	@Override
	public void setVoiceBelonged(String id) {
		sBelongedId = id;
		
	}
	@Override
	public String getVoiceBelonged() {
		return sBelongedId;
	}
	
	@Override
	public boolean isMyself() {
		return isMyself;
	}
	
	@Override
	public void setIsNeedSendPlayStatistic(boolean value) {
		vIsNeedSendPlayStatistic = value;
	}

	@Override
	public boolean isNeedSendPlayStatistic() {
		return vIsNeedSendPlayStatistic;
	}
	
	@Override
	public boolean isSavePlayStatus() {
		return bIsSavePlayStatus;
	}
	
	@Override
	public void setIsSavePlayStatus(boolean value) {
		bIsSavePlayStatus = value;
	}
	/**
	 * Stricter than vAudioHasAudio: an empty owner id also makes the data invalid, even when path
	 * and length are good.
	 */
	@Override
	public boolean isDataInvalid() {
		return TextUtils.isEmpty(sBelongedId) || TextUtils.isEmpty(vAudio) || vAudioLength <= 0 ;
	}
	

	@Override
	public int getPositionInArray() {
		// Lets an adapter find this item's row again from a callback.
		return mPositionInArrayList;
	}

	@Override
	public void setPositionInArray(int position) {
		mPositionInArrayList = position;
	}
}
