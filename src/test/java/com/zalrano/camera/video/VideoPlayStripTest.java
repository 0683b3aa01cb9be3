package com.zalrano.camera.video;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.camera.KeyboardListenerActivity;
import com.zalrano.camera.mark.watermark.MarkLayoutView;
import com.zalrano.camera.mark.watermark.TextMarkView;
import com.zalrano.data.file.FileManager;
import com.zalrano.lcs.LcsManager;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;
import com.zalrano.view.login.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The play screen's effect strip: its last item opens the video filter market; a filter downloaded there joins the
 * strip and, chosen, becomes the screen's effect. (The renderer gets it on the GL thread, which Robolectric's
 * GLSurfaceView never runs without a surface.) A filter with watermark data puts its text marks on the screen.
 * Its own class: the device's GL support is read once per run. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class VideoPlayStripTest {

	private final FeedFixture fx = new FeedFixture();
	private ActivityController<VideoFragment> camera;

	@Before
	public void device() {
		VideoRecordTest.device();
	}

	@After
	public void stop() {
		if (camera != null)
			camera.pause().stop().destroy();
		LcsManager.getInstance().cancel();
		// the video filter folder outlives the run (FileManager keeps it): the next starts with no filters and no market list
		for (File f : FileManager.getFilterFile(true).listFiles())
			FileManager.delete(f);
		fx.stop();
	}

	@Test
	public void playStripOpensTheVideoFilterMarketAndChoosesItsFilter() throws Exception {
		fx.signUp("13800000305");
		ViewGroup strip = (ViewGroup) fromMarket(0).findViewById(R.id.camera_frame);
		assertEquals("Mono", ((TextView) strip.getChildAt(1).findViewById(R.id.image_effect_option_name)).getText().toString());
		strip.getChildAt(1).performClick();
		AppRun.idle(300);
		assertEquals(View.VISIBLE, strip.getChildAt(1).findViewById(R.id.image_effect_option_selected).getVisibility());
		Bundle state = new Bundle();
		camera.saveInstanceState(state);
		assertEquals(301, state.getInt("mCurrentID"));
	}

	@Test
	public void watermarkFilterPutsItsEditableTextMarkOnThePlayScreen() throws Exception {
		// signed in through the login form's path, which keeps the account the marks are asked for with
		TestAccounts.signIn(fx.run, "mark@example.com", "secret1");
		VideoFragment v = fromMarket(1);
		ViewGroup strip = (ViewGroup) v.findViewById(R.id.camera_frame);
		assertEquals("Warm", ((TextView) strip.getChildAt(1).findViewById(R.id.image_effect_option_name)).getText().toString());
		strip.getChildAt(1).performClick();
		MarkLayoutView layer = (MarkLayoutView) v.findViewById(R.id.view_water_mark);
		FeedFixture.waitFor(() -> layer.getChildCount() > 0);
		TextMarkView mark = (TextMarkView) layer.getChildAt(0);
		assertEquals("Warm Road", mark.getText().toString());
		mark.performClick();
		ShadowActivity.IntentForResult typing = Shadows.shadowOf(v).getNextStartedActivityForResult();
		assertEquals(KeyboardListenerActivity.class.getName(), typing.intent.getComponent().getClassName());
		assertEquals("Warm Road", typing.intent.getStringExtra("CONTENT"));
		Shadows.shadowOf(v).receiveResult(typing.intent, Activity.RESULT_OK, new Intent().putExtra("content", "Lake Road"));
		assertEquals("Lake Road", mark.getText().toString());
	}

	@Test
	public void closedPlayScreenNoLongerWaitsOnTheServiceModel() throws Exception {
		TestAccounts.signIn(fx.run, "mark@example.com", "secret1");
		VideoFragment v = fromMarket(1);
		((ViewGroup) v.findViewById(R.id.camera_frame)).getChildAt(1).performClick();
		FeedFixture.waitFor(() -> ((ViewGroup) v.findViewById(R.id.view_water_mark)).getChildCount() > 0);
		int open = ServiceModel.getInstance().countObservers();
		camera.pause().stop().destroy();
		camera = null;
		assertEquals(open - 1, ServiceModel.getInstance().countObservers());
	}

	/** Plays a recording, then downloads the filter in the market's first row's cell. */
	private VideoFragment fromMarket(int cell) throws Exception {
		VideoFragment v = (camera = VideoRecordTest.openFromMainScreen()).get();
		VideoRecordTest.playRecording(v);
		VideoRecordTest.fromMarket(fx, v, cell);
		return v;
	}
}
