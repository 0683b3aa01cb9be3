/*
 * Sets up accounts for the tests by driving RegisterModel and LoginModel directly. Each request is
 * followed by an idle so its reply is handled before the next step. signIn always registers first,
 * then logs in through the shared LoginModel.
 */
package com.zalrano.view.login;

import com.zalrano.AppRun;
import com.zalrano.model.login.LoginModel;
import com.zalrano.model.login.RegisterModel;

/** Test support: an account made and signed in through the program's own models, against the stand-in server. */
public final class TestAccounts {

	/**
	 * Not instantiable; only the static helpers are used.
	 */
	private TestAccounts() {
	}

	/** Registers an e-mail account the way EmailRegisterActivity does: captcha image first, then v2_user_register. */
	public static void register(AppRun run, String email, String password) {
		RegisterModel model = new RegisterModel();
		// The captcha is requested first, so run.server.lastCaptcha() has a value to pass to the
		// register call.
		model.doGetAuthCode();
		AppRun.idle(1500);
		model.user_register_by_email(email, password, run.server.lastCaptcha());
		AppRun.idle(1500);
	}

	/** Registers and signs in (security_login), as the login form does. */
	public static void signIn(AppRun run, String email, String password) {
		register(run, email, password);
		// The login type and values are set on the shared LoginModel before autoLogin is called on
		// it.
		LoginModel.getInstance().setLoginType(0);
		LoginModel.getInstance().setLoginValues(email, password, true, false);
		LoginModel.getInstance().autoLogin(false);
		AppRun.idle(1500);
	}
}
