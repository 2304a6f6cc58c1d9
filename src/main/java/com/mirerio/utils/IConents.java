/*
 * Holds the logging switch checked by LogUtils and a group of fixed numeric settings in CONFIG.
 */
package com.mirerio.utils;

public class IConents {

	
	/**
	 * Package-private and true, so each LogUtils call writes to the log.
	 */
	static boolean isLog = true;
	public interface CONFIG {
		float compareRatio = 0f;
		int behandLabel = 1;
        int frontLabel = 0;
        int isNetAvailable=0;
        int REQUEST_NATIVE_FRONT_PHOTO = 21;
	    int FACE_LOGIN = 1;
        int REQUEST_CAPTURE_PHOTO = 111;
	}

}
