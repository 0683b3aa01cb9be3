/*
 * Runs one signed-in account through the settings screens in order, so later checks depend on
 * earlier ones. It changes the password, flips the share-good switch and reads the setting back
 * fresh with security_getsetting. It then opens two web pages from SettingCenterActivity. Those
 * pages are read by opening the URL the web view last loaded, so their text can be checked.
 */
package com.zalrano.view.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.oldmodel.MoreModel;
import com.zalrano.util.Program;
import com.zalrano.view.login.TestAccounts;

import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the settings centre screens: change password (security_password), the share-good switch (action 5, security_sharegood),
 * the profile read back (security_getsetting), the user guide page (guide_url) and the VIP row's star page (star_url). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class SettingsTest {

	private final AppRun run = new AppRun();

	@After
	public void stop() {
		run.stop();
	}

	@Test
	public void changePasswordAndShareGoodSwitch() throws Exception {
		TestAccounts.signIn(run, "gus@example.org", "secret1");
		MeSetPwd pwd = AppRun.launch(MeSetPwd.class, new Intent(RuntimeEnvironment.getApplication(), MeSetPwd.class));
		((EditText) pwd.findViewById(R.id.more_set_pwd_newpwd)).setText("secret2");
		EditText conf = (EditText) pwd.findViewById(R.id.more_set_pwd_confpwd);
		conf.setText("secret2");
		// The change is submitted with the done action on the confirm field, after both fields
		// hold the same new password.
		conf.onEditorAction(EditorInfo.IME_ACTION_DONE);
		AppRun.idle(1500);
		// The success toast comes from a string resource, so this holds only if the change went
		// through.
		assertEquals(pwd.getString(R.string.TKN_text_more_pwdsetting_success), ShadowToast.getTextOfLatestToast());

		MeSettingMore more = AppRun.launch(MeSettingMore.class, new Intent(RuntimeEnvironment.getApplication(), MeSettingMore.class)
				.putExtra(MeSettingMore.EXTRA_ACTION, 5));
		AppRun.idle(1500);
		View share = more.findViewById(R.id.layout_sharegood).findViewById(R.id.me_setting_more_item_synswitch_switch);
		// The switch's selected state is read before the click, so the test holds whichever way
		// the switch starts.
		boolean before = share.isSelected();
		share.performClick();
		AppRun.idle(1500);
		assertEquals(!before, share.isSelected());
		more.finish();
		// The screen is closed and the setting fetched again, so the value checked comes from the
		// reply and not from the switch's view.
		MoreModel.getInstance().ailingdi_security_getsetting();
		AppRun.idle(1500);
		assertEquals(!before, MoreModel.getInstance().getSetting().isShareGood);
		// "My information" opens with the account's name and gender
		assertEquals("gus", MoreModel.getInstance().getSetting().name);
		assertTrue(MoreModel.getInstance().getSetting().isMale());
		// Settings -> User guide shows the guide page
		SettingCenterActivity centre = AppRun.launch(SettingCenterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingCenterActivity.class));
		centre.findViewById(R.id.more_user_guide_btn).performClick();
		// follow gives the web screen the button started, and its web view holds the loaded URL.
		WebView view = (WebView) AppRun.follow(centre).findViewById(R.id.simple_webview_webview);
		// The page is decoded as UTF-8 and passed as the assertion message, so a failure shows the
		// whole page.
		String page = new String(new URL(Shadows.shadowOf(view).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
		assertTrue(page, page.contains("User guide"));
		// the VIP row "Become a star" shows the page for this user
		centre.findViewById(R.id.more_become_vip_btn).performClick();
		view = (WebView) AppRun.follow(centre).findViewById(R.id.simple_webview_webview);
		page = new String(new URL(Shadows.shadowOf(view).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
		// The star page must greet the account by the same name read back above.
		assertTrue(page, page.contains("gus, apply to become a star"));
	}
}
