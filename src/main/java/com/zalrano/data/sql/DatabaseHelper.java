/*
 * Opens the app's SQLite database through one shared helper object, creates the follows, searchs,
 * talk and my_user_table tables, and migrates older schemas to version 12. onUpgrade first applies
 * steps chosen by the old version (dropping tables and adding columns) and then calls onCreate.
 * Because every CREATE uses IF NOT EXISTS, that call only rebuilds tables the upgrade dropped.
 * onCreate also resets the brand tag list version kept in SharedDatabase, so this happens on every
 * upgrade as well.
 */
package com.zalrano.data.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalrano.data.SharedDatabase;
import com.zalrano.util.Program;

public class DatabaseHelper extends SDSQLiteOpenHelper {

	private static final String DATABASE_NAME = "zalrano_tuding.db";

	private static final int DATABASE_VERSION = 12;

	private static DatabaseHelper instance;

	/**
	 * Builds the helper from the application context on the first call; later calls return that
	 * same object.
	 */
	public static DatabaseHelper instance() {
		if (instance == null) {
			instance = new DatabaseHelper(Program.GetAppContext());
		}
		return instance;
	}

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Any construction replaces the shared reference, so instance() hands out the most
		// recently built helper.
		DatabaseHelper.instance = this;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// The ntype default of 'ZALRANO' matches what FollowBean reports when its type is
			// unset.
			db.execSQL("CREATE TABLE IF NOT EXISTS follows (id INTEGER PRIMARY KEY AUTOINCREMENT,  mid TEXT NOT NULL, uid TEXT NOT NULL, count INTEGER DEFAULT 0, lastModified LONG,displayName TEXT, tag TEXT, gender TEXT, isZalranoVip INTEGER, isOrganization INTEGER, fansNum INTEGER, thumbnailUrl TEXT, ntype TEXT DEFAULT 'ZALRANO',account TEXT, isSuperStar INTEGER,starType TEXT);");

			db.execSQL("CREATE TABLE IF NOT EXISTS searchs (id INTEGER PRIMARY KEY AUTOINCREMENT,  type INTEGER, mid TEXT NOT NULL, uid TEXT NOT NULL, lastModified LONG,displayName TEXT, tag TEXT, data TEXT, thumbnailUrl TEXT);");

			db.execSQL("create table if not exists talk (ix integer PRIMARY KEY AUTOINCREMENT, user_id text not null, talk_id text not null, msg_id text unique, sender_id text not null, receiver_id text not null, content text not null, is_read integer default 0, create_time text not null, audio_length integer default 0, audio_path text, status integer default 0);");

			db.execSQL("create table if not exists my_user_table (msg_id text unique, user_id text not null, talk_id text not null, content text not null, create_time text not null, unread_count integer default 0);");

			// Runs only after all four tables exist; a failing statement above skips this reset.
			SharedDatabase.getInstance().setBrandTagListVersion("0");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The switch is on the old version; each step falls through to the later ones.
		switch (oldVersion) {
		// Example with oldVersion 8: advertisment is dropped, searchs is dropped, the talk and
		// follows columns are added, and onCreate recreates searchs.
		case 8:
			try {
				db.execSQL("DROP TABLE if exists advertisment;");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		case 9:
		case 10:
		case 11:
			// Unlike the other statements, this drop has no try block, so its exception leaves
			// onUpgrade and onCreate is not reached.
			db.execSQL("DROP TABLE if exists searchs");
		default:
			// Versions below 8 reach only this default branch, so they get these column additions
			// without the table drops.
			if (oldVersion < 9) {
				try {
					db.execSQL("alter table talk add column audio_path text;");
					db.execSQL("alter table talk add column audio_length integer default 0;");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// Covers 8 through 11 and anything lower; a version of 12 or above skips every step
			// here and only runs onCreate.
			if (oldVersion < 12) {
				try {
					db.execSQL("ALTER TABLE follows ADD COLUMN starType TEXT;");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			break;
		}

		// Recreates searchs after cases 8 to 11 dropped it.
		onCreate(db);
	}
}
