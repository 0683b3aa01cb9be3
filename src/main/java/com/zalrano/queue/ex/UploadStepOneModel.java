/*
 * Holds the queued data for an upload-step-one task and creates the adapter that runs it.
 * Instances are made through Builder, either from scratch with a uid, header and JSON or by
 * copying an existing model. The media type is stored by name in the inherited clazz field and
 * turned back into the enum on each getMediaType call. toContentValues and createMapping flatten
 * the model into a database row and a display map, and newAdapter hands a new
 * UploadStepOneAdapterImpl to the queue.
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

public class UploadStepOneModel extends QueueModel {
	
	private final String imgUrl;
	private final String mediaUrl;
	private final HttpHead header;
	private final String json;
	private final int length;

	/**
	 * Kept as its name() string, so a model saved under a name that no longer exists fails in
	 * getMediaType, because valueOf throws on an unknown name.
	 */
	public static enum MEDIA_TYPE {
		AUDIO, 
		VIDEO
	}
	
	/**
	 * New tasks default to type UPLOAD_STEP_1 and status STANDBY; mediaType must be set before
	 * build, because the constructor calls name() on it.
	 */
	public static class Builder {
		private TYPE type = TYPE.UPLOAD_STEP_1;
		private STATUS status = STATUS.STANDBY;
		private String uid;
		private String description;
		private String imgUrl;
		private String mediaUrl;
		private HttpHead header;
		private String json;
		private MEDIA_TYPE mediaType;
		private int length;
		private String supplement;
		
		public Builder(String uid, HttpHead header, String json) {
			this.uid = uid;
			this.header = header;
			this.json = json;
		}
		
		/**
		 * Copies every field and reads the media type back from clazz, so a changed copy can be
		 * built with the setters.
		 */
		public Builder(UploadStepOneModel model) {
			this.type = model.type;
			this.status = model.status;
			this.uid = model.uid;
			this.description = model.description;
			this.imgUrl = model.imgUrl;
			this.mediaUrl = model.mediaUrl;
			this.header = model.header;
			this.json = model.json;
			this.length = model.length;
			this.mediaType = MEDIA_TYPE.valueOf(model.clazz);
			this.supplement = model.supplement;
		}
		
		public Builder setUid(String uid) {
			this.uid = uid;
			return this;
		}
		
		public Builder setDescription(String description) {
			this.description = description;
			return this;
		}
		
		public Builder setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
			return this;
		}
		
		public Builder setMediaUrl(String mediaUrl) {
			this.mediaUrl = mediaUrl;
			return this;
		}
		
		public Builder setHeader(HttpHead header) {
			this.header = header;
			return this;
		}
		
		public Builder setJson(String json) {
			this.json = json;
			return this;
		}
		
		public Builder setMediaType(MEDIA_TYPE type) {
			this.mediaType = type;
			return this;
		}
		
		public Builder setLength(int length)
		{
			this.length = length;
			return this;
		}
		
		/**
		 * setFilter and setLength write the same field, so whichever runs last sets the value that
		 * both getLength and getFilter return.
		 */
		public Builder setFilter(int filter)
		{
			this.length = filter;
			return this;
		}	
		public Builder setSupplement(String mSupplement) {
			this.supplement = mSupplement;
			return this;
		}
		public UploadStepOneModel build() {
			return new UploadStepOneModel(this);
		}
	}
	
	public UploadStepOneModel(Builder builder) {
		this.type = builder.type;
		this.status = builder.status;
		this.uid = builder.uid;
		this.description = builder.description;
		this.imgUrl = builder.imgUrl;
		this.mediaUrl = builder.mediaUrl;
		this.header = builder.header;
		this.json = builder.json;
		this.length = builder.length;
		this.clazz = builder.mediaType.name();
		this.supplement = builder.supplement;
	}
	
	public String getImgUrl() {
		return imgUrl;
	}
	
	public String getMediaUrl() {
		return mediaUrl;
	}
	
	public HttpHead getHeader() {
		return header;
	}
	
	public String getJson() {
		return json;
	}
	
	public int getLength() {
		return length;
	}
	
	/**
	 * Returns the same value as getLength; execute reads it as the length that selects y4mf.y4m,
	 * as the encoder filter, and in write as the image byte count.
	 */
	public int getFilter() {
		return length;
	}
	
	public MEDIA_TYPE getMediaType() {
		return MEDIA_TYPE.valueOf(getClassName());
	}
	
	/**
	 * imgUrl is stored under image and mediaUrl under thumb, and ex_json is always written empty.
	 */
	@Override
	public ContentValues toContentValues() {
		ContentValues value = new ContentValues();
		
		value.put("type", getType().name());
		value.put("status", getStatus().name());
		value.put("uid", getUid());
		value.put("clazz", getClassName());
		value.put("description",getDescription());
		value.put("image", getImgUrl());
		value.put("thumb", getMediaUrl());
		value.put("json", getJson());
		value.put("ex_json", "");
		
		value.put("httpheader", valueOfString(getHeader()));
		
		value.put("length", getLength());
		value.put("supplement", getSupplement());
		return value;
	}
	
	@Override
	public AsynTaskThreadAdapter newAdapter() {
		return new UploadStepOneAdapterImpl();
	}
	
	@Override
	public String toString() {
		return "[UploadStepOneModel] type--" + getType().name() 
				 + " status--" + getStatus().name() 
				 + " media--" + getMediaUrl() 
				 + " img--" + getImgUrl() 
				 + " media-type--" + getMediaType().name()
				 + " supplement--" + getSupplement();
	}
	
	/**
	 * Describes the task for display; progress 0, button 0 and status STANDBY are fixed here,
	 * whatever the model's current status.
	 */
	@Override
	public Map<String, Object> createMapping() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(DATA_MAP.ID.name(), "");
		map.put(DATA_MAP.ICON.name(), imgUrl);
		map.put(DATA_MAP.MEDIA.name(), mediaUrl);
		map.put(DATA_MAP.DESCRIPTION.name(), "");
		map.put(DATA_MAP.MEDIA_TYPE.name(), getMediaType().name());
		map.put(DATA_MAP.PROGRESS.name(), 0);
		map.put(DATA_MAP.BUTTON.name(), 0);
		map.put(DATA_MAP.STATUS.name(), STATUS.STANDBY.name());
		map.put(DATA_MAP.SUPPLEMENT.name(), supplement);
		map.put(DATA_MAP.TYPE.name(), getType().name());
		return map;
	}
}
