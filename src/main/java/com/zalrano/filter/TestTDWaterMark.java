/*
 * A test screen for TDWaterMarkStore. onCreate builds the store right away with a fixed user id,
 * sid and server address, and a click on the refresh button requests watermark data with this
 * activity as callback. onSuccess shows the item count and reads the zip and market data of the
 * first item; onFailed and onError only log. Unlike the SC screens, no agent string is passed and
 * PakageUitls is not given a context.
 */
package com.zalrano.filter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.effect.market.AEffectMarket;
import com.zalrano.effect.store.td.TDWaterMarkItem;
import com.zalrano.effect.store.td.TDWaterMarkMarketListDS;
import com.zalrano.effect.store.td.TDWaterMarkStore;
import com.zalrano.utils.Logger;

public class TestTDWaterMark extends Activity implements View.OnClickListener,
		AEffectMarket.IEffectMarketCallback<TDWaterMarkMarketListDS> {
	TDWaterMarkStore mStore;

	private TextView mDes;
	private Button mBtn;
	private static final String TAG = TestTDWaterMark.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actionbar);
		mDes = (TextView) findViewById(R.id.actionbar_title);
		mBtn = (Button) findViewById(com.zalrano.effectsdk.R.id.download);
		initTDWaterMark();
	}

	private void initTDWaterMark() {
		// Takes four arguments, one fewer than the SC stores, which also receive the default
		// agent.
		mStore = TDWaterMarkStore.getInstance(this, "123", "I am sid",
				"http://203.0.113.10:8801/market/index.php");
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
		case com.zalrano.effectsdk.R.id.refresh_market:
			// Relies on onCreate having assigned mStore before any click arrives.
			mStore.doGetWaterMark(this);
			break;
		}
	}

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
	public void onSuccess(TDWaterMarkMarketListDS data, boolean isFromCache) {
		Logger.verbose(TAG, "onSuccess -> " + data + " isFromCache -> "
				+ isFromCache);
		showInfo(data.mList.size() + "");
		// As in the SC screens, an empty mList makes get(0) throw.
		TDWaterMarkItem item = data.mList.get(0);
		item.getZipDS();
		item.getMarketDS();
	}
}
