/*
 * Checks the message heartbeat end to end: a phone user sends a letter to an email account, and
 * that account then signs in. Once MsgService is created, the test waits for a posted notification
 * and reads the private unread count.
 */
package com.zalrano.msgservice;

import static org.junit.Assert.assertEquals;

import android.app.NotificationManager;
import android.content.Context;

import com.zalrano.library.MessageType;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.util.ApplicationData;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;
import com.zalrano.view.login.TestAccounts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** Job 5: the heartbeat (message_havenewmsg) counts an unread letter in the badges and posts a notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class MsgServiceTest {

	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		fx.stop();
	}

	@Test
	public void heartbeatCountsALetterAndNotifies() throws Exception {
		TestAccounts.register(fx.run, "beat@example.com", "secret1");
		String to = fx.signUp("13800000121").rpc("search_searchuser", "{\"searchkey\":\"beat@example.com\"}")
				.getJSONArray("list").getJSONObject(0).getString("id");
		// The letter is sent before the recipient signs in, so it is already unread on the server
		// when the service is created.
		fx.rpc("v2_message_sendletter", "{\"receive_id\":\"" + to + "\",\"content\":\"hello\"}");
		TestAccounts.signIn(fx.run, "beat@example.com", "secret1");
		ServiceModel.startApp(); // as MainActivity does before it starts the service
		// The service is only created, not started with an intent; the notification wait below is
		// what shows the heartbeat ran.
		ServiceController<MsgService> svc = Robolectric.buildService(MsgService.class).create();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		FeedFixture.waitFor(() -> Shadows.shadowOf(nm).size() > 0);
		// Exactly one letter was sent, so the private badge count must be 1.
		assertEquals(1, ApplicationData.getAppData().getMessageUnreadNum(MessageType.PRIVATE));
		svc.destroy();
	}
}
