/*
 * Switches the middle "others" content area among a fixed set of fragments keyed by command
 * number, showing at most one at a time. Each command's fragment is created on its first request
 * and added to the container under a tag built from that number. Later requests only detach and
 * re-attach it, so it keeps its state across switches. The constructor looks up the same tags in
 * the fragment manager to pick up fragments kept across activity recreation, which makes
 * startFragment re-attach those instead of adding copies. bIsSelected and mCurrentFragment track
 * the attached fragment, and each switch calls dettachFragment before attatchFragment.
 */
package com.zalrano.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalrano.activity.R;
import com.zalrano.library.MessageType;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.Logger;
import com.zalrano.view.ZalranoFragment;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.message.MessageCenterFragment;
import com.zalrano.view.message.MessageFragment;
import com.zalrano.view.message.MessageTypeManager;
import com.zalrano.view.message.PrivateMessageFragment;
import com.zalrano.view.more.SettingCenterFragment;
import com.zalrano.view.search.people.FriendCircleFragment;
import com.zalrano.view.search.people.PeopleListFatFragment;
import com.zalrano.view.user.UserHomePageFragment;

public class MainOtherFragmentViewHolder extends ViewHolderBaseClass
{
	/**
	 * Prefix of each tag, with the command number appended: command 7 gives "FRAGMENT_TAG_" + "7"
	 * = "FRAGMENT_TAG_7", the same tag that restoreFragmentFromSavedInstance looks up for
	 * mCommentFragment.
	 */
	public static final String FRAGMET_TAG_HEADER = "FRAGMENT_TAG_";

	/**
	 * One cached fragment per command; each stays null until its command is first started or its
	 * tag is found on construction.
	 */
	private PeopleListFatFragment mVisitorFragment;
	private MessageFragment mAtSomeOneFragment;
	private MessageFragment mPraiseFragment;
	private MessageFragment mNoticeFragment;
	private MessageFragment mCommentFragment;
	private PrivateMessageFragment mPrivateFragment;
	private UserHomePageFragment mSelfHomePageFragment;

	private MessageCenterFragment mMessageCenterFragment; // LEFT BAR
	private FriendCircleFragment mFriendCircleFragment; // LEFT BAR
	private SettingCenterFragment mSettingFragment; // LEFT BAR

	/**
	 * True while mCurrentFragment is attached by this holder; attatchFragment acts only when this
	 * is false and dettachFragment only when it is true.
	 */
	private boolean bIsSelected = false;
	/**
	 * Holds a transaction only while one method builds it, and is reset to null after each commit.
	 */
	private FragmentTransaction mFragmentTransaction;

	/**
	 * Fragment attached now, or null after a detach; it may also be one passed to the tag overload
	 * of startFragment that no cached field holds.
	 */
	private Fragment mCurrentFragment;
	private FragmentManager mFragmentManager;

	public MainOtherFragmentViewHolder(View inflate, FragmentManager supportFragmentManager)
	{
		super(inflate);
		this.mFragmentManager = supportFragmentManager;
		restoreFragmentFromSavedInstance(supportFragmentManager);
	}

	/**
	 * No view setup here; the area's content comes only from fragments placed by startFragment.
	 */
	@Override
	public void initView(DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params)
	{
	}

	/**
	 * Each lookup checks the class as well as the tag, so a tag held by a fragment of another
	 * class is ignored and its command will add a new instance. Fields are only assigned and never
	 * cleared. bIsSelected stays false, so the first startFragment after construction runs no
	 * detach transaction.
	 */
	private void restoreFragmentFromSavedInstance(FragmentManager supportFragmentManager)
	{
		if (Logger.isLoggingEnabled())
			this.LoggerInfo("restoreFragmentFromSavedInstance");

		if (supportFragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER + String.valueOf(3)) instanceof MessageFragment)
		{
			if (Logger.isLoggingEnabled())
				this.LoggerInfo("\t restore START_CMD_ATSOMEONE");
			mAtSomeOneFragment = (MessageFragment) supportFragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER
					+ String.valueOf(3));
		}
		if (supportFragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER + String.valueOf(7)) instanceof MessageFragment)
		{
			if (Logger.isLoggingEnabled())
				this.LoggerInfo("\t restore START_CMD_COMMENT");
			mCommentFragment = (MessageFragment) supportFragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER
					+ String.valueOf(7));
		}
		if (supportFragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER + String.valueOf(6)) instanceof MessageFragment)
		{
			if (Logger.isLoggingEnabled())
				this.LoggerInfo("\t restore START_CMD_NOTICE");
			mNoticeFragment = (MessageFragment) supportFragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER
					+ String.valueOf(6));
		}
		if (supportFragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER + String.valueOf(5)) instanceof MessageFragment)
		{
			if (Logger.isLoggingEnabled())
				this.LoggerInfo("\t restore START_CMD_PRAISE");
			mPraiseFragment = (MessageFragment) supportFragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER
					+ String.valueOf(5));
		}
		if (supportFragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER + String.valueOf(4)) instanceof PrivateMessageFragment)
		{
			if (Logger.isLoggingEnabled())
				this.LoggerInfo("\t restore START_CMD_MSG");
			mPrivateFragment = (PrivateMessageFragment) supportFragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER
					+ String.valueOf(4));
		}
		if (supportFragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER + String.valueOf(8)) instanceof UserHomePageFragment)
		{
			if (Logger.isLoggingEnabled())
				this.LoggerInfo("\t restore START_CMD_USER_HOMEPAGE");
			mSelfHomePageFragment = (UserHomePageFragment) supportFragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER
					+ String.valueOf(8));
		}
		if (supportFragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER + String.valueOf(11)) instanceof PeopleListFatFragment)
		{
			if (Logger.isLoggingEnabled())
				this.LoggerInfo("\t restore START_CMD_VISITORS");
			mVisitorFragment = (PeopleListFatFragment) supportFragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER
					+ String.valueOf(11));
		}
		if (supportFragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER + String.valueOf(104)) instanceof MessageCenterFragment)
		{
			if (Logger.isLoggingEnabled())
				this.LoggerInfo("\t restore START_CMD_LEFT_MESSAGE_CENTER");
			mMessageCenterFragment = (MessageCenterFragment) supportFragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER
					+ String.valueOf(104));
		}
		if (supportFragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER + String.valueOf(103)) instanceof FriendCircleFragment)
		{
			if (Logger.isLoggingEnabled())
				this.LoggerInfo("\t restore START_CMD_LEFT_FRIEND_CIRCLE");
			mFriendCircleFragment = (FriendCircleFragment) supportFragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER
					+ String.valueOf(103));
		}
		if (supportFragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER + String.valueOf(105)) instanceof SettingCenterFragment)
		{
			if (Logger.isLoggingEnabled())
				this.LoggerInfo("\t restore START_CMD_LEFT_SETTINGS");
			mSettingFragment = (SettingCenterFragment) supportFragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER
					+ String.valueOf(105));
		}
	}

	/**
	 * The user home page fragment sees the result first, and if it reports the result handled,
	 * true is returned at once. Otherwise the private message fragment also receives it, its
	 * return value is ignored, and the base class decides what is returned.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		boolean ret = false;
		if (mSelfHomePageFragment != null)
		{
			if (ret = mSelfHomePageFragment.onActivityResultFromViewHolder(requestCode, resultCode, data))
				return ret;
		}
		if (mPrivateFragment != null)
			mPrivateFragment.onActivityResult(requestCode, resultCode, data);
		ret = super.onActivityResult(requestCode, resultCode, data);
		return ret;
	}

	public void pauseFragment()
	{
		return;
	}

	/**
	 * cmd chooses both the cached fragment and the tag suffix, which are the same number: cmd 104
	 * uses mMessageCenterFragment with tag "FRAGMENT_TAG_104". Only the case for 105 reads bundle.
	 */
	public void startFragment(int cmd, Fragment fragment, Bundle bundle)
	{
		if (Logger.isLoggingEnabled())
			this.LoggerInfo("startFragment");

		switch (cmd)
		{
			case 11:
				if (Logger.isLoggingEnabled())
					this.LoggerInfo("\t START_CMD_VISITORS");
				// Detach before choosing the next fragment so that bIsSelected is false and
				// attatchFragment will act.
				dettachFragment();
				boolean bAddFragmentVisitors = false;
				if (mVisitorFragment == null)
				{
					mVisitorFragment = new PeopleListFatFragment();
					// The user ID is read only when this fragment is first created; later visits
					// reuse the instance with its first arguments.
					mVisitorFragment.setArguments(PeopleListFatFragment.getBundleForVisitors(LoginModel.getInstance().getUserID()));
					bAddFragmentVisitors = true;
				}
				mCurrentFragment = mVisitorFragment;
				attatchFragment(bAddFragmentVisitors, FRAGMET_TAG_HEADER + String.valueOf(11));
				break;

			case 3:
				if (Logger.isLoggingEnabled())
					this.LoggerInfo("\t START_CMD_ATSOMEONE");
				dettachFragment();
				boolean bAddFragment2 = false;
				if (mAtSomeOneFragment == null)
				{
					// The four MessageFragment commands differ only by the MessageType in their
					// arguments, and each has its own tag, so they stay separate instances in the
					// manager.
					mAtSomeOneFragment = new MessageFragment();
					mAtSomeOneFragment.setArguments(MessageTypeManager.getBundleOnlyWithCmd(MessageType.ATSOMEONE));
					bAddFragment2 = true;
				}
				mCurrentFragment = mAtSomeOneFragment;
				attatchFragment(bAddFragment2, FRAGMET_TAG_HEADER + String.valueOf(3));
				break;

			case 5:
				if (Logger.isLoggingEnabled())
					this.LoggerInfo("\t START_CMD_PRAISE");
				dettachFragment();
				boolean bAddFragment3 = false;
				if (mPraiseFragment == null)
				{
					mPraiseFragment = new MessageFragment();
					mPraiseFragment.setArguments(MessageTypeManager.getBundleOnlyWithCmd(MessageType.PRAISE));
					bAddFragment3 = true;
				}
				mCurrentFragment = mPraiseFragment;
				attatchFragment(bAddFragment3, FRAGMET_TAG_HEADER + String.valueOf(5));
				break;

			case 6:
				if (Logger.isLoggingEnabled())
					this.LoggerInfo("\t START_CMD_NOTICE");
				dettachFragment();
				boolean bAddFragment4 = false;
				if (mNoticeFragment == null)
				{
					mNoticeFragment = new MessageFragment();
					mNoticeFragment.setArguments(MessageTypeManager.getBundleOnlyWithCmd(MessageType.NOTICE));
					bAddFragment4 = true;
				}
				mCurrentFragment = mNoticeFragment;
				attatchFragment(bAddFragment4, FRAGMET_TAG_HEADER + String.valueOf(6));
				break;

			case 7:
				if (Logger.isLoggingEnabled())
					this.LoggerInfo("\t START_CMD_COMMENT");
				dettachFragment();
				boolean bAddFragment5 = false;
				if (mCommentFragment == null)
				{
					mCommentFragment = new MessageFragment();
					mCommentFragment.setArguments(MessageTypeManager.getBundleOnlyWithCmd(MessageType.COMMENT_NOTICE));
					bAddFragment5 = true;
				}
				mCurrentFragment = mCommentFragment;
				attatchFragment(bAddFragment5, FRAGMET_TAG_HEADER + String.valueOf(7));
				break;

			case 4:
				if (Logger.isLoggingEnabled())
					this.LoggerInfo("\t START_CMD_MSG");
				dettachFragment();
				boolean bAddFragment6 = false;
				if (mPrivateFragment == null)
				{
					// Created with no arguments, unlike the message fragments above.
					mPrivateFragment = new PrivateMessageFragment();
					bAddFragment6 = true;
				}
				mCurrentFragment = mPrivateFragment;
				attatchFragment(bAddFragment6, FRAGMET_TAG_HEADER + String.valueOf(4));
				break;

			case 8:
				if (Logger.isLoggingEnabled())
					this.LoggerInfo("\t START_CMD_USER_HOMEPAGE");
				dettachFragment();
				boolean bAddFragment7 = false;
				if (mSelfHomePageFragment == null)
				{
					mSelfHomePageFragment = new UserHomePageFragment();
					bAddFragment7 = true;
				}
				mCurrentFragment = mSelfHomePageFragment;
				attatchFragment(bAddFragment7, FRAGMET_TAG_HEADER + String.valueOf(8));
				break;

			case 104:
				if (Logger.isLoggingEnabled())
					this.LoggerInfo("\t START_CMD_LEFT_MESSAGE_CENTER");
				dettachFragment();
				boolean bAddFragment_messageCenter = false;
				if (mMessageCenterFragment == null)
				{
					mMessageCenterFragment = new MessageCenterFragment();
					bAddFragment_messageCenter = true;
				}
				mCurrentFragment = mMessageCenterFragment;
				attatchFragment(bAddFragment_messageCenter, FRAGMET_TAG_HEADER + String.valueOf(104));
				break;

			case 103:
				if (Logger.isLoggingEnabled())
					this.LoggerInfo("\t START_CMD_LEFT_FRIEND_CIRCLE");
				dettachFragment();
				boolean bAddFragment_friend = false;
				if (mFriendCircleFragment == null)
				{
					mFriendCircleFragment = new FriendCircleFragment();
					bAddFragment_friend = true;
				}
				mCurrentFragment = mFriendCircleFragment;
				attatchFragment(bAddFragment_friend, FRAGMET_TAG_HEADER + String.valueOf(103));
				break;

			case 105:
				if (Logger.isLoggingEnabled())
					this.LoggerInfo("\t START_CMD_LEFT_SETTINGS");
				dettachFragment();
				boolean bAddFragment_settings = false;
				if (mSettingFragment == null)
				{
					mSettingFragment = new SettingCenterFragment();
					// bundle is applied only on first creation; later calls with another bundle
					// keep the first arguments, and a null bundle sets null arguments.
					mSettingFragment.setArguments(bundle);
					bAddFragment_settings = true;
				}
				mCurrentFragment = mSettingFragment;
				attatchFragment(bAddFragment_settings, FRAGMET_TAG_HEADER + String.valueOf(105));
				break;

			// Unknown commands neither detach nor attach, so whatever is shown stays in place.
			default:

				break;
		}
		return;
	}

	/**
	 * Always adds and never re-attaches, under the caller's tag. The fragment is not stored in any
	 * command field, so restoreFragmentFromSavedInstance and clearViewsForSavedInstance do not
	 * reach it, and after a detach only the caller's own reference does.
	 */
	public void startFragment(Fragment fragment, String tag)
	{
		if (Logger.isLoggingEnabled())
			this.LoggerInfo("startFragment");
		dettachFragment();
		mCurrentFragment = fragment;
		attatchFragment(true, tag);
	}

	public ZalranoFragment getCurrentFragment()
	{
		if (mCurrentFragment instanceof ZalranoFragment)
		{
			return (ZalranoFragment) mCurrentFragment;
		}
		return null;
	}

	/**
	 * With bAddFirst true the fragment is added to the content layout under tag; with false an
	 * instance the manager already holds is re-attached and tag plays no part. Nothing happens
	 * when a fragment is already selected or mCurrentFragment is null, which is why callers detach
	 * first.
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
				mFragmentTransaction.add(R.id.seven_main_middle_others_content_layout, mCurrentFragment, tag);
			}
			// The commit is allowed after the activity has saved its state, so this change can be
			// lost if the activity is then recreated.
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
			// After this, getCurrentFragment returns null until the next attach, and a repeated
			// detach does nothing.
			mCurrentFragment = null;
		}
	}

	/**
	 * Detached fragments stay in the manager, so the cached instances can be re-attached later;
	 * the whole area is then hidden.
	 */
	public void clearView()
	{
		dettachFragment();
		this.getRootView().setVisibility(View.GONE);
	}

	/**
	 * Detaches every cached fragment that is not null in a single commit. bIsSelected and
	 * mCurrentFragment are left as they were, and a fragment started through the tag overload is
	 * not included.
	 */
	public void clearViewsForSavedInstance()
	{
		mFragmentTransaction = mFragmentManager.beginTransaction();

		if (mVisitorFragment != null)
			mFragmentTransaction.detach(mVisitorFragment);
		if (mAtSomeOneFragment != null)
			mFragmentTransaction.detach(mAtSomeOneFragment);
		if (mPraiseFragment != null)
			mFragmentTransaction.detach(mPraiseFragment);
		if (mNoticeFragment != null)
			mFragmentTransaction.detach(mNoticeFragment);
		if (mCommentFragment != null)
			mFragmentTransaction.detach(mCommentFragment);
		if (mPrivateFragment != null)
			mFragmentTransaction.detach(mPrivateFragment);
		if (mSelfHomePageFragment != null)
			mFragmentTransaction.detach(mSelfHomePageFragment);
		if (mMessageCenterFragment != null)
			mFragmentTransaction.detach(mMessageCenterFragment);
		if (mFriendCircleFragment != null)
			mFragmentTransaction.detach(mFriendCircleFragment);
		if (mSettingFragment != null)
			mFragmentTransaction.detach(mSettingFragment);

		mFragmentTransaction.commitAllowingStateLoss();
		mFragmentTransaction = null;
	}
}
