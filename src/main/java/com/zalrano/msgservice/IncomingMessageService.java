/*
 * Runs its work once in onCreate and then stops itself: it makes sure MainModel exists, clears and
 * reissues the message notification, and opens either TudingActivity or MainActivity in a new
 * task.
 */
package com.zalrano.msgservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalrano.activity.TudingActivity;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.util.ApplicationData;
import com.zalrano.view.main.MainActivity;

/**
 * onBind returns null, so the service can only be started and not bound.
 */
public class IncomingMessageService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if ( MainModel.isZalraNoInvalid() ) {
			MainModel.getInstance();
		}
		ServiceModel sm = ServiceModel.getInstance();
		sm.removeMessageNotification();
		sm.MsgNotify();
		
        // TudingActivity is chosen when ApplicationData reports the app destroyed; otherwise
        // MainActivity is brought forward with CLEAR_TOP.
        if ( ApplicationData.getAppData().isAppDestory() ) {
        	Intent intent = new Intent( this, TudingActivity.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			startActivity( intent );
        } else {
		    Intent intent = new Intent( this, MainActivity.class );
		    intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK	|
			         Intent.FLAG_ACTIVITY_CLEAR_TOP	|
			         Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY );
		    startActivity( intent );
        }

		stopSelf();
	}
}
