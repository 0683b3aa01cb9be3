/*
 * Manages the right-hand panel: a three-tab indicator that switches among focus, fans and stars
 * user lists in one container, plus a bottom button. initView looks up the views, takes the
 * activity's support FragmentManager and recovers fragments tagged with their command's toString.
 * It then opens the fans tab if there are new fans and the focus tab otherwise. selectFragment
 * builds one transaction that shows the chosen list, adding it on first use and attaching it
 * afterwards, and detaches the other two. The attach and detach helpers write into that open
 * transaction, so they may only run between its begin and its commit.
 */
package com.zalrano.view.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalrano.activity.R;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.ApplicationData;
import com.zalrano.util.Logger;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.customview.CustomViewIndicator;
import com.zalrano.view.user.UserListStyleOneFragment;

public class MainRightViewHolder extends ViewHolderBaseClass implements View.OnClickListener {

	private FragmentManager mFragmentManager;

	/**
	 * Set only while selectFragment is building a transaction; the helper methods depend on that.
	 */
	private FragmentTransaction mFragmentTransaction;

	private CustomViewIndicator mIndicator;

	// define fragments at here
	private UserListStyleOneFragment mFoucusFragment;
	private UserListStyleOneFragment mFansFragment;
	private UserListStyleOneFragment mStarsFragment;

	private View mAddFriendBtn;
	
	/**
	 * Visible only while isFirstLoginAddFriends is true; see setNewMsgText.
	 */
	private View mNewMsgText;

	/**
	 * The FragmentManager is not set until initView, so selectFragment must not run before it.
	 */
	public MainRightViewHolder(Context context) {
		super(context, R.layout.seven_main_right_layout);
	}
	
	/**
	 * Switches to the fans tab, then schedules onRefresh 100 ms later on the holder's handler,
	 * which gives the committed transaction time to run first.
	 */
	public void setFansRefresh() {
		selectFragment(1);
		if(mFansFragment != null) {
			getHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mFansFragment.onRefresh();
					
				}
			}, 100);
		}
	}

	/**
	 * Only drops the references; the fragments are neither detached nor removed here, so a later
	 * selectFragment adds new instances unless restoreFragmentFromSavedInstance runs again.
	 */
	public void clearView() {
		this.mFoucusFragment = null;
		this.mFansFragment = null;
		this.mStarsFragment = null;
	}

	@Override
	public void onClick(View data) {
		// The indicator ids reuse the middle layout's names but map to tabs 0, 1 and 2; the bottom
		// button asks the activity's middle holder to start command 103.
		switch(data.getId()) {
		case R.id.seven_main_middle_layout_top_indicator_event_layout:
			this.selectFragment(0);
			break;

		case R.id.seven_main_middle_layout_top_indicator_hot_layout:
			this.selectFragment(1);
			break;

		case R.id.seven_main_middle_layout_top_indicator_topic_layout:
			this.selectFragment(2);
			break;
			
		case R.id.seven_main_right_bottom_button_layout:
			if(data.getContext() instanceof MainActivity) {
				((MainActivity) data.getContext()).getMainMiddleViewHolder().startFragment(103);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * select fragment
	 * 0--->  FoucusFragment
	 * 1--->  FansFragment
	 * 2--->  StarsFragment
	 */
	public void selectFragment(int index) {
		if(Logger.isLoggingEnabled()) 
			LoggerInfo("selectFragment");

		// One transaction per call; an index outside 0 to 2 commits an empty transaction and
		// leaves the indicator unchanged.
		this.mFragmentTransaction = this.mFragmentManager.beginTransaction();
		switch(index) {
		case 0:
			this.mIndicator.selectView(0);
			if(this.mFoucusFragment == null) {
				this.mFoucusFragment = UserListStyleOneFragment.getNewInstance(UserListStyleOneFragment.UserListStyleOneCmd.USER_FOCUS);
				// Tagged with the command's toString so restoreFragmentFromSavedInstance can find
				// it after recreation.
				this.mFragmentTransaction.add(R.id.seven_main_right_layout_content_fragment_container, this.mFoucusFragment, UserListStyleOneFragment.UserListStyleOneCmd.USER_FOCUS.toString());
			} else {
				this.attatchFragment(this.mFoucusFragment);
			}
			// The helper skips null fragments, so tabs that were never opened are not touched.
			this.detachFragment(this.mFansFragment);
			this.detachFragment(this.mStarsFragment);
			break;

		case 1:
			this.mIndicator.selectView(1);
			if(this.mFansFragment == null) {
				this.mFansFragment = UserListStyleOneFragment.getNewInstance(UserListStyleOneFragment.UserListStyleOneCmd.USER_FANS);
				this.mFragmentTransaction.add(R.id.seven_main_right_layout_content_fragment_container, this.mFansFragment, UserListStyleOneFragment.UserListStyleOneCmd.USER_FANS.toString());
			} else {
				this.attatchFragment(this.mFansFragment);
			}
			this.detachFragment(this.mStarsFragment);
			this.detachFragment(this.mFoucusFragment);
			break;

		case 2:
			this.mIndicator.selectView(2);
			if(this.mStarsFragment == null) {
				this.mStarsFragment = UserListStyleOneFragment.getNewInstance(UserListStyleOneFragment.UserListStyleOneCmd.USER_STARS);
				this.mFragmentTransaction.add(R.id.seven_main_right_layout_content_fragment_container, this.mStarsFragment, UserListStyleOneFragment.UserListStyleOneCmd.USER_STARS.toString());
			} else {
				this.attatchFragment(this.mStarsFragment);
			}
			this.detachFragment(this.mFoucusFragment);
			this.detachFragment(this.mFansFragment);
			break;
		}
		this.mFragmentTransaction.commitAllowingStateLoss();
		this.mFragmentTransaction = null;
	}

	/**
	 * Keeps a fragment only when its tag exists and it has the right class, so selectFragment
	 * attaches restored fragments instead of adding duplicates.
	 */
	private void restoreFragmentFromSavedInstance() {
		if(Logger.isLoggingEnabled()) 
			LoggerInfo("initViewFromSavedInstance");

		if(this.mFragmentManager.findFragmentByTag(UserListStyleOneFragment.UserListStyleOneCmd.USER_FOCUS.toString()) instanceof UserListStyleOneFragment) {
			if(Logger.isLoggingEnabled()) 
				LoggerInfo("\t restore mFragmentManager");
			this.mFoucusFragment = (UserListStyleOneFragment)this.mFragmentManager.findFragmentByTag(UserListStyleOneFragment.UserListStyleOneCmd.USER_FOCUS.toString());
		}
		if(this.mFragmentManager.findFragmentByTag(UserListStyleOneFragment.UserListStyleOneCmd.USER_FANS.toString()) instanceof UserListStyleOneFragment) {
			if(Logger.isLoggingEnabled()) 
				LoggerInfo("\t restore mFragmentManager");
			this.mFansFragment = (UserListStyleOneFragment)this.mFragmentManager.findFragmentByTag(UserListStyleOneFragment.UserListStyleOneCmd.USER_FANS.toString());
		}
		if(this.mFragmentManager.findFragmentByTag(UserListStyleOneFragment.UserListStyleOneCmd.USER_STARS.toString()) instanceof UserListStyleOneFragment) {
			if(Logger.isLoggingEnabled()) 
				LoggerInfo("\t restore mFragmentManager");
			this.mStarsFragment = (UserListStyleOneFragment)this.mFragmentManager.findFragmentByTag(UserListStyleOneFragment.UserListStyleOneCmd.USER_STARS.toString());
		}
	}

	private void attatchFragment(Fragment attachFragment) {
		// Tabs may not have been created yet, so null is skipped.
		if(attachFragment != null) {
			this.mFragmentTransaction.attach(attachFragment);
		}
	}

	private void detachFragment(Fragment detachFragment) {
		if(detachFragment != null) {
			this.mFragmentTransaction.detach(detachFragment);
		}
	}

	@Override
	public void initView(DataProviderBaseClass dataProvider,
			DataHolderKeyParamsBaseClass pageData, Object... params) {
		this.mIndicator = (CustomViewIndicator)this.getRootView().findViewById(R.id.seven_main_right_layout_indicator);
		this.mIndicator.setStyle(2);
		this.mAddFriendBtn = this.getRootView().findViewById(R.id.seven_main_right_bottom_button_layout);
		
		this.mNewMsgText = this.getRootView().findViewById(R.id.seven_main_right_bottom_button_new_msg_text);

		// Casts the holder's activity, so that activity must be a FragmentActivity.
		this.mFragmentManager = ((FragmentActivity)this.getActivity()).getSupportFragmentManager();

		this.mIndicator.setOnItemClickListener(this);
		this.mAddFriendBtn.setOnClickListener(this);

		// Must come before selectFragment; otherwise new fragments would be added next to the
		// restored ones under the same tags.
		restoreFragmentFromSavedInstance();
		
		// Example: a new-fans count of 2 opens tab 1, while zero or less opens tab 0.
		int fans = ApplicationData.getAppData().getNewFansCount();
		if(fans > 0) {
			selectFragment(1);
		} else {
			selectFragment(0);
		}
		setNewMsgText();
	}

	public void setNewMsgText() {
		// Uses mNewMsgText, which is set in initView, so it must not be called earlier.
		if(LoginModel.getInstance().isFirstLoginAddFriends()) {
			mNewMsgText.setVisibility(View.VISIBLE);
		} else {
			mNewMsgText.setVisibility(View.GONE);
		}
	}
}
