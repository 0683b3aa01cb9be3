package com.zalrano.lcs;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.zalrano.AppRun;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;
import com.zalrano.view.search.people.PeopleListFatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * Job 8: a fix of the Baidu provider (stand-in: the network provider's last fix) reaches the nearby people list
 * (v2_user_nearbyuser). (LcsManager and its providers are singletons: a test that starts them in another way
 * runs in its own class.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class LocationTest {

	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		LcsManager.getInstance().cancel();
		fx.stop();
	}

	@Test
	public void baiduFixShowsWhoIsNearby() throws Exception {
		String near = fx.signUp("13800000131").rpc("v2_user_getuser", "{}").getString("display_name");
		fx.rpc("v2_user_nearbyuser", "{\"latitude\":30.2431,\"longitude\":120.15}");
		fx.signUp("13800000132");
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.25);
		fix.setLongitude(120.16);
		fix.setAccuracy(50);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		PeopleListFatActivity.jumpToThisForNearbyUser(from, null);
		Activity list = AppRun.follow(from);
		FeedFixture.waitFor(() -> AppRun.screen(list).contains(near));
	}
}
