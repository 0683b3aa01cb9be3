/*
 * Stores pending queue items in a single SQLite table, one row per item, tagged with a caller key,
 * a TYPE name and a uid. Each public method is synchronized, opens the database and closes both
 * the database and any cursor in a finally block through destoryed, so no handle outlives a call.
 * The db and cursor fields exist only so that destoryed can close whatever the running method
 * opened. get rebuilds typed QueueModel objects from the rows, choosing a builder by the type
 * column. onUpgrade brings older schemas up by adding the ex_json and supplement columns.
 */
package com.zalrano.queue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalrano.queue.ex.UploadStepOneModel;
import com.zalrano.queue.ex.UploadStepTwoModel;
import com.zalrano.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class DBQueueManager extends SQLiteOpenHelper {
    
    public static final String DB_NAME = "queue.db";

    /**
     * Version 3 is the schema with both ex_json and supplement, which onUpgrade adds for versions
     * 1 and 2.
     */
    public static final int DB_VERSION = 3;

    public static final String TABLE_NAME = "queue";

    public static final String FIELD_ID = "id";

    public static final String FIELD_KEY = "key";

    public static final String FIELD_TYPE = "type";

    public static final String FIELD_STATUS = "status";

    public static final String FIELD_UID = "uid";

    public static final String FIELD_CLAZZ = "clazz";

    public static final String FIELD_DESCRIPTION = "description";

    public static final String FIELD_IMAGE = "image";

    public static final String FIELD_THUMBNAIL = "thumb";

    public static final String FIELD_JSON = "json";

    public static final String FIELD_EX_JSON = "ex_json";
    
    public static final String FIELD_HTTPHEAD = "httpheader";
    
    public static final String FIELD_LENGTH = "length";
    
    public static final String FIELD_SUPPLEMENT = "supplement";

    /**
     * get and getKeys read columns by name through getColumnIndex, so they do not depend on this
     * order.
     */
    public static final String[] COLUMNS = {
        FIELD_ID,
        FIELD_KEY,
        FIELD_TYPE,
        FIELD_STATUS,
        FIELD_UID, 
        FIELD_CLAZZ,
        FIELD_DESCRIPTION, 
        FIELD_IMAGE,
        FIELD_THUMBNAIL,
        FIELD_JSON,
        FIELD_EX_JSON,
        FIELD_HTTPHEAD,
        FIELD_LENGTH,
        FIELD_SUPPLEMENT,
    };

    /**
     * The key column has no unique constraint. add enforces one row per key and type pair by
     * querying before it inserts.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ("
            + FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,  "
            + FIELD_KEY + " TEXT, "
            + FIELD_TYPE + " TEXT, "
            + FIELD_STATUS + " TEXT, "
            + FIELD_UID + " TEXT, "
            + FIELD_CLAZZ + " TEXT, "
            + FIELD_DESCRIPTION + " TEXT, "
            + FIELD_IMAGE + " TEXT, "
            + FIELD_THUMBNAIL + " TEXT, "
            + FIELD_JSON + " TEXT, "
            + FIELD_EX_JSON + " TEXT, "
            + FIELD_HTTPHEAD + " TEXT, "
            + FIELD_LENGTH + " INTEGER,"
            + FIELD_SUPPLEMENT + " TEXT);";

    /**
     * db and cursor are shared between one method call and destoryed. synchronized stops two calls
     * from overwriting each other's handles.
     */
    private SQLiteDatabase db;

    private Cursor cursor;

    public DBQueueManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Inserts only when no row already has this key with this model's type, so the same key may
     * hold one row per type. For example, key k can hold both an UPLOAD_STEP_1 row and an
     * UPLOAD_STEP_2 row.
     */
    public final synchronized void add(String key, QueueModel model) {

        try {
            this.db = this.getWritableDatabase();

            this.cursor = db.query(
                    TABLE_NAME,
                    new String[] { FIELD_ID, FIELD_KEY, FIELD_TYPE },
                    FIELD_KEY + "=? AND " + FIELD_TYPE + "=?",
                    new String[] { key, model.getType().name() }, null, null,
                    FIELD_ID);

            // The early return still runs finally, which closes the database and the cursor.
            if (cursor.getCount() > 0) {
                return;
            }

            // The model supplies the other columns, and the key is added here.
            ContentValues cv = model.toContentValues();
            cv.put(FIELD_KEY, key);
            // insert returns the new row id, or -1 on failure. Failure is only logged, never
            // thrown.
            long code = this.db.insert(TABLE_NAME, null, cv);

            if (code == -1) {
                if (Logger.isLoggingEnabled())
                    Log.i("DBQueueManager", "Error insert!");
            } else {
                if (Logger.isLoggingEnabled())
                    Log.i("DBQueueManager", "Insert row id - " + code
                            + " -");
                if (Logger.isLoggingEnabled())
                    Log.i("DBQueueManager",
                            cv.getAsString(FIELD_TYPE) + " - "
                                    + cv.getAsString(FIELD_JSON));
            }

        } finally {
            destoryed();
        }
    }

    /**
     * Removes every row with this key, whatever its type.
     */
    public final synchronized void delete(String key) {

        try {
            this.db = this.getWritableDatabase();

            int num = this.db.delete(TABLE_NAME, FIELD_KEY + "=?", new String[] { key });

            if (Logger.isLoggingEnabled())
                Log.d(getClass().getSimpleName(), "It " + num
                        + " row data be deleted.");
        } finally {
            destoryed();
        }

    }

    /**
     * Removes the rows with this key whose type differs from the given one, keeping that type's
     * row. For example, with k holding STEP_1 and STEP_2 rows, delete(k, UPLOAD_STEP_2) removes
     * only the STEP_1 row.
     */
    public final synchronized void delete(String key, TYPE type) {

        try {
            this.db = this.getWritableDatabase();

            int num = this.db.delete(TABLE_NAME,
                    FIELD_KEY + "=? AND " + FIELD_TYPE + "<>?", new String[] {
                            key, type.name() });

            if (Logger.isLoggingEnabled())
                Log.d(getClass().getSimpleName(), "It " + num
                        + " row data be deleted by type2.");

        } finally {
            destoryed();
        }
    }

    /**
     * Overwrites every row with this key, of any type, with the model's values. When no row
     * matches, nothing is inserted and the count is 0.
     */
    public synchronized void replace(String key, QueueModel model) {

        try {
            this.db = this.getWritableDatabase();

            int num = this.db.update(TABLE_NAME, model.toContentValues(),
                    FIELD_KEY + "=?", new String[] { key });

            if (Logger.isLoggingEnabled())
                Log.d(getClass().getSimpleName(), "It " + num
                        + " row data be updated.");

        } finally {
            destoryed();
        }
    }

    /**
     * True when any row of any type has this key.
     */
    public synchronized boolean contains(String key) {
        try {
            this.db = this.getReadableDatabase();

            this.cursor = db.query(TABLE_NAME, new String[] { FIELD_ID, FIELD_KEY },
                    FIELD_KEY + "=?", new String[] { key }, null,
                    null, FIELD_ID);

            return cursor.getCount() > 0;
        } finally {
            destoryed();
        }
    }
    
    /**
     * Reads every row newest first and keeps the keys whose uid matches. A key stored under two
     * types therefore appears twice, and with no match the result is an empty array.
     */
    public synchronized String[] getKeys(String uid) {
        if (null == uid) {
            throw new IllegalArgumentException("Argument uid is null.");
        }
        
        try {
            this.db = this.getReadableDatabase();
            
            this.cursor = db.query(TABLE_NAME, 
                    new String[] { FIELD_ID, FIELD_KEY, FIELD_UID }, 
                    null, 
                    null, 
                    null, 
                    null, 
                    FIELD_ID + " DESC");
            
            Vector<String> v = new Vector<String>();
            while (cursor.moveToNext()) {
                String _uid = cursor.getString(cursor.getColumnIndex(FIELD_UID)); 
                String key = cursor.getString(cursor.getColumnIndex(FIELD_KEY));
                if (uid.equals(_uid)) {
                    v.add(key);
                }
            }
            
            String[] keys = new String[v.size()];
            v.copyInto(keys);
            
            v.clear();
            
            return keys;
        } finally {
            destoryed();
        }
    }

    /**
     * A null uid returns rows for all users. Rows come newest first, and a later put for the same
     * key replaces an earlier one. For a key holding both STEP_1 and STEP_2 rows, the result is
     * the STEP_1 model in either insertion order. If STEP_2 is newer, it is put first and the
     * older STEP_1 row then overwrites it. If STEP_1 is newer, the STEP_2 row is skipped by its
     * containsKey check.
     */
    public synchronized Map<String, QueueModel> get(String uid) {

        try {
            this.db = this.getReadableDatabase();

            this.cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, FIELD_ID + " DESC");

            Map<String, QueueModel> map = new HashMap<String, QueueModel>();

            while (cursor.moveToNext()) {

                int id = cursor.getInt(cursor.getColumnIndex(FIELD_ID));
                String key = cursor.getString(cursor.getColumnIndex(FIELD_KEY));
              
                TYPE type = null;
                // TYPE.valueOf throws for a null or unknown name. The exception is swallowed and
                // the row is skipped.
                try {
                    String typeValue = cursor.getString(cursor.getColumnIndex(FIELD_TYPE));
                    type = TYPE.valueOf(typeValue);
                } catch (Exception e) { }

                if (type == null) {
                    continue;
                }

                String _uid = cursor.getString(cursor.getColumnIndex(FIELD_UID));
                if (uid != null) {
                    if (!uid.equals(_uid)) {
                        continue;
                    }
                }

                String clazz = cursor.getString(cursor.getColumnIndex(FIELD_CLAZZ));
                String description = cursor.getString(cursor.getColumnIndex(FIELD_DESCRIPTION));
                String image = cursor.getString(cursor.getColumnIndex(FIELD_IMAGE));
                String thumb = cursor.getString(cursor.getColumnIndex(FIELD_THUMBNAIL));
                String json = cursor.getString(cursor.getColumnIndex(FIELD_JSON));
                String exJson = cursor.getString(cursor.getColumnIndex(FIELD_EX_JSON));
                String header = cursor.getString(cursor.getColumnIndex(FIELD_HTTPHEAD));
                int length = cursor.getInt(cursor.getColumnIndex(FIELD_LENGTH));
                String supplement = cursor.getString(cursor.getColumnIndex(FIELD_SUPPLEMENT));

                if (Logger.isLoggingEnabled())
                    Log.i("DB DATA", 
                            new StringBuilder()
                            .append("[ID][").append(id).append("]")
                            .append("[KEY][").append(key).append("]")
                            .append("[TYPE][").append(type.name()).append("]")
                            .append("[UID][").append(uid).append("]")
                            .append("[CLAZZ][").append(clazz).append("]")
                            .append("[image][").append(image).append("]")
                            .append("[JSON][").append(json).append("]")
                            .append("[EX_JSON][").append(exJson).append("]")
                            .toString());

                // A TYPE without a case here adds nothing to the map.
                switch (type) {

                case UPLOAD_CHAT_MESSAGE:
                case UPLOAD_BG:
                case UPLOAD_COMMENT_VOICE:
                case AVATOR: {
                    UploadQueueModel.Builder builder = new UploadQueueModel.Builder(
                            _uid, 
                            image, 
                            json,
                            QueueModel.valueOfHttpHead(header));
                    // clazz and thumb are applied only when non-empty; otherwise the builder's own
                    // values stay.
                    if (clazz != null && clazz.length() > 0)
                        builder.setClass(clazz);
                    if (thumb != null && thumb.length() > 0)
                        builder.setThumbImgUrl(thumb);
                    map.put(key, builder
                            .setDescription(description)
                            .setLength(length)
                            .build());
                    break;
                }

                // For step rows the thumb column holds the media URL and clazz holds the
                // MEDIA_TYPE name. If clazz is null or unknown, valueOf throws, the exception
                // leaves get, and finally still closes the database.
                case UPLOAD_STEP_1: {
                    UploadStepOneModel.Builder builder = new UploadStepOneModel.Builder(
                            _uid,
                            QueueModel.valueOfHttpHead(header),
                            json); 
                            
                    if (thumb != null && thumb.length() > 0) {
                        builder.setMediaUrl(thumb);
                    }
                    
                    if (supplement != null && supplement.length() > 0) {
                        builder.setSupplement(supplement);
                    }
                    
                    map.put(key, builder
                            .setDescription(description)
                            .setImgUrl(image)
                            .setLength(length)
                            .setMediaType(UploadStepOneModel.MEDIA_TYPE.valueOf(clazz))
                            .build());
                    break;
                }
                // Here the ex_json column holds the data bytes, encoded with getBytes in the
                // default charset. A null ex_json throws at getBytes.
                case UPLOAD_STEP_2: {
                    if (!map.containsKey(key)) {
                        UploadStepTwoModel.Builder builder =
                                new UploadStepTwoModel.Builder(
                                        _uid,
                                        QueueModel.valueOfHttpHead(header),
                                        json);

                        if (thumb != null && thumb.length() > 0) {
                            builder.setMediaUrl(thumb);
                        }

                        if (supplement != null && supplement.length() > 0) {
                            builder.setSupplement(supplement);
                        }

                        map.put(key, builder
                                .setDescription(description)
                                .setImgUrl(image)
                                .setData(exJson.getBytes())
                                .setMediaType(UploadStepOneModel.MEDIA_TYPE.valueOf(clazz))
                                .build());
                    }

                    break;
                }

                // For this type the thumb column holds the audio URL.
                case UPLOAD3: {
                    UploadQueueModel3.Builder builder = new UploadQueueModel3.Builder(
                            _uid,
                            image, 
                            json, 
                            exJson,
                            QueueModel.valueOfHttpHead(header));

                    if (clazz != null && clazz.length() > 0) {
                        builder.setClass(clazz);
                    }

                    if (thumb != null && thumb.length() > 0) {
                        builder.setAudioUrl(thumb);
                    }

                    map.put(key, 
                            builder
                            .setDescription(description)
                            .setLength(length)
                            .build());
                    break;
                }
                }
            }

            return map;
        } finally {
            destoryed();
        }
    }

    /**
     * Counts this uid's rows of every type, so the result equals the length of getKeys for the
     * same uid.
     */
    public synchronized int getCount(String uid) {

        if (null == uid) {
            throw new IllegalArgumentException("Argument uid is null.");
        }

        try {
            this.db = this.getReadableDatabase();

            this.cursor = db.query(TABLE_NAME,
                    new String[] { FIELD_ID, FIELD_TYPE, FIELD_KEY,
                            FIELD_UID }, null, null, null, null, FIELD_ID);

            int num = 0;
            String _uid;
            while (this.cursor.moveToNext()) {
                _uid = this.cursor.getString(this.cursor
                        .getColumnIndex(FIELD_UID));
                if (uid.equals(_uid))
                    num++;
            }

            return num;

        } finally {
            destoryed();
        }
    }

    /**
     * Each handle is closed and nulled only when set, so a second call does nothing.
     */
    protected final synchronized void destoryed() {
        if (null != this.db) {
            this.db.close();
            this.db = null;
        }

        if (null != this.cursor) {
            this.cursor.close();
            this.cursor = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    /**
     * Each case jumps straight to version 3 without falling through. For example, version 1 gains
     * ex_json and supplement, and version 2 gains only supplement. Any other old version runs
     * CREATE_TABLE.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion > newVersion) {
            onCreate(db);
        } else {
            switch (oldVersion) {
            case 1:
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + FIELD_EX_JSON + " TEXT");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + FIELD_SUPPLEMENT + " TEXT");
                break;
            case 2:
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + FIELD_SUPPLEMENT + " TEXT");
                break;
            default:
                onCreate(db);
                break;
            }
        }
    }

}
