/*
 * Lets the user search pictures by typed text or by tapping a tag, showing a "hot" tag row and a
 * "recent input" tag row. Both rows are loaded by TransactionBaseClass subclasses that share one
 * SearchPicModel and the single SearchPicViewHolder. While resumed, the activity observes the
 * model, and update passes each success state to the matching transaction's onDataReady. The
 * holder's updateView picks which row to rebuild from the data provider's type. Searching or
 * tapping a tag opens PictureWallFatActivity with that text, and a typed search is also stored as
 * a recent tag.
 */
package com.zalrano.view.search.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.pictures.SearchPicModel;
import com.zalrano.model.pictures.SearchPicModel.HotTagDataProvider;
import com.zalrano.model.pictures.SearchPicModel.RecentInputTagDataProvider;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Logger;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.view.TransactionBaseClass;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.customview.CustomViewViewContainerAudoChangeLine;
import com.zalrano.view.pictures.PictureWallFatActivity;

import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so the model's JsonRpcState notifications reach update.
 */
public class SearchPictureActivity extends ZalraNoActivity implements Observer {

	/**
	 * A single model serves both transactions, so one observer registration covers both tag
	 * requests.
	 */
	private SearchPicModel mModel;
	private SearchPicViewHolder mViewHolder;
	private HotLabelTransaction mHotLabelTransaction;
	private RecentInputTagTransaction mRecentInputTransaction;

	/**
	 * No extras are sent. The fragment takes precedence, and nothing starts when both arguments
	 * are null.
	 */
	public static void jumpToThis(final Activity activity, final Fragment fragment) {
		Intent intent = null;
		if (null != fragment) {
			intent = new Intent(fragment.getActivity(), SearchPictureActivity.class);
			fragment.startActivity(intent);
		} else if (activity != null) {
			intent = new Intent(activity, SearchPictureActivity.class);
			activity.startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflating with a null parent means the root's own layout parameters from XML are not
		// applied until setContentView.
		View rootView = LayoutInflater.from(this).inflate(R.layout.seven_search_picture_layout, null);
		setContentView(rootView);
		mModel = new SearchPicModel();
		// Only the root view is supplied. Both transactions' setViewHolder return this same field,
		// so one holder draws both rows.
		mViewHolder = new SearchPicViewHolder(rootView, null, null, null, null);
		// transactionToHotLabel
		mHotLabelTransaction = new HotLabelTransaction(this, null, null, mModel, mModel.getHotTagDataProvider(), null);
		mHotLabelTransaction.initViewContent(rootView);
		// transactionToRecentInputLable
		mRecentInputTransaction = new RecentInputTagTransaction(this, null, null, mModel,
				mModel.getRecendInputDataProvider(), null);
		mRecentInputTransaction.initViewContent(rootView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause means state changes are handled only while
		// the screen is in the foreground. Data is then synchronised, so results from loads
		// started while paused are picked up.
		mModel.addObserver(this);
		mHotLabelTransaction.resume();
		mHotLabelTransaction.synchroniseData();
		mRecentInputTransaction.resume();
		mRecentInputTransaction.synchroniseData();

		// The keyboard is requested after a 100 ms delay, and any exception from it is ignored.
		handPostDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					AndroidUtil.showKeyBoard(mViewHolder.mSearchInputEditText);
				} catch (Exception e) {
				}
			}
		}, 100);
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
		// Both transactions are cleared after the base teardown.
		mHotLabelTransaction.clear();
		mRecentInputTransaction.clear();
	}

	@Override
	public void onPause() {
		super.onPause();
		mModel.deleteObserver(this);
		mHotLabelTransaction.pause();
		mRecentInputTransaction.pause();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Notifications from any other Observable, or with a non-enum payload, are ignored.
		if (!(observable instanceof SearchPicModel)) {
			return;
		}
		if (!(data instanceof Enum)) {
			return;
		}
		@SuppressWarnings("unchecked")
		Enum<JsonRpcModel.JsonRpcState> state = (Enum<JsonRpcModel.JsonRpcState>) data;
		// Error tips are cleared for every state, including states that trigger no refresh.
		AndroidUtil.cleanErrorTips(state);
		// Only the two success states refresh a row. Each goes to the transaction that owns that
		// data, with both onDataReady flags true.
		if (state == JsonRpcModel.JsonRpcState.SEVEN_GET_LATEST_SEARCH_LABEL_SUCCESS) {
			mRecentInputTransaction.onDataReady(true, true);
		} else if (state == JsonRpcModel.JsonRpcState.SEVEN_GET_HOT_LABEL_SUCCESS) {
			mHotLabelTransaction.onDataReady(true, true);
		}
	}

	@Override
	protected String getSimpleName() {
		return "SearchPictureActivity";
	}

	/*
	 * **********search HotPoint Picture
	 * TransactionStart******************
	 */
	public class HotLabelTransaction extends TransactionBaseClass {

		public HotLabelTransaction(Activity activity, Fragment ft, DataHolderKeyParamsBaseClass pageData,
				JsonRpcModel model, DataProviderBaseClass dataProvider, Object[] private_datas) {
			super(activity, ft, pageData, model, dataProvider, private_datas);
		}

		/**
		 * An empty provider triggers a fresh request.
		 */
		public void doWhenDataEmpty() {
			requestData();
		}

		@Override
		public ViewHolderBaseClass setViewHolder(View rootView, Object... params) {
			return mViewHolder;
		}

	}

	/*
	 * *********search HotPoint Picture TransactionEnd************
	 */

	/*
	 * ---------search R after search Picture TransactionStart------------
	 */
	public class RecentInputTagTransaction extends TransactionBaseClass {

		/**
		 * Typed copy of the provider for onClick. It is null until initDataContent runs, and the
		 * cast throws if a different provider type is passed in.
		 */
		private RecentInputTagDataProvider mDataProvider;

		public RecentInputTagTransaction(Activity activity, Fragment ft, DataHolderKeyParamsBaseClass pageData,
				JsonRpcModel model, DataProviderBaseClass dataProvider, Object[] private_datas) {
			super(activity, ft, pageData, model, dataProvider, private_datas);
		}

		@Override
		protected void initDataContent(JsonRpcModel model, DataProviderBaseClass dataProvider,
				DataHolderKeyParamsBaseClass pageData, Object... params) {
			super.initDataContent(model, dataProvider, pageData, params);
			this.mDataProvider = (RecentInputTagDataProvider) dataProvider;
		}

		public RecentInputTagDataProvider getDataProvider() {
			return mDataProvider;
		}

		@Override
		public void doWhenDataEmpty() {
			requestData();
		}

		@Override
		public ViewHolderBaseClass setViewHolder(View rootView, Object... params) {
			return mViewHolder;
		}

	}

	/*
	 * ---------search R after search Picture TransactionEnd------------
	 */

	/* ------- Initialize ViewHolder Object Start ------- */
	private class SearchPicViewHolder extends ViewHolderBaseClass implements OnClickListener {

		/**
		 * Views and sizes are all looked up or computed in initView; before that they are null or
		 * zero.
		 */
		private EditText mSearchInputEditText;
		private View mSearchButton;

		private CustomViewViewContainerAudoChangeLine mLatestLabelContainer;
		private View mLatestLabelView;

		private CustomViewViewContainerAudoChangeLine mHotLabelContainer;
		private View mHotLabelView;

		private int mTextViewMargin;
		private int iTextViewPaddingHorizental;

		public SearchPicViewHolder(View rootView, Fragment ft, DataProviderBaseClass dataProvider,
				DataHolderKeyParamsBaseClass pageData, Object[] private_datas) {
			super(rootView, ft, dataProvider, pageData, private_datas);
		}

		@Override
		public void initView(DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData,
				Object... params) {

			setTopBar();
			realeaseActionBar();
			setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
				@Override
				public void performAction(View view) {
					// The activity is finished first, then the keyboard is hidden from the input
					// field.
					getActivity().finish();
					AndroidUtil.hideKeyBoard(mSearchInputEditText);
				}
			});
			setTitle(R.string.TKN_text_search_picture);

			mSearchButton = getRootView().findViewById(R.id.seven_pic_search_pic_button);
			mSearchInputEditText = (EditText) getRootView().findViewById(R.id.seven_pic_search_pic_edittext);
			mSearchInputEditText.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {

					// Only key-down Enter triggers the search, so the matching key-up is not
					// treated as a second search. Returning true stops the EditText from also
					// handling the Enter.
					if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
						mSearchButton.performClick();
						return true;
					}
					return false;
				}
			});

			mLatestLabelView = getRootView().findViewById(R.id.seven_search_picture_layout_latest_search_label_layout);
			mHotLabelView = getRootView().findViewById(R.id.seven_search_picture_layout_hot_label_layout);

			mLatestLabelContainer = (CustomViewViewContainerAudoChangeLine) getRootView().findViewById(
					R.id.seven_search_pic_layout_latest_label_container);
			mHotLabelContainer = (CustomViewViewContainerAudoChangeLine) getRootView().findViewById(
					R.id.seven_search_pic_layout_hot_label_container);
			// Both values are four times the dimention_1_dip dimension in pixels, truncated to
			// int; a value of 1.5 px gives 6.
			mTextViewMargin = (int) (getContext().getResources().getDimension(R.dimen.dimention_1_dip) * 4);
			iTextViewPaddingHorizental = (int) (getContext().getResources().getDimension(R.dimen.dimention_1_dip) * 4);

			// Both rows start hidden and are shown only when their provider first returns a
			// non-empty list.
			mLatestLabelView.setVisibility(View.GONE);
			mHotLabelView.setVisibility(View.GONE);

			// The button and every label share this listener, so onClick tells them apart by view
			// id.
			mSearchButton.setOnClickListener(this);
		}
		
		/**
		 * Builds one tappable label for a tag: 14 sp white centred text with a blue shadow, sized
		 * to its content.
		 */
		public TextView getTextView(String text){
			if(Logger.isLoggingEnabled()){
				LoggerInfo("getTextView --> "+text);
			}
			TextView tv = new TextView(getContext());
			RelativeLayout.LayoutParams parmas = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			tv.setBackgroundResource(R.drawable.seven_search_pic_label_bg_selector);
			// Margins are on the right and bottom only, which spaces labels from the next label
			// and the next line.
			parmas.setMargins(0, 0, mTextViewMargin, mTextViewMargin);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.WHITE);
			tv.setShadowLayer(1.0f, 0.0f, 1.0f, 0xFF39A3C6);
			tv.setText(text);
			tv.setLayoutParams(parmas);
			tv.setOnClickListener(this);
			return tv;
		}

		@Override
		public void updateView(DataProviderBaseClass dataProvider, Object... params) {
			if (Logger.isLoggingEnabled()) {
				LoggerInfo("updateView");
			}
			// A null provider fails both instanceof tests and falls to the warning branch.
			if (dataProvider instanceof HotTagDataProvider) {
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("\t HotTagDataProvider");
				}
				updateHotLabel((HotTagDataProvider) dataProvider);
			} else if (dataProvider instanceof RecentInputTagDataProvider) {
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("\t RecentInputTagDataProvider");
				}
				updateViewLatestLabel((RecentInputTagDataProvider) dataProvider);
			} else {
				if (Logger.isLoggingEnabled()) {
					LoggerWarn("\t no view to update ...");
				}
			}
		}

		/**
		 * A null or empty list returns early, leaving the row as it was: hidden, or still showing
		 * earlier tags. Otherwise old labels are removed before re-adding, so repeated updates do
		 * not duplicate; three tags give exactly three labels.
		 */
		private void updateViewLatestLabel(RecentInputTagDataProvider dataProvider) {
			if(dataProvider.getTagList() == null || dataProvider.getTagList().size() == 0){
				return;
			}
			mLatestLabelView.setVisibility(View.VISIBLE);
			mLatestLabelContainer.removeAllViews();
			for(int i =0,lenght = dataProvider.getTagList().size();i<lenght;i++){
				mLatestLabelContainer.addView(getTextView(dataProvider.getTagList().get(i)));
			}
		}

		/**
		 * Same rules as the recent row, applied to the hot tag container.
		 */
		private void updateHotLabel(HotTagDataProvider dataProvider) {
			if(dataProvider.getTagList() == null || dataProvider.getTagList().size() == 0){
				return;
			}
			mHotLabelView.setVisibility(View.VISIBLE);
			mHotLabelContainer.removeAllViews();
			for(int i =0,lenght = dataProvider.getTagList().size();i<lenght;i++){
				mHotLabelContainer.addView(getTextView(dataProvider.getTagList().get(i)));
			}
		}

		@Override
		public void onClick(View v) {
			// A blank search shows a toast and returns before the keyboard is hidden. Otherwise
			// the text is first saved as a recent tag (second argument false) and then searched.
			switch (v.getId()) {
			case R.id.seven_pic_search_pic_button:
				if (TextUtils.isEmpty(mSearchInputEditText.getText())) {
					showToast(R.string.TKN_text_message_all_blank);
					return;
				}
				mRecentInputTransaction.getDataProvider().saveDataToDataBase(
						mSearchInputEditText.getText().toString(), false);
				PictureWallFatActivity.jumpToThisForSearchByLabelAndTitle(getContext(), mSearchInputEditText.getText()
						.toString());
				break;
			default:
				// Any other clicked view is taken to be a label built by getTextView; its text
				// becomes the search term.
				TextView tv = (TextView)v;
				if(tv.getText() == null){
					return;
				}
				PictureWallFatActivity.jumpToThisForSearchByLabelAndTitle(getContext(), tv.getText().toString());
				break;
			}
			// Reached after either search path, so the keyboard is hidden once the picture wall is
			// launched.
			AndroidUtil.hideKeyBoard(mSearchInputEditText);
		}
	}

	/* ------- Initialize ViewHolder Object End ------- */

	/***********    the action about a phone activity's basic setting     *************/
	
	private static Handler mHandler ;

	/**
	 * Same lazy pattern as the other activity, but with its own static field, shared only among
	 * instances of this class.
	 */
	@Override
	public void initHandler() {
		if(null == mHandler){
			mHandler = new Handler();
		}
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void releaseHandler() {
		// Drops every pending message and callback before clearing the shared field.
		if(null != mHandler){
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}


}
