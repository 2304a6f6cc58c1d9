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
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 18, 19 and 20: VerifyHandler, FaceEngineHandler, the camera surface. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFaceEngine.class)
public class EngineHandlersTest {

	@After
	public void licenceCheckBack() {
		ReflectionHelpers.setStaticField(FaceEngine.class, "sInitialized", false);
	}

	@Test
	public void behindTheLicenceCheckVerifyHandlerReportsTheVerifiedFace() {
		ReflectionHelpers.setStaticField(FaceEngine.class, "sInitialized", true);
		FaceProduction_ verify = FaceProductionIndustory_.createFaceProduction(FaceProductionIndustory_.FACE_WITHOUT_ANTIFAKE);
		FaceEngineIntiParams_ params = new FaceEngineIntiParams_();
		params.setKey("authen");
		params.setDifficultyDegree(3);
		params.setOrderList(List.of());
		params.setWidth(640);
		params.setHeight(480);
		params.setThreshold(new float[] { 0.25f, 0.2f, 0.2f, 0.2f, 0.001f });
		params.setSensitivity(new float[] { 0.15f, 0.05f, 0.05f, 0.05f });
		params.setFaceRect(new float[] { 0, 0, 1000, 1100 });
		params.setTimeController(new int[] { 3, 6 });
		InputStream model = new ByteArrayInputStream("model".getBytes(StandardCharsets.UTF_8));
		params.setModelInput(new InputStream[] { model, new ByteArrayInputStream(new byte[1]), new ByteArrayInputStream(new byte[1]) });
		params.setCameraType(0);
		verify.initFaceEngine(RuntimeEnvironment.getApplication(), params);
		Bitmap[] verified = new Bitmap[1];
		verify.registListener(new Listener() {
			@Override
			public void onFaceVerify(Bitmap b) {
				verified[0] = b;
			}
		});
		verify.start();
		byte[] frame = new byte[640 * 480 * 3 / 2];
		long end = System.currentTimeMillis() + 15000;
		while (verified[0] == null) {
			assertTrue(System.currentTimeMillis() < end);
			verify.handle(frame, 640, 480, false);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		}
		assertNotNull(verified[0]);
		verify.stop();
		verify.destroy();
	}

	@Test
	public void rotateYuvTurnsTheLumaPlaneAQuarter() {
		FaceEngineHandler h = FaceEngineHandler.getInstance(RuntimeEnvironment.getApplication(), "k", 3, 2);
		assertEquals("cfbead", new String(h.rotateYUV("abcdef".getBytes(StandardCharsets.US_ASCII)), StandardCharsets.US_ASCII));
	}

	@Test
	public void theSurfacePreviewsCameraInterfacesCameraAndReleasesItOnce() {
		CameraSurfaceView view = new CameraSurfaceView(RuntimeEnvironment.getApplication(), null);
		SurfaceHolder holder = view.getSurfaceHolder();
		view.surfaceCreated(holder);
		Camera camera = CameraInterface.getInstance().getCameraDevice();
		assertEquals(holder, shadowOf(camera).getPreviewDisplay());
		view.surfaceChanged(holder, 0, 640, 480);
		assertTrue(shadowOf(camera).isPreviewing());
		view.surfaceDestroyed(holder);
		assertFalse(shadowOf(camera).isPreviewing());
		assertTrue(shadowOf(camera).isReleased());
		assertNull(ReflectionHelpers.getField(view, "mCamera"));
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
