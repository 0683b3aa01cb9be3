/*
 * Drives the share composer, AddPlaceActivity, and the screens around it: place search, tag
 * manager, SNS settings and bind, the @-mention picker and the tag-point editor. Most tests sign
 * up a distinct phone number through a FeedFixture, then launch or build the activity and act on
 * its views. The outcome is read from the Robolectric shadow, as started intents, result codes and
 * result intents, or from the fixture's server through rpc. Server-side checks sit in waitFor,
 * which polls until the upload queue or the request has reached the server.
 * savedStateHoldsNoPassword is the only test without a sign-up.
 */
package com.zalrano.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.data.SharedDatabase;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The share composer and the screens it opens: post through the upload queue, place search, my tags. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class SharePostTest {

	/**
	 * One fixture per test, released by stop after each.
	 */
	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		fx.stop();
	}

	@Test
	public void shareUploadsThePictureWithItsDescription() throws Exception {
		fx.signUp("13800000191");
		// Adds an empty Account to the signed-in user's account list before the composer opens.
		com.zalrano.model.login.LoginModel.getInstance().getAccountList().getAccountList().add(new com.zalrano.manageruserview.Account());
		Intent in = new Intent(Program.GetAppContext(), AddPlaceActivity.class).setData(CameraTestImages.jpeg("post"));
		AddPlaceActivity a = AppRun.launch(AddPlaceActivity.class, in);
		((EditText) a.findViewById(R.id.camera_description)).setText("harbour at dusk");
		// The share control is clicked by its label text, and the assertion requires that click to
		// succeed.
		assertTrue(CameraTestImages.click(a, a.getString(R.string.TKN_text_camera_share)));
		// Passes once the server's photo list holds the description, meaning the queued upload
		// carried it.
		FeedFixture.waitFor(() -> fx.rpc("v2_user_photos", "{}").toString().contains("harbour at dusk"));
	}

	@Test
	public void placeSearchReturnsTheChosenPlace() throws Exception {
		fx.signUp("13800000192");
		// The extra keys are used exactly as written, including LATTITUDE.
		Intent in = new Intent(Program.GetAppContext(), SearchActivity.class).putExtra("LATTITUDE", 31.2).putExtra("LONGITUDE", 121.5);
		SearchActivity a = AppRun.launch(SearchActivity.class, in);
		ListView list = (ListView) a.findViewById(R.id.camera_search_list);
		// Counts only data rows, leaving out header and footer views, and waits for more than one.
		FeedFixture.waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 1);
		// Clicks list position 1 with id 1; no view is passed.
		list.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
		// Choosing a place ends the screen with RESULT_OK and the place under LOCATION.
		assertTrue(Shadows.shadowOf(a).getResultIntent().hasExtra("LOCATION"));
	}

	@Test
	public void tagManagerAddsMyTag() throws Exception {
		fx.signUp("13800000193");
		com.zalrano.oldmodel.AddPlaceModel.getInstance().getTags(); // as the share composer does before it opens the tag manager
		Intent in = new Intent(Program.GetAppContext(), UploadLabelActivity.class).putExtra("fromTo", 0);
		// Built with a controller instead of AppRun.launch, so the test can pause it afterwards.
		org.robolectric.android.controller.ActivityController<UploadLabelActivity> c = org.robolectric.Robolectric.buildActivity(UploadLabelActivity.class, in).setup();
		UploadLabelActivity a = c.get();
		((EditText) a.findViewById(R.id.seven_pic_search_pic_edittext)).setText("sunset");
		a.findViewById(R.id.seven_pic_search_pic_button).performClick();
		// Waits until the new tag appears in the server's tag list.
		FeedFixture.waitFor(() -> fx.rpc("people_gettags", "{}").toString().contains("sunset"));
		c.pause(); // leaving the screen drops it from the shared models (onPause), as on a device
	}

	@Test
	public void snsSettingsListTheAccounts() throws Exception {
		fx.signUp("13800000194");
		SnsConfigActivity a = AppRun.launch(SnsConfigActivity.class, new Intent(Program.GetAppContext(), SnsConfigActivity.class));
		// The list fills from the server, so any child of c_relation_item means accounts have
		// arrived.
		FeedFixture.waitFor(() -> ((android.view.ViewGroup) a.findViewById(R.id.c_relation_item)).getChildCount() > 0);
	}

	@Test
	public void atFollowResultFillsTheDescription() throws Exception {
		fx.signUp("13800000305");
		Intent in = new Intent(Program.GetAppContext(), AddPlaceActivity.class).setData(CameraTestImages.jpeg("at"));
		AddPlaceActivity a = AppRun.launch(AddPlaceActivity.class, in);
		a.findViewById(R.id.camera_edit_at).performClick();
		// The @ button starts the people picker for a result.
		org.robolectric.shadows.ShadowActivity.IntentForResult at = Shadows.shadowOf(a).getNextStartedActivityForResult();
		assertEquals(com.zalrano.view.search.people.AtFollowsActivity.class.getName(), at.intent.getComponent().getClassName());
		// The picker's answer "ann" must come back as "@ann ", with a trailing space, in the
		// description.
		Shadows.shadowOf(a).receiveResult(at.intent, Activity.RESULT_OK, new Intent().putExtra("ATPEOPLE_SELECT", "ann"));
		assertEquals("@ann ", ((EditText) a.findViewById(R.id.camera_description)).getText().toString());
	}

	@Test
	public void sohuBindConnectsTheAccount() throws Exception {
		fx.signUp("13800000304");
		// INPUT picks the network to bind: 3 here and in the paused test, 5 in the NetEase test.
		Intent in = new Intent(Program.GetAppContext(), SnsBindActivity.class).putExtra("INPUT", 3);
		SnsBindActivity a = AppRun.launch(SnsBindActivity.class, in);
		((EditText) a.findViewById(R.id.sns_bind_account_edit)).setText("me@sohu");
		((EditText) a.findViewById(R.id.sns_bind_password_edit)).setText("pw");
		assertTrue(CameraTestImages.click(a, a.getString(R.string.TKN_btn_bind)));
		FeedFixture.waitFor(a::isFinishing); // the reply handled: bound, the screen closes
		// The server's connected list must now hold the account that was typed.
		assertTrue(fx.rpc("people_connectsns", "{}").toString().contains("\"account\":\"me@sohu\""));
	}

	@Test
	public void bindReplyWhilePausedStillClosesTheScreen() throws Exception {
		fx.signUp("13800000321");
		Intent in = new Intent(Program.GetAppContext(), SnsBindActivity.class).putExtra("INPUT", 3);
		// A controller again, so the screen can be paused while its request is out.
		org.robolectric.android.controller.ActivityController<SnsBindActivity> c = org.robolectric.Robolectric.buildActivity(SnsBindActivity.class, in).setup();
		SnsBindActivity a = c.get();
		((EditText) a.findViewById(R.id.sns_bind_account_edit)).setText("me@sohu");
		((EditText) a.findViewById(R.id.sns_bind_password_edit)).setText("pw");
		assertTrue(CameraTestImages.click(a, a.getString(R.string.TKN_btn_bind)));
		c.pause(); // the user switches apps before the server replies
		// The reply arriving while the screen is paused must still finish it.
		FeedFixture.waitFor(a::isFinishing);
	}

	@Test
	public void savedStateHoldsNoPassword() throws Exception {
		// No sign-up is needed: only the screen's saved state is inspected, and no request is
		// made.
		Intent in = new Intent(Program.GetAppContext(), SnsBindActivity.class).putExtra("INPUT", 3);
		org.robolectric.android.controller.ActivityController<SnsBindActivity> c = org.robolectric.Robolectric.buildActivity(SnsBindActivity.class, in).setup();
		((EditText) c.get().findViewById(R.id.sns_bind_password_edit)).setText("pw-secret");
		android.os.Bundle state = new android.os.Bundle();
		c.saveInstanceState(state);
		// The bundle's text, which is also the failure message, must not contain the typed
		// password anywhere.
		assertFalse(state.toString(), state.toString().contains("pw-secret")); // neither under a key of its own nor in the field's view state
	}

	@Test
	public void netEaseBindMarksTheStoredNetworkConnected() throws Exception {
		fx.signUp("13800000322");
		// Seeds the stored SNS list with the server's reply.
		SharedDatabase.getInstance().setSnsList(fx.rpc("people_connectsns", "{}").getJSONArray("data").toString()); // as a login stores it
		Intent in = new Intent(Program.GetAppContext(), SnsBindActivity.class).putExtra("INPUT", 5);
		SnsBindActivity a = AppRun.launch(SnsBindActivity.class, in);
		((EditText) a.findViewById(R.id.sns_bind_account_edit)).setText("me@163");
		((EditText) a.findViewById(R.id.sns_bind_password_edit)).setText("pw");
		assertTrue(CameraTestImages.click(a, a.getString(R.string.TKN_btn_bind)));
		FeedFixture.waitFor(a::isFinishing);
		String list = SharedDatabase.getInstance().getSnsList();
		// The pattern needs en "163" followed by is_connected "1" with no closing brace between
		// them, so both must sit in the same object: {"en":"163","is_connected":"1"} matches, but
		// a "1" in a later object does not.
		assertTrue(list, list.matches(".*\"en\":\"163\"[^}]*\"is_connected\":\"1\".*"));
	}

	@Test
	public void tagPointGoesWithThePost() throws Exception {
		fx.signUp("13800000306");
		// The same empty account as in shareUploadsThePictureWithItsDescription.
		com.zalrano.model.login.LoginModel.getInstance().getAccountList().getAccountList().add(new com.zalrano.manageruserview.Account());
		Intent in = new Intent(Program.GetAppContext(), AddPlaceActivity.class).setData(CameraTestImages.jpeg("tagpoint"));
		AddPlaceActivity a = AppRun.launch(AddPlaceActivity.class, in);
		a.findViewById(R.id.upload_edittag_layout).performClick();
		// The composer starts the tag-point editor for a result, and the editor is launched from
		// that same intent.
		org.robolectric.shadows.ShadowActivity.IntentForResult ed = Shadows.shadowOf(a).getNextStartedActivityForResult();
		EditTagPointActivity e = AppRun.launch(EditTagPointActivity.class, ed.intent);
		android.view.View layer = e.findViewById(R.id.edittagpoint_tagpoint_layer);
		// A down then an up at (100, 100) with the same times form a tap on the layer.
		layer.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
		layer.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
		AppRun.idle(300); // the layer reports a single tap after 200 ms
		e.findViewById(R.id.btn_add_tagpoint).performClick();
		// Adding a tag point starts a brand picker, whose answer Acme is fed back with RESULT_OK.
		Intent brand = Shadows.shadowOf(e).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(e).receiveResult(brand, Activity.RESULT_OK, new Intent().putExtra("name", "Acme"));
		assertTrue(CameraTestImages.click(e, e.getString(R.string.TKN_text_TagPoint_editor_add_finish)));
		// The editor's result goes back to the composer, so the post carries the tag point.
		Shadows.shadowOf(a).receiveResult(ed.intent, Activity.RESULT_OK, Shadows.shadowOf(e).getResultIntent());
		assertTrue(CameraTestImages.click(a, a.getString(R.string.TKN_text_camera_share)));
		// Acme on the server's photo list shows that the tag point was uploaded.
		FeedFixture.waitFor(() -> fx.rpc("v2_user_photos", "{}").toString().contains("Acme"));
	}
}
