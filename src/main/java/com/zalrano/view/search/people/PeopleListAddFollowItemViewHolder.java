/*
 * Binds one row of a people list, whose data type depends on the list type, and handles clicks on
 * it. initView runs first: it finds the views, stores the list type in mType, adjusts labels and
 * visibility for that type, and registers this holder as the click listener. updateView then uses
 * mType to choose a binder. Each binder sets the avatar, name and description and shows at most
 * one of the four action buttons. Most binders also store the bound object as a view tag. onClick
 * reads those tags back to follow, unfollow, invite, open a home page or return a selected user,
 * so it relies on both initView and a binder having run.
 */
package com.zalrano.view.search.people;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.library.Friend;
import com.zalrano.library.MIResultStream;
import com.zalrano.library.ThirdSNS;
import com.zalrano.library.V2AddressNoteItem;
import com.zalrano.library.standard.User;
import com.zalrano.library.standard.UserSummary;
import com.zalrano.library.standard.V2SquareStar;
import com.zalrano.library.standard.V2UserThirdParty;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.login.LoginModel;
import com.zalrano.model.search.people.AddFriendCommonModel;
import com.zalrano.util.ImageManager;
import com.zalrano.util.Logger;
import com.zalrano.util.TimeUtil;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.customview.CustomViewUserHead;
import com.zalrano.view.search.brand.SearchBrandPeopleActivity;
import com.zalrano.view.user.UserHomePageActivity;
import com.zalrano.webview.SimpleWebView;

public class PeopleListAddFollowItemViewHolder extends ViewHolderBaseClass implements View.OnClickListener {

    public static final int VIEW_MODEL_SHOW_NAME_ONLY = 1;
    public static final int VIEW_MODEL_SHOW_NAME_AND_PASSED_TIME = 2;
    public static final int VIEW_MODEL_SHOW_NAME_PEOPLE_AND_SOURCE = 3;

    /**
     * Set from objParams[0] in initView and never changed afterwards; it chooses the per-type
     * setup in initView, the binder in updateView and the branches in onClick.
     */
    private PeopleListFatFragment.PeopleListType mType;

    private CustomViewUserHead mHead;
    private TextView           mUserDesTextOne;
    private TextView           mUserDesTextTwo;

    private View               mActionLayout;

    private Button             mAddFollowBtn;
    private Button             mDelFollowBtn;
    private Button             mInviteBtn, mInvitedBtn;
    private TextView           mUserName;

    private ImageView          mUserSourceImage;
    private View               mPictureLayout;
    private View               mUserSourceLayout;

    private View               mClickTotalLayout;

    public PeopleListAddFollowItemViewHolder(PeopleListFatFragment.PeopleListType type, Context context, Fragment fragment) {
        super(context, R.layout.seven_people_list_item_add_follow, fragment, null, null, type);
    }

    /**
     * Same row layout as the other constructor, but the is-me flag is also passed to the base
     * class as a boxed Boolean. initView reads objParams[1] as a Boolean only for
     * PEOPLE_LIST_FOLLOWS.
     */
    public PeopleListAddFollowItemViewHolder(PeopleListFatFragment.PeopleListType type, Context context, Fragment fragment, boolean bIsMe) {
        super(context, R.layout.seven_people_list_item_add_follow, fragment, null, null, type, Boolean.valueOf(bIsMe));
    }

    /**
     * Looks up every child view once and applies the per-type setup. objParams[0] must be a
     * PeopleListType, or the cast below fails.
     */
    @Override
    public void initView(DataProviderBaseClass dataProvider,
            DataHolderKeyParamsBaseClass pageData, Object... objParams) {

        // *****************************基础UI部分**********************************//
        mHead = (CustomViewUserHead) getRootView()
                .findViewById(R.id.seven_people_list_item_add_follow_user_head);
        mHead.setStyle(
                3,
                getFragment());
        mUserName = (TextView) getRootView().findViewById(
                R.id.seven_people_list_item_user_name);
        mUserDesTextTwo = (TextView) getRootView().findViewById(
                R.id.seven_people_list_item_user_destext_two);
        mUserSourceLayout = getRootView().findViewById(
                R.id.seven_people_list_item_user_des_layout);
        mUserSourceImage = (ImageView) getRootView().findViewById(
                R.id.seven_people_list_item_user_source_icon);
        mUserDesTextOne = (TextView) getRootView().findViewById(
                R.id.seven_people_list_item_user_des_text_one);

        // 整个布局的响应
        mClickTotalLayout = getRootView().findViewById(
                R.id.seven_people_list_click_layout);

        // *****************************操作部分**********************************//
        mActionLayout = getRootView().findViewById(
                R.id.seven_people_list_item_action_layout);
        mAddFollowBtn = (Button) getRootView().findViewById(
                R.id.seven_people_list_item_add_follow_button);
        mDelFollowBtn = (Button) getRootView().findViewById(
                R.id.seven_people_list_item_delete_follow_button);

        mInviteBtn = (Button) getRootView().findViewById(
                R.id.seven_people_list_item_add_invite_button);
        mInvitedBtn = (Button) getRootView().findViewById(
                R.id.seven_people_list_item_add_invited_button);

        mPictureLayout = getRootView().findViewById(
                R.id.seven_people_list_item_user_pic_layout);

        // The switch below uses fall-through on purpose, so the order of the cases matters.
        mType = (PeopleListFatFragment.PeopleListType) objParams[0];
        switch (mType) {
        case PEOPLE_LIST_FANS:
        case PEOPLE_LIST_FOLLOWS:
            // The delete button is relabelled only when the list is FOLLOWS and objParams[1] is
            // true. FANS and FOLLOWS have no break, so they run on into the VISITORS block and
            // also hide the source layout and show the second description line.
            if (mType == PeopleListFatFragment.PeopleListType.PEOPLE_LIST_FOLLOWS && ((Boolean) objParams[1]).booleanValue())
            {
                // 我关注的人，进行取消关注
                mDelFollowBtn.setText(R.string.value_unfollow_people);
            }
        case PEOPLE_LIST_VISITORS: {
            mUserSourceLayout.setVisibility(View.GONE);
            mUserDesTextTwo.setVisibility(View.VISIBLE);
        }
            break;
        // Nearby, hot and VIP rows hide the source layout and show the second description line,
        // the same as visitors.
        case PEOPLE_LIST_NEARBY:
        case PEOPLE_LIST_HOT:
        case PEOPLE_LIST_VIP: {
            mUserSourceLayout.setVisibility(View.GONE);
            mUserDesTextTwo.setVisibility(View.VISIBLE);
        }
            break;
        // May-know rows show neither the source layout nor the second description line.
        case PEOPLE_LIST_MAYKNOW: {
            mUserSourceLayout.setVisibility(View.GONE);
            mUserDesTextTwo.setVisibility(View.GONE);
        }
            break;
        case PEOPLE_LIST_SEARCH:
            // Inside SearchBrandPeopleActivity the whole action area is hidden. The case has no
            // break, so it then runs the SEARCH_FROM_AT setup as well.
            if (getActivity() instanceof SearchBrandPeopleActivity) {
                mActionLayout.setVisibility(View.GONE);
            }
        case PEOPLE_LIST_SEARCH_FROM_AT: {
            mDelFollowBtn.setText(R.string.value_unfollow_people);
            mUserSourceLayout.setVisibility(View.GONE);
            mUserDesTextTwo.setVisibility(View.VISIBLE);
        }
            break;
        case PEOPLE_LIST_FROM_SNS:
        case PEOPLE_LIST_FROM_SNS_CONTACT: {
            mDelFollowBtn.setText(R.string.value_unfollow_people);
            // The head is told not to open a home page by itself, because onClick decides from the
            // tag type whether to open a web link or a home page.
            mHead.enableJumpToHomePage(false);
        }
            break;
        default:
            break;
        }

        // All six views share this one listener, and onClick tells them apart by view id.
        mHead.setOnClickListener(this);
        mDelFollowBtn.setOnClickListener(this);
        mAddFollowBtn.setOnClickListener(this);
        mInviteBtn.setOnClickListener(this);
        mInvitedBtn.setOnClickListener(this);
        mClickTotalLayout.setOnClickListener(this);
    }

    /**
     * Null data is ignored. Otherwise data must match what mType expects, because each case casts
     * directly: for example FANS and FOLLOWS cast to UserSummary and use the nearby binder. A
     * mismatch throws ClassCastException.
     */
    public void updateView(Object data) {

        if (Logger.isLoggingEnabled()) {
            LoggerInfo("updateView");
        }

        if (data != null) {
            switch (mType) {
            case PEOPLE_LIST_FANS:
            case PEOPLE_LIST_FOLLOWS:
            case PEOPLE_LIST_NEARBY:
                updateViewForNearby((UserSummary) data);
                break;
            case PEOPLE_LIST_VISITORS:
                updateViewForVisitors((UserSummary) data);
                break;
            case PEOPLE_LIST_MAYKNOW:
                updateViewForUserMayknow((UserSummary) data);
                break;
            case PEOPLE_LIST_SEARCH:
                updateViewWithFriend((Friend) data);
                break;
            case PEOPLE_LIST_HOT:
                updateViewForHotUser((UserSummary) data);
                break;
            case PEOPLE_LIST_SEARCH_FROM_AT:
                updateViewForSearchFromAt((Friend) data);
                break;
            case PEOPLE_LIST_FROM_SNS:
                updateViewForSns(data);
                break;
            case PEOPLE_LIST_FROM_SNS_CONTACT:
                // The contact list can deliver address-book items or MIResultStream objects, and
                // each goes to its own binder. Any other object leaves the row unchanged.
                if (data instanceof V2AddressNoteItem) {
                    updateViewWithAddressNoteItem((V2AddressNoteItem) data);
                }
                else if (data instanceof MIResultStream) {
                    updateViewWithMIResultStream((MIResultStream) data);
                }

                break;
            case PEOPLE_LIST_VIP:
                updateViewStarUser((V2SquareStar) data);
                break;
            default:
                break;
            }
        }
    }

    /**
     * After the common user binding, the description shows the first non-empty verification text,
     * checked in the order Sina, QQ, then tuding. For example, an empty Sina value and a QQ value
     * "X" give the QQ format string filled with "X". If all three are empty, the line is hidden.
     */
    public void updateViewStarUser(V2SquareStar userStar) {
        if (Logger.isLoggingEnabled()) {
            LoggerInfo("updateViewStarUser");
        }

        if (userStar != null) {
            updateViewWithUser(userStar);

            String sCtrlDesText = "";

            // 添加认证用户信息
            if (!TextUtils.isEmpty(userStar.getSinaVerifyInfo())) {
                sCtrlDesText = String.format(getContext().getResources()
                        .getString(R.string.TKN_setting_tuding_sina_certification),
                        userStar.getSinaVerifyInfo());
            }
            else if (!TextUtils.isEmpty(userStar.getQqVerifyInfo())) {
                sCtrlDesText = String.format(getContext().getResources()
                        .getString(R.string.TKN_setting_tuding_qq_certification),
                        userStar.getQqVerifyInfo());
            }
            else if (!TextUtils.isEmpty(userStar.getTudingVerifyInfo())) {
                sCtrlDesText = String.format(getContext().getResources()
                        .getString(R.string.TKN_setting_tuding_tuding_certification),
                        userStar.getTudingVerifyInfo());
            }

            if (TextUtils.isEmpty(sCtrlDesText)) {
                mUserDesTextTwo.setVisibility(View.GONE);
            }
            else {
                mUserDesTextTwo.setVisibility(View.VISIBLE);
                mUserDesTextTwo.setText(sCtrlDesText);
            }
        }
    }

    /**
     * Shared binder for User objects. It shows unfollow when already followed and follow
     * otherwise, hides both invite buttons, and tags every clickable view with the user so onClick
     * can act on it.
     */
    private void updateViewWithUser(User user) {
        if (Logger.isLoggingEnabled()) {
            LoggerInfo("updateViewWithUser");
        }
        mHead.updateView(user); // 显示用户头像

        // 显示用户名
        mUserName.setText(user.getDisplayName());

        // 根据关注状态显示“关注”或“已关注”按钮
        if (user.isFollowed()) {
            mDelFollowBtn.setVisibility(View.VISIBLE);
            mAddFollowBtn.setVisibility(View.GONE);

            mInviteBtn.setVisibility(View.GONE);
            mInvitedBtn.setVisibility(View.GONE);
        }
        else {
            mDelFollowBtn.setVisibility(View.GONE);
            mAddFollowBtn.setVisibility(View.VISIBLE);

            mInviteBtn.setVisibility(View.GONE);
            mInvitedBtn.setVisibility(View.GONE);
        }

        // This check runs after the follow check, so for the current user it overrides that result
        // and hides all four buttons.
        if (user.isMe()) {
            mDelFollowBtn.setVisibility(View.GONE);
            mAddFollowBtn.setVisibility(View.GONE);
            mInviteBtn.setVisibility(View.GONE);
            mInvitedBtn.setVisibility(View.GONE);
        }

        mDelFollowBtn.setTag(user);
        mAddFollowBtn.setTag(user);
        mInviteBtn.setTag(user);
        mInvitedBtn.setTag(user);

        mHead.setTag(user);
        mClickTotalLayout.setTag(user);
    }

    /**
     * SNS rows hold either a third-party friend or a User. Any other object only logs a warning
     * and leaves the row as it was.
     */
    public void updateViewForSns(Object data) {
        if (data instanceof V2UserThirdParty) {
            updateViewThirdParty((V2UserThirdParty) data);
        }
        else if (data instanceof User) {
            updateViewWithUser((User) data);
        }
        else {
            // error ...
            if (Logger.isLoggingEnabled()) {
                Logger.warn(TAG, "Error ");
            }
        }
    }

    /**
     * Third-party friends cannot be followed, so only the invite button or the invited button is
     * shown, based on bHasInvited. The avatar is downloaded into the head image, with a default
     * drawable passed as the fallback.
     */
    private void updateViewThirdParty(V2UserThirdParty user) {
        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "updateViewThirdParty");
        }
        mHead.updateStarView(user.getStarType());
        ImageManager.getInstance().download(0,
                false,
                user.sAvatar,
                mHead.getUserHeadImageView(),
                null,
                R.drawable.address_friend_invite_default_head);

        mUserName.setText(user.sNick);

        if (user.bHasInvited) {
            mDelFollowBtn.setVisibility(View.GONE);
            mAddFollowBtn.setVisibility(View.GONE);

            mInviteBtn.setVisibility(View.GONE);
            mInvitedBtn.setVisibility(View.VISIBLE); // 已邀请
        }
        else {
            mDelFollowBtn.setVisibility(View.GONE);
            mAddFollowBtn.setVisibility(View.GONE);

            mInviteBtn.setVisibility(View.VISIBLE); // 可邀请
            mInvitedBtn.setVisibility(View.GONE);
        }

        mDelFollowBtn.setTag(user);
        mAddFollowBtn.setTag(user);
        mInviteBtn.setTag(user);
        mInvitedBtn.setTag(user);

        mHead.setTag(user);
        mClickTotalLayout.setTag(user);
    }

    /**
     * A contact who is already a member (isInTuding) is shown with member data and follow or
     * unfollow buttons. Anyone else gets the plain avatar, the nick and an invite button.
     */
    private void updateViewWithMIResultStream(MIResultStream user) {
        if (user.isInTuding) {
            // 更新头部基本信息
            mHead.updateView(user.user_id, user.thumbnail_url, user.sStarType);

            // 用户昵称
            mUserName.setText(user.real_name);

            // 操作按钮
            if (user.isfollow) {
                mDelFollowBtn.setVisibility(View.VISIBLE);
                mAddFollowBtn.setVisibility(View.GONE);

                mInviteBtn.setVisibility(View.GONE);
                mInvitedBtn.setVisibility(View.GONE);
            }
            else {
                mDelFollowBtn.setVisibility(View.GONE);
                mAddFollowBtn.setVisibility(View.VISIBLE);

                mInviteBtn.setVisibility(View.GONE);
                mInvitedBtn.setVisibility(View.GONE);
            }
        }
        else {
            // 更新头部基本信息
            ImageManager
                    .getInstance()
                    .download(
                            0,
                            false,
                            user.avatar,
                            mHead.getUserHeadImageView(),
                            null,
                            R.drawable.address_friend_invite_default_head);

            // 用户昵称
            mUserName.setText(user.nick);

            // 操作按钮：尚未邀请
            mDelFollowBtn.setVisibility(View.GONE);
            mAddFollowBtn.setVisibility(View.GONE);

            mInviteBtn.setVisibility(View.VISIBLE);
            mInvitedBtn.setVisibility(View.GONE);
        }

        // 自己不显示关注按钮
        if (LoginModel.getInstance().getUserID().equals(String.valueOf(user.user_id))) {
            mDelFollowBtn.setVisibility(View.INVISIBLE);
            mAddFollowBtn.setVisibility(View.INVISIBLE);
        }

        // 用户描述信息
        mUserDesTextTwo.setVisibility(View.VISIBLE);
        // For both branches the second line is shown and filled with display_name through a format
        // string.
        mUserDesTextTwo.setText(String.format(
                getContext().getResources().getString(R.string.format_show_displayname),
                user.display_name));

        mDelFollowBtn.setTag(user);
        mAddFollowBtn.setTag(user);
        mInviteBtn.setTag(user);
        mInvitedBtn.setTag(user);

        mHead.setTag(user);
        mClickTotalLayout.setTag(user);
    }

    /**
     * Address-book contacts always get the default contact head, an invite button only and no
     * description line.
     */
    private void updateViewWithAddressNoteItem(V2AddressNoteItem user) {
        // 头像无信息，就直接显示默认头像
        mHead.getUserHeadImageView().setImageBitmap(
                ImageManager.getInstance().getDrawableResourceBitmap(
                        R.drawable.seven_address_book_cotact_default_head));

        mUserName.setText(user.getName());

        mDelFollowBtn.setVisibility(View.GONE);
        mAddFollowBtn.setVisibility(View.GONE);

        mInviteBtn.setVisibility(View.VISIBLE);
        mInvitedBtn.setVisibility(View.GONE);

        mUserDesTextTwo.setVisibility(View.GONE);

        mDelFollowBtn.setTag(user);
        mAddFollowBtn.setTag(user);
        mInviteBtn.setTag(user);
        mInvitedBtn.setTag(user);

        mHead.setTag(user);
        mClickTotalLayout.setTag(user);
    }

    /**
     * Used when choosing someone to mention. All four buttons are hidden and only the head and the
     * row are tagged, because a row click returns the selected Friend.
     */
    private void updateViewForSearchFromAt(Friend user) {
        // 设置头像
        mHead.updateView(String.valueOf(user.userid), user.userurl, user.sStarType);

        // 显示用户名
        mUserName.setText(user.username);

        // A null or empty about-me is written as an empty string.
        if (TextUtils.isEmpty(user.sAboutMe)) {
            mUserDesTextTwo.setText("");
        }
        else {
            mUserDesTextTwo.setText(user.sAboutMe);
        }

        mDelFollowBtn.setVisibility(View.GONE);
        mAddFollowBtn.setVisibility(View.GONE);

        mInviteBtn.setVisibility(View.GONE);
        mInvitedBtn.setVisibility(View.GONE);

        mHead.setTag(user);
        mClickTotalLayout.setTag(user);
    }

    /**
     * Binds a Friend from a search: the avatar comes from userid, userurl and sStarType, and the
     * follow buttons come from isfollow.
     */
    private void updateViewWithFriend(Friend user) {
        // 设置头像
        mHead.updateView(String.valueOf(user.userid), user.userurl, user.sStarType);

        // 显示用户名
        mUserName.setText(user.username);

        if (TextUtils.isEmpty(user.sAboutMe)) {
            mUserDesTextTwo.setText("");
        }
        else {
            mUserDesTextTwo.setText(user.sAboutMe);
        }

        // 根据关注状态显示“关注”或“已关注”按钮
        if (user.isfollow) {
            mDelFollowBtn.setVisibility(View.VISIBLE);
            mAddFollowBtn.setVisibility(View.GONE);

            mInviteBtn.setVisibility(View.GONE);
            mInvitedBtn.setVisibility(View.GONE);
        }
        else {
            mDelFollowBtn.setVisibility(View.GONE);
            mAddFollowBtn.setVisibility(View.VISIBLE);

            mInviteBtn.setVisibility(View.GONE);
            mInvitedBtn.setVisibility(View.GONE);
        }

        // 自己不显示关注按钮
        if (LoginModel.getInstance().getUserID().equals(String.valueOf(user.userid))) {
            mDelFollowBtn.setVisibility(View.INVISIBLE);
            mAddFollowBtn.setVisibility(View.INVISIBLE);
        }

        mDelFollowBtn.setTag(user);
        mAddFollowBtn.setTag(user);
        mInviteBtn.setTag(user);
        mInvitedBtn.setTag(user);

        mHead.setTag(user);
        mClickTotalLayout.setTag(user);
    }

    public void updateViewForUserMayknow(UserSummary user) {
        updateViewWithUser(user);
    }

    /**
     * Unlike updateViewWithFuser, this also compares getId() with the logged-in id and hides both
     * follow buttons with GONE.
     */
    private void updateViewForNearby(UserSummary user) {
        updateViewWithUser(user);
        mUserDesTextTwo.setText(user.getAboutMe());

        // 自己不显示关注按钮
        if (LoginModel.getInstance().getUserID().equals(user.getId())) {
            mDelFollowBtn.setVisibility(View.GONE);
            mAddFollowBtn.setVisibility(View.GONE);
        }
    }

    // 访问我的用户处理
    public void updateViewForVisitors(UserSummary user) {
        updateViewWithUser(user);
        mUserDesTextTwo.setText(String.format(getContext().getString(R.string.format_user_visited_your_homepage),
                        TimeUtil.getUserInformationStringDate(user.getLastestLoginDate())));
    }

    // 最热用户处理
    private void updateViewForHotUser(UserSummary user) {
        updateViewWithUser(user);
        mUserDesTextTwo.setText(user.getAboutMe());
    }

    /**
     * Each branch works on the tag that a binder stored, so the result depends on which binder ran
     * last for this row.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
        case R.id.seven_people_list_item_add_follow_button:
            // The tag may be a User, Friend or MIResultStream, depending on the binder, and is
            // passed on unchanged.
            AddFriendCommonModel.getInstance().people_addfollow(view.getTag());
            break;
        case R.id.seven_people_list_item_delete_follow_button:
            if (Logger.isLoggingEnabled()) {
                LoggerInfo("\t mType is " + mType);
            }
            // In the user's own follows list, the entry is first removed from the fragment's local
            // data so the list updates at once. Any exception is printed and ignored, so the
            // unfollow request below is still sent.
            if (mType == PeopleListFatFragment.PeopleListType.PEOPLE_LIST_FOLLOWS
                    && getFragment() instanceof PeopleListFatFragment) {
                // 我关注的人，进行取消关注的直接的界面刷新
                if (Logger.isLoggingEnabled()) {
                    LoggerInfo("\t ok ,start to delete ...");
                }
                try {
                    ((PeopleListFatFragment) getFragment()).mTransaction
                            .deleteDataForMyFollows(view.getTag());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            AddFriendCommonModel.getInstance().people_delfollow(view.getTag());

            break;
        case R.id.seven_people_list_click_layout: {

            switch (mType) {
            // getCallingActivity() is null when the activity was not started for a result. In that
            // case a row click acts like an avatar click. Otherwise there is no break, and the
            // code falls through to return the selected user.
            case PEOPLE_LIST_SEARCH: {
                if (getActivity().getCallingActivity() == null) {
                    mHead.performClick();
                    break;
                }
            }
            case PEOPLE_LIST_SEARCH_FROM_AT: {
                // 返回选中的用户数据
                Friend data = (Friend) view.getTag();
                // The selection is returned only when the tag is a Friend with a positive userid
                // and a non-empty name. Otherwise nothing happens and the activity stays open.
                if (data != null && data.userid > 0 && !TextUtils.isEmpty(data.username)) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra(
                            "ATPEOPLE_SELECT",
                            data.username);
                    mIntent.putExtra(
                            "ATPEOPLE_SELECT_USERID",
                            String.valueOf(data.userid));
                    mIntent.putExtra(
                            "ATPEOPLE_SELECT_THUMBNAIL_URL",
                            data.userurl);
                    // The name, the id as a string and the thumbnail URL go back to the caller
                    // with RESULT_OK, and then this activity closes.
                    getActivity().setResult(Activity.RESULT_OK, mIntent);
                    getActivity().finish();
                }
            }
                break;
            default: {
                // 头像一样的功能
                mHead.performClick();
            }
                break;
            }

            break;
        }
        // The tag type decides what happens. Third-party friends and invite entries open a web
        // link, while members open their home page. The instanceof checks run in order, so more
        // specific types must come first.
        case R.id.seven_people_list_item_add_follow_user_head: {
            if (view.getTag() instanceof V2UserThirdParty) {
                V2UserThirdParty dataT = (V2UserThirdParty) view.getTag();
                // 从第三方来的
                if (!TextUtils.isEmpty(dataT.sAvatar)) {
                    SimpleWebView.jumpToThis(getActivity(), dataT.sThirdLink);
                }
            }
            else if (view.getTag() instanceof MIResultStream) {
                // 从邀请来的
                if (!(view.getTag() instanceof V2AddressNoteItem)) {
                    MIResultStream data = (MIResultStream) view.getTag();
                    if (!TextUtils.isEmpty(data.avatar)) {
                        // 邀请功能
                        SimpleWebView.jumpToThis(getActivity(), data.third_link);
                    }
                    else if (!TextUtils.isEmpty(data.user_id)) {
                        // 智能推荐
                        UserHomePageActivity.jumpToThis(
                                getActivity(),
                                getFragment(),
                                null,
                                data.user_id,
                                null);
                    }
                }
            }
            else if (view.getTag() instanceof User) {
                UserHomePageActivity.jumpToThis(
                        getActivity(),
                        getFragment(),
                        (User) view.getTag(),
                        null,
                        null);
            }
            else if (view.getTag() instanceof Friend) {
                Friend data = (Friend) view.getTag();
                // Only a positive userid leads to the home page.
                if (data.userid > 0) {
                    UserHomePageActivity.jumpToThis(getActivity(), getFragment(),
                            null, String.valueOf(data.userid), null);
                }
            }

            break;
        }
        case R.id.seven_people_list_item_add_invite_button: {
            switch (mType) {
            // In the contact list only address-book items start the invite screen. Other tags do
            // nothing.
            case PEOPLE_LIST_FROM_SNS_CONTACT: {
                if (view.getTag() instanceof V2AddressNoteItem) {
                    // 通讯录进入
                    V2AddressNoteItem item = (V2AddressNoteItem) view.getTag();
                    MeInviteEN.jumpToThis(getActivity(), getFragment(), item);
                }
            }
                break;
            default: {
                // 其他来源的，均为第三方好友
                if (getActivity() instanceof PeopleListFatActivity
                        && view.getTag() != null) {
                    PeopleListFatActivity activity = (PeopleListFatActivity) getActivity();
                    ThirdSNS type = activity.mFragment.mPageData.mThirdType;
                    AddFriendCommonModel.getInstance().people_invite_friends(view.getTag(), type);
                }
            }
                break;
            }
            break;
        }
        default:
            break;
        }
    }

}
