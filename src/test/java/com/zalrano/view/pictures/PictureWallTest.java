/*
 * Robolectric tests showing that a favourited post appears on the favourites picture wall, and
 * that the main screen's wall button fills the hot square's list. Each test seeds data through
 * FeedFixture, then polls with waitFor, because lists fill asynchronously. rows counts only the
 * wrapped adapter's items, so header views don't count, and an unbuilt list reads as 0.
 */
package com.zalrano.view.pictures;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;
import com.zalrano.view.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Jobs 5 and 6: a picture wall (the favourites wall, v2_user_getfavorites) and the hot square's tiles
 * (place_customizedsquare) behind the main screen's wall button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class PictureWallTest {

	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		fx.stop();
	}

	private static int rows(ListView list) {
		return list == null || list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void favouritesWallShowsTheFavouritedPhoto() throws Exception {
		String id = fx.signUp("13800000005").post("old bridge", "city");
		// Favourites the post as the signed-up user, the same user whose uid opens the wall below.
		fx.rpc("v2_place_addfavorite", "{\"place_id\":\"" + id + "\"}");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		PictureWallFatActivity.jumpToThisForFavoritePicList(from, fx.uid);
		Activity wall = AppRun.follow(from);
		FeedFixture.waitFor(() -> rows((ListView) wall.findViewById(R.id.seven_simple_list_listview)) == 1);
	}

	@Test
	public void hotSquareShowsItsTiles() throws Exception {
		fx.signUp("13800000006");
		MainActivity main = FeedFixture.openMain();
		main.findViewById(R.id.main_act_wall).performClick();
		// The square list is searched from the main window's decor view rather than from a
		// followed activity. Any count above zero passes, because this test does not set the
		// number of tiles.
		FeedFixture.waitFor(() -> rows((ListView) AppRun.find(main.getWindow().getDecorView(), v -> v.getId() == R.id.square_list)) > 0);
	}
}
