/*
 * Clears the stored camera value, stores effect "100", asks NotificationJumpHelper to start the
 * camera, and finishes at once without showing anything.
 */
package com.zalrano.msgservice;

import android.os.Bundle;
import android.os.Handler;

import com.zalrano.data.SharedDatabase;
import com.zalrano.view.ZalraNoActivity;

public class JumperForSinaJump extends ZalraNoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedDatabase.getInstance().setValueFromAdvForCamera( "" );
		// Stored as the string "100", matching the effect ID that FromSnsActivity treats as its
		// sign-in path.
		SharedDatabase.getInstance().setValueForAdvForCameraEffect( "100" );
		NotificationJumpHelper.startCameraForSina( 100, "more", this );
		this.finish();
	}

	@Override
	public void initHandler() {
	}

	@Override
	public Handler getHandler() {
		return null;
	}

	@Override
	public void releaseHandler() {
	}

	@Override
	protected String getSimpleName() {
		return JumperForSinaJump.class.getSimpleName();
	}
	
}
