package com.pelvitec.taoai;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvitec.app.AppConfig;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

/**
 * Runs each test against a fresh stubs/server, with the app's host pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = ShopServer.start(0);
		AppConfig.getInstance().setHost("http://127.0.0.1:" + server.getPort());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds (the server's answer has arrived), at most 10 s. */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met in time");
	}
}
