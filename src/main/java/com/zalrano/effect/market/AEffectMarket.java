/*
 * Loads one effect type's market list: the constructor parses the stored copy from
 * MarketEffectsDB, and doGetEffectList reports that copy before asking MarketJSONLoader for a
 * fresh one, which it stores and parses again. Subclasses turn the reply into their list, version
 * and bar order, which the getters expose.
 */
package com.zalrano.effect.market;

import android.content.Context;

import com.zalrano.db.share.custom.MarketEffectsDB;
import com.zalrano.effect.datastructure.IEffectItem;
import com.zalrano.effect.datastructure.market.AEffectMarketListDS;
import com.zalrano.file.effect.EEffectType;
import com.zalrano.net.effect.EffectNetController;
import com.zalrano.net.effect.EffectNetController.IEffectNetListener;
import com.zalrano.net.effect.EffectNetController.RequestType;
import com.zalrano.net.effect.EffectReqestParams;
import com.zalrano.utils.JsonUtils;
import com.zalrano.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The market list of one effect type: loaded from the server, kept in IEffectMarketDB, parsed by the subclass.
 * The last list stored is parsed at once, so the bar has its sequence before the server answers.
 */
public abstract class AEffectMarket<T extends IEffectItem, L extends AEffectMarketListDS<T>> {

	protected final String TAG = getClass().getSimpleName();
	private MarketJSONLoader mLoader;
	private IEffectMarketDB mDB;

	public AEffectMarket(Context context, EEffectType type) {
		mLoader = new MarketJSONLoader(context, null);
		mDB = new MarketEffectsDB(context, type);
		JSONObject cache = mDB.getCache();
		if (!JsonUtils.isEmpty(cache)) {
			// parseJson is a subclass method run from this constructor, before subclass
			// constructors and field initializers, so any field a subclass initializes would
			// overwrite what it sets here.
			parseJson(cache);
		}
	}

	/**
	 * @param json the "data" of the market reply
	 */
	protected abstract void parseJson(JSONObject json);

	public abstract L getMarketDS();

	public abstract String getMarketVersion();

	public abstract JSONArray getBarSequence();

	/**
	 * The stored list is reported first (isFromCache true), then the server's.
	 */
	public void doGetEffectList(String uid, EffectReqestParams params, final IEffectMarketCallback<L> callback) {
		Logger.verbose(TAG, "doGetEffectList");
		// Without a stored list the first callback is the server's; with one, the callback is
		// called twice.
		if (getMarketDS() != null) {
			callback.onSuccess(getMarketDS(), true);
		}
		mLoader.doGetEffectList(uid, params, new IEffectNetListener() {
			@Override
			public void onSuccess(RequestType type, JSONObject rsp) {
				// The reply is stored before it is parsed, so the next construction starts from
				// it.
				mDB.setCache(rsp);
				parseJson(rsp);
				callback.onSuccess(getMarketDS(), false);
			}

			@Override
			public void onFailed(RequestType type, int code, String error) {
				// A server failure keeps the earlier list; only the error reaches the callback.
				callback.onFailed(code, error);
			}

			@Override
			public void onError(RequestType type) {
				// An error without a code is reported as ERROR_CODE_UNKNOW.
				callback.onError(EffectNetController.ERROR_CODE_UNKNOW);
			}
		});
	}

	public void doMarkEffectDownloaded(EffectReqestParams params) {
		mLoader.doMarkEffectDownloaded(params);
	}

	public void cancelAll() {
		mLoader.cancelAll();
	}

	public static interface IEffectMarketCallback<T> {
		void onSuccess(T data, boolean isFromCache);

		void onFailed(int errorCode, String message);

		void onError(int errorCode);
	}

	public static interface IEffectMarketDB {
		boolean setCache(JSONObject object);

		JSONObject getCache();
	}
}
