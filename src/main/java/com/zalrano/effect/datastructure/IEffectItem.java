/*
 * Sets out what each downloadable market effect must provide so that a market list can index it by
 * id, assign its category, find its zip and convert it to and from JSON.
 */
package com.zalrano.effect.datastructure;

import com.zalrano.effect.datastructure.store.EffectDownloadStatus;

import org.json.JSONObject;

/**
 * Items must also be comparable, so lists of them can be sorted through this interface alone.
 */
public interface IEffectItem extends Comparable<IEffectItem> {

	public int getEffectVersion();

	public void setEffectDownloadStatus(EffectDownloadStatus status);

	public boolean isDownloadedBefore();

	public void setEffectCategory(int type);

	public String getEffectId();

	public int getEffectCategory();

	public int getSequence();

	/**
	 * Get zip file download URL
	 */
	public String getZipUrl();

	public String getEffectInfoForZip();

	public JSONObject reconvert();

	public boolean convert(JSONObject object);

}
