/*
 * Lets the user pick people they follow from the local follows table, either one person for an @
 * mention or several at once, and hands the picks back as the activity result. In single-select
 * mode a list tap returns that person and finishes. In multi-select mode the picks collect in
 * lists shared with the adapters, and the OK action returns them. Tab loads run in ReadListFromDB,
 * which queries FollowsTable for the current `tab` in the background and fills the matching
 * adapter on the UI thread. Typing switches to a synchronous search. A FOLLOWING_SUCCESS notice
 * from the observed AtFollowModel triggers a reload.
 */
package com.zalrano.view.search.people;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.data.sql.expand.FollowBean;
import com.zalrano.data.sql.expand.FollowsTable;
import com.zalrano.data.sql.expand.QueueArgument;
import com.zalrano.library.ShareInfo;
import com.zalrano.library.ThirdSNS;
import com.zalrano.library.WriteUser;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.AtFollowModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.ImageManager;
import com.zalrano.util.Logger;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.view.customview.CustomViewEmptyTips;
import com.zalrano.view.customview.CustomViewIndicator;
import com.zalrano.view.customview.SideBar;
import com.zalrano.view.login.SSOSinaLoginActivity;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * NewApi is suppressed because executeOnExecutor is only called behind the isSDKHoneyCombLater
 * check.
 */
@SuppressLint("NewApi")
public class AtFollowsActivity extends ZalraNoActivity implements Observer, OnClickListener {

    /**
     * Bundle key under which the search text is saved in onSaveInstanceState and restored in
     * onCreate.
     */
    public static final String EXTRA_QUERY = "QUERY";

    /**
     * Shared follows table, assigned in initUi; every list query and every updateCount call in
     * this activity goes through it.
     */
    private FollowsTable table;

    /**
     * Multi-select picks are only created in setListAdapter when not in at mode, and stay null
     * otherwise. Each list is handed to its adapter with setRecordWrite, and the OK action reads
     * it back.
     */
    private ArrayList<FollowBean> recordWriter; // 多选@极图
    private ArrayList<FollowBean> recordWriterAtLast; // 多选@最近
    private ArrayList<FollowBean> searchWriter;

    /**
     * Holds the load started from update(), so onDestroy can cancel it; loads started from
     * onCreate, tab clicks or the watcher are not kept here.
     */
    private ReadListFromDB writer;

    /**
     * Result lists for the tab loads; each background query replaces the whole list rather than
     * adding to it, and onPostExecute hands it to the adapter.
     */
    private ArrayList<FollowBean> lastAtFollow = new ArrayList<FollowBean>();;
    private ArrayList<FollowBean> followsArray = new ArrayList<FollowBean>();;
    private ArrayList<FollowBean> followsArraySina = new ArrayList<FollowBean>();;
    private ArrayList<FollowBean> followsArrayQQ = new ArrayList<FollowBean>();;
    private ArrayList<FollowBean> searchResult = new ArrayList<FollowBean>();;

    /**
     * Logged-in user ID as a string; it is the owner key in every FollowsTable query and
     * updateCount call.
     */
    private String mid;

    private EditText edit;

    private ListView lastAtListView;
    private ListView listView;
    private ListView listViewSina;
    private ListView listViewQQ;
    private ListView listViewSearchResult;

    private View mSearchBtn;
    private TextView mInputTextView, mInputNoResultTextView;

    /**
     * True from onCreate until onResume and again after onPause; while set, the text watcher
     * ignores changes, so restoring the saved query in onCreate does not start a search or clear
     * picks.
     */
    private boolean isBinding;
    /**
     * At mode comes from the "ATPEOPLE" extra or saved state; it widens the account types
     * searched, drops the multi-select lists and picks the indicator style.
     */
    private boolean isAtPeople = false;
    /**
     * Derived in onCreate as isAtPeople || bLastPageIsSingleSelect and read when the adapters and
     * item click listeners are set up.
     */
    private boolean bIsSingleSelect = true;
    boolean bLastPageIsSingleSelect = true; // 记录的是上一个页面进来的情况

    private SideBar indexBar;

    /**
     * Floating letter label shown by the side bar; it is added straight to the WindowManager in
     * initUi, so it must be removed in onDestroy.
     */
    private TextView txtOverlay;

    private AtFollowsAdapter lastAtAdapter;
    private AtFollowsAdapter friendsAdapter;
    private AtFollowsAdapter friendsSinaAdapter;
    private AtFollowsAdapter friendsQQAdapter;
    private AtFollowsAdapter searchResultAdapter;

    private View mIndicatorContainer;
    private CustomViewIndicator mIndicator;

    /**
     * Row cap applied only to the recent tab's query; the other tab loads and the search query
     * have no limit.
     */
    private static final int NUM = 50; // 每次取50条

    /**
     * Tab ids; onTabClick reads them from the indicator views' Integer tags, and setListAdapter
     * passes 0 to 4 to the adapters to match.
     */
    public static final int TAB_ATAILED = 0; // 最近
    public static final int TAB_TUDING = 1; // 极图
    public static final int TAB_SINA = 2; // 新浪
    public static final int TAB_QQ = 3; // QQ
    public static final int TAB_SEARCH = 4; // 搜索
    public static final int TAB_SEARCH_FRIEND_CIRCLE = 5; // 搜索朋友圈
    public static final int TAB_SEARCH_BRAND_PEOPLE = 6; // 品牌达人
    /**
     * Current tab, read again both in doInBackground and in onPostExecute, and also by
     * doClearRecord and the OK action.
     */
    private int tab = TAB_ATAILED;

    private CustomViewEmptyTips mEmptyView;
    private View mInputSearchFromInternetLayout;
    private View mInputStatusLayout;

    /**
     * Request code whose result, when OK and carrying data, is forwarded unchanged as this
     * activity's own result.
     */
    public static final int ACTIVITY_RESULT_SEARCH = 10101; // 搜索完毕之后的回调

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seven_search_friends);
        // add the observer
        AtFollowModel.getInstance().addObserver(this);

        // Set before initUi attaches the text watcher, so the setText from saved state below is
        // ignored by the watcher.
        isBinding = true;
        // Saved state takes priority over the launching intent; both use the same keys, and a
        // missing "isSingleSelect" defaults to false either way.
        if (savedInstanceState != null) {
            isAtPeople = savedInstanceState.getBoolean("ATPEOPLE");
            bLastPageIsSingleSelect = savedInstanceState.getBoolean("isSingleSelect", false);
        } else {
            isAtPeople = getIntent().getBooleanExtra("ATPEOPLE", false);
            bLastPageIsSingleSelect = getIntent().getBooleanExtra("isSingleSelect", false);
        }

        initUi();

        // 输入框在 initUi 之后才可用
        if (savedInstanceState != null) {
            edit.setText(savedInstanceState.getString(EXTRA_QUERY));
        }

        // Example: launched with ATPEOPLE false and isSingleSelect true gives single select, so
        // setButtons shows refresh instead of OK and list taps return at once.
        bIsSingleSelect = ( isAtPeople || bLastPageIsSingleSelect ); // 是否单选

        // Both calls depend on the flags above; setListAdapter also needs the list views that
        // initUi looked up.
        setButtons();
        setListAdapter();
        // 设置当前点击
        setTopBtnStatus(TAB_ATAILED);
        writer = new ReadListFromDB();
        // an internal AsyncTask thread
        if (AndroidUtil.VERSION.isSDKHoneyCombLater()) {
            // The first load uses the field's current text, which is empty unless a query was
            // restored. On Honeycomb and later, execute() runs tasks one at a time, so the thread
            // pool executor is used to let loads run side by side.
            new ReadListFromDB().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, edit.getText().toString());
        } else {
            new ReadListFromDB().execute(edit.getText().toString());
        }
        ImageManager.getInstance().resumeDownload();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The watcher reacts only while the activity is in the foreground.
        isBinding = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isBinding = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written under the same keys onCreate reads from the intent, so a recreated activity
        // keeps its mode.
        outState.putBoolean("ATPEOPLE", isAtPeople);
        outState.putBoolean("isSingleSelect", bLastPageIsSingleSelect);
        outState.putParcelableArrayList("CHLICK", lastAtFollow);
        outState.putString(EXTRA_QUERY, edit.getText().toString());
    }

    @Override
    public void onDestroy() {
        unbindDrawables(findViewById(R.id.search_friends));
        // removeView sits in a try because addView in initUi may have failed, leaving the overlay
        // unattached; any exception is dropped.
        if (txtOverlay != null) {
            try {
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(txtOverlay);
            } catch (Exception e) {
            }
        }
        super.onDestroy();
        // Also removes this activity as an AtFollowModel observer, so update() is not called on
        // the destroyed activity.
        doClearData();
        if (writer != null) {
            writer.cancel(true);
            writer = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult  requestCode --> " + requestCode + " resultCode --> " + resultCode
                + " data --> " + data);
        // Request code 1 is the one gotoSnsBindView starts with; on RESULT_OK codes 1 and 2
        // re-query the following list, and the answer arrives later through update().
        switch (requestCode) {
        case 1: {
            if (resultCode == RESULT_OK) {
                showRefreshProgresBar();
                AtFollowModel.getInstance().searchMyFollowing();

            }
        }
            break;
        case 2: {
            if (resultCode == RESULT_OK) {
                showRefreshProgresBar();
                AtFollowModel.getInstance().searchMyFollowing();
            }
        }
            break;
        case ACTIVITY_RESULT_SEARCH: { // 搜索后返回处理
            if (resultCode == RESULT_OK && data != null) {
                // The search screen's result intent becomes this activity's result, and finish()
                // delivers it to the caller.
                setResult(RESULT_OK, data);
                finish();
            }
        }
        default:
            super.onActivityResult(requestCode, resultCode, data);

        }
    }

    private void initUi() {
        edit = (EditText) findViewById(R.id.seven_pic_search_pic_edittext);
        edit.setHint(R.string.value_search_people_from_friends_hint);
        // 动态改变文字框
        mInputStatusLayout = findViewById(R.id.seven_search_status_layout);
        mInputTextView = (TextView) findViewById(R.id.seven_search_status_inputing_textview);
        mInputTextView.setOnClickListener(this);

        mInputSearchFromInternetLayout = findViewById(R.id.seven_search_status_inputing_layout);
        mInputNoResultTextView = (TextView) findViewById(R.id.seven_search_status_search_from_internet);
        mInputNoResultTextView.setOnClickListener(this);

        mEmptyView = (CustomViewEmptyTips) findViewById(R.id.search_empty_view);
        mEmptyView.setStyle(10);
        // 搜索按钮
        mSearchBtn = findViewById(R.id.seven_pic_search_pic_button);
        // Hidden because searching runs on every text change through the watcher.
        mSearchBtn.setVisibility(View.GONE);

        lastAtListView = (ListView) findViewById(R.id.clicked_friends_list); // 点击按钮对应的列表
        listViewSina = (ListView) findViewById(R.id.clicked_friends_list_sina); // 新浪按钮对应的列表
        listViewQQ = (ListView) findViewById(R.id.clicked_friends_list_qq); // QQ按钮对应的列表
        listView = (ListView) findViewById(R.id.msg_friends_list); // 全部按钮对应的列表
        listViewSearchResult = (ListView) findViewById(R.id.search_result_list); // 搜索结果按钮对应的列表

        // Changes are ignored until onResume clears isBinding.
        edit.addTextChangedListener(watcher);

        table = FollowsTable.getInstance();
        mid = String.valueOf(LoginModel.getInstance().getUserID());

        mIndicatorContainer = findViewById(R.id.seven_search_layout_indicator_layout); // 点击tab的layout
        mIndicator = (CustomViewIndicator) findViewById(R.id.seven_search_layout_indicator); // 点击tab
        // 设置点击的ACTION,改变tab按钮显示状态
        if (!isAtPeople) {
            mIndicator = (CustomViewIndicator) findViewById(R.id.seven_search_layout_indicator);
            mIndicator.setStyleAtPeple(2);
        } else {
            mIndicator.setStyleAtPeple(4);
        }

        // Indicator item clicks go to onTabClick, which reads the target tab from the clicked
        // view's Integer tag.
        mIndicator.setOnItemClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(v);
            }
        });
        // 字母索引
        indexBar = (SideBar) findViewById(R.id.seven_contact_index_layout);
        // 设置点击弹窗
        txtOverlay = (TextView) LayoutInflater.from(this).inflate(R.layout.seven_list_position, null);
        txtOverlay.setVisibility(View.INVISIBLE);
        try {
            // The overlay window wraps its content and is neither focusable nor touchable, so it
            // never takes touches or keyboard focus from the list underneath.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(txtOverlay, lp);
            // Only reached when addView succeeded; if it throws, the side bar is left without an
            // overlay label.
            indexBar.setTextView(txtOverlay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设置顶部工具条
    private void setButtons() {
        super.setTopBar();
        // Back only finishes; no result is set, so the caller receives RESULT_CANCELED.
        setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) { // 只用来返回
                    @Override
                    public void performAction(View arg0) {
                        finish();
                    }
                });
        // Single-select modes get a refresh action instead of OK, and only at mode also changes
        // the title.
        if (isAtPeople || bLastPageIsSingleSelect) {
            if (isAtPeople) {
                setTitle(R.string.TKN_at_follow_title);
            }

            addRefreshAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_refresh) {
                @Override
                public void performAction(View arg0) {
                    showRefreshProgresBar();
                    AtFollowModel.getInstance().searchMyFollowing(); // 发起一次关注列表的搜索
                }
            });
        } else {
            // Multi-select only: OK gathers the current tab's picks into WriteUser entries and
            // returns them under "WRITEUSER".
            addTextAction(new ActionBar.AbstractAction(R.string.TKN_button_ok) { // 所选的好友汇总
                        @Override
                        public void performAction(View arg0) {
                            // 提交所选结果
                            ArrayList<WriteUser> data = new ArrayList<WriteUser>();
                            // Only the recent, TAB_TUDING and search tabs have pick lists; on any
                            // other tab the returned list is empty.
                            switch (tab) {
                            case TAB_ATAILED: {
                                for (FollowBean writer : recordWriterAtLast) {
                                    data.add(new WriteUser(String.valueOf(writer.getUid()), writer.getDisplayName()));
                                    // Only picks from the recent tab also call updateCount for
                                    // each chosen uid.
                                    table.updateCount(mid, writer.getUid());
                                }
                            }
                                break;
                            case TAB_TUDING: {
                                for (FollowBean writer : recordWriter) {
                                    data.add(new WriteUser(String.valueOf(writer.getUid()), writer.getDisplayName()));
                                }
                            }
                                break;
                            case TAB_SEARCH: {
                                for (FollowBean writer : searchWriter) {
                                    data.add(new WriteUser(String.valueOf(writer.getUid()), writer.getDisplayName()));
                                }
                            }
                                break;
                            default:
                                break;
                            }

                            Intent intent = new Intent();
                            intent.putExtra("WRITEUSER", data);
                            AtFollowsActivity.this.setResult(RESULT_OK, intent);
                            AtFollowsActivity.this.finish();
                        }
                    }, true);
        }
    }

    private void setListAdapter() {
        // 设置各列表的适配器
        friendsAdapter = new AtFollowsAdapter(this, bIsSingleSelect, 1);
        listView.setAdapter(friendsAdapter);

        lastAtAdapter = new AtFollowsAdapter(this, bIsSingleSelect, 0);
        lastAtListView.setAdapter(lastAtAdapter);

        friendsSinaAdapter = new AtFollowsAdapter(this, bIsSingleSelect, 2);
        listViewSina.setAdapter(friendsSinaAdapter);

        friendsQQAdapter = new AtFollowsAdapter(this, bIsSingleSelect, 3);
        listViewQQ.setAdapter(friendsQQAdapter);

        searchResultAdapter = new AtFollowsAdapter(this, bIsSingleSelect, 4);
        listViewSearchResult.setAdapter(searchResultAdapter);

        // The TAB_SINA and TAB_QQ adapters never get a pick list, so the OK action cannot return
        // anything from them.
        if (!isAtPeople) { // 非@人模式下记录多选数据
            recordWriter = new ArrayList<FollowBean>();
            recordWriterAtLast = new ArrayList<FollowBean>();
            searchWriter = new ArrayList<FollowBean>();

            lastAtAdapter.setRecordWrite(recordWriterAtLast);
            friendsAdapter.setRecordWrite(recordWriter);
            searchResultAdapter.setRecordWrite(searchWriter);
        }

        // 只有单选的情况下才可以
        if (bIsSingleSelect) {
            setOnItemClickListener();
        }
    }

    // 设置当前按钮可见
    private void setTopBtnStatus(int clicktype) {
        // 全部隐藏
        lastAtListView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        listViewSina.setVisibility(View.GONE);
        listViewQQ.setVisibility(View.GONE);
        listViewSearchResult.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);

        switch (clicktype) {
        case TAB_ATAILED: {
            mIndicator.selectView(clicktype);
            lastAtListView.setVisibility(View.VISIBLE);
            // The recent list is not used with the letter index, so the side bar is hidden and
            // detached from any list.
            indexBar.setVisibility(View.GONE);
            indexBar.setListView(null);
        }
            break;
        case TAB_TUDING: {
            mIndicator.selectView(clicktype);
            listView.setVisibility(View.VISIBLE);
            indexBar.setVisibility(View.VISIBLE);
            indexBar.setListView(listView);
        }
            break;
        case TAB_SINA: {
            mIndicator.selectView(clicktype);
            // When not bound, the bind dialog is shown and no list becomes visible; the load still
            // runs and onPostExecute then shows the no-data view.
            if (ThirdSNS.sina2.isBinded()) {
                listViewSina.setVisibility(View.VISIBLE);
                indexBar.setVisibility(View.VISIBLE);
                indexBar.setListView(listViewSina);
            } else {
                AndroidUtil.bindThirdSnsWithDialog(this, 1, ShareInfo.ShareSource.SNS_SYNS);
                mEmptyView.setVisibility(View.GONE);
            }
        }
            break;
        case TAB_QQ: {
            mIndicator.selectView(clicktype);
            if (ThirdSNS.qq2.isBinded()) {
                listViewQQ.setVisibility(View.VISIBLE);
                indexBar.setVisibility(View.VISIBLE);
                indexBar.setListView(listViewQQ);
            } else {
                AndroidUtil.bindThirdSnsWithDialog(this, 2, ShareInfo.ShareSource.ADD_FRIEND);
                mEmptyView.setVisibility(View.GONE);
            }
        }
            break;
        default:
            break;
        }
    }

    // 清空记录
    private void doClearRecord() {
        // Only the current tab's picks are cleared. The watcher calls this from afterTextChanged,
        // which runs after onTextChanged has already switched the tab. Example: typing the first
        // letter on TAB_TUDING sets tab to TAB_SEARCH first, so searchWriter is cleared and
        // recordWriter is kept.
        if (!isAtPeople) { // 只有多选情况下清空
            switch (tab) {
            case TAB_ATAILED: {
                if (recordWriterAtLast != null) {
                    recordWriterAtLast.clear();
                }
            }
                break;
            case TAB_TUDING: {
                if (recordWriter != null) {
                    recordWriter.clear();
                }
            }
                break;
            case TAB_SEARCH: {
                if (searchWriter != null) {
                    searchWriter.clear();
                }
            }
                break;
            default:
                // 其他情况不清空
                break;
            }
        }

    }

    /**
     * Called by the watcher on every change to a non-empty query, with the full text; it replaces
     * searchResult and redraws the search view.
     */
    private void doSearchAllFromDB(String content) {
        if (isAtPeople) {
            // Unlike the tab loads, this query has no limit. At mode searches all account types;
            // otherwise only ZALRANO entries are searched. It runs synchronously on the UI thread.
            searchResult = table.queueData(new QueueArgument.Builder(mid).setAsc(false).setLike(content)
                    .setSortType((byte) 1).setNtype(FollowBean.NTYPE.ALL).build());
        } else {
            searchResult = table.queueData(new QueueArgument.Builder(mid).setAsc(false).setLike(content)
                    .setSortType((byte) 1).setNtype(FollowBean.NTYPE.ZALRANO).build());
        }
        searchResultAdapter.setMListArray(searchResult);
        searchResultAdapter.notifyDataSetChanged();
        // An empty result switches to the no-result layout instead of the list.
        doShowSearchResultAll(searchResult.isEmpty(), content);
    }

    private void showNoData(String content) { // 什么也没有
        mEmptyView.setVisibility(View.VISIBLE);
        // Example: an empty query on the recent tab shows the "clicked" empty text, while an empty
        // query on TAB_TUDING with no rows shows the search-failed text.
        if (TextUtils.isEmpty(content) && tab == TAB_ATAILED) {
            mEmptyView.getViewHolder().updateView(R.string.TKN_text_all_clicked_fail);
        } else {
            mEmptyView.getViewHolder().updateView(R.string.TKN_text_all_search_fail);
        }
    }

    /***
     * 显示从搜索中取得的数据
     * 
     * @param isEmpty
     * @param content
     */
    private void doShowSearchResultAll(boolean isEmpty, String content) {
        // Every list and the empty view are hidden first; only the outcome below is made visible.
        mEmptyView.setVisibility(View.GONE);
        listViewSearchResult.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        listViewSina.setVisibility(View.GONE);
        listViewQQ.setVisibility(View.GONE);
        lastAtListView.setVisibility(View.GONE);

        if (isEmpty) {
            // In at mode no empty view is shown here, because the typed-text row in the status
            // layout stays available for picking the raw text.
            mEmptyView.setVisibility(isAtPeople ? View.GONE : View.VISIBLE);
            mEmptyView.getViewHolder().updateView(R.string.TKN_text_all_search_fail);

            mInputSearchFromInternetLayout.setVisibility(View.VISIBLE);
            // The query is stored as the tag, and onClick passes it on when "search from internet"
            // is tapped.
            mInputNoResultTextView.setTag(content);
        } else {
            mEmptyView.setVisibility(View.GONE);
            listViewSearchResult.setVisibility(View.VISIBLE);
            listViewSearchResult.setSelection(0);
            // 隐藏indexBar,清空listview
            indexBar.setVisibility(View.GONE);
            // Search results have no letter index, so the side bar is hidden and detached.
            indexBar.setListView(null);

            mInputSearchFromInternetLayout.setVisibility(View.GONE);
        }
    }

    // 设置点击监听，回写数据
    private void setOnItemClickListener() {
        // 添加极图点击监听
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                FollowBean bean = friendsAdapter.getFollowBean(arg2);
                if (bean != null) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("ATPEOPLE_SELECT", bean.getDisplayName());
                    mIntent.putExtra("ATPEOPLE_SELECT_USERID", bean.getUid());
                    mIntent.putExtra("ATPEOPLE_SELECT_THUMBNAIL_URL", bean.getThumbnailUrl());
                    // setResult must come before finish() for the caller to receive the pick.
                    AtFollowsActivity.this.setResult(RESULT_OK, mIntent);
                    table.updateCount(mid, bean.getUid());
                    finish();
                }
            }
        });
        // 添加最近@点击监听
        lastAtListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                FollowBean bean = lastAtAdapter.getFollowBean(arg2);
                if (bean != null) {
                    Intent mIntent = new Intent();

                    // Recent entries may be of any account type; for NTYPE.QQ the account is
                    // returned as the mention text, otherwise the display name.
                    mIntent.putExtra("ATPEOPLE_SELECT",
                            bean.getNtype() == FollowBean.NTYPE.QQ ? bean.getAccount() : bean.getDisplayName());
                    mIntent.putExtra("ATPEOPLE_SELECT_USERID", bean.getUid());
                    mIntent.putExtra("ATPEOPLE_SELECT_THUMBNAIL_URL", bean.getThumbnailUrl());
                    table.updateCount(mid, bean.getUid());
                    AtFollowsActivity.this.setResult(RESULT_OK, mIntent);
                    finish();
                }
            }
        });

        listViewSina.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FollowBean bean = friendsSinaAdapter.getFollowBean(position);
                if (bean != null) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("ATPEOPLE_SELECT", bean.getDisplayName());
                    mIntent.putExtra("ATPEOPLE_SELECT_USERID", bean.getUid());
                    mIntent.putExtra("ATPEOPLE_SELECT_THUMBNAIL_URL", bean.getThumbnailUrl());
                    AtFollowsActivity.this.setResult(RESULT_OK, mIntent);
                    table.updateCount(mid, bean.getUid());
                    finish();
                }

            }
        });

        listViewQQ.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FollowBean bean = friendsQQAdapter.getFollowBean(position);
                if (bean != null) {
                    Intent mIntent = new Intent();
                    // This list holds only NTYPE.QQ rows, so the account is always returned
                    // instead of the display name.
                    mIntent.putExtra("ATPEOPLE_SELECT", bean.getAccount());
                    mIntent.putExtra("ATPEOPLE_SELECT_USERID", bean.getUid());
                    mIntent.putExtra("ATPEOPLE_SELECT_THUMBNAIL_URL", bean.getThumbnailUrl());
                    AtFollowsActivity.this.setResult(RESULT_OK, mIntent);
                    table.updateCount(mid, bean.getUid());
                    finish();
                }
            }
        });

        listViewSearchResult.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FollowBean bean = searchResultAdapter.getFollowBean(position);
                if (bean != null) {
                    Intent mIntent = new Intent();
                    // Search results can mix account types, so the same QQ-account rule as the
                    // recent list applies.
                    mIntent.putExtra("ATPEOPLE_SELECT",
                            bean.getNtype() == FollowBean.NTYPE.QQ ? bean.getAccount() : bean.getDisplayName());
                    mIntent.putExtra("ATPEOPLE_SELECT_USERID", bean.getUid());
                    mIntent.putExtra("ATPEOPLE_SELECT_THUMBNAIL_URL", bean.getThumbnailUrl());
                    AtFollowsActivity.this.setResult(RESULT_OK, mIntent);
                    table.updateCount(mid, bean.getUid());
                    finish();
                }
            }
        });
    }

    /**
     * Takes the query text as content[0] and returns it unchanged so onPostExecute can choose the
     * empty message; it is not reused after running.
     */
    class ReadListFromDB extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... content) {

            // 首先更新Follow列表
            AtFollowModel.getInstance().updateFollows();

            // Only the list for the current tab is replaced; on TAB_SEARCH nothing is loaded here,
            // because search goes through doSearchAllFromDB.
            switch (tab) {
            case TAB_ATAILED: { // 最近
                // Recents come newest first, capped at NUM (50) rows from offset 0. At mode
                // includes all account types; otherwise only ZALRANO entries are shown.
                if (isAtPeople) { // 从 @发布，显示所有
                    lastAtFollow = table.queueData(new QueueArgument.Builder(mid).setAsc(false).setLike(content[0])
                            .setLimit(NUM).setSortType((byte) 0).setOffset(0).build());
                } else { // 从非 @发布来，显示@极图的列表
                    lastAtFollow = table.queueData(new QueueArgument.Builder(mid).setAsc(false).setLike(content[0])
                            .setLimit(NUM).setSortType((byte) 0).setNtype(FollowBean.NTYPE.ZALRANO)
                            .setOffset(0).build());
                }

            }
                break;
            case TAB_TUDING: { // 极图
                // Ascending order, no row limit, ZALRANO entries only; the TAB_SINA and TAB_QQ
                // branches below differ only in the ntype filter.
                followsArray = table.queueData(new QueueArgument.Builder(mid).setAsc(true).setLike(content[0])
                        .setSortType((byte) 1).setNtype(FollowBean.NTYPE.ZALRANO).build());
            }
                break;
            case TAB_SINA: { // 只取和新浪相关的
                followsArraySina = table.queueData(new QueueArgument.Builder(mid).setAsc(true).setLike(content[0])
                        .setSortType((byte) 1).setNtype(FollowBean.NTYPE.SINA).build());
            }
                break;
            case TAB_QQ: { // QQ
                followsArrayQQ = table.queueData(new QueueArgument.Builder(mid).setAsc(true).setLike(content[0])
                        .setSortType((byte) 1).setNtype(FollowBean.NTYPE.QQ).build());
            }
                break;
            default:
                break;
            }
            return content[0]; // 返回CONTENT
        }

        @Override
        protected void onPostExecute(String content) { // 查询数据并刷新列表显示
            super.onPostExecute(content);

            switch (tab) {
            case TAB_ATAILED: {
                if (lastAtFollow.isEmpty()) {
                    lastAtListView.setVisibility(View.GONE);
                    showNoData(content);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    lastAtListView.setVisibility(View.VISIBLE);
                    lastAtAdapter.setMListArray(lastAtFollow); // 添加数据
                    lastAtAdapter.notifyDataSetChanged();
                    lastAtListView.setSelection(0);
                }
            }
                break;
            case TAB_TUDING: { // 极图视图
                if (followsArray.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    showNoData(content);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    friendsAdapter.setMListArray(followsArray); // 添加数据
                    friendsAdapter.notifyDataSetChanged();
                    listView.setSelection(0);
                }
            }
                break;
            case TAB_SINA: {
                // An unbound account shows the no-data view even if rows came back from the query.
                if (!ThirdSNS.sina2.isBinded()) {
                    listViewSina.setVisibility(View.GONE);
                    showNoData(content);
                } else { // 添加新浪微博
                    if (followsArraySina.isEmpty()) {
                        listViewSina.setVisibility(View.GONE);
                        showNoData(content);
                    } else {
                        mEmptyView.setVisibility(View.GONE);
                        listViewSina.setVisibility(View.VISIBLE);
                        friendsSinaAdapter.setMListArray(followsArraySina); // 添加数据
                        friendsSinaAdapter.notifyDataSetChanged();
                        listViewSina.setSelection(0);
                    }
                }
            }
                break;
            case TAB_QQ: {
                if (!ThirdSNS.qq2.isBinded()) {
                    listViewQQ.setVisibility(View.GONE);
                    showNoData(content);
                } else { // 添加QQ
                    if (followsArrayQQ.isEmpty()) {
                        listViewQQ.setVisibility(View.GONE);
                        showNoData(content);
                    } else {
                        mEmptyView.setVisibility(View.GONE);
                        listViewQQ.setVisibility(View.VISIBLE);
                        friendsQQAdapter.setMListArray(followsArrayQQ); // 添加数据
                        friendsQQAdapter.notifyDataSetChanged();
                        listViewQQ.setSelection(0);
                    }
                }
            }
                break;
            default:
                break;
            }
            // The progress bar is removed whatever the tab or outcome.
            removeRefreshProgresBar();

        }
    }

    /**
     * Empties and drops the pick lists and two of the result lists, then removes this activity as
     * a model observer; called from onDestroy.
     */
    private void doClearData() {
        if (recordWriter != null) {
            recordWriter.clear();
            recordWriter = null;
        }
        if (recordWriterAtLast != null) {
            recordWriterAtLast.clear();
            recordWriterAtLast = null;
        }
        if (searchWriter != null) {
            searchWriter.clear();
            searchWriter = null;
        }
        if (lastAtFollow != null) {
            lastAtFollow.clear();
            lastAtFollow = null;
        }
        if (followsArray != null) {
            followsArray.clear();
            followsArray = null;
        }
        AtFollowModel.getInstance().deleteObserver(this);
    }

    private TextWatcher watcher = new TextWatcher() {

        // Prefix added before the typed text in the status row.
        private static final String sAt = "@";

        @Override
        public void afterTextChanged(Editable s) {
            // Skipped while isBinding, so restored text does not wipe picks.
            if (!isBinding) {
                doClearRecord(); // 清空点击的记录
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A non-empty query hides the tab bar and searches the table at once. Example: typing
            // "ann" shows "@ann" in the status row, and that row is visible only in at mode.
            if (!isBinding && s != null) {
                if (s.length() > 0) {
                    mIndicatorContainer.setVisibility(View.GONE);
                    mInputStatusLayout.setVisibility(isAtPeople ? View.VISIBLE : View.GONE);
                    // 以@开头显示输入内容
                    mInputTextView.setText(sAt + s);

                    tab = TAB_SEARCH;
                    doSearchAllFromDB(s.toString());
                } else {
                    // Clearing the text always returns to the recent tab, whichever tab was open
                    // before the search, and reloads it in the background.
                    tab = TAB_ATAILED;
                    mIndicatorContainer.setVisibility(View.VISIBLE);
                    mInputStatusLayout.setVisibility(View.GONE);
                    setTopBtnStatus(tab);
                    // 显示进度条
                    showRefreshProgresBar();
                    // an internal AsyncTask thread
                    if (AndroidUtil.VERSION.isSDKHoneyCombLater()) {
                        new ReadListFromDB().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s
                                .toString());
                    } else {
                        new ReadListFromDB().execute(s.toString());
                    }
                }
            }
        }
    };

    /**
     * Request code 1 makes onActivityResult re-query the following list when binding returns
     * RESULT_OK.
     */
    private void gotoSnsBindView() {
        Intent intent = new Intent(this, SSOSinaLoginActivity.class);
        intent.putExtra("ATTENTION_CMD", 2);
        intent.putExtra("BIND_EN_NAME", "sina2");
        startActivityForResult(intent, 1);
    }

    public void onTabClick(View view) {
        // The tag must be an Integer tab id, or the cast throws.
        int targetTab = (Integer) (view.getTag());
        // Tapping the already selected tab starts no new load.
        if (tab != targetTab) { // 避免同一Tab的重复点击
            tab = targetTab;
            // 刷新点击状态
            setTopBtnStatus(tab);
            // an internal AsyncTask thread
            if (AndroidUtil.VERSION.isSDKHoneyCombLater()) {
                new ReadListFromDB().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, edit.getText().toString());
            } else {
                new ReadListFromDB().execute(edit.getText().toString());
            }
        }
    }


    @Override
    public void update(Observable t, Object o) {
        // Only enum states sent by AtFollowModel are handled; the progress bar is removed for any
        // of them.
        if (t instanceof AtFollowModel && o instanceof Enum) {
            removeRefreshProgresBar();
            Enum<?> result = (Enum<?>) o;
            if (result == JsonRpcModel.JsonRpcState.FOLLOWING_SUCCESS) { // 查询成功
                try {
                    // A successful refresh reloads the current tab using the text currently in the
                    // field.
                    writer = new ReadListFromDB();
                    // an internal AsyncTask thread
                    if (AndroidUtil.VERSION.isSDKHoneyCombLater()) {
                        writer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, edit.getText().toString());
                    } else {
                        writer.execute(edit.getText().toString()); // 从数据库读取关注的用户
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (result == JsonRpcModel.JsonRpcState.FAILED) {
                // 无提示
            } else if (result == JsonRpcModel.JsonRpcState.ERROR) {
                // 不可用提示
                showErrorTips();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        try {
            // Back with text in the field clears it instead of leaving, and the watcher then
            // returns to the recent tab. Example: with "ann" typed, the first back empties the
            // field and the second back uses the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (!TextUtils.isEmpty(edit.getText().toString())) {
                    edit.setText("");
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected String getSimpleName() {
        return "AtFollowsActivity";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // The tag holds the last empty-result query set in doShowSearchResultAll; with no tag the
        // tap does nothing.
        case R.id.seven_search_status_search_from_internet: {
            if (view.getTag() != null) {
                PeopleListFatActivity.jumpToThisForSearchFromAt(this, null, view.getTag().toString());
            }
        }
            break;
        case R.id.seven_search_status_inputing_textview: {
            Intent mIntent = new Intent();
            // Returns the raw typed text as the mention, with no user id or thumbnail extras.
            mIntent.putExtra("ATPEOPLE_SELECT", edit.getText().toString());
            AtFollowsActivity.this.setResult(RESULT_OK, mIntent);
            finish();
        }
            break;
        default:
            break;
        }
    }

    /**
     * Static, so one Handler is shared by all instances of this activity.
     */
    private static Handler mHandler;

    @Override
    public void initHandler() {
        // Created only once, and reused until releaseHandler clears it.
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
            // A null token removes every pending callback and message before the handler is
            // dropped.
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
    }


}
