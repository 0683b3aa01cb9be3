/*
 * Runs the sticker store and the filter market against AppRun's local server. setUp points both
 * market URL keys in SharedDatabase at the server before any test builds a store or market, and
 * tearDown stops the server. Each test starts an asynchronous load, captures its callback into a
 * one-element array, and polls with waitFor, which idles the main looper between checks. loadList
 * wraps the market's network list load the same way and is used twice, before and after a
 * download.
 */
package com.zalrano.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalrano.AppRun;
import com.zalrano.data.SharedDatabase;
import com.zalrano.effect.datastructure.zip.BWaterMarkItem;
import com.zalrano.effect.factory.AZipEffectProduct;
import com.zalrano.effect.factory.imp.json.MarketFilterJSONObjectFacotry;
import com.zalrano.effect.store.td.TDWaterMarkItem;
import com.zalrano.effect.store.td.TDWaterMarkStore;
import com.zalrano.effect.store.wb.DownloadFilterWithIdListener;
import com.zalrano.effect.store.wb.FilterMarketListener;
import com.zalrano.effect.store.wb.WBFilterMarket;
import com.zalrano.effect.store.wb.WBFilterMarketModel;
import com.zalrano.effect.store.wb.WBFilterModel;
import com.zalrano.effect.store.wb.WBFilterProduct;
import com.zalrano.net.effect.NetProperty;
import com.zalrano.util.Program;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The effect market against the stand-in server: the camera's sticker bar (v2_sticker_getlist, automatic download
 * and unzip), a filter the user downloads from the filter market (filter_getlist, zip, filter_download), and a
 * download that fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class EffectMarketTest {

	private AppRun run;
	private Context context;

	@Before
	public void setUp() {
		run = new AppRun();
		// Both keys are set before any store or market is created in the tests below.
		SharedDatabase.getInstance().setDB(TDWaterMarkStore.KEY_SERVER_URL, run.server.apiUrl());
		SharedDatabase.getInstance().setDB(NetProperty.KEY_FILTER_SERVER_URL, run.server.apiUrl());
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		run.stop();
	}

	@Test
	public void stickerBarDownloadsTheMarketsStickers() throws Exception {
		final TDWaterMarkStore store = TDWaterMarkStore.getInstance(context, "1", "sid", "http://m.stickers.example/index.php");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ArrayList<TDWaterMarkItem> bar = store.doGetBar();
				// A non-null mZipDS on the last item shows the whole bar has been unzipped, not
				// just its first entries.
				return bar != null && bar.size() > 0 && bar.get(bar.size() - 1).mZipDS != null && bar.get(0).getMarketDS() != null; // the market's bar, not the built-in one
			}
		});
		TDWaterMarkItem item = store.doGetBar().get(0);
		// The bar item and its market record must agree on the effect id.
		assertEquals(item.getEffectId(), item.getMarketDS().getEffectId());
		BWaterMarkItem.WaterMarkStickItem sticker = item.mZipDS.mStickers.get(0);
		assertTrue(sticker.image, sticker.image.startsWith("file://"));
		assertTrue(new File(sticker.image.substring("file://".length())).isFile());
	}

	@Test
	public void userDownloadsAFilterFromTheMarket() throws Exception {
		final WBFilterMarket market = WBFilterMarket.getFilterMarket(context, "1");
		final String id = loadList(market).getOnlineFilterList().get(0).getEffectId();
		// Starts at 0 to mean no callback yet; any nonzero errorCode ends the wait, and the test
		// treats -1 as a completed download.
		final int[] result = { 0 };
		market.loadFilterWithId(id, new DownloadFilterWithIdListener() {
			public void onIsFinish(boolean isFinish, int errorCode) {
				result[0] = errorCode;
			}

			public void onGetProgress(int progress) {
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != 0;
			}
		});
		assertEquals(-1, result[0]);
		WBFilterModel filter = market.getSinaFilter(id);
		// The shader text is the failure message, so a wrong download shows what was unpacked.
		assertTrue(filter.getfShader(), filter.getfShader().contains("gl_FragColor"));
		assertTrue(filter.getFilterIconPath().startsWith("file://"));
		// the server was told: the next list shows the filter as downloaded
		assertTrue(loadList(market).getEffect(id).isDownloadedBefore());
	}

	@Test
	public void failedDownloadReportsAnErrorAndKeepsNothing() throws Exception {
		MarketFilterJSONObjectFacotry factory = new MarketFilterJSONObjectFacotry(context);
		// Holds whatever onError passed, and stays null until the callback runs.
		final Object[] error = new Object[1];
		// The server has no file for this path, so the download itself fails before anything is
		// unzipped into folder 404_1.
		new WBFilterProduct(factory).getEffect("404_1", run.server.url() + "/effects/filters/404.zip", "{}",
				new AZipEffectProduct.IProgressListener<WBFilterModel>() {
					public void onJsonBack(WBFilterModel data, boolean fromCache) {
					}

					public void onProgressUpdate(String effectFolderName, int progress) {
					}

					public void onError(Object err) {
						error[0] = err;
					}
				});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return error[0] != null;
			}
		});
		assertEquals(AZipEffectProduct.ERROR_DOWNLOAD, error[0]);
		// A failed download leaves neither the effect folder nor an entry in the local effect
		// list.
		assertFalse(new File(factory.getEffectsDir(), "404_1").exists());
		assertEquals(0, factory.getEffects().getJSONArray("effects").length());
	}

	private static WBFilterMarketModel loadList(WBFilterMarket market) throws Exception {
		final WBFilterMarketModel[] list = new WBFilterMarketModel[1];
		market.loadNetFilterMarketData(new FilterMarketListener() {
			public void onGetCacheMarketFilter(WBFilterMarketModel data) {
			}

			public void onGetFilterMarketFromNet(WBFilterMarketModel data, boolean isSuccess, int errorCode) {
				list[0] = data;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list[0] != null;
			}
		});
		return list[0];
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 100 idles of 100 ms, about 10 s of looper time; the condition is checked once more
		// so a success on the last idle still passes.
		for (int i = 0; i < 100 && !done.call(); i++) {
			AppRun.idle(100);
		}
		assertTrue("timed out", done.call());
	}
}
