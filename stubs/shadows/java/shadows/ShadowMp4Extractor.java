/*
 * Stand-in for the device's media extractor (android.media.MediaExtractor) under Robolectric, whose own shadow only
 * reads tracks that a test adds: it reads an mp4 file with isoparser (mp4parser) and hands on each track's format
 * (mime, size or sample rate and channels, duration) and its samples in order, with their times.
 */
package shadows;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaExtractor.class)
public class ShadowMp4Extractor {

	private List<Track> tracks;
	private int selected = -1;
	private int sample;
	private long ticks;

	@Implementation
	protected void setDataSource(String path) throws IOException {
		tracks = MovieCreator.build(path).getTracks();
	}

	@Implementation
	protected int getTrackCount() {
		return tracks.size();
	}

	@Implementation
	protected MediaFormat getTrackFormat(int index) {
		Track t = tracks.get(index);
		MediaFormat f;
		// Mime follows the handler alone and no codec-specific data is set; MediaExtractor takes
		// both from the file.
		if ("soun".equals(t.getHandler())) {
			AudioSampleEntry a = (AudioSampleEntry) t.getSampleDescriptionBox().getSampleEntry();
			f = MediaFormat.createAudioFormat("audio/mp4a-latm", (int) a.getSampleRate(), a.getChannelCount());
		} else {
			f = MediaFormat.createVideoFormat("video/avc", (int) t.getTrackMetaData().getWidth(), (int) t.getTrackMetaData().getHeight());
		}
		f.setLong(MediaFormat.KEY_DURATION, t.getDuration() * 1000000 / t.getTrackMetaData().getTimescale());
		return f;
	}

	@Implementation
	protected void selectTrack(int index) {
		selected = index;
		sample = 0;
		ticks = 0;
	}

	@Implementation
	protected int readSampleData(ByteBuffer buffer, int offset) {
		if (selected < 0 || sample >= tracks.get(selected).getSamples().size()) {
			return -1;
		}
		ByteBuffer data = tracks.get(selected).getSamples().get(sample).asByteBuffer();
		int size = data.remaining();
		buffer.position(offset);
		buffer.put(data);
		buffer.position(offset);
		return size;
	}

	@Implementation
	protected int getSampleTrackIndex() {
		return selected;
	}

	@Implementation
	protected long getSampleTime() {
		return selected < 0 ? -1 : ticks * 1000000 / tracks.get(selected).getTrackMetaData().getTimescale();
	}

	@Implementation
	protected boolean advance() {
		if (selected < 0 || sample >= tracks.get(selected).getSamples().size()) {
			return false;
		}
		ticks += tracks.get(selected).getSampleDurations()[sample++];
		return sample < tracks.get(selected).getSamples().size();
	}

	@Implementation
	protected void release() throws IOException {
		for (Track t : tracks) {
			t.close();
		}
	}
}
