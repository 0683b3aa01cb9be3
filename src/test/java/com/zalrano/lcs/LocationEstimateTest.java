/*
 * Sends the cell-change broadcast LcsManager listens for and checks the fixes its providers
 * produce. initProviders takes a JSON list of providers with name, enable, priority and timeout.
 * cellChange broadcasts a cell identity with network 460/0, area 12 and the given cell id.
 * LcsZalrano's observers receive the server call's state, and LcsGoogle keeps its fix in a
 * GLocation. stop cancels LcsManager before the fixture so no provider keeps running into the next
 * test.
 */
package com.zalrano.lcs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.zalrano.database.GLocation;
import com.zalrano.oldmodel.JsonRpcModel;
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
 * the Google provider for a fix of the cell; the Google fix reaches LcsManager's observers. A cell the server does not
 * know gets its error reply.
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

	private static void cellChange(int cell) {
		Application app = RuntimeEnvironment.getApplication();
		// setPackage keeps the broadcast inside the app's own receivers; only the cell id varies
		// between calls.
		app.sendBroadcast(new Intent("com.zalrano.lcs.cellidchange").setPackage(app.getPackageName()).putExtra("iscellid", true)
				.putExtra("cell_id", cell).putExtra("location_area_code", 12).putExtra("mobile_country_code", 460).putExtra("mobile_network_code", 0));
	}

	@Test
	public void cellChangeGetsServerAndGoogleFixesOfTheCell() throws Exception {
		fx.signUp("13800000133");
		Application app = RuntimeEnvironment.getApplication();
		Object[] state = new Object[1];
		LcsZalrano.getInstance(app).addObserver((o, arg) -> state[0] = arg);
		LcsManager.getInstance().initProviders("[{\"name\":\"sina\",\"enable\":1,\"priority\":5,\"timeout\":600},"
				+ "{\"name\":\"google\",\"enable\":1,\"priority\":4,\"timeout\":600}]");
		cellChange(4321);
		// The same GLocation object is polled below, so the wait relies on its fields being
		// updated in place.
		GLocation google = LcsGoogle.getInstance(app).getGLocation();
		FeedFixture.waitFor(() -> LcsZalrano.getInstance(app).getLastKnowenLocation() != null && google.getLongitude() != 0);
		// the stand-in's cell table places cell 460/0/12/4321 at 30.259, 120.13
		assertEquals(30.259, LcsZalrano.getInstance(app).getLastKnowenLocation().getLatitude(), 1e-4);
		assertEquals(120.13, google.getLongitude(), 1e-4);
		// Cleared so the wait below sees the reply to the second change, not the first.
		state[0] = null;
		cellChange(9999);
		FeedFixture.waitFor(() -> state[0] != null);
		assertEquals(JsonRpcModel.JsonRpcState.FAILED, state[0]);
		// The failed lookup leaves the last known location from cell 4321 unchanged.
		assertEquals(30.259, LcsZalrano.getInstance(app).getLastKnowenLocation().getLatitude(), 1e-4);
	}

	@Test
	public void cellChangeAfterCancelAndStartStillReachesTheServer() throws Exception {
		fx.signUp("13800000134");
		Application app = RuntimeEnvironment.getApplication();
		Object[] state = new Object[1];
		LcsZalrano.getInstance(app).addObserver((o, arg) -> state[0] = arg);
		// Only the server provider is enabled here, so the observed state comes from the
		// location_estimate call.
		LcsManager.getInstance().initProviders("[{\"name\":\"sina\",\"enable\":1,\"priority\":5,\"timeout\":600}]");
		LcsManager.getInstance().cancel();
		// cancel then start must leave the receiver and provider working, shown by the SUCCESS
		// state after the next cell change.
		LcsManager.getInstance().start();
		cellChange(4321);
		FeedFixture.waitFor(() -> state[0] != null);
		assertEquals(JsonRpcModel.JsonRpcState.SUCCESS, state[0]);
	}
}
