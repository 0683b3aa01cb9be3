package com.zalrano.view.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zalrano.activity.TudingActivity;
import com.zalrano.manageruserview.Account;
import com.zalrano.model.login.LoginModel;
import com.zalrano.msgservice.NotificationJumpHelper;
import com.zalrano.util.ApplicationData;
import com.zalrano.util.Program;
import com.zalrano.view.topic.TopicActivity;
import com.zalrano.view.user.UserHomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: gypsiituding:// links open the screen they name; a campaign link counts as handled; an invite link waits on its dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class NotificationJumpTest {

	/**
	 * Returns the handled flag and the started class name in one string, with null when nothing
	 * started, so a single assertEquals checks both.
	 */
	private static String opened(String uri) {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		boolean done = NotificationJumpHelper.doStandardUriAction(act, Uri.parse(uri));
		Intent next = Shadows.shadowOf(act).getNextStartedActivity();
		return done + " " + (next == null ? null : next.getComponent().getClassName());
	}

	@Test
	public void linksOpenTheirScreens() {
		assertEquals("true " + UserHomePageActivity.class.getName(), opened("gypsiituding://user/detail/42"));
		// The campaign's id is carried as JSON in the link's path.
		assertEquals("true " + TopicActivity.class.getName(), opened("gypsiituding://campaign/{\"id\":\"7\"}"));
		assertEquals("true " + TudingActivity.class.getName(), opened("gypsiituding://cameranew/open/effect/5")); // the main screen opens the camera
	}

	@Test
	public void contactInviteLinkWaitsOnItsDialog() {
		// A blank Account is added and the app marked not destroyed before the link is opened.
		LoginModel.getInstance().getAccountList().getAccountList().add(new Account());
		ApplicationData.getAppData().setAppDestory(false);
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gypsiituding://friend/contact"));
		NotificationJumpHelper helper = Robolectric.buildActivity(NotificationJumpHelper.class, link).setup().get();
		// The helper stays open while its dialog is showing.
		assertFalse(helper.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
