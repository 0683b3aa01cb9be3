/*
 * Binds the WATERMARK_MARKET folder set to a WaterMarkZFileManager, so the base factory handles
 * downloaded watermarks through it.
 */
package com.zalrano.effect.factory.imp.json;

import android.content.Context;

import com.zalrano.file.effect.AZFileManager;
import com.zalrano.file.effect.EEffectType;
import com.zalrano.file.effect.EffectDirManager;
import com.zalrano.file.effect.FileManager;
import com.zalrano.file.effect.WaterMarkZFileManager;

/**
 * The downloaded watermarks.
 */
public class MarketWaterMarkJSONObjectFacotry extends AEffectJSONObjectFactory {

	public MarketWaterMarkJSONObjectFacotry(Context context) {
		super(context, EEffectType.WATERMARK_MARKET);
	}

	@Override
	protected AZFileManager createFileManager(Context context, FileManager.IFileManager fileManager,
			EffectDirManager.AEffectDirManager dirManager) {
		// The file manager passed in is the one the base chose from the dir manager's scheme.
		return new WaterMarkZFileManager(context, fileManager, dirManager);
	}
}
