/*
 * Shows one stream item's detail page, with a nearby section of places and users below it, as one
 * page of the hosting V2StreamDetailActivity, which tracks a current index. onCreate reads the
 * item, its place id and any saved nearby data from the arguments or the saved state. onCreateView
 * builds the view holders and two transactions, one for the detail and one for nearby info, and
 * seeds them from that data. The transactions request their data from their own
 * V2StreamDetailModel, and the fragment observes that model, a shared interaction model and the
 * media download manager; update() turns each notification into a redraw, a toast or a voice
 * action. Observers are registered in onResume and removed in onPause, so pages that are not in
 * the foreground receive no notifications.
 */
package com.zalrano.view.pictures;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.library.standard.User;
import com.zalrano.library.standard.V2Comment;
import com.zalrano.library.standard.V2CommmentList;
import com.zalrano.library.standard.V2EventList;
import com.zalrano.library.standard.V2NearByUserListDS;
import com.zalrano.library.standard.V2NeayByInfoDS;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.JsonRpcModel.JsonRpcState;
import com.zalrano.oldmodel.V2StreamDetailModel;
import com.zalrano.oldmodel.V2StreamInteractionModel;
import com.zalrano.util.AutoPlayingHelper;
import com.zalrano.util.Logger;
import com.zalrano.util.download.MediaDownloadManager;
import com.zalrano.util.download.VoiceDownLoadType;
import com.zalrano.util.download.VoiceDownloadData;
import com.zalrano.video.play.MediaPlaySingleInstance;
import com.zalrano.video.play.MyVideoDownloadHelper;
import com.zalrano.view.ZalranoFragment;
import com.zalrano.view.TransactionBaseClass;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.customview.CustomViewCornerView;
import com.zalrano.view.customview.CustomViewUserHead;
import com.zalrano.view.event.EventItemViewHolder;
import com.zalrano.view.search.people.PeopleListFatActivity;
import com.zalrano.view.user.UserHomePageActivity;
import com.zalrano.voice.VoiceDownloadHelper;
import com.zalrano.voice.callbacks.IVoiceDataCallbacks;
import com.zalrano.voice.callbacks.IVoiceUiCallBacks;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * class for display stream single
 * 
 */
public class V2StreamDetailFragment extends ZalranoFragment implements Observer {
    
    /**
     * The timestamp suffix is computed once, when the class is initialised, so every instance of
     * this fragment in a process logs under the same tag.
     */
    private final static String TAG = V2StreamDetailFragment.class.getSimpleName() + System.currentTimeMillis();

    public static int TYPE_STREAM_DETAIL = 0x780348C2;
    public static int TYPE_NEARBY = 0x780348C3;
    

    /**
     * Each instance of this fragment has its own handler, so releaseHandler() drops only the
     * pending posts queued by this instance and nulls only its handler.
     */
    private Handler mHandler;

    /**
     * Created by ViewHolderStreamDetail.initView and set to null by TransactionStreamDetail.clear,
     * so most users check it for null first.
     */
    public VoiceDownloadHelper mDownLoadHelper;// 音频播放辅助类

    /**
     * Set in onCreateView only when the host is a V2StreamDetailActivity; while it is null,
     * isCurrentFragment returns false and no auto play is scheduled.
     */
    private V2StreamDetailActivity mActivity;
    private V2StreamDetailModel mStreamDetailModel;

    private ViewHolderStreamDetail mStreamDetailViewHolder;
    public TransactionStreamDetail mTransactionStreamDetail;
    private TransactionNeayBy mTransactionNeayBy;

    /**
     * The item handed in by the previous page or restored from saved state; it seeds the detail
     * provider's cache and supplies the coordinates for the nearby request.
     */
    private V2StreamItemDS mLastPageStreamData;
    /**
     * Place id used for every detail request; taken from the item's sId when an item is present,
     * otherwise from the plain "placeId" string.
     */
    public String sLastPagePlaceId;
    /**
     * Nearby data restored from saved state; when present, TransactionNeayBy seeds its provider
     * with it instead of starting empty.
     */
    private V2NeayByInfoDS mSavedNearByData;
    /**
     * This page's position among its siblings; it is compared with the activity's current index
     * and stamped onto every audio item so voice callbacks can be routed to this page.
     */
    private int mIndex = 0;

    /**
     * Registered with MediaDownloadManager next to the fragment itself in onResume, and removed
     * again in onPause.
     */
    private MyVideoDownloadHelper myVideoDownloadHelper;

    /**
     * 
     * @param index  全局位置
     */
    public static V2StreamDetailFragment getInstanceFragment(int index, V2EventList lastPageEventList,
            ArrayList<String> lastPagePlaceIdStringList, VoiceDownloadHelper downloadHelper) {
        // The index picks the entry from each list, and an entry is stored only when its list is
        // long enough. Example: index 2 with a two-item event list and a five-item id list stores
        // no "placeData" but stores placeId = ids[2]. The index itself is always stored, and when
        // neither entry fits, initBundle leaves the place id null.
        V2StreamDetailFragment ret = new V2StreamDetailFragment();
        Bundle bundle = new Bundle();
        
        // if null, we will request from netspace.
        if (lastPageEventList != null && lastPageEventList.mList.size() > index) {
            bundle.putParcelable("placeData", lastPageEventList.mList.get(index));
        }
        if (lastPagePlaceIdStringList != null && lastPagePlaceIdStringList.size() > index) {
            bundle.putString("placeId", lastPagePlaceIdStringList.get(index));
        }
        bundle.putInt("index", index);
        ret.setArguments(bundle);
        return ret;
    }

    @Override
    public void resetTopBarToCurrent(Activity activity) {
        // Rebuilds the action bar for this page: the back button finishes the host activity, and
        // refresh re-requests only the detail, not the nearby info.
        super.setTopBar(activity);
        realeaseActionBar();
        setTitle(R.string.TKN_text_detail_peter);
        setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
            @Override
            public void performAction(View view) {
                if (V2StreamDetailFragment.this.getActivity() != null) {
                    V2StreamDetailFragment.this.getActivity().finish();
                }
            }
        });
        addRefreshAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_refresh) {
            @Override
            public void performAction(View view) {
                // Goes through requestData, so the progress bar is shown and any voice playback is
                // stopped before the new request is sent.
                mTransactionStreamDetail.requestData();
            }
        });
    }
    
    public MyVideoDownloadHelper getVideoDownloadHelper(){
        return this.myVideoDownloadHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, so the model and the bundle values already exist when
        // initTransactions seeds the providers from them.
        super.onCreate(savedInstanceState);
        initGlobalData(savedInstanceState);
        initBundle(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.seven_stream_detail_fragment, container, false);

        // Order matters: the view holder must exist before the transactions bind views, because
        // setViewHolder reads the sub-holders of mStreamDetailViewHolder, and initTransactionsView
        // needs the transactions that initTransactions creates.
        initGlobalView(rootView);
        initTransactions();
        initTransactionsView(rootView);
        
        if (getActivity() instanceof V2StreamDetailActivity) {
            mActivity = (V2StreamDetailActivity) getActivity();
        }
        return rootView;
    }

    public void initGlobalData(Bundle savedInstanceState) {
        mStreamDetailModel = new V2StreamDetailModel();
        myVideoDownloadHelper = new MyVideoDownloadHelper();
    }
    
    /**
     * Saved state wins only when it describes the same place as the arguments. Example: arguments
     * id "A" and saved id "A" restore the index and nearby data from saved state; arguments id "B"
     * against saved "A" take the index, item and id from the arguments and leave nearby data null
     * so it is fetched again. When the arguments carry no id at all, the saved item and id are
     * kept, but mIndex stays 0 and no nearby data is restored.
     */
    public void initBundle(Bundle savedInstanceState){
        if (savedInstanceState != null) {
         // savedInstanceState 优先
            mLastPageStreamData = savedInstanceState.getParcelable("placeData");
            if (mLastPageStreamData != null) {
                sLastPagePlaceId = mLastPageStreamData.sId;
            } else {
                sLastPagePlaceId = savedInstanceState.getString("placeId");
            }
            
            // Same rule as above applied to the arguments: the item's sId takes precedence over
            // the plain id string.
            V2StreamItemDS tempStream = getArguments().getParcelable("placeData");
            String tempPlaceId;
            if (tempStream != null) {
                tempPlaceId = tempStream.sId;
            } else {
                tempPlaceId = getArguments().getString("placeId");
            }

            // save _id
            if (!TextUtils.isEmpty(tempPlaceId)) {
                if (tempPlaceId.equals(sLastPagePlaceId)) {
                    mIndex = savedInstanceState.getInt("index");
                    mSavedNearByData = savedInstanceState.getParcelable("nearByData");
                } else {
                    mIndex = getArguments().getInt("index");
                    mLastPageStreamData = tempStream;
                    sLastPagePlaceId = tempPlaceId;
                }
            }
        } else {
            // First creation: everything comes from the arguments written by getInstanceFragment.
            Bundle bundle = getArguments();
            mIndex = bundle.getInt("index");
            mLastPageStreamData = bundle.getParcelable("placeData");
            // save _id
            if (mLastPageStreamData != null) {
                sLastPagePlaceId = mLastPageStreamData.sId;
            } else {
                sLastPagePlaceId = bundle.getString("placeId");
            }
            // getInstanceFragment never puts "nearByData", so for fragments built there this is
            // null and the nearby info is requested.
            mSavedNearByData = bundle.getParcelable("nearByData");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {// 切换至其他界面时，被系统回收activity时，记录dataholder,下次进入时，就不必从网络加载数据了
        if (Logger.isLoggingEnabled()) {
            Logger.debug(TAG, "onSaveInstanceState");
        }
        // Saves the fetched detail when there is one, so a restored page starts from the newest
        // data rather than the item first handed in; falls back to the passed-in item.
        if(mStreamDetailModel.mDataProviderStreamDetail.mData != null){
            outState.putParcelable("placeData", mStreamDetailModel.mDataProviderStreamDetail.mData);
        }else{
            outState.putParcelable("placeData", mLastPageStreamData);
        }
        outState.putString("placeId", sLastPagePlaceId);
        outState.putInt("index", mIndex);
        // May be null when nearby info was never loaded; initBundle then restores null and the
        // nearby transaction fetches again.
        outState.putParcelable("nearByData", mStreamDetailModel.mDataProviderNearByInfo.mData);
        super.onSaveInstanceState(outState);
    }
    
   

    /**
     * init ui controls.
     * 
     * @param rootView
     */
    public void initGlobalView(View rootView) {
        mStreamDetailViewHolder = new ViewHolderStreamDetail(rootView, this);
    }

    /**
     * 对象加入观察者队列
     */
    @Override
    public void onResume() {
        // Observers are registered before synchronising, so a notification caused by a request
        // sent from synchroniseData reaches update(). java.util.Observable ignores an observer
        // that is already registered, so repeated resumes do not register twice.
        super.onResume();
        MediaDownloadManager.instance().addObserver(this);
        MediaDownloadManager.instance().addObserver(myVideoDownloadHelper);
        mStreamDetailModel.addObserver(this);
        V2StreamInteractionModel.getInstance().addObserver(this);
        // Synchronise first, so the views reflect the current data status, then resume, which
        // takes the voice helper out of sleep mode.
        doTransactionsSynchronise();
        doTransactionsResume();
    }
    
    @Override
    public void onPause() {
        // Mirrors onResume: stops notifications, pauses the detail transaction, which releases
        // voice playback, and releases the shared video player.
        super.onPause();
        MediaDownloadManager.instance().deleteObserver(this);
        MediaDownloadManager.instance().deleteObserver(myVideoDownloadHelper);
        mStreamDetailModel.deleteObserver(this);
        V2StreamInteractionModel.getInstance().deleteObserver(this);
        this.doTransactionsPause();
        
        MediaPlaySingleInstance.getInstance().releasePlayer();
    }
    
    @Override
    public void onDestroyView() {
        // Both transactions are asked to clearView before the holder reference is dropped, so
        // neither keeps pointing into the destroyed view tree.
        if(mTransactionStreamDetail != null){
            mTransactionStreamDetail.clearView();
        }
        if(mTransactionNeayBy != null){
            mTransactionNeayBy.clearView();
        }
        mStreamDetailViewHolder = null;
        super.onDestroyView();
    }

    /**
     * 从观察者容器中清除自身对象
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The other observers are already removed in onPause; deleteObserver on an observer that
        // is not registered simply has no effect.
        MediaDownloadManager.instance().deleteObserver(this);
    }

    @Override
    public void showRefreshProgresBar() {
        super.showRefreshProgresBar();
        // stop the playing
        if (mDownLoadHelper != null) {
            // Stops voice playback whenever the refresh progress bar appears, which happens on
            // each detail request and while a request is still in progress.
            mDownLoadHelper.getPlayManager().releaseResource();
        }
    }
    
    public void doAutoPlayTrying(){
        Logger.debug(TAG, "doAutoPlayTrying sent from activity");
        // Does nothing until onCreateView has built the transaction.
        if(mTransactionStreamDetail != null){
            mTransactionStreamDetail.doAutoPlayTrying();
        }
    }

    private void doJumptoMap(int enterport, double lat, double lon) {
    }

    public VoiceDownloadHelper getDownLoadHelper() {
        return mDownLoadHelper;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result codes below are acted on; request 200 and any unknown code are ignored.
        switch (requestCode) {
        case 200:
            break;
        case 201:
            // A confirmed result here closes the whole detail activity and reports 206 to whoever
            // started it.
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(206);
                getActivity().finish();
            }
            break;
        // Both request codes return a full comment list under "content". The "placeId" extra is
        // only checked for being non-empty, and the list is applied to the loaded item.
        case 1001: // comment count changed or update
        case 1002:
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle AllData = data.getExtras();
                if (AllData != null) {
                    V2CommmentList updateComment =(V2CommmentList) AllData.getParcelable("content");
                    String _id = AllData.getString("placeId");
                    if (TextUtils.isEmpty(_id) || updateComment == null) {
                        break;
                    }
                    mTransactionStreamDetail.updateStreamCommentList(updateComment);
                }
            }
            break;
        case 1003:
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle AllData = data.getExtras();
                if (AllData != null) {
                    // A single new comment is merged through the V2Comment overload instead of a
                    // whole list.
                    V2Comment myComment =(V2Comment) AllData.getParcelable("myComment");
                    String _id = AllData.getString("placeId");
                    if (!TextUtils.isEmpty(_id) && null != myComment) {
                        mTransactionStreamDetail.updateStreamCommentList(myComment);
                    }
                   
                }
            }
            break;
        default:
            break;
        }

    }
    

    @Override
    public void update(Observable observable, Object data) {
        if(Logger.isLoggingEnabled()){
            Logger.debug(TAG, "update \t t is " + observable + " o is " + data);
        }
        // Each fragment has its own V2StreamDetailModel, so these states always concern this page;
        // cleanErrorTips runs first for every state.
        if (observable instanceof V2StreamDetailModel) { // update UI
            if (data instanceof Enum<?>) {
                Enum<JsonRpcState> c = (Enum<JsonRpcState>) data;
                cleanErrorTips(c);
                if (c == JsonRpcState.V2_STREAM_DETAIL_SUCCESS) {// 正常返回(不用主动发更新事件，由数据对象发事件，对象是谁就让谁更新吧~)
                    // The data is marked old before it is drawn, so a later synchroniseData
                    // redraws it with onDataReady(false, false) instead of fetching it again.
                    mTransactionStreamDetail.getTracerRobot().setDataStatusOld();
                    mTransactionStreamDetail.onDataReady(true, true);

                } else if (c == JsonRpcState.V2_STREAM_DETAIL_FALIED) {// 有数据返回，但有错误(非插入&非修改)
                    mTransactionStreamDetail.getTracerRobot().setDataStatusOld();
                    // A failed detail removes this stream's page from the host; the toast is shown
                    // only when this page is the visible one, because neighbouring pages can be
                    // fetching at the same time.
                    if (getMyActivity() != null && getMyActivity().mTransactionStreamDetailActivity != null) {
                        getMyActivity().mTransactionStreamDetailActivity.deleteStream(sLastPagePlaceId);
                    }
                    if (getMyActivity().getCurrentIndex() == mIndex) {
                        showToast(mStreamDetailModel.getMsg());
                    }

                } else if (c == JsonRpcState.V2_STREAM_DETAIL_ERROR) {
                    mTransactionStreamDetail.getTracerRobot().setDataStatusOld();
                    if (getMyActivity().getCurrentIndex() == mIndex)
                        showErrorTips();

                } else if (c == JsonRpcState.V2_NEARBY_INFO_SUCCESS) {// 正常返回(不用主动发更新事件，由数据对象发事件，对象是谁就让谁更新吧~)
                    // Nearby states follow the same pattern as the detail states but never check
                    // for the current page before showing a toast or error tips.
                    mTransactionNeayBy.getTracerRobot().setDataStatusOld();
                    mTransactionNeayBy.onDataReady(true, true);

                } else if (c == JsonRpcState.V2_NEARBY_INFO_FALIED) {// 有数据返回，但有错误(非插入&非修改)
                    mTransactionNeayBy.getTracerRobot().setDataStatusOld();
                    showToast(mStreamDetailModel.getMsg());
                } else if (c == JsonRpcState.V2_NEARBY_INFO_ERROR) {
                    mTransactionNeayBy.getTracerRobot().setDataStatusOld();
                    showErrorTips();
                }
            }
        } else if (observable instanceof V2StreamInteractionModel) {
            // V2StreamInteractionModel is a shared instance, so every resumed detail page redraws
            // on each praise state; only a failure also shows the model's message.
            if (data instanceof Enum<?>) {
                Enum<JsonRpcState> c = (Enum<JsonRpcState>) data;
                cleanErrorTips(c);
                if (c == JsonRpcState.STREAM_SEND_PRAISE_START || c == JsonRpcState.STREAM_SEND_PRAISE_SUCCESS) {
                    mTransactionStreamDetail.onDataReady(false, false);
                } else if (c == JsonRpcState.STREAM_SEND_PRAISE_FAILED) {
                    mTransactionStreamDetail.onDataReady(false, false);
                    showToast(V2StreamInteractionModel.getInstance().getMsg());
                } else if (c == JsonRpcState.STREAM_SEND_PRAISE_ERROR) {
                    mTransactionStreamDetail.onDataReady(false, false);
                }
            }
        }else if (observable instanceof MediaDownloadManager) {
            // 音频回调
            if (data instanceof VoiceDownloadData) {
                VoiceDownloadData mMediaDownLoadInfo = (VoiceDownloadData) data;
                // MediaDownloadManager is shared, so a download passes through only when it is a
                // stream-detail voice whose reference is still alive and whose position equals
                // mIndex, the value updateView stamped on this page's audio.
                if (mMediaDownLoadInfo.mType != VoiceDownLoadType.STREAM_DETAIL) {
                    return;
                }
                if (mMediaDownLoadInfo.voiceData == null) {
                    return;
                }
                IVoiceDataCallbacks audioInfoFromDownloader = mMediaDownLoadInfo.voiceData.get();
                if (audioInfoFromDownloader == null) {
                    return;
                }

                if (audioInfoFromDownloader.getPositionInArray() != mIndex) {
                    return;
                }

                // Status 1 starts playback of the downloaded voice; status 2 shows error tips and
                // then continues into the default branch; every other status only finishes the
                // download in the helper.
                switch (mMediaDownLoadInfo.status) {
                case 1:
                    mDownLoadHelper.postPlayRequest(false, audioInfoFromDownloader, null);
                    break;
                case 2:
                    showErrorTips();
                    // falls through to finish the download
                default:
                    mDownLoadHelper.onDownloadFinish(false, audioInfoFromDownloader);
                    break;
                }
            }
        }
    }

    private V2StreamDetailActivity getMyActivity() {
        // Returns null when the fragment is detached or hosted by a different activity.
        if (getActivity() instanceof V2StreamDetailActivity) {
            return (V2StreamDetailActivity) getActivity();
        }
        return null;
    }

    // ////////////////////////////////////////////////////////////////////////////
    //
    //
    // V2StreamDetailFragment Transactions
    //
    // ////////////////////////////////////////////////////////////////////////////
    /**
     * init data transations.
     * 
     */
    public void initTransactions() {
        // Both transactions share this page's model, so update() sees the states of both requests,
        // while each transaction has its own data provider. Their seeding reads
        // mLastPageStreamData and mSavedNearByData, which initBundle has already set in onCreate.
        mTransactionStreamDetail = new TransactionStreamDetail(getActivity(), this, null, mStreamDetailModel,
                mStreamDetailModel.mDataProviderStreamDetail, null);
        mTransactionNeayBy = new TransactionNeayBy(getActivity(), this, null, mStreamDetailModel,
                mStreamDetailModel.mDataProviderNearByInfo, null);
    }

    /**
     * init ui transactions
     * 
     * @param rootView
     */
    public void initTransactionsView(View rootView) {
        mTransactionStreamDetail.initViewContent(rootView);
        mTransactionNeayBy.initViewContent(rootView);
    }

    /**
     * synchronise ui and data.
     * 
     */
    public void doTransactionsSynchronise() {
        // Each transaction decides from its own data status whether to fetch, resend a delayed
        // notice or simply redraw.
        mTransactionStreamDetail.synchroniseData();
        mTransactionNeayBy.synchroniseData();
    }

    public void doTransactionsPause() {
        // Only the detail transaction holds media, so only it is paused and resumed.
        mTransactionStreamDetail.pause();
    }

    public void doTransactionsResume() {
        mTransactionStreamDetail.resume();
    }

    public void doTransactionsClear() {
        // Drops the data of both providers; the detail transaction also stops voice playback and
        // lets go of the voice helper.
        mTransactionStreamDetail.clear();
        mTransactionNeayBy.clear();
    }
    
    @Override
    protected String getSimpleName() {
        return "V2StreamDetailFragment";
    }
    @Override
    public void initHandler() {
        // Created lazily on the calling thread's looper, and reused until releaseHandler clears
        // it.
        if (mHandler == null) {
            mHandler = new Handler();
        }
    }
    @Override
    public Handler getHandler() {
        return mHandler;
    }
    @Override
    public void releaseHandler() {
        if (mHandler != null) {
            // A null token removes every pending callback and message on this handler before the
            // reference is dropped.
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
    }
    
    
    public void clearFragment() {
        doTransactionsClear();
    }
    
    public boolean isCurrentFragment(){
        // False while no V2StreamDetailActivity is attached; otherwise the activity decides
        // whether mIndex is the page on screen.
        return mActivity != null  && mActivity.isCurrentFragment(mIndex);
    }
    
    /**
     * ViewHolderStreamDetail
     * 
     * 
     */
    public class ViewHolderStreamDetail extends ViewHolderBaseClass {

        public EventItemViewHolder mViewHolderStream;
        public ViewHolderNearby mViewHolderNearBy;

        public ViewHolderStreamDetail(View view, Fragment fragment) {
            super(view, fragment);
        }

        @Override
        public void clear(){
            super.clear();
            if(mViewHolderStream != null){
                mViewHolderStream.clear();
                mViewHolderStream = null;
            }
            
            if(mViewHolderNearBy != null){
                mViewHolderNearBy.clear();
                mViewHolderNearBy = null;
            }
        }
        
        public void updateViewStream(V2StreamItemDS stream, int currentPosition) {
            mViewHolderStream.updateView(stream);
        }

        public void updateViewNearBy(V2NeayByInfoDS stream) {
            mViewHolderNearBy.updateView(stream);
        }

        /**
         * The voice helper has to exist before EventItemViewHolder, which receives it; each call
         * replaces the fragment's helper. Its UI callback redraws the stream whenever voice state
         * changes.
         */
        @Override
        public void initView(DataProviderBaseClass baseClass, DataHolderKeyParamsBaseClass paramsBaseClass,
                Object... params) {

            // voices
            mDownLoadHelper = new VoiceDownloadHelper(new IVoiceUiCallBacks() {

                @Override
                public void updateView(IVoiceDataCallbacks data) {
                    // Unlike the other redraws it passes an extra false, the flag updateView reads
                    // from its first parameter before trying auto play, so voice updates do not
                    // restart auto play.
                    mTransactionStreamDetail.onDataReady(false, false,false);
                }

                @Override
                public Context getContext() {
                    return ViewHolderStreamDetail.this.getContext();
                }
            });

            // views
            mViewHolderStream = new EventItemViewHolder(getRootView(), getFragment(), mDownLoadHelper);
            // The nearby holder looks up its views in the same root view as the stream holder.
            mViewHolderNearBy = new ViewHolderNearby(getRootView());// nearBy
        }

        /**
         * ViewHolderNearby
         * 
         * 
         */
        public class ViewHolderNearby extends ViewHolderBaseClass {

            /**
             * Four place slots and six user slots; the arrays below hold them in the same order as
             * the indices used by mClickListener.
             */
            private LinearLayout nearphotoimagelayout;
            private RelativeLayout nearphototextlayout;

            private CustomViewCornerView nearphotoone;
            private CustomViewCornerView nearphototwo;
            private CustomViewCornerView nearphotothree;
            private CustomViewCornerView nearphotofour;
            private CustomViewCornerView[] nearphotolist;

            private LinearLayout nearpeopleimagelayout;
            private RelativeLayout nearpeopletextlayout;

            private CustomViewUserHead nearpeopleone;
            private CustomViewUserHead nearpeopletwo;
            private CustomViewUserHead nearpeoplethree;
            private CustomViewUserHead nearpeoplefour;
            private CustomViewUserHead nearpeoplefive;
            private CustomViewUserHead nearpeoplesix;
            private LinearLayout scroo_layout;
            private LinearLayout scroo_layouttwo;
            private CustomViewUserHead[] nearpeoplelist;

            @Override
            public void clear(){
                super.clear();
                // Once the arrays are null, both update methods fall into their hide branch
                // instead of touching released views.
                nearpeoplelist = null;
                nearphotolist = null;
            }
            
            public ViewHolderNearby(View view) {
                super(view);
            }

            public void updateView(V2NeayByInfoDS stream) {
                // A null nearby object leaves the section as it was; the place list and the user
                // list are then drawn independently.
                if (stream != null) {
                    updateViewNearByPlace(stream.mNearByPlaceList);
                    updateViewNearbyUser(stream.mNearByUserList);
                }
            }

            /**
             * For each item i, slot i is shown and every slot after it is hidden, so when the loop
             * ends exactly min(size, 4) slots are visible. Example: 2 places show slots 0 and 1
             * and hide 2 and 3; with 6 places, slots 0 to 2 show places 0 to 2, slot 3 shows the
             * fixed "more" drawable, and places 4 and 5 match no slot. Each slot is tagged with
             * the whole list so a click can reach every item.
             */
            private void updateViewNearByPlace(V2EventList stream) {
                if (stream.mList.size() > 0 && nearphotolist != null) {
                    scroo_layouttwo.setVisibility(View.VISIBLE);
                    nearphototextlayout.setVisibility(View.VISIBLE);
                    nearphotoimagelayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < stream.mList.size(); i++) {
                        for (int j = 0; j < nearphotolist.length; j++) {
                            if (j == i) {
                                nearphotolist[j].setVisibility(View.VISIBLE);
                                if (j == nearphotolist.length - 1) {
                                    nearphotolist[j]
                                            .updateView(R.drawable.seven_pic_detail_more_pic_selector);
                                } else {
                                    nearphotolist[j].updateView(stream.mList.get(i),false, false);
                                }
                                nearphotolist[j].setTag(stream);
                                nearphotolist[j].setOnClickListener(mClickListener);
                            } else if (j > i) {
                                nearphotolist[j].setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                } else {
                    // An empty list or a cleared holder hides the title and the images but leaves
                    // scroo_layouttwo in whatever state it had.
                    nearphototextlayout.setVisibility(View.GONE);
                    nearphotoimagelayout.setVisibility(View.GONE);
                }
            }

            /**
             * Same slot rule as the places, with six slots; the sixth becomes the "more" image.
             * Example: 3 users show slots 0 to 2 and hide slots 3 to 5.
             */
            private void updateViewNearbyUser(V2NearByUserListDS stream) {
                if (stream.mList.size() > 0 && nearpeoplelist != null) {
                    scroo_layouttwo.setVisibility(View.VISIBLE);
                    nearpeopletextlayout.setVisibility(View.VISIBLE);
                    nearpeopleimagelayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < stream.mList.size(); i++) {
                        for (int j = 0; j < nearpeoplelist.length; j++) {
                            if (j == i) {
                                nearpeoplelist[j].setVisibility(View.VISIBLE);
                                if (j == nearpeoplelist.length - 1) {
                                    // The index i is used here, which is equal to j inside this
                                    // branch.
                                    nearpeoplelist[i].updateView(R.drawable.seven_pic_detail_more_pic_selector);
                                } else {
                                    nearpeoplelist[i].updateView(stream.mList.get(i));
                                }

                                nearpeoplelist[j].setTag(stream);
                                nearpeoplelist[j].setOnClickListener(mClickListener);
                            } else if (j > i) {
                                nearpeoplelist[j].setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                } else {
                    nearpeopletextlayout.setVisibility(View.GONE);
                    nearpeopleimagelayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void initView(DataProviderBaseClass baseClass, DataHolderKeyParamsBaseClass paramsBaseClass,
                    Object... params) {

                scroo_layout = (LinearLayout) getRootView().findViewById(R.id.scroo_layout);
                scroo_layouttwo = (LinearLayout) getRootView().findViewById(R.id.scroo_layout_two);

                nearpeopleone = (CustomViewUserHead) getRootView().findViewById(R.id.view_near_people_imageview_photo_one);

                nearpeopletwo = (CustomViewUserHead) getRootView().findViewById(R.id.view_near_people_imageview_photo_two);
                nearpeoplethree = (CustomViewUserHead) getRootView().findViewById(R.id.view_near_people_imageview_photo_three);
                nearpeoplefour = (CustomViewUserHead) getRootView().findViewById(R.id.view_near_people_imageview_photo_four);
                nearpeoplefive = (CustomViewUserHead) getRootView().findViewById(R.id.view_near_people_imageview_photo_five);
                nearpeoplesix = (CustomViewUserHead) getRootView().findViewById(R.id.view_near_people_imageview_photo_six);

                // All six heads get the same style and have the star hidden.
                nearpeopleone.setStyle(10);
                nearpeopletwo.setStyle(10);
                nearpeoplethree.setStyle(10);
                nearpeoplefour.setStyle(10);
                nearpeoplefive.setStyle(10);
                nearpeoplesix.setStyle(10);

                nearpeopleone.setIsShowStar(false);
                nearpeopletwo.setIsShowStar(false);
                nearpeoplethree.setIsShowStar(false);
                nearpeoplefour.setIsShowStar(false);
                nearpeoplefive.setIsShowStar(false);
                nearpeoplesix.setIsShowStar(false);
                
                // Jumping to the home page is turned off on every head, so taps go only through
                // mClickListener, which picks the target activity itself.
                nearpeopleone.enableJumpToHomePage(false);
                nearpeopletwo.enableJumpToHomePage(false);
                nearpeoplethree.enableJumpToHomePage(false);
                nearpeoplefour.enableJumpToHomePage(false);
                nearpeoplefive.enableJumpToHomePage(false);
                nearpeoplesix.enableJumpToHomePage(false);

                nearpeoplelist = new CustomViewUserHead[] { nearpeopleone, nearpeopletwo, nearpeoplethree, nearpeoplefour,
                        nearpeoplefive, nearpeoplesix };

                nearphotoone = (CustomViewCornerView) getRootView()
                        .findViewById(R.id.view_near_photo_one);

                nearphototwo = (CustomViewCornerView) getRootView()
                        .findViewById(R.id.view_near_photo_two);

                nearphotothree = (CustomViewCornerView) getRootView()
                        .findViewById(R.id.view_near_photo_three);

                nearphotofour = (CustomViewCornerView) getRootView()
                        .findViewById(R.id.view_near_photo_four);
                // All four place thumbnails use the same width-to-height value of 1.
                nearphotoone.setWidthHeightPercentage(1F);
                nearphototwo.setWidthHeightPercentage(1F);
                nearphotothree.setWidthHeightPercentage(1F);
                nearphotofour.setWidthHeightPercentage(1F);
                nearphotolist = new CustomViewCornerView[] { nearphotoone, nearphototwo, nearphotothree, nearphotofour };

                nearpeopletextlayout = (RelativeLayout) getRootView()
                        .findViewById(R.id.view_near_people_text_layout);
                nearpeopleimagelayout = (LinearLayout) getRootView()
                        .findViewById(R.id.view_near_people_image_layout);
                nearphototextlayout = (RelativeLayout) getRootView()
                        .findViewById(R.id.view_near_photo_text_layout);
                nearphotoimagelayout = (LinearLayout) getRootView()
                        .findViewById(R.id.view_near_photo_image_layout);
                // The whole nearby section starts hidden and appears only when updateView finds
                // items to show.
                nearpeopletextlayout.setVisibility(View.GONE);
                nearpeopleimagelayout.setVisibility(View.GONE);
                nearphototextlayout.setVisibility(View.GONE);
                nearphotoimagelayout.setVisibility(View.GONE);

            }

            /**
             * Maps each slot's view id to its slot index, 0 to 3 for places and 0 to 5 for users,
             * and relies on the tag set by the update methods.
             */
            private View.OnClickListener mClickListener = new View.OnClickListener() {

                private void jumpToPlace(View v, int index) {
                    if (v.getTag() != null) {
                        V2EventList tempData = (V2EventList) v.getTag();
                        // The index must fall inside the tagged list; slots without data are
                        // invisible anyway, so this guards only stale tags.
                        if (tempData != null && index < tempData.mList.size()) {
                            // Slots 0 to 2 open a new detail activity with all nearby place ids
                            // and the tapped index, so each of its pages is built from an id alone
                            // and fetched from the network.
                            if (index != 3) {
                                ArrayList<String> placeIdList = new ArrayList<String>();
                                placeIdList.clear();
                                for (int i = 0, j = tempData.mList.size(); i < j; i++) {
                                    placeIdList.add(tempData.mList.get(i).sId);
                                }
                                V2StreamDetailActivity.jumpToThis(getActivity(), null, null, null, null, null, placeIdList, index);
                            } else {
                                // Slot 3 is the "more" slot: it opens the nearby photo map centred
                                // on the fourth place. A coordinate that does not parse is logged
                                // and nothing is opened.
                                V2StreamItemDS stream = tempData.mList.get(index);
                                if (stream != null) {
                                    try {
                                        NearPhotoActivity.jumpToThis(getActivity(),
                                                Double.parseDouble(stream.sLatitude),
                                                Double.parseDouble(stream.sLongitude), true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }

                private void jumpToUser(View v, int index) {
                    if (v.getTag() != null) {
                        V2NearByUserListDS tempData = (V2NearByUserListDS) v.getTag();
                        // The user is read before the index is checked, so the "more" slot also
                        // needs at least six users in the list.
                        if (tempData != null && index < tempData.mList.size()) {
                            User user = tempData.mList.get(index);
                            // The sixth slot opens the nearby people list for the loaded stream
                            // and does nothing until the detail data has arrived; every other slot
                            // opens that user's home page.
                            if (index == 5) {
                                if (mTransactionStreamDetail != null && mTransactionStreamDetail.mDataProvider != null
                                        && mTransactionStreamDetail.mDataProvider.mData != null) {
                                    PeopleListFatActivity.jumpToThisForNearbyUser(getActivity(), getFragment(), mTransactionStreamDetail.mDataProvider.mData);
                                }
                            } else {
                                UserHomePageActivity.jumpToThis(getActivity(), getFragment(), user, null, null);
                            }
                        }
                    }
                }

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                    case R.id.view_near_photo_one:
                        jumpToPlace(v, 0);
                        break;
                    case R.id.view_near_photo_two:
                        jumpToPlace(v, 1);
                        break;
                    case R.id.view_near_photo_three:
                        jumpToPlace(v, 2);
                        break;
                    case R.id.view_near_photo_four:
                        jumpToPlace(v, 3);
                        break;
                    case R.id.view_near_people_imageview_photo_one:
                        jumpToUser(v, 0);
                        break;
                    case R.id.view_near_people_imageview_photo_two:
                        jumpToUser(v, 1);
                        break;
                    case R.id.view_near_people_imageview_photo_three:
                        jumpToUser(v, 2);
                        break;
                    case R.id.view_near_people_imageview_photo_four:
                        jumpToUser(v, 3);
                        break;
                    case R.id.view_near_people_imageview_photo_five:
                        jumpToUser(v, 4);
                        break;
                    case R.id.view_near_people_imageview_photo_six:
                        jumpToUser(v, 5);
                        break;

                    default:
                        break;
                    }
                }

            };

        }

    }

    /**
     * Transaction for the stream detail.
     * 
     * 
     */
    public class TransactionStreamDetail extends TransactionBaseClass implements Runnable{

        public V2StreamDetailModel.DataProviderStreamDetail mDataProvider;
        private EventItemViewHolder mViewHolder;
        
        /**
         * Separate from the fragment's mHandler, and created on the thread that builds the
         * transaction; doAutoPlayTrying empties it before each post, so at most one auto-play run
         * is pending.
         */
        private Handler mHanlderForAutoPlay = new Handler();

        public TransactionStreamDetail(Activity activity, Fragment fragment, DataHolderKeyParamsBaseClass pageData,
                JsonRpcModel model, DataProviderBaseClass dataProvider, Object[] params) {
            super(activity, fragment, pageData, model, dataProvider, params);
      
        }

        @Override
        public void onDataReady(boolean updateOrInsert, boolean bSetDataStatus, Object... params) {
            super.onDataReady(updateOrInsert, bSetDataStatus, params);
        }

        /**
         * Seeding the provider with the passed-in item lets the page draw it before the network
         * answer arrives.
         */
        @Override
        protected void initDataContent(JsonRpcModel model, DataProviderBaseClass dataProvider,
                DataHolderKeyParamsBaseClass pageData, Object... params) {
            super.initDataContent(model, dataProvider, pageData, params);
            mDataProvider = (V2StreamDetailModel.DataProviderStreamDetail) dataProvider;
            if (mLastPageStreamData != null) {// 上一页有传参数进来
                mDataProvider.setCachedData(mLastPageStreamData);
            }
        }

        @Override
        public void requestData(Object... params) {// 从网络请求数据
            // The progress bar also stops voice playback, as in showRefreshProgresBar; the answer
            // arrives later through update().
            showProgressBar();
            mDataProvider.requestData(sLastPagePlaceId);

        }

        @Override
        public void synchroniseData(Object... params) {
            // EMPTY fetches, NEW resends the notice that was held back, OLD redraws without
            // marking anything, and OPERATING only shows the progress bar because a request is
            // already in progress.
            switch (getTracerRobot().getDataStatus()) {
            case EMPTY:
                requestData();
                break;
            case NEW:
                getTracerRobot().resendDalayedNotice();
                break;
            case OLD:
                onDataReady(false, false);
                break;
            case OPERATING:
                showProgressBar();
                break;
            default:// nothing to do
                break;
            }
        }

        @Override
        public void clear() {
            //clear data.
            mDataProvider.clearData();
            //turn off sound player
            if(mDownLoadHelper != null){
                mDownLoadHelper.getPlayManager().releaseResource();
            }
            mDownLoadHelper = null;
        }

        @Override
        public void showProgressBar() {
            // Routes the transaction's progress display to the fragment's refresh bar in the
            // action bar.
            V2StreamDetailFragment.this.showRefreshProgresBar();
        }

        @Override
        public void removeProgressBar(boolean bCheckValid) {
            super.removeProgressBar(bCheckValid);
            V2StreamDetailFragment.this.removeRefreshProgresBar();
        }

        /**
         * 评论数据更新
         * 
         * @param updateStream
         */
        public void updateStreamCommentList(final V2CommmentList updateStream) {
            // The merge and the redraw run together in a runnable posted through the fragment, and
            // the redraw passes false for both update and status flags.
            V2StreamDetailFragment.this.handPost(new Runnable() {
                public void run() {
                    mDataProvider.mData.updateCommentList(updateStream);
                    onDataReady(false, false);
                }
            });
        }
        
        /**
         * 删除评论
         * @param stream
         * @param comment
         */
        public void deleteComment(final V2StreamItemDS stream,final V2Comment comment){
            // Works on the item object it is given, not necessarily the provider's data, and does
            // nothing when either argument is null.
            V2StreamDetailFragment.this.handPost(new Runnable() {
                public void run() {
                    if(stream != null && comment != null){
                        stream.deleteComment(comment);
                        onDataReady(false, false);
                    }
                }
            });
        }

        /**
         * 评论数据更新
         * 
         * @param updateComment
         */
        public void updateStreamCommentList(final V2Comment updateComment) {
            // Used for request 1003, where only the user's own new comment comes back.
            V2StreamDetailFragment.this.handPost(new Runnable() {
                public void run() {
                    mDataProvider.mData.updateCommentList(updateComment);
                    onDataReady(false, false);
                }
            });
        }

        @Override
        public void pause() {
            super.pause();
            // 释放音媒体资源
            if (mDownLoadHelper != null && mDownLoadHelper.getPlayManager() != null) {
                mDownLoadHelper.setViewSleepModel(true);
                mDownLoadHelper.getPlayManager().releaseResource();
            }
        }

        @Override
        public void resume() {
            super.resume();
            if (mDownLoadHelper != null && mDownLoadHelper.getPlayManager() != null) {
                mDownLoadHelper.setViewSleepModel(false);
               
            }
        }

        @Override
        public void doWhenDataEmpty() {
        }

        @Override
        public void doWhenDataOld() {
            super.doWhenDataOld();
        }
        
        @Override
        public void updateView(Object... params) {
            // Draws only when the loaded item has audio info. Every audio item of the stream and
            // its comments is stamped with mIndex so update() can route voice downloads. Example:
            // on page 3 all positions become 3, and a download reported for position 2 is ignored
            // here.
            if(mDataProvider != null && mDataProvider.mData != null && mDataProvider.mData.mAudioInfo != null){
                mDataProvider.mData.mAudioInfo.setPositionInArray(mIndex);
                for (int i = 0, j = mDataProvider.mData.mCommentList.mList.size(); i < j; i++) {
                    mDataProvider.mData.mCommentList.mList.get(i).mAudioInfo.setPositionInArray(mIndex);
                }
                mViewHolder.updateView(mDataProvider.mData);
                boolean isAnimon = true;
                // Auto play is tried unless the first parameter is exactly Boolean false.
                if(params.length >= 1 && params[0] instanceof Boolean){
                    isAnimon = (Boolean) params[0];
                }
                if(isAnimon){
                    doAutoPlayTrying();
                }
            }
        }
        
        public void doAutoPlayTrying(){
            Logger.debug(TAG, "doAutoPlayTrying");
            // Schedules only for the visible page. Removing pending callbacks first collapses
            // quick redraws into one run 1000 ms after the last one. Example: redraws at 0 and 400
            // ms lead to a single run at 1400 ms.
            if(V2StreamDetailFragment.this.mActivity != null
                    && V2StreamDetailFragment.this.mActivity.isCurrentFragment(mIndex) && mHanlderForAutoPlay != null){
                mHanlderForAutoPlay.removeCallbacksAndMessages(null);
                mHanlderForAutoPlay.postDelayed(this, 1000);
                Logger.info(TAG, "\t auto play msg sent ~");
            }else{
                Logger.info(TAG, "\t need not auto play !");
            }
        }

        @Override
        public ViewHolderBaseClass setViewHolder(View view, Object... params) {
            // The view argument is not used; the holder built by ViewHolderStreamDetail.initView
            // is reused.
            mViewHolder = mStreamDetailViewHolder.mViewHolderStream;
            return mViewHolder;
        }

        @Override
        public void run() {
            Logger.info(TAG, "auto play running ...");
            // auto play ...
            if( (V2StreamDetailFragment.this.mActivity == null
                    || V2StreamDetailFragment.this.mActivity.isCurrentFragment(mIndex)) && mViewHolder != null){
                if(AutoPlayingHelper.isNeedAutoPlaying()){
                    mViewHolder.doAutoPlayTrying();
                }
                mViewHolder.onMaxViewDo();
            }
        }

    }

    /**
     * Transaction for the nearby info.
     * 
     * 
     */
    public class TransactionNeayBy extends TransactionBaseClass{
        private V2StreamDetailModel.DataProviderNearByInfo mDataProvider;

        private ViewHolderStreamDetail.ViewHolderNearby mViewHolder;

        public TransactionNeayBy(Activity activity, Fragment fragment, DataHolderKeyParamsBaseClass pageData,
                JsonRpcModel model, DataProviderBaseClass dataProvider, Object[] params) {
            super(activity, fragment, pageData, model, dataProvider, params);
        }

        @Override
        protected void initDataContent(JsonRpcModel model, DataProviderBaseClass dataProvider,
                DataHolderKeyParamsBaseClass pageData, Object... params) {
            super.initDataContent(model, dataProvider, pageData, params);
            mDataProvider = (V2StreamDetailModel.DataProviderNearByInfo) dataProvider;
            if (mSavedNearByData != null) {
                mDataProvider.setCachedData(mSavedNearByData);
            }
        }

        @Override
        public void updateData(Object... params) {
            mDataProvider.assembleData();
        }

        @Override
        public void updateView(Object... params) {
            mViewHolder.updateView(mDataProvider.mData);
        }

        @Override
        public void requestData(Object... params) {
            // The coordinates come only from mLastPageStreamData, so a page built from a bare
            // place id sends no nearby request here.
            if (mLastPageStreamData != null) {
                mDataProvider.requestData(sLastPagePlaceId, mLastPageStreamData.sLatitude, mLastPageStreamData.sLongitude);
            }
        }

        @Override
        public void synchroniseData(Object... params) {
            // Same status handling as the detail transaction, except that there is no OPERATING
            // case, so no progress bar is shown while nearby info is loading.
            switch (getTracerRobot().getDataStatus()) {
            case EMPTY:
                requestData();
                break;
            case NEW:
                getTracerRobot().resendDalayedNotice();
                break;
            case OLD:
                onDataReady(false, false);
                break;
            default:// nothing to do
                break;
            }
        }

        @Override
        public void doWhenDataEmpty() {

        }

        @Override
        public ViewHolderBaseClass setViewHolder(View view, Object... params) {
            // Like the detail transaction, it takes its holder from the fragment's
            // ViewHolderStreamDetail rather than building one from the view.
            mViewHolder = mStreamDetailViewHolder.mViewHolderNearBy;
            return mViewHolder;
        }

    }

}
