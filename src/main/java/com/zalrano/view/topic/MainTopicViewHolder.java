/*
 * Hosts the topic section of the main screen: it holds the topic fragment and a picture-wall view
 * holder built over the same root view, and hands that picture-wall holder to the fragment.
 * initView builds the picture-wall holder with whatever getFragment returns at that moment.
 * instanceFragment passes on whatever mPictureWallViewHolder holds at that moment, so each side
 * only sees the other if that other was set up first.
 */
package com.zalrano.view.topic;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.zalrano.activity.R;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.util.Logger;
import com.zalrano.view.ZalranoFragment;
import com.zalrano.view.main.MainColumViewHolderBaseClass;

/**
 * 
 * 这只是个容器 ， 将主界面Topic相关的业务放到这里
 * 
 * 再维护一个picturewall 的 viewHolder ， 因为的pager的viewHolde 相关都放到里边去了 。
 * 并将相关的 引用传回给同一个页面下的 fragment 
 * */
public class MainTopicViewHolder extends MainColumViewHolderBaseClass
{
    private TopicFragment mFragment;

    private TopicPictureWallViewHolder mPictureWallViewHolder;

    public MainTopicViewHolder(View rootView, FragmentManager fragmentManager)
    {
        super(rootView, fragmentManager);
    }

    @Override
    public ZalranoFragment getFragment()
    {
        return mFragment;
    }

    @Override
    public void instanceFragment(ZalranoFragment object)
    {
        // A TopicFragment passed in is reused as is; anything else, including null, leads to a
        // fresh TopicFragment created with no arguments.
        if (object instanceof TopicFragment)
        {
            mFragment = (TopicFragment) object;
            mFragment.setPictureWallViewHolder(mPictureWallViewHolder);
        }
        else
        {
            mFragment = (TopicFragment) Fragment.instantiate(getContext(), TopicFragment.class.getName(), null);
            mFragment.setPictureWallViewHolder(mPictureWallViewHolder);
        }
    }

    @Override
    public int getFragmentContainerId()
    {
        return R.id.seven_main_middle_topic_layout_fragment_container;
    }

    @Override
    public void initView(DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params)
    {
        if (Logger.isLoggingEnabled()) {
            LoggerInfo("initView");
        }
        mPictureWallViewHolder = new TopicPictureWallViewHolder(getRootView(), this.getFragment(), dataProvider,
                pageData, params);

    }
}
