/*
 * Fetches a text resource over HTTP and answers two reachability questions: whether the device has
 * a connected active network, and whether a URL answers with status 200. All methods are static
 * and keep no state, so callers can check the network and the URL before reading the version text.
 */
package com.example.si_aosclient_sys.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NetHelper {

	/**
	 * 读取服务器版本信息
	 */
	public static String getServerVersionInfo(String urlPath) throws IOException {
		BufferedReader bufreader = null;
		StringBuffer sb = new StringBuffer();
		try {

			URL url = new URL(urlPath);
			HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
			bufreader = new BufferedReader(new InputStreamReader(urlcon.getInputStream()));
			String line = null;
			// readLine strips line terminators, so a multi-line body is joined into one line; the
			// reader decodes with the platform default charset.
			while ((line = bufreader.readLine()) != null) {
				sb.append(line);
			}

		} catch (MalformedURLException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			// An IOException thrown by close replaces any exception already thrown from the try
			// block.
			if (bufreader != null) {
				try {
					bufreader.close();
				} catch (IOException e) {
					throw e;
				}
			}
		}
		return sb.toString();
	}

	public static boolean checkNetWorkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		if (netinfo != null && netinfo.isConnected()) {
			return true;
		}
		return false;

	}
	public static boolean checkURL(String url) throws IOException {
		 Log.i("传入的url="+url);
		boolean canUse = true;
		try {
			URL u = new URL(url);
			HttpURLConnection huc = (HttpURLConnection) u .openConnection();
			// Only the connect phase has a 6000 ms limit; any status other than exactly 200, such
			// as 204 or 302, yields false.
			huc.setConnectTimeout(6000);
	 
			int status = huc.getResponseCode();
			huc.disconnect();
			if (status != 200) {
				canUse = false;
			}

		} catch (MalformedURLException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}

		return canUse;
	}
}
