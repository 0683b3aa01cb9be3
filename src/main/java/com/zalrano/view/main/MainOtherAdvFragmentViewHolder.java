/*
 * Shows one topic fragment in the fragment container of the "others" advertisement layout, and
 * builds the picture-wall view holder that this fragment is given. initView creates an anonymous
 * TopicPictureWallViewHolder over this holder's root view. startFragment detaches whatever is
 * showing, hands that view holder to a newly passed TopicFragment, and adds it under tag
 * "FRAGMENT_TAG_9" or re-attaches the instance already held. bIsSelected and mCurrentFragment
 * together record whether a fragment is attached. attatchFragment and dettachFragment each act
 * only in the matching state, so a second attach or detach in a row does nothing.
 */
package com.zalrano.view.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalrano.activity.R;
import com.zalrano.library.standard.V2TopicDS;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.topic.TopicModel;
import com.zalrano.util.Logger;
import com.zalrano.view.ZalranoFragment;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.customview.CustomViewViewPager;
import com.zalrano.view.topic.TopicFragment;
import com.zalrano.view.topic.TopicPictureWallPagerAdapter;
import com.zalrano.view.topic.TopicPictureWallViewHolder;

public class MainOtherAdvFragmentViewHolder extends ViewHolderBaseClass
{
	/**
	 * Topic fragment last passed to startFragment or found in the manager on construction; it is
	 * kept after a detach so that starting the same instance again only re-attaches it.
	 */
	private TopicFragment mAdvTopicFragment;
	/**
	 * True from a committed attach or add until the next dettachFragment.
	 */
	private boolean bIsSelected = false;
	/**
	 * Holds a transaction only while one method builds it, and is reset to null right after the
	 * commit.
	 */
	private FragmentTransaction mFragmentTransaction;
	/**
	 * The fragment attached now, or null after a detach; getCurrentFragment reads it.
	 */
	private Fragment mCurrentFragment;
	private FragmentManager mFragmentManager;
	private TopicPictureWallViewHolder mPictureWallViewHolder;

	public MainOtherAdvFragmentViewHolder(View inflate, FragmentManager supportFragmentManager)
	{
		super(inflate);
		this.mFragmentManager = supportFragmentManager;
		restoreFragmentFromSavedInstance(supportFragmentManager);
	}

	@Override
	public void initView(DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params)
	{
		// The override finds the pager in this holder's root view, turns swiping off and sets the
		// switch duration to 0. It passes topic data to the adapter only when the provider is a
		// TopicModel.TopicDataProvider whose data is not null.
		mPictureWallViewHolder = new TopicPictureWallViewHolder(this.getRootView(), this.getFragment(), dataProvider, pageData, params)
		{

			@Override
			public void initView(DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params)
			{
				if (Logger.isLoggingEnabled())
					this.LoggerInfo("initView");
				mViewPager = (CustomViewViewPager) getRootView().findViewById(R.id.seven_main_middle_others_adv_layout_pic_wall_viewpager);
				mViewPager.setCanSwipe(false);
				mViewPager.setDuration(0);
				if (dataProvider instanceof TopicModel.TopicDataProvider)
				{
					V2TopicDS data = ((TopicModel.TopicDataProvider) dataProvider).getData();
					if (data != null)
					{
						// The adapter uses the activity's support fragment manager, not
						// mFragmentManager, so getActivity must return a FragmentActivity or the
						// cast throws ClassCastException.
						mAdapter = new TopicPictureWallPagerAdapter(((FragmentActivity) (this.getActivity())).getSupportFragmentManager(), mViewPager, data.mList);
						return;
					}
				}
				// no topic data available: start with an empty picture wall
				mAdapter = new TopicPictureWallPagerAdapter(((FragmentActivity) (this.getActivity())).getSupportFragmentManager(), mViewPager, null);
			}

		};
	}

	private void restoreFragmentFromSavedInstance(FragmentManager supportFragmentManager)
	{
		// After recreation the manager may still hold the fragment under this tag. Keeping it lets
		// startFragment reattach it rather than add a second copy, so it is given this holder's
		// picture wall view holder here.
		if (supportFragmentManager.findFragmentByTag("FRAGMENT_TAG_" + String.valueOf(9)) instanceof TopicFragment)
		{
			mAdvTopicFragment = (TopicFragment) supportFragmentManager.findFragmentByTag("FRAGMENT_TAG_"
					+ String.valueOf(9));
			mAdvTopicFragment.setPictureWallViewHolder(mPictureWallViewHolder);
		}
	}

	public void startFragment(int cmd, Fragment fragment)
	{
		if (Logger.isLoggingEnabled())
			this.LoggerInfo("startFragment");
		if (Logger.isLoggingEnabled())
			this.LoggerInfo("\t START_CMD_ADV_TOPIC");
		// Any other type, null included, returns before the detach below, so the fragment
		// currently shown stays attached.
		if (!(fragment instanceof TopicFragment))
		{
			if (Logger.isLoggingEnabled())
				this.LoggerInfo("\t fragment is not instance of TopicFragment ");
			return;
		}

		// Detaching first leaves bIsSelected false; otherwise attatchFragment would skip its
		// transaction.
		dettachFragment();
		boolean bAddFragment = false;
		// Only a different instance is given the view holder and added with the tag. The same
		// instance, which already has it, is just attached again.
		if (mAdvTopicFragment != fragment)
		{
			mAdvTopicFragment = (TopicFragment) fragment;
			mAdvTopicFragment.setPictureWallViewHolder(mPictureWallViewHolder);
			bAddFragment = true;
		}
		mCurrentFragment = mAdvTopicFragment;
		attatchFragment(bAddFragment, "FRAGMENT_TAG_" + String.valueOf(9));
		return;
	}

	/**
	 * Null when nothing is attached or the attached fragment is not a ZalranoFragment.
	 */
	public ZalranoFragment getCurrentFragment()
	{
		if (mCurrentFragment instanceof ZalranoFragment)
		{
			return (ZalranoFragment) mCurrentFragment;
		}
		return null;
	}

	/**
	 * With bAddFirst true the fragment is added to the container under tag; with false an instance
	 * the manager already holds is re-attached and tag plays no part.
	 */
	private void attatchFragment(boolean bAddFirst, String tag)
	{
		if (Logger.isLoggingEnabled())
			this.LoggerInfo("attatchFragment");

		if ((!bIsSelected) && (mCurrentFragment != null))
		{
			if (Logger.isLoggingEnabled())
				this.LoggerInfo("\t start to attatch");

			mFragmentTransaction = mFragmentManager.beginTransaction();
			if (!bAddFirst)
			{
				if (Logger.isLoggingEnabled())
					this.LoggerInfo("\t attach only ...");
				mFragmentTransaction.attach(mCurrentFragment);
			}
			else
			{
				if (Logger.isLoggingEnabled())
					this.LoggerInfo("\t add first ...");
				mFragmentTransaction.add(R.id.seven_main_middle_others_adv_layout_fragment_container, mCurrentFragment, tag);
			}
			// commitAllowingStateLoss lets the commit go through even after the activity has saved
			// its state, but then this change can be lost if the activity is recreated.
			mFragmentTransaction.commitAllowingStateLoss();
			mFragmentTransaction = null;

			bIsSelected = true;
		}
	}

	private void dettachFragment()
	{
		if (Logger.isLoggingEnabled())
			this.LoggerInfo("dettachFragment");

		if (bIsSelected && (mCurrentFragment != null))
		{
			if (Logger.isLoggingEnabled())
				this.LoggerInfo("\t start to detach");

			mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.detach(mCurrentFragment);
			mFragmentTransaction.commitAllowingStateLoss();
			mFragmentTransaction = null;

			bIsSelected = false;
			// Clearing mCurrentFragment makes a second detach with no attach in between do
			// nothing.
			mCurrentFragment = null;
		}
	}

	public void clearView()
	{
		dettachFragment();
		this.getRootView().setVisibility(View.GONE);
	}

	public void clearViewsForSavedInstance()
	{
		// Detaches the topic fragment in one transaction without changing bIsSelected or
		// mCurrentFragment, so both still describe the state before this call.
		mFragmentTransaction = mFragmentManager.beginTransaction();

		if (mAdvTopicFragment != null)
			mFragmentTransaction.detach(mAdvTopicFragment);

		mFragmentTransaction.commitAllowingStateLoss();
		mFragmentTransaction = null;
	}
}
