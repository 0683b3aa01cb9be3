/*
 * Opens and hosts a user's home page screen. Callers use jumpToThis to pack the user object, id,
 * name and an auto-follow flag into the launch intent. onCreate passes those extras as arguments
 * to a single UserHomePageFragment, reusing one that is already attached under the class's simple
 * name as its tag. Activity results go to that fragment first and reach the superclass only if the
 * fragment declines them. A static Handler is created, returned and released through the handler
 * hooks, and every instance of this activity shares it.
 */
package com.zalrano.view.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.zalrano.activity.R;
import com.zalrano.library.standard.User;
import com.zalrano.view.ZalranoFragmentActivity;

import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

/**
 * <LI><B>说明</B>:个人主页
 */
public class UserHomePageActivity extends ZalranoFragmentActivity implements Observer {
    private final Logger logger = Logger.getLogger(UserHomePageActivity.class);

    /**
     * These are the extra keys the fragment reads from its arguments. jumpToThis writes all four,
     * and it stores the User under KEY_USER_DATA as a Parcelable.
     */
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_USER_DATA = "userContent";
    public static final String KEY_USER_IS_AUTO_FOLLOW = "isAutoFollow";

    private UserHomePageFragment mFragment;
    private FragmentTransaction mTransaction;
    /**
     * The field is static, so one Handler serves all instances, and releasing it from one instance
     * also clears it for the others.
     */
    private static Handler mHandler;

    /**
     * the supported intent extra :
     * 1. the User data, the id (user_id) and the user name (user_name), user_id and user_name are String type.
     * 2. the isAutoFollow data, its type is Boolean. default is false.
     */
    public static void jumpToThis(Activity activity, Fragment fragment, User userInfo, String userId, String userName) {
        jumpToThis(activity, fragment, userInfo, userId, userName, false);
    }

    /**
     * A non-null fragment takes precedence: its host activity is the intent context and the
     * fragment starts the activity. Otherwise the activity is used, and if both are null only a
     * debug line is logged.
     */
    public static void jumpToThis(Activity activity, Fragment fragment, User userInfo, String userId, String userName, boolean isAutoFollow) {
        if (fragment != null) {
            Intent intent = new Intent(fragment.getActivity(), UserHomePageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(KEY_USER_DATA, userInfo);
            bundle.putString(KEY_USER_ID, userId);
            bundle.putString(KEY_USER_NAME, userName);
            bundle.putBoolean(KEY_USER_IS_AUTO_FOLLOW, isAutoFollow);
            intent.putExtras(bundle);
            fragment.startActivity(intent);
        } else if (activity != null) {
            Intent intent = new Intent(activity, UserHomePageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(KEY_USER_DATA, userInfo);
            bundle.putString(KEY_USER_ID, userId);
            bundle.putString(KEY_USER_NAME, userName);
            bundle.putBoolean(KEY_USER_IS_AUTO_FOLLOW, isAutoFollow);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } else {
            Logger.getLogger(UserHomePageActivity.class)
                    .debug("Can not jump tp userHomepage ,the activity and fragment are all null ....");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seven_user_homepage_activity_layout);
        // The new fragment gets the launch extras as its arguments. It is discarded below when the
        // fragment manager already holds one under the tag, as after the activity is recreated, so
        // the container never holds two.
        mFragment = new UserHomePageFragment();
        mFragment.setArguments(getIntent().getExtras());
        mTransaction = getSupportFragmentManager().beginTransaction();
        if (getSupportFragmentManager().findFragmentByTag(UserHomePageActivity.class.getSimpleName()) instanceof UserHomePageFragment) {
            mFragment = (UserHomePageFragment) getSupportFragmentManager().findFragmentByTag(UserHomePageActivity.class.getSimpleName());
        } else {
            mTransaction.add(R.id.seven_user_homepage_activity_fragment_container, mFragment, UserHomePageActivity.class.getSimpleName());
        }
        // commitAllowingStateLoss commits even after state has been saved, at the cost that the
        // change may be lost on a later restore. The reference is then dropped because a committed
        // transaction cannot be committed again.
        mTransaction.commitAllowingStateLoss();
        mTransaction = null;
    }

    @Override
    public void onResume() {
        logger.debug("onResume()");
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        logger.debug("onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        logger.debug("onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        logger.debug("onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        logger.debug("onPause()");
        super.onPause();
    }

    @Override
    public void update(Observable observable, Object data) {
        logger.debug("update()");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("onActivityResult()");
        // The fragment sees the result first. Returning true consumes it, and false passes it on
        // to the superclass.
        if (!mFragment.onActivityResultFromViewHolder(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void initHandler() {
        // The Handler is created lazily, and a Handler built with no arguments binds to the Looper
        // of the calling thread.
        if (mHandler == null) {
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
            // A null token removes every pending callback and message before the shared reference
            // is cleared.
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
    }
}
