/*
 * Holds the left panel of the main screen, inflated from its own layout, and finds the
 * UserMyBriefInfoFragment placed inside it. The lookup happens in initView and only when the
 * activity is a MainActivity. Until then, or in any other activity, startMessageFragment does
 * nothing.
 */
package com.zalrano.view.main;

import android.content.Context;

import com.zalrano.activity.R;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.user.UserMyBriefInfoFragment;

public class MainLeftViewHolder extends ViewHolderBaseClass {

    private UserMyBriefInfoFragment mFragment;
    
    public MainLeftViewHolder(Context context) {
        super(context, R.layout.seven_main_left_layout);
    }

    @Override
    public void initView(DataProviderBaseClass dpBase,
            DataHolderKeyParamsBaseClass argvs, Object... params) {
        // The fragment is looked up by id in MainActivity's support FragmentManager, so it must
        // already be in that activity's layout when initView runs.
        if(null == getActivity()) return;
        if(getActivity() instanceof MainActivity) {
            mFragment = (UserMyBriefInfoFragment) ((MainActivity)getActivity()).getSupportFragmentManager()
                    .findFragmentById(R.id.seven_main_left_layout_fragment);
        }
            
    }
    
    public void startMessageFragment() {
        if(null != mFragment)
            mFragment.startMessageFragment();
    }
}
