package com.zalrano.view.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.util.ImageManager;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;
import com.zalrano.view.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Jobs 5 and 6: a picture wall (the favourites wall, v2_user_getfavorites) and the hot square's tiles
 * (place_customizedsquare) behind the main screen's wall button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class PictureWallTest {

	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		fx.stop();
	}

	private static int rows(ListView list) {
		return list == null || list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void favouritesWallShowsTheFavouritedPhoto() throws Exception {
		String id = fx.signUp("13800000005").post("old bridge", "city");
		fx.rpc("v2_place_addfavorite", "{\"place_id\":\"" + id + "\"}");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		PictureWallFatActivity.jumpToThisForFavoritePicList(from, fx.uid);
		Activity wall = AppRun.follow(from);
		FeedFixture.waitFor(() -> rows((ListView) wall.findViewById(R.id.seven_simple_list_listview)) == 1);
	}

	@Test
	public void hotSquareShowsItsTiles() throws Exception {
		fx.signUp("13800000006");
		MainActivity main = FeedFixture.openMain();
		main.findViewById(R.id.main_act_wall).performClick();
		FeedFixture.waitFor(() -> rows((ListView) AppRun.find(main.getWindow().getDecorView(), v -> v.getId() == R.id.square_list)) > 0);
	}

	/** A picture server on a free port: it notes each path asked for and answers 404 once hold opens. */
	private static HttpServer pictures(Collection<String> asked, CountDownLatch hold) throws IOException {
		HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pictures.setExecutor(Executors.newCachedThreadPool());
		pictures.createContext("/", ex -> {
			asked.add(ex.getRequestURI().getPath());
			try {
				hold.await();
			} catch (InterruptedException e) {
				return;
			}
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		pictures.start();
		return pictures;
	}

	/** The tiles' pictures go through ImageManager's url queue, which starts two downloads at a time. */
	@Test
	public void imageQueueKeepsGoingPastARepeatedAddressAndAPause() throws Exception {
		CountDownLatch hold = new CountDownLatch(1);
		Set<String> asked = ConcurrentHashMap.newKeySet();
		HttpServer pictures = pictures(asked, hold);
		String at = "http://127.0.0.1:" + pictures.getAddress().getPort();
		try {
			ImageManager.getInstance().release(); // a manager of its own, its queue empty
			ImageManager images = ImageManager.getInstance();
			images.addUrlToQueue(at + "/a.png");
			FeedFixture.waitFor(() -> asked.contains("/a.png")); // its download held by the server
			images.addUrlToQueue(at + "/a.png"); // the same address again while it downloads
			images.addUrlToQueue(at + "/b.png");
			for (int i = 0; i < 20 && !asked.contains("/b.png"); i++)
				AppRun.idle(300); // well before the held download's 30 s read timeout frees its place
			assertTrue(asked.contains("/b.png"));
			images.pauseDownload(); // cancels both downloads
			hold.countDown();
			images.resumeDownload();
			images.addUrlToQueue(at + "/c.png");
			FeedFixture.waitFor(() -> asked.contains("/c.png"));
		} finally {
			hold.countDown();
			pictures.stop(0);
			((ExecutorService) pictures.getExecutor()).shutdownNow();
		}
	}

	/** A view's picture waits in the ready queue until the queue thread starts it; then other views share that download. */
	@Test
	public void viewPictureStartsAfterACollectionAndOnceForItsAddress() throws Exception {
		CountDownLatch hold = new CountDownLatch(1);
		Queue<String> asked = new ConcurrentLinkedQueue<>();
		HttpServer pictures = pictures(asked, hold);
		String at = "http://127.0.0.1:" + pictures.getAddress().getPort();
		try {
			ImageManager.getInstance().release();
			ImageManager images = ImageManager.getInstance();
			images.pauseDownload(); // the queue thread starts nothing until resumeDownload
			images.download(0, false, at + "/a.png", new ImageView(Program.GetAppContext()));
			System.gc(); // the waiting task is held by the manager alone
			images.resumeDownload();
			FeedFixture.waitFor(() -> asked.contains("/a.png")); // its download held by the server
			images.download(0, false, at + "/a.png", new ImageView(Program.GetAppContext())); // another view, the same address
			images.download(0, false, at + "/b.png", new ImageView(Program.GetAppContext())); // started after any second /a.png
			FeedFixture.waitFor(() -> asked.contains("/b.png"));
			AppRun.idle(300);
			assertEquals(1, asked.stream().filter("/a.png"::equals).count());
		} finally {
			hold.countDown();
			pictures.stop(0);
			((ExecutorService) pictures.getExecutor()).shutdownNow();
		}
	}
}
