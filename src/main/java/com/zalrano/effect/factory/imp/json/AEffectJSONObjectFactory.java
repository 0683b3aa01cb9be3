/*
 * Wires one effect folder set together: the dir manager for the type gives the folder and its
 * scheme, the scheme picks an assets or storage file manager, the subclass wraps that in its own
 * AZFileManager, and a LocalEffectLoader over it does the reading, indexing and deleting.
 */
package com.zalrano.effect.factory.imp.json;

import android.content.Context;

import com.zalrano.db.share.custom.EffectSharedPref;
import com.zalrano.effect.factory.IEffectJSONObjectFactory;
import com.zalrano.file.effect.AZFileManager;
import com.zalrano.file.effect.EEffectType;
import com.zalrano.file.effect.EffectDirManager;
import com.zalrano.file.effect.FileManager;
import com.zalrano.file.effect.ILocalEffectLoader;
import com.zalrano.file.effect.LocalEffectLoader;

import org.json.JSONObject;

/**
 * Effects of one EEffectType folder set, read through a LocalEffectLoader whose cache is an EffectSharedPref of
 * the same type. Asset folder sets are read-only.
 */
public abstract class AEffectJSONObjectFactory implements IEffectJSONObjectFactory {

	private EffectDirManager.AEffectDirManager mDirManager;
	private ILocalEffectLoader mLoader;

	public AEffectJSONObjectFactory(Context context, EEffectType type) {
		mDirManager = EffectDirManager.getEffectDirManager(context, type);
		// Only a dir manager whose scheme equals FILE_SCHEME_ASSETS reads through the assets
		// manager; any other scheme uses device storage.
		FileManager.IFileManager fileManager = EffectDirManager.FILE_SCHEME_ASSETS.equals(mDirManager.getFileScheme())
				? FileManager.getAssetsFileManager(context) : FileManager.getStorageFileManager();
		mLoader = new LocalEffectLoader(createFileManager(context, fileManager, mDirManager), new EffectSharedPref(context, type));
	}

	protected abstract AZFileManager createFileManager(Context context, FileManager.IFileManager fileManager,
			EffectDirManager.AEffectDirManager dirManager);

	@Override
	public synchronized JSONObject getEffects() {
		return mLoader.getEffects();
	}

	@Override
	public synchronized JSONObject saveEffect(String effectFolderName) {
		return mLoader.saveEffect(effectFolderName);
	}

	@Override
	public synchronized boolean deleteEffect(String effectId) {
		return mLoader.deleteEffect(effectId);
	}

	@Override
	public String getEffectsDir() {
		return mDirManager.getEffectsDir();
	}
}
