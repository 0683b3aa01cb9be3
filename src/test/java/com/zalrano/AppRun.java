/*
 * Makes a Robolectric test process act like a device running the app against StandInServer. The
 * constructor sets the device state, starts the server and writes its URLs into SharedDatabase.
 * The static helpers then drive screens: launch and follow create activities, idle pumps the main
 * looper and the clock, and screen and find walk the view tree. Each AppRun owns one server, which
 * stop shuts down.
 */
package com.zalrano;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.zalrano.data.SharedDatabase;
import com.zalrano.oldmodel.MainModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Proxy;
import java.time.Duration;

import server.StandInServer;

/**
 * Test support: the stand-in server with the app's server settings pointed at it, and the program run as Android
 * runs it: each activity that one starts is built in turn.
 */
public final class AppRun {

	public final StandInServer server;

	public AppRun() {
		device();
		// Started with port 0, and every URL below is read from the running server.
		server = StandInServer.start(0);
		SharedDatabase db = SharedDatabase.getInstance();
		// These keys all get server.apiUrl; the keys after them get paths under server.url.
		for (String key : new String[] { "main_jsonServerUrl", "main_imageServerUrl", SharedDatabase.DB_QUEUE_UPLOAD_URL,
				SharedDatabase.DB_QUEUE_VIDEO_UPLOAD_URL, "login_version8_server_url", "td_watermark_server_url", "filter_server_url" })
			db.setDB(key, server.apiUrl());
		for (String key : new String[] { "register_authcode_url", "more_authcode_url" })
			db.setDB(key, server.url() + "/genauthcodenew.php");
		db.setDB("google_lcs_url", server.url() + "/loc/json");
		db.setDB("campaign_url", server.url() + "/campaign");
		db.setDB("sns_url", server.url() + "/sns/");
		db.setDB("guide_url", server.url() + "/guide");
		db.setDB("star_url", server.url() + "/star?id=%s");
		// Called after all the URL writes, so whatever it builds sees the server's addresses.
		MainModel.getInstance().releasedNewZalranoJsonClient();
	}

	/**
	 * What a phone has and Robolectric's device lacks: an ANDROID_ID, a network fix at a seed place of the stand-in
	 * server (The Bund, stubs/server/data/places.json), and the SMS service (isms) that SmsManager.getDefault() asks
	 * for the SMS subscription (ShadowSmsManager records what is sent).
	 */
	private static void device() {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4860");
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.24);
		fix.setLongitude(121.49);
		fix.setAccuracy(50);
		fix.setTime(System.currentTimeMillis());
		// The network and passive providers both get the same fix, so either query gets an answer.
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER }) {
			Shadows.shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(provider, true);
			Shadows.shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(provider, fix);
		}
		// This is the ID that the proxy below returns for getPreferredSmsSubscription.
		ShadowSubscriptionManager.setDefaultSmsSubscriptionId(1);
		// A dynamic proxy implements ISms. asBinder wraps it in a local Binder,
		// getPreferredSmsSubscription returns the default SMS subscription, boolean methods return
		// false, and all others return null.
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, (sms, method, args) -> method.getName().equals("asBinder") ? binder((ISms) sms)
						: method.getName().equals("getPreferredSmsSubscription") ? SubscriptionManager.getDefaultSmsSubscriptionId()
						: method.getReturnType() == boolean.class ? (Object) false : null));
	}

	private static Binder binder(ISms sms) {
		Binder binder = new Binder();
		// With attachInterface, queryLocalInterface on this binder returns the proxy itself within
		// the process.
		binder.attachInterface(sms, ISms.class.getName());
		return binder;
	}

	/** Starts an activity the way the launcher does and returns it after it is resumed. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start, post-create, resume and visible.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		return c.get();
	}

	/** Builds the activity that {@code from} started last, or returns null when it started none. */
	public static Activity follow(Activity from) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each started activity
		// is followed only once.
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		// An intent with no component counts as no started activity.
		if (next == null || next.getComponent() == null)
			return null;
		try {
			// asSubclass throws ClassCastException when the named class is not an Activity.
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lets the main looper run for the given time, and the server's replies come back. The clock moves 10 ms at a time
	 * with a bounded number of tasks a step, so an animation that re-posts itself until its time is up still ends.
	 */
	public static void idle(long millis) {
		ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
		// Wall time bounds the loop to at least 300 ms, so idle(100) still runs about 300 ms.
		long end = System.currentTimeMillis() + Math.max(millis, 300);
		do {
			// Each round runs up to 200 tasks and then moves the clock 10 ms, ten times over, so
			// the clock moves 100 ms per round. The 20 ms sleep gives the server threads time to
			// answer.
			for (int step = 0; step < 10; step++) {
				for (int i = 0; i < 200 && !main.isIdle(); i++)
					main.runOneTask();
				ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			}
			// An interrupt ends the idling early.
			try { Thread.sleep(20); } catch (InterruptedException e) { return; }
		} while (System.currentTimeMillis() < end);
	}

	/** What the screen shows: the text of each visible text view, in order. */
	public static String screen(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString().trim();
	}

	/** The first visible view under root (list rows included) for which the test holds, or null. */
	public static View find(View root, java.util.function.Predicate<View> test) {
		// populateItems makes the list build its rows, so adapter rows can be matched too.
		if (root instanceof android.widget.ListView)
			Shadows.shadowOf((android.widget.ListView) root).populateItems();
		// An invisible view hides its whole subtree; this is checked before the test, so hidden
		// views never match.
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (test.test(root))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), test);
				if (v != null)
					return v;
			}
		return null;
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Each nonempty text is followed by " | ". screen trims only whitespace, so texts "A" and
		// "B" give "A | B |".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	public void stop() {
		server.stop();
	}
}
