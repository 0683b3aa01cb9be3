/*
 * Checks that a location fix reaches the nearby-people list. One user reports a position through
 * v2_user_nearbyuser, and a second user signs up and opens the nearby list. The test then waits
 * until the first user's display name shows on that screen.
 */
package com.zalrano.lcs;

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
 * Job 8: a fix of the Baidu provider (stand-in: the network provider's last fix, AppRun's) reaches the nearby people list
 * (v2_user_nearbyuser). (LcsManager and its providers are singletons: a test that starts them in another way
 * runs in its own class.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class LocationTest {

	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		// LcsManager is a singleton, so it is cancelled before the fixture stops to keep its work
		// from carrying into a later test.
		LcsManager.getInstance().cancel();
		fx.stop();
	}

	@Test
	public void baiduFixShowsWhoIsNearby() throws Exception {
		String near = fx.signUp("13800000131").rpc("v2_user_getuser", "{}").getString("display_name");
		fx.rpc("v2_user_nearbyuser", "{\"latitude\":31.2304,\"longitude\":121.4737}");
		fx.signUp("13800000132");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		PeopleListFatActivity.jumpToThisForNearbyUser(from, null);
		Activity list = AppRun.follow(from);
		FeedFixture.waitFor(() -> AppRun.screen(list).contains(near));
	}
}
