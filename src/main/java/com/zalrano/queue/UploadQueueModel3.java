/*
 * Holds one upload job of the UPLOAD3 kind, which has an audio URL and a second "expand" JSON
 * payload besides the image, JSON and header. The job is immutable in its own final fields and is
 * built only through the nested Builder. The model feeds three consumers: toContentValues gives a
 * storage row, createMapping gives a display map, and newAdapter gives the worker that runs the
 * upload. Builder(UploadQueueModel3) copies every field, so a job can be rebuilt with, say, a new
 * status while the old instance stays as it was.
 */
package com.zalrano.queue;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpHead;

public class UploadQueueModel3 extends QueueModel {

    /**
     * Defaults are STANDBY status, UPLOAD3 type, the UploadQueueAdapterImpl3 class name and an
     * empty description. audioUrl stays null and length stays 0 unless their setters are called.
     */
    public static class Builder {
        private STATUS status         = STATUS.STANDBY;
        private TYPE type         = TYPE.UPLOAD3;
        private String uid;
        private String bigImgUrl;
        private String audioUrl;
        private String jsonData;
        private String expandJsonData;
        private HttpHead header;
        private String clazz        = "com.zalrano.queue.UploadQueueAdapterImpl3";
        private int length;
        private String description  = "";
        
        /**
         * Takes the image URL (parameter named bitImgUrl), both JSON strings and the header as the
         * required values. Optional values come from the setters afterwards.
         */
        public Builder(String uid, String bitImgUrl, String jsonData, String expandJsonData, HttpHead header) {
            this.uid = uid;
            this.bigImgUrl = bitImgUrl;
            this.jsonData = jsonData;
            this.expandJsonData = expandJsonData;
            this.header = header;
        }
        
        /**
         * Copies every field, type and status included, straight from the model's private fields,
         * so build() right after this gives an equal job.
         */
        public Builder(UploadQueueModel3 model) {
            this.uid = model.uid;
            this.bigImgUrl = model.bigImgUrl;
            this.audioUrl = model.audioUrl;
            this.status = model.status;
            this.type = model.type;
            this.jsonData = model.jsonData;
            this.expandJsonData = model.expandJsonData;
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
        
        public Builder setAudioUrl(String url) {
            this.audioUrl = url;
            return this;
        }
        
        public Builder setStatus(STATUS status) {
            this.status = status;
            return this;
        }
        
        /**
         * Each call creates a fresh model from the builder's current values, so later setter calls
         * do not change jobs already built.
         */
        public UploadQueueModel3 build() {
            return new UploadQueueModel3(this);
        }
    }
    
    /**
     * Private, so Builder.build() is the only way in. It also assigns the inherited status, uid,
     * clazz, description and type fields.
     */
    private UploadQueueModel3(Builder builder) {
        status         = builder.status;
        uid            = builder.uid;
        bigImgUrl      = builder.bigImgUrl;
        audioUrl       = builder.audioUrl;
        jsonData       = builder.jsonData;
        expandJsonData = builder.expandJsonData;
        header         = builder.header;
        clazz          = builder.clazz;
        length         = builder.length;
        description    = builder.description;
        type           = builder.type;
    }
    
    public String getBigImgUrl() {
        return bigImgUrl;
    }
    
    public String getAudioUrl() {
        return audioUrl;
    }
    
    public String getJsonData() {
        return jsonData;
    }
    
    public String getExpandJsonData() {
        return expandJsonData;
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
    private final String  audioUrl;
    private final String  jsonData;
    private final String  expandJsonData;
    private final HttpHead header;
    private final int length;

    /**
     * The audio URL is stored in the "thumb" column, the same column that UploadQueueModel uses
     * for its thumbnail. The expand JSON gets its own "ex_json" column. The header is converted by
     * the inherited valueOfString before it is put.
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
        value.put("thumb", getAudioUrl());
        value.put("json", getJsonData());
        value.put("ex_json", getExpandJsonData());
        value.put("httpheader", valueOfString(getHeader()));
        value.put("length", getLength());
        value.put("supplement", getSupplement());
        return value;
    }

    /**
     * Always returns UploadQueueAdapterImpl3, whatever type or clazz the job holds, even after
     * setType changed the type.
     */
    @Override
    public AsynTaskThreadAdapter newAdapter() {
        return new UploadQueueAdapterImpl3();
    }

    /**
     * MEDIA carries the audio URL and ICON the image URL. STATUS is always the STANDBY name and
     * progress and button are always 0, whatever the job's real status.
     */
    @Override
    public Map<String, Object> createMapping() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(DATA_MAP.ID.name(), "");
        map.put(DATA_MAP.ICON.name(), bigImgUrl);
        map.put(DATA_MAP.MEDIA.name(), audioUrl);
        map.put(DATA_MAP.DESCRIPTION.name(), "");
        map.put(DATA_MAP.PROGRESS.name(), 0);
        map.put(DATA_MAP.BUTTON.name(), 0);
        map.put(DATA_MAP.STATUS.name(), STATUS.STANDBY.name());
        return map;
    }

}
