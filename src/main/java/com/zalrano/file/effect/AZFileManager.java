/*
 * Resolves effect folders through an injected dir manager and reads or writes them through an
 * injected file manager, returning each effect's description as a JSON object. getJson lists one
 * effect folder, loads its first ".json" file, and falls back to an asset template when that file
 * is missing or empty. It then passes the result through onRewritingJson, which subclasses extend
 * to add folder and path data. The shared "effect.properties" array is read and written through
 * getProperty and setProperty. Subclasses decide which JSON key holds the effect id through
 * getIdFromJson and setId.
 */
package com.zalrano.file.effect;

import android.content.Context;
import android.text.TextUtils;

import com.zalrano.effect.factory.EffectKey;
import com.zalrano.file.AssetsFileManager;
import com.zalrano.file.EasyFileManager;
import com.zalrano.file.FileUitls;
import com.zalrano.utils.JsonUtils;
import com.zalrano.utils.Logger;

import java.io.File;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AZFileManager {

    public static final String KEY_PROPETY_ID = "id";
    public static final String KEY_PROPETY_NAME = "name";
    static final String KEY_JSON_RESULT_PROPERTIES = "properties";
    static final String JSON_FILE_TAIL = ".json";

    /**
     * Uses the runtime class name, so log lines from a subclass carry that subclass's name rather
     * than this base class's name.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * Always reads from the app's assets, whatever mFileManager is backed by; getEmptyJson loads
     * its template through it even for storage-backed effects.
     */
    protected AssetsFileManager mAssetsFileManager;
    protected FileManager.IFileManager mFileManager;
    protected EffectDirManager.AEffectDirManager mDirManager;

    /**
     * Both managers are required; ctx is not checked here and goes straight into the
     * AssetsFileManager.
     */
    public AZFileManager(Context ctx, FileManager.IFileManager iFm, EffectDirManager.AEffectDirManager aDm) {
        if (iFm == null) {
            throw new IllegalArgumentException("You must pass a valid IFileManager");
        }

        if (aDm == null) {
            throw new IllegalArgumentException("You must pass a valid AFilterDirManager");
        }


        mAssetsFileManager = new AssetsFileManager(ctx);
        mFileManager = iFm;
        mDirManager = aDm;
    }

    public String[] list() {
        // Returns the effect folder names; for a storage manager this is null when the effects
        // directory does not exist yet.
        return mFileManager.list(mDirManager.getEffectsDir());
    }

    public boolean delete(String id) {
        Logger.verbose(TAG, "delete -> " + id);

        // A null or empty id returns false without touching files; asset-backed managers always
        // return false from delete.
        return !TextUtils.isEmpty(id) ? mFileManager.delete(mDirManager.getEffectPath(id)) : false;
    }

    /**
     * Result is null when the folder listing is null, and otherwise a JSON object that has passed
     * through onRewritingJson whenever it is non-empty.
     */
    public JSONObject getJson(String id) {
        JSONObject r = null;

        String path = mDirManager.getEffectPath(id);
        Logger.info(TAG, "getJson -> " + path);

        if (!TextUtils.isEmpty(path)) {
            String[] fs = mFileManager.list(path);

            // A missing folder yields null rather than the empty template, so callers must handle
            // null.
            if (fs == null) {
                Logger.error(TAG, "\t no files in the path  !!!");
            } else {
                Logger.debug(TAG, "\t files -> " + FileUitls.printFiles(fs));

                // Only the first ".json" name in listing order is read, so a folder with several
                // JSON files gives no fixed choice.
                String jsonFile = getFileByTail(fs, JSON_FILE_TAIL);

                if (TextUtils.isEmpty(jsonFile)) {
                    Logger.error(TAG, "\t No json file ! Create an empty one !");
                    r = getEmptyJson(id);
                } else {
                    Logger.verbose(TAG, "\t found jsonFile -> " + jsonFile);
                    r = EasyFileManager.getJSONObject(mFileManager.open(path + File.separator + jsonFile));

                    if (JsonUtils.isEmpty(r)) {
                        Logger.error(TAG, "\t Empty JSON !!! Create an empty one !");
                        r = getEmptyJson(id);
                    }
                }

                // A JSONException is only printed, so a partly rewritten object is still returned.
                if (!JsonUtils.isEmpty(r)) {
                    try {
                        onRewritingJson(path, fs, id, r);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return r;
    }

    /**
     * The template comes from the dir manager's empty-json asset, or is an empty object if that
     * asset cannot be read; in both cases the subclass writes the id derived from versionId into
     * it.
     */
    protected JSONObject getEmptyJson(String versionId) {
        Logger.error(TAG, "getEmptyJson -> " + versionId);

        JSONObject e = EasyFileManager.getJSONObject(mAssetsFileManager.open(mDirManager.getEmpyJsonPath()));
        if (e == null) {
            e = new JSONObject();
        }

        setId(e, EffectKey.getEffectIdFromVersionId(versionId));
        Logger.error(TAG, "\t " + e);

        return e;
    }

    protected boolean saveFolderName(String favorId, JSONObject json) throws JSONException {
        Logger.verbose(TAG, "saveFolderName -> " + favorId);

        boolean r = false;
        if (!TextUtils.isEmpty(favorId)) {
            // Stores the effect's folder id so getFolderNameFromJson can read it back later; an
            // empty id leaves json unchanged and returns false.
            json.put("folder_name", favorId);
            r = true;
        }

        return r;
    }

    protected boolean setExtraInfo(String path, String[] files, String versionId, JSONObject json) throws JSONException {
        Logger.verbose(TAG, "setExtraInfo -> " + versionId);

        // The first ".extra" file in the folder is parsed as JSON and nested under "extra".
        String file = getFileByTail(files, ".extra");

        Logger.verbose(TAG, "\t found file -> " + file);

        if (!TextUtils.isEmpty(file)) {
            JSONObject extraJson = EasyFileManager.getJSONObject(mFileManager.open(path + File.separator + file));
            if (!JsonUtils.isEmpty(extraJson)) {
                Logger.verbose(TAG, "\t put extraInfo -> " + extraJson);
                json.put("extra", extraJson);
                return true;
            } else {
                Logger.warn(TAG, "\t extra info is empty !");
            }
        }

        // Also reached when the ".extra" file exists but parses to an empty object.
        Logger.info(TAG, "\t can not found .extra file , default filter ? !");
        return false;
    }

    /**
     * Adds folder_name first, then extra; subclass overrides call this before their own path
     * rewriting.
     */
    protected void onRewritingJson(String path, String[] files, String versionId, JSONObject json) throws JSONException {
        saveFolderName(versionId, json);
        setExtraInfo(path, files, versionId, json);
    }

    /**
     * Null or empty entries are skipped; returns null when no name ends with tail or fis is null.
     */
    protected String getFileByTail(String[] fis, String tail) {
        if (fis != null) {
            for (String f : fis) {
                if (!TextUtils.isEmpty(f) && f.endsWith(tail)) {
                    return f;
                }
            }
        }

        return null;
    }


    public JSONObject getProperty() {
        Logger.verbose(TAG, "getProperty");
        // Reads "effect.properties" beside the effects directory as a JSON array.
        return getProperty(EasyFileManager.getJSONArray(mFileManager.open(mDirManager.getEffectsPropertyPath())));
    }

    public JSONObject getProperty(JSONArray pa) {
        JSONObject r = new JSONObject();
        // A missing or unreadable file still gives {"properties": []}, so callers always get the
        // key.
        JSONArray pArr = (pa == null ? new JSONArray() : pa);
        try {
            r.put(KEY_JSON_RESULT_PROPERTIES, pArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return r;
    }

    public abstract String getIdFromJson(JSONObject json);

    protected abstract void setId(JSONObject json, String id);

    public boolean setProperty(JSONObject property) {
        Logger.verbose(TAG, "setProperty -> " + property);

        JSONArray pA = null;

        // When the key is absent an empty array is written, clearing the file; when it is present
        // but not an array, optJSONArray gives null and nothing is written.
        if (property.has(KEY_JSON_RESULT_PROPERTIES)) {
            pA = property.optJSONArray(KEY_JSON_RESULT_PROPERTIES);
        } else {
            pA = new JSONArray();
        }


        if (pA != null) {
            // Overwrites the whole file; asset-backed managers return a null stream here, so
            // setProperty returns false for them.
            OutputStream os = mFileManager.write(mDirManager.getEffectsPropertyPath());
            if (os != null) {
                return EasyFileManager.writeString(pA.toString(), os);
            }
        }

        return false;
    }

    public String getFolderNameFromJson(JSONObject json) {
        return JsonUtils.isEmpty(json) ? null : json.optString("folder_name");
    }

    public String getFolderNameFromProperty(JSONObject property) {
        return !JsonUtils.isEmpty(property) ? property.optString("name") : null;
    }

    /**
     * For id "abc" and json {"filterid":"42"} on a filter manager the result is
     * {"name":"abc","id":"42"}; empty json or id gives null.
     */
    public JSONObject generatePropertyFromJson(String id, JSONObject json) {
        JSONObject r = null;


        if (!JsonUtils.isEmpty(json) && !TextUtils.isEmpty(id)) {
            r = new JSONObject();

            try {
                r.put(KEY_PROPETY_NAME, id);
                r.put(KEY_PROPETY_ID, getIdFromJson(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return r;
    }
}
