/*
 * Builds the settings screen, shows or hides some of its rows from the login state and the
 * device's playback level, and routes every row click through one onClick switch to a handler.
 * Each handler opens another screen, a web page, a confirmation dialog or a cache clear. The
 * connection info list is restored from saved state or the fragment arguments, kept across
 * recreation, and handed on to the personal info screen. The top bar is set up on the host
 * activity's bar when hosted by SettingCenterActivity, and otherwise on the action bar inside the
 * inflated layout. A Handler is created, exposed and released through the three handler overrides
 * at the end.
 */
package com.zalrano.view.more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.camera.SnsConfigActivity;
import com.zalrano.data.SharedDatabase;
import com.zalrano.library.standard.list.ConnectionInfoList;
import com.zalrano.manageruserview.EditorAccountActivity;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.MoreModel;
import com.zalrano.queue.QueueManagerActivity;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.ImageManager;
import com.zalrano.util.Program;
import com.zalrano.util.dialogs.ZalranoDialog;
import com.zalrano.video.view.MyVideoView;
import com.zalrano.view.ZalranoFragment;
import com.zalrano.webview.SimpleWebView;

public class SettingCenterFragment extends ZalranoFragment implements View.OnClickListener {

	/**
	 * Bundle key used in three places: onCreate reads the connection list under it,
	 * onSaveInstanceState writes it back, and callers put it in the arguments.
	 */
	public static final String PARCEL_KEY_CONNINFO = "PARCEL_KEY_CONNINFO";
	public static final String PARCEL_KEY_IS_VIP = "PARCEL_KEY_IS_VIP";
	/**
	 * Default format strings with a single %s placeholder; onBecomeVipButtonClick uses them only
	 * when no star_url value is stored.
	 */
	private static final String BECOMESTAR_CN = "http://m.photoapp.example/star.php?id=%s";
	private static final String BECOMESTAR_EN = "http://m.photoapp.example/enstar.php?id=%s";

	public static final int REQUEST_UPDATE_INFO = 10001;
	/**
	 * May stay null if neither the saved state nor the arguments hold the list; it is passed on
	 * unchanged to the personal info screen.
	 */
	private ConnectionInfoList mConnInfoList;

	@Override
	public void resetTopBarToCurrent(Activity activity) {
		super.resetTopBarToCurrent(activity);
		setTitle(R.string.TKN_text_my_set);
		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {

			@Override
			public void performAction(View view) {
				// RESULT_OK is reported only while the MoreModel flag is true, and
				// onPersonalButtonClick clears that flag; in every case the activity then
				// finishes.
				if (MoreModel.getMeSettingStatus()) {
					SettingCenterFragment.this.getActivity().setResult(Activity.RESULT_OK);
				}
				SettingCenterFragment.this.getActivity().finish();
			}
		});
	}

	@Override
	public void resetTopBarToCurrent(View view) {
		super.resetTopBarToCurrent(view);
		realeaseActionBar();
		resetTopbarHomeAction();
		setTitle(R.string.TKN_text_my_set);
	}

	@Override
	public void resetTopbarHomeAction() {
	}

	/**
	 * Saved state wins over the arguments. If a saved bundle exists but lacks the key, the list
	 * becomes null and the arguments are not consulted.
	 */
	public void onCreate(Bundle save) {
		super.onCreate(save);
		if (save == null) {
			save = getArguments();
		}
		if (save != null) {
			mConnInfoList = save.getParcelable(PARCEL_KEY_CONNINFO);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with no parent; the fragment framework attaches the returned
		// view.
		View view = inflater.inflate(R.layout.seven_me_mysetting, null);

		initViews(view);

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written even when null, so a recreated fragment reads the same null back instead of
		// falling back to the arguments.
		outState.putParcelable(PARCEL_KEY_CONNINFO, mConnInfoList);
	}

	private void initViews(View view) {
		// Only one of the two top bar setups runs. The layout's own action bar is hidden when the
		// host activity already supplies one.
		if (getActivity() instanceof SettingCenterActivity) {
			view.findViewById(R.id.actionbar).setVisibility(View.GONE);
			resetTopBarToCurrent(getActivity());
		} else {
			view.findViewById(R.id.actionbar).setVisibility(View.VISIBLE);
			resetTopBarToCurrent(view);
		}

		RelativeLayout vipLayout = (RelativeLayout) view.findViewById(R.id.more_become_vip_layout);
		ImageView vipSplitlineImageView = (ImageView) view.findViewById(R.id.vip_splitline);
		// The VIP row and its divider are shown only when the logged-in user is a VIP, and hidden
		// otherwise.
		boolean is_zalrano_vip = LoginModel.getInstance().isVip();
		if (!is_zalrano_vip) {
			vipLayout.setVisibility(View.GONE);
			vipSplitlineImageView.setVisibility(View.GONE);
		} else {
			vipLayout.setVisibility(View.VISIBLE);
			vipSplitlineImageView.setVisibility(View.VISIBLE);
		}

		RelativeLayout setPwdLayout = (RelativeLayout) view.findViewById(R.id.set_pwd_rl);
		ImageView setPwdSplitline = (ImageView) view.findViewById(R.id.set_pwd_splitline);
		// The password row appears only for the zalrano login type; other login types have no
		// password to set here.
		boolean is_zalrano_login = LoginModel.getInstance().isLoginTypeZalrano();
		if (!is_zalrano_login) {
			setPwdLayout.setVisibility(View.GONE);
			setPwdSplitline.setVisibility(View.GONE);
		} else {
			setPwdLayout.setVisibility(View.VISIBLE);
			setPwdSplitline.setVisibility(View.VISIBLE);
		}

		// On devices MyVideoView reports as low level, the auto play settings block is hidden.
		if (MyVideoView.isLowLevel()) {
			view.findViewById(R.id.auto_play_set).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.auto_play_set).setVisibility(View.VISIBLE);
		}

		// Every row sends clicks to this fragment. Each of these 20 ids has its own case in
		// onClick, so adding a row means adding both a listener and a case.
		view.findViewById(R.id.more_become_vip_btn).setOnClickListener(this);
		view.findViewById(R.id.more_upload).setOnClickListener(this);
		view.findViewById(R.id.more_relative_btn).setOnClickListener(this);
		view.findViewById(R.id.more_sharegood_btn).setOnClickListener(this);
		view.findViewById(R.id.more_share_thirdcomment_btn).setOnClickListener(this);
		view.findViewById(R.id.more_camera_btn).setOnClickListener(this);
		view.findViewById(R.id.more_my_info_set_btn).setOnClickListener(this);
		view.findViewById(R.id.set_pwd_btn).setOnClickListener(this);
		view.findViewById(R.id.more_set_gary_picture_btn).setOnClickListener(this);
		view.findViewById(R.id.more_setting_loc).setOnClickListener(this);
		view.findViewById(R.id.more_set_gary_push_btn).setOnClickListener(this);
		view.findViewById(R.id.more_setting_msg).setOnClickListener(this);
		view.findViewById(R.id.more_manager_account_btn).setOnClickListener(this);
		view.findViewById(R.id.more_exit_current_account_btn).setOnClickListener(this);
		view.findViewById(R.id.more_about_btn).setOnClickListener(this);
		view.findViewById(R.id.more_feedback_btn).setOnClickListener(this);
		view.findViewById(R.id.more_my_clear_cache_btn).setOnClickListener(this);
		view.findViewById(R.id.more_set_auto_playing).setOnClickListener(this);
		view.findViewById(R.id.more_draft_box).setOnClickListener(this);
		view.findViewById(R.id.more_user_guide_btn).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Rows hidden with GONE keep their listeners but cannot be tapped while hidden. Ids
		// without a case fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.set_pwd_btn: {
			onPasswordButtonClick(v);
			break;
		}
		case R.id.more_my_info_set_btn: {
			onPersonalButtonClick(v);
			break;
		}
		case R.id.more_setting_loc: {
			onLocationButtonClick(v);
			break;
		}
		case R.id.more_set_gary_push_btn: {
			onPushButtonClick(v);
			break;
		}
		case R.id.more_setting_msg: {
			onMessageButtonClick(v);
			break;
		}
		case R.id.more_manager_account_btn: {
			onManagerAccountButtonClick(v);
			break;
		}
		case R.id.more_set_auto_playing: {
			onAutoPlayingButtonClick(v);
			break;
		}
		case R.id.more_set_gary_picture_btn: {
			onPictureButtonClick(v);
			break;
		}
		case R.id.more_relative_btn: {
			onRelativeButtonClick(v);
			break;
		}
		case R.id.more_share_thirdcomment_btn: {
			onShareThirdCommentButtonClick(v);
			break;
		}
		case R.id.more_sharegood_btn: {
			onShareGoodButtonClick(v);
			break;
		}
		case R.id.more_upload: {
			onUploadListButtonClick(v);
			break;
		}
		case R.id.more_draft_box: {
			onDraftBoxButtonClick(v);
			break;
		}
		case R.id.more_camera_btn: {
			onCameraButtonClick(v);
			break;
		}
		case R.id.more_my_clear_cache_btn: {
			onClearCashButtonClick(v);
			break;
		}
		case R.id.more_become_vip_btn: {
			onBecomeVipButtonClick(v);
			break;
		}
		case R.id.more_user_guide_btn: {
			onUserGuideButtonClick(v);
			break;
		}
		case R.id.more_feedback_btn: {
			onFeedBackButtonClick(v);
			break;
		}
		case R.id.more_about_btn: {
			onAboutButtonClick(v);
			break;
		}
		case R.id.more_exit_current_account_btn: {
			onExitButtonClick(v);
			break;
		}
		default:
			break;
		}
	}

	public void onSearchButtonClick(View view) {
	}

	public void onBecomeVipButtonClick(View view) {
		// getResources throws IllegalStateException when the fragment is not attached to an
		// activity; catching it means a late click opens no page instead of crashing.
		try {
			// The user ID fills the id query parameter, so ID 123 produces "...star.php?id=123" or
			// "...enstar.php?id=123" depending on the device language; a stored star_url setting wins.
			String format = SharedDatabase.getInstance().getDBString("star_url", AndroidUtil.isChineseLanguage() ? BECOMESTAR_CN : BECOMESTAR_EN);
			// Uri.parse followed by toString hands the formatted string on as a string.
			SimpleWebView.jumpToThis(getActivity(), Uri.parse(String.format(format, LoginModel.getInstance().getUserID())).toString(),
					getResources().getString(R.string.TKN_text_become_star));
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
		}

	}

	/**
	 * 软件使用指南
	 * 
	 * @param view
	 */
	public void onUserGuideButtonClick(View view) {
		// A stored guide_url value overrides the built-in default address.
		SimpleWebView.jumpToThis(getActivity(), SharedDatabase.getInstance().getDBString("guide_url", "http://m.photoapp.example/guide.php"));
	}

	public void onUploadListButtonClick(View view) {
		// The upload list and the draft box rows open the same queue manager screen, with this
		// fragment passed along.
		QueueManagerActivity.jumpToThis(getActivity(), this);
	}

	public void onDraftBoxButtonClick(View view) {
		QueueManagerActivity.jumpToThis(getActivity(), this);
	}

	public void onRelativeButtonClick(View view) {
		Intent intent = new Intent(getActivity(), SnsConfigActivity.class);
		startActivity(intent);
	}

	public void onShareGoodButtonClick(View view) {
		// Seven rows share the MeSettingMore screen and differ only in the Action extra: picture
		// 1, push 2, location 3, message 4, share good 5, third comment 6, auto play 7.
		Intent intent = new Intent();
		intent.putExtra("Action", 5);
		intent.setClass(getActivity(), MeSettingMore.class);
		startActivity(intent);
	}

	public void onShareThirdCommentButtonClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("Action", 6);
		intent.setClass(getActivity(), MeSettingMore.class);
		startActivity(intent);
	}

	public void onCameraButtonClick(View view) {
		Intent intent = new Intent(getActivity(), MoreCameraSetting.class);
		startActivity(intent);
	}

	public void onPersonalButtonClick(View view) {
		// The flag is cleared before the info editor opens. The back action therefore returns
		// RESULT_OK only if the flag is set true again afterwards.
		MoreModel.setMeSettingStatus(false);
		MeMyInformation.jumpToThis(getActivity(), this, mConnInfoList);
	}

	public void onPasswordButtonClick(View view) {
		Intent intent = new Intent(getActivity(), MeSetPwd.class);
		startActivity(intent);
	}

	public void onPictureButtonClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("Action", 1);
		intent.setClass(getActivity(), MeSettingMore.class);
		startActivity(intent);
	}

	public void onLocationButtonClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("Action", 3);
		intent.setClass(getActivity(), MeSettingMore.class);
		startActivity(intent);
	}

	public void onPushButtonClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("Action", 2);
		intent.setClass(getActivity(), MeSettingMore.class);
		startActivity(intent);
	}

	public void onAutoPlayingButtonClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("Action", 7);
		intent.setClass(getActivity(), MeSettingMore.class);
		startActivity(intent);
	}

	public void onMessageButtonClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("Action", 4);
		intent.setClass(getActivity(), MeSettingMore.class);
		startActivity(intent);
	}

	public void onManagerAccountButtonClick(View view) {
		Intent intent = new Intent(getActivity(), EditorAccountActivity.class);
		startActivity(intent);
	}

	public void onExitButtonClick(View view) {
		// Confirmation dialog with its title hidden and -1 for the first two view arguments; the
		// cancel button has a null listener.
		ZalranoDialog.ZalranoDialogStyleConfigViewHolder dilalgViewHolder = ZalranoDialog.newInstance(getActivity()).getDialogStyleConfig();
		dilalgViewHolder.hideTitleLayout(true);
		dilalgViewHolder.updateView(-1, -1, R.string.TKN_text_logout_zalrano, R.string.value_dialog_btn_confirm, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On confirm, the stored "account" file is deleted before AndroidUtil.onFinish
				// runs with 9000 and the host activity.
				Program.getInstance().deleteFile("account");
				AndroidUtil.onFinish(9000, getActivity());
			}
		}, R.string.value_dialog_btn_cancel, null).show();

	}

	public void onAboutButtonClick(View view) {
		startActivity(new Intent(getActivity(), MoreAbout.class));
	}

	public void onFeedBackButtonClick(View view) {
		Intent intent = new Intent(getActivity(), MoreFeedback.class);
		startActivity(intent);
	}

	public void onClearCashButtonClick(View view) {
		gotoClearCache();
	}

	private final void gotoClearCache() {
		// The progress dialog is shown first, then mWaitingDialog is passed to clearCacheFile
		// together with true.
		ShowProgressDialog();

		ImageManager.getInstance().clearCacheFile(true, mWaitingDialog);
	}

	/**
	 * Each instance of this fragment has its own handler, so releaseHandler() drops only the
	 * pending posts queued by this instance and nulls only its handler.
	 */
	private Handler mHandler;

	@Override
	public void initHandler() {
		// Created lazily and only once; further calls keep the same instance. new Handler() binds
		// to the Looper of the calling thread.
		if (mHandler == null) {
			mHandler = new Handler();
		}
	}

	@Override
	public Handler getHandler() {
		// Returns null before initHandler runs and after releaseHandler runs.
		return mHandler;
	}

	@Override
	public void releaseHandler() {
		if (null != mHandler) {
			// A null token removes every pending callback and message on this handler. The field
			// is then nulled, so the next initHandler builds a fresh one.
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}

}
