/*
 * An activity whose single image button starts another copy of itself for a result, with request
 * code 12, so each tap stacks a new copy. When a started copy finishes, onActivityResult finishes
 * this one too, so closing the top copy unwinds the chain of copies. It also shows a toast on low
 * memory and keeps one Handler in a static field.
 */
package com.zalrano.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.zalrano.activity.R;
import com.zalrano.view.ZalraNoActivity;

public class HellActivity extends ZalraNoActivity {
	private ImageView mHellButton = null;
	private int mDeadParams = 0;
	private static int mDeadCounter = 0;
	/**
	 * Static, so all instances share it; releaseHandler from any instance removes every pending
	 * callback and clears it for all.
	 */
	private static Handler mHandler;
	public static void jumpToThis(Activity activity) {
		Intent intent = new Intent(activity, HellActivity.class);
		activity.startActivityForResult(intent, 12);
	}

	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.hell_activity_layout);
		mHellButton = (ImageView)findViewById(R.id.go_to_hell_button);
		mHellButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HellActivity.jumpToThis(HellActivity.this);
			}
		});
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		showToast("onLowMemory");
	}
	
	private void selfKill() {
		// Decodes the splash drawable up to 1000 times, stopping at the first OutOfMemoryError.
		for(int i=0;i<1000;++i) {
			try{
				BitmapFactory.decodeResource(getResources(), R.drawable.splash);
			}catch(OutOfMemoryError e) {
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes whatever the request or result code, which lets one return pass down the stack.
		finish();
	}
	@Override
	protected String getSimpleName() {
		return "HellActivity";
	}
	@Override
	public void initHandler() {
		if(mHandler == null)
			mHandler = new Handler();
	}
	@Override
	public Handler getHandler() {
		return mHandler;
	}
	@Override
	public void releaseHandler() {
		if(mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}
}
