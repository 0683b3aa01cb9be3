/*
 * A plain list of effect kinds with no fields; renaming a constant changes the preference keys
 * built from its name().
 */
package com.zalrano.file.effect;

/**
 * Effect kinds; name() prefixes the preference keys of each kind. The stores use FILTER_PICTURE and WATERMARK,
 * the folders the *_LOCAL (assets) and *_MARKET (downloads) kinds.
 */
public enum EEffectType {
	FILTER_PICTURE,
	WATERMARK,
	FILTER_PICTURE_LOCAL,
	FILTER_PICTURE_MARKET,
	FILTER_VIDEO_LOCAL,
	FILTER_VIDEO_MARKET,
	WATERMARK_LOCAL,
	WATERMARK_MARKET
}
