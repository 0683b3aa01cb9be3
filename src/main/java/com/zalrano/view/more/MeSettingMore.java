/*
 * Shows one group of setting switches, picked by the integer Action extra, and keeps each switch
 * in step with its stored or remote value. onCreate hides every group, shows and wires the chosen
 * one, reads any cached Setting into the switches, then calls ailingdi_security_getsetting on
 * MoreModel. Some switches write straight to local stores (SharedDatabase, AutoPlayingHelper,
 * ApplicationData); others send requests through MoreModel or MsgFilterModel. Those models report
 * back as JsonRpcState values to update(), which hides the progress indicators, refreshes switches
 * or shows an error. The activity observes both models only between onResume and onPause.
 */
package com.zalrano.view.more;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.data.SharedDatabase;
import com.zalrano.library.Setting;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MoreModel;
import com.zalrano.oldmodel.MsgFilterModel;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.ApplicationData;
import com.zalrano.util.AutoPlayingHelper;
import com.zalrano.view.ZalraNoActivity;

import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

public class MeSettingMore extends ZalraNoActivity implements Observer {

	private final Logger logger = Logger.getLogger(MeSettingMore.class);

	/**
	 * Intent key read in onCreate. Values 1 to 7 pick a settings group, and any other value closes
	 * the screen; a missing extra reads as 0, so it also closes.
	 */
	public final static String EXTRA_ACTION = "Action";
	/**
	 * Kept for updateProgressStatus, which acts only on actions 5 and 6.
	 */
	private int action;

	/**
	 * Taken from MoreModel.getInstance() in onCreate; this is the object observed in onResume and
	 * asked for shareGood, shareThirdComment and security_allpermissions requests.
	 */
	private MoreModel _model;

	/**
	 * Row switches created by the init*Compontent methods for the chosen action; for other actions
	 * they stay null, which is why doSetting and updateLayout test them before use.
	 */
	private ImageView switchUploadSource;
	private ImageView switchPic2Native;
	private ImageView notificationSwitch;// 通知声音
	private ImageView likesCheckBox;// 喜欢
	private ImageView remainCheckBox_notification;// 提醒通知
	private ImageView remainCheckBox_comment;// 评论通知
	private ImageView remainCheckBox_atme;// @通知
	private ImageView remainCheckBox;// 全部通知
	private ImageView privateMsgCheckBox;// 私信通知

	private ImageView switchShareGood;
	private ImageView switchShareThirdComment;
	private ImageView switchAutoPlay;
	private ImageView locationSwitch;
	private ImageView msgRemindCheck;
	/**
	 * Group containers found in initLayoutVisible. The rows reuse the same child ids, so each
	 * child is looked up inside its own container rather than on the activity, where the ids would
	 * not be unique.
	 */
	private LinearLayout push;
	private LinearLayout msg;
	private LinearLayout msgRemind;
	private LinearLayout location;
	private LinearLayout location2;
	private LinearLayout sharegood;
	private LinearLayout shareThirdComment;
	private LinearLayout autoPlay;
	private LinearLayout pic2Native;
	private LinearLayout uploadSource;

	/**
	 * A new instance per screen, unlike the shared MoreModel; it carries the message filter
	 * request, and its result reaches update() through the MsgFilterModel branch.
	 */
	private MsgFilterModel filterModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_set_more);
		_model = MoreModel.getInstance();
		filterModel = new MsgFilterModel();
		setTopBar();
		// With the default of 0, initLayoutVisible calls finish(), which only schedules closing,
		// so initButtons, updateLayout and the fetch below still run.
		initLayoutVisible(getIntent().getIntExtra(EXTRA_ACTION, 0));
		initButtons();
		updateLayout();
		// Its result is handled in update(); getSetting_success triggers updateLayout and
		// updateProgressStatus(true).
		MoreModel.getInstance().ailingdi_security_getsetting();
	}

	@Override
	public void setTopBar() {
		super.setTopBar();
		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
			@Override
			public void performAction(View view) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so states a model publishes while the screen is
		// paused never reach update().
		_model.addObserver(this);
		filterModel.addObserver(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		_model.deleteObserver(this);
		filterModel.deleteObserver(this);
	}

	/**
	 * Every group is hidden first and only the chosen action's groups are shown again. Only
	 * actions 1, 3, 5, 6 and 7 create row switches; for the others those fields stay null.
	 */
	private void initLayoutVisible(int action) {
		this.action = action;
		push = (LinearLayout) findViewById(R.id.layout_push);
		msg = (LinearLayout) findViewById(R.id.layout_msg);
		pic2Native = (LinearLayout) findViewById(R.id.more_set_about_picture_gary);
		autoPlay = (LinearLayout) findViewById(R.id.layout_auto_playing);
		uploadSource = (LinearLayout) findViewById(R.id.layout_more_upload_source);
		location2 = (LinearLayout) findViewById(R.id.layout_location);
		msgRemind = (LinearLayout) findViewById(R.id.more_set_privacy_msg_btn);
		location = (LinearLayout) findViewById(R.id.more_set_privacy_location_btn);
		sharegood = (LinearLayout) findViewById(R.id.layout_sharegood);
		shareThirdComment = (LinearLayout) findViewById(R.id.layout_share_thirdComment);
		push.setVisibility(View.GONE);
		msg.setVisibility(View.GONE);
		pic2Native.setVisibility(View.GONE);
		autoPlay.setVisibility(View.GONE);
		uploadSource.setVisibility(View.GONE);
		location2.setVisibility(View.GONE);
		msgRemind.setVisibility(View.GONE);
		location.setVisibility(View.GONE);
		sharegood.setVisibility(View.GONE);
		shareThirdComment.setVisibility(View.GONE);
		// the action picks which group of settings is shown; unknown actions close the screen
		switch (action) {
		case 1:
			setTitle(R.string.TKN_more_about_picture_all);
			// Cases 1 and 7 both build all three media switches, but case 1 shows only the picture
			// row; the auto-play and upload rows are wired yet stay hidden.
			initMediaCompontent();
			pic2Native.setVisibility(View.VISIBLE);
			break;
		case 2:
			setTitle(R.string.TKN_more_about_push_remain);
			push.setVisibility(View.VISIBLE);
			break;
			
		case 3:
			setTitle(R.string.TKN_text_setprivacy_text_setting);
			initPrivacyCompontent();
			location2.setVisibility(View.VISIBLE);
			msgRemind.setVisibility(View.VISIBLE);
			location.setVisibility(View.VISIBLE);
			break;
		case 4:
			setTitle(R.string.TKN_text_msg_text_null);
			msg.setVisibility(View.VISIBLE);
			break;
		case 5:
			setTitle(R.string.TKN_setting_sharegood_null);
			initShareCompontent();
			sharegood.setVisibility(View.VISIBLE);
			break;
		case 6:
			setTitle(R.string.TKN_setting_share_thirdcomment_button_name);
			// Cases 5 and 6 both build both share switches, and updateProgressStatus touches both,
			// so building them here avoids null switches in that method even when only one row is
			// visible.
			initShareCompontent();
			shareThirdComment.setVisibility(View.VISIBLE);
			sharegood.setVisibility(View.VISIBLE);
			break;
		case 7:
			setTitle(R.string.TKN_more_about_auto_playing);
			initMediaCompontent();
			autoPlay.setVisibility(View.VISIBLE);
			pic2Native.setVisibility(View.VISIBLE);
			uploadSource.setVisibility(View.VISIBLE);
			break;
		default:
			finish();
			break;
		}
	}

	/**
	 * Both share switches start selected no matter what the server holds; their real values arrive
	 * only when updateProgressStatus(true) runs after a settings fetch.
	 */
	private void initShareCompontent() {
		switchShareGood = (ImageView) sharegood.findViewById(R.id.me_setting_more_item_synswitch_switch);
		switchShareGood.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onShareGoodClick(v);
			}
		});
		switchShareGood.setSelected(true);
		TextView switchShareGoodTx = (TextView) sharegood.findViewById(R.id.me_setting_more_item_synswitch_textview);
		switchShareGoodTx.setText(R.string.TKN_setting_sharegood_null_blank2);
		// setCompoundDrawables draws a drawable at its own bounds, so the bounds are set to its
		// minimum size first; without this the icon would have an empty size.
		Drawable ssgdrawable = getResources().getDrawable(R.drawable.set_sharegood);
		ssgdrawable.setBounds(0, 0, ssgdrawable.getMinimumWidth(), ssgdrawable.getMinimumHeight());
		switchShareGoodTx.setCompoundDrawables(ssgdrawable, null, null, null);

		TextView shareGoodDescriptTx = (TextView) sharegood.findViewById(R.id.me_setting_more_item_synswitch_desctript);
		shareGoodDescriptTx.setText(R.string.TKN_setting_sharegood_descript);

		switchShareThirdComment = (ImageView) shareThirdComment.findViewById(R.id.me_setting_more_item_synswitch_switch);
		switchShareThirdComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onShareThirdCommentClick(v);
			}
		});
		switchShareThirdComment.setSelected(true);
		TextView switchShareThirdCommentTx = (TextView) shareThirdComment
				.findViewById(R.id.me_setting_more_item_synswitch_textview);
		switchShareThirdCommentTx.setText(R.string.TKN_setting_share_thirdcomment_button_name_title);
		Drawable sstdrawable = getResources().getDrawable(R.drawable.set_share_thirdcomment);
		sstdrawable.setBounds(0, 0, sstdrawable.getMinimumWidth(), sstdrawable.getMinimumHeight());
		switchShareThirdCommentTx.setCompoundDrawables(sstdrawable, null, null, null);

		TextView shareThirdCommentDescriptTx = (TextView) shareThirdComment
				.findViewById(R.id.me_setting_more_item_synswitch_desctript);
		shareThirdCommentDescriptTx.setText(R.string.TKN_setting_share_thirdcomment_descript);
	}

	/**
	 * The message switch starts from the stored isAllCanMSG2Me flag. The location switch starts
	 * selected, and updateLayout corrects it once a Setting is cached. Both use the shared click
	 * listener, which is a field initializer and so already exists when onCreate runs.
	 */
	private void initPrivacyCompontent() {

		msgRemindCheck = (ImageView) msgRemind.findViewById(R.id.me_setting_more_item_synswitch_switch);
		msgRemindCheck.setOnClickListener(click);
		msgRemindCheck.setSelected(SharedDatabase.getInstance().isAllCanMSG2Me());
		TextView msgRemindSwitchTx = (TextView) msgRemind.findViewById(R.id.me_setting_more_item_synswitch_textview);
		msgRemindSwitchTx.setText(R.string.TKN_msg_fiter_all_check);
		Drawable msgdrawable = getResources().getDrawable(R.drawable.set_msg);
		msgdrawable.setBounds(0, 0, msgdrawable.getMinimumWidth(), msgdrawable.getMinimumHeight());
		msgRemindSwitchTx.setCompoundDrawables(msgdrawable, null, null, null);

		TextView msgRemindDescriptTx = (TextView) msgRemind.findViewById(R.id.me_setting_more_item_synswitch_desctript);
		msgRemindDescriptTx.setText(R.string.TKN_msg_fiter_tip);

		locationSwitch = (ImageView) location.findViewById(R.id.me_setting_more_item_synswitch_switch);
		locationSwitch.setOnClickListener(click);
		locationSwitch.setSelected(true);
		TextView locationSwitchTx = (TextView) location.findViewById(R.id.me_setting_more_item_synswitch_textview);
		locationSwitchTx.setText(R.string.TKN_text_my_privacy_location);
		Drawable sstdrawable = getResources().getDrawable(R.drawable.set_privacy);
		sstdrawable.setBounds(0, 0, sstdrawable.getMinimumWidth(), sstdrawable.getMinimumHeight());
		locationSwitchTx.setCompoundDrawables(sstdrawable, null, null, null);

		TextView locationDescriptTx = (TextView) location.findViewById(R.id.me_setting_more_item_synswitch_desctript);
		locationDescriptTx.setText(R.string.TKN_setting_location_descript);

	}

	/**
	 * Each switch starts from its local stored value, so these rows are correct without any server
	 * reply; clicks are routed through the shared click listener.
	 */
	private void initMediaCompontent() {
		switchPic2Native = (ImageView) pic2Native.findViewById(R.id.me_setting_more_item_synswitch_switch);
		switchPic2Native.setOnClickListener(click);
		switchPic2Native.setSelected(SharedDatabase.getInstance().isPic2Native());
		TextView is2NativeSwitchTx = (TextView) pic2Native.findViewById(R.id.me_setting_more_item_synswitch_textview);
		is2NativeSwitchTx.setText(R.string.TKN_setting_save_to_phone);
		Drawable is2NativeDrawable = getResources().getDrawable(R.drawable.set_savephotonative);
		is2NativeDrawable.setBounds(0, 0, is2NativeDrawable.getMinimumWidth(), is2NativeDrawable.getMinimumHeight());
		is2NativeSwitchTx.setCompoundDrawables(is2NativeDrawable, null, null, null);
		TextView pic2NativeDesctriptTx = (TextView) pic2Native.findViewById(R.id.me_setting_more_item_synswitch_desctript);
		pic2NativeDesctriptTx.setText(R.string.TKN_setting_save_tip);

		switchAutoPlay = (ImageView) autoPlay.findViewById(R.id.me_setting_more_item_synswitch_switch);
		switchAutoPlay.setOnClickListener(click);
		switchAutoPlay.setSelected(AutoPlayingHelper.isNeedAutoPlaying());
		TextView autoPlaySwitchTx = (TextView) autoPlay.findViewById(R.id.me_setting_more_item_synswitch_textview);
		autoPlaySwitchTx.setText(R.string.value_auto_playing_always_playing);
		Drawable audoplayDrawable = getResources().getDrawable(R.drawable.set_push);
		audoplayDrawable.setBounds(0, 0, audoplayDrawable.getMinimumWidth(), audoplayDrawable.getMinimumHeight());
		autoPlaySwitchTx.setCompoundDrawables(audoplayDrawable, null, null, null);

		TextView autoPlayDesctriptTx = (TextView) autoPlay.findViewById(R.id.me_setting_more_item_synswitch_desctript);
		autoPlayDesctriptTx.setText(R.string.value_auto_playing_des);

		switchUploadSource = (ImageView) uploadSource.findViewById(R.id.me_setting_more_item_synswitch_switch);
		switchUploadSource.setOnClickListener(click);
		switchUploadSource.setSelected(SharedDatabase.getInstance().isUploadUsedSource());
		TextView uploadSourceSwitchTx = (TextView) uploadSource.findViewById(R.id.me_setting_more_item_synswitch_textview);
		uploadSourceSwitchTx.setText(R.string.TKN_text_more_setting_upload_source_title);
		Drawable ussdrawable = getResources().getDrawable(R.drawable.set_upload_source);
		ussdrawable.setBounds(0, 0, ussdrawable.getMinimumWidth(), ussdrawable.getMinimumHeight());
		uploadSourceSwitchTx.setCompoundDrawables(ussdrawable, null, null, null);
		TextView uploadSourceDescriptTx = (TextView) uploadSource.findViewById(R.id.me_setting_more_item_synswitch_desctript);
		uploadSourceDescriptTx.setText(R.string.TKN_text_more_setimg_upload_source);
	}

	/**
	 * These switches are looked up on the whole activity, not inside a group container, and no
	 * listener is set here. The public on...Click(View) handlers below toggle them and save their
	 * state through ApplicationData.
	 */
	private void initButtons() {

		privateMsgCheckBox = (ImageView) findViewById(R.id.more_set_private_message);
		remainCheckBox = (ImageView) findViewById(R.id.more_set_remined_msg);
		remainCheckBox_atme = (ImageView) findViewById(R.id.more_set_remind_atme);
		remainCheckBox_comment = (ImageView) findViewById(R.id.more_set_remind_comment);
		remainCheckBox_notification = (ImageView) findViewById(R.id.more_set_remind_notification);
		likesCheckBox = (ImageView) findViewById(R.id.more_set_remined_msg_likes);
		notificationSwitch = (ImageView) findViewById(R.id.more_set_remined_msg_notification_sound);// 通知声音

	}

	/**
	 * Both progress indicators are shown before the request; every MsgFilterModel result, success
	 * or not, dismisses them in update().
	 */
	private void setMsgFilter(boolean bl) {
		showRefreshProgresBar();
		ShowProgressDialog();
		filterModel.setMsgFilter(bl);
	}

	/**
	 * Runs only after a SUCCESS from MsgFilterModel. The switch is reset from the stored flag
	 * rather than from the value that was requested.
	 */
	private void updateMSGFilter() {
		if (!SharedDatabase.getInstance().isAllCanMSG2Me()) {
			msgRemindCheck.setSelected(false);
		} else {
			msgRemindCheck.setSelected(true);
		}
	}

	/**
	 * Encodes the location switch as a permission code. Selected or absent gives 0, unselected
	 * gives 2. For example, unselecting the switch while the cached Setting holds 0 sends
	 * security_allpermissions(true, 0, 2) and writes 2 into the cache before any reply. With no
	 * cached Setting the request is always sent.
	 */
	private void doSetting() {
		int locper = 0;
		if (locationSwitch != null && !locationSwitch.isSelected())
			locper = 2;
		Setting _setting = MoreModel.getInstance().getSetting();
		if (_setting != null) {
			if (locper != _setting.getLocPer()) {
				_model.security_allpermissions(true, 0, locper);
			}
			_setting.setLocPer(locper);
		} else {
			_model.security_allpermissions(true, 0, locper);
		}
	}

	@Override
	public void update(Observable observable, Object arg) {
		logger.debug("update....");

		// The MoreModel branch acts only on Enum arguments and ignores any other notification;
		// every Enum state first dismisses both progress indicators.
		if (observable instanceof MoreModel) {
			if (arg instanceof Enum) {
				DismissProgressDialog();
				removeRefreshProgresBar();
				final Enum<JsonRpcModel.JsonRpcState> state = (Enum<JsonRpcModel.JsonRpcState>) arg;
				AndroidUtil.cleanErrorTips(state);
				if (state == JsonRpcModel.JsonRpcState.getSetting_success) {
					updateLayout();
					updateProgressStatus(true);
				} else if (state == JsonRpcModel.JsonRpcState.SETTING_SHAREGOOD_SUCCESS
						|| state == JsonRpcModel.JsonRpcState.SETTING_SHARE_THIRDCOMMENT_SUCCESS
						|| state == JsonRpcModel.JsonRpcState.setpermission_success
						|| state == JsonRpcModel.JsonRpcState.USER_SETCOMMENT_NOTICES_SUCCESS) {
					// nothing to update for these results
				} else if (state == JsonRpcModel.JsonRpcState.FAILED) {
					// A non-empty message from the model is preferred; a null or empty one falls
					// back to the generic error string.
					if (_model.getMsg() != null && _model.getMsg().length() > 0)
						showToast(_model.getMsg());
					else
						showToast(R.string.TKN_progress_error);
					// For actions 5 and 6 a failure puts both share switches back to selected.
					updateProgressStatus(false);
				} else if (state == JsonRpcModel.JsonRpcState.ERROR) {
					AndroidUtil.showErrorTips();
					updateProgressStatus(false);
				}
			}
		} else if (observable instanceof MsgFilterModel) {
			// The MsgFilterModel branch treats every notification as a state and dismisses the
			// progress shown by setMsgFilter before checking which state it is.
			DismissProgressDialog();
			removeRefreshProgresBar();
			final Enum<JsonRpcModel.JsonRpcState> state = (Enum<JsonRpcModel.JsonRpcState>) arg;
			AndroidUtil.cleanErrorTips(state);
			if (state == JsonRpcModel.JsonRpcState.SUCCESS) {
				updateMSGFilter();
			} else if (state == JsonRpcModel.JsonRpcState.FAILED) {
				// The failure text comes from the MoreModel instance, not from filterModel.
				if (_model.getMsg() != null && _model.getMsg().length() > 0)
					showToast(_model.getMsg());
				else
					showToast(R.string.TKN_progress_error);
			} else if (state == JsonRpcModel.JsonRpcState.ERROR) {
				AndroidUtil.showErrorTips();
			}
		}
	}

	/**
	 * With no cached Setting nothing changes, so the switches keep the values the init methods
	 * gave them. LocPer 2 means unselected and any other value selected, matching the encoding in
	 * doSetting.
	 */
	private void updateLayout() {
		Setting _setting = MoreModel.getInstance().getSetting();

		if (_setting != null) {
			if (_setting.getLocPer() == 2) {
				if (locationSwitch != null)
					locationSwitch.setSelected(false);
			} else {
				if (locationSwitch != null)
					locationSwitch.setSelected(true);
			}
			// The notification switches come from ApplicationData whatever the action is, because
			// initButtons finds them for every action.
			if (privateMsgCheckBox != null)
				privateMsgCheckBox.setSelected(ApplicationData.getAppData().isShowPrivate());
			if (remainCheckBox != null)
				remainCheckBox.setSelected(ApplicationData.getAppData().isShowRemind());
			if (remainCheckBox_atme != null)
				remainCheckBox_atme.setSelected(ApplicationData.getAppData().isShowRemind_atme());
			if (remainCheckBox_comment != null)
				remainCheckBox_comment.setSelected(ApplicationData.getAppData().isShowRemind_comment());
			if (remainCheckBox_notification != null)
				remainCheckBox_notification.setSelected(ApplicationData.getAppData().isShowRemind_notification());
			if (likesCheckBox != null)
				likesCheckBox.setSelected(ApplicationData.getAppData().isShowPraise());
			if (notificationSwitch != null)
				notificationSwitch.setSelected(ApplicationData.getAppData().isNotificationVoiceOn());
		}

	}

	/**
	 * Only actions 5 and 6 have anything to restore. The share switches come back, their progress bars are
	 * hidden, and on failure both switches fall back to selected.
	 */
	private void updateProgressStatus(final boolean success) {
		switch (action) {
		case 5:
		case 6:
			// The two runnables are posted separately; each shows its switch again, hides that
			// row's progress bar and picks the selection.
			handPost(new Runnable() {

				@Override
				public void run() {
					switchShareThirdComment.setVisibility(View.VISIBLE);
					shareThirdComment.findViewById(R.id.me_setting_more_item_synswitch_progressbar).setVisibility(View.GONE);
					if (success) {
						// On success the selection comes from the cached Setting's public flags,
						// so this path depends on getSetting() returning a Setting.
						switchShareThirdComment.setSelected(_model.getSetting().isShareThirdComment);
					} else {
						switchShareThirdComment.setSelected(true);
					}
				}
			});

			handPost(new Runnable() {

				@Override
				public void run() {
					switchShareGood.setVisibility(View.VISIBLE);
					sharegood.findViewById(R.id.me_setting_more_item_synswitch_progressbar).setVisibility(View.GONE);
					if (success) {
						switchShareGood.setSelected(_model.getSetting().isShareGood);
					} else {
						switchShareGood.setSelected(true);
					}
				}
			});
			break;

		default:
			break;
		}

	}

	/**
	 * Shared by the privacy and media switches. The selection is flipped first, so each branch
	 * reads the new state. For example, a selected location switch becomes unselected and
	 * doSetting then sends code 2.
	 */
	private final View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			v.setSelected(!v.isSelected());
			if (v == locationSwitch) {
				MoreModel.setMeSettingStatus(true);
				doSetting();
			} else if (v == switchPic2Native) {
				// Picture saving and upload source are stored only on the device; no request is
				// made.
				SharedDatabase.getInstance().set2Native(v.isSelected());
			} else if (v == switchUploadSource) {
				SharedDatabase.getInstance().setUploadUsedSource(v.isSelected());
			} else if (v == msgRemindCheck) {
				setMsgFilter(v.isSelected());
			} else if (v == switchAutoPlay) {
				onAutoPlayingOnClick(v);
			}
		}
	};

	/**
	 * 消息推送接收
	 */
	public void onDMPushOnClick(View view) {

		// Same pattern in each handler down to onNotificationSoundSwitchClick: invert the
		// selection, store the new value on ApplicationData, then call ServiceModel.saveDataBase
		// with this activity. The switch changes even if saving does nothing.
		boolean state = (view.isSelected() ? false : true);
		view.setSelected(state);

		ApplicationData.getAppData().setShowPrivate(state);
		ServiceModel.getInstance().saveDataBase(this);
	}

	public void onNoticePushOnClick(View view) {
		boolean state = (view.isSelected() ? false : true);
		view.setSelected(state);
		ApplicationData.getAppData().setShowRemind(state);
		ServiceModel.getInstance().saveDataBase(this);
	}

	/**
	 * 响应@提到我
	 */
	public void onRemindAtmeClick(View view) {
		boolean state = (view.isSelected() ? false : true);
		view.setSelected(state);
		ApplicationData.getAppData().setShowRemind_atme(state);
		ServiceModel.getInstance().saveDataBase(this);
	}

	/**
	 * 响应提醒通知
	 */
	public void onRemindNotificationClick(View view) {
		boolean state = (view.isSelected() ? false : true);
		view.setSelected(state);
		ApplicationData.getAppData().setShowRemind_notification(state);
		ServiceModel.getInstance().saveDataBase(this);
	}

	/**
	 * 响应评论提醒
	 */
	public void onRemindCommentClick(View view) {
		boolean state = (view.isSelected() ? false : true);
		view.setSelected(state);
		ApplicationData.getAppData().setShowRemind_comment(state);
		ServiceModel.getInstance().saveDataBase(this);
	}

	public void onLikedPushOnClick(View view) {
		boolean state = (view.isSelected() ? false : true);
		view.setSelected(state);
		ApplicationData.getAppData().setShowPraise(state);
		ServiceModel.getInstance().saveDataBase(this);
	}

	/**
	 * 信息提醒声音
	 */
	public void onNotificationSoundSwitchClick(View view) {
		boolean state = (view.isSelected() ? false : true);
		view.setSelected(state);
		ApplicationData.getAppData().setNotificationVoice(state);
		ServiceModel.getInstance().saveDataBase(this);
	}

	public void onShareGoodClick(View view) {
		// The switch flips before the request is sent. A success result changes nothing, and only
		// a settings reload for action 5 or 6 corrects it.
		boolean bl = view.isSelected() ? false : true;
		view.setSelected(bl);
		_model.shareGood(bl);
	}

	/**
	 * Same flip-then-request pattern as onShareGoodClick; update() also ignores the success state
	 * of this request.
	 */
	public void onShareThirdCommentClick(View view) {
		boolean bl = view.isSelected() ? false : true;
		view.setSelected(bl);
		_model.shareThirdComment(bl);
	}

	/**
	 * Unlike the shared listener, this does not flip the view; it sends the current selection as
	 * it stands, so a selected view requests setMsgFilter(true).
	 */
	public void onMsgRemindClick(View view) {
		if (view.isSelected()) {
			setMsgFilter(true);
		} else {
			setMsgFilter(false);
		}

	}

	public void onAutoPlayingOnClick(View view) {
		// user auto-playing option: 1 when switched on, 3 when switched off
		if (view.isSelected()) {
			AutoPlayingHelper.setUserAutoPlayingOption(1);
		} else {
			AutoPlayingHelper.setUserAutoPlayingOption(3);
		}

	}

	@Override
	protected String getSimpleName() {
		return TAG;
	}

	/**
	 * Static, so every instance of this activity shares one Handler. After releaseHandler,
	 * getHandler returns null until initHandler runs again.
	 */
	private static Handler mHandler;

	@Override
	public void initHandler() {
		// Created lazily and reused. Handler() with no arguments binds to the looper of the thread
		// that calls initHandler.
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
			// Passing null removes every pending callback and message, so posted work is dropped
			// before the shared field is cleared.
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}
}
