/*
 * One process-wide instance opens the default camera on first use, attaches it to a preview
 * surface and later releases it, so every preview start and stop goes through a single Camera.
 */
package com.mirerio.app.zxing.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.mirerio.utils.LogUtils;

import java.io.IOException;

/**
 * Holds the one camera that the preview surfaces share.
 */
public class CameraInterface {

	private static CameraInterface instance;
	private Camera mCamera;
	private boolean isPreviewing = false;

	public static synchronized CameraInterface getInstance() {
		if (instance == null) {
			instance = new CameraInterface();
		}
		return instance;
	}

	/** The camera, opened when none is open. */
	public Camera getCameraDevice() {
		if (mCamera == null) {
			// Opened on first use, and again after doStopCamera has set it to null.
			mCamera = Camera.open();
		}
		return mCamera;
	}

	public void doStartPreview(SurfaceHolder holder, float previewRate) {
		LogUtils.d("CameraInterface", "doStartPreview, rate " + previewRate);
		Camera camera = getCameraDevice();
		// A running preview is stopped before the display surface is changed; a failed surface
		// attach is only printed, and the preview still starts.
		if (isPreviewing) {
			camera.stopPreview();
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
		isPreviewing = true;
	}

	public void doStopCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		isPreviewing = false;
	}
}
