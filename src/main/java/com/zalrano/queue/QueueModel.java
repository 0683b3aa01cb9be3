/*
 * Abstract base for one queued unit of work. It holds type, status, a unique id, a class name, a
 * description and a JSON supplement, and leaves building the map, the adapter and the
 * ContentValues to subclasses. Two static helpers turn an HttpHead's headers into a '#'-joined
 * string and back.
 */
package com.zalrano.queue;

import android.content.ContentValues;
import android.text.TextUtils;

import com.zalrano.library.standard.UploadExtraInfo;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpHead;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 队列模型 每个模型表示一个处理元素
 */
public abstract class QueueModel {

	/** 标识 */
	protected TYPE type;

	/** 状态 */
	protected STATUS status;

	/** 唯一标识 */
	protected String uid;

	/** 处理逻辑类名 */
	protected String clazz;

	/** 描述信息 */
	protected String description;

	/** 扩展数据：json的字符串格式 */
	protected String supplement;

	/** @see type */
	public TYPE getType() {
		return type;
	}

	/** @see status */
	public STATUS getStatus() {
		return status;
	}

	/** 更新状态 */
	public void updateStatus(final STATUS status) {
		this.status = status;
	}

	/** @see uid */
	public String getUid() {
		return uid;
	}

	/** @see clazz */
	public String getClassName() {
		return clazz;
	}

	/** @see description */
	public String getDescription() {
		return description;
	}

	/** @see supplement */
	public String getSupplement() {
		// Never returns null; an unset supplement reads as an empty string.
		return (supplement == null) ? "" : supplement;
	}

	public UploadExtraInfo getSupplementObject() {
		// Always returns an object: an empty or malformed supplement leaves the new
		// UploadExtraInfo unfilled instead of returning null.
		UploadExtraInfo extraInfo = new UploadExtraInfo();
		try {
			if (!TextUtils.isEmpty(supplement)) {
				extraInfo.convert(new JSONObject(supplement));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return extraInfo;
	}

	/**
	 * 创建当前对象的对应map数据
	 * 
	 * @return
	 */
	public abstract Map<String, Object> createMapping();

	/**
	 * 创建适配器
	 * 
	 * @return
	 */
	public abstract AsynTaskThreadAdapter newAdapter();

	/**
	 * 构建key-value格式的ContentValues,用于内容入库或者更新
	 * 
	 * @return
	 */
	public abstract ContentValues toContentValues();

	/** 转换HttpHead对象为字符串 */
	public final static String valueOfString(final HttpHead httpHead) {
		StringBuffer buffer = new StringBuffer();
		Header[] headers = httpHead.getAllHeaders();
		// Headers are written last to first, e.g. A:1 then B:2 becomes "B:2#A:1". valueOfHttpHead
		// also walks backwards, so parsing that string adds A:1 before B:2 and the original order
		// comes back.
		for (int i = headers.length - 1; i >= 0; i--) {
			buffer.append(headers[i].getName() + ":" + headers[i].getValue());
			if (i > 0) {
				buffer.append("#");
			}
		}
		return buffer.toString();
	}

	/** 转换字符串为HttpHead对象 */
	public final static HttpHead valueOfHttpHead(final String source) throws NullPointerException {
		// An empty source splits into one empty piece that has no colon and adds no header, giving
		// an empty HttpHead; a null source throws NullPointerException, as declared.
		String[] tmp = source.split("#");
		HttpHead httpHead = new HttpHead();
		for (int i = tmp.length - 1; i >= 0; i--) {
			// 只在第一个冒号处拆分, 头的值本身可能含有冒号
			String[] kv = tmp[i].split(":", 2);
			if (kv != null && kv.length == 2) {
				httpHead.addHeader(kv[0], kv[1]);
			}
		}
		return httpHead;
	}
}
