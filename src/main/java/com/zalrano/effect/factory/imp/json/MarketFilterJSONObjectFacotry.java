/*
 * Binds the FILTER_PICTURE_MARKET folder set to a FilterZFileManager, so the base factory handles
 * downloaded filters through it.
 */
package com.zalrano.effect.factory.imp.json;

import android.content.Context;

import com.zalrano.file.effect.AZFileManager;
import com.zalrano.file.effect.EEffectType;
import com.zalrano.file.effect.EffectDirManager;
import com.zalrano.file.effect.FileManager;
import com.zalrano.file.effect.FilterZFileManager;

/**
 * The downloaded picture filters.
 */
public class MarketFilterJSONObjectFacotry extends AEffectJSONObjectFactory {

	public MarketFilterJSONObjectFacotry(Context context) {
		super(context, EEffectType.FILTER_PICTURE_MARKET);
	}

	@Override
	protected AZFileManager createFileManager(Context context, FileManager.IFileManager fileManager,
			EffectDirManager.AEffectDirManager dirManager) {
		// The file manager passed in is the one the base chose from the dir manager's scheme.
		return new FilterZFileManager(context, fileManager, dirManager);
	}
}
