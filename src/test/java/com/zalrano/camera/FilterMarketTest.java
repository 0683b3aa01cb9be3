/*
 * Exercises the filter market screen and FilterDataDownloadManager: which filters each market kind
 * lists and marks as new, and how downloads behave in several cases. Those cases are several
 * downloads running at once, one waiting through a garbage collection, a failed update, a
 * truncated zip and a zip with no folder entries. Downloads go either to the fixture's server or
 * to a local HttpServer that a test starts and stops itself. Outcomes are read through listener
 * calls, recorded in one-element arrays so the lambdas can write them. Each test signs up its own
 * phone number, and the fixture is stopped after each.
 */
package com.zalrano.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.data.file.FileManager;
import com.zalrano.library.standard.FilterData;
import com.zalrano.oldmodel.JsonRpcModel.JsonRpcState;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.util.FilterDataDownloadManager;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The filter market shows the server's filter groups as tabs: the filters of its kind (the video market lacks the
 * camera-only Cool), marked new when they came with the market version the heartbeat announced (Cool, version 2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class FilterMarketTest {

	/**
	 * Supplies sign-up and the server base URL used for /effects/oldfilters downloads.
	 */
	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		fx.stop();
	}

	/**
	 * Asks the server for new filters of one kind at market version "2" and waits for the matching
	 * success state, then opens the market for that kind. It waits for the tabs and returns the
	 * first row of the filter list.
	 */
	private static ViewGroup firstRow(boolean video) throws Exception {
		Object[] state = new Object[1];
		// The observer keeps only the last state it was sent.
		ServiceModel.getInstance().addObserver((o, arg) -> state[0] = arg);
		if (video)
			ServiceModel.getInstance().v2_place_getnewfilterByVideo("2");
		else
			ServiceModel.getInstance().v2_place_getnewfilterByCamera("2");
		FeedFixture.waitFor(() -> state[0] == (video ? JsonRpcState.getfiltervideosuccess : JsonRpcState.getfiltercamerasuccess));
		Intent in = new Intent(Program.GetAppContext(), FilterMarketActivity.class).putExtra(FilterMarketActivity.EXTRA_IS_VIDEO, video);
		FilterMarketActivity a = AppRun.launch(FilterMarketActivity.class, in);
		FeedFixture.waitFor(() -> ((ViewGroup) a.findViewById(R.id.filter_top)).getChildCount() > 0);
		return (ViewGroup) ((ListView) a.findViewById(R.id.filter_list)).getChildAt(0);
	}

	@Test
	public void marketShowsTheFiltersOfItsKindAndWhatIsNew() throws Exception {
		fx.signUp("13800000197");
		ViewGroup camera = firstRow(false);
		// In the camera market, Mono is first and not marked new, while Cool is third and marked
		// new because it came with version 2.
		assertEquals("Mono", ((TextView) camera.getChildAt(0).findViewById(R.id.filter_market_item_name)).getText().toString());
		assertEquals(View.GONE, camera.getChildAt(0).findViewById(R.id.filter_market_item_new_icon).getVisibility());
		assertEquals("Cool", ((TextView) camera.getChildAt(2).findViewById(R.id.filter_market_item_name)).getText().toString());
		assertEquals(View.VISIBLE, camera.getChildAt(2).findViewById(R.id.filter_market_item_new_icon).getVisibility());
		// The same slot is INVISIBLE in the video market, which lacks Cool; the slot stays in the
		// row's layout.
		assertEquals(View.INVISIBLE, firstRow(true).getChildAt(2).getVisibility());
	}

	private void download(int id, FilterMarketListener listener) throws Exception {
		// For example, id 301 maps to the fixture server's /effects/oldfilters/301.zip.
		download(id, fx.run.server.url() + "/effects/oldfilters/" + id + ".zip", listener);
	}

	private static void download(int id, String url, FilterMarketListener listener) throws Exception {
		// Every download made through here is version "1"; aFailedUpdateIsReportedAsFailed builds
		// its own JSON with version "2".
		JSONObject json = new JSONObject().put("id", id).put("version", "1").put("filters_url", url);
		FilterDataDownloadManager.instance().download(url, new FilterData("2", false, 0, json), null, listener);
	}

	/** A local server on its own threads, so one request can wait while others are answered. */
	private static HttpServer serve(HttpHandler handler) throws IOException {
		// Port 0 lets the system pick a free port, read back through getAddress, and a backlog of
		// 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		// The cached pool gives each request a thread of its own, so a handler blocked on a latch
		// does not stall the others.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	@Test
	public void downloadsAfterTheThirdStillRunSideBySide() throws Exception {
		fx.signUp("13800000198");
		// Listener calls are counted whatever their outcome.
		int[] done = new int[1];
		FilterMarketListener listener = (id, ok) -> done[0]++;
		// Three installs of 301, each waited for before the next, so 302 and 303 are the fourth
		// and fifth downloads.
		for (int i = 1; i <= 3; i++) {
			download(301, listener);
			int n = i;
			FeedFixture.waitFor(() -> done[0] == n);
		}
		// two at once: both are fetched while the main thread has not yet seen either finish
		download(302, listener);
		download(303, listener);
		File dir = FileManager.getFilterFile(false);
		// Polls up to 100 times at 100 ms, about 10 s in all, with plain sleeps until both
		// render.json files exist.
		for (int i = 0; i < 100 && !(new File(dir, "302/render.json").exists() && new File(dir, "303/render.json").exists()); i++)
			Thread.sleep(100);
		assertTrue(new File(dir, "302/render.json").exists() && new File(dir, "303/render.json").exists());
		// Five calls in all: three for 301 and one each for 302 and 303.
		FeedFixture.waitFor(() -> done[0] == 5);
	}

	@Test
	public void aQueuedDownloadOutlivesAGarbageCollection() throws Exception {
		fx.signUp("13800000200");
		// held opens once three requests are inside the handler, and go then releases all of them
		// at once.
		CountDownLatch held = new CountDownLatch(3), go = new CountDownLatch(1);
		HttpServer server = serve(ex -> {
			held.countDown();
			try {
				go.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// Every held request ends in a 404 with no body, so the listener reports a failure,
			// which still counts.
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		int[] done = new int[1];
		FilterMarketListener listener = (id, ok) -> done[0]++;
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			for (int id = 311; id <= 313; id++)
				download(id, url + id + ".zip", listener);
			// Fails unless all three downloads reach the server within 10 s.
			assertTrue(held.await(10, TimeUnit.SECONDS));
			// the fourth waits in the queue while the three run, and a collection passes meanwhile
			download(314, url + "314.zip", listener);
			// An object with no strong reference clears once a collection has run; up to 50
			// System.gc calls are made until it does.
			WeakReference<Object> probe = new WeakReference<>(new Object());
			for (int i = 0; i < 50 && probe.get() != null; i++)
				System.gc();
			go.countDown();
			// The fourth download's listener must still fire after the collection, bringing the
			// count to 4.
			FeedFixture.waitFor(() -> done[0] == 4);
		} finally {
			// Stopping with delay 0 in finally closes the server even when an assertion failed.
			server.stop(0);
		}
	}

	@Test
	public void aFailedUpdateIsReportedAsFailed() throws Exception {
		fx.signUp("13800000201");
		Boolean[] result = new Boolean[1];
		FilterMarketListener listener = (id, ok) -> result[0] = ok;
		// A first install of 301 at version 1; the result is then cleared so that only the
		// update's report is seen.
		download(301, listener);
		FeedFixture.waitFor(() -> result[0] != null);
		result[0] = null;
		// version 2 of the installed filter, from an address where the server has nothing
		String url = fx.run.server.url() + "/effects/oldfilters/399.zip";
		JSONObject json = new JSONObject().put("id", 301).put("version", "2").put("filters_url", url);
		FilterDataDownloadManager.instance().download(url, new FilterData("2", false, 0, json), null, listener);
		FeedFixture.waitFor(() -> result[0] != null);
		// false rather than null: the listener was called, and with a failure.
		assertEquals(false, result[0]);
	}

	@Test
	public void aDownloadCutShortKeepsTheInstalledFilters() throws Exception {
		fx.signUp("13800000199");
		int[] done = new int[1];
		FilterMarketListener listener = (id, ok) -> done[0]++;
		download(301, listener);
		FeedFixture.waitFor(() -> done[0] == 1);
		// a zip with a file at its top level, cut off in the middle of that file
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// A 64 KiB entry of random bytes from seed 1, so the bytes are the same on every run.
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			byte[] icon = new byte[65536];
			new Random(1).nextBytes(icon);
			z.putNextEntry(new ZipEntry("icon.png"));
			z.write(icon);
		}
		// Keeps half the zip, so the cut falls inside the entry's data.
		byte[] cut = Arrays.copyOf(zip.toByteArray(), zip.size() / 2);
		HttpServer server = serve(ex -> {
			// The declared length equals the cut body, so the HTTP response is complete and only
			// the zip is short.
			ex.sendResponseHeaders(200, cut.length);
			ex.getResponseBody().write(cut);
			ex.close();
		});
		try {
			download(304, "http://127.0.0.1:" + server.getAddress().getPort() + "/304.zip", listener);
			// The second listener call marks the end of 304, whatever its outcome.
			FeedFixture.waitFor(() -> done[0] == 2);
		} finally {
			server.stop(0);
		}
		// The filter installed earlier must still be on disk after the broken download.
		assertTrue(new File(FileManager.getFilterFile(false), "301/render.json").exists());
	}

	@Test
	public void aZipWithoutFolderEntriesStillUnpacksNestedFiles() throws Exception {
		fx.signUp("13800000202");
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			// Only a file entry with a nested path is written, with no entries for 305/ or
			// 305/res/, so the folders must be created while unpacking.
			z.putNextEntry(new ZipEntry("305/res/mark.png"));
			z.write(new byte[] { 1, 2, 3 });
		}
		HttpServer server = serve(ex -> {
			ex.sendResponseHeaders(200, zip.size());
			ex.getResponseBody().write(zip.toByteArray());
			ex.close();
		});
		boolean[] done = new boolean[1];
		try {
			download(305, "http://127.0.0.1:" + server.getAddress().getPort() + "/305.zip", (id, ok) -> done[0] = true);
			FeedFixture.waitFor(() -> done[0]);
		} finally {
			server.stop(0);
		}
		// The nested file must end up under the filter folder at its full path.
		assertTrue(new File(FileManager.getFilterFile(false), "305/res/mark.png").exists());
	}
}
