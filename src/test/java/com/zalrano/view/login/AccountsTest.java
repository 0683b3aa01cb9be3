/*
 * Drives the account-list screen under Robolectric. An account is registered and signed in first.
 * The list is then launched and its radio group counted, and a click on the add button is followed
 * into the add-account screen, whose dialogs and next screen are checked. The shared AppRun is
 * stopped after each test, so no state carries into the next one.
 */
package com.zalrano.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.manageruserview.EditorAccountActivity;
import com.zalrano.util.Program;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: accounts. The account list shows the signed-in account and opens AddAccountActivity, whose sign-in dialogs show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class AccountsTest {

	private final AppRun run = new AppRun();

	@After
	public void stop() {
		run.stop();
	}

	@Test
	public void accountListOpensAddAccountWhoseDialogsShow() {
		TestAccounts.signIn(run, "eve@example.org", "secret1");
		EditorAccountActivity list = AppRun.launch(EditorAccountActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EditorAccountActivity.class));
		// Exactly one row is expected, because only one account was signed in before the list was
		// launched.
		assertEquals(1, ((LinearLayout) list.findViewById(R.id.editor_account_radiogroup)).getChildCount());
		list.findViewById(R.id.manager_account_addbtn).performClick();
		// The cast assumes follow returns the activity that the add-button click started.
		AddAccountActivity add = (AddAccountActivity) AppRun.follow(list);

		// thirdUpdate is called directly rather than through a click, and the latest dialog must
		// then be showing.
		add.thirdUpdate();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(LoginInputActivity.class.getName(), nextAfterClick(add, R.id.login_tuding_btn));
	}

	/**
	 * Clicks the view with the given id and returns the class name of the activity that click
	 * started. getNextStartedActivity gives null when nothing started, so the chained call then
	 * throws rather than failing an assertion.
	 */
	private static String nextAfterClick(AddAccountActivity add, int id) {
		add.findViewById(id).performClick();
		return shadowOf(add).getNextStartedActivity().getComponent().getClassName();
	}
}
