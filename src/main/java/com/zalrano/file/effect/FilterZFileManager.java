/*
 * Specializes the effect JSON loading for filters by storing the id under "filterid". After the
 * base rewriting it turns the texture names and the icon name into full URIs. Each texture is
 * looked up first in the effect's own folder and then in the public texture folder in the assets.
 * Textures found in neither place are dropped. The public texture names are listed once and cached
 * in a static field shared by every instance.
 */
package com.zalrano.file.effect;

import android.content.Context;
import android.text.TextUtils;

import com.zalrano.file.AssetsFileManager;
import com.zalrano.file.FileUitls;
import com.zalrano.utils.JsonUtils;
import com.zalrano.utils.Logger;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterZFileManager extends AZFileManager {
    /**
     * Filled on first use by whichever dir manager calls getPublicTextures first, then reused by
     * every instance and every dir manager afterwards.
     */
    private static String[] mPublicTextureNames;

    public FilterZFileManager(Context ctx, FileManager.IFileManager iFm, EffectDirManager.AEffectDirManager aDm) {
        super(ctx, iFm, aDm);
    }

    @Override
    public String getIdFromJson(JSONObject json) {
        // optString gives "" when "filterid" is absent, so a non-empty json without the key yields
        // an empty id rather than null.
        return JsonUtils.isEmpty(json) ? null : json.optString("filterid");
    }

    @Override
    protected void onRewritingJson(String path, String[] files, String favorId, JSONObject json) throws JSONException {
        // The base class adds folder_name and extra before the paths below are rewritten.
        super.onRewritingJson(path, files, favorId, json);

        boolean newResult = false;

        // The && skips the icon rewrite when texture rewriting fails, so the icon stays a bare
        // file name in that case.
        if (updateTexturePath(path, files, json) && updateIconPath(path, files, json)) {
            newResult = true;
        }

        // The outcome is only logged; getJson still returns the json as it stands.
        if (!newResult) {
            Logger.error(TAG, "\t This is a problem filter with invalid file or other errors ,return null !");
        }
    }

    /**
     * Returns false only for null arguments or a JSONException; missing textures are dropped but
     * still count as success.
     */
    private boolean updateTexturePath(String path, String[] files, JSONObject json) {
        Logger.verbose(TAG, "updateTexturePath path -> " + path);
        boolean nResult = false;

        if (files != null && json != null) {
            JSONArray jA = json.optJSONArray("textures");
            if (jA != null) {
                int len = jA.length();
                if (len > 0) {
                    String[] nF = new String[len];
                    JSONArray nA = new JSONArray();


                    String iF = null;
                    try {
                        for (int i = 0; i < len; i++) {
                            iF = jA.getString(i);

                            if (TextUtils.isEmpty(iF)) {
                                nF[i] = "";
                            } else {
                                // The effect's own folder takes priority over the public folder
                                // when both hold the same name.
                                if (FileUitls.findFile(iF, files)) {
                                    nF[i] = mDirManager.getFileScheme() + path + File.separator + iF;
                                } else if (FileUitls.findFile(iF, getPublicTextures(mAssetsFileManager, mDirManager))) {
                                    // Public textures always use the asset scheme, even for
                                    // storage-backed market filters.
                                    nF[i] = EffectDirManager.FILE_SCHEME_ASSETS + mDirManager.getPublicTextureDir() + File.separator + iF;
                                } else {
                                    Logger.error(TAG, "\t Invalid texture -> " + iF + " ,not in private floder nor public floder !");
                                    nF[i] = "";
                                }

                                // Empty and unresolved entries are left out, so
                                // ["a.png","","x.png"] with only a.png found becomes a one-element
                                // array.
                                if (!TextUtils.isEmpty(nF[i])) {
                                    nA.put(nF[i]);
                                }

                            }


                        }
                        nResult = true;
                        // Replaces the original name array with the array of resolved URIs.
                        json.put("textures", nA);
                        Logger.verbose(TAG, "\t updated textures path -> \n" + nA);

                    } catch (JSONException e) {
                        nResult = false;
                        e.printStackTrace();
                    }
                } else {
                    Logger.warn(TAG, "\t no textures ?!");
                    // A missing or empty "textures" array counts as success and leaves json
                    // unchanged.
                    nResult = true;
                }
            } else {
                Logger.warn(TAG, "\t no textures ?!");
                nResult = true;
            }
        } else {
            Logger.error(TAG, "\t invalid params, problem filter !");
        }

        return nResult;
    }

    private boolean updateIconPath(String path, String[] files, JSONObject json) {
        Logger.verbose(TAG, "updateIconPath path -> " + path);

        boolean newResult = false;

        String iconName = null;
        if (files != null && json != null) {
            iconName = json.optString("icon");
            // Only the effect's own folder is searched; there is no public fallback for icons, and
            // a missing icon returns false and leaves the name unchanged.
            if (!TextUtils.isEmpty(iconName) && FileUitls.findFile(iconName, files)) {
                try {
                    String p = mDirManager.getFileScheme() + path + File.separator + iconName;
                    json.put("icon", p);
                    Logger.verbose(TAG, "\t new icon path -> \n" + p);
                    newResult = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Logger.error(TAG, "\t invalid icon, problem filter !");
            }
        } else {
            Logger.error(TAG, "\t invalid params, problem filter !");
        }
        return newResult;
    }

    protected static String[] getPublicTextures(AssetsFileManager afm, EffectDirManager.AEffectDirManager aDm) {

        // A null listing is not cached, so the assets are listed again on the next call.
        if (mPublicTextureNames == null) {
            mPublicTextureNames = afm.list(aDm.getPublicTextureDir());
        }

        return mPublicTextureNames;
    }

    @Override
    protected void setId(JSONObject json, String id) {
        try {
            // Uses the same "filterid" key that getIdFromJson reads.
            json.put("filterid", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
