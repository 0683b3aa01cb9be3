package com.zalrano.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalrano.AppRun;
import com.zalrano.util.Program;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 5: Sina SSO binding through the stand-in SDK, where the Weibo app is absent: the screen returns "cancelled". */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class SnsLoginTest {

	private final AppRun run = new AppRun();

	@After
	public void stop() {
		run.stop();
	}

	@Test
	public void ssoBindWithoutWeiboAppEndsCancelled() {
		SSOSinaLoginActivity sso = AppRun.launch(SSOSinaLoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SSOSinaLoginActivity.class).putExtra(SSOSinaLoginActivity.ATTENTION_CMD, 2).putExtra(SSOSinaLoginActivity.BIND_EN_NAME, "sina2"));
		AppRun.idle(500);
		assertTrue(sso.isFinishing());
		assertEquals(SSOSinaLoginActivity.RESULT_CANCEL, shadowOf(sso).getResultCode());
	}
}
