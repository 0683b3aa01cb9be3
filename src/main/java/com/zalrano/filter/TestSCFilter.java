/*
 * A test screen for SCFilterStore. onCreate starts a HandlerThread whose looper, once ready,
 * creates the store. A click on the refresh button asks the store for filter data, with this
 * activity as callback. onSuccess shows the count of online filters and reads the zip and market
 * data of the first one, while onFailed and onError only log.
 */
package com.zalrano.filter;

import android.app.Activity;
import android.os.Bundle;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.effect.market.AEffectMarket;
import com.zalrano.effect.store.wbcamera.SCFilterItem;
import com.zalrano.effect.store.wbcamera.SCFilterMarketListDS;
import com.zalrano.effect.store.wbcamera.SCFilterStore;
import com.zalrano.effect.store.wbcamera.SCWaterMarkStore;
import com.zalrano.net.effect.EffectReqestParams;
import com.zalrano.utils.Logger;
import com.zalrano.utils.PakageUitls;

public class TestSCFilter extends Activity implements View.OnClickListener,
		AEffectMarket.IEffectMarketCallback<SCFilterMarketListDS> {
	private static final String TAG = TestSCFilter.class.getSimpleName();
	/**
	 * Written on the background thread in onLooperPrepared and read on the UI thread in onClick;
	 * it stays null until that thread has run.
	 */
	SCFilterStore mStore;

	private TextView mDes;
	private Button mBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actionbar);
		mDes = (TextView) findViewById(R.id.actionbar_title);
		mBtn = (Button) findViewById(com.zalrano.effectsdk.R.id.download);
		// The context is set before the thread starts, so it is in place when the store is built.
		PakageUitls.setContext(this);
		// The store is created on the looper of a background thread
		HandlerThread thread = new HandlerThread("Test") {
			@Override
			protected void onLooperPrepared() {
				super.onLooperPrepared();
				mStore = SCFilterStore.getInstance(getApplicationContext(),
						"123", "I am sid",
						"http://203.0.113.10:8801/market/index.php",
						EffectReqestParams.getDefaultAgent());
			};
		};
		// Starting the thread leads to onLooperPrepared; onCreate returns without waiting for the
		// store.
		thread.start();
	}

	private void showInfo(String info) {
		mDes.setText(info);
	}

	private void showInfoAppend(String info) {
		mDes.setText(mDes.getText() + "\n" + info);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		case com.zalrano.effectsdk.R.id.check_bar:
			// The null check makes this button a no-op until a watermark store has been assigned.
			if (mWaterMarkStore != null) {
				mWaterMarkStore.doRefresh();
			}
			break;
		case com.zalrano.effectsdk.R.id.refresh_market:
			// Unlike check_bar, this has no null check, so it relies on onLooperPrepared having
			// already set mStore.
			mStore.doGetFilter(this);
			break;
		}
	}

	SCWaterMarkStore mWaterMarkStore;

	@Override
	public void onFailed(int errorCode, String message) {
		Logger.verbose(TAG, "onFailed -> " + errorCode + " message -> "
				+ message);
	}

	@Override
	public void onError(int errorCode) {
		Logger.verbose(TAG, "onError -> " + errorCode);
	}

	@Override
	public void onSuccess(SCFilterMarketListDS data, boolean isFromCache) {
		Logger.verbose(TAG, "onSuccess -> " + data + " isFromCache -> "
				+ isFromCache);
		showInfo(data.getOnlineFilterList().size() + "");
		// Index 0 is read without a size check, so an empty list throws here; the cast assumes the
		// online list holds SCFilterItem entries.
		SCFilterItem item = (SCFilterItem) data.getOnlineFilterList().get(0);
		item.getZipDS();
		item.getMarketDS();
	}

}
