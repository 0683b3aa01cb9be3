/*
 * Drives the video camera flow end to end under Robolectric. openFromMainScreen taps the main
 * screen's video button and builds the camera activity, creating its preview surface before
 * resume. One test then records by holding the shot button while feeding preview frames. The other
 * writes a finished recording with playRecording and hands it to the play screen, takes a filter
 * through fromMarket, and uploads through the share screen, which click drives by its button text.
 * Each test shares fx and the camera controller with stop, which tears down the camera before the
 * fixture.
 */
package com.zalrano.camera.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.KeyEvent;
import android.media.AudioFormat;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ProgressBar;

import com.google.libvpx.Rational;
import com.google.utils.Y4MWriter;
import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.camera.AddPlaceActivity;
import com.zalrano.camera.FilterMarketActivity;
import com.zalrano.camera.video.audio.WaveWriter;
import com.zalrano.data.SharedDatabase;
import com.zalrano.data.file.FileManager;
import com.zalrano.manageruserview.Account;
import com.zalrano.model.login.LoginModel;
import com.zalrano.queue.AsynTaskManagerController;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;
import com.zalrano.view.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

/** Jobs 1 and 2: the main screen's video button opens the video camera; holding the shot button records, back discards;
 * a finished recording plays, takes an effect from the video filter market, and the share screen it goes on to uploads
 * it through the queue. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class VideoRecordTest {

	/**
	 * Gives the tests sign-up, rpc queries against the server and waitFor polling; stopped only
	 * after the camera screen is down.
	 */
	private final FeedFixture fx = new FeedFixture();
	/**
	 * Set from openFromMainScreen inside each test so stop can tear the screen down; stays null if
	 * a test fails before the screen opened.
	 */
	private ActivityController<VideoFragment> camera;

	/** The screen goes as Android takes it down: its pause releases the camera, the recorder and their threads. */
	@After
	public void stop() {
		// The camera goes first, while the fixture's server and data are still up; the null check
		// covers a test that never opened the screen.
		if (camera != null)
			camera.pause().stop().destroy();
		fx.stop();
	}

	@Test
	public void holdToRecordThenDiscardDeletesTheFiles() throws Exception {
		device();
		// the microphone gives 44.1 kHz mono 16-bit in real time, as a device's does
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// The sleep is size / 88200 bytes per second (44100 samples × 2 bytes × 1
				// channel), so a 4410-byte read sleeps 50 ms. Math.max keeps at least 1 ms for
				// tiny reads, and returning size reports the whole zeroed buffer as read.
				try { Thread.sleep(Math.max(1, size * 1000L / 88200)); } catch (InterruptedException e) { }
				return size;
			}
		});
		// A signed-up account is needed before the main screen opens, since the recording ends up
		// in that user's upload path.
		fx.signUp("13800000301");
		VideoFragment v = (camera = openFromMainScreen()).get();

		View shot = v.findViewById(R.id.video_shot);
		// ACTION_DOWN starts the hold-to-record, and it stays held while frames are fed below.
		shot.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Each fed frame is sized as NV21 from the shadow camera's preview size: width*height luma
		// plus half as much chroma, e.g. 640×480 gives 460800 bytes.
		Camera.Size size = Camera.open().getParameters().getPreviewSize();
		// Eight frames 100 ms apart give about 0.8 s of recording, with the microphone source
		// above being read alongside.
		for (int i = 0; i < 8; i++) {
			Shadows.shadowOf(Camera.open()).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
			AppRun.idle(100);
		}
		// ACTION_UP releases the hold, and the idle after it lets the recorder write its files
		// before they are checked.
		shot.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		AppRun.idle(300);
		// A progress above zero shows the recorded length was counted on the bar.
		assertTrue(((ProgressBar) v.findViewById(R.id.zalrano_video_progressbar)).getProgress() > 0);
		// Each recording gets its own directory under the video dir, so exactly one directory
		// means this run made it and nothing else is there.
		File[] dirs = FileManager.getDir(FileManager.VIDEO_DIR).listFiles(File::isDirectory);
		assertEquals(1, dirs.length);
		assertTrue(new File(dirs[0], "y4m.y4m").exists() && new File(dirs[0], "wav.wav").exists());

		// Back on a screen holding a recording asks first; OK in that dialog is what discards.
		v.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		FeedFixture.tapInDialog(v.getString(R.string.TKN_button_ok));
		AppRun.idle(300);
		// Discarding removes the whole recording directory, both files with it, and finishes the
		// screen.
		assertFalse(dirs[0].exists());
		assertTrue(v.isFinishing());
	}

	@Test
	public void recordingPlaysWithSoundToggleThenTheShareUploadsIt() throws Exception {
		device();
		fx.signUp("13800000303");
		LoginModel.getInstance().getAccountList().getAccountList().add(new Account());
		VideoFragment v = (camera = openFromMainScreen()).get();
		playRecording(v);
		// The play fragment placed in video_content shows its play control once playRecording has
		// handed the files over.
		assertNotNull(v.getSupportFragmentManager().findFragmentById(R.id.video_content).getView().findViewById(R.id.video_play));
		// a market effect (Mono, 301) chosen on the strip: its step one waits for the render's end
		ViewGroup strip = fromMarket(fx, v, 0);
		// Child 1 is the strip item this test picks; the final assertion expects the upload to
		// carry effect_type 301 from it.
		strip.getChildAt(1).performClick();
		AppRun.idle(300);

		// The stored sound flag is read first so the test holds whichever state it starts in;
		// camera_t2 must flip it.
		boolean sound = SharedDatabase.getInstance().isVideoSoundPower();
		v.findViewById(R.id.camera_t2).performClick();
		assertEquals(!sound, SharedDatabase.getInstance().isVideoSoundPower());

		// OK renders the effect offscreen (GLProducerThread on the EGL stand-in) and opens the share screen
		v.findViewById(R.id.video_next).performClick();
		AppRun.idle(300);
		// The share screen is rebuilt from the exact intent the camera started, so it receives
		// whatever the render put into it.
		Intent share = Shadows.shadowOf(v).getNextStartedActivity();
		assertEquals(AddPlaceActivity.class.getName(), share.getComponent().getClassName());
		AddPlaceActivity a = Robolectric.buildActivity(AddPlaceActivity.class, share).setup().get();
		((EditText) a.findViewById(R.id.camera_description)).setText("first clip");
		// The screen starts step one on opening; share is pressed once it is over. (Pressed while step one's end is being
		// noted, the queue's two locks are taken in opposite orders and both threads stop.)
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// A non-empty dependData shows step one was registered with the queue, and zero active
		// pool threads shows it has run to its end.
		FeedFixture.waitFor(() -> !AsynTaskManagerController.dependData.isEmpty() && pool.getActiveCount() == 0);
		assertTrue(click(a.getWindow().getDecorView(), a.getString(R.string.TKN_text_camera_share)));
		// Polls the user's photo list until the description appears, which shows the upload went
		// through the queue to the server.
		FeedFixture.waitFor(() -> fx.rpc("v2_user_photos", "{}").toString().contains("first clip"));
		assertTrue(fx.rpc("v2_user_photos", "{}").toString().contains("\"effect_type\":\"301\""));
	}

	/** A device with its storage and OpenGL ES 2.0 (read once per run), so the play screen's strip lists the market's filters. */
	static void device() {
		// Mounted storage lets FileManager create the video directories the recorder and
		// playRecording write into.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ConfigurationInfo gl = new ConfigurationInfo();
		gl.reqGlEsVersion = 0x20000;
		Shadows.shadowOf((ActivityManager) Program.GetAppContext().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
	}

	/** Opens the video filter market from the strip's last item, downloads the filter in its first row's cell and comes
	 * back; gives the strip. */
	static ViewGroup fromMarket(FeedFixture fx, VideoFragment v, int cell) throws Exception {
		// camera_frame is the filter strip; its last child opens the market.
		ViewGroup strip = (ViewGroup) v.findViewById(R.id.camera_frame);
		strip.getChildAt(strip.getChildCount() - 1).performClick();
		Intent market = Shadows.shadowOf(v).getNextStartedActivity();
		assertEquals(FilterMarketActivity.class.getName(), market.getComponent().getClassName());
		// The isvideo extra must be true so the market lists video filters rather than picture
		// ones.
		assertTrue(market.getBooleanExtra("isvideo", false));
		FilterMarketActivity m = Robolectric.buildActivity(FilterMarketActivity.class, market).setup().get();
		// The market's list rows inflate asynchronously; the upload button appears only once they
		// exist.
		FeedFixture.waitFor(() -> m.findViewById(R.id.filter_market_upload) != null);
		((ViewGroup) ((ListView) m.findViewById(R.id.filter_list)).getChildAt(0)).getChildAt(cell).findViewById(R.id.filter_market_upload).performClick();
		// Polls the server's filter list until the chosen cell's entry reads has_download "1",
		// i.e. the download was reported back.
		FeedFixture.waitFor(() -> fx.rpc("filter_getlist", "{}").getJSONObject("filter").getJSONArray("bar").getJSONObject(cell).getString("has_download").equals("1"));
		// Returns RESULT_OK to the camera the way the market would on finishing, so the strip
		// reloads with the downloaded filter.
		Shadows.shadowOf(v).receiveResult(market, Activity.RESULT_OK, null);
		AppRun.idle(300);
		return strip;
	}

	/** The main screen's video button (arc menu item 1002), then the video camera it starts, with its preview surface. */
	static ActivityController<VideoFragment> openFromMainScreen() {
		MainActivity main = AppRun.launch(MainActivity.class, new Intent(Program.GetAppContext(), MainActivity.class));
		AppRun.idle(300);
		// Programmatic view id 1002 is the arc menu's video item; its click only records a started
		// intent, which is read next.
		main.findViewById(1002).performClick();
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(VideoFragment.class.getName(), next.getComponent().getClassName());
		// The surface is there before the camera starts: the preview's wait polls a clock Robolectric holds still.
		ActivityController<VideoFragment> c = Robolectric.buildActivity(VideoFragment.class, next).create().start().postCreate(null);
		SurfaceView preview = (SurfaceView) c.get().findViewById(R.id.surfaceview);
		for (SurfaceHolder.Callback cb : Shadows.shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(preview.getHolder());
			cb.surfaceChanged(preview.getHolder(), 0, 480, 640);
		}
		// Resume opens the camera on the now-created surface, and the 800 ms idle lets the preview
		// start before the test touches it.
		c.resume().visible();
		AppRun.idle(800);
		return c;
	}

	/** A 3 s recording (y4m.y4m and wav.wav as the project's writers make them) handed to the play screen. */
	static String playRecording(VideoFragment v) throws Exception {
		String dir = FileManager.getVideoRootFileDir();
		// 16×16 frames at 10 fps; 30 frames make 3 s, the same length as the wav data and the 3000
		// ms the player reports.
		Y4MWriter y4m = new Y4MWriter(FileManager.getVideoFile(dir, "y4m.y4m").getPath(), 16, 16, new Rational(10, 1));
		for (int i = 0; i < 30; i++)
			y4m.writeFrame(new byte[16 * 16 * 3 / 2]);
		// writeLastData comes before close so the file is finished before the play screen reads
		// it.
		y4m.writeLastData();
		y4m.close();
		try (FileOutputStream wav = new FileOutputStream(FileManager.getVideoFile(dir, "wav.wav"))) {
			// The header declares 88200*3 = 264600 data bytes, i.e. 3 s at 88200 bytes per second,
			// and exactly that many zero bytes follow.
			wav.write(WaveWriter.getWaveHeader(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 88200 * 3));
			wav.write(new byte[88200 * 3]);
		}
		// Every media source the player opens reports 3000 ms, so playback sees 3 s without
		// decoding the files.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Rational(30, 3) is 30 frames over 3 s, giving the same 10 fps the y4m file was written
		// with.
		v.onVideoFinish(16, 16, new Rational(30, 3), dir); // as MediaRecorder40 reports a finished recording
		AppRun.idle(500);
		return dir;
	}

	/**
	 * Depth-first search for the first TextView, in child order, whose text equals text; it clicks
	 * that view, or its parent when the label itself is not clickable, and returns false when
	 * nothing matches.
	 */
	static boolean click(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return ((View) (v.isClickable() ? v : v.getParent())).performClick();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (click(((ViewGroup) v).getChildAt(i), text))
				return true;
		return false;
	}
}
