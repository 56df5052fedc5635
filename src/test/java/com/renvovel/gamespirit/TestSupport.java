package com.renvovel.gamespirit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RadioButton;

import com.renvovel.gamespirit.activity.MainActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** Shared test helpers: the server stand-in's reset, main-looper idling, polling waits and a recording Handler. */
public final class TestSupport {

	public static final long TIMEOUT = 10000;

	private TestSupport() {
	}

	/** Restores the server stand-in's seed state (POST /__reset on stubs/server.py). */
	public static void reset() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://www.app-server.example/__reset").openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.getOutputStream().close();
			int code = c.getResponseCode();
			c.getInputStream().close();
			if (code != 200) {
				throw new AssertionError("reset: HTTP " + code);
			}
		} catch (IOException e) {
			throw new AssertionError("the server stand-in is not reachable (stubs/hosts, port 80): " + e);
		}
	}

	/** Runs everything that is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the main screen and opens its my tab. */
	public static MainActivity myTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.tab_rb_e)).performClick();
		idle();
		return main;
	}

	/** Idles the main looper until condition gives something other than null or false, and returns it. */
	public static <T> T await(Callable<T> condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			idle();
			T v;
			try {
				v = condition.call();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + timeoutMs + " ms");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static <T> T await(Callable<T> condition) {
		return await(condition, TIMEOUT);
	}

	/** A Handler on the main looper that keeps a copy of each message it handles (the looper recycles the originals). */
	public static class Recorder extends Handler {
		public final List<Message> messages = new ArrayList<Message>();

		public Recorder() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			messages.add(Message.obtain(msg));
		}

		/** Waits for the next message not taken yet and takes it. */
		public Message next() {
			return await(() -> messages.isEmpty() ? null : messages.remove(0));
		}
	}
}
