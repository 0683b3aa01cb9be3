/*
 * Registers by e-mail through EmailRegisterActivity, using the captcha text that run.server last
 * issued. It then fills in the profile on UserInformationActivity and expects UserInterestActivity
 * to open next. A second test picks an interest, pauses the screen before the reply arrives, and
 * checks that MyLikeListActivity is still started.
 */
package com.zalrano.view.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.util.Program;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Job 3: register by e-mail (captcha image, v2_user_register), then the profile (v2_user_setbasicinfo) leads to the interests. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class RegisterTest {

	private final AppRun run = new AppRun();

	@After
	public void stop() {
		run.stop();
	}

	@Test
	public void emailRegistrationThenProfileLeadsToInterests() {
		// The idle after launch gives the captcha request time to reach the server before
		// lastCaptcha is read.
		Activity reg = AppRun.launch(EmailRegisterActivity.class, new Intent(RuntimeEnvironment.getApplication(), EmailRegisterActivity.class));
		AppRun.idle(1500);
		((EditText) reg.findViewById(R.id.email_name)).setText("cat@example.org");
		((EditText) reg.findViewById(R.id.email_pass)).setText("secret1");
		((EditText) reg.findViewById(R.id.email_pass_again)).setText("secret1");
		((EditText) reg.findViewById(R.id.email_reg_authcode_text)).setText(run.server.lastCaptcha());
		reg.findViewById(R.id.reg_btn).performClick();
		AppRun.idle(1500);

		// follow opens the activity that reg started, which must be the profile screen.
		Activity info = AppRun.follow(reg);
		assertEquals(UserInformationActivity.class, info.getClass());
		((EditText) info.findViewById(R.id.reg_info_nick)).setText("Cat");
		info.findViewById(R.id.reg_info_female).performClick();
		((TextView) info.findViewById(R.id.reg_info_birthday)).setText("1990-01-01");
		info.findViewById(R.id.reg_info_btn).performClick();
		// A longer wait than registration, before reading which screen the profile form started.
		AppRun.idle(2500);
		assertEquals(UserInterestActivity.class, AppRun.follow(info).getClass());
	}

	@Test
	public void interestReplyWhilePausedStillLeadsOn() {
		TestAccounts.signIn(run, "dot@example.org", "secret1");
		// Built without an intent and brought to the resumed state, so the controller can pause it
		// later.
		ActivityController<UserInterestActivity> c = Robolectric.buildActivity(UserInterestActivity.class).setup();
		c.get().findViewById(R.id.reg_beauty).performClick();
		c.pause(); // the user leaves the app before the server replies
		AppRun.idle(1500);
		// The reply arrives while the screen is paused and still starts the likes list.
		assertEquals(MyLikeListActivity.class.getName(), org.robolectric.Shadows.shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
