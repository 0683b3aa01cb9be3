/*
 * A Robolectric test that opens the photo detail pager for a post known only by its id, then files
 * a report on that post from ReportActivity. Waiting for the caption shows that the detail was
 * fetched from the fixture's server. Waiting for the report screen to finish shows that its submit
 * succeeded.
 */
package com.zalrano.view.pictures;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.zalrano.AppRun;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 2: the photo detail pager loads a post by id (v2_place_detail, v2_place_nearbyinfo); and job 1's report of a
 * post reaches the server (ReportActivity, place_inappropriate).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class StreamDetailTest {

	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		fx.stop();
	}

	@Test
	public void detailShowsPostByIdAndReportReachesServer() throws Exception {
		String id = fx.signUp("13800000002").post("harbour at dusk", "sea");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// Only the post id is given; every other argument is null or 0.
		V2StreamDetailActivity.jumpToThis(from, null, null, null, null, id, null, 0);
		Activity detail = AppRun.follow(from);
		FeedFixture.waitFor(() -> AppRun.screen(detail).contains("harbour at dusk"));

		// The report screen is built directly from an intent carrying the post id and a non-video
		// flag.
		Intent report = new Intent(detail, ReportActivity.class).putExtra("ID", id).putExtra("IS_VIDEO", false);
		ReportActivity screen = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
		// Picks a report reason before submitting.
		screen.findViewById(com.zalrano.activity.R.id.report_2).performClick();
		// The submit button of the top bar (addButtonAction) sends place_inappropriate; success closes the screen.
		((ViewGroup) screen.findViewById(com.zalrano.activity.R.id.actionbar_actions)).getChildAt(0).performClick();
		FeedFixture.waitFor(screen::isFinishing);
	}
}
