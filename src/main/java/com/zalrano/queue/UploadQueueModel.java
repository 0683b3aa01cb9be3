/*
 * Holds one upload job and turns it into three things: a ContentValues row for storage, a
 * key-to-value map for display, and a worker adapter chosen by the job type. Its own fields are
 * final and are set only through the nested Builder. The Builder starts from defaults, takes the
 * required values in its constructor, and lets optional ones be set in any order before build(). A
 * second Builder constructor copies an existing model, so a changed copy can be built without
 * touching the original.
 */
package com.zalrano.queue;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpHead;

public final class UploadQueueModel extends QueueModel {

    /**
     * Starts from STANDBY status, UPLOAD_COMMENT_VOICE type, the UploadQueueAdapterImpl class name
     * and an empty description, so a job built with no setters uses those values.
     */
    public static class Builder {
        private STATUS status = STATUS.STANDBY;
        private TYPE type = TYPE.UPLOAD_COMMENT_VOICE;
        private String uid;
        private String bigImgUrl;
        private String thumbImgUrl;
        private String jsonData;
        private HttpHead header;
        private String clazz = "com.zalrano.queue.UploadQueueAdapterImpl";
        private int length;
        private String description  = "";
        
        /**
         * The parameter bitImgUrl is stored as bigImgUrl. thumbImgUrl stays null and length stays
         * 0 unless their setters are called before build().
         */
        public Builder(String uid, String bitImgUrl, String jsonData, HttpHead header) {
            this.uid = uid;
            this.bigImgUrl = bitImgUrl;
            this.jsonData = jsonData;
            this.header = header;
        }
        
        /**
         * Copies every field, status and type included, so new Builder(model).setStatus(s).build()
         * gives a job that differs from model only in status. It reads the model's private fields
         * directly, which a nested class may do.
         */
        public Builder(UploadQueueModel model) {
            this.uid = model.uid;
            this.bigImgUrl = model.bigImgUrl;
            this.thumbImgUrl = model.thumbImgUrl;
            this.status = model.status;
            this.type = model.type;
            this.jsonData = model.jsonData;
            this.header = model.header;
            this.clazz = model.clazz;
            this.length = model.length;
            this.description = model.description;
        }
        
        public Builder setDescription(String desc) {
            this.description = desc;
            return this;
        }
        
        public Builder setLength(int length) {
            this.length = length;
            return this;
        }
        
        public Builder setType(TYPE type) {
            this.type = type;
            return this;
        }
        
        public Builder setClass(String clazz) {
            this.clazz = clazz;
            return this;
        }
        
        public Builder setThumbImgUrl(String url) {
            this.thumbImgUrl = url;
            return this;
        }
        
        public Builder setStatus(STATUS status) {
            this.status = status;
            return this;
        }
        
        /**
         * Each call makes a new model from the builder's current values, so one builder can
         * produce several jobs.
         */
        public UploadQueueModel build() {
            return new UploadQueueModel(this);
        }
    }
    
    /**
     * Private, so Builder.build() is the only way to create an instance; it also fills the
     * inherited status, uid, clazz, description and type fields.
     */
    private UploadQueueModel(Builder builder) {
        status      = builder.status;
        uid         = builder.uid;
        bigImgUrl   = builder.bigImgUrl;
        thumbImgUrl = builder.thumbImgUrl;
        jsonData    = builder.jsonData;
        header      = builder.header;
        clazz       = builder.clazz; 
        length      = builder.length;
        description = builder.description;
        type        = builder.type;
    }
    
    public String getBigImgUrl() {
        return bigImgUrl;
    }
    
    public String getThumbImgUrl() {
        return thumbImgUrl;
    }
    
    public String getJsonData() {
        return jsonData;
    }

    public HttpHead getHeader() {
        return header;
    }
    
    public int getLength() {
        return length;
    }
    
    @Override
    public String toString() {
        return "";
    }

    private final String  bigImgUrl;
    private final String  thumbImgUrl;
    private final String  jsonData;
    private final HttpHead header;
    private final int length;


    
    /**
     * The thumbnail URL goes into the "thumb" column and the big image URL into "image". A null
     * URL or null JSON is stored as a null column value. The header is first turned into a String
     * by the inherited valueOfString.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues value = new ContentValues();
        value.put("type", getType().name());
        value.put("status", getStatus().name());
        value.put("uid", getUid());
        value.put("clazz", getClassName());
        value.put("description", getDescription());
        value.put("image", getBigImgUrl());
        value.put("thumb", getThumbImgUrl());
        value.put("json", getJsonData());
        value.put("httpheader", valueOfString(getHeader()));
        value.put("length", getLength());
        value.put("supplement", getSupplement());
        return value;
    }

    /**
     * Both voice-comment and chat-message types fall through to the same voice/comment adapter,
     * and every other type gets UploadQueueAdapterImpl. The stored clazz string plays no part in
     * this choice.
     */
    @Override
    
    public AsynTaskThreadAdapter newAdapter() {
        AsynTaskThreadAdapter adapter = null;
        switch (getType()) {
        case UPLOAD_COMMENT_VOICE:
        case UPLOAD_CHAT_MESSAGE:
            adapter = new UploadQueueAdapterImplVoicePostComment();
            break;
        default:
            adapter = new UploadQueueAdapterImpl();
            break;
        }
        return adapter;
    }

    /**
     * STATUS is always the STANDBY name, whatever the model's own status is, and progress and
     * button always start at 0. ICON carries the big image URL and MEDIA the thumbnail; ID and
     * DESCRIPTION are empty strings.
     */
    @Override
    public Map<String, Object> createMapping() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(DATA_MAP.ID.name(), "");
        map.put(DATA_MAP.ICON.name(), bigImgUrl);
        map.put(DATA_MAP.MEDIA.name(), thumbImgUrl);
        map.put(DATA_MAP.DESCRIPTION.name(), "");
        map.put(DATA_MAP.PROGRESS.name(), 0);
        map.put(DATA_MAP.BUTTON.name(), 0);
        map.put(DATA_MAP.STATUS.name(), STATUS.STANDBY.name());
        return map;
    }

}
