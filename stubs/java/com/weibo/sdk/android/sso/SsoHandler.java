// Stand-in for the old Sina Weibo SDK (com.weibo.sdk.android.sso) class SsoHandler. Sign-in goes
// through the Weibo app, which this device lacks, so every authorize ends in the listener's
// onCancel (posted to the main thread) and no result comes back to authorizeCallBack.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {

	public SsoHandler(Activity activity, Weibo weibo) {
	}

	/**
	 * The Weibo SDK falls back to its web sign-in dialog here; this stub cancels instead.
	 */
	public void authorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel();
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
