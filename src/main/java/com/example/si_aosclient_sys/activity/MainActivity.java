/*
 * Entry screen where the user types a name and an 18-digit ID number. clickSubmit enforces a daily
 * limit kept as a JSON map in a file through FunUtil, validates the input, stores it in SiInfo,
 * reports device details to the server and opens SupplementInfoActivity. checkResult instead
 * fetches the latest verification record and shows it in HistoricalRecordsActivity. onStart
 * reloads the daily limit and, one second later, runs the update check.
 */
package com.example.si_aosclient_sys.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.si_aosclient_sys.R;
import com.example.si_aosclient_sys.net.HttpURL;
import com.example.si_aosclient_sys.net.HttpUtil;
import com.example.si_aosclient_sys.net.PostHandler;
import com.example.si_aosclient_sys.net.SiInfo;
import com.example.si_aosclient_sys.update.Update;
import com.example.si_aosclient_sys.util.CodecException;
import com.example.si_aosclient_sys.util.Desede;
import com.example.si_aosclient_sys.util.EApplication;
import com.example.si_aosclient_sys.util.FunUtil;
import com.example.si_aosclient_sys.util.LogUtils;
import com.example.si_aosclient_sys.util.ToastUtil;
import com.example.si_aosclient_sys.view.MyBottomView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MainActivity extends AbstractActivity {

	private EditText name;
	private EditText idnum;
	private MyBottomView bottom;
	/**
	 * Starts at zero, so the first back press always only shows the exit hint.
	 */
	private long mExitTime;
	private ImageView idnumError;
	/**
	 * True means the next submit must pass the ID checksum test. After a failed checksum is shown
	 * it becomes false, so the next submit of a number matching IDNUM_FORMAT goes through. Any
	 * edit to the ID field sets it back to true.
	 */
	private boolean idnumErrorFlag = true;
	// 当日不一致次数记录
	private Map<String, String> differ = null;
	private Update update;
	private Handler handler;
	private CharSequence temp = new CharSequence() {
		@Override
		public int length() {
			return 0;
		}

		@Override
		public char charAt(int index) {
			return '\0';
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			return null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		name = (EditText) findViewById(R.id.name);
		idnum = (EditText) findViewById(R.id.idnum);
		bottom = (MyBottomView) findViewById(R.id.main_bottom);
		idnumError = (ImageView) findViewById(R.id.idnum_error);

		idnum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				idnumErrorFlag = true;
				idnumError.setVisibility(View.GONE);
			}
		});
		// 版本更新
		update = new Update(this);
		bottom.gotoWebpage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				bottom.gotoWebPage(MainActivity.this);
			}
		});

		handler = new Handler();
	}

	@Override
	protected void onStart() {
		super.onStart();
		String str = FunUtil.getFileStr();
		if (StringUtils.isNotBlank(str)) {
			// Holds the keys date and differ as strings. If the file is blank the map stays null,
			// and clickSubmit then skips the daily limit.
			differ = JSON.parseObject(str, Map.class);
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CheckVersion checkVersion = new CheckVersion();
				checkVersion.execute();
				update.deletePackage();
			}
		}, 1000);
	}

	public void clickSubmit(View v) {

		// The daily limit is checked before any input. Example: a stored date from an earlier day
		// with differ "4" is reset to "0" with today's date and saved, so the submit goes on. On
		// the same day, a count of 4 or more blocks it.
		if (differ != null) {
			// 新的一天，归零处理
			if (!StringUtils.equals(FunUtil.getDate(), differ.get("date"))) {
				differ.put("differ", "0");
				differ.put("date", FunUtil.getDate());
				FunUtil.saveFile(JSON.toJSONString(differ));
			}
			if (Integer.parseInt(differ.get("differ")) >= 4) {
				ToastUtil.showToast(this, "您今日不一致次数已达到上限，请明天再验证");
				return;
			}
		}

		String nameStr = name.getText().toString().trim().replaceAll(" ", "");
		String idnumStr = idnum.getText().toString().trim().replaceAll(" ", "");

		if (StringUtils.isBlank(idnumStr) || StringUtils.isBlank(nameStr)) {
			ToastUtil.showToast(this, "请输入姓名身份证号");

			return;
		}

		if (idnumStr.length() != 18) {
			ToastUtil.showToast(this, "请输18位身份证号");
			return;
		}

		// 验证姓名是否合法
		if (!FunUtil.ChineseName(nameStr)) {
			ToastUtil.showToast(this, "姓名不允许输入特殊字符");
			return;
		}

		// 验证身份证是否合法：校验位不符时提示一次，再点可继续；不是17位数字加校验位的号码不能继续
		if (idnumErrorFlag || !idnumStr.matches(FunUtil.IDNUM_FORMAT)) {
			if (!FunUtil.getValidateCode(idnumStr)) {
				idnumErrorFlag = false;
				idnumError.setVisibility(View.VISIBLE);
				return;
			}
		} else {
			idnumErrorFlag = true;
			idnumError.setVisibility(View.GONE);
		}

		// Set before the age check and before getPhoneMsg, which reads the name and ID back from
		// SiInfo.
		SiInfo.name = nameStr;
		SiInfo.idnum = idnumStr;

		// 验证年龄
		if (!verifyAge(idnumStr)) {
			ToastUtil.showToast(this, "您得年龄不在领保范围内");
			return;
		}
		getPhoneMsg();

		// 跳转补充信息界面
		Intent intent = new Intent(MainActivity.this,
				SupplementInfoActivity.class);
		startActivity(intent);
	}

	/**
	 * Sends the Desede-encoded name and ID together with the IMEI and build details, as one JSON
	 * string under the single form key info. The reply is only logged. A value not yet encoded
	 * when encode throws is sent as an empty string.
	 */
	private void getPhoneMsg() {

		TelephonyManager mTm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mTm.getDeviceId();

		String model = Build.MODEL;
		String brand = Build.BRAND;
		String osVersion = Build.VERSION.RELEASE;
		int sdkInt = Build.VERSION.SDK_INT;

		HttpUtil http = HttpUtil.newInstance(this);
		Map<String, String> params = new HashMap<String, String>();

		String nameStr = "";
		String idnumStr = "";

		Desede des = new Desede();
		try {
			idnumStr = des.encode(SiInfo.idnum,
					"REPLACE_WITH_24CHAR_KEY!", "12345678");
			nameStr = des.encode(SiInfo.name, "REPLACE_WITH_24CHAR_KEY!",
					"12345678");
		} catch (CodecException e1) {
			e1.printStackTrace();
		}

		// 首先需要加密用户身份信息
		params.put("user_name", nameStr);
		params.put("user_idnum", idnumStr);

		params.put("imei", imei);
		params.put("model_code", model);
		params.put("brand_code", brand);
		params.put("sys_code", osVersion);
		params.put("sdk_code", sdkInt + "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("info", JSON.toJSONString(params));

		http.post(HttpURL.PHONEMODELINFO, map,
				new PostHandler(this) {

					@Override
					protected void handleSuccess(Object json) {
						LogUtils.Log(MainActivity.this, json.toString());
					}
				});

	}

	/**
	 * Compares years only. Characters 6 to 9 give the birth year, and the parity of the
	 * second-to-last character picks the threshold: 45 for even, 50 for odd. Example: a 47-year
	 * difference passes with an even digit and fails with an odd one.
	 */
	private boolean verifyAge(String idnum) {
		int idYear = Integer.parseInt(idnum.substring(6, 10));
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy");
		Date date = new Date();
		String time = timeFormat.format(date);
		int nowYear = Integer.parseInt(time);
		int sex = Integer.parseInt(idnum.substring(idnum.length() - 2,
				idnum.length() - 1));
		boolean b = true;
		if (sex % 2 == 0) {
			if (nowYear - idYear < 45) {
				b = false;
			}
		} else {
			if (nowYear - idYear < 50) {
				b = false;
			}
		}
		return b;
	}

	/**
	 * Runs only the blank and 18-character checks, and sends the name and ID as typed, without
	 * Desede encoding.
	 */
	public void checkResult(View v) {
		HttpUtil http = HttpUtil.newInstance(this);
		String nameStr = name.getText().toString().trim().replaceAll(" ", "");
		String idnumStr = idnum.getText().toString().trim().replaceAll(" ", "");

		if (StringUtils.isBlank(idnumStr) || StringUtils.isBlank(nameStr)) {
			ToastUtil.showToast(this, "请输入姓名身份证号");
			return;
		}

		if (idnumStr.length() != 18) {
			ToastUtil.showToast(this, "请输18位身份证号");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_name", nameStr);
		params.put("user_idnum", idnumStr);

		Map<String, String> map = new HashMap<String, String>();
		map.put("info", JSON.toJSONString(params));

		http.post(HttpURL.CHECKRESULT,
				map, new PostHandler(this) {

					@Override
					protected void handleSuccess(Object json) {

						// Stripping the brackets lets a one-element JSON array parse as an object.
						// If parsing fails, jsonObj stays null and the no-record toast is shown.
						String str = json.toString().replace("[", "")
								.replace("]", "");
						LogUtils.Log(MainActivity.this, str);
						JSONObject jsonObj = null;

						try {
							// 解析返回的记录
							jsonObj = JSON.parseObject(str);
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (jsonObj == null) {
							ToastUtil.showToast(MainActivity.this, "暂无记录");
							return;
						}
						String timeStr;
						String servicesType;
						String appealStatus;
						String result = jsonObj.getString("verify_result");
						String verifyResult = "";

						// A verify_result code not listed here leaves verifyResult blank, so it is
						// later shown as 无记录.
						if (StringUtils.equals("RPCONSISTENT", result)) {
							verifyResult = "认证通过";
						} else if (StringUtils.equals("RNINCONSISTENT", result)) {
							verifyResult = "实名不一致";
						} else if (StringUtils.equals("RPINCONSISTENT", result)) {
							verifyResult = "认证不通过";
						} else if (StringUtils.equals("NOLIB", result)) {
							verifyResult = "库无";
						} else if (StringUtils.equals("IDPHOTONEXIST", result)) {
							verifyResult = "无照片";
						} else if (StringUtils.equals("ERR1014", result)) {
							verifyResult = "身份信息不正确";
						}

						timeStr = jsonObj.getString("create_time");
						servicesType = jsonObj.getString("services_type");
						appealStatus = jsonObj.getString("appeal_status");

						if (StringUtils.isBlank(verifyResult)) {
							verifyResult = "无记录";
						}
						Intent intent = new Intent(MainActivity.this,
								HistoricalRecordsActivity.class);

						intent.putExtra("services_type", servicesType);
						intent.putExtra("appeal_status", appealStatus);

						intent.putExtra("time", timeStr);
						intent.putExtra("result", verifyResult);
						MainActivity.this.startActivity(intent);

					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A press more than 2000 ms after the last one only shows the hint and stamps mExitTime. A
		// second press within 2000 ms closes the activities tracked by EApplication and ends the
		// process. The key is consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				mExitTime = System.currentTimeMillis();

			} else {
				EApplication.get().destoryCtxs();
				finish();
				System.exit(0);
				SiInfo.clearParams();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * checkUpdate runs off the main thread. The dialog appears only when the returned text
	 * contains the soft_update_info1 string.
	 */
	class CheckVersion extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// 检查版本
			return update.checkUpdate();
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.contains(getText(R.string.soft_update_info1))) {
				// 显示提示更新
				update.showNoticeDialog(result);
			}
		}
	}
}
