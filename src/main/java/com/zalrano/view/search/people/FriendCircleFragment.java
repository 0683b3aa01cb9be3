/*
 * Runs the friend-circle screen, where the user looks at follow and fan counts, opens people
 * lists, searches people and invites friends from social networks or the address book. onCreate
 * builds an AddFriendModel and an AddFriendTransaction. onCreateView passes the inflated layout to
 * the transaction, whose view holder adds a header above a list. That list shows one of three
 * adapters: people-may-know, SNS invite entries or local search results. Between onResume and
 * onPause the fragment observes both models, and update turns their JsonRpcState notifications
 * into onDataReady calls. The SNS click listener starts binding, contact upload or WeChat sharing,
 * and onActivityResult picks these flows up again after binding or phone-number entry.
 */
package com.zalrano.view.search.people;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.activity.wxapi.WeiChatUtil;
import com.zalrano.data.SharedDatabase;
import com.zalrano.data.sql.expand.FollowBean;
import com.zalrano.library.ShareInfo;
import com.zalrano.library.ThirdSNS;
import com.zalrano.library.standard.UserSummary;
import com.zalrano.library.standard.V2AddFriendSnsListDS;
import com.zalrano.manageruserview.Account;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.login.LoginModel;
import com.zalrano.model.search.people.AddFriendCommonModel;
import com.zalrano.model.search.people.AddFriendModel;
import com.zalrano.model.search.people.UploadContactAsynTask;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.JsonRpcModel.JsonRpcState;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.program.speeder.inject.InjectView;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Logger;
import com.zalrano.util.SimplePullDownView;
import com.zalrano.util.dialogs.ZalranoDialog;
import com.zalrano.view.ZalranoFragment;
import com.zalrano.view.TransactionBaseClass;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.main.MainActivity;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 *@hide
 */
@SuppressLint("NewApi")
public class FriendCircleFragment extends ZalranoFragment implements Observer {
	/**
	 * @hide
	 */
	public class AddFriendTransaction extends TransactionBaseClass implements SimplePullDownView.OnRefreshListioner, TextWatcher {
		/**
		 * Obtained lazily on the first text change from the user-brief data provider and reused
		 * afterwards; it stays null while the transaction's provider is of another type.
		 */
		private AddFriendModel.UserSearchDataProvider mSearchDataProvider;
		/**
		 * Assigned in setViewHolder and null until then; it is public so the fragment's top-bar
		 * actions and resetTopbarHomeAction can ask which mode the list is in.
		 */
		public AddFriendViewHolder mViewHolder;

		/**
		 * @hide
		 */
		private class AddFriendViewHolder extends ViewHolderBaseClass {
			/**
			 * Default adapter listing people the user may know; the list shows it while the
			 * add-friend panel is visible and no search is active.
			 */
			private PeopleListAddFollowAdapter mAdapter;
			/**
			 * Adapter of invite sources; it is shown while the add-friend panel is hidden, and its
			 * rows report clicks through mAddSnsFriendsClickListener.
			 */
			private AddFriendFromSnsAdapter mAddFriendSnsAdapter;
			/**
			 * Header placed above the list; one onClick switch handles every header button by view
			 * id, and the key listener starts a search from the keyboard.
			 */
			private class AddFriendListHeaderViewHolder extends ViewHolderBaseClass implements View.OnClickListener, View.OnKeyListener {
				@InjectView(R.id.seven_people_add_friend_all_layout)
				private View mAddFriendAllView;
				@InjectView(R.id.seven_people_add_friend_header_add_friend_btn_layout)				
				private View mAddFriendView;
				private View mChangePeopleListButton;
				private TextView mFansNumbers;
				private View mFansView;
				private TextView mFocusNumbers;
				private View mFocusView;
				@InjectView(R.id.seven_people_add_friend_header_hot_user_btn_layout)				
				private View mHotUserView;
				@InjectView(R.id.seven_pic_search_pic_edittext)
				private EditText mInputEdit;
				
				@InjectView(R.id.seven_pic_search_pic_edittext_cancel)
				private TextView mInputEditCancelBtn;

				@InjectView(R.id.seven_people_add_friend_header_nearby_people_btn_layout)				
				private View mNearbyPeopleView;
				@InjectView(R.id.seven_people_add_friend_header_new_icon)				
				private View mNewFriendView;
				@InjectView(R.id.seven_people_add_friend_header_people_list_title)
				private TextView mPeopleListTitle;
				private View mRecommendView;
				@InjectView(R.id.seven_pic_search_pic_button)
				private View mSearchBtn;
				private TextView mSearchFromNetText;
				private View mSearchStatusLayout;
				private View mSearchView;
				private View mVipView;

				/**
				 * @hide
				 */
				public AddFriendListHeaderViewHolder(final Context context) {
					super(context, R.layout.seven_people_add_friend_header);
				}
				
				/**
				 * @hide
				 */
				@Override
				public void initView(final DataProviderBaseClass dataProvider, final DataHolderKeyParamsBaseClass pageData, final Object... values) {
					// The search box, its cancel button, the search button and the search layout
					// are looked up through the outer holder's root view, while the later lookups
					// use the header's own root, so each id must exist in the layout it is
					// searched in.
					mInputEdit = (EditText) AddFriendViewHolder.this.getRootView().findViewById(R.id.seven_pic_search_pic_edittext);
					mInputEdit.setOnKeyListener(this);
					// The transaction is the text watcher, so every edit reaches
					// AddFriendTransaction.onTextChanged, which switches the list into or out of
					// search mode.
					mInputEdit.addTextChangedListener(AddFriendTransaction.this);
					mInputEditCancelBtn = (TextView) AddFriendViewHolder.this.getRootView().findViewById(R.id.seven_pic_search_pic_edittext_cancel);
					mSearchBtn = AddFriendViewHolder.this.getRootView().findViewById(R.id.seven_pic_search_pic_button);
					// The search button stays hidden but still does its work: onKey clicks it to
					// run the search branch of onClick.
					mSearchBtn.setVisibility(View.GONE);
					mSearchView = AddFriendViewHolder.this.getRootView().findViewById(R.id.seven_people_add_friend_search_layout);
	
					this.mSearchStatusLayout = this.getRootView().findViewById(R.id.seven_search_status_inputing_layout);
					this.mSearchFromNetText = (TextView) this.getRootView().findViewById(R.id.seven_search_status_search_from_internet);
					// The "search from internet" text goes through the same onClick branch as the
					// search button; AtFollowsAdapter also gets this holder as its search-from-net
					// listener.
					this.mSearchFromNetText.setOnClickListener(this);
	
					this.mAddFriendAllView = this.getRootView().findViewById(R.id.seven_people_add_friend_all_layout);
					
					this.mAddFriendView = this.getRootView().findViewById(R.id.seven_people_add_friend_header_add_friend_btn_layout);
					this.mFocusView = this.getRootView().findViewById(R.id.seven_people_add_friend_header_focus_people_btn_layout);
					this.mFansView = this.getRootView().findViewById(R.id.seven_people_add_friend_header_fans_people_btn_layout);
					this.mFocusNumbers = (TextView) this.getRootView().findViewById(R.id.seven_people_add_friend_header_focus_people_nums);
					this.mFansNumbers = (TextView) this.getRootView().findViewById(R.id.seven_people_add_friend_header_fans_people_nums);
					this.mVipView = this.getRootView().findViewById(R.id.seven_people_add_friend_header_vip_people_btn_layout);
					this.mRecommendView = this.getRootView().findViewById(R.id.seven_people_add_friend_header_recommend_user_btn_layout);
					this.mNearbyPeopleView = this.getRootView().findViewById(R.id.seven_people_add_friend_header_nearby_people_btn_layout);
					this.mHotUserView = this.getRootView().findViewById(R.id.seven_people_add_friend_header_hot_user_btn_layout);
					this.mNewFriendView = this.getRootView().findViewById(R.id.seven_people_add_friend_header_new_icon);
					
					this.mPeopleListTitle = (TextView) this.getRootView().findViewById(R.id.seven_people_add_friend_header_people_list_title);
					this.mChangePeopleListButton = this.getRootView().findViewById(R.id.seven_people_add_friend_header_people_list_title_change_button_layout);
	
					
					this.mInputEdit.setHint(R.string.value_search_people_hint);
					
					
					// Every clickable view of the header reports to this holder, so a new button
					// needs its own case in onClick's switch on the view id.
					this.mInputEditCancelBtn.setOnClickListener(this);
					this.mSearchBtn.setOnClickListener(this);
					this.mAddFriendView.setOnClickListener(this);
					this.mFansView.setOnClickListener(this);
					this.mFocusView.setOnClickListener(this);
					this.mVipView.setOnClickListener(this);
					this.mRecommendView.setOnClickListener(this);
					this.mNearbyPeopleView.setOnClickListener(this);
					this.mHotUserView.setOnClickListener(this);
					this.mChangePeopleListButton.setOnClickListener(this);
				}

				/**
				 * @hide
				 */
				@Override
				public void updateView(final DataProviderBaseClass dataProvider, final Object... value) {
					if (Logger.isLoggingEnabled()) {
						this.LoggerError("updateView:" + dataProvider + " " + value);
					}
					// Counts are shown only for a user-brief provider that has a user; any other
					// provider blanks both numbers. The outer updateView only calls this when the
					// user is non-null.
					if ((dataProvider instanceof AddFriendModel.UserBriefInfoDataProvider) && (null != ((AddFriendModel.UserBriefInfoDataProvider) dataProvider).getUser())) {
						final UserSummary user = ((AddFriendModel.UserBriefInfoDataProvider) dataProvider).getUser();
						this.mFansNumbers.setText(String.valueOf(AndroidUtil.numberFormat(user.getFansCount())));
						this.mFocusNumbers.setText(String.valueOf(AndroidUtil.numberFormat(user.getFolloweeCount())));
					} else {
						this.mFansNumbers.setText("");
						this.mFocusNumbers.setText("");
					}
					// The new-friend marker is refreshed on each update from the login model's
					// first-login flag.
					this.updateViewNewFriends(LoginModel.getInstance().isFirstLoginAddFriends());
				}

				public void updateViewNewFriends(final boolean value) {
					this.mNewFriendView.setVisibility(value ? View.VISIBLE : View.GONE);
				}

				/**
				 * @hide 
				 */
				@Override
				public void onClick(View v) {
					String value;
					if (Logger.isLoggingEnabled()) {
						this.LoggerInfo("onClick");
					}
					switch(v.getId()) {
					case R.id.seven_pic_search_pic_button:
					case R.id.seven_search_status_search_from_internet:	
						if (Logger.isLoggingEnabled()) {
							this.LoggerInfo("\t seven_pic_search_pic_button || seven_search_status_search_from_internet");
						}
						// TextUtils.isEmpty only rejects null or zero length, so a query of two
						// spaces opens the people search while an empty box only shows a toast.
						value = mInputEdit.getText().toString();
						if (TextUtils.isEmpty(value)) {
							FriendCircleFragment.this.showToast(R.string.TKN_text_message_all_blank);
						} else {
							PeopleListFatActivity.jumpToThisForSearch(this.getActivity(), this.getFragment(), value);
						}
						break;
					case R.id.seven_people_add_friend_header_focus_people_btn_layout:
						PeopleListFatActivity.jumpToThisForFollows(this.getActivity(), this.getFragment(), LoginModel.getInstance().getUserID());
						break;

					case R.id.seven_people_add_friend_header_fans_people_btn_layout:
						PeopleListFatActivity.jumpToThisForFans(this.getActivity(), this.getFragment(), LoginModel.getInstance().getUserID());
						break;

					case R.id.seven_people_add_friend_header_add_friend_btn_layout:
						// Toggles between the two modes of the add-friend button. A visible panel
						// means the default mode, which is left for the SNS invite list with its
						// title and the mTopbarBack home action. Otherwise the default list is
						// restored and resetTopbarHomeAction picks the home action again.
						// isInAddFriendModel reads this same visibility.
						if (mAddFriendAllView.getVisibility() == View.VISIBLE) {
							mAddFriendAllView.setVisibility(View.GONE);
							mSearchView.setVisibility(View.GONE);
							mListView.setAdapter(mAddFriendSnsAdapter);
							FriendCircleFragment.this.setTitle(R.string.value_people_add_friend_title);
							mAddFriendSnsAdapter.notifyDataSetChanged();
							FriendCircleFragment.this.setHomeAction(mTopbarBack);
						} else {
							mSearchView.setVisibility(View.VISIBLE);
							mAddFriendAllView.setVisibility(View.VISIBLE);
							mListView.setAdapter(mAdapter);
							FriendCircleFragment.this.setTitle(R.string.value_left_friend_circle_title);
							mAdapter.notifyDataSetChanged();
							FriendCircleFragment.this.resetTopbarHomeAction();
						}
						// The first-time flag is closed once through ServiceModel and the marker
						// is hidden at once, without waiting for the next updateView.
						if(LoginModel.getInstance().isFirstLoginAddFriends()){
							ServiceModel.getInstance().closeAddFriends();
							this.updateViewNewFriends(false);
						}
						LoggerError("seven_people_add_friend_header_add_friend_btn_layout");
						break;					
					case R.id.seven_people_add_friend_header_recommend_user_btn_layout:
						PeopleListFatActivity.jumpToThisForPeopleMayKnow(this.getActivity(), this.getFragment());
						break;
						
					case R.id.seven_people_add_friend_header_hot_user_btn_layout:
						PeopleListFatActivity.jumpToThisForHotUser(this.getActivity(), this.getFragment());
						break;

					case R.id.seven_people_add_friend_header_nearby_people_btn_layout:
						PeopleListFatActivity.jumpToThisForNearbyUser(this.getActivity(), this.getFragment());
						break;
						
					case R.id.seven_people_add_friend_header_vip_people_btn_layout:
						PeopleListFatActivity.jumpToThisForVIP(this.getActivity(), this.getFragment());
						break;
						
					case R.id.seven_people_add_friend_header_people_list_title_change_button_layout:
						// The progress dialog shown here is dismissed at the start of
						// FriendCircleFragment.update, whatever notification arrives next.
						FriendCircleFragment.this.ShowProgressDialog();
						AddFriendTransaction.this.requestData(true);
						break;
						
					case R.id.seven_pic_search_pic_edittext_cancel:
						// Setting empty text fires onTextChanged with length 0, which calls
						// disableSearchMode and brings back the default adapter.
						AndroidUtil.hideKeyBoard(mInputEdit);
						mInputEdit.setText("");
						break;
					default:
						break;
					}
				}

				/**
				 * The cancel button is visible exactly while search mode is on: enableSearchModel
				 * passes true and disableSearchMode passes false.
				 */
				private void setEditTextCancel(final boolean value) {
					if (value) {
						mInputEditCancelBtn.setVisibility(View.VISIBLE);
					} else {
						mInputEditCancelBtn.setVisibility(View.GONE);
					}
				}

				/**
				 * Hides the add-friend panel and shows local search results. A null result list
				 * shows the status layout with the "search from internet" option, and a non-null
				 * list hides it. Moving the cursor to the end keeps typing from inserting text
				 * mid-string after focus returns.
				 */
				public void enableSearchModel(final ArrayList<FollowBean> searchDBData) {					
					mAddFriendAllView.setVisibility(View.GONE);
					if (null == searchDBData) {
						mSearchStatusLayout.setVisibility(View.VISIBLE);
					} else {
						mSearchStatusLayout.setVisibility(View.GONE);
					}
					mSearchAdapter.setMListArray(searchDBData);
					mListView.setAdapter(mSearchAdapter);
					mSearchAdapter.notifyDataSetChanged();

					mInputEdit.requestFocus();
					mInputEdit.setSelection(mInputEdit.getText().length());
					setEditTextCancel(true);
					
				}

				/**
				 * Brings back the panel and the default adapter. mSearchView is not touched,
				 * because search mode is reached while it is already visible.
				 */
				public void disableSearchMode() {
					mAddFriendAllView.setVisibility(View.VISIBLE);
					mSearchStatusLayout.setVisibility(View.GONE);
					mListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();

					mInputEdit.requestFocus();
					mInputEdit.setSelection(mInputEdit.getText().length());
					setEditTextCancel(false);
				}
				
				/**
				 * @hide 
				 */
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// A key event with code 66 and action 0 is turned into a click on the hidden
					// search button and consumed by returning true; every other key is passed on
					// with false.
					if (66 == keyCode && event.getAction() == 0) {
						this.mSearchBtn.performClick();
						return true;
					}
					return false;
				}
			}
			/**
			 * The single list that the three adapters take turns filling; the header stays
			 * attached whichever adapter is set.
			 */
			private ListView mListView;
			private AddFriendListHeaderViewHolder mHeaderViewHolder;

			/**
			 * Pull-down wrapper around the list; its refresh gesture calls
			 * AddFriendTransaction.onRefresh, and updateView ends each refresh.
			 */
			private SimplePullDownView mPuller;

			/**
			 * Adapter for local search results; enableSearchModel fills it with the searched
			 * FollowBean list.
			 */
			private AtFollowsAdapter mSearchAdapter;
	
			/**
			 * @hide
			 */
			public AddFriendViewHolder(View view, Fragment fragment, DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params) {
				super(view, fragment, dataProvider, pageData, params);
			}
			
			

			public void hideEditText() {
				AndroidUtil.hideKeyBoard(mHeaderViewHolder.mInputEdit);
			}
			
			/**
			 * Returns true after clicking the add-friend button, which leaves the SNS list or
			 * search mode and restores the default list. When already in add-friend mode it does
			 * nothing and returns false.
			 */
			public boolean tryToSwitchToAddAllFriendModel(){
				boolean value = false;
				if(!this.isInAddFriendModel()){
					mHeaderViewHolder.mAddFriendView.performClick();
					value = true;
				}
				return value;
			}
			
			public boolean isInAddFriendModel(){
				// Counts as add-friend mode when the header or panel does not exist yet, or the
				// panel is not GONE. Search mode also hides the panel, so this returns false
				// during a search as well.
				return (null == mHeaderViewHolder) || (null == mHeaderViewHolder.mAddFriendAllView) || (View.GONE != mHeaderViewHolder.mAddFriendAllView.getVisibility());
			}
			
			
			/**
			 * @hide
			 */
			@Override
			public void initView(final DataProviderBaseClass dataProvider, final DataHolderKeyParamsBaseClass pageData, final Object... values) {
				// Inside MainActivity the layout's own action bar is shown and bound through the
				// root view. Elsewhere it is hidden and the activity's bar is used, and that
				// overload also installs mTopbarToLeft.
				if(getActivity() instanceof MainActivity){
					this.getRootView().findViewById(R.id.actionbar).setVisibility(View.VISIBLE);
					((FriendCircleFragment)this.getFragment()).resetTopBarToCurrent(this.getRootView());
				}else{
					this.getRootView().findViewById(R.id.actionbar).setVisibility(View.GONE);
					((FriendCircleFragment)this.getFragment()).resetTopBarToCurrent(this.getActivity());
				}
				this.mListView = (ListView) this.getRootView().findViewById(R.id.view_me_invite_list);
				this.mPuller = (SimplePullDownView) this.getRootView().findViewById(R.id.simple);
				
				// The header is added before any adapter is set on the list, which older ListView
				// versions require for addHeaderView.
				this.mHeaderViewHolder = new AddFriendListHeaderViewHolder(this.getContext());
				this.mListView.addHeaderView(mHeaderViewHolder.getRootView());
				
				this.mAddFriendSnsAdapter = new AddFriendFromSnsAdapter(this.getFragment(), mListView, mAddSnsFriendsClickListener);
				this.mAdapter = new PeopleListAddFollowAdapter(PeopleListFatFragment.PeopleListType.PEOPLE_LIST_MAYKNOW, null, this.mListView, null);
				
				this.mSearchAdapter = new AtFollowsAdapter(this.getActivity(),true, 5);
				this.mSearchAdapter.setSearchFromNetClickListener(mHeaderViewHolder);

				this.mPuller.setRefreshListioner(AddFriendTransaction.this);
			}

			/**
			 * @hide
			 */
			@Override
			public void updateView(final DataProviderBaseClass dataProvider, final Object... values) {
				// Header counts change only when the user-brief provider holds a user. The puller
				// is always told there is no more data and that the refresh is finished, so the
				// spinner stops after failures too.
				if (dataProvider instanceof AddFriendModel.UserBriefInfoDataProvider) {
					if (null != ((AddFriendModel.UserBriefInfoDataProvider) dataProvider).getUser()) {
						this.mHeaderViewHolder.updateView(dataProvider, values);
					}
				}
				this.mPuller.setHasMore(false);
				this.mPuller.onRefreshComplete();
			}
		}

		/**
		 * @hide
		 */
		public AddFriendTransaction(final Activity activity, final Fragment fragment, final DataHolderKeyParamsBaseClass pageData, final JsonRpcModel model,
				final DataProviderBaseClass dataProvider, final Object... params) {
			super(activity, fragment, pageData, model, dataProvider, params);
		}
		
		/**
		 * @hide
		 */
		@Override
		public void doWhenDataEmpty() {
			// When there is no data yet, the logged-in user's data is requested; the answer comes
			// back through the model's observers.
			this.requestData(LoginModel.getInstance().getUserID());
		}
		
		/**
		 * @hide
		 */
		public void updateViewSlightly() {
			// Posts the refresh to the fragment's handler so the holder update runs on the
			// handler's thread and uses the current data provider.
			FriendCircleFragment.this.handPost(new Runnable() {
				@Override
				public void run() {
					AddFriendViewHolder holder = (AddFriendViewHolder) AddFriendTransaction.this.getViewHolder();
					holder.updateView(AddFriendTransaction.this.getDataProvider());
				}
			});
		}
		
		@Override
		public ViewHolderBaseClass setViewHolder(final View rootView, final Object... params) {
			// Besides returning the holder, the transaction keeps it so the fragment and the text
			// watcher can reach it directly.
			mViewHolder = new AddFriendViewHolder(rootView, this.getFragment(), this.getDataProvider(), this.getPageData());
			return mViewHolder;
		}

		/**
		 * @hide
		 */
		@Override
		public void onRefresh() {
			// A pull-down refresh requests the logged-in user's data again, the same request as
			// doWhenDataEmpty.
			this.requestData(LoginModel.getInstance().getUserID());
		}

		/**
		 * @hide
		 */
		@Override
		public void onLoadMore() {
			// Load-more fetches nothing; it only calls onDataReady(false, false), and updateView
			// always tells the puller there is no more data.
			this.onDataReady(false, false);
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The search provider is assigned inside the condition the first time the current
			// provider is user-brief. After typing "a", requestData("a") runs and
			// enableSearchModel shows getSearched(). After deleting back to "", search mode is
			// turned off.
			if((null != s)) {
				if((null != this.mSearchDataProvider) ||
						((this.getDataProvider() instanceof AddFriendModel.UserBriefInfoDataProvider) &&
								(null != (this.mSearchDataProvider = ((AddFriendModel.UserBriefInfoDataProvider)this.getDataProvider()).getSearchDBDataProvider())))){
					if (s.length() > 0) {
						Logger.debug(TAG, "\t start to request data");
						mSearchDataProvider.requestData(s.toString());
						mViewHolder.mHeaderViewHolder.enableSearchModel(mSearchDataProvider.getSearched());
					} else {
						Logger.debug(TAG, "\t finished request data");
						mViewHolder.mHeaderViewHolder.disableSearchMode();
					}
				}
			}
		}
	}
	
	public final static int REQUEST_BIND_CLIENT = 1000;
	/**
	 * Request code for the phone-number screen opened from inviteAddressBook; onActivityResult
	 * starts the contact upload when that screen returns RESULT_OK.
	 */
	public static final int REQUEST_PHONE_VIEW = 1003;
	
	/**
	 * Passed as the SNS argument when the contacts have already been uploaded, so the people list
	 * opens the address-book friends.
	 */
	public static final String SNS_CONTACT = "contact";
	
	/**
	 * Each instance's handler, created by initHandler and cleared by releaseHandler; handPost and
	 * handPostDelayed calls go through it.
	 */
	private Handler mHandler;

	private AddFriendCommonModel mAddFriendActionModel;
	/**
	 * Set when a contact upload starts; while isResearching reports true, inviteAddressBook shows
	 * no new phone-number prompt.
	 */
	private UploadContactAsynTask mAsyncTask;
	private AddFriendModel mModel;
	private AddFriendTransaction mTransaction;
	
    /**
     * Home action used while the SNS invite list is shown; it returns to the default list through
     * tryToSwitchToAddAllFriendModel.
     */
    private ActionBar.AbstractAction mTopbarBack = new ActionBar.AbstractAction(R.drawable.actionbar_btn_back){
		@Override
		public void performAction(View view) {
			if(null != mTransaction && null!= mTransaction.mViewHolder){
				mTransaction.mViewHolder.tryToSwitchToAddAllFriendModel();
			}
		}
	};

	/**
	 * Only assigned by the Activity overload of resetTopBarToCurrent, and null before that runs;
	 * resetTopbarHomeAction reinstalls it.
	 */
	private ActionBar.AbstractAction mTopbarToLeft;

	/**
	 * @hide 
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Logger.isLoggingEnabled()) {
			this.LoggerInfo("onCreate");
		}

		// Social-network selection state is initialised before the model and transaction are
		// built.
		AndroidUtil.initThirdSNSSelected();
		
		mModel = new AddFriendModel();
		mAddFriendActionModel = AddFriendCommonModel.getInstance();
		// The transaction gets null page data and extra params, the new model as its JsonRpcModel
		// and the model's user data provider.
		mTransaction = new AddFriendTransaction(
				this.getActivity(), this,
				/* Passed activity */
				null, 
				/* PageParam */
				mModel,
				/* Model used in current activity */
				mModel.getUserDataProvider(),
				/* dataProvider used in current activity */	
				null
				/* For more use */);
	}
	/**
	 * @hide
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// onCreate must have run first, because the transaction receives the root view here.
		View rootView = inflater.inflate(R.layout.seven_view_me_invite_main, null);
		mTransaction.initViewContent(rootView);
		return rootView;
	}

	/**
	 * @hide
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (Logger.isLoggingEnabled()) {
			this.LoggerInfo("onResume");
		}
		// Observers are added here and removed in onPause, so model notifications sent while
		// paused never reach update; synchroniseData then brings the screen up to date.
		mModel.addObserver(this);
		mAddFriendActionModel.addObserver(this);
		mTransaction.resume();
		mTransaction.synchroniseData();
	}

	/**
	 * @hide
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (Logger.isLoggingEnabled()) {
			this.LoggerInfo("onSaveInstanceState");
		}
	}

	/**
	 * @hide
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (Logger.isLoggingEnabled()) {
			this.LoggerInfo("onStop");
		}
	}

	/**
	 * @hide
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (Logger.isLoggingEnabled()) {
			this.LoggerInfo("onDestroy");
		}
		// The transaction is cleared when the fragment is destroyed.
		mTransaction.clear();
	}

	/**
	 * @hide
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		if (Logger.isLoggingEnabled()) {
			this.LoggerInfo("onPause");
		}
		mModel.deleteObserver(this);
		mAddFriendActionModel.deleteObserver(this);
		mTransaction.pause();
	}

	/**
	 * @hide
	 */
	@Override
    public void resetTopBarToCurrent(final Activity activity){
		super.resetTopBarToCurrent(activity);
		// The action bar is released before the new home action is set; that action finishes the
		// hosting activity.
		this.realeaseActionBar();
		setHomeAction(mTopbarToLeft = new ActionBar.AbstractAction(R.drawable.actionbar_btn_back){
			@Override
			public void performAction(View view) {
				getActivity().finish();
			}
		});
		this.setTitle(R.string.value_left_friend_circle_title);
	}

	/**
	 * @hide
	 */
	@Override
	public void resetTopBarToCurrent(final View rootView) {
		super.resetTopBarToCurrent(rootView);
		this.realeaseActionBar();
		this.setTitle(R.string.value_left_friend_circle_title);
	}

	@Override
	public void resetTopbarHomeAction() {
		// A home action is set only in add-friend mode, so in the SNS list mTopbarBack stays.
		// Inside MainActivity the action also gets a tips text.
		if(this.getActivity() instanceof MainActivity){
			if( null != mTransaction &&
			    null != mTransaction.mViewHolder &&
			    mTransaction.mViewHolder.isInAddFriendModel()){
				this.setHomeAction(mTopbarToLeft,AndroidUtil.getToLeftBtnTips());
			}
		}else{
			if( null != mTransaction &&
				null != mTransaction.mViewHolder &&
				mTransaction.mViewHolder.isInAddFriendModel()){
					this.setHomeAction(mTopbarToLeft);
			}
		}
	}

	public void inviteAddressBook() {
		// The first account of the login model's list decides which path runs. Uploaded contacts
		// open the address-book list at once; otherwise a dialog offers to enter a phone number.
		final Account account = LoginModel.getInstance().getAccountList().getAccountList().get(0);
		if (account.isIscontactupload()) {
			PeopleListFatActivity.jumpToThisForSnsFriendsList(null, this, SNS_CONTACT);

		} else {
			// A running upload, which isResearching reports, suppresses the dialog, so repeated
			// taps during an upload do nothing.
			if (null == mAsyncTask || !mAsyncTask.isResearching()) {				
				final ZalranoDialog dialog = ZalranoDialog.newInstance(this.getActivity());
				dialog.getDialogStyleConfig().updateViewRecommend(-1, R.string.TKN_me_invite_title_button, R.string.TKN_me_invite_title_ok, 
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(getActivity(), MeInvitePhoneNumber.class);
								startActivityForResult(intent, FriendCircleFragment.REQUEST_PHONE_VIEW);
							}
				}, R.string.TKN_me_invite_title_canel, null).show();
			}
		}
	}
	
	/**
	 * @hide 
	 */
	public View.OnClickListener mAddSnsFriendsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Rows are identified by the enum in the view's tag, and views with any other tag are
			// ignored.
			if (v.getTag() instanceof V2AddFriendSnsListDS.V2FriendsFromSnsType) {
				V2AddFriendSnsListDS.V2FriendsFromSnsType t = (V2AddFriendSnsListDS.V2FriendsFromSnsType) v.getTag();
				switch (t) {
					case ADDREDD_BOOK:
						inviteAddressBook();
						break;
					case KAIXIN_FRIEND:
						iniviteKaixinFriends();
						break;
					case QQ_FRIEND:
						iniviteQQFriends();
						break;
					case RENREN_FRIEND:
						iniviteRenrenFriends();
						break;
					case SINA_FRIEND:
						iniviteSinaWeiboFriends();
						break;
					case WEIXIN_FRIEND:
						iniviteWeixinFriends();
						break;
					default:
						break;
				}
			}
		}

		/**
		 * @hide
		 */
		public void jumpToFriendsList(final ThirdSNS sns) {
			PeopleListFatActivity.jumpToThisForSnsFriendsList(null, FriendCircleFragment.this, sns);
		}
		
		/**
		 * @hide
		 */
		private void iniviteQQFriends(){
			// Each social network opens its friends list when already bound. Otherwise a bind
			// dialog starts with a request code that onActivityResult maps to the same network,
			// for example 2 here and qq2 there.
			if (ThirdSNS.qq2.isBinded()) {
				jumpToFriendsList(ThirdSNS.qq2);
			} else {
				AndroidUtil.bindThirdSnsWithDialog(null, FriendCircleFragment.this, 2, ShareInfo.ShareSource.ADD_FRIEND);
			}
		}

		/**
		 * @hide
		 */
		private void iniviteKaixinFriends(){
			if (ThirdSNS.kaixin2.isBinded()) {
				jumpToFriendsList(ThirdSNS.kaixin2);
			} else {
				AndroidUtil.bindThirdSnsWithDialog(null, FriendCircleFragment.this, 4, ShareInfo.ShareSource.ADD_FRIEND);
			}
		}

		/**
		 * @hide
		 */
		private void iniviteRenrenFriends(){
			if (ThirdSNS.renren2.isBinded()) {
				jumpToFriendsList(ThirdSNS.renren2);
			} else {
				AndroidUtil.bindThirdSnsWithDialog(null, FriendCircleFragment.this, 6, ShareInfo.ShareSource.ADD_FRIEND);
			}
		}

		/**
		 * @hide
		 */
		private void iniviteSinaWeiboFriends(){
			if (ThirdSNS.sina2.isBinded()) {
				jumpToFriendsList(ThirdSNS.sina2);
			} else {
				AndroidUtil.bindThirdSnsWithDialog(null, FriendCircleFragment.this, 1, ShareInfo.ShareSource.ADD_FRIEND);
			}
		}

		private void iniviteWeixinFriends(){
			// The WeChat app is registered before the invite is sent, and the user's display name
			// is formatted into the invite text.
			final String name = LoginModel.getInstance().getDisplayName();
			WeiChatUtil.registerWeiChatApp(getActivity());
			WeiChatUtil.sendReqWeiChatApp(getActivity(), getResources().getString(R.string.TKN_me_invite_weichat_title_content),
					String.format(getResources().getString(R.string.TKN_me_invite_weichat_content), name));
		}
	};
	
	
	/**
	 * @hide
	 */
	@Override
	public void update(final Observable observable, final Object data) {
		if (Logger.isLoggingEnabled()) {
			this.LoggerInfo("update observable = " + observable + " data = " + data);
		}
		// Any notification dismisses the progress dialog, including ones the branches below
		// ignore.
		this.DismissProgressDialog();
		if (observable instanceof AddFriendModel) {
			// The two if-chains run one after the other, but a state value can match at most one
			// branch. A success calls onDataReady(true, true, false), while failures and errors
			// call onDataReady(false, true) after a toast or the error tips.
			if (data instanceof Enum<?>) {
				final Enum<JsonRpcState> state = (Enum<JsonRpcState>) data;
				AndroidUtil.cleanErrorTips(state);
				
				if (state == JsonRpcState.SEVEN_PEOPLE_MAY_KNOW_SUCCESS) {
					mTransaction.onDataReady(true, true, false);
				} else if (state == JsonRpcState.SEVEN_PEOPLE_MAY_KNOW_FAILED) {
					this.showToast(mModel.getMsg());
					mTransaction.onDataReady(false, true);
				} else if (state == JsonRpcState.SEVEN_PEOPLE_MAY_KNOW_ERROR) {
					AndroidUtil.showErrorTips();
					mTransaction.onDataReady(false, true);
				}
				
				if (state == JsonRpcState.USER_GETUSER_SUCCESS) {
					mTransaction.onDataReady(true, true, false);
				} else if (state == JsonRpcState.USER_GETUSER_FAIDED) {
					this.showToast(mModel.getMsg());
					mTransaction.onDataReady(false, true);
				} else if (state == JsonRpcState.USER_GETUSER_ERROR) {
					AndroidUtil.showErrorTips();
					mTransaction.onDataReady(false, true);
				} else if (state == JsonRpcState.REQUEST_CANCEL) {
					mTransaction.onDataReady(false, true);
				}
			}
		} else if (observable instanceof AddFriendCommonModel) {
			if (data instanceof Enum<?>) {
				final Enum<JsonRpcState> state = (Enum<JsonRpcState>) data;
				AndroidUtil.cleanErrorTips(state);
				// A follow change calls onDataReady(false, false) so the list reflects it without
				// a new request.
				if ((state == JsonRpcState.addFollow_success) || (state == JsonRpcState.delFollow_success)) {
					mTransaction.onDataReady(false, false);
				} else if (state == JsonRpcState.relation_loadcontact_success) {
					// After a delay of 1000 the dialog is dismissed and inviteAddressBook runs
					// again, which opens the contact list once the account reports its contacts as
					// uploaded.
					this.handPostDelayed(new Runnable() {
						@Override
						public void run() {
							FriendCircleFragment.this.DismissProgressDialog();
							inviteAddressBook();
						}
					},1000);
				} else if (state == JsonRpcState.relation_loadcontact_faild) {
					this.DismissProgressDialog();
					this.showToast(mAddFriendActionModel.getMsg());
				} else if (state == JsonRpcState.relation_loadcontact_error) {
					this.DismissProgressDialog();
					AndroidUtil.showErrorTips();
				} else if (state == JsonRpcState.FAILED) {
					this.showToast(mAddFriendActionModel.getMsg());
					mTransaction.onDataReady(false, false);
				} else if (state == JsonRpcState.ERROR) {
					AndroidUtil.showErrorTips();
					mTransaction.onDataReady(false, false);
				}
			}
		}
	}

	/**
	 * @hide 
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (Logger.isLoggingEnabled()) {
			this.LoggerInfo("onActivityResult");
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Bind results use the request codes passed to bindThirdSnsWithDialog; only RESULT_OK
		// opens the matching friends list.
		switch (requestCode) {
		// Results of binding sina (1), qq (2), kaixin (4) and renren (6)
		case 1:
		case 2:
		case 4:
		case 6:
			if (Logger.isLoggingEnabled()) {
				this.LoggerInfo("\t REQUEST_BIND_SINA");
			}
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case 1:
					PeopleListFatActivity.jumpToThisForSnsFriendsList(null, this, ThirdSNS.sina2);
					break;

				case 4:
					PeopleListFatActivity.jumpToThisForSnsFriendsList(null, this, ThirdSNS.kaixin2);
					break;

				case 2:
					PeopleListFatActivity.jumpToThisForSnsFriendsList(null, this, ThirdSNS.qq2);
					break;

				case 6:
					PeopleListFatActivity.jumpToThisForSnsFriendsList(null, this, ThirdSNS.renren2);
					break;

				}
			}
			break;
		case REQUEST_PHONE_VIEW:
			if (Logger.isLoggingEnabled()) {
				this.LoggerInfo("\t REQUEST_PHONE_VIEW");
			}
			if (Activity.RESULT_OK == resultCode) {
				String phoneNo = null;
				if (null != data) {
					phoneNo = data.getStringExtra("PHONENO");
				}
				if (Logger.isLoggingEnabled()) {
					this.LoggerInfo("\t phoneno = " + phoneNo);
				}
				// The phone number is saved only when one was returned, but the upload starts
				// either way.
				if (!TextUtils.isEmpty(phoneNo)) {
					SharedDatabase.getInstance().setPhoneNumber(phoneNo);
				}
				
			    try {
					mAsyncTask = new UploadContactAsynTask(this.getActivity());	
					// Older platforms use execute; newer ones run the upload on the shared thread
					// pool so it does not wait behind other tasks. Any exception while creating or
					// starting the task is only printed.
					if (!AndroidUtil.VERSION.isSDKHoneyCombLater()){
						mAsyncTask.execute();
					} else {
						mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	protected String getSimpleName() {
		return "AddFriendActivity";
	}

	/*
	 * (non-Javadoc)
	 * @see com.zalrano.view.ZalranoFragment#initHandler()
	 */
	@Override
	public void initHandler() {
		// Each instance has its own handler. It is created only when none exists.
		if (null == mHandler) {
			// A handler is created only when none exists, so repeated calls keep the same one.
			mHandler = new Handler();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.zalrano.view.ZalranoFragment#getHandler()
	 */
	@Override
	public Handler getHandler() {
		return mHandler;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zalrano.view.ZalranoFragment#releaseHandler()
	 */
	@Override
	public void releaseHandler() {
		// This removes every pending callback and message of this instance and clears the field.
		if (null != mHandler) {
			// Every pending callback and message is removed before the field is cleared, so posts
			// still queued from updateViewSlightly or update never run after release.
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}
}
