/*
 * Shows a pull-to-refresh list of square tags under three tabs (effect, recommended and own tags)
 * and returns the tag the user taps to the caller. The shared SquareItemModel singleton runs each
 * fetch and notifies this activity as an Observer. update() then matches the reported state to the
 * visible tab and posts a runnable that turns the model's JSON into SquareTag beans. Each tab
 * keeps its own cached list, and the one SquareItemAdapter is pointed at that list on every tab
 * switch. A tab is fetched only while its list is empty, and the tab, cached lists and caller's
 * index survive recreation through the saved-instance bundle.
 */
package com.zalrano.view.square;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.camera.UploadLabelActivity;
import com.zalrano.library.standard.SquareTag;
import com.zalrano.model.SquareItemModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.util.SimplePullDownView;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.view.customview.CustomViewIndicator;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public class SquareItemActivity extends ZalraNoActivity implements Observer,View.OnClickListener {
	
	/**
	 * Result code for a picked tag, 1000 * 10 = 10000; the result Intent carries the SquareTag
	 * under "bean" and the caller's slot under "index".
	 */
	public static final int RESULT_ITEM = 1000 * 10;
	
	/**
	 * Request code for UploadLabelActivity; onActivityResult reacts only to this code together
	 * with RESULT_OK and a non-null Intent.
	 */
	private static final int TAG_CHANGE = 1001;
	
	/**
	 * Tab ids are switch keys for updateTabState, the refresh listener and update(); they are not
	 * the indicator's view positions, which onClick sets separately.
	 */
	public static final int TAB_EFFECT = 0;
	
	public static final int TAB_COMMEND = 1;

	public static final int TAB_TAG = 2;
	
	private SquareItemModel model;
	
	/**
	 * Starts on the recommended tab unless a saved bundle restores another.
	 */
	private int tab = TAB_COMMEND;
	
	private CustomViewIndicator mIndicator;
	
	private SimplePullDownView simple;
	
	/**
	 * Slot index handed in by the caller and echoed back with the picked tag; it is -1 when the
	 * launching Intent has no "index" extra.
	 */
	private int index = 0;
	
	private ListView listView;
	
	private SquareItemAdapter adapter;
	
	/**
	 * Per-tab caches; the adapter holds a reference to one of them, so clearing and refilling a
	 * list in place changes what the list shows.
	 */
	private ArrayList<SquareTag> effectList;
	
	private ArrayList<SquareTag> myTagList;
	
	private ArrayList<SquareTag> commendList;
	
	private LinearLayout tipLayout;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("index", index);
		outState.putInt("tab", tab);
		// Only non-empty lists are saved, so a restored tab with no saved list starts empty and
		// fetches again.
		if(effectList!=null && effectList.size()>0){
			outState.putParcelableArrayList("EFFECT",effectList);
		}
		if(commendList!=null && commendList.size()>0){
			outState.putParcelableArrayList("COMMEND",commendList);
		}
		if(myTagList!=null && myTagList.size()>0){
			outState.putParcelableArrayList("TAG",myTagList);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seven_square_add_more);
		if(savedInstanceState!=null){
			index = savedInstanceState.getInt("index");
			tab = savedInstanceState.getInt("tab");
			if(savedInstanceState.containsKey("EFFECT")) {
				effectList = savedInstanceState.getParcelableArrayList("EFFECT");
			}
			if(savedInstanceState.containsKey("COMMEND")) {
				commendList = savedInstanceState.getParcelableArrayList("COMMEND");
			}
			if(savedInstanceState.containsKey("TAG")) {
				myTagList = savedInstanceState.getParcelableArrayList("TAG");
			}
		}else{
			index = getIntent().getIntExtra("index", -1);
		}
		// initTop must run before updateTabState, which needs the adapter and tipLayout that
		// initTop creates.
		initTop();
		updateTabState();
	}
	
	private View.OnClickListener onItemOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The adapter stores each row's SquareTag as the clickable view's tag, so the picked
			// bean is read back here.
			SquareTag bean = (SquareTag)v.getTag();
			Intent intent = new Intent();
			intent.putExtra("bean", bean);
			intent.putExtra("index", index);
			setResult(RESULT_ITEM,intent);
			finish();
		}
	};
	
	private void initTop() {
		super.setTopBar();
		// java.util.Observable ignores an observer that is already registered, so adding it here
		// and again in onResume leaves a single registration.
		if(model == null){
			model = SquareItemModel.getInstance();
		}
		model.addObserver(this);
		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
			
			@Override
			public void performAction(View view) {
				finish();
			}
		});
		setTitle(R.string.TKN_Square_update_title);
		mIndicator = (CustomViewIndicator) findViewById(R.id.seven_square_top_indicator);
		mIndicator.setStyle(4);
		// This activity's own onClick handles the indicator's tab clicks.
		mIndicator.setOnItemClickListener(this);
		simple = (SimplePullDownView) findViewById(R.id.pull_listview);
		simple.setRefreshListioner(new SimplePullDownView.OnRefreshListioner() {
			@Override
			public void onLoadMore() {
			}
			
			@Override
			public void onRefresh() {
				// Pull-down re-fetches only the visible tab; the result arrives later through
				// update().
				switch (tab) {
				case TAB_COMMEND:
					doGetCommendData();
					break;
				case TAB_EFFECT:
					doGetEffectData();
					break;
				case TAB_TAG:
					doGetTagData();
					break;
				default:
					break;
				}
			}
		});
		listView = (ListView) findViewById(R.id.add_listview);
		if(effectList == null){
			effectList = new ArrayList<SquareTag>();
		}
		// The adapter starts on the effect list, and updateTabState repoints it at the current
		// tab's list right after.
		adapter = new SquareItemAdapter(effectList, this,onItemOnClickListener);
		listView.setAdapter(adapter);
		tipLayout = (LinearLayout) findViewById(R.id.square_add_bg);
		// The tip bar, visible only on the tag tab, opens the label upload screen and expects a
		// result.
		tipLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SquareItemActivity.this, UploadLabelActivity.class);
				intent.putExtra("fromTo", 1);
				startActivityForResult(intent, TAG_CHANGE);
			}
		});
	}
	
	private void updateTabState(){
		switch (tab) {
		case TAB_EFFECT:
			if(tipLayout.getVisibility() == View.VISIBLE){
				tipLayout.setVisibility(View.GONE);
			}
			if(effectList == null){
				effectList = new ArrayList<SquareTag>();
			}
			adapter.setSquareItemBeans(effectList);
			adapter.setType(TAB_EFFECT);
			// An empty cache triggers a fetch; a filled one, for example restored from the bundle,
			// is shown without a network call.
			if(effectList.isEmpty()){
				doGetEffectData();
			}
			break;
		case TAB_COMMEND:
			if(tipLayout.getVisibility() == View.VISIBLE){
				tipLayout.setVisibility(View.GONE);
			}
			if(commendList==null){
				commendList=new ArrayList<SquareTag>();
			}
			adapter.setSquareItemBeans(commendList);
			adapter.setType(TAB_COMMEND);
			if(commendList.isEmpty()){
				doGetCommendData();
			}
			break;
		case TAB_TAG:
			tipLayout.setVisibility(View.VISIBLE);
			if(myTagList == null){
				// The tag tab uses the list the model returns instead of building a local one.
				myTagList = model.getMyTagList();
			}
			adapter.setSquareItemBeans(myTagList);
			adapter.setType(TAB_TAG);
			//已经更新过或者newtag情况,和empty判断进行结合.可能myTagList=new ArrayList<SquareTag>()
			if(myTagList.isEmpty()){
				doGetTagData();
			}
			break;
		default:
			break;
		}
		
	}
	
	
	private void doGetEffectData() {
		showRefreshProgresBar();
		// The progress bar shown here is removed at the start of update(), whatever state the
		// model reports.
		model.v2_user_getsquaretag("effect");
	}
	
	private void doGetCommendData() {
		showRefreshProgresBar();
		model.v2_user_getsquaretag("system");
	}
	
	private void doGetTagData() {
		showRefreshProgresBar();
		model.v2_user_getsquaretag("tag");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (model == null) {
			model = SquareItemModel.getInstance();
		}
		model.addObserver(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistered while paused, so a response that arrives then is not applied to this screen
		// and the cached list stays as it was.
		model.deleteObserver(this);
	}
	
	@Override
	protected void onDestroy() {
		// Drawables are unbound before the activity is torn down, and the shared model is cleaned
		// afterwards.
		unbindDrawables(findViewById(R.id.square_add_more_root));
		super.onDestroy();
		model.cleanModel();
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(TAG_CHANGE == requestCode && resultCode == RESULT_OK && data != null){
			boolean isChange = data.getBooleanExtra("isChange", false);
			if(isChange){
				// A changed label only redraws the tag tab's current list; it does not re-fetch
				// it.
				if (tab==TAB_TAG) {
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Runs for every notification, so the progress bar never outlives a reply.
		removeRefreshProgresBar();
		if (observable instanceof SquareItemModel) {
			Enum<JsonRpcModel.JsonRpcState> status = (Enum) data;
			cleanErrorTips(status);
			// A success for a tab other than the visible one is dropped; that tab fetches again
			// when opened if its list is still empty.
			if (status == JsonRpcModel.JsonRpcState.TAG_SUCCESS) {
				if (tab == TAB_TAG) {
					updateTagData();
				}
			} else if (status == JsonRpcModel.JsonRpcState.COMMEND_SUCCESS) {
				if (tab == TAB_COMMEND) {
					updateCommendJsonData();
				}
			} else if (status == JsonRpcModel.JsonRpcState.EFFECT_SUCCESS) {
				if (tab == TAB_EFFECT) {
					updateEffectData();
				}
			} else if (status == JsonRpcModel.JsonRpcState.FAILED) {
				// FAILED shows the model's message as a toast when it is non-empty and falls back
				// to the generic error tips otherwise.
				if(model.getMsg()!=null&&model.getMsg().length()!=0)
					showToast(model.getMsg());
				else
					showErrorTips();
				
			} else if (status == JsonRpcModel.JsonRpcState.ERROR) {
				showErrorTips();
			}
			simple.onRefreshComplete();
		}
	}

	private void updateEffectData() {
		handPost(new Runnable() {
			
			@Override
			public void run() {
				if(null != model.getEffectJson()){
					// Each element of the "list" array becomes one SquareTag, replacing the cached
					// effect entries in array order.
					JSONArray array = model.getEffectJson().optJSONArray("list");
					int length = array.length();
					effectList.clear();
					for (int i = 0; i < length; i++) {
						JSONObject o = array.optJSONObject(i);
						SquareTag bean = new SquareTag(o);
						effectList.add(bean);
					}
					adapter.setSquareItemBeans(effectList);
					// The JSON is cleared after use, so a repeated notification does not rebuild
					// the list from the same reply.
					model.setEffectJson(null);
				}
			}
		});
	}

	private void updateTagData() {
		handPost(new Runnable() {
			
			@Override
			public void run() {
				if (model != null) {
					// The model rebuilds its own tag list, and the adapter is pointed at whatever
					// list the model then returns.
					model.updateSquareTagData();
					adapter.setSquareItemBeans(model.getMyTagList());
				}
			}
		});
	}

	private void updateCommendJsonData() {
		handPost(new Runnable() {

			@Override
			public void run() {
				// Same rebuild as for effects, into commendList, with the model's JSON cleared
				// once it has been consumed.
				if (null != model.getCommendJson()) {
					JSONArray array = model.getCommendJson().optJSONArray("list");
					int length = array.length();
					commendList.clear();
					for (int i = 0; i < length; i++) {
						JSONObject o = array.optJSONObject(i);
						SquareTag bean = new SquareTag(o);
						commendList.add(bean);
					}
					adapter.setSquareItemBeans(commendList);
					model.setCommendJson(null);
				}
			}
		});
	}

	@Override
	protected String getSimpleName() {
		return "SquareItemActivity";
	}
	
	@Override
	public void onClick(View v) {
		// Each indicator cell sets the tab and highlights its view; the underline indicator moves
		// only for the recommended (0) and tag (1) cells.
		switch (v.getId()) {
		case R.id.seven_main_middle_layout_top_indicator_event_layout:
			tab = TAB_EFFECT;
			mIndicator.selectView(0);
			break;
		case R.id.seven_main_middle_layout_top_indicator_hot_layout:
			tab = TAB_COMMEND;
			mIndicator.selectView(1);
			mIndicator.selectIndicatorView(0);
			break;
		case R.id.seven_main_middle_layout_top_indicator_topic_layout:
			tab = TAB_TAG;
			mIndicator.selectView(2);
			mIndicator.selectIndicatorView(1);
			break;
		default:
			break;
		}
		// Any refresh animation or progress bar from the previous tab is stopped before the new
		// tab's list is shown.
		simple.onRefreshComplete();
		removeRefreshProgresBar();
		updateTabState();
	}
	
	/**
	 * Static, so one Handler is shared by all instances, and releaseHandler clears it for all of
	 * them.
	 */
	private static Handler mHandler;
	
	@Override
	public void initHandler() {
		// Created lazily on the calling thread's Looper; a later call keeps the existing Handler.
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
		if(mHandler !=null){
			// A null token removes every pending callback and message.
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}

}
