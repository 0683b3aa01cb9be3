/*
 * Keeps each owner's followed accounts in an SQLite table, one row per owner ("mid") and followed
 * account ("uid"). Writes mostly upsert: they update the row matching mid and uid and insert only
 * when no row matched. Every read and write runs while holding the shared WRITE_LOCK or READ_LOCK,
 * and addDataArray and updateCount do their work on a new thread and return at once. queueData
 * builds its filter and ordering through where() and orderBy(), then turns each row into a
 * FollowBean inside a list that is reused across calls.
 */
package com.zalrano.data.sql.expand;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrano.data.ContentValueConversionable;
import com.zalrano.data.sql.DatabaseHelper;

import java.util.ArrayList;

public class FollowsTable implements DBTable{
	
	public static final String TABLE_NAME = "follows";
	
	public static final String FIELD_NTYPE = "ntype";
	public static final String FIELD_ACCOUNT = "account";
	public static final String FIELD_SUPER_STAR = "isSuperStar";
	public static final String FIELD_STAR_TYPE = "starType";
	
	/**
	 * Same column order as CREATE_TABLE; queueData uses it as the projection and reads each value
	 * by column name.
	 */
	public static final String[] COLUMNS = new String[] {"id", "mid", "uid", "count", "lastModified", "displayName", "tag", "gender", "isZalranoVip", "isOrganization", "fansNum", "thumbnailUrl","ntype","account","isSuperStar","starType"};
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
			"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			" mid TEXT NOT NULL, " +
			"uid TEXT NOT NULL, " +
			"count INTEGER DEFAULT 0, " +
			"lastModified LONG," +
			"displayName TEXT, " +
			"tag TEXT, " +
			"gender TEXT, " +
			"isZalranoVip INTEGER, " +
			"isOrganization INTEGER, " +
			"fansNum INTEGER, " +
			"thumbnailUrl TEXT, "+
			FIELD_NTYPE+" TEXT DEFAULT 'ZALRANO',"+
			FIELD_ACCOUNT + " TEXT, "+
			FIELD_SUPER_STAR + " INTEGER,"+
			FIELD_STAR_TYPE + " TEXT"+
			");";
	public static final String DROP_TABLE = "DROP TABLE if exists " + TABLE_NAME + ";";
	
	
	/**
	 * These four statements add the ntype, account, isSuperStar and starType columns to an
	 * existing table that was created without them.
	 */
	public static final String ALTER_TABLE_NTYPE = "ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+ FIELD_NTYPE +" TEXT DEFAULT ZALRANO;";
	public static final String ALTER_TABLE_ACCOUNT = "ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+ FIELD_ACCOUNT +" TEXT;";
	public static final String ALTER_TABLT_SUPER_STAR = "ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+ FIELD_SUPER_STAR +" INTEGER;";
	public static final String ALTER_TABLE_STAR_TYPE = "ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+ FIELD_STAR_TYPE +" TEXT;";
	
	
	private DatabaseHelper helper;
	
	public static final String FIELD_GENDER = "gender";
	public static final String FIELD_ISGYPSIIVIP = "isZalranoVip";
	public static final String FIELD_ISORGANIZATION = "isOrganization";
	public static final String FIELD_FANS_NUM = "fansNum";

	/**
	 * Created eagerly, so every caller shares one helper, one set of locks and one search list.
	 */
	private static FollowsTable instance =new FollowsTable();
	
	/**
	 * Result buffer returned by queueData; each call clears and refills this same instance.
	 */
	private ArrayList<FollowBean> mReusedListForSearch;
	
	private FollowsTable(){
		helper = DatabaseHelper.instance();
	}
	
	public static FollowsTable getInstance(){
		return instance;
	}

	@Override
	public long addData(ContentValueConversionable obj){
		long result = 0;
		try{
			WRITE_LOCK.lock();
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues cv = obj.reconvert();
			cv.put("lastModified", System.currentTimeMillis());
			
			String whereClause = "mid=? AND uid=?";
			String[] args = new String[] { cv.getAsString("mid"), cv.getAsString("uid") };
			int updated = db.update(TABLE_NAME, cv, whereClause, args);
			if (updated  == 0)
				result = db.insert(TABLE_NAME, null, cv);
		}catch(Exception e){
			return -1;
		}finally{
			WRITE_LOCK.unlock();
		}
		return result;
	}
	
	@Override
	public void addDataArray(final ArrayList<ContentValueConversionable> array){
		new Thread() {
			public void run() {
				try{
					WRITE_LOCK.lock();
					SQLiteDatabase db = helper.getWritableDatabase();
					db.beginTransaction();
					try{
					for (ContentValueConversionable obj : array) {
						ContentValues cv = obj.reconvert();
						cv.put("lastModified", System.currentTimeMillis());
						
						String whereClause = "mid=? AND uid=?";
						String[] args = new String[] { cv.getAsString("mid"), cv.getAsString("uid") };
						int updated = db.update(TABLE_NAME, cv, whereClause, args);
						if (updated == 0)
							db.insert(TABLE_NAME, null, cv);
					}
					db.setTransactionSuccessful();
					}finally{
						db.endTransaction();
					}
					
					
				}catch(Exception e){
					return;
				}finally{
					WRITE_LOCK.unlock();
				}
			}
		}.start();
	}

	
	/**
	 * Returns the number of rows removed, which is 0 when the pair is not stored, or -1 on an
	 * exception.
	 */
	public int deleteData(String mid, String uid){
		try{
			WRITE_LOCK.lock();
			SQLiteDatabase db = helper.getWritableDatabase();
			String whereClause = "uid=? AND mid=?";
			String[] args = new String[] { uid, mid };
			return db.delete(TABLE_NAME, whereClause, args);
		}catch(Exception e){
			return -1;
		}finally{
			WRITE_LOCK.unlock();
		}
	}
	
	/**
	 * Removes every followed account stored for this owner.
	 */
	public int deleteAll(String mid){
		try{
			WRITE_LOCK.lock();
			SQLiteDatabase db = helper.getWritableDatabase();
			String whereClause = "mid=?";
			String[] args = new String[] { mid };
			return db.delete(TABLE_NAME, whereClause, args);
		}catch(Exception e){
			return -1;
		}finally{
			WRITE_LOCK.unlock();
		}
	}

	/**
	 * The mid and uid parameters pick the row, but an insert uses the mid and uid inside obj.
	 * Returns the count of updated rows, so 0 means a row was inserted. Unlike addData,
	 * lastModified is stamped only on insert.
	 */
	public long updateData(String mid, String uid, ContentValueConversionable obj){
		try{
			WRITE_LOCK.lock();
			SQLiteDatabase db = helper.getWritableDatabase();
			String whereClause = "mid=? AND uid=?";
			String[] args = new String[] { mid, uid };
			ContentValues cv = obj.reconvert();
			int result = db.update(TABLE_NAME, cv, whereClause, args);
			if (result == 0){
				cv.put("lastModified", System.currentTimeMillis());
				db.insert(TABLE_NAME, null, cv);
			}
			return result;
		}catch(Exception e){
			return -1;
		}finally{
			WRITE_LOCK.unlock();
		}
	}

	/**
	 * Synchronous batch form of updateData, keyed by each object's own mid and uid and run in one
	 * transaction. Exceptions are printed and swallowed, leaving the batch rolled back.
	 */
	public void updateArray(ArrayList<ContentValueConversionable> array) {
		try{
			WRITE_LOCK.lock();
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try{
			for (ContentValueConversionable obj : array) {
				ContentValues cv = obj.reconvert();
				String whereClause = "mid=? AND uid=?";
				String[] args = new String[] { cv.getAsString("mid"), cv.getAsString("uid") };
				int result = db.update(TABLE_NAME, cv, whereClause, args);
				if (result == 0){
					cv.put("lastModified", System.currentTimeMillis());
					db.insert(TABLE_NAME, null, cv);
				}
			}
			db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
		}catch(Exception e){
			e.printStackTrace();
			return;
		}finally{
			WRITE_LOCK.unlock();
		}
	}
	
	/**
	 * Increments the visit count on a background thread. If count is 3 it becomes 4 and
	 * lastModified becomes now; if no row matches, nothing is written.
	 */
	public void updateCount(final String mid,final String uid){

		new Thread() {
			public void run() {
				Cursor c = null;
				try{
					WRITE_LOCK.lock();
					SQLiteDatabase db = helper.getWritableDatabase();
					// Rows are ordered by id, so the count is read from the oldest matching row,
					// while the UPDATE then writes count + 1 to every row with this uid and mid.
					c = db.query(TABLE_NAME, new String[] { "id", "uid","count" }, "mid=? AND uid=?", new String[] { mid, uid }, null, null, "id");
					if (c.moveToNext()){
						int count = c.getInt(c.getColumnIndex("count"));
						db.execSQL("UPDATE " + TABLE_NAME + " SET count=?, lastModified=? WHERE uid=? AND mid=?;",
								new Object[] { count + 1, System.currentTimeMillis(), uid, mid });
					}
				}catch(Exception e){
					return;
				}finally{
					if (c != null)
						c.close();
					WRITE_LOCK.unlock();
				}
			}
		}.start();
	}
	
	
	/**
	 * Number of accounts stored for this owner, or -1 on an exception.
	 */
	public int getCount(String mid){
		Cursor c = null;
		try{
			READ_LOCK.lock();
			SQLiteDatabase db = helper.getWritableDatabase();
			c = db.query(TABLE_NAME, new String[] { "id", "mid" },"mid=?", new String[] { mid }, null, null, null);	
			return c.getCount();
		}catch(Exception e){
			return -1;
		}finally{
			if (c != null)
				c.close();
			READ_LOCK.unlock();
		}
	}
	
	/**
	 * Callers holding a list from an earlier call see it emptied and refilled, because the same
	 * instance is returned each time.
	 */
	public ArrayList<FollowBean> queueData(QueueArgument argument) {
		Cursor c = null;
		// each network numbers its entries from its own base
		int countG =0;
		int countS = 10000;
		int countQ =20000;
		if(mReusedListForSearch==null){
			mReusedListForSearch = new ArrayList<FollowBean>();
		}else{
			mReusedListForSearch.clear();
		}
		try {
			WRITE_LOCK.lock();
			SQLiteDatabase db = helper.getWritableDatabase();
			// Only mid is bound as an argument; where() places the keyword and ntype directly into
			// the SQL text.
			c = db.query(TABLE_NAME, COLUMNS, where(argument), new String[] { String.valueOf(argument.getMid()) }, groupBy(argument), null, orderBy(argument));
			while(c.moveToNext()){
				String _mid = c.getString(c.getColumnIndex("mid"));
				String uid = c.getString(c.getColumnIndex("uid"));
				String displayName = c.getString(c.getColumnIndex("displayName"));
				String tag = c.getString(c.getColumnIndex("tag"));
				String gender = c.getString(c.getColumnIndex(FIELD_GENDER));
				// The boolean columns count as true only when they hold 1. A NULL value reads as 0
				// and therefore as false.
				boolean isZalranoVip = c.getInt(c.getColumnIndex(FIELD_ISGYPSIIVIP))==1;
				boolean isOrganization = c.getInt(c.getColumnIndex(FIELD_ISORGANIZATION))==1;
				int fansNum = c.getInt(c.getColumnIndex(FIELD_FANS_NUM));
				String thumbnailUrl = c.getString(c.getColumnIndex("thumbnailUrl"));
				String ntype = c.getString(c.getColumnIndex(FIELD_NTYPE));
				String account = c.getString(c.getColumnIndex(FIELD_ACCOUNT));
				boolean isSuperStar = c.getInt(c.getColumnIndex(FIELD_SUPER_STAR))==1;
				String starType= c.getString(c.getColumnIndex(FIELD_STAR_TYPE));
				FollowBean fb = new FollowBean();
				fb.setMid(_mid);
				fb.setUid(uid);
				fb.setDisplayName(displayName);
				fb.setTag(tag);
				fb.setGender(gender);
				fb.setZalranoVip(isZalranoVip);
				fb.setOrganization(isOrganization);
				fb.setFansNum(fansNum);
				fb.setThumbnailUrl(thumbnailUrl);
				fb.setStarType(starType);
				// Rows stored before ntype existed may hold NULL and are treated as ZALRANO. An
				// unknown name makes valueOf throw, and the empty catch then returns only the rows
				// already read.
				FollowBean.NTYPE type =  (ntype==null)?FollowBean.NTYPE.ZALRANO:FollowBean.NTYPE.valueOf(ntype);
				fb.setNtype(type);
				fb.setAccount(account);
				fb.setSuperStar(isSuperStar);
				
				// For example, rows typed ZALRANO, SINA, ZALRANO, QQ receive sequences 0, 10000,
				// 1, 20000. Other types keep FollowBean's default sequence.
				switch(type){
					case ZALRANO:
						fb.sequence = countG;
						countG++;
						break;
					case SINA:
						fb.sequence= countS;
						countS++;
						break;
					case QQ:
						fb.sequence= countQ;
						countQ++;
						break;
					default:
						break;
				}
				mReusedListForSearch.add(fb);
			}
			
		}catch(Exception e){
			
		}finally{
			if (c != null)
				c.close();
			WRITE_LOCK.unlock();
		}		
		
		return mReusedListForSearch;
	}
	
	/**
	 * Builds the WHERE clause whose only placeholder is mid. For sort 1, keyword "ann" and ntype
	 * SINA, the result is "mid=? AND (displayName LIKE '%ann%' OR tag LIKE '%ann%') AND
	 * ntype='SINA'". An unrecognised sort type yields plain "mid=?".
	 */
	private String where(QueueArgument argument){
		String like = "";
		String count="";
		switch(argument.getSortType()){
		case 0: // last modified
			
			if(argument.getLike()!=null&&argument.getLike().length()>0){
				// Doubling single quotes keeps the keyword inside the SQL string literal, so
				// o'neil becomes o''neil.
				String keyword = argument.getLike().replace("'", "''");
				like=" AND "+("(displayName LIKE '%"+keyword+"%' OR "+"tag"+" LIKE '%"+ keyword+ "%')")+
						(argument.getNtype()==FollowBean.NTYPE.ALL?"":(" AND ntype='"+argument.getNtype().name() + "'"));
				
			}else{
				like=(argument.getNtype()==FollowBean.NTYPE.ALL?"":(" AND ntype='"+argument.getNtype().name() + "'"));
			}
			// The last-modified view lists only accounts whose count was raised above 0, for
			// example through updateCount.
			count=" AND count > 0";
			break;
		case 1: // tag
			if(argument.getLike()!=null&&argument.getLike().length()>0){
				String keyword = argument.getLike().replace("'", "''");
				like=" AND "+("(displayName LIKE '%"+keyword+"%' OR "+"tag"+" LIKE '%"+ keyword+ "%')")+
						(argument.getNtype()==FollowBean.NTYPE.ALL?"":(" AND ntype='"+argument.getNtype().name() + "'"));
			}else{
				like=(argument.getNtype()==FollowBean.NTYPE.ALL?"":(" AND ntype='"+argument.getNtype().name() + "'"));
			}
			break;
		case 2: // id
			if(argument.getLike()!=null&&argument.getLike().length()>0){
				String keyword = argument.getLike().replace("'", "''");
				like=" AND "+("(displayName LIKE '%"+keyword+"%' OR "+"tag"+" LIKE '%"+ keyword+ "%')")+
						(argument.getNtype()==FollowBean.NTYPE.ALL?"":(" AND ntype='"+argument.getNtype().name() + "'"));
			}else{
				like=(argument.getNtype()==FollowBean.NTYPE.ALL?"":(" AND ntype='"+argument.getNtype().name() + "'"));
			}
			break;
		}
		return "mid=?" + like+count;
	}
	
	/**
	 * No grouping; the query receives null.
	 */
	private String groupBy(QueueArgument argument){
		return null;
	}
	
	/**
	 * For NTYPE.ALL, sorts 0 and 1 order by ntype first, so each network's rows stay together.
	 * Sort 2 orders by id alone.
	 */
	private String orderBy(QueueArgument argument){
		String result = "";
		String limit ="";
		switch(argument.getSortType()){
			case 0:
				result=(argument.getNtype()==FollowBean.NTYPE.ALL?"ntype, ":"")+"lastModified"+(argument.isAsc()?" ASC":" DESC");
				break;
			case 1:
				result=(argument.getNtype()==FollowBean.NTYPE.ALL?"ntype, ":"")+"tag"+(argument.isAsc()?" ASC":" DESC");
				break;
			case 2:
				result="id"+(argument.isAsc()?" ASC":" DESC");
				break;
		}
		if(argument.getLimit()>0){
			// The query overload used has no limit parameter, so LIMIT and OFFSET are appended to
			// the ORDER BY text. For example, sort 0, ALL, descending, limit 20 and offset 40
			// gives "ntype, lastModified DESC LIMIT 20 OFFSET 40".
			limit=(" LIMIT "+ argument.getLimit() + " OFFSET "+ argument.getOffset());
		}
		
		return result+limit;
	}
}
