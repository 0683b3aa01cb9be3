/*
 * Helpers shared by the feed tests, wrapping one AppRun whose server they call directly over HTTP.
 * signUp must come first: it leaves LoginModel holding the session that post, postVideo and rpc
 * put into their envelopes. post and postVideo make both upload calls themselves. A multipart step
 * one returns a file or video name, which goes into a form-encoded step two. call checks every
 * reply's rsp and returns its data object.
 */
package com.zalrano.view;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrano.AppRun;
import com.zalrano.model.login.LoginModel;
import com.zalrano.model.login.RegisterModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.queue.AsynTaskManagerController;
import com.zalrano.view.main.MainActivity;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Test support for the feed, detail, comment, wall, square, topic and shake tests: the stand-in server with the app
 * pointed at it (AppRun), a user signed up by phone through RegisterModel (the code read off the stand-in's "phone"),
 * and photo posts made with the upload queue's own request builders (step one: v2_place_uploadmedia, step two:
 * v2_place_addphotodetail).
 */
public final class FeedFixture {

	public final AppRun run = new AppRun();
	/**
	 * Set by signUp to the user signed up last; a second signUp replaces it.
	 */
	public String uid;

	/** Signs a new phone user up and in; LoginModel then holds its uid and session. */
	public FeedFixture signUp(String phone) throws Exception {
		RegisterModel reg = new RegisterModel();
		final Object[] last = new Object[1];
		// The observer keeps only the latest notification, so each wait below ends on whatever
		// state the model reports next.
		reg.addObserver((o, arg) -> last[0] = arg);
		reg.v2_security_getcode(phone);
		waitFor(() -> last[0] != null);
		// Cleared so the next wait needs a new notification from the register call, not the one
		// left by getcode.
		last[0] = null;
		// The verification code is read from the server for this phone, so no message has to be
		// received.
		reg.user_register_by_phone(phone, run.server.codeFor(phone));
		waitFor(() -> last[0] != null);
		if (last[0] != JsonRpcModel.JsonRpcState.register_success)
			throw new IllegalStateException("register: " + last[0]);
		// Moves the new user's id and session into LoginModel, which the uid read below and every
		// later call depend on.
		reg.updateUserIDAndSid();
		uid = LoginModel.getInstance().getUserID();
		return this;
	}

	/** Opens the main screen as TudingActivity does once signed in (command 9003); its first tab is the home feed. */
	public static MainActivity openMain() {
		return AppRun.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	/** Posts a photo with the given title (and tags) as the signed-in user; returns the place id. */
	public String post(String title, String tags) throws Exception {
		String sid = LoginModel.getInstance().getSecurityKey();
		// Step one uploads the default file part; the file name in its reply is what step two
		// attaches the title, tags and location to.
		JSONObject media = call(multipart(AsynTaskManagerController.createV2PlaceUploadMedia(uid, sid)));
		String step2 = AsynTaskManagerController.createV2PlaceAddPhotoDetail(uid, sid, null, media.getString("file"), null, null,
				null, null, title, title, "Shanghai", null, null, true, 31.2, 121.5, 0, tags, false, false, false, false, false,
				0, null, null);
		return call(form(step2)).getString("place_id");
	}

	/** Posts a video (a webm, as the upload queue sends it) with the given title and length in seconds; returns the place id. */
	public String postVideo(String title, byte[] webm, int seconds) throws Exception {
		String sid = LoginModel.getInstance().getSecurityKey();
		JSONObject media = call(multipart(AsynTaskManagerController.createV2PlaceUploadMedia(uid, sid), "v.webm", "video/webm", webm));
		// The video name from step one fills the video slot and the length goes as text, while the
		// photo file slot stays null.
		String step2 = AsynTaskManagerController.createV2PlaceAddPhotoDetail(uid, sid, null, null, null, null, media.getString("video"),
				String.valueOf(seconds), title, title, "Shanghai", null, null, true, 31.2, 121.5, 100, "", false, false, false, false,
				false, 0, null, null);
		return call(form(step2)).getString("place_id");
	}

	/** One call to the stand-in as the signed-in user, to read back what a job left there. */
	public JSONObject rpc(String cmd, String data) throws Exception {
		// cmd and data are inserted unescaped, so data must already be JSON text such as "{}".
		return call(form("{\"cmd\":\"" + cmd + "\",\"sid\":\"" + LoginModel.getInstance().getSecurityKey() + "\",\"data\":" + data + "}"));
	}

	public void stop() {
		run.stop();
	}

	/** Taps the button with the given text in the dialog shown last. */
	public static void tapInDialog(String text) {
		// Searches the latest dialog's whole decor view for a TextView, buttons included, whose
		// text equals the label exactly.
		View v = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		if (v == null)
			throw new AssertionError("no \"" + text + "\" in the dialog");
		v.performClick();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	/** Lets the main looper and the network run until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 100 rounds of 100 ms idle, 10 s in all; the condition is checked once more after
		// the loop so a pass on the last round still counts.
		for (int i = 0; i < 100 && !done.call(); i++)
			AppRun.idle(100);
		if (!done.call())
			throw new AssertionError("timed out");
	}

	private HttpURLConnection open() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(run.server.apiUrl()).openConnection();
		// Enabling output makes this a POST, sent with the app's own user agent.
		c.setDoOutput(true);
		c.setRequestProperty("User-Agent", MainModel.getInstance().getUA());
		return c;
	}

	private HttpURLConnection multipart(String envelope) throws Exception {
		// The default file part is four fixed bytes sent as p.png with type image/png.
		return multipart(envelope, "p.png", "image/png", new byte[] { (byte) 0x89, 'P', 'N', 'G' });
	}

	private HttpURLConnection multipart(String envelope, String filename, String type, byte[] data) throws Exception {
		HttpURLConnection c = open();
		// This boundary must match the one written between the parts below: the json envelope
		// first, then the file, then the closing boundary with its trailing dashes.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=ZalraNo_Android");
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(("--ZalraNo_Android\r\nContent-Disposition: form-data; name=\"json\"\r\n\r\n" + envelope
				+ "\r\n--ZalraNo_Android\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + filename + "\"\r\n"
				+ "Content-Type: " + type + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		b.write(data);
		b.write("\r\n--ZalraNo_Android--\r\n".getBytes(StandardCharsets.UTF_8));
		try (OutputStream out = c.getOutputStream()) {
			out.write(b.toByteArray());
		}
		return c;
	}

	private HttpURLConnection form(String envelope) throws Exception {
		HttpURLConnection c = open();
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			// The whole envelope is sent as one URL-encoded json field.
			out.write(("json=" + URLEncoder.encode(envelope, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		return c;
	}

	private static JSONObject call(HttpURLConnection c) throws Exception {
		// getInputStream throws on an HTTP error status, and a reply whose rsp isn't 1 throws with
		// the reply text, so callers only see a successful data object.
		try (InputStream in = c.getInputStream()) {
			JSONObject r = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			if (r.optInt("rsp") != 1)
				throw new IllegalStateException(r.toString());
			return r.getJSONObject("data");
		}
	}
}
