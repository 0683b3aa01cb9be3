/*
 * Drives the feed's More dialog from the first post on the main screen. tapMore opens the dialog,
 * tapInDialog picks an entry by its string resource, and results are read from the server with rpc
 * or from the screen. tapMore is called again before each further entry.
 */
package com.zalrano.view.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 1, the feed's "More" menu: on a followed user's photo, save it and favourite then unfavourite it
 * (v2_place_addfavorite / v2_place_removefavorite); on one's own photo, delete it (place_delplace).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class FeedMoreMenuTest {

	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		fx.stop();
	}

	/**
	 * Resolves a string resource so dialog labels and toasts are matched in the running locale.
	 */
	private static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Opens the main screen, whose first tab is the feed, and taps "More" on its first post. */
	private FragmentActivity openFeedAndTapMore() throws Exception {
		FragmentActivity host = FeedFixture.openMain();
		FeedFixture.waitFor(() -> host.findViewById(R.id.seven_event_item_common_component_user_interaction_more_button) != null);
		tapMore(host);
		return host;
	}

	private static void tapMore(FragmentActivity host) {
		ListView list = (ListView) host.findViewById(R.id.seven_event_view_listview);
		View item = list.getChildAt(list.getHeaderViewsCount());
		item.findViewById(R.id.seven_event_item_common_component_user_interaction_more_button).performClick();
	}

	private int favourites() throws Exception {
		// Reads total from the signed-in user's favourites list on the server.
		return fx.rpc("v2_user_getfavorites", "{}").getInt("total");
	}

	@Test
	public void othersPhotoIsSavedFavouritedAndUnfavourited() throws Exception {
		fx.signUp("13800000011").post("red kite", "bird");
		// The author's uid is kept because the next signUp overwrites fx.uid.
		String author = fx.uid;
		// The second user follows the author so the photo is in that user's feed, where it counts
		// as someone else's photo.
		fx.signUp("13800000012").rpc("people_addfollow", "{\"followid\":\"" + author + "\"}");
		FragmentActivity host = openFeedAndTapMore();
		FeedFixture.tapInDialog(s(R.string.TKN_btn_stream_save_picture));
		// Saving is checked right after the tap with no wait, from the latest toast.
		assertEquals(s(R.string.TKN_text_msg_save_ok), ShadowToast.getTextOfLatestToast());

		tapMore(host);
		FeedFixture.tapInDialog(s(R.string.TKN_text_stream_favorite_photo));
		FeedFixture.waitFor(() -> favourites() == 1);
		tapMore(host);
		FeedFixture.tapInDialog(s(R.string.TKN_text_stream_favorite_photo_remove));
		FeedFixture.waitFor(() -> favourites() == 0);
	}

	@Test
	public void ownPhotoIsDeleted() throws Exception {
		fx.signUp("13800000013").post("to be removed", "");
		FragmentActivity host = openFeedAndTapMore();
		FeedFixture.tapInDialog(s(R.string.TKN_btn_stream_more_del));
		// Delete asks for confirmation in a second dialog, which becomes the latest one.
		FeedFixture.tapInDialog(s(R.string.value_dialog_btn_confirm));
		// The server's follow feed must be empty first; only then must the screen drop the title
		// too.
		FeedFixture.waitFor(() -> fx.rpc("v2_event_list", "{\"type\":\"follow\"}").getInt("total") == 0);
		FeedFixture.waitFor(() -> !AppRun.screen(host).contains("to be removed"));
		assertFalse(AppRun.screen(host).contains("to be removed"));
	}
}
