/*
 * Robolectric tests that drive the nearby-photos screen, its header map, and the label search
 * against the data a FeedFixture seeds by signing up and posting. Each test starts a screen from a
 * bare Activity or through AppRun.launch, takes the activity it started with AppRun.follow, and
 * polls with FeedFixture.waitFor until the list fills, because loading runs asynchronously. rows
 * and mark read the list's wrapped adapter and the map's first overlay. The fixture is stopped
 * after every test.
 */
package com.zalrano.view.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.util.JumperUtil;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;
import com.zalrano.view.event.MyMapActivity;
import com.zalrano.view.search.picture.SearchPictureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 5: nearby photos of a point (v2_place_customizedsquaredetail, type nearbyplace), whose header map opens
 * MyMapActivity marking that point; and a label search (SearchPictureActivity) opening its picture wall.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class NearbyMapSearchTest {

	/**
	 * JUnit builds a new instance for each test, so every test gets its own fixture, and stop
	 * closes it.
	 */
	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		fx.stop();
	}

	private static int rows(ListView list) {
		// Counts only the wrapped adapter's items, so header views such as the map header are
		// never counted. A missing list or adapter gives 0, so waitFor keeps polling instead of
		// throwing before the screen has laid out.
		return list == null || list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static ItemizedOverlay<?> mark(Activity map) {
		// Assumes the point's marker is the first overlay on map_view.
		return (ItemizedOverlay<?>) ((MapView) map.findViewById(R.id.map_view)).getOverlays().get(0);
	}

	@Test
	public void nearbyPhotosAndTheirMap() throws Exception {
		fx.signUp("13800000041").post("bund at night", "city");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		NearPhotoActivity.jumpToThis(from, 31.2, 121.5, true);
		Activity near = AppRun.follow(from);
		FeedFixture.waitFor(() -> rows((ListView) near.findViewById(R.id.nearest_people)) == 1);
		assertFalse(((TextView) near.findViewById(R.id.address_comment)).getText().toString().isEmpty());

		near.findViewById(R.id.address_map).performClick();
		Activity map = AppRun.follow(near);
		// E6 values are degrees times one million, so 31.2 becomes 31200000.
		assertEquals(31200000, mark(map).getItem(0).getPoint().getLatitudeE6());
	}

	@Test
	public void mapMarksWesternAndSouthernPoints() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		JumperUtil.jumpToMyMapActivity(from, "-22.9", "-43.2");
		// jumpToMyMapActivity only starts an intent, so the test builds MyMapActivity itself from
		// that intent.
		Intent next = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
		MyMapActivity map = Robolectric.buildActivity(MyMapActivity.class, next).setup().get();
		// -43.2 becomes -43200000; the sign for a western longitude survives the string-to-E6
		// conversion.
		assertEquals(-43200000, mark(map).getItem(0).getPoint().getLongitudeE6());
	}

	@Test
	public void labelSearchOpensItsWall() throws Exception {
		fx.signUp("13800000042").post("kites", "spring");
		Activity search = AppRun.launch(SearchPictureActivity.class, new Intent(Program.GetAppContext(), SearchPictureActivity.class));
		((EditText) search.findViewById(R.id.seven_pic_search_pic_edittext)).setText("spring");
		search.findViewById(R.id.seven_pic_search_pic_button).performClick();
		Activity wall = AppRun.follow(search);
		FeedFixture.waitFor(() -> rows((ListView) wall.findViewById(R.id.seven_simple_list_listview)) == 1);
	}
}
