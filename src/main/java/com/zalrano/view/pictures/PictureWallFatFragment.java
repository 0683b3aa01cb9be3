/*
 * Shows a pull-to-refresh list of pictures whose request kind comes from the fragment's arguments
 * or saved state. The fragment's lifecycle drives an inner transaction: onCreate builds the key
 * holder, then a model of its type, then the transaction. onCreateView lets the transaction build
 * its view holder. onResume registers the fragment as the model's observer and syncs data, and
 * onPause unregisters it. Model state changes arrive in update, which tells the transaction
 * whether data came back, and the view holder then rebinds its adapter from the model's data
 * provider. Pull-down and load-more gestures call back into the transaction, which requests again
 * with the key holder's bundle.
 */
package com.zalrano.view.pictures;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.library.standard.V2EventList;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.login.LoginModel;
import com.zalrano.model.pictures.PictureWallModel;
import com.zalrano.model.pictures.PictureWallModel.PictureWallDataProvider;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.JsonRpcModel.JsonRpcState;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Logger;
import com.zalrano.util.SimplePullDownView;
import com.zalrano.view.ZalranoFragment;
import com.zalrano.view.TransactionBaseClass;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.main.MainActivity;
import com.zalrano.view.pictures.PictureWallTypeManager.PictureWallType;
import com.zalrano.view.topic.TopicActivity;

import java.util.Observable;
import java.util.Observer;

public class PictureWallFatFragment extends ZalranoFragment implements Observer {
    private boolean bIsControlBottomView = false;

    private PictureWallModel mModel;
    private PictureWallTransaction mTransaction;
    /**
     * Holds data passed to setCacheData until initDataContent hands it to the data provider, so it
     * only takes effect if set before that runs.
     */
    private V2EventList mCacheDataTemp;
    private PictureWallKeyDataHolder mKeyDataHolder;

    /**
     * Returns a bundle with no "cmd" entry; when parseBundle reads a bundle like this, the type
     * falls back to V2_EMPTY.
     */
    public static Bundle getBundleForEmpty() {
        return new Bundle();
    }

    public static PictureWallFatFragment getInstance(final Bundle bundleForRequest) {
        final PictureWallFatFragment f = new PictureWallFatFragment();
        f.setArguments(bundleForRequest);
        return f;
    }

    public void setIsControlBottomView(final boolean isControl) {
        bIsControlBottomView = isControl;
    }

    /**
     * Only stores the reference; it is read once, in the transaction's initDataContent.
     */
    public void setCacheData(final V2EventList cacheData) {
        mCacheDataTemp = cacheData;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key holder is built first because the model is created with its type and the
        // transaction takes both.
        mKeyDataHolder = new PictureWallKeyDataHolder(savedInstanceState, getActivity(), this);
        mModel = new PictureWallModel(mKeyDataHolder.getType());
        mTransaction = new PictureWallTransaction(getActivity(), this, mKeyDataHolder, mModel,
                mModel.getPictureWallDataProvider(), null);
    }

    /**
     * Guarded because mTransaction stays null until onCreate has run.
     */
    public void setDataContent(final V2EventList data, final Bundle bundleForRequest) {
        if (mTransaction != null) {
            mTransaction.setDataContent(data, bundleForRequest);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before synchroniseData means state changes from a request started by the
        // sync reach update.
        mModel.addObserver(this);
        mTransaction.resume();
        mTransaction.synchroniseData();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        mKeyDataHolder.packingBundle(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final int resid = R.layout.seven_simple_list_layout;
        // The inflated root goes to the transaction, which builds its view holder on it.
        final View view = inflater.inflate(resid, null);
        mTransaction.initViewContent(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (mTransaction != null) {
            // Clears the transaction's view state before the base class tears the view down.
            mTransaction.clearView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTransaction.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the addObserver in onResume, so no model updates reach this fragment while
        // it is paused.
        mModel.deleteObserver(this);
        mTransaction.pause();
    }

    @Override
    public void update(final Observable observable, final Object data) {
        // Only enum states from the picture wall model are handled; the raw cast to JsonRpcState
        // relies on the model sending that enum.
        if ((observable instanceof PictureWallModel) && (data instanceof Enum<?>)) {
            final Enum<JsonRpcState> cmdState = (Enum) data;
            AndroidUtil.cleanErrorTips(cmdState);
            if (cmdState == JsonRpcState.SEVEN_PICTURE_WALL_SUCCESS) {// 获取数据成功
                // The first flag is true only on success; failure and error both pass false with
                // the same other two flags, so the list is handled the same way in both cases.
                mTransaction.onDataReady(true, true, false);
            } else if (cmdState == JsonRpcState.SEVEN_PICTURE_WALL_FAILD) {// 获取数据失败
                this.showToast(mModel.getMsg());
                mTransaction.onDataReady(false, true, false);
            } else if (cmdState == JsonRpcState.SEVEN_PICTURE_WALL_ERROR) {
                AndroidUtil.showErrorTips();
                mTransaction.onDataReady(false, true, false);
            } else if (cmdState == JsonRpcState.REQUEST_CANCEL) {
                // A cancelled request only ends the progress indicator; no data-ready callback is
                // made.
                mTransaction.removeProgressBar(true);
            }
        }
    }

    @Override
    public void resetTopBarToCurrent(final Activity atvi) {
        // Under MainActivity the top bar is left alone; elsewhere the bar gets a back button that
        // finishes the host activity and the title from the "title" argument.
        if (!(atvi instanceof MainActivity)) {
            super.setTopBar(atvi);
            realeaseActionBar();
            setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
                @Override
                public void performAction(final View view) {
                    PictureWallFatFragment.this.getActivity().finish();
                }
            });
            if (mKeyDataHolder != null) {
                setTitle(mKeyDataHolder.sLastPageTitle);
            }
        }
    }

    /**
     * Ties the model, its data provider and the view holder together and implements the pull-down
     * callbacks that trigger requests.
     */
    public class PictureWallTransaction extends TransactionBaseClass implements SimplePullDownView.OnRefreshListioner {
        /**
         * These shadow the fragment's fields of the same names; initDataContent fills them by
         * casting its arguments.
         */
        private PictureWallModel mModel;
        private PictureWallKeyDataHolder mKeyDataHolder;
        private PictureWallDataProvider mDataProvider;
        private PictureWallViewHolder mViewHolder;
        private long mLastUpdateTime;
        private ViewHolderBaseClass mViewPager;

        public PictureWallTransaction(final Activity atyv, final Fragment fragm,
                final DataHolderKeyParamsBaseClass pageData,
                final JsonRpcModel jsonRpcModel, final DataProviderBaseClass dataProvider,
                final Object[] params) {
            super(atyv, fragm, pageData, jsonRpcModel, dataProvider, params);
        }

        public void setExtraViewHolder(final ViewHolderBaseClass extraViewHolder) {
            mViewPager = extraViewHolder;
        }

        @Override
        protected void initDataContent(final JsonRpcModel jsonRpcModel,
                final DataProviderBaseClass dataProvider, final DataHolderKeyParamsBaseClass pageData,
                final Object... params) {
            super.initDataContent(jsonRpcModel, dataProvider, pageData, params);
            mModel = (PictureWallModel) jsonRpcModel;
            mDataProvider = mModel.getPictureWallDataProvider();
            mKeyDataHolder = (PictureWallKeyDataHolder) pageData;

            // Cached data, if given, is placed in the provider here so the view holder can show it
            // before any request returns.
            if (mCacheDataTemp != null) {
                if (Logger.isLoggingEnabled()) {
                    LoggerDebug("\t mCacheDataTemp != null ,set data to cache " + " ,data.size() is --> "
                            + mCacheDataTemp.mList.size() + " " + mCacheDataTemp);
                }
                mDataProvider.setCachedData(mCacheDataTemp);
            }
        }

        @Override
        public void showProgressBar() {
            super.showProgressBar();
            PictureWallFatFragment.this.showRefreshProgresBar();
        }

        @Override
        public void removeProgressBar(final boolean setDataStatusToOld) {
            super.removeProgressBar(setDataStatusToOld);
            PictureWallFatFragment.this.removeRefreshProgresBar();
        }

        @Override
        public void doWhenDataEmpty() {
            // For V2_PLACE_HOT the list is scrolled to the top and a progress bar shown on the
            // fragment's handler before refreshing. Other types refresh at once.
            if (mKeyDataHolder.getType() == PictureWallType.V2_PLACE_HOT) {
                PictureWallFatFragment.this.handPost(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception here, for example a view holder or list not yet set, is
                        // swallowed so that onRefresh below still runs.
                        try {
                            mViewHolder.mListView.setSelection(0);
                            mViewHolder.showProgressBar();
                        } catch (final Exception e) {
                        }

                        onRefresh();
                    }
                });
            } else {
                onRefresh();
            }
        }


        @Override
        public void synchroniseData(final Object... params) {
            // Only V2_PLACE_HOT is checked for staleness. mLastUpdateTime starts at 0, so the
            // first sync always marks the data empty. After a request at time T, a sync at T+20
            // min gives 1,200,000 ms and is kept, while T+31 min gives 1,860,000 ms and is marked
            // empty.
            if (mKeyDataHolder.getType() == PictureWallType.V2_PLACE_HOT) {
                // stale after 30 minutes or when a forced refresh is pending
                if (PictureWallFatFragment.this.isForceRefresh(true)
                        || (System.currentTimeMillis() - mLastUpdateTime) > 1800000L) {
                    if (Logger.isLoggingEnabled()) {
                        LoggerInfo("\t passed an hour , have a refresh ...");
                    }
                    // Marking the data status empty before calling the base sync is what makes
                    // that sync treat the data as needing a fresh load.
                    getTracerRobot().setDataStatusEmpty();
                }
            }
            super.synchroniseData(params);
        }

        @Override
        public ViewHolderBaseClass setViewHolder(final View rootView, final Object... params) {
            mViewHolder = new PictureWallViewHolder(rootView, getFragment(), getDataProvider(), getPageData(), null);
            return mViewHolder;
        }

        @Override
        public void requestData(final Object... params) {
            super.requestData(params);
            // The timestamp is taken when the request is issued, not when its data arrives, and it
            // is what the staleness check in synchroniseData measures against.
            mLastUpdateTime = System.currentTimeMillis();
        }

        @Override
        public void onRefresh() {
            // The first argument is true for a pull-down refresh and false for load-more; both
            // reuse the same request bundle.
            requestData(true, mKeyDataHolder.getBundle());
        }

        @Override
        public void onLoadMore() {
            requestData(false, mKeyDataHolder.getBundle());
        }

        /**
         * Replaces the request bundle and puts the given list straight into the provider without
         * issuing a request.
         */
        public void setDataContent(final V2EventList data, final Bundle bundleForRequest) {
            mKeyDataHolder.setBunlle(bundleForRequest, true);
            mDataProvider.setCachedData(data);
        }

        private class PictureWallViewHolder extends ViewHolderBaseClass {
            private ListView mListView;
            private PictureWallAdapter mAdapter;
            private SimplePullDownView mPuller;

            @Override
            public void clear() {
                super.clear();
                if (mListView != null) {
                    mListView.setAdapter(null);
                }
                mAdapter = null;
                mPuller = null;
                mListView = null;
            }

            @Override
            public void showProgressBar() {
                super.showProgressBar();
                // Null-checked because clear() nulls the puller.
                if (mPuller != null) {
                    mPuller.showRefreshProgressbar();
                }
            }

            public PictureWallViewHolder(final View rootView, final Fragment fragment,
                    final DataProviderBaseClass dataProvider, final DataHolderKeyParamsBaseClass pageData,
                    final Object[] params) {
                super(rootView, fragment, dataProvider, pageData, params);
            }

            @Override
            public void initView(final DataProviderBaseClass dataProvider,
                    final DataHolderKeyParamsBaseClass pageData,
                    final Object... params) {
                // Inside TopicActivity the top bar is left as the host set it.
                if (!(getActivity() instanceof TopicActivity)) {
                    PictureWallFatFragment.this.resetTopBarToCurrent(getActivity());
                }

                mPuller = (SimplePullDownView) getRootView().findViewById(R.id.seven_simple_list_puller);
                mPuller.setViewToHide();

                mListView = (ListView) getRootView().findViewById(R.id.seven_simple_list_listview);
                // Only the search types pass a value to initEmptyView; every other type keeps the
                // puller's default empty view.
                switch (mKeyDataHolder.getType()) {
                    case V2_SEARCH_PIC_BY_LABLE_AND_TITLE:
                    case V2_SEARCH_PIC_BY_LABLE:
                        mPuller.initEmptyView(15);
                        break;
                    case V2_SEARCH_BY_TYPE_SUBTYPE:
                        mPuller.initEmptyView(12);
                        break;
                    default:
                        break;
                }

                V2EventList data;
                // The adapter starts with the provider's current list when there is one, otherwise
                // with null; updateView supplies the list later.
                if (dataProvider instanceof PictureWallDataProvider
                        && ((PictureWallDataProvider) dataProvider).getData() instanceof V2EventList
                        && (data = ((PictureWallDataProvider) dataProvider).getData()).mList != null) {
                    mAdapter = new PictureWallAdapter(getFragment(), mListView,
                            data.mList,
                            ((PictureWallKeyDataHolder) pageData).isShowPicInfo());
                } else {
                    mAdapter = new PictureWallAdapter(getFragment(), mListView,
                            null,
                            ((PictureWallKeyDataHolder) pageData).isShowPicInfo());
                }

                // Set last, so the puller's refresh and load-more gestures go to this
                // transaction's onRefresh and onLoadMore.
                mPuller.setRefreshListioner(PictureWallTransaction.this);
            }

            @Override
            public void updateView(final DataProviderBaseClass dataProvider, final Object... params) {
                if (Logger.isLoggingEnabled()) {
                    LoggerInfo("updateView");
                }
                if (dataProvider instanceof PictureWallDataProvider) {
                    if (((PictureWallDataProvider) dataProvider).getData() instanceof V2EventList) {
                        final V2EventList data = ((PictureWallDataProvider) dataProvider).getData();
                        if (data.mList != null) {
                            if (Logger.isLoggingEnabled()) {
                                LoggerInfo("\t start to update view ...");
                            }

                            // The adapter's list is swapped only when the provider holds a
                            // different list object; the adapter is notified either way, so
                            // in-place changes to the same list still show.
                            if (mAdapter.getList() != data.mList) {
                                if (Logger.isLoggingEnabled()) {
                                    LoggerInfo("\t set list ...");
                                }
                                mAdapter.setArrayList(data.mList);
                            }
                            mAdapter.notifyDataSetChanged();

                            // The next-page flag decides whether the puller offers load-more.
                            mPuller.setHasMore(data.isHaveNextPage());
                        }
                    }
                }
                // Runs even when there is no usable data, so the pull-down indicator always ends
                // after an update.
                mPuller.onRefreshComplete();
            }
        }
    }

    /**
     * Each instance of this fragment has its own handler, so releaseHandler() drops only the
     * pending posts queued by this instance and nulls only its handler.
     */
    private Handler mHandler;

    @Override
    public void initHandler() {
        // Created only once; the no-argument Handler binds to the Looper of the thread that calls
        // this.
        if (mHandler == null) {
            mHandler = new Handler();
        }
    }

    /**
     * Returns null before initHandler or after releaseHandler.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void releaseHandler() {
        if (mHandler != null) {
            // Passing null removes every pending callback and message on this handler before the
            // reference is dropped.
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
    }

    @Override
    protected String getSimpleName() {
        // Appends String.valueOf the picture wall type once the key holder exists, so each type
        // gets its own name.
        return mKeyDataHolder != null ? "PictureWallFatFragment" + String.valueOf(mKeyDataHolder.getType())
                : "PictureWallFatFragment";
    }

    /**
     * Parses and saves the request arguments: picture wall type, title, user id, whether to show
     * picture info, and the empty-list message.
     */
    public class PictureWallKeyDataHolder extends DataHolderKeyParamsBaseClass {
        private PictureWallTypeManager.PictureWallType mType;

        public String sNoContentValue;

        private String sUserId;
        private boolean bIsShowPicInfo;
        private boolean bIsMe;
        {
            bIsMe = false;
        }

        public String sLastPageTitle;

        public boolean isShowPicInfo() {
            return bIsShowPicInfo;
        }

        public PictureWallTypeManager.PictureWallType getType() {
            return mType;
        }

        public PictureWallKeyDataHolder(final Bundle savedInstanceState,
                final Activity atvi, final Fragment fragm) {
            super(savedInstanceState, atvi, fragm);
        }

        @Override
        public void parseBundle(final Bundle bundle) {
            if (Logger.isLoggingEnabled()) {
                LoggerInfo("parseBundle");
            }
            // Missing keys give false and null here; a missing "cmd" is handled just below.
            bIsShowPicInfo = bundle.getBoolean("isShowPicInfo");
            sLastPageTitle = bundle.getString("title");
            mType = (PictureWallType) bundle.getSerializable("cmd");
            if (Logger.isLoggingEnabled()) {
                LoggerDebug("\t mType -> " + mType);
            }
            if (bundle.containsKey("userId")) {
                sUserId = bundle.getString("userId");
                if (!TextUtils.isEmpty(sUserId)) {
                    bIsMe = sUserId.equals(LoginModel.getInstance().getUserID());
                }
            }
            // Defaulting to V2_EMPTY is needed because a switch on a null enum throws
            // NullPointerException.
            if (mType == null) {
                mType = PictureWallType.V2_EMPTY;
            }

            // Liked and favorite lists choose their message by whether the list is the logged-in
            // user's own; every other type uses the generic tip.
            switch (mType) {
                case V2_USER_PRAISED_PIC_LIST:
                    if (getIsMe()) {
                        setNoContentTipValue(R.string.TKN_text_me_view_nolikes);
                    } else {
                        setNoContentTipValue(R.string.TKN_text_ta_view_nolikes);
                    }
                    break;
                case V2_USER_FAVORITES_PIC_LIST:
                    if (getIsMe()) {
                        setNoContentTipValue(R.string.TKN_text_me_view_nofavorites);
                    } else {
                        setNoContentTipValue(R.string.TKN_text_ta_view_nofavorites);
                    }
                    break;
                default:
                    setNoContentTipValue(R.string.TKN_text_big_small_tip);
                    break;
            }
        }

        private boolean getIsMe() {
            return bIsMe;
        }

        private void setNoContentTipValue(final int noTipRes) {
            int res = noTipRes;
            // Any non-positive resource id falls back to the generic tip.
            if (noTipRes <= 0) {// none tip ,use
                                // res=R.string.TKN_text_big_small_tip
                res = R.string.TKN_text_big_small_tip;
            }
            // Reads resources through the outer fragment, which has to be attached to an activity
            // at this point.
            sNoContentValue = PictureWallFatFragment.this.getResources().getString(res);
        }

        public String getNoContentValue() {
            return sNoContentValue;
        }

        @Override
        public void packingBundle(final Bundle outState) {
            // Most keys are copied unchanged from the current request bundle, but "cmd" and
            // "title" come from the parsed fields, so a V2_EMPTY fallback type is what gets saved.
            outState.putBoolean(
                    "isShowPicInfo",
                    getBundle().getBoolean("isShowPicInfo"));
            outState.putString("userId", getBundle().getString("userId"));
            outState.putSerializable("cmd", mType);
            outState.putString("title", sLastPageTitle);
            outState.putString("date", getBundle().getString("date"));
            outState.putString("labelName",
                    getBundle().getString("labelName"));
            outState.putString("effectType",
                    getBundle().getString("effectType"));
            outState.putString("effectName",
                    getBundle().getString("effectName"));
            outState.putString("columnName",
                    getBundle().getString("columnName"));
            outState.putString("columnType",
                    getBundle().getString("columnType"));
            outState.putString("topicJsonToString",
                    getBundle().getString("topicJsonToString"));
            outState.putString("topicAdvId",
                    getBundle().getString("topicAdvId"));
            outState.putString("picType", getBundle().getString("picType"));
            outState.putString("picSubType", getBundle().getString("picSubType"));
        }
    }
}
