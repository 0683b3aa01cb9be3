package com.zalrano.view.event;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.zalrano.activity.R;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;
import com.zalrano.view.customview.CustomImageViewForEventList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
		// MainEventViewHolder puts EventFragment into the middle column; the test hosts it the same way.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new EventFragment()).commit();
		FeedFixture.waitFor(() -> host.findViewById(R.id.seven_event_item_common_component_picture_imageview) != null);
		ListView list = (ListView) host.findViewById(R.id.seven_event_view_listview);
		View item = list.getChildAt(list.getHeaderViewsCount());
		assertTrue(((android.widget.TextView) item.findViewById(R.id.seven_event_item_common_component_picture_description_text))
				.getText().toString().contains("first light"));

		((CustomImageViewForEventList) item.findViewById(R.id.seven_event_item_common_component_picture_imageview)).performOnDoubleTap();
		FeedFixture.waitFor(() -> item.findViewById(R.id.seven_event_item_common_component_user_interaction_haspraise_praised_button)
				.getVisibility() == View.VISIBLE);
		FeedFixture.waitFor(() -> fx.rpc("v2_place_detail", "{\"id\":\"" + id + "\"}").toString().contains("\"is_good\":true"));
	}
}
