/*
 * A test screen for a filter market object. onCreate writes a manifest metadata value into the
 * title view, then obtains a WBFilterMarket off the UI thread and keeps it in mMarket. onClick
 * uses that market to download one fixed filter id, reload market data from the network, print
 * each online filter's download status or list the filters the market holds. Market results arrive
 * through the FilterMarketListener callbacks, which keep the latest WBFilterMarketModel in
 * mStatusData, and download progress arrives through DownloadFilterWithIdListener. All output goes
 * to the one TextView mDes, either replacing its text or adding lines to it.
 */
package com.zalrano.filter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.effect.store.wb.DownloadFilterWithIdListener;
import com.zalrano.effect.store.wb.FilterMarketListener;
import com.zalrano.effect.store.wb.WBFilterMarket;
import com.zalrano.effect.store.wb.WBFilterMarketModel;
import com.zalrano.effect.store.wb.WBFilterModel;
import com.zalrano.utils.Logger;
import com.zalrano.utils.PakageUitls;

public class MainActivity extends Activity implements FilterMarketListener,
		View.OnClickListener, DownloadFilterWithIdListener {
	private static final String TAG = MainActivity.class.getSimpleName();
	private TextView mDes;
	private Button mBtn;
	/**
	 * Latest market model from either the network or the cache callback; testStatus reads it and
	 * loads from the network while it is still null.
	 */
	private WBFilterMarketModel mStatusData;

	@Override
	public void onGetFilterMarketFromNet(WBFilterMarketModel data,
			boolean isSuccess, int errorCode) {
		Logger.error(TAG, "onGetFilterMarketFromNet -> " + data
				+ " isSuccess -> " + isSuccess + " errorCode-> " + errorCode);
		// Assigned even when data is null, so a failed fetch clears an earlier model and the next
		// status click reloads from the network.
		mStatusData = data;
		if (data != null) {
			Logger.verbose(TAG, " getCurrentFilterList -> "
					+ data.getCurrentFilterList().size());
			Logger.verbose(TAG, " getOnlineFilterList -> "
					+ data.getOnlineFilterList().size());
			Logger.verbose(TAG, " getBannerModel -> "
					+ data.getBannerModel().size());
			// showInfo replaces the text first, so the three appended counts follow one header
			// line rather than earlier output.
			showInfo("onGetFilterMarketFromNet -> " + data + " isSuccess -> "
					+ isSuccess + " errorCode-> " + errorCode);
			showInfoAppend(" getCurrentFilterList -> "
					+ data.getCurrentFilterList().size());
			showInfoAppend(" getOnlineFilterList -> "
					+ data.getOnlineFilterList().size());
			showInfoAppend(" getBannerModel -> "
					+ data.getBannerModel().size());
		}

	}

	@Override
	public void onGetCacheMarketFilter(WBFilterMarketModel data) {
		Logger.error(TAG, "onGetCacheMarketFilter -> " + data);
		mStatusData = data;
	}

	private WBFilterMarket mMarket;
	private final String mUserId = "123";

	private void initSharedPref() {
		SharedPreferences pref = getSharedPreferences("TEST",
				Context.MODE_PRIVATE);
		// commit() writes synchronously on the UI thread, before the metadata lookup below.
		pref.edit().putString("value", "Fish").commit();
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);
			// Stays null when the application entry has no meta-data bundle or no such key, and
			// showInfo then receives null.
			String filterSDkServerURL = null;
			if (info.metaData != null) {
				filterSDkServerURL = info.metaData
						.getString("filterSDKServerURL");
			}
			showInfo(filterSDkServerURL);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Reached only when the package manager cannot find this app's own package name; a
			// fixed string is shown instead.
			showInfo("NetPropertySet: https://api.weibo.cn/2/sdk/thumbtack/filter");
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actionbar);
		mDes = (TextView) findViewById(R.id.actionbar_title);
		mBtn = (Button) findViewById(com.zalrano.effectsdk.R.id.download);
		// initSharedPref writes into mDes, so it has to run after mDes is looked up.
		initSharedPref();

		new AsyncTask<Void, Void, WBFilterMarket>() {

			@Override
			protected WBFilterMarket doInBackground(Void... params) {
				// This local shadows the field; the field itself is set only in onPostExecute, on
				// the UI thread.
				WBFilterMarket mMarket = WBFilterMarket.getFilterMarket(
						MainActivity.this.getApplication(), mUserId);
				return mMarket;
			}

			@Override
			protected void onPostExecute(WBFilterMarket result) {
				super.onPostExecute(result);
				// Runs on the UI thread. Until it does, mMarket is null, and onClick ignores
				// clicks.
				mMarket = result;
			};
		}.execute();
	}

	private void testWB() {
		Logger.verbose(TAG, "testWB");
		testWBLoadFilterWithId(mMarket);
	}

	/**
	 * Fixed id used both for the download request and in the progress and finish text.
	 */
	final String mFilterId = "90003";
	private void testWBLoadFilterWithId(WBFilterMarket market) {
		Logger.verbose(TAG, "testWBLoadFilterWithId");
		// Passing this activity as listener routes progress to onGetProgress and the end state to
		// onIsFinish.
		market.loadFilterWithId(mFilterId, this);
	}

	@Override
	public void onIsFinish(boolean isFinish, int errorCode) {
		Logger.error(TAG, "onIsFinish isFinish -> " + isFinish + " errorCode -> "
				+ errorCode);
		// Overwrites the last progress line with the final state and error code.
		mDes.setText("downloading: " + mFilterId + " <->  isFinish: " + isFinish
				+ " errorCode: " + errorCode);
	}

	@Override
	public void onGetProgress(int progress) {
		Logger.error(TAG, "onGetProgress -> " + progress);
		mDes.setText("downloading: " + mFilterId + " <-> " + progress);
	}

	private void showInfo(String info) {
		mDes.setText(info);
	}
	private void showInfoAppend(String info) {
		// The new text is built from the current text, so each call adds one line below what is
		// shown.
		mDes.setText(mDes.getText() + "\n" + info);
	}

	private void testWBLoadNetFilterMarketData(WBFilterMarket market) {
		Logger.verbose(TAG, "testWBLoadNetFilterMarketData");
		market.loadNetFilterMarketData(this);
	}

	private void testStatus(WBFilterMarket market) {
		// With no model yet, this requests one instead of printing; a later click, after
		// onGetFilterMarketFromNet has stored a model, prints each online filter's name, id and
		// download status.
		if (mStatusData == null) {
			market.loadNetFilterMarketData(this);
		} else {
			showInfo("Test Download Status:");
			for (WBFilterModel data : mStatusData.getOnlineFilterList()) {
				Logger.debug(TAG, "\t " + data.getFilterNameChinese() + "  "
						+ data.getEffectId() + "  " + data.getDownloadStatus());
				showInfoAppend("  " + data.getFilterNameChinese() + "  "
						+ data.getEffectId() + "  " + data.getDownloadStatus());
			}
		}
	}

	private void printBar() {
		Logger.verbose(TAG, "printBar");
		mDes.setText("Current Bar Filters:");
		// Reads the filters straight from the market object, so this listing does not depend on
		// mStatusData.
		for (WBFilterModel data : mMarket.getSinaFilterArray()) {
			String value = data.getFilterDescZH() + "   " + data.getEffectId()
					+ "." + data.getEffectVersion() + " " + data.isShowCroner()
					+ " " + data.getcronerPath();
			Logger.debug(TAG, "\t " + value);

			mDes.setText(mDes.getText() + "\n" + value);
		}
	}

	private void test() {
		Log.v(TAG, "test");
	}

	private void testDownload() {
		Log.v(TAG, "testDownload");
	}

	private void testMarket() {
		Logger.verbose(TAG, "testMarket");
		PakageUitls.setContext(getApplication());
	}

	@Override
	public void onClick(View v) {
		// The guard covers every case below, since each one dereferences mMarket.
		if (mMarket == null) {
			return;
		}
		switch (v.getId()) {
		case com.zalrano.effectsdk.R.id.download: {
			testWBLoadFilterWithId(mMarket);
		}
			break;
		case com.zalrano.effectsdk.R.id.print_market_status:
			testStatus(mMarket);
			break;
		case com.zalrano.effectsdk.R.id.check_bar:
			printBar();
			break;
		case com.zalrano.effectsdk.R.id.refresh_market:
			testWBLoadNetFilterMarketData(mMarket);
			break;
		}
	}

}
