/*
 * Robolectric tests for chat voice messages, each backed by a new FeedFixture that is stopped
 * after the test. The first test signs up two users, opens a chat with the first user as the
 * second user, and records a voice clip by holding the record button. It checks the contact list,
 * then taps the voice row and waits for AudioController to report playback. The second test pauses
 * a PlayButton and resumes it with the same path string built a second way.
 */
package com.zalrano.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;
import com.zalrano.view.message.ChatMessageActivity;
import com.zalrano.voice.callbacks.IVoiceDataCallbacks;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Job 7: a voice recorded in the chat (RecordButton, AudioController) is sent
 * (v2_message_sendconversation) and plays from its row (VoiceDownloadHelper, PlayerManager, MediaPlayer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class VoiceTest {

	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		fx.stop();
	}

	/**
	 * Down time and event time are both now, at (5,5) with no meta state, so one call makes a
	 * single press or a single release.
	 */
	private static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
	}

	@Test
	public void recordedVoiceIsSentAndPlays() throws Exception {
		// The first user's display name is read while that user is signed in; the uid on the next
		// line is also theirs.
		String name = fx.signUp("13800000141").rpc("v2_user_getuser", "{}").getString("display_name");
		String id = fx.uid;
		// Signing up again makes the second user the sender.
		fx.signUp("13800000142");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ChatMessageActivity.jump(from, id, name, "", false);
		Activity chat = AppRun.follow(from);
		chat.findViewById(R.id.chatlog_emotion_keyboard_switch_button).performClick();
		View record = chat.findViewById(R.id.edit_post_comment_list_input_record_button);
		touch(record, MotionEvent.ACTION_DOWN);
		// Opened in append mode, so what the recorder already wrote stays in front of these bytes.
		try (FileOutputStream mic = new FileOutputStream(Settings.mRecordCacheFilePath, true)) {
			mic.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' }); // what the shadow recorder leaves out
		}
		// Holding for 2500 ms before the release gives the clip a length.
		AppRun.idle(2500);
		touch(record, MotionEvent.ACTION_UP);
		FeedFixture.waitFor(() -> fx.rpc("v2_message_contactlist", "{}").getInt("total") == 1);
		assertEquals("[voice]", fx.rpc("v2_message_contactlist", "{}").getJSONArray("list").getJSONObject(0).getString("content"));
		// Every source then reports 600000 ms of duration and no preparation delay, so playback
		// can start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// The clickable view tagged with voice callbacks is the voice row, so the same search is
		// used again below to click it.
		FeedFixture.waitFor(() -> AppRun.find(chat.getWindow().getDecorView(),
				v -> v.hasOnClickListeners() && v.getTag() instanceof IVoiceDataCallbacks) != null);
		AppRun.find(chat.getWindow().getDecorView(), v -> v.hasOnClickListeners() && v.getTag() instanceof IVoiceDataCallbacks).performClick();
		FeedFixture.waitFor(() -> AudioController.getInstance().getIsPlaying());
	}

	@Test
	public void resumingWithAnEqualPathGoesOnFromThePause() throws Exception {
		File clip = new File(Program.GetAppContext().getCacheDir(), "clip.3gp");
		try (FileOutputStream out = new FileOutputStream(clip)) {
			out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		PlayButton button = new PlayButton(Program.GetAppContext(), null);
		button.setFileName(clip.getPath());
		button.startPlaying();
		FeedFixture.waitFor(button::getIsPlaying);
		// Playing for 2000 ms moves the position past zero before the pause.
		AppRun.idle(2000);
		button.pausePlaying();
		int paused = AudioController.getInstance().getCurrentPosition();
		button.setFileName(clip.getParent() + "/clip.3gp"); // the same file, its path built again
		button.startPlaying();
		FeedFixture.waitFor(button::getIsPlaying);
		// Checking the position against paused shows that playback went on from the pause and did
		// not start over at zero.
		assertTrue(paused > 0 && AudioController.getInstance().getCurrentPosition() >= paused);
	}
}
