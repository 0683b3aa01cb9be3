/*
 * Drives pictures from each way in to the screen that uses them, with Robolectric standing in for
 * the framework. For each step it launches an activity, takes the intent that activity started,
 * builds the next activity from that intent, and sends the result back with receiveResult. This
 * mirrors the order a device would follow: pick, then crop, then edit, then compose. Uploads are
 * checked through FeedFixture's rpc calls against the signed-up account. Pixel colours are
 * compared against the colour CameraTestImages paints. The filter test runs FiltersArray alone on
 * a one-pixel array.
 */
package com.zalrano.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.util.Program;
import com.zalrano.util.camera.FiltersArray;
import com.zalrano.util.camera.ImageMerger;
import com.zalrano.view.FeedFixture;
import com.zalrano.view.more.MeMyInformation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** A picture's way in: the camera button, an image shared from another app or a head picked from the album, the crop, the GL and non-GL editors. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class PictureFlowTest {

	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		fx.stop();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures keep their pixels through file and crop
	public void cameraButtonOpensTheCameraWhoseAlbumPictureIsEditedAndPosted() throws Exception {
		// Marks external storage as mounted, because the camera path is expected to check for
		// storage before it proceeds.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		fx.signUp("13800000197");
		// Adds an empty Account to the login model's account list, as the other posting tests also
		// do before a post.
		com.zalrano.model.login.LoginModel.getInstance().getAccountList().getAccountList().add(new com.zalrano.manageruserview.Account());
		// Must run before the camera opens, because the device's GL support is what routes the
		// flow to the GL editor.
		glDevice();
		Activity main = Robolectric.buildActivity(Activity.class).setup().get();
		com.zalrano.util.ImageManager.getInstance(); // made on the main thread, as the main screen does before
		com.zalrano.oldmodel.AddPlaceModel.setAddPictureType_TUDING(); // as the main screen does before
		new RunCamera(main).clickMainCameraButton();
		// The main screen starts the camera for a result, possibly off the calling thread, so the
		// test polls until a started activity is queued.
		FeedFixture.waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult next = Shadows.shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ZalraNoCameraActivity.class.getName(), next.intent.getComponent().getClassName());
		// The request code is asserted so that the result later lands in the branch that handles
		// this code.
		assertEquals(104, next.requestCode);

		// album pick, crop, then the GL editor (on the gl2jni and EGL stand-ins, its view given a surface as a window gives it);
		// its sticker board lists the store's bar, as in CameraEditTest
		com.zalrano.effect.store.td.TDWaterMarkStore store = com.zalrano.effect.store.td.TDWaterMarkStore.getInstance(Program.GetAppContext(), fx.uid,
				com.zalrano.model.login.LoginModel.getInstance().getSecurityKey(), null);
		// Waits until the sticker store's bar has loaded with its first entry's zip data. Without
		// this, the editor's sticker board would open with nothing to list.
		FeedFixture.waitFor(() -> store.doGetBar() != null && store.doGetBar().size() > 0 && store.doGetBar().get(0).mZipDS != null);
		ActivityController<ZalraNoCameraActivity> c = Robolectric.buildActivity(ZalraNoCameraActivity.class, next.intent).setup();
		ZalraNoCameraActivity cam = c.get();
		// Robolectric never creates surfaces by itself, so the callbacks are driven by hand for
		// both the preview view and the overlay view.
		surface(cam.findViewById(R.id.surfaceview));
		surface(cam.findViewById(R.id.surfaceviewontop));
		AppRun.idle(500);
		cam.findViewById(R.id.camera_file).performClick();
		c.pause();
		ShadowActivity sc = Shadows.shadowOf(cam);
		Intent pick = sc.getNextStartedActivityForResult().intent;
		// The picker returns a freshly written 200-pixel JPEG, and the camera activity responds by
		// starting the crop intent read on the next line.
		sc.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(CameraTestImages.jpeg("album")));
		Intent crop = sc.getNextStartedActivityForResult().intent;
		ImageWatchActivity w = Robolectric.buildActivity(ImageWatchActivity.class, crop).setup().get();
		w.findViewById(R.id.img_watch_ok).performClick();
		FeedFixture.waitFor(() -> w.isFinishing());
		// The crop screen's own result intent, carrying the cropped picture, is fed back to the
		// camera activity.
		sc.receiveResult(crop, Activity.RESULT_OK, Shadows.shadowOf(w).getResultIntent());
		c.resume();
		AppRun.idle(500);
		// Clears the activities started so far, so that the next started activity is the one
		// opened by preview_next.
		sc.clearNextStartedActivities();
		cam.findViewById(R.id.preview_next).performClick();
		FeedFixture.waitFor(() -> sc.peekNextStartedActivity() != null);
		Intent compose = sc.getNextStartedActivity();
		assertEquals(AddPlaceActivity.class.getName(), compose.getComponent().getClassName());
		try (java.io.InputStream in = new java.io.FileInputStream(compose.getData().getPath())) {
			// Pixel (320, 320) lies inside the output picture, so its colour must come from the
			// album JPEG.
			int px = android.graphics.BitmapFactory.decodeStream(in).getPixel(320, 320); // the album picture's colour
			// 0xC87828 is Color.rgb(200, 120, 40) from CameraTestImages. The mask keeps only the
			// top four bits of each channel, so JPEG and filter drift smaller than 16 per channel
			// still passes.
			assertEquals(0xC87828 & 0xF0F0F0, px & 0xF0F0F0);
		}
		AddPlaceActivity a = Robolectric.buildActivity(AddPlaceActivity.class, compose).setup().get();
		((android.widget.EditText) a.findViewById(R.id.camera_description)).setText("album at noon");
		assertTrue(CameraTestImages.click(a, a.getString(R.string.TKN_text_camera_share)));
		FeedFixture.waitFor(() -> fx.rpc("v2_user_photos", "{}").toString().contains("album at noon"));
	}

	/**
	 * Calls each registered holder callback as a window would: surfaceCreated first, then
	 * surfaceChanged with a 640 by 640 size.
	 */
	private static void surface(View view) {
		SurfaceView v = (SurfaceView) view;
		for (SurfaceHolder.Callback cb : Shadows.shadowOf(v).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(v.getHolder());
			cb.surfaceChanged(v.getHolder(), 0, 640, 640);
		}
	}

	private static void glDevice() {
		android.content.pm.ConfigurationInfo gl = new android.content.pm.ConfigurationInfo();
		// 0x20000 is the Android encoding of OpenGL ES 2.0, with the major version in the upper 16
		// bits.
		gl.reqGlEsVersion = 0x20000;
		Shadows.shadowOf((android.app.ActivityManager) Program.GetAppContext().getSystemService(android.content.Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
	}

	@Test
	public void sharedImageIsCroppedThenEdited() throws Exception {
		fx.signUp("13800000195");
		com.zalrano.model.login.LoginModel.getInstance().getAccountList().getAccountList().add(new com.zalrano.manageruserview.Account());
		Uri uri = CameraTestImages.jpeg("shared");
		Intent in = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri);
		in.setClass(Program.GetAppContext(), SharedSystemImageActivity.class);
		SharedSystemImageActivity a = AppRun.launch(SharedSystemImageActivity.class, in);
		// The share activity is expected to start the crop screen for a result as soon as it is
		// created.
		ShadowActivity.IntentForResult crop = Shadows.shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ImageWatchActivity.class.getName(), crop.intent.getComponent().getClassName());

		ImageWatchActivity w = Robolectric.buildActivity(ImageWatchActivity.class, crop.intent).setup().get();
		w.findViewById(R.id.img_watch_ok).performClick();
		FeedFixture.waitFor(() -> w.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(w).getResultCode());
		Intent cropped = Shadows.shadowOf(w).getResultIntent();
		assertNotNull(cropped.getData());

		// Returning the cropped result to the share activity makes it open one of the two editors.
		// Which editor opens depends on the device's GL support, so both are accepted.
		Shadows.shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
		String editor = Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName();
		assertTrue(editor, editor.equals(PreviewActivity.class.getName()) || editor.equals(ZalraNoCameraActivity.class.getName()));
	}

	@Test
	public void pictureGoneBeforeTheCropClosesTheCropScreen() throws Exception {
		// The file is never written, so the crop screen receives a URI whose picture is missing.
		Uri gone = Uri.fromFile(new java.io.File(Program.GetAppContext().getCacheDir(), "gone.jpg"));
		Intent in = new Intent(Program.GetAppContext(), ImageWatchActivity.class).putExtra("URI", gone.toString());
		// A missing picture must make the crop screen finish during setup rather than show an
		// empty crop.
		assertTrue(Robolectric.buildActivity(ImageWatchActivity.class, in).setup().get().isFinishing());
	}

	@Test
	public void editorOkOpensTheShareComposer() throws Exception {
		fx.signUp("13800000196");
		Intent in = new Intent(Program.GetAppContext(), PreviewActivity.class).setData(CameraTestImages.jpeg("edit")).putExtra("cameraid", 0);
		PreviewActivity a = AppRun.launch(PreviewActivity.class, in);
		AppRun.idle(500);
		a.findViewById(R.id.my_camera_preview_ok_btn).performClick();
		AppRun.idle(300);
		Intent next = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(AddPlaceActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void paletteConfirmedUnchangedKeepsTheFilteredPicture() throws Exception {
		fx.signUp("13800000197");
		// A 1024-pixel picture is used here because that is the cropped size the filters expect.
		Intent in = new Intent(Program.GetAppContext(), PreviewActivity.class).setData(CameraTestImages.jpeg("palette", 1024)).putExtra("cameraid", 0);
		PreviewActivity a = AppRun.launch(PreviewActivity.class, in);
		AppRun.idle(500);
		assertTrue(CameraTestImages.click(a, "Inkwell"));
		// Applying a filter runs in the background and records its output URI in ImageMerger's
		// array at the filter's index, so the test polls that slot.
		FeedFixture.waitFor(() -> ImageMerger.getInstance().getUriToStringArray()[ImageMerger.IMAGE_EFFECT_INKWELL] != null);
		a.findViewById(R.id.my_camera_preview_color_btn).performClick();
		// The palette is confirmed without moving a slider. The assertion below shows that the
		// filtered file must still exist afterwards and must not be replaced or deleted.
		a.findViewById(R.id.my_preview_effect_ok_btn).performClick(); // no slider moved
		// the filtered picture stays, the one that rotate and the post start from
		String inkwell = ImageMerger.getInstance().getUriToStringArray()[ImageMerger.IMAGE_EFFECT_INKWELL];
		assertTrue(inkwell != null && new java.io.File(Uri.parse(inkwell).getPath()).isFile());
	}

	@Test
	public void inkwellFilterTurnsPixelsGreyAndNormalLeavesThem() {
		// The one pixel is opaque with colour rgb(200, 120, 40). The NORMAL filter must return it
		// unchanged, and INKWELL must leave all three channels equal.
		int[] px = { 0xFFC87828 };
		FiltersArray.process(ImageMerger.IMAGE_EFFECT_NORMAL, px, 1, 1);
		assertEquals(0xFFC87828, px[0]);
		FiltersArray.process(ImageMerger.IMAGE_EFFECT_INKWELL, px, 1, 1);
		int r = (px[0] >> 16) & 0xFF, g = (px[0] >> 8) & 0xFF, b = px[0] & 0xFF;
		assertTrue(r == g && g == b);
	}

	@Test
	public void albumHeadIsCroppedEditedAndUploaded() throws Exception {
		fx.signUp("13800000303");
		MeMyInformation me = AppRun.launch(MeMyInformation.class, new Intent(Program.GetAppContext(), MeMyInformation.class));
		me.findViewById(R.id.seven_me_settings_upload_head_image).performClick();
		// The head-picture button opens a chooser dialog. Choosing the album entry makes the
		// information screen start the picker for a result.
		FeedFixture.tapInDialog("Choose from album");
		ShadowActivity sme = Shadows.shadowOf(me);
		Intent pick = sme.getNextStartedActivityForResult().intent;
		sme.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(CameraTestImages.jpeg("album")));
		Intent crop = sme.getNextStartedActivityForResult().intent;
		ImageWatchActivity w = Robolectric.buildActivity(ImageWatchActivity.class, crop).setup().get();
		w.findViewById(R.id.img_watch_ok).performClick();
		FeedFixture.waitFor(() -> w.isFinishing());
		sme.receiveResult(crop, Activity.RESULT_OK, Shadows.shadowOf(w).getResultIntent());
		ShadowActivity.IntentForResult edit = sme.getNextStartedActivityForResult();
		// After the crop, the information screen starts the editor with this request code, and the
		// editor's result is handled under it.
		assertEquals(603, edit.requestCode);
		PreviewActivity p = AppRun.launch(PreviewActivity.class, edit.intent);
		AppRun.idle(500);
		p.findViewById(R.id.my_camera_preview_ok_btn).performClick();
		// The editor's result code and intent, set when OK is clicked, are passed back to the
		// information screen, which then uploads the picture.
		sme.receiveResult(edit.intent, Shadows.shadowOf(p).getResultCode(), Shadows.shadowOf(p).getResultIntent());
		// The upload is confirmed when the user's thumbnail URL in the server's newmsg reply
		// points at a media path.
		FeedFixture.waitFor(() -> fx.rpc("v2_message_newmsg", "{}").getJSONObject("user").optString("thumbnail_url").contains("/media/"));
	}
}
