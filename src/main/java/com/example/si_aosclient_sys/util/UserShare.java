/*
 * Wraps the private preferences file "asp" in one shared instance with typed save and get pairs.
 * Every save commits synchronously. Reads return "", false or 0 when a key is missing.
 */
package com.example.si_aosclient_sys.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserShare {

	private SharedPreferences share = null;
	/**
	 * Built from the context passed on the first get call; contexts passed later are ignored.
	 */
	private static UserShare instance = null;

	private UserShare(Context aContext) {
		share = aContext.getSharedPreferences("asp", Context.MODE_PRIVATE);
	}

	/**
	 * 获得单例
	 * 
	 * @param aContext
	 * @return
	 */
	public static UserShare get(Context aContext) {
		if (instance == null) {
			instance = new UserShare(aContext);
		}
		return instance;
	}


	/**
	 * 保存位置纬度
	 * 
	 * @param aLatitude
	 */
	public void saveLatitude(String aLatitude) {
		// commit writes synchronously and blocks until the value is stored.
		share.edit().putString("location_lat", aLatitude).commit();
	}

	/**
	 * 保存位置经度
	 * 
	 * @param aLongitude
	 */
	public void saveLongitude(String aLongitude) {
		// Longitude is stored under the key "location_lot".
		share.edit().putString("location_lot", aLongitude).commit();
	}

	/**
	 * 保存参数 String型
	 * 
	 * @param aPara
	 * @param aString
	 */
	public void savePara(String aPara, String aString) {
		share.edit().putString(aPara, aString).commit();
	}

	public String getPara(String aPara) {
		// A missing key gives an empty string, not null.
		return share.getString(aPara, "");
	}

	/**
	 * 保存参数 boolean型
	 * 
	 * @param aPara
	 * @param aBoolean
	 */
	public void saveBoolean(String aPara, boolean aBoolean) {
		share.edit().putBoolean(aPara, aBoolean).commit();
	}

	public boolean getBoolean(String aPara) {
		return share.getBoolean(aPara, false);
	}

	/**
	 * 保存参数 Int型
	 * 
	 * @param aPara
	 * @param aInt
	 */
	public void saveInt(String aPara, int aInt) {
		share.edit().putInt(aPara, aInt).commit();
	}

	public int getInt(String aPara) {
		// A missing key gives 0, which looks the same as a stored 0.
		return share.getInt(aPara, 0);
	}

}
