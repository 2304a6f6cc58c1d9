/*
 * Runs the face pipeline on the JVM with ShadowFaceEngine answering for the native engine: most
 * tests mark FaceEngine initialised so the licence check passes, build productions through
 * FaceProductionIndustory_, feed blank frames and pump the main looper until listener callbacks
 * arrive. licenceCheckBack puts the flag and the shadow's switches back after each test, so one
 * test's missing face or delay can't leak into the next. Other tests cover a listener leaving
 * during a notice, rotateYUV on a tiny plane and the camera surface's open, preview and release
 * order.
 */
package com.mirerio.antifake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.am.fras.FaceEngine;
import com.example.si_aosclient_sys.ShadowFaceEngine;
import com.mirerio.app.zxing.camera.CameraInterface;
import com.mirerio.app.zxing.camera.preview.CameraSurfaceView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** VerifyHandler, FaceEngineHandler and the camera surface. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFaceEngine.class)
public class EngineHandlersTest {

	/**
	 * An NV21-sized frame: 640*480 luma bytes plus half as many chroma bytes, 460800 in all; the
	 * shadow never reads its content.
	 */
	private static final byte[] FRAME = new byte[640 * 480 * 3 / 2];

	@After
	public void licenceCheckBack() {
		// Runs even after a failed test; otherwise later tests would start past the licence check.
		ReflectionHelpers.setStaticField(FaceEngine.class, "sInitialized", false);
		ShadowFaceEngine.noFace = false;
		ShadowFaceEngine.landmarkMillis = 0;
	}

	/**
	 * Parameters sized for FRAME; orders sets the actions asked for, empty for plain verification.
	 * The three model streams hold a few bytes each, and the shadow's initialise ignores them.
	 */
	private static FaceEngineIntiParams_ params(List<Integer> orders) {
		FaceEngineIntiParams_ params = new FaceEngineIntiParams_();
		params.setKey("authen");
		params.setDifficultyDegree(3);
		params.setOrderList(orders);
		params.setChance(2);
		params.setWidth(640);
		params.setHeight(480);
		params.setThreshold(new float[] { 0.25f, 0.2f, 0.2f, 0.2f, 0.001f });
		params.setSensitivity(new float[] { 0.15f, 0.05f, 0.05f, 0.05f });
		params.setFaceRect(new float[] { 0, 0, 1000, 1100 });
		params.setTimeController(new int[] { 3, 6 });
		InputStream model = new ByteArrayInputStream("model".getBytes(StandardCharsets.UTF_8));
		params.setModelInput(new InputStream[] { model, new ByteArrayInputStream(new byte[1]), new ByteArrayInputStream(new byte[1]) });
		params.setCameraType(0);
		return params;
	}

	@Test
	public void behindTheLicenceCheckVerifyHandlerReportsTheVerifiedFace() {
		ReflectionHelpers.setStaticField(FaceEngine.class, "sInitialized", true);
		FaceProduction_ verify = FaceProductionIndustory_.createFaceProduction(FaceProductionIndustory_.FACE_WITHOUT_ANTIFAKE);
		verify.initFaceEngine(RuntimeEnvironment.getApplication(), params(List.of()));
		Bitmap[] verified = new Bitmap[1];
		verify.registListener(new Listener() {
			@Override
			public void onFaceVerify(Bitmap b) {
				verified[0] = b;
			}
		});
		verify.start();
		// Frames are fed one at a time with the looper advanced 40 ms after each, because the
		// verified face is reported through the main thread; the loop fails after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (verified[0] == null) {
			assertTrue(System.currentTimeMillis() < end);
			verify.handle(FRAME, 640, 480, false);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		}
		assertNotNull(verified[0]);
		verify.stop();
		verify.destroy();
	}

	@Test
	public void destroyWaitsForTheDetectionStillRunning() throws Exception {
		ReflectionHelpers.setStaticField(FaceEngine.class, "sInitialized", true);
		// Each landmark call now sleeps 300 ms, long enough for stop and destroy to arrive while
		// one is running.
		ShadowFaceEngine.landmarkMillis = 300;
		ShadowFaceEngine.destroyedWhileDetecting = false;
		FaceProduction_ verify = FaceProductionIndustory_.createFaceProduction(FaceProductionIndustory_.FACE_WITHOUT_ANTIFAKE);
		verify.initFaceEngine(RuntimeEnvironment.getApplication(), params(List.of()));
		verify.start();
		verify.handle(FRAME, 640, 480, false);
		long end = System.currentTimeMillis() + 5000;
		// Waits until a worker is inside the landmark call so destroy really overlaps it;
		// destroyedWhileDetecting stays false only if destroy waits for that call to return.
		while (!ShadowFaceEngine.inLandmarks) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(1);
		}
		verify.stop();
		verify.destroy();
		assertFalse(ShadowFaceEngine.destroyedWhileDetecting);
	}

	@Test
	public void aSessionStartedAgainWithoutStopDoesNotPassWithoutItsAction() throws Exception {
		ReflectionHelpers.setStaticField(FaceEngine.class, "sInitialized", true);
		// Reset so the shadow's mouth opening, which grows by 0.01 per landmark call up to 1,
		// starts nearly closed; after 100 calls it stays fully open.
		ShadowFaceEngine.landmarkCalls = 0;
		// Built from type 2 with one action in its order list; isFakeBody receives each session's
		// end status.
		FaceProduction_ complex = FaceProductionIndustory_.createFaceProduction(2);
		complex.initFaceEngine(RuntimeEnvironment.getApplication(), params(List.of(13)));
		boolean[] ordered = new boolean[1];
		List<Integer> ends = new ArrayList<>();
		complex.registListener(new Listener() {
			@Override
			public void onOrderPublish(int order) {
				ordered[0] = true;
			}

			@Override
			public void isFakeBody(int status) {
				ends.add(status);
			}
		});
		complex.start();
		// The first session must end with status 0 while the mouth widens from nearly closed.
		runUntil(complex, ordered, ends, 1);
		assertEquals(0, (int) ends.get(0));
		// Cleared so frames are again passed as not ordered until the new session publishes its
		// action.
		ordered[0] = false;
		complex.start(); // the mouth is open already: this session sees no action
		runUntil(complex, ordered, ends, 2);
		// Any non-zero end status counts as not passing.
		assertTrue(ends.get(1) != 0);
		complex.stop();
		complex.destroy();
	}

	private static void runUntil(FaceProduction_ p, boolean[] ordered, List<Integer> ends, int count) throws Exception {
		// Each round hands over a frame with the current ordered flag, advances the looper 40 ms
		// and sleeps 10 ms so the worker thread can run; 20 seconds at most.
		long end = System.currentTimeMillis() + 20000;
		while (ends.size() < count) {
			assertTrue(System.currentTimeMillis() < end);
			p.handle(FRAME, 640, 480, ordered[0]);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
			Thread.sleep(10);
		}
	}

	@Test
	public void headChecksOnAFrameWithoutAFaceReportNoFaceAndNoEarlierAngle() {
		ReflectionHelpers.setStaticField(FaceEngine.class, "sInitialized", true);
		// The landmark call now reports no face.
		ShadowFaceEngine.noFace = true;
		FaceEngine engine = new FaceEngine();
		FaceEngine.LandMarkResult lm = engine.new LandMarkResult();
		lm.landmarks = new float[178];
		lm.XAngle = lm.YAngle = lm.ZAngle = 0.1f; // an earlier frame's pose
		for (AamResult r : List.of(engine.checkHeadShake(FRAME, 640, 480, lm), engine.checkHeadLeft(FRAME, 640, 480, lm),
				engine.checkHeadRight(FRAME, 640, 480, lm), engine.checkHeadNod(FRAME, 640, 480, lm),
				engine.checkHeadFront(FRAME, 640, 480, lm), engine.checkHeadUpDown(FRAME, 640, 480, lm),
				engine.checkHeadYaw(FRAME, 640, 480, lm))) {
			// Every head check must report face status -1 and a first result of 0 instead of
			// reusing the pose already in lm.
			assertEquals(-1, r.getFaceStatus());
			assertEquals(0f, r.getAamResult()[0], 0f);
		}
	}

	@Test
	public void aListenerLeavingDuringANoticeLetsTheOthersHearIt() {
		// The first listener removes itself from inside its own onPrepare; both listeners added
		// after it must still be called, so the count is 2.
		FaceEngineObject bus = new FaceEngineObject();
		int[] heard = new int[1];
		bus.registFaceEngineListener(new Listener() {
			@Override
			public void onPrepare(int prepare) {
				bus.unregistFaceEngineListener(this);
			}
		});
		for (int i = 0; i < 2; i++) {
			bus.registFaceEngineListener(new Listener() {
				@Override
				public void onPrepare(int prepare) {
					heard[0]++;
				}
			});
		}
		bus.notifyListenersOnPrepare(32);
		assertEquals(2, heard[0]);
	}

	@Test
	public void rotateYuvTurnsTheLumaPlaneAQuarter() {
		FaceEngineHandler h = FaceEngineHandler.getInstance(RuntimeEnvironment.getApplication(), "k", 3, 2);
		// Read as two rows of three, abc over def, the output cfbead is the rows cf, be and ad:
		// the plane turned a quarter counter-clockwise.
		assertEquals("cfbead", new String(h.rotateYUV("abcdef".getBytes(StandardCharsets.US_ASCII)), StandardCharsets.US_ASCII));
	}

	@Test
	public void theSurfacePreviewsCameraInterfacesCameraAndReleasesItOnce() {
		CameraSurfaceView view = new CameraSurfaceView(RuntimeEnvironment.getApplication(), null);
		SurfaceHolder holder = view.getSurfaceHolder();
		// surfaceCreated takes CameraInterface's camera and sets the holder as its preview
		// display; surfaceChanged starts the preview, and surfaceDestroyed stops it, releases the
		// camera and clears the view's mCamera field.
		view.surfaceCreated(holder);
		Camera camera = CameraInterface.getInstance().getCameraDevice();
		assertEquals(holder, shadowOf(camera).getPreviewDisplay());
		view.surfaceChanged(holder, 0, 640, 480);
		assertTrue(shadowOf(camera).isPreviewing());
		view.surfaceDestroyed(holder);
		assertFalse(shadowOf(camera).isPreviewing());
		assertTrue(shadowOf(camera).isReleased());
		assertNull(ReflectionHelpers.getField(view, "mCamera"));
		// CameraInterface still returns a camera object after the view has let go of its own.
		assertNotNull(CameraInterface.getInstance().getCameraDevice());
	}

	/** Records nothing but what a test overrides. */
	private static class Listener implements OnFaceEngineListener_ {
		public void onOrderPublish(int order) {}
		public void onNoOrderPublished(int verifyError) {}
		public void onFaceVerify(Bitmap verResBitmap) {}
		public void onDoingAction(FaceResult_ faceResult_) {}
		public void isFakeBody(int status) {}
		public void onAntiFaking(int status) {}
		public void onTerminate(int terminate) {}
		public void onPrepare(int prepare) {}
		public void onErrorImage(Bitmap errorResBitmap, int errorLine) {}
	}
}
