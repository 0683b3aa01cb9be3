/*
 * Hosts a keyboard-watching layout for editing a piece of text, seeded with CONTENT and a maximum
 * HEIGHT from the intent or from saved state. The keyboard opens 200 ms after creation. Only state
 * changes reported by the layout are acted on: state -3 reopens the keyboard, and states -4 and -2
 * finish with a text result. The handler is static and managed through the base-class hooks
 * initHandler, getHandler and releaseHandler.
 */
package com.zalrano.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.zalrano.activity.R;
import com.zalrano.camera.mark.watermark.KeyboardListenRelativeLayout;
import com.zalrano.util.Logger;
import com.zalrano.view.ZalraNoActivity;

public class KeyboardListenerActivity extends ZalraNoActivity {

	private KeyboardListenRelativeLayout keyboardListenRelativeLayout;

	/**
	 * Last state handled by the listener. Repeats of it are ignored, and it is saved so a
	 * recreated activity does not act again on the same state.
	 */
	private int keyboardState = 0;

	private String content;
	private int height = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keyboard_listener_layout);
		
		if (savedInstanceState != null) {
			this.keyboardState = savedInstanceState.getInt("keyboardState");
			content = savedInstanceState.getString("CONTENT");
			height = savedInstanceState.getInt("HEIGHT");
		} else {
			content = getIntent().getStringExtra("CONTENT");
			height = getIntent().getIntExtra("HEIGHT", 0);
		}
		keyboardListenRelativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.keyboard_state);
		
		keyboardListenRelativeLayout.setHintEditText(content);
		keyboardListenRelativeLayout.setMaxHeight(height);
		keyboardListenRelativeLayout
				.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.KeyboardStateChangedListener() {

					@Override
					public void onKeyboardStateChanged(int state) {
						if (keyboardState != state) {
							keyboardState = state;
							if (Logger.isLoggingEnabled()) {
								Logger.error(
										"MarkLayoutView",
										"KeyboardListenRelativeLayout state is "
												+ state
												+ "#"
												+ keyboardListenRelativeLayout
														.getEditText());
							}
							switch (state) {
							case -3:
								keyboardListenRelativeLayout.showKeyboard();
								break;
							// Finishes with the text typed so far, or empty when there is none.
							case -4: {
								String edittext = keyboardListenRelativeLayout
										.getEditText();
								if (TextUtils.isEmpty(edittext)) {
									edittext = "";
								}
								hideKeyboard(false, edittext);
								keyboardListenRelativeLayout
										.setEditText(edittext);
								keyboardListenRelativeLayout
										.setKeyboardInputListener(null);
								break;
							}
							// Finishes with content whatever was typed, because any different
							// text, including empty, is replaced by it.
							case -2: {
								String edittext = keyboardListenRelativeLayout
										.getEditText();
								if (TextUtils.isEmpty(edittext)) {
									edittext = "";
								}
								if (!edittext.equals(content)) {
									edittext = content;
								}
								hideKeyboard(false, edittext);
								keyboardListenRelativeLayout
										.setEditText(edittext);
								keyboardListenRelativeLayout
										.setKeyboardInputListener(null);
								break;
							}
							}
						}

					}
				});
		// Opens the keyboard after a 200 ms delay using the base class's handPostDelayed.
		handPostDelayed(new Runnable() {
			@Override
			public void run() {
				keyboardListenRelativeLayout.showKeyboard();
			}
		}, 200);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("keyboardState", this.keyboardState);
		outState.putString("CONTENT", content);
		outState.putInt("HEIGHT", height);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Sets RESULT_OK with the text under "content", or RESULT_CANCELED when isGoBack is true, then
	 * closes the keyboard and finishes.
	 */
	private void hideKeyboard(boolean isGoBack, String content) {
		if (Logger.isLoggingEnabled()) {
			Logger.error(this.getClass().getSimpleName(), "hideKeyboard");
		}
		if (!isGoBack) {
			Intent data = new Intent();
			data.putExtra("content", content);
			setResult(Activity.RESULT_OK, data);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		if (keyboardListenRelativeLayout != null)
			keyboardListenRelativeLayout.hideKeyboard();
		finish();
	}

	/**
	 * Static, so shared by all instances: releaseHandler in one instance clears callbacks posted
	 * by another and nulls the field until initHandler runs again.
	 */
	private static Handler mHandler;
	@Override
	public void initHandler() {
		if(mHandler == null){
			mHandler = new Handler();
		}
	}
	@Override
	public Handler getHandler() {
		return mHandler;
	}
	@Override
	public void releaseHandler() {
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}

}
