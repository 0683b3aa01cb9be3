/*
 * Feeds a ViewPager from a list through views that subclasses build, with two optional modes. In
 * endless swipe mode the pager reports VAST_NUM pages, and each page shows list item position %
 * size; paging starts near the middle so both directions have room. In recycle mode up to three
 * view holders are kept and reused by page position % 3. instantiateItem records the position, and
 * getViewHolder, called from a subclass's getView, uses it to pick the slot. Every
 * notifyDataSetChanged recreates all pages and resets the current page.
 */
package com.zalrano.viewpager;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public abstract class ViewPagerAbstractAdapter extends PagerAdapter {

    private static final String TAG = "ViewPagerAbstractAdapter";

    public ArrayList<?> getList() {
        return mList;
    }

    protected Activity mActivity;
    private ViewPager mViewPager;
    private Context mContext;
    private boolean bIsInRecycleModel = true;
    private boolean bIsInEndlessSwipeMode = false;
    public final static int VAST_NUM = 10000;
    protected LayoutInflater mLayoutInflater;

    /**
     * The pager's context must be an Activity, or the cast throws ClassCastException. The adapter
     * is attached last, after every field it reads has been set.
     */
    public ViewPagerAbstractAdapter(ViewPager viewPager, ArrayList<?> list, boolean isInRecycleModel,
            boolean isInEndlessSwipeMode) {
        mViewPager = viewPager;
        mContext = mViewPager.getContext();
        mActivity = (Activity) mContext;
        mList = list;
        mLayoutInflater = LayoutInflater.from(mContext);
        setInRecycleModel(isInRecycleModel);
        bIsInEndlessSwipeMode = isInEndlessSwipeMode;
        mViewPager.setAdapter(this);
    }

    /**
     * The mode changes only when there is a non-empty list and an activity. notifyDataSetChanged
     * then repositions the pager for the new mode.
     */
    public void setCycleSwipeModel(boolean isCycle) {
        if (checkListActivity()) {
            bIsInEndlessSwipeMode = isCycle;
            notifyDataSetChanged();
        }
    }

    public void checkViewPagerMiddleForEndlessSwipe() {
        if (bIsInEndlessSwipeMode) {
            if (checkListActivity()) {
                // A multiple of the list size, so the start page maps to item 0 with room to swipe
                // both ways. For example, 5 items give page 5000.
                int n = VAST_NUM / 2;
                // For 3 items: 5000 - 5000 % 3 = 4998, and 4998 % 3 = 0.
                n = n - n % mList.size();
                mViewPager.setCurrentItem(n);
            }
        } else {
            mViewPager.setCurrentItem(0);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        checkViewPagerMiddleForEndlessSwipe();
    }

    public boolean isInCycleSwipeModel() {
        return bIsInEndlessSwipeMode;
    }

    public Context getContext() {
        return mContext;
    }

    public Activity getActivity() {
        return mActivity;
    }

    private int mGetViewActuallyPosition;

    public void setList(ArrayList<?> list) {
        mList = list;
    }
    protected ArrayList<?> mList;

    @Override
    public int getCount() {
        return bIsInEndlessSwipeMode ? VAST_NUM : getCountActually();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on each notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object keyObject) {
        return view == keyObject;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object keyObject) {
        // In recycle mode views stay in the container, because instantiateItem reuses them through
        // the holder slots.
        if (!isInRecycleModelActually() && keyObject != null && keyObject instanceof View) {
            container.removeView((View) keyObject);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Saved for getViewHolder, which the subclass's getView calls during this method.
        mGetViewActuallyPosition = position;
        View view = null;
        if (!checkListActivity()) {
            return view;
        }

        // In endless mode the position runs up to VAST_NUM - 1, so the modulo maps it onto the
        // list. For example, with 3 items page 4999 shows item 1.
        view = getView(position % mList.size());
        if (view == null) {
            return null;
        }
        view.setTag(Integer.valueOf(position));

        if (isInRecycleModelActually()) {
            // A reused view may already sit in this container, and addView throws
            // IllegalStateException for a view that already has a parent.
            if (view.getParent() != null) {
                if (view.getParent().equals(container)) {
                    container.removeView(view);
                }
            }
        }
        container.addView(view);

        return view;
    }

    public boolean isInRecycleModel() {
        return bIsInRecycleModel;
    }

    /**
     * True only when recycling is on and at least one of the three slots holds a holder. Until
     * then, destroyItem still removes views.
     */
    public boolean isInRecycleModelActually() {
        boolean isInRecycleModelActually = false;
        isInRecycleModelActually = bIsInRecycleModel;

        if (isInRecycleModelActually) {
            if (mViewHolder == null) {
                isInRecycleModelActually = false;
            } else if (mViewHolder[0] == null && mViewHolder[1] == null && mViewHolder[2] == null) {
                isInRecycleModelActually = false;
            }

        }

        return isInRecycleModelActually;
    }

    /**
     * Enabling allocates the three slots if they are missing. Disabling drops them, so
     * getViewHolder returns a fresh holder on each call.
     */
    public void setInRecycleModel(boolean isInRecycleModel) {
        if (isInRecycleModel) {
            if (mViewHolder == null) {
                mViewHolder = new ViewPagerAbstractBaseViewHolder[3];
            }
        } else {
            mViewHolder = null;
        }
        this.bIsInRecycleModel = isInRecycleModel;
    }


    protected boolean checkListActivity() {
        if ((mList == null) || (mList.size() == 0) || (mActivity == null)) {
            return false;
        } else {
            return true;
        }
    }

    protected abstract View getView(int position);

    private ViewPagerAbstractBaseViewHolder[] mViewHolder = new ViewPagerAbstractBaseViewHolder[3];

    protected ViewPagerAbstractBaseViewHolder getViewHolder(Class<?> ViewHolder, int layoutId) throws Throwable {

        ViewPagerAbstractBaseViewHolder holder = null;
        int index = mGetViewActuallyPosition;
        // The holder class needs a public (LayoutInflater, int) constructor; otherwise the
        // exception reaches the caller as a Throwable. A new holder is built on every call, and in
        // recycle mode it is kept only when slot index % 3 is empty.
        Constructor<?> c = ViewHolder.getConstructor(LayoutInflater.class, Integer.TYPE);
        Object obj = c.newInstance(mLayoutInflater, layoutId);

            if (mViewHolder != null) {
                if (mViewHolder[index % 3] == null) {
                    if (obj == null) {
                        throw new Exception("Create viewHolder failed.");
                    }
                    mViewHolder[index % 3] = (ViewPagerAbstractBaseViewHolder) obj;
                }
                holder = mViewHolder[index % 3];
            } else {
                holder = (ViewPagerAbstractBaseViewHolder) obj;
            }

        return holder;
    }

    /**
     * Returns the real list size, or 0 for a null list. getCount instead returns VAST_NUM in
     * endless mode.
     */
    public int getCountActually() {
        if (mList == null) {
            return 0;
        } else {
            return mList.size();
        }
    }
}
