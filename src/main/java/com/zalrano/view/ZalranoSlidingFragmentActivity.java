/*
 * Abstract activity base on SlidingFragmentActivity. In onCreate it registers itself with the
 * Program singleton, has the subclass create its Handler, records its class name into
 * ServiceModel's action chain, then builds a sliding menu from subclass-supplied views, which also
 * sets the content view. It wraps an action bar that is looked up lazily, a cached waiting dialog,
 * toasts with a shared network-error counter, and Handler post/remove calls that forward to the
 * subclass's Handler. Pending handler work is dropped on pause and stop. The handler is released,
 * the instance unregistered and its view tree unbound on destroy. Starting another activity
 * records the class name again with the flag set.
 */
package com.zalrano.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.activity.view.ActionBar.Action;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.HellActivity;
import com.zalrano.util.Logger;
import com.zalrano.util.Program;
import com.zalrano.util.dialogs.ZalranoDialog;
import com.zalrano.view.main.MainActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public abstract class ZalranoSlidingFragmentActivity extends SlidingFragmentActivity {

    protected final String TAG = getClass().getSimpleName();
    private static final String SAVED_DIALOGS_TAG = "android:savedDialogs"; // Key of the saved dialog state.
    protected ZalranoDialog mWaitingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, and removed in onDestroy only after super.onDestroy.
        Program.getInstance().addComponent(this);
        super.onCreate(savedInstanceState);
        // The handler is created before the sliding menu and content view are built, and again in
        // every onResume, so subclass initHandler implementations must tolerate repeated calls.
        initHandler();
        recordToClass();
        this.initSlidingMenu();
    }

    public void ShowProgressDialog() {
        // No dialog is created or shown once the activity is finishing; otherwise one dialog
        // instance is built and reused while cached.
        if (!isFinishing()) {
            if (mWaitingDialog == null) {
                mWaitingDialog = ZalranoDialog.newInstance(this).getDialogStyleWaiting().getDialog();
            }
            if (!mWaitingDialog.isShowing()) {
                mWaitingDialog.show();
            }
        }
    }

    public void DismissProgressDialog() {
        if (!isFinishing()) {
            if (mWaitingDialog != null) {
                mWaitingDialog.dismiss();
            }
            // Dropping the reference makes the next ShowProgressDialog build a fresh dialog.
            mWaitingDialog = null;
        }
    }

    public ZalranoDialog getWaitingDialog() {
        return mWaitingDialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        initHandler();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A null token tells Handler to remove all pending callbacks and messages.
        handRemoveCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing also hides the action bar's progress indicator before clearing the handler
        // queue.
        removeRefreshProgresBar();
        handRemoveCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        // The handler is released before the framework's destroy work. Unbinding the content tree
        // comes last, and its exceptions are only printed.
        releaseHandler();
        super.onDestroy();
        Program.getInstance().deleteComponent(this);

        try {
            unbindDrawables(mAboveView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drop the saved dialogs so they are not restored.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The framework calls this only with a non-null saved state, so no null check is needed.
        if (savedInstanceState.containsKey(SAVED_DIALOGS_TAG)) {
            savedInstanceState.remove(SAVED_DIALOGS_TAG);
        }
    }

    @Override
    /* If the parent is MainActivity and the back key is pressed,
     * act like the home key and go to the workspace. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // getParent is non-null only when this activity is embedded in another; then Back is
        // consumed and sends the user home instead of closing this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && getParent() instanceof MainActivity) {
            AndroidUtil.appHome(ZalranoSlidingFragmentActivity.this);
            consumed = true;
        } else {

            // Jump to qa hell page.
            if (keyCode == KeyEvent.KEYCODE_MENU && AndroidUtil.selfKillEntrance(this)) {
                HellActivity.jumpToThis(this);
            }
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    protected void LoggerInfo(String info) {
        Logger.info(TAG, info);
    }

    protected void LoggerWarn(String info) {
        Logger.warn(TAG, info);
    }

    protected void LoggerDebug(String info) {
        Logger.debug(TAG, info);
    }

    protected void LoggerError(String info) {
        Logger.error(TAG, info);
    }

    /**
     * Found only by setMyView or setTopBar; until one of them runs, every other action-bar wrapper
     * here does nothing.
     */
    private ActionBar actionBar = null;

    /**
     * This is an overload, not an override of Activity.setTitle(CharSequence): calls with a String
     * land here, while calls typed as CharSequence still go to Activity's own setTitle.
     */
    public void setTitle(String title) {
        if(actionBar != null) {
            actionBar.setTitle(title);
        }
    }
    
    @Override
    public void setTitle(int resid) {
        if(actionBar != null) {
            actionBar.setTitle(resid);
        }
    }

    public void addAction(Action action) {
        if (actionBar != null) {
            actionBar.addAction(action);
        }
    }

    public void addAction(Action action, int index) {
        if (actionBar != null) {
            actionBar.addAction(action, index);
        }
    }

    public void removeAction(Action action) {
        if (actionBar != null) {
            actionBar.removeAction(action);
        }
    }

    public void removeAllActions() {
        if (actionBar != null) {
            actionBar.removeAllActions();
        }
    }

    public void addRefreshAction(Action action) {
        if (actionBar != null) {
            actionBar.addRefreshAction(action);
        }
    }

    public void addTextAction(Action action, boolean bg_green) {
        if (actionBar != null) {
            actionBar.addTextAction(action, bg_green);
        }
    }

    public void setImageLogo(int resid) {
        if (actionBar != null) {
            actionBar.setImageLogo(resid);
        }
    }

    public void setHomeAction(Action action) {
        if (actionBar != null) {
            actionBar.setHomeAction(action);
        }
    }
    
    public void clearHomeAction() {
        if (actionBar != null) {
            actionBar.clearHomeAction();
        }
    }

    public void setItemContent(int mActionIndex, int resid) {
        if (actionBar != null) {
            actionBar.setItemContent(mActionIndex, resid);
        }
    }

    public void setItemBackground(int mActionIndex, int resid) {
        if (actionBar != null) {
            actionBar.setItemBackground(mActionIndex, resid);
        }
    }

    public View setMyView(int layoutid) {
        if (actionBar == null) {
            // findViewById returns null when the current content view has no R.id.actionbar, and
            // the next line then throws NullPointerException; this needs the content view set in
            // onCreate.
            actionBar = (ActionBar) findViewById(R.id.actionbar);
        }
        return actionBar.setMyView(layoutid);
    }

    /**
     * Clears the bar's contents but keeps the reference, so later wrapper calls still reach it.
     */
    public void realeaseActionBar() {
        if (actionBar != null) {
            actionBar.clearAll();
        }
    }

    public void setTopBar() {
        if (actionBar == null) {
            actionBar = (ActionBar) findViewById(R.id.actionbar);
        }
        actionBar.setVisibility(View.VISIBLE);
    }

    /**
     * Show the progress bar in the action bar on the right side.
     */
    public void showRefreshProgresBar() {
        if (actionBar != null) {
            actionBar.setProgressBarVisibility(View.VISIBLE);
        }
    }

    /**
     * Remove the progress bar in the action bar on the right side.
     */
    public void removeRefreshProgresBar() {
        if (actionBar != null) {
            actionBar.setProgressBarVisibility(View.GONE);
        }
    }

    /**
     * Walks the tree depth-first and clears each background's callback so drawables no longer
     * point back to the views.
     */
    protected void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView rejects removeAllViews with UnsupportedOperationException, which is why its
        // children are unbound but left in place.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            // AdapterView 的子视图不移除
            if (!(view instanceof AdapterView)) {
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    /**
     * Used as the class name recorded in ServiceModel's action chain unless mClassName is already
     * set.
     */
    protected abstract String getSimpleName();

    public abstract void initHandler();

    public abstract void releaseHandler();

    public abstract Handler getHandler();

    /**
     * The four handler wrappers silently skip their work whenever getHandler returns null.
     */
    public void handPost(Runnable r) {
        if (getHandler() != null) {
            getHandler().post(r);
        }
    }

    public void handPostDelayed(Runnable r, long delay) {
        if (getHandler() != null) {
            getHandler().postDelayed(r, delay);
        }
    }

    public void handRemoveCallbacks(Runnable r) {
        if (getHandler() != null) {
            getHandler().removeCallbacks(r);
        }
    }

    public void handRemoveCallbacksAndMessages(Object token) {
        if (getHandler() != null) {
            getHandler().removeCallbacksAndMessages(token);
        }
    }

    public final void showToast(int resid) {

        Toast.makeText(this, resid, Toast.LENGTH_SHORT).show();
    }

    public final void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * With the network enabled, a toast appears only when the counter passes this value.
     */
    private static final int COUNTER_NUM = 5;// 网络异常允许显示的次数

    /**
     * Static, so failures counted on one screen carry over to any other screen built on this
     * class.
     */
    private static int errorCounter = 0;

    protected void cleanErrorTips(Enum<JsonRpcModel.JsonRpcState> pState) {
        // FAILED or ERROR leaves the count unchanged; any other state, including null, resets it
        // to zero.
        if (pState == JsonRpcModel.JsonRpcState.FAILED || pState == JsonRpcModel.JsonRpcState.ERROR) {
        } else {
            errorCounter = 0;
        }
    }

    protected void showErrorTips() {
        // Connected: calls 1 to 5 after a reset stay silent, call 6 makes the counter 6 > 5, shows
        // the toast and resets. Disconnected: every call shows the toast and resets.
        if (AndroidUtil.isNetworkEnable()) {
            errorCounter++;
            if (errorCounter > COUNTER_NUM) {
                showToast(R.string.TKN_network_lost);
                errorCounter = 0;
            }
        } else {
            showToast(R.string.TKN_network_lost);
            errorCounter = 0;
        }
    }

    // ----------------------------------------------------------------------------
    // 侧边栏

    /* SlidingMenu */
    protected SlidingMenu mSlidingMenu;

    protected View mAboveView;
    // the left menu
    protected View mLeftView;
    // the right menu
    protected View mRightView;

    /**
     * The order matters: the mode step needs the views fetched by the content step, and the style
     * step configures the menu after its mode is set.
     */
    protected void initSlidingMenu() {
        // Get the SlidingMenu
        mSlidingMenu = getSlidingMenu();
        initSlidingMenuContent();
        initSlidingMenuMode();
        initSlidingMenuStyle();
    }

    /**
     * for outter invoking
     */
    public int getMySlidingMenuMode() {
        // Returns 0 or 2 once initSlidingMenu has run: 2 only when a right menu view was supplied.
        return mSlidingMode;
    }

    protected void initSlidingMenuContent() {
        mAboveView = getSlidingMenuContent();
        mLeftView = getSlidingMenuBehindLeft();
        mRightView = getSlidingMenuBehindRight();
    }

    private int mSlidingMode = 0;

    protected void initSlidingMenuMode() {
        // Sets the content and the behind layout files
        if (mAboveView == null) {
            // The above and left views are required, and the right view is optional.
            throw new IllegalStateException("必须有上层页面内容!!");
        }
        if (mLeftView == null) {
            throw new IllegalStateException("左边必须有内容!!");
        }

        // 放入导航页面
        setContentView(mAboveView);
        // set the SlidingMenu behind layout files
        setBehindContentView(mLeftView);

        // 0: left menu only, 2: left and right menus
        if (mRightView == null) {
            mSlidingMode = 0;
        } else {
            mSlidingMode = 2;
            // The secondary menu is attached before setMode so the two-sided mode has its right
            // view.
            mSlidingMenu.setSecondaryMenu(mRightView);
        }
        mSlidingMenu.setMode(mSlidingMode);
        mSlidingMenu.setTouchModeAbove(1);

    }

    protected void initSlidingMenuStyle() {
        // configure the SlidingMenu

        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        // set the shadow drawable resource
        mSlidingMenu.setShadowDrawable(R.drawable.shadow);

        // set the behind offset
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // set the fading degree
        mSlidingMenu.setFadeDegree(0.35f);

        // The right-side shadow is set even when no right menu exists.
        mSlidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
    }

    protected abstract View getSlidingMenuContent();

    protected abstract View getSlidingMenuBehindLeft();

    protected abstract View getSlidingMenuBehindRight();

    // -----------------------------------------------------------------------

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The class name is recorded with true after the launch call returns, compared with false
        // when this activity is created.
        recordFromClass();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        recordFromClass();
    }

    /**
     * Filled from getSimpleName on first use and then reused; a subclass can set it earlier to
     * record another name.
     */
    protected String mClassName;

    protected void recordToClass() {
        if (mClassName == null) {
            mClassName = getSimpleName();
        }
        ServiceModel.addActionChain(mClassName, false);
    }

    protected void recordFromClass() {
        if (mClassName == null) {
            mClassName = getSimpleName();
        }
        ServiceModel.addActionChain(mClassName, true);
    }

}
