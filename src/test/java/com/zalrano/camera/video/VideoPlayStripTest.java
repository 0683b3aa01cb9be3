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
import android.widget.TextView;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.camera.FilterMarketActivity;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The play screen's effect strip: its last item opens the video filter market; a filter downloaded there joins the
 * strip and, chosen, becomes the screen's effect. (The renderer gets it on the GL thread, which Robolectric's
 * GLSurfaceView never runs without a surface; the bundled and market filters carry no watermark, so no marks show.)
 * Its own class: the device's GL support is read once per run. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class VideoPlayStripTest {

	private final FeedFixture fx = new FeedFixture();
	private ActivityController<VideoFragment> camera;

	@After
	public void stop() {
		if (camera != null)
			camera.pause().stop().destroy();
		fx.stop();
	}

	@Test
	public void playStripOpensTheVideoFilterMarketAndChoosesItsFilter() throws Exception {
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ConfigurationInfo gl = new ConfigurationInfo();
		gl.reqGlEsVersion = 0x20000;
		Shadows.shadowOf((ActivityManager) Program.GetAppContext().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		fx.signUp("13800000305");
		VideoFragment v = (camera = VideoRecordTest.openFromMainScreen()).get();
		VideoRecordTest.playRecording(v);
		ViewGroup strip = (ViewGroup) v.findViewById(R.id.camera_frame);
		strip.getChildAt(strip.getChildCount() - 1).performClick();
		Intent market = Shadows.shadowOf(v).getNextStartedActivity();
		assertEquals(FilterMarketActivity.class.getName(), market.getComponent().getClassName());
		assertTrue(market.getBooleanExtra("isvideo", false));
		FilterMarketActivity m = Robolectric.buildActivity(FilterMarketActivity.class, market).setup().get();
		FeedFixture.waitFor(() -> m.findViewById(R.id.filter_market_upload) != null);
		m.findViewById(R.id.filter_market_upload).performClick();
		FeedFixture.waitFor(() -> fx.rpc("filter_getlist", "{}").getJSONObject("filter").getJSONArray("bar").getJSONObject(0).getString("has_download").equals("1"));
		Shadows.shadowOf(v).receiveResult(market, Activity.RESULT_OK, null);
		AppRun.idle(300);
		assertEquals("Mono", ((TextView) strip.getChildAt(1).findViewById(R.id.image_effect_option_name)).getText().toString());
		strip.getChildAt(1).performClick();
		AppRun.idle(300);
		assertEquals(View.VISIBLE, strip.getChildAt(1).findViewById(R.id.image_effect_option_selected).getVisibility());
		Bundle state = new Bundle();
		camera.saveInstanceState(state);
		assertEquals(301, state.getInt("mCurrentID"));
	}
}
