/*
 * Keeps an in-memory index of locally stored effects, keyed by folder name, and keeps it in step
 * with the file manager's property record and an optional database. The constructor reads the
 * property list first. It then fills the effect JSON from the database cache when the database
 * reports being synchronized with that property, and otherwise reads each folder on disk. Finally
 * it deletes folders that are not in the property index. Saving or deleting an effect edits the
 * property index, then nulls the cached aggregates so getProperty and getEffects rebuild them
 * before everything is written back.
 */
package com.zalrano.file.effect;

import android.text.TextUtils;

import com.zalrano.effect.factory.EffectKey;
import com.zalrano.utils.JsonUtils;
import com.zalrano.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalEffectLoader implements ILocalEffectLoader{

	private static final String TAG = LocalEffectLoader.class.getSimpleName();
	
	private AZFileManager mFileManager;
	private ILocalEffectDB mDB;
	
	/**
	 * The LinkedHashMap keeps insertion order, so the rebuilt property and effects arrays follow
	 * the order in which entries were added. mPropertyHash decides which effects are managed,
	 * while mEffectsHash only caches loaded JSON and may hold folders outside the property.
	 */
	private HashMap<String, JSONObject> mPropertyHash = new LinkedHashMap<String, JSONObject>();
	private HashMap<String, JSONObject> mEffectsHash = new HashMap<String, JSONObject>();
	
	private ArrayList<String> mTempArray = new ArrayList<String>();

	/**
	 * Lazily built aggregates: null means stale, and the matching getter rebuilds the aggregate on
	 * its next call.
	 */
	private JSONObject mProperty;
	private JSONObject mEffects;
	
	public LocalEffectLoader(AZFileManager fileManager) {
		this(fileManager, null);
	}
	
	public LocalEffectLoader(AZFileManager fileManager, ILocalEffectDB db){
		Logger.info(TAG, "LocalEffectLoader in initiating ...");
		mFileManager = fileManager;
		mDB = db;
		mProperty = mFileManager.getProperty();
		// The property index must be filled before clearUnusedCache, which deletes every folder
		// that is not a property key.
		loadProperty(mProperty);
		if(mDB != null && mDB.isSynchronized(mProperty)){
			loadFromCache(mDB.getEffects());
		}else{
			loadFromLocal();
		}
		clearUnusedCache();
	}
	
	/**
	 * Falls back to loadFromLocal when the cache or its "effects" array is empty. Items without a
	 * folder name are skipped, and the cache object itself becomes mEffects, so getEffects returns
	 * it without rebuilding.
	 */
	private void loadFromCache(JSONObject effectsCache){
		Logger.verbose(TAG,"loadFromCache");
		if(!JsonUtils.isEmpty(effectsCache)){
			final JSONArray jsonA = effectsCache.optJSONArray("effects");
			if(!JsonUtils.isEmpty(jsonA)){
				final int length = jsonA.length();
				JSONObject o = null;
				String name = null;
				for(int i=0;i<length;i++){
					o = jsonA.optJSONObject(i);
					if(!JsonUtils.isEmpty(o)){
						name = mFileManager.getFolderNameFromJson(o);
						if(!TextUtils.isEmpty(name)){
							mEffectsHash.put(name, o);
							Logger.info(TAG, "\t loaded -> " + name);
						}else{
							Logger.error(TAG, "\t strange effect item -> " + o);
						}
					}
				}
				mEffects = effectsCache;
				return;
			}
		}
		Logger.warn(TAG, "\t Cache  is null ?! Cache -> " + effectsCache);
		loadFromLocal();
	}
	
	//load all effect to manage
	private void loadFromLocal(){
		Logger.verbose(TAG,"loadFromLocal");
		// Every folder is read with forceGetLocal, so each one enters mEffectsHash whether or not
		// the property manages it; saveAll then writes the result back.
		final String[] list = mFileManager.list();
		int length;
		if(list != null && (length = list.length) > 0){
			for(int i=0;i<length;i++){
				if(getEffect(list[i],true) != null){
					Logger.info(TAG, "\t loaded -> " + list[i]);
				}
			}
		}else{
			Logger.info(TAG, "\t mFileManager.list() -> " + list + ". No Effect Items  ?!");
		}
		saveAll();
	}
	
	protected boolean loadProperty(JSONObject property){
		Logger.verbose(TAG,"loadProperty -> " + property);
		if(!JsonUtils.isEmpty(property)){
			JSONArray jsonA = property.optJSONArray("properties");
			if(!JsonUtils.isEmpty(jsonA)){
				final int length = jsonA.length();
				for(int i=0;i<length;i++){
					JSONObject json = jsonA.optJSONObject(i);
					if(!JsonUtils.isEmpty(json)){
						// A repeated folder name overwrites the earlier entry. The method returns
						// true whenever the array is non-empty, even if no element in it was
						// usable.
						String name = mFileManager.getFolderNameFromProperty(json);
						mPropertyHash.put(name, json);
					}
				}
				return true;
			}
		}
		return false;
	}
	
	
	protected void onEffectsChanged(){
		mEffects = null;
		mProperty = null;
		saveAll();
	}
	
	private void saveAll(){
		Logger.verbose(TAG, "saveAll");
		mFileManager.setProperty(getProperty());
		if(mDB != null){
			mDB.setProperty(getProperty());
			mDB.setEffects(getEffects());
			mDB.setVersion();
		}
	}
	
	/**
	 * With forceGetLocal the folder is read from disk and cached without any property check.
	 * Otherwise only managed names are returned, from the cache first and from disk on a miss.
	 */
	protected JSONObject getEffect(String effectFolderName, boolean forceGetLocal){
		Logger.verbose(TAG,"getEffect effectFolderName -> " + effectFolderName + " forceGetLocal -> " + forceGetLocal);
		if(!TextUtils.isEmpty(effectFolderName)){
			JSONObject json;
			if(forceGetLocal){
				json = mFileManager.getJson(effectFolderName);
				if(!JsonUtils.isEmpty(json)){
					mEffectsHash.put(effectFolderName, json);
					return json;
				}
			}else{
				if(mPropertyHash.containsKey(effectFolderName)){
					if(mEffectsHash.containsKey(effectFolderName)){
						return mEffectsHash.get(effectFolderName);
					}else{
						json = mFileManager.getJson(effectFolderName);
						if(!JsonUtils.isEmpty(json)){
							mEffectsHash.put(effectFolderName, json);
							return json;
						}else{
							Logger.error(TAG, "\t can not found in local ,this should not happen !!!");
						}
					}
				}else{
					Logger.info(TAG,"\t out of property manage !");
				}
			}
		}
		return null;
	}
	
	private boolean saveToProperty(String effectFolderName, JSONObject json){
		Logger.verbose(TAG,"saveToProperty -> " + effectFolderName);
		boolean saved = false;
		if(!JsonUtils.isEmpty(json)){
			if(TextUtils.isEmpty(effectFolderName)){
				Logger.warn(TAG,"\t invalid name !");
			}else{
				final JSONObject o = mFileManager.generatePropertyFromJson(effectFolderName, json);
				if(!JsonUtils.isEmpty(o)){
					// Removes every property entry matching the effect id derived from this folder
					// name, including the folder itself, so older versions of the same effect
					// leave the index. Nothing is saved here.
					deleteEffect(EffectKey.getEffectIdFromVersionId(effectFolderName),false);
					mPropertyHash.put(effectFolderName, o);
					saved = true;
				}
			}
		}
		return saved;
	}
	
	@Override
	public JSONObject getEffect(String effectFolderName) {
		return getEffect(effectFolderName,false);
	}

	private boolean deleteEffect(String effectId, boolean isSave){
		Logger.verbose(TAG,"deleteEffect -> " + effectId + " isSave -> " + isSave);
		if(!TextUtils.isEmpty(effectId)){
			// Matching names are collected first and removed afterwards, because removing from
			// mPropertyHash while iterating its keySet would throw
			// ConcurrentModificationException.
			mTempArray.clear();
			String pattern = EffectKey.getFindingEffectsPattern(effectId);
			for(String effectFolderName : mPropertyHash.keySet()){
				if(Pattern.compile(pattern).matcher(effectFolderName).matches()){
					mTempArray.add(effectFolderName);
				}
			}
			for(String s : mTempArray){
				Logger.verbose(TAG,"\t delete effect folder -> " + s);
				mPropertyHash.remove(s);
			}
			mTempArray.clear();
			if(isSave){
				onEffectsChanged();
			}
			return true;
		}else{
			Logger.error(TAG,"\t invalid effect id");
		}
		return false;
	}
	
	@Override
	public boolean deleteEffect(String effectId) {
		return deleteEffect(effectId, true);
	}

	
	@Override
	public JSONObject saveEffect(String effectFolderName) {
		Logger.verbose(TAG,"saveEffect -> " + effectFolderName);
		// The folder is read from disk before validation. The result of saveToProperty is ignored,
		// so onEffectsChanged runs even when no property could be generated.
		final JSONObject json = getEffect(effectFolderName,true);
		//checking only non-null effect can be saved, or some maybe problem
		if(TextUtils.isEmpty(effectFolderName) || JsonUtils.isEmpty(json)){
			Logger.error(TAG,"\t invalid json when saving !!! Server has passed a wrong ZIP !!! Dangerous for dead loop !!!!!!!");
			return null;
		}
		saveToProperty(effectFolderName, json);
		onEffectsChanged();
		return json;
	}

	@Override
	public JSONObject getEffects() {
		if(mEffects == null){
			mEffects = new JSONObject();
			JSONArray jsonA = new JSONArray();
			// Follows the property keys, so effects cached but not managed are left out, and
			// managed folders without cached JSON are logged and skipped.
			for(String effectFolderName : mPropertyHash.keySet()){
				JSONObject o = mEffectsHash.get(effectFolderName);
				if(!JsonUtils.isEmpty(o)){
					jsonA.put(o);
				}else{
					Logger.error(TAG,"\t can not assemble effect -> " + effectFolderName);
				}
			}
			try {
				mEffects.put("effects", jsonA);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mEffects;
	}

	@Override
	public JSONObject getProperty() {
		if(mProperty == null){
			JSONArray array = new JSONArray();
			for(String s : mPropertyHash.keySet()){
				array.put(mPropertyHash.get(s));
			}
			mProperty = mFileManager.getProperty(array);
		}
		return mProperty;
	}


	@Override
	public void clear() {
		mPropertyHash.clear();
		mEffectsHash.clear();
		mTempArray.clear();
	}

	private void clearUnusedCache(){
		Logger.verbose(TAG,"clearUnusedCache");
		// Runs when there is no database or the database reports that a clean is due; it deletes
		// each listed folder missing from the property index.
		if(mDB == null || mDB.isNeedClean()){
			final String[] list = mFileManager.list();
			if(list != null){
				int length = list.length;
				for(int i=0;i<length;i++){
					if(!mPropertyHash.containsKey(list[i])){
						mFileManager.delete(list[i]);
					}
				}
			}
			if(mDB != null){
				mDB.setLastCleanTime();
			}
		}
	}
}
