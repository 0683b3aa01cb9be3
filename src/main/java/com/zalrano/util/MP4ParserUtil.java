package com.zalrano.util;

import com.coremedia.iso.boxes.Container;
import com.google.libvpx.Rational;
import com.google.utils.MP4Header;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.zalrano.camera.video.data.MediaPlayerState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * mp4 work on isoparser: cutting a range out of an album video, reading a recorded segment's
 * length and frame count, and joining segments.
 */
public class MP4ParserUtil {

	/**
	 * Cuts [begin, end] (seconds, from the state) out of in into out without re-encoding. The cut
	 * starts at the sync sample at or before begin (so the video starts on a key frame); the times
	 * really cut are stored in the state as its begin/end error times. False on any failure.
	 */
	public static boolean cutOut(File in, File out, MediaPlayerState state) {
		try {
			Movie movie = MovieCreator.build(in.getPath());
			List<Track> tracks = movie.getTracks();
			movie.setTracks(new LinkedList<Track>());
			double startTime = state.getMediaBeginTime();
			double endTime = state.getMediaEndTime();
			if (endTime <= startTime) {
				return false;
			}
			boolean timeCorrected = false;
			for (Track track : tracks) {
				if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
					if (timeCorrected) {
						continue;
					}
					startTime = correctTimeToSyncSample(track, startTime, false);
					endTime = correctTimeToSyncSample(track, endTime, true);
					timeCorrected = true;
				}
			}
			for (Track track : tracks) {
				long[] range = sampleRange(track, startTime, endTime);
				if (range[1] > range[0]) {
					movie.addTrack(new CroppedTrack(track, range[0], range[1]));
				}
			}
			if (movie.getTracks().isEmpty()) {
				return false;
			}
			writeMovie(movie, out);
			state.setMediaBeginErrorTime(startTime);
			state.setMediaEndErrorTime(endTime);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** First and end (exclusive) sample of track within [start, end] seconds. */
	static long[] sampleRange(Track track, double start, double end) {
		long startSample = -1;
		long endSample = -1;
		double time = 0;
		long[] durations = track.getSampleDurations();
		double timescale = track.getTrackMetaData().getTimescale();
		for (int i = 0; i < durations.length; i++) {
			if (time <= start) {
				startSample = i;
			}
			if (time <= end) {
				endSample = i;
			}
			time += durations[i] / timescale;
		}
		if (time <= end) {
			endSample = durations.length;
		}
		return new long[] { Math.max(startSample, 0), endSample };
	}

	/** The time of the sync sample at or before (or, with next, after) cutHere seconds. */
	static double correctTimeToSyncSample(Track track, double cutHere, boolean next) {
		long[] durations = track.getSampleDurations();
		long[] syncSamples = track.getSyncSamples();
		double timescale = track.getTrackMetaData().getTimescale();
		double[] timeOfSyncSamples = new double[syncSamples.length];
		double currentTime = 0;
		int s = 0;
		for (int i = 0; i < durations.length; i++) {
			if (s < syncSamples.length && syncSamples[s] == i + 1) {
				timeOfSyncSamples[s++] = currentTime;
			}
			currentTime += durations[i] / timescale;
		}
		double previous = 0;
		for (double t : timeOfSyncSamples) {
			if (t > cutHere) {
				return next ? t : previous;
			}
			previous = t;
		}
		return next ? currentTime : previous;
	}

	private static void writeMovie(Movie movie, File out) throws IOException {
		Container container = new DefaultMp4Builder().build(movie);
		FileOutputStream fos = new FileOutputStream(out);
		try {
			container.writeContainer(fos.getChannel());
		} finally {
			fos.close();
		}
	}

	/** Length (seconds) and video frame count of a recorded segment; null when unreadable. */
	public static MP4Header getMP4Header2mp4(File file) {
		try {
			Movie movie = MovieCreator.build(file.getPath());
			for (Track track : movie.getTracks()) {
				if ("vide".equals(track.getHandler())) {
					return new MP4Header(track.getDuration() / (double) track.getTrackMetaData().getTimescale(),
							track.getSamples().size());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** Frame rate of an mp4 as frames per second, rounded. */
	public static Rational getRational2mp4(File file) {
		MP4Header header = getMP4Header2mp4(file);
		return header == null || header.getTime() <= 0 ? null : header.toRational();
	}

	/** Joins the segments' tracks into one mp4 at out. */
	public static void merge(File out, List<Track> videoTracks, List<Track> audioTracks) throws IOException {
		Movie result = new Movie();
		if (!videoTracks.isEmpty()) {
			result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
		}
		if (!audioTracks.isEmpty()) {
			result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
		}
		writeMovie(result, out);
	}
}
