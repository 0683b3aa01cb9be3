/*
 * Builds and splits the version ids that name effect folders, and makes the regex used to find
 * every version of one effect.
 */
package com.zalrano.effect.factory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An effect's folder is named by its version id, "<effect id>_<version>", so a new version sits beside the old
 * one until the old one is deleted.
 */
public class EffectKey {

	static final String SEPERATOR = "_";
	/**
	 * The first group is greedy, so "a_b_3" splits at the last underscore into id "a_b" and
	 * version 3.
	 */
	static final Pattern VERSION_ID = Pattern.compile("(.+)" + SEPERATOR + "(\\d+)");

	public static String getEffectVersionId(String effectId, int version) {
		return effectId + SEPERATOR + version;
	}

	/**
	 * A name without a version ("100") is an effect id already.
	 */
	public static String getEffectIdFromVersionId(String versionId) {
		if (versionId == null) {
			return null;
		}
		Matcher m = VERSION_ID.matcher(versionId);
		return m.matches() ? m.group(1) : versionId;
	}

	/**
	 * @return a regex matching every folder name of this effect, whatever its version
	 */
	public static String getFindingEffectsPattern(String effectId) {
		// For id "a.b" the regex is \Qa.b\E(_\d+)?, which matches "a.b" and "a.b_7" but not
		// "axb_7".
		return Pattern.quote(effectId) + "(" + SEPERATOR + "\\d+)?";
	}
}
