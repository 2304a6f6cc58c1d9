/*
 * Opens an activity in another package with capture parameters, or, when that package is not
 * installed, copies a bundled APK from assets into the app's private files directory and opens the
 * system installer for it. getInstance keeps one shared instance but rebinds it to the latest
 * calling Activity, which is then used for toasts, asset access and launching. The copied file
 * stays in a field, so a later launch after installation can delete it. Parameter checks show a
 * toast instead of launching.
 */
package com.example.si_aosclient_sys.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class StartLiveControl {

	/**
	 * Created on the first getInstance call and never cleared.
	 */
	private static StartLiveControl self = null;

	private Activity context;
	private String packageName = "com.hynet.huiyue_live_lib";
	private String startActivityName = "com.hynet.huiyue_live_lib.HintActivity";

	/**
	 * Set by insertAPKPath to the copied APK and null until a copy is attempted; a later launch
	 * deletes it.
	 */
	private File file;
	private String apkName = "huiyue_live_lib.apk";

	private StartLiveControl(Activity context) {
		this.context = context;
	}

	public static StartLiveControl getInstance(Activity context) {

		if (StartLiveControl.self == null) {

			StartLiveControl.self = new StartLiveControl(context);
		}
		// 使用当前调用的Activity，之前的可能已经结束
		StartLiveControl.self.context = context;

		return StartLiveControl.self;

	}

	/**
	 * Returns true when the activity was launched or the installer was opened, and false on bad
	 * parameters or a failed copy. Example: action of length 4 gives a toast and false; action of
	 * length 2 and threshold of length 5 with the package missing and the copy working gives true.
	 */
	public boolean startLiveControl(int[] action, float[] threshold,
			String cpid, String md5num, int cameraType, boolean isForcedUpdate) {

		boolean retVal = false;

		if (action != null && threshold != null && !StringUtils.isBlank(cpid)
				&& !StringUtils.isBlank(md5num)) {

			// An empty action array passes this check.
			if (action.length > 3) {
				ToastUtil.showToast(context, "动作数不能超过3个");
			} else if (threshold.length != 5) {
				ToastUtil.showToast(context, "阀值必须是5个");
			} else {

				if (isAvilible(context, packageName)) {
					Intent i = new Intent();
					ComponentName comp = new ComponentName(packageName,
							startActivityName);
					i.setComponent(comp);
					i.putExtra("cpid", cpid);
					i.putExtra("md5num", md5num);
					i.setAction("android.intent.action.VIEW");
					i.putExtra("cameraType", cameraType);
					i.putExtra("action", action);
					i.putExtra("threshold", threshold);
					i.putExtra("isForcedUpdate", isForcedUpdate);
					// Request code 30 lets the caller pick out this result in onActivityResult.
					context.startActivityForResult(i, 30);
					// The package is installed by now, so the APK copied on an earlier call is no
					// longer needed.
					if (file != null && file.isFile()) {
						file.delete();
					}
				} else if (!insertAPKPath()) {
					// 拷贝失败，不打开安装
					return false;
				}

				retVal = true;
			}
		} else {
			ToastUtil.showToast(context, "拍摄照片参数不完整");
		}

		return retVal;
	}

	/**
	 * Reads at most 8192 bytes at a time and writes each chunk. The finally block closes the
	 * output and then the input, even when a read or write throws.
	 */
	private void inputstreamtofile(InputStream ins, File file, int length)
			throws IOException {

		OutputStream os = new FileOutputStream(file);
		try {
			int bytesRead = 0;
			byte[] buffer = new byte[length];
			while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
		} finally {
			os.close();
			ins.close();
		}
	}

	private boolean insertAPKPath() {
		file = context.getFilesDir(); // 应用私有目录，其他应用不能替换安装包
		if (!file.exists())
			file.mkdir();

		// file now points at the APK inside the directory rather than the directory itself.
		file = new File(file, apkName); // APK文件
		try {
			InputStream ins = context.getAssets().open(apkName);
			// 从assets目录下拷贝apk文件到应用私有目录下
			inputstreamtofile(ins, file, ins.available());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		file.setReadable(true, false); // 安装程序只能读

		System.out.println(file.isFile());
		// The installer reads the copy through this file URI, which is why the file was made
		// world-readable above.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
		return true;
	}

	/**
	 * Collects the name of every installed package and checks membership. A null list gives false.
	 */
	private boolean isAvilible(Context context, String packageName) {

		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager

		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}

}
