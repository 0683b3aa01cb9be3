/*
 * A test screen for SCWaterMarkStore. onCreate gives PakageUitls the context and builds the store
 * synchronously. A click on the refresh button asks the store for watermark data, with this
 * activity as callback. onSuccess shows how many items came back, then reads the zip and market
 * data of the first item; onFailed and onError only log.
 */
package com.zalrano.filter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.effect.market.AEffectMarket;
import com.zalrano.effect.store.wbcamera.SCWaterMarkItem;
import com.zalrano.effect.store.wbcamera.SCWaterMarkMarketListDS;
import com.zalrano.effect.store.wbcamera.SCWaterMarkStore;
import com.zalrano.net.effect.EffectReqestParams;
import com.zalrano.utils.Logger;
import com.zalrano.utils.PakageUitls;

public class TestSCWaterMark extends Activity implements View.OnClickListener,
		AEffectMarket.IEffectMarketCallback<SCWaterMarkMarketListDS> {
	SCWaterMarkStore mStore;

	private TextView mDes;
	private Button mBtn;
	private static final String TAG = TestSCWaterMark.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actionbar);
		mDes = (TextView) findViewById(R.id.actionbar_title);
		mBtn = (Button) findViewById(com.zalrano.effectsdk.R.id.download);
		// Runs before initTDWaterMark, so the context is set before the store is built.
		PakageUitls.setContext(this);
		initTDWaterMark();
	}

	private void initTDWaterMark() {
		// Built on the UI thread during onCreate, so unlike TestSCFilter the store exists before
		// the first click.
		mStore = SCWaterMarkStore.getInstance(this, "123", "I am sid",
				"http://203.0.113.10:8801/market/index.php",
				EffectReqestParams.getDefaultAgent());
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
			// The result reaches onSuccess, whose isFromCache flag tells a cached result from a
			// fresh one.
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
	public void onSuccess(SCWaterMarkMarketListDS data, boolean isFromCache) {
		Logger.verbose(TAG, "onSuccess -> " + data + " isFromCache -> "
				+ isFromCache);
		showInfo(data.mList.size() + "");
		// Index 0 is read without a size check, so an empty mList throws here.
		SCWaterMarkItem item = data.mList.get(0);
		item.getZipDS();
		item.getMarketDS();
	}
}
