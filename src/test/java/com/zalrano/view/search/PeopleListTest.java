/*
 * Robolectric tests showing that the follows list lists a user one follows, and that the VIP and
 * hot-user lists both list a user who has posted. Each test signs up the subject user first, then
 * signs up a second user who views the lists. Each list screen is opened from a bare Activity and
 * polled until the name appears.
 */
package com.zalrano.view.search;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalrano.AppRun;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;
import com.zalrano.view.search.people.PeopleListFatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 2: the follows list (v2_user_getfollows) shows the user one follows (people_addfollow); the VIP and hot
 * lists (v2_place_customizedsquaredetail star / hotuser) show a user who posts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class PeopleListTest {

	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		fx.stop();
	}

	@Test
	public void followedUserIsListed() throws Exception {
		String other = fx.signUp("13800000081").rpc("v2_user_getuser", "{}").getString("display_name");
		// Saved before the second signUp replaces fx.uid.
		String otherId = fx.uid;
		fx.signUp("13800000082").rpc("people_addfollow", "{\"followid\":\"" + otherId + "\"}");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// fx.uid is now the follower, so this is the follower's follows list.
		PeopleListFatActivity.jumpToThisForFollows(from, null, fx.uid);
		Activity list = AppRun.follow(from);
		FeedFixture.waitFor(() -> AppRun.screen(list).contains(other));
		assertTrue(AppRun.screen(list).contains(other));
	}

	@Test
	public void posterIsAmongVipAndHotUsers() throws Exception {
		String poster = fx.signUp("13800000087").rpc("v2_user_getuser", "{}").getString("display_name");
		// Posting is what makes the first user eligible for both lists.
		fx.post("harbour at dusk", "sea");
		fx.signUp("13800000088");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		PeopleListFatActivity.jumpToThisForVIP(from, null);
		Activity vip = AppRun.follow(from);
		// The same launcher is reused; AppRun.follow takes the next activity it started, so vip
		// and hot each get their own screen.
		PeopleListFatActivity.jumpToThisForHotUser(from, null);
		Activity hot = AppRun.follow(from);
		FeedFixture.waitFor(() -> AppRun.screen(vip).contains(poster) && AppRun.screen(hot).contains(poster));
	}
}
