package com.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.stubs.AdsServer;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

/**
 * The stand-in ads server for the tests, reached through the JVM's proxy setting as the app reaches it.
 */
public class ServerRule {

	public static AdsServer sServer;

	public static synchronized AdsServer start() throws Exception {
		if (sServer == null) {
			sServer = AdsServer.start(0, Paths.get("stubs/catalog.txt"));
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(sServer.getPort()));
		return sServer;
	}

	/** Points the proxy at a port where nothing listens: "no server". */
	public static void noServer() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
