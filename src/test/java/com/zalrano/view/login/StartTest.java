/*
 * Covers the application's start. TudingActivity hands over to SplashActivity, which later shows
 * the login form, a flash advert or the server's version-expired notice. State outside the
 * activities is set or read to steer and check each path: SharedDatabase flags, the MsgService
 * fetch and MainModel._command. Tests idle for fixed periods so the splash's delayed work runs,
 * and the shared AppRun is stopped after each test.
 */
package com.zalrano.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.AppRun;
import com.zalrano.activity.FlashAdvActivity;
import com.zalrano.activity.R;
import com.zalrano.activity.TudingActivity;
import com.zalrano.data.SharedDatabase;
import com.zalrano.library.standard.V2FlashAdvDS;
import com.zalrano.msgservice.MsgService;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;
import com.zalrano.oldmodel.MainModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the start. TudingActivity opens the splash, which activates the device (v2_device_active) and then shows the login form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class StartTest {

	private final AppRun run = new AppRun();

	@After
	public void stop() {
		run.stop();
	}

	@Test
	public void launchShowsSplashThenLoginForm() {
		Activity tuding = AppRun.launch(TudingActivity.class, new Intent(RuntimeEnvironment.getApplication(), TudingActivity.class));
		Activity splash = AppRun.follow(tuding);
		assertEquals(SplashActivity.class, splash.getClass());
		// The logo is visible right after launch, and it must be gone once the form is shown
		// below.
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_content_logo).getVisibility());
		// Idles long enough for the splash's delayed step and the device activation request to
		// finish.
		AppRun.idle(2500);
		// a first start passes through the guide pages; they return to the splash
		Intent guide = shadowOf(splash).getNextStartedActivity();
		// The guide is optional here. When it was started, an OK result is fed back to the splash
		// as if the pages were dismissed, and the form checks below apply either way.
		if (guide != null && guide.getComponent().getClassName().equals(GuidePageActivity.class.getName())) {
			shadowOf(splash).receiveResult(guide, Activity.RESULT_OK, null);
			AppRun.idle(500);
		}
		assertNotNull(splash.findViewById(R.id.sign_in));
		assertEquals(View.GONE, splash.findViewById(R.id.splash_content_logo).getVisibility());
		assertTrue(SharedDatabase.getInstance().getDBBooleanDefValueFalse("device_identity")); // v2_device_active answered
	}

	/** The flash advert the message service fetched (v2_adv_getflashadv, its zip unpacked) shows at the next start. */
	@Test
	public void nextStartShowsTheFlashAdvert() throws Exception {
		TestAccounts.signIn(run, "flash@example.org", "secret1");
		SharedDatabase.getInstance().setDB("version76", true); // not the first start of this version: the filter folder stays
		// Guide pages are turned off so the splash can go on to the advert.
		SharedDatabase.getInstance().setGuidePage(false);
		// The service is only created, not started with an intent. The wait ends once V2FlashAdvDS
		// reports that an advert needs showing.
		ServiceController<MsgService> svc = Robolectric.buildService(MsgService.class).create();
		FeedFixture.waitFor(V2FlashAdvDS::isNeedShowAdv);
		// The service is destroyed before the next start so it does no more work while the splash
		// runs.
		svc.destroy();
		// follow from TudingActivity yields the splash, and after idling, the splash's next
		// activity must be the advert.
		Activity splash = AppRun.follow(AppRun.launch(TudingActivity.class, new Intent(RuntimeEnvironment.getApplication(), TudingActivity.class)));
		AppRun.idle(2500);
		Activity adv = AppRun.follow(splash);
		assertEquals(FlashAdvActivity.class, adv.getClass());
		// A non-null drawable shows that the unpacked image was actually loaded into the advert
		// view.
		assertNotNull(((ImageView) adv.findViewById(R.id.flash_adv_bg_imageview)).getDrawable());
	}

	/** Job 8's last part: a reply with code 000001 opens TudingVersionExpiredActivity; the splash then shows the server's notice. */
	@Test
	public void expiredVersionShowsTheNotice() {
		Intent expired = new Intent(RuntimeEnvironment.getApplication(), TudingVersionExpiredActivity.class)
				.putExtra("msg", "please update").putExtra("url", "http://127.0.0.1/new.apk");
		Activity notice = AppRun.launch(TudingVersionExpiredActivity.class, expired);
		// Launching the notice screen alone must leave MainModel._command at 9001.
		assertEquals(9001, MainModel._command);
		// The notice starts TudingActivity, which starts the splash. The second follow's result is
		// not kept, because the check reads the latest dialog instead.
		Activity tuding = AppRun.follow(notice);
		AppRun.follow(tuding);
		AppRun.idle(300);
		// The dialog text must equal the msg extra given to the notice, so the message survives
		// both hops.
		assertEquals("please update", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.zalrano_dialog_des_text)).getText().toString());
	}
}
