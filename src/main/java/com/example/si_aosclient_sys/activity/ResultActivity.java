/*
 * Shows the three photos held in SiInfo, submits them with the user's stored identity data, then
 * polls the server for the verification result and routes to payment or the result page. A tap
 * calls click, which calls verifyPerson; that posts to IDCARDANDPHOTO, and on status 1 it stores
 * the returned sn and calls getVerifyPersonResult. While the server answers "wait", the handler's
 * message 1 calls getVerifyPersonResult again. The dialog field carries one wait dialog through
 * the whole submit and poll chain. The outcome is written to SiInfo.verifyResult for
 * ShowSuccessActivity to read.
 */
package com.example.si_aosclient_sys.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.si_aosclient_sys.R;
import com.example.si_aosclient_sys.net.HttpURL;
import com.example.si_aosclient_sys.net.HttpUtil;
import com.example.si_aosclient_sys.net.PostHandler;
import com.example.si_aosclient_sys.net.SiInfo;
import com.example.si_aosclient_sys.util.CodecException;
import com.example.si_aosclient_sys.util.CommonInfo;
import com.example.si_aosclient_sys.util.Desede;
import com.example.si_aosclient_sys.util.DialogUtils;
import com.example.si_aosclient_sys.util.EApplication;
import com.example.si_aosclient_sys.util.FunUtil;
import com.example.si_aosclient_sys.util.ToastUtil;
import com.example.si_aosclient_sys.util.UserShare;
import com.example.si_aosclient_sys.view.MyBottomView;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ResultActivity extends Activity {

	private ImageView p1, p2, p3;
	/**
	 * Base64 forms of the three photos, encoded once in init so each submit reuses them.
	 */
	private String base1, base2, base3;
	private HttpUtil http;
	private Button resultSubmit;
	private DialogUtils dialog;
	private Handler handler;
	/**
	 * Points to this activity; set in init and used as the context for dialogs, HTTP and intents.
	 */
	private ResultActivity content;
	/**
	 * sn comes from the submit response and keys each poll; ispay comes from a consistent result.
	 */
	private String sn, ispay;
	private MyBottomView bottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		EApplication.get().addActivity(this);
		init();
	}

	/**
	 * Reads the three bitmaps from SiInfo, so they must be set before this activity starts.
	 */
	private void init() {
		p1 = (ImageView) findViewById(R.id.p1);
		p2 = (ImageView) findViewById(R.id.p2);
		p3 = (ImageView) findViewById(R.id.p3);
		base1 = FunUtil.bitmapToBase64(SiInfo.p1);
		base2 = FunUtil.bitmapToBase64(SiInfo.p2);
		base3 = FunUtil.bitmapToBase64(SiInfo.p3);
		p1.setImageBitmap(SiInfo.p1);
		p2.setImageBitmap(SiInfo.p2);
		p3.setImageBitmap(SiInfo.p3);
		resultSubmit = (Button) findViewById(R.id.result_submit);
		content = this;
		http = HttpUtil.newInstance(content);
		// Runs on the main thread, where message 1 starts another poll; no delay is used, so polls
		// repeat as fast as responses arrive.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					getVerifyPersonResult();
				}
			}

		};
		bottom = (MyBottomView) findViewById(R.id.result_bottom);
		bottom.gotoWebpage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottom.gotoWebPage(ResultActivity.this);
			}
		});
	}

	/**
	 * Takes a View so it can serve as a click handler; it only starts the submission.
	 */
	public void click(View v) {
		verifyPerson();

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private void verifyPerson() {
		// Blocks a second submit while this one is in flight; the button is enabled again on blank
		// input, on any success response, or on request failure.
		resultSubmit.setClickable(false);
		dialog = new DialogUtils(content);
		dialog.showDialogForWait();
		// 从sharedpreferences中读取信息
		UserShare share = UserShare.get(content);
		SiInfo.name = share.getPara(CommonInfo.NAME);
		SiInfo.idnum = share.getPara(CommonInfo.IDNUM);
		SiInfo.insurance_regionid = share
				.getPara(CommonInfo.INSURANCE_REGIONID);
		SiInfo.cuhome_address = share.getPara(CommonInfo.CUHOME_ADDRESS);
		SiInfo.user_telephone = share.getPara(CommonInfo.MOBILE);
		SiInfo.insurancetype = share.getPara(CommonInfo.SITYPE);
		SiInfo.addressType = share.getInt(CommonInfo.ADDRESSTYPE);
		SiInfo.cuhome_region_id = share.getPara(CommonInfo.CUHOME_REGION_ID);
		SiInfo.insurancetype=share.getPara(CommonInfo.SITYPE);
		// Stops before any network call when either key field is blank, closing the wait dialog it
		// just opened.
		if (StringUtils.isBlank(SiInfo.idnum)
				|| StringUtils.isBlank(SiInfo.name)) {
			ToastUtil.showToast(content, "姓名或身份证号为空");
			dialog.dialogDismiss();
			resultSubmit.setClickable(true);
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		Desede des = new Desede();
		String nameStr = "", idnumStr = "";
		// If encoding throws, nameStr and idnumStr stay empty and are still sent.
		try {
			idnumStr = des.encode(SiInfo.idnum, "REPLACE_WITH_3DES_KEY_24", "12345678");
			nameStr = des.encode(SiInfo.name, "REPLACE_WITH_3DES_KEY_24", "12345678");
		} catch (CodecException e) {
			e.printStackTrace();
		}
		map.put("user_name", nameStr);
		map.put("user_idnum", idnumStr);
		map.put("insurence_region_id", SiInfo.insurance_regionid);
		map.put("cuhome_region_id", "");
		map.put("cuhome_address", SiInfo.cuhome_address);
		map.put("user_telephone", SiInfo.user_telephone);
		map.put("insurancetype", SiInfo.insurancetype);
		// The int is turned into text by concatenation, for example 2 becomes "2".
		map.put("insurence_region_nameplate", SiInfo.addressType + "");
		map.put("remote_region_id", SiInfo.cuhome_region_id);
		map.put("p1", base1);
		map.put("p2", base2);
		map.put("p3", base3);
		map.put("user_unit", SiInfo.unit);
		Map<String, String> params = new HashMap<String, String>();
		// The server takes every field as one JSON string under the single "info" parameter.
		params.put("info", JSON.toJSONString(map));
		http.post(HttpURL.IDCARDANDPHOTO, params, new PostHandler(content) {

			@Override
			protected void handleSuccess(Object json) {
				resultSubmit.setClickable(true);
				System.out.println("提交实人请求＝" + json.toString());
				JSONObject jsonObj;
				try {
					jsonObj = JSON.parseObject(json.toString());
				} catch (Exception e) {
					e.printStackTrace();
					dialog.dialogDismiss();
					ToastUtil.showToast(ResultActivity.this, "网络连接失败,请重试");
					return;
				}
				// fastjson's getIntValue gives 0 when "status" is missing, so that case falls into
				// the error branch.
				int status = jsonObj.getIntValue("status");
				if (status == 1) {
					sn = jsonObj.getString("sn");
					// Also kept in SiInfo so ShowSuccessActivity can send it with an appeal.
					SiInfo.sn=sn;
					// The wait dialog is left open; the poll closes it once a final result
					// arrives.
					getVerifyPersonResult();
				} else {
					String err = jsonObj.getString("error");
					dialog.dialogDismiss();
					dialog = new DialogUtils(content);
					// These three codes show a fixed message, while other codes show the server's
					// error text; both paths return to MainActivity and finish this page.
					if (StringUtils.equals("ERR9999", err)
							|| StringUtils.equals("ERR1014", err)
							|| StringUtils.equals("ERR1017", err)) {
						dialog.showDiaLogOneBtn("提示", "证件信息不正确",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										dialogInterface.dismiss();
										Intent intent = new Intent(
												ResultActivity.this,
												MainActivity.class);
										startActivity(intent);
										finish();
									}
								});
					} else {
						dialog.showDiaLogOneBtn("提示",
								err,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										dialogInterface.dismiss();
										Intent intent = new Intent(
												ResultActivity.this,
												MainActivity.class);
										startActivity(intent);
										finish();
									}
								});
					}
				}
			}

			@Override
			protected void handleFailure() {
				super.handleFailure();
				if (dialog != null) {
					dialog.dialogDismiss();
					resultSubmit.setClickable(true);
				}
			}
		});
	}

	/**
	 * 根据sn号去从服务器中获取结果
	 * 
	 */
	private void getVerifyPersonResult() {
		// Polls by sn; each call posts once, and a "wait" answer queues the next call through the
		// handler.
		Map<String, String> map = new HashMap<String, String>();
		map.put("sn", sn);
		map.put("insurancetype", SiInfo.insurancetype);
		map.put("insurance_regionid", SiInfo.insurance_regionid);
		http.post(HttpURL.GETVERIFYPERSONRESULT, map, new PostHandler(content) {

			@Override
			protected void handleSuccess(Object json) {
				// The response is a JSON array, and only its first element is read.
				JSONArray array = JSON.parseArray(json.toString());
				JSONObject jsonObject = array.getJSONObject(0);
				String result = jsonObject.getString("result");
				// Keeps the wait dialog open and polls again.
				if (StringUtils.equals("wait", result)) {
					handler.sendEmptyMessage(1);
				} else {
					// Any other result is final, so the wait dialog is closed first.
					dialog.dialogDismiss();
					if (StringUtils.equals("RPCONSISTENT", result)) {
						SiInfo.cardPhoto = jsonObject.getString("p1");
						SiInfo.verifyResult = "认证通过";
						Map<String, String> differ = new HashMap<String, String>();
						// A passed check resets the stored mismatch counter to "0" and records the
						// current date.
						differ.put("differ", "0");
						differ.put("date", FunUtil.getDate());
						FunUtil.saveFile(JSON.toJSONString(differ));
						ispay = jsonObject.getString("ispay");
						// When payment is due, PayActivity opens instead of the result page, and
						// the method returns early.
						if ("1".equals(ispay)) {
							SiInfo.pay_money = jsonObject.getString("pay_money");
							Intent intent = new Intent(ResultActivity.this,
									PayActivity.class);
							startActivity(intent);
							return;
						}
					} else if (StringUtils.equals("RNINCONSISTENT",
							result)) {
						// Adds one to the stored mismatch count, for example "differ":"2" becomes
						// "3"; with no saved content the count starts at "1".
						String str = FunUtil.getFileStr();
						Map<String, String> differ = null;
						if (StringUtils.isNotBlank(str)) {
							differ = JSON.parseObject(str, Map.class);
							int count = Integer.parseInt(differ.get("differ"));
							differ.put("differ", count + 1 + "");
							differ.put("date", FunUtil.getDate());
						} else {
							differ = new HashMap<String, String>();
							differ.put("differ", "1");
							differ.put("date", FunUtil.getDate());
						}
						FunUtil.saveFile(JSON.toJSONString(differ));
						SiInfo.verifyResult = "实名不一致";
					} else if (StringUtils.equals("RPINCONSISTENT",
							result)) {
						SiInfo.verifyResult = "认证不通过";
					} else if (StringUtils.equals("NOLIB", result)) {
						SiInfo.verifyResult = "库无";
					} else if (StringUtils.equals("IDPHOTONEXIST",
							result)) {
						SiInfo.verifyResult = "无照片";
					} else if (StringUtils.equals("ERR1014", result)) {
						SiInfo.verifyResult = "身份信息不正确";
					} else if (StringUtils.equals("ERR1011", result)) {
						// A photo quality error shows a message and stays on this page so the user
						// can retry.
						dialog = new DialogUtils(content);
						dialog.showDiaLogOneBtn("提示","照片质量不合格",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										dialogInterface.dismiss();
									}
								});
						// 照片质量不合格：留在本页，不打开结果页
						return;
					} else {
						SiInfo.verifyResult = "无法提供服务";
					}
					// Every branch except payment and ERR1011 ends here, and ShowSuccessActivity
					// shows SiInfo.verifyResult.
					Intent intent = new Intent(content,
							ShowSuccessActivity.class);
					content.startActivity(intent);
				}
			}

			@Override
			protected void handleFailure() {
				super.handleFailure();
				// The dialog may still be null if no wait dialog was created.
				if (dialog != null) {
					dialog.dialogDismiss();
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reads the "pay_result" extra; a value other than success, fail or cancel leaves the
		// message empty, and the OK button then opens the result page.
		if (data != null) {
			String msg = "";
			// 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				msg = "支付成功！";

			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";

			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(content,
									ShowSuccessActivity.class);
							content.startActivity(intent);
						}
					});
			builder.create().show();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
