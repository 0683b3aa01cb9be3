/*
 * Extends the bar loader so that sorting follows the market's bar sequence and drives an
 * auto-download robot. When the server sequence is non-empty, onSortEffects rebuilds the output in
 * three passes. The first pass adds non-special entries in server order. The second adds local
 * effects the sequence left out. The third inserts trailing special entries at their market
 * positions. Each placed pair of local and market items is merged by the subclass and compared by
 * version. Stale or missing effects go to the robot for download, and force-pushed or off-sale
 * ones are deleted. Loading is skipped while the robot reports pending tasks.
 */
package com.zalrano.effect.store;

import com.zalrano.effect.datastructure.IEffectItem;
import com.zalrano.effect.datastructure.market.AEffectMarketListDS;
import com.zalrano.effect.datastructure.store.AEffectFullItem;
import com.zalrano.effect.datastructure.zip.AZipEffectListDS;
import com.zalrano.effect.factory.AZipEffectProduct;
import com.zalrano.effect.market.AEffectMarket;
import com.zalrano.utils.JsonUtils;
import com.zalrano.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AutoBarEffectLoader<EffectItem extends AEffectFullItem<? extends IEffectItem, ? extends IEffectItem>, EffectList extends AZipEffectListDS<EffectItem>>
		extends
			BarEffectLoader<EffectItem, EffectList> {
	protected final String TAG = this.getClass().getSimpleName();
	/**
	 * Null is allowed, and each use then falls back to logging. This field is not yet assigned
	 * while the base constructor runs its first load, so that pass sees no robot.
	 */
	private IBarAutoRobot mAutoDownloader;

	public AutoBarEffectLoader(IBarAutoRobot autoDownloader, IBarEffectsCacheDB db,
			AZipEffectProduct<EffectItem, EffectList> defaultEffects,
			AZipEffectProduct<EffectItem, EffectList> marketEffects,
			AEffectMarket<EffectItem, ? extends AEffectMarketListDS<EffectItem>> effectMarket) {
		super(db, defaultEffects, marketEffects, effectMarket);
		this.mAutoDownloader = autoDownloader;
	}

	/**
	 * Replaces the robot without triggering a reload, so it only affects later loads and sorts.
	 */
	public void setAutoManager(IBarAutoRobot autoRobot) {
		this.mAutoDownloader = autoRobot;
	}

	@Override
	public void load(boolean ignoreCache) {
		// A positive last task index is read as work still pending. The whole load is then skipped
		// and the current list stays as it is, so another load call is needed once the robot
		// reports zero.
		if (this.mAutoDownloader != null && this.mAutoDownloader.getLastTaskIndex() > 0) {
			Logger.verbose(TAG, "\t more tasks in flight ,waiting for efficience modification ~");
		} else {
			super.load(ignoreCache);
		}
	}

	@Override
	protected void onSortEffects(HashMap<String, EffectItem> allEffectsHash,
			ArrayList<EffectItem> output, JSONArray json) {
		/**
		 * Step 1 <br>
		 * add server sorted effect
		 */
		Logger.debug(TAG, "onSortEffects");
		if (!JsonUtils.isEmpty(json)) {
			// Output arrives holding every local effect, so clearing it leaves only what the three
			// passes place.
			output.clear();
			int length = json.length();
			for (int i = 0; i < length; i++) {
				JSONObject effect = json.optJSONObject(i);
				addPushEffect(allEffectsHash, output, effect);
			}
			/**
			 * Step 2 <br>
			 * add self sorted effect
			 */
			for (String effectId : allEffectsHash.keySet()) {
				// Keys come in the map's insertion order. Entries already placed in step 1 are
				// skipped inside addSelfEffect.
				addSelfEffect(effectId, allEffectsHash, output);
			}
			/**
			 * Step 3<br>
			 * add special effect
			 */
			for (int i = length - 1; i >= 0; i--) {
				JSONObject marketJson = json.optJSONObject(i);
				if (addSpecialEffect(allEffectsHash, output, marketJson)) {
					break;
				}
			}
		} else {
			Logger.error(TAG, "\t invalid sequence is info " + json + " , can not sort by server ");
			// Output already holds every local effect from loadFromLocal, so it is left in that
			// order and only logged.
			addAllEffects(allEffectsHash, output);
		}
	}

	protected void addAllEffects(HashMap<String, EffectItem> allEffectsHash,
			ArrayList<EffectItem> output) {
		int size = output.size();
		for (int i = 0; i < size; i++) {
			EffectItem data = output.get(i);
			Logger.verbose(TAG, "\t adding effect -> " + data.getEffectId() + "." + data.getEffectVersion());
		}
	}

	/**
	 * Inserts a special effect into the effect array at its market sequence
	 * position.
	 * 
	 * @param allEffectsHash
	 * @param output
	 * @param json
	 * @return true if the json is not a special effect
	 */
	protected boolean addSpecialEffect(HashMap<String, EffectItem> allEffectsHash,
			ArrayList<EffectItem> output, JSONObject json) {
		if (!JsonUtils.isEmpty(json)) {
			if (isSpecialEffect(json)) {
				EffectItem marketItem = parseMarketJson(json);
				EffectItem localItem = allEffectsHash.get(marketItem.getEffectId());
				if (marketItem != null && localItem != null) {
					// The market sequence is used as an index into the list built so far. With 5
					// items, sequence 2 inserts at index 2 and shifts the rest right, while a
					// negative value or anything from 5 up appends at the end.
					final int postion = marketItem.getSequence();
					onLocalDataCombineMarketData(localItem, marketItem);
					Logger.info(TAG, "\t adding special -> " + localItem.getEffectId() + "." + localItem.getEffectVersion() + "(" + postion + ")");
					// add to sequence list
					if (postion >= 0 && postion < output.size()) {
						output.add(postion, localItem);
					} else {
						output.add(localItem);
					}
					checkUpdate(marketItem, localItem);
				} else {
					Logger.error(TAG, "addSpecialEffect meets invalid data , localItem -> " + localItem + " marketItem -> " + marketItem);
				}
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Decides which sequence entries are placed by position in step 3 instead of in order in step
	 * 1.
	 */
	protected abstract boolean isSpecialEffect(JSONObject json);

	/**
	 * Handles a local effect that the server sequence did not place. Default effects are neither
	 * added nor deleted, so they drop out of the sorted list. Other effects stay only when
	 * downloaded by the user and still listed in the market; otherwise they are deleted through
	 * the robot.
	 */
	protected void addSelfEffect(String effectId, HashMap<String, EffectItem> allEffectsHash,
			ArrayList<EffectItem> output) {
		EffectItem localItem = allEffectsHash.get(effectId);
		EffectItem marketItem;
		// Without market data, every user-downloaded effect takes the out-of-sale branch below and
		// is deleted.
		if (this.getMarket().getMarketDS() == null) {
			marketItem = null;
		} else {
			marketItem = this.getMarket().getMarketDS().getEffect(effectId);
		}
		if (!output.contains(localItem) && !isDefaultEffect(localItem)) {
			// pushed effects no longer in the server sequence and effects out of sale are deleted
			switch (localItem.getEffectCategory()) {
				case 4097 : // force pushed
					Logger.warn(TAG, "\t force pushed has been deforced , delete -> " + effectId);
					if (mAutoDownloader != null) {
						mAutoDownloader.delete(effectId);
					}else{
						Logger.warn(TAG, "\t no auto downloader");
					}
					break;
				case 4098 : // downloaded by the user
					if (marketItem != null) {
						Logger.info(TAG, "\t adding self sorted -> " + localItem.getEffectId() + "." + localItem.getEffectVersion());
						onLocalDataCombineMarketData(localItem, marketItem);
						output.add(localItem);
						checkUpdate(marketItem, localItem);
					} else {
						Logger.warn(TAG, "\t effect has been out of sale , delete -> " + effectId);
						if (mAutoDownloader != null) {
							mAutoDownloader.delete(effectId);
						}else{
							Logger.warn(TAG, "\t no auto downloader");
						}
					}
					break;
				// Effects of any other category stay off the list but are not deleted.
				default :
					Logger.warn(TAG, "\t Can not get category info  -> " + effectId + " category -> " + localItem.getEffectCategory());
					break;
			}
		}
	}

	/**
	 * Places one non-special server entry. A local copy is merged and appended. A missing one is
	 * handed to the robot and left out; with no robot, the parsed market item itself is appended
	 * so its sequence slot is still filled.
	 */
	protected void addPushEffect(HashMap<String, EffectItem> allEffectsHash,
			ArrayList<EffectItem> output, JSONObject json) {
		if (JsonUtils.isEmpty(json)) {
			Logger.warn(TAG, "\t invalid json -> " + json);
		} else if (isSpecialEffect(json)) {
			return;
		} else {
			EffectItem marketItem = parseMarketJson(json);
			EffectItem localItem = allEffectsHash.get(marketItem.getEffectId());
			if (localItem != null) {
				Logger.verbose(TAG, "\t adding server sorted and valid -> " + localItem.getEffectId() + "." + localItem.getEffectVersion());
				onLocalDataCombineMarketData(localItem, marketItem);
				output.add(localItem);
				checkUpdate(marketItem, localItem);
			} else if (mAutoDownloader != null) {
				Logger.warn(TAG, "\t adding server sorted , auto download it because invalid -> " + marketItem.getEffectId() + "." + marketItem.getEffectVersion());
				mAutoDownloader.download(marketItem.getEffectId());
			} else {
				Logger.warn(TAG, "\t adding server sorted but invalid -> " + marketItem.getEffectId() + "." + marketItem.getEffectVersion());
				output.add(marketItem);
			}
		}
	}

	/**
	 * Only a strictly higher market version triggers a download: local 3 against market 5
	 * downloads, while equal versions do nothing.
	 */
	protected void checkUpdate(EffectItem marketItem, EffectItem localItem) {
		if (marketItem != null && localItem != null) {
			if (localItem.getEffectVersion() < marketItem.getEffectVersion()) {
				Logger.warn(TAG, "\t effect " + localItem.getEffectId() + " need update from v." + localItem.getEffectVersion() + " to v." + marketItem.getEffectVersion());
				if (mAutoDownloader != null) {
					mAutoDownloader.download(marketItem.getEffectId());
				} else {
					Logger.info(TAG, "\t no auto downloader !!!");
				}
			}
		} else {
			Logger.warn(TAG, "\t invalid data when checkUpdate , marketItem -> " + marketItem + " localItem -> " + localItem);
		}
	}

	protected abstract EffectItem parseMarketJson(JSONObject json);

	protected abstract void onLocalDataCombineMarketData(EffectItem localItem, EffectItem marketItem);

	/**
	 * Receives effect ids to fetch or remove. load treats a last task index above zero as work
	 * still pending.
	 */
	public static interface IBarAutoRobot {
		void download(String effectID);

		void delete(String effectID);

		int getLastTaskIndex();
	}

}
