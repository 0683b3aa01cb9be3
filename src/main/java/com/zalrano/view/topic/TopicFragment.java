/*
 * Shows a topic screen with an advert pager above a picture-wall pager, and drives loading through
 * the inner TopicTransaction. The fragment observes TopicModel while resumed, and update turns
 * each JsonRpcState into a transaction call: onDataReady, another request, or removing the
 * progress bar. Once advert data is ready, the transaction asks for the picture lists. Selecting
 * an advert page moves the picture wall to the matching index. When mTempData is present, from
 * setTempData before onCreate or from saved state, the screen runs in left-advert mode: it is
 * seeded from that data, builds no location manager and skips the periodic refresh.
 */
package com.zalrano.view.topic;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.data.SharedDatabase;
import com.zalrano.database.GLocation;
import com.zalrano.lcs.LcsManager;
import com.zalrano.library.standard.V2TopicDS;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.topic.TopicModel;
import com.zalrano.model.topic.TopicModel.TopicDataProvider;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Logger;
import com.zalrano.view.ZalranoFragment;
import com.zalrano.view.TransactionBaseClass;
import com.zalrano.view.TransactionLocationManager;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.customview.ViewpagerIndicator;
import com.zalrano.webview.SimpleWebView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class TopicFragment extends ZalranoFragment implements Observer{
	public static final int UPDATE_VIEW_DELAY_FINE_TUNED_TIME = 400;
	/**
	 * 1800000 ms is 30 minutes, the minimum gap doWhenDataOld waits between advert refreshes.
	 */
	public static final int UPDATE_VIEW_PERIOD_MILLISECONDS = 1800000;
	
	/**
	 * Static, so every instance of this fragment shares one Handler; releaseHandler empties it and
	 * sets it back to null for all of them.
	 */
	private static Handler mHandler ;
	/**
	 * Time in ms of the last doWhenDataOld pass. It is reset to 0 in onCreateView, so the first
	 * OLD check after a view is built always refreshes, because now minus 0 is far above
	 * REFRESH_SPACE.
	 */
	private long mRefreshCouter = 0;
	private V2TopicDS mTempData;
	private boolean  bIsLeftAdv;
	
	private TopicModel         mTopicModel;
	private TopicTransaction   mTopicTransaction;
	private TopicPictureWallViewHolder mTopicWallViewHolderGlobal;
	private TransactionLocationManager mLocationTransaction;
	
	
	private boolean bHasNetworkDataReturn;
	/**
	 * Click URL of the advert to jump to. It is read from SharedDatabase in onResume, set to null
	 * by TopicTransaction.pause, and also set to null when updateViewForLeftAdv is called with
	 * isClearTempValue true.
	 */
	private String mUrlForLeft;
	
	private static final String TO_CAMPAIN_URL_CN   = "http://m.campaign-site.example/campaign/combine/index.php";
	private static final String TO_CAMPAIN_URL_EN   = "http://m.campaign-site.example/campaign/combine/index.php?lang=en-us";
	
	@Override
	public void resetTopBarToCurrent(final Activity activity) {
		super.resetTopBarToCurrent(activity);
		// The bar is released before the back action, the more button and the title are added, so
		// actions from an earlier screen do not remain.
		realeaseActionBar();
		resetTopbarHomeAction();
		ActionBar.Action action = new ActionBar.Action() {
			@Override
			public void performAction(View view) {
				SimpleWebView.jumpToThis(activity ,  getToCampainUrl() ,  getString(R.string.value_title_for_url_campain));
			}
			@Override
			public int getResourceID() {
				return R.drawable.actionbar_btn_more;
			}
		};
		addAction(action);
		setTitle(R.string.value_left_campain_title);
		
	}
	
	
	private static final String getToCampainUrl() {
		// The campaign page language follows the device language, and the English url carries the
		// lang parameter; a stored campaign_url setting wins.
		return SharedDatabase.getInstance().getDBString("campaign_url", AndroidUtil.isChineseLanguage()? TO_CAMPAIN_URL_CN :TO_CAMPAIN_URL_EN);
	}
	
	
	@Override
	public void resetTopbarHomeAction(){
		setHomeAction(new ActionBar.AbstractAction( R.drawable.actionbar_btn_back ) {
			@Override
			public void performAction(View view) {
				getActivity().finish();
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored fragment gets back its left-advert data from the "keyData" entry written in
		// onSaveInstanceState, so it reopens in the same mode.
		if(savedInstanceState != null){
			mTempData = savedInstanceState.getParcelable("keyData");
		}
		if(mTempData != null){
			mTopicModel = new TopicModel( mTempData );
			bIsLeftAdv = true;
		}else{
			mTopicModel = new TopicModel();
			bIsLeftAdv = false;
		}
		mTopicTransaction = new TopicTransaction(getActivity(), this ,null, mTopicModel, mTopicModel.getTopicDataProvider(), null );
		// Only a normal launch waits for a location. Both callbacks ask for adverts with a final
		// true, which makes requestData go ahead even without a location, so the request is made
		// whether locating works or not.
		if( mTempData == null ){
			mLocationTransaction = new TransactionLocationManager(this ,true) {
				@Override
				public void onLocateSuccess() {
					if( mTopicTransaction != null && mTopicTransaction.getTracerRobot() != null  ){
						mTopicTransaction.requestData(TopicModel.DATA_TYPE_ADV , false ,true);
					}
				}
				@Override
				public void onLocateFailed() {
					if( mTopicTransaction != null && mTopicTransaction.getTracerRobot() != null  ){
						mTopicTransaction.requestData(TopicModel.DATA_TYPE_ADV , false ,true);
					}
				}
			};
		}
		if(mLocationTransaction != null){
			mLocationTransaction.synchroniseData();
		}
	}
	
	public void setPictureWallViewHolder(  TopicPictureWallViewHolder wall ){
		mTopicWallViewHolderGlobal = wall ;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mUrlForLeft =  SharedDatabase.getInstance().getValueFromAdvForTopic(true);
		// The observer is added here and removed in onPause, so model updates reach update only
		// while the fragment is resumed.
		mTopicModel.addObserver(this);
		mTopicTransaction.resume();
		mTopicTransaction.synchroniseData();
		if(mLocationTransaction != null){
			mLocationTransaction.resume();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null mTempData is stored too, and after a restore it yields normal mode.
		outState.putParcelable("keyData", mTempData);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(Logger.isLoggingEnabled()){
			LoggerInfo( "onStop" );
		}
	}
	
	public void setTempData( V2TopicDS data ) {
		mTempData = data ;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate( R.layout.seven_topic_fragment_layout,
				null);
		// Builds the views through the transaction. The picture wall holder must already be set
		// via setPictureWallViewHolder, because TopicViewHolder.initView copies it at this point.
		mTopicTransaction.initViewContent(view);
		mRefreshCouter = 0;
		return view;
	}
	
	@Override
	public void onDestroyView() {
		if(mTopicTransaction != null ){
			mTopicTransaction.clearView();
		}
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mTopicTransaction.clear();
		if( mLocationTransaction != null ){
			mLocationTransaction.clear();
		}
		mRefreshCouter = 0 ;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(Logger.isLoggingEnabled()){
			LoggerInfo( "onPause" );
		}
		mTopicModel.deleteObserver(this);
		mTopicTransaction.pause();
		if(mLocationTransaction != null){
			mLocationTransaction.pause();
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		if(observable instanceof TopicModel){
			if( data instanceof Enum ){
				@SuppressWarnings("unchecked")
				Enum<JsonRpcModel.JsonRpcState> rpcState  = (Enum<JsonRpcModel.JsonRpcState>) data;
				AndroidUtil.cleanErrorTips(rpcState);
				if( rpcState == JsonRpcModel.JsonRpcState.SEVEN_TOPIC_ADV_SUCCESS ) {
					bHasNetworkDataReturn = true;
					mTopicTransaction.onDataReady(true, true , TopicModel.DATA_TYPE_ADV);
				}else if( rpcState == JsonRpcModel.JsonRpcState.SEVEN_TOPIC_ADV_CACHE_SUCCESS ) {
					// Cached adverts are shown first without marking the data old. Then a network
					// request is made with both flags false, so it waits for a location if none is
					// known.
					mTopicTransaction.onDataReady(true, false, TopicModel.DATA_TYPE_ADV ,  true);
					bHasNetworkDataReturn = false;
					mTopicTransaction.requestData(TopicModel.DATA_TYPE_ADV ,false ,false );
				}else if( rpcState == JsonRpcModel.JsonRpcState.SEVEN_TOPIC_ADV_FAILD ) {
					showToast(mTopicModel.getMsg());
					mTopicTransaction.removeProgressBar(true);
				}else if( rpcState == JsonRpcModel.JsonRpcState.SEVEN_TOPIC_ADV_ERROR ) {
					AndroidUtil.showErrorTips();
					mTopicTransaction.removeProgressBar(true);
				}else if( rpcState == JsonRpcModel.JsonRpcState.SEVEN_TOPIC_ADV_DOWNLOADED_CHANGED ) {
					mTopicTransaction.onDataReady(true, false ,  TopicModel.DATA_TYPE_ADV_DOWNLOAED_UPDATE);
				}else if( rpcState == JsonRpcModel.JsonRpcState.SEVEN_TOPIC_DO_WHEN_OLD) {
				}
				
				if( rpcState == JsonRpcModel.JsonRpcState.SEVEN_TOPIC_PIC_SUCCESS ) {
					mTopicTransaction.onDataReady(true, true , TopicModel.DATA_TYPE_PIC_LISTS);
				}else if( rpcState == JsonRpcModel.JsonRpcState.SEVEN_TOPIC_PIC_FAILD ) {
					showToast(mTopicModel.getMsg());
					mTopicTransaction.removeProgressBar(true);
				}else if( rpcState == JsonRpcModel.JsonRpcState.SEVEN_TOPIC_PIC_ERROR ) {
					AndroidUtil.showErrorTips();
					mTopicTransaction.removeProgressBar(true);
				}else if(rpcState ==  JsonRpcModel.JsonRpcState.REQUEST_CANCEL){
					mTopicTransaction.removeProgressBar(true);
				}
			}
		}else if(observable instanceof LcsManager){
			// A location fix from LcsManager is passed on to the location manager. Other
			// LcsManager updates are ignored.
			if( data!= null && data instanceof GLocation	){
				if( mLocationTransaction != null ){
					mLocationTransaction.onLocationUpdated();
				}
			}
		}
	}
	
	public class TopicTransaction extends TransactionBaseClass{
		

		
		private class TopicViewHolder extends ViewHolderBaseClass{

			private TopicAdvViewHolder 		    			mAdvViewHolder;
			private TopicPictureWallViewHolder 				mPicWallViewHolder;
			
			public TopicViewHolder(View view, Fragment fragment,
					DataProviderBaseClass dataProvider,
					DataHolderKeyParamsBaseClass pageData,
					Object[] params) {
				super(view, fragment, dataProvider, pageData, params);
			}
			
			@Override
			public void initView( DataProviderBaseClass dataProvider , DataHolderKeyParamsBaseClass pageData ,  Object... params ) {
				if(Logger.isLoggingEnabled()){
					LoggerInfo("initView");
				}
				// The top bar is reset each time a view is built, so recreating the view restores
				// this screen's actions.
				resetTopBarToCurrent(getActivity());
				//viewpager
				mAdvViewHolder = new TopicAdvViewHolder(getRootView(),getFragment(), TopicTransaction.this.getDataProvider(), TopicTransaction.this.getPageData(), params);
				//picture lists
				mPicWallViewHolder =  mTopicWallViewHolderGlobal;
				
				// Keeps the picture wall in step with the advert pager. The page index is reduced
				// modulo the real advert count. For example, with 5 adverts and page 1503
				// selected, the wall moves to item 3. The work waits
				// UPDATE_VIEW_DELAY_FINE_TUNED_TIME (400 ms) after the selection.
				mAdvViewHolder.setViewPagerOnPageChangeListener( new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(final int position) {
						if(Logger.isLoggingEnabled()){
							LoggerInfo("onPageSelected");
						}
						handPostDelayed( new Runnable() {
							@Override
							public void run() {
								try{
									mAdvViewHolder.updateViewIndicator();
									if( mAdvViewHolder.mAdapter.getCountActually() != 0 ){
										mPicWallViewHolder.getViewPager().setCurrentItem( position % mAdvViewHolder.mAdapter.getCountActually() );
									}else{
										mPicWallViewHolder.getViewPager().setCurrentItem(0);
									}
								}catch(Exception e){
									
								}
							}
						}, UPDATE_VIEW_DELAY_FINE_TUNED_TIME );
					}
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}
					@Override
					public void onPageScrollStateChanged(int arg0) { 
					}
				});
			}
			
			@Override
			public void updateView( DataProviderBaseClass dataProvider , Object... params ) {
				if(Logger.isLoggingEnabled()){
					LoggerInfo("updateView");
				}
				// With no type given, the default is DATA_TYPE_ADV_DOWNLOAED_UPDATE, which
				// refreshes both pagers.
				int type = TopicModel.DATA_TYPE_ADV_DOWNLOAED_UPDATE ;
				if( params != null && params.length > 0 ){
					type = (Integer) params[0];
				}
				switch (type) {
				case TopicModel.DATA_TYPE_DO_WHEN_OLD:
					if(Logger.isLoggingEnabled()){
						LoggerInfo("\t DATA_TYPE_DO_WHEN_OLD");
					}
					mAdvViewHolder.updateViewForLeftAdv(dataProvider, true);
					break;
				case TopicModel.DATA_TYPE_ADV_DOWNLOAED_UPDATE :
					if(Logger.isLoggingEnabled()){
						LoggerInfo("\t DATA_TYPE_ADV_DOWNLOAED_UPDATE");
					}
					// With no break, this case runs on into DATA_TYPE_PIC_LISTS, so a downloaded
					// advert change also refreshes the picture wall with the same params.
					mAdvViewHolder.updateView(dataProvider, params);
					// below 
				case TopicModel.DATA_TYPE_PIC_LISTS :
					if(Logger.isLoggingEnabled()){
						LoggerInfo("\t DATA_TYPE_PIC_LISTS");
					}
					mPicWallViewHolder.updateView(dataProvider, params);
					break;
					
				case TopicModel.DATA_TYPE_ADV :	
					if(Logger.isLoggingEnabled()){
						LoggerInfo("\t DATA_TYPE_ADV , Just set data status to old ...");
					}
					// For the advert type, this path only marks the tracer's data old and redraws
					// nothing.
					getTracerRobot().setDataStatusOld();
					break;
					
				default:
					break;
				}
			}
			
			@Override
			public void clear() {
				super.clear();
				if( mAdvViewHolder !=  null ){
					mAdvViewHolder.clear();
					mAdvViewHolder = null ;
				}
				mPicWallViewHolder = null ;
			}

			private class TopicAdvViewHolder extends ViewHolderBaseClass{
			
				private TopicViewPagerAdapter 					mAdapter;
				private ViewPager             					mViewPager ;
				private ViewpagerIndicator      		        mIndicator ;
				
				public TopicAdvViewHolder(View view, Fragment fragment, DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object[] params) {
					super(view, fragment, dataProvider, pageData, params);
				}
				
				/**
				 * Needs mViewPager, which initView looks up from the root view, so it must run
				 * after initView.
				 */
				private void setViewPagerOnPageChangeListener( ViewPager.OnPageChangeListener listener ){
					mViewPager.setOnPageChangeListener(listener);
				}
				
				@Override
				public void initView( DataProviderBaseClass dataProvider , DataHolderKeyParamsBaseClass pageData ,  Object... params ) {
					if(Logger.isLoggingEnabled()){
						LoggerInfo("initView");
					}
					mViewPager = (ViewPager) getRootView().findViewById( R.id.seven_topic_fragment_layout_viewpager );
					mIndicator = (ViewpagerIndicator) getRootView().findViewById( R.id.seven_topic_fragment_layout_viewpager_indicator );
					if(Logger.isLoggingEnabled()){
						LoggerInfo("\t viewPager is " + mViewPager );
					}
					// The adapter is built from the provider's current list when there is one,
					// otherwise with a null list. bIsLeftAdv is passed through in both cases.
					if( dataProvider instanceof TopicDataProvider ){
						V2TopicDS data = ((TopicDataProvider)dataProvider).getData();
						if( data != null ){
							mAdapter =  new TopicViewPagerAdapter( mViewPager, data.mList ,false ,bIsLeftAdv);
							return ;
						}
					}
					mAdapter =  new TopicViewPagerAdapter( mViewPager,  null ,false , bIsLeftAdv);
				}
				
				@Override
				public void updateView( DataProviderBaseClass dataProvider , Object... params ) {
					if(Logger.isLoggingEnabled()){
						LoggerInfo("updateView");
					}
					if( dataProvider instanceof TopicDataProvider ){
						ArrayList<V2TopicDS.V2TopicItemDS> list = ((TopicDataProvider)dataProvider).getDataForView();
						if( list != null ){
							if(Logger.isLoggingEnabled()){
								LoggerInfo("\t ok ,start to update ...");
							}
							// A new list is set only when the provider returns a different
							// instance. Changes inside the same list are picked up by
							// notifyDataSetChanged.
							if( mAdapter.getList() != list ){
								if(Logger.isLoggingEnabled()){
									LoggerInfo("\t need set data list ...");
								}
								mAdapter.setList(list);
							}
							mAdapter.notifyDataSetChanged();
							updateViewIndicator();
							// After a normal redraw, the pager jumps to the saved advert but keeps
							// mUrlForLeft, so a later call can jump again.
							updateViewForLeftAdv(dataProvider, false);
							return ;
						}
					}
					if(Logger.isLoggingEnabled()){
						LoggerInfo("\t data is invalid ,return ...");
					}
				}
				
				/**
				 * Looks for the first item whose getNewClickUrlForCom equals mUrlForLeft and moves
				 * the pager to it after 100 ms. An empty or null saved URL makes it return at
				 * once. An exception thrown while scanning the items is caught and printed.
				 */
				public void updateViewForLeftAdv( DataProviderBaseClass dataProvider ,boolean isClearTempValue) {
					if(Logger.isLoggingEnabled()){
						LoggerDebug("updateViewForLeftAdv");
					}
					if( dataProvider instanceof TopicDataProvider ){
						final ArrayList<V2TopicDS.V2TopicItemDS> list = ((TopicDataProvider)dataProvider).getDataForView();
						if( list != null ){
							String uri = mUrlForLeft;
							if( isClearTempValue ){
								mUrlForLeft = null; 
							}
			                if(Logger.isLoggingEnabled()){
			                	LoggerDebug( "\t saved url is " + uri );
			                }
			                if(!TextUtils.isEmpty(uri)){
			                	try{
			                		for( int i =  0 ; i <  list.size() ; i  ++ ){
					           			V2TopicDS.V2TopicItemDS item = list.get(i);
					           			if(Logger.isLoggingEnabled()){
					           				LoggerDebug( "\t the" + i + "st item.mAdv.getsOpenInfoPara() is " + item.mAdv.getNewClickUrlForCom());
					        			}
					           			if(item.mAdv.getNewClickUrlForCom().equals(uri)){
					           				if(Logger.isLoggingEnabled()){
					           					LoggerDebug( "\t found the adv ,i is " + i + "   O(∩_∩)O~");
					        				}
					           				// jump into the middle of the looping pager, on the matching advert
					           				final int toGo = list.size() * 300 + i ;
					           				handPostDelayed( new Runnable() {
					        						@Override
					        						public void run() {
					        							// Runs later, so the holder may already have been
					        							// cleared. The null check keeps the Runnable from
					        							// touching a released pager.
					        							if( mViewPager != null ){
					        								mViewPager.setCurrentItem(toGo);
					        							}
					        						}
					        				} , 100 );
					           				return ;
					           			}
					           		}
			                	}catch(Exception e){
			                		e.printStackTrace();
			                	}
			                }
			                return ;
						}
					}
					if(Logger.isLoggingEnabled()){
						LoggerInfo("\t data is invalid ,return ...");
					}
				}

				
				/**
				 * The indicator shows the real advert count, and its position is the pager item
				 * modulo that count. An empty adapter shows position 0 and avoids dividing by
				 * zero.
				 */
				private void updateViewIndicator(){
					mIndicator.setIndicatorCount(mAdapter.getCountActually() , true);
					if( mAdapter.getCountActually() != 0 ){
						mIndicator.setCurrentItem( mViewPager.getCurrentItem() % mAdapter.getCountActually()  );
					}else{
						mIndicator.setCurrentItem( 0  );
					}
				}
				
				@Override
				public void clear() {
					super.clear();
					if( mViewPager != null ){
						// The adapter is removed from the pager before the references are dropped,
						// so the pager no longer points at the old adapter.
						mViewPager.setAdapter( null );
					}
					mAdapter = null ;
					mViewPager =  null ;
					mIndicator = null ;
				}
			}

		}
		
		private static final int REFRESH_SPACE 											 = UPDATE_VIEW_PERIOD_MILLISECONDS;
		//model and data provider 
		private TopicDataProvider    mDataProvider ;
		//views 
		private TopicViewHolder      mViewHolder ;


		public TopicTransaction( Activity activity, Fragment fragment, DataHolderKeyParamsBaseClass pageData, JsonRpcModel model, DataProviderBaseClass dataProvider, Object[] params ) {
			super(activity, fragment, pageData, model, dataProvider, params );
		}

		@Override
		public void pause() {
			super.pause();
			mUrlForLeft = null;
		}

		/*------------- data request methed       for transaction start--------*/
		@Override
		public void doWhenDataEmpty() {
			// The second argument true lets requestData go ahead with no location, so an empty
			// screen always asks for adverts.
			requestData( TopicModel.DATA_TYPE_ADV  , true);
		}
		
		@Override
		public void synchroniseData(Object... params) {
			// Picks the next step from the tracer's data status. The CACHE_DATA_NOT_COMPLETE case
			// repeats the cache-success path in update: show the cache, then request fresh adverts
			// without forcing.
			switch (getTracerRobot().getDataStatus()) {
			case EMPTY:
				if(Logger.isLoggingEnabled()){
					LoggerInfo("EMPTY");
				}
				doWhenDataEmpty();
				break;
			case NEW:
				if(Logger.isLoggingEnabled()){
					LoggerInfo("NEW");
				}
				doWhenDataNew();
				break;
			case OLD:
				if(Logger.isLoggingEnabled()){
					LoggerInfo("OLD");
				}
				doWhenDataOld();
				break;
			case OPERATING:
				if(Logger.isLoggingEnabled()){
					LoggerInfo("OPERATING");
				}
				doWhenDataOperating();
				break;
			case CACHE_DATA_NOT_COMPLETE :
				if(Logger.isLoggingEnabled()){
					LoggerInfo("CACHE_DATA_NOT_COMPLETE");
				}
				mTopicTransaction.onDataReady(true, false, TopicModel.DATA_TYPE_ADV ,  true);
				bHasNetworkDataReturn = false;
				mTopicTransaction.requestData(TopicModel.DATA_TYPE_ADV ,false ,false );
			default:
				break;
			}
		}
		
		@Override
		public void requestData(Object... params) {
			if( Logger.isLoggingEnabled() ) {
				LoggerInfo( "requestData"  );
			}
			/**-----------location------------*/
			if( params != null && mLocationTransaction != null  && mLocationTransaction.checkLocation() == false ){
				if(Logger.isLoggingEnabled()){
					LoggerInfo("\t no location ..."  );
				}
				switch (params.length) {
				case 0:
					//not required location ,ignore it.
					break;
				case 1:
					//required ,need  location ,not ignore.
					if( (Integer)params[0] == TopicModel.DATA_TYPE_ADV) {
						//if force wait 
						if(Logger.isLoggingEnabled()){
							LoggerInfo("\t wait for location ..."  );
						}
						return ;
					}
					break;
				case 2:
					// length 2 list_type and force
					if( (Integer)params[0] == TopicModel.DATA_TYPE_ADV && ((Boolean)params[1]) == false) {
						//if ! force wait 
						if(Logger.isLoggingEnabled()){
							LoggerInfo("\t wait for location ..."  );
						}
						return ;
					}
					break;
				default:
					if( (Integer)params[0] == TopicModel.DATA_TYPE_ADV && ((Boolean)params[1]) == false  && ((Boolean)params[2]) == false) {
						//if ! force wait 
						if(Logger.isLoggingEnabled()){
							LoggerInfo("\t wait for location ..."  );
						}
						return ;
					}
					break;
				}
				if(Logger.isLoggingEnabled()){
					LoggerInfo(  "\t ignore location ..." );
				}
			}else{
				if(Logger.isLoggingEnabled()){
					LoggerInfo(  "\t has location ..." );
				}
			}
			super.requestData(params);
		}

		@Override
		public void doWhenDataOld() {
			// Skipped in left-advert mode, which neither refreshes nor jumps.
			if(!bIsLeftAdv){
				// Refreshes adverts once more than 30 minutes have passed since the last pass. The
				// timestamp is then updated whether or not a request was made, so each OLD pass
				// starts the 30-minute wait again.
				if(System.currentTimeMillis() - mRefreshCouter > REFRESH_SPACE  ){
					requestData(TopicModel.DATA_TYPE_ADV, false);
				}
				mRefreshCouter = System.currentTimeMillis();
				// Jumps to the saved advert without clearing mUrlForLeft. This needs the view
				// holder built by setViewHolder.
				mViewHolder.mAdvViewHolder.updateViewForLeftAdv(getDataProvider(), false);
			}
		}
		

		@Override
		public void onDataReady(boolean isUpdateData, boolean isSetDataStatusToOld, Object... params) {
			super.onDataReady(isUpdateData, isSetDataStatusToOld, params);
			if(  params != null && params.length > 0 ){
				// Only the first param is read. For DATA_TYPE_ADV the picture lists are requested
				// next, through a Runnable given to handPost, so pictures always follow adverts.
				// Any other type stops here.
				final int type = (Integer)params[0] ;
				handPost(new Runnable() {
					@Override
					public void run() {
						switch (type) {
						case TopicModel.DATA_TYPE_ADV:
							requestData(TopicModel.DATA_TYPE_PIC_LISTS); 
							break;

						default:
							break;
						}
					}
				});
			}
		}
		
		/*------------- data request methed       for transaction end--------*/

		
		
		/*-------------data preparation methed for transaction start-----------*/
		@Override
		protected void initDataContent( JsonRpcModel model, DataProviderBaseClass dataProvider ,DataHolderKeyParamsBaseClass pageData,  Object... params ) {
			super.initDataContent(model, dataProvider,pageData, params);
			mDataProvider = (TopicDataProvider)dataProvider;
			// In left-advert mode, the passed-in data is loaded into the provider as cached
			// adverts before any request.
			if(mTempData!= null){
				mDataProvider.setCachedData(mTempData,  TopicModel.DATA_TYPE_ADV);
			}
		}
		@Override
		public ViewHolderBaseClass setViewHolder(
				View rootView, Object... params) {
			if(Logger.isLoggingEnabled()){
				LoggerInfo("setViewHolder");
			}
			// The holder is also kept in mViewHolder, because doWhenDataOld reaches the advert
			// holder through it.
			mViewHolder =  new TopicViewHolder(rootView, getFragment(),  getDataProvider(),  getPageData(), params);
			return mViewHolder;
		}
		/*-------------data preparation methed for transaction end-----------*/

	}
	@Override
	protected String getSimpleName() {
		return "TopicFragment";
	}
	@Override
	public void initHandler()  {
		// Only the first call creates the shared Handler, and later instances reuse it until
		// releaseHandler sets it to null.
		if(mHandler == null){
			mHandler = new Handler();
		}
	}
	@Override
	public Handler getHandler()  {
		return mHandler;
	}
	@Override
	public void releaseHandler() {
		if( mHandler != null ){
			// The null token removes every pending callback and message, including the delayed
			// page jumps posted above.
			mHandler.removeCallbacksAndMessages( null  );
		}
		mHandler = null;
	}
	
}
