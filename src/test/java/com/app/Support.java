package com.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.stubs.AdsServer;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/**
 * Test support: the stand-in ads server, reached through the JVM's proxy setting as the app reaches it,
 * waiting on the main looper, and finding views.
 */
public class Support {

	public static AdsServer sServer;

	public static synchronized AdsServer startServer() throws Exception {
		if (sServer == null) {
			// Starts once per JVM on a free port (0). The proxy is repointed on every call, which
			// also undoes noServer.
			sServer = AdsServer.start(0, Paths.get("stubs/catalog.txt"));
		}
		// HttpURLConnection reads these system properties, so http requests go to the local
		// server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(sServer.getPort()));
		return sServer;
	}

	/** Points the proxy at a port where nothing listens: no server. */
	public static void noServer() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// The condition is checked before each idle. The last idle runs callbacks posted after it
		// became true.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for a while, letting background work end. */
	public static void settle() throws Exception {
		// About 25 × 20 ms = 0.5 s of wall time, with looper idles in between.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) throws Exception {
		// Walks up the class chain to reach superclass private fields. The most derived match
		// wins.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the super class
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The first view of that class (and text, if given) under root. */
	public static <T extends View> T find(View root, Class<T> type, String text) {
		// Depth-first, parent before children. With text given, a match must be a TextView or the
		// cast throws.
		if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
