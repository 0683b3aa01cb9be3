/*
 * Shows one of several kinds of user list (visitors, fans, follows, nearby, search,
 * recommendations, social-network friends, hot users, VIP) in a pull-to-refresh list. Static
 * builders pack a Bundle whose KEY_CMD entry picks the kind, and PeopleListKeyParamsDataHolder
 * reads it back into the type, title, user id and coordinates. onCreate pairs a PeopleListFatModel
 * for that type with a PeopleListTransaction, whose view holder binds the provider's list into an
 * adapter. Results come back through update() from the model and from AddFriendCommonModel, and
 * these observers are registered only between onResume and onPause. Nearby lists without
 * coordinates and both search kinds also get a TransactionLocationManager, and refreshing waits on
 * it.
 */
package com.zalrano.view.search.people;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.data.SharedDatabase;
import com.zalrano.database.GLocation;
import com.zalrano.lcs.LcsManager;
import com.zalrano.library.ThirdSNS;
import com.zalrano.library.standard.V2UserMayKnowList;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.DataStatus;
import com.zalrano.model.login.LoginModel;
import com.zalrano.model.search.people.AddFriendCommonModel;
import com.zalrano.model.search.people.PeopleListFatModel;
import com.zalrano.model.search.people.PeopleListFatModel.PeopleListFatDataProvider;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.ApplicationData;
import com.zalrano.util.Logger;
import com.zalrano.util.Program;
import com.zalrano.util.SimplePullDownView;
import com.zalrano.util.dialogs.ZalranoDialog;
import com.zalrano.view.ZalranoFragment;
import com.zalrano.view.TransactionBaseClass;
import com.zalrano.view.TransactionLocationManager;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.common.SimpleListViewHolder;
import com.zalrano.view.main.MainActivity;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Both the fragment and the observer of its models: update() turns model states into redraws,
 * toasts and page closes.
 */
@SuppressWarnings("rawtypes")
public class PeopleListFatFragment extends ZalranoFragment implements Observer {

	/**
	 * Every builder stores a PeopleListType under this key, and parseBundle switches on it, so a
	 * bundle without it cannot be parsed.
	 */
	public static final String KEY_CMD = "cmd";
	public static final String KEY_COMMON_USERID = "userId";
	public static final String KEY_COMMON_TITLE = "title";

	/**
	 * Read only by the search builders, which also reuse the same term as the page title.
	 */
	public static final String KEY_SEARCH_VALUE = "search_name";

	/**
	 * The String variant marks the contact list and the ThirdSNS variant marks a social-network
	 * list; packingBundle copies both back unchanged.
	 */
	public static final String KEY_GET_SNS_FRIENDS_TYPE_STRING = "sns_type_string";
	public static final String KEY_GET_SNS_FRIENDS_TYPE_ENUM = "sns_type_enum";

	/**
	 * Coordinates travel as strings and are written only when both are non-empty, which is what
	 * isLocationValid later checks.
	 */
	public static final String KEY_LOC_LATITUDE = "lat";
	public static final String KEY_LOC_LONGITUDE = "lon";
	public static final String KEY_LOC_IS_FROM_ZALRANO = "is_from_zalrano";

	/**
	 * The type chosen here decides the title, the action bar buttons, the empty-view code and
	 * whether a location fix is needed before loading.
	 */
	public static enum PeopleListType {
		PEOPLE_LIST_FANS, PEOPLE_LIST_FOLLOWS, PEOPLE_LIST_VISITORS, PEOPLE_LIST_NEARBY, PEOPLE_LIST_MAYKNOW, PEOPLE_LIST_SEARCH, PEOPLE_LIST_HOT, PEOPLE_LIST_SEARCH_FROM_AT,
		PEOPLE_LIST_WEIBO, PEOPLE_LIST_OTHERS, PEOPLE_LIST_FROM_SNS, PEOPLE_LIST_FROM_SNS_CONTACT, PEOPLE_LIST_VIP,
	}

	/**
	 * Titles come from string resources through Program.GetAppContext(), so that context must
	 * already exist when any builder that reads a resource runs.
	 */
	public static Bundle getBundleForVisitors(String userId) {
		Bundle b = new Bundle();
		b.putSerializable(KEY_CMD, PeopleListType.PEOPLE_LIST_VISITORS);
		b.putString(KEY_COMMON_USERID, userId);
		b.putString(KEY_COMMON_TITLE, Program.GetAppContext().getString(R.string.value_visitor_title));
		return b;
	}

	/**
	 * The search term is both the query and the title, so a search for "anna" shows "anna" in the
	 * bar.
	 */
	public static Bundle getBundleForSearch(String searchedBy) {
		Bundle b = new Bundle();
		b.putSerializable(KEY_CMD, PeopleListType.PEOPLE_LIST_SEARCH);
		b.putString(KEY_SEARCH_VALUE, searchedBy);
		b.putString(KEY_COMMON_TITLE, searchedBy);
		return b;
	}

	public static Bundle getBundleForSearchFromAt(String searchedBy) {
		Bundle b = new Bundle();
		b.putSerializable(KEY_CMD, PeopleListType.PEOPLE_LIST_SEARCH_FROM_AT);
		b.putString(KEY_SEARCH_VALUE, searchedBy);
		b.putString(KEY_COMMON_TITLE, searchedBy);
		return b;
	}

	/**
	 * The String overload builds the contact list (PEOPLE_LIST_FROM_SNS_CONTACT), not
	 * PEOPLE_LIST_FROM_SNS.
	 */
	public static Bundle getBundleForSnsFriendsList(String type) {
		Bundle b = new Bundle();
		b.putSerializable(KEY_CMD, PeopleListType.PEOPLE_LIST_FROM_SNS_CONTACT);
		b.putString(KEY_GET_SNS_FRIENDS_TYPE_STRING, type);
		b.putString(KEY_COMMON_TITLE, Program.GetAppContext().getString(R.string.value_people_list_title_contact_friends));
		return b;
	}

	/**
	 * Only qq2, sina2, kaixin2 and renren2 get a title; any other value leaves KEY_COMMON_TITLE
	 * unset, so mTitle parses as null. type must not be null, because switching on a null enum
	 * throws NullPointerException.
	 */
	public static Bundle getBundleForSnsFriendsList(ThirdSNS type) {
		Bundle b = new Bundle();
		b.putSerializable(KEY_CMD, PeopleListType.PEOPLE_LIST_FROM_SNS);
		b.putSerializable(KEY_GET_SNS_FRIENDS_TYPE_ENUM, type);
		switch (type) {
			case qq2:
				b.putString(KEY_COMMON_TITLE, Program.GetAppContext().getString(R.string.value_people_list_title_tecentweibo_friends));
				break;
			case sina2:
				b.putString(KEY_COMMON_TITLE, Program.GetAppContext().getString(R.string.value_people_list_title_sinaweibo_friends));
				break;
			case kaixin2:
				b.putString(KEY_COMMON_TITLE, Program.GetAppContext().getString(R.string.value_people_list_title_kaixinwang_friends));
				break;
			case renren2:
				b.putString(KEY_COMMON_TITLE, Program.GetAppContext().getString(R.string.value_people_list_title_renrenwang_friends));
				break;

			default:
				break;
		}
		return b;
	}

	/**
	 * Uses no user id, so parseBundle finds sUserId empty and marks the list as the current
	 * user's.
	 */
	public static Bundle getBundleForPeopleMayKnow() {
		Bundle b = new Bundle();
		b.putSerializable(KEY_CMD, PeopleListType.PEOPLE_LIST_MAYKNOW);
		b.putString(KEY_COMMON_TITLE, Program.GetAppContext().getString(R.string.value_people_recommend_people_title));
		return b;
	}

	/**
	 * The title switches on whether userId equals the logged-in id; a null userId takes the
	 * "others" title here. getUserID() is dereferenced, so it must not return null.
	 */
	public static Bundle getBundleForFollows(String userId) {
		Bundle b = new Bundle();
		b.putSerializable(KEY_CMD, PeopleListType.PEOPLE_LIST_FOLLOWS);
		b.putString(KEY_COMMON_USERID, userId);

		if (LoginModel.getInstance().getUserID().equals(userId)) {
			b.putString(KEY_COMMON_TITLE, Program.GetAppContext().getString(R.string.value_mine_info_focus_title));
		} else {
			b.putString(KEY_COMMON_TITLE, Program.GetAppContext().getString(R.string.value_others_info_focus_title));
		}

		return b;
	}

	/**
	 * Mirrors getBundleForFans' title choice: own id gives the "mine" string, any other id gives
	 * the "others" string.
	 */
	public static Bundle getBundleForFans(String userId) {
		Bundle b = new Bundle();
		b.putSerializable(KEY_CMD, PeopleListType.PEOPLE_LIST_FANS);
		b.putString(KEY_COMMON_USERID, userId);

		if (LoginModel.getInstance().getUserID().equals(userId)) {
			b.putString(KEY_COMMON_TITLE, Program.GetAppContext().getString(R.string.value_mine_info_fans_title));
		} else {
			b.putString(KEY_COMMON_TITLE, Program.GetAppContext().getString(R.string.value_others_info_fans_title));
		}

		return b;
	}

	/**
	 * With lat "31.2" and lon "", nothing is stored. The parsed page then has no valid location,
	 * so isNeedLocation is true and a location manager is created.
	 */
	public static Bundle getBundleForNearbyUser(String lat, String lon, boolean isFromZalrano) {
		Bundle b = new Bundle();
		b.putSerializable(KEY_CMD, PeopleListType.PEOPLE_LIST_NEARBY);
		if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
			b.putString(KEY_LOC_LATITUDE, lat);
			b.putString(KEY_LOC_LONGITUDE, lon);
			b.putBoolean(KEY_LOC_IS_FROM_ZALRANO, isFromZalrano);
		}

		b.putString(KEY_COMMON_TITLE, Program.GetAppContext().getString(R.string.value_people_nearby_people_title));
		return b;
	}

	/**
	 * Only the type and the title; this list needs no user id or location.
	 */
	public static Bundle getBundleForHotUser() {
		Bundle b = new Bundle();
		b.putSerializable(KEY_CMD, PeopleListType.PEOPLE_LIST_HOT);
		b.putString(KEY_COMMON_TITLE, Program.GetAppContext().getString(R.string.value_people_hot_people_title));
		return b;
	}

	public static Bundle getBundleForVIP() {
		Bundle b = new Bundle();
		b.putSerializable(KEY_CMD, PeopleListType.PEOPLE_LIST_VIP);
		b.putString(KEY_COMMON_TITLE, Program.GetAppContext().getString(R.string.value_mine_info_stars));
		return b;
	}

	/**
	 * Non-null only when isNeedLocation was true during onCreate; other code checks for null
	 * before most uses.
	 */
	private TransactionLocationManager mLocationTransaction;

	/**
	 * Built for mPageData.mType, it supplies both the request logic and the data provider shared
	 * with the view holder.
	 */
	private PeopleListFatModel mModel;

	public PeopleListTransaction mTransaction;

	/**
	 * Holds the parsed bundle; isNeedLocation reads this field, so it must be set before that
	 * method is called.
	 */
	public PeopleListKeyParamsDataHolder mPageData;

	/**
	 * Used only for the visitors page, which draws its own action bar inside the root view. The
	 * back action finishes the activity, and the title is always the visitor string rather than
	 * mTitle.
	 */
	@Override
	public void resetTopBarToCurrent(View view) {
		super.resetTopBarToCurrent(view);

		realeaseActionBar();

		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {

			@Override
			public void performAction(View view) {
				getActivity().finish();
			}
		});

		resetTopbarHomeAction();

		setTitle(R.string.value_visitor_title);
	}

	/**
	 * Left empty, so the call in resetTopBarToCurrent(View) adds nothing after the back action.
	 */
	@Override
	public void resetTopbarHomeAction() {
	}

	/**
	 * Appends the enum name, e.g. "PeopleListFatFragmentPEOPLE_LIST_FANS", so each list kind
	 * reports its own name.
	 */
	@Override
	protected String getSimpleName() {
		return mPageData != null ? "PeopleListFatFragment" + mPageData.mType : "PeopleListFatFragment";
	}

	/**
	 * Does nothing when hosted by MainActivity. Otherwise it sets back and title, then adds an
	 * extra button only for the recommendation and contact lists.
	 */
	@Override
	public void resetTopBarToCurrent(Activity activity) {
		if (!(getActivity() instanceof MainActivity)) {
			super.setTopBar(activity);

			realeaseActionBar();

			setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {

				@Override
				public void performAction(View view) {
					getActivity().finish();
				}
			});
			if (mPageData != null) {
				setTitle(mPageData.mTitle);
			}
			switch (mPageData.mType) {
				case PEOPLE_LIST_MAYKNOW:
					addButtonAction(new ActionBar.AbstractAction(R.string.value_change_recommend_people) {

						@Override
						public void performAction(View view) {

							if (mTransaction != null) {
								// doWhenDataEmpty shows the spinner and calls onRefresh, so this
								// button fetches a fresh first page of recommendations.
								mTransaction.doWhenDataEmpty();
							}

						}
					});
					break;
				case PEOPLE_LIST_FROM_SNS_CONTACT:
					addButtonAction(new ActionBar.AbstractAction(R.string.value_people_list_unbind_address) {

						@Override
						public void performAction(View view) {

							// On confirm, asks AddFriendCommonModel to unload contacts for the
							// stored phone number. The success state reaches update(), which shows
							// a toast and finishes the activity after 300 ms.
							ZalranoDialog.newInstance(activity).getDialogStyleConfig()
									.updateViewRecommend(-1, R.string.TKN_btn_unbind_tip, R.string.value_dialog_btn_cancel, null,
									        R.string.value_dialog_btn_confirm, new View.OnClickListener() {

										        @Override
										        public void onClick(View v) {

											        SharedDatabase instance = SharedDatabase.getInstance();
											        String phoneno = instance.getPhoneNumber();

											        AddFriendCommonModel.getInstance().relation_unloadcontact(phoneno);

										        }
									        })
									.show();

						}
					});
					break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The page data is parsed first, because the model and isNeedLocation both depend on its
		// type.
		mPageData = new PeopleListKeyParamsDataHolder(savedInstanceState, getActivity(), this);
		mModel = new PeopleListFatModel(mPageData.mType);

		if (mPageData.isNeedLocation()) {
			mLocationTransaction = new TransactionLocationManager(this, false) {

				@Override
				public void onLocateSuccess() {
					// Reloads after a fix only if the page still needs location and the tracer
					// reports EMPTY, so a list that already has data is not fetched again.
					if (PeopleListFatFragment.this.mTransaction != null && PeopleListFatFragment.this.mPageData != null
					        && PeopleListFatFragment.this.mPageData.isNeedLocation()
					        && PeopleListFatFragment.this.mTransaction.getTracerRobot().getDataStatus() == DataStatus.EMPTY) {
						PeopleListFatFragment.this.mTransaction.requestData(true, PeopleListFatFragment.this.mPageData.getBundle());
					}

				}

				@Override
				public void onLocateFailed() {
					// A failed fix only stops the spinner; the list stays as it was and nothing is
					// requested.
					mTransaction.removeProgressBar(false);
				}

			};
		}

		// The transaction is created before the location sync below, so location callbacks fired
		// by it can reach mTransaction.
		mTransaction = new PeopleListTransaction(getActivity(), this, mPageData, mModel, mModel.getDataProvider(), null);

		if (mLocationTransaction != null) {
			mLocationTransaction.synchroniseData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent; mTransaction from onCreate must exist before initViewContent
		// is called.
		View view = inflater.inflate(R.layout.seven_people_list_activity_layout, null);
		mTransaction.initViewContent(view);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Observers are added here and removed in onPause, so states sent while paused are not
		// seen; synchroniseData below catches up on resume.
		mModel.addObserver(this);
		AddFriendCommonModel.getInstance().addObserver(this);

		mTransaction.resume();
		// For visitors with new visitors this forces a refresh; otherwise the base sync runs.
		mTransaction.synchroniseData();

		if (mLocationTransaction != null) {
			mLocationTransaction.resume();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets a recreated fragment parse the same type, title, user id, search term and
		// coordinates.
		mPageData.packingBundle(outState);
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// Both transactions are cleared only when the fragment is destroyed; onDestroyView clears
		// just the views.
		mTransaction.clear();

		if (mLocationTransaction != null) {
			mLocationTransaction.clear();
		}
	}

	@Override
	public void onDestroyView() {

		if (mTransaction != null) {
			// The views are cleared before super.onDestroyView().
			mTransaction.clearView();
		}

		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		mTransaction.pause();

		// Unregisters in the reverse order of onResume, after pausing the transaction.
		AddFriendCommonModel.getInstance().deleteObserver(this);
		mModel.deleteObserver(this);

		if (mLocationTransaction != null) {
			mLocationTransaction.pause();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void update(Observable observable, Object data) {
		if (observable instanceof PeopleListFatModel) {
			if (data instanceof Enum) {
				Enum<JsonRpcModel.JsonRpcState> _data = (Enum<JsonRpcModel.JsonRpcState>) data;
				AndroidUtil.cleanErrorTips(_data);
				if (_data == JsonRpcModel.JsonRpcState.SEVEN_PEOPLE_LIST_SUCCESS) {
					// After a successful load of the visitors list, the new-visitor marker is
					// cleared through AndroidUtil.
					mTransaction.onDataReady(true, true, false);
					if (this.mPageData != null) {
						if (this.mPageData.mType == PeopleListType.PEOPLE_LIST_VISITORS) {
							AndroidUtil.clearNewVisitors();
						}
					}
				} else if (_data == JsonRpcModel.JsonRpcState.SEVEN_PEOPLE_LIST_FAILED) {
					// FAILED shows the model's own message and ERROR shows generic tips; both, and
					// a cancel, then call onDataReady(false, true) to end the load.
					showToast(mModel.getMsg());
					mTransaction.onDataReady(false, true);
				} else if (_data == JsonRpcModel.JsonRpcState.SEVEN_PEOPLE_LIST_ERROR) {
					AndroidUtil.showErrorTips();
					mTransaction.onDataReady(false, true);
				} else if (_data == JsonRpcModel.JsonRpcState.REQUEST_CANCEL) {
					mTransaction.onDataReady(false, true);
				}
			}
		} else if (observable instanceof LcsManager) {
			// Only a GLocation payload is forwarded, and only when a location manager exists.
			if (data != null && data instanceof GLocation) {
				if (mLocationTransaction != null) {
					mLocationTransaction.onLocationUpdated();
				}
			}
		} else if (observable instanceof AddFriendCommonModel) {
			if (data instanceof Enum) {
				Enum<JsonRpcModel.JsonRpcState> _data = (Enum<JsonRpcModel.JsonRpcState>) data;
				AndroidUtil.cleanErrorTips(_data);
				if (_data == JsonRpcModel.JsonRpcState.addFollow_success || _data == JsonRpcModel.JsonRpcState.delFollow_success
				        || _data == JsonRpcModel.JsonRpcState.addInvite_success) {
					// refresh the current page with the data already held
					mTransaction.onDataReady(false, false);

				} else if (_data == JsonRpcModel.JsonRpcState.relation_loadcontact_success) {

				} else if (_data == JsonRpcModel.JsonRpcState.relation_unloadcontact_success) {

					// Unbinding ends this page: a toast, then after 300 ms the activity is
					// finished if the fragment is still attached.
					showToast(R.string.value_people_list_unbind_address_success);

					handPostDelayed(new Runnable() {

						@Override
						public void run() {
							if (getActivity() != null) {
								getActivity().finish();
							}
						}
					}, 300L);

				} else if (_data == JsonRpcModel.JsonRpcState.FAILED) {
					// Follow failures show the model message, or generic tips for ERROR, and
					// redraw with the data already held.
					showToast(AddFriendCommonModel.getInstance().getMsg());
					mTransaction.onDataReady(false, false);
				} else if (_data == JsonRpcModel.JsonRpcState.ERROR) {
					AndroidUtil.showErrorTips();
					mTransaction.onDataReady(false, false);
				}
			}
		}
	}

	/**
	 * An inner class, so it reads the fragment's fields. As the pull-down listener, onRefresh
	 * requests the first page and onLoadMore the next one.
	 */
	public class PeopleListTransaction extends TransactionBaseClass implements SimplePullDownView.OnRefreshListioner {

		/**
		 * Shadows the fragment's field; initDataContent sets it from getPageData(), and it stays
		 * null until then.
		 */
		private PeopleListKeyParamsDataHolder mPageData;

		public PeopleListTransaction(Activity activity, Fragment fragment, DataHolderKeyParamsBaseClass pageData, JsonRpcModel model, DataProviderBaseClass dataProvider, Object[] params) {
			super(activity, fragment, pageData, model, dataProvider, params);
		}

		@Override
		public void showProgressBar() {
			super.showProgressBar();
			// Also shows the fragment-level refresh indicator, so both spinners start together.
			PeopleListFatFragment.this.showRefreshProgresBar();
		};

		@Override
		public void removeProgressBar(boolean isSetDataStatusToOld) {
			// Stops the fragment's refresh indicator and the view holder's spinner;
			// getViewHolder() is dereferenced, so the view must exist.
			super.removeProgressBar(isSetDataStatusToOld);
			PeopleListFatFragment.this.removeRefreshProgresBar();
			ViewHolderBaseClass viewHolder = getViewHolder();
			viewHolder.removeProgressBar();
		}

		/**
		 * Removes the given user from the list when showing the current user's own list.
		 */
		public void deleteDataForMyFollows(final Object data) {
			if (Logger.isLoggingEnabled()) {
				LoggerInfo("deleteOneData --> " + data);
			}

			// Acts only on the user's own list; a null item or someone else's list leaves
			// everything unchanged.
			if (mPageData != null && mPageData.isMe() && data != null) {

				// The removal is posted to the fragment's handler, so it runs later on that
				// handler's thread and then redraws via onDataReady(false, false).
				PeopleListFatFragment.this.handPost(new Runnable() {

					@Override
					public void run() {
						if (Logger.isLoggingEnabled()) {
							LoggerInfo("\t start to remove ...");
						}
						if (getDataProvider() instanceof PeopleListFatDataProvider && ((PeopleListFatDataProvider) getDataProvider()).getList() != null) {
							((PeopleListFatDataProvider) getDataProvider()).getList().remove(data);
							onDataReady(false, false);
						} else {
							if (Logger.isLoggingEnabled()) {
								LoggerInfo("\t invalid data ...");
							}
						}
					}
				});

			}
		}

		// visitors list with new visitors is always reloaded instead of using the cache
		@Override
		public void synchroniseData(Object... params) {
			// When the visitors list has new visitors, the data is marked old and refreshed even
			// if cached data exists.
			if (PeopleListFatFragment.this.mPageData.mType == PeopleListType.PEOPLE_LIST_VISITORS && ApplicationData.getAppData().getNewVisitorNum() > 0) {
				getTracerRobot().setDataStatusOld();
				onRefresh();

			} else {
				super.synchroniseData(params);
			}
		}

		@Override
		public void doWhenDataEmpty() {

			// Before the view exists there is no holder, so only the refresh runs.
			if (getViewHolder() != null) {
				getViewHolder().showProgressBar();
			}

			onRefresh();
		}

		@Override
		public ViewHolderBaseClass setViewHolder(View rootView, Object... params) {
			// Builds the holder from the transaction's fragment, provider and page data.
			return new PeoPleListViewHolder(rootView, getFragment(), getDataProvider(), getPageData(), null);
		}

		@Override
		protected void initDataContent(JsonRpcModel model, DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params) {
			super.initDataContent(model, dataProvider, pageData, params);

			mPageData = (PeopleListKeyParamsDataHolder) getPageData();
		}

		@Override
		public void onRefresh() {

			// Short-circuit order: with no manager, a true checkLocation(), or a page that no
			// longer needs location, the first page is requested. Otherwise nothing is sent until
			// onLocateSuccess.
			if (mLocationTransaction == null || mLocationTransaction.checkLocation() || !mPageData.isNeedLocation()) {
				requestData(true, mPageData.getBundle());
			}

		}

		@Override
		public void onLoadMore() {
			// The same bundle is sent with false to ask for the following page.
			requestData(false, mPageData.getBundle());
		}

		private class PeoPleListViewHolder extends SimpleListViewHolder {

			private TextView mMayKownTitle;
			private PeopleListAddFollowAdapter mAdapter;

			@Override
			public void clear() {
				super.clear();

				// The adapter is dropped on clear; initView creates a new one.
				mAdapter = null;
			}

			public PeoPleListViewHolder(View view, Fragment fragment, DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object[] params) {
				super(view, fragment, dataProvider, pageData, params);
			}

			@Override
			public void showProgressBar() {
				super.showProgressBar();
				// mPuller may be null, so the pull-down spinner is shown only when present.
				if (mPuller != null) {
					mPuller.showRefreshProgressbar();
				}
			};

			@SuppressWarnings("unchecked")
			@Override
			public void initView(DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params) {
				super.initView(dataProvider, pageData, params);

				getRootView().setBackgroundResource(R.drawable.seven_activity_bg);

				mMayKownTitle = (TextView) getRootView().findViewById(R.id.seven_people_fat_list_fragment_title_mayknow_title);

				// The adapter takes the provider's list if one exists, else null; updateView later
				// swaps in the provider's list when the reference differs.
				if (dataProvider instanceof PeopleListFatDataProvider && ((PeopleListFatDataProvider) dataProvider).getList() != null) {
					mAdapter = new PeopleListAddFollowAdapter(((PeopleListKeyParamsDataHolder) pageData).mType, PeopleListFatFragment.this, mListView,
					        ((PeopleListFatDataProvider) dataProvider).getList());
				} else {
					mAdapter = new PeopleListAddFollowAdapter(((PeopleListKeyParamsDataHolder) pageData).mType, PeopleListFatFragment.this, mListView, null);
				}

				PeopleListKeyParamsDataHolder pageD = (PeopleListKeyParamsDataHolder) pageData;

				// Both the in-page action bar and the recommendation header start hidden; only the
				// visitors and recommendation cases below show them.
				getRootView().findViewById(R.id.actionbar).setVisibility(View.GONE); // default invisible
				getRootView().findViewById(R.id.seven_people_fat_list_fragment_title_mayknow).setVisibility(View.GONE); // default invisible

				switch (pageD.mType) {
					case PEOPLE_LIST_VISITORS:
						// hide the activity's action bar and use the one inside this page
						getActivity().findViewById(R.id.actionbar).setVisibility(View.GONE);
						getRootView().findViewById(R.id.actionbar).setVisibility(View.VISIBLE);
						PeopleListFatFragment.this.resetTopBarToCurrent(getRootView());

						mPuller.initEmptyView(10);

						break;
					case PEOPLE_LIST_FANS:
						PeopleListFatFragment.this.resetTopBarToCurrent(getActivity());

						// Fans and follows pick a different empty-view code depending on whether
						// the list is the user's own.
						if (pageD.isMe()) {
							mPuller.initEmptyView(3);
						} else {
							mPuller.initEmptyView(13);
						}

						break;
					case PEOPLE_LIST_FOLLOWS:
						PeopleListFatFragment.this.resetTopBarToCurrent(getActivity());

						// Tells the adapter whether this follow list is the current user's own.
						mAdapter.setbParamsForFollows(pageD.isMe());

						if (pageD.isMe()) {
							mPuller.initEmptyView(5);
						} else {
							mPuller.initEmptyView(14);
						}

						break;
					case PEOPLE_LIST_NEARBY:
						PeopleListFatFragment.this.resetTopBarToCurrent(getActivity());
						mPuller.initEmptyView(10);
						break;

					case PEOPLE_LIST_MAYKNOW:
						PeopleListFatFragment.this.resetTopBarToCurrent(getActivity());
						getRootView().findViewById(R.id.seven_people_fat_list_fragment_title_mayknow).setVisibility(View.VISIBLE);
						mPuller.initEmptyView(10);
						break;

					case PEOPLE_LIST_VIP:
					case PEOPLE_LIST_SEARCH:
					case PEOPLE_LIST_SEARCH_FROM_AT:
						PeopleListFatFragment.this.resetTopBarToCurrent(getActivity());

						mPuller.initEmptyView(10);
						break;
					case PEOPLE_LIST_HOT:
						PeopleListFatFragment.this.resetTopBarToCurrent(getActivity());
						mPuller.initEmptyView(10);
						break;
					case PEOPLE_LIST_FROM_SNS:
					case PEOPLE_LIST_FROM_SNS_CONTACT:
						PeopleListFatFragment.this.resetTopBarToCurrent(getActivity());

						mPuller.initEmptyView(10);
						break;
					default:
						break;
				}

				// The listener is attached last, after the empty view and adapter are set up.
				mPuller.setRefreshListioner(PeopleListTransaction.this);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void updateView(DataProviderBaseClass dataProvider, Object... params) {

				// Rebinds only when the provider has a list. onRefreshComplete below always runs,
				// so the spinner stops even with no data.
				if (dataProvider instanceof PeopleListFatDataProvider && ((PeopleListFatDataProvider) dataProvider).getList() != null) {
					PeopleListKeyParamsDataHolder pageD = (PeopleListKeyParamsDataHolder) PeopleListTransaction.this.getPageData();

					switch (pageD.mType) {
						case PEOPLE_LIST_MAYKNOW:

							// Recommendation pages show the response's interest_desc in the
							// header, when the data is a V2UserMayKnowList.
							if (((PeopleListFatDataProvider) dataProvider).getData() instanceof V2UserMayKnowList) {
								mMayKownTitle.setText((((V2UserMayKnowList) ((PeopleListFatDataProvider) dataProvider).getData()).getInterest_desc()));
							}

							break;
						default:
							break;
					}

					// A reference check: the list is handed over only when the provider holds a
					// new list object; otherwise notifyDataSetChanged alone shows changes to the
					// shared list.
					if (mAdapter.getList() != ((PeopleListFatDataProvider) dataProvider).getList()) {
						mAdapter.setArrayList((ArrayList) ((PeopleListFatDataProvider) dataProvider).getList());
					}

					mAdapter.notifyDataSetChanged();

					// Load-more stays enabled only while the response reports a next page;
					// getData() must be non-null here.
					mPuller.setHasMore(((PeopleListFatDataProvider) dataProvider).getData().isHaveNextPage());
				}

				mPuller.onRefreshComplete();
			}

			@Override
			public void removeProgressBar() {
				super.removeProgressBar();
				// Also ends the pull-down refresh animation, so it does not keep spinning after a
				// failure.
				mPuller.onRefreshComplete();
			}
		}
	}

	/**
	 * Holds the parsed arguments of the page. packingBundle writes them out and parseBundle reads
	 * them back.
	 */
	public class PeopleListKeyParamsDataHolder extends DataHolderKeyParamsBaseClass {

		private PeopleListType mType;

		/**
		 * Empty or missing means the current user, and parseBundle then sets bIsMe.
		 */
		public String sUserId;

		public String mTitle;

		public ThirdSNS mThirdType;

		private String sLat;
		private String sLon;
		private boolean bIsFromZalrano;

		private boolean bIsMe;

		public PeopleListKeyParamsDataHolder(Bundle savedInstance, Activity activity, Fragment fragment) {
			super(savedInstance, activity, fragment);
		}

		/**
		 * Reads the type through the fragment's mPageData, not its own mType. Nearby needs a fix
		 * only without valid coordinates, while both search kinds always need one.
		 */
		private boolean isNeedLocation() {
			return ((PeopleListFatFragment.this.mPageData.mType == PeopleListType.PEOPLE_LIST_NEARBY && !isLocationValid())
			        || PeopleListFatFragment.this.mPageData.mType == PeopleListType.PEOPLE_LIST_SEARCH
			        || PeopleListFatFragment.this.mPageData.mType == PeopleListType.PEOPLE_LIST_SEARCH_FROM_AT ? true : false);
		}

		/**
		 * Both strings must be non-empty; "31.2" with a null lon counts as invalid.
		 */
		private boolean isLocationValid() {
			return !TextUtils.isEmpty(sLat) && !TextUtils.isEmpty(sLon) ? true : false;
		}

		public boolean isMe() {
			return bIsMe;
		}

		@Override
		public void parseBundle(Bundle bundleToFetchData) {
			// Switching on mType below throws if KEY_CMD is missing, because the cast then yields
			// null.
			mType = ((PeopleListType) bundleToFetchData.getSerializable(PeopleListFatFragment.KEY_CMD));

			if (bundleToFetchData.containsKey(PeopleListFatFragment.KEY_GET_SNS_FRIENDS_TYPE_ENUM)) {
				mThirdType = (ThirdSNS) bundleToFetchData.getSerializable(PeopleListFatFragment.KEY_GET_SNS_FRIENDS_TYPE_ENUM);
			}
			mTitle = bundleToFetchData.getString(PeopleListFatFragment.KEY_COMMON_TITLE);
			sUserId = bundleToFetchData.getString(PeopleListFatFragment.KEY_COMMON_USERID);

			// An empty id means the current user; otherwise bIsMe is true only when the id equals
			// the logged-in id.
			if (TextUtils.isEmpty(sUserId)) {
				bIsMe = true;
			} else {
				bIsMe = sUserId.equals(LoginModel.getInstance().getUserID()) ? true : false;
			}

			switch (mType) {

				// Coordinates and the Zalrano flag are read only for nearby lists, so other types
				// keep them null or false.
				case PEOPLE_LIST_NEARBY:

					sLat = bundleToFetchData.getString(PeopleListFatFragment.KEY_LOC_LATITUDE);
					sLon = bundleToFetchData.getString(PeopleListFatFragment.KEY_LOC_LONGITUDE);
					bIsFromZalrano = bundleToFetchData.getBoolean(PeopleListFatFragment.KEY_LOC_IS_FROM_ZALRANO);
					break;
				default:
					break;
			}

		}

		@Override
		public void packingBundle(Bundle bundleToPutData) {
			// Only mType and mTitle come from fields; the other keys are copied as they stand from
			// getBundle(), including ones this holder never parses.
			bundleToPutData.putSerializable(PeopleListFatFragment.KEY_CMD, mType);
			bundleToPutData.putString(PeopleListFatFragment.KEY_COMMON_USERID, getBundle().getString(PeopleListFatFragment.KEY_COMMON_USERID));
			bundleToPutData.putString(PeopleListFatFragment.KEY_COMMON_TITLE, mTitle);
			bundleToPutData.putString(PeopleListFatFragment.KEY_SEARCH_VALUE, getBundle().getString(PeopleListFatFragment.KEY_SEARCH_VALUE));
			bundleToPutData.putString(PeopleListFatFragment.KEY_GET_SNS_FRIENDS_TYPE_STRING, getBundle().getString(//
			        PeopleListFatFragment.KEY_GET_SNS_FRIENDS_TYPE_STRING));
			bundleToPutData.putSerializable(PeopleListFatFragment.KEY_GET_SNS_FRIENDS_TYPE_ENUM, getBundle().getSerializable(//
			        PeopleListFatFragment.KEY_GET_SNS_FRIENDS_TYPE_ENUM));

			bundleToPutData.putString(PeopleListFatFragment.KEY_LOC_LATITUDE, getBundle().getString(PeopleListFatFragment.KEY_LOC_LATITUDE));
			bundleToPutData.putString(PeopleListFatFragment.KEY_LOC_LONGITUDE, getBundle().getString(PeopleListFatFragment.KEY_LOC_LONGITUDE));
			bundleToPutData.putBoolean(PeopleListFatFragment.KEY_LOC_IS_FROM_ZALRANO, getBundle().getBoolean(PeopleListFatFragment.KEY_LOC_IS_FROM_ZALRANO));
		}
	}

	/**
	 * Each instance of this fragment has its own handler, so releaseHandler() drops only the
	 * pending posts queued by this instance and nulls only its handler.
	 */
	private Handler mHandler = null;

	@Override
	public void initHandler() {
		if (mHandler == null)
			mHandler = new Handler();
	}

	@Override
	public Handler getHandler() {
		// Returns null before initHandler or after releaseHandler.
		return mHandler;
	}

	@Override
	public void releaseHandler() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		// After release, posting needs a new initHandler call first.
		mHandler = null;
	}

}
