/*
 * Shows short toasts through one static Toast. Each call cancels the previous toast before making
 * a new one, so quick messages replace each other instead of queuing. The get overloads build the
 * toast, showToast and the one-argument get show it, and get(Activity) also finishes the activity.
 */
package com.example.si_aosclient_sys.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.example.si_aosclient_sys.R;

@SuppressLint("ShowToast")
public class ToastUtil {

	/**
	 * Holds the last toast made, so the next call can cancel it.
	 */
	private static Toast toast;

	/**
	 * Both branches make a new toast; only the else branch first cancels the one still held.
	 */
	public static Toast get(Context context, int msgResId, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context, msgResId, duration);
		} else {
			toast.cancel();
			toast = Toast.makeText(context, msgResId, duration);
		}
		return toast;
	}

	public static Toast get(Context context, String msg, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context, msg, duration);
		} else {
			toast.cancel();
			toast = Toast.makeText(context, msg, duration);
		}
		return toast;
	}

	/**
	 * 提示短方式显示的消息
	 * 
	 * @param context
	 * @param msg
	 */
	public static void get(Context context, String msg) {
		get(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 短方式提示服务异常消息并关闭Activity
	 * 
	 * @param activity
	 */
	public static void get(Activity activity) {
		get(activity, R.string.service_exception, Toast.LENGTH_SHORT).show();
		// Closes the activity right after the service-exception message is shown.
		activity.finish();
	}

	/**
	 * 弹出短String消息提示
	 * 
	 * @param context
	 * @param text字符串
	 */
	public static void showToast(Context context, String text) {
		get(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 弹出短resId消息提示
	 * 
	 * @param context
	 * @param resId
	 */
	public static void showToast(Context context, int resId) {
		get(context, resId, Toast.LENGTH_SHORT).show();
	}

}
