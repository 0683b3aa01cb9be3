/*
 * Builds the "me" settings menu. onCreate reads optional connection info from the launching
 * intent, shows the become-VIP row only to non-VIP users, and shows the password row only in split
 * login mode. Each on...ButtonClick handler, bound from the layout, opens another screen, a
 * confirm dialog or a web page. Opening the profile editor clears ProfileChangeFlag first, and the
 * back key later reports RESULT_OK to the caller of launch when that flag has been set again,
 * otherwise RESULT_CANCELED. One static Handler is shared by all instances, created lazily by
 * getHandler and cleared by releaseHandler.
 */
package com.zalrano.view.more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrano.activity.R;
import com.zalrano.camera.SnsConfigActivity;
import com.zalrano.library.standard.UserSummary;
import com.zalrano.library.standard.list.ConnectionInfoList;
import com.zalrano.manager.ProfileChangeFlag;
import com.zalrano.manageruserview.EditorAccountActivity;
import com.zalrano.model.user.UserSession;
import com.zalrano.queue.QueueManagerActivity;
import com.zalrano.util.AppHelper;
import com.zalrano.util.TaskManager;
import com.zalrano.util.dialog.DialogHelper;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.webview.SimpleWebView;

/**
 * 我——设置页面
 */
public class MeMySetting extends ZalraNoActivity {

	/**
	 * Static, so every instance of this screen shares one Handler; after releaseHandler it stays
	 * null until getHandler recreates it.
	 */
	private static Handler uiHandler = new Handler();
	private boolean isVip;
	/**
	 * Result sent back on the back key; starts as RESULT_CANCELED and, once set to RESULT_OK,
	 * keeps that value for the rest of this instance's life.
	 */
	int resultCode = RESULT_CANCELED;
	/**
	 * Stays null when the screen was started without a summary carrying connection info; it is
	 * only passed on to MeMyInformation.
	 */
	private ConnectionInfoList connectionInfo = null;

	/**
	 * Starts the screen for a result with request code 10001, so the calling activity receives the
	 * code set in onKeyDown. A null summary or null connection info just leaves the extras out; a
	 * null activity makes the call do nothing.
	 */
	public static void launch(Activity activity, UserSummary summary) {
		Intent intent = new Intent(activity, MeMySetting.class);
		if (summary != null && summary.getConnectionInfo() != null) {
			Bundle savedInstanceState = new Bundle();
			// This key must match the one onCreate reads back.
			savedInstanceState.putParcelable("PARCEL_KEY_CONNINFO",
					summary.getConnectionInfo());
			intent.putExtras(savedInstanceState);
		}
		if (activity != null) {
			activity.startActivityForResult(intent, 10001);
		}
	}

	/**
	 * 显示等待对话框并启动后台任务
	 */
	void startTaskWithWaitingDialog() {
		ShowProgressDialog();
		// The progress dialog is shown first, and the same mWaitingDialog is then handed to
		// TaskManager together with the true flag.
		TaskManager.getInstance().start(true, mWaitingDialog);
	}

	@Override
	public Handler getHandler() {
		if (uiHandler == null) {
			uiHandler = new Handler();
		}
		return uiHandler;
	}

	@Override
	protected String getSimpleName() {
		return "MeMySetting";
	}

	/**
	 * 关于
	 * 
	 * @param view
	 */
	public void onAboutButtonClick(View view) {
		startActivity(new Intent(MeMySetting.this, MoreAbout.class));
	}

	/**
	 * 加V
	 * 
	 * @param view
	 */
	public void onBecomeVipButtonClick(View view) {

		try {
			// The page template is chosen by the app language, and the %s placeholder receives the
			// user id, so user id 42 yields the template with "42" in place of %s.
			String inRequest = AppHelper.isChinese()?"http://m.photoapp.example/star.php?id=%s":"http://m.photoapp.example/enstar.php?id=%s";
			String request = String.format(inRequest,
					UserSession.getInstance().getUserId());

			SimpleWebView.start(
					MeMySetting.this,
					Uri.parse(request).toString(),
					getResources().getString(R.string.TKN_text_become_star));
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拍照设置
	 * 
	 * @param view
	 */
	public void onCameraButtonClick(View view) {
		startActivity(new Intent(MeMySetting.this, MoreCameraSetting.class));
	}

	/**
	 * 清理程序缓存
	 * 
	 * @param view
	 */
	public void onClearCashButtonClick(View view) {
		DialogHelper.Builder builder = DialogHelper.getInstance(MeMySetting.this).newBuilder();
		builder.reset();
		// The cancel button gets a null listener, so ClearCacheConfirmListener on the confirm
		// button is the only action attached to this dialog.
		builder.create(-1, R.string.TKN_cache_dialog_text_gzhang,
						R.string.value_dialog_btn_confirm, new ClearCacheConfirmListener(MeMySetting.this),
						R.string.value_dialog_btn_cancel, null).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the extra that launch stores under "PARCEL_KEY_CONNINFO"; with no extras,
		// connectionInfo stays null.
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			connectionInfo = b.getParcelable("PARCEL_KEY_CONNINFO");
		}

		setContentView(R.layout.seven_me_mysetting);

				setTopBar();

		RelativeLayout manager_become_vip_layout = (RelativeLayout) findViewById(R.id.more_become_vip_layout);

		// VIP status is read once here, so the row does not change if the status changes while the
		// screen is open.
		isVip = UserSession.getInstance().isVip();

		if (isVip) {
			manager_become_vip_layout.setVisibility(View.GONE);
		} else {
			manager_become_vip_layout.setVisibility(View.VISIBLE);
		}

		RelativeLayout set_pwd_rl = (RelativeLayout) findViewById(R.id.set_pwd_rl);
	    ImageView set_pwd_splitline = (ImageView) findViewById(R.id.set_pwd_splitline);
		boolean isSplitLoginMode = UserSession.getInstance().isSplitLoginMode();
		// The password row and its divider line are hidden or shown together, so no separator is
		// left without its row.
		if(!isSplitLoginMode){
			set_pwd_rl.setVisibility(View.GONE);
		    set_pwd_splitline.setVisibility(View.GONE);
		}
		else{
			set_pwd_rl.setVisibility(View.VISIBLE);
		    set_pwd_splitline.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * 退出登录
	 * 
	 */
	public void onExitButtonClick(View view) {

		DialogHelper.Builder builder = DialogHelper.getInstance(MeMySetting.this).newBuilder();
		builder.reset();
		builder.create(-1, R.string.TKN_text_logout_zalrano,
						R.string.value_dialog_btn_confirm, new LogoutConfirmListener(MeMySetting.this),
						R.string.value_dialog_btn_cancel, null).show();
	}

	/**
	 * 意见反馈
	 * 
	 * @param view
	 */
	public void onFeedBackButtonClick(View view) {

		startActivity(new Intent(MeMySetting.this, MoreFeedback.class));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// ProfileChangeFlag is cleared in onPersonalButtonClick before the profile editor
			// opens, so it is true here only if something set it after that.
			if(ProfileChangeFlag.isChanged()){
				resultCode = RESULT_OK;
			}
			setResult(resultCode);
			// Back is always consumed here: the result is set and the screen finishes without
			// calling the superclass.
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 地理位置
	 * 
	 * @param view
	 */
	public void onLocationButtonClick(View view) {
		Intent intent = new Intent();
		// The Action extra tells MeSettingMore which entry opened it; the buttons in this class
		// pass the values 1 through 6, one value per button.
		intent.putExtra("Action", 3);
		intent.setClass(MeMySetting.this, MeSettingMore.class);
		startActivity(intent);
	}

	/**
	 * 账号管理
	 *
	 * @param view
	 */
	public void onManagerAccountButtonClick(View view) {

		startActivity(new Intent(MeMySetting.this, EditorAccountActivity.class));
	}

	/**
	 * 通知设置
	 * 
	 * @param view
	 */
	public void onMessageButtonClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("Action", 4);
		intent.setClass(MeMySetting.this, MeSettingMore.class);
		startActivity(intent);
	}

	/**
	 * 设置密码
	 * 
	 * @param view
	 */
	public void onPasswordButtonClick(View view) {
		startActivity(new Intent(MeMySetting.this, MeSetPwd.class));
	}

	/**
	 * 编辑资料按钮点击回调
	 * 
	 * @param view
	 */
	public void onPersonalButtonClick(View view) {
		// Clearing the flag before opening the editor makes the later back-key check reflect only
		// changes made since this visit began.
		ProfileChangeFlag.setChanged(false);
		// connectionInfo may be null here when launch had none to pass.
		MeMyInformation.start(MeMySetting.this, null, connectionInfo);
	}

	/**
	 * 图片设置
	 * 
	 * @param view
	 */
	public void onPictureButtonClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("Action", 1);
		intent.setClass(MeMySetting.this, MeSettingMore.class);
		startActivity(intent);
	}

	/**
	 * 推送通知设置
	 * 
	 * @param view
	 */
	public void onPushButtonClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("Action", 2);
		intent.setClass(MeMySetting.this, MeSettingMore.class);
		startActivity(intent);
	}

	/**
	 * 关联
	 * 
	 * @param view
	 */
	public void onRelativeButtonClick(View view) {
		startActivity(new Intent(MeMySetting.this, SnsConfigActivity.class));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isVip", isVip);
	}

	/**
	 * 搜索
	 * 
	 * @param view
	 */
	public void onSearchButtonClick(View view) {

	}

	/**
	 * 分享默认及相关参数
	 * 
	 * @param view
	 */
	public void onShareGoodButtonClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("Action", 5);
		intent.setClass(MeMySetting.this, MeSettingMore.class);
		startActivity(intent);
	}

	/**
	 * 分享评论
	 * 
	 * @param view
	 */
	public void onShareThirdCommentButtonClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("Action", 6);
		intent.setClass(MeMySetting.this, MeSettingMore.class);
		startActivity(intent);
	}

	/**
	 * 本地照片/上传列表
	 * 
	 * @param view
	 */
	public void onUploadListButtonClick(View view) {
		QueueManagerActivity.start(MeMySetting.this,null);
	}

	@Override
	public void releaseHandler() {
		if (uiHandler != null) {
			// A null token removes every pending callback and message on the shared handler before
			// the reference is dropped.
			uiHandler.removeCallbacksAndMessages(null);
		}
		uiHandler = null;
	}

	@Override
	public void setTopBar() {
		super.setTopBar();
		setTitle(R.string.TKN_text_my_set);
		// The title and home action are set only after the base top bar has been prepared.
		setHomeAction(new MySettingHomeAction(this));
	}
}
