/*
 * Filter effect item filled either by convert from a JSON object with "filter" and "market" parts
 * or by the Parcel constructor; it goes back out through reconvert or writeToParcel. Download
 * status is cached in mDownloadStatus and worked out lazily: zip data means downloaded, otherwise
 * the WBFilterMarket singleton is asked. convertMarketJson clears the cache so that new market
 * data is checked again. getDownloadStatus maps the shared EffectDownloadStatus onto the local
 * FilterDownloadStatus enum, and ordering compares numeric effect ids, then versions.
 */
package com.zalrano.effect.store.wb;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrano.effect.datastructure.IEffectItem;
import com.zalrano.effect.datastructure.market.MarketFilterItem;
import com.zalrano.effect.datastructure.store.AEffectFullItem;
import com.zalrano.effect.datastructure.store.EffectDownloadStatus;
import com.zalrano.effect.datastructure.zip.BFilterItem;
import com.zalrano.effect.factory.EffectKey;
import com.zalrano.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Filter built from zip data (BFilterItem) and market data (MarketFilterItem). Getters read one
 * side, fall back to the other, and give null or a default when both are missing.
 */
public class WBFilterModel extends AEffectFullItem<BFilterItem, MarketFilterItem> {

	private EffectDownloadStatus mDownloadStatus = null;

	public enum FilterDownloadStatus {
		NO_DOWNLOAD, DOWNLOADING, DOWNLOADED, SYNCHRONISED,
	}

	public static String getDefaultFilterId() {
		return "100";
	}

	public WBFilterModel(Parcel source) {
		super(source);
	}

	public static String getMarketFakeFilterId() {
		return "99";
	}

	public WBFilterModel() {
	}

	@Override
	public void convertMarketJson(JSONObject marketObj) {
		super.convertMarketJson(marketObj);
		setFilterStatus();
	}

	@Override
	public void setEffectCategory(int category) {
		if (mMarketDS != null) {
			mMarketDS.setEffectCategory(category);
		}
	}

	/**
	 * Returns -1 for an empty id or one that does not parse. For example, "12" gives 12, and "abc"
	 * gives -1 after the stack trace is printed.
	 */
	public int getFilterIdInt() {
		String filterId = getEffectId();
		if (!TextUtils.isEmpty(filterId)) {
			try {
				return Integer.parseInt(filterId);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	public String getFilterId() {
		return getEffectId();
	}

	public String getFilterNameChinese() {
		return mMarketDS != null ? mMarketDS.name_zh : mZipDS != null ? mZipDS.getFilterNameChinese() : null;
	}

	public String getFilterNameTaiwan() {
		return mMarketDS != null ? mMarketDS.name_zh : mZipDS != null ? mZipDS.getFilterNameTaiwan() : null;
	}

	public String getFilterNameEnglish() {
		return mMarketDS != null ? mMarketDS.name_en : mZipDS != null ? mZipDS.getFilterNameEnglish() : null;
	}

	/**
	 * Unlike the name getters, the icon prefers zip data and only then falls back to the market
	 * icon_url.
	 */
	public String getFilterIconPath() {
		return mZipDS != null ? mZipDS.getFilterIconPath() : mMarketDS != null ? mMarketDS.icon_url : null;
	}

	public String getvShader() {
		return mZipDS != null ? mZipDS.getvShader() : null;
	}

	public String getfShader() {
		return mZipDS != null ? mZipDS.getfShader() : null;
	}

	public List<String> getFilterTextures() {
		return mZipDS != null ? mZipDS.getFilterTextures() : null;
	}

	public String getcronerPath() {
		return mMarketDS != null ? mMarketDS.getcronerPath() : null;
	}

	public boolean isShowCroner() {
		return mMarketDS != null ? mMarketDS.isShowCroner() : false;
	}

	public String getCoverPath() {
		return mMarketDS != null ? mMarketDS.getCoverPath() : null;
	}

	public String getFilterAuthor() {
		return mMarketDS != null ? mMarketDS.author : null;
	}

	/**
	 * With no market data, the three single-language descriptions give an empty string, while
	 * getFilterDesc below gives null.
	 */
	public String getFilterDescZH() {
		return mMarketDS != null ? mMarketDS.desc_zh : "";
	}

	public String getFilterDescEN() {
		return mMarketDS != null ? mMarketDS.desc_en : "";
	}

	public String getFilterDescTW() {
		return mMarketDS != null ? mMarketDS.desc_tw : "";
	}

	public String getFilterDesc(boolean isZH) {
		return mMarketDS != null ? (isZH ? mMarketDS.desc_zh : mMarketDS.desc_en) : null;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes zip data, then market data. A Parcel reads values back in write order, so the Parcel
	 * constructor path must read them in that same order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mZipDS, flags);
		dest.writeParcelable(mMarketDS, flags);
	}

	public static Parcelable.Creator<WBFilterModel> CREATOR = new Parcelable.Creator<WBFilterModel>() {

		public WBFilterModel[] newArray(int size) {
			return new WBFilterModel[size];
		}

		public WBFilterModel createFromParcel(Parcel source) {
			return new WBFilterModel(source);
		}
	};

	public boolean isDeletable() {
		return mZipDS != null ? mZipDS.isDeletable() : false;
	}

	@Override
	public boolean isDownloadedBefore() {
		return mMarketDS != null ? mMarketDS.isDownloadedBefore() : false;
	}

	/**
	 * Returns false only for an empty or null object. A missing "filter" or "market" key makes
	 * optJSONObject return null, and that null is passed to the converter unchanged.
	 */
	public boolean convert(JSONObject jobjForAll) {
		if (!JsonUtils.isEmpty(jobjForAll)) {
			JSONObject jobj = jobjForAll.optJSONObject("filter");
			convertZipJson(jobj);
			jobj = jobjForAll.optJSONObject("market");
			convertMarketJson(jobj);
			return true;
		}
		return false;
	}

	@Override
	public JSONObject reconvert() {
		// A missing side is written as an empty object, so both keys are always present and the
		// result has the shape convert expects.
		JSONObject jobjForAll = new JSONObject();
		try {
			jobjForAll.put("filter", mZipDS == null ? new JSONObject() : mZipDS.reconvert());
			jobjForAll.put("market", mMarketDS == null ? new JSONObject() : mMarketDS.reconvert());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobjForAll;
	}

	public boolean isEmpty() {
		// Emptiness is judged from zip data alone; without it the filter counts as empty even when
		// market data exists.
		return mZipDS != null ? mZipDS.isEmpty() : true;
	}

	public void setFilterStatus() {
		setEffectDownloadStatus(null);
	}

	protected EffectDownloadStatus getInternalDownloadStatus() {
		// The status is computed once and cached. A null result is not kept, so the next call
		// tries again; this happens when there is no zip data and no store, or when the store
		// itself returns null.
		if (mDownloadStatus == null) {
			if (mZipDS != null) {
				mDownloadStatus = EffectDownloadStatus.DOWNLOADED;
			} else if (WBFilterMarket.getFilterMarket() != null) {
				mDownloadStatus = WBFilterMarket.getFilterMarket().getFilterDownloadStatus(this);
			} else {
				mDownloadStatus = null;
			}
		}
		return mDownloadStatus;
	}

	public FilterDownloadStatus getDownloadStatus() {
		if (getInternalDownloadStatus() != null) {
			// Each constant maps to the one with the same name; with no status the method returns
			// null.
			switch (getInternalDownloadStatus()) {
			case NO_DOWNLOAD:
				return FilterDownloadStatus.NO_DOWNLOAD;
			case DOWNLOADING:
				return FilterDownloadStatus.DOWNLOADING;
			case DOWNLOADED:
				return FilterDownloadStatus.DOWNLOADED;
			case SYNCHRONISED:
				return FilterDownloadStatus.SYNCHRONISED;
			}
		}
		return null;
	}

	public boolean isNormalFilter() {
		return mZipDS != null ? mZipDS.isNormalFilter() : mMarketDS != null ? mMarketDS.isNormalFilter() : true;
	}

	public String getFilterVersionId() {
		return EffectKey.getEffectVersionId(getEffectId(), getEffectVersion());
	}

	@Override
	public int compareTo(IEffectItem obj) {
		int ret = 0;
		try {
			// Ids compare as integers, so "9" sorts before "10", and equal ids fall back to
			// version. A non-numeric id makes the parse throw; the trace is printed and 0 is
			// returned, so the pair ranks as equal.
			ret = Integer.parseInt(this.getEffectId()) - Integer.parseInt(obj.getEffectId());
			if (ret == 0) {
				ret = getEffectVersion() - obj.getEffectVersion();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public void setEffectDownloadStatus(EffectDownloadStatus status) {
		// Null clears the cache and calls getDownloadStatus at once, so the status is recomputed
		// from zip data or the store. Any other value is stored as given.
		if (status == null) {
			mDownloadStatus = null;
			getDownloadStatus();
		} else {
			mDownloadStatus = status;
		}
	}

	@Override
	protected Class<BFilterItem> getZipEffectClass() {
		return BFilterItem.class;
	}

	@Override
	protected Class<MarketFilterItem> getMarketEffectClass() {
		return MarketFilterItem.class;
	}

	@Override
	protected BFilterItem parseZipEffectItem(JSONObject jObj) {
		BFilterItem zip = new BFilterItem();
		zip.convert(jObj);
		return zip;
	}

	@Override
	protected MarketFilterItem parseMarketEffectItem(JSONObject jObj) {
		return new MarketFilterItem(jObj);
	}
}
