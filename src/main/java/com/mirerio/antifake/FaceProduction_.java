package com.mirerio.antifake;

import android.content.Context;

import com.am.fras.FaceEngine;

/**
 * face complex/verify  image handle face engine
 *
 */
public interface FaceProduction_ {	

	/** initialize the engine */
	public void initFaceEngine(Context context, FaceEngineIntiParams_ feParams_);

	/** receive the image */
	public void handle(byte[] source, int IMAGE_WIDTH, int IMAGE_HEIGHT, boolean pooledThread);

	/** register* */
	public void registListener(OnFaceEngineListener_ listener);

	/** unregister**/ 
	public void unRegistListener(OnFaceEngineListener_ listener);

	/** start the thread */
	public void start();

	/** stop the thread*/
	public void stop();

	/** release* */
	public void destroy();

	/** landmark result */
	public FaceEngine.LandMarkResult getLandMarkResult();
}
