/*
 * Drives a main-screen column that owns one fragment and a root view and switches both together
 * through setViewSelect. Selecting adds the fragment to the subclass's container under the
 * subclass's simple class name the first time and re-attaches it after that. Deselecting detaches
 * the fragment, which keeps the instance in the FragmentManager. The constructor looks up that
 * tag, so a fragment the FragmentManager restored is given back through instanceFragment instead
 * of being added a second time. bIsSelected keeps repeated calls with the same value from
 * committing extra transactions.
 */
package com.zalrano.view.main;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalrano.view.ZalranoFragment;
import com.zalrano.view.ViewHolderBaseClass;

public abstract class MainColumViewHolderBaseClass extends ViewHolderBaseClass {
    
    private FragmentTransaction mFragmentTransaction;
    protected FragmentManager mFragmentManager;
    private boolean bIsSelected = false;
    
    
    public MainColumViewHolderBaseClass(View view, FragmentManager fm) {
        super(view);
        mFragmentManager = fm;
        if(null != mFragmentManager.findFragmentByTag(getClass().getSimpleName()))
            instanceFragment((ZalranoFragment) mFragmentManager.findFragmentByTag(getClass().getSimpleName()));
    }
    
    @Override
    public abstract ZalranoFragment getFragment();
    public abstract int getFragmentContainerId();

    public abstract void instanceFragment(ZalranoFragment fragment);

    public void doForceRefresh() {
        if(null != getFragment())
            getFragment().setForceRefresh(true);
    }
    
    private void attatchFragment() {
        if(!bIsSelected) {
            mFragmentTransaction = mFragmentManager.beginTransaction();
            // add fragment when fragment is null!
            if(null == getFragment()) {
                // instanceFragment(null) must leave getFragment() non-null, because its result is
                // added straight away.
                instanceFragment(null);
                mFragmentTransaction.add(getFragmentContainerId(), getFragment(), getClass().getSimpleName());
            }
            else 
                mFragmentTransaction.attach(getFragment());
            
            // commitAllowingStateLoss lets the switch run even after the activity state was saved;
            // the change is then lost if that state is restored.
            mFragmentTransaction.commitAllowingStateLoss();
            mFragmentTransaction = null;
            bIsSelected = true;
        }
    }
    
    private void dettachFragment() {
        if(bIsSelected) {
            if(null != getFragment()) {
                mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.detach(getFragment());
                mFragmentTransaction.commitAllowingStateLoss();
                mFragmentTransaction = null;
            }
                
            // The selected flag is cleared even when there was no fragment to detach.
            bIsSelected = false;
        }
    }
    
    public void setViewSelect(boolean isSelect) {
        if(isSelect) {
            attatchFragment();
            getRootView().setVisibility(View.VISIBLE);
        }
        else {
            dettachFragment();
            getRootView().setVisibility(View.GONE);
        }
    }
   
}
