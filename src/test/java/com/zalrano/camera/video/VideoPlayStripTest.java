package com.zalrano.camera.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.camera.FilterMarketActivity;
import com.zalrano.camera.KeyboardListenerActivity;
import com.zalrano.camera.mark.watermark.MarkLayoutView;
import com.zalrano.camera.mark.watermark.TextMarkView;
import com.zalrano.data.file.FileManager;
import com.zalrano.lcs.LcsManager;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;
import com.zalrano.view.login.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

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
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ConfigurationInfo gl = new ConfigurationInfo();
		gl.reqGlEsVersion = 0x20000;
		Shadows.shadowOf((ActivityManager) Program.GetAppContext().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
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

	/** Plays a recording, opens the market from the strip's last item, downloads the filter in its first row's cell and comes back. */
	private VideoFragment fromMarket(int cell) throws Exception {
		VideoFragment v = (camera = VideoRecordTest.openFromMainScreen()).get();
		VideoRecordTest.playRecording(v);
		ViewGroup strip = (ViewGroup) v.findViewById(R.id.camera_frame);
		strip.getChildAt(strip.getChildCount() - 1).performClick();
		Intent market = Shadows.shadowOf(v).getNextStartedActivity();
		assertEquals(FilterMarketActivity.class.getName(), market.getComponent().getClassName());
		assertTrue(market.getBooleanExtra("isvideo", false));
		FilterMarketActivity m = Robolectric.buildActivity(FilterMarketActivity.class, market).setup().get();
		FeedFixture.waitFor(() -> m.findViewById(R.id.filter_market_upload) != null);
		((ViewGroup) ((ListView) m.findViewById(R.id.filter_list)).getChildAt(0)).getChildAt(cell).findViewById(R.id.filter_market_upload).performClick();
		FeedFixture.waitFor(() -> fx.rpc("filter_getlist", "{}").getJSONObject("filter").getJSONArray("bar").getJSONObject(cell).getString("has_download").equals("1"));
		Shadows.shadowOf(v).receiveResult(market, Activity.RESULT_OK, null);
		AppRun.idle(300);
		return v;
	}
}
