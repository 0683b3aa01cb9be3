/*
 * Shows one user's home page: a pull-down list whose header holds the avatar, background, counters
 * and follow or message buttons, and whose body switches among three modes (1 calendar, 2 small
 * pictures, 3 favorites). The fragment owns a single UserDetailModel and a key-params holder, and
 * builds four transactions over the model's providers. The main transaction loads the user detail;
 * the three list transactions sync on their own only after the main one has received network data.
 * While resumed, the fragment observes the model and three shared singletons, and update() routes
 * each JsonRpcState to the matching transaction's onDataReady, which renders through the one
 * shared view holder. A static refresh flag lets other code ask for a partial or full reload,
 * which runs the next time the fragment resumes inside MainActivity.
 */
package com.zalrano.view.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.database.GLocation;
import com.zalrano.lcs.LcsManager;
import com.zalrano.library.standard.User;
import com.zalrano.library.standard.UserSummary;
import com.zalrano.library.standard.V2Comment;
import com.zalrano.library.standard.V2CommmentList;
import com.zalrano.library.standard.V2MeViewDS;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.login.LoginModel;
import com.zalrano.model.search.people.AddFriendCommonModel;
import com.zalrano.model.user.UserDetailModel;
import com.zalrano.model.user.UserDetailModel.UserDetailDataProvider;
import com.zalrano.model.user.UserDetailModel.UserDetailDataProviderCalendar;
import com.zalrano.model.user.UserDetailModel.UserDetailDataProviderFavorite;
import com.zalrano.model.user.UserDetailModel.UserDetailDataProviderSmallPicture;
import com.zalrano.oldmodel.AddPlaceModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.V2StreamInteractionModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.AnimationCommonUseUtil;
import com.zalrano.util.ApplicationData;
import com.zalrano.util.ImageManager;
import com.zalrano.util.Logger;
import com.zalrano.util.MyDialogInterface;
import com.zalrano.util.SimplePullDownView;
import com.zalrano.util.camera.ImageMerger;
import com.zalrano.util.dialogs.ZalranoDialog;
import com.zalrano.util.download.MediaDownloadManager;
import com.zalrano.util.download.VoiceDownLoadType;
import com.zalrano.util.download.VoiceDownloadData;
import com.zalrano.view.ZalranoFragment;
import com.zalrano.view.TransactionBaseClass;
import com.zalrano.view.TransactionLocationManager;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.customview.CustomViewHomePageTextViewContainer;
import com.zalrano.view.customview.CustomViewListView;
import com.zalrano.view.customview.CustomViewUserHead;
import com.zalrano.view.customview.CustomViewVisitors;
import com.zalrano.view.main.MainActivity;
import com.zalrano.view.message.ChatMessageActivity;
import com.zalrano.view.more.MeMyInformation;
import com.zalrano.view.more.MeOtherInformation;
import com.zalrano.view.more.SettingCenterActivity;
import com.zalrano.view.pictures.PictureWallFatActivity;
import com.zalrano.view.search.people.PeopleListFatActivity;
import com.zalrano.voice.callbacks.IVoiceDataCallbacks;

import java.util.Observable;
import java.util.Observer;

public class UserHomePageFragment extends ZalranoFragment implements Observer {

    /**
     * Static, so every instance of this fragment shares it. 0 means nothing is pending, 1 means
     * reload only the user detail, and 2 means reload all four transactions. notifyMeViewRefresh
     * sets it, refreshView acts on it only when the host is MainActivity, and onResume resets it
     * to 0 once a reload has started.
     */
    private static int iNeedRefreshType = 0;
    /**
     * 上传头像
     */
    public final static int DIALOG_CHANGE_HEAD = 0x1D9D5;

    /**
     * 上传背景
     */
    public final static int DIALOG_CHANGE_BACKGROUND = 0x1D9D6;

    /**
     * 右上角三点Dialog
     */
    public final static int DIALOG_CONFIG_USER = 0X1D9D7;

    /**
     * 选择gypsii系统背景
     */
    public final static int INTENT_RESULT_SELECT_ZALRANO_BG = 6241;

    /**
     * The single model behind the page. Each transaction is built on one of its four providers,
     * and the view holder reads the detail provider. The fragment observes it only between
     * onResume and onPause, so states it notifies while the fragment is paused reach no
     * transaction.
     */
    private UserDetailModel mModel;
    /**
     * Holds the viewed user's identity plus the selected list mode. It is restored from
     * savedInstanceState in onCreate, written back by onSaveInstanceState, and shared by all four
     * transactions and both view holders.
     */
    private UserHomePageKeyParmasDataHolder mPageData;
    /**
     * Loads the user detail and gates the list transactions through hasDataReached. The config
     * dialog, the settings button and hasUserConnectionListInfo also read its provider directly.
     */
    public UserHomePageTransaction mUserHomepageTransaction;
    /**
     * The three list transactions. Each syncs only after the main one has had network data, unless
     * a caller forces it with a single true.
     */
    public TransactionSmallPictureList mUserHomePageTransactionSmallPicture;
    public TransactionCalendarList mUserHomePageTransactionCalendar;
    public TransactionFavoriteList mUserHomePageFavoriteList;
    /**
     * Set in onCreateView and nulled in onDestroyView, so any code that runs outside that window
     * finds it null.
     */
    public UserHomePageViewHolder mViewHolder;
    /**
     * Built only for the logged-in user's own page and left null otherwise, which is why every use
     * is guarded.
     */
    private TransactionLocationManager mLocationTransaction;

    /**
     * Restores the base top bar home action, then hides the left button pair. The holder is
     * checked because it exists only while the view does.
     */
    @Override
    public void resetTopbarHomeAction() {
        super.resetTopbarHomeAction();
        if (null != mViewHolder)
            mViewHolder.updateToLeftBtn();
    }

    /**
     * Builds the three dialogs this fragment knows by id; any other id goes to the base class. For
     * the config dialog it returns null instead of a dialog until the user detail has loaded and
     * is valid.
     */
    @Override
    protected Dialog onCreateDialog(final Activity context, int id) {
        ZalranoDialog dialog;
        switch (id) {

            // Head picker with two choices. setHeadAndBGByPicture shifts this dialog's click index
            // by one, so the two choices land on camera and album. The background dialog's three
            // choices map to picker, camera and album unchanged.
            case DIALOG_CHANGE_HEAD:
                dialog = new ZalranoDialog(context);
                dialog.getDialogStyleSelectView().updateView(R.string.TKN_text_me_head_title, new int[] { R.string.TKN_text_share_system_bg,
                        R.string.TKN_text_share_photo_bg }, new MyDialogInterface() {
                    @Override
                    public void onClick(int flag, int clickId) {
                        // The dialog is removed before anything else happens, and only flag 0
                        // reacts to the chosen item.
                        removeDialog(DIALOG_CHANGE_HEAD);
                        if (flag == 0) {
                            setHeadAndBGByPicture(DIALOG_CHANGE_HEAD, clickId);
                        }
                    }
                });
                break;

            case DIALOG_CHANGE_BACKGROUND:
                dialog = new ZalranoDialog(context);
                dialog.getDialogStyleSelectView().updateView(R.string.TKN_text_me_bg_title, new int[] { R.string.value_camera_select_background, R.string.TKN_text_share_system_bg, R.string.TKN_text_share_photo_bg },
                        new MyDialogInterface() {
                            @Override
                            public void onClick(int flag, int clickId) {
                                removeDialog(DIALOG_CHANGE_BACKGROUND);
                                if (flag == 0) {
                                    setHeadAndBGByPicture(DIALOG_CHANGE_BACKGROUND, clickId);
                                }
                            }
                        });
                break;

            case DIALOG_CONFIG_USER:
                // The options depend on the loaded detail. A missing provider, data or user, or
                // user data flagged invalid, yields no dialog.
                if (null == mUserHomepageTransaction.mDataProvider || null == mUserHomepageTransaction.mDataProvider.getData()) {
                    return null;
                }

                // The listeners below capture this user object. The block label and the confirm
                // text reflect its state at the moment the dialog was built.
                final UserSummary user = mUserHomepageTransaction.mDataProvider.getData().mUser;
                if (null == user || user.isDataInValid()) {
                    return null;
                }

                dialog = ZalranoDialog.newInstance(context);
                int[] items = null;
                // The first item always opens the detail page. The second reads unblock when the
                // user is already blocked and block otherwise, so clickId 1 always means toggle.
                if (user.isBlock()) {
                    items = new int[]{R.string.value_user_homepage_dialog_item_see_detail, R.string.value_user_homepage_dialog_item_unblock_user};
                } else {
                    items = new int[]{R.string.value_user_homepage_dialog_item_see_detail, R.string.value_user_homepage_dialog_item_block_user};
                }

                dialog.getDialogStyleSelectView().updateView(items, new MyDialogInterface() {
                    @Override
                    public void onClick(int flag, int clickId) {
                        switch (flag) {
                            case 0:
                                switch (clickId) {
                                    case 0:
                                        // On the user's own page this opens the personal-info
                                        // screen when the connection list is loaded, otherwise the
                                        // other-info screen with id 0 and no list. For another
                                        // user, a numeric id is passed along with the connection
                                        // list, and a non-numeric id leaves userId at 0 and takes
                                        // the id-0 form. For example, id "42" opens
                                        // MeOtherInformation with 42, while "abc" opens it with 0.
                                        if (user.isMe()) {
                                            if (hasUserConnectionListInfo()) {
                                                MeMyInformation.jumpToThis(context, UserHomePageFragment.this, mUserHomepageTransaction.mDataProvider.getData().mUser.getConnectionInfoList());
                                            } else {
                                                MeOtherInformation.jumpToThis(context, UserHomePageFragment.this, 0, null);
                                            }
                                        } else {
                                            long userId = 0;
                                            try {
                                                // A NumberFormatException is printed and swallowed,
                                                // leaving userId at 0 for the branch below.
                                                userId = Long.parseLong(user.getId());
                                            } catch (NumberFormatException ignore) {
                                                ignore.printStackTrace();
                                            }

                                            if (0 == userId) {
                                                if (UserHomePageFragment.this.hasUserConnectionListInfo()) {
                                                    MeOtherInformation.jumpToThis(context, UserHomePageFragment.this, 0, mUserHomepageTransaction.mDataProvider.getData().mUser.getConnectionInfoList());
                                                } else {
                                                    MeOtherInformation.jumpToThis(context, UserHomePageFragment.this, 0, null);
                                                }
                                            } else {
                                                MeOtherInformation.jumpToThis(context, UserHomePageFragment.this, userId, mUserHomepageTransaction.mDataProvider.getData().mUser.getConnectionInfoList());
                                            }
                                        }
                                        break;

                                    case 1:
                                        // Both confirm dialogs put the display name into the text
                                        // and hand the user to mModel.people_block on confirm. The
                                        // outcome comes back through update() as
                                        // blockPeople_success or unblockPeople_success, which
                                        // toasts and re-renders.
                                        if (user.isBlock()) {
                                            ZalranoDialog.newInstance(context)
                                                    .getDialogStyleConfig()
                                                    .updateViewWithConfirmCancel(null, String.format(UserHomePageFragment.this.getResources().getString(R.string.TKN_me_bottom_button_unblock_conf), user.getDisplayName()), new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            mModel.people_block(user);
                                                        }
                                                    }, null).show();
                                        } else {
                                            ZalranoDialog.newInstance(context)
                                                    .getDialogStyleConfig()
                                                    .updateViewWithConfirmCancel(null, String.format(UserHomePageFragment.this.getResources().getString(R.string.TKN_me_bottom_button_block_conf), user.getDisplayName()), new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            mModel.people_block(user);
                                                        }
                                                    }, null).show();
                                        }
                                        break;
                                }
                                break;
                        }
                    }
                });
                break;
            // Unknown ids go to the base fragment, and its result is returned directly.
            default:
                dialog = null;
                return super.onCreateDialog(context, id);
        }
        return dialog;
    }

    /**
     * Order matters here. The model must exist before the transactions, and the page holder must
     * be built from savedInstanceState before them. The holder is handed to every transaction, and
     * the main one seeds its provider cache from the holder's saved data in initDataContent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mModel = new UserDetailModel();
        mPageData = new UserHomePageKeyParmasDataHolder(savedInstanceState, getActivity(), this);

        mUserHomepageTransaction = new UserHomePageTransaction(getActivity(), this, mPageData, mModel, mModel.getUserDetailProvider(), null);
        mUserHomePageTransactionSmallPicture = new TransactionSmallPictureList(getActivity(), this, mPageData, mModel, mModel.getmDataProviderSmallPicture(), null);
        mUserHomePageTransactionCalendar = new TransactionCalendarList(getActivity(), this, mPageData, mModel, mModel.getmDataProviderCalendarList(), null);

        mUserHomePageFavoriteList = new TransactionFavoriteList(getActivity(), this, mPageData, mModel, mModel.getmDataProviderFavoriteList(), null);

        // Location tracking exists only on the user's own page. Its success and failure callbacks
        // do nothing here, and its first sync starts right away instead of waiting for onResume.
        if (mPageData.isMe()) {
            mLocationTransaction = new TransactionLocationManager(this, true) {
                @Override
                public void onLocateSuccess() {

                }

                @Override
                public void onLocateFailed() {

                }
            };
        }

        if (null != mLocationTransaction) {
            mLocationTransaction.synchroniseData();
        }
    }

    /**
     * Registers the four observers and wakes the voice helper through resume(). It then either
     * runs a pending MainActivity reload and clears the static flag, or lets each transaction sync
     * according to its data status. The list transactions get false, so here they sync only once
     * the main transaction has had network data; otherwise updateData starts them later.
     */
    @Override
    public void onResume() {
        super.onResume();

        mModel.addObserver(this);
        AddFriendCommonModel.getInstance().addObserver(this);

        V2StreamInteractionModel.getInstance().addObserver(this);
        // MediaDownloadManager is removed in onStop, not in onPause like the other three, so voice
        // download results keep arriving between pause and stop.
        MediaDownloadManager.instance().addObserver(this);

        mUserHomepageTransaction.resume();

        if (refreshView()) {
            clearNeedRefreshParams();
        } else {
            mUserHomepageTransaction.synchroniseData();
            mUserHomePageTransactionCalendar.synchroniseData(false);
            mUserHomePageTransactionSmallPicture.synchroniseData(false);
            mUserHomePageFavoriteList.synchroniseData(false);

            if (null != mLocationTransaction) {
                mLocationTransaction.resume();
            }
        }
    }

    /**
     * Inflates without a parent, builds the one view holder shared by all four transactions, and
     * hands it to each. setMyViewHolder must come before initViewContent because each
     * transaction's setViewHolder override just returns that stored field.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mUserFragmentView = inflater.inflate(R.layout.seven_user_homepage_layout, null);
        mViewHolder = new UserHomePageViewHolder(mUserFragmentView, this, mModel.getUserDetailProvider(), mPageData, null);
        mUserHomepageTransaction.setMyViewHolder(mViewHolder);
        mUserHomepageTransaction.initViewContent(mUserFragmentView);
        mUserHomePageTransactionCalendar.setMyViewHolder(mViewHolder);
        mUserHomePageTransactionCalendar.initViewContent(mUserFragmentView);
        mUserHomePageTransactionSmallPicture.setMyViewHolder(mViewHolder);
        mUserHomePageTransactionSmallPicture.initViewContent(mUserFragmentView);
        mUserHomePageFavoriteList.setMyViewHolder(mViewHolder);
        mUserHomePageFavoriteList.initViewContent(mUserFragmentView);
        return mUserFragmentView;
    }

    /**
     * Each transaction's clearView also nulls its own holder reference. The fragment's reference
     * is dropped last.
     */
    @Override
    public void onDestroyView() {
        mUserHomePageFavoriteList.clearView();
        mUserHomepageTransaction.clearView();
        mUserHomePageTransactionCalendar.clearView();
        mUserHomePageTransactionSmallPicture.clearView();
        mViewHolder = null;

        super.onDestroyView();
    }

    /**
     * clear() on the main transaction also calls its pause(), which releases voice media. The
     * location transaction is cleared only when it exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        mUserHomepageTransaction.clear();
        if (null != mLocationTransaction) {
            mLocationTransaction.clear();
        }
    }

    /**
     * Pausing the main transaction puts the voice helper to sleep and releases its media before
     * the model observers are removed.
     */
    @Override
    public void onPause() {
        super.onPause();

        mUserHomepageTransaction.pause();
        mModel.deleteObserver(this);
        AddFriendCommonModel.getInstance().deleteObserver(this);
        V2StreamInteractionModel.getInstance().deleteObserver(this);

        if (null != mLocationTransaction) {
            mLocationTransaction.pause();
        }
    }

    /**
     * The page holder writes user, id, name, mode and auto-follow under the same keys parseBundle
     * reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPageData.packingBundle(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        MediaDownloadManager.instance().deleteObserver(this);
    }

    /**
     * Dispatches on the observable's type. For the detail model, onDataReady(true, true, true)
     * updates data and marks it old. Its trailing true matches the network flag that updateData
     * reads from params[0], which starts the three list syncs. Failures and errors pass false
     * first, and errors also set the static full-refresh flag and show error tips.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void update(Observable observable, Object data) {

        if (observable instanceof UserDetailModel) {
            if (data instanceof Enum) {
                Enum<JsonRpcModel.JsonRpcState> state = (Enum<JsonRpcModel.JsonRpcState>) data;
                AndroidUtil.cleanErrorTips(state);
                // Each state matches at most one branch across these three if chains, since every
                // branch tests a different value; the chains are split only by transaction.
                if (state == JsonRpcModel.JsonRpcState.SEVEN_USRE_DETAIL_SUCCESS) {
                    mUserHomepageTransaction.onDataReady(true, true, true);
                } else if (state == JsonRpcModel.JsonRpcState.SEVEN_USRE_DETAIL_FAILED) {
                    showToast(mModel.getMsg());
                    mUserHomepageTransaction.onDataReady(false, true, true);
                } else if (state == JsonRpcModel.JsonRpcState.SEVEN_USRE_DETAIL_ERROR) {
                    mUserHomepageTransaction.onDataReady(false, true, true);
                    notifyMeViewRefresh(true);
                    AndroidUtil.showErrorTips();
                }

                if (state == JsonRpcModel.JsonRpcState.SEVEN_USRE_DETAIL_SMALLPICTURE_SUCCESS) {
                    mUserHomePageTransactionSmallPicture.onDataReady(true, true);
                } else if (state == JsonRpcModel.JsonRpcState.SEVEN_USRE_DETAIL_SMALLPICTURE_FAILED) {
                    showToast(mModel.getMsg());
                    mUserHomePageTransactionSmallPicture.onDataReady(false, true);
                } else if (state == JsonRpcModel.JsonRpcState.SEVEN_USRE_DETAIL_SMALLPICTURE_ERROR) {
                    mUserHomePageTransactionSmallPicture.onDataReady(false, true);
                    notifyMeViewRefresh(true);
                    AndroidUtil.showErrorTips();
                }

                if (state == JsonRpcModel.JsonRpcState.SEVEN_USRE_DETAIL_CALENDARLIST_SUCCESS) {
                    mUserHomePageTransactionCalendar.onDataReady(true, true);
                } else if (state == JsonRpcModel.JsonRpcState.SEVEN_USRE_DETAIL_CALENDARLIST_FAILED) {
                    showToast(mModel.getMsg());
                    mUserHomePageTransactionCalendar.onDataReady(false, true);
                } else if (state == JsonRpcModel.JsonRpcState.SEVEN_USRE_DETAIL_CALENDARLIST_ERROR) {
                    mUserHomePageTransactionCalendar.onDataReady(false, true);
                    notifyMeViewRefresh(true);
                    AndroidUtil.showErrorTips();
                } else if (state == JsonRpcModel.JsonRpcState.SEVEN_USRE_DETAIL_FAVORITEPICTURE_SUCCESS) {
                    mUserHomePageFavoriteList.onDataReady(true, true);
                } else if (state == JsonRpcModel.JsonRpcState.SEVEN_USRE_DETAIL_FAVORITEPICTURE_FAILED) {
                    showToast(mModel.getMsg());
                    mUserHomePageFavoriteList.onDataReady(false, true);
                } else if (state == JsonRpcModel.JsonRpcState.SEVEN_USRE_DETAIL_FAVORITEPICTURE_ERROR) {
                    mUserHomePageFavoriteList.onDataReady(false, true);
                    notifyMeViewRefresh(true);
                    AndroidUtil.showErrorTips();
                } else if (state == JsonRpcModel.JsonRpcState.blockPeople_success) {
                    showToast(String.format(getResources().getString(R.string.TKN_text_block_success), mPageData.sLastPageUserName));
                    mUserHomepageTransaction.onDataReady(false, false, true);
                } else if (state == JsonRpcModel.JsonRpcState.unblockPeople_success) {
                    showToast(String.format(getResources().getString(R.string.TKN_text_unblock_success), mPageData.sLastPageUserName));
                    mUserHomepageTransaction.onDataReady(false, false, true);
                } else if (state == JsonRpcModel.JsonRpcState.FAILED) {
                    showToast(mModel.getMsg());
                    AndroidUtil.showErrorTips();
                } else if (state == JsonRpcModel.JsonRpcState.REQUEST_CANCEL) {
                    mUserHomepageTransaction.removeProgressBar(true);
                }
            }
        } else if (observable instanceof AddFriendCommonModel) {
            // Follow changes from the shared friend model re-render the main transaction with
            // (false, false) on success, failure and error alike. A failure also toasts the
            // model's message, and an error shows tips.
            if (data instanceof Enum) {
                Enum<?> state = (Enum<?>) data;
                AndroidUtil.cleanErrorTips((Enum<JsonRpcModel.JsonRpcState>) state);
                if (state == JsonRpcModel.JsonRpcState.addFollow_success || state == JsonRpcModel.JsonRpcState.delFollow_success) {
                    mUserHomepageTransaction.onDataReady(false, false);
                } else if (state == JsonRpcModel.JsonRpcState.FAILED) {
                    showToast(AddFriendCommonModel.getInstance().getMsg());
                    mUserHomepageTransaction.onDataReady(false, false);
                } else if (state == JsonRpcModel.JsonRpcState.ERROR) {
                    AndroidUtil.showErrorTips();
                    mUserHomepageTransaction.onDataReady(false, false);
                }
            }
        } else if (observable instanceof V2StreamInteractionModel) {
            // Every praise event from the shared stream model re-renders the main list; only a
            // failure also toasts.
            if (data instanceof Enum) {
                Enum<JsonRpcModel.JsonRpcState> state = (Enum<JsonRpcModel.JsonRpcState>) data;
                cleanErrorTips(state);
                if (state == JsonRpcModel.JsonRpcState.STREAM_SEND_PRAISE_START || state == JsonRpcModel.JsonRpcState.STREAM_SEND_PRAISE_SUCCESS) {
                    mUserHomepageTransaction.onDataReady(false, false);
                } else if (state == JsonRpcModel.JsonRpcState.STREAM_SEND_PRAISE_FAILED) {
                    mUserHomepageTransaction.onDataReady(false, false);
                    showToast(V2StreamInteractionModel.getInstance().getMsg());
                } else if (state == JsonRpcModel.JsonRpcState.STREAM_SEND_PRAISE_ERROR) {
                    mUserHomepageTransaction.onDataReady(false, false);
                }
            }
        } else if (observable instanceof MediaDownloadManager) {
            // Handles only voice downloads tagged ME_VIEW whose callback is still held. Status 1
            // asks the adapter's voice helper to play. Status 2 shows error tips and then falls
            // through to finish, and any other status just finishes. A null holder or adapter
            // lands in the caught NullPointerException, and the event is dropped.
            if (data instanceof VoiceDownloadData) {
                VoiceDownloadData nVoiceDownloadData = (VoiceDownloadData) data;
                if (nVoiceDownloadData.mType == VoiceDownLoadType.ME_VIEW && nVoiceDownloadData.voiceData != null) {
                    IVoiceDataCallbacks callback = nVoiceDownloadData.voiceData.get();
                    if (callback != null) {
                        try {
                            switch (nVoiceDownloadData.status) {
                                case 1:
                                    mViewHolder.mAdapter.mVoiceDownloadHelper.postPlayRequest(false, callback, null);
                                    break;
                                case 2:
                                    showErrorTips();
                                    // fall through
                                default:
                                    mViewHolder.mAdapter.mVoiceDownloadHelper.onDownloadFinish(false, callback);
                                    break;
                            }
                        } catch (NullPointerException NullPointErr) {
                            NullPointErr.printStackTrace();
                        }
                    }
                }

            }
        } else if (observable instanceof LcsManager) {
            // A location update reaches the location transaction only when data is a GLocation and
            // the transaction exists.
            if (null != data && data instanceof GLocation && null != mLocationTransaction) {
                mLocationTransaction.onLocationUpdated();
            }
        }

    }

    /**
     * Handles results from the comment screens. Codes 1001 and 1002 return a place id and a whole
     * V2CommmentList under content; 1003 returns one V2Comment under myComment. Either is merged
     * through updateStreamCommentList only when there is RESULT_OK, extras, a non-empty place id
     * and a payload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        if ((requestCode == 1001 || requestCode == 1002)) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                Bundle bundle = data.getExtras();
                if (null != bundle) {
                    String sPlaceId = bundle.getString("placeId");
                    V2CommmentList commentsList = bundle.getParcelable("content");
                    if (!TextUtils.isEmpty(sPlaceId) && null != commentsList) {
                        mUserHomepageTransaction.updateStreamCommentList(sPlaceId, commentsList);
                    }
                }
            }
        } else if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                Bundle bundle = data.getExtras();
                if (null != bundle) {
                    V2Comment comment = bundle.getParcelable("myComment");
                    String sPlaceId = bundle.getString("placeId");
                    if (null != comment && !TextUtils.isEmpty(sPlaceId)) {
                        mUserHomepageTransaction.updateStreamCommentList(sPlaceId, comment);
                    }
                }
            }
        }
    }

    /**
     * Receives camera, album and picker results routed from the view holder side, and returns true
     * only when it consumes the result. A detached fragment refuses everything, and code 10001
     * with RESULT_OK reloads the header.
     */
    public boolean onActivityResultFromViewHolder(int requestCode, int resultCode, Intent data) {
        if (isDetached())
            return false;

        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            mUserHomepageTransaction.refreshHead();
            return true;
        }

        boolean bHasDone = false;

        int type;
        // Type 1 is the head and type 2 the background. Both come from the AddPlaceModel flags,
        // which the header's onClick sets before showing the head or background dialog. With
        // neither flag set, every remaining request code is reported as not handled without being
        // examined, INTENT_RESULT_SELECT_ZALRANO_BG included.
        if (AddPlaceModel.isAddPictureMeHead()) {
            type = 1;
        } else if (AddPlaceModel.isAddPictureMeBG()) {
            type = 2;
        } else {
            return bHasDone;
        }

        // The shared camera and album helper gets the first chance, with the chosen type. Only if
        // it declines does the switch below run. Those branches leave bHasDone false, so the
        // caller sees true only from that helper or from code 10001.
        if (AndroidUtil.onCameraAndAlbumActivity(getActivity(), type, requestCode, resultCode, data)) {
            bHasDone = true;
        } else {
            switch (requestCode) {
                case 602:
                case 603:
                    // Codes 602 and 603 deliver an image Uri. The AddPlaceModel flags decide
                    // whether it becomes the background or the head, tested here in the reverse
                    // order of the type selection above.
                    if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                        if (AddPlaceModel.isAddPictureMeBG()) {
                            mViewHolder.mListHeaderViewHolder.setImageBackground(data.getData());
                        } else if (AddPlaceModel.isAddPictureMeHead()) {
                            mViewHolder.mListHeaderViewHolder.setImageHead(data.getData());
                        }
                    }
                    break;
                case 104:
                    // Command 9 is simply reset to 0. Command 10 is reset, and the camera
                    // relaunched with code 500, only when an SD card is present; without one the
                    // command stays 10.
                    if (9 == AddPlaceModel._command) {
                        AddPlaceModel._command = 0;
                    } else if (10 == AddPlaceModel._command) {
                        if (AndroidUtil.isSdPresent()) {
                            AddPlaceModel._command = 0;
                            AndroidUtil.startImageCaptureIntent(getActivity(), 500);
                        }
                    }

                    break;

                case INTENT_RESULT_SELECT_ZALRANO_BG:
                    // The picker returns an updated user under newUser. Only its background is
                    // copied into the loaded user, and the page then re-renders without a request.
                    if (resultCode == Activity.RESULT_OK && null != data && null != data.getExtras()) {
                        UserSummary newUser = data.getExtras().getParcelable("newUser");
                        if (null != newUser) {
                            mUserHomepageTransaction.mDataProvider.getData().mUser.setBackground(newUser);
                            mUserHomepageTransaction.onDataReady(false, false);
                        }
                    }
                    break;
            }
        }

        return bHasDone;

    }

    /**
     * Runs only outside MainActivity. It resets the bar, makes home a back button that finishes
     * the host activity, adds the more button only when viewing someone else, and titles the bar
     * with the last-page user.
     */
    @Override
    public void resetTopBarToCurrent(Activity context) {
        if (!(getActivity() instanceof MainActivity)) {
            super.setTopBar(context);
            realeaseActionBar();
            setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
                @Override
                public void performAction(View view) {
                    UserHomePageFragment.this.getActivity().finish();
                }
            });

            if (!mPageData.isMe()) {
                addRefreshAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_more) {
                    @Override
                    public void performAction(View view) {
                        UserHomePageFragment.this.showDialog(DIALOG_CONFIG_USER);
                    }
                });
            }

            updateTopBarInfo(mPageData.mLastPageUser);
        }
    }

    /**
     * Does nothing inside MainActivity or for a null user. updateView calls it with each fresh
     * detail, so the title follows the display name in the loaded data.
     */
    private void updateTopBarInfo(UserSummary data) {
        if (getActivity() instanceof MainActivity) {
            return;
        }

        if (null != data) {
            setTitle(data.getDisplayName());
        }
    }

    /**
     * True only when every link from the transaction to the connection list is non-null. Callers
     * use it to decide whether to pass the list on.
     */
    public boolean hasUserConnectionListInfo() {
        return mUserHomepageTransaction != null && mUserHomepageTransaction.mDataProvider != null
                && mUserHomepageTransaction.mDataProvider.getData() != null && mUserHomepageTransaction.mDataProvider.getData().mUser != null
                && mUserHomepageTransaction.mDataProvider.getData().mUser.getConnectionInfoList() != null;
    }

    /**
     * true sets type 2 (reload all) and false sets type 1 (reload the detail only). The error
     * branches of update() pass true.
     */
    public static void notifyMeViewRefresh(boolean needRefreshAll) {
        if (needRefreshAll) {
            iNeedRefreshType = 2;
        } else {
            iNeedRefreshType = 1;
        }
    }

    /**
     * Resets the flag to 0. onResume calls it once refreshView has started a reload.
     */
    public static void clearNeedRefreshParams() {
        iNeedRefreshType = 0;
    }

    /**
     * Forces a full reload. Every tracer goes to EMPTY, so the main sync requests the detail. The
     * list syncs get false and run only if the main transaction has already had network data; on a
     * first load they stay idle until updateData forces them.
     */
    public void refreshAllView() {
        if (null != mUserHomepageTransaction && null != mUserHomePageTransactionSmallPicture && null != mUserHomePageTransactionCalendar) {
            mUserHomepageTransaction.getTracerRobot().setDataStatusEmpty();
            mUserHomePageTransactionSmallPicture.getTracerRobot().setDataStatusEmpty();
            mUserHomePageTransactionCalendar.getTracerRobot().setDataStatusEmpty();
            mUserHomePageFavoriteList.getTracerRobot().setDataStatusEmpty();

            mUserHomepageTransaction.synchroniseData();
            mUserHomePageTransactionCalendar.synchroniseData(false);
            mUserHomePageTransactionSmallPicture.synchroniseData(false);
            mUserHomePageFavoriteList.synchroniseData(false);
        }
    }

    /**
     * Returns true when it has started a pending reload, which tells onResume to skip normal
     * syncing and clear the flag. Type 1 re-requests only the detail and type 2 calls
     * refreshAllView. Type 0, or a host other than MainActivity, returns false.
     */
    private boolean refreshView() {
        if (getActivity() instanceof MainActivity) {
            switch (iNeedRefreshType) {
                case 1:
                    if (null != mUserHomepageTransaction) {
                        mUserHomepageTransaction.requestData(true, mPageData.sLastPageUserId, mPageData.sLastPageUserName, mPageData.bIsAutoFollow);
                    }
                    return true;
                case 2:
                    refreshAllView();
                    return true;
            }
        }

        return false;
    }

    /**
     * Maps a dialog click to an action. For the head dialog the index is shifted by one: clickId 0
     * gives case 1 (camera with code 500, only with an SD card) and clickId 1 gives case 2 (album
     * with code 501). For the background dialog, clickId 0 opens the background picker for
     * INTENT_RESULT_SELECT_ZALRANO_BG, 1 the camera and 2 the album.
     */
    private void setHeadAndBGByPicture(int dialog_id, int select) {
        switch (DIALOG_CHANGE_HEAD == dialog_id ? (select + 1) : select) {
            case 0:
                UserZalranoBGSelectActivity.jumpToThisForResult(getActivity(), null, INTENT_RESULT_SELECT_ZALRANO_BG);
                break;
            case 1:
                if (AndroidUtil.isSdPresent())
                    AndroidUtil.startImageCaptureIntent(getActivity(), 500);
                break;
            case 2:
                AndroidUtil.gotoAlbumView(getActivity(), 501);
                break;
        }
    }

    @Override
    protected String getSimpleName() {
        return UserHomePageFragment.class.getSimpleName();
    }

    /**
     * Holds which user the page shows and how: id, display name, whether it is the logged-in user,
     * the auto-follow flag, the list mode, and the last known user with a V2MeViewDS wrapping it.
     * parseBundle fills it from arguments or saved state, and packingBundle writes the same keys
     * back.
     */
    private class UserHomePageKeyParmasDataHolder extends DataHolderKeyParamsBaseClass {

        private String sLastPageUserId;
        private String sLastPageUserName;
        private boolean bIsMe;
        private boolean bIsAutoFollow;
        /**
         * 定位到哪个界面  @see UserHomePageViewHolder.UserHomePageListHeaderViewHolder
         */
        private int mViewModel;

        private UserSummary mLastPageUser;

        /**
         * Called from the main transaction's updateData on every data update, so the page identity
         * follows the loaded copy of the user. data.mUser must be non-null here.
         */
        public void updateSavedData(V2MeViewDS data) {
            this.mSavedData = data;

            mLastPageUser = data.mUser;
            sLastPageUserId = data.mUser.getId();
            sLastPageUserName = data.mUser.getDisplayName();
        }

        /**
         * Wraps the last known user. When it is set, the main transaction's initDataContent seeds
         * the provider cache from it, and the head click uses its user for the big-picture view.
         */
        private V2MeViewDS mSavedData;

        public UserHomePageKeyParmasDataHolder(Bundle savedInstance, Activity context, Fragment fragment) {
            super(savedInstance, context, fragment);
        }

        /**
         * Returns the mode as last parsed or saved: 1 calendar, 2 small pictures, 3 favorites. It
         * is 1 when the bundle had none.
         */
        public int getViewModel() {
            if (Logger.isLoggingEnabled()) {
                LoggerInfo("getViewModel");
            }
            if (Logger.isLoggingEnabled()) {
                LoggerInfo("\t mViewModel is " + mViewModel);
            }

            return mViewModel;
        }

        public void saveViewModel(int iState) {
            mViewModel = iState;
        }

        /**
         * Inside MainActivity the id always comes from the login model and the name is not read
         * from the bundle; elsewhere both come from the intent. Without saved data, a userContent
         * parcel wins; otherwise a User is built from id and name. The result becomes
         * mLastPageUser inside a new V2MeViewDS, and remarkUserBaseInfo then overwrites id and
         * name from that user.
         */
        @Override
        public void parseBundle(Bundle bundle) {
            if (Logger.isLoggingEnabled()) {
                LoggerInfo("parseBundle");
            }

            if (getActivity() instanceof MainActivity) {
                sLastPageUserId = LoginModel.getInstance().getUserID();
            } else {// 从intent收集用户信息
                sLastPageUserId = bundle.getString("userId");
                sLastPageUserName = bundle.getString("userName");
            }

            bIsAutoFollow = bundle.getBoolean("isAutoFollow", false);
            mViewModel = bundle.getInt("viewModel", 1);
            // When saved data is already present, its user replaces mLastPageUser and again
            // supplies the id and name.
            if (null == mSavedData) { // first saved need parse bundle again
                Parcelable nUser = null;
                if (bundle.containsKey("userContent")) {
                    nUser = bundle.getParcelable("userContent");
                } else {
                    nUser = new User();
                    ((User) nUser).setDisplayName(sLastPageUserName);
                    ((User) nUser).setId(sLastPageUserId);
                }

                if (nUser instanceof UserSummary) {
                    mLastPageUser = (UserSummary) nUser;
                } else if (nUser instanceof User) {
                    mLastPageUser = new UserSummary();
                    mLastPageUser.setUserToSummary((User) nUser);
                }

                if (null != mLastPageUser) {
                    mSavedData = new V2MeViewDS();
                    mSavedData.mUser = mLastPageUser;
                    remarkUserBaseInfo();
                }
            } else if (mSavedData != null) {
                mLastPageUser = mSavedData.mUser;
                remarkUserBaseInfo();
            }

            // Null id or name become empty strings, so the comparisons below and the isEmpty
            // checks in the click handlers never meet null.
            if (null == sLastPageUserId) {
                sLastPageUserId = "";
            }
            if (null == sLastPageUserName) {
                sLastPageUserName = "";
            }

            // Identity is decided by id first, then by display name. For example, id "" with a
            // name equal to the login display name gives bIsMe true. With both empty, bIsMe keeps
            // its previous value and only an error is logged.
            if (!TextUtils.isEmpty(sLastPageUserId)) {
                bIsMe = sLastPageUserId.equals(LoginModel.getInstance().getUserID());
            } else if (!TextUtils.isEmpty(sLastPageUserName)) {
                bIsMe = sLastPageUserName.equals(LoginModel.getInstance().getDisplayName());
            } else {
                if (Logger.isLoggingEnabled()) {
                    Logger.error(TAG, "\t No data !!! Have you passed the user info ??!!!");
                }
            }
        }

        /**
         * Runs before the null-to-empty normalization, so a user whose id or name is null still
         * ends with empty strings.
         */
        private void remarkUserBaseInfo() {
            sLastPageUserId = mLastPageUser.getId();
            sLastPageUserName = mLastPageUser.getDisplayName();
        }

        @Override
        public void packingBundle(Bundle bundleToPutData) {
            // Writing the user parcel means a restored page takes the userContent branch of
            // parseBundle instead of rebuilding a bare User from id and name.
            bundleToPutData.putParcelable("userContent", mLastPageUser);
            bundleToPutData.putString("userId", sLastPageUserId);
            bundleToPutData.putString("userName", sLastPageUserName);
            bundleToPutData.putInt("viewModel", mViewModel);
            bundleToPutData.putBoolean("isAutoFollow", bIsAutoFollow);
        }

        public boolean isMe() {
            return bIsMe;
        }
    }

    //主界面数据列表
    public class UserHomePageTransaction extends TransactionBaseClass implements SimplePullDownView.OnRefreshListioner {

        /**
         * The detail provider, set in initDataContent. It is public so the fragment's dialog,
         * settings and connection checks can read it directly.
         */
        public UserDetailModel.UserDetailDataProvider mDataProvider;
        public UserHomePageViewHolder mViewHolder;
        /**
         * Becomes true the first time updateData runs with the network flag and is never reset, so
         * from then on the list transactions sync without being forced.
         */
        private boolean bHasDataReached;
        private UserHomePageKeyParmasDataHolder mPageData;

        public UserHomePageTransaction(Activity context, Fragment fragment, DataHolderKeyParamsBaseClass pageData, JsonRpcModel model, DataProviderBaseClass provider, Object[] params) {
            super(context, fragment, pageData, model, provider, params);
        }

        public boolean hasDataReached() {
            return bHasDataReached;
        }

        @Override
        public void onDataReady(boolean isUpdateData, boolean isSetDataStatusToOld, Object... params) {
            super.onDataReady(isUpdateData, isSetDataStatusToOld, params);
        }

        /**
         * Copies the provider's data into the page holder on every update. For network data only,
         * it also marks the detail as reached and forces all three list syncs with true.
         * Cache-only updates, with params absent or false, start nothing.
         */
        @Override
        public void updateData(Object... params) {
            super.updateData(params);

            mPageData.updateSavedData(mDataProvider.getData());

            boolean isDataFromNetWork = false;
            if (null != params && params.length > 0) {
                isDataFromNetWork = (Boolean) params[0];
            }

            if (isDataFromNetWork) {
                // 其他三个列表依赖这里的数据, 所以在从服务器拿到数据后才请求
                bHasDataReached = true;
                mUserHomePageTransactionCalendar.synchroniseData(true);
                mUserHomePageTransactionSmallPicture.synchroniseData(true);
                mUserHomePageFavoriteList.synchroniseData(true);
            }
        }

        /**
         * Left empty because synchroniseData handles the EMPTY status itself by requesting data.
         */
        @Override
        public void doWhenDataEmpty() {

        }

        /**
         * Posted through the fragment handler, so the removal and the re-render run later on that
         * handler's thread rather than inside the caller. onDataReady(false, false) re-renders
         * without updating data.
         */
        public void deleteStream(final V2StreamItemDS stream) {

            UserHomePageFragment.this.handPost(new Runnable() {

                @Override
                public void run() {
                    mDataProvider.getData().deleteStream(stream);
                    onDataReady(false, false);
                }
            });
        }

        /**
         * The null check on stream and comment runs inside the posted task, so with either missing
         * the task does nothing.
         */
        public void deleteComment(final V2StreamItemDS stream, final V2Comment comment) {

            UserHomePageFragment.this.handPost(new Runnable() {

                @Override
                public void run() {
                    if (null == stream || null == comment) {
                        return;
                    }

                    stream.deleteComment(comment);

                    onDataReady(false, false);
                }
            });

        }

        /**
         * Replaces a stream's comment list by place id; skipped when no detail is loaded yet.
         */
        public void updateStreamCommentList(final String sPlaceId, final V2CommmentList commmentList) {
            UserHomePageFragment.this.handPost(new Runnable() {

                @Override
                public void run() {
                    if (null != mDataProvider.getData()) {
                        mDataProvider.getData().updateStreamCommentList(sPlaceId, commmentList);
                        onDataReady(false, false);
                    }

                }
            });

        }

        /**
         * Same flow as above, but merges a single new comment.
         */
        public void updateStreamCommentList(final String sPlaceId, final V2Comment nComment) {
            UserHomePageFragment.this.handPost(new Runnable() {

                @Override
                public void run() {
                    if (null != mDataProvider.getData()) {
                        mDataProvider.getData().updateStreamCommentList(sPlaceId, nComment);
                        onDataReady(false, false);
                    }

                }
            });

        }

        /**
         * Keeps typed references to the holder and provider. When the holder already carries user
         * data, from the bundle or an earlier load, that data goes into the provider cache so the
         * page can render before any request returns.
         */
        @Override
        protected void initDataContent(JsonRpcModel model, DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params) {

            super.initDataContent(model, dataProvider, pageData, params);

            mPageData = (UserHomePageKeyParmasDataHolder) pageData;
            mDataProvider = (UserDetailModel.UserDetailDataProvider) dataProvider;

            if (null != mPageData.mSavedData) {
                mDataProvider.setCachedData(mPageData.mSavedData, false);
            }

        }

        public void setMyViewHolder(UserHomePageViewHolder mViewHolder) {
            this.mViewHolder = mViewHolder;
        }

        @Override
        public void clearView() {
            super.clearView();
            mViewHolder = null;
        }

        /**
         * Ignores the root view and returns the holder handed over by setMyViewHolder. That holder
         * is null before onCreateView and after clearView.
         */
        @Override
        public ViewHolderBaseClass setViewHolder(View rootView, Object... data) {
            return mViewHolder;
        }

        /**
         * Chooses its work by the tracer's data status. EMPTY requests the detail. NEW shows
         * progress and resends the delayed notice, and OPERATING only shows progress.
         * CACHE_DATA_COMPLETE renders the cache, while CACHE_DATA_NOT_COMPLETE renders it and then
         * marks it old and refreshes. OLD re-renders and then checks visitors.
         */
        @Override
        public void synchroniseData(Object... params) {
            switch (getTracerRobot().getDataStatus()) {
                case EMPTY:
                    requestData(true, mPageData.sLastPageUserId, mPageData.sLastPageUserName, mPageData.bIsAutoFollow);
                    break;
                case NEW:
                    showProgressBar();
                    getTracerRobot().resendDalayedNotice();
                    break;
                case OLD:
                    onDataReady(false, false, false); // only update views

                    // Compares the app-wide new visitor count with the one stored in the loaded
                    // detail, for example 3 against 1, and refreshes the header when they differ.
                    // Any exception, such as one from a missing visitor list, is printed and
                    // ignored.
                    UserHomePageFragment.this.handPost(new Runnable() {
                        public void run() {// aync run in handler
                            try {
                                if (ApplicationData.getAppData().getNewVisitorNum() != mDataProvider.getData().mVisitorList.mNewVisitorNum) {
                                    if (Logger.isLoggingEnabled()) {
                                        LoggerInfo("\t have new visitors ,request data ...");
                                    }
                                    refreshHead();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case OPERATING:
                    showProgressBar();
                    break;
                case CACHE_DATA_NOT_COMPLETE:
                    onDataReady(true, true);

                    UserHomePageFragment.this.handPost(new Runnable() {
                        public void run() {// aync run in handler

                            getTracerRobot().setDataStatusOld();
                            refreshHead();
                        }
                    });
                    break;
                case CACHE_DATA_COMPLETE:
                    onDataReady(true, true);
                    break;
            }
        }

        /**
         * On the user's own page it checks location first; it then requests the detail with id,
         * name and auto-follow.
         */
        private void refreshHead() {
            if (null != mLocationTransaction) {
                mLocationTransaction.checkLocation();
            }

            requestData(true, mPageData.sLastPageUserId, mPageData.sLastPageUserName, mPageData.bIsAutoFollow);
        }

        /**
         * A pull-down reloads the header and whichever list the adapter shows: 1 calendar, 2 small
         * pictures, 3 favorites.
         */
        @Override
        public void onRefresh() {
            refreshHead();

            switch (mViewHolder.mAdapter.getViewType()) {
                case 1:
                    mUserHomePageTransactionCalendar.onRefresh();
                    break;
                case 2:
                    mUserHomePageTransactionSmallPicture.onRefresh();
                    break;
                case 3:
                    mUserHomePageFavoriteList.onRefresh();
                    break;
            }
        }

        /**
         * Only the lists page; the detail itself is never loaded in pages, and an unknown view
         * type does nothing.
         */
        @Override
        public void onLoadMore() {
            switch (mViewHolder.mAdapter.getViewType()) {
                case 1:
                    mUserHomePageTransactionCalendar.onLoadMore();
                    break;
                case 2:
                    mUserHomePageTransactionSmallPicture.onLoadMore();
                    break;
                case 3:
                    mUserHomePageFavoriteList.onLoadMore();
                    break;
                default:
            }
        }

        /**
         * Puts the voice helper to sleep and releases its media while the page is paused; resume
         * lifts sleep mode. Both do nothing without a holder and adapter.
         */
        @Override
        public void pause() {
            if (mViewHolder != null && mViewHolder.mAdapter != null) {
                mViewHolder.mAdapter.mVoiceDownloadHelper.setViewSleepModel(true);
                mViewHolder.mAdapter.mVoiceDownloadHelper.releaseMedia();
            }
        }

        @Override
        public void resume() {
            if (mViewHolder != null && mViewHolder.mAdapter != null) {
                mViewHolder.mAdapter.mVoiceDownloadHelper.setViewSleepModel(false);
            }
        }

        /**
         * Base cleanup, followed by the same voice release as pause.
         */
        @Override
        public void clear() {
            super.clear();
            pause();
        }

    }

    // 小图列表
    public class TransactionSmallPictureList extends TransactionBaseClass implements CustomViewListView.OnRefreshListener {

        /**
         * List transaction for small-picture mode. Its requests carry only the user id, and its
         * data renders only while the adapter shows mode 2.
         */
        private UserDetailModel.UserDetailDataProviderSmallPicture mDataProvider;
        private UserHomePageKeyParmasDataHolder mPageData;
        public UserHomePageViewHolder mViewHolder;

        public TransactionSmallPictureList(Activity context, Fragment fragment, DataHolderKeyParamsBaseClass pageData, JsonRpcModel model, DataProviderBaseClass provider, Object[] params) {
            super(context, fragment, pageData, model, provider, params);
        }

        @Override
        protected void initDataContent(JsonRpcModel model, DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params) {
            super.initDataContent(model, dataProvider, pageData, params);

            mDataProvider = (UserDetailModel.UserDetailDataProviderSmallPicture) dataProvider;
            mPageData = (UserHomePageKeyParmasDataHolder) pageData;
        }

        /**
         * forceRun comes only from a single Boolean param; with no params it stays false. onResume
         * and refreshAllView pass false, so the sync runs only after the main transaction has
         * network data. The main transaction's updateData passes true to force it.
         */
        @Override
        public void synchroniseData(Object... params) {

            if (Logger.isLoggingEnabled()) {
                LoggerInfo("synchroniseData");
            }

            boolean forceRun = false;
            if (null != params && params.length == 1) {
                forceRun = (Boolean) params[0];
            }

            if (forceRun || mUserHomepageTransaction.hasDataReached()) {
                if (Logger.isLoggingEnabled()) {
                    LoggerInfo("\t normal syn");
                }

                super.synchroniseData(params);
            } else {
                if (Logger.isLoggingEnabled()) {
                    LoggerInfo("\t can not get  data now ,return ...");
                }
            }
        }

        /**
         * Renders through the shared holder, which ignores the call unless the adapter is in mode
         * 2.
         */
        @Override
        public void updateView(Object... params) {
            mViewHolder.updateViewSmallPictureList(getDataProvider(), params);
        }

        @Override
        public void updateData(Object... params) {
            super.updateData(params);
        }

        /**
         * No data yet, so it asks for the first page by user id.
         */
        @Override
        public void doWhenDataEmpty() {
            requestData(true, mPageData.sLastPageUserId);
        }

        /**
         * The data is already current, so only the view is rebuilt.
         */
        @Override
        public void doWhenDataOld() {
            mViewHolder.updateViewSmallPictureList(getDataProvider());
        }

        public void setMyViewHolder(UserHomePageViewHolder mViewHolder) {
            this.mViewHolder = mViewHolder;
        }

        @Override
        public void clearView() {
            super.clearView();
            mViewHolder = null;
        }

        @Override
        public ViewHolderBaseClass setViewHolder(View rootView, Object... data) {
            return mViewHolder;
        }

        /**
         * The leading true restarts from the first page, and load-more's false asks for the
         * following page. Both are keyed by user id only.
         */
        @Override
        public void onRefresh() {
            requestData(true, mPageData.sLastPageUserId);
        }

        @Override
        public void onLoadMore() {
            requestData(false, mPageData.sLastPageUserId);
        }

    }

    // calendar list
    public class TransactionCalendarList extends TransactionBaseClass implements CustomViewListView.OnRefreshListener {
        /**
         * List transaction for calendar mode. Its initial and refresh requests also carry name and
         * auto-follow, while load-more sends only the id.
         */
        private UserDetailModel.UserDetailDataProviderCalendar mDataProvider;
        private UserHomePageKeyParmasDataHolder mPageData;
        public UserHomePageViewHolder mViewHolder;

        public TransactionCalendarList(Activity context, Fragment fragment, DataHolderKeyParamsBaseClass pageData, JsonRpcModel model, DataProviderBaseClass provider, Object[] params) {
            super(context, fragment, pageData, model, provider, params);
        }

        @Override
        protected void initDataContent(JsonRpcModel model, DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params) {
            super.initDataContent(model, dataProvider, pageData, params);

            mDataProvider = (UserDetailModel.UserDetailDataProviderCalendar) dataProvider;
            mPageData = (UserHomePageKeyParmasDataHolder) pageData;
        }

        /**
         * Guarded because mViewHolder is null before onCreateView and after clearView.
         */
        @Override
        public void updateView(Object... params) {
            if (null != mViewHolder) {
                mViewHolder.updateViewCalendarList(getDataProvider(), params);
            }

        }

        /**
         * Same gate as the small-picture list: forced by a single true, otherwise run only after
         * the main detail arrived from the network.
         */
        @Override
        public void synchroniseData(Object... params) {

            if (Logger.isLoggingEnabled()) {
                LoggerInfo("synchroniseData");
            }

            boolean forceRun = false;
            if (null != params && params.length == 1) {
                forceRun = (Boolean) params[0];
            }

            if (forceRun || mUserHomepageTransaction.hasDataReached()) {
                if (Logger.isLoggingEnabled()) {
                    LoggerInfo("\t normal syn");
                }

                super.synchroniseData(params);
            } else {
                if (Logger.isLoggingEnabled()) {
                    LoggerInfo("\t can not get  data now ,return ...");
                }
            }
        }

        /**
         * The empty status requests the first calendar page with the full identity.
         */
        @Override
        public void doWhenDataEmpty() {
            requestData(true, mPageData.sLastPageUserId, mPageData.sLastPageUserName, mPageData.bIsAutoFollow);
        }

        @Override
        public void doWhenDataOld() {
            mViewHolder.updateViewCalendarList(getDataProvider());
        }

        public void setMyViewHolder(UserHomePageViewHolder mViewHolder) {
            this.mViewHolder = mViewHolder;
        }

        @Override
        public void clearView() {
            super.clearView();
            mViewHolder = null;
        }

        @Override
        public ViewHolderBaseClass setViewHolder(View rootView, Object... data) {
            return mViewHolder;
        }

        @Override
        public void onRefresh() {
            requestData(true, mPageData.sLastPageUserId, mPageData.sLastPageUserName, mPageData.bIsAutoFollow);
        }

        @Override
        public void onLoadMore() {
            requestData(false, mPageData.sLastPageUserId);
        }
    }

    // favorite list
    public class TransactionFavoriteList extends TransactionBaseClass implements CustomViewListView.OnRefreshListener {

        /**
         * List transaction for favorites mode (mode 3). It requests by user id only and is gated
         * like the other two lists.
         */
        private UserDetailModel.UserDetailDataProviderFavorite mDataProvider;
        private UserHomePageKeyParmasDataHolder mPageData;
        public UserHomePageViewHolder mViewHolder;

        public TransactionFavoriteList(Activity context, Fragment fragment, DataHolderKeyParamsBaseClass pageData, JsonRpcModel model, DataProviderBaseClass provider, Object[] params) {
            super(context, fragment, pageData, model, provider, params);
        }

        @Override
        protected void initDataContent(JsonRpcModel model, DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params) {
            super.initDataContent(model, dataProvider, pageData, params);

            mDataProvider = (UserDetailModel.UserDetailDataProviderFavorite) dataProvider;
            mPageData = (UserHomePageKeyParmasDataHolder) pageData;
        }

        @Override
        public void synchroniseData(Object... params) {

            if (Logger.isLoggingEnabled()) {
                LoggerInfo("synchroniseData");
            }

            boolean forceRun = false;
            if (null != params && params.length == 1) {
                forceRun = (Boolean) params[0];
            }

            if (forceRun || mUserHomepageTransaction.hasDataReached()) {
                if (Logger.isLoggingEnabled()) {
                    LoggerInfo("\t normal syn");
                }

                super.synchroniseData(params);
            } else {
                if (Logger.isLoggingEnabled()) {
                    LoggerInfo("\t can not get  data now ,return ...");
                }
            }
        }

        @Override
        public void updateView(Object... params) {
            mViewHolder.updateViewFavoriteList(getDataProvider(), params);
        }

        @Override
        public void updateData(Object... params) {
            super.updateData(params);
        }

        @Override
        public void doWhenDataEmpty() {
            requestData(true, mPageData.sLastPageUserId);
        }

        @Override
        public void doWhenDataOld() {
            mViewHolder.updateViewFavoriteList(getDataProvider());
        }

        @Override
        public void clearView() {
            super.clearView();
            mViewHolder = null;
        }

        public void setMyViewHolder(UserHomePageViewHolder mViewHolder) {
            this.mViewHolder = mViewHolder;
        }

        @Override
        public ViewHolderBaseClass setViewHolder(View rootView, Object... data) {
            return mViewHolder;
        }

        @Override
        public void onRefresh() {
            requestData(true, mPageData.sLastPageUserId);
        }

        @Override
        public void onLoadMore() {
            requestData(false, mPageData.sLastPageUserId);
        }
    }

    /**
     * Owns the pull-down list, its header holder, the adapter and the empty-content footer. Every
     * transaction renders through it, and the adapter's view type decides which list's data fills
     * the body.
     */
    public class UserHomePageViewHolder extends ViewHolderBaseClass implements OnClickListener {

        /**
         * pull down refresh view
         */
        private SimplePullDownView mPuller;

        /**
         * Its view type (1, 2 or 3) selects the visible list. It also holds the voice download
         * helper used by update() and by the pause logic.
         */
        public UserHomePageListAdapter mAdapter;
        private ListView mListView;
        private UserHomePageListHeaderViewHolder mListHeaderViewHolder;

        /**
         * Added as a footer only when the current list is known to be empty.
         */
        private View noContentView; // 无内容时显示的界面
        private TextView mNoContentText;
        private View mArrow;
        /**
         * String resources picked in initView: own-page wording or third-person wording.
         */
        private int mEmptyTipsNoCalendar;
        private int mEmptyTipsNoFavorites;

        // "Others' or Me"
        private ImageButton mToLeftBtn;
        private TextView mToLeftBtnTips;

        /**
         * Clears the header first, detaches the adapter, releases voice media and drops
         * references, so later render calls find nulls.
         */
        @Override
        public void clear() {
            if (null != mListHeaderViewHolder) {
                mListHeaderViewHolder.clear();
            }

            super.clear();

            if (null != mListView) {
                mListView.setAdapter(null);
            }

            if (null != mAdapter) {
                if (null != mAdapter.mVoiceDownloadHelper) {
                    mAdapter.mVoiceDownloadHelper.releaseMedia();
                }
            }

            mAdapter = null;
            mListView = null;
            mListHeaderViewHolder = null;
        }

        public UserHomePageViewHolder(View rootView, Fragment initFragment, DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object[] params) {
            super(rootView, initFragment, dataProvider, pageData, params);
        }

        /**
         * Hides both left-side views whatever the host is.
         */
        public void updateToLeftBtn() {
            mToLeftBtn.setVisibility(View.GONE);
            mToLeftBtnTips.setVisibility(View.GONE);
        }

        @Override
        public void initView(DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass params, Object... data) {

            mPuller = (SimplePullDownView) getRootView().findViewById(R.id.seven_user_homepage_list_layout);
            mListView = (ListView) getRootView().findViewById(R.id.seven_user_homepage_list_listview);
            mListHeaderViewHolder = new UserHomePageListHeaderViewHolder(getContext(), getFragment(), dataProvider, params, data);

            // "Others' or Me"
            mToLeftBtn = (ImageButton) getRootView().findViewById(R.id.seven_user_homepage_list_header_btn_to_left);
            mToLeftBtnTips = (TextView) getRootView().findViewById(R.id.seven_user_homepage_list_header_btn_tips_to_left);
            // Visibility follows the host here, but updateToLeftBtn right after hides both views,
            // so they end GONE in either host.
            mToLeftBtn.setVisibility(getActivity() instanceof MainActivity ? View.VISIBLE : View.GONE);
            mToLeftBtnTips.setVisibility(getActivity() instanceof MainActivity ? View.VISIBLE : View.GONE);
            updateToLeftBtn();
            mToLeftBtn.setOnClickListener(this);

            // The header is added before the adapter is built with the list, since older ListView
            // versions accept header views only before an adapter is set.
            mListView.addHeaderView(mListHeaderViewHolder.getRootView());
            mAdapter = new UserHomePageListAdapter(getFragment(), mListView, null);

            // Pull-down and load-more go to the main transaction, which forwards them to the list
            // for the current mode.
            mPuller.setRefreshListioner(mUserHomepageTransaction);

            noContentView = LayoutInflater.from(getContext()).inflate(R.layout.seven_meview_nocontent_layout, null);
            noContentView.setClickable(true);
            mNoContentText = (TextView) noContentView.findViewById(R.id.list_no_content_textview);
            mArrow = noContentView.findViewById(R.id.list_no_content_image);

            if (mPageData.isMe()) {
                mEmptyTipsNoCalendar = R.string.TKN_text_me_view_nocalendar;
                mEmptyTipsNoFavorites = R.string.TKN_text_me_view_nocalendar_fovorite;
            } else {
                mEmptyTipsNoCalendar = R.string.TKN_text_me_view_nocalendar_ta;
                mEmptyTipsNoFavorites = R.string.TKN_text_me_view_nocalendar_fovorite_ta;
            }

            mNoContentText.setText(mEmptyTipsNoCalendar);

            // The saved mode is applied only when detail data is cached. setViewModel ignores null
            // data, so without a cache nothing is applied here.
            if (dataProvider instanceof UserDetailDataProvider) {
                V2MeViewDS data2 = ((UserDetailDataProvider) dataProvider).getData();
                if (null != data2) {
                    setViewModel(mPageData.getViewModel(), data2);
                    return;
                }
            }

            setViewModel(mPageData.getViewModel(), null);
        }

        /**
         * Saves the mode in the page holder so packingBundle preserves it, then updates the list
         * chrome before switching the adapter. A null adapter or null data makes it a no-op.
         */
        public void setViewModel(int iState, V2MeViewDS data) {
            if (Logger.isLoggingEnabled()) {
                LoggerInfo("setViewModel --> " + iState);
            }

            if (null != mAdapter && null != data) {
                mPageData.saveViewModel(iState);
                updateListView(iState, data);
                mAdapter.setViewModel(iState, data);
            }
        }

        /**
         * For each mode it sets whether more pages exist, ends the refresh animation, and picks
         * the empty text and the header count. The arrow shows only on the user's own page in
         * modes 1 and 2, and favorites use their own count.
         */
        private void updateListView(int iState, V2MeViewDS data) {
            if (Logger.isLoggingEnabled()) {
                LoggerInfo("updateListView --> " + iState);
            }

            switch (iState) {
                case 1:
                    mPuller.setHasMore(data.mCalendarList.isHaveNextPage());
                    mPuller.onRefreshComplete();
                    mNoContentText.setText(mEmptyTipsNoCalendar);

                    if (null != mPageData && mPageData.isMe()) {
                        mArrow.setVisibility(View.VISIBLE);
                    } else {
                        mArrow.setVisibility(View.INVISIBLE);
                    }

                    if (null != mPageData.mLastPageUser) {
                        mListHeaderViewHolder.mPhotoCountText.setText(String.format(getContext().getResources().getString(R.string.format_user_photo_count),
                                AndroidUtil.numberFormat(mPageData.mLastPageUser.getPlaceCount())));
                    }

                    // The footer appears only when the list is empty and the status is known. For
                    // example, OPERATING with 0 items gives (false || !false), which is true, so
                    // no footer. OLD with 0 items gives (false || !true), which is false, so the
                    // footer is shown.
                    updateNoContent(mListView, data.mCalendarList.mList.size() > 0
                            || !isDataEmptyAccurate(mUserHomePageTransactionCalendar) ? false : true, noContentView);

                    break;
                case 2:
                    mPuller.setHasMore(data.mEventListSmallPicture.isHaveNextPage());
                    mPuller.onRefreshComplete();
                    mNoContentText.setText(mEmptyTipsNoCalendar);

                    if (null != mPageData && mPageData.isMe()) {
                        mArrow.setVisibility(View.VISIBLE);
                    } else {
                        mArrow.setVisibility(View.INVISIBLE);
                    }

                    if (null != mPageData.mLastPageUser) {
                        mListHeaderViewHolder.mPhotoCountText.setText(String.format(getContext().getResources().getString(R.string.format_user_photo_count),
                                AndroidUtil.numberFormat(mPageData.mLastPageUser.getPlaceCount())));
                    }
                    updateNoContent(mListView, data.mEventListSmallPicture.mList.size() > 0
                            || !isDataEmptyAccurate(mUserHomePageTransactionSmallPicture) ? false : true, noContentView);

                    break;
                case 3:
                    mPuller.setHasMore(data.mFavoriteList.isHaveNextPage());
                    mPuller.onRefreshComplete();
                    mNoContentText.setText(mEmptyTipsNoFavorites);
                    mArrow.setVisibility(View.INVISIBLE);
                    if (null != mPageData.mLastPageUser) {
                        if (mPageData.mLastPageUser.getFavoritePicCount() > 0) {
                            mListHeaderViewHolder.mPhotoCountText.setText(String.format(getContext().getResources().getString(R.string.format_user_photo_count),
                                    AndroidUtil.numberFormat(mPageData.mLastPageUser.getFavoritePicCount())));
                        } else {
                            // A zero favorite count shows blank text instead of a formatted 0.
                            mListHeaderViewHolder.mPhotoCountText.setText("");
                        }
                    }
                    updateNoContent(mListView, data.mFavoriteList.mList.size() > 0
                            || !isDataEmptyAccurate(mUserHomePageFavoriteList) ? false : true, noContentView);

                    break;
            }
        }

        /**
         * Removing first keeps repeated calls from stacking the footer twice.
         */
        public void updateNoContent(ListView mList, boolean showNoContent, View noContentView) {
            mList.removeFooterView(noContentView);
            if (showNoContent) {
                mList.addFooterView(noContentView);
            }
        }

        /**
         * Only NEW and OLD count as a reliable empty. A null transaction, tracer or status, or any
         * other status, gives false.
         */
        private boolean isDataEmptyAccurate(TransactionBaseClass baseClass) {
            boolean bIsEmpty = false;
            if (null != baseClass && null != baseClass.getTracerRobot() && null != baseClass.getTracerRobot().getDataStatus()) {
                switch (baseClass.getTracerRobot().getDataStatus()) {
                    case NEW:
                    case OLD:
                        bIsEmpty = true;
                        break;
                }
            }
            return bIsEmpty;
        }


        /**
         * Renders the main detail. It always pushes the data to the adapter, the title and the
         * header; the list body is rebuilt only in calendar mode, from this same detail object.
         */
        @Override
        public void updateView(DataProviderBaseClass dataProvider, Object... params) {

            if (Logger.isLoggingEnabled()) {
                LoggerInfo("updateView");
            }

            if (dataProvider instanceof UserDetailDataProvider) {
                V2MeViewDS data = ((UserDetailDataProvider) dataProvider).getData();
                if (null == data) {
                    if (Logger.isLoggingEnabled()) {
                        LoggerInfo("\t invalid data ,return ...");
                    }
                    return;
                }

                mAdapter.setMeViewDS(data);
                updateTopBarInfo(data.mUser);
                mListHeaderViewHolder.updateView(dataProvider, params);
                if (mAdapter.getViewType() != 1) {
                    if (Logger.isLoggingEnabled()) {
                        LoggerInfo("\t viewType is --> " + mAdapter.getViewType() + " , just return ...");
                    }
                    return;
                }
                if (Logger.isLoggingEnabled()) {
                    LoggerInfo("\t start to update ...");
                }

                mAdapter.checkDataContent(data);
                mAdapter.notifyDataSetChanged();
                updateListView(1, data);
            } else {
                if (Logger.isLoggingEnabled()) {
                    LoggerInfo("\t invalid data ,return ...");
                }
            }
        }

        /**
         * The calendar provider's data renders only in mode 1, so background loads for other modes
         * leave the visible list alone.
         */
        public void updateViewCalendarList(DataProviderBaseClass dataProvider, Object... params) {

            if (Logger.isLoggingEnabled()) {
                LoggerInfo("updateViewCalendarList");
            }

            if (dataProvider instanceof UserDetailDataProviderCalendar) {
                V2MeViewDS data = ((UserDetailDataProviderCalendar) dataProvider).mMeViewData;
                if (null == data) {
                    if (Logger.isLoggingEnabled()) {
                        LoggerInfo("\t invalid data ,return ...");
                    }
                    return;
                }

                if (mAdapter.getViewType() != 1) {
                    if (Logger.isLoggingEnabled()) {
                        LoggerInfo("\t viewType is --> " + mAdapter.getViewType() + " , just return ...");
                    }
                    return;
                }
                if (Logger.isLoggingEnabled()) {
                    LoggerInfo("\t start to update ...");
                }
                //updateData
                mAdapter.checkDataContent(data);
                mAdapter.notifyDataSetChanged();
                updateListView(1, data);
            } else {
                if (Logger.isLoggingEnabled()) {
                    LoggerInfo("\t invalid data ,return ...");
                }
            }
        }

        /**
         * Small-picture data renders only in mode 2, for the same reason.
         */
        public void updateViewSmallPictureList(DataProviderBaseClass dataProvider, Object... params) {

            if (Logger.isLoggingEnabled()) {
                LoggerInfo("updateViewSmallPictureList");
            }

            if (dataProvider instanceof UserDetailDataProviderSmallPicture) {
                V2MeViewDS data = ((UserDetailDataProviderSmallPicture) dataProvider).mMeViewData;
                if (null == data) {
                    if (Logger.isLoggingEnabled()) {
                        LoggerInfo("\t invalid data ,return ...");
                    }
                    return;
                }

                if (mAdapter.getViewType() != 2) {
                    if (Logger.isLoggingEnabled()) {
                        LoggerInfo("\t viewType is --> " + mAdapter.getViewType() + " , just return ...");
                    }
                    return;
                }
                if (Logger.isLoggingEnabled()) {
                    LoggerInfo("\t start to update ...");
                }
                //updateData
                mAdapter.checkDataContent(data);
                mAdapter.notifyDataSetChanged();
                updateListView(2, data);
            } else {
                if (Logger.isLoggingEnabled()) {
                    LoggerInfo("\t invalid data ,return ...");
                }
            }
        }

        /**
         * Favorites data renders only in mode 3, for the same reason.
         */
        public void updateViewFavoriteList(DataProviderBaseClass dataProvider, Object... params) {

            if (Logger.isLoggingEnabled()) {
                LoggerInfo("updateViewSmallPictureList");
            }

            if (dataProvider instanceof UserDetailDataProviderFavorite) {
                V2MeViewDS data = ((UserDetailDataProviderFavorite) dataProvider).mMeViewData;
                if (null == data) {
                    if (Logger.isLoggingEnabled()) {
                        LoggerInfo("\t invalid data ,return ...");
                    }
                    return;
                }

                if (mAdapter.getViewType() != 3) {
                    if (Logger.isLoggingEnabled()) {
                        LoggerInfo("\t viewType is --> " + mAdapter.getViewType() + " , just return ...");
                    }
                    return;
                }
                if (Logger.isLoggingEnabled()) {
                    LoggerInfo("\t start to update ...");
                }
                //updateData
                mAdapter.checkDataContent(data);
                mAdapter.notifyDataSetChanged();
                updateListView(3, data);
            } else {
                if (Logger.isLoggingEnabled()) {
                    LoggerInfo("\t invalid data ,return ...");
                }
            }
        }

        /**
         * No id is matched, so clicks on the left button end here without effect.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }
        }

        // 列表头部View
        public class UserHomePageListHeaderViewHolder extends ViewHolderBaseClass implements OnClickListener {

            private ImageView mBgImage; // 用户图片
            private ImageView mBgImageForListView; // 用户图片

            private CustomViewUserHead mUserHeadImage;

            private CustomViewVisitors mVisitorsView;
            private View mVisitorsLayout;

            private CustomViewHomePageTextViewContainer mUserDes; // 用户描述

            private CustomViewHomePageTextViewContainer mUserLoc; // 用户location

            private CustomViewHomePageTextViewContainer mFollowing; // 用户following情况
            private CustomViewHomePageTextViewContainer mFollowers; // 用户follower情况
            private CustomViewHomePageTextViewContainer mFollowDivider;

            private TextView mPhotoCountText; // 显示用户图片数量
            private TextView mLikesPhotoText; // 显示用户点赞图片数量
            private View mLikesPhotoLayout; // 获取点赞用户图片的按钮
            private ImageButton mPicWallBtn; // 打开图片墙的按钮
            private ImageButton mCalendarBtn; // 打开日历的按钮
            private ImageButton mEventBtn;

            private Button mFriendsButton; // 两边互为好友的状态
            private Button mAddFriendButton; // 加为好友，允许和取消
            private Button mDelFirendButton; // 从好友中移除，允许和取消
            private Button mMsgFriendButton; // 发私信
            private Button mSettingsButton;
            // me view 按钮

            private View mOthersActionButtonLayout;
            private View mSelfActionButtonLayout;

            private View mCallerDividerOne;
            private View mCallerDividerTwo;

            @Override
            public void clear() {
                super.clear();
                mBgImage = null;
                mUserHeadImage = null;
                mBgImage = null;
            }

            /**
             * Header of the list: avatar, background, description, location, follow counts, mode
             * buttons and action buttons. Its layout is inflated without a parent and added to the
             * list by the outer holder's initView.
             */
            public UserHomePageListHeaderViewHolder(Context mContext, Fragment fragment, DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass params, Object... data) {
                super(LayoutInflater.from(mContext).inflate(R.layout.seven_user_homepage_list_header, null), fragment, dataProvider, params, data);
            }

            /**
             * Resets the top bar first, then binds views. Visitors and the mode-3 button with its
             * divider show only on the user's own page, and the saved mode picks which mode button
             * starts selected.
             */
            @Override
            public void initView(DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass params, Object... data) {
                resetTopBarToCurrent(getActivity());

                mBgImage = (ImageView) getRootView().findViewById(R.id.seven_user_homepage_list_header_user_bg_imageview_content);
                mBgImage.setImageBitmap(ImageManager.getInstance().getDrawableResourceBitmap(R.drawable.me_my_defalut_bg));

                mBgImageForListView = (ImageView) getRootView().findViewById(R.id.seven_user_homepage_list_header_user_bg_imageview);

                mUserHeadImage = (CustomViewUserHead) getRootView().findViewById(R.id.seven_user_homepage_list_header_user_userhead_customview);
                mUserHeadImage.setStyle(4, getFragment());
                mUserHeadImage.enableJumpToHomePage(false);

                mVisitorsView = (CustomViewVisitors) getRootView().findViewById(R.id.seven_user_homepage_list_header_visitors);
                mVisitorsLayout = getRootView().findViewById(R.id.seven_main_left_fragment_visitors_layout);
                mVisitorsLayout.setOnClickListener(this);
                mVisitorsLayout.setVisibility(mPageData.isMe() ? View.VISIBLE : View.GONE);

                mUserDes = (CustomViewHomePageTextViewContainer) getRootView().findViewById(R.id.seven_user_homepage_list_header_user_name_text);

                mUserLoc = (CustomViewHomePageTextViewContainer) getRootView().findViewById(R.id.seven_user_homepage_list_header_user_location_text);
                mUserLoc.setTextSizeDip(12.0F);

                mFollowing = (CustomViewHomePageTextViewContainer) getRootView().findViewById(R.id.seven_user_homepage_list_header_user_following_text);
                mFollowers = (CustomViewHomePageTextViewContainer) getRootView().findViewById(R.id.seven_user_homepage_list_header_user_follower_text);

                mFollowDivider = (CustomViewHomePageTextViewContainer) getRootView().findViewById(R.id.seven_user_homepage_list_header_user_follow_divider);
                mFollowDivider.setText("l");

                mOthersActionButtonLayout = getRootView().findViewById(R.id.seven_user_homepage_list_header_user_action_button_others_layout);
                mSelfActionButtonLayout = getRootView().findViewById(R.id.seven_user_homepage_list_header_user_action_button_me_layout);

                mSettingsButton = (Button) getRootView().findViewById(R.id.seven_user_homepage_list_header_user_settings_button);

                mAddFriendButton = (Button) getRootView().findViewById(R.id.seven_user_homepage_list_header_user_add_friend_button);
                mDelFirendButton = (Button) getRootView().findViewById(R.id.seven_user_homepage_list_header_user_del_friend_button);

                mFriendsButton = (Button) getRootView().findViewById(R.id.seven_user_homepage_list_header_user_friends_button);
                mMsgFriendButton = (Button) getRootView().findViewById(R.id.seven_user_homepage_list_header_user_msg_friend_button);

                mLikesPhotoLayout = getRootView().findViewById(R.id.seven_user_homepage_list_header_user_likes_layout);
                mLikesPhotoText = (TextView) getRootView().findViewById(R.id.seven_user_homepage_list_header_user_likes_text);

                mPhotoCountText = (TextView) getRootView().findViewById(R.id.seven_user_homepage_list_header_user_photocounts_text);
                mPicWallBtn = (ImageButton) getRootView().findViewById(R.id.seven_user_homepage_list_header_user_call_small_pic_button);
                mCalendarBtn = (ImageButton) getRootView().findViewById(R.id.seven_user_homepage_list_header_user_call_calendar_button);
                mEventBtn = (ImageButton) getRootView().findViewById(R.id.seven_user_homepage_list_header_user_call_event_list_button);

                mCallerDividerOne = getRootView().findViewById(R.id.seven_user_homepage_list_header_user_caller_divider_one);
                mCallerDividerTwo = getRootView().findViewById(R.id.seven_user_homepage_list_header_user_caller_divider_two);

                if (mPageData.isMe()) {
                    mCallerDividerTwo.setVisibility(View.VISIBLE);
                    mEventBtn.setVisibility(View.VISIBLE);
                } else {
                    mCallerDividerTwo.setVisibility(View.INVISIBLE);
                    mEventBtn.setVisibility(View.INVISIBLE);
                }

                mPicWallBtn.setOnClickListener(this);
                mCalendarBtn.setOnClickListener(this);
                mEventBtn.setOnClickListener(this);

                mSettingsButton.setOnClickListener(this);
                mUserHeadImage.setOnClickListener(this);
                mBgImage.setOnClickListener(this);

                mAddFriendButton.setOnClickListener(this);
                mDelFirendButton.setOnClickListener(this);

                mFriendsButton.setOnClickListener(this);
                mMsgFriendButton.setOnClickListener(this);

                mFollowing.setOnClickListener(this);
                mFollowers.setOnClickListener(this);

                switch (mPageData.getViewModel()) {
                    case 1:
                        selectButton(mCalendarBtn);
                        break;
                    case 2:
                        selectButton(mPicWallBtn);
                        break;
                    case 3:
                        selectButton(mEventBtn);
                        break;
                }

            }

            /**
             * Fills the header from the detail provider; any missing link logs and returns. The
             * description turns INVISIBLE, keeping its space, when empty, and the location does
             * the same when empty or hidden by the user.
             */
            @Override
            public void updateView(DataProviderBaseClass dataProvider, Object... params) {
                if (Logger.isLoggingEnabled()) {
                    LoggerInfo("updateView");
                }

                if (dataProvider instanceof UserDetailDataProvider) {
                    V2MeViewDS data = ((UserDetailDataProvider) dataProvider).getData();
                    if (null != data) {
                        UserSummary user = ((UserDetailDataProvider) dataProvider).getData().mUser;
                        if (null != user) {
                            setHeader(null, user, mPageData.isMe());
                            setBackground(null, user, mPageData.isMe());

                            if (!TextUtils.isEmpty(user.getAboutMe())) {
                                mUserDes.setVisibility(View.VISIBLE);
                                mUserDes.setText(user.getAboutMe());
                            } else {
                                mUserDes.setVisibility(View.INVISIBLE);
                            }

                            if (!TextUtils.isEmpty(user.getLocdesc()) && !user.isHideMyLocation()) {
                                mUserLoc.setVisibility(View.VISIBLE);
                                mUserLoc.setText(user.getLocdesc());
                            } else {
                                mUserLoc.setVisibility(View.INVISIBLE);
                            }

                            mFollowing.setText(String.format(getResources().getString(R.string.format_user_following_text), AndroidUtil.numberFormat(user.getFolloweeCount())));
                            mFollowers.setText(String.format(getResources().getString(R.string.format_user_follower_text), AndroidUtil.numberFormat(user.getFansCount())));

                            mLikesPhotoText.setText(String.format(getResources().getString(R.string.format_user_praised_count), String.valueOf(user.getPraiseCount())));

                            if (null != mAdapter) {
                                switch (mAdapter.getViewType()) {
                                    case 1:
                                        mListHeaderViewHolder.mPhotoCountText.setText(String.format(getResources().getString(R.string.format_user_photo_count), AndroidUtil.numberFormat(user.getPlaceCount())));
                                        break;
                                    case 2:
                                        mListHeaderViewHolder.mPhotoCountText.setText(String.format(getResources().getString(R.string.format_user_photo_count), AndroidUtil.numberFormat(user.getPlaceCount())));
                                        break;
                                    case 3:
                                        mListHeaderViewHolder.mPhotoCountText.setText(String.format(getResources().getString(R.string.format_user_photo_count), AndroidUtil.numberFormat(user.getFavoritePicCount())));
                                        break;
                                }
                            }

                            if (mPageData.isMe()) {
                                mOthersActionButtonLayout.setVisibility(View.GONE);
                                mSelfActionButtonLayout.setVisibility(View.VISIBLE);
                            } else {
                                mSelfActionButtonLayout.setVisibility(View.GONE);
                                mOthersActionButtonLayout.setVisibility(View.VISIBLE);

                                // Follow buttons: followed and followed back shows the friends
                                // button, followed only shows the remove button, and not followed
                                // shows the add button. For example, isFollowed true with
                                // isBeingFollowed false shows remove.
                                mFriendsButton.setVisibility(View.GONE);
                                mDelFirendButton.setVisibility(View.GONE);
                                mAddFriendButton.setVisibility(View.GONE);

                                if (user.isFollowed()) {
                                    if (user.isBeingFollowed()) {
                                        mFriendsButton.setVisibility(View.VISIBLE);
                                    } else {
                                        mDelFirendButton.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    mAddFriendButton.setVisibility(View.VISIBLE);
                                }
                            }

                            // The message button gets the blocked background when
                            // isMessageable(false) is false. Its click listener is set either way.
                            if (!user.isMessageable(false)) {
                                mMsgFriendButton.setBackgroundResource(R.drawable.seven_user_homepage_msg_block_selector);
                            } else {
                                mMsgFriendButton.setBackgroundResource(R.drawable.seven_user_homepage_msg_selector);
                            }

                            if (mPageData.isMe()) {
                                if (data.mVisitorList.mList.size() > 0) {
                                    mVisitorsLayout.setVisibility(View.VISIBLE);
                                    mVisitorsView.updateView(data.mVisitorList);
                                } else {
                                    mVisitorsLayout.setVisibility(View.GONE);
                                }
                            }

                            // The tags let onClick work without outer state: user buttons carry
                            // the UserSummary, and mode buttons carry the V2MeViewDS. Before the
                            // first render the tags are null, so mode clicks do nothing.
                            mAddFriendButton.setTag(user);
                            mMsgFriendButton.setTag(user);
                            mDelFirendButton.setTag(user);
                            mFriendsButton.setTag(user);

                            mPicWallBtn.setTag(data);
                            mCalendarBtn.setTag(data);
                            mEventBtn.setTag(data);

                            return;
                        }
                    }
                }

                if (Logger.isLoggingEnabled()) {
                    LoggerInfo("\t data is invalid ,return ...");
                }
            }

            /**
             * On the user's own page it prefers the background saved locally by ImageMerger when
             * that is present and not recycled. Otherwise it downloads the user's background with
             * the default image as fallback. An OutOfMemoryError is swallowed, leaving the
             * previous image.
             */
            private void setBackground(V2MeViewDS data, UserSummary user, boolean isMe) {
                if (Logger.isLoggingEnabled()) {
                    LoggerInfo("setBackground");
                }

                if (null != data) {
                    user = data.mUser;
                }

                try {
                    if (isMe) {
                        Bitmap mLastBG = ImageMerger.getMeViewBGBitmap();
                        if (null != mLastBG && !mLastBG.isRecycled()) {

                            if (Logger.isLoggingEnabled()) {
                                LoggerInfo("\t update bg from cache ...");
                            }
                            mBgImage.setImageBitmap(mLastBG);

                            return;
                        }
                    }

                    // 设置网络背景
                    if (null == user) {
                        mBgImage.setImageBitmap(ImageManager.getInstance().getDrawableResourceBitmap(R.drawable.me_my_defalut_bg));
                    } else {
                        if (Logger.isLoggingEnabled()) {
                            LoggerInfo("\t set user background ...");
                        }
                        ImageManager.getInstance().download(R.anim.alpha_out_slightly, user.isWebpOriginalBackgroundURL(), user.getOriginalBackgroundURL(), mBgImage, null, R.drawable.me_my_defalut_bg);
                    }
                } catch (OutOfMemoryError e) {

                }
            }

            /**
             * Posted to the handler. It saves the picked image to storage, recycles the bitmap the
             * save returns, and then shows the stored copy read back from ImageMerger.
             */
            private void setImageBackground(final Uri uri) {
                UserHomePageFragment.this.handPost(new Runnable() {

                    @Override
                    public void run() {
                        // write to storage
                        Bitmap bitmap = ImageMerger.saveMeViewBGBitmap(uri);
                        if (null != bitmap && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }

                        Bitmap bg = ImageMerger.getMeViewBGBitmap();
                        if (null != bg) {
                            mBgImage.setImageBitmap(bg);
                        }
                    }
                });

            }

            /**
             * Same flow for the head, after which UserMyBriefInfoFragment.showBroadcast is called
             * with type 1.
             */
            private void setImageHead(final Uri uri) {
                UserHomePageFragment.this.handPost(new Runnable() {

                    @Override
                    public void run() {
                        // write to storage
                        Bitmap mBitmap = ImageMerger.saveMeViewHeadBitmap(uri);
                        if (null != mBitmap && !mBitmap.isRecycled()) {
                            mBitmap.recycle();
                        }

                        Bitmap bg = ImageMerger.getMeViewHeadBitmap();
                        if (null != bg) {
                            mUserHeadImage.getUserHeadImageView().setImageBitmap(bg);
                            UserMyBriefInfoFragment.showBroadcast(getActivity(), 1);

                        }
                    }
                });

            }

            /**
             * Sets the star badge, then on the user's own page uses the locally saved head if
             * there is one. Otherwise it downloads the thumbnail with the default head as
             * fallback. Only OutOfMemoryError is caught.
             */
            private void setHeader(V2MeViewDS data, UserSummary user, boolean isMe) {

                if (null != data) {
                    user = data.mUser;
                }

                try {

                    mUserHeadImage.updateStarView(user.getStarType());

                    if (isMe) {
                        Bitmap mLastHead = ImageMerger.getMeViewHeadBitmap();
                        if (null != mLastHead) {

                            mUserHeadImage.getUserHeadImageView().setImageBitmap(mLastHead);
                            return;
                        }
                    }

                    // 设置网络头像
                    if (null == user) {
                        mUserHeadImage.getUserHeadImageView().setImageResource(R.drawable.default_user_head);
                    } else {
                        ImageManager.getInstance().download(0, false, user.getThumbnailUrl(), mUserHeadImage.getUserHeadImageView(), null, R.drawable.default_user_head);
                    }

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }

            /**
             * Exactly one of the three mode buttons ends selected; an unknown id changes nothing.
             */
            private void selectButton(View v) {
                if (Logger.isLoggingEnabled()) {
                    LoggerInfo("selectButton");
                }

                switch (v.getId()) {
                    case R.id.seven_user_homepage_list_header_user_call_calendar_button:
                        mPicWallBtn.setSelected(false);
                        mCalendarBtn.setSelected(true);
                        mEventBtn.setSelected(false);
                        break;
                    case R.id.seven_user_homepage_list_header_user_call_small_pic_button:
                        mPicWallBtn.setSelected(true);
                        mCalendarBtn.setSelected(false);
                        mEventBtn.setSelected(false);
                        break;
                    case R.id.seven_user_homepage_list_header_user_call_event_list_button:
                        mPicWallBtn.setSelected(false);
                        mCalendarBtn.setSelected(false);
                        mEventBtn.setSelected(true);
                        break;
                }
            }

            /**
             * The follow, unfollow and friends buttons pass their tagged user to the shared friend
             * model. The result comes back through update() and re-renders the header.
             */
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.seven_user_homepage_list_header_user_add_friend_button:
                        AddFriendCommonModel.getInstance().people_addfollow(v.getTag());
                        break;
                    case R.id.seven_user_homepage_list_header_user_del_friend_button:
                    case R.id.seven_user_homepage_list_header_user_friends_button:
                        AddFriendCommonModel.getInstance().people_delfollow(v.getTag());
                        break;
                    case R.id.seven_user_homepage_list_header_user_bg_imageview_content:
                        if (null != mPageData && mPageData.isMe()) {
                            AddPlaceModel.setAddPictureType_MEBG();
                            showDialog(DIALOG_CHANGE_BACKGROUND);
                        }
                        break;
                    case R.id.seven_user_homepage_list_header_user_userhead_customview:
                        if (null == mPageData) {
                            return;
                        }

                        if (mPageData.isMe()) {
                            AddPlaceModel.setAddPictureType_MEHEAD();
                            showDialog(DIALOG_CHANGE_HEAD);
                        } else {
                            // On someone else's page, and only inside UserHomePageActivity, the
                            // head opens a big-picture fly-out. The getOriginalThumbnailURL result
                            // is queued for download, and it goes to the animation together with
                            // the thumbnail URL.
                            if (getActivity() instanceof UserHomePageActivity && null != mPageData && null != mPageData.mSavedData) {
                                UserSummary user = mPageData.mSavedData.mUser;
                                if (null != user && !user.isDataInValid() && !TextUtils.isEmpty(user.getOriginalThumbnailURL())) {
                                    ImageManager.getInstance().addUrlToQueue(user.getOriginalThumbnailURL());
                                    AnimationCommonUseUtil.showBigPicFlyOut(getActivity(), getActivity().findViewById(R.id.me_my_bighead_2), getActivity().getWindowManager(), getResources(),
                                            mUserHeadImage.getUserHeadImageView(), getHandler(), user.getOriginalThumbnailURL(), user.getThumbnailUrl());
                                }
                            }
                        }

                        break;
                    case R.id.seven_user_homepage_list_header_user_following_text:
                        // The people lists and the praised-picture wall need a non-empty user id,
                        // so the empty string that parseBundle can leave blocks them.
                        if (null != mPageData && !TextUtils.isEmpty(mPageData.sLastPageUserId)) {
                            PeopleListFatActivity.jumpToThisForFollows(getActivity(), getFragment(), mPageData.sLastPageUserId);
                        }
                        break;
                    case R.id.seven_user_homepage_list_header_user_follower_text:
                        if (null != mPageData && !TextUtils.isEmpty(mPageData.sLastPageUserId)) {
                            PeopleListFatActivity.jumpToThisForFans(getActivity(), getFragment(), mPageData.sLastPageUserId);
                        }
                        break;
                    case R.id.seven_user_homepage_list_header_user_likes_layout:
                        if (null != mPageData && !TextUtils.isEmpty(mPageData.sLastPageUserId)) {
                            PictureWallFatActivity.jumpToThisForPraisePicList(getContext(), mPageData.sLastPageUserId);
                        }
                        break;
                    case R.id.seven_user_homepage_list_header_user_settings_button:
                        // Settings get the loaded user only when its connection list exists,
                        // otherwise null.
                        if (hasUserConnectionListInfo()) {
                            SettingCenterActivity.jumpToThis(getActivity(), mUserHomepageTransaction.mDataProvider.getData().mUser);
                        } else {
                            SettingCenterActivity.jumpToThis(getActivity(), null);
                        }
                        break;
                    case R.id.seven_main_left_fragment_visitors_layout: // PeopleListFatActivity
                        // Visitors always open for the logged-in user's id, since the layout shows
                        // only on the user's own page.
                        PeopleListFatActivity.jumpToThisForVisitors(getActivity(), UserHomePageFragment.this, LoginModel.getInstance().getUserID());
                        break;
                    case R.id.seven_user_homepage_list_header_user_msg_friend_button:
                        if (v.getTag() instanceof UserSummary) {
                            ChatMessageActivity.jump(getActivity(), (UserSummary) v.getTag());
                        }
                        break;
                    // Mode buttons switch the list using the data tagged at the last render, then
                    // update the selection.
                    case R.id.seven_user_homepage_list_header_user_call_calendar_button:
                        if (v.getTag() instanceof V2MeViewDS) {
                            V2MeViewDS nTag = (V2MeViewDS) v.getTag();
                            setViewModel(1, nTag);
                            selectButton(v);
                        }
                        break;
                    case R.id.seven_user_homepage_list_header_user_call_small_pic_button:
                        if (v.getTag() instanceof V2MeViewDS) {
                            V2MeViewDS nTag = (V2MeViewDS) v.getTag();
                            setViewModel(2, nTag);
                            selectButton(v);
                        }
                        break;
                    case R.id.seven_user_homepage_list_header_user_call_event_list_button:
                        if (v.getTag() instanceof V2MeViewDS) {
                            V2MeViewDS nTag = (V2MeViewDS) v.getTag();
                            setViewModel(3, nTag);
                            selectButton(v);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Creates the handler lazily on the calling thread's Looper, since Handler() with no arguments
     * binds there; later calls reuse it.
     */
    @Override
    public void initHandler() {
        if (null == mHandler) {
            mHandler = new Handler();
        }
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Passing null to removeCallbacksAndMessages removes every pending callback and message, so
     * tasks already posted, such as deleteStream or setImageHead, never run. The next initHandler
     * builds a fresh handler.
     */
    @Override
    public void releaseHandler() {
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
    }

    /**
     * Each instance of this fragment has its own handler, so releaseHandler() drops only the
     * pending posts queued by this instance and nulls only its handler.
     */
    private Handler mHandler;
}
