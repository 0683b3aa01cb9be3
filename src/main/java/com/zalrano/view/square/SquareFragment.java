/*
 * Fragment for the square screen: a pull-to-refresh list of categories from SquareModel, with an
 * advertisement pager as the list header. As an Observer of SquareModel, SquareDealModel and
 * LcsManager notifications, update turns request states into list refreshes, banner rebuilds,
 * toasts or error tips. UI work is posted through handPost onto a static Handler. onCreate fetches
 * the models and starts the location sync. onCreateView builds the views, then either restores the
 * cached list or requests fresh data. onResume registers the observers and refetches when the
 * stored hour stamp is stale, and onPause stops model work and the ad download.
 */
package com.zalrano.view.square;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.activity.view.ViewPagerForSwiper;
import com.zalrano.data.SharedDatabase;
import com.zalrano.database.GLocation;
import com.zalrano.lcs.LcsManager;
import com.zalrano.library.SquareCategory;
import com.zalrano.library.standard.SquareTag;
import com.zalrano.library.standard.V2Advertisment;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.SquareDealModel;
import com.zalrano.oldmodel.SquareModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.ImageManager;
import com.zalrano.util.SimplePullDownView;
import com.zalrano.util.SpaceView;
import com.zalrano.view.ZalranoFragment;
import com.zalrano.view.TransactionLocationManager;
import com.zalrano.view.customview.AnimationView;
import com.zalrano.view.customview.ViewpagerIndicator;
import com.zalrano.view.search.people.FriendCircleActivity;
import com.zalrano.view.topic.TopicActivity;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class SquareFragment extends ZalranoFragment implements Observer {

	private static final String TAG = "SquareFragment";

	private SquareListAdapter adapter;
	private SimplePullDownView simplePullView;
	private SquareModel model;
	private SquareDealModel updateModel;
	private ListView mSquareListView;

	private TransactionLocationManager mTransactionLoaction;

	private ViewPager mAdvViewPager;
	private ViewpagerIndicator mAdvIndicator;
	private SquareAdvAdapter mAdvAdapter;
	private LinearLayout mAdvViewPagerLayout;
	private LinearLayout mAdvTotalLayout;
	private String time;

	
	@Override
	public void resetTopBarToCurrent(Activity act) {
		super.resetTopBarToCurrent(act);
		
		// The bar is rebuilt from scratch each time, which is how updateActionBar returns from the
		// single "finish" action to the normal buttons.
		this.resetTopbarHomeAction();
	
	}

	@Override
	public void resetTopbarHomeAction() {
		this.realeaseActionBar();
		this.setTitle(R.string.value_left_hot_title);
		// The left button opens the friend circle screen and hides any delete buttons still shown
		// in the list.
		this.setHomeAction(new ActionBar.AbstractAction(
				R.drawable.actionbar_btn_add_friend) {

			@Override
			public void performAction(View arg0) {
				FriendCircleActivity.jumpToThis(
						SquareFragment.this.getActivity(),
						SquareFragment.this);
				SquareFragment.this.tryHideDeleteBtns();

			}

		}, AndroidUtil.getToLeftBtnTips());
		this.addRefreshAction(new ActionBar.Action() {

			@Override
			public void performAction(View arg0) {
				TopicActivity.jumpToThis(
						SquareFragment.this.getActivity(),
						SquareFragment.this);
			}

			@Override
			public int getResourceID() {
				// Shows the red flag icon while SharedDatabase reports a new topic, and the plain
				// flag otherwise.
				if (SharedDatabase.getInstance().hasNewTopic()) {
					return R.drawable.actionbar_btn_flag_red;
				}
				return R.drawable.actionbar_btn_flag;
			}

		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initInstance(savedInstanceState);
		this.initLocation();
	}

	private void initInstance(Bundle savedInstanceState) {
		// init update observable
		this.model = SquareModel.instance();
		this.updateModel = SquareDealModel.getInstance();
	}

	private void initLocation() {
		// The locate callbacks are empty; location outcomes reach this fragment only through
		// update, via onLocationUpdated.
		this.mTransactionLoaction = new TransactionLocationManager(SquareFragment.this, true) {

			@Override
			public void onLocateSuccess() {

			}

			@Override
			public void onLocateFailed() {

			}
		};
		if (null != this.mTransactionLoaction) {
			this.mTransactionLoaction.synchroniseData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.seven_view_square, container,
				false);

		// initView must run before initData, because initData can post mRefesh, which needs the
		// adapter created and handed to the model in initView.
		initView(inflater, view);
		initData();

		return view;
	}

	void onCompleteListView() {
		// Posted to the handler and guarded by a null check, because clearView can null
		// simplePullView before the runnable executes. It always marks the list as having no more
		// pages.
		handPost(new Runnable() {

			@Override
			public void run() {
				if (SquareFragment.this.simplePullView != null) {
					SquareFragment.this.simplePullView.setHasMore(false);
					SquareFragment.this.simplePullView.onRefreshComplete();
				}
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initData() {
		// If the model restores a cached list, that list is shown without a network call and time
		// stays unset. Otherwise the hour stamp is taken and a fresh request is made.
		if (model.restoreList()) {
			this.model.startAnimationManager();
			this.handPost(mRefesh);
			this.onCompleteListView();
		} else {
			this.time = AndroidUtil.createTime("yyyy/MM/dd/HH");
			this.placeSquare();
		}
	}

	/**
	 * Drops the view references so a destroyed view is not kept alive. Posted runnables check
	 * adapter for null for the same reason.
	 */
	private void clearView() {
		mAdvAdapter = null;
		adapter = null;
		simplePullView = null;
		if (this.mSquareListView != null) {
			this.mSquareListView.setAdapter(null);
		}
		this.mSquareListView = null;
	}

	private void initView(LayoutInflater inflater, View v) {
		this.resetTopBarToCurrent(this.getActivity());
		
		simplePullView = (SimplePullDownView) v
				.findViewById(R.id.pull_square_list);
		simplePullView.setViewToHide();
		mSquareListView = (ListView) v.findViewById(R.id.square_list);
		mSquareListView.setDividerHeight(0);

		// The header is added before setAdapter, because ListView on older platforms rejects
		// addHeaderView after an adapter is set.
		this.addAdvHeader(inflater);

		adapter = new SquareListAdapter(mSquareListView, this, model,
				deleteOnClickListener);
		mSquareListView.setAdapter(adapter);
		// The model keeps this adapter to drive the list; the same adapter is nulled again in
		// clearView.
		model.setAdapter(adapter);

		mSquareListView.setOnScrollListener(scroll);
		simplePullView.setRefreshListioner(new SimplePullDownView.OnRefreshListioner() {

			@Override
			public void onRefresh() {
				// A pull-down reruns the request; the spinner stops when update calls
				// onCompleteListView.
				placeSquare();
			}

			@Override
			public void onLoadMore() {
			}
		});

	}

	private void placeSquare() {
		if (null != this.mTransactionLoaction) {
			this.mTransactionLoaction.resume();
		}
		this.model.doPlaceSquare();
	}

	@Override
	public void onResume() {
		super.onResume();

		ImageManager.getInstance().resumeDownload();
		// model.resume is skipped while the list is in delete mode.
		if (!model.isCanDeleteItem()) {
			model.resume();
		}

		// java.util.Observable ignores an observer that is already registered, so repeated resumes
		// do not duplicate notifications. The observers are removed only in onDestroy, so
		// notifications also arrive while the fragment is paused.
		model.addObserver(this);
		updateModel.addObserver(this);

		// Example: after the cached-list path in initData, time is still empty, so the first
		// resume fetches anyway and stores a stamp. Later resumes fetch again only when
		// checkTimeForHour returns true for that stamp with the argument 2.
		if (TextUtils.isEmpty(time)) {
			this.placeSquare();
			this.time = AndroidUtil.createTime("yyyy/MM/dd/HH");
		} else if (AndroidUtil.checkTimeForHour("yyyy/MM/dd/HH", time, 2)) {
			this.placeSquare();
			this.time = AndroidUtil.createTime("yyyy/MM/dd/HH");
		}
		model.startDownloadAdv();
	}

	@Override
	public void onPause() {

		super.onPause();
		model.pause();
		simplePullView.onRefreshComplete();
		model.cancelDownloadAdv();
		if (null != this.mTransactionLoaction) {
			this.mTransactionLoaction.clear();
		}
	}

	@Override
	public void onDestroyView() {
		// Delete buttons are hidden while adapter is still set, since clearView nulls it next.
		this.tryHideDeleteBtns();
		this.clearView();
		super.onDestroyView();
	}

	public void tryHideDeleteBtns() {
		if (adapter != null) {
			adapter.hideDelete();
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		this.model.deleteObserver(this);
		this.updateModel.deleteObserver(this);

	}

	private AbsListView.OnScrollListener scroll = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * Reloads the model's data before redrawing, unlike mDataChange, which only redraws what the
	 * model already holds.
	 */
	private Runnable mRefesh = new Runnable() {

		@Override
		public void run() {
			model.update();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	private Runnable mDataChange = new Runnable() {

		@Override
		public void run() {

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Request code that onActivityResult matches when an item editor returns.
	 */
	public static final int UPDATE_ITEM = 1000;
	/**
	 * Static, so every instance of this fragment shares one Handler. initHandler creates it only
	 * once, and releaseHandler drops all pending posts and clears it.
	 */
	private static Handler mHandler;

	private View.OnClickListener deleteOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		
			// Taps are ignored until the model has loaded its native data.
			if (null == model || !model.isInitNativeData()) {
				return;
			}

			// The tapped view carries its AnimationView as the tag.
			AnimationView anmi = (AnimationView) v.getTag();

			if (null != anmi && anmi.getCategory() != null) {
				anmi.showProgress();
				// showProgress runs on every tap, but the delete request is sent only once while a
				// progress state is active.
				if (!anmi.isDoingProgressbar()) {
					anmi.setDoProgressBar();
					updateModel.do_place_delete(anmi.getCategory(),
							SquareFragment.this);
				}
			}
		}

	};

	@Override
	public void update(Observable arg0, Object data) {
		if (arg0 instanceof SquareModel) {

			// Every SquareModel notification ends the refresh spinner, whatever the state.
			SquareFragment.this.onCompleteListView();
			// Notification data from both models must be a JsonRpcState; any other payload fails
			// this cast.
			JsonRpcModel.JsonRpcState state = (JsonRpcModel.JsonRpcState) data;
			cleanErrorTips(state);
			if (state == JsonRpcModel.JsonRpcState.SUCCESS) {
				this.handPost(mRefesh);
			} else if (state == JsonRpcModel.JsonRpcState.SQUARE_ADV_DOWNLOADED_CHANGED) {
				onAdvDataReady();
			} else if (state == JsonRpcModel.JsonRpcState.FAILED) {
				String msg = model.getMsg();
				if (msg != null && msg.length() != 0) {
					this.showToast(msg);
				} else {
					this.showToast(R.string.TKN_progress_error);
				}
			} else if (state == JsonRpcModel.JsonRpcState.ERROR) {
				this.showErrorTips();
			}

		} else if (arg0 instanceof SquareDealModel) {
			JsonRpcModel.JsonRpcState state = (JsonRpcModel.JsonRpcState) data;
			cleanErrorTips(state);
			// UPDATE_SUCCESS and DELETE_SUCCESS lead to no UI action here beyond clearing the
			// error tips.
			if (state != JsonRpcModel.JsonRpcState.UPDATE_SUCCESS) {
				if (state == JsonRpcModel.JsonRpcState.UPDATE_FAILED) {
					this.showToast(R.string.TKN_progress_error);
				} else if (state == JsonRpcModel.JsonRpcState.DELETE_SUCCESS) {
					// nothing to do
				} else if (state == JsonRpcModel.JsonRpcState.DELETE_FAILED) {
					this.handPost(mDataChange);
					this.showToast(R.string.TKN_progress_error);
				} else if (state == JsonRpcModel.JsonRpcState.ERROR) {
					this.handPost(mDataChange);
					this.showErrorTips();
				}
			}

		} else if (arg0 instanceof LcsManager) {
			// Only location payloads move the location manager on; other LcsManager notifications
			// are ignored.
			if (null != data
					&& (data instanceof GLocation)) {
				if (null != this.mTransactionLoaction) {
					this.mTransactionLoaction.onLocationUpdated();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SquareFragment.UPDATE_ITEM
				&& resultCode == SquareItemActivity.RESULT_ITEM) {
			// A missing index defaults to -1, which produces the error toast instead of an update
			// request.
			int index = data.getIntExtra("index", -1);
			if (index >= 0) {
				SquareTag bean = (SquareTag) data.getParcelableExtra("bean");
				updateModel.do_place_update(index, bean.getType(),
						bean.getValue(), this);
			} else {
				this.showToast(R.string.TKN_progress_error);
			}
		}
	}

	public void doDeleteSuccess(final SquareCategory category) {

		// Runs on the handler thread: it clears the category's shown data, redraws the list, then
		// persists the model.
		handPost(new Runnable() {

			@Override
			public void run() {
				category.cleanShowData();
				if (adapter != null) {
					adapter.notifyDataSetChanged();

				}
				model.saveDataToDB();

			}

		});

	}

	public void doUpdate(final int index, final JSONObject jobj) {
		this.handPost(new Runnable() {

			@Override
			public void run() {

				// The index is shifted down by one before indexing the category list, so index 3
				// updates element 2.
				int tmp = index - 1;
				model.getSquareCategory().get(tmp)
						.setJSONObject(jobj);

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				model.saveDataToDB();
			}

		});

	}

	/**
	 * Bar action that reruns the same request as a pull-down refresh.
	 */
	private ActionBar.Action refreshAction = new ActionBar.AbstractAction(
			R.drawable.actionbar_btn_refresh) {

		@Override
		public void performAction(View arg0) {
			placeSquare();
		};
	};

	/**
	 * Leaves delete mode, swaps the bar back to its normal actions and redraws the list without
	 * delete buttons.
	 */
	private ActionBar.Action okAction = new ActionBar.AbstractAction(
			R.string.TKN_Square_finish) {

		@Override
		public void performAction(View arg0) {

			if (null != model) {
				model.setCanDeleteItem(false);
				updateActionBar();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	public void updateActionBar() {
		// In delete mode the bar shows only the text "finish" action; otherwise the normal home
		// and topic actions are rebuilt.
		handPost(new Runnable() {

			@Override
			public void run() {
				if (null != model) {
					
					if (model.isCanDeleteItem()) {
						SquareFragment.this.removeAllActions();
						SquareFragment.this.addTextAction(okAction, true);
					} else{
						SquareFragment.this.removeAllActions();
						SquareFragment.this.resetTopBarToCurrent(SquareFragment.this.getActivity());
					}
				}
			}
		});
	}

	private void onAdvDataReady() {
		// The model's ad update and the banner refresh both run on the handler thread, in that
		// order, so updateAdv sees the updated list.
		handPost(new Runnable() {

			@Override
			public void run() {
				model.updateDownloadedAdv();
				updateAdv();
			}
		});
	}

	private void addAdvHeader(LayoutInflater inflater) {

		View headView = inflater.inflate(R.layout.seven_square_viewpager_header,
				null);
		mSquareListView.addHeaderView(headView);

		// space view
		SpaceView spaceView = (SpaceView) headView
				.findViewById(R.id.square_viewpager_top_padding_layout);
		// Sizes the top spacer by the ratio 100 to SquareModel.categorySpacePiexWidth.
		spaceView.setAspectRatio(
				100,
				SquareModel.categorySpacePiexWidth);

		mAdvTotalLayout = (LinearLayout) headView
				.findViewById(R.id.square_viewpager_total_layout);
		mAdvViewPagerLayout = (LinearLayout) headView
				.findViewById(R.id.square_viewpager_header_viewpager_layout);

		// The pager area gets the fixed width and height that SquareModel provides.
		LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(
				SquareModel.categoryViewPagerWidth,
				SquareModel.categoryViewPagerHeight);
		mAdvViewPagerLayout.setLayoutParams(prams);


		this.mAdvTotalLayout.setVisibility(View.VISIBLE);

		mAdvViewPager = (ViewPager) headView
				.findViewById(R.id.square_viewpager_header_viewpager);
		mAdvIndicator = (ViewpagerIndicator) headView
				.findViewById(R.id.square_viewpager_header_indicator);
		initAdvViewPager();

		// The banner stays hidden until updateAdv finds at least one ad.
		mAdvTotalLayout.setVisibility(View.GONE);
	}

	private void updateAdv() {
		// A null or empty ad list hides the banner rather than showing an empty pager.
		if (null == model.getmAdvArray()
				|| model.getmAdvArray().size() == 0) {
			this.mAdvTotalLayout.setVisibility(View.GONE);
			return;
		}
		updateAdvViewPager();
		updateAdvIndicator();
		this.mAdvTotalLayout.setVisibility(View.VISIBLE);
	}

	private void updateAdvViewPager() {
		this.mAdvAdapter.notifyDataSetChanged();
	}

	private void updateAdvIndicator() {
		mAdvIndicator.setIndicatorCount(model.getmAdvArray().size(), true);
		// After the count changes, the indicator is set again to match the page currently shown.
		setAutoMoverCurrentItem(mAdvViewPager.getCurrentItem());
	}

	private void initAdvViewPager() {
		// The adapter is built over the ad list that the model returns at this moment.
		this.mAdvAdapter = new SquareAdvAdapter(mAdvViewPager,
				this.model.getmAdvArray(), false/* isMultiList */);
		this.mAdvAdapter.setmAdvClickListener(mAdvClickListener);
		this.mAdvViewPager.setAdapter(this.mAdvAdapter);
		this.mAdvViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {

						setAutoMoverCurrentItem(position);

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});

		this.mAdvIndicator
				.setIndicatorCount(model.getmAdvArray() != null ? model
						.getmAdvArray().size() : 0, true);

		simplePullView.setViewPager((ViewPagerForSwiper) mAdvViewPager);

		// In cycle mode, pager positions can run past the real ad count, which is why
		// setAutoMoverCurrentItem takes the position modulo that count.
		mAdvAdapter.setCycleSwipeModel(true);

	}

	private void setAutoMoverCurrentItem(int position) {

		// Example: with 3 ads, pager position 7 selects indicator 1. A count of zero is skipped,
		// since modulo by zero would throw.
		if (mAdvAdapter.getCountActually() != 0) {
			mAdvIndicator.setCurrentItem(position
					% mAdvAdapter.getCountActually());
		}
	}

	public ViewPager getViewPager() {
		return mAdvViewPager;
	}

	View.OnClickListener mAdvClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Reads the ad that SquareAdvAdapter.getView stored as the image's tag.
			V2Advertisment adv = (V2Advertisment) v.getTag();
			if (adv != null) {
				adv.onBannderClickReferToTopicFragmentModel(SquareFragment.this.getActivity());
			}
		}
	};

	@Override
	protected String getSimpleName() {
		return TAG;
	}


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
		if(null != mHandler){
			// Removes every pending runnable and message, so work posted through handPost is
			// dropped once the handler is released.
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
		
	}


}
