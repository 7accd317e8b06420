package com.pelvitec.taoai;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvitec.app.AppConfig;
import com.pelvitec.taoai.dao.DbOpenHelper;
import com.pelvitec.taoai.service.TaoaiMessageService;

import java.lang.reflect.Field;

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
		// Singletons outlive a test in Robolectric's sandbox: each test gets its own database and
		// message service, as a new process would.
		for (Class<?> type : new Class<?>[] { DbOpenHelper.class, TaoaiMessageService.class }) {
			Field field = type.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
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
