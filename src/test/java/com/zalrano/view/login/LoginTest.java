/*
 * Signs in two ways and checks the outcome. One way is the SplashActivity form and the other is
 * SnsBindAuthActivity's web page, both against the AppRun server. The checks cover the next
 * started activity, the latest toast, the SNS binding state, and the LoginModel observer count.
 * Accounts are registered through TestAccounts on run, and run.stop in @After ends each test's
 * server.
 */
package com.zalrano.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.library.ThirdSNS;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.SnsBindModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Program;

import java.net.URL;
import java.net.URLConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 2: log in on the splash form (security_login with the DES3 password), or on a network's web sign-in page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class LoginTest {

	/**
	 * Owns the server that accounts are registered on and that sign-ins go to.
	 */
	private final AppRun run = new AppRun();

	@After
	public void stop() {
		run.stop();
	}

	/**
	 * The EXTRA_BOOLEAN_LOGIN extra opens the splash screen on its login form; the short idle lets
	 * the form appear before its fields are filled.
	 */
	private static SplashActivity submit(String name, String password) {
		Intent form = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra(SplashActivity.EXTRA_BOOLEAN_LOGIN, true);
		SplashActivity splash = AppRun.launch(SplashActivity.class, form);
		AppRun.idle(300);
		((EditText) splash.findViewById(R.id.name)).setText(name);
		((EditText) splash.findViewById(R.id.pass)).setText(password);
		splash.findViewById(R.id.login).performClick();
		// Gives the sign-in reply time to arrive; the caller then reads the next started activity
		// or the toast.
		AppRun.idle(1500);
		return splash;
	}

	@Test
	public void newAccountGoesOnToProfileSetup() {
		TestAccounts.register(run, "ann@example.org", "secret1");
		SplashActivity splash = submit("ann@example.org", "secret1");
		// A freshly registered account goes on to profile setup rather than to the main screen.
		assertEquals(UserInformationActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		TestAccounts.register(run, "bob@example.org", "secret1");
		submit("bob@example.org", "secret2");
		assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Renren's web sign-in (SnsBindAuthActivity on the sns_url page): the account named on the page's form signs in
	 * (security_authlogin), and the login reply's connect_list tells the app the network is bound, with its name.
	 */
	@Test
	public void webSignInBindsTheNetwork() throws Exception {
		// The same value 6 is passed both as the login input extra and to get_command_url.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SnsBindAuthActivity.class).putExtra(SnsBindAuthActivity.LOGIN_INPUT_KEY, 6)
				.putExtra(SnsBindAuthActivity.CMD_URL_KEY, AndroidUtil.get_command_url(6, "authlogin", null));
		WebView web = AppRun.launch(SnsBindAuthActivity.class, in).findViewById(R.id.webview);
		// the web view's part: the page leads to its form, sent (GET) with the account name
		URLConnection form = new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		form.getInputStream().close();
		URLConnection done = new URL(form.getURL() + "&account=kai").openConnection();
		done.getInputStream().close();
		// The final address is handed to the page client as the web view would hand it, which
		// starts the sign-in.
		shadowOf(web).getWebViewClient().onPageFinished(web, done.getURL().toString());
		AppRun.idle(1500);
		SnsBindModel.cancelModel();
		SnsBindModel.getInstance().updateSnsData();
		assertTrue(ThirdSNS.renren2.isBinded());
		assertEquals("人人网", ThirdSNS.renren2.getNameZH());
	}

	@Test
	public void webSignInPageLeavesTheLoginModelWhenClosed() {
		// The page must remove the observer it adds to LoginModel, so the count taken here must
		// come back unchanged.
		int before = LoginModel.getInstance().countObservers();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SnsBindAuthActivity.class).putExtra(SnsBindAuthActivity.LOGIN_INPUT_KEY, 6)
				.putExtra(SnsBindAuthActivity.CMD_URL_KEY, AndroidUtil.get_command_url(6, "authlogin", null));
		ActivityController<SnsBindAuthActivity> c = Robolectric.buildActivity(SnsBindAuthActivity.class, in).setup();
		WebView web = c.get().findViewById(R.id.webview);
		// A URL carrying the authlogin action with a user name and password starts a sign-in that
		// is still under way when the page is destroyed.
		shadowOf(web).getWebViewClient().onPageFinished(web, run.server.url() + "/sns/index.php?action=authlogin&username=kai@example.org&password=pw");
		c.pause().stop().destroy(); // the page closed while its sign-in is under way
		assertEquals(before, LoginModel.getInstance().countObservers());
	}

	@Test
	public void emptyPasswordShowsTheTip() {
		// No account is registered; an empty password shows the resource string tip.
		SplashActivity splash = submit("bob@example.org", "");
		assertEquals(splash.getString(R.string.TKN_text_login_no_password), ShadowToast.getTextOfLatestToast());
	}
}
