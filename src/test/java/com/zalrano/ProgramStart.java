/*
 * Walks the app from TudingActivity through the activities each screen starts, keeping them on a
 * stack. It prints a screen's text whenever that text changes. Each step idles 2.5 s and follows a
 * newly started activity. A finishing top activity is popped and its result handed to the one
 * below, as Android would do.
 */
package com.zalrano;

import android.app.Activity;
import android.content.Intent;

import com.zalrano.activity.TudingActivity;
import com.zalrano.util.Program;
import com.zalrano.view.login.GuidePageActivity;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * Starts the program (README: "Start the program"): the stand-in server, then TudingActivity under Robolectric with
 * Program as its application, printing what each screen shows as it goes. Not one of the tests (run by name).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class ProgramStart {

	@Test
	public void start() {
		AppRun run = new AppRun();
		System.out.println("stand-in server: " + run.server.apiUrl());
		Deque<Activity> stack = new ArrayDeque<>();
		stack.push(AppRun.launch(TudingActivity.class, new Intent(RuntimeEnvironment.getApplication(), TudingActivity.class)));
		String last = null;
		// At most 8 steps, so a cycle of screens cannot run forever.
		for (int step = 0; !stack.isEmpty() && step < 8; step++) {
			Activity screen = stack.peek();
			String shown = "[" + screen.getClass().getSimpleName() + "] " + AppRun.screen(screen);
			// Only a changed screen is printed, so repeated steps on one screen print it once.
			if (!shown.equals(last))
				System.out.println(shown);
			last = shown;
			AppRun.idle(2500);
			Activity next = AppRun.follow(screen);
			if (next != null) {
				stack.push(next);
			} else if (screen instanceof GuidePageActivity) {
				screen.onBackPressed(); // the tour's last page: start
			}
			// Popped only while the finishing activity is still on top; one that finished after
			// pushing another stays on the stack.
			if (screen.isFinishing() && stack.peek() == screen) {
				stack.pop();
				if (!stack.isEmpty())
					Shadows.shadowOf(stack.peek()).receiveResult(screen.getIntent(), Shadows.shadowOf(screen).getResultCode(),
							Shadows.shadowOf(screen).getResultIntent());
			}
		}
		run.stop();
	}
}
