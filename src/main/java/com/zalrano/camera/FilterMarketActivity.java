/*
 * Shows filter groups as a row of tab buttons above a three-column list of the selected group's
 * filters. Group data comes from the saved bundle, from FilterDataManager.checkDateByFilterMarket,
 * or, on first creation when neither has any, from a ServiceModel request whose success
 * notification reaches update, which posts updateData to rerun initData and reselect the tab.
 * setCurrentItem alone selects a tab, gives that group's visible filters to the adapter and
 * switches between list and empty text. Tapping an icon stores the filter in the shared field data
 * for onCreateDialog, and both the upload buttons and the dialog button move a filter in upload
 * state 1 to uploaded.
 */
package com.zalrano.camera;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.library.standard.FilterData;
import com.zalrano.library.standard.GroupsData;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.FilterDataManager;
import com.zalrano.util.FilterShowDialog;
import com.zalrano.view.ZalraNoActivity;

import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

public class FilterMarketActivity extends ZalraNoActivity implements Observer{
	/**
	 * Key both for the intent extra and for the saved bundle, so a recreated screen keeps the
	 * video or camera choice.
	 */
	public static final String EXTRA_IS_VIDEO = "isvideo";
	private final Logger logger = Logger.getLogger(FilterMarketActivity.class);
	/**
	 * Bundle key under which onSaveInstanceState stores groupsData and initData reads it back.
	 */
	final String KEY_DATA = "data";
	/**
	 * Chooses video or camera filters: passed to FilterDataManager, picks which ServiceModel
	 * request is sent and which success state update accepts.
	 */
	private boolean isVideo;
	private GroupsData groupsData;
	
	private ListView filterMarket;
	private LinearLayout _top;
	private TextView _textContentEmpty;
	private FilterMarketItemAdapter adapter;
	
	/**
	 * Selected tab, saved and restored under "_topIndex" so recreation returns to the same group.
	 */
	private int _topIndex = 0;
	/**
	 * One tab button and one new marker per group, built in initData and rebuilt only when the
	 * group count changes.
	 */
	private TextView[] _topBtn = null;
	private ImageView[] _top_new_icon = null;
	
	private boolean lang_zh = false;
	
	private FilterDataManager mFilterDataManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_market);
		
		if(savedInstanceState == null){
			isVideo = getIntent().getBooleanExtra(EXTRA_IS_VIDEO, false);
		}else{
			// On recreation the saved flag is used instead of the intent extra.
			isVideo = savedInstanceState.getBoolean(EXTRA_IS_VIDEO, false);
		}
		mFilterDataManager = new FilterDataManager(isVideo);
		
		// setButtons must run first because initData writes into _top and the adapter it creates;
		// the adapter is built while lang_zh is still false, and initData corrects it through
		// setLangZH.
		setButtons();
		initData(savedInstanceState, true);
	}
	
	final int DIALOG_SHOW_FILTER = 994;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id){
		case DIALOG_SHOW_FILTER:{
			FilterShowDialog showDialog = new FilterShowDialog(this);
			dialog = showDialog;
			// Reads the shared field data, which onItem sets before showDialog; when it is null,
			// as after the screen is recreated, no dialog is built.
			if(data == null){
				return null;
			}
			showDialog.setLocked(data.is_locked());
			if(data.is_locked()){
				showDialog.setTaskTitle(getResources().getString(R.string.TKN_filter_task_title1));
				showDialog.setText(data.getTaskDesc(lang_zh));
			}else{
				showDialog.setTitle(data.getName(lang_zh));
				showDialog.setText(data.getDesc(lang_zh));
			}
			showDialog.setImage(data.getFiltercase());
			// Upload state 0 hides the dialog button; every other state gets the click handler
			// below.
			int state = data.getUploadState(mFilterDataManager);
			if(state == 0){
				showDialog.hideButton();
			}else{
				showDialog.setButtonOnClick(new View.OnClickListener() {
					@Override public void onClick(View v) {
						// Removing the dialog drops the cached instance so the next showDialog
						// rebuilds it for whatever filter is then in data.
						removeDialog(DIALOG_SHOW_FILTER);
						if(adapter != null && data != null){
							// The state is read again at click time, since only state 1 may move
							// to uploaded.
							if(data.getUploadState(mFilterDataManager) == 1){
								data.uploaded();
								adapter.notifyDataSetChanged();
								data = null;
							}
						}
					}
				});
			}
		}break;
		default:{
			dialog = super.onCreateDialog(id);
		}
		}
		return dialog;
	}
	
	private void initData(Bundle savedInstanceState, boolean first){
		lang_zh = AndroidUtil.isChineseLanguage();
		// Saved data is used only when the bundle holds a non-null parcel; otherwise the local
		// store is asked.
		if(savedInstanceState == null || savedInstanceState.getParcelable(KEY_DATA) == null){
			groupsData = FilterDataManager.checkDateByFilterMarket(isVideo);
			// Only the first call may send a request: updateData passes first=false, so if the
			// store still has nothing no second request or observer is added.
			if(groupsData == null && first){
				ServiceModel.getInstance().addObserver(this);
				ShowProgressDialog();
				if(isVideo) ServiceModel.getInstance().v2_place_getnewfilterByVideo("1");
				else ServiceModel.getInstance().v2_place_getnewfilterByCamera("1");
			}
		}else{
			if(savedInstanceState.containsKey(KEY_DATA)){
				groupsData = (GroupsData)(savedInstanceState.getParcelable(KEY_DATA));
			}
			_topIndex = savedInstanceState.getInt("_topIndex");
		}
		if(groupsData != null && groupsData.getTotalGroup() >0){
			logger.debug("filtermarket data not null.");
			//设置 top label
			if(_topBtn == null || _topBtn.length != groupsData.getTotalGroup()){
				_top.removeAllViews();
				_topBtn = new TextView[groupsData.getTotalGroup()];
				_top_new_icon = new ImageView[_topBtn.length];
				for(int i=0, len2=_topBtn.length; i<len2; ++i){
					View view = getLayoutInflater().inflate(R.layout.filter_market_top_btn, _top, false);
					_topBtn[i] = (TextView)view.findViewById(R.id.filter_top_btn);
					_top_new_icon[i] = (ImageView)view.findViewById(R.id.filter_top_new_icon);
					_topBtn[i].setOnClickListener(_top_btn_click);
					// The tag holds the group index that _top_btn_click passes to setCurrentItem.
					_topBtn[i].setTag(i);
					_top.addView(view);
				}
			}
			for(int i=0, len2=_topBtn.length; i<len2; ++i){
				String groupName = groupsData.getGroupData(i).getGroupname(lang_zh);
				_topBtn[i].setText(groupName);
				if(groupsData.getGroupData(i).isNew()){
					_top_new_icon[i].setVisibility(View.VISIBLE);
				}else{
					_top_new_icon[i].setVisibility(View.GONE);
				}
			}
			_top.setVisibility(View.VISIBLE);
		}else{
			_top.setVisibility(View.GONE);
		}
		// The adapter was created before lang_zh was read, so the language is pushed to it here.
		if(adapter != null){
			adapter.setLangZH(lang_zh);
		}
	}
	
	/**
	 * Any ServiceModel notification dismisses the progress dialog, but only the success state
	 * matching isVideo unregisters this observer and posts updateData; other states leave it
	 * registered until onDestroy.
	 */
	@Override public void update(Observable observable, Object data) {
		if(observable instanceof ServiceModel){
			DismissProgressDialog();
			Enum<?> state = (Enum<?>)data;
			if(state == (isVideo ? JsonRpcModel.JsonRpcState.getfiltervideosuccess : JsonRpcModel.JsonRpcState.getfiltercamerasuccess)){
				ServiceModel.getInstance().deleteObserver(FilterMarketActivity.this);
				handPost(updateData);
			}
		}
	}
	
	/**
	 * Calls initData with no bundle and first=false, so data is read from FilterDataManager
	 * without another request, then the current tab is reapplied.
	 */
	private Runnable updateData = new Runnable() {
		@Override public void run() {
			initData(null, false);
			setCurrentItem(_topIndex);
		}
	};
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(KEY_DATA, groupsData);
		outState.putInt("_topIndex", _topIndex);
		outState.putBoolean(EXTRA_IS_VIDEO, isVideo);
		super.onSaveInstanceState(outState);
	}
	
	private void setButtons(){
		super.setTopBar();
		setTitle(R.string.TKN_text_filter_market_title);
		
		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) { 
			@Override
			public void performAction(View view) {
				finish();
			}
		});
		
		_top = (LinearLayout)findViewById(R.id.filter_top);
		_textContentEmpty = (TextView)findViewById(R.id.filter_null);
		filterMarket = (ListView)findViewById(R.id.filter_list);
		adapter = new FilterMarketItemAdapter(mFilterDataManager, getLayoutInflater(), lang_zh, onItem, upload_click);
		filterMarket.setAdapter(adapter);
	}
	
	private View.OnClickListener _top_btn_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v != null){
				int curIndex = (Integer)(v.getTag());
				setCurrentItem(curIndex);
			}
		}
	};
	
	/**
	 * Missing data or an index outside the groups leaves everything as it was: with 3 groups,
	 * index 3 returns at once.
	 */
	public void setCurrentItem(int curIndex){
		if(groupsData == null){
			return;
		}
		if(curIndex<0 || curIndex>=groupsData.getTotalGroup()){
			return;
		}
		_topIndex = curIndex;
		// An empty group hides the list and shows the empty text, and the adapter keeps its
		// previous array.
		if(groupsData.getGroupData(curIndex).getFilterSize() > 0){
			filterMarket.setVisibility(View.VISIBLE);
			_textContentEmpty.setVisibility(View.GONE);
			adapter.setFilterDataArray(groupsData.getGroupData(_topIndex).getVisibleArratFilter());
			adapter.notifyDataSetChanged();
		}else{
			filterMarket.setVisibility(View.GONE);
			_textContentEmpty.setVisibility(View.VISIBLE);
		}
		// Selection and new markers are refreshed on every tab so a marker cleared by onItem or
		// upload_click disappears.
		for(int i=0, len=_topBtn.length; i<len; ++i){
			if(i == _topIndex){
				_topBtn[i].setSelected(true);
			}else{
				_topBtn[i].setSelected(false);
			}
			if(groupsData.getGroupData(i).isNew()){
				_top_new_icon[i].setVisibility(View.VISIBLE);
			}else{
				_top_new_icon[i].setVisibility(View.GONE);
			}
		}
	}
	
	private View.OnClickListener onItem = new View.OnClickListener() {
		@Override public void onClick(View v) {
			// The tag is the flat filter index set by the adapter's showData, not the list row.
			int position = (Integer)(v.getTag());
			if(adapter != null){
				data = null;
				data = adapter.getFilterData(position);
				if(data != null){
					// removeDialog first forces onCreateDialog to build the dialog again for this
					// filter instead of reusing one built for an earlier filter.
					removeDialog(DIALOG_SHOW_FILTER);
					showDialog(DIALOG_SHOW_FILTER);
					// Only an unlocked new filter loses its new flag when opened; the change is
					// saved through mFilterDataManager and the tabs and list refreshed by posting
					// flushView.
					if((!data.is_locked()) && data.is_new() == 1){
						data.setNew(0);
						mFilterDataManager.saveFilterMarketIsNew(isVideo, data.getId());
						handPost(flushView);
					}
				}
			}
		}
	};
	
	/**
	 * Shared by onItem, onCreateDialog and the dialog button: set before showDialog and cleared
	 * after an upload from the dialog.
	 */
	private FilterData data = null;
	
	private View.OnClickListener upload_click = new View.OnClickListener() {
		@Override public void onClick(View v) {
			if(v != null){
				int position = (Integer)(v.getTag());
				if(adapter != null){
					FilterData myData = adapter.getFilterData(position);
					if(myData.getUploadState(mFilterDataManager)== 1){
						myData.uploaded();
						adapter.notifyDataSetChanged();
						if(myData.is_new() == 1){
							myData.setNew(0);
							mFilterDataManager.saveFilterMarketIsNew(isVideo, myData.getId());
							handPost(flushView);
						}
					}
				}
			}
		}
	};
	
	private Runnable flushView = new Runnable() {
		@Override
		public void run() {
			setCurrentItem(_topIndex);
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the tab on every resume, which on first start fills the list from data loaded
		// in onCreate.
		setCurrentItem(_topIndex);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	protected String getSimpleName() {
		return "FilterMarketActivity";
	}
	
	/**
	 * Static, so all instances share one Handler: initHandler creates it once, and releaseHandler
	 * removes its pending callbacks and drops it.
	 */
	private static Handler mHandler;
	
	@Override
	public void initHandler() {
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
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}
	
	@Override protected void onDestroy() {
		// Unregistering here stops a late ServiceModel notification from reaching a destroyed
		// screen; adapter.cancel then stops downloads for the shown filters.
		ServiceModel.getInstance().deleteObserver(this);
		unbindDrawables(findViewById(R.id.filter_market));
		super.onDestroy();
		if(adapter != null){
			adapter.cancel();
		}
	}
}
