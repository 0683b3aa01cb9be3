/*
 * Lets the user forward a stream item to bound social networks with an optional message, or share
 * it through WeiChatUtil. jumpToThis packs the item into a Bundle. onCreate restores those fields
 * from saved state or the Intent, then builds the top bar, a text editor capped at LENGTH units
 * and a grid of network icons. Icon choices are kept in the relativeList JSON object and stored
 * through SharedDatabase on pause. The send action collects eligible networks and calls
 * SnsBindModel, whose outcome comes back through update() as an Observer callback. Observers are
 * added in onResume and removed in onStop, so results are handled only between those two calls.
 */
package com.zalrano.view.pictures;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.activity.view.EmotionComponent;
import com.zalrano.activity.wxapi.WeiChatUtil;
import com.zalrano.data.SharedDatabase;
import com.zalrano.library.ShareInfo;
import com.zalrano.library.ThirdSNS;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MoreModel;
import com.zalrano.oldmodel.SnsBindModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.ApplicationData;
import com.zalrano.util.ImageManager;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.view.XSlideGestureDetector;
import com.zalrano.view.search.people.AtFollowsActivity;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamDetailForwadActivity extends ZalraNoActivity implements Observer {
    /**
     * Bundle keys shared by jumpToThis, initIntentExtra, initInstance and onSaveInstanceState;
     * changing one string breaks restoring that field from an Intent or from saved state.
     */
    private static final String INSTANCE_THIRD_TIPLINK 		= "TIPLINK";
    private static final String INSTANCE_TIP_USERNAME 		= "USERNAME";
    private static final String INSTANCE_TIP_URL			= "TIPURL";
    private static final String INSTANCE_STREAM				= "STREAM";
    private static final String INSTANCE_PLACE_ID			= "TIPID";
    private static final String INSTANCE_TIP_USERID			= "USERID";
    private static final String INSTANCE_TIP_CONTENT		= "TIPCONTENT";
    private static final String INSTANCE_STREAM_ID			= "STREAMID";
    private static final String INSTANCE_USER_ID			= "UID";
    
    /**
     * Request codes for activities started from here; onActivityResult tells them apart from the
     * small codes 1–11, which are network login types.
     */
    private static final int REQUEST_SNS_CONFIG = 10000;
    private static final int REQUEST_SNS_BIND = 10001;
    private static final int REQUEST_ATPEOPLE_LIST = 10002;

    private SnsBindModel 		snsModel;
    private CheckBox 			chkComment;
    private View.OnClickListener listener;
    private LinearLayout 		SNSLayout;
    private EditText 			forwardText;
    /**
     * Per-network switches keyed by ThirdSNS.name(), loaded from SharedDatabase and written back
     * in onPause; do_addforward forwards only to networks whose key here is true.
     */
    private JSONObject 			relativeList;
    private MoreModel 			_moreModel;
    
    
    private ImageView atPeopleBtn;
    private String _tipId, _streamId, _uId;
    private V2StreamItemDS mStreamData;
    /**
     * Details of the forwarded picture (image URL, text, author name and id), used only to build
     * WeiChatUtil share content.
     */
    private String bitmapUrl, bitmapContent, bitmapUserName, bitmapUserId;
    private String tipLink;
    /**
     * Limit for the forward text as measured by AndroidUtil.isChineseAndNumber; the TextWatcher
     * rolls back any edit that exceeds it.
     */
    private final int LENGTH = 140;
    /**
     * When true, init_sns_view lays out every network in rows of five; when false it stops after
     * four icons.
     */
    private boolean expandable = true;
    /**
     * True only while onCreate runs init_sns_view, so setBGAndRes reads saved choices from
     * relativeList; later rebuilds pass false and write the current selection back instead.
     */
    private boolean bIsSnsInit = true;
    
    private EmotionComponent mEmotionComponent;
    
    private ImageView mKeyboardEmotionSwitcher;
    /**
     * Static, so all instances of this activity share one Handler; initHandler creates it lazily
     * and releaseHandler clears it.
     */
    private static Handler mHandler;
    
    /**
     * Opens this screen for result code 1003. Nothing happens when both activity and fragment are
     * null or streamData is null.
     */
    public static void jumpToThis(Activity activity , Fragment fragment , V2StreamItemDS streamData){
    	// When both are given, the fragment wins, so the result goes to the fragment's
    	// onActivityResult.
    	if(!(activity == null && fragment == null)){
	    	if(streamData != null){
	    		Bundle bundle = new Bundle();
	    		bundle.putString(INSTANCE_STREAM_ID, streamData.sId);
	    		bundle.putString(INSTANCE_PLACE_ID, streamData.sId);
	    		bundle.putString(INSTANCE_TIP_URL, streamData.getOriginalThumbnailURL());
	    		bundle.putString(INSTANCE_TIP_USERNAME, streamData.mUser.getDisplayName());
	    		bundle.putString(INSTANCE_TIP_CONTENT, streamData.sTitle);
	    		bundle.putString(INSTANCE_THIRD_TIPLINK, streamData.sShort_Link);	    		
	    		bundle.putString(INSTANCE_TIP_USERID, streamData.mUser.getId());
	    		// The whole item is also passed as a Parcelable; the WeiChatUtil share paths need
	    		// it.
	    		bundle.putParcelable(INSTANCE_STREAM, streamData);    		
	    		
	    		if(fragment != null){
	    			Intent intent = new Intent(fragment.getActivity(), StreamDetailForwadActivity.class);
	    			intent.putExtras(bundle);
	    			fragment.startActivityForResult(intent, 1003);
	    		}else if(fragment == null && activity != null){
	    			Intent intent = new Intent(activity, StreamDetailForwadActivity.class);
	    			intent.putExtras(bundle);
	    			activity.startActivityForResult(intent, 1003);
	    		}
	    	}
    	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Selection flags in AndroidUtil must be set before init_sns_view reads
        // ThirdSNS.isSelected() further down.
        AndroidUtil.initThirdSNSSelected();

        // Loads saved network switches before the views are built, because setBGAndRes reads them
        // during init_sns_view.
        if (relativeList == null) {
            relativeList = SharedDatabase.getInstance().getShareEnable(true);
        }

        setContentView(R.layout.stream_detail_forward);
        initInstance(savedInstanceState);

        initTobBar();
        SNSLayout = (LinearLayout) findViewById(R.id.forward_share);
        setButtons();
        _moreModel = MoreModel.getInstance();
        
        setAtPeopleLayout();
        
        // The flag is set only around this first build: saved choices are read from relativeList
        // now, and later rebuilds push the ThirdSNS state into it instead.
        bIsSnsInit = true;
        init_sns_view();
        bIsSnsInit = false;
        
        WeiChatUtil.registerWeiChatApp(this);
    }
    
    /**
     * 数据的获取
     */
    private void initIntentExtra(Bundle extaData) {
        if (extaData != null) {
            _streamId = extaData.getString(INSTANCE_STREAM_ID);
            _tipId = extaData.getString(INSTANCE_PLACE_ID);
            // The forwarding user id always comes from the current login, never from the extras.
            _uId = String.valueOf(LoginModel.getInstance().getUserID());
            bitmapUrl = extaData.getString(INSTANCE_TIP_URL);
            this.bitmapUserName = extaData.getString(INSTANCE_TIP_USERNAME);
            this.bitmapUserId = extaData.getString(INSTANCE_TIP_USERID);
            this.bitmapContent = extaData.getString(INSTANCE_TIP_CONTENT);
            this.tipLink = extaData.getString(INSTANCE_THIRD_TIPLINK);
            mStreamData = extaData.getParcelable(INSTANCE_STREAM);
        }
    }

    /**
     * 数据的获取
     */
    private boolean initInstance(Bundle savedInstanceState) {
        // Always returns true; callers may ignore it.
        boolean ret = true;
        snsModel = SnsBindModel.getInstance();
        // Saved state wins over the launch Intent. Each key is restored only if present, because
        // onSaveInstanceState leaves out empty strings and a null item.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(INSTANCE_PLACE_ID)) {
                _tipId = savedInstanceState.getString(INSTANCE_PLACE_ID);
            }
            if (savedInstanceState.containsKey(INSTANCE_STREAM_ID)) {
                _streamId = savedInstanceState.getString(INSTANCE_STREAM_ID);
            }
            if (savedInstanceState.containsKey(INSTANCE_USER_ID)) {
                _uId = savedInstanceState.getString(INSTANCE_USER_ID);
            }
            if (savedInstanceState.containsKey(INSTANCE_TIP_URL)) {
                bitmapUrl = savedInstanceState.getString(INSTANCE_TIP_URL);
            }
            if (savedInstanceState.containsKey(INSTANCE_TIP_USERNAME)) {
                this.bitmapUserName = savedInstanceState.getString(INSTANCE_TIP_USERNAME);
            }
            if (savedInstanceState.containsKey(INSTANCE_TIP_USERID)) {
                this.bitmapUserId = savedInstanceState.getString(INSTANCE_TIP_USERID);
            }
            if (savedInstanceState.containsKey(INSTANCE_TIP_CONTENT)) {
                this.bitmapContent = savedInstanceState.getString(INSTANCE_TIP_CONTENT);
            }
            if (savedInstanceState.containsKey(INSTANCE_THIRD_TIPLINK)) {
                this.tipLink = savedInstanceState.getString(INSTANCE_THIRD_TIPLINK);
            }
            if (savedInstanceState.containsKey(INSTANCE_STREAM)) {
                mStreamData = savedInstanceState.getParcelable(INSTANCE_STREAM);
            }
        } else {
            Bundle extaData = getIntent().getExtras();
            initIntentExtra(extaData);
        }
        return ret;
    }

    /**
     * The action button sends the forward; the home button goes through the same goBack path as
     * the back key and the swipe gesture.
     */
    private void initTobBar() {
        setTopBar();
        setTitle(R.string.TKN_text_zhuanPhoto_peter);
        addButtonAction(new ActionBar.AbstractAction(R.string.TKN_btn_stream_detail_forward) {
            @Override
            public void performAction(View arg0) {
                do_addforward();
            }
        });
        // 为ActionBar添加返回按钮函数
        setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {

            @Override
            public void performAction(View arg0) {
                goBack();
            }
        });
    }

    /**
     * Used as the "give up" choice of goBack's confirmation dialog, so leaving drops the typed
     * text.
     */
    private View.OnClickListener _givaupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Closes the emotion board first if it is open. Only when it is closed does it leave, asking
     * for confirmation if the box holds text. Example: typing "hi" and pressing back shows the
     * dialog, while an empty box finishes at once.
     */
    private void goBack() {
        if (mEmotionComponent != null && mEmotionComponent.isEmotionBoardVisiable()) {
            mEmotionComponent.hideEmotionBoard();
        } else {
            if (forwardText != null) {
                AndroidUtil.hideKeyBoard(forwardText);
            }

            String words = forwardText.getText().toString();
            if (words == null || words.length() == 0) {
                finish();
            } else {
                showConfDialog(null, getResources().getString(R.string.TKN_text_forward_nothing),
                        getResources().getString(R.string.TKN_button_giveup), _givaupListener,
                        getResources().getString(R.string.TKN_button_cancel), null);
            }
        }

    }

    @Override
    protected void enableXSlideGestureDetector() {
        super.enableXSlideGestureDetector();
        // A horizontal swipe acts like the back key.
        enableXSlideGestureDetector(new XSlideGestureDetector.SwipeTriggeredListener() {
            @Override
            public void onXSwiped() {
            	goBack();
            }
        });
    }

    /**
     * Handling back on key-up and returning true stops the default finish, so goBack can ask
     * first.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both models are shared instances; registering here pairs with removal in onStop.
        snsModel.addObserver(this);
        _moreModel.addObserver(this);
        if (relativeList == null) {
            relativeList = SharedDatabase.getInstance().getShareEnable(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saves the network switches each time the screen leaves the foreground, so a later visit
        // starts with the same choices.
        SharedDatabase.getInstance().setShareEnable(relativeList, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (snsModel != null) {
            // deleteObservers is java.util.Observable's, so it removes every observer of the
            // shared SnsBindModel, not only this activity.
            snsModel.deleteObservers();
        }

        _moreModel.deleteObserver(this);
        hideInputMethod();
    }

    @Override
    public void onDestroy() {
        unbindDrawables(findViewById(R.id.stream_detail_forward_ll));
        super.onDestroy();
        // Runs after super.onDestroy(); relativeList is nulled, so nothing may read it past this
        // point.
        snsModel.deleteObservers();
        snsModel = null;
        relativeList = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Empty strings and a null item are skipped, which is why initInstance checks containsKey
        // for each field.
        if (!TextUtils.isEmpty(_streamId)) {
            outState.putString(INSTANCE_STREAM_ID, _streamId);
        }
        if (!TextUtils.isEmpty(_tipId)) {
            outState.putString(INSTANCE_PLACE_ID, _tipId);
        }
        if (!TextUtils.isEmpty(bitmapUrl)) {
            outState.putString(INSTANCE_TIP_URL, bitmapUrl);
        }
        if (!TextUtils.isEmpty(bitmapContent)) {
            outState.putString(INSTANCE_TIP_CONTENT, bitmapContent);
        }
        if (!TextUtils.isEmpty(bitmapUserName)) {
            outState.putString(INSTANCE_TIP_USERNAME, bitmapUserName);
        }
        if (!TextUtils.isEmpty(bitmapUserId)) {
            outState.putString(INSTANCE_TIP_USERID, bitmapUserId);
        }
        if (!TextUtils.isEmpty(tipLink)) {
            outState.putString(INSTANCE_THIRD_TIPLINK, tipLink);
        }
        if (mStreamData != null) {
            outState.putParcelable(INSTANCE_STREAM, mStreamData);
        }
        if (!TextUtils.isEmpty(_uId)) {
            outState.putString(INSTANCE_USER_ID, _uId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These codes match the login types used as icon tags. On RESULT_OK the matching network
        // is marked selected and the grid is rebuilt. Code 5 has no case in resetSnsSelectStatus
        // and only causes a rebuild.
        if (requestCode == 2 || requestCode == 11 || requestCode == 7 || requestCode == 8
                || requestCode == 1 || requestCode == 9 || requestCode == 6
                || requestCode == 4 || requestCode == 3 || requestCode == 5) {
            if (Activity.RESULT_OK == resultCode) {
                resetSnsSelectStatus(requestCode);
                init_sns_view();
            }
        } else if (requestCode == REQUEST_SNS_CONFIG) {
            init_sns_view();

        } else if (requestCode == REQUEST_SNS_BIND) {
            init_sns_view();
        }else if (requestCode == REQUEST_ATPEOPLE_LIST) {
            if(resultCode == RESULT_OK){
	        	String name = data.getStringExtra("ATPEOPLE_SELECT");
		        Editable ea = forwardText.getEditableText();
		        // Inserts "@name " at the cursor. With "hello|" and name "amy", the text becomes
		        // "hello@amy |".
		        ea.insert(forwardText.getSelectionStart(), "@" + name + " ");
            }
        }
    }

    /**
     * Adds one network icon to layout only when its bound state equals show, and returns whether
     * it was added. init_sns_view calls it once with true and once with false, so bound networks
     * come first. A login_type of -1 gives a blank, non-clickable cell.
     */
    private boolean add_sns(ThirdSNS sns, int login_type, LinearLayout layout, boolean show) {
        boolean visible = true;

        if (sns.isBinded() != show) {
            visible = false;
        } else {
            View view = getLayoutInflater().inflate(R.layout.upload_share, null);
            ImageView image = (ImageView) view.findViewById(R.id.share_icon);
            if (sns == null || login_type == -1) {
                image.setVisibility(View.INVISIBLE);
            } else {
                // The tag carries the network and its login type to setBGAndRes and to the shared
                // click listener.
                ImageTags tags = new ImageTags(sns, login_type);
                image.setTag(tags);
                setBGAndRes(image, sns.isSelected(), bIsSnsInit);
                image.setOnClickListener(listener);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            params.bottomMargin = 10;
            layout.addView(view, params);
        }
        return visible;
    }

    /**
     * Maps a login-type request code to its ThirdSNS constant and marks it selected before the
     * grid is rebuilt. Codes without a case, such as 5 or 12, change nothing.
     */
    private void resetSnsSelectStatus(int type) {
        switch (type) {

            case 1:
                ThirdSNS.sina2.setSelected(true);
                break;
            case 2:
                ThirdSNS.qq2.setSelected(true);
                break;
            case 3:
                ThirdSNS.sohu.setSelected(true);
                break;
            case 4:
                ThirdSNS.kaixin2.setSelected(true);
                break;
            case 6:
                ThirdSNS.renren2.setSelected(true);
                break;

            case 11:
                ThirdSNS.qqzone.setSelected(true);
                break;
            case 7:
                ThirdSNS.facebook.setSelected(true);
                break;
            case 8:
                ThirdSNS.twitter.setSelected(true);
                break;
            case 9:
                ThirdSNS.douban.setSelected(true);
                break;

            default:
                break;
        }
    }

    /**
     * Rebuilds the network grid from scratch. It runs on create, after login or binding results,
     * and on SnsBindModel success or bind states, so it must stay repeatable and clear old views
     * first.
     */
    private void init_sns_view() {
        SNSLayout.removeAllViews();
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.linear_layout_contain, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // sns and tag are parallel arrays: tag[i] is the login type for sns[i]. Type 12 is the
        // WeiChatUtil entry, and other types match resetSnsSelectStatus and the icons in
        // setBGAndRes.
        ThirdSNS[] sns = new ThirdSNS[10];
        int[] tag = new int[10];

        // Only the display order changes with language; the same ten networks and type pairs are
        // used in both branches.
        if (AndroidUtil.isChineseLanguage()) {
            sns[0] = ThirdSNS.sina2;
            sns[1] = ThirdSNS.weichat;
            sns[2] = ThirdSNS.qqzone;

            sns[3] = ThirdSNS.qq2;
            sns[4] = ThirdSNS.douban;
            sns[5] = ThirdSNS.renren2;

            sns[6] = ThirdSNS.kaixin2;
            sns[7] = ThirdSNS.facebook;

            sns[8] = ThirdSNS.twitter;
            sns[9] = ThirdSNS.sohu;

            tag[0] = 1;
            tag[1] = 12;
            tag[2] = 11;

            tag[3] = 2;
            tag[4] = 9;
            tag[5] = 6;

            tag[6] = 4;
            tag[7] = 7;

            tag[8] = 8;
            tag[9] = 3;
        } else {
            sns[0] = ThirdSNS.facebook;
            sns[1] = ThirdSNS.twitter;
            sns[2] = ThirdSNS.sina2;

            sns[3] = ThirdSNS.weichat;
            sns[4] = ThirdSNS.qqzone;
            sns[5] = ThirdSNS.renren2;

            sns[6] = ThirdSNS.kaixin2;
            sns[7] = ThirdSNS.qq2;

            sns[8] = ThirdSNS.douban;
            sns[9] = ThirdSNS.sohu;

            tag[0] = 7;
            tag[1] = 8;
            tag[2] = 1;

            tag[3] = 12;
            tag[4] = 11;
            tag[5] = 6;

            tag[6] = 4;
            tag[7] = 2;

            tag[8] = 9;
            tag[9] = 3;
        }

        // num counts the icons placed over both passes, so row breaks carry over from bound to
        // unbound networks.
        int num = 0;
        for (int i = 0; i < 10; i++) {
            boolean visible = add_sns(sns[i], tag[i], layout, true);
            if (visible) {
                num++;
            }

            // A filled row is attached and a new row inflated when the count reaches 5 or 10.
            // Example: 3 bound and 7 unbound networks give rows at the 5th and 10th icon across
            // both passes.
            if (expandable) {
                if (num == 5) {
                    SNSLayout.addView(layout, params);
                    layout = (LinearLayout) getLayoutInflater().inflate(R.layout.linear_layout_contain, null);
                } else if (num == 10) {
                    SNSLayout.addView(layout, params);
                    layout = (LinearLayout) getLayoutInflater().inflate(R.layout.linear_layout_contain, null);
                } else if (num == 11) {
                    SNSLayout.addView(layout, params);
                    layout = (LinearLayout) getLayoutInflater().inflate(R.layout.linear_layout_contain, null);
                }
            } else {
                // Compact mode stops at four icons. The second pass runs only if fewer than four
                // bound networks were found.
                if (num == 4)
                    break;
            }
        }

        if (expandable || num < 4) {

            for (int i = 0; i < 10; i++) {
                boolean visible = add_sns(sns[i], tag[i], layout, false);
                if (visible) {
                    num++;
                }

                if (expandable) {
                    if (num == 5) {
                        SNSLayout.addView(layout, params);
                        layout = (LinearLayout) getLayoutInflater().inflate(R.layout.linear_layout_contain, null);
                    } else if (num == 10) {
                        SNSLayout.addView(layout, params);
                        layout = (LinearLayout) getLayoutInflater().inflate(R.layout.linear_layout_contain, null);
                    } else if (num == 11) {
                        SNSLayout.addView(layout, params);
                        layout = (LinearLayout) getLayoutInflater().inflate(R.layout.linear_layout_contain, null);
                    }
                } else {
                    if (num == 4)
                        break;
                }
            }
        }

        // Attaches the last, possibly partial, row; without it, icons after the last break would
        // not appear.
        SNSLayout.addView(layout, params);
    }

    /**
     * 去除键盘的显示
     */
    private void hideInputMethod() {
        if (forwardText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(forwardText.getWindowToken(), 0);
        }
    }

    /**
     * A network is sent only if it is bound, selected and enabled in relativeList. A missing key
     * there counts as disabled. The zalrano entry is always skipped.
     */
    private void do_addforward() {
        // Text may be empty; the forward is still sent with an empty message.
        String content = forwardText.getText().toString();
        if (content == null || content.length() == 0) {
            content = "";
        }
        ArrayList<String> array = new ArrayList<String>();

        // Walks the networks known to SnsBindModel, not the grid, so selection must already have
        // been mirrored into ThirdSNS by setBGAndRes.
        ThirdSNS[] binder = snsModel.getThirsSNS();

        if (binder != null) {
            for (int i = 0; i < binder.length; i++) {
                ThirdSNS sns = binder[i];
                if (sns == ThirdSNS.zalrano) {
                    continue;
                }

                if (sns.isBinded() && sns.isSelected()) {
                    boolean isRelative = false;
                    // A missing key throws JSONException and leaves isRelative false.
                    try {
                        isRelative = relativeList.getBoolean(sns.name());
                    } catch (JSONException e) {
                    }

                    if (isRelative) {
                        array.add(sns.name());
                    }
                }
            }
        }
        
        hideInputMethod();
        // With no eligible network nothing is sent and no progress dialog appears. Otherwise the
        // dialog stays until update() receives a state from SnsBindModel.
        if (array.size() == 0) {
            showToast(R.string.TKN_text_forward_error);
        } else {
            ShowProgressDialog();
            // The comment checkbox tells the server call whether to also post a comment, and
            // onForwardSuccess uses it to choose the result code.
            snsModel.do_stream_detail_addforward(_streamId, _uId, _tipId, array, content, chkComment.isChecked());
        }
    }

    /**
     * 设置图标和选中状态
     *
     * @param isInit
     *            是否为初始化
     */
    public void setBGAndRes(ImageView image, boolean isSelect, boolean isInit) {
        // Expects an ImageTags tag set by add_sns; other views would fail this cast.
        ImageTags tags = (ImageTags) image.getTag();
        final int tag = tags.login_type;
        final ThirdSNS type = tags.sns;

        // On first build the stored choice overrides isSelect. If the key is absent, the given
        // value is stored as the default. After that, every call writes the new value, so
        // relativeList always follows user taps.
        if (isInit) {
            try {
                isSelect = relativeList.getBoolean(type.name());
            } catch (JSONException e) {
                try {
                    relativeList.put(type.name(), isSelect);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        } else {
            try {
                relativeList.put(type.name(), isSelect);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Picks the icon from login type; types 10 and 11 share one image, and unknown types keep
        // whatever the layout set.
        switch (tag) {
            case 1:
                image.setImageResource(R.drawable.upload_sina_selector);
                break;
            case 2:
                image.setImageResource(R.drawable.upload_qqweibo_selector);
                break;
            case 3:
                image.setImageResource(R.drawable.upload_sohu_selector);
                break;
            case 4:
                image.setImageResource(R.drawable.upload_kaixin_selector);
                break;
            case 5:
                image.setImageResource(R.drawable.upload_wangyi_selector);
                break;
            case 6:
                image.setImageResource(R.drawable.upload_renren_selector);
                break;
            case 7:
                image.setImageResource(R.drawable.upload_facebook_selector);
                break;
            case 8:
                image.setImageResource(R.drawable.upload_twitter_selector);
                break;
            case 9:
                image.setImageResource(R.drawable.upload_douban_selector);
                break;
            case 10:
            case 11:
                image.setImageResource(R.drawable.upload_qqspace_selector);
                break;
            case 12:
                image.setImageResource(R.drawable.unshare_weixin);
                break;
            default:
                break;
        }

        // A network counts as selected only if bound. Example: a stored true for an unbound
        // network shows unselected and sets ThirdSNS false, while relativeList keeps true.
        if (type.isBinded() && isSelect) {
            image.setSelected(true);
            type.setSelected(true);
        } else {
            type.setSelected(false);
            image.setSelected(false);
        }
        image.invalidate();
    }

    /**
     * Holds the network and login type on an icon view so the shared listener can act on any cell.
     */
    private class ImageTags {
        ThirdSNS sns;
        int login_type;

        public ImageTags(ThirdSNS sns, int login_type) {
            this.sns = sns;
            this.login_type = login_type;
        }
    }

    /**
     * Builds the shared icon click listener and wires the text box, counter and emotion board.
     * Must run after setContentView and before init_sns_view, because add_sns attaches listener.
     */
    public void setButtons() {
        listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ImageTags tags = (ImageTags) v.getTag();
                if (tags.sns == null) {
                    return;
                }
                final int tag = tags.login_type;
                // Type 12 does not toggle. It shares straight away through WeiChatUtil using the
                // cached picture, and nothing happens until the image is in the ImageManager
                // cache.
                if (tag == 12) {

                    Bitmap bitmap = ImageManager.getInstance().getCacheBitmap(bitmapUrl);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        Bitmap bitmapNew = null;
                        try {
                            // Draws the cached bitmap into a fresh RGB_565 copy, so the share uses
                            // its own bitmap rather than the cached instance.
                            bitmapNew = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                                    Bitmap.Config.RGB_565);
                            Canvas canvas = new Canvas(bitmapNew);
                            canvas.drawBitmap(bitmap, 0, 0, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            bitmapNew = null;
                        }

                        // If the copy failed, a waiting toast is shown but the share call below
                        // still runs.
                        if (bitmapNew == null) {
                        	showToast(R.string.TKN_please_waitingt);
                        }
                        String cur_userId = String.valueOf(LoginModel.getInstance().getUserID());
                        // Items with valid video info are shared as a video link; everything else
                        // takes the picture branches below.
                        if(mStreamData != null && mStreamData.mVideoInfo != null && !mStreamData.mVideoInfo.isDataInvalid()){
                        	String content = getString(R.string.value_share_media_des_video);
                        	WeiChatUtil.shareVideoLinkWithWeixin(
                        			StreamDetailForwadActivity.this, bitmapNew, content, "",
                        			tipLink, mStreamData);
                        	
                        }else{
	                        // Own items use the self template with the bitmap only; other users'
	                        // items get a text naming the author and a link.
	                        if(mStreamData.mUser.isMe()){
	                            String title = String.format(
	                            		getResources().getString(R.string.TKN_share_photo_self), bitmapContent);
	                            WeiChatUtil.sharePicWithWeixinWithBitmap(
	                            		StreamDetailForwadActivity.this, bitmapNew, "", "", 
	                            			mStreamData);
	                        } else {
	                            String content = String.format(getResources().getString(
	                                    R.string.TKN_share_photo_somebody), bitmapUserName, bitmapContent);
	                            WeiChatUtil.sharePicLinkWithWeixin(StreamDetailForwadActivity.this, bitmapNew, content,
	                            		content, tipLink, mStreamData);
	                        }
                        }
                    } else {
                    	showToast(R.string.TKN_please_waitingt);
                    	return;
                    }

                } else {
                    // Bound networks toggle selection through setBGAndRes, which also saves the
                    // choice. Unbound ones open the bind dialog, and the outcome comes back
                    // through update() or onActivityResult.
                    if (tags.sns.isBinded()) {
                        ImageView image = (ImageView) v;
                        if (image.isSelected()) {
                            setBGAndRes(image, false, false);
                        } else {
                            setBGAndRes(image, true, false);
                        }
                    } else {
                        AndroidUtil.bindThirdSnsWithDialog(StreamDetailForwadActivity.this, tag,ShareInfo.ShareSource.SNS_SYNS);
                    }
                }
            }
        };

        chkComment = (CheckBox) findViewById(R.id.stream_detail_forward_iscomment);
        forwardText = (EditText) findViewById(R.id.stream_detail_forward_textview);
        
        // A server-supplied hint replaces the layout default only when non-empty.
        String tips = ApplicationData.getAppData().getTipsForward();
        if(!TextUtils.isEmpty(tips)){
        	forwardText.setHint(tips);
        }
        
        forwardText.addTextChangedListener(watcher);
        inputNums = (TextView) findViewById(R.id.stream_detail_forward_edit_nums);
        
        
        this.mKeyboardEmotionSwitcher = (ImageView) this
                .findViewById(R.id.post_input_normal_keyboard_etmotion_changer_imageview);
        
        mEmotionComponent = (EmotionComponent) findViewById(R.id.stream_detail_forward_emotion_component);
        // The emotion board edits the same forward box, and its send button only closes the board,
        // since sending stays on the action bar.
        mEmotionComponent.activateEmotion(new EmotionComponent.EmotionComponentCallBacks() {

            @Override
            public EditText getEidtText() {
                return ((EditText) StreamDetailForwadActivity.this.findViewById(R.id.stream_detail_forward_textview));
            }

            @Override
            public View.OnClickListener getSubmitListener() {
                return new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mEmotionComponent.hideEmotionBoard();
                    }

                };
            }

        });

        // Switches the toggle icon: emotion icon while the keyboard or initial mode is active,
        // keyboard icon while the board is shown.
        mEmotionComponent.onekeyAuthoriseVisiabilityControl(
                this.mKeyboardEmotionSwitcher, 5, new EmotionComponent.InputChangerCallBacks() {

                    @Override
                    public void afterSetToNormalKeyBoard(View soundInputChanger) {
                        soundInputChanger.setBackgroundResource(R.drawable.seven_icon_emotion_selector);
                    }

                    @Override
                    public void afterSetToInitModel(View soundInputChanger) {
                        soundInputChanger.setBackgroundResource(R.drawable.seven_icon_emotion_selector);
                    }

                    @Override
                    public void afterSetToEmotionBoard(View soundInputChanger) {
                        soundInputChanger.setBackgroundResource(R.drawable.seven_icon_keyboard_selector);
                    }

                });
        mEmotionComponent.setEmotionBoardSendButton(2);
    }

    /**
     * Counter view plus the text and cursor saved before each edit; the watcher uses them to undo
     * an edit that goes past LENGTH.
     */
    private TextView inputNums;
    private int indexCursor = 0;
    private String saveEditContent;
    private TextWatcher watcher = new TextWatcher() {

        // 记录修改前的内容和光标位置，超出长度时用于恢复
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The text is saved before every change, but the cursor only while still within the
            // limit, so a rollback lands at the last valid position.
            saveEditContent = forwardText.getText().toString();
            if (AndroidUtil.isChineseAndNumber(saveEditContent, false) <= LENGTH) {
                indexCursor = start;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 当输入完一个字符就立即回调一次
            if (AndroidUtil.isChineseAndNumber(s.toString(), false) > LENGTH) {
                // Calling setText here fires the watcher again with the saved text, which is
                // within the limit, so the rollback does not loop.
                forwardText.setText(saveEditContent);
                forwardText.setSelection(indexCursor);
                showWordNumToastTip(LENGTH);
            }
            // Shows how many units are left: a measured length of 30 with LENGTH 140 displays
            // "110".
            inputNums.setText(String.valueOf(1 * LENGTH - AndroidUtil.isChineseAndNumber(forwardText.getText().toString(), false)));
        }
    };

    /**
     * Returns the new comment and place id to the caller, then closes. RESULT_OK means a comment
     * was also posted; RESULT_CANCELED still carries the same extras.
     */
    private void onForwardSuccess() {
    	handPost(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
		        Bundle mBundle = new Bundle();
		        mBundle.putParcelable("myComment", snsModel.getMyComment());
		        mBundle.putString("placeId", _tipId);
		        intent.putExtras(mBundle);
		        if (chkComment.isChecked()) {
		            setResult(RESULT_OK, intent);
		        }else {
		        	setResult(RESULT_CANCELED , intent);
		        }

		        finish();
			}
		});
    }
    

    /**
     * Receives request states from the two shared models. Only Enum payloads are handled, and each
     * one first closes the progress dialog opened by do_addforward.
     */
    @Override
    public void update(Observable t, Object o) {
        if (t instanceof SnsBindModel) {

            if (o instanceof Enum<?>) {

                DismissProgressDialog();
                @SuppressWarnings("unchecked")
                final Enum<JsonRpcModel.JsonRpcState> e = (Enum<JsonRpcModel.JsonRpcState>) o;

                AndroidUtil.cleanErrorTips(e);
                // Binding and plain success rebuild the grid so new bound states and icons appear;
                // plain success switches to the UI thread first.
                if (e == JsonRpcModel.JsonRpcState.bind_sns_success) {
                    showToast(R.string.TKN_text_bind_success);
                    init_sns_view();
                } else if (e == JsonRpcModel.JsonRpcState.SUCCESS) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            init_sns_view();
                        }
                    });

                } else if (e == JsonRpcModel.JsonRpcState.place_forward_success) {
                	
                	// A forward success waits 10 ms, shows a toast and then posts the result
                	// through onForwardSuccess.
                	handPostDelayed(new Runnable() {
						
						@Override
						public void run() {
							showToast(R.string.TKN_text_forward_success);
		                    onForwardSuccess();
						}
					}, 10);
                } else if (e == JsonRpcModel.JsonRpcState.FAILED) {
                	// A failed forward shows the server message when there is one, then closes the
                	// screen.
                	if (!TextUtils.isEmpty(snsModel.getMsg())) {
                        showToast(snsModel.getMsg());
                    }
                    finish();
                    
                } else if (e == JsonRpcModel.JsonRpcState.ERROR) {
                    AndroidUtil.showErrorTips();
                    finish();
                    
                }
            }
        } else if (t instanceof MoreModel) {
            // MoreModel results never rebuild the grid. Plain success is ignored; only feedback
            // success closes the screen.
            if (o instanceof Enum<?>) {

                DismissProgressDialog();
                @SuppressWarnings("unchecked")
                final Enum<JsonRpcModel.JsonRpcState> e = (Enum<JsonRpcModel.JsonRpcState>) o;

                AndroidUtil.cleanErrorTips(e);
                if (e == JsonRpcModel.JsonRpcState.SUCCESS)
                    return;

                if (e == JsonRpcModel.JsonRpcState.support_feedback_success) {
                    showToast(R.string.TKN_text_more_feedback_success);
                    finish();
                } else if (e == JsonRpcModel.JsonRpcState.FAILED) {
                    if (!TextUtils.isEmpty(_moreModel.getMsg())) {
                        showToast(_moreModel.getMsg());
                    } else {
                        showToast(R.string.TKN_progress_error);
                    }
                } else if (e == JsonRpcModel.JsonRpcState.ERROR) {
                    AndroidUtil.showErrorTips();
                }
            }
        }
    }
    
    /**
     * Opens the follow list in pick mode; the chosen name comes back under "ATPEOPLE_SELECT" in
     * onActivityResult.
     */
    private void doAtPeopleList(){
    	Intent intent = new Intent(this, AtFollowsActivity.class);
    	intent.putExtra("ATPEOPLE", true);
    	startActivityForResult(intent, REQUEST_ATPEOPLE_LIST);
    }
    
    private void setAtPeopleLayout()
    {
    	atPeopleBtn = (ImageView)findViewById(R.id.post_at_people);
    	atPeopleBtn.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				doAtPeopleList();
			}
		});
    	
    }

	@Override
	protected String getSimpleName() {
		return "StreamDetailForwadActivity";
	}

	/**
	 * Creates the shared handler only once; later calls reuse it until releaseHandler clears it.
	 */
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
			// Drops every pending callback, including a delayed forward-success runnable that has
			// not yet run.
			mHandler.removeCallbacksAndMessages(null);
		}
		
		mHandler = null;
	}

}
