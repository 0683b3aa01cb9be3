/*
 * Follows the share button in the main screen's feed into the forward screen, where a WeChat share
 * and a forward to a bound Sohu account are made. Network icons are found by a login_type field,
 * read by reflection from each icon's tag. Results are checked on the server through
 * v2_place_detail counts and the comment list. The Sohu path goes through the bind screen, whose
 * result is handed back to the forward screen by hand before the forward is sent.
 */
package com.zalrano.view.pictures;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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

import java.lang.reflect.Field;

/**
 * Job 4: the feed's share button on the main screen opens the forward screen; a WeChat share is counted
 * (v2_place_weixinforward), and a Sohu account bound through the app's own flow (people_setconnectsns)
 * receives the forward with a comment (event_addforward).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class ForwardTest {

	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		fx.stop();
	}

	/**
	 * Reads a string resource from the application; used to find dialog buttons by their text.
	 */
	private static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The network icon of the given tag code (12 WeChat, 3 Sohu) on the forward screen. */
	private static View icon(Activity forward, int tag) throws Exception {
		// The share area is a group of rows, and each row holds cells with a share_icon view.
		ViewGroup rows = (ViewGroup) forward.findViewById(R.id.forward_share);
		for (int r = 0; r < rows.getChildCount(); r++)
			for (int i = 0; i < ((ViewGroup) rows.getChildAt(r)).getChildCount(); i++) {
				View v = ((ViewGroup) rows.getChildAt(r)).getChildAt(i).findViewById(R.id.share_icon);
				// The tag's class is not named here, so its login_type field is read by
				// reflection. A tag without that field makes getDeclaredField throw.
				Field f = v.getTag().getClass().getDeclaredField("login_type");
				f.setAccessible(true);
				if (f.getInt(v.getTag()) == tag)
					return v;
			}
		// Fails the test when no icon carries the code.
		throw new AssertionError("no icon " + tag);
	}

	private int detail(String id, String key) throws Exception {
		// Reads one integer field of the post's placedetail; the key forwart_count is spelled as
		// the reply has it.
		return fx.rpc("v2_place_detail", "{\"id\":\"" + id + "\"}").getJSONObject("placedetail").getInt(key);
	}

	@Test
	public void shareToWeChatAndForwardToBoundSohu() throws Exception {
		String id = fx.signUp("13800000021").post("pier at noon", "sea");
		Activity host = FeedFixture.openMain();
		// The feed loads asynchronously, so the wait ends once a share button is in the view tree.
		// findViewById then takes the first one, which belongs to the only post.
		FeedFixture.waitFor(() -> host.findViewById(R.id.seven_event_item_common_component_user_interaction_share_button) != null);
		host.findViewById(R.id.seven_event_item_common_component_user_interaction_share_button).performClick();
		Activity forward = AppRun.follow(host);

		icon(forward, 12).performClick();
		// Picking the friend option counts the share, and the wait ends when forwart_count reaches
		// 1.
		FeedFixture.tapInDialog(s(R.string.value_share_media_to_friend));
		FeedFixture.waitFor(() -> detail(id, "forwart_count") == 1);

		icon(forward, 3).performClick();
		// Confirming this dialog leads to the bind screen, which follow then picks up.
		FeedFixture.tapInDialog(s(R.string.value_dialog_btn_confirm));
		Activity bind = AppRun.follow(forward);
		((EditText) bind.findViewById(R.id.sns_bind_account_edit)).setText("pier_fan");
		((EditText) bind.findViewById(R.id.sns_bind_password_edit)).setText("secret");
		((ViewGroup) bind.findViewById(R.id.actionbar_actions)).getChildAt(0).performClick();
		// The bind screen finishes once its first action-bar action has been handled.
		FeedFixture.waitFor(bind::isFinishing);
		// The bind screen's result code is fed back by hand for the request the forward screen
		// started, so the forward screen sees the new binding.
		shadowOf(forward).receiveResult(shadowOf(forward).getNextStartedActivityForResult().intent, shadowOf(bind).getResultCode(), null);

		((EditText) forward.findViewById(R.id.stream_detail_forward_textview)).setText("look at this");
		// The comment option is turned on, so the forward also adds a comment to the post.
		forward.findViewById(R.id.stream_detail_forward_iscomment).performClick();
		((ViewGroup) forward.findViewById(R.id.actionbar_actions)).getChildAt(0).performClick();
		FeedFixture.waitFor(forward::isFinishing);
		// The WeChat share and the Sohu forward are both counted, giving 2, and the comment option
		// yields exactly one comment.
		assertEquals(2, detail(id, "forwart_count"));
		assertEquals(1, fx.rpc("v2_place_commentlist", "{\"place_id\":\"" + id + "\"}").getInt("total"));
	}
}
