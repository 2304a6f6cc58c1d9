/*
 * Checks a server for a newer build of the installed app, asks the user, downloads the package and
 * hands it to the system installer. checkUpdate tests connectivity and the check URL, then
 * isUpdate parses the server's JSON into the server fields, which the download thread and
 * installApk later read; checkUpdate must therefore succeed before the update button is pressed.
 * The download thread writes progress and posts messages to mHandler, which moves the progress bar
 * and starts installation on the handler's thread. Declining the update ends the app.
 */
package com.example.si_aosclient_sys.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.example.si_aosclient_sys.R;
import com.example.si_aosclient_sys.util.CommonInfo;
import com.example.si_aosclient_sys.util.EApplication;
import com.example.si_aosclient_sys.util.UserShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Update {
	// 下载中
	private static final int DOWNLOAD = 1;
	// 下载结束
	private static final int DOWNLOAD_FINISH = 2;
	private int serverVersionCode;
	private String serverVersionName;
	private String serverApkUrl;
	private String serverApkName;
	private String mSavePath;
	private int progress;
	private boolean cancelUpdate = false;
	private Context mContext;
	private boolean hasNewVersion;
	private ProgressDialog progressDialog;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs Update, so Update
	 * must be built on the main thread for these dialog calls to run there; messages carry no
	 * data, and DOWNLOAD reads the shared progress field as it stands when handled.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 正在下载
			case DOWNLOAD:
				progressDialog.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				// 安装 apk文件
				installApk();
				break;
			default:
				break;
			}
		};
	};

	public Update(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public boolean isHasNewVersion() {
		return hasNewVersion;
	}

	private int getVersionCode(Context context) {
		int curVersionCode = 0;
		try {
			curVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("getVersionCode(Context context) NameNotFoundException =" + Log.getExceptionTrace(e));
		}

		// Returns 0 when the package lookup fails, so any positive server verCode then counts as
		// newer.
		return curVersionCode;
	}

	private boolean isUpdate() throws IOException, JSONException {
		// Reset first so a failed fetch or parse leaves hasNewVersion false.
		hasNewVersion = false;
		int curVersionCode = getVersionCode(mContext);
		Log.i("isUpdate.url:" + mContext.getString(R.string.checkurl));
		String verjson = NetHelper.getServerVersionInfo(mContext.getString(R.string.checkurl));
		JSONObject jsonObject = new JSONObject(verjson);
		serverVersionCode = jsonObject.getInt("verCode");
		serverVersionName = jsonObject.getString("verName");
		serverApkUrl = jsonObject.getString("apkUrl");
		serverApkName = apkFileName(jsonObject.getString("appName"));
		// Strictly greater: installed 5 and server 6 gives true, while equal codes give false.
		if (serverVersionCode > curVersionCode) {
			hasNewVersion = true;
		}
		return hasNewVersion;

	}

	private static String apkFileName(String name) throws JSONException {
		// getName keeps only the last path segment, so "dir/app.apk" becomes "app.apk"; an empty
		// name, "." or ".." is rejected as a JSONException, which checkUpdate reports as a server
		// exception.
		String base = new File(name).getName();
		if (base.length() == 0 || base.equals(".") || base.equals("..")) {
			throw new JSONException("appName: " + name);
		}
		return base;
	}

	public String checkUpdate() {
		String result = null;
		// 判断网络状态
		boolean netStatus = NetHelper.checkNetWorkStatus(mContext);
		boolean serverStatus = false;
		try {
			// Any exception from the reachability probe counts as an unusable server.
			serverStatus = NetHelper.checkURL(mContext.getString(R.string.checkurl));
		} catch (Exception urlException) {
			Log.e("checkUpdate--->checkURL--->Exception:" + Log.getExceptionTrace(urlException));
		}

		if (netStatus && serverStatus) {
			// 具备网络条件及地址可用性
			try {
				if (isUpdate()) {
					result = mContext.getString(R.string.soft_update_info1) + serverVersionName
							+ mContext.getString(R.string.soft_update_info2);
					
				} else {
					// 当前已是最新版本
					result = mContext.getString(R.string.soft_update_no);
				}

			} catch (Exception updateException) {
				result = mContext.getString(R.string.soft_update_serverException);
				Log.e("checkUpdate--->isUpdate--->Exception:" + Log.getExceptionTrace(updateException));
			}

		} else if (netStatus && !serverStatus) {
			// 服务器地址不可用
			result = mContext.getString(R.string.soft_update_badServer);
		} else if (!netStatus && serverStatus) {
			// Without a network the same message is returned, whatever the server probe said.
			result = mContext.getString(R.string.soft_update_badNetWork);
		} else if (!netStatus && !serverStatus) {
			result = mContext.getString(R.string.soft_update_badNetWork);
		}
		// Runs after every outcome, removing the package previously downloaded under the current
		// serverApkName.
		deletePackage();
		return result;
	}

	public void showNoticeDialog(CharSequence msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(false);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(msg);
		// 更新
		builder.setPositiveButton(mContext.getString(R.string.soft_update_updatebtn),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 显示下载对话框
						showDownloadDialog();
					}
				});
		// 稍后更新
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Declining finishes every activity registered with EApplication and then exits
				// the process.
				EApplication.get().destoryCtxs();
				System.exit(0);
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {

		progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle(R.string.soft_updating);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// A maximum of 100 matches the percentage the download thread computes.
		progressDialog.setMax(100);
		progressDialog.setIndeterminate(false);
		progressDialog.setProgress(0);
		
		progressDialog.show();
		// 下载文件
		downloadApk();
	}

	/**
	 * 下载apk
	 */
	private void downloadApk() {
		new downloadApkThread().start();
	}

	/**
	 * 下载文件线程
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			// Downloads only while external storage is mounted; otherwise nothing is written and
			// the thread just dismisses the dialog.
			try {
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

					mSavePath = mContext.getString(R.string.savePath);
					URL url = new URL(serverApkUrl);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						// mkdir creates only the last directory of mSavePath, so its parent must
						// already exist.
						file.mkdir();
					}
					File apkFile = new File(mSavePath, serverApkName);
					FileOutputStream fos = new FileOutputStream(apkFile);
					try {
						int count = 0;
						// 缓存
						byte buf[] = new byte[1024];
						// 写入到文件中
						do {
							int numread = is.read(buf);
							// Progress is a percentage of the Content-Length: for 2048 bytes, the
							// first 1024-byte read gives 50.
							count += numread;
							// 计算进度条位置
							progress = (int) (((float) count / length) * 100);
							// 更新进度
							mHandler.sendEmptyMessage(DOWNLOAD);
							// A read of zero or -1 ends the download: installation is queued on
							// the handler and the ISUPDATE flag is stored as false.
							if (numread <= 0) {
								// 下载完成
								mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
								UserShare.get(mContext).saveBoolean(CommonInfo.ISUPDATE,false);
								break;
							}
							// 写入文件
							fos.write(buf, 0, numread);
						} while (!cancelUpdate);// 点击取消就停止下载.
					} finally {
						// Closes both streams whether the copy finished, failed or stopped.
						fos.close();
						is.close();
					}
				}
			} catch (MalformedURLException e) {
				Log.e("downloadApkThread.MalformedURLException:" + Log.getExceptionTrace(e));
			} catch (IOException e) {
				Log.e("downloadApkThread.IOException:" + Log.getExceptionTrace(e));
			}
			// Reached after success, failure or a skipped download.
			progressDialog.dismiss();
		}
	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		File apkfile = new File(mSavePath, serverApkName);
		
		// Returns silently if the file was never written.
		if (!apkfile.exists()) {
			
			return;
		}
		
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Needed when mContext is not an Activity, because starting an activity from any other
		// context requires a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		
		mContext.startActivity(i);
	}

	public void deletePackage() {
		// Reloads the save path so the method works before any download has set it.
		mSavePath = mContext.getString(R.string.savePath);
		// 删除之前下载的安装包
		File file = new File(mSavePath + serverApkName);
		Log.i("apk路径："+mSavePath + serverApkName);
		if (file.exists()) {
			file.delete();
		}
	}
}
