/*
 * Shows a settings screen with two buttons, profile info and password, whose clicks go to
 * InfoButtonClickListener and PasswordButtonClickListener. Before the top bar and buttons are set
 * up, onCreate runs any tasks queued in PendingTaskManager. It keeps one static Handler, which
 * getHandler recreates after releaseHandler clears it.
 */
package com.zalrano.view.more;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;

import com.zalrano.activity.R;
import com.zalrano.manager.PendingTaskManager;
import com.zalrano.view.ZalraNoActivity;

/**
 * 我——设置页面
 */
public class MeSetting extends ZalraNoActivity {

	private static Handler uiHandler = new Handler();

	@Override
	public Handler getHandler() {
		if (uiHandler == null) {
			uiHandler = new Handler();
		}
		return uiHandler;
	}

	@Override
	protected String getSimpleName() {
		return "MeSetting";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_setting);

		// Pending tasks run only when the manager reports some, and they run before the rest of
		// the screen is built.
		if (PendingTaskManager.hasPendingTasks()) {
			PendingTaskManager.runPendingTasks();
		}

		setTopBar();

		Button me_info_btn = (Button) findViewById(R.id.set_info_btn);
		Button me_password_btn = (Button) findViewById(R.id.set_pwd_btn);

		me_info_btn.setOnClickListener(new InfoButtonClickListener(this));
		me_password_btn.setOnClickListener(new PasswordButtonClickListener(this));
		// The title is set after setTopBar has already run.
		setTitle(R.string.TKN_text_my_info_set_null);
	}

	@Override
	public void releaseHandler() {
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
		}
		uiHandler = null;
	}

	@Override
	public void setTopBar() {
		super.setTopBar();
		setHomeAction(new SettingHomeAction(this));
	}
}
