package com.zalrano.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.effect.datastructure.zip.BWaterMarkItem;
import com.zalrano.effect.store.td.TDWaterMarkStore;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The GL editor (an OpenGL ES 2.0 device): a picture opened as the crop screen opens it, the sticker board filled from the sticker store, the filter strip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class CameraEditTest {

	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		fx.stop();
	}

	@Test
	public void editorOpensWithTheStoresStickers() throws Exception {
		glDevice();
		fx.signUp("13800000301");
		ZalraNoCameraActivity a = openEditor();
		assertEquals(View.VISIBLE, a.findViewById(R.id.preview_bottom).getVisibility());
		ViewGroup row = (ViewGroup) ((ViewGroup) a.findViewById(R.id.chartlet_item_list)).getChildAt(0);
		assertTrue(row.findViewById(R.id.filter_chartlet_item_image1).getTag() instanceof BWaterMarkItem.WaterMarkStickItem);
	}

	@Test
	public void marketFilterDownloadJoinsTheBuiltInFiltersInTheStrip() throws Exception {
		glDevice();
		fx.signUp("13800000304");
		FilterMarketActivity m = AppRun.launch(FilterMarketActivity.class, new Intent(Program.GetAppContext(), FilterMarketActivity.class));
		FeedFixture.waitFor(() -> m.findViewById(R.id.filter_market_upload) != null);
		m.findViewById(R.id.filter_market_upload).performClick();
		// v2_user_filteroperation reached the server: its list shows the filter as downloaded
		FeedFixture.waitFor(() -> fx.rpc("filter_getlist", "{}").getJSONObject("filter").getJSONArray("bar").getJSONObject(0).getString("has_download").equals("1"));
		ViewGroup strip = (ViewGroup) openEditor().findViewById(R.id.camera_frame);
		assertEquals("Normal", name(strip, 0));
		assertEquals("Mono", name(strip, 1));
		assertEquals("Rise", name(strip, 2));
		assertEquals("More", name(strip, strip.getChildCount() - 1));
	}

	private static void glDevice() {
		ConfigurationInfo gl = new ConfigurationInfo();
		gl.reqGlEsVersion = 0x20000;
		Shadows.shadowOf((ActivityManager) Program.GetAppContext().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
	}

	private ZalraNoCameraActivity openEditor() throws Exception {
		// the sticker board's first page: the store's bar from the server (v2_sticker_getlist, zips); the built-in
		// stickers in assets are not listed under Robolectric (its AssetManager.list returns nested files)
		TDWaterMarkStore store = TDWaterMarkStore.getInstance(Program.GetAppContext(), fx.uid, LoginModel.getInstance().getSecurityKey(), null);
		FeedFixture.waitFor(() -> store.doGetBar() != null && store.doGetBar().size() > 0 && store.doGetBar().get(0).mZipDS != null);
		Intent in = new Intent(Program.GetAppContext(), ZalraNoCameraActivity.class).setData(CameraTestImages.jpeg("edit"))
				.putExtra("cameraid", 0).putExtra("PREVIEW", true);
		ZalraNoCameraActivity a = AppRun.launch(ZalraNoCameraActivity.class, in);
		AppRun.idle(500);
		return a;
	}

	private static String name(ViewGroup strip, int i) {
		return ((TextView) strip.getChildAt(i).findViewById(R.id.image_effect_option_name)).getText().toString();
	}
}
