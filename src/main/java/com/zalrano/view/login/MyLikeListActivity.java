/*
 * Shows a list of users in two groups, filled by two requests to MyLikeListModel, and lets the
 * user follow or unfollow each one. updateData shows the progress dialog, fires both requests and
 * sets a counter of two pending replies. update receives the model's states through the Observer
 * link, which is registered only between onResume and onPause, and counts those replies down. Each
 * successful load reply schedules one coalesced comminterest_success run, which copies the lists
 * and descriptions from the model into MyLikeListAdapter and releases the pull-down view. Follow
 * buttons in the rows call back into _follow_listener, and the model's follow replies only redraw
 * the list.
 */
package com.zalrano.view.login;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.library.standard.UserSummary;
import com.zalrano.model.login.MyLikeListModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Program;
import com.zalrano.util.SimplePullDownView;
import com.zalrano.view.ZalraNoActivity;

import java.util.Observable;
import java.util.Observer;

public class MyLikeListActivity extends ZalraNoActivity implements Observer ,SimplePullDownView.OnRefreshListioner {
	
	private MyLikeListModel model;
	
	private MyLikeListAdapter adapter;
	
	private ListView listView;
	
	private SimplePullDownView mPuller;
	
	/**
	 * Number of load replies still outstanding; the progress dialog is dismissed only once this
	 * drops to zero or below.
	 */
	private int _success_data_count;
	
	/**
	 * Static, so one Handler is shared by every instance of this activity; initHandler creates it
	 * lazily and releaseHandler clears its queue and drops it.
	 */
	private static Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_like_list);
		this.model = new MyLikeListModel();
		
		// initView runs first because the refresh runnable and the error paths use mPuller and the
		// adapter, which are set up there.
		initView();
		updateData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	private void initView(){
		setTopBar();
		
		addButtonAction(new ActionBar.AbstractAction(R.string.value_reg_like_done) {
			@Override
			public void performAction(View view) {
				AndroidUtil.onFinish(9003,MyLikeListActivity.this);
			}
		});
		
		setTitle(R.string.value_reg_recommend);
		
		mPuller = (SimplePullDownView)findViewById(R.id.reg_simple_puller);
		mPuller.setRefreshListioner(this);
		this.listView = (ListView)findViewById(R.id.reg_list_view);
		
		this.adapter = new MyLikeListAdapter(getLayoutInflater(),_follow_listener);
		this.listView.setAdapter(this.adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Observer registration follows the visible lifetime, so replies that arrive while the
		// screen is paused never reach update.
		if(this.model != null){
			this.model.addObserver(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(this.model != null){
			this.model.deleteObserver(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		unbindDrawables(findViewById(R.id.reg_like_list));
		super.onDestroy();
	}
	
	private void updateData(){
		ShowProgressDialog();
		this.model.v2RelatioinFollowlist();
		this.model.v2_user_comminterest();
		// Two requests are now in flight, matched by the two reply states, followsuccess and
		// comminterest_success, that update counts down.
		_success_data_count = 2;
	}
	
	@Override
	public void update(Observable observable, Object data) {
		if(observable instanceof MyLikeListModel){
			Enum<JsonRpcModel.JsonRpcState> value = (Enum<JsonRpcModel.JsonRpcState>)data;
			AndroidUtil.cleanErrorTips(value);
			// Both load replies take the same path. Each one decrements the counter, cancels any
			// pending refresh and posts a new one 100 ms out, so two replies inside that window
			// cause a single adapter rebuild.
			if(value == JsonRpcModel.JsonRpcState.followsuccess){
				_success_data_count = _success_data_count - 1;
				handRemoveCallbacks(comminterest_success);
				handPostDelayed(comminterest_success, 100);
			}else if(value == JsonRpcModel.JsonRpcState.comminterest_success){
				_success_data_count = _success_data_count - 1;
				handRemoveCallbacks(comminterest_success);
				handPostDelayed(comminterest_success, 100);
			}else if(value == JsonRpcModel.JsonRpcState.addFollow_success){
				handPost(update_data);
			}else if(value == JsonRpcModel.JsonRpcState.delFollow_success){
				handPost(update_data);
			}else if(value == JsonRpcModel.JsonRpcState.FAILED){
				// A failure ends the whole load. Zeroing the counter lets the check below close
				// the dialog even if the other reply never comes, and the pull-down view is
				// released so it can be pulled again.
				_success_data_count = 0;
				mPuller.onRefreshComplete();
				String msg = this.model.getMsg();
				if(TextUtils.isEmpty(msg)){
					AndroidUtil.showErrorTips();
				}else{
					Program.showToast(msg);
				}				
			}else if(value == JsonRpcModel.JsonRpcState.ERROR){
				_success_data_count = 0;
				mPuller.onRefreshComplete();
				AndroidUtil.showErrorTips();
			}
			// Example: after updateData the counter is 2. The first success leaves 1 and the
			// dialog stays open; the second leaves 0 and the dialog closes.
			if(_success_data_count <= 0)
			DismissProgressDialog();
		}
	}

	@Override
	protected String getSimpleName() {
		return "MyLikeListActivity";
	}
	
	/**
	 * Shared by every row's follow buttons. Each row stores its UserSummary in the button tag (see
	 * ViewHolder.setFollow), and the user's current followed flag decides between unfollow and
	 * follow.
	 */
	private View.OnClickListener _follow_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UserSummary user = (UserSummary)v.getTag();
			MyLikeListActivity.this.ShowProgressDialog();
			if(user.isFollowed()){
				MyLikeListActivity.this.model.people_delfollow(user.getId());
			}else{
				MyLikeListActivity.this.model.people_addfollow(user.getId());
			}
		}
	};
	
	private Runnable update_data = new Runnable() {
		@Override
		public void run() {
			if(MyLikeListActivity.this.adapter != null){
				MyLikeListActivity.this.adapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Rebuilds the adapter from the model's current data, first list before second, then tells the
	 * pull-down view there is nothing more to load.
	 */
	private Runnable comminterest_success = new Runnable() {
		@Override
		public void run() {
			if(MyLikeListActivity.this.model == null || MyLikeListActivity.this.adapter == null)return;
			MyLikeListActivity.this.model.updateData();
			MyLikeListActivity.this.adapter.setArrayList(MyLikeListActivity.this.model.getUserAddTudingList(), 
					MyLikeListActivity.this.model.getUserInterestList(),
					MyLikeListActivity.this.model.getInterest_desc_cn(),
					MyLikeListActivity.this.model.getInterest_desc_en());
			MyLikeListActivity.this.adapter.notifyDataSetChanged();
			
			mPuller.setHasMore(false);
			mPuller.onRefreshComplete();//异步操作完成后必须调用该方法，否则无法再进行下拉刷新和加载更多
		}
	};

	@Override
	public void initHandler() {
		if(mHandler == null)
			mHandler = new Handler();
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void releaseHandler() {
		if(mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
	}

	@Override
	public void onRefresh() {
		updateData();
	}

	@Override
	public void onLoadMore() {
		updateData();
	}
}
