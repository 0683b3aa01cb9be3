/*
 * Caches, per effect type, a bar-effect list, the effect sequence and the market version it was
 * fetched with, plus the app version in effect when the sequence was stored. All of these live in
 * BaseDataSharedPreference storage. Every key is prefixed with the effect type's name, so each
 * type keeps separate entries. isCacheDirty compares the stored state with a new request and
 * clears everything when it reports dirty.
 */
package com.zalrano.db.share.custom;

import android.content.Context;
import android.text.TextUtils;

import com.zalrano.db.share.BaseDataSharedPreference;
import com.zalrano.effect.store.BarEffectLoader;
import com.zalrano.file.effect.EEffectType;
import com.zalrano.utils.JsonUtils;
import com.zalrano.utils.Logger;
import com.zalrano.utils.PakageUitls;

import org.json.JSONArray;

public class BarEffectLoaderDB extends BaseDataSharedPreference implements BarEffectLoader.IBarEffectsCacheDB{

	private static final String TAG = BarEffectLoaderDB.class.getSimpleName();

	static final String KEY_BAR_EFFECTS = "_bar_effect_all";
	
	static final String KEY_BAR_EFFECTS_SEQUENCE = "_bar_effect_sequence";

	static final String KEY_BAR_APP_VERSION = "_bar_app_version";
	
	static final String KEY_BAR_MARKET_VERSION = "_bar_effect_market_version";
	
	private String mKeyHeader = null;

	/**
	 * filter must be non-null, because its name becomes the prefix for every key, followed by
	 * suffixes such as _bar_effect_all.
	 */
	public BarEffectLoaderDB(Context context,EEffectType filter) {
		super(context, context.getPackageName());
		if (filter != null) {
			mKeyHeader = filter.name();
		} else {
			throw new IllegalArgumentException("Invalid EFilterType !!!");
		}
	}

	/**
	 * A null array stores an empty string, which isCacheDirty treats as an invalid cache.
	 */
	public boolean setBarEffectsCache(JSONArray json) {
		boolean setValue;
		if (json == null) {
			setValue = setValue(mKeyHeader + KEY_BAR_EFFECTS, "");
		} else {
			setValue = setValue(mKeyHeader + KEY_BAR_EFFECTS, json);
		}
		return setValue;
	}
	
	
	 /**
	  * Ties the cached sequence to the running app build, so after an app update isCacheDirty sees
	  * a version mismatch.
	  */
	 private boolean setVersion() {
		return setValue(mKeyHeader + KEY_BAR_APP_VERSION, PakageUitls.getAppVersion(mContext));
	}
	
	public String getVersion() {
		return getValueString(mKeyHeader + KEY_BAR_APP_VERSION, "");
	}

	public JSONArray getBarEffectsCache() {
		return getValueJSONArray(mKeyHeader + KEY_BAR_EFFECTS);
	}
	
	private String getBarSequenceCache(){
		return getValueString(mKeyHeader + KEY_BAR_EFFECTS_SEQUENCE, "");
	}
	
	private String getBarMarketVersion(){
		return getValueString(mKeyHeader + KEY_BAR_MARKET_VERSION, "");
	}
	
	/**
	 * If either argument is null, both the sequence and the market version are reset to "". The
	 * app version is stamped either way. The && chain stops at the first failed write and returns
	 * false.
	 */
	public boolean setBarEffectsSequence(JSONArray array,String marketVersion){
		boolean result = true;
		if (array == null || marketVersion == null) {
			if (!(setValue(mKeyHeader + KEY_BAR_EFFECTS_SEQUENCE, "")
					&& setValue(mKeyHeader + KEY_BAR_MARKET_VERSION, "")
					&& setVersion())) {
				result = false;
			}
		} else {
			if (!(setValue(mKeyHeader + KEY_BAR_EFFECTS_SEQUENCE, array)
					&& setValue(mKeyHeader + KEY_BAR_MARKET_VERSION, marketVersion)
					&& setVersion())) {
				result = false;
			}
		}
		return result;
	}
	

	/**
	 * The cache counts as valid only when the market version, the sequence and the effects are all
	 * non-empty and the stored app version matches. If it is valid and the request brings a
	 * sequence and version, equality decides the result. If the request lacks them, the cache is
	 * kept (not dirty). Any dirty result clears the cache first.
	 */
	public boolean isCacheDirty(JSONArray requestSeq,String marketVersion){
		Logger.verbose(TAG, "isCacheDirty");
		boolean isDirty = true;
		String sequenceArray = getBarSequenceCache();
		String myMarketVersion = getBarMarketVersion();
		if (!TextUtils.isEmpty(myMarketVersion) && !TextUtils.isEmpty(sequenceArray) && !JsonUtils.isEmpty(getBarEffectsCache()) && PakageUitls.getAppVersion(mContext).equals(getVersion())) {
			if (!JsonUtils.isEmpty(requestSeq) && !TextUtils.isEmpty(marketVersion)) {
				// Sequences are compared as JSON text, so the same items in a different order
				// count as a change.
				if (!sequenceArray.equals(requestSeq.toString()) || !myMarketVersion.equals(marketVersion)) {
					Logger.info(TAG,"\t not same from cache myArray.length() -> "+sequenceArray.length() + " sequenceArray.length() -> "+requestSeq.length() + " myMarketVersion vs marketVersion -> "+ myMarketVersion + ":" +marketVersion);
					isDirty = true;
				} else {
					Logger.verbose(TAG, "\t same from cache");
					isDirty = false;
				}
			} else {
				Logger.error(TAG, "\t error state ,restore from cache, marketVersion -> "+marketVersion + " sequenceArray -> "+requestSeq);
				isDirty = false;
			}
		} else {
			Logger.info(TAG, "\t my cache is invalid ");
		}
		if (isDirty) {
			Logger.verbose(TAG, "\t cache is dirty ,clear cache and return dirty " + isDirty + " ");
			clear();
		} 
		return isDirty;
	}

	/**
	 * The app-version entry is rewritten with the current version rather than emptied.
	 */
	public void clear() {
		setBarEffectsCache(null);
		setBarEffectsSequence(null, null);
	}


}
