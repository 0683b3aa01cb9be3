package com.zalrano.data.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrano.data.sql.expand.FollowBean;
import com.zalrano.data.sql.expand.FollowBeanConvertAdapter;
import com.zalrano.data.sql.expand.FollowsTable;
import com.zalrano.data.sql.expand.QueueArgument;
import com.zalrano.util.Program;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * zalrano_tuding.db: upgrades from older versions (DatabaseHelper.onUpgrade) and the follow list's order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class DatabaseHelperTest {

	@Before
	public void freshHelper() throws Exception {
		// The helper and FollowsTable are process singletons; each test has a new app data dir.
		Field instance = DatabaseHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// A static field, so the target is null; clearing it makes the next instance() build a
		// helper on this test's directory.
		instance.set(null, null);
		Field helper = FollowsTable.class.getDeclaredField("helper");
		helper.setAccessible(true);
		// This must run after the clear above; otherwise FollowsTable would keep the previous
		// test's helper and its closed or deleted file.
		helper.set(FollowsTable.getInstance(), DatabaseHelper.instance());
	}

	@Test
	public void upgradeFromVersion8DropsAdvertsAndAddsTheNewColumns() {
		// The version 8 layout gets an extra advertisment table to see whether the upgrade drops
		// it.
		SQLiteDatabase old = oldDatabase(8);
		old.execSQL("create table advertisment (id integer)");
		// Closing before the helper opens the same file lets the helper read the stored version
		// and run the upgrade on the first open.
		old.close();

		SQLiteDatabase db = DatabaseHelper.instance().getWritableDatabase();

		assertFalse(tableExists(db, "advertisment"));
		// columns returns a comma-joined string, so contains is a substring match; a longer column
		// name holding audio_path would also pass.
		assertTrue(columns(db, "talk").contains("audio_path"));
		assertTrue(columns(db, "talk").contains("audio_length"));
		assertTrue(columns(db, "follows").contains("starType"));
	}

	@Test
	public void upgradeFromVersion11RebuildsSearchsEmpty() {
		SQLiteDatabase old = oldDatabase(11);
		old.execSQL("CREATE TABLE searchs (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, mid TEXT NOT NULL, uid TEXT NOT NULL, lastModified LONG, displayName TEXT, tag TEXT, data TEXT, thumbnailUrl TEXT)");
		old.execSQL("INSERT INTO searchs (type, mid, uid, displayName) VALUES (4, '1', '401', 'Acme Coffee')");
		old.close();

		SQLiteDatabase db = DatabaseHelper.instance().getWritableDatabase();

		// The row inserted at version 11 is gone, so searchs is rebuilt empty rather than
		// migrated.
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM searchs", null);
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();
		// The upgrade from 11 also gives follows its starType column.
		assertTrue(columns(db, "follows").contains("starType"));
	}

	@Test
	public void followsOfAllNetworksAreGroupedByNetworkThenTag() {
		FollowsTable table = FollowsTable.getInstance();
		table.addData(follow("11", "a", FollowBean.NTYPE.SINA));
		table.addData(follow("12", "b", FollowBean.NTYPE.ZALRANO));
		table.addData(follow("13", "c", FollowBean.NTYPE.SINA));

		// The query uses mid "1", the same as the beans, ascending with sort type 1 over all
		// networks. Expected order is a, c, b: both SINA rows come first, ordered by tag, then
		// ZALRANO. Insertion order was a, b, c, so b moving last shows the grouping.
		ArrayList<FollowBean> list = table.queueData(new QueueArgument.Builder("1").setAsc(true).setSortType((byte) 1)
				.setNtype(FollowBean.NTYPE.ALL).build());

		assertEquals(3, list.size());
		assertEquals("a", list.get(0).getTag());
		assertEquals("c", list.get(1).getTag());
		assertEquals("b", list.get(2).getTag());
	}

	/** A database as an older app version left it: talk without audio columns, follows without starType. */
	private static SQLiteDatabase oldDatabase(int version) {
		SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("zalrano_tuding.db", 0, null);
		old.execSQL("create table talk (ix integer PRIMARY KEY AUTOINCREMENT, user_id text not null, talk_id text not null, msg_id text unique, sender_id text not null, receiver_id text not null, content text not null, is_read integer default 0, create_time text not null, status integer default 0)");
		old.execSQL("CREATE TABLE follows (id INTEGER PRIMARY KEY AUTOINCREMENT, mid TEXT NOT NULL, uid TEXT NOT NULL, count INTEGER DEFAULT 0, lastModified LONG, displayName TEXT, tag TEXT, gender TEXT, isZalranoVip INTEGER, isOrganization INTEGER, fansNum INTEGER, thumbnailUrl TEXT, ntype TEXT DEFAULT 'ZALRANO', account TEXT, isSuperStar INTEGER)");
		// setVersion writes the file's user_version, which the helper compares with its own
		// version on open.
		old.setVersion(version);
		return old;
	}

	private static FollowBeanConvertAdapter follow(String uid, String tag, FollowBean.NTYPE ntype) {
		FollowBean bean = new FollowBean();
		bean.setMid("1");
		bean.setUid(uid);
		bean.setDisplayName("user" + uid);
		bean.setTag(tag);
		bean.setNtype(ntype);
		return FollowBeanConvertAdapter.newInstance(bean);
	}

	private static boolean tableExists(SQLiteDatabase db, String name) {
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { name });
		boolean exists = c.moveToFirst();
		c.close();
		return exists;
	}

	private static String columns(SQLiteDatabase db, String table) {
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(c.getString(c.getColumnIndex("name"))).append(',');
		}
		c.close();
		// Each column name is followed by a comma; a missing table gives an empty string.
		return sb.toString();
	}
}
