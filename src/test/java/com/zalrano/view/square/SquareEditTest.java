/*
 * A Robolectric test of editing the hot square. It empties the "travel" tile through a long press
 * and its delete mark, opens the tag picker from the emptied tile, and picks the recommended tag
 * "sunset", which comes from the earlier post. It then checks that the tile shows the tag and that
 * the server stores it at position 3. find and titled locate tiles by their visible description
 * text. The picker's result is handed back manually, because Robolectric does not deliver it.
 */
package com.zalrano.view.square;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.library.standard.SquareTag;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;
import com.zalrano.view.customview.AnimationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.Predicate;

/**
 * Job 6, editing the hot square (the main screen's wall button): a long press and the delete mark empty a tile (place_updatesquareset without a
 * tag); the empty tile opens SquareItemActivity, whose recommended tags (v2_user_getsquaretag "system") fill it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class SquareEditTest {

	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		fx.stop();
	}

	/**
	 * A depth-first search that matches only visible views. It still descends into hidden groups,
	 * so a visible child of a hidden parent can match.
	 */
	private static View find(View v, Predicate<View> p) {
		if (v.getVisibility() == View.VISIBLE && p.test(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), p);
			if (f != null)
				return f;
		}
		return null;
	}

	private static boolean titled(View v, String title) {
		TextView t = (TextView) v.findViewById(R.id.seven_square_catogary_item_content_des);
		// Matches only an AnimationView tile whose description text equals the title exactly.
		return v instanceof AnimationView && t != null && title.equals(t.getText().toString());
	}

	@Test
	public void tileIsEmptiedAndRefilledWithARecommendedTag() throws Exception {
		fx.signUp("13800000051").post("evening sky", "sunset");
		Activity host = FeedFixture.openMain();
		host.findViewById(R.id.main_act_wall).performClick();
		View root = host.getWindow().getDecorView();
		FeedFixture.waitFor(() -> find(root, v -> titled(v, "travel")) != null);
		AnimationView travel = (AnimationView) find(root, v -> titled(v, "travel"));

		travel.performLongClick();
		// Lets the long press put the tiles into edit mode before the delete mark is searched for.
		AppRun.idle(300);
		// The delete mark is a view with an id whose tag is the travel tile itself; the id check
		// skips views that have none.
		find(root, v -> v.getTag() == travel && v.getId() != View.NO_ID).performClick();
		FeedFixture.waitFor(travel::isShowAddItem);

		travel.performClick();
		Activity picker = AppRun.follow(host);
		FeedFixture.waitFor(() -> find(picker.getWindow().getDecorView(), v -> v.getTag() instanceof SquareTag
				&& ((SquareTag) v.getTag()).getValue().equals("sunset")) != null);
		find(picker.getWindow().getDecorView(), v -> v.getTag() instanceof SquareTag && ((SquareTag) v.getTag()).getValue().equals("sunset")).performClick();
		// Pairs the picker's result with the request the host started, because Robolectric does
		// not route it on its own.
		shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		FeedFixture.waitFor(() -> find(root, v -> titled(v, "sunset")) != null);
		// The emptied tile was at index 3 of the server's square list, so the new tag must be
		// stored there.
		FeedFixture.waitFor(() -> fx.rpc("place_customizedsquare", "{}").getJSONArray("list").getJSONObject(3).getString("value").equals("sunset"));
	}
}
