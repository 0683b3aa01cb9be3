/*
 * A filter entry built from two optional sources: zip data in mZipDS and market data in mMarketDS.
 * Each getter picks its own source. Names, descriptions, cover and corner come from the market
 * data, and the names fall back to the zip data. The icon prefers the zip data, while shaders and
 * textures come only from it. When neither source is set, a getter returns a fixed default such as
 * null, false, "" or true. Parcels carry zip data then market data, and the download status is
 * derived lazily from the presence of zip data.
 */
package com.zalrano.effect.store.wbcamera;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.effect.datastructure.market.MarketFilterItem;
import com.zalrano.effect.datastructure.store.AEffectFullItem;
import com.zalrano.effect.datastructure.store.EffectDownloadStatus;
import com.zalrano.effect.datastructure.zip.BFilterItem;
import com.zalrano.effect.factory.EffectKey;
import com.zalrano.effect.store.wb.WBFilterMarket;

import java.util.List;

import org.json.JSONObject;

public class SCFilterItem extends AEffectFullItem<BFilterItem, MarketFilterItem> {
	
	/**
	 * Null means the status has not been derived yet; getDownloadStatus fills it on demand.
	 */
	private EffectDownloadStatus mDownloadStatus = null;

    public static Parcelable.Creator<SCFilterItem> CREATOR = new Parcelable.Creator<SCFilterItem>() {

        @Override
        public SCFilterItem[] newArray(int size) {
            return new SCFilterItem[size];
        }

        @Override
        public SCFilterItem createFromParcel(Parcel source) {
            return new SCFilterItem(source);
        }
    };

    public SCFilterItem(Parcel source) {
		super(source);
	}

	public SCFilterItem() {
		super();
	}
	
	@Override
	public void convertMarketJson(JSONObject obj) {
		super.convertMarketJson(obj);
		// Resets the status after market JSON is applied, so it is re-derived from the current zip
		// data.
		setFilterStatus();
	}
	
	@Override
	public void setEffectCategory(int category){
		// The category is stored only on the market data; without market data the call has no
		// effect.
		if(mMarketDS != null)
			mMarketDS.setEffectCategory(category);
	}

	public String getFilterId() {
		return getEffectId();
	}

	public String getFilterNameChinese() {
		return (mMarketDS != null) ? mMarketDS.name_zh : (mZipDS != null) ? mZipDS.getFilterNameChinese() : null;
	}

	public String getFilterNameTaiwan() {
		// The market branch reads the same name_zh field as getFilterNameChinese; only the zip
		// fallback differs.
		return (mMarketDS != null) ? mMarketDS.name_zh : (mZipDS != null) ? mZipDS.getFilterNameTaiwan() : null;
	}

	public String getFilterNameEnglish() {
		return (mMarketDS != null) ? mMarketDS.name_en : (mZipDS != null) ? mZipDS.getFilterNameEnglish() : null;
	}

	public String getFilterIconPath() {
		// Unlike the name getters, this prefers the zip icon path and falls back to the market
		// icon_url.
		return (mZipDS != null) ? mZipDS.getFilterIconPath() : (mMarketDS != null) ? mMarketDS.icon_url : null;
	}

	public String getvShader() {
		return (mZipDS != null) ? mZipDS.getvShader() : null;
	}

	public String getfShader() {
		return (mZipDS != null) ? mZipDS.getfShader() : null;
	}

	public List<String> getFilterTextures() {
		return (mZipDS != null) ? mZipDS.getFilterTextures() : null;
	}

	public String getcronerPath() {
		return (mMarketDS != null) ? mMarketDS.getcronerPath() : null;
	}
	
	public boolean isShowCroner() {
		return (mMarketDS != null) ? mMarketDS.isShowCroner() : false;
	}
	public String getCoverPath() {
		return (mMarketDS != null) ? mMarketDS.getCoverPath() : null;
	}
	
	public String getFilterAuthor(){
		return (mMarketDS != null) ? mMarketDS.author : null;
	}
	
	/**
	 * These three return "" when there is no market data, while getFilterDesc returns null in that
	 * case.
	 */
	public String getFilterDescZH(){
		return (mMarketDS != null) ? mMarketDS.desc_zh : "";
	}
	
	public String getFilterDescEN(){
		return (mMarketDS != null) ? mMarketDS.desc_en : "";
	}
	
	public String getFilterDescTW(){
		return (mMarketDS != null) ? mMarketDS.desc_tw : "";
	}
	
	public String getFilterDesc(boolean isChinese){
		// true selects desc_zh and false selects desc_en; desc_tw is never chosen here.
		return (mMarketDS != null) ? 
				 (isChinese ? mMarketDS.desc_zh : mMarketDS.desc_en): null;
	}
	


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Zip data is written before market data, and the Parcel constructor passed to super must
		// read them back in that order.
		dest.writeParcelable(mZipDS, flags);
		dest.writeParcelable(mMarketDS, flags);
	}

	public boolean isDeletable() {
		return (mZipDS != null) ? mZipDS.isDeletable() : false;
	}

	@Override
	public boolean isDownloadedBefore() {
		return (mMarketDS != null) ? mMarketDS.isDownloadedBefore() : false;
	}


	public boolean isEmpty() {
		// Counts as empty when no zip data is present.
		return (mZipDS != null) ? mZipDS.isEmpty() : true;
	}
	
	public void setFilterStatus() {
		setEffectDownloadStatus(null);
	}
	
	protected EffectDownloadStatus getDownloadStatus() {
		// Zip data present yields DOWNLOADED; without zip data every branch leaves the status
		// null.
		if (mDownloadStatus == null) {
			if (mZipDS != null) {
				mDownloadStatus = EffectDownloadStatus.DOWNLOADED;
			} else if (WBFilterMarket.getFilterMarket() == null) {
				mDownloadStatus = null;
			}
		}

		return mDownloadStatus;
	}

	public boolean isNormalFilter() {
		// Zip data takes precedence, then market data, and with neither the filter counts as
		// normal.
		return (mZipDS != null) ? mZipDS.isNormalFilter() : (mMarketDS != null) ? mMarketDS.isNormalFilter() : true;
	}

	public String getFilterVersionId() {
		return EffectKey.getEffectVersionId(getEffectId(), getEffectVersion());
	}

	@Override
	public void setEffectDownloadStatus(EffectDownloadStatus status) {
		// Null clears the status and re-derives it at once; any other value is stored as is and
		// overrides derivation until null is passed again.
		if (status == null) {
			this.mDownloadStatus = null;
			getDownloadStatus();
		} else {
			this.mDownloadStatus = status;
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
	protected BFilterItem parseZipEffectItem(JSONObject o) {
		BFilterItem data = new BFilterItem();
		data.convert(o);
		return data;
	}

	@Override
	protected MarketFilterItem parseMarketEffectItem(JSONObject o) {
		return new MarketFilterItem(o);
	}
}
