/*
 * Holds one message-reminder entry built from a server JSON object, with its sender, audio, quoted
 * comment and place summary, and moves it between Android components as a Parcelable. The JSON
 * constructor fills the fields from fixed keys and derives bHasPicture from place_id. The Parcel
 * constructor and writeToParcel carry the same fields in one fixed order, so a change to one must
 * be made in the other. The string constants are codes for the operation_type and ext_type values,
 * which are kept as the raw strings received.
 */
package com.zalrano.library.standard;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class V2MessageRemindPraiseDS implements Parcelable{
	private static final String TAG = "V2MessageRemindPraiseDS";
	
	/**
	 * Operation type codes as strings; the JSON constructor stores operation_type unchanged, so a
	 * value outside this set is kept as is.
	 */
	public static final String OPERATION_TYPE_ADDFOCUS = "1";
	public static final String OPERATION_TYPE_PRAISE = "2";
	public static final String OPERATION_TYPE_COMMENT = "3";
	public static final String OPERATION_TYPE_FOCUS = "4";
	public static final String OPERATION_TYPE_FORWARD = "5";
	public static final String OPERATION_TYPE_ATSOMEONE = "6";
	public static final String OPERATION_TYPE_SYSTEMNOTICE = "7";
	public static final String OPERATION_TYPE_REPLY_COMMENT = "8";
	public static final String OPERATION_TYPE_BADGE = "9";
	public static final String OPERATION_TYPE_SELF_DEFINITION = "10";
	
	/**
	 * Codes for ext_type, which is stored unchanged in sExternalCommentType; the values do not
	 * follow the order of the names.
	 */
	public static final String EXTERNAL_TYPE_COMMENT_FROM_SINA = "1";
	public static final String EXTERNAL_TYPE_COMMENT_FROM_TENCENT = "5";
	public static final String EXTERNAL_TYPE_VOICE_COMMENT = "2";
	public static final String EXTERNAL_TYPE_VOICE_COMMENT_REPLY = "3";
	
	
	public String sId;
	public String sPlaceId;
	public String sCommentContent;
	public String sCommentCreateTime;
	public String sTitle;
	public User mSender;
	/**
	 * These ext_content fields start as empty strings, so they stay empty rather than null when
	 * ext_content is absent or the no-argument constructor is used; the Parcel constructor
	 * replaces them with whatever was written.
	 */
	public String sExternalCommentType = "";
	public String sExternalCommentContentWeiboId = "";
	public String sExternalCommentContentCommentId = "";
	public String sExternalCommentContentThirdUserName = "";
	public String sExternalContentHeader = "";
	public String sThumbnailUrl;
	public String sOperationType;
	public boolean bIsRead;
	public V2AudioBaseDS mAudioInfo;
	public String sPlaceAudioUrl;
	public V2AudioBaseDS mAudioPlaceInfo;
	public String sOriginalCommentId;
	public String sOriginalContent;
	public V2AudioBaseDS mOriginalCommentAudio;
	public V2StreamItemDS mStream;
	public boolean bHasPicture;
	
	public V2MessageRemindPraiseDS() {
	};
	
	/**
	 * A null object leaves every field at its default. optString yields an empty string for a
	 * missing key, so the string fields read here from the top-level object are not null after
	 * this constructor.
	 */
	public V2MessageRemindPraiseDS(JSONObject o) {
		if (o != null) {
			sPlaceId = o.optString("place_id");
			sCommentContent = o.optString("content");
			sCommentCreateTime = o.optString("create_time");
			bIsRead = o.optBoolean("is_read");
			sTitle = o.optString("title");
			sId = o.optString("id");
			sExternalCommentType = o.optString("ext_type");
			
			// place_summary is read only when the key exists; otherwise mStream stays null.
			if (o.has("place_summary")) {
				mStream = new V2StreamItemDS(o.optJSONObject("place_summary"));
			}
			
			JSONObject jsonExternal = o.optJSONObject("ext_content");
			if (jsonExternal != null)
			{
				sExternalCommentContentWeiboId = jsonExternal.optString("weibo_id");
				sExternalCommentContentCommentId = jsonExternal.optString("comment_id");
				sExternalCommentContentThirdUserName = jsonExternal.optString("third_user_name");
				// A quoted original comment, when present, supplies its id, text and audio; that
				// audio object is built from the quote itself and keyed by the quoted comment id.
				JSONObject jsonOriginalComment = jsonExternal.optJSONObject("quote");
				if (jsonOriginalComment != null)
				{
					sOriginalCommentId = jsonOriginalComment.optString("comment_id");
					sOriginalContent = jsonOriginalComment.optString("content");
					mOriginalCommentAudio = new V2AudioBaseDS(sOriginalCommentId, false, jsonOriginalComment);
				}
				
				sExternalContentHeader = jsonExternal.optString("header");
			}
			sThumbnailUrl = o.optString("thumbnail_url");
			sOperationType = o.optString("operation_type");
			// The sender is always created, even without sender_summary; in that case convert
			// receives null.
			mSender = new User();
			mSender.convert(o.optJSONObject("sender_summary"));
			// The entry's own audio is read from the top-level object and keyed by the entry id.
			mAudioInfo = new V2AudioBaseDS(sId, false, o);
			sPlaceAudioUrl = o.optString("place_audio");
			bHasPicture = false;
			// bHasPicture is true only for a non-empty place_id that parses to a positive integer:
			// "123" gives true and "0" gives false. An empty string never reaches parseInt.
			if (!TextUtils.isEmpty(sPlaceId) &&  Integer.parseInt(sPlaceId)>0)
			{
				bHasPicture = true;
			}
		}
	}
	
	public static final Creator<V2MessageRemindPraiseDS> CREATOR = new Creator<V2MessageRemindPraiseDS>() {
		public V2MessageRemindPraiseDS createFromParcel(Parcel source) {
			return new V2MessageRemindPraiseDS(source);
		}

		public V2MessageRemindPraiseDS[] newArray(int size) {
			return new V2MessageRemindPraiseDS[size];
		}
	};
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; if the two orders differ,
	 * every later field is read from the wrong slot.
	 */
	public V2MessageRemindPraiseDS(Parcel source) {
		mSender = source.readParcelable(User.class.getClassLoader());
		sPlaceId = source.readString();
		sCommentContent = source.readString();
		sCommentCreateTime = source.readString();
		sTitle = source.readString();
		sId = source.readString();
		sExternalCommentType = source.readString();
		sExternalCommentContentWeiboId = source.readString();
		sExternalCommentContentCommentId = source.readString();
		sExternalCommentContentThirdUserName = source.readString();
		sThumbnailUrl = source.readString();
		sOperationType = source.readString();
		// bIsRead travels inside a Bundle under the key "bIsRead", which must match the key used
		// in writeToParcel.
		Bundle bundle = source.readBundle();
		bundle.setClassLoader(V2MessageRemindPraiseDS.class.getClassLoader());
		bIsRead = bundle.getBoolean("bIsRead");
		mAudioInfo = source.readParcelable(V2AudioBaseDS.class.getClassLoader());
		sPlaceAudioUrl = source.readString();
		sOriginalCommentId = source.readString();
		sOriginalContent = source.readString();
		mOriginalCommentAudio = source.readParcelable(V2AudioBaseDS.class.getClassLoader());
		// bHasPicture is stored as an int, 1 for true and 0 for false.
		bHasPicture = (source.readInt() == 1);
		mStream = source.readParcelable(V2StreamItemDS.class.getClassLoader());
		sExternalContentHeader = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mSender, flags);
		dest.writeString(sPlaceId);
		dest.writeString(sCommentContent);
		dest.writeString(sCommentCreateTime);
		dest.writeString(sTitle);
		dest.writeString(sId);
		dest.writeString(sExternalCommentType);
		dest.writeString(sExternalCommentContentWeiboId);
		dest.writeString(sExternalCommentContentCommentId);
		dest.writeString(sExternalCommentContentThirdUserName);
		dest.writeString(sThumbnailUrl);
		dest.writeString(sOperationType);
		Bundle bundle = new Bundle();
		bundle.putBoolean("bIsRead", bIsRead);
		dest.writeBundle(bundle);
		dest.writeParcelable(mAudioInfo, flags);
		dest.writeString(sPlaceAudioUrl);
		dest.writeString(sOriginalCommentId);
		dest.writeString(sOriginalContent);
		dest.writeParcelable(mOriginalCommentAudio, flags);
		dest.writeInt(bHasPicture?1:0);
		dest.writeParcelable(mStream, flags);
		dest.writeString(sExternalContentHeader);
	}

}
