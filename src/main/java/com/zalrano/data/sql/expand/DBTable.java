/*
 * Shared column names and one process-wide read/write lock for the SQLite table classes, plus the
 * contract for inserting one or many rows built from ContentValueConversionable objects.
 */
package com.zalrano.data.sql.expand;

import com.zalrano.data.ContentValueConversionable;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public interface DBTable {

	public static final String FIELD_ID = "id";

	/**
	 * 存储类型。搜索类型,follow list类型等。
	 */
	public static final String FIELD_TYPE = "type";

	public static final String FIELD_MID = "mid";

	public static final String FIELD_UID = "uid";

	public static final String FIELD_COUNT = "count";

	public static final String FIELD_TIME = "lastModified";

	public static final String FIELD_DISPLAY_NAME = "displayName";

	/**
	 * tag表示type或是拼音
	 */
	public static final String FIELD_TAG = "tag";

	public static final String FIELD_THUMBNAIL_URL = "thumbnailUrl";

	/**
	 * 锁
	 */
	public static final ReentrantReadWriteLock rw = new ReentrantReadWriteLock();
	/**
	 * Both locks are views of the same lock, so many readers may hold READ_LOCK at once while
	 * WRITE_LOCK excludes readers and other writers.
	 */
	public static final Lock READ_LOCK = rw.readLock();
	public static final Lock WRITE_LOCK = rw.writeLock();

	/**
	 * 自增id返回
	 * 
	 * @param data
	 */
	public long addData(ContentValueConversionable data);

	/**
	 * 批量保存
	 * 
	 * @param list
	 */
	public void addDataArray(ArrayList<ContentValueConversionable> list);
}
