/*
 * Robolectric tests of the friend circle. They cover finding a followee in the local table and on
 * the server, uploading phone contacts to find users among them, and inviting a contact by SMS and
 * then e-mail. Tests that involve two users call signUp twice and save the first user's uid and
 * name before the second sign-up replaces fx.uid. refreshFollowees must run before any local
 * search, because the local table holds only what updateFollows last wrote. PickersTest reuses
 * text and refreshFollowees.
 */
package com.zalrano.view.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.library.standard.V2AddFriendSnsListDS;
import com.zalrano.library.V2AddressNoteItem;
import com.zalrano.oldmodel.AtFollowModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;
import com.zalrano.view.login.TestAccounts;
import com.zalrano.view.search.people.FriendCircleActivity;
import com.zalrano.view.search.people.MeInviteEN;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** Job 1: the friend circle: local and server search of followees, contacts upload (relation_loadcontact), invites by SMS and e-mail (invite_emailinvite). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class FriendCircleTest {

	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		fx.stop();
	}

	/** The visible text view under root showing exactly this text. */
	static View text(View root, String text) {
		return AppRun.find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
	}

	/** The followee list (web_searchmy) written to the local table, as MsgService does once a day. */
	static void refreshFollowees() throws Exception {
		// A one-element array, so the observer lambda can write a value the waiting lambda reads.
		Object[] state = new Object[1];
		AtFollowModel.getInstance().addObserver((o, arg) -> state[0] = arg);
		AtFollowModel.getInstance().searchMyFollowing();
		// updateFollows runs only after the server's followee search has reported
		// FOLLOWING_SUCCESS.
		FeedFixture.waitFor(() -> state[0] == JsonRpcModel.JsonRpcState.FOLLOWING_SUCCESS);
		AtFollowModel.getInstance().updateFollows();
	}

	@Test
	public void followeeIsFoundLocally() throws Exception {
		String name = fx.signUp("13800000101").rpc("v2_user_getuser", "{}").getString("display_name");
		// Saved now, because the next signUp replaces fx.uid with the follower's id.
		String id = fx.uid;
		fx.signUp("13800000102").rpc("people_addfollow", "{\"followid\":\"" + id + "\"}");
		refreshFollowees();
		Activity circle = AppRun.launch(FriendCircleActivity.class, null);
		((EditText) circle.findViewById(R.id.seven_pic_search_pic_edittext)).setText(name.substring(0, 3));
		// Gives the search 500 ms to filter before the screen text is read.
		AppRun.idle(500);
		// The screen text doubles as the failure message.
		assertTrue(AppRun.screen(circle), AppRun.screen(circle).contains(name));
		// the same word searched on the server (search_searchuser, sent with a location fix) lists the user by name
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.25);
		fix.setLongitude(120.16);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) circle.getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled and given a last known fix, so the server search has a
		// location to send.
		Shadows.shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		circle.findViewById(R.id.seven_pic_search_pic_button).performClick();
		Activity found = AppRun.follow(circle);
		FeedFixture.waitFor(() -> text(found.getWindow().getDecorView(), name) != null);
	}

	@Test
	public void uploadedContactsShowTheUserAmongThem() throws Exception {
		String name = fx.signUp("13800000103").rpc("v2_user_getuser", "{}").getString("display_name");
		TestAccounts.signIn(fx.run, "circle@example.com", "secret1");
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(new String[] { "display_name", "data1" });
				if (u.toString().contains("phones"))
					c.addRow(new Object[] { "Ann", "13800000103" });
				return c;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		Activity circle = AppRun.launch(FriendCircleActivity.class, null);
		circle.findViewById(R.id.seven_people_add_friend_header_add_friend_btn_layout).performClick();
		ListView list = (ListView) circle.findViewById(R.id.view_me_invite_list);
		((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged(); // a relayout recycles the rows
		AppRun.idle(300);
		AppRun.find(circle.getWindow().getDecorView(), v -> v.getTag() == V2AddFriendSnsListDS.V2FriendsFromSnsType.ADDREDD_BOOK).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The dialog's confirm button is found by its exact label text.
		text(ask.getWindow().getDecorView(), circle.getString(R.string.TKN_me_invite_title_ok)).performClick();
		Activity phone = AppRun.follow(circle);
		((EditText) phone.findViewById(R.id.edit_phone)).setText("13800000104");
		phone.findViewById(R.id.submit_phone).performClick();
		// Robolectric does not pass results between activities by itself, so the phone screen's
		// result is handed back to the circle here.
		Shadows.shadowOf(circle).receiveResult(phone.getIntent(), Activity.RESULT_OK,
				Shadows.shadowOf(phone).getResultIntent());
		// The circle starts the contacts screen only after handling that result, so the test waits
		// for the start.
		FeedFixture.waitFor(() -> Shadows.shadowOf(circle).peekNextStartedActivity() != null);
		Activity contacts = AppRun.follow(circle);
		FeedFixture.waitFor(() -> AppRun.screen(contacts).contains(name));
	}

	@Test
	public void contactIsInvitedBySmsAndMail() throws Exception {
		fx.signUp("13800000105");
		V2AddressNoteItem an = new V2AddressNoteItem();
		an.setName("Bo");
		an.setEmail("bo@example.com");
		an.setNumber("13900000001");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// The first argument is null; only the contact is given.
		MeInviteEN.jumpToThis(from, null, an);
		Activity invite = AppRun.follow(from);
		AppRun.idle(300);
		invite.findViewById(R.id.view_invite_note_button).performClick();
		ShadowSmsManager.TextSmsParams sms = Shadows.shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13900000001", sms.getDestinationAddress());
		// Without this report the screen does not react to the send, so the dialog and finish
		// checks below depend on it.
		sms.getSentIntent().send(Activity.RESULT_OK); // the radio's report
		AppRun.idle(300);
		// After a successful send, the latest dialog is gone and the invite screen finishes.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(invite.isFinishing());
		// The e-mail button is still clickable on the finishing screen, because its views remain
		// attached.
		invite.findViewById(R.id.view_invite_email_button).performClick();
		// The invite is confirmed in the fixture server's outbox, not on screen.
		FeedFixture.waitFor(() -> fx.run.server.outbox().toString().contains("invite to bo@example.com"));
	}
}
