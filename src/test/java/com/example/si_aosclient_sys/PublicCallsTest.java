/*
 * Exercises public entry points that need no server: StartLiveControl's argument checks and its
 * two launch paths, the ThreadPool singleton's capacity and renewal, Hex's main, and PostHandler's
 * mapping of failures and error codes to toasts. StartLiveControl caches one instance, so control
 * clears it through ServerTestBase.setStatic before use and no activity from an earlier test is
 * reused. Toast assertions read only the latest toast, so each call is checked before the next one
 * replaces it.
 */
package com.example.si_aosclient_sys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.example.si_aosclient_sys.activity.LiveActivity;
import com.example.si_aosclient_sys.activity.SupplementInfoActivity;
import com.example.si_aosclient_sys.net.PostHandler;
import com.example.si_aosclient_sys.util.Hex;
import com.example.si_aosclient_sys.util.StartLiveControl;
import com.example.si_aosclient_sys.util.ToastUtil;
import com.mirerio.utils.ThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.NoHttpResponseException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The public calls. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

	/**
	 * A single action code, shared by every StartLiveControl call here and compared with the
	 * action extra of the started intent.
	 */
	private static final int[] ORDER = { 13 };
	/**
	 * Five thresholds, the count the argument check requires; the one-element array below is the
	 * failing case.
	 */
	private static final float[] THRESHOLD = { 0.25f, 0.2f, 0.2f, 0.2f, 0.001f };

	/**
	 * Nulling the static self field first makes getInstance build a controller bound to the given
	 * activity instead of returning one held from an earlier test.
	 */
	private static StartLiveControl control(Activity a) throws Exception {
		ServerTestBase.setStatic(StartLiveControl.class, "self", null);
		return StartLiveControl.getInstance(a);
	}

	@Test
	public void startLiveControlChecksItsArguments() throws Exception {
		StartLiveControl c = control(Robolectric.setupActivity(LiveActivity.class));
		// Each call breaks exactly one rule and must return false with its own toast: an empty
		// third argument, then four actions against a cap of three, then one threshold instead of
		// five; the other arguments stay valid so only that rule can trip.
		assertFalse(c.startLiveControl(ORDER, THRESHOLD, "", "md5", 1, false));
		assertEquals("拍摄照片参数不完整", ShadowToast.getTextOfLatestToast());
		assertFalse(c.startLiveControl(new int[] { 13, 14, 15, 16 }, THRESHOLD, "cp", "md5", 1, false));
		assertEquals("动作数不能超过3个", ShadowToast.getTextOfLatestToast());
		assertFalse(c.startLiveControl(ORDER, new float[] { 0.1f }, "cp", "md5", 1, false));
		assertEquals("阀值必须是5个", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startLiveControlStartsTheInstalledLivenessApp() throws Exception {
		// Installing a package with this name in the shadow package manager makes the controller
		// take the launch-for-result path instead of the installer path.
		PackageInfo live = new PackageInfo();
		live.packageName = "com.hynet.huiyue_live_lib";
		LiveActivity first = Robolectric.setupActivity(LiveActivity.class);
		// The singleton is created for an activity that is then finished; the later
		// getInstance(a), without clearing the field, must still start the app from a.
		control(first);
		first.finish();
		LiveActivity a = Robolectric.setupActivity(LiveActivity.class);
		shadowOf(a.getPackageManager()).installPackage(live);
		assertTrue(StartLiveControl.getInstance(a).startLiveControl(ORDER, THRESHOLD, "cp", "md5", 1, true));
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// The launch is checked by request code, a target class inside the liveness package, the
		// action array passed on unchanged and the last argument carried as isForcedUpdate.
		assertEquals(30, started.requestCode);
		assertEquals("com.hynet.huiyue_live_lib.HintActivity", started.intent.getComponent().getClassName());
		assertArrayEquals(ORDER, started.intent.getIntArrayExtra("action"));
		assertTrue(started.intent.getBooleanExtra("isForcedUpdate", false));
	}

	@Test
	public void withoutTheLivenessAppItsInstallerIsCopiedAndOpened() throws Exception {
		LiveActivity a = Robolectric.setupActivity(LiveActivity.class);
		// With no liveness package installed, the call still returns true by writing the installer
		// into the app's files and opening it.
		assertTrue(control(a).startLiveControl(ORDER, THRESHOLD, "cp", "md5", 0, false));
		assertInstallerOpened(a, shadowOf(a).getNextStartedActivity());

		// SupplementInfoActivity offers the same entry point and must take the same path.
		SupplementInfoActivity s = Robolectric.setupActivity(SupplementInfoActivity.class);
		assertTrue(s.startLiveControl(ORDER, THRESHOLD, "cp", "md5", 0, false));
		assertInstallerOpened(s, shadowOf(s).getNextStartedActivity());
	}

	/** The installer reads the copy in the app's own files, where no other app can replace it. */
	private static void assertInstallerOpened(Activity a, Intent install) {
		File apk = new File(a.getFilesDir(), "huiyue_live_lib.apk");
		// The copy must be complete, 16384 bytes, before it is opened; deleting it afterwards
		// makes the second check in the calling test look at a fresh copy and not the first one.
		assertEquals(16384, apk.length());
		apk.delete();
		// The view intent must name exactly that file path with the package-archive type, so the
		// system installer opens that copy.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void threadPoolIsFullAfterFourTasksAndFreshAfterStop() throws Exception {
		ThreadPool pool = ThreadPool.getInstance();
		assertFalse(pool.checkFull());
		CountDownLatch done = new CountDownLatch(4);
		for (int i = 0; i < 4; i++) {
			pool.start(done::countDown);
		}
		// The latch shows all four tasks ran, but fullness can lag behind their end, so checkFull
		// is polled for up to five seconds instead of asserted at once.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		long end = System.currentTimeMillis() + 5000;
		while (!pool.checkFull() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertTrue(pool.checkFull());
		// stop must drop the singleton: the next getInstance returns a different object that still
		// runs work, so later tests start from an empty pool.
		pool.stop();
		ThreadPool fresh = ThreadPool.getInstance();
		assertTrue(fresh != pool);
		CountDownLatch ran = new CountDownLatch(1);
		fresh.start(ran::countDown);
		assertTrue(ran.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void hexMainPrintsTheEncodingAndAnEmptyDecoding() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a UTF-8 buffer and restored in finally, so a throwing main
		// cannot leave later tests printing into the buffer.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			Hex.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Carriage returns are stripped so the check holds where println ends lines with \r\n; the
		// first line is the encoding, the second the empty decoding.
		assertEquals("61e5bca079\n\n", printed.toString("UTF-8").replace("\r", ""));
	}

	@Test
	public void postHandlerNamesTheFailureAndTheErrorCode() {
		LiveActivity a = Robolectric.setupActivity(LiveActivity.class);
		// A one-element array lets the anonymous handler record that handleFailure ran, since a
		// captured local must be effectively final.
		boolean[] failed = new boolean[1];
		PostHandler h = new PostHandler(a) {
			@Override
			protected void handleSuccess(Object jt) {
			}

			@Override
			protected void handleFailure() {
				failed[0] = true;
			}
		};
		// Each exception type has its own toast, and the unrelated IllegalStateException falls to
		// the general one; the toast is checked inside the loop because the next call replaces it.
		Object[][] cases = { { new ConnectException(), "网络不太给力..." },
				{ new UnknownHostException(), "网络异常，请检查你的网络连接是否可用" },
				{ new SocketTimeoutException(), "网络连接超时，请检查您的网络环境" },
				{ new NoHttpResponseException("x"), "服务端返回数据出错.." },
				{ new com.alibaba.fastjson.JSONException(), "返回数据格式错误" },
				{ new IllegalStateException(), "请求失败，系统异常" } };
		for (Object[] c : cases) {
			h.onFailure((Throwable) c[0]);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// Shows only that handleFailure ran for at least one of these failures.
		assertTrue(failed[0]);
		// Two known codes are translated to texts; an unknown code such as E42 is shown as it is.
		invokeErrorCode(h, "ERR1011");
		assertEquals("照片质量不合格", ShadowToast.getTextOfLatestToast());
		invokeErrorCode(h, "no1");
		assertEquals("你选择的地区不在参保范围内", ShadowToast.getTextOfLatestToast());
		invokeErrorCode(h, "E42");
		assertEquals("E42", ShadowToast.getTextOfLatestToast());

		// ToastUtil.get shows the service-exception string and finishes the activity it was given.
		ToastUtil.get(a);
		assertEquals(a.getString(R.string.service_exception), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	/**
	 * handleErrorCode is not public, so it is reached by reflection; any reflection error fails
	 * the test as an AssertionError rather than being declared.
	 */
	private static void invokeErrorCode(PostHandler h, String code) {
		try {
			java.lang.reflect.Method m = PostHandler.class.getDeclaredMethod("handleErrorCode", String.class);
			m.setAccessible(true);
			m.invoke(h, code);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
