package com.zalrano.lcs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.zalrano.database.GLocation;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 8: a cell id change (com.zalrano.lcs.cellidchange) makes LcsManager ask the server (location_estimate) and
 * the Google provider for a fix, and both get theirs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class LocationEstimateTest {

	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		LcsManager.getInstance().cancel();
		fx.stop();
	}

	@Test
	public void cellChangeGetsServerAndGoogleFixes() throws Exception {
		fx.signUp("13800000133");
		Application app = RuntimeEnvironment.getApplication();
		LcsManager.getInstance().initProviders("[{\"name\":\"sina\",\"enable\":1,\"priority\":5,\"timeout\":600},"
				+ "{\"name\":\"google\",\"enable\":1,\"priority\":4,\"timeout\":600}]");
		app.sendBroadcast(new Intent("com.zalrano.lcs.cellidchange").setPackage(app.getPackageName()).putExtra("cell_id", 4321)
				.putExtra("location_area_code", 12).putExtra("mobile_country_code", 460).putExtra("mobile_network_code", 0));
		GLocation google = LcsGoogle.getInstance(app).getGLocation();
		FeedFixture.waitFor(() -> LcsZalrano.getInstance(app).getLastKnowenLocation() != null && google.getLongitude() != 0);
		assertEquals(40.7829, LcsZalrano.getInstance(app).getLastKnowenLocation().getLatitude(), 1e-4);
		assertEquals(-73.9654, google.getLongitude(), 1e-4);
	}
}
