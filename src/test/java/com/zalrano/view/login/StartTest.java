package com.zalrano.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.activity.TudingActivity;
import com.zalrano.util.Program;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 1: the start. TudingActivity opens the splash, which activates the device and then shows the login form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class StartTest {

	private final AppRun run = new AppRun();

	@After
	public void stop() {
		run.stop();
	}

	@Test
	public void launchShowsSplashThenLoginForm() {
		Activity tuding = AppRun.launch(TudingActivity.class, new Intent(RuntimeEnvironment.getApplication(), TudingActivity.class));
		Activity splash = AppRun.follow(tuding);
		assertEquals(SplashActivity.class, splash.getClass());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_content_logo).getVisibility());
		AppRun.idle(2500);
		// a first start passes through the guide pages; they return to the splash
		Intent guide = shadowOf(splash).getNextStartedActivity();
		if (guide != null && guide.getComponent().getClassName().equals(GuidePageActivity.class.getName())) {
			shadowOf(splash).receiveResult(guide, Activity.RESULT_OK, null);
			AppRun.idle(500);
		}
		assertNotNull(splash.findViewById(R.id.sign_in));
		assertEquals(View.GONE, splash.findViewById(R.id.splash_content_logo).getVisibility());
	}
}
