/*
 * Base callback used by HttpUtil.post. Subclasses must implement handleSuccess to receive the
 * response body, and may override handleFailure to reset their own state. onFailure calls
 * handleFailure first, then stores the Throwable and toasts a message chosen by exception class.
 * handleErrorCode handles result codes returned by the server: it also calls handleFailure first,
 * then toasts the ErrorInfo message, a special region text for "no1", or the raw code itself.
 */
package com.example.si_aosclient_sys.net;

import android.content.Context;

import com.example.si_aosclient_sys.util.ToastUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public abstract class PostHandler {

	private String mErrorPath = "mnt/sdcard/hypub/error/";
	private Context context;
	private Throwable error;

	/**
	 * 
	 * @param context
	 *            运行的activity
	 */
	public PostHandler(Context context) {
		this.context = context;
	}

	/**
	 * 成功运行结果的处理
	 * 
	 * @Title: onSuccess
	 */
	public void onSuccess(Object result) {
		handleSuccess(result);
	}

	/**
	 * 请求失败的处理，按异常类型提示错误信息
	 * 
	 * @Title: onFailure
	 */
	public void onFailure(Throwable throwable) {
		handleFailure();
		error = throwable;
		String shortMsg = "";
		// Both org.json and fastjson parse errors get the same message. Any unlisted Throwable,
		// including null, falls through to the general system-error text.
		if (throwable instanceof JSONException) {
			shortMsg = "返回数据格式错误";
		} else if (throwable instanceof com.alibaba.fastjson.JSONException) {
			shortMsg = "返回数据格式错误";
		} else if (throwable instanceof NoHttpResponseException) {
			shortMsg = "服务端返回数据出错..";
		} else if (throwable instanceof ConnectException) {
			shortMsg = "网络不太给力...";
		} else if (throwable instanceof UnknownHostException) {
			shortMsg = "网络异常，请检查你的网络连接是否可用";
		} else if (throwable instanceof ConnectTimeoutException) {
			shortMsg = "网络连接超时";
		} else if (throwable instanceof SocketTimeoutException) {
			shortMsg = "网络连接超时，请检查您的网络环境";
		} else {
			shortMsg = "请求失败，系统异常";
		}
		ToastUtil.get(context, shortMsg);

	}

	/**
	 * 请求失败或出错时的处理，子类可重写
	 * 
	 * @Title: handleFailure
	 */
	protected void handleFailure() {

	}

	/**
	 * 错误信息处理
	 * 
	 * @Title: handleErrorCode
	 */
	protected void handleErrorCode(String errorCode) {
		// This runs before the toast, the same order as in onFailure, so subclass cleanup happens
		// for both server codes and transport errors.
		handleFailure();

		String errMsg = ErrorInfo.getErrorMsg(errorCode);

		// isNotBlank sends a null or whitespace-only message to the fallback branch. "no1" never
		// matches ErrorInfo, whose code is "ERRNO1", so it always reaches the special text. An
		// unknown code such as "XYZ" is shown verbatim.
		if (StringUtils.isNotBlank(errMsg)) {
			ToastUtil.showToast(context, errMsg);
		}else{
			if (StringUtils.equals("no1", errorCode)) {						
				ToastUtil.showToast(context, "你选择的地区不在参保范围内");
			}else
				ToastUtil.showToast(context, errorCode);
		}
	}

	/**
	 * @Title: handleSuccess 子类请求成功，运行处理的步骤
	 */
	abstract protected void handleSuccess(Object jt);
}
