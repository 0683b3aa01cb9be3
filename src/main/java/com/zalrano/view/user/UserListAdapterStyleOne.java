/*
 * Shows a list of users in one of three modes given by a UserListStyleOneCmd: followed users,
 * fans, or star users. getView reuses a row's holder from the view tag and calls the holder method
 * that matches the mode, casting each item to UserSummary or V2SquareStar accordingly. The holder
 * fills the avatar, name and description and stores the displayed item on the row's root layout. A
 * click then opens UserHomePageActivity when that stored item is a User. In fan mode, rows up to
 * the app's new-fan count get a distinct avatar frame.
 */
package com.zalrano.view.user;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.library.standard.User;
import com.zalrano.library.standard.UserSummary;
import com.zalrano.library.standard.V2SquareStar;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.DataProviderListBaseClass;
import com.zalrano.program.speeder.inject.InjectView;
import com.zalrano.util.ApplicationData;
import com.zalrano.util.LinkEnabledTextView;
import com.zalrano.util.Logger;
import com.zalrano.view.ZalranoListAdapter;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.customview.CustomViewUserHead;

public class UserListAdapterStyleOne extends ZalranoListAdapter {

    /**
     * Selects the row mode in getView. A mode with no case only logs, and the reused row is
     * returned as it was.
     */
    private UserListStyleOneFragment.UserListStyleOneCmd mCmd = null;

    public UserListAdapterStyleOne(Fragment fragment, ListView listView, DataProviderListBaseClass dataProvider, UserListStyleOneFragment.UserListStyleOneCmd cmd) {
        // Only the provider's list is handed to the superclass; the provider itself is not kept.
        super(fragment, listView, dataProvider.getList());
        mCmd = cmd;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (Logger.isLoggingEnabled()) {
            LoggerInfo("getView");
        }
        UserListAdapterStyleOneViewHolder viewHolder = null;
        if (getList() == null || getList().size() == 0) {
            return null;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.seven_me_focus_people_item_layout, null);
            viewHolder = new UserListAdapterStyleOneViewHolder(convertView, getFragment());
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UserListAdapterStyleOneViewHolder) convertView.getTag();
        }
        // Items must match the mode: followed users and fans are cast to UserSummary and stars to
        // V2SquareStar, so a mismatched list throws ClassCastException.
        switch (mCmd) {
            case USER_FOCUS:
                viewHolder.updateViewForFollows((UserSummary) getList().get(position));
                break;
            case USER_FANS:
                // New fans are taken to be at the head of the list. With a count of 2, positions 0
                // and 1 are marked new and position 2 is not.
                int newNum = ApplicationData.getAppData().getNewFansCount();
                viewHolder.updateViewForFans((UserSummary) getList().get(position), position < newNum);
                break;
            case USER_STARS:
                if (Logger.isLoggingEnabled()) {
                    LoggerInfo("USER_STARS");
                }
                viewHolder.updateViewStarUser((V2SquareStar) getList().get(position));
                break;
            default:
                if (Logger.isLoggingEnabled()) {
                    LoggerInfo("USER_FOCUS || USER_FANS");
                }
                break;
        }
        return convertView;
    }

    public class UserListAdapterStyleOneViewHolder extends ViewHolderBaseClass implements View.OnClickListener {

        @InjectView(R.id.seven_me_focus_people_item_total_layout)
        private View rootLayout;

        @InjectView(R.id.seven_me_focus_people_item_user_head_image)
        private CustomViewUserHead mUserHead;

        @InjectView(R.id.seven_me_focus_people_item_user_name)
        private TextView mUseName;

        @InjectView(R.id.seven_me_focus_people_item_user_des_text)
        private LinkEnabledTextView mUserDes;

        private ImageView mNewPeopleIcon;

        public UserListAdapterStyleOneViewHolder(View rootView, Fragment fragment) {
            super(rootView, fragment);
        }

        /**
         * This path is shared by the fan and follow modes. A null summary leaves the row showing
         * its previous content.
         */
        private void updateViewNormalUser(UserSummary table) {
            if (Logger.isLoggingEnabled()) {
                LoggerInfo("updateViewNormalUser");
            }
            if (table == null) {
                return;
            }
            mUserHead.updateView(table);
            mUseName.setText(table.getDisplayName());
            // An empty about-me text is set explicitly so a recycled row does not keep the
            // previous user's description.
            if (TextUtils.isEmpty(table.getAboutMe())) {
                mUserDes.setText("");
            } else {
                mUserDes.setText(table.getAboutMe());
            }
            // onClick reads this tag to decide whether to navigate.
            rootLayout.setTag(table);
        }

        public void updateViewForFans(UserSummary table, boolean isNewFans) {
            if (Logger.isLoggingEnabled()) {
                LoggerInfo("updateViewForFans");
            }
            // The frame is set before the null check in updateViewNormalUser, so it changes even
            // when the summary is null.
            mUserHead.setPhotoFrame(
                    (isNewFans) ? R.drawable.seven_user_head_photo_frame_visitor_has_new : R.drawable.seven_user_head_photo_frame_black_list);
            updateViewNormalUser(table);
        }

        public void updateViewForFollows(UserSummary table) {
            if (Logger.isLoggingEnabled()) {
                LoggerInfo("updateViewForFollows");
            }
            updateViewNormalUser(table);
        }

        public void updateViewStarUser(V2SquareStar data) {
            if (Logger.isLoggingEnabled()) {
                LoggerInfo("updateViewStarUser");
            }
            if (data == null) {
                return;
            }
            mUserHead.updateView(data);
            mUseName.setText(data.getDisplayName());

            // Only one verification line is shown, chosen in the order Sina, QQ, Tuding. The first
            // non-empty info is formatted into its string resource and the rest are ignored.
            String authInfo = "";
            if (!TextUtils.isEmpty(data.getSinaVerifyInfo())) {
                authInfo = String.format(getContext().getResources().getString(R.string.TKN_setting_tuding_sina_certification), data.getSinaVerifyInfo());
            } else if (!TextUtils.isEmpty(data.getQqVerifyInfo())) {
                authInfo = String.format(getContext().getResources().getString(R.string.TKN_setting_tuding_qq_certification), data.getQqVerifyInfo());
            } else if (!TextUtils.isEmpty(data.getTudingVerifyInfo())) {
                authInfo = String.format(getContext().getResources().getString(R.string.TKN_setting_tuding_tuding_certification), data.getTudingVerifyInfo());
            }
            // With no verification the description is hidden rather than emptied, and it is made
            // visible again when text is present.
            if (TextUtils.isEmpty(authInfo)) {
                mUserDes.setVisibility(View.GONE);
            } else {
                mUserDes.setVisibility(View.VISIBLE);
                mUserDes.setContent(authInfo);
            }
            rootLayout.setTag(data);
        }

        @Override
        public void initView(final DataProviderBaseClass dataProvider, final DataHolderKeyParamsBaseClass pageData, final Object... params) {
            // Views are looked up here by the same ids named in the @InjectView annotations. The
            // root layout is then made clickable with this holder as its listener.
            mUserHead = (CustomViewUserHead) getRootView().findViewById(R.id.seven_me_focus_people_item_user_head_image);
            mUserHead.setStyle(2, getFragment());
            mUseName = (TextView) getRootView().findViewById(R.id.seven_me_focus_people_item_user_name);
            mUserDes = (LinkEnabledTextView) getRootView().findViewById(R.id.seven_me_focus_people_item_user_des_text);
            mNewPeopleIcon = (ImageView) getRootView().findViewById(R.id.seven_me_focus_people_new_dot_image);
            rootLayout = getRootView().findViewById(R.id.seven_me_focus_people_item_total_layout);
            rootLayout.setClickable(true);
            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.seven_me_focus_people_item_total_layout:
                    // Navigation happens only when the stored tag is a User. The home page then
                    // gets that object with a null id and name, and auto-follow is off.
                    if (v.getTag() instanceof User) {
                        UserHomePageActivity.jumpToThis(this.getActivity(), getFragment(), (User) v.getTag(), null, null);
                    }
                    break;
                default:
                    break;
            }
        }

    }
}
