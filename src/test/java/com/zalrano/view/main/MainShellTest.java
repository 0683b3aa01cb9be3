/*
 * Checks the main shell after sign-in. MainActivity must show its home page view, and the left
 * menu built by MainLeftViewHolder must contain the settings row. MsgService must be the next
 * started service, and two back presses must exit. The exit is observed through MainModel._command
 * and the TudingActivity the shell starts.
 */
package com.zalrano.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.activity.TudingActivity;
import com.zalrano.msgservice.MsgService;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.util.Program;
import com.zalrano.view.login.TestAccounts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 7: the main shell. It shows the bottom buttons and the left menu, starts the message service, and a second back press exits (9002). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class MainShellTest {

	private final AppRun run = new AppRun();

	@After
	public void stop() {
		run.stop();
	}

	@Test
	public void shellStartsServicesAndSecondBackExits() {
		TestAccounts.signIn(run, "fay@example.org", "secret1");
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = AppRun.launch(MainActivity.class, new Intent(app, MainActivity.class));
		// Idles so the shell's delayed setup has run before the checks.
		AppRun.idle(500);
		assertNotNull(main.findViewById(R.id.main_act_homepage));
		// the left menu holds UserMyBriefInfoFragment, its settings entry among its rows
		View left = new MainLeftViewHolder(main).getRootView();
		String settings = main.getString(R.string.value_left_settings_title);
		// AppRun.find searches the menu's views for a TextView whose text equals the settings
		// title taken from resources.
		assertNotNull(AppRun.find(left, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(settings)));
		// The next started service recorded on the application must be MsgService.
		assertEquals(MsgService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first back press must not finish the activity; only the second one exits.
		assertTrue(!main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The exit shows as command 9002 in MainModel._command, together with a start of
		// TudingActivity.
		assertEquals(9002, MainModel._command);
		assertEquals(TudingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
