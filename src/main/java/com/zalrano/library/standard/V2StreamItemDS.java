/*
 * Holds one entry of a content stream and converts it between three forms: a JSON object from the
 * server (through convert, which the JSONObject constructor runs), an Android Parcel (through
 * writeToParcel and the Parcel constructor), and JSON again (through reconvert). The Parcel
 * constructor and writeToParcel must read and write the fields in exactly the same order. The
 * thumbnail getters choose between the WebP URL and the plain URL, based on FileUtil.isUsedJpeg
 * and on whether a WebP URL is present. The comment and like helpers change the held lists and
 * counters in place, so one item can be refreshed without parsing it again.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrano.data.JSONObjectConversionable;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.camera.FileUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 这里是指在Stream中的某一项, 而不是指在Stream中共有几项.
public class V2StreamItemDS
        implements Parcelable, JSONObjectConversionable {
    /**
     * Required by Parcelable; each item is rebuilt by the Parcel constructor.
     */
    public static final Parcelable.Creator<V2StreamItemDS> CREATOR = new Creator<V2StreamItemDS>() {

        @Override
        public V2StreamItemDS createFromParcel(Parcel source) {
            return new V2StreamItemDS(source);
        }

        @Override
        public V2StreamItemDS[] newArray(int size) {
            return new V2StreamItemDS[size];
        }

    };
    /**
     * The no-arg and JSON constructors create mUser and mCommentList non-null, and convert fills
     * them in place. The Parcel constructor replaces them with whatever was parcelled.
     */
    public User mUser;
    public V2CommmentList mCommentList;
    public V2AudioBaseDS mAudioInfo;
    public V2VideoBaseDS mVideoInfo;
    public String sId;
    public int iComment_Count;
    public int iSina_comments_Count;
    public int iTencent_comments_count;
    public int iForwart_Count;
    public int iGood_Count;
    public String sCreate_Time;
    /** 经纬度 **/
    public String sLatitude;
    public String sLongitude;
    public String sLocation_Desc;
    public String sTitle;
    public boolean bIs_Favorite;
    public boolean bIs_Good;
    /**
     * 所在社区(只有一个社区时采用这个字段) 所在社区的集合(当有多个社区时, 采用这个字段 通过分解得出 其中第0个是用户选择的社区)
     **/
    public String sPlatform;
    public String sPlatform_New;
    public String sThumbnail_Url;
    private String sS_Thumbnail_Url;
    public String sUrl;
    private String sWebp_Thumbnail_Url;
    private String sWebp_S_Thumbnail_Url;
    public String sWebp_Url;
    public String sTag;
    public ArrayList<String> mTagsNewArray;
    public String sEffect_Type;
    public String sEffect_Type_Name;
    public String sShort_Link;
    public int iEventType;
    private static final int EVENT_TYPE_ADV = 4;
    // The content of advertisment.
    public V2Advertisment mAdvertisment;
    public String sTagPoints;

    public V2StreamItemDS() {
        mUser = new User();
        mCommentList = new V2CommmentList();
        this.mTagsNewArray = new ArrayList<String>();
    }

    /**
     * The fresh objects created first are overwritten by the reads below. Each read must stay in
     * the position used by writeToParcel, or every later field is read from the wrong slot.
     */
    public V2StreamItemDS(Parcel in) {
        mUser = new User();
        mCommentList = new V2CommmentList();
        this.mTagsNewArray = new ArrayList<String>();

        mUser = in.readParcelable(User.class.getClassLoader());
        mCommentList = in.readParcelable(V2CommmentList.class.getClassLoader());
        mAudioInfo = in.readParcelable(V2AudioBaseDS.class.getClassLoader());
        mVideoInfo = in.readParcelable(V2VideoBaseDS.class.getClassLoader());
        // readParcelable yields null when null was written. Otherwise the video info gets a
        // back-reference to this item.
        if (null != mVideoInfo) {
            mVideoInfo.setStreamData(this);
        }
        sId = in.readString();
        iComment_Count = in.readInt();
        iSina_comments_Count = in.readInt();
        iTencent_comments_count = in.readInt();
        iForwart_Count = in.readInt();
        iGood_Count = in.readInt();
        sCreate_Time = in.readString();
        sLatitude = in.readString();
        sLongitude = in.readString();
        sLocation_Desc = in.readString();
        sTitle = in.readString();
        // Booleans travel as ints, 1 or 0, and any nonzero value reads back as true.
        bIs_Favorite = in.readInt() == 0 ? false : true;
        bIs_Good = in.readInt() == 0 ? false : true;
        sPlatform = in.readString();
        sPlatform_New = in.readString();
        sThumbnail_Url = in.readString();
        sS_Thumbnail_Url = in.readString();
        sUrl = in.readString();
        sWebp_Thumbnail_Url = in.readString();
        sWebp_S_Thumbnail_Url = in.readString();
        sWebp_Url = in.readString();
        sTag = in.readString();
        this.mTagsNewArray = in.readArrayList(String.class.getClassLoader());
        sEffect_Type = in.readString();
        sEffect_Type_Name = in.readString();
        sShort_Link = in.readString();
        sTagPoints = in.readString();

        mAdvertisment = in.readParcelable(V2Advertisment.class.getClassLoader());
    }

    /**
     * A JSONException from convert is printed and swallowed, so the object is still built and
     * keeps whatever fields were set before the failure.
     */
    public V2StreamItemDS(JSONObject o) {
        mUser = new User();
        mCommentList = new V2CommmentList();
        this.mTagsNewArray = new ArrayList<String>();
        try {
            convert(o);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when convert found a non-empty "Adv" object, or when a parcelled advert was read
     * back.
     */
    public boolean isAdvStream() {
        return (null != mAdvertisment);
    }

    /**
     * True exactly when getOriginalThumbnailURL would return the WebP URL: JPEG mode is off and
     * the WebP thumbnail URL is non-empty.
     */
    public boolean isWebpOriginalThumbnailURL() {
        return !FileUtil.isUsedJpeg() && TextUtils.isEmpty(sWebp_Thumbnail_Url) == false;
    }

    /**
     * Example: isUsedJpeg is false and sWebp_Thumbnail_Url is "", so the plain sThumbnail_Url is
     * returned. With a non-empty WebP URL and JPEG mode off, the WebP URL is returned.
     */
    public String getOriginalThumbnailURL() {
        return (FileUtil.isUsedJpeg() || TextUtils.isEmpty(sWebp_Thumbnail_Url))
                ? sThumbnail_Url : sWebp_Thumbnail_Url;
    }

    /**
     * Same choice as the full-size thumbnail, applied to the small pair of URLs.
     */
    public String getOriginalSThumbnailURL() {
        return (FileUtil.isUsedJpeg() || TextUtils.isEmpty(sWebp_S_Thumbnail_Url))
                ? sS_Thumbnail_Url : sWebp_S_Thumbnail_Url;
    }

    /**
     * A missing array (null) keeps the current tags. Otherwise the list is cleared and refilled in
     * array order, with each entry read as a string and "" as the fallback.
     */
    private void parseTagNew(JSONArray jsonArray) {
        if (null != jsonArray) {
            this.mTagsNewArray.clear();
            final int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                String temp = jsonArray.optString(i, "");
                this.mTagsNewArray.add(temp);
            }
        }
    }

    /**
     * 为了解决数据的局部刷新, 只刷新用户看物品时使用的数据. 这里只处理评论的问题.
     **/
    public void updateCommentList(V2CommmentList commentList) {
        // A null or empty list keeps the current comments. Otherwise the given list object itself
        // becomes this item's list.
        if (null != commentList) {
            if (commentList.mList.size() == 0) {
                // 如果评论为空, 则保持原始评论不变.
                return;
            }
            this.mCommentList = commentList;
        }
    }

    /**
     * Puts the new comment at the front of the list. Unlike deleteComment, it leaves the list's
     * total unchanged.
     */
    public void updateCommentList(V2Comment comment) {
        if (null != comment) {
            mCommentList.mList.add(0, comment);
        }
    }

    public void deleteComment(V2Comment comment) {
        if (null != comment) {
            // The total is lowered only when remove actually found the comment, so deleting a
            // comment that is not in the list changes nothing.
            if (mCommentList.mList.remove(comment)) {
                mCommentList.setTotal(mCommentList.getTotal() - 1);
            }
        }
    }

    /**
     * Checks only the WebP thumbnail URL and ignores the JPEG setting, so it can be true even when
     * getOriginalThumbnailURL returns the plain URL.
     */
    public boolean hasWebUrl() {
        return !AndroidUtil.isStringInvalid(sWebp_Thumbnail_Url, true);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror the Parcel constructor field for field. A new field has to be added at the same
     * position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mUser, flags);
        dest.writeParcelable(mCommentList, flags);
        dest.writeParcelable(mAudioInfo, flags);
        dest.writeParcelable(mVideoInfo, flags);
        dest.writeString(sId);
        dest.writeInt(iComment_Count);
        dest.writeInt(iSina_comments_Count);
        dest.writeInt(iTencent_comments_count);
        dest.writeInt(iForwart_Count);
        dest.writeInt(iGood_Count);
        dest.writeString(sCreate_Time);
        dest.writeString(sLatitude);
        dest.writeString(sLongitude);
        dest.writeString(sLocation_Desc);
        dest.writeString(sTitle);
        dest.writeInt(bIs_Favorite ? 1 : 0);
        dest.writeInt(bIs_Good ? 1 : 0);
        dest.writeString(sPlatform);
        dest.writeString(sPlatform_New);
        dest.writeString(sThumbnail_Url);
        dest.writeString(sS_Thumbnail_Url);
        dest.writeString(sUrl);
        dest.writeString(sWebp_Thumbnail_Url);
        dest.writeString(sWebp_S_Thumbnail_Url);
        dest.writeString(sWebp_Url);
        dest.writeString(sTag);
        dest.writeList(mTagsNewArray);
        dest.writeString(sEffect_Type);
        dest.writeString(sEffect_Type_Name);
        dest.writeString(sShort_Link);
        dest.writeString(sTagPoints);

        dest.writeParcelable(mAdvertisment, flags);
    }

    @Override
    public void convert(JSONObject o) throws JSONException {
        if (null != o) {
            sId = o.optString("id");
            iComment_Count = o.optInt("comment_count");
            iSina_comments_Count = o.optInt("sina_comments_count");
            iTencent_comments_count = o.optInt("qq_comments_count");
            iForwart_Count = o.optInt("forwart_count");
            iGood_Count = o.optInt("good_count");
            sCreate_Time = o.optString("create_time");
            sLatitude = o.optString("latitude");
            sLongitude = o.optString("longitude");
            sLocation_Desc = o.optString("location_desc");
            sTitle = o.optString("title");
            bIs_Favorite = o.optBoolean("is_favorite", false);
            bIs_Good = o.optBoolean("is_good", false);
            sPlatform = o.optString("platform");
            sPlatform_New = o.optString("platform_new");
            sThumbnail_Url = o.optString("thumbnail_url");
            sS_Thumbnail_Url = o.optString("s_thumbnail_url");
            sUrl = o.optString("url");
            sWebp_Thumbnail_Url = o.optString("webp_thumbnail_url");
            sWebp_S_Thumbnail_Url = o.optString("webp_s_thumbnail_url");
            sWebp_Url = o.optString("webp_url");
            sTag = o.optString("tag");
            parseTagNew(o.optJSONArray("tag_new"));
            sEffect_Type = o.optString("effect_type");
            sEffect_Type_Name = o.optString("effect_type_name");
            sShort_Link = o.optString("short_link");
            iEventType = o.optInt("event_type");

            // An "Adv" key that holds an empty or non-object value is treated as no advert.
            if (o.has("Adv")) {
                final JSONObject oAdv = o.optJSONObject("Adv");
                if (null != oAdv && oAdv.length() > 0) {
                    mAdvertisment = new V2Advertisment(oAdv);
                } else {
                    mAdvertisment = null;
                }
            } else {
                mAdvertisment = null;
            }

            JSONObject jsonTemp;
            jsonTemp = o.optJSONObject("User");
            // The user is filled in place on the existing mUser, which the constructors create.
            if (null != jsonTemp) {
                mUser.convert(jsonTemp);
            }
            // Audio and video info are rebuilt from the whole object on every call; the video info
            // receives this item as a back-reference.
            mAudioInfo = new V2AudioBaseDS(sId, true, o);
            mVideoInfo = new V2VideoBaseDS(this, true, o);
            jsonTemp = o.optJSONObject("Comments");
            if (null != jsonTemp) {
                // A comment parsing failure is caught here, so the steps after it, the advert
                // cleanup and sTagPoints, still run.
                try {
                    mCommentList.convert(jsonTemp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // This runs after all other parsing, so adverts always end up with empty platform and
            // create-time values, whatever the server sent.
            if (isAdvStream()) {
                sPlatform = "";
                sPlatform_New = "";
                sCreate_Time = "";
            }

            sTagPoints = o.optString("Tag_points");
        }
    }

    @Override
    public JSONObject reconvert() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", sId);
        obj.put("comment_count", iComment_Count);
        obj.put("sina_comments_count", iSina_comments_Count);
        obj.put("qq_comments_count", iTencent_comments_count);
        obj.put("forwart_count", iForwart_Count);
        obj.put("good_count", iGood_Count);
        obj.put("create_time", sCreate_Time);
        obj.put("latitude", sLatitude);
        obj.put("longitude", sLongitude);
        obj.put("location_desc", sLocation_Desc);
        obj.put("title", sTitle);
        obj.put("is_favorite", bIs_Favorite);
        obj.put("is_good", bIs_Good);
        obj.put("platform", sPlatform);
        obj.put("platform_new", sPlatform_New);
        obj.put("thumbnail_url", sThumbnail_Url);
        obj.put("s_thumbnail_url", sS_Thumbnail_Url);
        obj.put("url", sUrl);
        obj.put("webp_thumbnail_url", sWebp_Thumbnail_Url);
        obj.put("webp_s_thumbnail_url", sWebp_S_Thumbnail_Url);
        obj.put("webp_url", sWebp_Url);
        obj.put("tag", sTag);
        obj.put("effect_type", sEffect_Type);
        obj.put("effect_type_name", sEffect_Type_Name);
        obj.put("short_link", sShort_Link);

        obj.put("tag_new", new JSONArray(mTagsNewArray));

        if (null != mUser) {
            obj.put("User", mUser.reconvert());
        }
        if (null != mVideoInfo) {
            // The video info writes its keys straight into obj rather than under a nested key.
            mVideoInfo.reconvert(obj);
        }
        if (null != mCommentList) {
            obj.put("Comments", mCommentList.reconvert());
        }

        // An empty value is left out; convert then reads the missing key as "".
        if (TextUtils.isEmpty(sTagPoints) == false) {
            obj.put("Tag_points", sTagPoints);
        }

        return obj;
    }

    /**
     * Flips the local like state and moves the count with it. Example: bIs_Good true and
     * iGood_Count 5 become false and 4. Calling it twice restores both values.
     */
    public void manualUpdateGood() {
        if (bIs_Good) {
            iGood_Count--;
        } else {
            iGood_Count++;
        }
        bIs_Good = !bIs_Good;
    }
}
