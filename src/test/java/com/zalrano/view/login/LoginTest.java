package com.zalrano.view.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.util.Program;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 2: log in on the splash form (security_login with the DES3 password). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class LoginTest {

	private final AppRun run = new AppRun();

	@After
	public void stop() {
		run.stop();
	}

	private static SplashActivity submit(String name, String password) {
		Intent form = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra(SplashActivity.EXTRA_BOOLEAN_LOGIN, true);
		SplashActivity splash = AppRun.launch(SplashActivity.class, form);
		AppRun.idle(300);
		((EditText) splash.findViewById(R.id.name)).setText(name);
		((EditText) splash.findViewById(R.id.pass)).setText(password);
		splash.findViewById(R.id.login).performClick();
		AppRun.idle(1500);
		return splash;
	}

	@Test
	public void newAccountGoesOnToProfileSetup() {
		TestAccounts.register(run, "ann@example.org", "secret1");
		SplashActivity splash = submit("ann@example.org", "secret1");
		assertEquals(UserInformationActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		TestAccounts.register(run, "bob@example.org", "secret1");
		submit("bob@example.org", "secret2");
		assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyPasswordShowsTheTip() {
		SplashActivity splash = submit("bob@example.org", "");
		assertEquals(splash.getString(R.string.TKN_text_login_no_password), ShadowToast.getTextOfLatestToast());
	}
}
