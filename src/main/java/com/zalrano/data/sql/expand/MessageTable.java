/*
 * Reads and writes private messages through a singleton over DatabaseHelper. Every method, reads
 * included, holds DBTable.WRITE_LOCK, so all access is serialised, and every failure is caught and
 * returned as -1, null, 0 or an empty list. A message being sent is inserted without a server id,
 * and its row id later lets updateData put the server's copy in place. Fetched pages go through
 * addDataUserContactList, which skips known messages and rewrites each conversation row. Opening a
 * conversation should call clearCurrentContactUserNewUnreadCount.
 */
package com.zalrano.data.sql.expand;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrano.data.file.FileManager;
import com.zalrano.data.sql.DatabaseHelper;
import com.zalrano.library.standard.ContactDetail;
import com.zalrano.library.standard.ContactDetailListnew;
import com.zalrano.library.standard.ContactDetails;
import com.zalrano.library.standard.UserSummary;
import com.zalrano.library.standard.V2MessagePrivateDS;
import com.zalrano.model.login.LoginModel;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Private messages: the "talk" table (one row per message, user_id = owner, talk_id = the other user) and
 * "my_user_table" (one row per conversation with its last message and unread count). The contact's summary is
 * kept in its contact file (FileManager.writeUserContact).
 */
public class MessageTable {

	private static final String TABLE_TALK = "talk";
	private static final String TABLE_USER = "my_user_table";

	/**
	 * Created lazily; instance() is synchronized so only one is ever made.
	 */
	private static MessageTable instance;

	private DatabaseHelper helper;

	private MessageTable() {
		helper = DatabaseHelper.instance();
	}

	public static synchronized MessageTable instance() {
		if (instance == null) {
			instance = new MessageTable();
		}
		return instance;
	}

	/**
	 * Stores a message being sent; status 1 = sending.
	 * @return the row id, used as the request id of the send, or -1
	 */
	public long insertData(int status, String user_id, String talk_id, ContactDetail cd) {
		try {
			DBTable.WRITE_LOCK.lock();
			ContentValues values = values(user_id, talk_id, cd);
			values.put("status", status);
			// Outgoing messages are stored as read, overriding the flag values() took from cd.
			values.put("is_read", 1);
			return helper.getWritableDatabase().insert(TABLE_TALK, null, values);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			DBTable.WRITE_LOCK.unlock();
		}
	}

	/**
	 * The server's copy of a sent message replaces the row of that request.
	 */
	public int updateData(long request_id, int status, String user_id, String talk_id, ContactDetail cd) {
		try {
			DBTable.WRITE_LOCK.lock();
			ContentValues values = values(user_id, talk_id, cd);
			values.put("status", status);
			// Matches the row by its ix, the id insertInsert returned. is_read is not overridden
			// here, so the server copy's read flag replaces the 1 set on insert.
			return helper.getWritableDatabase().update(TABLE_TALK, values, "ix=?", new String[] { String.valueOf(request_id) });
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			DBTable.WRITE_LOCK.unlock();
		}
	}

	/**
	 * Stores a page of new conversations: their messages, the contacts' summaries and one list row per contact,
	 * whose unread count grows by the new unread messages from the contact.
	 */
	public void addDataUserContactList(ContactDetailListnew list) {
		if (list == null || list.getList() == null) {
			return;
		}
		// The owner is the page's own summary id, or the logged-in user when that id is empty.
		String user_id = android.text.TextUtils.isEmpty(list.getMySummary().getId()) ? LoginModel.getInstance().getUserID() : list.getMySummary().getId();
		try {
			DBTable.WRITE_LOCK.lock();
			SQLiteDatabase db = helper.getWritableDatabase();
			// One transaction per page: any exception before setTransactionSuccessful rolls back
			// every row of the page, and it is then caught below.
			db.beginTransaction();
			try {
				for (ContactDetails cds : list.getList()) {
					UserSummary contact = cds.getContactSummary();
					String talk_id = contact.getId();
					int unread = 0;
					for (ContactDetail cd : cds.getMessages()) {
						// A msg_id already stored makes the insert return -1 and skip the row, so
						// fetching the same page again neither duplicates nor recounts. Rows
						// without a msg_id are stored as NULL and do not collide.
						long row = db.insertWithOnConflict(TABLE_TALK, null, values(user_id, talk_id, cd), SQLiteDatabase.CONFLICT_IGNORE);
						// Counts only rows newly inserted, unread and sent by the contact. For
						// example, of four messages where one is already stored, one is read and
						// one was sent by the user, the count is 1.
						if (row != -1 && !cd.isRead() && talk_id.equals(cd.getSender_id())) {
							unread++;
						}
					}
					// A JSON failure only skips the contact file; the page's messages and list row
					// are still written.
					try {
						FileManager.writeUserContact(talk_id, contact.reconvert());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ContactDetail last = cds.getLeastContact();
					// A contact with no last message leaves its conversation row untouched.
					if (last != null) {
						// The old unread count is read inside the same transaction and added,
						// because saveContactUser replaces the row rather than incrementing it.
						// For example, 2 old plus 1 new stores 3.
						V2MessagePrivateDS old = getMessageDS(db, user_id, talk_id);
						saveContactUser(db, user_id, talk_id, last.getContent(), last.getCreateTime(), unread + (old == null ? 0 : old.iUnreadCount));
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBTable.WRITE_LOCK.unlock();
		}
	}

	public void addSingleContactUserData(String user_id, String talk_id, String content, String create_time, int unread_count) {
		try {
			DBTable.WRITE_LOCK.lock();
			saveContactUser(helper.getWritableDatabase(), user_id, talk_id, content, create_time, unread_count);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBTable.WRITE_LOCK.unlock();
		}
	}

	/**
	 * The conversation's messages, oldest first; each carries its row id as request id.
	 */
	public ArrayList<ContactDetail> getContactDetailArray(String user_id, String talk_id) {
		ArrayList<ContactDetail> list = new ArrayList<ContactDetail>();
		Cursor c = null;
		try {
			DBTable.WRITE_LOCK.lock();
			// Ordered by ix, which is insertion order, not create_time.
			c = helper.getWritableDatabase().query(TABLE_TALK, null, "user_id=? AND talk_id=?", new String[] { user_id, talk_id }, null, null, "ix ASC");
			while (c.moveToNext()) {
				ContactDetail cd = new ContactDetail();
				cd.setRequest_id(c.getLong(c.getColumnIndex("ix")));
				cd.setId(c.getString(c.getColumnIndex("msg_id")));
				cd.setSender_id(c.getString(c.getColumnIndex("sender_id")));
				cd.setReceiver_id(c.getString(c.getColumnIndex("receiver_id")));
				cd.setContent(c.getString(c.getColumnIndex("content")));
				cd.setCreateTime(c.getString(c.getColumnIndex("create_time")));
				cd.setIs_read(c.getInt(c.getColumnIndex("is_read")) == 1);
				cd.setAudio_length(c.getInt(c.getColumnIndex("audio_length")));
				cd.setAudio_path(c.getString(c.getColumnIndex("audio_path")));
				// The audio flag is not stored; it is derived from a positive audio_length.
				cd.setIs_audio(cd.getAudio_length() > 0 ? 1 : 0);
				cd.setAudioBaseDS();
				list.add(cd);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) c.close();
			DBTable.WRITE_LOCK.unlock();
		}
		return list;
	}

	/**
	 * The user's conversations, latest first.
	 */
	public ArrayList<V2MessagePrivateDS> getMessageArray(String user_id) {
		ArrayList<V2MessagePrivateDS> list = new ArrayList<V2MessagePrivateDS>();
		Cursor c = null;
		try {
			DBTable.WRITE_LOCK.lock();
			// create_time is compared as stored text.
			c = helper.getWritableDatabase().query(TABLE_USER, null, "user_id=?", new String[] { user_id }, null, null, "create_time DESC");
			while (c.moveToNext()) {
				list.add(toMessageDS(c));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) c.close();
			DBTable.WRITE_LOCK.unlock();
		}
		return list;
	}

	public V2MessagePrivateDS getMessageDS(String user_id, String talk_id) {
		try {
			DBTable.WRITE_LOCK.lock();
			return getMessageDS(helper.getWritableDatabase(), user_id, talk_id);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			DBTable.WRITE_LOCK.unlock();
		}
	}

	/**
	 * @return the id of the newest stored message of the user, or null when there is none
	 */
	public String getCurrentSinceID(String user_id) {
		Cursor c = null;
		try {
			DBTable.WRITE_LOCK.lock();
			// The latest row by ix among those with a server id, so local unsent messages never
			// become the since id.
			c = helper.getWritableDatabase().query(TABLE_TALK, new String[] { "msg_id" }, "user_id=? AND msg_id IS NOT NULL AND msg_id<>''", new String[] { user_id }, null, null, "ix DESC", "1");
			return c.moveToFirst() ? c.getString(0) : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null) c.close();
			DBTable.WRITE_LOCK.unlock();
		}
	}

	public int getContactUserNewUnreadCount(String user_id) {
		Cursor c = null;
		try {
			DBTable.WRITE_LOCK.lock();
			c = helper.getWritableDatabase().rawQuery("SELECT SUM(unread_count) FROM " + TABLE_USER + " WHERE user_id=?", new String[] { user_id });
			// The aggregate always yields one row, so moveToFirst succeeds even for a user with no
			// conversations.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (c != null) c.close();
			DBTable.WRITE_LOCK.unlock();
		}
	}

	public void clearCurrentContactUserNewUnreadCount(String user_id, String talk_id) {
		try {
			DBTable.WRITE_LOCK.lock();
			SQLiteDatabase db = helper.getWritableDatabase();
			String[] args = new String[] { user_id, talk_id };
			ContentValues unread = new ContentValues();
			unread.put("unread_count", 0);
			// The two updates are not in one transaction: the conversation count is zeroed, then
			// all its messages are marked read.
			db.update(TABLE_USER, unread, "user_id=? AND talk_id=?", args);
			ContentValues read = new ContentValues();
			read.put("is_read", 1);
			db.update(TABLE_TALK, read, "user_id=? AND talk_id=?", args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBTable.WRITE_LOCK.unlock();
		}
	}

	/**
	 * Removes only the messages; the conversation row stays until deleteContactUserData.
	 */
	public int deleteMessageData(String user_id, String talk_id) {
		return delete(TABLE_TALK, user_id, talk_id);
	}

	public int deleteContactUserData(String user_id, String talk_id) {
		return delete(TABLE_USER, user_id, talk_id);
	}

	private int delete(String table, String user_id, String talk_id) {
		try {
			DBTable.WRITE_LOCK.lock();
			return helper.getWritableDatabase().delete(table, "user_id=? AND talk_id=?", new String[] { user_id, talk_id });
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			DBTable.WRITE_LOCK.unlock();
		}
	}

	private static ContentValues values(String user_id, String talk_id, ContactDetail cd) {
		ContentValues values = new ContentValues();
		values.put("user_id", user_id);
		values.put("talk_id", talk_id);
		// msg_id is unique: a message not yet on the server has none
		values.put("msg_id", android.text.TextUtils.isEmpty(cd.getId()) ? null : cd.getId());
		// Null text fields are stored as empty strings, but audio_path is passed as is.
		values.put("sender_id", cd.getSender_id() == null ? "" : cd.getSender_id());
		values.put("receiver_id", cd.getReceiver_id() == null ? "" : cd.getReceiver_id());
		values.put("content", cd.getContent() == null ? "" : cd.getContent());
		values.put("create_time", cd.getCreateTime() == null ? "" : cd.getCreateTime());
		values.put("is_read", cd.isRead() ? 1 : 0);
		values.put("audio_length", cd.getAudio_length());
		values.put("audio_path", cd.getAudio_path());
		return values;
	}

	private static void saveContactUser(SQLiteDatabase db, String user_id, String talk_id, String content, String create_time, int unread_count) {
		ContentValues values = new ContentValues();
		// one row per conversation
		values.put("msg_id", user_id + "_" + talk_id);
		values.put("user_id", user_id);
		values.put("talk_id", talk_id);
		values.put("content", content == null ? "" : content);
		values.put("create_time", create_time == null ? "" : create_time);
		values.put("unread_count", unread_count);
		// REPLACE removes the row with the same key and inserts the new one, so unread_count is
		// set, not added. Callers must pass the total.
		db.insertWithOnConflict(TABLE_USER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private static V2MessagePrivateDS getMessageDS(SQLiteDatabase db, String user_id, String talk_id) {
		// Takes no lock itself; both callers already hold WRITE_LOCK.
		Cursor c = db.query(TABLE_USER, null, "user_id=? AND talk_id=?", new String[] { user_id, talk_id }, null, null, null);
		try {
			return c.moveToFirst() ? toMessageDS(c) : null;
		} finally {
			c.close();
		}
	}

	private static V2MessagePrivateDS toMessageDS(Cursor c) {
		V2MessagePrivateDS ds = new V2MessagePrivateDS();
		String talk_id = c.getString(c.getColumnIndex("talk_id"));
		// The contact summary comes from the contact file on every row, but the id is always set
		// from the table even if that file holds nothing.
		ds.mContactSummary.convert(FileManager.getCurrentUserContact(talk_id));
		ds.mContactSummary.setId(talk_id);
		ds.sContent = c.getString(c.getColumnIndex("content"));
		ds.sLastTime = c.getString(c.getColumnIndex("create_time"));
		ds.iUnreadCount = c.getInt(c.getColumnIndex("unread_count"));
		return ds;
	}
}
