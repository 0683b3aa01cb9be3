/*
 * Redirects straight to TudingActivity when a version has expired, without showing a screen of its
 * own. The "msg" and "url" extras, plus command 9001, go into MainModel's static fields for the
 * next activity to read, and then this activity finishes at once. The static flag starts true and
 * is changed only through its accessors, and the handler is shared across instances, created
 * lazily and cleared on release.
 */
package com.zalrano.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zalrano.activity.TudingActivity;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.view.ZalraNoActivity;

public class TudingVersionExpiredActivity extends ZalraNoActivity{
	@SuppressWarnings("unused")
	private static final String TAG = "TudingVersionExpiredActivity";	
	private static Handler mHandler;

	private static boolean bIsShowingVersionExpired = true;
	
	public static boolean getIsShowingVersionExpired()
	{
		return bIsShowingVersionExpired;
	}
	
	public static void setIsShowingVersionExpired(boolean value)
	{
		bIsShowingVersionExpired = value;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String msg = null;
		String url = "";
		// With no intent, msg stays null and url stays empty.
		if (getIntent() != null)
		{
			msg = getIntent().getStringExtra("msg");
			url = getIntent().getStringExtra("url");
		}
		jumpToLoginActivity(msg, url);
		// Finishing right after the launch keeps this activity out of the back stack.
		finish();
	}
	
	private void jumpToLoginActivity(String msg, String url)
	{
		MainModel._command = 9001;
		MainModel._loginVersionExpiredMsg = msg;
		MainModel._loginVersionExpiredUrl = url;
		Intent intentToSend = new Intent(this, TudingActivity.class);
		intentToSend.addFlags(68157440);
		startActivity(intentToSend);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected String getSimpleName()
	{
		return "TudingVersionExpiredActivity";
	}

	@Override
	public void initHandler()
	{
		if (mHandler == null) {
			mHandler = new Handler();
		}
	}

	@Override
	public Handler getHandler()
	{
		return mHandler;
	}
	
	@Override
	public void releaseHandler()
	{
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}
}
