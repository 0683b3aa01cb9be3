/*
 * Standalone screen for topics: onCreate inflates the topic layout, wraps its topic section in a
 * MainTopicViewHolder backed by the support fragment manager, marks it selected and clears the
 * shared new-topic flag. Activity results go to that holder first. The handler methods manage one
 * Handler that every instance shares through a static field.
 */
package com.zalrano.view.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.zalrano.activity.R;
import com.zalrano.data.SharedDatabase;
import com.zalrano.view.ZalranoFragmentActivity;

import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

public class TopicActivity extends ZalranoFragmentActivity implements Observer
{
	private static Handler 
		mHandler ;
    private final Logger logger = Logger.getLogger(TopicActivity.class);
    private MainTopicViewHolder mTopicViewHolder;

    /**
     * 打开话题页面 ，优先使用 fragment 启动 ，否则使用 activity
     * 
     * @param activity
     * @param fragment
     */
    public static void jumpToThis(Activity activity, Fragment fragment)
    {
        // The fragment wins when both are given, so the start goes through the fragment and its
        // host activity; with both null nothing starts and only a debug line is logged.
        if (fragment != null)
        {
            Intent i = new Intent(fragment.getActivity(), TopicActivity.class);
            fragment.startActivity(i);
        }
        else if (activity != null)
        {
            Intent i = new Intent(activity, TopicActivity.class);
            activity.startActivity(i);

        }
        else
        {
            Logger.getLogger(TopicActivity.class).debug(
                    "Can not jump tp userHomepage ,the activity and fragment are all null ....");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        logger.debug("onCreate()");
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(this).inflate(R.layout.seven_topic_act_layout, null);
        setContentView(view);

        mTopicViewHolder = new MainTopicViewHolder(view.findViewById(R.id.seven_main_middle_topic_layout),
                getSupportFragmentManager());
        mTopicViewHolder.setViewSelect(true);

        // The shared new-topic flag is cleared every time this screen is created.
        SharedDatabase.getInstance().setHasNewTopic(false);

    }

    @Override
    public void onResume()
    {
        logger.debug("onResume()");
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        logger.debug("onSaveInstanceState()");
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStop()
    {
        logger.debug("onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        logger.debug("onDestroy()");
        super.onDestroy();
        mTopicViewHolder = null;
    }

    @Override
    public void onPause()
    {
        logger.debug("onPause()");
        super.onPause();
    }

    @Override
    public void update(Observable observable, Object data)
    {
        logger.debug("onCreate()");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        logger.debug("onActivityResult()");
        // The holder gets the first chance at the result; the default handling runs only when it
        // returns false.
        if (!mTopicViewHolder.onActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void initHandler() {
    	// The field is static, so the first instance to call this creates the Handler and later
    	// instances reuse it; new Handler() binds to the calling thread's Looper, so this must run
    	// on a thread that has one, such as the main thread.
    	if( mHandler == null ) {
    		mHandler = new Handler() ; 
    	}
    }

    @Override
    public Handler getHandler() {
    	return mHandler ; 
    }

    
    @Override
    public void releaseHandler() {
    	// Passing null removes every pending callback and message; because the Handler is shared,
    	// this also clears work queued by any other live TopicActivity.
    	if( mHandler != null ) {
    		mHandler.removeCallbacksAndMessages(null) ;
    	}
    	mHandler = null ; 
    }    
    
}
