/*
 * The storage side of one effect folder set: list its effects, index a freshly unzipped folder,
 * delete an effect, and name the folder that downloads go into.
 */
package com.zalrano.effect.factory;

import org.json.JSONObject;

/**
 * Gives the JSON of the effects kept in one folder set (assets or downloads).
 */
public interface IEffectJSONObjectFactory {

	/**
	 * @return {"effects":[effect json ...]}
	 */
	JSONObject getEffects();

	/**
	 * Takes a just-unzipped folder into the set.
	 *
	 * @return its effect json, or null if the folder holds no valid effect
	 */
	JSONObject saveEffect(String effectFolderName);

	boolean deleteEffect(String effectId);

	/**
	 * @return the folder the effect folders are unzipped into
	 */
	String getEffectsDir();
}
