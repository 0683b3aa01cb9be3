/*
 * Holds the video attached to one stream item and its playback state, serving as the
 * IVideoDataCallBack a player reads and updates. The JSON constructor takes the owner id from the
 * stream item, records whether it belongs to the logged-in user, and parses the video fields.
 * Parcels carry only the video fields, owner and flags; playback progress, status, file path,
 * array position and the stream item are reset or absent on the copy. setPlayPosition is ignored
 * unless play status saving is enabled.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrano.data.JSONObjectConversionable;
import com.zalrano.model.login.LoginModel;
import com.zalrano.video.data.IVideoDataCallBack;
import com.zalrano.video.view.VideoPlayStatus;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class V2VideoBaseDS implements Parcelable, JSONObjectConversionable,IVideoDataCallBack {
    
    public String vVideo;
    public int vVideoLength;
    public boolean vIsPlay;
    public int vPlayCount;
    public boolean vHasVideo;
    /**
     * Position of the owning item in the caller's list, set through setPositionInArray and never
     * parceled.
     */
    public int mPositionInArrayList;
    private V2StreamItemDS mSteamData;
    private boolean vIsInDownloading;

    private int vPlaySeekPosition;
    private int vAudioPlayProgressBarMax;
    private VideoPlayStatus vPlayStatus;
    private boolean vIsNeedSendPlayStatistic;
    private String sBelongedId;
    private boolean bIsSavePlayStatus; //used to decide whether we need to save the voice's play status, true means save
    private String mFilePath;
    private boolean isMyself;
    
    
    
    /**
     * streamData must be non-null, as its id is read outside any try. Parse errors in json are
     * swallowed: a null json makes convert throw before any field is set, so vHasVideo stays
     * false.
     */
    public V2VideoBaseDS(V2StreamItemDS streamData, boolean isSavePlayStatus, JSONObject json) {
        super();
        vHasVideo = false;
        
        sBelongedId = streamData.sId;
        bIsSavePlayStatus = isSavePlayStatus;
        
        try {
            // Any exception here, such as a null user id, makes the comparison fail and is read as
            // not mine.
            isMyself = LoginModel.getInstance().getUserID().compareTo(sBelongedId) == 0;
        }
        catch (Exception e) {
            isMyself = false;
        }
        setStreamData(streamData);
        try {
            this.convert(json);
        }
        catch (Exception e) {
        }
    }

    /**
     * Reads the eight values in writeToParcel's order; the playback fields are reset here just as
     * convert resets them.
     */
    public V2VideoBaseDS(Parcel source) {
        vHasVideo = false;
        
        vVideo = source.readString();
        vVideoLength = source.readInt();
        vIsPlay = source.readInt() == 1;
        vPlayCount = source.readInt();
        vHasVideo = source.readInt() == 1;
        sBelongedId = source.readString();
        bIsSavePlayStatus = source.readInt() == 1;
        
        final int myselfFlag = source.readInt();
        // Any nonzero flag means true, matching the 1 written for true.
        isMyself = myselfFlag == 0 ? false : true;
        
        vIsInDownloading = false;
        vPlaySeekPosition = 0;
        vAudioPlayProgressBarMax = 0;
        vPlayStatus = VideoPlayStatus.IDLE;
        vIsNeedSendPlayStatistic = !vIsPlay;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(vVideo);
        dest.writeInt(vVideoLength);
        dest.writeInt(vIsPlay ? 1 : 0);
        dest.writeInt(vPlayCount);
        dest.writeInt(vHasVideo ? 1 : 0);
        dest.writeString(sBelongedId);
        dest.writeInt(bIsSavePlayStatus ? 1 : 0);
        dest.writeInt(isMyself ? 1 : 0);
    }

    public static final Creator<V2VideoBaseDS> CREATOR = new Creator<V2VideoBaseDS>(){

        @Override
        public V2VideoBaseDS createFromParcel(Parcel source) {
            return new V2VideoBaseDS (source);
        }

        @Override
        public V2VideoBaseDS[] newArray(int size) {
            return new V2VideoBaseDS[size];
        }
    };

    /**
     * Resets playback state as well as reading the video fields, so reparsing starts from IDLE at
     * position 0.
     */
    @Override
    public void convert(JSONObject o) throws JSONException {
        vVideo = o.optString("video");
        vVideoLength = o.optInt("video_length");
        vIsPlay = o.optBoolean("is_play");
        vPlayCount = o.optInt("play_count");
        // A video counts only with a non-empty URL and a positive length; "a.mp4" with length 0
        // gives false.
        vHasVideo = !TextUtils.isEmpty(vVideo) && vVideoLength > 0 ;

        vIsInDownloading = false;
        vPlaySeekPosition = 0;
        vAudioPlayProgressBarMax = 0;
        vPlayStatus = VideoPlayStatus.IDLE;
        // A play statistic is owed only when the server says the video has not been played.
        vIsNeedSendPlayStatistic = !vIsPlay;
    }

    @Override
    public JSONObject reconvert() throws JSONException {
        JSONObject ret = new JSONObject();
        reconvert(ret);
        return ret;
    }

    /**
     * Writes the same four keys convert reads; a JSONException is printed, leaving the keys put so
     * far.
     */
    public void reconvert(JSONObject obj) {
        if (obj != null) {
            try {
                obj.put("video", vVideo);
                obj.put("video_length", vVideoLength);
                obj.put("is_play", vIsPlay);
                obj.put("play_count", vPlayCount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getDownloadUrl() {
        return vVideo;
    }

    @Override
    public void setDownloadUrl(String urlValue) {
        this.vVideo = urlValue;
    }

    @Override
    public int getPlayLength() {
        return vVideoLength;
    }

    @Override
    public void setPlayLength(int lengthValue) {
        vVideoLength = lengthValue;
    }

    @Override
    public boolean isPlayed() {
        return vIsPlay;
    }

    @Override
    public void setIsPlayed(boolean value) {
        this.vIsPlay = value;
    }

    @Override
    public int getPlayedCount() {
        return vPlayCount;
    }

    @Override
    public void setPlayedCount(int count) {
        this.vPlayCount = count;
    }

    @Override
    public int getPlayProgressBarMax() {
        return vAudioPlayProgressBarMax;
    }

    @Override
    public void setPlayProgressBarMax(int maxValue) {
        this.vAudioPlayProgressBarMax = maxValue;
    }

    @Override
    public int getPlayPosition() {
        return vPlaySeekPosition;
    }

    /**
     * Positions are stored only when play status saving is on; otherwise playback always restarts
     * from 0.
     */
    @Override
    public void setPlayPosition(int positionValue) {
        if (bIsSavePlayStatus) {
            this.vPlaySeekPosition = positionValue;
        }
    }

    @Override
    public VideoPlayStatus getPlayStatus() {
        return vPlayStatus;
    }

    @Override
    public void setPlayStatus(VideoPlayStatus status) {
        vPlayStatus = status;
    }

    @Override
    public void setBelonged(String id) {
        this.sBelongedId = id;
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
        this.vIsNeedSendPlayStatistic = value;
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
        this.bIsSavePlayStatus = value;
    }

    /**
     * Invalid when the owner id or URL is empty, or the length is zero or negative.
     */
    @Override
    public boolean isDataInvalid() {
        return TextUtils.isEmpty(sBelongedId) || TextUtils.isEmpty(vVideo) || vVideoLength <= 0;
    }

    @Override
    public int getPositionInArray() {
        return this.mPositionInArrayList;
    }

    @Override
    public void setPositionInArray(int position) {
        this.mPositionInArrayList = position;
    }

    @Override
    public void setDownloadFilePath(File file) {
        if (file != null) {
            this.mFilePath = file.getAbsolutePath();
        }
        else {
            this.mFilePath = null;
        }
    }

    @Override
    public String getDownloadFilePath() {
        return this.mFilePath;
    }

    @Override
    public V2StreamItemDS getStreamData() {
        return mSteamData;
    }

    @Override
    public void setStreamData(V2StreamItemDS data) {
        mSteamData = data;
    }

    
    public static String getVideoName(IVideoDataCallBack video) {
        String vVideoName = null;
        if (video != null) {
            vVideoName = getVideoName(video.getDownloadUrl());
        }
        return vVideoName;
    }
    
    public static String getVideoName(String url) {
        String vVideoName = null;
        if (!TextUtils.isEmpty(url)){
            try {
                int idxStart = url.lastIndexOf("/") +1;
                vVideoName = url.substring(idxStart, url.length());
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return vVideoName;
    }
    
}
