/*
 * Checks the request layer, the JSON date parsing and the resource ids. The first test drives
 * UserManager.requestAsync end to end against a local HTTP server: the server records the decoded
 * form body and replies with fixed JSON. Meanwhile the test idles the main looper until the
 * handler's success callback stores the parsed answer. Both results are then asserted.
 */
package com.pelvitec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.presenter.JsonHelper;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.model.SIData;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.api.UserManager;
import com.pelvitec.taoai.model.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Date;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the framework layer rests on: the request form, the answer's parsing, dates and pinned ids. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
	/**
	 * Decoded form body as the server thread received it; it is read only after the wait loop.
	 */
	private String body;
	/**
	 * Parsed answer set by the success callback; it stays null until then, and the wait loop polls
	 * it.
	 */
	private SIData<User> answer;

	@Test
	public void requestIsOneFormPostWithApiAndPairedParamsAndItsAnswerIsParsed() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through
		// getAddress().getPort() to build the host.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				// Copies the body in 4 KB chunks until read reports no more data.
				for (int n; (n = in.read(chunk)) > 0;) buffer.write(chunk, 0, n);
				// The body is decoded once so the assertions can match plain key=value text.
				body = URLDecoder.decode(buffer.toString("UTF-8"), "UTF-8");
				byte[] reply = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"userID\":\"9\",\"userName\":\"阿花\"}}".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();
		try {
			AppConfig.getInstance().setHost("http://127.0.0.1:" + server.getAddress().getPort());
			// Login gets three values; the manager pairs them with the keys account, password and
			// deviceID, as the assertions below require.
			UserManager.getInstance().requestAsync("user_login", new String[] { "13800000000", "secret", "dev1" },
					new ResponseHandler<SIData<User>>(new TypeToken<SIData<User>>() {}.getType()) {
						public void onStart() {}
						public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {}
						public void onSuccess(int statusCode, Header[] headers, String raw, SIData<User> response) {
							answer = response;
						}
						public void onFailure(int statusCode, Header[] headers, Throwable t, String raw, SIData<User> response) {
							fail("request failed: " + t);
						}
					});
			// Callbacks arrive through the main looper, which Robolectric runs only when it is
			// idled. The loop therefore idles it every 20 ms, for at most 10 s.
			long end = System.currentTimeMillis() + 10000;
			while (answer == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} finally {
			// The server is stopped even when the request or the wait fails.
			server.stop(0);
		}
		assertTrue(body, body.contains("api=user_login"));
		assertTrue(body, body.contains("account=13800000000"));
		assertTrue(body, body.contains("password=secret"));
		assertTrue(body, body.contains("deviceID=dev1"));
		assertEquals("9", answer.getData().getUserID());
		assertEquals("阿花", answer.getData().getUserName());
	}

	@Test
	public void paramsOfAnotherLengthThanTheKeysAreRefused() {
		try {
			// One value where login takes three: the call must throw before any request is made,
			// so the null handler is never used.
			UserManager.getInstance().requestAsync("user_login", new String[] { "13800000000" }, null);
			fail("a length mismatch must be refused");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void jsonHelperReadsMicrosoftDates() {
		// The offset after the milliseconds does not shift the instant: "1400000000000+0800" reads
		// as exactly 1400000000000 ms.
		Date date = JsonHelper.fromJson("\"/Date(1400000000000+0800)/\"", Date.class);
		assertEquals(1400000000000L, date.getTime());
	}

	@Test
	public void resourcesResolveByTheirPinnedIds() {
		View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_login, null);
		assertNotNull(view.findViewById(R.id.al_login));
		// A literal id, so any change in the generated numbering fails here.
		assertNotNull(RuntimeEnvironment.getApplication().getResources().getDrawable(2130837648));
		// The R2 table must give the same id as R.
		assertEquals(R2.AnimRes.anim_translate_right_in, R.anim.anim_translate_right_in);
	}
}
