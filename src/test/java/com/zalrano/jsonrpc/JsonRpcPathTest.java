/*
 * Sends real calls from the models through the client stack to AppRun's server and checks what the
 * observers receive. sendGetCode registers the shared observer, which appends every notified state
 * to states, and fires v2_security_getcode. It then idles up to 50 × 200 ms until a first state
 * arrives, returning that state or null. setUp starts a server for each test; tearDown stops it
 * unless noServerGivesError already did, which stopped records. The paged-list test feeds
 * V2UserSummaryListDS directly, without network.
 */
package com.zalrano.jsonrpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.zalrano.AppRun;
import com.zalrano.data.SharedDatabase;
import com.zalrano.library.standard.V2UserSummaryListDS;
import com.zalrano.model.login.LoginModel;
import com.zalrano.model.login.RegisterModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.oldmodel.ResponseType;
import com.zalrano.util.Program;
import com.zalrano.view.login.TudingVersionExpiredActivity;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * One call down the RPC path (model -> ZALRANOJsonClient -> JSONRPCClient -> TaskQueue -> stand-in server -> reply
 * parsing -> the model's observers), and the reply's error paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class JsonRpcPathTest {

	private AppRun run;
	private boolean stopped;
	private final List<Object> states = new ArrayList<Object>();
	/**
	 * Keeps only the notified argument; the first entry is the call's result.
	 */
	private final Observer observer = (o, state) -> states.add(state);

	@Before
	public void setUp() {
		run = new AppRun();
	}

	@After
	public void tearDown() {
		if (!stopped)
			run.stop();
	}

	private Object sendGetCode(RegisterModel model, String phone) {
		model.addObserver(observer);
		model.v2_security_getcode(phone);
		for (int i = 0; i < 50 && states.isEmpty(); i++)
			AppRun.idle(200);
		// Only the first state counts; a timeout returns null, which fails the caller's equality
		// check.
		return states.isEmpty() ? null : states.get(0);
	}

	@Test
	public void replyReachesTheModelsObservers() {
		RegisterModel model = new RegisterModel();

		assertEquals(JsonRpcModel.JsonRpcState.getcode_success, sendGetCode(model, "13800000001"));
		// The server kept a code for that number, so the request really reached it.
		assertNotNull(run.server.codeFor("13800000001"));
	}

	@Test
	public void failureReplyGivesFailedWithTheServersMessage() {
		RegisterModel model = new RegisterModel();

		// The server rejects this number with an error reply; FAILED carries its message and
		// response type into the model.
		assertEquals(JsonRpcModel.JsonRpcState.FAILED, sendGetCode(model, "12"));
		assertEquals("invalid phone number", model.getMsg());
		assertEquals(ResponseType.ACCESS_DENIED, model.getResponseType());
	}

	@Test
	public void noServerGivesError() {
		// Stopping the server before the call makes the connection fail, which gives ERROR, unlike
		// FAILED, which comes from an error reply.
		run.stop();
		stopped = true;

		assertEquals(JsonRpcModel.JsonRpcState.ERROR, sendGetCode(new RegisterModel(), "13800000002"));
	}

	@Test
	public void code000001OnBackgroundLoginOpensTheExpiredScreen() {
		// A minimum version above the app's makes the login reply carry the version-expired code.
		run.server.setMinVersion("9999");
		LoginModel.getInstance().setLoginValues("13800000003", "secret", true, false);
		LoginModel.getInstance().autoLogin(true);

		Intent next = null;
		for (int i = 0; i < 50 && next == null; i++) {
			AppRun.idle(200);
			// The expired screen is started from the application context, so the app's shadow, not
			// an activity's, records it.
			next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(TudingVersionExpiredActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void replyThatIsNotJsonGivesError() throws Exception {
		// Port 0 lets the OS pick a free port, which is read back for the URL below.
		HttpServer proxyPage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxyPage.createContext("/", ex -> {
			byte[] page = "<html><body>Service unavailable</body></html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		proxyPage.start();
		// The server URL is switched to the HTML page before the client is released, so the next
		// call reaches the page.
		SharedDatabase.getInstance().setDB("main_jsonServerUrl", "http://127.0.0.1:" + proxyPage.getAddress().getPort() + "/index.php");
		MainModel.getInstance().releasedNewZalranoJsonClient();
		try {
			assertEquals(JsonRpcModel.JsonRpcState.ERROR, sendGetCode(new RegisterModel(), "13800000004"));
		} finally {
			// In finally so the page server stops even when the assertion fails.
			proxyPage.stop(0);
		}
	}

	@Test
	public void pagedListRefreshReplacesAndNextPageAppends() throws Exception {
		V2UserSummaryListDS page = new V2UserSummaryListDS();
		String first = "{\"total\":3,\"havenextpage\":true,\"since_id\":\"2\",\"list\":[{\"id\":\"1\"},{\"id\":\"2\"}]}";
		// The first page gives total 3 and since_id "2" along with two items.
		page.convert(new JSONObject(first));
		assertEquals("2", page.getSinceId());
		// With refresh off, the next page appends: 2 + 1 = 3 items, havenextpage becomes false,
		// and total stays 3 though this reply has none.
		page.setIsRefresh(false);
		page.convert(new JSONObject("{\"havenextpage\":false,\"since_id\":\"3\",\"list\":[{\"id\":\"3\"}]}"));
		assertEquals(3, page.getList().size());
		assertFalse(page.isHaveNextPage());
		assertEquals(3, page.getTotal());
		// With refresh on, the same first page replaces the list, back to 2 items.
		page.setIsRefresh(true);
		page.convert(new JSONObject(first));
		assertEquals(2, page.getList().size());
	}
}
