/*
 * Turns a SearchBean into the ContentValues of one search row: type always, mid and uid always (a
 * null becomes an empty string), and the display name, tag, thumbnail URL and data only when they
 * are set.
 */
package com.zalrano.data.sql.expand;

import android.content.ContentValues;

import com.zalrano.data.ContentValueConversionable;

/**
 * 用来代理转换SearchBean对象到ContentValues
 */
public class SearchConvertAdapter implements ContentValueConversionable {

	public final SearchBean bean;

	private SearchConvertAdapter(SearchBean bean) {
		this.bean = bean;
	}

	public static SearchConvertAdapter newInstance(SearchBean bean) {
		return new SearchConvertAdapter(bean);
	}

	@Override
	public ContentValues reconvert() {
		ContentValues value = new ContentValues();
		value.put(DBTable.FIELD_TYPE, bean.getType());
		// mid and uid are NOT NULL columns
		value.put(DBTable.FIELD_MID, bean.getMid() == null ? "" : bean.getMid());
		value.put(DBTable.FIELD_UID, bean.getUid() == null ? "" : bean.getUid());
		// A column left out of the map is absent, so an insert gives it the table's default and an
		// update leaves its stored value unchanged.
		if (bean.getDisplayName() != null) {
			value.put(DBTable.FIELD_DISPLAY_NAME, bean.getDisplayName());
		}
		if (bean.getTag() != null) {
			value.put(DBTable.FIELD_TAG, bean.getTag());
		}
		if (bean.getThumbnailUrl() != null) {
			value.put(DBTable.FIELD_THUMBNAIL_URL, bean.getThumbnailUrl());
		}
		if (bean.getData() != null) {
			value.put(SearchsTable.FIELD_DATA, bean.getData());
		}
		return value;
	}
}
