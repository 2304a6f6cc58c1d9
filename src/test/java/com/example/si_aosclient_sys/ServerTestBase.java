/*
 * Base for tests that talk to the local API server: one server per test class is started on port
 * 80 from the stubs data folder. Before each test, external storage is marked mounted, the network
 * is switched off, and the UserShare, HttpUtil and EApplication singletons and SiInfo's statics
 * are cleared. Subclasses turn the network on themselves, drive screens and wait with the helpers
 * below, which pump the main looper because server answers come back on other threads.
 */
package com.example.si_aosclient_sys;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import apistub.ApiServer;

import com.example.si_aosclient_sys.net.HttpUtil;
import com.example.si_aosclient_sys.net.SiInfo;
import com.example.si_aosclient_sys.util.EApplication;
import com.example.si_aosclient_sys.util.UserShare;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Starts the stand-in server for a test class and gives each test a fresh app state and host. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	/**
	 * Static and reassignable so a subclass can replace the running server; stopServer stops
	 * whatever this field holds when the class ends.
	 */
	protected static ApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ApiServer.start(Paths.get("stubs/server/data"), 80);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void freshApp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Tests start offline; those that reach the server call network(true).
		network(false);
		// Nulling these cached instances makes each be rebuilt for the current test's application,
		// and emptying ctxs drops activities kept from the last test.
		setStatic(UserShare.class, "instance", null);
		setStatic(HttpUtil.class, "http", null);
		setStatic(EApplication.class, "instance", null);
		((List<?>) getStatic(EApplication.class, "ctxs")).clear();
		SiInfo.clearParams();
		SiInfo.wxFlag = false;
	}

	/** The host's network: connected over wifi, or none. */
	static void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected means an active wifi NetworkInfo; not connected means no active network at
		// all.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		// getDeclaredField only finds a field declared on c itself, not one inherited from a
		// superclass.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static Object getStatic(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** Runs the main looper until the condition holds (answers from the server arrive on other threads). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// The condition is tested before the deadline, so one already true returns at once; a
		// false one fails naming what after 15 seconds, each round advancing the main looper 50 ms
		// and sleeping 20 ms so other threads can post.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		try {
			waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			// The timeout message is extended with the toast actually shown, to tell what appeared
			// instead.
			throw new AssertionError(e.getMessage() + ", shown: " + ShadowToast.getTextOfLatestToast());
		}
	}

	protected static Intent waitForStart(Activity from, Class<?> target) {
		Intent[] found = new Intent[1];
		waitFor("start of " + target.getSimpleName(), () -> {
			Intent i;
			// Started intents are consumed as they are read, so those for other screens are
			// discarded and a later call won't see them again.
			while ((i = shadowOf(from).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Waits for a new alert dialog and returns its message. */
	protected static String waitForDialogMessage() {
		// The dialog already latest is remembered so only a newer, visible AlertDialog counts.
		Dialog before = ShadowDialog.getLatestDialog();
		String[] msg = new String[1];
		waitFor("a dialog", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != before && d instanceof android.app.AlertDialog && d.isShowing()) {
				msg[0] = shadowOf((android.app.AlertDialog) d).getMessage().toString();
				return true;
			}
			return false;
		});
		return msg[0];
	}

	protected static <T extends Activity> T launch(Class<T> c, Intent intent) {
		// setup runs the activity through create, start and resume with the given intent.
		return Robolectric.buildActivity(c, intent).setup().get();
	}
}
