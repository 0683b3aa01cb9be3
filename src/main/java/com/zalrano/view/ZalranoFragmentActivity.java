/*
 * Base activity that the app's screens extend to share lifecycle bookkeeping, a lazily found
 * action bar, handler helpers, dialogs and a horizontal-swipe-to-finish gesture. onCreate
 * registers the activity with Program and records it in ServiceModel's action chain, and onDestroy
 * unregisters it and strips drawable callbacks from the kept root view. Subclasses supply the
 * Handler through getHandler, initHandler and releaseHandler; the hand* helpers skip their work
 * while getHandler returns null, and the swipe detector is built with that same handler. Action
 * bar helpers do nothing until setMyView or setTopBar has looked up the R.id.actionbar view, and
 * setting a back-icon home action turns on the swipe detector that dispatchTouchEvent consults
 * first.
 */
package com.zalrano.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.activity.view.ActionBar.Action;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.HellActivity;
import com.zalrano.util.Program;
import com.zalrano.util.dialogs.ZalranoDialog;
import com.zalrano.view.XSlideGestureDetector.SwipeTriggeredListener;
import com.zalrano.view.main.MainActivity;

/**
 * 
 * super activity
 * 
 */
public abstract class ZalranoFragmentActivity extends FragmentActivity {

	/**
	 * Ids for the managed-dialog API; showDialog with one of them makes onCreateDialog build the
	 * matching dialog.
	 */
	private static final int DIALOG_PROGRESS = 1001;
	protected static final int DIALOG_CONF = 1002;

	/**
	 * The _conf fields hold the arguments of the latest showConfDialog call; onCreateDialog reads
	 * them when building DIALOG_CONF, so they must be set before showDialog runs.
	 */
	private String _confInfo;
	private String _confTitle;
	private String _confBtnOKText;
	private String _confBtnCancelText;

	private View.OnClickListener _confOKListener;
	private View.OnClickListener _confCancelListener;

	/**
	 * getClass is evaluated per instance, so TAG is the concrete subclass name, e.g. a subclass
	 * LoginActivity gets "LoginActivity".
	 */
	protected final String TAG = getClass().getSimpleName();
	/**
	 * Name written to the action chain; filled from getSimpleName on the first record unless a
	 * subclass sets it earlier.
	 */
	protected String mClassName;

	/**
	 * Null until setMyView or setTopBar finds the view; every other action bar helper checks for
	 * null and silently skips.
	 */
	private ActionBar actionBar = null;

	protected ZalranoDialog mWaitingDialog;

	// swipe detector
	private XSlideGestureDetector mXSlideGestureDetector;

	/** root view of the content, used to unbind drawables on destroy */
	private View mRootView;
	/**
	 * Key under which the framework's saved-state Bundle keeps managed dialogs.
	 */
	private final static String SAVED_DIALOGS_TAG = "android:savedDialogs";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registration happens before super.onCreate; deleteComponent in onDestroy undoes it.
		Program.getInstance().addComponent(this);
		super.onCreate(savedInstanceState);
		// initHandler runs here and again on every onResume, so an implementation is called
		// repeatedly over the activity's life.
		initHandler();
		recordToClass();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initHandler();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A null token makes removeCallbacksAndMessages clear every pending runnable and message,
		// so delayed posts do not run while stopped; onPause does the same.
		handRemoveCallbacksAndMessages(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		removeRefreshProgresBar();
		handRemoveCallbacksAndMessages(null);
	}

	@Override
	protected void onDestroy() {
		// The subclass handler is released before super.onDestroy; drawable unbinding comes last,
		// after the activity has left Program's registry.
		releaseHandler();
		super.onDestroy();
		Program.getInstance().deleteComponent(this);
		unbindDrawables();
	}

	@Override
	public void finish() {
		super.finish();
		// The slide animation applies to every finish, including the one triggered by the swipe
		// gesture.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * drops the saved dialogs so they are not restored
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey(SAVED_DIALOGS_TAG)) {
			savedInstanceState.remove(SAVED_DIALOGS_TAG);
		}
	}

	/** back inside MainActivity goes home; menu may open the hell page */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Hosted as a child of MainActivity, back is consumed and AndroidUtil.appHome is
			// called instead of the default back handling.
			if (this.getParent() instanceof MainActivity) {

				AndroidUtil.appHome(this);
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}

		} else {

			if (keyCode == KeyEvent.KEYCODE_MENU) {
				// The hell page opens only when AndroidUtil.selfKillEntrance returns true; the
				// menu key is still passed to the superclass either way.
				if (AndroidUtil.selfKillEntrance(this)) {
					HellActivity.jumpToThis(this);
				}
			}

			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/** inflates the layout so the root view is kept */
	@Override
	public void setContentView(int layoutResID) {
		// Inflating here and delegating to the View overload is what lets mRootView be recorded
		// for layout-id content too.
		View view = LayoutInflater.from(this).inflate(layoutResID, null);
		setContentView(view);
	}

	/** keeps the root view for unbinding drawables */
	@Override
	public void setContentView(View view) {
		mRootView = view;
		super.setContentView(view);
	}

	/**
	 * Called from onCreate with flag false; recordFromClass uses true after this activity starts
	 * another one.
	 */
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

	/**
	 * Returns the class-name TAG; overriding it changes the name written to the action chain.
	 */
	protected String getSimpleName() {
		return this.TAG;
	}

	/**
	 * ------------------------------------------------------------------
	 * 
	 * ActionBar configuration.
	 */

	public void setTitle(String title) {
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}

	@Override
	public void setTitle(int resid) {
		if (actionBar != null) {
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

	/** refresh ui progress bar */
	public void addRefreshAction(Action action) {
		if (actionBar != null) {
			actionBar.addRefreshAction(action);
		}
	}

	/**
	 * add text action
	 * 
	 * @param action
	 * @param bg_green
	 *            true for a green background
	 */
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
			// The swipe detector is reconfigured only when an action bar exists, because the whole
			// block sits under the null check.
			configXSlideGustureDetector(action);
		}
	}

	/**
	 * config swipe gesture
	 * 
	 * @param action
	 */
	protected void configXSlideGustureDetector(Action action) {
		// A home action with the actionbar_btn_back icon enables swipe-to-finish; any other icon
		// or a null action disables it.
		if (isNeedEnableXSlideGustureDetector(action)) {
			enableXSlideGestureDetector();
		} else {
			disableXSlideGestureDetector();
		}
	}

	protected boolean isNeedEnableXSlideGustureDetector(Action action) {
		return action != null
				&& action.getResourceID() == R.drawable.actionbar_btn_back;
	}

	public void clearHomeAction() {
		if (actionBar != null) {
			actionBar.clearHomeAction();
		}
	}

	public void setItemContent(int index, int resid) {
		if (actionBar != null) {
			actionBar.setItemContent(index, resid);
		}
	}

	public void setItemBackground(int index, int resid) {
		if (actionBar != null) {
			actionBar.setItemBackground(index, resid);
		}
	}

	/**
	 * looks up the actionbar if needed and sets a custom view on it
	 * 
	 * @param layoutid
	 *            layout of the custom view
	 */
	public View setMyView(int layoutid) {

		// The lookup result is used without a null check, so the current layout must contain
		// R.id.actionbar.
		if (actionBar == null) {
			actionBar = (ActionBar) findViewById(R.id.actionbar);
		}

		return actionBar.setMyView(layoutid);
	}

	/** clear actionbar */
	public void realeaseActionBar() {
		if (actionBar != null) {
			actionBar.clearAll();
		}
	}

	public void setTopBar() {

		if (actionBar == null) {
			actionBar = (ActionBar) findViewById(R.id.actionbar);
		}

		// Besides showing the bar, this lookup is what makes the other action bar helpers start
		// working.
		actionBar.setVisibility(ActionBar.VISIBLE);
	}

	/** refresh activity begin */
	public void showRefreshProgresBar() {
		if (actionBar != null) {
			actionBar.setProgressBarVisibility(ActionBar.VISIBLE);
		}
	}

	/** refresh activity finish, hide refresh progress bar */
	public void removeRefreshProgresBar() {
		if (actionBar != null) {
			actionBar.setProgressBarVisibility(ActionBar.GONE);
		}
	}

	/**
	 * ----------------------------------------------------------------
	 * 
	 * Drawable unbinding.
	 */

	protected void unbindDrawables(View view) {

		// Walks the tree depth-first, clearing each background's callback so the drawable no
		// longer holds the view.
		if (view != null) {

			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}

			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				// AdapterView throws UnsupportedOperationException from removeAllViews, so its
				// children are unbound but left attached.
				if (!(view instanceof AdapterView)) {
					((ViewGroup) view).removeAllViews();
				}
			}
		}
	}

	protected void unbindDrawables() {
		// No-op when setContentView was never called, since mRootView is then null.
		unbindDrawables(mRootView);
	}

	/**
	 * Subclass contract: initHandler prepares the handler that getHandler returns, and
	 * releaseHandler is called from onDestroy.
	 */
	public abstract Handler getHandler();

	public abstract void initHandler();

	public abstract void releaseHandler();

	/**
	 * ----------------------------------------------------------------
	 * 
	 * handler.
	 */

	public void handPost(Runnable runnable) {
		if (getHandler() != null) {
			getHandler().post(runnable);
		}
	}

	public void handPostDelayed(Runnable runnable, long time) {
		if (getHandler() != null) {
			getHandler().postDelayed(runnable, time);
		}
	}

	public void handRemoveCallbacks(Runnable runnable) {
		if (getHandler() != null) {
			getHandler().removeCallbacks(runnable);
		}
	}

	public void handRemoveCallbacksAndMessages(Object token) {
		if (getHandler() != null) {
			getHandler().removeCallbacksAndMessages(token);
		}
	}

	/**
	 * --------------------------------------------------------------------
	 * 
	 * Dialog.
	 */

	public final void showToast(int id) {
		Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
	}

	public final void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * show the progress dialog
	 */
	public void ShowProgressDialog() {
		// The waiting dialog is created once and reused; repeated calls while it is showing do not
		// show it again.
		if (!isFinishing()) {
			if (mWaitingDialog == null) {
				mWaitingDialog = ZalranoDialog.newInstance(this)
						.getDialogStyleWaiting().getDialog();
			}
			if (!mWaitingDialog.isShowing()) {
				mWaitingDialog.show();
			}
		}
	}

	/**
	 * dismiss the progress dialog
	 */
	public void DismissProgressDialog() {
		// While finishing this does nothing, so mWaitingDialog keeps its reference.
		if (!isFinishing()) {
			if (mWaitingDialog != null) {
				mWaitingDialog.dismiss();
			}
			mWaitingDialog = null;
		}
	}

	public ZalranoDialog getWaitingDialog() {
		return mWaitingDialog;
	}

	/**
	 * show confirmation dialog with activity
	 */
	protected void showConfDialog(String title, String info, String oktext,
			View.OnClickListener ok_l, String canceltext,
			View.OnClickListener cancel_l) {

		// Discarding the cached dialog forces onCreateDialog to rebuild with the new text;
		// otherwise showDialog would reuse the first instance.
		removeDialog(DIALOG_CONF);

		this._confTitle = title;
		this._confInfo = info;
		this._confBtnOKText = oktext;
		this._confBtnCancelText = canceltext;
		this._confOKListener = ok_l;
		this._confCancelListener = cancel_l;
		// create dialog
		showDialog(DIALOG_CONF);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog result = null;
		switch (id) {
		case DIALOG_PROGRESS: {
			ProgressDialog _waitingDialog = new ProgressDialog(this);
			_waitingDialog
					.setMessage(getResources().getString(
							R.string.TKN_dialog_waiting));
			_waitingDialog.setIndeterminate(true);
			_waitingDialog.setCancelable(true);
			// Cancelling dismisses the dialog and cancels the pending request on the JSON client;
			// a failure there is only printed.
			_waitingDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							try {
								MainModel.getInstance().getZalraNoJsonClient()
										.cancelRequest();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			result = _waitingDialog;
			break;
		}
		case DIALOG_CONF: {
			ZalranoDialog dialog = new ZalranoDialog(this);
			dialog.getDialogStyleConfig().updateViewRecommend(_confTitle,
					_confInfo, _confBtnOKText, _confOKListener,
					_confBtnCancelText, _confCancelListener);
			result = dialog;
			break;
		}
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every start of another activity is recorded after the superclass call, as in
		// startActivityForResult.
		recordFromClass();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * --------------------------------------------------------------------
	 * 
	 * Gesture swipe trigger.
	 */

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		recordFromClass();
	}

	protected void enableXSlideGestureDetector() {

		// The default listener simply finishes the activity when a horizontal swipe is detected.
		enableXSlideGestureDetector(new SwipeTriggeredListener() {

			@Override
			public void onXSwiped() {

				finish();
			}
		});
	}

	/**
	 * enable swipe gesture
	 * 
	 * @param slideTriggeredListener
	 *            ,X slide callback
	 */
	public void enableXSlideGestureDetector(
			SwipeTriggeredListener slideTriggeredListener) {
		// Each call builds a new detector, replacing the previous one, and turns the switch on.
		mXSlideGestureDetector = new XSlideGestureDetector(this, getHandler(),
				slideTriggeredListener);
		mXSlideSwitch = true;
	}

	/** disable gesture swipe */
	public void disableXSlideGestureDetector() {
		mXSlideGestureDetector = null;
		mXSlideSwitch = false;
	}

	/**
	 * in some activity, need a switch to limit sliding.
	 */
	private boolean mXSlideSwitch = false;

	/** in activity on pause limit sliding */
	public void pauseXSlideGestureDetector() {
		mXSlideSwitch = false;
	}

	/** in activity on resume enabled sliding */
	public void resumeXSlideGuestureDetector() {
		mXSlideSwitch = true;
	}

	protected XSlideGestureDetector getXSlideGestureDetector() {
		return mXSlideGestureDetector;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees touches first only when the switch is on and a detector exists; if it
		// consumes the event, views never receive it.
		if (mXSlideSwitch) {
			if (mXSlideGestureDetector != null) {
				if (mXSlideGestureDetector.onTouchEvent(ev)) {
					return true;
				}
			}
		}

		return super.dispatchTouchEvent(ev);
	}
}
