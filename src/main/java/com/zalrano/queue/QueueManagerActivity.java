/*
 * Screen listing queued tasks. It starts from the task list passed in the LIST extra, shows it
 * through QueueManagerActivityAdapter, and stays in sync by observing AsynTaskManagerController.
 * Each NotifyModel received replaces the contents of the one list the adapter also holds, then
 * refreshes the rows and the empty-state view on the UI thread. Observer registration happens in
 * onCreate and is undone in onDestroy. jumpToThis opens the screen and packs the controller's
 * current mapping into the intent.
 */
package com.zalrano.queue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.view.customview.CustomViewEmptyTips;

import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 任务管理UI.
 */
public class QueueManagerActivity extends ZalraNoActivity implements Observer {

	public static final String INTENT_EXTRAS_KEY = "LIST";

	/**
	 * Static, so one Handler is shared by every instance of this activity; initHandler creates it
	 * lazily and releaseHandler clears it.
	 */
	private static Handler mHandler;

	/** 列表数据加载适配器 */
	private QueueManagerActivityAdapter adapter;

	/** 列表控件 */
	private ListView list;

	private ArrayList<Map<String, Object>> contents;

	private CustomViewEmptyTips mEmptyView;

	/*
	 * (non-Javadoc)
	 * {@link android.app.Activity#onCreate(android.os.Bundle)}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asyntask);

		if (contents != null) {
			contents.clear();
			contents = null;
		}

		// Falls back to an empty list when the intent has no extras or no LIST entry, so the
		// adapter and the empty view always get a non-null list.
		contents = new ArrayList<Map<String, Object>>();
		if (getIntent().getExtras() != null) {
			Object data = getIntent().getExtras().get(INTENT_EXTRAS_KEY);
			if (data != null) {
				contents = (ArrayList<Map<String, Object>>) data;
			}
		}

		// 标题
		setTopBar();
		setTitle(R.string.TKN_text_upload_list_title);

		// 主页图标配置
		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {

			@Override
			public void performAction(View view) {
				finish();
			}
		});

		// 配置相关事件
		addButtonAction(new ActionBar.AbstractAction(R.string.TKN_all_upload) {

			@Override
			public void performAction(View view) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						AsynTaskManagerController.startAll();
					}
				});

			}
		});

		// The adapter receives this same list object, and update mutates it in place rather than
		// replacing it, which is why notifyDataSetChanged alone is enough to refresh the rows.
		adapter = new QueueManagerActivityAdapter(this, contents);
		list = (ListView) findViewById(R.id.asyntasklist);
		mEmptyView = (CustomViewEmptyTips) findViewById(R.id.seven_empty_view);
		mEmptyView.setStyle(11, list);
		list.setAdapter(adapter);
		mEmptyView.updateView(contents.size() > 0);

		// 注册监听
		AsynTaskManagerController.registerObserver(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * (non-Javadoc)
	 * {@link android.app.Activity#onDestroy()}
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		contents.clear();
		// Pairs with registerObserver in onCreate so this destroyed instance stops receiving
		// notifications.
		AsynTaskManagerController.unregisterObserver(this);
	}

	@Override
	public void update(final Observable observable, Object data) {
		// Anything other than a NotifyModel, or one whose getList is null, is ignored; the swap is
		// posted with runOnUiThread so adapter data changes on the UI thread whichever thread
		// calls update.
		if (data instanceof NotifyModel) {
			final NotifyModel model = (NotifyModel) data;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (contents != null && list != null && adapter != null && mEmptyView != null
							&& model.getList() != null) {
						contents.clear();
						contents.addAll(model.getList());
						adapter.notifyDataSetChanged();
						mEmptyView.updateView(contents.size() > 0);
					}
				}
			});
		}
	}

	/**
	 * 跳转到上传列表UI
	 * 
	 * @param context
	 * @param fragment
	 */
	public static void jumpToThis(final Activity context, final Fragment fragment) {

		// A non-null fragment takes priority and supplies both the context and the startActivity
		// call; when both arguments are null the method does nothing.
		if (fragment != null) {
			final Intent intent = new Intent(fragment.getActivity(), QueueManagerActivity.class);
			intent.putExtra(INTENT_EXTRAS_KEY, AsynTaskManagerController.mapping);
			fragment.startActivity(intent);
		} else if (context != null) {
			Intent intent = new Intent(context, QueueManagerActivity.class);
			intent.putExtra(INTENT_EXTRAS_KEY, AsynTaskManagerController.mapping);
			context.startActivity(intent);
		}
	}

	@Override
	protected String getSimpleName() {
		return "QueueManagerActivity";
	}

	@Override
	public void initHandler() {
		if (mHandler == null) {
			mHandler = new Handler();
		}
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void releaseHandler() {
		if (mHandler != null) {
			// Passing null removes every pending callback and message before the shared handler is
			// dropped.
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}

}
