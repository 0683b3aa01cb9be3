/*
 * Models one comment: author User, id, content, verified and can-delete flags, creation time and
 * an attached voice clip. convert copies only the keys that are present, so a missing key keeps
 * the previous value. It then builds the clip from the same JSON object, with the comment id as
 * the clip's owner. reconvert writes everything back into one flat object, merging in the clip's
 * keys. In the parcel the two flags travel last, inside a Bundle.
 */
package com.zalrano.library.standard;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;

import org.json.JSONException;
import org.json.JSONObject;

public class V2Comment implements JSONObjectConversionable,Parcelable{

	public User mUser;
	private String id;
	private String content;
	private boolean isVerified;
	private boolean isCanDelete;
	private String createTime;
	public V2AudioBaseDS mAudioInfo;
	
	public V2Comment() {
	}
	
	/**
	 * Mirrors writeToParcel: user, id, content, creation time, audio, then the flag bundle.
	 */
	public V2Comment(Parcel source) {
		setUser((User)source.readParcelable(User.class.getClassLoader()));
		setId(source.readString());
		setContent(source.readString());
		setCreateTime(source.readString());
		mAudioInfo = source.readParcelable(V2AudioBaseDS.class.getClassLoader());
		Bundle bundle = source.readBundle();
		// The class loader is set before reading values from the unparceled Bundle.
		bundle.setClassLoader(V2Comment.class.getClassLoader());
		setVerified(bundle.getBoolean("isVerified"));
		setCanDelete(bundle.getBoolean("isCanDelete"));
		
	}
	
	/**
	 * A JSONException is printed, and the fields set before it stay in place.
	 */
	public V2Comment(JSONObject o) {
		try {
			convert(o);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public User getUser() {
		return mUser;
	}

	public void setUser(User user) {
		this.mUser = user;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isVerified() {
		return isVerified;
	}

	public void setVerified(boolean isVerified) {
		this.isVerified = isVerified;
	}

	public boolean isCanDelete() {
		return isCanDelete;
	}

	public void setCanDelete(boolean isCanDelete) {
		this.isCanDelete = isCanDelete;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(getUser(), flags);
		dest.writeString(getId());
		dest.writeString(getContent());
		dest.writeString(getCreateTime());
		dest.writeParcelable(mAudioInfo, flags);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isVerified", isVerified);
		bundle.putBoolean("isCanDelete", isCanDelete);
		dest.writeBundle(bundle);
	}
	
	public static final Parcelable.Creator<V2Comment> CREATOR = new Parcelable.Creator<V2Comment>() {
		@Override
		public V2Comment createFromParcel(Parcel source) {
			return new V2Comment(source);
		}
		@Override
		public V2Comment[] newArray(int size) {
			return new V2Comment[size];
		}
	};

	@Override
	public void convert(JSONObject data) throws JSONException {
		if (data != null) {
			if (data.has("User")) {
				User user = new User();
				user.convert(data.optJSONObject("User"));
				setUser(user);
			}
			
			if (data.has(KEY.ID)) {
				setId(data.optString(KEY.ID));
			}
			
			if (data.has(KEY.CONTENT)) {
				setContent(data.optString(KEY.CONTENT));
			}
			
			if (data.has(KEY.IS_VERIFIED)) {
				setVerified(data.optBoolean(KEY.IS_VERIFIED));
			}
			
			if (data.has(KEY.IS_CAN_DELETE)) {
				setCanDelete(data.optBoolean(KEY.IS_CAN_DELETE));
			}
			
			if (data.has(KEY.CREATE_TIME)) {
				setCreateTime(data.optString(KEY.CREATE_TIME));
			}
			
			// Runs after setId so the clip's owner is the new id. The clip is always rebuilt, so a
			// comment with no audio keys gets a clip whose vAudioHasAudio is false. The false
			// argument makes the clip ignore setPlayPosition.
			mAudioInfo = new V2AudioBaseDS(getId(),false, data);
		}
	}

	@Override
	public JSONObject reconvert() throws JSONException {
		JSONObject data = new JSONObject();
		
		// Null objects and strings are skipped, but both flags are always written.
		if (getUser() != null) {
			data.put("User", getUser().reconvert());
		}
		if (getId() != null) {
			data.put(KEY.ID, getId());
		}
		
		if (getContent() != null) {
			data.put(KEY.CONTENT, getContent());
		}
		
		data.put(KEY.IS_VERIFIED, isVerified());
		data.put(KEY.IS_CAN_DELETE, isCanDelete());
		
		if (getCreateTime() != null) {
			data.put(KEY.CREATE_TIME, getCreateTime());
		}
		if(mAudioInfo != null){
			// Audio keys are merged flat into the comment object, matching how convert reads them.
			mAudioInfo.reconvert(data);
		}
		return data;
	}

	/**
	 * AUDIO and AUDIO_LENGTH match the keys V2AudioBaseDS reads and writes.
	 */
	public static interface KEY {
		String ID = "id";
		String COMMENT = "Comment";
		String CREATE_TIME = "create_time";
		String CONTENT = "content";
		String IS_VERIFIED = "is_verified";
		String IS_CAN_DELETE = "is_can_delete";
		String AUDIO = "audio";
		String AUDIO_LENGTH = "audio_length";
	}
	
	
}
