/*
 * Activity that hosts a single FriendCircleFragment in its container and passes the intent extras
 * on as the fragment's arguments. When the activity is recreated, it reuses the fragment already
 * registered under the class's simple name instead of adding a second one. Its lifecycle methods
 * and update only log. A static Handler is created lazily by initHandler and cleared by
 * releaseHandler. jumpToThis opens the activity from a fragment or an activity.
 */
package com.zalrano.view.search.people;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.zalrano.activity.R;
import com.zalrano.view.ZalranoFragmentActivity;

import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

public class FriendCircleActivity extends ZalranoFragmentActivity implements Observer {

    private final Logger       logger = Logger.getLogger(FriendCircleActivity.class);
    private FriendCircleFragment mFragment;
    private FragmentTransaction mTransaction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("onCreate()");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.seven_friend_circle_activity_layout);

        // A new fragment is built every time, and it is dropped in favour of the existing one when
        // one is found under the tag.
        mFragment = new FriendCircleFragment();
        mFragment.setArguments(this.getIntent().getExtras());
        mTransaction = this.getSupportFragmentManager().beginTransaction();

        // Checking the tag first stops a restored activity from stacking a second fragment in the
        // container.
        if (!(this.getSupportFragmentManager().findFragmentByTag(FriendCircleActivity.class.getSimpleName()) instanceof FriendCircleFragment)) {
            mTransaction.add(R.id.seven_friend_circle_activity_fragment_container, mFragment,
                    FriendCircleActivity.class.getSimpleName());
        } else {
            mFragment = (FriendCircleFragment) this.getSupportFragmentManager().findFragmentByTag(
                    FriendCircleActivity.class.getSimpleName());
        }
        // The transaction is committed even when nothing was added, and it is not kept after the
        // commit.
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
    public void onDestroy(){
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

    
    /**
     * The handler is static, so every instance of this activity shares it, and releaseHandler from
     * any one instance clears it for all.
     */
    private static Handler mHandler;
    /**
     * 初始化一个UI Handler
     */
    @Override
    public void initHandler() {
        // The handler is created only once and reused until releaseHandler sets it back to null.
        if (mHandler == null) {
            mHandler = new Handler();
        }
    }
    
    /**
     * 获取当前Activity的Handler对象
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }


    @Override
    public void releaseHandler() {
        if (mHandler != null) {
            // Passing null removes every pending callback and message before the handler is
            // dropped.
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
    }

    /**
     * 跳转页面接口
     */
    public static void jumpToThis(Activity act, Fragment fra){
        // A non-null fragment wins over the activity. The intent carries no extras, so the new
        // fragment gets null arguments.
        if (fra != null) {
            Intent intent = new Intent(fra.getActivity(), FriendCircleActivity.class);
            fra.startActivity(intent);
        } else if (act != null){
            Intent intent = new Intent(act, FriendCircleActivity.class);
            act.startActivity(intent);
        } else {
            Logger.getLogger(FriendCircleActivity.class).debug("Can not jump tp userHomepage ,the activity and fragment are all null ....");
        }
    }
}
