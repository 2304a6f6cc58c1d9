package com.mirerio.antifake;

import android.graphics.Bitmap;

/**
 * FaceEngineObject calls these on its notifying thread, in registration order. An implementation
 * must not register or unregister from inside a callback.
 */
public interface OnFaceEngineListener_ {
	
    /** the error order removed by module */
	public  void onOrderPublish(int order);


	/** remove order when verify is true */
	public  void onNoOrderPublished(int verifyError);

	/** the result Bitmap of verifying */
	public  void onFaceVerify(Bitmap verResBitmap);

	/** action result */
	public  void onDoingAction(FaceResult_ faceResult_);

	/** no fake photo*/
	public  void isFakeBody(int status);

	/**is fake*/
	public  void onAntiFaking(int status);

	/** terminate detection*/
	public  void onTerminate(int terminate);

	/** prepare */
	public  void onPrepare(int prepare);

	/** result of the error Bitmap */
	public  void onErrorImage(Bitmap errorResBitmap, int errorLine);
}
