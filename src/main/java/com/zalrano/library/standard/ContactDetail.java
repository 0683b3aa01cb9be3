/*
 * Represents one message between a sender and a receiver, either text or an audio clip, and
 * carries it across Android Parcels and JSON. The two forms carry different fields. The Parcel
 * holds the ids, content, create time, read flag, the audio object and request_id. JSON holds the
 * ids, content, create time, read flag and the three raw audio fields, but not request_id. On the
 * JSON side mAudioInfo is not stored; convert rebuilds it from sender_id, audio_path and
 * audio_length, as setAudioBaseDS does.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactDetail implements Parcelable, JSONObjectConversionable {

    private String id;
    private String sender_id;
    private String receiver_id;
    private String content;
    private String create_time;
    private boolean is_read;
    private long request_id;
    private int is_audio;
    private int audio_length;
    private String audio_path;

    /**
     * This is the only audio data that crosses a Parcel.
     */
    public V2AudioBaseDS mAudioInfo;

    public ContactDetail() {

    }

    @Override
    public String toString() {
        return "ContactDetail[" + id + "," + sender_id + "," + receiver_id
                + "," + is_read + "," + content + "," + create_time + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in a fixed order that the Parcel constructor reads back exactly. is_audio,
     * audio_length and audio_path are not written, so after a Parcel round trip they are 0, 0 and
     * null while mAudioInfo still holds the audio data.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(sender_id);
        dest.writeString(receiver_id);
        dest.writeString(content);
        dest.writeString(create_time);
        // The boolean is sent as 1 or 0; the reader treats any nonzero int as true.
        dest.writeInt(is_read ? 1 : 0);
        dest.writeParcelable(mAudioInfo, flags);
        dest.writeLong(request_id);
    }

    /**
     * Must read in the same order writeToParcel writes. The V2AudioBaseDS class loader lets the
     * nested Parcelable be resolved.
     */
    public ContactDetail(Parcel src) {
        id = src.readString();
        sender_id = src.readString();
        receiver_id = src.readString();
        content = src.readString();
        create_time = src.readString();
        is_read = src.readInt() != 0;
        mAudioInfo = src.readParcelable(V2AudioBaseDS.class.getClassLoader());
        request_id = src.readLong();
    }

    public static final Parcelable.Creator<ContactDetail> CREATOR = new Parcelable.Creator<ContactDetail>() {
        @Override
        public ContactDetail[] newArray(int size) {
            return new ContactDetail[size];
        }

        @Override
        public ContactDetail createFromParcel(Parcel source) {
            return new ContactDetail(source);
        }
    };

    public String getId() {
        return id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public String getContent() {
        return content;
    }

    public boolean isRead() {
        return is_read;
    }

    public String getCreateTime() {
        return create_time;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public void setReceiver_id(String receiver_id) {
        this.receiver_id = receiver_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    public void setCreateTime(String createTime) {
        this.create_time = createTime;
    }

    public int getIs_audio() {
        return is_audio;
    }

    public int getAudio_length() {
        return audio_length;
    }

    public String getAudio_path() {
        return audio_path;
    }

    public void setIs_audio(int is_audio) {
        this.is_audio = is_audio;
    }

    public void setAudio_length(int audio_length) {
        this.audio_length = audio_length;
    }

    public void setAudio_path(String audio_path) {
        this.audio_path = audio_path;
    }

    /**
     * Call only after sender_id, audio_path and audio_length are set, because it takes their
     * current values; later setter calls do not change the object already built.
     */
    public void setAudioBaseDS() {
        mAudioInfo = new V2AudioBaseDS(this.sender_id, true, this.audio_path,
                this.audio_length);
    }

    public long getRequest_id() {
        return request_id;
    }

    public void setRequest_id(long request_id) {
        this.request_id = request_id;
    }

    /**
     * Missing keys give optString's "", optBoolean's false and optInt's 0, so absent fields become
     * empty rather than null. A null json leaves the object unchanged. request_id is not read and
     * keeps its value.
     */
    @Override
    public void convert(JSONObject json) throws JSONException {
        if (json != null) {
            this.id = json.optString("id");
            this.sender_id = json.optString("sender_id");
            this.receiver_id = json.optString("receiver_id");
            this.content = json.optString("content");
            this.create_time = json.optString("create_time");
            this.is_read = json.optBoolean("is_read");
            this.is_audio = json.optInt("is_audio");
            this.audio_length = json.optInt("audio_length");
            this.audio_path = json.optString("audio_path");
            // Rebuilt on every conversion so mAudioInfo matches the fields just read, even for a
            // text message whose is_audio is 0.
            this.mAudioInfo = new V2AudioBaseDS(this.sender_id, true,
                    this.audio_path, this.audio_length);
        }
    }

    /**
     * Writes the nine keys convert reads, so convert(reconvert()) restores them, except that a
     * null string comes back as "". request_id and mAudioInfo are not written. org.json put with a
     * null value removes the key, so null strings are left out.
     */
    @Override
    public JSONObject reconvert() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("sender_id", sender_id);
        json.put("receiver_id", receiver_id);
        json.put("content", content);
        json.put("create_time", create_time);
        json.put("is_read", is_read);
        json.put("is_audio", is_audio);
        json.put("audio_length", audio_length);
        json.put("audio_path", audio_path);
        return json;
    }

}
