/*
 * Shows a swipeable detail pager over a list of stream items or stream ids handed over by the
 * previous screen. jumpToThis packs the list into the Intent and cuts it down to bare ids once it
 * exceeds MAX_SAFE_COUNT. initBundle unpacks it from the saved state or the Intent into
 * mLastPageEventList or mLastPagePlaceIdStringList, and mLastPagePassedType records which of the
 * two is in use. The transaction object owns the view holder, whose ViewPager adapter builds one
 * V2StreamDetailFragment per position from those shared lists and takes its page count from
 * getLastPageDataAccount. Deletions and V2StreamInteractionModel callbacks come back through the
 * handler, which refreshes the pages or shows toasts.
 */
package com.zalrano.view.pictures;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FixedFragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.library.standard.V2EventList;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.V2StreamInteractionModel;
import com.zalrano.util.Logger;
import com.zalrano.video.view.MyVideoPopupWindow;
import com.zalrano.view.ZalranoFragmentActivity;
import com.zalrano.view.TransactionBaseClass;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.voice.AudioController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class V2StreamDetailActivity extends ZalranoFragmentActivity implements Observer {

	/**
	 * Builds the launch Intent under the keys "content", "placeIdList" and "index", the same keys
	 * initBundle and onSaveInstanceState use. Example: an event list of 25 items exceeds
	 * MAX_SAFE_COUNT, so it becomes the stream list. That list also exceeds the limit and is
	 * reduced to up to 25 non-empty sIds. With placeData null, only "placeIdList" and the
	 * unchanged index are sent. When a fragment is given, the fragment starts the activity instead
	 * of the context.
	 */
	public static void jumpToThis(Context context, Fragment fragment,V2EventList inputEventList,ArrayList<V2StreamItemDS> streamList, V2StreamItemDS placeData, String placeId, ArrayList<String> placeIdList,int index) {
		Intent intent = new Intent(context, V2StreamDetailActivity.class);
		Bundle bundle = new Bundle();
		V2EventList passedEventList = inputEventList;
		ArrayList<V2StreamItemDS> passedStreamItemList = streamList;
		ArrayList<String> passedStreamIdList = placeIdList;
		// 数量超过MAX_SAFE_COUNT时，eventList转为stream列表，stream列表再转为id列表传递
		if(passedEventList != null){
			// Over the limit the event list is dropped and its items continue as the stream list,
			// replacing any streamList argument.
			if(passedEventList.mList.size() > MAX_SAFE_COUNT){
				passedStreamItemList = passedEventList.mList;
				passedEventList = null;
			}
		}
		if(passedStreamItemList != null){
			if(passedStreamItemList.size() > MAX_SAFE_COUNT){
				// Null items and items with an empty sId are skipped, so the id list can be
				// shorter than the item list.
				passedStreamIdList = new ArrayList<String>();
				int iCount = passedStreamItemList.size();
				for(int i = 0;i < iCount;i++){
					if(passedStreamItemList.get(i) != null){
						String eachStreamId = passedStreamItemList.get(i).sId;
						if(!TextUtils.isEmpty(eachStreamId)){
							passedStreamIdList.add(eachStreamId);
						}
					}
				}
				passedStreamItemList = null;
			}
		}
		// At most one "content" is written, chosen in this order: the event list, the stream list
		// wrapped in a fresh V2EventList, then the single placeData with index forced to 0.
		if(passedEventList != null && passedEventList.mList.size() > 0){
			bundle.putParcelable("content", passedEventList);
		}else if(passedStreamItemList != null && passedStreamItemList.size() > 0){
			V2EventList tempEventList = new V2EventList();
			tempEventList.mList = passedStreamItemList;
			bundle.putParcelable("content", tempEventList);
		}else if(placeData != null){
			V2EventList tempEventList = new V2EventList();
			tempEventList.mList.add(placeData);
			bundle.putParcelable("content", tempEventList);
			index = 0;
		}
		// The id list may be written alongside "content". initBundle checks "content" first, so
		// the ids only take effect when no non-empty content was sent.
		if(passedStreamIdList != null && passedStreamIdList.size() > 0){
			bundle.putStringArrayList("placeIdList", passedStreamIdList);
		}else if(!TextUtils.isEmpty(placeId)){
			ArrayList<String> holdList = new ArrayList<String>();
			holdList.add(placeId);
			bundle.putStringArrayList("placeIdList", holdList);
			// This resets the index only when no "content" was written above.
			if(!bundle.containsKey("content")){
				index = 0;
			}
		}
		// The index is passed as is, without range checking.
		bundle.putInt("index", index);
		intent.putExtras(bundle);
		if (fragment != null) {
			fragment.startActivity(intent);
		} else {
			context.startActivity(intent);
		}
	}

	private static final String TAG = V2StreamDetailActivity.class.getSimpleName();
	private int mLastPagePassedType = -1;//记录前一个界面传递过来的是event还是event的placeIdList，全局可识别
	public static final int LAST_PAGE_PASSED_TYPE_EVENT_LIST = 1;
	public static final int LAST_PAGE_PASSED_TYPE_EVENT_PLACEID_LIST = 2;
	public V2EventList mLastPageEventList = null;//如果这个为空，将根据mLastPagePlaceIdStringList加载数据
	public ArrayList<String>mLastPagePlaceIdStringList = null;//在mLastPageEventList为空的时候生效
	public ArrayList<V2StreamItemDS> mListOfAllStreamFragment;
	private int mCurrentIndex = 0;//当前位置的索引
	public TransactionStreamDetailActivity mTransactionStreamDetailActivity;
	/**
	 * Static, so one Handler is shared by every instance of this activity. initHandler creates it,
	 * releaseHandler drops it and getHandler returns it for the posts made by the transaction.
	 */
	private static Handler mHandler;
	private static final int MAX_SAFE_COUNT = 20;//跳转时直接传递的数据上限为20条
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seven_stream_detail_layout);
		// The X slide gesture is active only while the first page is showing; resetXSlide applies
		// the same rule on each page change.
		enableXSlideGestureDetector();
		initGlobalData(savedInstanceState);
		// Order matters here: initBundle must fill the lists and mCurrentIndex before the
		// transaction's views build the pager that reads them.
		initTransactions();
		initTransactionsView(findViewById(R.id.stream_detail_rl));
		if(mCurrentIndex == 0){
			resumeXSlideGuestureDetector();
		}else{
			pauseXSlideGestureDetector();
		}
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Registration is paired with removal in onPause, so the toasts from update appear only
		// while this activity is in the foreground.
		V2StreamInteractionModel.getInstance().addObserver(this);
		mTransactionStreamDetailActivity.resume();
	}
	@Override
	protected void onPause(){
		super.onPause();
		mTransactionStreamDetailActivity.pause();
		V2StreamInteractionModel.getInstance().deleteObserver(this);
	}
	@Override
	protected void onDestroy(){
		// The transaction is cleared before super.onDestroy, dropping the lists and the view
		// holder. clearFragment then releases any fragments still reachable through weak
		// references.
		mTransactionStreamDetailActivity.clear();
		super.onDestroy();
		clearFragment();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Saved under the keys jumpToThis uses. initBundle prefers savedInstanceState over the
		// Intent, so after recreation it restores the current lists and page.
		outState.putParcelable("content", mLastPageEventList);
		outState.putStringArrayList("placeIdList", mLastPagePlaceIdStringList);
		outState.putInt("index", mCurrentIndex);
	}
	@Override
	protected void configXSlideGustureDetector(ActionBar.Action action) {
	}
	private void resetXSlide(int position){
		if(position == 0){
			resumeXSlideGuestureDetector();
		}else{
			pauseXSlideGestureDetector();
		}
	}
	//返回键先尝试关闭视频弹窗
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Returns true when a video popup was hidden; this consumes the back press and the
			// activity stays open.
			if(MyVideoPopupWindow.tryHidePopupWindows(this)){
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	public void initGlobalData(Bundle savedInstanceState) {
		initVoice();
		initBundle(savedInstanceState);
	}
	private void finishActivity(){
		if(Logger.isLoggingEnabled())Logger.debug(TAG, "finishActivity");
		finish();
	}
	public int getCurrentIndex(){
		return mCurrentIndex;
	}
	public boolean isCurrentFragment(int index){
		return index == mCurrentIndex;
	}
	/**
	 * Returns the page count for the current mode, or 0 for an unknown mode. A count of 0, for
	 * example after the last item is deleted, finishes the activity. The adapter's getCount and
	 * the page label both call this, so the check runs on every refresh.
	 */
	private int getLastPageDataAccount(){
		int iCount = 0;
		switch (mLastPagePassedType) {
		case LAST_PAGE_PASSED_TYPE_EVENT_LIST:
			iCount = mLastPageEventList.mList.size();
			break;
		case LAST_PAGE_PASSED_TYPE_EVENT_PLACEID_LIST:
			iCount = mLastPagePlaceIdStringList.size();
			break;
		default:
			break;
		}
		if(iCount == 0){
			finishActivity();
		}
		return iCount;
	}
	/**
	 * Sources are tried in this order: "content" events, a single "placeData" item, a "streamList"
	 * of items, a single "placeId", then "placeIdList". The first non-empty one sets the mode and
	 * the index. A single item or id always opens at index 0. With no bundle or no usable data the
	 * activity finishes.
	 */
	public void initBundle(Bundle savedInstanceState) {
		Bundle bundle = savedInstanceState;
		if (bundle == null) {
			bundle = getIntent().getExtras();
		}
		if (bundle == null) {
			finishActivity();
		} else {
			mLastPageEventList = bundle.getParcelable("content");//接收通过EventList传递过来的数据
			if(mLastPageEventList != null && mLastPageEventList.mList.size() > 0){
				mCurrentIndex = bundle.getInt("index");
				mLastPagePassedType = LAST_PAGE_PASSED_TYPE_EVENT_LIST;
			}else{
				V2StreamItemDS placeData = bundle.getParcelable("placeData");//如果没有eventList，就独立接收一个place的data
				if(placeData != null){
					mLastPageEventList = new V2EventList();
					mLastPageEventList.mList.add(placeData);
					mCurrentIndex = 0;
					mLastPagePassedType = LAST_PAGE_PASSED_TYPE_EVENT_LIST;
				}else{
					ArrayList<V2StreamItemDS>tempList = bundle.getParcelableArrayList("streamList");
					if(tempList != null && tempList.size() > 0){
						mLastPageEventList = new V2EventList();
						mLastPageEventList.mList = tempList;
						mCurrentIndex = bundle.getInt("index");
						mLastPagePassedType = LAST_PAGE_PASSED_TYPE_EVENT_LIST;
					}else{
						String eachStreamId = bundle.getString("placeId");
						if(!TextUtils.isEmpty(eachStreamId)){
							mLastPagePlaceIdStringList = new ArrayList<String>();
							mLastPagePlaceIdStringList.add(eachStreamId);
							mCurrentIndex = 0;
							mLastPagePassedType = LAST_PAGE_PASSED_TYPE_EVENT_PLACEID_LIST;
						}else{
							mLastPagePlaceIdStringList = bundle.getStringArrayList("placeIdList");
							if(mLastPagePlaceIdStringList != null && mLastPagePlaceIdStringList.size() > 0){
								mCurrentIndex = bundle.getInt("index",0);
								mLastPagePassedType = LAST_PAGE_PASSED_TYPE_EVENT_PLACEID_LIST;
							}else{
								finish();
							}
						}
					}
				}
			}
		}
	}

	public void initGlobalView(View rootView) {
		
	}

	public void initTransactions() {
		// Created with only the activity; the other collaborators are passed as null.
		mTransactionStreamDetailActivity = new TransactionStreamDetailActivity(this, null, null, null, null,null);
	}

	public void initTransactionsView(View rootView) {
		mTransactionStreamDetailActivity.initViewContent(rootView);
	}

	public void doTransactionsClear() {
		if(mLastPageEventList != null){
			mLastPageEventList.mList.clear();
			mLastPageEventList = null;
		}
		if(mLastPagePlaceIdStringList != null){
			mLastPagePlaceIdStringList.clear();
		}
	}

	public class TransactionStreamDetailActivity extends TransactionBaseClass {

		public TransactionStreamDetailActivity(Activity activity_, Fragment fragment_, DataHolderKeyParamsBaseClass pageDataHolder,JsonRpcModel jsonRpc, DataProviderBaseClass dataProvider_,
				Object[] params) {
			super(activity_, fragment_, pageDataHolder, jsonRpc, dataProvider_, params);
		}
		
		/**
		 * The removal is posted to the handler, so the shared lists change on its thread. Scanning
		 * from the end removes only the last entry whose id matches. onDataReady(false, false,
		 * true) then rebuilds the pages without calling updateData, and the true flag resets the
		 * top bar to the page that is now current.
		 */
		public void deleteStream(final String placeIdForDelete){
			if(!TextUtils.isEmpty(placeIdForDelete)){
				getHandler().post(new Runnable(){

					@Override
					public void run() {
						switch (mLastPagePassedType) {
						case LAST_PAGE_PASSED_TYPE_EVENT_LIST:
							int iHoldCount = mLastPageEventList.mList.size();
							if(iHoldCount > 0){
								for(int i = iHoldCount - 1;i >= 0;i--){
									if(mLastPageEventList.mList.get(i) != null && placeIdForDelete.equals(mLastPageEventList.mList.get(i).sId)){
										mLastPageEventList.mList.remove(i);
										break;
									}
								}
							}
							break;
						case LAST_PAGE_PASSED_TYPE_EVENT_PLACEID_LIST:
							int iHoldCount1 = mLastPagePlaceIdStringList.size();
							if(iHoldCount1 > 0){
								for(int i = iHoldCount1 - 1;i >= 0;i--){
									if(mLastPagePlaceIdStringList.get(i).equals(placeIdForDelete)){
										mLastPagePlaceIdStringList.remove(i);
										break;
									}
								}
							}
							break;
						default:
							break;
						}
						onDataReady(false, false, true);
					}
					
				});
			}
		}
		/**
		 * A null item is ignored; otherwise deletion goes by its sId.
		 */
		public void deleteStream(V2StreamItemDS eachStream){
			if(eachStream != null){
				deleteStream(eachStream.sId);
			}
		}
		@Override
		public void onDataReady(final boolean isUpdateData, boolean isSetDataStatusToOld, final Object... params) {
			getHandler().post(new Runnable() {
				public void run() {
					if (isUpdateData)
						updateData(params);
					updateView(params);
				}
			});
		}

		public void pause() {
			super.pause();
		}

		public void resume() {
			super.resume();
		}

		public void updateView(Object... params) {
			mViewHolder.updateView();
			// params[0], when present, must be a Boolean. True asks the current fragment to redraw
			// the top bar, as deleteStream requests.
			if (params != null && params.length >= 1 && (Boolean) params[0]) {
				if(mViewHolder.getCurrentFragment() != null){
					mViewHolder.getCurrentFragment().resetTopBarToCurrent(V2StreamDetailActivity.this);
				}
			}
		}

		public void clear() {
			// Nulls both lists, then tears down the views; onDestroy calls this before the
			// activity's own cleanup.
			if(mLastPageEventList != null){
				mLastPageEventList.clear();
				mLastPageEventList = null;
			}
			if(mLastPagePlaceIdStringList != null){
				mLastPagePlaceIdStringList.clear();
				mLastPagePlaceIdStringList = null;
			}
			clearView();
			mViewHolder = null;
		}

		public void doWhenDataEmpty() {
			
		}

		private ViewHolderStreamDetailActivity mViewHolder;

		@Override
		public ViewHolderBaseClass setViewHolder(View rootView, Object... params) {
			// The holder is kept here so updateView and clear can reach it.
			mViewHolder = new ViewHolderStreamDetailActivity(rootView);
			return mViewHolder;
		}
		

	}

	/**
	 * Owns the pager and the "n/total" page label. It is its own Runnable, scheduled 3 seconds
	 * after the first show and after each page change, and that run fades the label; the animation
	 * listener then hides it.
	 */
	private class ViewHolderStreamDetailActivity extends ViewHolderBaseClass implements Runnable, ViewPager.OnPageChangeListener, Animation.AnimationListener {

		public ViewHolderStreamDetailActivity(View view) {
			super(view);
		}

		public void clear() {
			super.clear();
			if(viewPager != null){
				viewPager.setAdapter(null);
			}
			mAdapter = null;
			viewPager = null;
			animation = null;
		}

		public V2StreamDetailFragment getCurrentFragment() {
			return mAdapter.getCurrentFragment();
		}
		
		private void initViewOfViewPager() {
			viewPager = (ViewPager) getRootView().findViewById(R.id.stream_detail_viewpager);
			// The adapter is given the pager so it can look up the current item itself.
			mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),viewPager);
			viewPager.setAdapter(mAdapter);
			// mCurrentIndex comes from initBundle, so the pager opens on the page chosen by the
			// caller or by the restored state.
			viewPager.setCurrentItem(mCurrentIndex);
			viewPager.setOnPageChangeListener(this);
		}

		private void initAnimation() {
			animation = AnimationUtils.loadAnimation(V2StreamDetailActivity.this, R.anim.stream_detail_alpha); 
			animation.setAnimationListener(this); 
		}

		private String getPageLocationInViewPager(int position) {
			// The label is 1-based: position 2 of 10 items reads "3/10". The total is read again
			// on each call, so deletions show up in it.
			return String.valueOf(position + 1) + "/" + (getLastPageDataAccount());
		}

		public void updateView() {
			// getItemPosition returns POSITION_NONE, so this recreates every page rather than only
			// the changed ones. resetXSlide is posted so that it reads the pager's current item
			// after the rebuild.
			mAdapter.notifyDataSetChanged();
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					resetXSlide(viewPager.getCurrentItem());
				}});
		}

		@Override
		public void initView(DataProviderBaseClass dataProvider,
				DataHolderKeyParamsBaseClass pageDataHolder, Object... params) {
			initAnimation();
			pageTextView = (TextView) getRootView().findViewById(R.id.stream_detail_bottom_page_tv);
			pageTextView.setText(getPageLocationInViewPager(mCurrentIndex));
			initViewOfViewPager();
			int position = viewPager.getCurrentItem();
			// The page listener is set after setCurrentItem, so onPageSelected does not run for
			// the starting page; instantiateItem fetches that page's fragment so its top bar can
			// be set here.
			V2StreamDetailFragment streamDetailFragment = (V2StreamDetailFragment) mAdapter.instantiateItem(viewPager, position);
			streamDetailFragment.resetTopBarToCurrent(V2StreamDetailActivity.this);
			if(mHandler != null) {
				// Removing before posting keeps a single pending fade and restarts the 3-second
				// delay.
				mHandler.removeCallbacks(this);
				mHandler.postDelayed(this, 3 * 1000);
			}
		}

		private MyFragmentPagerAdapter mAdapter;
		private TextView pageTextView;

		private ViewPager viewPager;
		/**
		 * This instance field shadows the activity's static mHandler, so the label timing here
		 * does not depend on initHandler or releaseHandler.
		 */
		private Handler mHandler = new Handler();
		private Animation animation;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The index is stored first because the label and isCurrentFragment both read
			// mCurrentIndex.
			mCurrentIndex = position;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pageTextView.setText(getPageLocationInViewPager(mCurrentIndex));
					// The label reappears on every page change and run fades it out again after 3
					// seconds.
					pageTextView.setVisibility(View.VISIBLE);
				}});
			if(mHandler != null) {
				mHandler.removeCallbacks(this);
				mHandler.postDelayed(this, 3 * 1000);
			}
			getCurrentFragment().resetTopBarToCurrent(V2StreamDetailActivity.this);
			//whether we should show the X left gesture
			V2StreamDetailActivity.this.resetXSlide(position);
			if(mAdapter != null){
				// Autoplay is debounced to 300 ms after the last change, and then any audio player
				// from the previous page is released.
				mAdapter.doAutoPlayTrying();
			}
			AudioController.getInstance().releasePlayer();
		}
		@Override
		public void run() {
			if(animation != null) {
				pageTextView.startAnimation(animation);
			}
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			// Hiding the label after the fade keeps it gone until the next page change.
			pageTextView.setVisibility(View.GONE);
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
	}
	
	private void initVoice() {

		
	}
	/**
	 * Feeds the pager from the activity's shared lists. Each fragment is created from its position
	 * and both lists, and every new fragment is tracked for clearFragment.
	 */
	class MyFragmentPagerAdapter extends FixedFragmentStatePagerAdapter implements Runnable{
		private ViewPager mViewPager;
		public MyFragmentPagerAdapter(FragmentManager fm,ViewPager viewPager_) {
			super(fm);
			mViewPager = viewPager_;
		}
		@Override
		public Fragment getItem(int position) {
			V2StreamDetailFragment streamDetailFragment = V2StreamDetailFragment.getInstanceFragment(position,mLastPageEventList,mLastPagePlaceIdStringList,null);
			addFragmentRef(streamDetailFragment);
			return streamDetailFragment;
		}
		@Override
		public int getCount() {
			// Delegates to getLastPageDataAccount, which finishes the activity when the count is
			// 0.
			return getLastPageDataAccount();
		}
		@Override
	    public int getItemPosition(Object object) {
	        return POSITION_NONE;
	    }
		public V2StreamDetailFragment getCurrentFragment() {
			// Null once the pager reference is gone; otherwise the fragment at the pager's current
			// item.
			return mViewPager == null ? null : (V2StreamDetailFragment) instantiateItem(mViewPager, mViewPager.getCurrentItem());
		}
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		public void doAutoPlayTrying(){
			if(mViewPager != null){
				// Removing the pending callback first means that quick swipes trigger autoplay
				// only for the page reached last.
				mViewPager.removeCallbacks(this);
				mViewPager.postDelayed(this,300);
			}
		}
		@Override
		public void run() {
			V2StreamDetailFragment currentFragment = getCurrentFragment();
			if(currentFragment != null){
				currentFragment.doAutoPlayTrying();
			}
		}
	}
	@Override
	public void update(Observable observable, Object data) {
		if(observable instanceof V2StreamInteractionModel){
			if (data instanceof Enum<?>) {
				@SuppressWarnings("unchecked")
				Enum<JsonRpcModel.JsonRpcState> state = (Enum<JsonRpcModel.JsonRpcState>)data;
				if(state == JsonRpcModel.JsonRpcState.delplace_success) {
					Toast.makeText(this, this.getResources().getString(R.string.TKN_text_delplace_success), Toast.LENGTH_SHORT).show();
				} else if(state == JsonRpcModel.JsonRpcState.ADD_FAVORITE_SUCCES) {
					showToast(R.string.TKN_text_stream_detail_favrite_success);
				} else if(state == JsonRpcModel.JsonRpcState.REMOVE_FAVORITE_SUCCESS) {
					showToast(R.string.TKN_text_stream_detail_undo_favrite_success);
				//find the error message
				} else if(state ==  JsonRpcModel.JsonRpcState.FAILED ) {
					if(!TextUtils.isEmpty(V2StreamInteractionModel.getInstance().getMsg())) {
						Toast.makeText(this, V2StreamInteractionModel.getInstance().getMsg(), Toast.LENGTH_SHORT).show();
					}
				} else if(state == JsonRpcModel.JsonRpcState.ERROR) {
					Toast.makeText(this, this.getResources().getString(R.string.TKN_network_lost), Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
	@Override
	protected String getSimpleName() {
		return "V2StreamDetailActivity";
	}
	@Override
	public void initHandler() {
		// Lazily creates the shared static Handler once; later instances reuse it.
		if(mHandler == null){
			mHandler = new Handler();
		}
	}
	@Override
	public Handler getHandler() {
		return mHandler;
	}
	@Override
	public void releaseHandler() {
		// Removes every pending callback and message before dropping the handler, so queued
		// deletions or refreshes do not run afterwards.
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}
	/**
	 * Held through weak references so tracked fragments can still be garbage-collected. The list
	 * only grows, with one entry per getItem call.
	 */
	private ArrayList<WeakReference<V2StreamDetailFragment>>mFragmentList;
	public void addFragmentRef(V2StreamDetailFragment refFragment){
		if(refFragment != null){
			if(mFragmentList == null){
				mFragmentList = new ArrayList<WeakReference<V2StreamDetailFragment>>();
			}
			mFragmentList.add(new WeakReference<V2StreamDetailFragment>(refFragment));
		}
	}
	/**
	 * References whose fragment has already been collected are skipped.
	 */
	public void clearFragment(){
		if(mFragmentList != null){
			for(WeakReference<V2StreamDetailFragment> each:mFragmentList){
				if(each != null && each.get() != null){
					each.get().clearFragment();
				}
			}
		}
	}
}
