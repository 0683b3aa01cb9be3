/*
 * Base activity that subclasses extend to get an action bar wrapper, a Handler the subclass
 * supplies, waiting and confirmation dialogs, and an optional horizontal swipe gesture. The
 * lifecycle callbacks tie these together: onCreate and onResume ask the subclass to set up its
 * Handler, onPause and onStop hide the refresh spinner and drop queued Handler work, and onDestroy
 * releases the Handler, unregisters the activity and detaches drawables from the stored root view.
 * The action bar methods do nothing until setMyView or setTopBar has looked up the bar view, so
 * one of them must run after the content view is set. Each start of this activity, and each
 * activity it launches, is reported to ServiceModel's action chain under the class's simple name.
 */
package com.zalrano.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.HellActivity;
import com.zalrano.util.Program;
import com.zalrano.util.dialogs.ZalranoDialog;
import com.zalrano.view.main.MainActivity;

public abstract class ZalraNoActivity extends Activity {
    /**
     * Runtime simple name of the concrete subclass, not of this base class; it is the default name
     * for action chain records.
     */
    protected final String TAG = getClass().getSimpleName();
    protected final static int DIALOG_PROGRESS = 1001;
    protected final static int DIALOG_CONF = 1002;

    /**
     * Bundle key under which the framework keeps the state of its managed dialogs.
     */
    private final static String SAVED_DIALOGS_TAG = "android:savedDialogs";

    protected ProgressDialog _waitingDialog;

    protected ZalranoDialog mWaitingDialog;

    /**
     * Text and listeners for the confirmation dialog, set by showConfDialog just before showDialog
     * so that onCreateDialog can read them.
     */
    private String _confTitle;
    private String _confInfo;
    private String _confBtnOKText;
    private String _confBtnCancelText;

    private View.OnClickListener _confOKListener;
    private View.OnClickListener _confCancelListener;

    /**
     * Filled from getSimpleName on the first record; a subclass may assign it earlier to report
     * under another name.
     */
    protected String mClassName;

    /**
     * Root view captured by setContentView and walked by unbindDrawables in onDestroy.
     */
    private View mRootView;
    
    /**
     * Stays null until setMyView or setTopBar finds the view with id actionbar; while it is null,
     * every action bar wrapper below is a no-op.
     */
    private ActionBar actionBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
         // The activity is registered with the Program singleton before the framework's onCreate
         // runs, and it is removed again in onDestroy.
         Program.getInstance().addComponent(this);
        super.onCreate(savedInstanceState);
        // initHandler also runs on every onResume, so a subclass's implementation must cope with
        // repeated calls.
        initHandler();
        // Records this screen as entered, with flag false; launching another screen records it
        // with flag true.
        recordToClass();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // A null token removes every pending callback and message on the subclass Handler, so work
        // posted with handPostDelayed does not run after the activity stops.
        handRemoveCallbacksAndMessages(null);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initHandler();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        releaseReferences();
    }
    
    /**
     * Subclasses can override this to add their own cleanup, calling super to keep the spinner
     * hiding and the queue clearing.
     */
    protected void releaseReferences() {
    	removeRefreshProgresBar();
    	handRemoveCallbacksAndMessages(null);
    }
    
    @Override
    protected void onDestroy() {
        // The Handler is released before the framework teardown, and the view tree is walked last,
        // after the activity is unregistered.
        releaseHandler();
        super.onDestroy();
         Program.getInstance().deleteComponent(this);
        unbindDrawables();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
		// After the superclass restore returns, the framework restores managed dialogs from this
		// key; removing the key keeps dialogs such as DIALOG_CONF from being rebuilt, since their
		// text and listeners were never saved.
		if (savedInstanceState.containsKey(SAVED_DIALOGS_TAG)) {
		    savedInstanceState.remove(SAVED_DIALOGS_TAG);
		}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When a MainActivity hosts this activity as a child, Back sends the app home instead of
		// finishing it, and returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() instanceof MainActivity) {
	            AndroidUtil.appHome(this);
	            return true;
        }
        // There is no return after the jump, so the Menu key still goes on to the default handling
        // below.
        if (keyCode == KeyEvent.KEYCODE_MENU && AndroidUtil.selfKillEntrance(this)) {
            HellActivity.jumpToThis(this);
        }
        return super.onKeyDown(keyCode, event);
    }
    

    /**
     * Subclasses own the Handler; each hand* helper checks getHandler for null, so getHandler may
     * return null once releaseHandler has run.
     */
    public abstract void initHandler();

    public abstract Handler getHandler();

    public abstract void releaseHandler();
    
    public void setTitle(String str) {
    	if(actionBar != null) {
    		actionBar.setTitle(str);
    	}
    }
    
    public void setTitle(int resId) {
    	if(actionBar != null) {
    		actionBar.setTitle(resId);
    	}
    }
    
    public void addAction(ActionBar.Action action) {
    	if(actionBar != null) {
    		actionBar.addAction(action);
    	}
    }
    
    public void addAction(ActionBar.Action action, int index) {
    	if(actionBar != null) {
    		actionBar.addAction(action, index);
    	}
    }
    
    public void removeAction(ActionBar.Action action) {
    	if(actionBar != null) {
    		actionBar.removeAction(action);
    	}
    }
    
    public void removeAllActions() {
    	if(actionBar != null) {
    		actionBar.removeAllActions();
    	}
    }
    
    public void addRefreshAction(ActionBar.Action action) {
    	if(actionBar != null) {
    		actionBar.addRefreshAction(action);
    	}
    }
    
    public void addTextAction(ActionBar.Action action, boolean bg_green) {
    	if(actionBar != null) {
    		actionBar.addTextAction(action, bg_green);
    	}
    }
    
    public void addButtonAction(ActionBar.Action action) {
    	if(actionBar != null) {
    		actionBar.addButtonAction(action);
    	}
    }
    
    public void setImageLogo(int resId) {
    	if(actionBar != null) {
    		actionBar.setImageLogo(resId);
    	}    	
    }
    
    public void setHomeAction(ActionBar.Action action) {
    	if(actionBar != null) {
    		actionBar.setHomeAction(action);
    		// Setting the home action also decides whether swipe-to-close is on: only the
    		// back-arrow drawable turns it on.
    		configXSlideGustureDetector(action);
    	}
    }
    
    protected void configXSlideGustureDetector(ActionBar.Action action) {
    	if (isNeedEnableXSlideGustureDetector(action)) {
    		enableXSlideGestureDetector();
    	} else {
    		disableXSlideGestureDetector();
    	}
    }
    
	protected boolean isNeedEnableXSlideGustureDetector(ActionBar.Action action) {
		// Compares drawable resource ids, so a null action or any other icon turns the detector
		// off.
		return action != null
				&& action.getResourceID() == R.drawable.actionbar_btn_back;
	}
    
    public void clearHomeAction() {
    	if(actionBar != null) {
    		actionBar.clearHomeAction();
    	}
    }
    
    public void setItemContent(int index, int resId) {
    	if(actionBar != null) {
    		actionBar.setItemContent(index, resId);
    	}
    }
    
    public void setItemBackground(int index, int resId) {
    	if(actionBar != null) {
    		actionBar.setItemBackground(index, resId);
    	}
    }
    
    /**
     * The current layout must contain a view with id actionbar; otherwise the lookup yields null
     * and the delegation below throws.
     */
    public View setMyView(int layout_id) {
    	if(actionBar == null) {
    		actionBar = (ActionBar)findViewById(R.id.actionbar);
    	}
    	return actionBar.setMyView(layout_id);
    }
    
    public void realeaseActionBar() {
    	if(actionBar != null) {
    		actionBar.clearAll();
    	}
    }
    
    /**
     * Same lookup as setMyView; afterwards the bar is made visible and every wrapper method
     * becomes active.
     */
    public void setTopBar() {
    	if(actionBar == null) {
    		actionBar = (ActionBar)findViewById(R.id.actionbar);
    	}
    	actionBar.setVisibility(View.VISIBLE);
    }
    
    public void showRefreshProgresBar() {
    	if(actionBar != null) {
    		actionBar.setProgressBarVisibility(View.VISIBLE);
    	}
    }
    
    public void removeRefreshProgresBar() {
    	if(actionBar != null) {
    		actionBar.setProgressBarVisibility(View.GONE);
    	}
    }
    
    @Override
    public void setContentView(int layoutResID) {
    	// Inflating here, instead of calling the superclass's int overload, routes the layout
    	// through setContentView(View), so mRootView is set by both entry points.
    	View view = LayoutInflater.from(this).inflate(layoutResID, null);
    	setContentView(view);
    }
    
    @Override
    public void setContentView(View view) {
    	mRootView = view;
    	super.setContentView(view);
    }
    
    protected void unbindDrawables() {
    	unbindDrawables(mRootView);
    }
    
    /**
     * Depth-first walk that clears each background's callback so the drawables stop referencing
     * their views, then empties each ViewGroup. AdapterView is skipped because its removeAllViews
     * throws UnsupportedOperationException.
     */
    protected void unbindDrawables(View vw) {
    	if(vw == null) {
    		return;
    	}
    	
    	if(vw.getBackground() != null) {
            vw.getBackground().setCallback(null);
        }
    	if(vw instanceof ViewGroup) {
    		for(int i=0; i<((ViewGroup) vw).getChildCount(); i++) {
    			unbindDrawables(((ViewGroup)vw).getChildAt(i));
    		}
    	}
    	if(vw instanceof ViewGroup
    			&& !(vw instanceof AdapterView)) {
    		((ViewGroup) vw).removeAllViews();
        	return;
    	}
    	
    }

    /**
     * All four hand* helpers quietly drop the call when the subclass Handler is null.
     */
    public void handPost(Runnable r) {
        if(getHandler() != null) {
        	getHandler().post(r);
        }
    }

    public void handPostDelayed(Runnable r, long delayMillis) {
        if(getHandler() != null) {
        	getHandler().postDelayed(r, delayMillis);
        }
    }

    public void handRemoveCallbacks(Runnable r) {
        if(getHandler() != null) {
        	getHandler().removeCallbacks(r);
        }
    }

    public void handRemoveCallbacksAndMessages(Object token) {
        if(getHandler() != null) {
        	getHandler().removeCallbacksAndMessages(token);
        }
    }

	/**
	 * Shows a short toast message.
	 * 
	 * @param stringId
	 *            to get the string from resources.
	 */
	public final void showToast(final int stringId) {
		Toast.makeText(this, stringId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows a short toast message.
	 * 
	 * @param message
	 *            to display as the toast.
	 */
	public final void showToast(final String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
    /**
     * create progressdialog
     */
    public void ShowProgressDialog() {
        ShowProgressDialog(null);
    }
    
    /**
     * Skipped while the activity is finishing. The dialog is built once and then reused, so a
     * later call with different text shows the first text again, because updateView only runs when
     * the dialog is created.
     */
    public void ShowProgressDialog(String des) {
        if(!isFinishing()) {
            if(mWaitingDialog == null) {
                mWaitingDialog = ZalranoDialog.newInstance(this).getDialogStyleWaiting().updateView(des);
            }
            mWaitingDialog.show();
        }
    }
    
    public void ShowProgressDialog(int des) {
        if(!isFinishing()) {
            if(mWaitingDialog == null) {
                mWaitingDialog = ZalranoDialog.newInstance(this).getDialogStyleWaiting().updateView(des);
            }
            mWaitingDialog.show();
        }
    }

    /**
     * dismiss the progress dialog
     */
    public void DismissProgressDialog() {
        // Does nothing if no waiting dialog was ever shown or the activity is finishing.
        if(!isFinishing() && mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }
    }

    public ZalranoDialog getWaitingDialog() {
        return mWaitingDialog;
    }
    
    protected void showConfDialog(final String title, final String info,
            final String oktext, final View.OnClickListener ok_l,
            final String canceltext, final View.OnClickListener cancel_l) {
        // showDialog reuses the cached dialog for an id, so removing it first makes onCreateDialog
        // build a new one from the fields set below.
        removeDialog(DIALOG_CONF);
        _confTitle = title;
        _confInfo = info;
        _confBtnOKText = oktext;
        _confBtnCancelText = canceltext;
        _confOKListener = ok_l;
        _confCancelListener = cancel_l;
        showDialog(DIALOG_CONF);
    }

    protected void cancelConfDialog() {
        removeDialog(DIALOG_CONF);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DIALOG_PROGRESS:
            // Cancelling this dialog with Back (it is cancelable) also cancels the pending request
            // on the JSON client; any exception from that is printed and ignored.
            _waitingDialog = new ProgressDialog(this);
            _waitingDialog.setView(LayoutInflater.from(this).inflate(R.layout.seven_empty_layout, null));
            _waitingDialog.setMessage(getResources().getString(
                    R.string.TKN_dialog_waiting));
            _waitingDialog.setIndeterminate(true);
            _waitingDialog.setCancelable(true);
            _waitingDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(final DialogInterface dialog) {
                            dialog.dismiss();
                            try {
                                MainModel.getInstance().getZalraNoJsonClient().cancelRequest();
                            }catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            return _waitingDialog;
        case DIALOG_CONF:
            // Built from the fields that showConfDialog stored, so it reflects the most recent
            // call.
            ZalranoDialog confDialog = new ZalranoDialog(this);
            confDialog.getDialogStyleConfig().updateViewRecommend(_confTitle, _confInfo, 
            	_confBtnOKText, _confOKListener, _confBtnCancelText, _confCancelListener);
            return confDialog;            
        }
        return super.onCreateDialog(id);
    }

    public void showWordNumToastTip(int total) {
        // The resource string is a format pattern and total is passed as a String; for example,
        // total 140 fills the placeholder with "140".
        String tips = getResources().getString(R.string.TKN_max_word_tips);
        showToast(String.format(tips, String.valueOf(total)));
    }
    
    protected void cleanErrorTips(Enum<JsonRpcModel.JsonRpcState> e) {
    	AndroidUtil.cleanErrorTips(e);
    }
    
    protected void showErrorTips() {
    	AndroidUtil.showErrorTips();
    }
    
    @Override
    public void startActivity(Intent intent) {
        // Recorded only after the framework call returns, with flag true to mark leaving this
        // screen.
        super.startActivity(intent);
        recordFromClass();
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        recordFromClass();
    }
    
    /**
     * The name is reported with flag false here and with flag true in recordFromClass; both use
     * the same lazily filled mClassName.
     */
    protected void recordToClass(){
    	if (mClassName == null) {
    		mClassName = getSimpleName();
    	}
    	ServiceModel.addActionChain(mClassName, false);
    }
    
    protected void recordFromClass(){
    	if (mClassName == null) {
    		mClassName = getSimpleName();
    	}
    	ServiceModel.addActionChain(mClassName, true);
    }

    protected String getSimpleName() {
        return TAG;
    }

    private XSlideGestureDetector mXSlideGestureDetector;
    
    protected void enableXSlideGestureDetector() {
        // The default listener closes this activity when the detector reports a horizontal swipe.
        enableXSlideGestureDetector(new XSlideGestureDetector.SwipeTriggeredListener() {
            @Override
            public void onXSwiped() {
                finish();
            }
        });
    }
    
    public void enableXSlideGestureDetector(XSlideGestureDetector.SwipeTriggeredListener slideTriggeredListener) {
        // Uses whatever getHandler returns at this moment, and sets the switch so touches are
        // routed to the new detector.
        mXSlideGestureDetector = new XSlideGestureDetector(this, getHandler(), slideTriggeredListener);
        mXSlideSwitch = true;
    }
    
    public void disableXSlideGestureDetector() {
        mXSlideGestureDetector = null;
        mXSlideSwitch = false;
    }
    
    /**
     * Temporarily stops swipe handling while keeping the detector.
     */
    public void pauseXSlideGestureDetector() {
        // Unlike disableXSlideGestureDetector, this keeps the detector, so
        // resumeXSlideGuestureDetector can turn it back on without rebuilding it.
        mXSlideSwitch = false;
    }
    
    public void resumeXSlideGuestureDetector() {
        mXSlideSwitch = true;
    }
    
    protected XSlideGestureDetector getXSlideGestureDetector() {
        return mXSlideGestureDetector;
    }

    /**
     * Starts as true, but dispatchTouchEvent also needs a detector, so no touch is intercepted
     * until one is enabled.
     */
    private boolean mXSlideSwitch = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // If the switch is on and the detector consumes the event, it returns true without normal
        // dispatch, so a consumed swipe never reaches the child views; otherwise the event goes
        // through the usual framework dispatch.
        return (mXSlideSwitch && mXSlideGestureDetector != null && mXSlideGestureDetector.onTouchEvent(ev) ) ? true : super.dispatchTouchEvent(ev);
    }
}
