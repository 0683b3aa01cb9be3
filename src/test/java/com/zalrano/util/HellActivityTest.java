/*
 * Checks that pressing the menu key on the MoreAbout screen starts HellActivity when the
 * application is flagged debuggable.
 */
package com.zalrano.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.zalrano.AppRun;
import com.zalrano.view.more.MoreAbout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 9: HellActivity from the menu key of a debuggable build. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class HellActivityTest {

	private final AppRun run = new AppRun();

	@After
	public void stop() {
		run.stop();
	}

	@Test
	public void menuKeyOpensHellActivity() {
		Application app = RuntimeEnvironment.getApplication();
		// The debuggable flag is set on the application info before MoreAbout launches, so the
		// screen is created in a debuggable build.
		app.getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
		MoreAbout about = AppRun.launch(MoreAbout.class, new Intent(app, MoreAbout.class));
		about.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// Robolectric doesn't launch started activities; the intent's target class is read from
		// the shadow instead.
		assertEquals(HellActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}
}
