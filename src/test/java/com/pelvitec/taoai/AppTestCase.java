package com.pelvitec.taoai;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvitec.app.AppConfig;
import com.pelvitec.taoai.api.CommunityManager;
import com.pelvitec.taoai.api.GoodsManager;
import com.pelvitec.taoai.api.OrdersManager;
import com.pelvitec.taoai.api.UserManager;
import com.pelvitec.taoai.dao.DbOpenHelper;
import com.pelvitec.taoai.service.TaoaiMessageService;

import java.lang.reflect.Field;
import java.util.Map;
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
		// Singletons outlive a test in Robolectric's sandbox: each test gets its own database, message
		// service and HTTP clients (their connections and threads), as a new process would.
		for (Class<?> type : new Class<?>[] { DbOpenHelper.class, TaoaiMessageService.class, UserManager.class,
				OrdersManager.class, GoodsManager.class, CommunityManager.class }) {
			// Every class listed must keep a static field named exactly "instance", or the test
			// fails here.
			Field field = type.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		// Port 0 takes a free port, which is read back for the app's host.
		server = ShopServer.start(0);
		AppConfig.getInstance().setHost("http://127.0.0.1:" + server.getPort());
	}

	/** The app's background work ends with its test, before its server goes: none of it reaches the next test. */
	@After
	public void stopServer() throws Exception {
		// Waits at most 10 s for the app's threads to finish. The server is stopped even if they
		// have not.
		for (long end = System.currentTimeMillis() + 10000; busy() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		server.stop();
	}

	/** Idles the main looper until the condition holds (the server's answer has arrived), at most 10 s. */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Idles before checking, so results posted to the main looper are seen by the
			// condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met in time");
	}

	/**
	 * Idles the main looper until the app's background work is done: no request or thread of it runs and
	 * nothing it posted waits. Twice, for work that the first idling started.
	 */
	protected void waitIdle() throws Exception {
		// A second pass catches work that the first pass's idling posted or started.
		for (int i = 0; i < 2; i++) {
			waitUntil(() -> !busy() && shadowOf(Looper.getMainLooper()).isIdle());
			Thread.sleep(20);
		}
	}

	/** Another thread runs the app's code or one of its HTTP requests. */
	private static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : t.getValue()) {
				String name = frame.getClassName();
				// The test's own thread never counts. Any other thread with a frame from the app
				// or from the async HTTP library does.
				if (t.getKey() != Thread.currentThread() && (name.startsWith("com.pelvitec.") || name.startsWith("com.loopj."))) {
					return true;
				}
			}
		}
		return false;
	}
}
