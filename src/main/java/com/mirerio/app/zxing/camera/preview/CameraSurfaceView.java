/*
 * Surface view that shows the camera preview of the device held by the CameraInterface singleton.
 * It registers itself as its own holder callback. When the surface is created it attaches that
 * camera to the holder, and each size or format change restarts the preview through
 * CameraInterface. When the surface is destroyed it drops its camera reference and asks
 * CameraInterface to stop the camera.
 */
package com.mirerio.app.zxing.camera.preview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mirerio.app.zxing.camera.CameraInterface;
import com.mirerio.utils.LogUtils;

import java.io.IOException;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	Context mContext;
	CameraInterface mCameraInterface;
	SurfaceHolder mSurfaceHolder;
	Camera mCamera;
	public CameraSurfaceView(Context context,AttributeSet attrs) {
		super(context,attrs);
	    mContext=context;
		mSurfaceHolder=this.getHolder();
		// A transparent format with push buffers lets the camera write frames straight into the
		// surface.
		mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		mSurfaceHolder.addCallback(this); 
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("开始创建");
		LogUtils.d("CameraSurfaceView--->", "surfaceCreated...");
		mCamera=CameraInterface.getInstance().getCameraDevice();
        try {
        	// If attaching fails, the stack trace is printed and the surface stays without a
        	// preview display.
        	mCamera.setPreviewDisplay(mSurfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		System.out.println("进入face Changed方法");
		LogUtils.d("CameraSurfaceView--->", "surfaceChanged...");
        //当预览改变的时候回调此方法
    	CameraInterface.getInstance().doStartPreview(mSurfaceHolder,1.333f);   
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
    	//surface销毁的时候释放camera
		System.out.println("进入销毁方法");
        LogUtils.d("CameraSurfaceView--->", "surfaceDestroyed...");
    	// CameraInterface owns the camera: it stops and releases it once; the view only forgets it.
		mCamera=null;
		CameraInterface.getInstance().doStopCamera();
	}

    /**
     * Lets other code reach the holder that the preview is drawn into.
     */
    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }
}
