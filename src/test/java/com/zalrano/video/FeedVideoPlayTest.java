/*
 * Plays a posted video from the home feed. Each test posts a short video through FeedFixture, sets
 * what the media player shadow reports for a source and opens the main screen. It then hands the
 * first feed row's TextureView a surface and taps the video view. One test waits for the server's
 * play count to reach 1; the other makes the first start fail and checks that a second tap plays.
 */
package com.zalrano.video;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrano.activity.R;
import com.zalrano.util.Program;
import com.zalrano.video.play.MediaPlaySingleInstance;
import com.zalrano.video.view.MyVideoView;
import com.zalrano.video.view.VideoPlayStatus;
import com.zalrano.view.FeedFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 4: a video in the home feed is fetched from the server (MediaDownloadManager), played, and its play is counted (v2_place_play). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class FeedVideoPlayTest {

	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		fx.stop();
	}

	@Test
	public void tapDownloadsPlaysAndCountsTheVideo() throws Exception {
		String id = fx.signUp("13800000302").postVideo("harbour clip", new byte[] { 0x1A, 0x45, (byte) 0xDF, (byte) 0xA3, 1, 2, 3 }, 3);
		// Every source reports 3000 ms with no preparation delay, matching the 3 seconds given to
		// postVideo.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Activity host = FeedFixture.openMain();
		FeedFixture.waitFor(() -> host.findViewById(R.id.seven_event_item_common_component_video_view) != null);
		ListView list = (ListView) host.findViewById(R.id.seven_event_view_listview);
		// The first row after the list headers is the video just posted.
		MyVideoView video = (MyVideoView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.seven_event_item_common_component_video_view);
		assertTrue(video.getVisibility() == View.VISIBLE);

		// the window hands the player's TextureView its surface, as a device's compositor does
		TextureView texture = find(video);
		// No compositor calls the listener here, so it is called by hand with a 480 by 480 surface
		// before the tap.
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 480);
		video.onClick(video);
		FeedFixture.waitFor(() -> fx.rpc("v2_place_detail", "{\"id\":\"" + id + "\"}").toString().contains("\"play_count\":1"));
	}

	@Test
	public void aVideoWhoseFirstStartFailedPlaysWhenTappedAgain() throws Exception {
		fx.signUp("13800000303").postVideo("pier clip", new byte[] { 0x1A, 0x45, (byte) 0xDF, (byte) 0xA3, 4, 5, 6 }, 3);
		int[] tries = { 0 };
		// tries is a one-element array so the lambda can count calls: the first source gets no
		// media info, so the first start fails, and later ones report 60 s.
		ShadowMediaPlayer.setMediaInfoProvider(source -> tries[0]++ == 0 ? null : new ShadowMediaPlayer.MediaInfo(60000, 0));
		Activity host = FeedFixture.openMain();
		FeedFixture.waitFor(() -> host.findViewById(R.id.seven_event_item_common_component_video_view) != null);
		ListView list = (ListView) host.findViewById(R.id.seven_event_view_listview);
		MyVideoView video = (MyVideoView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.seven_event_item_common_component_video_view);
		find(video).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 480);
		video.onClick(video);
		// The view must reach its error status before the second tap, so that tap is a retry after
		// a failure.
		FeedFixture.waitFor(() -> video.getPlayStatus() == VideoPlayStatus.EORROR);
		video.onClick(video);
		FeedFixture.waitFor(() -> MediaPlaySingleInstance.getInstance().getWorkingMediaPlayer() != null
				&& MediaPlaySingleInstance.getInstance().getWorkingMediaPlayer().isPlaying());
	}

	/**
	 * Depth-first search returning the first TextureView under v, or null when there is none.
	 */
	private static TextureView find(View v) {
		if (v instanceof TextureView)
			return (TextureView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (find(((ViewGroup) v).getChildAt(i)) != null)
				return find(((ViewGroup) v).getChildAt(i));
		return null;
	}
}
