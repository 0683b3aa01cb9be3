/*
 * Binds the FILTER_PICTURE_LOCAL folder set to a FilterZFileManager, so the base factory reads
 * filter effects through it.
 */
package com.zalrano.effect.factory.imp.json;

import android.content.Context;

import com.zalrano.file.effect.AZFileManager;
import com.zalrano.file.effect.EEffectType;
import com.zalrano.file.effect.EffectDirManager;
import com.zalrano.file.effect.FileManager;
import com.zalrano.file.effect.FilterZFileManager;

/**
 * The built-in picture filters (assets).
 */
public class LocalFilterJSONObjectFactory extends AEffectJSONObjectFactory {

	public LocalFilterJSONObjectFactory(Context context) {
		super(context, EEffectType.FILTER_PICTURE_LOCAL);
	}

	@Override
	protected AZFileManager createFileManager(Context context, FileManager.IFileManager fileManager,
			EffectDirManager.AEffectDirManager dirManager) {
		// The file manager passed in is the one the base chose from the dir manager's scheme.
		return new FilterZFileManager(context, fileManager, dirManager);
	}
}
