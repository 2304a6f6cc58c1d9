/*
 * Sends update messages to the platform log under the fixed "Update" tag, and turns a Throwable's
 * full stack trace into a string for such messages.
 */
package com.example.si_aosclient_sys.update;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 版本更新日志
 */
public class Log {

	private static final String TAG = "Update";

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}

	public static String getExceptionTrace(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
