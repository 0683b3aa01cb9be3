/*
 * Stores search entries in one SQLite table and reads them back as SearchBean lists. There is one
 * eagerly created instance, and it gets its database from DatabaseHelper.instance(). Every write
 * and the query run while holding WRITE_LOCK. Each write stamps lastModified with the current
 * time. The upsert methods try an UPDATE first and INSERT only when no row matched. The two array
 * methods do this on a new background thread inside one transaction. They return before that work
 * finishes, and any exception there is swallowed. queryData builds its WHERE clause, arguments and
 * ORDER BY/LIMIT text from a QueueArgument.
 */
package com.zalrano.data.sql.expand;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalrano.data.ContentValueConversionable;
import com.zalrano.data.sql.DatabaseHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class SearchsTable implements DBTable {

	public static final String TABLE_NAME = "searchs";
	
	/**
	 * mid and uid are NOT NULL, so inserting values without them fails, and SQLiteDatabase.insert
	 * reports that as -1. lastModified is stored and can be sorted on, but COLUMNS does not read
	 * it back.
	 */
	public static final String CREATE_TABLE = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " " + 
			"(" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT" +
			",  " + "type INTEGER" +
			", " + "mid TEXT NOT NULL" +
			", " + "uid TEXT NOT NULL" +
			", " + "lastModified LONG" +
			"," + "displayName TEXT" +
			", " + "tag TEXT" +
			", " + "data TEXT" + 
			", " + "thumbnailUrl TEXT" + ");";
	
	public static final String DROP_TABLE = "DROP TABLE if exists " + TABLE_NAME;

	public static final String FIELD_DATA = "data";
	
	/**
	 * Projection used by queryData; every name here must match a column in CREATE_TABLE, or
	 * getColumnIndex returns -1 and reading fails.
	 */
	public static final String[] COLUMNS = {
		"id", "type", "mid", "uid", "displayName", "tag", "thumbnailUrl", FIELD_DATA
	};
		
	/**
	 * Built when the class loads, so DatabaseHelper.instance() must already work at that point.
	 */
	private static SearchsTable instance = new SearchsTable();
	
	private DatabaseHelper helper;
	
	private SearchsTable(){
		helper = DatabaseHelper.instance();
	}
	public static SearchsTable getInstance(){
		return instance;
	}
	
	@Override
	public long addData(ContentValueConversionable data) {
		try {
			WRITE_LOCK.lock();
			
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = data.reconvert();
			values.put("lastModified", System.currentTimeMillis());
			String where = "displayName=?";
			String[] args = { values.getAsString("displayName") };
			int count = db.update(TABLE_NAME, values, where, args);
			if (count == 0){
				return db.insert(TABLE_NAME, null, values);
			}
			return Long.MAX_VALUE;
		} catch(Exception e){
			return -1;
		} finally {
			WRITE_LOCK.unlock();
		}
	}
		
	@Override
	public void addDataArray(final ArrayList<ContentValueConversionable> array) {
		new Thread() {
			public void run() {
				try {
					WRITE_LOCK.lock();
					SQLiteDatabase db = helper.getWritableDatabase();
					db.beginTransaction();
					try {
						Iterator<ContentValueConversionable> iterator = array.iterator();
						ContentValueConversionable data;
						ContentValues values;
						while (iterator.hasNext()) {
							data = iterator.next();
							values = data.reconvert();
							values.put("lastModified", System.currentTimeMillis());
							String where = "displayName=?";
							String[] args = { values.getAsString("displayName") };
							int count = db.update(TABLE_NAME, values, where, args);
							if (count == 0)
								db.insert(TABLE_NAME, null, values);
						}
						// Reached only when every item succeeded; endTransaction then commits
						// instead of rolling back.
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				} catch(Exception e){
					
				} finally {
					WRITE_LOCK.unlock();
				}
			}
		}.start();
	}
	
	/**
	 * Type 0 is rejected before the lock is taken. Rows matching type, mid and uid are deleted; returns
	 * the deleted count, or -1 on an exception.
	 */
	public int deleteData(int type, String mid, String uid) {
		if(type == 0){
			throw new IllegalArgumentException("type is unknow!");
		}
		try {
			WRITE_LOCK.lock();
			SQLiteDatabase db = helper.getWritableDatabase();
			// type is written into the SQL as a quoted literal. SQLite applies the column's
			// INTEGER affinity to it, so '3' compares equal to 3.
			String where = "mid=? AND uid=? AND type='" + type + "'";
			return db.delete(TABLE_NAME, where, new String[] { mid, uid });
		} catch(Exception e){
			return -1;
		} finally {
			WRITE_LOCK.unlock();
		}
	}
	/**
	 * Deletes every row of the given type, whatever its mid or uid. Returns the deleted count, or
	 * -1 on an exception.
	 */
	public int deleteAll(int type, String mid) {
		try {
			WRITE_LOCK.lock();
			SQLiteDatabase db = helper.getWritableDatabase();
			String where = "type='" + type + "'";
			return db.delete(TABLE_NAME, where, null);
		} catch(Exception e){
			return -1;
		} finally {
			WRITE_LOCK.unlock();
		}
	}
	/**
	 * Upsert keyed by mid, uid and type. For type 3 the tag from the new values is also part of
	 * the key, so rows with different tags can coexist. Returns the count of updated rows, so it
	 * returns 0 when it inserted instead, and -1 on an exception.
	 */
	public int updateData(int type, String mid, String uid, ContentValueConversionable data) {
		try {
			WRITE_LOCK.lock();
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = data.reconvert();
			values.put("lastModified", System.currentTimeMillis());
			String where;
			if(type == 3) {
				where = "mid=? AND uid=? AND type='" + type + "' AND tag='" + escapeQuotes(values.getAsString("tag")) + "'";
			} else {
				where = "mid=? AND uid=? AND type='" + type + "'";
			}
			String[] args = { mid, uid };
			int count = db.update(TABLE_NAME, values, where, args);
			if (count == 0){
				db.insert(TABLE_NAME, null, values);
			}
			return count;
		} catch(Exception e){
			return -1;
		} finally {
			WRITE_LOCK.unlock();
		}
	}
	/**
	 * Like updateData, but mid and uid come from each item's own values and one type applies to
	 * all items. It runs on a background thread in a single transaction, so one failing item rolls
	 * back the batch.
	 */
	public void updateArray(final int type, final ArrayList<ContentValueConversionable> array) {
		
		new Thread(){
			public void run(){
				try {
					WRITE_LOCK.lock();
					SQLiteDatabase db = helper.getWritableDatabase();
					db.beginTransaction();
					try {
						Iterator<ContentValueConversionable> iterator = array.iterator();
						ContentValueConversionable data;
						ContentValues values;
						while(iterator.hasNext()){
							data = iterator.next();
							values = data.reconvert();
							 values.put("lastModified", System.currentTimeMillis());
							String where = "mid=? AND uid=? AND type='" + type + "'";
							String[] args = { values.getAsString("mid"), values.getAsString("uid") };
							int count = db.update(TABLE_NAME, values, where, args);
							if (count == 0)
								db.insert(TABLE_NAME, null, values);
						}
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				} catch(Exception e){
					
				} finally {
					WRITE_LOCK.unlock();
				}			
			}
		}.start();
	
		
	}
	/**
	 * Example: mid "m1", like "ab", type 3 gives (mid=? AND (displayName LIKE 'ab%' OR tag LIKE
	 * '%ab%')) AND type=? with args {"m1", "3"}. The result stays empty if the query throws.
	 */
	public ArrayList<SearchBean> queryData(int type, QueueArgument argument) {
		ArrayList<SearchBean> array = new ArrayList<SearchBean>();
		Cursor cursor = null;
		try {
			WRITE_LOCK.lock();
			SQLiteDatabase db = helper.getWritableDatabase();
			String where = where(argument);
			String[] args = whereArgs(argument);
			where = (where == null ? "" : "(" + where + ") AND ") + "type=?";
			// whereArgs returns at most one element (the mid), so args[0] plus the type matches
			// the placeholder order mid, then type.
			args = args == null ? new String[] { String.valueOf(type) } : new String[] { args[0], String.valueOf(type) };
			// orderBy(argument) also carries the LIMIT/OFFSET text, which SQLite reads after the
			// ORDER BY terms.
			cursor = db.query(TABLE_NAME, COLUMNS, where, args, null, null, orderBy(argument));
			int _type, columnIndex;
			String _mid, uid, displayName, tag, data, thumbnailUrl;
			// The query filters by type before LIMIT and OFFSET are applied. An exception returns
			// the beans collected so far.
			while (cursor.moveToNext()) {
				columnIndex = cursor.getColumnIndex("type");
				// Rows of another type are skipped, so only beans of the requested type are built.
				if(cursor.getInt(columnIndex) != type) continue;
				columnIndex = cursor.getColumnIndex("mid");
				_mid = (cursor.getString(columnIndex));
				columnIndex = cursor.getColumnIndex("uid");
				uid = (cursor.getString(columnIndex));
				columnIndex = cursor.getColumnIndex("displayName");
				displayName = (cursor.getString(columnIndex));
				columnIndex = cursor.getColumnIndex("tag");
				tag = (cursor.getString(columnIndex));
				columnIndex = cursor.getColumnIndex("thumbnailUrl");
				thumbnailUrl =(cursor.getString(columnIndex));
				columnIndex = cursor.getColumnIndex(FIELD_DATA);
				data = (cursor.getString(columnIndex));
				
				SearchBean bean = new SearchBean();
				bean.setType(type);
				bean.setMid(_mid);
				bean.setUid(uid);
				bean.setDisplayName(displayName);
				bean.setTag(tag);
				bean.setThumbnailUrl(thumbnailUrl);
				bean.setData(data);
				array.add(bean);
			}
		} catch (Exception e) {
			
		} finally {
			// The cursor is closed before the lock is released, so no read continues outside the
			// lock.
			if (cursor != null) cursor.close();
			WRITE_LOCK.unlock();
		}
		return array;
	}

	/**
	 * mid is bound through a placeholder, while the like text is escaped and inlined. displayName
	 * must start with it, and tag may contain it anywhere. Returns null when both mid and like are
	 * empty, and queryData then filters by type alone.
	 */
	private String where(QueueArgument argument){
		String where = null;
		if (!TextUtils.isEmpty(argument.getMid())) {
			where = "mid" + "=?";
		}
		if(!TextUtils.isEmpty(argument.getLike())) {
			String like = escapeQuotes(argument.getLike());
			where = ((where == null ? "" : (where + " AND")) + " ("+ "displayName" + " LIKE '" + like + "%'" + " OR " + "tag" + " LIKE '%" + like + "%')");
		}
		return where;
	}

	/**
	 * Returns an array only in the same case where where() adds mid=?, so the placeholders and
	 * arguments stay aligned.
	 */
	private String[] whereArgs(QueueArgument argument){
		if (!TextUtils.isEmpty(argument.getMid())) {
			return new String[] { String.valueOf(argument.getMid()) };
		}
		return null;
	}
	
	/**
	 * sortType 0 sorts by lastModified and 2 by id; any other value adds no ordering. Example:
	 * sortType 2, descending, limit 20, offset 40 gives "id DESC LIMIT 20 OFFSET 40". A limit of 0
	 * or less adds no LIMIT.
	 */
	private String orderBy(QueueArgument argument){
		String orderBy = "", limit = "";
		switch(argument.getSortType()){
		case 0:
			orderBy = "lastModified" + (argument.isAsc() ? " ASC" : " DESC");
			break;
		case 2:
			orderBy = "id" + (argument.isAsc() ? " ASC" : " DESC");
			break;
		}
		if(argument.getLimit() > 0){
			limit = " LIMIT " + argument.getLimit() + " OFFSET " + argument.getOffset();
		}
		return orderBy + limit;
	}

	// Doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeQuotes(String value) {
		// A null value passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
