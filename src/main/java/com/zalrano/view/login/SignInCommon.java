/*
 * Shared helper for login screens that links LoginModel notifications to a SignInCommonInterface.
 * init stores the interface and registers it as an observer; onResume and onPause add and remove
 * observers; released drops the model, interface and Sina controller. update maps each
 * JsonRpcState into an interface call or a toast. onCreateDialog builds dialogs by id, and
 * doLoginForSina starts Sina SSO in login mode. The host must forward onActivityResult so that the
 * SSO result arrives.
 */
package com.zalrano.view.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.data.SharedDatabase;
import com.zalrano.library.ShareInfo;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.JsonRpcModel.JsonRpcState;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.MyDialogInterface;
import com.zalrano.util.Program;
import com.zalrano.util.dialogs.ZalranoDialog;
import com.zalrano.view.main.MainActivity;

import java.util.Observable;
import java.util.Observer;

public class SignInCommon {

	/** 密码选择框 */
	public final static int DIALOG_PWD_CHOOSE = 9000;
	/**
	 * Ids below are passed to onCreateDialog.
	 */
	public final static int DIALOG_THIRDCONF = 5;
	/** 升级Dialog */
	public final static int DIALOG_UPGRADE = 6;
	public final static int DIALOG_UPGRADE_CHANGE = 7;

	public static final int DIALOG_BACKDOOR = 9003;
	private AlertDialog _backdoorDialog = null;

	private SSOSinaLoginControler mSinaLoginControler;
	
	/**
	 * Set at construction. released nulls it, and onResume or onPause fetch it again.
	 */
	private LoginModel model = LoginModel.getInstance();

	private SignInCommonInterface signInCommonInterface;

	public void init(SignInCommonInterface signin) {
		signInCommonInterface = signin;
		// The interface is itself an Observer, so init registers it on the model.
		onResume(signin);
	}

	public void onResume(Observer observer) {
		// Before init, or after released, onResume and onPause do nothing.
		if (signInCommonInterface != null) {
			if(model == null){
				model = LoginModel.getInstance();
			}
			model.addObserver(observer);
		}
	}

	public void onPause(Observer observer) {
		if (signInCommonInterface != null) {
			if(model == null){
				model = LoginModel.getInstance();
			}
			model.deleteObserver(observer);
			// Also removes the context the Sina controller registered on its model.
			if(mSinaLoginControler != null){
				mSinaLoginControler.deleteObserver();
			}
		}
	}
	
	public void released() {
		releasedMySelf();
	}
	
	private void releasedMySelf() {
		model = null;
		signInCommonInterface = null;
		if(mSinaLoginControler != null){
			mSinaLoginControler.deleteObserver();
		}
		mSinaLoginControler = null;
		// Afterwards update returns early and onResume and onPause do nothing until init runs
		// again.
		System.gc();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mSinaLoginControler != null) {
			// onPause may have removed the controller's observer while the SSO screen was shown.
			// It is added back before the result is passed on, so the login outcome is delivered.
			mSinaLoginControler.addObserver();
			mSinaLoginControler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	public void update(Observable t, Object o) {

		// Notifications count only when the helper is initialized and has a model, the source is a
		// LoginModel and the argument is an Enum.
		if (signInCommonInterface == null) {
			return;
		}
		if (model == null) {
			return;
		}
		if (!(t instanceof LoginModel)) {
			return;
		}
		if (!(o instanceof Enum)) {
			return;
		}
		// The progress dialog is dismissed for any Enum, including states that none of the
		// branches below match.
		signInCommonInterface.dismissProgressDialog();
		@SuppressWarnings("rawtypes")
		Enum e = (Enum) o;
		AndroidUtil.cleanErrorTips(e);
		if (e == JsonRpcState.LOGINSUCCESS) {
			signInCommonInterface.loginSuccess(model.is_no_update_info(), model.hasInterests());
		} else if (e == JsonRpcState.NEW_UPGRADE) {
			signInCommonInterface.upgrade(model.getUpgradeUrl());
		} else if (e == JsonRpcState.ThirdUpdate) {
			signInCommonInterface.thirdUpdate();
		} else if (e == JsonRpcState.followTuding_success) {
			signInCommonInterface.followTudingSuccess();
		} else if (e == JsonRpcState.FAILED) {
			// For FAILED, a non-empty server message is shown as a toast. Otherwise the generic
			// error tips are shown.
			String strTips = model.getMsg();
			if (TextUtils.isEmpty(strTips)) {
				AndroidUtil.showErrorTips();
			} else {
				Program.showToast(strTips);
			}
		} else if (e == JsonRpcState.ERROR) {
			AndroidUtil.showErrorTips();
		}
	}

	public Dialog onCreateDialog(final int id, final Activity act) {
		Dialog dialog = null;
	    switch (id) {
		case DIALOG_THIRDCONF: {
			ZalranoDialog gypsDialog = new ZalranoDialog(act);
			dialog = gypsDialog;
			gypsDialog.getDialogStyleConfig().updateViewRecommend(
					R.string.TKN_text_thirdlogin_update_title,
					R.string.TKN_text_thirdlogin_update_desc,
					R.string.TKN_button_yes,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Yes closes the dialog and asks the model for the third-party update.
							// Cancel only closes it.
							act.removeDialog(DIALOG_THIRDCONF);
							LoginModel.getInstance().thirdupdate(true);
						}
					}, R.string.TKN_button_cancel,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							act.removeDialog(DIALOG_THIRDCONF);
						}
					});
			break;
		}
		case DIALOG_UPGRADE: {
			// Records the upgrade check time in yyyy/MM/dd/HH form. DIALOG_UPGRADE_CHANGE enters
			// below and skips this.
			SharedDatabase.getInstance().setUpgradeCheck(
					AndroidUtil.createTime("yyyy/MM/dd/HH"));
		}
		// falls through: the upgrade dialog is built the same way
		case DIALOG_UPGRADE_CHANGE: {
			ZalranoDialog gypsDialog = new ZalranoDialog(act);
			dialog = gypsDialog;
			final Resources res = act.getResources();
			String strUpgradeTip = LoginModel.getInstance().getUpgradeDesc();
			// A description that is null or has 0 to 2 characters is replaced by the default
			// message. For example, "[]" has length 2, so the default is used.
			if (strUpgradeTip == null || strUpgradeTip.length() <= 2) {
				strUpgradeTip = res
						.getString(R.string.TKN_dialog_upgrade_zalrano_message);
			}
			gypsDialog.getDialogStyleConfig().updateViewRecommend(
					res.getString(R.string.TKN_text_upgrade_title),
					strUpgradeTip,
					res.getString(R.string.TKN_button_upgrade_ok),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The case's id is removed, so this listener serves both upgrade ids.
							act.removeDialog(id);
							AndroidUtil.onFinish(9002, act);
							AndroidUtil.showNewUpgrade(act, LoginModel
									.getInstance().getUpgradeUrl());
						}
					},
					res.getString(R.string.TKN_button_upgrade_no),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							act.removeDialog(id);
							// Declining the change variant finishes with 9005. The plain variant
							// finishes with 9003, except inside MainActivity, where the dialog
							// just closes.
							if (id == DIALOG_UPGRADE_CHANGE) {
								AndroidUtil.onFinish(9005, act);
							} else if (!(act instanceof MainActivity)) {
								AndroidUtil.onFinish(9003, act);
							}
						}
					});
			break;
		}
		case DIALOG_PWD_CHOOSE: {
			ZalranoDialog gy = new ZalranoDialog(act);
			dialog = gy;
			gy.getDialogStyleSelectView().updateView(-1, new int[] {
					R.string.TKN_text_email_backpwd,
					R.string.TKN_text_phone_backpwd }, new MyDialogInterface() {
				@Override
				public void onClick(int DialogFlag, int SelectIndex) {
					act.removeDialog(DIALOG_PWD_CHOOSE);
					// Only flag 0 is handled, with index 0 for email recovery and 1 for phone
					// recovery. Any other value just closes the dialog.
					switch (DialogFlag) {
					case 0:
						switch (SelectIndex) {
						case 0:
							act.startActivityForResult(new Intent(act,
									EmailGetPwd.class),
									EmailGetPwd.REQUEST_EMAIL_GETPWD);
							break;
						case 1:
							act.startActivityForResult(new Intent(act,
									PhoneGetPwd.class),
									PhoneGetPwd.REQUEST_PHONE_GETPWD);
							break;
						}
						break;
					}
				}
			});
			break;
		}
		case DIALOG_BACKDOOR:
			View backdoorView = LayoutInflater.from(act).inflate(
					R.layout.alert_dialog_backdoor, null);
			MainModel _mainModel = MainModel.getInstance();
			// The fields start with the current JSON and image server URLs. The UA line adds a
			// fixed network-type text.
			EditText ed1 = (EditText) backdoorView.findViewById(R.id.backdoor_sermob);
			ed1.setText(_mainModel.getJsonServerUrl());
			EditText ed2 = (EditText) backdoorView.findViewById(R.id.backdoor_serimage);
			ed2.setText(_mainModel.getImageServerUrl());
			TextView tv = (TextView)backdoorView.findViewById(R.id.backdoor_ua);
			tv.setText(_mainModel.getUA() + " ; career networktype=" + "CDMA");

			_backdoorDialog = new AlertDialog.Builder(act)
					.setTitle("Back Door")
					.setView(backdoorView)
					.setPositiveButton(R.string.TKN_button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									MainModel _mainModel = MainModel.getInstance();
									// The values are read through the _backdoorDialog field. A
									// later DIALOG_BACKDOOR build overwrites that field.
									EditText ed1 = (EditText) _backdoorDialog.findViewById(R.id.backdoor_sermob);
									// Saves both edited server URLs through MainModel, using the
									// Activity.
									_mainModel.setJsonServerUrl(act, ed1.getText().toString());
									EditText ed2 = (EditText) _backdoorDialog.findViewById(R.id.backdoor_serimage);
									_mainModel.setImageServerUrl(act, ed2.getText().toString());
								}
							})
					.setNegativeButton(R.string.TKN_button_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			dialog = _backdoorDialog;
			break;
		default:
			break;
		}
		// Null for an unknown id.
		return dialog;
	}

	public void doLoginForSina(Context context, boolean bIsChangeCount, SignInCommonInterface signin, ShareInfo ShareCmd, boolean isFromSina){
		init(signin);
		// 1 is ATTENTION_LOGIN. A new controller replaces the field on each call, and its
		// constructor registers the context on LoginModel.
		mSinaLoginControler = new SSOSinaLoginControler(context, 1, bIsChangeCount, ShareCmd, isFromSina);
		mSinaLoginControler.doGetAccessToken();
	}
}
