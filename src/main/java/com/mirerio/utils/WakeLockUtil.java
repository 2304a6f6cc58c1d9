package com.mirerio.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * Keeps the screen on while an activity's window is shown.
 */
public class WakeLockUtil {

	private static WakeLockUtil instance;

	public static WakeLockUtil getInstance() {
		if (instance == null) {
			instance = new WakeLockUtil();
		}
		return instance;
	}

	/** The flag lives on the window, so it ends with the activity and setting it twice is harmless. */
	public void keepCreenWake(Context context) {
		if (context instanceof Activity) {
			((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
