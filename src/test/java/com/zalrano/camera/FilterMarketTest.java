package com.zalrano.camera;

import android.content.Intent;
import android.view.ViewGroup;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The filter market shows the server's filter groups as tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class FilterMarketTest {

	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		fx.stop();
	}

	@Test
	public void marketShowsFilterGroups() throws Exception {
		fx.signUp("13800000197");
		Intent in = new Intent(Program.GetAppContext(), FilterMarketActivity.class).putExtra(FilterMarketActivity.EXTRA_IS_VIDEO, false);
		FilterMarketActivity a = AppRun.launch(FilterMarketActivity.class, in);
		FeedFixture.waitFor(() -> ((ViewGroup) a.findViewById(R.id.filter_top)).getChildCount() > 0);
	}
}
