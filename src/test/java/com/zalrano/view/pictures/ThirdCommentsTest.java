/*
 * A Robolectric test of the comments a post receives on a bound QQ weibo account. It binds the
 * account and forwards the post through server calls, then loads the binding into the app. It then
 * opens the comments list from the home feed's Tencent row and replies to the listed comment.
 * rowOf finds the first comment row, so it can be tapped as the reply target. The final server
 * call confirms that the reply was made under the bound account's name.
 */
package com.zalrano.view.pictures;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.library.ThirdSNS;
import com.zalrano.library.standard.V2ThirdPartComment;
import com.zalrano.oldmodel.SnsBindModel;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.Predicate;

/**
 * Job 3, third-party comments: the home feed's "comments from Tencent" row opens SinaCommentsList
 * (v2_place_thirdcommentslist); tapping a comment with a bound QQ weibo account replies to it (v2_place_replythirdcomment).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class ThirdCommentsTest {

	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		fx.stop();
	}

	/**
	 * A depth-first search for the first view whose tag is a V2ThirdPartComment, that is, the
	 * first comment row. It returns null when there is none, so the click that uses it would then
	 * fail.
	 */
	private static View rowOf(View v) {
		if (v.getTag() instanceof V2ThirdPartComment)
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = rowOf(((ViewGroup) v).getChildAt(i));
			if (f != null)
				return f;
		}
		return null;
	}

	@Test
	public void tencentCommentIsListedAndAnswered() throws Exception {
		// The empty label leaves the post with no ordinary content besides its caption.
		String id = fx.signUp("13800000031").post("tea house", "");
		// A QQ weibo account bound and the post forwarded there, as the app sends both; a friend answers on the network.
		fx.rpc("people_setconnectsns", "{\"en\":\"qq2\",\"cmd\":\"connect\",\"username\":\"tea_fan\",\"password\":\"pw\"}");
		fx.rpc("event_addforward", "{\"placeid\":\"" + id + "\",\"connect_list\":[\"qq2\"],\"comment\":\"\",\"is_comment\":\"false\"}");
		// Loads the server's bindings into the app, so that ThirdSNS.qq2 reports itself bound; the
		// next line waits for that.
		SnsBindModel.getInstance().do_tudingi_connectsns(fx.uid);
		FeedFixture.waitFor(ThirdSNS.qq2::isBinded);

		// The post has no ordinary comments: its Tencent row shows all the same.
		Activity host = FeedFixture.openMain();
		Predicate<View> tencent = v -> v.getId() == R.id.seven_event_item_common_component_more_content_tencent_layout;
		// The row is searched for again after the wait, because it exists only once the feed has
		// loaded.
		FeedFixture.waitFor(() -> AppRun.find(host.getWindow().getDecorView(), tencent) != null);
		AppRun.find(host.getWindow().getDecorView(), tencent).performClick();
		Activity list = AppRun.follow(host);
		// "nice one" is the friend's comment served by the fixture; this test never posts it.
		FeedFixture.waitFor(() -> AppRun.screen(list).contains("nice one"));

		rowOf(list.findViewById(R.id.edit_post_comment_list_listview)).performClick();
		((EditText) list.findViewById(R.id.edit_post_comment_list_input_normalboard_editext)).setText("thanks friend");
		list.findViewById(R.id.edit_post_comment_list_input_normalboard_send_button).performClick();
		FeedFixture.waitFor(() -> AppRun.screen(list).contains("thanks friend"));
		// The server's QQ comment list for the post includes the bound user name tea_fan, which
		// shows the reply went out under that account.
		assertTrue(fx.rpc("v2_place_thirdcommentslist", "{\"place_id\":\"" + id + "\",\"type\":\"qq\"}").toString().contains("tea_fan"));
	}
}
