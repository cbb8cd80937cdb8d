/*
 * Gives all tests one shared local service. start() creates it lazily and publishes its address
 * through a system property. await() pumps the Robolectric main looper while polling a condition,
 * because replies are posted from another thread.
 */
package cn.com.rentera.lsdqt;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import webservice.WebService;

/**
 * The service replacement for tests: one WebService for the whole JVM on a free 127.0.0.1 port,
 * its address in the system property lsdqt.service.url. net/ConnectionToService reads that
 * property once per class loader (Robolectric makes one per sandbox), so the address is set once
 * and never changes: call start() before anything that reaches ConnectionToService. A test run
 * started with -Dlsdqt.service.url=… keeps that address.
 */
public final class StubService {

	public static final String PROPERTY = "lsdqt.service.url";

	private StubService() {
	}

	/** Starts the service unless the address is set already; returns the address. */
	public static String start() {
		// Locking the Properties object makes the check and the set one step, so two callers
		// cannot both start a service.
		synchronized (System.getProperties()) {
			String url = System.getProperty(PROPERTY);
			if (url == null) {
				try {
					// Port 0 lets the system pick any free port.
					url = WebService.start(0).getUrl();
				} catch (Exception e) {
					throw new AssertionError("the service replacement did not start", e);
				}
				System.setProperty(PROPERTY, url);
			}
			return url;
		}
	}

	/**
	 * Runs the main looper until condition holds, for up to about 10 s (the replies come on
	 * ConnectionToService's own thread); fails the test on timeout.
	 */
	public static void await(BooleanSupplier condition) {
		// 500 rounds with a 20 ms sleep each give the roughly 10 s limit. Time spent idling the
		// looper and in the condition is not counted.
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("no result within 10 s");
	}
}
