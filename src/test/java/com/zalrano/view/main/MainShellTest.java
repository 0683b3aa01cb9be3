package com.zalrano.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.activity.TudingActivity;
import com.zalrano.library.standard.V2TopicDS;
import com.zalrano.msgservice.MsgService;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.util.ImageManager;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;
import com.zalrano.view.customview.CustomViewPackingAdv;
import com.zalrano.view.login.TestAccounts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 7: the main shell. It shows the bottom buttons and the left menu, starts the message service, and a second back press exits (9002). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class MainShellTest {

	private final AppRun run = new AppRun();

	@After
	public void stop() {
		run.stop();
	}

	@Test
	public void shellStartsServicesAndSecondBackExits() {
		TestAccounts.signIn(run, "fay@example.org", "secret1");
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = AppRun.launch(MainActivity.class, new Intent(app, MainActivity.class));
		AppRun.idle(500);
		assertNotNull(main.findViewById(R.id.main_act_homepage));
		// the left menu holds UserMyBriefInfoFragment, its settings entry among its rows
		View left = new MainLeftViewHolder(main).getRootView();
		String settings = main.getString(R.string.value_left_settings_title);
		assertNotNull(AppRun.find(left, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(settings)));
		assertEquals(MsgService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(!main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(9002, MainModel._command);
		assertEquals(TudingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** The left menu's advert banner: an entry without an ad is no banner, and clear ends the retries for missing pictures. */
	@Test
	public void advertBannerSkipsAnEntryWithoutAdAndStopsRetryingWhenCleared() throws Exception {
		Activity shown = Robolectric.buildActivity(Activity.class).setup().get();
		CustomViewPackingAdv banner = new CustomViewPackingAdv(shown);
		shown.setContentView(banner); // a view's delayed posts run only while it is in a window
		V2TopicDS ads = new V2TopicDS();
		ads.mList.add(new V2TopicDS.V2TopicItemDS());
		ads.mList.get(0).mAdv = null;
		ads.mList.add(new V2TopicDS.V2TopicItemDS());
		String picture = run.server.url() + "/bg/banner.png";
		ads.mList.get(1).mAdv.setImagename(picture);
		banner.updateView(ads); // the picture is not cached yet, so it is queued and a retry set
		banner.clear();
		FeedFixture.waitFor(() -> ImageManager.getInstance().getCacheBitmap(picture) != null);
		AppRun.idle(2000); // past the retry's 5 s
		assertEquals(0, ((ViewGroup) banner.findViewById(R.id.seven_main_left_adv_layout_adv_image)).getChildCount());
	}
}
