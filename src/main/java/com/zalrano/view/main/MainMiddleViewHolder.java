/*
 * Manages the middle area of the main screen, switching it between three tab view holders (event,
 * hot, topic) inside one container and three other holders (general, advertisement, message
 * center), each driven by an integer command. A call to startFragment releases the shared media
 * player, refreshes badge counts, pauses fragments and records the command in mCurrentFragmentCmd,
 * then posts a runnable that clears the other holders, shows one container, hides the rest and
 * updates the bottom bar selection. The selected tab is kept separately in mCurrentIndex, and
 * getMainMiddleCurrentFragment reads both fields to find the visible fragment. initView builds
 * every holder, so it has to run before startFragment, pauseFragment or clearView touch them. The
 * inner MainBottomViewHolder owns the bottom buttons, their badges and an arc menu, and sends its
 * clicks back to startFragment or the hosting MainActivity.
 */
package com.zalrano.view.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.ArcMenu;
import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.data.SharedDatabase;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.ApplicationData;
import com.zalrano.util.Logger;
import com.zalrano.video.play.MediaPlaySingleInstance;
import com.zalrano.view.ZalranoFragment;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.customview.CustomViewIndicator;
import com.zalrano.view.event.MainEventViewHolder;
import com.zalrano.view.hot.MainHotViewHolder;
import com.zalrano.view.topic.MainTopicViewHolder;
import com.sina.weibo.sdk.log.Log;

/**
 * Acts as the click listener for the top tab indicator; the bottom bar's clicks go to the inner
 * class instead.
 */
public class MainMiddleViewHolder extends ViewHolderBaseClass implements View.OnClickListener {

    /**
     * Taken from the host activity in initView and shared by all six child holders.
     */
    private FragmentManager mFragmentManager;
    /**
     * Top tab indicator; selectView takes the tab indexes 0 to 2, the same values as
     * START_CMD_EVENT to START_CMD_TOPIC.
     */
    private CustomViewIndicator mIndicator;
    private MainEventViewHolder mEventViewHolder;
    private MainHotViewHolder mHotViewHolder;
    private MainTopicViewHolder mTopicViewHolder;
    /**
     * Container for the three tab holders; it is visible only after the tab or START_CMD_MAIN
     * branches of startFragment run.
     */
    private View mOriginalFragmentContainer;
    public MainBottomViewHolder mBottomViewHolder;

    /**
     * A delay of zero still defers each view switch until the current message on the UI thread has
     * finished.
     */
    private static final int DELAYED_UPDATE_VIEW = 0;

    /**
     * Last command recorded; it defaults to 0 (START_CMD_EVENT) before any call and decides both
     * reload detection and which holder getMainMiddleCurrentFragment asks.
     */
    private int mCurrentFragmentCmd;
    /**
     * Selected tab index, set only by selectFragment; it stays -1 until the first posted switch
     * runs, and getCurrentFragment returns null while it is outside 0 to 2.
     */
    private int mCurrentIndex;
    private MainOtherFragmentViewHolder mOtherFragmentViewHolder;
    private MainOtherAdvFragmentViewHolder mOtherAdvFragmentViewHolder;
    private MainOtherMessageCenterViewHolder mOtherMessageCenterViewHolder;

    /**
     * Values 0 to 2 double as tab indexes, and startFragment sends every cmd less than or equal to
     * START_CMD_TOPIC to the tab container, so these must stay the lowest command values.
     */
    public static final int START_CMD_EVENT = 0;
    public static final int START_CMD_HOT = 1;
    public static final int START_CMD_TOPIC = 2;
    public static final int START_CMD_ATSOMEONE = 3;
    public static final int START_CMD_MSG = 4;
    public static final int START_CMD_PRAISE = 5;
    public static final int START_CMD_NOTICE = 6;
    public static final int START_CMD_COMMENT = 7;
    public static final int START_CMD_USER_HOMEPAGE = 8;

    /**
     * Each of these three commands has its own branch in startFragment.
     */
    public static final int START_CMD_ADV_TOPIC = 9;
    public static final int START_CMD_MAIN = 10;
    public static final int START_CMD_VISITORS = 11;

    /**
     * Of the left menu commands, only START_CMD_LEFT_MESSAGE_CENTER has its own holder; the rest
     * go to the general holder, and START_CMD_LEFT_SETTINGS also hides the bottom bar.
     */
    public static final int START_CMD_LEFT_CAMPAIN = 101;
    public static final int START_CMD_LEFT_HOT = 102;
    public static final int START_CMD_LEFT_FRIEND_CIRCLE = 103;
    public static final int START_CMD_LEFT_MESSAGE_CENTER = 104;
    public static final int START_CMD_LEFT_SETTINGS = 105;

    /**
     * Stays null when the host activity is not a MainActivity; the arc menu clicks call methods on
     * it.
     */
    private MainActivity mMainActivity;

    /**
     * Setting mCurrentIndex to -1 before the first startFragment leaves no tab marked until the
     * posted switch runs. Because mCurrentFragmentCmd still defaults to 0, the first
     * START_CMD_EVENT counts as a reload: isReload is true, so selectFragment(0, true) also
     * force-refreshes the event tab.
     */
    public MainMiddleViewHolder(View rootView) {
        super(rootView);
        if (Logger.isLoggingEnabled()) {
            LoggerInfo("MainMiddleViewHolder");
        }
        if (getActivity() instanceof MainActivity) {
            mMainActivity = (MainActivity) getActivity();
        }
        mCurrentIndex = -1;
        startFragment(START_CMD_EVENT);
    }

    /**
     * The message center holder gets first chance at the result, then the general holder; the
     * first one to return true consumes it, and only if neither does is it passed to the
     * superclass.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        if (mOtherMessageCenterViewHolder != null
                && (mOtherMessageCenterViewHolder.onActivityResult(requestCode, resultCode, data) == true)) {
            return true;
        } else if (mOtherFragmentViewHolder != null
                && (mOtherFragmentViewHolder.onActivityResult(requestCode, resultCode, data) == true)) {
            return true;
        }

        return super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Deselects all three tabs and clears the action bar; the non-tab branches of startFragment
     * call it so that no tab stays marked while another holder is shown.
     */
    public void clearView() {
        mHotViewHolder.setViewSelect(false);
        mTopicViewHolder.setViewSelect(false);
        mEventViewHolder.setViewSelect(false);
        ((ActionBar) getRootView().findViewById(R.id.actionbar)).clearAll();
    }

    /**
     * Does nothing until initView has created the message center holder.
     */
    public void updateMessageCenterMsgCount() {
        if (mOtherMessageCenterViewHolder != null) {
            mOtherMessageCenterViewHolder.updateAllMessage();
        }
    }

    /**
     * Finds the visible fragment by the recorded command and asks it to reset its top bar home
     * action; nothing happens when none resolves.
     */
    public void updateMainMiddleFragmentTopBar() {

        ZalranoFragment fragment = getMainMiddleCurrentFragment();
        if (fragment != null) {
            fragment.resetTopbarHomeAction();
        }

    }

    public void startFragment(int cmd, final Fragment fragment) {
        startFragment(cmd, fragment, null, false);
    }

    public void startFragment(int cmd) {
        startFragment(cmd, null, null, false);
    }

    public void startFragment(int cmd, final Bundle bundle) {
        startFragment(cmd, null, bundle, false);
    }

    /**
     * When slightly is true, a command that is already current is ignored; otherwise the command
     * is always recorded and shown again, which for tabs forces a refresh. The media release,
     * badge update and pause still happen before the early return.
     */
    public void startFragment(int cmd, final Fragment fragment, final Bundle bundle, boolean slightly) {

        if (Logger.isLoggingEnabled()) {

            LoggerInfo("startFragment --> " + cmd);

        }

        // force release media player
        MediaPlaySingleInstance.getInstance().releasePlayer();

        updateBottomNumbers();

        pauseFragment();

        final int currentCmd = cmd;
        // Compared before the command is overwritten. For example, with the hot tab showing (1),
        // startFragment(START_CMD_HOT) gives isReload true, and selectFragment then calls
        // doForceRefresh on the hot holder.
        final boolean isReload = cmd == mCurrentFragmentCmd ? true : false;

        // isCurrentFragment also records cmd when it differs, so the slight path updates
        // mCurrentFragmentCmd as well.
        if (slightly) {
            if (isCurrentFragment(cmd)) {
                return;
            }
        } else {
            mCurrentFragmentCmd = cmd;
        }

        LoggerInfo("\t force start fragment ...");

        // Tab commands 0 to 2 select that tab in the original container and hide the three other
        // holders.
        if (cmd <= START_CMD_TOPIC) {
            setBottomViewVisiablity(true);
            // currentCmd and isReload are final copies so the posted runnable sees the values from
            // this call.
            getRootView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mOtherFragmentViewHolder.clearView();
                    mOtherAdvFragmentViewHolder.clearView();
                    mOtherMessageCenterViewHolder.clearView();
                    selectFragment(currentCmd, isReload);
                    mOtherFragmentViewHolder.getRootView().setVisibility(View.GONE);
                    mOtherAdvFragmentViewHolder.getRootView().setVisibility(View.GONE);
                    mOtherMessageCenterViewHolder.getRootView().setVisibility(View.GONE);
                    mOriginalFragmentContainer.setVisibility(View.VISIBLE);
                    mBottomViewHolder.updateButtonsSelectState(currentCmd);
                }
            }, DELAYED_UPDATE_VIEW);

        } else if (cmd == START_CMD_MAIN) {
            setBottomViewVisiablity(true);
            // With slightly true and a different previous command, only the command is recorded
            // and no view switch is posted.
            if (slightly == false) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mOtherFragmentViewHolder.clearView();
                        mOtherAdvFragmentViewHolder.clearView();
                        mOtherMessageCenterViewHolder.clearView();
                        selectFragment(mCurrentIndex, isReload);
                        mOtherFragmentViewHolder.getRootView().setVisibility(View.GONE);
                        mOtherAdvFragmentViewHolder.getRootView().setVisibility(View.GONE);
                        mOtherMessageCenterViewHolder.getRootView().setVisibility(View.GONE);
                        mOriginalFragmentContainer.setVisibility(View.VISIBLE);
                        // updateButtonsSelectState has no START_CMD_MAIN case, so the bottom
                        // buttons keep their current selection.
                        mBottomViewHolder.updateButtonsSelectState(currentCmd);
                    }
                }, DELAYED_UPDATE_VIEW);
            }
        } else if (cmd == START_CMD_ADV_TOPIC) {
            setBottomViewVisiablity(true);
            getRootView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mOtherFragmentViewHolder.clearView();
                    // Calls this class's clearView, which deselects the tabs and clears the action
                    // bar before the tab container is hidden.
                    clearView();
                    mOtherMessageCenterViewHolder.clearView();
                    mOtherAdvFragmentViewHolder.startFragment(currentCmd, fragment);
                    mOriginalFragmentContainer.setVisibility(View.GONE);
                    mOtherFragmentViewHolder.getRootView().setVisibility(View.GONE);
                    mOtherMessageCenterViewHolder.getRootView().setVisibility(View.GONE);
                    mOtherAdvFragmentViewHolder.getRootView().setVisibility(View.VISIBLE);
                    mBottomViewHolder.updateButtonsSelectState(currentCmd);
                }
            }, DELAYED_UPDATE_VIEW);
        } else if (cmd == START_CMD_LEFT_MESSAGE_CENTER) {
            setBottomViewVisiablity(true);
            getRootView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mOtherFragmentViewHolder.clearView();
                    mOtherAdvFragmentViewHolder.clearView();
                    clearView();
                    // Below API 14 the message center is made invisible while its fragment starts,
                    // then set visible a few lines later.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        mOtherMessageCenterViewHolder.getRootView().setVisibility(View.INVISIBLE);
                    }
                    mOtherMessageCenterViewHolder.startFragment();
                    mOtherFragmentViewHolder.getRootView().setVisibility(View.GONE);
                    mOriginalFragmentContainer.setVisibility(View.GONE);
                    mOtherAdvFragmentViewHolder.getRootView().setVisibility(View.GONE);
                    mOtherMessageCenterViewHolder.getRootView().setVisibility(View.VISIBLE);
                    mBottomViewHolder.updateButtonsSelectState(currentCmd);
                }
            }, DELAYED_UPDATE_VIEW);

        } else {
            // Only START_CMD_LEFT_SETTINGS hides the bottom bar here.
            setBottomViewVisiablity(cmd == START_CMD_LEFT_SETTINGS ? false : true);
            getRootView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mOtherAdvFragmentViewHolder.clearView();
                    clearView();
                    mOtherMessageCenterViewHolder.clearView();
                    mOtherFragmentViewHolder.startFragment(currentCmd, fragment, bundle);
                    mOtherMessageCenterViewHolder.getRootView().setVisibility(View.GONE);
                    mOtherAdvFragmentViewHolder.getRootView().setVisibility(View.GONE);
                    mOriginalFragmentContainer.setVisibility(View.GONE);
                    mOtherFragmentViewHolder.getRootView().setVisibility(View.VISIBLE);
                    mBottomViewHolder.updateButtonsSelectState(currentCmd);
                }
            }, DELAYED_UPDATE_VIEW);

        }

    }

    /**
     * Pauses the event tab, the general holder and the message center; the hot, topic and
     * advertisement holders are not paused here.
     */
    private void pauseFragment() {
        mEventViewHolder.pauseFragment();
        mOtherFragmentViewHolder.pauseFragment();
        mOtherMessageCenterViewHolder.pauseFragment();
    }

    /**
     * Besides answering, this records cmd as the current command whenever it differs, so a later
     * call with the same value returns true.
     */
    private boolean isCurrentFragment(int cmd) {

        boolean isCurrent = false;
        if (Logger.isLoggingEnabled()) {
            LoggerInfo("isCurrentFragment --> " + mCurrentFragmentCmd);
        }
        if (cmd == mCurrentFragmentCmd) {
            isCurrent = true;
        } else {
            if (Logger.isLoggingEnabled()) {
                LoggerInfo("\t it is not current ,return false ...");
            }
            mCurrentFragmentCmd = cmd;
            isCurrent = false;
        }
        return isCurrent;
    }

    private void selectFragment(int index) {
        selectFragment(index, false);
    }

    /**
     * Follows the same routing as startFragment, but uses the recorded command. Because the switch
     * itself is posted, right after a startFragment call the tab case can still return the
     * fragment of the previously selected tab.
     */
    public ZalranoFragment getMainMiddleCurrentFragment() {

        ZalranoFragment ret = null;

        int cmd = mCurrentFragmentCmd;
        // Logs the same text as the startFragment branch point.
        LoggerInfo("\t force start fragment ...");
        if (cmd <= START_CMD_TOPIC) {
            ret = getCurrentFragment();
        } else if (cmd == START_CMD_MAIN) {
            ret = getCurrentFragment();
        } else if (cmd == START_CMD_ADV_TOPIC) {
            ret = mOtherAdvFragmentViewHolder.getCurrentFragment();
        } else if (cmd == START_CMD_LEFT_MESSAGE_CENTER) {
            ret = mOtherMessageCenterViewHolder.getCurrentFragment();
        } else {
            ret = mOtherFragmentViewHolder.getCurrentFragment();
        }

        return ret;
    }

    /**
     * Returns null for any index outside 0 to 2, including the initial -1.
     */
    public ZalranoFragment getCurrentFragment() {
        ZalranoFragment fragment = null;
        switch (mCurrentIndex) {
            case START_CMD_EVENT:
                fragment = mEventViewHolder.getFragment();
                break;
            case START_CMD_HOT:
                fragment = mHotViewHolder.getFragment();
                break;
            case START_CMD_TOPIC:
                fragment = mTopicViewHolder.getFragment();
                break;
        }
        return fragment;
    }

    /**
     * Every tab is deselected before one is selected, so at most one tab is ever marked. refresh
     * adds a forced reload of the chosen tab, and the indicator highlight moves only for indexes 0
     * to 2. Any other index deselects all tabs, leaves the indicator as it was, and is still
     * stored in mCurrentIndex.
     */
    private void selectFragment(int index, boolean refresh) {

        if (Logger.isLoggingEnabled()) {
            LoggerInfo("selectFragment --> " + index);
        }

        if (Logger.isLoggingEnabled()) {
            LoggerInfo("\t mCurrentIndex = " + mCurrentIndex);
        }

        mCurrentIndex = index;
        switch (index) {
            case START_CMD_EVENT:
                mHotViewHolder.setViewSelect(false);
                mTopicViewHolder.setViewSelect(false);
                mEventViewHolder.setViewSelect(false);
                mEventViewHolder.setViewSelect(true);
                if (refresh) {
                    mEventViewHolder.doForceRefresh();
                }
                mIndicator.selectView(index);
                break;
            case START_CMD_HOT:
                mHotViewHolder.setViewSelect(false);
                mTopicViewHolder.setViewSelect(false);
                mEventViewHolder.setViewSelect(false);
                mHotViewHolder.setViewSelect(true);
                if (refresh) {
                    mHotViewHolder.doForceRefresh();
                }
                mIndicator.selectView(index);
                break;
            case START_CMD_TOPIC:
                mHotViewHolder.setViewSelect(false);
                mTopicViewHolder.setViewSelect(false);
                mEventViewHolder.setViewSelect(false);
                mTopicViewHolder.setViewSelect(true);
                if (refresh) {
                    mTopicViewHolder.doForceRefresh();
                }
                mIndicator.selectView(index);
                break;
            default:
                mHotViewHolder.setViewSelect(false);
                mEventViewHolder.setViewSelect(false);
                mTopicViewHolder.setViewSelect(false);
                break;
        }
    }

    /**
     * The order matters: the fragment manager must exist before the child holders are built, and
     * the host must be a FragmentActivity for the cast. The other holders are reset for a restored
     * instance before the tab holders are created, and the badge update comes last because it uses
     * mIndicator and mBottomViewHolder.
     */
    @Override
    public void initView(DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... objects) {
        if (Logger.isLoggingEnabled()) {
            LoggerInfo("initView");
        }
        mIndicator = (CustomViewIndicator) getRootView().findViewById(R.id.seven_main_middle_layout_indicator);
        mFragmentManager = ((FragmentActivity) getActivity()).getSupportFragmentManager();
        mIndicator.setOnItemClickListener(this);

        mOriginalFragmentContainer = getRootView().findViewById(R.id.seven_main_middle_original_layout);

        mBottomViewHolder = new MainBottomViewHolder(getRootView(), this.getFragment());

        mOtherFragmentViewHolder = new MainOtherFragmentViewHolder(getRootView().findViewById(
                R.id.seven_main_middle_others_content_layout), mFragmentManager);

        mOtherAdvFragmentViewHolder = new MainOtherAdvFragmentViewHolder(getRootView().findViewById(
                R.id.seven_main_middle_others_adv_layout), mFragmentManager);
        mOtherMessageCenterViewHolder = new MainOtherMessageCenterViewHolder(getRootView().findViewById(
                R.id.seven_main_middle_others_message_center_layout), mFragmentManager, this);

        mOtherFragmentViewHolder.clearViewsForSavedInstance();
        mOtherAdvFragmentViewHolder.clearViewsForSavedInstance();
        mOtherMessageCenterViewHolder.clearViewsForSavedInstance();

        mEventViewHolder = new MainEventViewHolder(getRootView().findViewById(R.id.seven_main_middle_event_layout),
                mFragmentManager);
        mHotViewHolder = new MainHotViewHolder(getRootView().findViewById(R.id.seven_main_middle_hot_layout),
                mFragmentManager);
        mTopicViewHolder = new MainTopicViewHolder(getRootView().findViewById(R.id.seven_main_middle_topic_layout),
                mFragmentManager);

        updateMessageCountView();
    }

    /**
     * Does nothing when no handler is available. The indicator's news flag for the event tab is
     * false when there are new events and true otherwise.
     */
    public void updateMessageCountView() {

        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {

                    if (ApplicationData.getAppData().hasNewEvents()) {
                        mIndicator.setIndicatorNewsIcons(false, START_CMD_EVENT);
                    } else {
                        mIndicator.setIndicatorNewsIcons(true, START_CMD_EVENT);
                    }

                    mBottomViewHolder.updateView(null);
                }
            });
        }

    }

    /**
     * Arc menu items are created in this order and given ids 1000, 1001 and 1002, which the bottom
     * onClick maps to gallery, photo and video; reordering the array changes which action each
     * icon starts.
     */
    private static final int[] ITEM_DRAWABLES = {R.drawable.seven_main_camera_galarry_icon,
            R.drawable.seven_main_camera_camera_icon, R.drawable.seven_main_camera_video_icon };

    /**
     * Refreshes the bottom badges and then the message center counts; the bottom part is skipped
     * before initView.
     */
    public void updateBottomNumbers() {
        if (mBottomViewHolder != null) {
            mBottomViewHolder.updateBottomNumbers();
        }

        updateMessageCenterMsgCount();
    }

    @Override
    public void onClick(View view) {

        if (Logger.isLoggingEnabled()) {
            LoggerInfo("onClick -- singleClick");
        }
        switch (view.getId()) {
            case R.id.seven_main_middle_layout_top_indicator_event_layout:
                mCurrentFragmentCmd = START_CMD_EVENT;
                selectFragment(START_CMD_EVENT);
                break;
            case R.id.seven_main_middle_layout_top_indicator_hot_layout:
                mCurrentFragmentCmd = START_CMD_HOT;
                selectFragment(START_CMD_HOT);
                break;
            case R.id.seven_main_middle_layout_top_indicator_topic_layout:
                mCurrentFragmentCmd = START_CMD_TOPIC;
                selectFragment(START_CMD_TOPIC);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing before initView has created the bottom holder.
     */
    public void setBottomViewVisiablity(boolean show) {
        if (mBottomViewHolder != null) {
            mBottomViewHolder.setBottomViewVisiablity(show);
        }
    }

    /**
     * Being a non-static inner class, it calls the outer startFragment and
     * updateMainMiddleFragmentTopBar and reads mMainActivity directly.
     */
    public class MainBottomViewHolder extends ViewHolderBaseClass implements View.OnClickListener {

        private View mEventBtn;

        private ImageView mEventNews;
        private TextView mWallNews;
        private TextView mMsgNews;
        private ImageView mHomePageNews;
        private View mMsgBtn;
        private View mWallBtn;
        private View mHomePageBtn;
        private ArcMenu mArcMenu;
        private View mWallNewsDot;

        public MainBottomViewHolder(View root, Fragment fragment) {
            super(root, fragment);
        }

        /**
         * Checks the outer mBottomViewHolder, so it does nothing until that field has been
         * assigned. The root tag is 0 while the bottom layout is hidden and null while it is
         * shown.
         */
        public void setBottomViewVisiablity(boolean show) {
            if (mBottomViewHolder != null) {
                if (show) {
                    getRootView().setTag(null);
                    getRootView().findViewById(R.id.seven_main_act_bottom_layout).setVisibility(View.VISIBLE);
                } else {
                    mBottomViewHolder.getRootView().setTag(0);
                    getRootView().findViewById(R.id.seven_main_act_bottom_layout).setVisibility(View.GONE);
                }
            }
        }

        private void setViewToBottomCenter(View view) {
            int space = (int) getRootView().getResources().getDimension(R.dimen.dimention_main_act_bottom_space);
            Drawable d = getRootView().getResources().getDrawable(R.drawable.seven_main_event_icon_normal);
            int imgW = d.getIntrinsicHeight();
            int left = space + imgW;
        }

        @SuppressLint("NewApi")
        @Override
        public void initView(DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... objects) {
            mEventBtn = getRootView().findViewById(R.id.main_act_event);
            mEventNews = (ImageView) getRootView().findViewById(R.id.main_act_event_news_text);
            mEventBtn.setOnClickListener(this);
            mMsgBtn = getRootView().findViewById(R.id.main_act_msg);
            mMsgNews = (TextView) getRootView().findViewById(R.id.main_act_msg_news_text);
            mMsgBtn.setOnClickListener(this);
            mWallBtn = getRootView().findViewById(R.id.main_act_wall);
            mWallNews = (TextView) getRootView().findViewById(R.id.main_act_wall_news_text);
            mWallNewsDot = getRootView().findViewById(R.id.main_act_wall_news_dot);
            mWallBtn.setOnClickListener(this);

            mHomePageBtn = getRootView().findViewById(R.id.main_act_homepage);
            mHomePageNews = (ImageView) getRootView().findViewById(R.id.main_act_homepage_news_text);
            mHomePageBtn.setOnClickListener(this);
            mArcMenu = (ArcMenu) getRootView().findViewById(R.id.arc_menu);
            initArcMenu(mArcMenu, ITEM_DRAWABLES);
            updateView(dataProvider, objects);
        }

        /**
         * Ids are 1000 plus the index; for example, three drawables give ids 1000, 1001 and 1002,
         * which must match the cases in onClick.
         */
        private void initArcMenu(ArcMenu menu, int[] itemDrawables) {
            final int itemCount = itemDrawables.length;
            for (int i = 0; i < itemCount; i++) {
                ImageView item = new ImageView(getContext());
                item.setId(1000 + i);
                item.setImageResource(itemDrawables[i]);
                menu.addItem(item, this);
            }
        }

        @Override
        public void clear() {
            if (mArcMenu != null) {
                mArcMenu.disappear();
            }
        }

        @Override
        public void updateView(DataProviderBaseClass dataProvider, Object... objects) {

        }

        /**
         * Only four commands change the selection: EVENT selects the event button, HOT the wall
         * button, LEFT_MESSAGE_CENTER the message button and USER_HOMEPAGE the homepage button.
         * Every other command, including TOPIC, MAIN and ADV_TOPIC, leaves the previous selection.
         */
        public void updateButtonsSelectState(int cmd) {
            switch (cmd) {
                case START_CMD_ATSOMEONE:
                    break;
                case START_CMD_EVENT:
                    mMsgBtn.setSelected(false);
                    mWallBtn.setSelected(false);
                    mHomePageBtn.setSelected(false);
                    mEventBtn.setSelected(true);
                    break;
                case START_CMD_HOT:

                    mEventBtn.setSelected(false);
                    mMsgBtn.setSelected(false);
                    mHomePageBtn.setSelected(false);
                    mWallBtn.setSelected(true);
                    break;
                case START_CMD_LEFT_MESSAGE_CENTER:
                    mEventBtn.setSelected(false);
                    mWallBtn.setSelected(false);
                    mHomePageBtn.setSelected(false);
                    mMsgBtn.setSelected(true);

                    break;
                case START_CMD_VISITORS:
                    break;
                case START_CMD_USER_HOMEPAGE:
                    mEventBtn.setSelected(false);
                    mMsgBtn.setSelected(false);
                    mWallBtn.setSelected(false);
                    mHomePageBtn.setSelected(true);

                    break;
            }
        }

        /**
         * Each badge is recomputed from the current data: the message count is shown as formatted
         * text only when above zero, the event mark when there are new events, the homepage mark
         * when the visitor count is above zero, and the wall dot when a new topic is stored. It
         * ends by resetting the current fragment's top bar.
         */
        public void updateBottomNumbers() {

            Logger.verbose(TAG, "updateBottomNumbers");
            if (ApplicationData.getAppData().getMsgNum() <= 0) {
                mMsgNews.setVisibility(View.GONE);
            } else {
                mMsgNews.setVisibility(View.VISIBLE);
                mMsgNews.setText(AndroidUtil.numberFormat(ApplicationData.getAppData().getMsgNum()));
            }

            if (ApplicationData.getAppData().hasNewEvents()) {
                mEventNews.setVisibility(View.VISIBLE);
            } else {
                mEventNews.setVisibility(View.GONE);
            }

            if (ApplicationData.getAppData().getNewVisitorNum() > 0) {
                mHomePageNews.setVisibility(View.VISIBLE);
            } else {
                mHomePageNews.setVisibility(View.GONE);
            }

            if (SharedDatabase.getInstance().hasNewTopic()) {
                mWallNewsDot.setVisibility(View.VISIBLE);
            } else {
                mWallNewsDot.setVisibility(View.GONE);
            }

            updateMainMiddleFragmentTopBar();

        }

        /**
         * Bottom buttons call the non-slight startFragment, so pressing the button for the page
         * already shown reloads it. Ids 1000 to 1002 come from initArcMenu and go to the host
         * activity, and any other id is only logged.
         */
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.main_act_event:
                    startFragment(START_CMD_EVENT);
                    break;
                case R.id.main_act_msg:
                    startFragment(START_CMD_LEFT_MESSAGE_CENTER);
                    break;
                case R.id.main_act_wall:
                    startFragment(START_CMD_HOT);
                    break;
                case R.id.main_act_homepage:
                    startFragment(START_CMD_USER_HOMEPAGE);
                    break;

                case 1000:
                    mMainActivity.onGallaryClick();
                    break;
                case 1001:
                    mMainActivity.onCameraPicClick();
                    break;
                case 1002:
                    mMainActivity.onCameraVideoClick();
                    break;

                default: {
                    Log.i(TAG, v + "-- >" + v.getId());
                    break;
                }
            }

            // Runs for every click, so the arc menu collapses after both button and menu-item
            // clicks.
            clear();
        }
    }

}
