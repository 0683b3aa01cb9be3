/*
 * Holds one filter entry as an IEffectItem. convert fills the fields from a JSON object, decodes
 * the vertex and fragment shader text with AESCodec, and keeps the raw JSON so reconvert can
 * rebuild it. The same state moves between components as a Parcelable, and the Parcel constructor
 * reads fields in exactly the order writeToParcel writes them. compareTo orders items by numeric
 * id, then by version. The download and zip members of the interface return null, false or -1, or
 * do nothing.
 */
package com.zalrano.effect.datastructure.zip;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrano.effect.datastructure.IEffectItem;
import com.zalrano.effect.datastructure.store.EffectDownloadStatus;
import com.zalrano.utils.AESCodec;
import com.zalrano.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BFilterItem implements IEffectItem, Parcelable {

	protected final String TAG = this.getClass().getSimpleName();
	
	/**
	 * Both ids are exempt from the missing-shader check in isEmpty.
	 */
	public static final String DEFAULT_FILTER_ID = "100";
	public static final String MARKET_FAKE_FILTER_ID = "99";
	

	public final static Parcelable.Creator<BFilterItem> CREATOR = new Parcelable.Creator<BFilterItem>() {
		public BFilterItem createFromParcel(Parcel in) {
			return new BFilterItem(in);
		}
		
		public BFilterItem[] newArray(int size) {
			return new BFilterItem[size];
		}
	};
	
	/**
	 * Stays 1 unless convert finds extra.version, or a parcel carries another value.
	 */
	public int filterVersion = 1;
	/**
	 * 滤镜id
	 */
	public String filterId;

	/**
	 * 滤镜中文名
	 */
	public String filterNameChinese;

	/**
	 * 滤镜台湾名
	 */
	public String filterNameTaiwan;

	/**
	 * 滤镜英文名
	 */
	public String filterNameEnglish;

	/**
	 * 滤镜图标路径
	 */
	public String filterIconPath;

	/**
	 * 滤镜顶点执行脚本
	 */
	protected String vShaderDecode;

	/**
	 * 滤镜片段执行脚本
	 */
	protected String fShaderDecode;

	/**
	 * 是否可以删除
	 */
	public boolean isDeletable;

	/**
	 * 滤镜使用到的贴图
	 */
	public List<String> filterTextures;
	
	/**
	 * 滤镜类型
	 */
	private int filterType = 4096;
	
	/**
	 * 滤镜所在分组id
	 */
	private String groud_id; 
	/**
	 * Raw text of the last JSON object that convert accepted; reconvert parses it back, and it is
	 * parcelled, so a copy can also rebuild its JSON.
	 */
	private String mSavedJSONString;
	
	public BFilterItem(){}
	
	/**
	 * Reads fields in the order writeToParcel writes them, so reordering only one side shifts
	 * every later value; isDeletable travels as the int 1 or 0.
	 */
	public BFilterItem(Parcel source) {
		this.filterId = source.readString();
		this.filterNameChinese = source.readString();
		this.filterNameTaiwan = source.readString();
		this.filterNameEnglish = source.readString();
		this.filterIconPath = source.readString();
		this.vShaderDecode = source.readString();
		this.fShaderDecode = source.readString();
		this.isDeletable = source.readInt() == 1 ? true : false;
		this.filterVersion = source.readInt();
		this.filterType = source.readInt();
		this.groud_id = source.readString();
		this.filterTextures = source.readArrayList(String.class.getClassLoader());
		this.mSavedJSONString = source.readString();
	}

	@Override
	public String getEffectId() {
		return filterId;
	}
	
	@Override
	public int compareTo(IEffectItem another) {
		int r = 0;
		
		try {
			// Ids are compared as integers, so "99" sorts before "100"; the sign of the difference
			// gives the order, and equal ids fall back to version. A null or non-numeric id throws
			// inside the try, which prints the exception and leaves r at 0, so the items count as
			// equal.
			r = Integer.parseInt(getEffectId()) - Integer.parseInt(another.getEffectId());
			
			if(r == 0) {
				r = getEffectVersion() - another.getEffectVersion();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return r;
	}

	@Override
	public int getEffectVersion() {
		return filterVersion;
	}

	public String getFilterNameChinese() {
		return filterNameChinese;
	}

	@Override
	public int getEffectCategory() {
		return filterType;
	}
	
	/**
	 * The argument is ignored; filterType changes only through convert or a parcel.
	 */
	@Override
	public void setEffectCategory(int catogoryID){
	}

	public boolean isNormalFilter() {
		// Returns false only when groud_id is "1"; a null, empty or any other id counts as normal,
		// including the "2" that convert sets by default.
		return !(!TextUtils.isEmpty(groud_id) && "1".equals(groud_id));
	}

	public String getFilterNameTaiwan() {
		return filterNameTaiwan;
	}

	public String getFilterNameEnglish() {
		return filterNameEnglish;
	}

	public String getFilterIconPath() {
		return filterIconPath;
	}

	public String getvShader() {
		return vShaderDecode;
	}

	public String getfShader() {
		return fShaderDecode;
	}

	public List<String> getFilterTextures() {
		return filterTextures;
	}

	public boolean isDeletable() {
		return isDeletable;
	}

	public boolean isEmpty() {
		// True only when there is no fragment shader and the id is neither exempt id. For example,
		// id "100" with no fsh gives false, while id "5" with no fsh gives true.
		return TextUtils.isEmpty(fShaderDecode) && !DEFAULT_FILTER_ID.equals(filterId) && !MARKET_FAKE_FILTER_ID.equals(filterId);
	}

	@Override
	public boolean convert(JSONObject jsonObj) {
		boolean r = false;

		// If JsonUtils.isEmpty reports the object empty, every field is left as it was and false
		// is returned.
		if (!JsonUtils.isEmpty(jsonObj)) {
			mSavedJSONString = jsonObj.toString();
			// parse json
			filterId = jsonObj.optString("filterid");
			filterNameChinese = jsonObj.optString("filtername_zh");
			filterNameTaiwan = jsonObj.optString("filtername_tw");
			filterNameEnglish = jsonObj.optString("filtername_en");
			filterIconPath = jsonObj.optString("icon");

			// optString gives an empty string for a missing key, so AESCodec.decode runs only when
			// shader text is present.
			vShaderDecode = jsonObj.optString("vsh");
			if (!TextUtils.isEmpty(vShaderDecode)) {
				vShaderDecode = AESCodec.decode(vShaderDecode);
			}

			fShaderDecode = jsonObj.optString("fsh");
			if (!TextUtils.isEmpty(fShaderDecode)) {
				fShaderDecode = AESCodec.decode(fShaderDecode);
			}

			isDeletable = jsonObj.optInt("isDeletable") == 1 ? true : false;
			
			JSONObject extra = jsonObj.optJSONObject("extra");
			
			// When extra is absent or empty, category, group and version take the same defaults
			// (4096, "2" and 1) that apply to missing keys inside extra.
			if(!JsonUtils.isEmpty(extra)) {
				filterType = extra.optInt("category", 4096);
				groud_id = extra.optString("group_id", "2");
				filterVersion = extra.optInt("version", 1);
				
			} else {
				filterType = 4096;
				groud_id = "2";
				filterVersion = 1;
			}

			JSONArray jsonA = jsonObj.optJSONArray("textures");
			// A new list replaces any earlier textures, so an item converted twice keeps only the
			// latest array; a missing key gives an empty list, not null.
			filterTextures = new ArrayList<String>();
			if (jsonA != null) {
				int len = jsonA.length();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						filterTextures.add(jsonA.optString(i));
					}
				}
			}

			r = true;
		}

		return r;
	}
	
	@Override
	public JSONObject reconvert() {
		JSONObject object = null;
		
		// Returns null when nothing was saved or the saved text fails to parse.
		if(!TextUtils.isEmpty(mSavedJSONString)) {
			try {
				object = new JSONObject(mSavedJSONString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return object;
	}

	@Override
	public String toString() {
		return "[getFilterId:" + getEffectId() + " ,\n\t getFilterNameChinese:" + getFilterNameChinese()
				+ " ,\n\t getFilterNameTaiwan:" + getFilterNameTaiwan() + " ,\n\t getFilterNameEnglish:"
				+ getFilterNameEnglish() + " ,\n\t getFilterIconPath:" + getFilterIconPath()
				+ " ,\n\t getvShader: \n" + getvShader() + " ,\n\t getfShader:\n" + getfShader()
				+ " ,\n\t isDeletable:" + isDeletable() + " ,\n\t filterVersion:" 
				+ filterVersion + " ,\n\t getFilterTextures:" + getTexturesString() + "]";
	}

	protected String getTexturesString() {
		// Returns null, not "[]", for a null or empty list; for the list ["a","b"] it builds
		// "[a,b]".
		int size = getFilterTextures() == null ? 0 : getFilterTextures().size();
		String str = null;
		if (size != 0) {
			StringBuffer bf = new StringBuffer();
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					bf.append("[");
				}
				bf.append(getFilterTextures().get(i));
				if (i == (size - 1)) {
					bf.append("]");
				} else {
					bf.append(",");
				}
			}
			str = bf.toString();
		}
		return str;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.filterId);
		dest.writeString(this.filterNameChinese);
		dest.writeString(this.filterNameTaiwan);
		dest.writeString(this.filterNameEnglish);
		dest.writeString(this.filterIconPath);
		dest.writeString(this.vShaderDecode);
		dest.writeString(this.fShaderDecode);
		dest.writeInt(this.isDeletable ? 1 : 0);
		dest.writeInt(this.filterVersion);
		dest.writeInt(this.filterType);
		dest.writeString(this.groud_id);
		// Written last but one, before the saved JSON, matching readArrayList in the Parcel
		// constructor.
		dest.writeList(this.filterTextures);
		dest.writeString(mSavedJSONString);
	}

	@Override
	public int getSequence() {
		// -1 for every filter, whatever its data.
		return -1;
	}

	@Override
	public String getZipUrl() {
		// Useless for filter.
		return null;
	}

	@Override
	public void setEffectDownloadStatus(EffectDownloadStatus status) {
		// Useless for filter.
	}

	@Override
	public String getEffectInfoForZip() {
		// Useless for filter.
		return null;
	}

	@Override
	public boolean isDownloadedBefore() {
		// Useless for filter.
		return false;
	}
}
