package com.zalrano.view.pictures;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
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
import com.zalrano.view.event.EventFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 3, third-party comments: the feed's "comments from Tencent" row opens SinaCommentsList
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
		String id = fx.signUp("13800000031").post("tea house", "");
		// A QQ weibo account bound and the post forwarded there, as the app sends both; a friend answers on the network.
		fx.rpc("people_setconnectsns", "{\"en\":\"qq2\",\"cmd\":\"connect\",\"username\":\"tea_fan\",\"password\":\"pw\"}");
		fx.rpc("event_addforward", "{\"placeid\":\"" + id + "\",\"connect_list\":[\"qq2\"],\"comment\":\"\",\"is_comment\":\"false\"}");
		SnsBindModel.getInstance().do_tudingi_connectsns(fx.uid);
		FeedFixture.waitFor(ThirdSNS.qq2::isBinded);

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new EventFragment()).commit();
		FeedFixture.waitFor(() -> host.findViewById(R.id.seven_event_item_common_component_more_content_tencent_layout) != null
				&& host.findViewById(R.id.seven_event_item_common_component_more_content_tencent_layout).getVisibility() == View.VISIBLE);
		host.findViewById(R.id.seven_event_item_common_component_more_content_tencent_layout).performClick();
		Activity list = AppRun.follow(host);
		FeedFixture.waitFor(() -> AppRun.screen(list).contains("nice one"));

		rowOf(list.findViewById(R.id.edit_post_comment_list_listview)).performClick();
		((EditText) list.findViewById(R.id.edit_post_comment_list_input_normalboard_editext)).setText("thanks friend");
		list.findViewById(R.id.edit_post_comment_list_input_normalboard_send_button).performClick();
		FeedFixture.waitFor(() -> AppRun.screen(list).contains("thanks friend"));
		assertTrue(fx.rpc("v2_place_thirdcommentslist", "{\"place_id\":\"" + id + "\",\"type\":\"qq\"}").toString().contains("tea_fan"));
	}
}
