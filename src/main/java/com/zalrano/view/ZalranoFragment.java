/*
 * Base support-library fragment that tracks which lifecycle stage it is in and logs each callback
 * under the subclass's tag. It also gives subclasses helpers for a custom ActionBar view, a
 * Handler, toasts, dialogs and JSON-RPC result handling. The ActionBar helpers bind the bar once
 * through setTopBar, or find it lazily by getActionBar()'s id in the host activity whenever
 * bHasActionBar says a bar existed. That flag survives recreation through the saved-state bundle.
 * Subclasses own the Handler through initHandler, releaseHandler and getHandler; the base class
 * calls these from lifecycle callbacks and drops queued work on pause and stop. Each start and
 * each outgoing activity launch is recorded in ServiceModel's action chain under mClassName.
 */
package com.zalrano.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Logger;
import com.zalrano.util.dialogs.ZalranoDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class ZalranoFragment extends Fragment {
	
	/**
	 * Evaluated per instance, so the tag is the concrete subclass's simple name, not
	 * "ZalranoFragment".
	 */
	protected final String TAG = getClass().getSimpleName(); 
	
	/**
	 * Bound bar view; stays null until setTopBar or one of the lazy lookups finds a view with
	 * getActionBar()'s id.
	 */
	private ActionBar mActionBar = null;
	/**
	 * Holds one of the STATUS_ constants; isShowing depends on their numeric order.
	 */
	private int mCurrentFragmentStatus = STATUS_UNKNOWN;
	/**
	 * True once a bar was found. It is saved under SAVEDINSTANCE_KEY_ACTIONBAR, so after
	 * recreation the helpers re-find the bar lazily without a new setTopBar call.
	 */
	private boolean bHasActionBar = false;
	/**
	 * One-shot flag set by setForceRefresh and read, and optionally cleared, by isForceRefresh.
	 */
	private boolean bForceRefreshTag;
	private boolean bHasBeenAdded;//是否被添加
	
	
	/**
	 * Ordered so that STARTED through RESUMED (1 to 3) count as showing; UNKNOWN sits below that
	 * range and PAUSED, STOPED and DESTROYED sit above it.
	 */
	private final static int STATUS_UNKNOWN = 0;
	private final static int STATUS_STARTED = 1;
	private final static int STATUS_STARTED_AND_VIEW_CREATED = 2;
	private final static int STATUS_RESUMED = 3;
	private final static int STATUS_PAUSED = 4;
	private final static int STATUS_STOPED = 5;
	private final static int STATUS_DESTROYED = 6;
	
	private final static String SAVEDINSTANCE_KEY_ACTIONBAR = "actionbar_key";
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCurrentFragmentStatus = STATUS_STARTED;
		// initHandler also runs in every onResume, so subclass implementations must cope with
		// being called repeatedly.
		initHandler();
		
		// The flag is restored only when the key is present; otherwise bHasActionBar stays false
		// and the lazy lookups stay off until setTopBar runs.
		if ((savedInstanceState != null) && savedInstanceState.containsKey(SAVEDINSTANCE_KEY_ACTIONBAR)){
			
			bHasActionBar = savedInstanceState.getBoolean(SAVEDINSTANCE_KEY_ACTIONBAR, false);
			
		}
		LoggerInfo("onCreate");
		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LoggerInfo("onCreateView");
		// Returns whatever the superclass gives; subclasses are expected to inflate their own
		// layout.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning to this fragment adds a new arrival entry each time.
		recordToClass();
		LoggerInfo("onStart");
	}

	@Override
	public void onDestroy() {
		// The Handler is released before teardown; onDestroyView has usually called releaseHandler
		// already, so a second call must be harmless.
		releaseHandler();
		super.onDestroy();
		mCurrentFragmentStatus = STATUS_DESTROYED;
		
		
		try {
			
			// getView() may already be null here, which unbindDrawables ignores; any exception is
			// printed and swallowed so destruction completes.
			unbindDrawables(getView());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// Requests a collection pass after the view tree has been unbound.
		System.gc();
		Runtime.getRuntime().gc();
		LoggerInfo("onDestroy");
	}
	
	/**
	 * Fragment的类名，为空时取 getSimpleName()
	 * 子类可自行赋值
	 */
	protected String mClassName;
	/**
	 * 记录类名到跳转链
	 */
	protected void recordToClass(){
		// The name is resolved lazily and only once; a subclass may preset mClassName to override
		// getSimpleName().
		if (mClassName == null) {
			mClassName = getSimpleName();
		}
		// false marks arriving at this fragment; recordFromClass passes true when leaving it.
		ServiceModel.addActionChain(mClassName, false);
	}
	/**
	 * 从该类跳转到其他类
	 * 跳转之后
	 * 记录
	 */
	protected void recordFromClass(){
		if (mClassName == null) {
			mClassName = getSimpleName();
		}
		ServiceModel.addActionChain(mClassName, true);
	}
	/***
	 * 获取类名，子类可重写
	 * 默认返回 TAG
	 */
	protected String getSimpleName(){
		return TAG;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Persists whether a bar was bound so that onCreate can restore it.
		outState.putBoolean(SAVEDINSTANCE_KEY_ACTIONBAR, bHasActionBar);
		super.onSaveInstanceState(outState);
	}


	/**
	 * 通过反射强制调用 Activity 中 FragmentManager 的
	 * noteStateNotSaved
	 */
	private void invokeFragmentManagerNoteStateNotSaved() {
	    if (Build.VERSION.SDK_INT >= 11) {
	    	try {
			    Class cls = getClass();
			 
			 
			    do{
			        cls = cls.getSuperclass();
			    }while(!"Activity".equals(cls.getSimpleName()));
			 
			    Field fragmentMgrField = cls.getDeclaredField("mFragments");          
			 
			    fragmentMgrField.setAccessible(true);
			 
			    Object fragmentMgr = fragmentMgrField.get(this);
			    cls = fragmentMgr.getClass();
			 
			 
			    Method noteStateNotSavedMethod = cls.getDeclaredMethod("noteStateNotSaved");
			 
			    noteStateNotSavedMethod.invoke(fragmentMgr);
		} catch (Exception e) {
		}
	    }
	}


	@Override
	public void onStop() {
		super.onStop();
		mCurrentFragmentStatus = STATUS_STOPED;
		// A null token removes every pending callback and message on the subclass Handler, so
		// posted work does not run while the fragment is stopped.
		handRemoveCallbacksAndMessages(null);
		LoggerInfo("onStop");
	}

	@Override
	public void onResume() {
		super.onResume();
		mCurrentFragmentStatus = STATUS_RESUMED;
		initHandler();
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		mCurrentFragmentStatus = STATUS_PAUSED;
		LoggerInfo("onPause");
		// Same clearing as in onStop, done earlier so queued work does not run while the fragment
		// is paused either.
		handRemoveCallbacksAndMessages(null);
	}
	
	
	public boolean isShowing(){
		// For example RESUMED (3) and STARTED (1) give true, while PAUSED (4), STOPED (5) and
		// UNKNOWN (0) give false.
		return mCurrentFragmentStatus <= STATUS_RESUMED && mCurrentFragmentStatus > STATUS_UNKNOWN;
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
	 * Binds the ActionBar found in the activity.
	 * 
	 * 
	 * @param activity The activity that defines the ActionBar
	 */
	public void resetTopBarToCurrent(Activity activity) {
		
		setTopBar(activity);
	}
	/**
	 * Binds the ActionBar found in the view.
	 * 
	 * 
	 * @param view The view that contains the ActionBar
	 */
	public void resetTopBarToCurrent(View view) {
		
		setTopBar(view);
	}



	/**
	 * Binds the ActionBar of the passed-in activity, if none is bound yet,
	 * and makes it visible.
	 * 
	 * 
	 * @param activity The activity that defines the ActionBar
	 */
	public void setTopBar(Activity activity) {
		
		// Only the first call looks the bar up; later calls keep the bar already bound, even when
		// given a different activity.
		if (mActionBar == null ) {
			
			mActionBar = (ActionBar) activity.findViewById(getActionBar());
		}
		
		// The flag mirrors the lookup result and is what onSaveInstanceState persists.
		bHasActionBar = mActionBar != null;
		if (mActionBar != null) {
			mActionBar.setVisibility(View.VISIBLE);
		}
	}
	
	public void setTopBar(View view) {
		
		// Unlike the Activity overload, every non-null view replaces the bound bar; a null view
		// keeps the current one.
		if (view != null ) {
			
			mActionBar = (ActionBar) view.findViewById(getActionBar());
		}
		
		bHasActionBar = mActionBar != null;
		if (mActionBar != null) {
			mActionBar.setVisibility(View.VISIBLE);
		}
	}
	
	 /**
     * Set the ActionBar title
     * @param title
     */
    public void setTitle(String title) {
    	// Every helper below repeats this pattern. It re-finds the bar in the host activity only
    	// when one was known to exist, and it needs the fragment attached because getActivity() is
    	// dereferenced. When no bar is found the call does nothing.
    	if (bHasActionBar && mActionBar == null) {
			
			mActionBar = (ActionBar) getActivity().findViewById(getActionBar());
		}
    	
    	if (mActionBar != null) {
			
	        mActionBar.setTitle(title);
		}
    }
    
    /**
     * Set the ActionBar title
     * @param resid Resource id of the string containing the title of the ActionBar
     */
    public void setTitle(int resid) {
    	
    	if (bHasActionBar && mActionBar == null) {
			
			mActionBar = (ActionBar) getActivity().findViewById(getActionBar());
		}
    	
    	if (mActionBar != null) {
    		
    		 mActionBar.setTitle(resid);
		}
       
    }
    
    /**
     * Add specific action to the ActionBar
     * @param action Action to add to the action bar
     */
    public void addAction(ActionBar.Action action) {
    	
    	if (bHasActionBar && mActionBar == null) {
			
			mActionBar = (ActionBar) getActivity().findViewById(getActionBar());
		}
    	
    	if (mActionBar != null) {
    		
    		 mActionBar.addAction(action);
		}
       
    }
    
    /**
     * Add specific action to the ActionBar
     * @param action Action to add to the action bar
     * @param index Index at which to insert the action.
     */
    public void addAction(ActionBar.Action action, int index) {
    	
    	if (bHasActionBar && mActionBar == null) {
			
			mActionBar = (ActionBar) getActivity().findViewById(getActionBar());
		}
    	
    	if (mActionBar != null) {
    		
    		mActionBar.addAction(action, index);		   
		}
      
    }
    
    
    /**
     * Removes action at a specific index.
     * @param index the index of the action to remove.
     */
    public void removeAction(int index) {
    	
    	if (bHasActionBar && mActionBar == null) {
			
			mActionBar = (ActionBar) getActivity().findViewById(getActionBar());
		}
    	
    	// Skipped when the bar has no actions; the index itself is not range-checked here, so that
    	// is left to ActionBar.
    	if (mActionBar != null && mActionBar.getActionCount() > 0) {
    		
    		mActionBar.removeActionAt(index);
		}
        
    }
    
    /**
     * Removes the specified action.
     * @param action the action to remove.
     */
    public void removeAction(ActionBar.Action action) {
    	
    	if (bHasActionBar && mActionBar == null) {
			
			mActionBar = (ActionBar) getActivity().findViewById(getActionBar());
		}
    	
    	if (mActionBar != null) {
    		mActionBar.removeAction(action);
		}
       
    }
    
    /**
     * Removes all actions from the ActionBar.
     */
    public void removeAllActions() {
    	
    	if (bHasActionBar && mActionBar == null) {
			
			mActionBar = (ActionBar) getActivity().findViewById(getActionBar());
		}
    	
    	if (mActionBar != null) {
    		
    		mActionBar.removeAllActions();
		}
       
    }
    
    /**
     * Returns the view id of the ActionBar. Can be overriden to provide a custom id
     * 
     * @return The view id of the ActionBar
     */
    protected int getActionBar() {
        // Overriding this changes the id used by setTopBar and by every lazy lookup.
        return R.id.actionbar;
    }
    
    /***
     * 释放资源
     */
    public void realeaseActionBar(){
    	if (bHasActionBar && mActionBar == null) {
			
			mActionBar = (ActionBar) getActivity().findViewById(getActionBar());
		}
    	
    	if (mActionBar != null) {
    		
    		 // Clears the bar's contents, but mActionBar stays bound.
    		 mActionBar.clearAll();
		}
    }
    
    
    /********************************************************************/
    /**************************Action 相关*******************************/
    /********************************************************************/
    public void addRefreshAction(ActionBar.Action action) {
    	
    	if (bHasActionBar && mActionBar == null) {
			
			mActionBar = (ActionBar) getActivity().findViewById(getActionBar());
		}
    	
    	if (mActionBar != null) {
    		
    		mActionBar.addRefreshAction(action);		   
		}
      
    }
    
    
    
    public void addTextAction(ActionBar.Action action, boolean bg_green){
    	if (bHasActionBar && mActionBar == null) {
			
			mActionBar = (ActionBar) getActivity().findViewById(getActionBar());
		}
    	
    	if (mActionBar != null) {
    		mActionBar.addTextAction(action, bg_green);    		
		}
    }

    public void addButtonAction(ActionBar.Action action) {
		if (bHasActionBar && mActionBar == null) {
		
			mActionBar = (ActionBar) getActivity().findViewById(getActionBar());
		}
		
		if (mActionBar != null) {
			mActionBar.addButtonAction(action);
		}
	}
    
    /**set the big logo image**/
    public void setImageLogo(int resId){
    	if (bHasActionBar && mActionBar == null) {
			
			mActionBar = (ActionBar) getActivity().findViewById(getActionBar());
		}
    	
    	if (mActionBar != null) {
    		mActionBar.setImageLogo(resId);
		}
    }

    /**
     * Sets the home action.
     * @param action The home action or null
     */
    public void setHomeAction(ActionBar.Action action) {
    	// Delegates with null tips, so the swipe-gesture handling below also applies.
    	setHomeAction(action, null);
    }
    public void setHomeAction(ActionBar.Action action, String actionTips) {
    	if (bHasActionBar && mActionBar == null) {
			
			mActionBar = (ActionBar) getActivity().findViewById(getActionBar());
		}
    	
    	if (mActionBar != null) {
    		mActionBar.setHomeAction(action, actionTips);
    		// Only the back-arrow drawable turns the swipe gesture on in the host. Any other
    		// action turns it off. Hosts that are not ZalranoFragmentActivity are left untouched.
    		if (isNeedEnableXSlideGustureDetector(action)) {
    			if (getActivity() instanceof ZalranoFragmentActivity) {
    				((ZalranoFragmentActivity)getActivity()).enableXSlideGestureDetector();
        		}
			} else {
				if (getActivity() instanceof ZalranoFragmentActivity) {
					((ZalranoFragmentActivity)getActivity()).disableXSlideGestureDetector();
				}
			}
		}
    }
    protected boolean isNeedEnableXSlideGustureDetector(ActionBar.Action action){
    	// For example, an action whose resource is actionbar_btn_back returns true; a null action
    	// or any other drawable returns false, which disables the gesture.
    	return action != null && action.getResourceID() == R.drawable.actionbar_btn_back;
    }
    /**
     * Hide the up/home action button
     */
    public void clearHomeAction() {
    	if (bHasActionBar && mActionBar == null) {
			
			mActionBar = (ActionBar) getActivity().findViewById(getActionBar());
		}
    	
    	if (mActionBar != null) {
    		
    		mActionBar.clearHomeAction();
		}
    	
    } 

    /**
     * 设置 ActionBar 某一项的内容
     * @param pos
     * @param resid
     */
    public void setItemContent(int pos,int resid) {
    	if (bHasActionBar && mActionBar == null) {
			
			mActionBar = (ActionBar) getActivity().findViewById(getActionBar());
		}
    	
    	if (mActionBar != null) {
    		
    		mActionBar.setItemContent(pos, resid);
		}

    }
    
    public void setItemBackground(int pos,int resid){

    	if (bHasActionBar && mActionBar == null) {
			
			mActionBar = (ActionBar) getActivity().findViewById(getActionBar());
		}
    	
    	if (mActionBar != null) {
    		
    		mActionBar.setItemBackground(pos, resid);
		}

	}
    /**
     * 设置自己的
     * 这些 内容
     * @param layoutid
     * @return
     */
    public View setMyView(int layoutid){
    	if (bHasActionBar && mActionBar == null) {
			
			mActionBar = (ActionBar) getActivity().findViewById(getActionBar());
		}
    	
    	// Returns null when no bar can be found; otherwise returns the view produced from
    	// layoutid.
    	return mActionBar == null ? null  : mActionBar.setMyView(layoutid);
    }
    
    public void showRefreshProgresBar(){
    	if (bHasActionBar && mActionBar == null) {
			
			mActionBar = (ActionBar) getActivity().findViewById(getActionBar());
		}
    	
    	if (mActionBar != null) {
    		// Shows the bar's progress indicator; removeRefreshProgresBar sets it to GONE.
    		mActionBar.setProgressBarVisibility(View.VISIBLE);
		}
    }
    
    public void removeRefreshProgresBar(){
    	if (bHasActionBar && mActionBar == null) {
			
			mActionBar = (ActionBar) getActivity().findViewById(getActionBar());
		}
    	
    	if (mActionBar != null) {
    		mActionBar.setProgressBarVisibility(View.GONE);
		}
    }
    
	
	
	/**
	 * 一定不要漏了此操作，否则内存泄露
	 * 
	 * @param view
	 */
	protected void unbindDrawables(View view) { // 避免引用无法释放引发的内存问题
		// Walks the tree depth-first, unbinding each child before its parent's children are
		// removed.
		if (view != null) {
			if (view.getBackground() != null) {
				{
					// Clearing the callback drops the drawable's reference back to the view.
					view.getBackground().setCallback(null);
				}
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				// AdapterView throws UnsupportedOperationException from removeAllViews, so its
				// children are only unbound and never detached.
				if (!((view instanceof AdapterView<?>))) {
					((ViewGroup) view).removeAllViews();
				}
			}
		}
	}
	
	
	/**
	 * Subclasses create the Handler here; initHandler, releaseHandler and getHandler are driven by
	 * the lifecycle callbacks above.
	 */
	public abstract void initHandler();
	public abstract void releaseHandler();
	public abstract Handler getHandler();
	public void handPost(Runnable runnable){
		// Each handler helper does nothing whenever getHandler() returns null.
		if (getHandler() != null) {
			getHandler().post(runnable);	
		}
		
	}
	
	public void handPostDelayed(Runnable runnable, long delayMillis){
		
		if (getHandler() != null) {
			getHandler().postDelayed(runnable, delayMillis);
		}
	}
	
	public void handRemoveCallbacks(Runnable runnable){
		
		if (getHandler() != null) {
			getHandler().removeCallbacks(runnable);
		}
	}
	
	public void handRemoveCallbacksAndMessages(Object token){
		
		if (getHandler() != null) {
			getHandler().removeCallbacksAndMessages(token);
		}
	}
	
	
	
	
	
	
	
	/***
	 * 显示Toast
	 * @param id
	 */
	public final void showToast(int id){
			// No check is made here, so id must name a valid string resource and the fragment must
			// be attached.
			Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT).show();
	}
	
	
	
	/***
	 * 显示Toast
	 * @param msg
	 */
	public final void showToast(String msg){
		// A null or empty message shows nothing.
		if (!TextUtils.isEmpty(msg))
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
	
	protected Dialog onCreateDialog(Activity activity , int id) {
		// Defaults to no dialog, so showDialog does nothing unless a subclass overrides this.
		return null;
	}


	public void showDialog(int id) {
		Dialog dialog = onCreateDialog(getActivity(), id);
		if (dialog != null) {
			dialog.show();		
		}
	}
	

	protected ZalranoDialog mWaitingDialog ;
	
	
	public void ShowProgressDialog() {
		
		// Skipped while the activity is finishing; otherwise one waiting dialog is built lazily
		// and reused.
		if (!getActivity().isFinishing()) {
			
			if (mWaitingDialog == null) {
				
				mWaitingDialog = ZalranoDialog.newInstance(getActivity()).getDialogStyleWaiting().getDialog();
				
				   
			}

			// Guards against showing the same dialog twice.
			if (!mWaitingDialog.isShowing()) {
				mWaitingDialog.show();
			}
			 
		}


	}

	
	public void DismissProgressDialog() {
		

		// While the activity is finishing, nothing is dismissed and the field keeps its dialog.
		if (!getActivity().isFinishing()) {
			
			if (mWaitingDialog != null) {
				mWaitingDialog.dismiss();
			}
			
			// Clearing the field makes the next ShowProgressDialog build a fresh dialog.
			mWaitingDialog = null;
			
		}

	}
	
	public ZalranoDialog getWaitingDialog() {
		return mWaitingDialog;
	}
	
	public void removeDialog(int id){
		// Delegates to the host activity, so the fragment must be attached.
		getActivity().removeDialog(id);
	}
	
	
	public void doClassicUpdateOperations(TransactionBaseClass transaction, Enum<JsonRpcModel.JsonRpcState> data) {
		try {
			// The state is compared by identity with the provider's state objects; a state
			// matching none of the branches is ignored.
			if (data == transaction.getDataProvider().getSuccessState()) {
				transaction.getTracerRobot().setDataStatusOld();
				// On success, data is marked old before the three-argument onDataReady runs.
				transaction.onDataReady(true, true, false);
			} else if (data == transaction.getDataProvider().getFailedState()) {
				transaction.getTracerRobot().setDataStatusOld();
				// Shows the model's message; showToast(String) skips it when the message is empty.
				showToast(transaction.getModel().getMsg());
				transaction.onDataReady(false, true);
			} else if (data == transaction.getDataProvider().getErrorState()) {
				transaction.getTracerRobot().setDataStatusOld();
				// Listeners are notified first, and then the shared error tips are shown.
				transaction.onDataReady(false, true);
				AndroidUtil.showErrorTips();
			} else if (data == JsonRpcModel.JsonRpcState.REQUEST_CANCEL) {
				//用户可以主动取消操作
				transaction.getTracerRobot().setDataStatusOld();
				// The cancel case only notifies, with no toast or error tips.
				transaction.onDataReady(false, true);
			}
		} catch (Exception e) {
			// Any exception from the transaction is printed and swallowed.
			e.printStackTrace();
		}
	}
	
	public void setHasBeenAdded(boolean value){
		// Only stored here; the base class itself never reads this flag.
		bHasBeenAdded = value;
	}
	
	public boolean isBeenAdded(){
		return bHasBeenAdded;
	}
	
	/***
	 * 清除错误标志
	 */
	protected void cleanErrorTips(Enum<JsonRpcModel.JsonRpcState> status){
		AndroidUtil.cleanErrorTips(status);
	}
	
	protected void showErrorTips(){
		AndroidUtil.showErrorTips();
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Recorded only after the launch call returns, as a departure entry.
		recordFromClass();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		recordFromClass();
	}
	
	public void setForceRefresh(boolean isForceRefresh){
		bForceRefreshTag = isForceRefresh;
	}
	
	public boolean isForceRefresh(boolean isClearForceRefreshTag){
		// Example: after setForceRefresh(true), isForceRefresh(false) returns true and keeps the
		// flag. A later isForceRefresh(true) returns true and clears it, so the next call returns
		// false.
		if(bForceRefreshTag){
			if(isClearForceRefreshTag){
				bForceRefreshTag = false;
			}
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Empty hook that subclasses can override.
	 */
	public void resetTopbarHomeAction() {
		
	}
	
	@Override
	public void onDestroyView() {
		// The Handler is released before the view goes away; onDestroy calls releaseHandler again.
		releaseHandler();
		super.onDestroyView();
		Logger.info(TAG, "onDestroyView");
		try {
			// The view is still reachable here, so this is where the tree is actually unbound;
			// onDestroy repeats the call.
			unbindDrawables(getView());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
