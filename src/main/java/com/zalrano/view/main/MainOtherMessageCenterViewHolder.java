/*
 * Switches a message-center panel between five message lists, keeping at most one of them attached
 * in the fragment container at a time. Each list has an int command: 6 notice, 7 comment, 3
 * at-someone, 5 praise and 4 private. startFragment detaches whatever is shown, then either
 * creates the list's fragment on first use or reuses the cached one, adds or attaches it, and
 * moves the indicator highlight. Fragments are tagged with the header plus the command, so the
 * constructor can recover them from the FragmentManager after recreation. initView must run before
 * any startFragment or updateAllMessage call, because both use the indicator it wires up.
 */
package com.zalrano.view.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalrano.activity.R;
import com.zalrano.library.MessageType;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.util.ApplicationData;
import com.zalrano.util.Logger;
import com.zalrano.view.ZalranoFragment;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.customview.CustomViewIndicator;
import com.zalrano.view.message.MessageFragment;
import com.zalrano.view.message.MessageTypeManager;
import com.zalrano.view.message.PrivateMessageFragment;

public class MainOtherMessageCenterViewHolder extends ViewHolderBaseClass implements View.OnClickListener {

	/**
	 * Prefix for fragment tags with the command number appended; for example, command 6 gives
	 * "MESSAGE_CENTER_FRAGMENT_TAG_6", and the same string is used when adding and when restoring.
	 */
	public static final String FRAGMET_TAG_HEADER = "MESSAGE_CENTER_FRAGMENT_TAG_";

	private FragmentManager mFragmentManager;

	/**
	 * Holds a transaction only while one is being built; every method that begins one commits it
	 * and then sets this back to null.
	 */
	private FragmentTransaction mFragmentTransaction;

	/**
	 * the current fragment
	 */
	private Fragment mCurrentFragment;

	/**
	 * the last command (6 = notice)
	 */
	private int mLastFragmentCmd = 6;

	/**
	 * Tab strip found in initView; its indexes 0 to 4 are notice, comment, at-someone, praise and
	 * private, which is not the same numbering as the commands.
	 */
	private CustomViewIndicator mIndicator;

	// this indicator whether current fragment has been selected
	// if it has been selected ,isSelected=true,otherwise isSelected=false
	private boolean bIsSelected = false;

	// the message fragments
	private MessageFragment mAtSomeOneFragment;
	private MessageFragment mNoticeFragment;
	private MessageFragment mCommentFragment;
	private MessageFragment mPraiseFragment;
	private PrivateMessageFragment mPrivateFragment;

	// the parent viewholder -- main middle viewholder
	private MainMiddleViewHolder mMainMiddleViewHolder;

	/**
	 * Returns null when nothing is attached or when the attached fragment is not a
	 * ZalranoFragment.
	 */
	public ZalranoFragment getCurrentFragment() {
		if(mCurrentFragment instanceof ZalranoFragment) {
			return (ZalranoFragment)mCurrentFragment;
		}

		return null;
	}

	/**
	 * Restoration runs here, before initView, so fragments found by tag are reused by
	 * startFragment rather than added a second time.
	 */
	public MainOtherMessageCenterViewHolder(View rootView, FragmentManager fragmentManager, MainMiddleViewHolder middleViewHolder) {
		super(rootView);
		this.mFragmentManager = fragmentManager;
		restoreFragmentFromSavedInstance(this.mFragmentManager);
		this.mMainMiddleViewHolder = middleViewHolder;
	}

	/**
	 * Keeps a fragment only when its tag exists and it has the expected class; a missing tag
	 * leaves the field null, so startFragment will create and add that list.
	 */
	private void restoreFragmentFromSavedInstance(FragmentManager fragmentManager) {
		if(Logger.isLoggingEnabled()) 
			LoggerInfo("restoreFragmentFromSavedInstance");

		if(fragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER + String.valueOf(3)) instanceof MessageFragment) {
			if(Logger.isLoggingEnabled()) 
				LoggerInfo("\t restore START_CMD_ATSOMEONE");
			this.mAtSomeOneFragment = (MessageFragment)fragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER + String.valueOf(3));
		}

		if(fragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER + String.valueOf(7)) instanceof MessageFragment) {
			if(Logger.isLoggingEnabled()) 
				LoggerInfo("\t restore START_CMD_COMMENT");
			this.mCommentFragment = (MessageFragment)fragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER + String.valueOf(7));
		}

		if(fragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER + String.valueOf(6)) instanceof MessageFragment) {
			if(Logger.isLoggingEnabled()) 
				LoggerInfo("\t restore START_CMD_NOTICE");
			this.mNoticeFragment = (MessageFragment)fragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER + String.valueOf(6));
		}

		if(fragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER + String.valueOf(5)) instanceof MessageFragment) {
			if(Logger.isLoggingEnabled()) 
				LoggerInfo("\t restore START_CMD_PRAISE");
			this.mPraiseFragment = (MessageFragment)fragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER + String.valueOf(5));
		}

		if(fragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER + String.valueOf(4)) instanceof PrivateMessageFragment) {
			if(Logger.isLoggingEnabled()) 
				LoggerInfo("\t restore START_CMD_MSG");
			this.mPrivateFragment = (PrivateMessageFragment)fragmentManager.findFragmentByTag(FRAGMET_TAG_HEADER + String.valueOf(4));
		}
	}

	/* (non-Javadoc)
	 * @see com.zalrano.view.ViewHolderBaseClass#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards results to the private-message fragment whenever it exists, even if another
		// list is shown, and then lets the base class decide the return value.
		if(this.mPrivateFragment != null) {
			this.mPrivateFragment.onActivityResult(requestCode, resultCode, data);
		}

		return super.onActivityResult(requestCode, resultCode, data);
	}

	public void startFragment() {
		startFragment(this.getFragmentCmd(), null);
	}

	/**
	 * Picks the first type with unread items in the order notice, comment, at-someone, praise,
	 * private, but only when the overall message count is positive. Otherwise, or if no single
	 * type has unread items, it falls back to the last command shown. Example: a total of 3 with
	 * notice 0 and comment 2 returns 7.
	 */
	private int getFragmentCmd() {
		if(ApplicationData.getAppData().getMsgNum() > 0) {
			if(ApplicationData.getAppData().getMessageUnreadNum(MessageType.NOTICE) > 0) {
				return 6;
			}

			if(ApplicationData.getAppData().getMessageUnreadNum(MessageType.COMMENT_NOTICE) > 0) {
				return 7;
			}

			if(ApplicationData.getAppData().getMessageUnreadNum(MessageType.ATSOMEONE) > 0) {
				return 3;
			}

			if(ApplicationData.getAppData().getMessageUnreadNum(MessageType.PRAISE) > 0) {
				return 5;
			}

			if(ApplicationData.getAppData().getMessageUnreadNum(MessageType.PRIVATE) > 0) {
				return 4;
			}

			return this.mLastFragmentCmd;
		} else {
			return this.mLastFragmentCmd;
		}
	}

	public void startFragment(int cmd) {
		startFragment(cmd, null);
	}

	public void startFragment(int cmd, Fragment fragment) {
		if(Logger.isLoggingEnabled()) 
			LoggerInfo("startFragment");

		// Recorded before the switch, so even an unknown command becomes the fallback for the next
		// getFragmentCmd call, although the default branch changes nothing.
		this.mLastFragmentCmd = cmd;

		switch(cmd) {
		case 3:
			if(Logger.isLoggingEnabled()) 
				LoggerInfo("\t START_CMD_ATSOMEONE");
			// Detaching first clears bIsSelected, which attatchFragment needs to be false before
			// it will commit anything.
			this.dettachFragment();
			// True only for a newly created fragment, which tells attatchFragment to add it with
			// its tag instead of attaching an existing instance.
			boolean isAddFragment = false;
			if(this.mAtSomeOneFragment == null) {
				this.mAtSomeOneFragment = new MessageFragment();
				this.mAtSomeOneFragment.setArguments(MessageTypeManager.getBundleOnlyWithCmd(MessageType.ATSOMEONE));
				isAddFragment = true;
			}
			this.mCurrentFragment = this.mAtSomeOneFragment;
			this.attatchFragment(isAddFragment, FRAGMET_TAG_HEADER + String.valueOf(3));
			// Indicator index 2 is the at-someone slot; the indexes follow the order in
			// updateAllMessage, not the command number.
			this.mIndicator.selectView(2);
			break;

		case 7:
			if(Logger.isLoggingEnabled()) 
				LoggerInfo("\t START_CMD_COMMENT");
			this.dettachFragment();
			isAddFragment = false;
			if(this.mCommentFragment == null) {
				this.mCommentFragment = new MessageFragment();
				this.mCommentFragment.setArguments(MessageTypeManager.getBundleOnlyWithCmd(MessageType.COMMENT_NOTICE));
				isAddFragment = true;
			}
			this.mCurrentFragment = this.mCommentFragment;
			this.attatchFragment(isAddFragment, FRAGMET_TAG_HEADER + String.valueOf(7));
			this.mIndicator.selectView(1);
			break;

		case 6:
			if(Logger.isLoggingEnabled()) 
				LoggerInfo("\t START_CMD_NOTICE");
			this.dettachFragment();
			isAddFragment = false;
			if(this.mNoticeFragment == null) {
				this.mNoticeFragment = new MessageFragment();
				this.mNoticeFragment.setArguments(MessageTypeManager.getBundleOnlyWithCmd(MessageType.NOTICE));
				isAddFragment = true;
			}
			this.mCurrentFragment = this.mNoticeFragment;
			this.attatchFragment(isAddFragment, FRAGMET_TAG_HEADER + String.valueOf(6));
			this.mIndicator.selectView(0);
			break;

		case 5:
			if(Logger.isLoggingEnabled()) 
				LoggerInfo("\t START_CMD_PRAISE");
			this.dettachFragment();
			isAddFragment = false;
			if(this.mPraiseFragment == null) {
				this.mPraiseFragment = new MessageFragment();
				this.mPraiseFragment.setArguments(MessageTypeManager.getBundleOnlyWithCmd(MessageType.PRAISE));
				isAddFragment = true;
			}
			this.mCurrentFragment = this.mPraiseFragment;
			this.attatchFragment(isAddFragment, FRAGMET_TAG_HEADER + String.valueOf(5));
			this.mIndicator.selectView(3);
			break;

		case 4:
			if(Logger.isLoggingEnabled()) 
				LoggerInfo("\t START_CMD_MSG");
			this.dettachFragment();
			isAddFragment = false;
			if(this.mPrivateFragment == null) {
				// Unlike the other lists, the private fragment gets no arguments bundle.
				this.mPrivateFragment = new PrivateMessageFragment();
				isAddFragment = true;
			}
			this.mCurrentFragment = this.mPrivateFragment;
			this.attatchFragment(isAddFragment, FRAGMET_TAG_HEADER + String.valueOf(4));
			this.mIndicator.selectView(4);
			break;

		// An unknown command leaves the current fragment attached.
		default:
			break;
		}
	}

	/**
	 * Pushes each type's unread count to its indicator slot; the slot order must match the
	 * selectView indexes used in startFragment.
	 */
	public void updateAllMessage() {
		// when update message number for every message item ,we should know that 
		// which order is response for your item
		this.mIndicator.setIndicatorNewsIcons(ApplicationData.getAppData().getMessageUnreadNum(MessageType.NOTICE), 0);
		this.mIndicator.setIndicatorNewsIcons(ApplicationData.getAppData().getMessageUnreadNum(MessageType.COMMENT_NOTICE), 1);
		this.mIndicator.setIndicatorNewsIcons(ApplicationData.getAppData().getMessageUnreadNum(MessageType.ATSOMEONE), 2);
		this.mIndicator.setIndicatorNewsIcons(ApplicationData.getAppData().getMessageUnreadNum(MessageType.PRAISE), 3);
		this.mIndicator.setIndicatorNewsIcons(ApplicationData.getAppData().getMessageUnreadNum(MessageType.PRIVATE), 4);
	}

	/**
	 * Always uses add rather than attach, and does not store the fragment in any list field, so a
	 * later startFragment(int) only detaches it and never reuses it.
	 */
	public void startFragment(Fragment currentFragment, String fragmetTag) {
		if(Logger.isLoggingEnabled()) 
			LoggerInfo("startFragment");

		this.dettachFragment();
		this.mCurrentFragment = currentFragment;
		this.attatchFragment(true, fragmetTag);
	}

	private void attatchFragment(boolean isAddFragment, String fragmetTag) {
		if(Logger.isLoggingEnabled()) 
			LoggerInfo("attatchFragment");

		// Does nothing while a fragment is already marked attached, so callers must detach first;
		// a null current fragment is skipped as well.
		if(this.bIsSelected || this.mCurrentFragment == null) {
			return;
		}

		if(Logger.isLoggingEnabled()) 
			LoggerInfo("\t start to attatch");

		this.mFragmentTransaction = this.mFragmentManager.beginTransaction();
		if(!isAddFragment) {
			if(Logger.isLoggingEnabled()) 
				LoggerInfo("\t attach only ...");
			this.mFragmentTransaction.attach(this.mCurrentFragment);
		} else {
			if(Logger.isLoggingEnabled()) 
				LoggerInfo("\t add first ...");
			this.mFragmentTransaction.add(R.id.seven_main_middle_others_message_center_layout_fragment_container, this.mCurrentFragment, fragmetTag);
		}
		// commitAllowingStateLoss lets the switch go ahead even after the activity state was
		// saved, at the cost that this change may not survive a restore.
		this.mFragmentTransaction.commitAllowingStateLoss();
		this.mFragmentTransaction = null;

		// Marks the container as occupied until dettachFragment clears the flag.
		this.bIsSelected = true;
	}

	private void dettachFragment() {
		if(Logger.isLoggingEnabled()) 
			LoggerInfo("dettachFragment");

		// There is nothing to detach unless a fragment is marked attached.
		if(!this.bIsSelected || this.mCurrentFragment == null) {
			return;
		}

		if(Logger.isLoggingEnabled()) 
			LoggerInfo("\t start to detach");

		this.mFragmentTransaction = this.mFragmentManager.beginTransaction();
		this.mFragmentTransaction.detach(this.mCurrentFragment);
		this.mFragmentTransaction.commitAllowingStateLoss();
		this.mFragmentTransaction = null;

		this.bIsSelected = false;
		// Clearing the reference makes getCurrentFragment return null until the next attach.
		this.mCurrentFragment = null;
	}

	/**
	 * Hides the whole panel after detaching the shown list; the cached fragments stay in the
	 * FragmentManager.
	 */
	public void clearView() {
		this.dettachFragment();
		this.getRootView().setVisibility(View.GONE);
	}

	/**
	 * Detaches every created list in one transaction without touching bIsSelected or
	 * mCurrentFragment, so those still describe the list that was shown.
	 */
	public void clearViewsForSavedInstance() {
		this.mFragmentTransaction = this.mFragmentManager.beginTransaction();

		if(this.mAtSomeOneFragment != null) {
			this.mFragmentTransaction.detach(this.mAtSomeOneFragment);
		}

		if(this.mPraiseFragment != null) {
			this.mFragmentTransaction.detach(this.mPraiseFragment);
		}

		if(this.mNoticeFragment != null) {
			this.mFragmentTransaction.detach(this.mNoticeFragment);
		}

		if(this.mCommentFragment != null) {
			this.mFragmentTransaction.detach(this.mCommentFragment);
		}

		if(this.mPrivateFragment != null) {
			this.mFragmentTransaction.detach(this.mPrivateFragment);
		}

		this.mFragmentTransaction.commitAllowingStateLoss();
		this.mFragmentTransaction = null;
	}

	@Override
	public void initView(DataProviderBaseClass dataProvider,
			DataHolderKeyParamsBaseClass pageData, Object... params) {
		// Must run before startFragment or updateAllMessage, since both dereference the indicator.
		this.mIndicator = (CustomViewIndicator)this.getRootView().findViewById(R.id.seven_main_middle_others_message_center_layout_indicator);
		this.mIndicator.setStyle(5);
		// Item clicks arrive in onClick below.
		this.mIndicator.setOnItemClickListener(this);
	}

	public void pauseFragment() {
	}

	@Override
	public void onClick(View view) {
		// Maps indicator item ids to commands; any id not listed is ignored.
		switch(view.getId()) {
		case R.id.seven_indicator_style_message_center_item_notice:
			startFragment(6);
			break;

		case R.id.seven_indicator_style_message_center_item_comment:
			startFragment(7);
			break;

		case R.id.seven_indicator_style_message_center_item_at:
			startFragment(3);
			break;

		case R.id.seven_indicator_style_message_center_item_likes:
			startFragment(5);
			break;

		case R.id.seven_indicator_style_message_center_item_private:
			startFragment(4);
			break;
		}
	}
}
