/*
 * Builds a horizontal strip of filter option views inside a LinearLayout and answers queries about
 * the filters it lists. When the login model reports OpenGL ES 2.0 support, the options come from
 * FilterDataManager's JSON records and the strip is filled only by reset. Otherwise the options
 * come from ImageEffectOption.values() and the constructor fills the strip at once. Each option
 * view is tagged with its position in its list, so click handlers map it back through
 * getCurrentIndexID or getTagLessthan22. Most getters forward to mFilterDataManager only on the
 * OpenGL path and return -1, -2, 0, false or null otherwise, while watermarks are cached per
 * filter id.
 */
package com.zalrano.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.library.ImageEffectOption;
import com.zalrano.library.exif.Exif;
import com.zalrano.library.standard.FilterNewData;
import com.zalrano.library.standard.WaterMarks;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.FilterDataManager;
import com.zalrano.util.Logger;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class EffectOption {
	private LinearLayout mGallery;
	private HorizontalScrollView scroll;
	private LayoutInflater layoutInflater;
	private View.OnClickListener listener;
	private View.OnClickListener effect_option_delete;
	/**
	 * Read once in the constructor and never changed; it picks the path for every method that
	 * follows.
	 */
	private boolean isSupportOpengl20 = false;
	/**
	 * Filled only on the non-OpenGL path; view tags there are indexes into this array.
	 */
	private ImageEffectOption[] effect;
	/**
	 * Filter records from the manager; an option view's tag is an index into this vector.
	 */
	private Vector<JSONObject> filterArray;
	private FilterDataManager mFilterDataManager;
	private boolean lang_zh = false;
	/**
	 * Watermark cache keyed by filter id; it stays null until the first getWaterMarks call on the
	 * OpenGL path.
	 */
	private SparseArray<WaterMarks> mWaterMarksHash = null;
	private View.OnLongClickListener effect_option_long;
	public EffectOption(Activity act,int scrollid, int resid,View.OnClickListener listener,View.OnLongClickListener effect_option_long,View.OnClickListener effect_option_delete) {
		// When scrollid is not positive, scroll stays null.
		if(scrollid > 0){
			scroll = (HorizontalScrollView) act.findViewById(scrollid);
		}
		mGallery = (LinearLayout) act.findViewById(resid);
		this.listener = listener;
		this.effect_option_long = effect_option_long;
		this.effect_option_delete = effect_option_delete;
		isSupportOpengl20 = LoginModel.getInstance().isSupportOpengl20();
		layoutInflater = act.getLayoutInflater();
		if(!isSupportOpengl20){
			init(0,false,false);	
		}
	}
	/**
	 * Appends views to mGallery without removing old ones, so reset empties the strip first. It
	 * returns false only when the manager yields no filter array, and true even when no view was
	 * added.
	 */
	private boolean init(int currentID, boolean selectDeleteState,boolean includeAV){
		// The manager is built once, with the includeAV of the first call; later calls pass their
		// includeAV to initFilterData instead.
		if(mFilterDataManager ==null){
			mFilterDataManager = new FilterDataManager(includeAV);
		}
		if(isSupportOpengl20){
			
			if(filterArray!=null){
				filterArray.clear();
				filterArray=null;
			}
			
			mFilterDataManager.initFilterData(includeAV);
			
			filterArray = mFilterDataManager.getFilterArrayData(includeAV);
			if(filterArray == null){
				return false;
			}
			lang_zh = AndroidUtil.isChineseLanguage();
			int len = filterArray.size();
			// n counts every record, including skipped ones, so each view's tag stays a valid
			// index into filterArray. If record 1 has no icon, the children get tags 0, 2, 3.
			for(int n=0; n<len; n++){
				JSONObject json = filterArray.get(n);
				if(json == null || json.isNull("id")){
					continue;
				}
				int id = json.optInt("id");
				if (id <= 0) {
					continue;
				}
				Bitmap b = mFilterDataManager.getFilterIcon(includeAV, id);
				String text = mFilterDataManager.getFilterName(id, lang_zh);
				// A view is made only when the record has both an icon and a non-empty name.
				if (b != null&&!TextUtils.isEmpty(text)) {
					if(!includeAV){
						//非视频则需要从登陆用户获取水印
						getWaterMarks(includeAV, id,false);
					}
					View v = layoutInflater.inflate(R.layout.image_effect_option, null);
					ImageView imageView = (ImageView) v.findViewById(R.id.image_effect_option_id);
					TextView textView = (TextView) v.findViewById(R.id.image_effect_option_name);
					imageView.setImageBitmap(b);
					textView.setText(text);
					ImageView sel = (ImageView) v.findViewById(R.id.image_effect_option_selected);
					ImageView locked = (ImageView) v.findViewById(R.id.image_effect_option_locked);
					// A locked entry shows the task icon and never the selection mark, even when n
					// equals currentID.
					if(mFilterDataManager.isLocked(id,json)){
						sel.setVisibility(View.INVISIBLE);
						locked.setImageResource(R.drawable.filter_task_icon);
					}else{
						locked.setImageBitmap(null);
						// currentID is matched against the list position n, not against the filter
						// id.
						if (n == currentID) {
							sel.setVisibility(View.VISIBLE);
						} else {
							sel.setVisibility(View.INVISIBLE);
						}
					}
					v.setOnClickListener(listener);
					v.setOnLongClickListener(effect_option_long);
					v.setTag(n);
					View del = v.findViewById(R.id.image_effect_option_delete);
					if(selectDeleteState){//选择特效
						if(mFilterDataManager.isDelete(id)){//是可删除
							del.setVisibility(View.VISIBLE);
							// The delete button's tag is the filter id, not the position, so the
							// delete listener receives an id.
							del.setTag(id);
							del.setOnClickListener(effect_option_delete);
						}else{
							del.setVisibility(View.INVISIBLE);//不可删除
						}
					}else{//不是选择特效
						del.setVisibility(View.INVISIBLE);
					}
					mGallery.addView(v);	
		
				}
			}
		}else{
			// On the non-OpenGL path, enum entries without an icon are skipped, and tag i indexes
			// the effect array. These views get no long-click listener and no delete-button setup.
			effect = ImageEffectOption.values();
			int len = effect.length;
			for(int i=0; i<len; i++){
				if(mFilterDataManager.getFilterIcon(includeAV, effect[i].getOptionTag())==null){
					continue;
				}
				View v = layoutInflater.inflate(R.layout.image_effect_option, null);
				ImageView imageView = (ImageView) v.findViewById(R.id.image_effect_option_id);
				TextView textView = (TextView) v.findViewById(R.id.image_effect_option_name);
				imageView.setImageBitmap(mFilterDataManager.getFilterIcon(includeAV, effect[i].getOptionTag()));
				textView.setText(effect[i].getName());
				v.setTag(i);
				
				View sel = v.findViewById(R.id.image_effect_option_selected);//需要选中默认第一个
				// The first enum entry is always marked selected, whatever currentID is. If that
				// entry has no icon, no view gets the mark.
				if(i==0){
					sel.setVisibility(View.VISIBLE);
				}else{
					sel.setVisibility(View.INVISIBLE);
				}
				v.setOnClickListener(listener);
				mGallery.addView(v);
			}
		}
		return true;
	}
	/**
	 * Returns false when there is no gallery. Otherwise it replaces the click listener and
	 * inflater and rebuilds the strip. The long-click and delete listeners are kept as they are,
	 * so after clear they remain null.
	 */
	public boolean reset(Activity act,View.OnClickListener listener,int currentID,boolean selectDeleteState,boolean includeAV){
		if(mGallery == null){
			return false;
		}
		mGallery.removeAllViews();
		this.listener = listener;
		layoutInflater = act.getLayoutInflater();
		init(currentID,selectDeleteState,includeAV);
		return true;
	}
	/**
	 * index is the view tag i from the non-OpenGL path; it has meaning only where effect was
	 * filled.
	 */
	public int getTagLessthan22(int index){
		if(isSupportOpengl20){
			return -1;
		}
		return effect[index].getOptionTag();
	}
	public int getCurrentIDLessthan22(int index){
		if(isSupportOpengl20){
			return -1;
		}
		return effect[index].getOptionIndex();
	}
	/**
	 * Drops the views, the cache and the listeners, but keeps mFilterDataManager and the OpenGL
	 * mode.
	 */
	public void clear(){
		if(mWaterMarksHash!=null){
			mWaterMarksHash.clear();
		}
		if(filterArray!=null){
			filterArray.clear();
		}
		if(mGallery!=null){
			mGallery.removeAllViews();
		}
		layoutInflater = null;
		listener = null;
		effect_option_long = null;
		effect_option_delete = null;
	}
	public int getPhotoFrameModel(boolean includeAV, int currentID){
		if(isSupportOpengl20&&mFilterDataManager!=null){
			return mFilterDataManager.getPhotoFrameModel(includeAV, currentID);
		}
		return -2;
	}
	
	/**
	 * Turns a view tag (list position) into a filter id. It gives -1 when off the OpenGL path, out
	 * of range or when the record is null, and 0 when the record has no numeric id, since that is
	 * what optInt returns.
	 */
	public int getCurrentIndexID(int index){
		if(isSupportOpengl20&&filterArray!=null){
			int currentID = -1;
			if(index < filterArray.size()){
				try {
					JSONObject mJSONObject = filterArray.get(index);
					if(mJSONObject!=null){
						currentID = mJSONObject.optInt("id");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
			return currentID;
		}
		return -1;
		
	}
	
	public String getPhotoFramePath(boolean includeAV, int currentID){
		if(isSupportOpengl20&&mFilterDataManager!=null){
			return mFilterDataManager.getPhotoFrame(includeAV, currentID);
		}
		return null;
	}
	
	public String[] getAnimateFramePath(boolean includeAV, int currentID){
		if(isSupportOpengl20&&mFilterDataManager!=null){
			return mFilterDataManager.getPhotoFramesAnimation(includeAV, currentID);
		}
		return null;
	}
	
	public int getAnimateFrameRate(int currentID){
		if(isSupportOpengl20&&mFilterDataManager!=null){
			return mFilterDataManager.getPhotoFramesAnimationRate(currentID);
		}
		return 0;
	}
	
	public String getRenderPath(boolean includeAV, int currentID){
		if(isSupportOpengl20&&mFilterDataManager!=null){
			return mFilterDataManager.getRender(includeAV, currentID);
		}
		return null;
	}
	
	public FilterNewData getFilterNewData(boolean includeAV, int currentID){
		if(isSupportOpengl20&&mFilterDataManager!=null){
			return mFilterDataManager.getFilterNewData(includeAV, currentID);
		}
		return null;
	}
	
	public String getDescImagePath(boolean includeAV, int currentID){
		if(isSupportOpengl20&&mFilterDataManager!=null){
			return mFilterDataManager.getDescImage(includeAV, currentID);
		}
		return null;
	}
	
	public String getShowCurrentDescription(boolean includeAV, int currentID){
		if(isSupportOpengl20&&mFilterDataManager!=null){
			return mFilterDataManager.getShowCurrentDescription(includeAV, currentID, lang_zh);
		}
		return null;
	}
	
	/**
	 * includeAV is not passed on; the state depends only on currentID.
	 */
	public int getShowDescState(Boolean includeAV, int currentID){
		if(isSupportOpengl20&&mFilterDataManager!=null){
			return mFilterDataManager.getShowDescState(currentID);
		}
		return 0;
	}
	
	public int getColorMatrixPass(int id){
		if(isSupportOpengl20&&mFilterDataManager!=null){
			return mFilterDataManager.getColorMatrixPass(id);
		}
		return 0;
	}
	
	public float[] getColorMatrix(int id){
		if(isSupportOpengl20&&mFilterDataManager!=null){
			return mFilterDataManager.getColorMatrix(id);
		}
		return null;
	}
	
	public int hasVignette(int id){
		if(isSupportOpengl20&&mFilterDataManager!=null){
			return mFilterDataManager.hasVignette(id);
		}
		return 0;
	}
	
	public String getVignettePath(boolean includeAV, int id){
		if(isSupportOpengl20&&mFilterDataManager!=null){
			return mFilterDataManager.getVignette(includeAV, id);
		}
		return null;
	}
	
	/**
	 * Setting the field to null makes the next getWaterMarks call build a fresh cache.
	 */
	public void clearWaterMark(){
		if(mWaterMarksHash!=null){
			mWaterMarksHash.clear();
		}
		mWaterMarksHash = null;
	}
	/**
	 * Until the next reset re-creates the manager in init, every OpenGL getter returns its
	 * default.
	 */
	public void released(){
		if(mFilterDataManager!=null){
			mFilterDataManager.released();
		}
		mFilterDataManager = null;
	}
	/**
	 * With update true, the cached entry is dropped first so the data is fetched again. On a miss,
	 * the JSON from the manager is converted to WaterMarks. If the fetch or the conversion throws,
	 * null is returned and nothing is stored, so a later call retries.
	 */
	public WaterMarks getWaterMarks(boolean includeAV, int currentID,boolean update){
		if(isSupportOpengl20&&mFilterDataManager!=null){
			if(mWaterMarksHash == null){
				mWaterMarksHash = new SparseArray<WaterMarks>();
			}
			if(update){
				mWaterMarksHash.remove(currentID);
			}
			if(mWaterMarksHash.indexOfKey(currentID) >= 0){
				return mWaterMarksHash.get(currentID);
			}else{
				JSONObject data = null;
				try {
					data = mFilterDataManager.getWaterMark(includeAV, currentID);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(data!=null){
					WaterMarks mWaterMarks = new WaterMarks();
					try {
						mWaterMarks.convert(data);
						mWaterMarksHash.put(currentID, mWaterMarks);
						return mWaterMarks;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}
	/**
	 * 查找是否有该效果在列表中，有则显示在中间
	 */
	public int showEffectFromADV(final String effectid){
		// Compares ids as strings and returns the position of the match, or -1. The scroll step is
		// one equal share of the gallery width per entry. For example, with a width of 1010 and 20
		// entries, each share is 50 px, so a match at i = 4 scrolls by 200 px from the current
		// position.
		if(!TextUtils.isEmpty(effectid)&&filterArray!=null){
			int i = 0;
			for(JSONObject obj:filterArray){
				final String id = obj.optString("id");
				if(effectid.equals(id)){
					final int offset = i*(int)(((mGallery.getWidth()-10)/ (float)filterArray.size()));
					scroll.scrollBy(offset, 0);
					return i;
				}
				i++;
			}
		}
		return -1;
	}
	/**
	 *实时更新文字数据
	 */
	public boolean updateWaterMark(boolean includeAV,String uid,String sid,String lat,String lon,boolean effect_water_marking,Exif exif){
		boolean isUpdate = false;
		if(filterArray!=null&&mFilterDataManager!=null){
			if(mWaterMarksHash!=null){
				mWaterMarksHash.clear();
			}
			Logger.debug("", "updataWaterMark:"+includeAV+"-"+filterArray.size());
			for(JSONObject object:filterArray){
				final int id = object.optInt("id");
				if(mFilterDataManager.haveWaterMark(id)){
					mFilterDataManager.deleteWaterMark(includeAV,id);
					isUpdate = true;
					//获取文字数据
					ServiceModel.getInstance().v2_effect_getinfo(includeAV, uid, sid, String.valueOf(id), lat, lon,effect_water_marking,exif,true);
				}
			}
		}
		return isUpdate;
	}
	/**
	 * index is a view tag, that is, a position in filterArray; off the OpenGL path nothing counts
	 * as locked.
	 */
	public boolean isLockedByIndex(int index){
		if(isSupportOpengl20&&filterArray!=null&&mFilterDataManager!=null){
			JSONObject json = filterArray.get(index);
			return mFilterDataManager.isLocked(json.optInt("id"),json);
		}else{
			return false;
		}
	}
	public String getTaskDescByIndex(int index){
		if(isSupportOpengl20&&mFilterDataManager!=null){
			JSONObject json = filterArray.get(index);
			return mFilterDataManager.getTaskDesc(index, lang_zh,json);
		}
		return null;
	}
	public boolean isDelete(int id){
		if(isSupportOpengl20&&mFilterDataManager!=null){
			return mFilterDataManager.isDelete(id);
		}
		return false;
	}
	public void deleteFilter(boolean includeAV, int currentID){
		if(isSupportOpengl20&&mFilterDataManager!=null){
			mFilterDataManager.deleteFilter(includeAV, currentID);
		}
	}
	/**
	 * Updates the existing views in place without rebuilding them, reading each view's tag as its
	 * list position. Off the OpenGL path, isLockedByIndex is false, so only the selection mark
	 * changes.
	 */
	public void setGallerySelection(int currentID, boolean selectDeleteState, View.OnClickListener effect_option_delete){
		if(mGallery!=null){
			int count = mGallery.getChildCount();
			for(int i=0; i<count; i++){
				View v = mGallery.getChildAt(i);
				final int n = (Integer)v.getTag();
				ImageView sel = (ImageView) v.findViewById(R.id.image_effect_option_selected);
				ImageView locked = (ImageView) v.findViewById(R.id.image_effect_option_locked);
				if(isLockedByIndex(n)==true){
					sel.setVisibility(View.INVISIBLE);
					locked.setImageResource(R.drawable.filter_task_icon);
				}else{
					locked.setImageBitmap(null);
					if (n == currentID) {
						sel.setVisibility(View.VISIBLE);
					} else {
						sel.setVisibility(View.INVISIBLE);
					}
				}
				if(isSupportOpengl20){
					View del = v.findViewById(R.id.image_effect_option_delete);
					if(del!=null){
						if(selectDeleteState){//选择特效
							// The delete button gets the filter id for this position, which
							// matches the tagging done in init.
							int tagID = getCurrentIndexID(n);
							if(mFilterDataManager!=null&&mFilterDataManager.isDelete(tagID)){//是可删除
								del.setVisibility(View.VISIBLE);
								del.setTag(tagID);
								del.setOnClickListener(effect_option_delete);
							}else{
								del.setVisibility(View.INVISIBLE);//不可删除
							}
						}else{//不是选择特效
							del.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		}
	}
}
