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
import com.zalrano.camera.video.data.MediaPlayerState;
import com.zalrano.util.MP4ParserUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Job 3's cut: MP4ParserUtil.cutOut keeps the chosen range of an album mp4 (here a 4.6 s AAC track). */
@RunWith(RobolectricTestRunner.class)
public class Mp4CutTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void cutKeepsTheChosenSecondsAndRejectsAnEmptyRange() throws Exception {
		File aac = tmp.newFile("a.aac"), in = tmp.newFile("in.mp4"), out = tmp.newFile("output.mp4");
		try (FileOutputStream o = new FileOutputStream(aac)) {
			int len = 7 + 16; // ADTS frames: AAC LC, 44.1 kHz, mono, 1024 samples each
			for (int i = 0; i < 200; i++)
				o.write(new byte[] { (byte) 0xFF, (byte) 0xF1, 0x50, (byte) (0x40 | (len >> 11)), (byte) (len >> 3),
						(byte) (((len & 7) << 5) | 0x1F), (byte) 0xFC, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		}
		Movie movie = new Movie();
		movie.addTrack(new AACTrackImpl(new FileDataSourceImpl(aac)));
		try (FileOutputStream o = new FileOutputStream(in)) {
			new DefaultMp4Builder().build(movie).writeContainer(o.getChannel());
		}

		MediaPlayerState state = new MediaPlayerState();
		state.setMediaBeginTime(1.0);
		state.setMediaEndTime(3.0);
		assertTrue(MP4ParserUtil.cutOut(in, out, state));
		Track cut = MovieCreator.build(out.getPath()).getTracks().get(0);
		double seconds = cut.getDuration() / (double) cut.getTrackMetaData().getTimescale();
		assertEquals(2.0, seconds, 1024 / 44100d * 2);
		assertEquals(1.0, state.getMediaBeginErrorTime(), 0.001);
		assertEquals(3.0, state.getMediaEndErrorTime(), 0.001);

		state.setMediaBeginTime(3.0);
		assertFalse(MP4ParserUtil.cutOut(in, tmp.newFile("none.mp4"), state));
	}
}
