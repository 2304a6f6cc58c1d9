/*
 * Logs a message at debug level, tagged with the application package name, and echoes it to
 * standard output while flag is false.
 */
package com.example.si_aosclient_sys.util;

import android.content.Context;
import android.util.Log;

public class LogUtils {
	private static String TAG = "";
	private static boolean flag = false;

	public static void Log(Context context, String msg) {
		if (!flag) {
			TAG = context.getApplicationContext().getPackageName();
			Log.d(TAG, msg);
			System.out.println(msg);
		}
	}
}
