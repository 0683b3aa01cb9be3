/*
 * Acts as an entry screen that reads a stored camera-effect value and, only when it parses to 100,
 * runs a sign-in path before opening the camera; any other value cancels the login model and
 * closes at once. On the 100 path a SignInCommon helper is created and receives every lifecycle,
 * observer, dialog and activity-result callback. Depending on LoginModel state, the flow either
 * auto-logs in and opens the camera straight away or starts an SNS step whose result returns
 * through onActivityResult or loginSuccess. The camera is opened with request code 2000, and a
 * RESULT_OK for that code closes the activity.
 */
package com.zalrano.msgservice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.zalrano.camera.ZalraNoCameraActivity;
import com.zalrano.data.SharedDatabase;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.AddPlaceModel;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.view.login.SignInCommon;
import com.zalrano.view.login.SignInCommonInterface;

import java.util.Observable;

import org.apache.log4j.Logger;

public class FromSnsActivity extends ZalraNoActivity implements SignInCommonInterface {

	private final Logger logger = Logger.getLogger( FromSnsActivity.class );
	/**
	 * Assigned only in gotoFromSpecial, so it stays null whenever the effect is not 100; every
	 * forwarding method checks for null first.
	 */
	private SignInCommon signin;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		logger.debug( "onCreate()");
		super.onCreate(savedInstanceState);
		int effectID = this.getEffectIDFromADV();
		logger.info( "effect:" + effectID );
		// Any other value ends here, including 0, which getEffectIDFromADV returns for an empty or
		// non-numeric string.
		if ( effectID == 100) {
			gotoFromSpecial();
		} else {
			LoginModel.cancelModel();
			finish();
		}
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		logger.debug( "requestCode:" + requestCode + " resultCode" + resultCode + " " + data );
		if ( signin != null ) {
			// Forwarded before the routing below, so SignInCommon sees every result, including
			// codes this method does not handle itself.
			signin.onActivityResult(requestCode, resultCode, data);
		}
		// 2000 is the camera request from gotoZalraNoCamera. Only RESULT_OK ends this activity;
		// other results leave it open.
		if ( requestCode == 2000 ) {
			if ( resultCode == Activity.RESULT_OK ) {
				LoginModel.cancelModel();
				finish();
			}
		} else if ( requestCode == 1 ) {
			if ( resultCode == Activity.RESULT_OK ) {
				LoginModel.getInstance().autoLogin( false, true, null );
				gotoZalraNoCamera();
			} else if ( resultCode == 14 ) {
				SharedDatabase.getInstance().setValueForAdvForCameraEffect( "" );
				LoginModel.cancelModel();
				this.finish();
			 }
		} else if ( requestCode == 32973 ) {
			if ( resultCode == Activity.RESULT_CANCELED ) {
				SharedDatabase.getInstance().setValueForAdvForCameraEffect( "" );
				LoginModel.cancelModel();
				finish();
			}
		}
    }
	
	@Override
    protected void onResume() {
		logger.debug( "onResume()");
	    super.onResume();
	    if ( signin != null ) {
			signin.onResume( this );
		}
    }

	@Override
    protected void onPause() {
		logger.debug( "onPause()");
	    super.onPause();
	    if ( signin != null ) {
			signin.onPause( this );
		}
    }

	@Override
    protected void onDestroy() {
		logger.debug( "onDestroy()");
	    super.onDestroy();
	    if ( signin != null ) {
			signin.released();
		}
    }

	@Override
	public void loginSuccess( boolean is_no_update_info, boolean hasInterests ) {
		// Both flags are ignored; each successful login goes straight to the camera.
		this.gotoZalraNoCamera();
	}
	
	@Override
	public void upgrade( String url ) {
		if ( !isFinishing() ) {
			// The isFinishing guard keeps a dialog from being shown on an activity that is already
			// closing; onCreateDialog builds the dialog for this id.
			showDialog( 6 );
		}
	}
	
	@Override
	public void thirdUpdate() {
		if ( !isFinishing() ) {
			showDialog( 5 );
		}
	}
	
	@Override
	public void followTudingSuccess() {
	}
	
	@Override
	public void update( Observable observable, Object data ) {
		if ( signin != null ) {
			signin.update( observable, data );
		}
	}
	
	@Override
	protected Dialog onCreateDialog( int id ) {
		// SignInCommon gets the first chance to build the dialog for the id; a null result falls
		// back to the superclass.
		Dialog dialog = signin == null ? null : signin.onCreateDialog( id, this );
		return dialog == null ? super.onCreateDialog(id) : dialog;
	}
	
	@Override
	public void showProgressDialog() {
		if ( !isFinishing() ) {
			ShowProgressDialog();
		}
	}
	@Override
	public void dismissProgressDialog() {
		DismissProgressDialog();
	}
	
	/**
	 * Returns 0 when nothing is stored or parsing fails: "100" gives 100, while "abc" makes
	 * parseInt throw, and the swallowed exception leaves 0.
	 */
	private int getEffectIDFromADV() {
    	int iResult = 0;
    	String effect = SharedDatabase.getInstance().getValueFromAdvForCameraEffect( false );
		logger.info( "Effect :" + effect );
		if ( !TextUtils.isEmpty( effect ) ) {
			try {
				iResult = Integer.parseInt( effect );
			} catch ( Exception e ) {}
		}
		return iResult;
    }
	
	private void gotoZalraNoCamera() {
		// The user ID must be a numeric string, because Long.parseLong runs on it inside the
		// posted runnable.
		handPost( new Runnable() {
			@Override
			public void run() {
				ServiceModel.getInstance().message_havenewmsg( "", Long.parseLong(LoginModel.getInstance().getUserID()), LoginModel.getInstance().getSecurityKey(), "", "");
			}
		} );
		AddPlaceModel.setAddPictureType_TUDING();
		Intent intent = new Intent( this, ZalraNoCameraActivity.class );
		intent.putExtra( "cameraid", 0 );
		// Request 2000 is matched in onActivityResult.
		startActivityForResult( intent, 2000 );
	}
	
	private void gotoFromSpecial() {
    	signin = new SignInCommon();
    	signin.init( this );
    	// With both a user ID and an account, SNS authorization (setSNS) runs only when
    	// hasNeedFromSNS(1) says it is needed; otherwise the user is auto-logged in and sent to
    	// the camera.
    	if ( LoginModel.getInstance().hasUserID() && LoginModel.getInstance().hasAccount() ) {
			SharedDatabase.getInstance().setFromSpecialAccount( null );
			if ( LoginModel.getInstance().hasNeedFromSNS( 1 ) == false ) {
				LoginModel.getInstance().autoLogin( false, true, null );
				this.gotoZalraNoCamera();
			} else {
				AndroidUtil.setSNS( this, 1 );
			}
    	} else {
    		// Without a stored account, the camera opens directly only if hasInitFromSpecial;
    		// otherwise a full SNS login starts, with signin and this activity passed as
    		// callbacks.
    		SharedDatabase.getInstance().setFromSpecialAccount( null );
    		if ( LoginModel.getInstance().hasInitFromSpecial() ) {
    			LoginModel.getInstance().autoLogin( false, true, null );
    			gotoZalraNoCamera();
    		} else {
    			AndroidUtil.loginSNS( this, 1, signin, this, null, true );
    		}
    	}
	}
}
