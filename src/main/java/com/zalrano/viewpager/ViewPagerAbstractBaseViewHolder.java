/*
 * Wraps the root view inflated without a parent from a layout id.
 * ViewPagerAbstractAdapter.getViewHolder builds subclasses through this (LayoutInflater, int)
 * constructor.
 */
package com.zalrano.viewpager;

import android.view.LayoutInflater;
import android.view.View;

public class ViewPagerAbstractBaseViewHolder {

    private View mRootView;

    public View getRootView() {
        return mRootView;
    }

    public ViewPagerAbstractBaseViewHolder(LayoutInflater layoutInflater, int layoutId) {
        mRootView = layoutInflater.inflate(layoutId, null);
    }

    public static ViewPagerAbstractBaseViewHolder instance(LayoutInflater layoutInflater, int layoutId) {
        return null;
    }
    
}
