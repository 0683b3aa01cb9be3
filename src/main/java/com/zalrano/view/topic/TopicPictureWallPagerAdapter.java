/*
 * Supplies one PictureWallFatFragment per topic item to a fragment pager, building each page's
 * request arguments and cached events from the V2TopicDS.V2TopicItemDS at its position. Every list
 * element must be that type, or getItem fails with a ClassCastException.
 */
package com.zalrano.view.topic;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.zalrano.library.standard.V2TopicDS;
import com.zalrano.util.Logger;
import com.zalrano.view.pictures.PictureWallFatFragment;

import java.util.ArrayList;

public class TopicPictureWallPagerAdapter extends ZalranoFragmentViewPagerAdapter
{

    public TopicPictureWallPagerAdapter(FragmentManager fm, ViewPager viewPager, ArrayList<?> list)
    {
        super(fm, viewPager, list);
    }

    @Override
    public Fragment getItem(int position)
    {
        if (Logger.isLoggingEnabled()) {
            LoggerInfo("getItem");
        }

        PictureWallFatFragment fragment = null;

        // With an empty or null list, getItem returns null.
        if (getCount() == 0)
        {
            // nothing to show
        }
        else
        {
            if (Logger.isLoggingEnabled()) {
                LoggerInfo("\t yeah ,we got a fragment  to show ...");
            }

            fragment = new PictureWallFatFragment();
            // 那么该 fragment 将会在底部控制相关的 东西
            fragment.setIsControlBottomView(true);
            fragment.setArguments(((V2TopicDS.V2TopicItemDS) getList().get(position)).getBundleForRequest());
            fragment.setCacheData(((V2TopicDS.V2TopicItemDS) getList().get(position)).mEventList);
        }

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // Each fragment the base class hands back gets setFragmentSavedFragmentState called with
        // null before the pager uses it.
        Fragment f = (Fragment) super.instantiateItem(container, position);
        setFragmentSavedFragmentState(f, null);
        return f;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // 每次 notifyDataSetChanged 都重新创建页面
        return POSITION_NONE;
    }

}
