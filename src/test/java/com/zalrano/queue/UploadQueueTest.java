/*
 * Runs the upload queue through the static state of AsynTaskManagerController (its mapping list,
 * its dbManager and its running count) and checks the results in three places: the app's own RPC
 * reads, the QueueManagerActivity upload list, or an HttpServer on a loopback port that records
 * request bodies. Each test signs up a fresh account through FeedFixture and writes a small JPEG
 * to the cache dir as the file to upload. It then queues a task and polls with FeedFixture.waitFor
 * until the task's STATUS entry reads ERROR or the mapping empties. Where uploads go is the
 * DB_QUEUE_UPLOAD_URL setting in SharedDatabase, which tests repoint to reach a chosen server.
 */
package com.zalrano.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.data.SharedDatabase;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.Program;
import com.zalrano.queue.ex.UploadStepOneModel;
import com.zalrano.view.FeedFixture;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The upload queue (AsynTaskManagerController, queue.db, QueueManagerActivity) against the stand-in server: a post's
 * two steps, a failed task kept and retried or deleted from the upload list, avatar and background uploads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class UploadQueueTest {

	/**
	 * Owns the app run, the sign-up and the rpc calls used to read server state; stopped after
	 * each test.
	 */
	private final FeedFixture fx = new FeedFixture();

	/**
	 * Runs before every test, so each test's tasks are saved through a manager built on the
	 * current app context.
	 */
	@Before
	public void freshQueue() {
		// The controller is a process singleton; each test has a new app data dir.
		AsynTaskManagerController.destoryed();
		AsynTaskManagerController.setDBQueueManager(new DBQueueManager(Program.GetAppContext()));
	}

	@After
	public void stop() {
		// Only the fixture is stopped here; the queue controller is reset in the next test's
		// @Before instead.
		fx.stop();
	}

	@Test
	public void failedPostIsKeptShownAfterRestartAndRetrySendsBothSteps() throws Exception {
		fx.signUp("13800000301");
		String sid = LoginModel.getInstance().getSecurityKey(), uri = jpeg("pier").toString();
		// The working upload URL is saved so it can be put back before the retry.
		String queueUrl = SharedDatabase.getInstance().getDBString(SharedDatabase.DB_QUEUE_UPLOAD_URL, null);
		// Port 1 on loopback refuses connections, so both steps end in a failed task.
		SharedDatabase.getInstance().setDB(SharedDatabase.DB_QUEUE_UPLOAD_URL, "http://127.0.0.1:1/index.php"); // server down
		// as the share composer does: step one when it opens, step two on "share"
		AsynTaskManagerController.uploadStepOne(fx.uid, sid, uri, null, 0, UploadStepOneModel.MEDIA_TYPE.AUDIO, null);
		// The DESCRIPTION text is what the retry check later searches for in the v2_user_photos
		// reply.
		Bundle post = new Bundle();
		post.putString("URI", uri);
		post.putString("DESCRIPTION", "pier in the rain");
		AsynTaskManagerController.uploadStepTwo(fx.uid, sid, uri, post, UploadStepOneModel.MEDIA_TYPE.AUDIO, null);
		// onlyTask asserts the mapping holds exactly one entry, so the two steps are expected to
		// share a single task.
		FeedFixture.waitFor(() -> STATUS.ERROR.name().equals(onlyTask().get(DATA_MAP.STATUS.name())));

		AsynTaskManagerController.destoryed(); // the app restarts: the queue comes back from queue.db
		// A positive count means the failed task was reloaded from the database, not just kept in
		// memory.
		assertTrue(AsynTaskManagerController.initMapping(fx.uid) > 0);
		// Put back before the retry, so the retry reaches the working server.
		SharedDatabase.getInstance().setDB(SharedDatabase.DB_QUEUE_UPLOAD_URL, queueUrl);
		View row = uploadListRow();
		assertEquals(Program.GetAppContext().getString(R.string.TKN_error_upload), ((TextView) row.findViewById(R.id.listitem_title)).getText().toString());
		row.findViewById(R.id.button1).performClick(); // retry

		// The description showing up in the user's photos proves that step two reached the server.
		FeedFixture.waitFor(() -> fx.rpc("v2_user_photos", "{}").toString().contains("pier in the rain"));
		// After a successful retry, the task is gone from both the in-memory mapping and the
		// stored list for this uid.
		FeedFixture.waitFor(() -> AsynTaskManagerController.mapping.isEmpty());
		assertTrue(AsynTaskManagerController.dbManager.get(fx.uid).isEmpty());
	}

	@Test
	public void errorReplyLeavesTheTaskFailedAndDeleteRemovesIt() throws Exception {
		fx.signUp("13800000302");
		String sid = LoginModel.getInstance().getSecurityKey();
		// A session key the server does not know makes the avatar upload come back as an error
		// reply.
		LoginModel.getInstance().setSecurityKey("stale-session");
		String uri = jpeg("face").toString();
		AsynTaskManagerController.executeTask(uri, AsynTaskManagerController.createAvatorQueueModel(uri));
		FeedFixture.waitFor(() -> STATUS.ERROR.name().equals(onlyTask().get(DATA_MAP.STATUS.name())));
		// Restored so that later fixture calls run with a valid session.
		LoginModel.getInstance().setSecurityKey(sid);
		// The failed task is stored exactly once for this user.
		assertEquals(1, AsynTaskManagerController.dbManager.get(fx.uid).size());

		uploadListRow().findViewById(R.id.button2).performClick(); // delete

		assertTrue(AsynTaskManagerController.mapping.isEmpty());
		assertTrue(AsynTaskManagerController.dbManager.get(fx.uid).isEmpty());
		assertEquals(0, AsynTaskManagerController.getCurrentRunningCount()); // nothing ran, so nothing is counted down
	}

	@Test
	public void replyWithoutRspLeavesTheTaskFailed() throws Exception {
		fx.signUp("13800000304");
		// The reply has no rsp field; what the server receives is not checked in this test.
		HttpServer http = uploadServer("{\"msg\":\"busy\"}", new StringBuilder());
		try {
			String uri = jpeg("busy").toString();
			AsynTaskManagerController.executeTask(uri, AsynTaskManagerController.createAvatorQueueModel(uri));
			FeedFixture.waitFor(() -> STATUS.ERROR.name().equals(onlyTask().get(DATA_MAP.STATUS.name())));
		} finally {
			// Stopping in finally frees the port even when waitFor fails.
			http.stop(0);
		}
	}

	@Test
	public void voiceCommentFilePartNamesItsContentType() throws Exception {
		fx.signUp("13800000306");
		StringBuilder sent = new StringBuilder();
		HttpServer http = uploadServer("{\"rsp\":1}", sent);
		try {
			String uri = jpeg("voice").toString(); // a voice comment retried from the upload list, no recording made yet
			AsynTaskManagerController.executeTask(uri, uri, AsynTaskManagerController.createUploadCommentModel("1", "3", "", uri));
			// The server answers {"rsp":1}, and the test waits for the task to leave the mapping
			// before it reads the body.
			FeedFixture.waitFor(() -> AsynTaskManagerController.mapping.isEmpty());
		} finally {
			http.stop(0);
		}
		// The body was decoded as ISO-8859-1, one char per byte, so the multipart part headers can
		// be matched as plain text.
		assertTrue(sent.toString().contains("filename=\"a0.aac\"\r\nContent-Type: audio/"));
	}

	@Test
	public void avatarAndBackgroundUploadThroughTheQueue() throws Exception {
		fx.signUp("13800000303");
		String avatar = jpeg("avatar").toString(), background = jpeg("background").toString();
		// Both uploads are queued back to back, so they can be in the queue at the same time.
		AsynTaskManagerController.executeTask(avatar, AsynTaskManagerController.createAvatorQueueModel(avatar));
		AsynTaskManagerController.executeTask(background, AsynTaskManagerController.createBackgroundQueueMode(background));

		// Only the background is polled; the thumbnail is then checked once, with no wait of its
		// own.
		FeedFixture.waitFor(() -> fx.rpc("v2_user_getuser", "{}").optString("background_url").contains("/media/"));
		assertTrue(fx.rpc("v2_user_getuser", "{}").optString("thumbnail_url").contains("/media/"));
		FeedFixture.waitFor(() -> AsynTaskManagerController.mapping.isEmpty());
	}

	@Test
	public void deletingAVideoWaitingForItsRenderEndsTheTask() throws Exception {
		fx.signUp("13800000305");
		// A VIDEO step one with is_video_spec set, and the thread is kept so its state can be
		// read.
		AsynTaskThread task = AsynTaskManagerController.uploadStepOne(fx.uid, LoginModel.getInstance().getSecurityKey(), jpeg("clip").toString(), "clip", 0, UploadStepOneModel.MEDIA_TYPE.VIDEO, "{\"is_video_spec\":true}");
		// isBlock turns true while the task waits for a render that never arrives.
		FeedFixture.waitFor(task::isBlock); // waits for the render that never comes
		assertTrue(AsynTaskManagerController.cancel(onlyTask())); // the upload list's delete
		// A cancelled task still has to reach FINISHED, or its thread would be left waiting.
		FeedFixture.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
	}

	private static Map<String, Object> onlyTask() {
		// Fails the test unless exactly one task is queued; the entry's keys are DATA_MAP names
		// and its STATUS values are STATUS names.
		assertEquals(1, AsynTaskManagerController.mapping.size());
		return AsynTaskManagerController.mapping.get(0);
	}

	/** Opens the upload list as the settings screen does (the extra arrives as a copy) and returns its first row. */
	private static View uploadListRow() {
		Intent in = new Intent(Program.GetAppContext(), QueueManagerActivity.class)
				.putExtra(QueueManagerActivity.INTENT_EXTRAS_KEY, new ArrayList<Map<String, Object>>(AsynTaskManagerController.mapping));
		// AppRun.launch starts QueueManagerActivity with the intent and returns the activity.
		ListView list = (ListView) AppRun.launch(QueueManagerActivity.class, in).findViewById(R.id.asyntasklist);
		assertEquals(1, list.getAdapter().getCount());
		// The row is built straight from the adapter with no recycled view, so its buttons can be
		// clicked without a layout pass.
		return list.getAdapter().getView(0, null, list);
	}

	private static Uri jpeg(String name) throws Exception {
		// A 120 by 120 bitmap filled with one colour, saved as JPEG at quality 90; an existing
		// file with the same name is overwritten.
		Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(40, 120, 200));
		File f = new File(Program.GetAppContext().getCacheDir(), name + ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return Uri.fromFile(f);
	}

	/** An upload server on this machine that keeps what it is sent and gives one reply; the queue is pointed at it. */
	private static HttpServer uploadServer(String reply, StringBuilder sent) throws java.io.IOException {
		// Port 0 lets the system pick a free port, which is read back from getAddress.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			sent.append(new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1"));
			// The content length comes from the reply's bytes, and the same bytes are written
			// next.
			ex.sendResponseHeaders(200, reply.getBytes().length);
			ex.getResponseBody().write(reply.getBytes());
			ex.close();
		});
		http.start();
		// The queue's upload URL is pointed at this server's port, so the server must be started
		// before any task is queued.
		SharedDatabase.getInstance().setDB(SharedDatabase.DB_QUEUE_UPLOAD_URL, "http://127.0.0.1:" + http.getAddress().getPort() + "/index.php");
		return http;
	}
}
