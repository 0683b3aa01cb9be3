/*
 * Holds one third-party comment parsed from server JSON, together with local playback state for
 * its audio clip, and carries it through a Parcel. CREATOR reads in the order writeToParcel
 * writes: twelve strings, then three ints, then a Bundle holding the two booleans. Parsing from
 * JSON always resets the playback fields to their starting values instead of reading them from the
 * data.
 */
package com.zalrano.library.standard;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 第三方数据的解析
 *
 */

public class V2ThirdPartComment implements Parcelable {
    public static final Creator<V2ThirdPartComment> CREATOR = new Creator<V2ThirdPartComment>() {

        @Override
        public V2ThirdPartComment createFromParcel(Parcel source) {
            // Built with the no-arg constructor and then assigned field by field. Note that
            // vAudioUrl is read before vAudioLength, which is the opposite of the declaration
            // order but matches writeToParcel.
            V2ThirdPartComment parcel = new V2ThirdPartComment();
            parcel.sId = source.readString();
            parcel.sLinkId = source.readString();
            parcel.sUserHeadUrl = source.readString();
            parcel.sWeiboUrl = source.readString();
            parcel.sThirdUserId = source.readString();
            parcel.sThirdUserName = source.readString();
            parcel.sNType = source.readString();
            parcel.sCommentId = source.readString();
            parcel.sCommentContent = source.readString();
            parcel.sCreatTime = source.readString();
            parcel.vAudioUrl = source.readString();
            parcel.vAudioLength = source.readString();

            parcel.vPlaySeekPostion = source.readInt();
            parcel.vPlayProgressMax = source.readInt();
            parcel.vPlayStatus = source.readInt();

            // The two booleans travel in a Bundle under their field names, and the class loader is
            // set before the values are read.
            Bundle bundle = source.readBundle();
            bundle.setClassLoader(V2ThirdPartComment.class.getClassLoader());

            parcel.bIsFromTuding = bundle.getBoolean("bIsFromTuding");
            parcel.vIsDownLoading = bundle.getBoolean("vIsDownLoading");
            return parcel;
        }

        @Override
        public V2ThirdPartComment[] newArray(int size) {
            return new V2ThirdPartComment[size];
        }
    };
    private static final String TAG = "V2ThirdPartComment";
    /**
     * 开始下载是否
     */
    public boolean vIsDownLoading = false;
    /**
     * 试听时的状态 0 播放 1 暂停100 重置
     */
    public int vPlayStatus = 100;
    public String sId;
    public String sLinkId;
    public String sUserHeadUrl;
    public String sWeiboUrl;
    public String sThirdUserId;
    public String sThirdUserName;
    public String sNType;
    public String sCommentId;
    public String sCommentContent;
    public String sCreatTime;
    public String vAudioLength;
    public String vAudioUrl;
    public boolean bIsFromTuding;
    /**
     * 播放的进度
     */
    public int vPlaySeekPostion;
    /**
     * 播放进度的最大
     */
    public int vPlayProgressMax;

    /**
     * Leaves the defaults: play status 100, not downloading, playback counters 0 and all strings
     * null.
     */
    public V2ThirdPartComment() {

    }

    /**
     * A null object gives the same state as the no-arg constructor.
     */
    public V2ThirdPartComment(JSONObject o) {
        if (null != o) {
            sId = o.optString("id");
            sLinkId = o.optString("link_id");
            sUserHeadUrl = o.optString("avatar");
            sWeiboUrl = o.optString("weibo_url");
            sThirdUserId = o.optString("third_user_id");
            sThirdUserName = o.optString("third_user_name");
            sNType = o.optString("ntype");
            sCommentId = o.optString("comment_id");
            sCommentContent = o.optString("content");
            sCreatTime = o.optString("create_time");

            vAudioLength = o.optString("audio_length");
            // The audio URL field takes its value from the "audio_id" key.
            vAudioUrl = o.optString("audio_id");
            bIsFromTuding = o.optBoolean("is_from_tuding");
            // Playback state always starts fresh: not downloading, position and maximum 0, status
            // 100.
            vIsDownLoading = false;
            vPlaySeekPostion = 0;
            vPlayProgressMax = 0;

            vPlayStatus = 100;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sId);
        dest.writeString(sLinkId);
        dest.writeString(sUserHeadUrl);
        dest.writeString(sWeiboUrl);
        dest.writeString(sThirdUserId);
        dest.writeString(sThirdUserName);
        dest.writeString(sNType);
        dest.writeString(sCommentId);
        dest.writeString(sCommentContent);
        dest.writeString(sCreatTime);
        dest.writeString(vAudioUrl);
        dest.writeString(vAudioLength);

        dest.writeInt(vPlaySeekPostion);
        dest.writeInt(vPlayProgressMax);
        dest.writeInt(vPlayStatus);

        Bundle bundle = new Bundle();
        bundle.putBoolean("bIsFromTuding", bIsFromTuding);
        bundle.putBoolean("vIsDownLoading", vIsDownLoading);

        dest.writeBundle(bundle);
    }
}
