/*
 * Asks the user for a phone number and returns it to the calling activity. Submit puts the typed
 * text, or an empty string, under the "PHONENO" extra with RESULT_OK and finishes. Back finishes
 * without setting a result, so the caller gets the default canceled result.
 */
package com.zalrano.view.search.people;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.view.ZalraNoActivity;

public class MeInvitePhoneNumber extends ZalraNoActivity {

	private static Handler mHandler;
	private EditText edit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_phone_number);
		setTopBar();
		setTitle(R.string.TKN_text_phone_title);
		edit = (EditText) this.findViewById(R.id.edit_phone);
		Button btn = (Button) this.findViewById(R.id.submit_phone);
		btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				String temp = edit.getText().toString();
				// An empty field is returned as "", so the caller always finds a non-null extra.
				if(TextUtils.isEmpty(temp))
				{
					temp = "";
				}
				Intent data = new Intent();
				data.putExtra("PHONENO", temp);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
			@Override
			public void performAction(View view) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// The layout root is handed to unbindDrawables before the base class teardown runs.
		unbindDrawables(findViewById(R.id.phone_view));
		super.onDestroy();
	}



	@Override
	protected String getSimpleName() {
		return "MeInvitePhoneNumber";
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
		// Clears pending work on the handler shared by all instances before dropping it;
		// initHandler recreates it on demand.
		if(mHandler != null)
		{
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}

}
