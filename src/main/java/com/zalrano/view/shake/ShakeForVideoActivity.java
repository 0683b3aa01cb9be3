/*
 * Runs a screen where the user shakes the phone to receive a set of video items, then either
 * generates a video from them or shakes again. One ShakeForVideoModel is shared by two inner
 * transactions: one drives the shake panels (counts, buttons, slide animations) and the other
 * shows the received items in a three-column list. The activity observes the model and sends each
 * JsonRpcState to the matching transaction. A shake hides the panels with an animation, the end of
 * that animation requests the shaked data, and sliding the panels back clears that data again.
 */
package com.zalrano.view.shake;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.library.standard.V2ShakeForVideoDS;
import com.zalrano.library.standard.V2ShakedVideoDS;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.shake.ShakeForVideoModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.view.ZalranoListAdapter;
import com.zalrano.view.TransactionBaseClass;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.common.PicGridViewHolder;
import com.zalrano.view.customview.CustomViewCornerView;
import com.zalrano.view.pictures.V2StreamDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

/**
 * The activity is the one listener for model state changes, for shakes reported by
 * ShakeSensorHelper and for clicks on the generate and re-shake buttons, so both inner
 * transactions route user actions back through it.
 */
public class ShakeForVideoActivity extends ZalraNoActivity implements Observer, ShakeSensorHelper.IOnShakedListener,View.OnClickListener{
	private final Logger logger = Logger.getLogger(ShakeForVideoActivity.class);
	
	private ShakeSensorHelper mShakeSensorHelper;
	private ShakeForVideoModel mModel;
	
	private ShakeForVideoTransaction mShakeForVideoTransaction;
	private ShakedVideoTransaction mShakedTransaction;
	
	/**
	 * Starts this screen from the fragment when one is given, otherwise from aActivity, so at
	 * least one of the two must be non-null.
	 */
	public static void jumpToThis( Activity aActivity,Fragment aFrg){
		Intent intent ;
		if(aFrg != null){
			intent = new Intent(aFrg.getActivity(),ShakeForVideoActivity.class);
			aFrg.startActivity(intent);
		}else {
			intent = new Intent(aActivity,ShakeForVideoActivity.class);
			aActivity.startActivity(intent);
		}
	}
	/**
	 * Static, so one Handler is shared by every instance of this activity; it is created lazily
	 * and set to null by releaseHandler.
	 */
	private static Handler mHanlder;
	
	@Override
	public void initHandler() {
		if(mHanlder == null){
			mHanlder = new Handler();
		}
	}

	@Override
	public Handler getHandler() {
		initHandler();
		return mHanlder;
	}

	@Override
	public void releaseHandler() {
		if(mHanlder != null){
			// A null token removes every pending Runnable and message, including a queued
			// ShakedVideoTransaction run.
			mHanlder.removeCallbacksAndMessages(null);
		}
		mHanlder = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View tShakeFotVideoView = LayoutInflater.from(this).inflate(R.layout.seven_shake_for_video_layout, null);
		setContentView(tShakeFotVideoView);
		
		mShakeSensorHelper = new ShakeSensorHelper(this);
		mShakeSensorHelper.setOnShakedListener(this);
		// Shaking starts disabled; only ShakeViewHolder.updateView turns it on, when the shake
		// data reports a count above zero.
		mShakeSensorHelper.setShakable(false);
		
		mModel  = new ShakeForVideoModel();
		// Both transactions share mModel but take their own data provider from it, and both bind
		// to the same inflated root view to find their widgets.
		mShakeForVideoTransaction = new ShakeForVideoTransaction(this, null, null, mModel, mModel.getShakeForVideoDataProvider(), null); 
		mShakeForVideoTransaction.initViewContent(tShakeFotVideoView);
		
		mShakedTransaction = new ShakedVideoTransaction(this, null, null, mModel, mModel.getShakedDataProvider(), null);
		mShakedTransaction.initViewContent(tShakeFotVideoView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mShakeForVideoTransaction != null){
			mShakeForVideoTransaction.synchroniseData();
			mShakeForVideoTransaction.resume();
		}
		if(mShakedTransaction != null){
			mShakedTransaction.synchroniseData();
			mShakedTransaction.resume();
		}
		// The observer is added here and removed in onPause, so model states that arrive while
		// paused never reach update.
		mModel.addObserver(this);
		mShakeSensorHelper.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mShakeForVideoTransaction != null){
			mShakeForVideoTransaction.pause();
		}
		if(mShakedTransaction != null){
			mShakedTransaction.pause();
		}
		mModel.deleteObserver(this);
		mShakeSensorHelper.stop();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(mShakeForVideoTransaction != null){
			mShakeForVideoTransaction.stop();
		}
		if(mShakedTransaction != null){
			mShakedTransaction.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mShakeForVideoTransaction != null){
			mShakeForVideoTransaction.clear();
		}
		if(mShakedTransaction != null){
			mShakedTransaction.clear();
		}
		mShakeSensorHelper.stop();
	}

	
	/**
	 * Time of the last accepted generate click, in milliseconds; onClick ignores clicks that come
	 * less than 1000 ms after it.
	 */
	private long mLastGenerateTime = 0;
	
	@Override
	public void update(Observable aObservable, Object aData) {
		logger.debug("update() -- observable:"+aObservable+" | data:"+aData);
		// Only enum states from ShakeForVideoModel are handled, and the progress dialog is
		// dismissed for each of them before dispatch.
		if(aObservable instanceof ShakeForVideoModel && aData instanceof Enum){
			@SuppressWarnings("unchecked")
			Enum<JsonRpcModel.JsonRpcState> tEnum = (Enum<JsonRpcModel.JsonRpcState>) aData;
			AndroidUtil.cleanErrorTips(tEnum);
			DismissProgressDialog();
			if(tEnum == JsonRpcModel.JsonRpcState.SEVEN_SHAKE_FRO_VIDEO_SUCCESS){
				//shake获取成功
				mShakeForVideoTransaction.onDataReady(true, true);
			}else if(tEnum == JsonRpcModel.JsonRpcState.SEVEN_SHAKE_FRO_VIDEO_FAILED){
				//shake获取失败
				showToast(mModel.getMsg());
				mShakeForVideoTransaction.onDataReady(false, true);
			}else if(tEnum == JsonRpcModel.JsonRpcState.SEVEN_SHAKE_FRO_VIDEO_ERROR){
				//shake获取error
				AndroidUtil.showErrorTips();
				mShakeForVideoTransaction.onDataReady(false, true);
			}else if(tEnum == JsonRpcModel.JsonRpcState.SEVEN_SHAKED_SUCCESS){
				//shaked数据获取成功
				if(mShakedTransaction != null){
					mShakedTransaction.onDataReady(true, true);
				}
				if(mShakeSensorHelper != null){
					// The match sound plays only when the shaked data arrives successfully.
					mShakeSensorHelper.makeShakedMatchSound();
				}
				if(mShakeForVideoTransaction != null){
					mShakeForVideoTransaction.onDataReady(false, false,true);
				}
			}else if(tEnum == JsonRpcModel.JsonRpcState.SEVEN_SHAKED_FAILED){
				//shaked获取失败
				if(mShakedTransaction != null){
					mShakedTransaction.onDataReady(false, true);
				}
				showToast(mModel.getMsg());
				if(mShakeForVideoTransaction != null){
					// Sliding the panels back ends in ShakeForVideoTransaction.onAnimationEnd,
					// which resets the shake data state and clears the shaked list.
					mShakeForVideoTransaction.showShakeLayout();
				}
			}else if(tEnum == JsonRpcModel.JsonRpcState.SEVEN_SHAKED_ERROR){
				//shaked获取错误
				AndroidUtil.showErrorTips();
				if(mShakedTransaction != null){
					mShakedTransaction.onDataReady(false, true);
				}
				if(mShakeForVideoTransaction != null){
					mShakeForVideoTransaction.showShakeLayout();
				}
			}else if(tEnum == JsonRpcModel.JsonRpcState.SEVEN_SHAKED_GENERATE_SUCCESS){
				//shaked生成视频成功
				if(mShakedTransaction != null){
					mShakedTransaction.onDataReady(false, true,true);
				}
				if(mShakeForVideoTransaction != null){
					mShakeForVideoTransaction.showShakeLayout();
				}
			}else if(tEnum == JsonRpcModel.JsonRpcState.SEVEN_SHAKED_GENERATE_FAILED){
				//shaked生成视频失败
				if(mShakedTransaction != null){
					mShakedTransaction.onDataReady(false, true);
				}
				// Unlike the fetch failures, a failed generation leaves the shaked list on screen,
				// so generate can be pressed again.
				showToast(mModel.getMsg());
			}else if(tEnum == JsonRpcModel.JsonRpcState.SEVEN_SHAKED_GENERATE_ERROR){
				//shaked生成视频error
				if(mShakedTransaction != null){
					mShakedTransaction.onDataReady(false, true);
				}
				AndroidUtil.showErrorTips();
			}
		}
	}
	
	@Override
	public void onShaked() {
		logger.info("onShaked");
		if(mShakeForVideoTransaction != null){
			// The progress dialog covers the slide-out; the shaked request itself is sent only
			// when the go-top animation ends.
			ShowProgressDialog();
			mShakeForVideoTransaction.hideShakeLayout();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.generate_video_button:
			//生成视频
			if((System.currentTimeMillis() - mLastGenerateTime)>=1000){
				mLastGenerateTime = System.currentTimeMillis();
				if(mShakedTransaction != null){
					mShakedTransaction.generateVideo();
				}
			}
			break;
		case R.id.re_shake_button:
			//重新摇一遍
			if(mShakeForVideoTransaction != null ){
				// Re-shaking only slides the panels back; the clearing happens when that animation
				// ends.
				mShakeForVideoTransaction.showShakeLayout();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Owns the shake panels: it requests shake data when none is held, and reacts to the holder's
	 * animations by chaining the shaked request or the reset.
	 */
	class ShakeForVideoTransaction extends TransactionBaseClass implements Animation.AnimationListener{
		public ShakeForVideoTransaction(Activity aActivity, Fragment aFrg, DataHolderKeyParamsBaseClass aPageData,
				JsonRpcModel aJsonModel, DataProviderBaseClass aDataProvider, Object[] aAdaptors) {
			super(aActivity, aFrg, aPageData, aJsonModel, aDataProvider, aAdaptors);
		}

		@Override
		public void doWhenDataEmpty() {
			// The dialog shown here stays until update dismisses it on a model state.
			ShowProgressDialog();
			requestData();
		}
		private ShakeViewHolder mViewHolder;
		public void hideShakeLayout(){
			if(mViewHolder != null){
				mViewHolder.hideShakeLayout();
			}
		}
		public void showShakeLayout(){
			if(mViewHolder != null){
				mViewHolder.showShakeLayout();
			}
		}
		@Override
		public ViewHolderBaseClass setViewHolder(View aParentView, Object... aParams) {
			mViewHolder = new ShakeViewHolder(aParentView);
			return mViewHolder;
		}
		
		class ShakeViewHolder extends ViewHolderBaseClass implements Animation.AnimationListener{
			public ShakeViewHolder(View aRootView) {
				super(aRootView);
			}
			@Override
			public void initView(DataProviderBaseClass aDataProvider, DataHolderKeyParamsBaseClass aPageData,
					Object... aParams) {
				setTopBar();
				realeaseActionBar();
				setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
					
					@Override
					public void performAction(View view) {
						// The back action closes the whole activity.
						getActivity().finish();
					}
				});
				setTitle(R.string.value_title_shake_for_video);
				
				mGenerateVideoBtn = (Button) getRootView().findViewById(R.id.generate_video_button) ;
				mReShakeBtn = (Button) getRootView().findViewById(R.id.re_shake_button);
				mGenerateVideoBtn.setOnClickListener(ShakeForVideoActivity.this);
				mReShakeBtn.setOnClickListener(ShakeForVideoActivity.this);
				
				mTopLayout = getRootView().findViewById(R.id.shake_top_layout);
				mBottomLayout = getRootView().findViewById(R.id.shake_bottom_layout);
				mShakeLayout = getRootView().findViewById(R.id.shake_layout);
				mTopTextViewTimes = (TextView) getRootView().findViewById(R.id.shake_top_title_textview);
				mTopTextViewDes = (TextView) getRootView().findViewById(R.id.shake_top_des_textview);
				mBottomTextViewDes = (TextView) getRootView().findViewById(R.id.shake_bottom_title_textview);
				
				mShakedLayout = getRootView().findViewById(R.id.shaked_layout);
				mTitleTextView = (TextView) getRootView().findViewById(R.id.shaked_title_textview);
				
				// Fractions are relative to each view's own size: the top panel moves up by its
				// full height (0 to -1), and the bottom panel moves down by its full height (0 to
				// 1), each over 1000 ms; only the top-panel animations get a listener, so each
				// slide is handled once.
				mGoTopAnimation   = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
				mGoTopAnimation.setDuration(1000);
				mGoTopAnimation.setAnimationListener(this);
				
				mGoEndAnimation   = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
				mGoEndAnimation.setDuration(1000);
				
				// The back animations start one full height off-screen and return to 0, reversing
				// the two go animations.
				mTopBackAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
				mTopBackAnimation.setDuration(1000);
				mTopBackAnimation.setAnimationListener(this);
				
				mEndBackAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
				mEndBackAnimation.setDuration(1000);
			}
			private View mTopLayout;
			private View mBottomLayout;
			private View mShakeLayout;
			private TextView mTopTextViewTimes;
			private TextView mTopTextViewDes;
			private TextView mBottomTextViewDes;
			private Button mReShakeBtn;
			private Button mGenerateVideoBtn;
			private View mShakedLayout;
			private TextView mTitleTextView;
			
			private TranslateAnimation mTopBackAnimation,mEndBackAnimation; 
			private TranslateAnimation mGoTopAnimation ,mGoEndAnimation;
			
			public void hideShakeLayout(){
				mTopLayout.startAnimation(mGoTopAnimation);
				mBottomLayout.startAnimation(mGoEndAnimation);
				// Shaking is turned off as the slide-out starts and is turned on again only in
				// updateView, when the count is above zero.
				mShakeSensorHelper.setShakable(false);
			}
			public void showShakeLayout(){
				// The shake layout is made visible first, because the end of the go-top animation
				// set it to GONE.
				mShakeLayout.setVisibility(View.VISIBLE);
				mTopLayout.startAnimation(mTopBackAnimation);
				mBottomLayout.startAnimation(mEndBackAnimation);
			}
			
			@Override
			public void updateView(DataProviderBaseClass aDataProvider, Object... aParams) {
				super.updateView(aDataProvider, aParams);
				if(aDataProvider instanceof ShakeForVideoModel.ShakeForVideoDataProvider){
					V2ShakeForVideoDS tDS = ((ShakeForVideoModel.ShakeForVideoDataProvider)aDataProvider).getData();
					if(tDS != null){
						mTopTextViewTimes.setText(AndroidUtil.highLightFirstNumber(tDS.sResNumber));
						mBottomTextViewDes.setText(tDS.sResWave);
						mTitleTextView.setText(tDS.sResTitle);
						mReShakeBtn.setText(tDS.sResReWave);
						mGenerateVideoBtn.setText(tDS.sResSumbit);
						// When the re-shake button carries a tag, the spacer shake_buttons_empty
						// is hidden only if both buttons show; for example, rewave true with
						// submit false leaves the spacer visible. Without a tag only the buttons
						// change.
						if(mReShakeBtn.getTag() != null ){
							mReShakeBtn.setVisibility(tDS.bShowBtnRewave?View.VISIBLE:View.GONE);
							mGenerateVideoBtn.setVisibility(tDS.bShowBtnSubmit?View.VISIBLE:View.GONE);
							if(tDS.bShowBtnRewave && tDS.bShowBtnSubmit){
								getRootView().findViewById(R.id.shake_buttons_empty).setVisibility(View.GONE);
							}else{
								getRootView().findViewById(R.id.shake_buttons_empty).setVisibility(View.VISIBLE);
							}
						}else{
							mReShakeBtn.setVisibility(tDS.bShowBtnRewave?View.VISIBLE:View.GONE);
							mGenerateVideoBtn.setVisibility(tDS.bShowBtnSubmit?View.VISIBLE:View.GONE);
						}
						// Without a leading true the count decides: iNumber above zero enables
						// shaking, while zero or less disables it and, if an empty-count text was
						// sent, shows that text through the format string.
						if(!(aParams!=null 
								&& aParams.length>0 
								&& (aParams[0] instanceof Boolean) 
								&& ((Boolean)aParams[0]))){
							//tuichu动画执行时，不把tuichu动画生效掉
							if(tDS.iNumber>0){
								//次数大于0 置为可以摇
								if(mShakeSensorHelper != null ){
									mShakeSensorHelper.setShakable(true);
								}
							}else {
								//次数为0 置为不可以摇,显示其他信息
								if(!TextUtils.isEmpty(tDS.sResNumberEmpty)){
									mTopTextViewDes.setText(String.format(getResources().getString(R.string.format_shake_for_video_empty), tDS.sResNumberEmpty));
								}
								if(mShakeSensorHelper != null ){
									mShakeSensorHelper.setShakable(false);
								}
							}
						}
					}
				}
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// After sliding out, the shake layout is swapped for the shaked layout; after
				// sliding back, the shaked layout is hidden; then the transaction's own handler
				// runs for the same animation.
				if(animation == mGoTopAnimation){
					//go top
					mShakeLayout.setVisibility(View.GONE);
					mShakedLayout.setVisibility(View.VISIBLE);
				}else if(animation == mTopBackAnimation){
					//back
					mShakedLayout.setVisibility(View.GONE);
				}
				ShakeForVideoTransaction.this.onAnimationEnd(animation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				ShakeForVideoTransaction.this.onAnimationRepeat(animation);
			}

			@Override
			public void onAnimationStart(Animation animation) {
				if(animation == mGoTopAnimation){
					
				}
				ShakeForVideoTransaction.this.onAnimationStart(animation);
			}
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if(mViewHolder != null){
				// Requesting at the end of the slide-out means the shaked result only arrives once
				// the panels are off-screen.
				if(animation == mViewHolder.mGoTopAnimation){
					//此动画执行完成之后，隐藏shakelayout，请求shaked接口
					if(mShakedTransaction != null){
						mShakedTransaction.requestData(true);
					}
				}else if(animation == mViewHolder.mTopBackAnimation){
					//隐藏shaked，置为没有数据状态
					onDataReady(false, false);
					if(mShakedTransaction != null){
						mShakedTransaction.clear();
					}
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
	}
	
	/**
	 * Shows the shaked items and starts video generation; it is a Runnable so that clearing can
	 * empty its data later on the handler.
	 */
	class ShakedVideoTransaction extends TransactionBaseClass implements Runnable{
		public ShakedVideoTransaction(Activity aActivity, Fragment aFrg, DataHolderKeyParamsBaseClass aPageData,
				JsonRpcModel aJsonModel, DataProviderBaseClass aDataProvider, Object[] aAdaptors) {
			super(aActivity, aFrg, aPageData, aJsonModel, aDataProvider, aAdaptors);
		}
		@Override
		public void clear() {
			super.clear();
			// Any earlier queued run is removed first so at most one is pending; run then empties
			// the provider's data and redraws the view.
			getHandler().removeCallbacks(this);
			getHandler().post(this);
		}
		@Override
		public void doWhenDataEmpty() {
		}
		public void generateVideo(){
			if(getDataProvider() instanceof ShakeForVideoModel.ShakedDataProvider){
				ShowProgressDialog();
				((ShakeForVideoModel.ShakedDataProvider)getDataProvider()).generateVideo();
			}
		}
		private ShakedViewHolder mViewHolder;
		@Override
		public ViewHolderBaseClass setViewHolder(View aParentView, Object... aParams) {
			mViewHolder = new ShakedViewHolder(aParentView);
			return mViewHolder;
		}
		@Override
		public void run() {
			//清理数据
			if(getDataProvider() instanceof ShakeForVideoModel.ShakedDataProvider){
				((ShakeForVideoModel.ShakedDataProvider)getDataProvider()).getData().clear();
				updateView();
			}
		}
		class ShakedViewHolder extends ViewHolderBaseClass{
			private ListView mShakedListView;
			private ListAdapter mAdapter;
			public ShakedViewHolder(View aRootView) {
				super(aRootView);
			}
			@Override
			public void initView(DataProviderBaseClass aDataProvider, DataHolderKeyParamsBaseClass aPageData,
					Object... aParams) {
				mShakedListView = (ListView) getRootView().findViewById(R.id.shaked_pics_listview);
				mAdapter = new ListAdapter(mShakedListView, null);
			}

			@Override
			public void updateView(DataProviderBaseClass aDataProvider, Object... aParams) {
				super.updateView(aDataProvider, aParams);
				if(aDataProvider instanceof ShakeForVideoModel.ShakedDataProvider){
					V2ShakedVideoDS tDS = ((ShakeForVideoModel.ShakedDataProvider)aDataProvider).getData();
					if(tDS != null){
						// The adapter list is replaced only when the provider holds a different
						// list object; otherwise notifyDataSetChanged alone redraws the same list.
						if(mAdapter.getList()!=tDS.mList){
							mAdapter.setArrayList(tDS.mList);
						}
						mAdapter.notifyDataSetChanged();
						// The submit-success text from the shake data is toasted only with a
						// leading true parameter and only when every step from mModel to that text
						// is non-null and the text is non-empty.
						if(aParams != null
								&& aParams.length > 0
								&& aParams[0] instanceof Boolean
								&&((Boolean)aParams[0])
								&&mModel != null
								&& mModel.getShakeForVideoDataProvider() != null
								&& mModel.getShakeForVideoDataProvider().getData() != null
								&& !TextUtils.isEmpty(mModel.getShakeForVideoDataProvider().getData().sResSumbmitSuccess)){
							showToast(mModel.getShakeForVideoDataProvider().getData().sResSumbmitSuccess);
						}
					}
				}
			}

			class ListAdapter extends ZalranoListAdapter implements View.OnClickListener{
				public ListAdapter(ListView listView, List<?> dataList) {
					super(listView, dataList);
				}
				private static final int ROW_COUNT = 3;
				@Override
				public int getCount() {
					// The row count rounds up: 7 items give 7/3 = 2 with a remainder, so 3 rows; 6
					// items give exactly 2; a null list gives 0.
					int count = 0;
					if (mList != null) {
						int dataCount = mList.size();
						if (dataCount % ROW_COUNT == 0) {
							count = dataCount / ROW_COUNT;
						} else {
							count = dataCount / ROW_COUNT + 1;
						}
					}
					return count;
				}
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					PicGridViewHolder tHolder;
					if (convertView == null) {
						// A new row gets a PicGridViewHolder with ROW_COUNT cells and this adapter
						// as click listener; a recycled row reuses the holder stored in its tag.
						tHolder = new PicGridViewHolder(getContext(), getFragment(), ROW_COUNT, false, this);
						convertView = tHolder.getRootView();
						convertView.setTag(tHolder);
					} else {
						tHolder = (PicGridViewHolder) convertView.getTag();
					}
					CustomViewCornerView[] tViews = tHolder.getCornerViews();
					for (int i = 0; i < ROW_COUNT; i++) {
						logger.debug("\t i is "+i);
						// the last row may be only partly filled
						int tIndex = (position * ROW_COUNT) + i;
						V2StreamItemDS tDS = tIndex < getList().size() ? (V2StreamItemDS) getList().get(tIndex) : null;
						if (tDS != null) {
							tViews[i].setVisibility(View.VISIBLE);
							tViews[i].updateView(tDS, true,false);
							// Storing the item as the cell's tag lets onClick recover it.
							tViews[i].setTag(tDS);
						} else {
							tViews[i].setVisibility(View.INVISIBLE);
						}
					}
					return convertView;
				}
				@Override
				public void onClick(View v) {
					if (v.getTag() instanceof V2StreamItemDS) {
						V2StreamItemDS tDS = (V2StreamItemDS) v.getTag();
						//需要找到此DS在集合中的序号，从而找到对应的几个图片
						int posistion = -1;
						// The search compares references rather than calling equals, so only the
						// exact object stored in the tag matches; for example, the tag of row 1,
						// cell 0 is found at index 3.
						for (int i = 0; i < getList().size(); i++) {
							if (tDS == getList().get(i)) {
								posistion = i;
								break;
							}
						}
						if (posistion >= 0) {
							// With a found index, the detail screen gets the whole list and that
							// start position; otherwise it gets only the single item, at position
							// 0.
							V2StreamDetailActivity.jumpToThis(getContext(), null, null, (ArrayList) getList(), null, null, null, posistion);
						} else {
							V2StreamDetailActivity.jumpToThis(getContext(), null, null, null, tDS, null, null, 0);
						}
					}
				}

			}
		}
	}
	
	@Override
	public void ShowProgressDialog() {
		super.ShowProgressDialog();
		// The waiting dialog cannot be cancelled, so it stays up until update dismisses it on a
		// model state.
		getWaitingDialog().setCancelable(false);
	}

}
