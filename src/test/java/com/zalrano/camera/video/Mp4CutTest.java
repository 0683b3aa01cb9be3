/*
 * Tests MP4ParserUtil on a generated mp4, and the album-import path from the video camera to a
 * posted clip. mp4() writes a fresh file on each call with two tracks read from the same 200-frame
 * AAC stream, one of them reporting the video handler. The cut, the header and the frame rate
 * therefore all see a video track of 200 samples. The import test opens the camera, hands it the
 * file as a picked album item, presses next twice and posts from the share screen it opens.
 */
package com.zalrano.camera.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.camera.AddPlaceActivity;
import com.zalrano.camera.video.data.MediaPlayerState;
import com.zalrano.manageruserview.Account;
import com.zalrano.model.login.LoginModel;
import com.zalrano.queue.AsynTaskManagerController;
import com.zalrano.util.MP4ParserUtil;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.EditText;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

/** Job 3: an album mp4 (here a 4.6 s picture track and its AAC sound) is imported, cut, rendered (GLMediacodecThread on
 * the decoder and EGL stand-ins) and posted; MP4ParserUtil.cutOut keeps the chosen range. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class Mp4CutTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final FeedFixture fx = new FeedFixture();
	/**
	 * Set only by the import test; stop tears it down when it is present.
	 */
	private ActivityController<VideoFragment> camera;

	@After
	public void stop() {
		if (camera != null)
			camera.pause().stop().destroy();
		fx.stop();
	}

	@Test
	public void cutKeepsTheChosenSecondsAndRejectsAnEmptyRange() throws Exception {
		File in = mp4(tmp.newFile("in.mp4")), out = tmp.newFile("output.mp4");
		MediaPlayerState state = new MediaPlayerState();
		state.setMediaBeginTime(1.0);
		state.setMediaEndTime(3.0);
		// With 1024/44100 ≈ 0.0232 s per sample, the last sample starting at or before 1.0 is 43
		// (about 0.9985 s) and the last at or before 3.0 is 129 (about 2.9954 s). The cut keeps 86
		// samples, about 1.997 s.
		assertTrue(MP4ParserUtil.cutOut(in, out, state));
		Track cut = MovieCreator.build(out.getPath()).getTracks().get(0);
		double seconds = cut.getDuration() / (double) cut.getTrackMetaData().getTimescale();
		// The allowed error is two samples' length, about 0.046 s.
		assertEquals(2.0, seconds, 1024 / 44100d * 2);
		// The times really cut must match the asked ones to a millisecond, so no sync-sample shift
		// is expected here.
		assertEquals(1.0, state.getMediaBeginErrorTime(), 0.001);
		assertEquals(3.0, state.getMediaEndErrorTime(), 0.001);

		// Begin now equals end, 3.0 to 3.0, which cutOut rejects before cropping any track.
		state.setMediaBeginTime(3.0);
		assertFalse(MP4ParserUtil.cutOut(in, tmp.newFile("none.mp4"), state));
	}

	/**
	 * 200 frames over 200 × 1024 / 44100 ≈ 4.644 s is about 43.07 per second, which gives 43.
	 */
	@Test
	public void frameRateComesFromTheWholeLength() throws Exception {
		// 200 frames over 4.64 s
		assertEquals(43, MP4ParserUtil.getRational2mp4(mp4(tmp.newFile("rate.mp4"))).num());
	}

	@Test
	public void importedMp4IsCutRenderedAndPosted() throws Exception {
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		fx.signUp("13800000306");
		LoginModel.getInstance().getAccountList().getAccountList().add(new Account());
		// The shadowed player reports 4600 ms for any source, matching the file's length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4600, 0));
		VideoFragment v = (camera = VideoRecordTest.openFromMainScreen()).get();
		v.findViewById(R.id.video_file).performClick();
		Intent pick = Shadows.shadowOf(v).getNextStartedActivityForResult().intent;
		// The album pick returns the generated file's Uri as its result.
		Shadows.shadowOf(v).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp4(tmp.newFile("album.mp4")))));
		AppRun.idle(500);
		v.findViewById(R.id.video_next).performClick(); // the crop screen's range: cut
		AppRun.idle(500);
		// Cleared so that the next started intent seen is the one the second press opens.
		Shadows.shadowOf(v).clearNextStartedActivities();
		v.findViewById(R.id.video_next).performClick(); // OK: render, then the share screen
		FeedFixture.waitFor(() -> Shadows.shadowOf(v).peekNextStartedActivity() != null);
		AddPlaceActivity a = Robolectric.buildActivity(AddPlaceActivity.class, Shadows.shadowOf(v).getNextStartedActivity()).setup().get();
		((EditText) a.findViewById(R.id.camera_description)).setText("cut clip");
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Waits until the upload queue holds a dependency and the AsyncTask pool has no active
		// task before sharing.
		FeedFixture.waitFor(() -> !AsynTaskManagerController.dependData.isEmpty() && pool.getActiveCount() == 0);
		assertTrue(VideoRecordTest.click(a.getWindow().getDecorView(), a.getString(R.string.TKN_text_camera_share)));
		FeedFixture.waitFor(() -> fx.rpc("v2_user_photos", "{}").toString().contains("cut clip"));
	}

	/** A 4.6 s mp4: a 16x16 picture track (its samples the sound's frames) and an AAC sound track. */
	private File mp4(File in) throws Exception {
		File aac = tmp.newFile();
		try (FileOutputStream o = new FileOutputStream(aac)) {
			int len = 7 + 16; // ADTS frames: AAC LC, 44.1 kHz, mono, 1024 samples each
			// Each frame is 23 bytes, a 7-byte header carrying len followed by 16 zero bytes; 200
			// frames are written.
			for (int i = 0; i < 200; i++)
				o.write(new byte[] { (byte) 0xFF, (byte) 0xF1, 0x50, (byte) (0x40 | (len >> 11)), (byte) (len >> 3),
						(byte) (((len & 7) << 5) | 0x1F), (byte) 0xFC, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		}
		Movie movie = new Movie();
		// The first track reads the same AAC file but reports the handler "vide", so
		// getMP4Header2mp4 takes it as the video track.
		AACTrackImpl picture = new AACTrackImpl(new FileDataSourceImpl(aac)) {
			@Override
			public String getHandler() {
				return "vide";
			}
		};
		picture.getTrackMetaData().setWidth(16);
		picture.getTrackMetaData().setHeight(16);
		movie.addTrack(picture);
		// The second track is the plain sound, with the same samples and durations.
		movie.addTrack(new AACTrackImpl(new FileDataSourceImpl(aac)));
		try (FileOutputStream o = new FileOutputStream(in)) {
			// Builds the container and writes it to the file through the stream's channel.
			new DefaultMp4Builder().build(movie).writeContainer(o.getChannel());
		}
		return in;
	}
}
