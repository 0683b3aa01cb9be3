/*
 * Contract for effects stored as folders: get, save and delete one, list them all, read the
 * property file, and clear. The nested ILocalEffectDB holds the listing, the property, the version
 * and the time of the last clean.
 */
package com.zalrano.file.effect;

import org.json.JSONObject;

/**
 * Effects kept in folders, listed by a property file; keyed by folder name.
 */
public interface ILocalEffectLoader {

	JSONObject getEffect(String effectFolderName);

	boolean deleteEffect(String effectId);

	JSONObject saveEffect(String effectFolderName);

	/**
	 * @return {"effects":[effect json ...]}
	 */
	JSONObject getEffects();

	JSONObject getProperty();

	void clear();

	public static interface ILocalEffectDB {

		boolean isSynchronized(JSONObject property);

		JSONObject getEffects();

		boolean setEffects(JSONObject effects);

		boolean setProperty(JSONObject property);

		boolean setVersion();

		boolean isNeedClean();

		void setLastCleanTime();
	}
}
