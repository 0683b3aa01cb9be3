/*
 * Models one tile on a square screen: its title, value and type parsed from JSON, plus a list of
 * thumbnail URLs it downloads and animates through. num counts the images ready so far, and next()
 * raises it up to max, the list length. getNextAnimationID cycles _id over those ready images
 * while _bgID keeps the previous one for the background, and callers set status and mAvailable to
 * track animation. When the list is empty, getShowType turns the type string into a row of
 * built-in drawables, and cleanShowData or an empty JSON object puts the tile in a deleted state
 * shown as an add item.
 */
package com.zalrano.library;

import com.zalrano.activity.R;
import com.zalrano.data.JSONObjectConversionable;
import com.zalrano.util.ImageManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SquareCategory implements Serializable, Cloneable,JSONObjectConversionable {
	private static final long serialVersionUID = -5908646936392375573L;
	
	public static final int ANIM_NONE = -1;
	public static final int ANIM_LOADED = 1;
	
	private int num = 0;
	private int max = -1;
	private int _id = 0;
	/**
	 * _id is already 0 here because field initializers run in declaration order.
	 */
	private int _bgID = _id;
	private int status = ANIM_NONE;
	
	private String category;
	private int category_ext = -1;
	private String title;
	private String value;
	private String type;
	
	private String[] categoryUrl;
	/**
	 * Transient, so Java serialization drops it; deepCopy rebuilds it from its string form.
	 */
	private transient JSONObject mJsonObj;
	
	/**
	 * Rows are indexed by getShowType (0 star, 1 nearbyuser, 2 nearbyplace, 3 hotuser), and each
	 * row holds one drawable, so only native index 0 resolves.
	 */
	private static final int[][] resourseId = {{R.drawable.square_star},{R.drawable.square_user},
		{R.drawable.square_place},{R.drawable.square_hot}};
	private static final int[] addResourseId = {R.drawable.seven_square_item_bg_no_content};
	/**
	 * Three entries, all the same drawable, so native indexes 0 to 2 give the same result.
	 */
	private static final int[] addNoResourseId = {R.drawable.seven_square_item_bg_no_content,R.drawable.seven_square_item_bg_no_content,R.drawable.seven_square_item_bg_no_content};
	
	private int width;
	private int height;
	
	private boolean mAvailable = false;
	private boolean hastAnimation = false;
	
	private int allowDelete = 1;

	public boolean isDeleted = false;
	private boolean isDoingProgressbar = false;
	private boolean isNoResourseBack = false;
	
	
	public SquareCategory(int width, int height,int index,int nativeIndex) {
		this.width = width;
		this.height = height;
		this.index = index;
		this.nativeResourseIndex = nativeIndex;
		// Both counters start at -1 until a place list arrives; with num equal to max, next()
		// cannot advance.
		num = -1;
		max = -1;
		status = ANIM_NONE;
		isNoResourseBack = false;
	}

	public SquareCategory clone() {
		SquareCategory o = null;
        try {
             o = (SquareCategory) super.clone();
        } catch (CloneNotSupportedException e) {
              e.printStackTrace();
        }
        return o;
        
	}
	
	
	public Object deepCopy() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(this);
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		ObjectInputStream ois = new ObjectInputStream(bis);
		SquareCategory copy = (SquareCategory) ois.readObject();
		if (mJsonObj != null) {
			// The JSON is reparsed from its string so the copy does not share the original
			// JSONObject.
			copy.mJsonObj = new JSONObject(mJsonObj.toString());
		}
		return copy;
	}
	
	public void restoreinit(){
		// A tile with no URLs but a known type goes back to num -1; any other tile restarts at 0.
		if( getShowType() != -1 ){
			num = -1;
		}else{
			num = 0;
		}
		
		_id = 0;
		_bgID = _id;
		status = ANIM_NONE;
		hastAnimation = false;
	}
	
	
	public void setJSONObject(JSONObject jsonObject) {
		if (null != jsonObject) {
			mJsonObj = jsonObject;
			// An empty object marks the tile deleted and leaves every other field unchanged.
			isDeleted = jsonObject.length() == 0;
			if (isDeleted == false) {
				isDeleted = false;
				// optInt returns 0 for a missing key, so allowDelete and category_ext become 0
				// rather than their defaults of 1 and -1.
				allowDelete = jsonObject.optInt("activity");
				category = jsonObject.optString("category");
				category_ext = jsonObject.optInt("category_ext");
				title = jsonObject.optString("title");
				value = jsonObject.optString("value");
				type = jsonObject.optString("type");
				// Without a "placelist" array, the URL list and counters keep their earlier
				// values.
				setJSONArray(jsonObject.optJSONArray("placelist"));
			}
		}
	}
	
	private void setJSONArray(JSONArray jsonArray) {
		if (null != jsonArray) {
			mAvailable = false;
			this.max = jsonArray.length();
			// An empty list sets isNoResourseBack, and a max of 0 also lets getShowType pick a
			// built-in drawable.
			if( this.max == 0 ){
				isNoResourseBack = true;
			}else{
				isNoResourseBack = false;
			}
			num = 0;
			_id = 0;
			_bgID = _id;
			status = ANIM_NONE;
			categoryUrl = new String[this.max];
			for (int i = 0; i < this.max; i++) {
		        final JSONObject typeObj = jsonArray.optJSONObject(i);
		        categoryUrl[i] = typeObj.optString("thumbnail_url");
		    }
		}
	}
	
	/**
	 * 用缓存图片数最多，加载完毕,
	 */

	public void next(){
		// Capped at max, so num stays within 0..max once a list is set.
		if(num < max) num++;;
	}
	
	public int getNum(){
		return num;
	}
	
	public int getNextAnimationID(){
		// The index being left becomes the background. With num 3, the returned ids run 1, 2, 0,
		// 1; with num 0 or 1, it stays 0.
		_bgID = _id;
		if( _id < num - 1){
			_id++;
		}else{
			_id = 0;
		}
		return _id;
	}
	
	public int getCurrentID(){
		return _id;
	}
	
	public String getBackgroundUrl(){
		if(_bgID >= 0 && _bgID < max) {
			return categoryUrl[_bgID];
		}
		return null;
	}
	
	public String getCategoryUrl(int _id) {
		if(_id >= 0 && _id < max) {
			return categoryUrl[_id];
		}
		return null;
	}
	
	public String getCurrentUrl(){
		// Returns the URL at position num, the next one not yet counted, or null once num reaches
		// max.
		if(num >= 0 && num < max) return categoryUrl[num];
		return null;
	}
	
	public int getStatus(){
		return status;
	}
	public void setStatus(int value){
		status = value;
	}
	
	public boolean isAvailable(){
		return mAvailable;
	}
	
	public boolean hasDownloadFineshed(){
		return num >= max;
	}
	
	public boolean isCanLoading() {
		return this.max > 0;
	}
	
	public int getWidth(){
		return width;
	}
	
	public int getHeight(){
		return height;
	}
	
	public void setSize(int width, int height,int nativeIndex) {
		this.width = width;
		this.height = height;
		this.nativeResourseIndex = nativeIndex;
	}
	
	public void start() {
		// Stays unavailable only when the tile is deleted, is flagged as having no resources and
		// has a known show type.
		if(isDeleted == false || isNoResourseBack == false || getShowType() == -1 ) mAvailable = true;
	}
	
	public void stop() {
		mAvailable = false;
	}
	
	public void setAnimation( boolean flag ){
		hastAnimation = flag;
	}
	
	public boolean hastAnimation(){
		return hastAnimation;
	}
	
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getCategory_ext() {
		return category_ext;
	}

	public void setCategory_ext(int category_ext) {
		this.category_ext = category_ext;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getAllowDelete() {
		return allowDelete;
	}

	public void setAllowDelete(int allowDelete) {
		this.allowDelete = allowDelete;
	}
	
	/**
	 * 获取当前状态，用于给SquareItem指定其背景图，去掉所有的判断逻辑，不确定因素直接写死
	 * @return
	 */
	public int getShowType(){
		// A type only counts when the URL list is empty; any unlisted type, or a non-empty or
		// missing list, gives -1.
		if( max == 0 ){
			if("nearbyuser".equalsIgnoreCase(type)){
				return 1;
			}else if("nearbyplace".equalsIgnoreCase(type)){
				return 2;
			}else if("hotuser".equalsIgnoreCase(type)){
				return 3;
			}else if("star".equalsIgnoreCase(type)){
				return 0;
			}
		}
		return -1;
	}
	private int index;
	public int getIndex(){
		return index;
	}
	public void setIndex(int index){
		this.index = index;
	}
	
	//第一位加上添加按钮
	public boolean isShowAddItem(){
		return isDeleted ;
	}
	
	public void cleanShowData(){
		// Returns the tile to the empty, deleted state used for the add item; max -1 and a null
		// URL list make the URL getters return null.
		isDeleted = true;
		allowDelete = 1;
		
		category = null;
		categoryUrl = null;
		
		category_ext = -1;
		title = null;
		value = null;
		type = null;
		
		mAvailable = false;
		max = -1;
		num = 0;
		_id = 0;
		_bgID = _id;
		status = ANIM_NONE;
		isDoingProgressbar = false;
	}
	
	public boolean isDoingProgressbar() {
		return isDoingProgressbar;
	}

	public void setDoingProgressbar(boolean isDoingProgressbar) {
		this.isDoingProgressbar = isDoingProgressbar;
	}

	public boolean isNoResourseBack() {
		return isNoResourseBack;
	}

	public void setNoResourseBack(boolean isNoResourseBack) {
		this.isNoResourseBack = isNoResourseBack;
	}

	private int nativeResourseIndex;
	public int getResoursesByNative(){
		int type = getShowType();
		int index = nativeResourseIndex;
		// Returns -1 instead of indexing with show type -1 or an index outside the row.
		if( type < 0 || type >= 4 || index < 0 || index >= resourseId[type].length ) {
			return -1;
		}
		return resourseId[type][index];
	}
	
	public int getAddResoursesByNative(){
		int index = nativeResourseIndex;
		if( index < 0 || index >= addResourseId.length ) {
			return -1;
		}
		return addResourseId[index];
	}
	
	public int getAddNoResoursesByNative(){
		int index = nativeResourseIndex;
		// The bound 3 matches the length of addNoResourseId.
		if( index < 0 || index >= 3 ) {
			return -1;
		}
		return addNoResourseId[index];
	}
	
	public void addUrlToQueue(){
		if(categoryUrl == null) return;
		if( !isCanLoading() ) return;
		for(String url : categoryUrl){
			if(url!=null){
				// Every non-null URL is queued with ImageManager in list order.
				ImageManager.getInstance().addUrlToQueue(url);
			}
		}
	}
	
	
	
	@Override
	public String toString(){
		return "[type:"+this.type+",title:"+this.title+",value:"+this.value+"]";
	}

	@Override
	public void convert(JSONObject json) throws JSONException {
		setJSONObject(json);
	}

	@Override
	public JSONObject reconvert() throws JSONException {
		// Returns the stored object itself, not a copy, and null before any non-null object has
		// been set.
		return mJsonObj;
	}
	
}
