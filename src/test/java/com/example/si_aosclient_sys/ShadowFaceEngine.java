package com.example.si_aosclient_sys;

import com.am.fras.FaceEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only answers of the face engine's native library: one face in the box, good quality, level
 * pose and open eyes, whose mouth opens a little more at every landmark call; or, with noFace, no face
 * at all. Tests use it only behind the licence check, which they pass by setting FaceEngine's
 * initialised flag themselves. It notes an engine destroyed while a landmark call was running.
 */
@Implements(value = FaceEngine.class, isInAndroidSdk = false)
public class ShadowFaceEngine {

	public static int landmarkCalls;
	public static volatile boolean noFace, inLandmarks, destroyedWhileDetecting;
	public static volatile long landmarkMillis;

	private static void face(FaceEngine.LandMarkResult lm, float mouthOverEyes) {
		lm.left = 100;
		lm.top = 150;
		lm.right = 380;
		lm.bottom = 500;
		lm.XAngle = lm.YAngle = lm.ZAngle = 0;
		for (int i = 0; i < 16; i += 2) {
			lm.landmarks[i] = 150;
			lm.landmarks[i + 1] = 300;
			lm.landmarks[i + 16] = 330;
			lm.landmarks[i + 17] = 300;
		}
		int[][] lips = { { 132, 124 }, { 134, 122 }, { 130, 126 }, { 114, 102 }, { 116, 100 }, { 112, 104 } };
		for (int[] pair : lips) {
			lm.landmarks[pair[0]] = lm.landmarks[pair[1]] = 240;
			lm.landmarks[pair[1] + 1] = 450;
			lm.landmarks[pair[0] + 1] = 450 + 180 * mouthOverEyes;
		}
	}

	@Implementation
	protected int fras_initialize(String key, String model, String detect, String lbp, int w, int h, int cameraType) {
		return 1;
	}

	@Implementation
	protected int fras_check_eyes_open(byte[] nv21, int w, int h, FaceEngine.LandMarkResult lm) {
		face(lm, 0);
		return 1;
	}

	@Implementation
	protected int fras_landmarks(byte[] nv21, int w, int h, FaceEngine.LandMarkResult lm) throws InterruptedException {
		if (noFace) {
			return 0;
		}
		inLandmarks = true;
		Thread.sleep(landmarkMillis);
		face(lm, Math.min(0.01f * ++landmarkCalls, 1f));
		inLandmarks = false;
		return 1;
	}

	@Implementation
	protected void fras_destroy() {
		destroyedWhileDetecting |= inLandmarks;
	}

	@Implementation
	protected float fras_detect_quality(byte[] nv21, int w, int h, FaceEngine.LandMarkResult lm) {
		return 0.5f;
	}
}
