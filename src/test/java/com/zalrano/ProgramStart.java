package com.zalrano;

import android.app.Activity;
import android.content.Intent;

import com.zalrano.activity.TudingActivity;
import com.zalrano.util.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		Activity screen = AppRun.launch(TudingActivity.class, new Intent(RuntimeEnvironment.getApplication(), TudingActivity.class));
		for (int step = 0; screen != null && step < 6; step++) {
			String shown = AppRun.screen(screen);
			System.out.println("[" + screen.getClass().getSimpleName() + "] " + shown);
			AppRun.idle(2500);
			if (!AppRun.screen(screen).equals(shown))
				System.out.println("[" + screen.getClass().getSimpleName() + "] " + AppRun.screen(screen));
			screen = AppRun.follow(screen);
		}
		run.stop();
	}
}
