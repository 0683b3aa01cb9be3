/*
 * Holds an immutable queue entry for the second upload step: request headers, the request JSON,
 * the first step's reply bytes, image and media URLs, and a media type kept as an enum name in the
 * inherited class field. Changes such as a new status are made by copying through the Builder.
 * toContentValues flattens the entry into a database row, createMapping gives a key map, and
 * newAdapter pairs the entry with UploadStepTwoAdapterImpl for execution.
 */
package com.zalrano.queue.ex;

import android.content.ContentValues;

import com.zalrano.queue.AsynTaskThreadAdapter;
import com.zalrano.queue.DATA_MAP;
import com.zalrano.queue.QueueModel;
import com.zalrano.queue.STATUS;
import com.zalrano.queue.TYPE;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpHead;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadStepTwoModel extends QueueModel {
	
	/**
	 * These are the first step's reply bytes, which the adapter parses for the uploaded file
	 * names. They default to "{}" in the Builder.
	 */
	private final byte[] data;
	private final String json;
	private final HttpHead header;
	private final String imgUrl, mediaUrl;
	
	public UploadStepTwoModel(final Builder builder) {
		this.status = builder.status;
		this.type = builder.type;
		this.uid = builder.uid;
		this.description = builder.description;
		this.imgUrl=builder.imgUrl;
		this.mediaUrl=builder.mediaUrl;
		this.header = builder.header;
		this.json = builder.json;
		this.data = builder.data;
		// The media type is stored by name, so build() throws NullPointerException if no media
		// type was set.
		this.clazz=builder.mediaType.name();
		this.supplement=builder.supplement;
	}
	
	public UploadStepOneModel.MEDIA_TYPE getMediaType(){
		// valueOf throws IllegalArgumentException if the stored name is not a MEDIA_TYPE constant.
		return UploadStepOneModel.MEDIA_TYPE.valueOf(getClassName());
	}

	@Override
	public ContentValues toContentValues() {
		final ContentValues values = new ContentValues();
		values.put("type", getType().name());
		values.put("status", getStatus().name());
		values.put("uid", getUid());
		values.put("clazz", getClassName());
		values.put("description", getDescription());
		values.put("image", getImgUrl());
		values.put("thumb", getMediaUrl());
		values.put("json", getJson());
		// data is stored re-serialized, or as "" when it is null or not valid JSON.
		values.put("ex_json", getStringData());
		values.put("httpheader", valueOfString(getHeader()));
		values.put("length",0x00000000);//this length is zero
		values.put("supplement", getSupplement());
		return values;
	}

	public HttpHead getHeader() {
		return header;
	}

	public String getJson() {
		return json;
	}

	public byte[] getData() {
		return data;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	/**
	 * Re-serializes data through JSONObject, so the bytes of {"a": 1} come back as {"a":1}. A
	 * parse failure yields "" rather than an exception.
	 */
	public String getStringData() {
		String ds = null;
		if(data == null)ds = "";
		else{
			JSONObject json = null;
			try {
				json = new JSONObject(new String(data));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ds = json==null?"":json.toString();
		}
		return ds;
	}

	@Override
	public AsynTaskThreadAdapter newAdapter() {
		return new UploadStepTwoAdapterImpl();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("[UploadStepTwoModel] type--").append(getType().name());
		sb.append(" media--").append(getMediaUrl());
		sb.append(" img--").append(getImgUrl());
		sb.append(" data--").append(getStringData());
		return sb.toString();
	}

	@Override
	public Map<String, Object> createMapping() {
		final Map<String, Object> mapping = new HashMap<String, Object>();
		// ID is always empty, DESCRIPTION repeats the media type name, and PROGRESS, BUTTON and
		// STATUS are fixed starting values whatever the entry's real status is.
		mapping.put(DATA_MAP.ID.name(), "");
		mapping.put(DATA_MAP.ICON.name(), imgUrl);
		mapping.put(DATA_MAP.MEDIA.name(), mediaUrl);
		mapping.put(DATA_MAP.DESCRIPTION.name(), getMediaType().name());
		mapping.put(DATA_MAP.MEDIA_TYPE.name(), getMediaType().name());
		mapping.put(DATA_MAP.PROGRESS.name(), 0);// zero
		mapping.put(DATA_MAP.BUTTON.name(), 0);// zero
		mapping.put(DATA_MAP.STATUS.name(), STATUS.STANDBY.name());// standby
		mapping.put(DATA_MAP.SUPPLEMENT.name(), supplement);
		mapping.put(DATA_MAP.TYPE.name(), getType().name());
		return mapping;
	}

	public static class Builder{
		
		/**
		 * A new entry starts as an UPLOAD_STEP_2 in STANDBY, with "{}" as its data.
		 */
		private TYPE type = TYPE.UPLOAD_STEP_2;
		private STATUS status = STATUS.STANDBY;
		private String uid, description, imgUrl, mediaUrl;
		private HttpHead header;
		private String json;
		private byte[] data = "{}".getBytes();
		private UploadStepOneModel.MEDIA_TYPE mediaType;
		private String supplement;
		
		/**
		 * 以已有stepTwo创建另一个StepTwo
		 * @param uploadModel
		 */
		public Builder(final UploadStepTwoModel uploadModel){
			// The source's data array is shared, not copied. The media type is recovered from the
			// stored name.
			this.type = uploadModel.type;
			this.status = uploadModel.status;
			this.uid = uploadModel.uid;
			this.description = uploadModel.description;
			this.imgUrl=uploadModel.imgUrl;
			this.mediaUrl=uploadModel.mediaUrl;
			this.header=uploadModel.header;
			this.json=uploadModel.json;
			this.data = uploadModel.data;
			this.mediaType = UploadStepOneModel.MEDIA_TYPE.valueOf(uploadModel.clazz);
			this.supplement=uploadModel.supplement;
		}
		
		/**
		 * @param uid
		 * @param header
		 * @param json
		 */
		public Builder(final String uid,final HttpHead header,final String json){
			// This path leaves mediaType null, so setMediaType must be called before build().
			this.uid = uid;
			this.header=header;
			this.json=json;
		}
		
		public Builder setStatus(final STATUS status){
			this.status = status;
			return this;
		}
		
		public Builder setImgUrl(final String path){
			this.imgUrl = path;
			return this;
		}
		
		public Builder setMediaUrl(final String path){
			this.mediaUrl = path;
			return this;
		}
		
		public Builder setDescription(final String str){
			this.description = str;
			return this;
		}
		
		public Builder setData(final byte[] data){
			this.data = data;
			return this;
		}
		
		public Builder setMediaType(final UploadStepOneModel.MEDIA_TYPE mediaType){
			this.mediaType = mediaType;
			return this;
		}
		
		public Builder setSupplement(final String supplement){
			this.supplement = supplement;
			return this;
		}
		
		public UploadStepTwoModel build(){
			return new UploadStepTwoModel(this);
		}
		
	}
}
