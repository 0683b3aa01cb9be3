/*
 * Checks the e-mail password reminder. The account is registered through TestAccounts, then its
 * address is typed into EmailGetPwd and sent with the keyboard's send action. The server's outbox
 * is then inspected. The AppRun is stopped after each test.
 */
package com.zalrano.view.login;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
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

import java.util.List;

/** Job 4: forgot password by e-mail (email_remind). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class ForgotPasswordTest {

	private final AppRun run = new AppRun();

	@After
	public void stop() {
		run.stop();
	}

	@Test
	public void emailReminderIsSent() {
		TestAccounts.register(run, "dan@example.org", "secret1");
		EmailGetPwd screen = AppRun.launch(EmailGetPwd.class, new Intent(RuntimeEnvironment.getApplication(), EmailGetPwd.class));
		EditText email = (EditText) screen.findViewById(R.id.backpwd_email);
		email.setText("dan@example.org");
		// The request starts from the editor action, not from a button, so the screen's handling
		// of IME_ACTION_SEND is what is exercised.
		email.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// Idles so the request completes before the outbox is read.
		AppRun.idle(1500);
		List<String> outbox = run.server.outbox();
		// Only the newest outbox entry is checked, so earlier entries do not matter. An empty
		// outbox makes get(-1) throw.
		assertTrue(outbox.get(outbox.size() - 1).startsWith("mail to dan@example.org"));
		// The screen must finish itself once the reminder has gone.
		assertTrue(screen.isFinishing());
	}
}
