/*
 * Hosts a SettingCenterFragment in a container, passing it this activity's intent extras as
 * arguments. After a recreation it reuses the fragment found under this class's simple name as
 * tag, instead of adding a second one. The back key sets RESULT_OK when MoreModel reports a
 * settings change and then finishes. jumpToThis starts the screen for a result, using the
 * fragment's request code and attaching the user's connection info when present.
 */
package com.zalrano.view.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zalrano.activity.R;
import com.zalrano.library.standard.UserSummary;
import com.zalrano.oldmodel.MoreModel;
import com.zalrano.view.ZalranoFragmentActivity;

import org.apache.log4j.Logger;

public class SettingCenterActivity extends ZalranoFragmentActivity {
	
	private final Logger logger = Logger.getLogger(SettingCenterActivity.class);
	
	private SettingCenterFragment mFragment;
	
	private FragmentTransaction mTransaction;
	
	private static Handler mHandler = null;
	
	public static final String KEY_USER_DATA = "userContent";
	
	public static final String KEY_USER_ID = "userId";
	
	public static final String KEY_USER_NAME = "userName";

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	logger.debug("onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seven_user_homepage_activity_layout);
        
        // A fresh fragment is always built, but it is discarded when the lookup below finds an
        // existing one.
        mFragment = new SettingCenterFragment();
        mFragment.setArguments(getIntent().getExtras());
        
        mTransaction = getSupportFragmentManager().beginTransaction();
        // After recreation the fragment manager has already restored the earlier fragment under
        // this tag; adding the new one as well would put two in the container.
        if (getSupportFragmentManager().findFragmentByTag(SettingCenterActivity.class.getSimpleName()) instanceof SettingCenterFragment) {
        	mFragment = (SettingCenterFragment) getSupportFragmentManager().findFragmentByTag(SettingCenterActivity.class.getSimpleName());
        } else {
        	mTransaction.add(R.id.seven_user_homepage_activity_fragment_container, mFragment, SettingCenterActivity.class.getSimpleName());
        }
        // The transaction is committed even if state was already saved, and the reference is
        // dropped because a committed transaction cannot be used again.
        mTransaction.commitAllowingStateLoss();
        mTransaction = null;
        
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 如果设置信息

			if (MoreModel.getMeSettingStatus()) {
				// Without this call the caller receives the default result, RESULT_CANCELED.
				setResult(Activity.RESULT_OK );
			}
			finish();
			// Returning true consumes the back key, so the default handling in super does not also
			// run.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void initHandler() {
		// The Handler is static, shared by all instances of this class and created only when
		// absent.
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
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}
	
	public static void  jumpToThis(Activity activity ,UserSummary user) {
		Intent intent = new Intent(activity, SettingCenterActivity.class);
		// Connection info is attached only when both the user and its list are non-null; otherwise
		// the intent carries no extras.
		if (user!= null && user.getConnectionInfoList() != null) {
			Bundle mBundle = new Bundle();
			mBundle.putParcelable("PARCEL_KEY_CONNINFO", user.getConnectionInfoList());
			intent.putExtras(mBundle);
		}
		// When activity is null, the intent is built but nothing is started.
		if (null != activity) {
			activity.startActivityForResult(intent, SettingCenterFragment.REQUEST_UPDATE_INFO);
		}
	}
}
