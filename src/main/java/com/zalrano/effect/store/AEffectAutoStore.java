/*
 * Ties an effect market, a zip-effect download manager and an AutoBarEffectLoader into one store.
 * doGetMarket fetches the market list and then loads the bar. doDownload fetches an effect's zip
 * through the manager, updates the market's per-effect status, reports the download to the market,
 * reloads the bar, and passes progress and results to the caller on the main thread. The inner
 * AutoDownloader is installed on the bar and turns its download and delete requests into
 * doDownload and doDelete calls. It removes duplicates by effect id. Subclasses provide the
 * concrete request objects for the list and for download reporting.
 */
package com.zalrano.effect.store;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalrano.db.share.custom.ComSharedPref;
import com.zalrano.effect.datastructure.IEffectItem;
import com.zalrano.effect.datastructure.market.AEffectMarketListDS;
import com.zalrano.effect.datastructure.store.AEffectFullItem;
import com.zalrano.effect.datastructure.store.EffectDownloadStatus;
import com.zalrano.effect.datastructure.zip.AZipEffectListDS;
import com.zalrano.effect.factory.AZipEffectProduct;
import com.zalrano.effect.factory.AZipEffectProduct.IProgressListener;
import com.zalrano.effect.factory.EffectKey;
import com.zalrano.effect.market.AEffectMarket;
import com.zalrano.effect.market.AEffectMarket.IEffectMarketCallback;
import com.zalrano.effect.store.AutoBarEffectLoader.IBarAutoRobot;
import com.zalrano.net.effect.EffectReqestParams;
import com.zalrano.utils.Logger;
import com.zalrano.utils.PakageUitls;

import java.util.ArrayList;

public abstract class AEffectAutoStore<EffectItem extends AEffectFullItem<? extends IEffectItem, ? extends IEffectItem>, EffectList extends AZipEffectListDS<EffectItem>, MarketListDS extends AEffectMarketListDS<EffectItem>> {

	protected final String TAG = getClass().getSimpleName();
	protected AZipEffectProduct<EffectItem,EffectList> mMarketEffectsManager;
	protected AEffectMarket<EffectItem,MarketListDS> mMarket;
	protected AutoBarEffectLoader<EffectItem,EffectList> mAutoBar;
	protected Context mContext;
	protected String mUserId;
	private Handler mUIHandler;
	/**
	 * Reused buffer returned by getVailableEffects. It is refilled on each call, so a list
	 * returned earlier changes when the method is called again.
	 */
	protected ArrayList<EffectItem> mOutList = new ArrayList<EffectItem>();

	public AEffectAutoStore(Context context , String userId ,AZipEffectProduct<EffectItem,EffectList> marketEffectsManager ,
			AutoBarEffectLoader<EffectItem,EffectList> autoBar , AEffectMarket<EffectItem,MarketListDS> effectMarket ){
		// Both context and userId are required; an empty userId fails here because every market
		// and download request is built from it.
		if(context == null) throw new IllegalArgumentException("You must pass a valid Context , witch you passed is " + context);
		if(TextUtils.isEmpty(userId)) throw new IllegalArgumentException("You must pass a valid userId , witch you passed is " + userId);
		mContext = context;
		mUserId = userId;
		mMarketEffectsManager = marketEffectsManager;
		mAutoBar = autoBar;
		mMarket = effectMarket;
		mUIHandler = new Handler(Looper.getMainLooper());
		// The AutoDownloader is bound to the looper of the thread that builds the store, so its
		// delayed download tasks run on that thread.
		mAutoBar.setAutoManager(new AutoDownloader(Looper.myLooper()));//自动下载
		PakageUitls.setContext(context);
		ComSharedPref.setContext(context);
	}

	public Handler getUIHander(){
		return mUIHandler;
	}

	/**
	 * Checks run in priority order. An effect the bar already holds counts as DOWNLOADED even when
	 * the manager also reports it as downloading. An effect missing its id or zip URL is always
	 * NO_DOWNLOAD.
	 */
	public EffectDownloadStatus getFilterDownloadStatus(EffectItem effect){
		EffectDownloadStatus reStatus = EffectDownloadStatus.NO_DOWNLOAD;
		if(effect != null){
			if(TextUtils.isEmpty(effect.getEffectId()) || TextUtils.isEmpty(effect.getZipUrl())){
				return reStatus;
			}
			if(mAutoBar.isDownloaded(effect.getEffectId())){//如果在autobar中找到下载好的数据
				reStatus = EffectDownloadStatus.DOWNLOADED;
			}else if(mMarketEffectsManager.isDownloading(effect.getEffectId(), effect.getZipUrl())){//当前正在下载中
				reStatus = EffectDownloadStatus.DOWNLOADING;
			}else if(effect.isDownloadedBefore()){//曾经有过下载
				reStatus = EffectDownloadStatus.SYNCHRONISED;
			}
		}
		return reStatus;
	}

	protected boolean doDelete(final String productWithOutVersionId){
		if(TextUtils.isEmpty(productWithOutVersionId)){
			return false;
		}
		return mMarketEffectsManager.deleteEffect(productWithOutVersionId);
	}

	/**
	 * Returns null when the id is empty or no market list has been loaded yet.
	 */
	protected EffectItem getEffectItem(String filterId){
		EffectItem data = null;
		if(TextUtils.isEmpty(filterId) == false && mMarket.getMarketDS() != null){
			data = mMarket.getMarketDS().getEffect(filterId);
		}
		return data;
	}

	/**
	 * Every callback to listener is posted to mUIHandler when it arrives off the main thread, and
	 * called directly otherwise.
	 */
	protected void doDownload(final EffectItem effect , final IProgressListener<EffectItem> listener){
		if(effect == null){
			listener.onError(162);
		}else{
			final String effectId = effect.getEffectId();
			// The manager is keyed by id plus version, while market status and download reporting
			// use the plain effectId.
			final String vertionId = EffectKey.getEffectVersionId(effect.getEffectId(), effect.getEffectVersion());
			mMarketEffectsManager.getEffect(vertionId, effect.getZipUrl() , effect.getEffectInfoForZip() , new IProgressListener<EffectItem>() {
				@Override
				public void onJsonBack(final EffectItem data, final boolean fromCache) {
					// A null result is handled like a failure: the status is recomputed from the
					// bar and the manager instead of being set to DOWNLOADED.
					if(data == null){
						if(mMarket.getMarketDS() != null){
							mMarket.getMarketDS().setEffectDownloadStatus(effectId, getFilterDownloadStatus(effect));
						}
						if(listener != null){
							if(Looper.myLooper() != Looper.getMainLooper()){
								getUIHander().post(new Runnable() {
									@Override
									public void run() {
										listener.onJsonBack(data, fromCache);
									}
								});
							}else{
								listener.onJsonBack(data, fromCache);
							}
						}
					}else{
						// On success the download is reported to the market, the status is set,
						// and the bar is reloaded before the caller hears about it. The caller
						// then sees the final 100 progress followed by the data.
						mMarket.doMarkEffectDownloaded(getMarkDownloadRequest(mUserId , effectId));
						if(mMarket.getMarketDS() != null){
							mMarket.getMarketDS().setEffectDownloadStatus(effectId, EffectDownloadStatus.DOWNLOADED);
						}
						mAutoBar.load(true);
						if(listener != null){
							if(Looper.myLooper() != Looper.getMainLooper()){
								getUIHander().post(new Runnable() {
									@Override
									public void run() {
										listener.onProgressUpdate(vertionId, 100);
										listener.onJsonBack(data, fromCache);
									}
								});
							}else{
								listener.onProgressUpdate(vertionId, 100);
								listener.onJsonBack(data, fromCache);
							}
						}
					}
				}
				@Override
				public void onProgressUpdate(final String effectFolderName, int progress) {
					// Only the first progress tick, 0, moves the market status to DOWNLOADING.
					if(progress == 0 && mMarket.getMarketDS() != null){
						mMarket.getMarketDS().setEffectDownloadStatus(effectId, EffectDownloadStatus.DOWNLOADING);
					}
					if(listener != null){
						if(Looper.myLooper() != Looper.getMainLooper()){
							final int i = progress;
							getUIHander().post(new Runnable() {
								@Override
								public void run() {
									// Progress is capped at 99 until onJsonBack delivers the
									// result; for example, a raw 100 from the manager is shown as
									// 99, and the real 100 is sent only with the data.
									listener.onProgressUpdate(effectFolderName , i >= 100 ? 99 : i);
								}
							});
						}else{
							listener.onProgressUpdate(effectFolderName , progress >= 100 ? 99 : progress);
						}
					}
				}
				@Override
				public void onError(final Object err) {
					if(mMarket.getMarketDS() != null){
						mMarket.getMarketDS().setEffectDownloadStatus(effectId, getFilterDownloadStatus(effect));
					}
					if(listener != null){
						if(Looper.myLooper() != Looper.getMainLooper()){
							getUIHander().post(new Runnable() {
								@Override
								public void run() {
									listener.onError(err);
								}
							});
						}else{
							listener.onError(err);
						}
					}
				}
			});
		}
	}

	/**
	 * Runs as the bar's IBarAutoRobot. Each download request is deferred by DELAY_MILLI on this
	 * handler's looper.
	 */
	final class AutoDownloader extends Handler implements IBarAutoRobot{

		static final long DELAY_MILLI = 100l;
		private String TAG = AutoDownloader.class.getSimpleName();
		/**
		 * Ids whose download is queued or running. An id is added before posting and removed when
		 * doDownload reports a result or an error.
		 */
		private final ArrayList<String> mCurrentDownload = new ArrayList<String>();

		public AutoDownloader(Looper looper) {
			super(looper);
		}
		@Override
		public synchronized void download(final String effectId) {
			// A repeated request for an id that is still in the list is only logged, so each
			// effect has at most one task in flight here.
			if(mCurrentDownload.contains(effectId)){
				Logger.verbose(TAG, "already in downloading  -> " + effectId);
			}else{
				Logger.verbose(TAG, "post downloading -> " + effectId);
				EffectItem item = getEffectItem(effectId);
				// A missing item is only logged. The task is still queued; doDownload then gets
				// null, reports an error, and that error callback removes the id again.
				if(item == null){
					Logger.error(TAG, "\t can not found effect -> " + effectId);
				}
				mCurrentDownload.add(effectId);
				postDelayed(new Runnable() {
					@Override
					public void run() {
						// The item is looked up again when the task runs, so the download uses the
						// market data current after the delay.
						doDownload(getEffectItem(effectId) , new IProgressListener<EffectItem>() {
							@Override
							public void onJsonBack(EffectItem data, boolean fromCache) {
								mCurrentDownload.remove(effectId);
							}
							@Override
							public void onProgressUpdate(String productKey, int progress) {

							}
							@Override
							public void onError(Object err) {
								mCurrentDownload.remove(effectId);
							}

						});
					}
				}, DELAY_MILLI);
			}
		}

		@Override
		public void delete(String effectId) {
			Logger.verbose(TAG, "delete -> " + effectId);
			doDelete(effectId);
		}

		@Override
		public int getLastTaskIndex() {
			return mCurrentDownload.size() - 1;
		}

	}

	protected abstract EffectReqestParams getMarkDownloadRequest(String userId , String imgStyleId);

	protected abstract EffectReqestParams getMarketListRequest(String userId);

	/**
	 * Each market callback is passed to the listener on the main thread. Only success triggers a
	 * bar load, with false, where a completed download reloads with true.
	 */
	protected void doGetMarket(final IEffectMarketCallback<MarketListDS> listener){
		mMarket.doGetEffectList(mUserId, getMarketListRequest(mUserId), new IEffectMarketCallback<MarketListDS>(){
			@Override
			public void onSuccess(final MarketListDS data , final boolean isFromCache) {
				mAutoBar.load(false);
				if(listener != null){
					if(Looper.myLooper() != Looper.getMainLooper()){
						getUIHander().post(new Runnable() {
							@Override
							public void run() {
								listener.onSuccess(data , isFromCache);
							}
						});
					}else{
						listener.onSuccess(data , isFromCache);
					}
				}
			}
			@Override
			public void onFailed(final int errorCode , final String message) {
				if(listener != null){
					if(Looper.myLooper() != Looper.getMainLooper()){
						getUIHander().post(new Runnable() {
							@Override
							public void run() {
								listener.onFailed(errorCode , message);
							}
						});
					}else{
						listener.onFailed(errorCode , message);
					}
				}
			}
			@Override
			public void onError(final int code) {
				if(listener != null){
					if(Looper.myLooper() != Looper.getMainLooper()){
						getUIHander().post(new Runnable() {
							@Override
							public void run() {
								listener.onError(code);
							}
						});
					}else{
						listener.onError(code);
					}
				}
			}
		});
	}

	/**
	 * Returns null when the bar has no effect array; otherwise it returns mOutList after copying
	 * the bar's current effects into it.
	 */
	public ArrayList<EffectItem> getVailableEffects(){
		ArrayList<EffectItem> re = null;
		if(mAutoBar.getEffectArray() != null){
			mOutList.clear();
			mOutList.addAll(mAutoBar.getEffectArray());
			re = mOutList;
		}
		return re;
	}


}
