/*
 * Abstract base that only passes context, database name, cursor factory and schema version to
 * SQLiteOpenHelper; subclasses supply the create and upgrade steps.
 */
package com.zalrano.data.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the app's SQLite helpers: Android's SQLiteOpenHelper.
 */
public abstract class SDSQLiteOpenHelper extends SQLiteOpenHelper {

	public SDSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
}
