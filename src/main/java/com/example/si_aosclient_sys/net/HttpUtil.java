/*
 * Sends form POST requests through one shared AsyncHttpClient and passes the outcome to a
 * PostHandler. newInstance creates the single HttpUtil on first call and keeps that first Context
 * and the UserShare built from it. Later calls return the same object and ignore their argument.
 * Each post reapplies the connection settings to the shared client and then submits the request.
 * On success the body string goes to handler.onSuccess. Both failure callbacks pass the Throwable
 * to handler.onFailure.
 */
package com.example.si_aosclient_sys.net;

import android.content.Context;

import com.example.si_aosclient_sys.util.UserShare;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.Map;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public class HttpUtil {

	private static AsyncHttpClient client = new AsyncHttpClient();
	private static UserShare userShare;
	public Context ctx;
	public int type = 1;
	private HttpUtil() {
	}

	private static HttpUtil http;

	/**
	 * The check and assignment are not synchronized. Only the first caller's Context is stored, in
	 * ctx and in userShare.
	 */
	public static HttpUtil newInstance(Context context) {
		if (http == null) {
			http = new HttpUtil();
			http.ctx = context;
			userShare = UserShare.get(context);
		}

		return http;
	}

	/**
	 * 重试机制
	 */
	private static HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {

		@Override
		public boolean retryRequest(IOException exception, int executionCount,
				HttpContext context) {

			boolean retry = false;
			// Only NoHttpResponseException and ClientProtocolException are retried, while
			// executionCount is below 5. Example: after a fourth failed attempt the count is 4, so
			// the request is retried. After the fifth it is not, so there are at most five
			// attempts in total. Every other IOException fails immediately.
			if (executionCount < 5) {
				if (exception instanceof NoHttpResponseException) {
					// NoHttpresponseexception，服务器异常，重试
					retry = true;
				} else if (exception instanceof ClientProtocolException) {
					retry = true;
				}

			}
			return retry;
		}
	};

	public void post(String httpUrl, Map<String, String> map,
			final PostHandler handler) {


		RequestParams params = new RequestParams(map);

		// These settings change the client shared by all requests, so they hold for every post,
		// including ones already queued.
		HttpProtocolParams.setUseExpectContinue(client.getHttpClient()
				.getParams(), false);
		DefaultHttpClient httpClient = (DefaultHttpClient) client
				.getHttpClient();
		ConnManagerParams.setMaxTotalConnections(httpClient.getParams(), 5);
		httpClient.setHttpRequestRetryHandler(HttpUtil.retryHandler);
		// The read timeout is 30 seconds and the connect timeout is 5 seconds, both given in
		// milliseconds.
		httpClient.getParams().setParameter("http.socket.timeout", 30000); // 设置等待数据超时30秒
		httpClient.getParams().setParameter("http.connection.timeout", 5000); // 设置连接超时5秒
		client.post(httpUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A null handler makes the request fire-and-forget: both the result and the error
				// are dropped.
				if (handler != null) {
					handler.onFailure(error);
				}
			}

			@Override
			public void onSuccess(int statusCode, String inputStr) {
				super.onSuccess(statusCode, inputStr);
				if (handler != null) {
					handler.onSuccess(inputStr);
				}
			}

			// This overload does not call super. Like the two-argument version, it routes the
			// error to handler.onFailure.
			@Override
			public void onFailure(Throwable error) {
				if (handler != null) {
					handler.onFailure(error);
				}
			}
		});
	}

}
