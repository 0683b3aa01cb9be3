/*
 * Wraps a FollowBean so it can be stored as ContentValues keyed by the follows table columns.
 * addArray builds such wrappers from a JSON array and reads different keys depending on the
 * network type. reconvert puts in only the fields that are set, so on insert the other columns
 * keep their table defaults.
 */
package com.zalrano.data.sql.expand;

import android.content.ContentValues;

import com.zalrano.data.ContentValueConversionable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来代理转换FollowBean对象到ContentValues
 */
public class FollowBeanConvertAdapter implements ContentValueConversionable {

	/**
	 * 需要转换的bean对象
	 */
	public final FollowBean bean;

	/**
	 * 私有化，必须使用newInstance
	 * 
	 * @param bean
	 */
	private FollowBeanConvertAdapter(FollowBean bean) {
		this.bean = bean;
	}

	/**
	 * 生成代理对象
	 * 
	 * @param bean
	 */
	public static FollowBeanConvertAdapter newInstance(FollowBean bean) {
		return new FollowBeanConvertAdapter(bean);
	}

	/**
	 * Appends to arr without clearing it, and every bean gets mainId as its mid. An element that
	 * is not a JSON object is logged and skipped. Missing keys give empty strings from optString
	 * rather than null, so reconvert still stores them.
	 */
	public static void addArray(ArrayList<ContentValueConversionable> arr, String mainId, FollowBean.NTYPE ntype, JSONArray jarr) {
		int count = jarr.length();
		for (int i = 0; i < count; i++) {
			JSONObject j = null;
			try {
				j = jarr.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (j == null) {
				continue;
			}
			FollowBean bean = new FollowBean();
			bean.setMid(mainId);
			// For ALL, nothing beyond mid and ntype is filled in.
			switch (ntype) {
			case ZALRANO: {
				bean.setUid(j.optString("userid"));
				bean.setDisplayName(j.optString("tuding_display_name"));
				bean.setTag(j.optString("display_name_pinyin"));
				bean.setGender(j.optString("gender"));
				bean.setZalranoVip(j.optBoolean("is_vip", false));
				bean.setOrganization(j.optBoolean("is_organization", false));
				bean.setFansNum(j.optInt("fan_count", -1));
				bean.setThumbnailUrl(j.optString("thumbnail_url"));
				bean.setSuperStar(j.optBoolean("is_super_star", false));
				bean.setStarType(j.optString("star_type"));
			}
				break;
			// QQ and SINA entries share one key set: pid becomes the uid and avatar the thumbnail;
			// gender, flags and fan count stay at their defaults.
			case QQ:
			case SINA:
				bean.setDisplayName(j.optString("nick"));
				bean.setTag(j.optString("nick_pinyin"));
				bean.setAccount(j.optString("account"));
				bean.setUid(j.optString("pid"));
				bean.setThumbnailUrl(j.optString("avatar"));
				break;
			default:
				break;
			}
			bean.setNtype(ntype);
			arr.add(FollowBeanConvertAdapter.newInstance(bean));
		}
	}

	@Override
	public ContentValues reconvert() {
		ContentValues value = new ContentValues();
		if (bean.getMid() != null) {
			value.put(DBTable.FIELD_MID, bean.getMid());
		}
		if (bean.getUid() != null) {
			value.put(DBTable.FIELD_UID, bean.getUid());
		}
		if (bean.getDisplayName() != null) {
			value.put(DBTable.FIELD_DISPLAY_NAME, bean.getDisplayName());
		}
		if (bean.getTag() != null) {
			value.put(DBTable.FIELD_TAG, bean.getTag());
		}
		if (bean.getGender() != null) {
			value.put("gender", bean.getGender());
		}
		// The three flags are always written, so every row carries explicit values for them.
		value.put("isZalranoVip", bean.isZalranoVip());
		value.put("isOrganization", bean.isOrganization());
		value.put("isSuperStar", bean.isSuperStar());
		// Both -1 (unset or a missing fan_count) and 0 are left out. For example, a fan_count of 0
		// leaves fansNum without a value on insert.
		if (bean.getFansNum() > 0) {
			value.put("fansNum", bean.getFansNum());
		}
		if (bean.getThumbnailUrl() != null) {
			value.put(DBTable.FIELD_THUMBNAIL_URL, bean.getThumbnailUrl());
		}
		// getNtype never returns null, so this check always passes and ntype is always stored.
		if (bean.getNtype() != null) {
			value.put("ntype", bean.getNtype().name());
		}
		if (bean.getAccount() != null) {
			value.put("account", bean.getAccount());
		}
		if (bean.getStarType() != null) {
			value.put("starType", bean.getStarType());
		}

		return value;
	}
}
