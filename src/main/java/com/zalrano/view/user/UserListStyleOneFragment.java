/*
 * Shows the logged-in user's list for one of three commands. The UserListStyleOneCmd passed to
 * getNewInstance picks the command, and it is kept under the "cmd" bundle key. onCreate builds
 * three objects: a data holder that carries the command, a UserListStyleOneModel for that command,
 * and a transaction that ties the model and its data provider to the view holder made in
 * onCreateView. The fragment observes the model only between onResume and onPause, and it turns
 * each reported JsonRpcState into an onDataReady call or error feedback. Pull-down refresh and
 * load more go from the puller view to the transaction, which requests pages for the current user
 * ID.
 */
package com.zalrano.view.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrano.activity.R;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.DataProviderListBaseClass;
import com.zalrano.model.login.LoginModel;
import com.zalrano.model.user.UserListStyleOneModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.JsonRpcModel.JsonRpcState;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.program.speeder.inject.InjectView;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Logger;
import com.zalrano.util.SimplePullDownView;
import com.zalrano.view.ZalranoFragment;
import com.zalrano.view.TransactionBaseClass;
import com.zalrano.view.ViewHolderBaseClass;

import java.util.Observable;
import java.util.Observer;

public class UserListStyleOneFragment extends ZalranoFragment implements Observer{

	public static enum UserListStyleOneCmd {
		USER_FOCUS, USER_FANS, USER_STARS
	}
	
	private UserListStyleOneModel mModel;
	private UserListStyleOneDataHolder mKeyParams;
	private UserListStyleOneTransaction mTransaction;
    
	/**
	 * Records this screen under the class name plus the command, for example
	 * "UserListStyleOneFragmentUSER_FANS", so the three lists are told apart. Before onCreate sets
	 * mKeyParams it falls back to the base record. recordFromClass does the same but passes true
	 * instead of false.
	 */
	@Override
	protected void recordToClass() {
		if (mKeyParams != null) {
    		ServiceModel.addActionChain(getClass().getSimpleName() + mKeyParams.mCmd, false);
    	} else {
    		super.recordToClass();
    	}
	}

	@Override
	protected void recordFromClass() {
		if (mKeyParams != null) {
    		ServiceModel.addActionChain(getClass().getSimpleName() + mKeyParams.mCmd, true);
    	} else {
    		super.recordFromClass();
    	}
	}
	
    /**
     * Stores the command under "cmd", the same key that the data holder's parseBundle reads and
     * packingBundle writes.
     */
    public static UserListStyleOneFragment getNewInstance (
    		UserListStyleOneCmd cmd) {
    	UserListStyleOneFragment fragment = new UserListStyleOneFragment();
    	Bundle bundle = new Bundle();
    	bundle.putSerializable("cmd", cmd);    	
    	fragment.setArguments(bundle);
    	return fragment;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters here: the model needs the command from the data holder, and the
		// transaction needs both the model and its data provider.
		mKeyParams = new UserListStyleOneDataHolder(
				savedInstanceState, null, this);
		mModel = new UserListStyleOneModel(mKeyParams.getCmd());
		mTransaction = new UserListStyleOneTransaction(null, this, mKeyParams, mModel, mModel.getDataProvider(), null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the command back so a recreated fragment rebuilds the same list.
		mKeyParams.packingBundle(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.seven_me_focus_people_layout, null);
		mTransaction.initViewContent(view, this);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mTransaction.clear();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops receiving model updates while paused, so update never drives the views of a paused
		// fragment.
		mModel.deleteObserver(this);
		mTransaction.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Subscribes before asking the transaction to synchronise, so states the model reports
		// from then on reach update.
		mModel.addObserver(this);
		mTransaction.resume();
		mTransaction.synchroniseData();
	}

	public void onRefresh() {
		if (mTransaction != null) {
			mTransaction.onRefresh();
		}
	}

	/**
	 * Reacts only to enum states from UserListStyleOneModel and ignores other observables or
	 * payloads. Error tips are cleared for each such state before it is dispatched.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (observable instanceof UserListStyleOneModel
				&& data instanceof Enum) {
			@SuppressWarnings("unchecked")
			Enum<JsonRpcModel.JsonRpcState> e = (Enum<JsonRpcModel.JsonRpcState>)data; 
			AndroidUtil.cleanErrorTips(e);	
			// On success the tracer marks the data as old, and the transaction updates the views
			// with the new data.
			if (e == JsonRpcState.SEVEN_USER_LIST_STYLE_ONE_SUCCESS) {
				mTransaction.getTracerRobot().setDataStatusOld();
				mTransaction.onDataReady(true, true, false);
			} else if (e == JsonRpcState.SEVEN_USER_LIST_STYLE_ONE_FAILED) {
				// A failure shows the model's message and ends the load without updating data.
				// Unlike the error branch, it does not mark the data old.
				showToast( mModel.getMsg());
				mTransaction.onDataReady(false, true, false);
			} else if (e == JsonRpcState.SEVEN_USER_LIST_STYLE_ONE_ERROR) {
				// A request error marks the data old, shows the generic error tips and ends the
				// load without new data.
				mTransaction.getTracerRobot().setDataStatusOld();
				AndroidUtil.showErrorTips();
				mTransaction.onDataReady(false, true, false);
			} else if (e == JsonRpcState.REQUEST_CANCEL) {
				mTransaction.removeProgressBar(true);
			}
		}
	}

	@Override
	protected String getSimpleName() {
		return "UserListStyleOneFragment";
	}

	@Override
	public void resetTopBarToCurrent(Activity activity) {
		//ignore topbar reset
	}
	
	/**
	 * This field is static, so every instance of the fragment shares one Handler. initHandler
	 * creates it only once, and releaseHandler from any instance drops its pending callbacks and
	 * nulls it for all.
	 */
	static private Handler mHandler;
	
	@Override
	public void initHandler() {
		if ( mHandler== null )
			mHandler = new Handler();
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}
	
	@Override
	public void releaseHandler() {
		if ( mHandler !=null)
			mHandler.removeCallbacksAndMessages(null);
		
		mHandler = null;
	}

	private class UserListStyleOneDataHolder extends
			DataHolderKeyParamsBaseClass {

		private UserListStyleOneCmd mCmd;

		public UserListStyleOneDataHolder(Bundle savedInstance,
				Activity activity, Fragment fragment) {
			super(savedInstance, activity, fragment);
		}

		public UserListStyleOneCmd getCmd() {
			return mCmd;
		}

		/**
		 * Until this runs, mCmd stays null.
		 */
		@Override
		public void parseBundle(Bundle bundleToFetchData) {
			mCmd = (UserListStyleOneCmd) bundleToFetchData
					.getSerializable("cmd");
		}

		@Override
		public void packingBundle(Bundle bundleToPutData) {
			bundleToPutData.putSerializable("cmd", mCmd);
		}
	}

	/**
	 * Connects model requests with the view holder, and is the refresh listener that the view
	 * holder hands to the puller.
	 */
	public class UserListStyleOneTransaction extends TransactionBaseClass implements
			SimplePullDownView.OnRefreshListioner {
		
		private UserListStyleOneDataHolder mPageData;

		public UserListStyleOneTransaction(Activity activity, Fragment fragment,
				DataHolderKeyParamsBaseClass pageData, JsonRpcModel model,
				DataProviderBaseClass dataProvider, Object[] params) {
			super(activity, fragment, pageData, model, dataProvider, params);
		}
		
		/**
		 * With no data yet, shows the pull-down progress (once the view exists) and starts a
		 * refresh.
		 */
		@Override
		public void doWhenDataEmpty() {
			if (getViewHolder() != null) {
				getViewHolder().showProgressBar();
			}
			onRefresh();
			
		}

		@Override
		protected void initDataContent(JsonRpcModel model,
				DataProviderBaseClass dataProvider,
				DataHolderKeyParamsBaseClass pageData, Object... params) {
			super.initDataContent(model, dataProvider, pageData, params);
			mPageData = (UserListStyleOneDataHolder) getPageData();
		}
		
		@Override
		public void onDataReady(boolean isUpdateData, boolean isSetDataStatusToOld, Object... params) {
			super.onDataReady(isUpdateData, isSetDataStatusToOld, params);
			// After the base handling, waits 100 ms and then, only for the fans list, clears the
			// new-fans count.
			UserListStyleOneFragment.this.handPostDelayed(new Runnable() {
				@Override
				public void run() {
					if (UserListStyleOneFragment.this.mKeyParams != null
							&& UserListStyleOneFragment.this.mKeyParams.mCmd == UserListStyleOneCmd.USER_FANS) {
						ServiceModel.getInstance().closeNewFansCount();
					}
				}
			}, 100);
		}

		@Override
		public void onRefresh() {
			if (Logger.isLoggingEnabled()) {
				LoggerInfo("onRefresh");
			}
			// The first argument is true here and false in onLoadMore, which tells a refresh apart
			// from a next-page request. Both use the logged-in user's ID.
			requestData(true, LoginModel.getInstance().getUserID());
		}

		@Override
		public void onLoadMore() {
			requestData(false, LoginModel.getInstance().getUserID());
		}

		@Override
		public ViewHolderBaseClass setViewHolder(View rootView,
				Object... params) {
			// Passes this transaction as the last argument, so initView finds it in params[0] and
			// sets it as the puller's refresh listener.
			return new UserListStyleOneViewHolder(rootView, getFragment(),
					getDataProvider(), getPageData(), this);
		}
	}

	public static class UserListStyleOneViewHolder extends
			ViewHolderBaseClass {
		
		@InjectView(R.id.seven_me_focus_people_listview)
		private ListView mListView;
		@InjectView(R.id.seven_me_focus_people_puller)
		private SimplePullDownView mPuller;
		private UserListAdapterStyleOne mAdapter;
		private View mListLayout;

		public UserListStyleOneViewHolder(View view, Fragment fragment,
				DataProviderBaseClass dataProvider,
				DataHolderKeyParamsBaseClass pageData, Object... params) {
			super(view, fragment, dataProvider, pageData, params);
		}

		/**
		 * Does nothing until the provider has data. Otherwise it sets the has-more state, redraws
		 * the list, jumps to the first row after a fresh refresh result, and ends the puller's
		 * refresh animation.
		 */
		@Override
		public void updateView(DataProviderBaseClass dataProvider,
				Object... params) {
			DataProviderListBaseClass dp = (DataProviderListBaseClass) dataProvider;
			if (dp != null && dp.getData() != null) {
				mPuller.setHasMore(dp.getData().isHaveNextPage());
				mAdapter.notifyDataSetChanged();
				if ( dp.getData().isNewlyRefreshRes(true)) {
					mListView.setSelection(0);
				}
				mPuller.onRefreshComplete();
			}
		}
		
		@Override
		public void showProgressBar() {
			super.showProgressBar();
			if ( mPuller!= null) {
				mPuller.showRefreshProgressbar();
			}
		}

		@Override
		public void initView(DataProviderBaseClass dataProvider, 
				DataHolderKeyParamsBaseClass pageData, Object... params) {
			// Looks the views up directly. mAdapter is created only when the provider is a
			// DataProviderListBaseClass, and updateView calls that adapter.
			mListLayout = getRootView().findViewById(R.id.seven_me_focus_people_list_layout);
			mPuller = (SimplePullDownView) getRootView().findViewById(R.id.seven_me_focus_people_puller);
			mListView = (ListView) getRootView().findViewById(R.id.seven_me_focus_people_listview);
			UserListStyleOneDataHolder pd = (UserListStyleOneDataHolder)pageData;
			
			if (dataProvider instanceof DataProviderListBaseClass) {
				// pd.mCmd must not be null here, because switching on a null enum throws
				// NullPointerException. Each command passes its own value to initEmptyView.
				switch (pd.mCmd) {
				case USER_FOCUS:
					mPuller.initEmptyView(6);
					break;
				case USER_FANS:
					mPuller.initEmptyView(4);
					break;
				case USER_STARS:
					mPuller.initEmptyView(4);
					break;
				default:
					break;
				}
				
				mAdapter = new UserListAdapterStyleOne(
						getFragment(), mListView, (DataProviderListBaseClass) dataProvider, pd.mCmd);
				// The puller gets a listener only if params[0] is a refresh listener, as
				// setViewHolder supplies.
				if (params != null && params.length > 0
						&& params[0] instanceof SimplePullDownView.OnRefreshListioner) {
					mPuller.setRefreshListioner((SimplePullDownView.OnRefreshListioner) params[0]);
				}
			}
		}
	}
}
