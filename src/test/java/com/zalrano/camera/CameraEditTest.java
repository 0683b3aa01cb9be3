/*
 * Drives the camera editor and its filter strip under Robolectric, against the user a FeedFixture
 * signs up for each test. The checks cover the sticker board, the edit bar's toggles and the round
 * trip of a text mark through the keyboard screen. Most tests first mark the device as GL-capable,
 * sign up a fresh phone number, then reach the editor through openEditor. openEditor waits until
 * the process-wide sticker store holds the server's bar before it launches. That store sits in a
 * static field, so the @Before hook writes null into it and every test starts with the field
 * empty.
 */
package com.zalrano.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.camera.mark.ImgMarkView;
import com.zalrano.camera.mark.Mark;
import com.zalrano.camera.mark.watermark.MarkLayoutView;
import com.zalrano.camera.mark.watermark.TextMarkView;
import com.zalrano.effect.datastructure.zip.BWaterMarkItem;
import com.zalrano.effect.store.td.TDWaterMarkStore;
import com.zalrano.library.standard.WaterMarks;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Config;

/** The GL editor (an OpenGL ES 2.0 device): a picture opened as the crop screen opens it, the sticker board filled from the sticker store, the filter strip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class CameraEditTest {

	/**
	 * One fixture per test instance; it supplies the sign-up, the server calls through rpc and the
	 * uid that openEditor passes to the store.
	 */
	private final FeedFixture fx = new FeedFixture();

	@Before
	public void newProcess() throws Exception {
		// each test is a process's start: the camera's onCreate makes the sticker store (a process-wide one)
		java.lang.reflect.Field store = TDWaterMarkStore.class.getDeclaredField("mInstance");
		// setAccessible lets the write through whatever the field's access modifier, and the null
		// target works because the field is static.
		store.setAccessible(true);
		store.set(null, null);
	}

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
		// Child 0 of the board list is its first row; image1 is that row's first cell, and its tag
		// is the sticker item bound to it.
		ViewGroup row = (ViewGroup) ((ViewGroup) a.findViewById(R.id.chartlet_item_list)).getChildAt(0);
		assertTrue(row.findViewById(R.id.filter_chartlet_item_image1).getTag() instanceof BWaterMarkItem.WaterMarkStickItem);
		row.findViewById(R.id.filter_chartlet_item_image1).performClick(); // a downloaded sticker: a file in the app's storage
		// One click places exactly one mark on the picture's mark view.
		assertEquals(1, a.mImgMarkView.getMarkSize());
	}

	@Test
	public void cameraFirstOpenShowsTheBuiltInSticker() throws Exception {
		glDevice();
		fx.signUp("13800000306");
		// Launched directly rather than through openEditor, so nothing waits for the store's
		// server bar: the first cell is whatever the board shows on first open.
		ZalraNoCameraActivity a = AppRun.launch(ZalraNoCameraActivity.class, new Intent(Program.GetAppContext(), ZalraNoCameraActivity.class)
				.setData(CameraTestImages.jpeg("first")).putExtra("cameraid", 0).putExtra("PREVIEW", true));
		ViewGroup row = (ViewGroup) ((ViewGroup) a.findViewById(R.id.chartlet_item_list)).getChildAt(0);
		row.findViewById(R.id.filter_chartlet_item_image1).performClick();
		assertEquals(1, a.mImgMarkView.getMarkSize());
	}

	@Test
	public void marketFilterDownloadJoinsTheBuiltInFiltersInTheStrip() throws Exception {
		glDevice();
		fx.signUp("13800000304");
		FilterMarketActivity m = AppRun.launch(FilterMarketActivity.class, new Intent(Program.GetAppContext(), FilterMarketActivity.class));
		// The market builds its views asynchronously, so waitFor polls until the download button
		// exists.
		FeedFixture.waitFor(() -> m.findViewById(R.id.filter_market_upload) != null);
		m.findViewById(R.id.filter_market_upload).performClick();
		// v2_user_filteroperation reached the server: its list shows the filter as downloaded
		FeedFixture.waitFor(() -> fx.rpc("filter_getlist", "{}").getJSONObject("filter").getJSONArray("bar").getJSONObject(0).getString("has_download").equals("1"));
		// Opened after the download: the built-in names come first (Normal at 0, Mono at 1), the
		// downloaded Rise follows at 2, and More stays the last cell.
		ViewGroup strip = (ViewGroup) openEditor().findViewById(R.id.camera_frame);
		assertEquals("Normal", name(strip, 0));
		assertEquals("Mono", name(strip, 1));
		assertEquals("Rise", name(strip, 2));
		assertEquals("More", name(strip, strip.getChildCount() - 1));
	}

	@Test
	public void editorControlsKeepTheirChoiceAndATypedTextBecomesTheMark() throws Exception {
		glDevice();
		fx.signUp("13800000305");
		ZalraNoCameraActivity a = openEditor();
		// Read from the camera holder singleton, the object the edit-bar clicks are checked
		// against below.
		CameraParameters p = MyCameraHolder.instance().getCameraParameters();
		// the edit bar: frame (slot 1), palette (3), blur (4), HDR (5); rotate has no button in edit mode
		a.findViewById(R.id.camera_t3).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.my_preview_popup).getVisibility());
		a.findViewById(R.id.camera_t3).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.my_preview_popup).getVisibility());
		// From the start state, the first tap on slot 4 gives circle blur and the next gives line
		// blur, after which indicator t41 shows the line drawable.
		a.findViewById(R.id.camera_t4).performClick();
		assertEquals(CameraParameters.BLUR_ON_CIRCLE, p.getSupportBlur());
		a.findViewById(R.id.camera_t4).performClick();
		assertEquals(CameraParameters.BLUR_ON_LINE, p.getSupportBlur());
		assertEquals(R.drawable.camera_blur_line, Shadows.shadowOf(a.findViewById(R.id.camera_t41).getBackground()).getCreatedFromResId());
		// The starting values are kept because the test asserts flips, not fixed values.
		boolean hdr = p.isHDR(), margin = p.isMargin();
		a.findViewById(R.id.camera_t5).performClick();
		assertEquals(!hdr, p.isHDR());
		a.findViewById(R.id.camera_t1).performClick();
		assertEquals(!margin, p.isMargin());
		// The indicator follows the new state, e.g. margin true at start, now false, expects
		// camera_margin_no; false at start expects camera_margin_yes.
		assertEquals(margin ? R.drawable.camera_margin_no : R.drawable.camera_margin_yes,
				Shadows.shadowOf(a.findViewById(R.id.camera_t11).getBackground()).getCreatedFromResId());

		// an editable text watermark (as v2_effect_getinfo gives it): a tap opens the keyboard screen with its text
		WaterMarks marks = new WaterMarks();
		// One editable text entry whose content is "Here"; convert parses it into the marks the
		// layer lays out.
		marks.convert(new JSONObject("{\"watermark\":[{\"rect\":\"0.1,0.8,0.8,0.1\",\"textdata\":{\"canedit\":1,\"content\":\"Here\",\"textsize\":30,\"textcolor\":\"1,255,255,255\"}}]}"));
		MarkLayoutView layer = (MarkLayoutView) a.findViewById(R.id.view_water_mark);
		// Lays the marks out on a 640 by 640 picture; child 0 is the text mark built from the
		// single entry.
		layer.initView(a, 100, marks, 640, 640, a.getHandler(), a.getResources().getDisplayMetrics());
		TextMarkView mark = (TextMarkView) layer.getChildAt(0);
		mark.performClick();
		// The tap starts the keyboard screen for a result, and its intent carries the mark's
		// current text under CONTENT.
		ShadowActivity.IntentForResult typing = Shadows.shadowOf(a).getNextStartedActivityForResult();
		assertEquals("Here", typing.intent.getStringExtra("CONTENT"));
		KeyboardListenerActivity k = Robolectric.buildActivity(KeyboardListenerActivity.class, typing.intent).setup().get();
		// Runs 300 ms of looper time before the keyboard's text and soft input are checked.
		AppRun.idle(300);
		EditText edit = (EditText) k.findViewById(R.id.keyboard_edit);
		assertEquals("Here", edit.getText().toString());
		assertTrue(Shadows.shadowOf((InputMethodManager) k.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
		edit.setText("Lake Road");
		// Send finishes the keyboard screen and sets its result, with the new text under the
		// lowercase key content.
		k.findViewById(R.id.keyboard_send_button).performClick();
		assertTrue(k.isFinishing());
		Intent back = Shadows.shadowOf(k).getResultIntent();
		assertEquals("Lake Road", back.getStringExtra("content"));
		// back on the picture: the mark shows the typed text
		Shadows.shadowOf(a).receiveResult(typing.intent, Shadows.shadowOf(k).getResultCode(), back);
		assertEquals("Lake Road", mark.getText().toString());
	}

	@Test
	public void aDragRefusedAtTheScreenEdgeLeavesTheMarkWhole() {
		// The label's box spans x 10 to 110, so the center x of its range is 60 before the drag.
		Mark m = new ImgMarkView(Program.GetAppContext()).addLabel(0, 0, "Here", new RectF(10, 10, 110, 60), 30, 0, 0xFFFFFFFF, 1, 1, 0);
		m.dragPos(-1000, 0); // the box would leave the screen: refused
		// After the refused drag, the mark's center must still match its box's center, to within
		// 0.01.
		assertEquals(m.getRange().centerX(), m.getCenterX(), 0.01f);
	}

	/**
	 * Makes the shadowed activity manager report the GL ES version the class comment names.
	 */
	private static void glDevice() {
		ConfigurationInfo gl = new ConfigurationInfo();
		gl.reqGlEsVersion = 0x20000;
		Shadows.shadowOf((ActivityManager) Program.GetAppContext().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
	}

	/**
	 * Builds the store for the signed-up user with their uid and security key, and returns only
	 * once its first bar entry is a server one carrying zip data. The editor is then launched with
	 * the test jpeg, camera 0 and the PREVIEW flag, and 500 ms are idled.
	 */
	private ZalraNoCameraActivity openEditor() throws Exception {
		// the sticker board's first page: the store's bar from the server (v2_sticker_getlist, zips) in place of the built-in "1"
		TDWaterMarkStore store = TDWaterMarkStore.getInstance(Program.GetAppContext(), fx.uid, LoginModel.getInstance().getSecurityKey(), null);
		// Each doGetBar call is checked for null and emptiness before get(0), since the bar fills
		// in while the test polls.
		FeedFixture.waitFor(() -> store.doGetBar() != null && store.doGetBar().size() > 0 && store.doGetBar().get(0).mZipDS != null
				&& !"1".equals(store.doGetBar().get(0).getEffectId()));
		Intent in = new Intent(Program.GetAppContext(), ZalraNoCameraActivity.class).setData(CameraTestImages.jpeg("edit"))
				.putExtra("cameraid", 0).putExtra("PREVIEW", true);
		ZalraNoCameraActivity a = AppRun.launch(ZalraNoCameraActivity.class, in);
		AppRun.idle(500);
		return a;
	}

	/**
	 * Reads the label text of cell i in the filter strip.
	 */
	private static String name(ViewGroup strip, int i) {
		return ((TextView) strip.getChildAt(i).findViewById(R.id.image_effect_option_name)).getText().toString();
	}
}
