/*
 * Specializes the effect file manager for watermark effects, whose id is stored under "id". When
 * an effect's JSON is rewritten, the base rewrite runs first. Then each sticker's "image", "icon"
 * and "cover_img" entries are turned into scheme-prefixed absolute paths, but only when the named
 * file appears in the folder's file list.
 */
package com.zalrano.file.effect;

import android.content.Context;
import android.text.TextUtils;

import com.zalrano.file.FileUitls;
import com.zalrano.utils.JsonUtils;
import com.zalrano.utils.Logger;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterMarkZFileManager extends AZFileManager{

	
	
	public WaterMarkZFileManager(Context context,
			FileManager.IFileManager fileManager, EffectDirManager.AEffectDirManager dirManager) {
		super(context, fileManager, dirManager);
	}

	@Override
	public String getIdFromJson(JSONObject json) {
		// Null only for an empty object; optString yields an empty string when "id" is absent.
		return JsonUtils.isEmpty(json) ? null : json.optString("id");
	}
	
	@Override
	protected void setId(JSONObject json, String newId) {
		try {
			json.put("id", newId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onRewritingJson(String absolutPath, String[] files,
			String id, JSONObject json) throws JSONException {
		super.onRewritingJson(absolutPath, files, id, json);
		updateStickers(absolutPath,files,id,json);
	}
	
	private void updateStickers(String absolutPath, String[] files, String id, JSONObject json) throws JSONException{
		Logger.verbose(TAG,"updateStickers");
		// Rebuilds the array without empty items, while valid items are edited in place. A missing
		// or empty "stickers" array leaves the JSON unchanged.
		JSONArray jsonA = json.optJSONArray("stickers");
		if(!JsonUtils.isEmpty(jsonA)){
			JSONArray newStick = new JSONArray();
			final int length = jsonA.length();
			JSONObject o;
			for(int i=0;i<length;i++){
				o = jsonA.optJSONObject(i);
				if(!JsonUtils.isEmpty(o)){
					updateStickerItem(absolutPath, files, id, o);
					newStick.put(o);
				}else{
					Logger.warn(TAG,"\t invalid statick item ?!");
				}
			}
			Logger.verbose(TAG,"\t updated stickers -> " + newStick);
			json.put("stickers", newStick);
		}else{
			Logger.warn(TAG,"\t invalid stickers ?!");
		}
	}
	
	private boolean updateStickerItem(String absolutPath, String[] files, String id, JSONObject json) throws JSONException{
		Logger.verbose(TAG,"updateStickerItem");
		boolean isValid = false;
		if(files != null && json != null){
			String image = json.optString("image");
			String icon;
			String coverImg;
			if(TextUtils.isEmpty(image) || !FileUitls.findFile(image, files)){
				Logger.error(TAG,"\t invalid image, problem watermark !");
			}else{
				final String pathNew = new StringBuilder(String.valueOf(mDirManager.getFileScheme())).append(absolutPath).append(File.separator).append(image).toString();
				json.put("image", pathNew);
				Logger.verbose(TAG,"\t new image path -> \n" + pathNew);
			}
			if(json.has("icon")){
				icon = json.optString("icon");
				if(TextUtils.isEmpty(icon) || !FileUitls.findFile(icon, files)){
					Logger.error(TAG,"\t invalid icon, problem watermark !");
				}else{
					final String pathNew = new StringBuilder(String.valueOf(mDirManager.getFileScheme())).append(absolutPath).append(File.separator).append(icon).toString();
					json.put("icon", pathNew);
					Logger.verbose(TAG,"\t new icon path -> \n" + pathNew);
				}
			}
			if(json.has("cover_img")){
				coverImg = json.optString("cover_img");
				if(TextUtils.isEmpty(coverImg) || !FileUitls.findFile(coverImg, files)){
					Logger.info(TAG,"\t no coverImg ? !");
				}else{
					final String pathNew = new StringBuilder(String.valueOf(mDirManager.getFileScheme())).append(absolutPath).append(File.separator).append(coverImg).toString();
					json.put("cover_img", pathNew);
					Logger.verbose(TAG,"\t new coverImg path -> \n" + pathNew);
				}
			}
			isValid = true;
		}else{
			Logger.error(TAG,"\t invalid params, problem watermark !");
		}
		return isValid;
	}
}
