package com.zalrano.view.message;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 5: a private text message written in the chat is sent (v2_message_sendletter) and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class ChatMessageTest {

	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		fx.stop();
	}

	@Test
	public void textMessageIsSent() throws Exception {
		String name = fx.signUp("13800000085").rpc("v2_user_getuser", "{}").getString("display_name");
		String id = fx.uid;
		fx.signUp("13800000086");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ChatMessageActivity.jump(from, id, name, "", false);
		Activity chat = AppRun.follow(from);
		((EditText) chat.findViewById(R.id.chatlog_text_editor)).setText("see you at nine");
		chat.findViewById(R.id.chatlog_send_button).performClick();
		FeedFixture.waitFor(() -> fx.rpc("v2_message_contactlist", "{}").getInt("total") == 1);
		FeedFixture.waitFor(() -> AppRun.screen(chat).contains("see you at nine"));
		assertEquals(1, fx.rpc("v2_message_contactlist", "{}").getInt("total"));
	}
}
