/*
 * Shows an about screen whose version label is a string resource filled with the version from
 * MainModel, under a top bar whose back action finishes the activity. The Handler is static, so
 * every instance of this class shares one: initHandler creates it only when absent, and
 * releaseHandler drops its pending callbacks and messages and clears it.
 */
package com.zalrano.view.more;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.view.ZalraNoActivity;

public class MoreAbout extends ZalraNoActivity {

	private static Handler mHandler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.more_about_view);

		// The resource's format placeholder receives the version, so the label reads as the
		// template text with that value inserted.
		String ver = String.format(getString(R.string.TKN_text_tuding_version), MainModel.getInstance().getVersion());
		
		TextView version = (TextView) this.findViewById(R.id.about_version);
        version.setText(ver);
		
		setTopBar();
	}
	
	@Override
	public void setTopBar() {
				
		super.setTopBar();
		
		setTitle(R.string.TKN_text_more_about_null);
		
		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {

			public void performAction(View view) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected String getSimpleName() {
		return "MoreAbout";
	}

	@Override
	public void initHandler() {
		if( mHandler == null )
		{
			mHandler = new Handler();
		}
	}


	@Override
	public Handler getHandler() {
		return mHandler;
	}
	
	@Override
	public void releaseHandler() {
		if( mHandler != null )
		{
			mHandler.removeCallbacksAndMessages(null);
		}
		// Clearing the static field lets the next initHandler call create a fresh Handler.
		mHandler = null;
	}
}
