/*
 * Checks commenting on a post from EditPostCommentListActivity. A post is created for a fresh
 * sign-up through FeedFixture, the screen is opened through jumpToThis, and a text is sent. The
 * first test waits for the comment on screen and on the server. The second stops the activity
 * right after sending, then checks on return that the comment shows, the waiting dialog is closed
 * and the input is empty.
 */
package com.zalrano.view.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;
import com.zalrano.view.pictures.comment.EditPostCommentListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Job 3: a text comment written on the comment list (v2_place_comment) is stored and shown (v2_place_commentlist). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class CommentListTest {

	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		fx.stop();
	}

	@Test
	public void textCommentIsPostedAndListed() throws Exception {
		// Only sId is set on the item, so the screen is given a post that carries nothing but its
		// id.
		V2StreamItemDS post = new V2StreamItemDS();
		post.sId = fx.signUp("13800000003").post("morning run", "");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// jumpToThis starts the screen from a bare activity, and follow picks up the activity it
		// started.
		EditPostCommentListActivity.jumpToThis(from, null, post, false, null, true);
		Activity list = AppRun.follow(from);
		((EditText) list.findViewById(R.id.edit_post_comment_list_input_normalboard_editext)).setText("lovely pace");
		list.findViewById(R.id.edit_post_comment_list_input_normalboard_send_button).performClick();
		FeedFixture.waitFor(() -> AppRun.screen(list).contains("lovely pace"));
		// The server's count must be exactly 1, so the comment was stored once.
		assertEquals(1, fx.rpc("v2_place_commentlist", "{\"place_id\":\"" + post.sId + "\"}").getInt("total"));
	}

	@Test
	public void commentPostedJustBeforeTheUserLeavesIsShownOnReturn() throws Exception {
		V2StreamItemDS post = new V2StreamItemDS();
		post.sId = fx.signUp("13800000004").post("evening swim", "");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		EditPostCommentListActivity.jumpToThis(from, null, post, false, null, true);
		// Here the started intent is built by hand through an ActivityController, so the test can
		// pause, stop, restart and resume that same instance.
		ActivityController<EditPostCommentListActivity> c = Robolectric.buildActivity(EditPostCommentListActivity.class,
				Shadows.shadowOf(from).getNextStartedActivity()).setup();
		EditPostCommentListActivity list = c.get();
		((EditText) list.findViewById(R.id.edit_post_comment_list_input_normalboard_editext)).setText("calm water");
		list.findViewById(R.id.edit_post_comment_list_input_normalboard_send_button).performClick();
		// The activity is paused and stopped right after the send, while the request may still be
		// under way.
		c.pause().stop();
		FeedFixture.waitFor(() -> fx.rpc("v2_place_commentlist", "{\"place_id\":\"" + post.sId + "\"}").getInt("total") == 1);
		// The server is waited on first; then an extra idle lets the reply reach the stopped
		// screen before it comes back.
		AppRun.idle(1000);
		c.restart().resume();
		FeedFixture.waitFor(() -> AppRun.screen(list).contains("calm water"));
		// On return, the waiting dialog must be closed and the input cleared, just as after a send
		// seen in the foreground.
		assertFalse(list.getWaitingDialog().isShowing());
		assertEquals("", ((EditText) list.findViewById(R.id.edit_post_comment_list_input_normalboard_editext)).getText().toString());
	}
}
