/*
 * Lets the user pick a profile background from a grid of thumbnails, then returns the updated user
 * to the caller. onCreate creates the model and a transaction whose view holder sets up the action
 * bar, pull-to-refresh and the list adapter. onResume subscribes to the model and starts syncing,
 * and onPause unsubscribes, so model events reach update only while the screen is in the
 * foreground. The model reports progress as JsonRpcState values: load results feed onDataReady,
 * while a successful background change schedules onFinish. A thumbnail tap hands the tagged item
 * to the model, which starts the change request.
 */
package com.zalrano.view.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.library.standard.V2ZalranoBGSelectListDS;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.user.UserZalranoBGSelectModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.SimplePullDownView;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.view.TransactionBaseClass;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.common.SimpleListViewHolder;

import java.util.Observable;
import java.util.Observer;

public class UserZalranoBGSelectActivity extends ZalraNoActivity implements Observer,android.view.View.OnClickListener{

	/**
	 * Bundle key under which onFinish stores the updated user in the result.
	 */
	public static final String KEY_NEW_USER = "newUser";
	/**
	 * Static, so one handler is shared by every instance of this screen; initHandler creates it
	 * only when absent.
	 */
	private static Handler mHandler;
	private UserZalranoBGSelectModel mModel;
	private UserZalranoBgTransaction mTransaction;

	public static void jumpToThis(Activity act, Fragment fragment)
	{
		// A non-null fragment wins over the activity; when both are null nothing starts.
		if(fragment != null)
		{
			Intent jumpIntent = new Intent(fragment.getActivity(), UserZalranoBGSelectActivity.class);
			fragment.startActivity(jumpIntent);
		}
		else if(act != null)
		{
			Intent jumpIntent = new Intent(act, UserZalranoBGSelectActivity.class);
			act.startActivity(jumpIntent);
		}
	}

	public static void jumpToThisForResult(Activity act, Fragment fragment, int intentId) {
		if(fragment != null)
		{
			Intent jumpIntent = new Intent(fragment.getActivity(), UserZalranoBGSelectActivity.class);
			// Started through the fragment, the result comes back to that fragment's
			// onActivityResult rather than the activity's.
			fragment.startActivityForResult(jumpIntent, intentId);
		}
		else if(act != null)
		{
			Intent jumpIntent = new Intent(act, UserZalranoBGSelectActivity.class);
			act.startActivityForResult(jumpIntent, intentId);
		}
	}
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mModel = new UserZalranoBGSelectModel();
		// The transaction gets the model and its data provider; setViewHolder below reads that
		// provider back for the list.
		mTransaction=new UserZalranoBgTransaction(this, null, null, mModel, mModel.getDataProvider(), null);
		View view=LayoutInflater.from(this).inflate(R.layout.seven_zalrano_bg_layout, null);
		setContentView(view);
		mTransaction.initViewContent(view);
	  }

	  @Override
	  public void onResume() {
	    super.onResume();
	    // Subscribing comes before synchroniseData so that a state change caused by the sync
	    // reaches update.
	    mModel.addObserver(this);
	    mTransaction.resume();
	    mTransaction.synchroniseData();
	  }

	  @Override
	  public void onSaveInstanceState(Bundle bu) {
	    super.onSaveInstanceState(bu);
	  }

	  @Override
	  public void onStop() {
	    super.onStop();
	  }

	  @Override
	  public void onDestroy() {
	    super.onDestroy();
	    mTransaction.clear();
	  }

	  @Override
	  public void onPause() {
	    super.onPause();
	    mTransaction.pause();
	    // Pairs with the subscription in onResume, so a paused screen ignores model results.
	    mModel.deleteObserver(this);
	  }

	  public class UserZalranoBgTransaction extends TransactionBaseClass implements SimplePullDownView.OnRefreshListioner{

			public UserZalranoBgTransaction(Activity activity,
					Fragment fragment, DataHolderKeyParamsBaseClass pageData,
					JsonRpcModel model, DataProviderBaseClass dataProvider,
					Object[] intentParams) {
				super(activity, fragment, pageData, model, dataProvider, intentParams);
			}

			@Override
			public void doWhenDataEmpty() {
				// With no data yet, a full refresh is requested as if the user had pulled down.
				onRefresh();
			}

			@Override
			public ViewHolderBaseClass setViewHolder(View view,
					Object... paramObjects) {
				return new UserZalranoBgViewHolder(view,getFragment(), getDataProvider(), getPageData(), null);
			}
			@Override
			public void onRefresh() {
				// requestData takes true for a pull refresh and false for loading more at the end
				// of the list.
				requestData(true);
			}

			@Override
			public void onLoadMore() {
				requestData(false);
			}

			private class UserZalranoBgViewHolder extends SimpleListViewHolder{

				private UserZalranoBGSelectAdapter mAdapter;

				public UserZalranoBgViewHolder(View view, Fragment fragment,
						DataProviderBaseClass dataProvider,
						DataHolderKeyParamsBaseClass pageData, Object[] objs) {
					super(view, fragment, dataProvider, pageData, objs);
				}
				@Override
				public void initView(DataProviderBaseClass dataProvider,
						DataHolderKeyParamsBaseClass pageData,
						Object... paramObjects) {
					super.initView(dataProvider, pageData, paramObjects);
					// The holder also sets up the activity's bar: a back button that finishes the
					// screen, and the title.
					UserZalranoBGSelectActivity.this.setTopBar();
					UserZalranoBGSelectActivity.this.realeaseActionBar();
					UserZalranoBGSelectActivity.this.setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
						
						@Override
						public void performAction(View view) {
							UserZalranoBgViewHolder.this.getActivity().finish();
						}
					});
					UserZalranoBGSelectActivity.this.setTitle(R.string.value_camera_select_background);
					// Pull gestures call back into this transaction's onRefresh and onLoadMore.
					mPuller.setRefreshListioner(UserZalranoBgTransaction.this);
					// Without a provider the adapter starts with a null list and reports zero rows
					// until updateView supplies one.
					if(dataProvider == null){
	                    mAdapter = new UserZalranoBGSelectAdapter(mListView,
	                            null,
	                            UserZalranoBGSelectActivity.this);
	                }else{
	                    mAdapter = new UserZalranoBGSelectAdapter(mListView,
	                            ((UserZalranoBGSelectModel.UserZalranoDataProvider)dataProvider).mData.mList,UserZalranoBGSelectActivity.this);
	                }
		        }
				@Override
				public void updateView(DataProviderBaseClass dataProvider,
						Object... paramObjects) {
					super.updateView(dataProvider, paramObjects);
					if(dataProvider != null){
						V2ZalranoBGSelectListDS data=((UserZalranoBGSelectModel.UserZalranoDataProvider)dataProvider).mData;
						// The list is swapped only when the provider holds a different list
						// object; otherwise the same list is just redrawn.
						if(mAdapter.getList()!=data.mList){
							mAdapter.setArrayList(data.mList);
						}
						mAdapter.notifyDataSetChanged();
						// Ends the pull-down indicator after each bind that has data.
						mPuller.onRefreshComplete();
					}
				}
			}
		}

	  @Override
	    public void update(Observable observable, Object data) {
	        if(observable instanceof UserZalranoBGSelectModel)
	        {
	            if(data instanceof Enum)
	            {
	                // Model events carry a JsonRpcState; other payloads are ignored.
	                @SuppressWarnings("unchecked")
	                Enum<JsonRpcModel.JsonRpcState> state = (Enum<JsonRpcModel.JsonRpcState>)data;
	                // Error tips are cleared first, whatever the state.
	                AndroidUtil.cleanErrorTips(state);
	                if(state == JsonRpcModel.JsonRpcState.SEVEN_ZALRANO_BG_SUCCESS){
	                	mTransaction.onDataReady(true,true);
	                }else if(state == JsonRpcModel.JsonRpcState.SEVEN_ZALRANO_BG_FAILED){
	                	showToast(mModel.getMsg());
	                	mTransaction.onDataReady(false,false);
	                }else if(state == JsonRpcModel.JsonRpcState.SEVEN_ZALRANO_BG_ERROR){
	                	AndroidUtil.showErrorTips();
	                	mTransaction.onDataReady(false,false);
	                }else if(state == JsonRpcModel.JsonRpcState.SEVEN_SET_ZALRANO_BG_SUCCESS){
	                	// A successful background change waits 200 ms before returning the result
	                	// and closing.
	                	handPostDelayed(new Runnable() {
							
							@Override
							public void run() {
								onFinish();
								
							}
						}, 200L);
	                	
	                }else if(state == JsonRpcModel.JsonRpcState.FAILED){
	                	// The failure states of the change request only show a message and leave
	                	// the list's loading state alone, unlike the load states above.
	                	showToast(mModel.getMsg());
	                }else if(state == JsonRpcModel.JsonRpcState.ERROR){
	                	AndroidUtil.showErrorTips();
	                }else if(state == JsonRpcModel.JsonRpcState.REQUEST_CANCEL){
	                	// A cancelled request ends loading the same way as a failed one.
	                	mTransaction.onDataReady(false,false);
	                }
	            }
	        }
	    }
	  /**
	     * 设置背景成功后，返回更新后的用户数据并关闭界面
	     */
	    private void onFinish() {
			Intent i = new Intent();
			Bundle b = new Bundle();
			// mUserUpdated is read when onFinish runs, after the model has reported success.
			b.putParcelable(KEY_NEW_USER, mModel.mUserUpdated);
			i.putExtras(b);
			setResult(Activity.RESULT_OK, i);
			finish();
		}
	    @Override
		public void onClick(View v) {
			
			// Cells carry their item as the tag, set by UserZalranoBGSelectAdapter.
			if(v.getTag() instanceof V2ZalranoBGSelectListDS.V2ZalranoBGItem){
				V2ZalranoBGSelectListDS.V2ZalranoBGItem data=(V2ZalranoBGSelectListDS.V2ZalranoBGItem)v.getTag();
				
				// Only starts the request; closing the screen waits for the success state to
				// arrive in update.
				mModel.v2SetZalranoBg(data);
			}
		}
	  @Override
		protected String getSimpleName() {
			return "UserZalranoBGSelectActivity";
		}
	    
	    @Override
		public void initHandler() {
		  if(mHandler == null)
			{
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
				// A null token removes every pending callback and message on the handler.
				mHandler.removeCallbacksAndMessages(null);
			}
			mHandler = null;
		}
}
