package com.zalrano.view.pictures;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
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

import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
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

	/** The tiles' pictures go through ImageManager's url queue, which starts two downloads at a time. */
	@Test
	public void imageQueueKeepsGoingPastARepeatedAddressAndAPause() throws Exception {
		CountDownLatch hold = new CountDownLatch(1);
		Set<String> asked = ConcurrentHashMap.newKeySet();
		ExecutorService pool = Executors.newCachedThreadPool();
		HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pictures.setExecutor(pool);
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
			pool.shutdownNow();
		}
	}
}
