/*
 * Signs up two accounts and, as the second one, opens the first one's home page by its id from a
 * bare activity. It then waits until the text on that page's screen contains the first account's
 * display name.
 */
package com.zalrano.view.user;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalrano.AppRun;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 4: another user's home page is loaded by id (v2_user_home) and shows the user's name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class UserHomePageTest {

	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		fx.stop();
	}

	@Test
	public void homePageShowsTheUser() throws Exception {
		String name = fx.signUp("13800000083").rpc("v2_user_getuser", "{}").getString("display_name");
		// Read before the second sign-up, so this id is the first account's, whose page the second
		// account then opens.
		String id = fx.uid;
		fx.signUp("13800000084");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		UserHomePageActivity.jumpToThis(from, null, null, id, null);
		Activity page = AppRun.follow(from);
		// Polls until the name shows among the page's screen text; the assertion then checks the
		// same text once more.
		FeedFixture.waitFor(() -> AppRun.screen(page).contains(name));
		assertTrue(AppRun.screen(page).contains(name));
	}
}
