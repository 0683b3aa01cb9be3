/*
 * Adds a reconvert that produces ContentValues to the empty Conversionable marker.
 */
package com.zalrano.data;

import android.content.ContentValues;

/**
 * 将数据转换为 ContentValues 的接口。
 */
public interface ContentValueConversionable extends Conversionable {
	public ContentValues reconvert();

}
