/*
 * Runs the liveness chain with a shadowed face engine: SupplementInfoActivity starts HintActivity,
 * which after a delay starts CheckLiveActivity1, whose preview frames are fed by hand until it
 * finishes; the results are then passed back up by hand. The tests cover a failed engine licence,
 * a passing session with stills, and a pause and resume during the check.
 */
package com.example.si_aosclient_sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;
import android.view.WindowManager;

import com.am.fras.FaceEngine;
import com.example.si_aosclient_sys.activity.CheckLiveActivity1;
import com.example.si_aosclient_sys.activity.HintActivity;
import com.example.si_aosclient_sys.activity.ResultActivity;
import com.example.si_aosclient_sys.activity.SupplementInfoActivity;
import com.example.si_aosclient_sys.net.SiInfo;
import com.example.si_aosclient_sys.util.MusicUtil;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The liveness chain from HintActivity back to SupplementInfoActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFaceEngine.class)
public class LivenessTest {

	/**
	 * One blank NV21 frame at 640x480: 640*480 luma bytes plus half as many chroma bytes, 460800
	 * in all.
	 */
	private static final byte[] FRAME = new byte[640 * 480 * 3 / 2];

	@Before
	public void device() {
		// Registers camera 0 facing back and camera 1 facing front, matching the CameraInfo facing
		// constants.
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			ShadowCamera.addCameraInfo(id, info);
		}
		// Stills from earlier runs are removed so awaitWritten and the deletion check see only
		// this run's files.
		for (String p : new String[] { "p1", "p2", "p3" }) {
			new File("/sdcard/" + p + ".png").delete();
		}
		ShadowFaceEngine.landmarkCalls = 0;
	}

	@After
	public void licenceCheckBack() {
		// The static licence flag is reset so a test that set it cannot affect the next test.
		ReflectionHelpers.setStaticField(FaceEngine.class, "sInitialized", false);
	}

	/** Runs HintActivity and CheckLiveActivity1 with camera frames; returns what reaches SupplementInfoActivity. */
	private static Intent session(SupplementInfoActivity supplement, boolean stills) {
		supplement.startActivityForResult(new Intent(supplement, HintActivity.class), 30);
		ShadowActivity.IntentForResult toHint = shadowOf(supplement).getNextStartedActivityForResult();
		HintActivity hint = Robolectric.buildActivity(HintActivity.class, toHint.intent).setup().get();
		// Five seconds of looper time let HintActivity post its start of CheckLiveActivity1 with
		// request code 20.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		ShadowActivity.IntentForResult toCheck = shadowOf(hint).getNextStartedActivityForResult();
		assertEquals(CheckLiveActivity1.class.getName(), toCheck.intent.getComponent().getClassName());
		assertEquals(20, toCheck.requestCode);

		ActivityController<CheckLiveActivity1> controller = Robolectric.buildActivity(CheckLiveActivity1.class, toCheck.intent)
				.setup();
		CheckLiveActivity1 check = controller.get();
		assertTrue("the screen stays on", (check.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		feed(check, "the session ends", check::isFinishing);
		controller.pause().stop().destroy();
		if (stills) { // they are written on their own threads while HintActivity waits its 1.5 s
			awaitWritten(new File("/sdcard/p1.png"));
			awaitWritten(new File("/sdcard/p2.png"));
		}
		// Results are delivered by hand because these activities were built separately and are not
		// linked to one another.
		shadowOf(hint).receiveResult(toCheck.intent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
		// Two seconds cover HintActivity's wait before it finishes with result code 30.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(hint.isFinishing());
		assertEquals(30, shadowOf(hint).getResultCode());
		Intent result = shadowOf(hint).getResultIntent();
		shadowOf(supplement).receiveResult(toHint.intent, 30, result);
		return result;
	}

	/** Hands the camera's frames to the screen until the condition holds. */
	private static void feed(CheckLiveActivity1 check, String what, BooleanSupplier done) {
		// The camera the activity opened is read from its private field so that frames come from
		// that instance.
		Camera camera = ReflectionHelpers.getField(check, "myCamera");
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue(what, System.currentTimeMillis() < end);
			check.onPreviewFrame(FRAME, camera);
			// Each frame advances the looper 40 ms, then sleeps 10 ms of real time so other
			// threads can run; the loop fails after 30 s of real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
			sleep(10);
		}
	}

	private static void awaitWritten(File f) {
		long end = System.currentTimeMillis() + 10000, size = -1;
		// Ends only when the file exists, is non-empty and its length has not changed over one 300
		// ms poll; size starts at -1, so at least two polls happen.
		while (!f.exists() || f.length() != size || f.length() == 0) {
			assertTrue(f + " written", System.currentTimeMillis() < end);
			size = f.length();
			sleep(300);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Interruption fails the test rather than cutting a wait short.
			throw new AssertionError(e);
		}
	}

	@Test
	public void withTheEngineRefusingItsKeyTheSessionEndsUnverified() {
		SupplementInfoActivity supplement = Robolectric.setupActivity(SupplementInfoActivity.class);
		Intent result = session(supplement, false);
		// With the engine uninitialised, the check ends with code EL1003 and the supplement screen
		// shows the failure dialog.
		assertEquals("EL1003", result.getStringExtra("result"));
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("验证不通过", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void behindTheLicenceCheckAnOpenedMouthPassesWithThreeStills() {
		// Setting the static licence flag first changes the outcome to EL1000.
		ReflectionHelpers.setStaticField(FaceEngine.class, "sInitialized", true);
		SupplementInfoActivity supplement = Robolectric.setupActivity(SupplementInfoActivity.class);
		Intent result = session(supplement, true);
		assertEquals("EL1000", result.getStringExtra("result"));
		assertNotNull(result.getStringExtra("p1"));
		assertNotNull(result.getStringExtra("p2"));
		// The stills reach the result as strings and the p1 file is gone afterwards; the
		// supplement screen moves on to ResultActivity and keeps p1 and p3 in SiInfo.
		assertTrue(!new File("/sdcard/p1.png").exists());
		Intent next = shadowOf(supplement).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(SiInfo.p1);
		assertNotNull(SiInfo.p3);
	}

	@Test
	public void leftAndCameBackThePreviewRunsAgainAndTheCheckStillPasses() {
		ReflectionHelpers.setStaticField(FaceEngine.class, "sInitialized", true);
		ActivityController<CheckLiveActivity1> controller = Robolectric.buildActivity(CheckLiveActivity1.class).setup();
		// Built alone, the check activity has no HintActivity in front of it, so the test sets a
		// surface texture on its preview view next.
		CheckLiveActivity1 check = controller.get();
		((TextureView) check.findViewById(R.id.surfaceview1)).setSurfaceTexture(new SurfaceTexture(0));
		MusicUtil.getMusicUtil(check).loadMusic(); // as HintActivity does before it
		feed(check, "an order is published", () -> ReflectionHelpers.<Boolean>getField(check, "isStartAnti"));
		// Leaving at the first prompt must restart the preview, checked next, and the session must
		// still pass.
		controller.pause().stop().restart().start().resume(); // left at the first prompt
		Camera camera = ReflectionHelpers.getField(check, "myCamera");
		assertTrue(shadowOf(camera).isPreviewing());
		feed(check, "the session ends", check::isFinishing);
		assertEquals("EL1000", shadowOf(check).getResultIntent().getStringExtra("result"));
	}
}
