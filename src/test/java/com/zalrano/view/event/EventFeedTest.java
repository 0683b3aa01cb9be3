/*
 * Signs a user up, posts a photo, opens the main screen and double-taps the first feed photo. It
 * then checks the praise on screen and on the server, and that the post is still listed
 * afterwards.
 */
package com.zalrano.view.event;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;
import com.zalrano.view.customview.CustomImageViewForEventList;
import com.zalrano.view.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 1: the home feed (v2_event_list) shows the followed posts, and a double tap on a photo praises it (place_addgood). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class EventFeedTest {

	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		fx.stop();
	}

	@Test
	public void feedShowsPostAndDoubleTapPraisesIt() throws Exception {
		String id = fx.signUp("13800000001").post("first light", "sky");
		MainActivity host = FeedFixture.openMain();
		FeedFixture.waitFor(() -> host.findViewById(R.id.seven_event_item_common_component_picture_imageview) != null);
		ListView list = (ListView) host.findViewById(R.id.seven_event_view_listview);
		// The user's own post is the only one, so the first row after the headers is it.
		View item = list.getChildAt(list.getHeaderViewsCount());

		((CustomImageViewForEventList) item.findViewById(R.id.seven_event_item_common_component_picture_imageview)).performOnDoubleTap();
		FeedFixture.waitFor(() -> item.findViewById(R.id.seven_event_item_common_component_user_interaction_haspraise_praised_button)
				.getVisibility() == View.VISIBLE);
		// The visible button alone doesn't show that the request reached the server, so is_good is
		// read back for this place id.
		FeedFixture.waitFor(() -> fx.rpc("v2_place_detail", "{\"id\":\"" + id + "\"}").toString().contains("\"is_good\":true"));
		AppRun.idle(1500); // past the idle upload bar's delayed hide: the feed stays
		assertTrue(AppRun.screen(host).contains("first light"));
	}
}
