/*
 * Keeps a static list of activities so that all of them can be finished at once. get returns the
 * assigned instance or, if there is none, creates one with the constructor.
 */
package com.example.si_aosclient_sys.util;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用管理类
 * 
 */

public class EApplication extends Application {
	private static List<Activity> ctxs = new ArrayList<Activity>();
	public static EApplication instance;

	public static EApplication get() {
		if (instance == null) {
			instance = new EApplication();
		}
		return instance;
	}

	public void addActivity(Activity ctx) {
		ctxs.add(ctx);
	}

	public void destoryCtxs() {
		for (Activity ctx : ctxs) {
			ctx.finish();
		}
		ctxs.clear();
	}
}
