/*
 * Robolectric tests showing that the people and brand pickers return the chosen entry in their
 * result intent. followSomeone leaves the fixture signed in as a follower of a freshly made user
 * and returns that user's name. pick waits for the entry to show, then clicks the list's first
 * row. The people pickers need the followee either refreshed in the screen or written to the local
 * table. The brand picker needs MsgService to have fetched the brand list.
 */
package com.zalrano.view.search;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.msgservice.MsgService;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;
import com.zalrano.view.search.brand.SearchBrandActivity;
import com.zalrano.view.search.brand.SearchBrandPeopleActivity;
import com.zalrano.view.search.people.AtFollowsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** Job 3: the pickers return the followee (web_searchmy) or brand (v2_place_getbrandlist) picked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class PickersTest {

	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		fx.stop();
	}

	/**
	 * Signs up two users, has the second follow the first, and returns the first user's display
	 * name. The fixture stays signed in as the follower.
	 */
	private String followSomeone() throws Exception {
		String name = fx.signUp("13800000111").rpc("v2_user_getuser", "{}").getString("display_name");
		String id = fx.uid;
		fx.signUp("13800000112").rpc("people_addfollow", "{\"followid\":\"" + id + "\"}");
		return name;
	}

	/**
	 * Waits until a text view showing exactly text appears in the list, then clicks position 0.
	 * This assumes the match is the first row.
	 */
	private static void pick(Activity act, int listId, String text) throws Exception {
		FeedFixture.waitFor(() -> FriendCircleTest.text(act.findViewById(listId), text) != null);
		ListView list = act.findViewById(listId);
		list.performItemClick(null, 0, 0);
	}

	@Test
	public void atPickerReturnsTheFolloweeAfterRefresh() throws Exception {
		String name = followSomeone();
		// The ATPEOPLE flag asks the picker to return the chosen name under ATPEOPLE_SELECT.
		Activity at = AppRun.launch(AtFollowsActivity.class, new Intent().putExtra("ATPEOPLE", true));
		// Pressing the action bar's refresh button, found by its icon, fetches the followees fresh
		// from the server.
		AppRun.find(at.getWindow().getDecorView(), v -> v.getTag() instanceof ActionBar.AbstractAction
				&& ((ActionBar.AbstractAction) v.getTag()).getResourceID() == R.drawable.actionbar_btn_refresh).performClick();
		// The tab is found by an Integer tag equal to TAB_TUDING.
		AppRun.find(at.findViewById(R.id.seven_search_layout_indicator),
				v -> Integer.valueOf(AtFollowsActivity.TAB_TUDING).equals(v.getTag())).performClick();
		pick(at, R.id.msg_friends_list, name);
		assertEquals(name, Shadows.shadowOf(at).getResultIntent().getStringExtra("ATPEOPLE_SELECT"));
	}

	@Test
	public void brandPeoplePickerFindsTheFollowee() throws Exception {
		String name = followSomeone();
		// This picker searches the local table, so the followee is written there first.
		FriendCircleTest.refreshFollowees();
		Activity pick = AppRun.launch(SearchBrandPeopleActivity.class, null);
		((EditText) pick.findViewById(R.id.seven_pic_search_pic_edittext)).setText(name.substring(0, 4));
		pick(pick, R.id.brand_tag_list, name);
		assertEquals(name, Shadows.shadowOf(pick).getResultIntent().getStringExtra("name"));
	}

	@Test
	public void brandPickerFindsABrandTheServiceFetched() throws Exception {
		fx.signUp("13800000113");
		// Only onCreate runs; the brand list the picker searches arrives from this service.
		ServiceController<MsgService> svc = Robolectric.buildService(MsgService.class).create();
		Activity pick = AppRun.launch(SearchBrandActivity.class, null);
		EditText et = pick.findViewById(R.id.seven_pic_search_pic_edittext);
		// The text is set again on every poll, so the search reruns and picks up brands fetched
		// after the screen opened.
		FeedFixture.waitFor(() -> {
			et.setText("Blue");
			return FriendCircleTest.text(pick.findViewById(R.id.brand_tag_list), "Blue Bike") != null;
		});
		pick(pick, R.id.brand_tag_list, "Blue Bike");
		// "402" is the id the fixture's server gives Blue Bike.
		assertEquals("402", Shadows.shadowOf(pick).getResultIntent().getStringExtra("id"));
		svc.destroy();
	}
}
