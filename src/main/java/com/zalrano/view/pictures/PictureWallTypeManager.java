/*
 * Builds the Android Bundles that describe which picture wall to show and how to query it. Each
 * builder stores a PictureWallType under KEY_COMMON_CMD, a KEY_COMMON_IS_SHOW_PIC_INFO flag,
 * usually a title, and the parameters its query needs, all under the public KEY_ constants.
 * getBundleForEmpty is the exception and sets no keys. Titles come from the arguments or from
 * localized string resources reached through Program. Label, effect and tag titles have every '#'
 * stripped, and then a single leading '#' is added where the wall type calls for one.
 */
package com.zalrano.view.pictures;

import android.os.Bundle;
import android.text.TextUtils;

import com.zalrano.activity.R;
import com.zalrano.util.Program;

import org.json.JSONArray;
import org.json.JSONObject;

public class PictureWallTypeManager{
	
	/**
	 * The kinds of picture wall a bundle can describe. Every builder except getBundleForEmpty
	 * stores one of these as a Serializable under KEY_COMMON_CMD.
	 */
	public enum PictureWallType {
		V2_USER_CALENDAR_LIST,
		V2_SEARCH_PIC_BY_LABLE,
		V2_SEARCH_PIC_BY_LABLE_AND_TITLE,
		V2_SEARCH_PIC_BY_EFFECT,
		V2_USER_PRAISED_PIC_LIST,
		V2_USER_FAVORITES_PIC_LIST,
		V2_PLACE_HOT,
		V2_PLACE_NEARBY,
		V2_COLUMN,
		V2_LATEST,
		V2_FOCUS,
		V2_TOPIC,
		V2_EMPTY,
		V2_STARNEWS,
		V2_SEARCH_BY_TYPE_SUBTYPE,
	}
	
	
    private static final String TAG = "PictureWallTypeManager";
	/**
	 * Key names shared by the builders. Whatever reads these bundles must use the same strings, so
	 * changing a value breaks that pairing.
	 */
	public static final String KEY_COMMON_TYPE = "common_type";
	public static final String KEY_COMMON_SUBTYPE = "common_subtype";
    public static final String KEY_COMMON_TITLE = "title";
	public static final String KEY_COMMON_IS_SHOW_PIC_INFO = "isShowPicInfo";
	public static final String KEY_COMMON_CMD = "cmd";
	public static final String KEY_COMMON_USER_ID = "userId";
	
	public static final String KEY_COLUMN_TYPE = "columnType";
	public static final String KEY_COLUMN_NAME = "columnName";

	public static final String KEY_CALENDAR_DATE = "date";
	public static final String KEY_LABEL_NAME = "labelName";
	public static final String KEY_EFFECT_NAME = "effectName";
	public static final String KEY_EFFECT_TYPE = "effectType";
	public static final String KEY_TOPIC_JSON_TO_STRING = "topicJsonToString";
	public static final String KEY_TOPIC_ADV_ID = "topicAdvId";
	
	/**
	 * Keys used only by getBundleForSearchByTypeSubType for its picture type and subtype.
	 */
	public static final String KEY_SEARCH_PIC_BY_TYPE_SUBTYPE_TYPE = "picType";
	public static final String KEY_SEARCH_PIC_BY_TYPE_SUBTYPE_SUBTYPE = "picSubType";
	
	
	/**
	 * addtionalParam is stored as the picture type, and it also decides whether the title gets a
	 * '#' prefix. The title is built from tagBrand.
	 */
	public static Bundle getBundleForSearchByTypeSubType(String tagBrand,String addtionalParam, String subtype) {
		Bundle b = new Bundle();
		
		b.putBoolean(KEY_COMMON_IS_SHOW_PIC_INFO, false);
		
		b.putString(KEY_SEARCH_PIC_BY_TYPE_SUBTYPE_TYPE, addtionalParam);
		b.putString(KEY_SEARCH_PIC_BY_TYPE_SUBTYPE_SUBTYPE,subtype);
		b.putSerializable(KEY_COMMON_CMD, PictureWallType.V2_SEARCH_BY_TYPE_SUBTYPE);
        // A null or empty tagBrand is stored as the title unchanged. Otherwise every '#' is
        // removed first, e.g. "#red#car" becomes "redcar", or "#redcar" when addtionalParam is
        // "tag".
        String tagBrandValue = tagBrand;
        if(!TextUtils.isEmpty(tagBrand)){
        	tagBrandValue = tagBrand.replaceAll("#", "");
        	// tag searches show the title with a leading '#'
        	if("tag".equals(addtionalParam))
        		tagBrandValue = "#"+tagBrandValue;
        }
        b.putString(KEY_COMMON_TITLE, tagBrandValue);
		return b;
	}
	
	
	/**
	 * The column name is stored twice, under its own key and as the title.
	 */
	public static Bundle getBundleForColumn(String columnName,String columnType){
		Bundle b = new Bundle();
		b.putBoolean(KEY_COMMON_IS_SHOW_PIC_INFO, false);
		b.putString(KEY_COLUMN_NAME, columnName);
		b.putString(KEY_COLUMN_TYPE, columnType);
		b.putSerializable(KEY_COMMON_CMD, PictureWallType.V2_COLUMN);
        String title = columnName;
        b.putString(KEY_COMMON_TITLE, title);
		return b;
	}
	
	/**
	 * Latest, star news, focus and place-hot walls are the only ones built with picture info
	 * shown. The first three take their title from string resources.
	 */
	public static Bundle getBundleForLatest(){
		Bundle b = new Bundle();
        String title = Program.GetAppContext().getResources().getString(R.string.TKN_bottom_button_focus_newp);
        b.putBoolean(KEY_COMMON_IS_SHOW_PIC_INFO, true);
        b.putSerializable(KEY_COMMON_CMD, PictureWallType.V2_LATEST);
		b.putString(KEY_COMMON_TITLE, title);
		return b;
	}
	
	public static Bundle getBundleForStarnews(){
		Bundle b = new Bundle();
        String title = Program.GetAppContext().getResources().getString(R.string.TKN_bottom_button_focus_vip);
        b.putBoolean(KEY_COMMON_IS_SHOW_PIC_INFO, true);
        b.putSerializable(KEY_COMMON_CMD, PictureWallType.V2_STARNEWS);
		b.putString(KEY_COMMON_TITLE, title);
		return b;
	}
	
	public static Bundle getBundleForFocus(){
		Bundle b = new Bundle();
        String title = Program.GetAppContext().getResources().getString(R.string.TKN_bottom_button_focus);
        b.putBoolean(KEY_COMMON_IS_SHOW_PIC_INFO, true);
        b.putSerializable(KEY_COMMON_CMD, PictureWallType.V2_FOCUS);
		b.putString(KEY_COMMON_TITLE, title);
		return b;
	}
	
	/**
	 * Stores an empty string, so the title key is present but blank, unlike getBundleForPlaceHot,
	 * which sets no title key.
	 */
	public static Bundle getBundleForNearby(){
		Bundle b = new Bundle();
        String title = "";
        b.putBoolean(KEY_COMMON_IS_SHOW_PIC_INFO, false);
        b.putSerializable(KEY_COMMON_CMD, PictureWallType.V2_PLACE_NEARBY);
		b.putString(KEY_COMMON_TITLE, title);
		return b;
	}
	
	public static Bundle getBundleForCalendarList(String userId,String date){
		Bundle b = new Bundle();
		b.putBoolean(KEY_COMMON_IS_SHOW_PIC_INFO, false);
		b.putString(KEY_COMMON_USER_ID, userId);
        b.putString(KEY_CALENDAR_DATE, date);
        b.putSerializable(KEY_COMMON_CMD, PictureWallType.V2_USER_CALENDAR_LIST);
        // Fetches its string through Program.getInstance() instead of the app context's resources
        // used by the other builders.
        String title = Program.getInstance().getString(R.string.value_pic_wall_title_calendar);
        b.putString(KEY_COMMON_TITLE, title);
		return b;
	}
	
	/**
	 * With a null label, the label key holds null and no title key is written. Otherwise the title
	 * is '#' plus the label with all '#' removed, e.g. "##sun#set" becomes "#sunset".
	 */
	public static Bundle getBundleForSearchByLabel(String label){
		Bundle b = new Bundle();
		b.putBoolean(KEY_COMMON_IS_SHOW_PIC_INFO, false);
		b.putString(KEY_LABEL_NAME, label);
		b.putSerializable(KEY_COMMON_CMD, PictureWallType.V2_SEARCH_PIC_BY_LABLE);
        String title = label;
        if(title!=null){
        	title = "#"+title.replaceAll("#", "");
        	b.putString(KEY_COMMON_TITLE, title);
        }
		return b;
	}
	
	/**
	 * Uses the same title rule as getBundleForSearchByLabel. Only the command value differs.
	 */
	public static Bundle getBundleForSearchByLabelAndTitle(String label){
		Bundle b = new Bundle();
		b.putBoolean(KEY_COMMON_IS_SHOW_PIC_INFO, false);
		b.putString(KEY_LABEL_NAME, label);
		b.putSerializable(KEY_COMMON_CMD, PictureWallType.V2_SEARCH_PIC_BY_LABLE_AND_TITLE);
        String title = label;
        if(title!=null){
        	title = "#"+title.replaceAll("#", "");
        	b.putString(KEY_COMMON_TITLE, title);
        }
		return b;
	}
	
	/**
	 * The title is derived from the effect name alone. The effect type is only stored for the
	 * query.
	 */
	public static Bundle getBundleForSearchByEffect(String effect,String type){
		Bundle b = new Bundle();
		b.putBoolean(KEY_COMMON_IS_SHOW_PIC_INFO, false);
		b.putString(KEY_EFFECT_NAME, effect);
		b.putString(KEY_EFFECT_TYPE, type);
		b.putSerializable(KEY_COMMON_CMD, PictureWallType.V2_SEARCH_PIC_BY_EFFECT);
        String title = effect;
        if(title!=null){
        	title = "#"+title.replaceAll("#", "");
        	b.putString(KEY_COMMON_TITLE, title);
        }
		return b;
	}
	
	/**
	 * The praised and favorites lists both carry the user id under the common key, and each takes
	 * a fixed localized title.
	 */
	public static Bundle getBundleForPraisePicList(String userId){
		Bundle b = new Bundle();
		b.putBoolean(KEY_COMMON_IS_SHOW_PIC_INFO, false);
        String title = Program.GetAppContext().getResources().getString(R.string.TKN_text_liked_list_title);
		b.putString(KEY_COMMON_USER_ID, userId);
		b.putSerializable(KEY_COMMON_CMD, PictureWallType.V2_USER_PRAISED_PIC_LIST);
		b.putString(KEY_COMMON_TITLE, title);
		return b;
	}
	
	/**
	 * Sets no title key at all.
	 */
	public static Bundle getBundleForPlaceHot(){
		Bundle b = new Bundle();
        b.putBoolean(KEY_COMMON_IS_SHOW_PIC_INFO, true);
		b.putSerializable(KEY_COMMON_CMD, PictureWallType.V2_PLACE_HOT);
		return b;
	}
	
	public static Bundle getBundleForFavoritePicList(String userId){
		Bundle b = new Bundle();
		b.putBoolean(KEY_COMMON_IS_SHOW_PIC_INFO, false);
        String title = Program.GetAppContext().getResources().getString(R.string.TKN_text_favorites_list_title);
		b.putString(KEY_COMMON_USER_ID, userId);
		b.putSerializable(KEY_COMMON_CMD, PictureWallType.V2_USER_FAVORITES_PIC_LIST);
		b.putString(KEY_COMMON_TITLE, title);
		return b;
	}
	
	/**
	 * Returns null instead of a partly filled bundle if anything in the try block throws, so
	 * callers must handle null.
	 */
	public static Bundle getBundleForTopic(JSONObject jsonObj, String advId, String userId){
		Bundle b = null;
		try {
			// The single topic object is wrapped in a one-element JSON array and stored as its
			// string form, e.g. {"a":1} becomes [{"a":1}].
			JSONArray array = new JSONArray();
			array.put(jsonObj);
			b = new Bundle();
			b.putBoolean(KEY_COMMON_IS_SHOW_PIC_INFO, false);
	        String title = Program.GetAppContext().getResources().getString(R.string.value_left_campain_title);
			b.putString(KEY_COMMON_USER_ID, userId);
			b.putSerializable(KEY_COMMON_CMD, PictureWallType.V2_TOPIC);
			b.putString(KEY_COMMON_TITLE, title);
			b.putString(KEY_TOPIC_JSON_TO_STRING, array.toString());
			b.putString(KEY_TOPIC_ADV_ID, advId);
		} catch (Exception e) {
			b = null;
		}
		return b;
	}
	
	/**
	 * Holds no keys, not even KEY_COMMON_CMD, so a reader's getSerializable on that key gets null.
	 */
	public static Bundle getBundleForEmpty(){
		return new Bundle();
	}
	
}
