/*
 * Shows the comment list for one place, read from the "placeId" bundle key, in a pull-down list.
 * onCreate builds the model, a key-params holder and a CommentListTransaction, then hands the
 * inflated root to the transaction. The transaction creates a CommentListViewHolder, which binds a
 * MessageListAdapter to the provider's list. Pull-down refresh, load-more and the empty-data case
 * all call requestData with the stored place id. updateView then swaps in the new comment list
 * when it is a different list, and it ends the puller's refresh state on every call.
 */
package com.zalrano.view.pictures.comment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.zalrano.activity.R;
import com.zalrano.library.MessageType;
import com.zalrano.library.standard.V2CommmentList;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.pictures.comment.PictureCommentListModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.util.SimplePullDownView;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.view.TransactionBaseClass;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.message.MessageListAdapter;

import java.util.ArrayList;

public class PictureCommentListFragment extends ZalraNoActivity {

	/**
	 * Static, so one handler is shared by every instance of this activity: initHandler reuses it
	 * if present, and releaseHandler from any instance clears it for all.
	 */
	private static Handler mHandler;

	
	private CommentListKeyParamsDataHolder mPageData;
	private PictureCommentListModel  mModel;
	private CommentListTransaction mTransaction;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		View rootView = LayoutInflater.from(this).inflate(R.layout.seven_edit_post_comment_list_view, null);
		setContentView(rootView);
		mModel = new PictureCommentListModel();
		// The holder has to exist before the transaction is built, because the transaction
		// receives it and later reads the place id from it.
		mPageData = new CommentListKeyParamsDataHolder(savedInstanceState,this,null);
		mTransaction = new CommentListTransaction(this, null, mPageData,
				mModel, mModel.getCommentListDataProvider(), null); 
		// Relies on mModel, mPageData and mTransaction, which are all assigned in the lines above.
		mTransaction.initViewContent(rootView);
		
		
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	@Override
	protected String getSimpleName() {
		return "PictureCommentListFragment";
	}

	@Override
	public void initHandler() {
		if (mHandler == null)
			mHandler = new Handler();
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}
	
	/**
	 * removeCallbacksAndMessages(null) drops every pending callback and message on the handler
	 * before the reference is cleared, so queued work does not run after release.
	 */
	@Override
	public void releaseHandler() {
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
	}
	
	/**
	 * parseBundle and packingBundle must use the same "placeId" key. If the key is absent,
	 * getString gives null, and that null is what onRefresh and onLoadMore send.
	 */
	private class CommentListKeyParamsDataHolder extends DataHolderKeyParamsBaseClass{

		private String mPlaceId;
		
		public CommentListKeyParamsDataHolder(Bundle bundleToSave,
				Activity cxt, Fragment fragment) {
			super(bundleToSave, cxt, fragment);
		}

		@Override
		public void parseBundle(Bundle bundleToFetchData) {
			mPlaceId = bundleToFetchData.getString("placeId");
		}

		@Override
		public void packingBundle(Bundle bundleToPutData) {
			bundleToPutData.putString("placeId", mPlaceId);			
		}
		
	}
	
	/**
	 * Acts as the puller's listener: onRefresh passes true and onLoadMore passes false to
	 * requestData, both with the same place id.
	 */
	public class CommentListTransaction extends TransactionBaseClass implements SimplePullDownView.OnRefreshListioner {


		private CommentListKeyParamsDataHolder mPageData;
		
		public CommentListTransaction(Activity cxt, Fragment fragment,
				DataHolderKeyParamsBaseClass p, JsonRpcModel model,
				DataProviderBaseClass dp, Object[] obj) {
			super(cxt, fragment, p, model, dp, obj);
		}

		@Override
		protected void initDataContent(JsonRpcModel model,
				DataProviderBaseClass p, DataHolderKeyParamsBaseClass pageData,
				Object... extraData) {
			super.initDataContent(model, p, pageData, extraData);
			// Keeps a typed reference so onRefresh and onLoadMore can reach mPlaceId. Any other
			// holder type here throws ClassCastException.
			mPageData = (CommentListKeyParamsDataHolder) pageData; 
		}

		/**
		 * Empty data is handled like a pull-down refresh: the same request is sent.
		 */
		@Override
		public void doWhenDataEmpty() {
			onRefresh();
		}

		@Override
		public ViewHolderBaseClass setViewHolder(View root, Object... obj) {
			return new CommentListViewHolder(root, getFragment(),getDataProvider(),getPageData(), obj);
		}
		
		private class CommentListViewHolder extends ViewHolderBaseClass{

			private SimplePullDownView mPuller;
			private ListView mListView;
			private MessageListAdapter mAdapter;
			
			public CommentListViewHolder(View v, Fragment f,
					DataProviderBaseClass dp,
					DataHolderKeyParamsBaseClass pageData, Object[] obj) {
				super(v, f, dp, pageData, obj);
			}

			@Override
			public void initView(DataProviderBaseClass dp,
					DataHolderKeyParamsBaseClass p, Object... obj) {
				mPuller = (SimplePullDownView) getRootView().findViewById(R.id.seven_simple_list_puller);
				mListView = (ListView) getRootView().findViewById(R.id.seven_simple_list_listview);
				mListView.setDivider(PictureCommentListFragment.this.getResources().getDrawable(R.drawable.seven_list_divider_for_white_list));
				
				// For any other provider type the adapter starts with a null list. A
				// PictureCommentListDataProvider shares its own list with the adapter.
				if(!(dp instanceof PictureCommentListModel.PictureCommentListDataProvider)){
					mAdapter = new MessageListAdapter(MessageType.COMMENT_LIST, getFragment(), mListView, null);
				}else{
					mAdapter = new MessageListAdapter(MessageType.COMMENT_LIST, getFragment(), mListView, ((PictureCommentListModel.PictureCommentListDataProvider)dp).getList());
				}			
				
			}

			@SuppressWarnings("unchecked")
			@Override
			public void updateView(DataProviderBaseClass p, Object... obj) {
				// Only a PictureCommentListDataProvider holding a V2CommmentList updates the rows;
				// anything else goes straight to completing the refresh.
				if(p instanceof PictureCommentListModel.PictureCommentListDataProvider && ((PictureCommentListModel.PictureCommentListDataProvider)p).getData() instanceof V2CommmentList){
					final V2CommmentList data = (V2CommmentList) ((PictureCommentListModel.PictureCommentListDataProvider)p).getData();
					if (data.getList() != null) {
						// Reference comparison: the adapter's list is replaced only when the data
						// carries a new list object. The same object just needs the notify below.
						if (mAdapter.getList() != data.getList()){
							mAdapter.setArrayList((ArrayList) data.getList());
						}
						
						mAdapter.notifyDataSetChanged();						
						mPuller.setHasMore(data.isHaveNextPage());
					}
				}
				// Runs on every update, including null or foreign data, so the pull-down indicator
				// always stops.
				mPuller.onRefreshComplete();
			}
			
		}

		@Override
		public void onRefresh() {
			requestData(true, mPageData.mPlaceId);
		}

		@Override
		public void onLoadMore() {
			requestData(false, mPageData.mPlaceId);
		}
		
	}
}
