/*
 * Tests private letters through the chat screen and the message list. FeedFixture provides
 * sign-ups and direct server calls (rpc), and AppRun provides screens. The first test sends a text
 * from ChatMessageActivity and waits for both the server's contact list and the screen to show it.
 * The second sends letters between two accounts, logs out while DBService runs and starts a fresh
 * service for the other account. It then checks that PrivateMessageFragment lists the waiting
 * letters and that a recycled row still opens the chat.
 */
package com.zalrano.view.message;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.activity.TudingActivity;
import com.zalrano.model.login.LoginModel;
import com.zalrano.model.service.DBServiceModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.service.DBService;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;
import com.zalrano.view.login.TestAccounts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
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
		// The first sign-up's display name is kept as the chat partner. fx.uid is read before the
		// second sign-up, so it names that first account.
		String name = fx.signUp("13800000085").rpc("v2_user_getuser", "{}").getString("display_name");
		String id = fx.uid;
		fx.signUp("13800000086");
		// A bare activity is built only to call jump from, so the intent that jump starts can be
		// followed.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ChatMessageActivity.jump(from, id, name, "", false);
		Activity chat = AppRun.follow(from);
		((EditText) chat.findViewById(R.id.chatlog_text_editor)).setText("see you at nine");
		chat.findViewById(R.id.chatlog_send_button).performClick();
		// A contact-list total of 1 shows the letter reached the server. The screen is waited for
		// separately, because it updates on its own.
		FeedFixture.waitFor(() -> fx.rpc("v2_message_contactlist", "{}").getInt("total") == 1);
		FeedFixture.waitFor(() -> AppRun.screen(chat).contains("see you at nine"));
		assertEquals(1, fx.rpc("v2_message_contactlist", "{}").getInt("total"));
	}

	@Test
	public void lettersWaitingForTheNextAccountArriveAfterALogoutAndTheirRowsRecycle() throws Exception {
		TestAccounts.register(fx.run, "ann@example.com", "secret1");
		TestAccounts.signIn(fx.run, "bob@example.com", "secret1");
		// ann's id is taken from the first search hit, so the search must return her first.
		String ann = fx.rpc("search_searchuser", "{\"searchkey\":\"ann@example.com\"}").getJSONArray("list").getJSONObject(0).getString("id");
		// Two letters from bob wait for ann while she is not signed in.
		fx.rpc("v2_message_sendletter", "{\"receive_id\":\"" + ann + "\",\"content\":\"first\"}");
		fx.rpc("v2_message_sendletter", "{\"receive_id\":\"" + ann + "\",\"content\":\"second\"}");
		// bob's id is read while he is still the signed-in user, before the next signIn replaces
		// him.
		String bob = LoginModel.getInstance().getUserID();
		TestAccounts.signIn(fx.run, "ann@example.com", "secret1");
		fx.rpc("v2_message_sendletter", "{\"receive_id\":\"" + bob + "\",\"content\":\"later\"}");
		// bob's service fetches his letters: his since id is now past ann's two
		TestAccounts.signIn(fx.run, "bob@example.com", "secret1");
		// The service is created for bob, and the wait ends once it has loaded a contact list.
		ServiceController<DBService> db = Robolectric.buildService(DBService.class).create();
		FeedFixture.waitFor(() -> DBServiceModel.instance().getContactList() != null);
		MainModel._command = 9000; // logout, as the settings screen asks
		// Launching TudingActivity with that command carries out the logout. bob's service is
		// destroyed only after that.
		AppRun.launch(TudingActivity.class, new Intent(Program.GetAppContext(), TudingActivity.class));
		db.destroy();
		TestAccounts.signIn(fx.run, "ann@example.com", "secret1");
		// A new service for ann must pick up the letters that waited for her.
		Robolectric.buildService(DBService.class).create();
		FeedFixture.waitFor(() -> DBServiceModel.instance().getContactList() != null);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The fragment is added to a plain FragmentActivity, so it is tested without the main
		// shell.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PrivateMessageFragment()).commit();
		FeedFixture.waitFor(() -> AppRun.screen(host).contains("second"));
		// a row recycled by the list keeps its holder, and a tap on it opens the conversation
		ListView list = (ListView) host.findViewById(R.id.seven_simple_list_listview);
		// The first row after the header views is the one bound to adapter position 0.
		View row = list.getChildAt(list.getHeaderViewsCount());
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, row, list).findViewById(R.id.seven_private_msg_item).performClick();
		assertEquals(ChatMessageActivity.class.getName(), Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}
}
