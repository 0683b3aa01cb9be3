/*
 * Wraps the Context's AssetManager to list folders and open asset files. Both calls catch
 * IOException, log it and return null, so callers must check for null instead of catching.
 */
package com.zalrano.file;

import android.content.Context;
import android.content.res.AssetManager;

import com.zalrano.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashSet;

/**
 * Read-only access to the app's assets; failures give null.
 */
public class AssetsFileManager {

	private static final String TAG = AssetsFileManager.class.getSimpleName();

	private AssetManager mAssets;

	public AssetsFileManager(Context context) {
		mAssets = context.getAssets();
	}

	public String[] list(String path) {
		try {
			// a folder's own entries: a host may list nested files ("1/a.json"), so only the part before "/" counts
			LinkedHashSet<String> names = new LinkedHashSet<String>();
			for (String name : mAssets.list(path)) {
				// For example, "1/a.json" and "1/b.json" both give "1"; the LinkedHashSet drops
				// the repeat and keeps the order in which names were first seen.
				names.add(name.split("/")[0]);
			}
			return names.toArray(new String[0]);
		} catch (IOException e) {
			Logger.error(TAG, "list failed -> " + path);
			return null;
		}
	}

	public InputStream open(String assetName) {
		try {
			return mAssets.open(assetName);
		} catch (IOException e) {
			// Logged at info level, not error, so a missing asset counts as an ordinary outcome.
			Logger.info(TAG, "no asset -> " + assetName);
			return null;
		}
	}
}
