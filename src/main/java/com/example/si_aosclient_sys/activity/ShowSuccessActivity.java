/*
 * Shows the verification outcome that ResultActivity left in SiInfo: name, area, insurance type,
 * unit and the live photo, plus the card photo on a pass or a red status with an explanation on
 * failure. Three failure kinds set flag, and when services_type is "2" an appeal prompt appears
 * one second after creation. Accepting the prompt posts sn and region to SAVEAPPEALINFO. The exit
 * paths clear SiInfo, and outApp and the double back press also blank the identity values stored
 * in preferences.
 */
package com.example.si_aosclient_sys.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.si_aosclient_sys.R;
import com.example.si_aosclient_sys.net.HttpURL;
import com.example.si_aosclient_sys.net.HttpUtil;
import com.example.si_aosclient_sys.net.PostHandler;
import com.example.si_aosclient_sys.net.SiInfo;
import com.example.si_aosclient_sys.util.CommonInfo;
import com.example.si_aosclient_sys.util.DialogUtils;
import com.example.si_aosclient_sys.util.EApplication;
import com.example.si_aosclient_sys.util.FunUtil;
import com.example.si_aosclient_sys.util.ToastUtil;
import com.example.si_aosclient_sys.util.UserShare;
import com.example.si_aosclient_sys.view.MyBottomView;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ShowSuccessActivity extends AbstractActivity {

	private TextView name, result, areas, sitype, company;
	private ImageView cardPhoto, nowShoot;
	private Button outApp;
	/**
	 * Builds the area text from province, city and district, plus street and committee for one
	 * insurance type.
	 */
	private StringBuilder sb = new StringBuilder();
	private long mExitTime;
	private LinearLayout resultFail;
	private TextView verifyFail;
	private MyBottomView bottom;
	/**
	 * Set only for "实名不一致", "认证不通过" and "身份信息不正确", the outcomes that can be appealed.
	 */
	private boolean flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_success);
		initView();
		// Clears the card photo so it stays empty unless a passed result carries one.
		cardPhoto.setImageBitmap(null);
		sb.append(SiInfo.province);
		sb.append(SiInfo.city);
		sb.append(SiInfo.district);
		// For this insurance type the unit line is hidden and the finer address parts are added.
		if (StringUtils.equals("城乡居民养老保险", SiInfo.insurancetypeCH)) {
			company.setVisibility(View.GONE);
			sb.append(SiInfo.street);
			sb.append(SiInfo.committee);
		}
		result.setText(SiInfo.verifyResult);
		name.setText(SiInfo.name);
		areas.setText(sb.toString());
		sitype.setText(SiInfo.insurancetypeCH);
		company.setText(SiInfo.unit);
		nowShoot.setImageBitmap(SiInfo.p1);
		bottom = (MyBottomView) findViewById(R.id.success_bottom);
		bottom.gotoWebpage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				bottom.gotoWebPage(ShowSuccessActivity.this);
			}
		});
		// Any result other than a pass is shown in red with a matching explanation; "库无", "无照片"
		// and "无法提供服务" share one text and leave flag unset.
		if (!StringUtils.equals("认证通过", SiInfo.verifyResult)) {
			result.setTextColor(getResources().getColorStateList(R.color.red));
			if (StringUtils.equals("实名不一致", SiInfo.verifyResult)) {
				flag = true;
				verifyFail.setText("姓名或身份证号填写错误，请重新填写");
			}
			if (StringUtils.equals("认证不通过", SiInfo.verifyResult)) {
				flag = true;
				verifyFail.setText("实拍照片不合格或与证件照不符，3次不通过请到社保机构办理");
			}
			if (StringUtils.equals("库无", SiInfo.verifyResult)) {
				verifyFail.setText("无法使用网络认证服务，请到社保机构办理");
			}
			if (StringUtils.equals("无照片", SiInfo.verifyResult)) {
				verifyFail.setText("无法使用网络认证服务，请到社保机构办理");
			}
			if (StringUtils.equals("无法提供服务", SiInfo.verifyResult)) {
				verifyFail.setText("无法使用网络认证服务，请到社保机构办理");
			}
			if (StringUtils.equals("身份信息不正确", SiInfo.verifyResult)) {
				flag = true;
				verifyFail.setText("请检查您的身份证号和姓名是否填写正确");
			}
			resultFail.setVisibility(View.VISIBLE);
		} else {
			// The card photo is the Base64 "p1" string saved from the passed poll response.
			if (StringUtils.isNotBlank(SiInfo.cardPhoto)) {
				cardPhoto.setImageBitmap(FunUtil
						.stringtoBitmap(SiInfo.cardPhoto));
			}
		}
		// The appeal prompt opens 1000 ms after creation.
		if (flag) {
			if ("2".equals(SiInfo.services_type)) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						representations();
					}
				}, 1000);
			}
		}
	}

	private void initView() {
		name = (TextView) findViewById(R.id.result_name);
		result = (TextView) findViewById(R.id.verify_result);
		areas = (TextView) findViewById(R.id.result_areas);
		sitype = (TextView) findViewById(R.id.result_sitype);
		company = (TextView) findViewById(R.id.result_company);
		cardPhoto = (ImageView) findViewById(R.id.card_photo);
		nowShoot = (ImageView) findViewById(R.id.now_shoot);
		outApp = (Button) findViewById(R.id.out_app);
		resultFail = (LinearLayout) findViewById(R.id.result_fail);
		verifyFail = (TextView) findViewById(R.id.verify_fail);
	}

	/**
	 * Clears session data, returns to MainActivity and blanks the stored identity, so the next
	 * submit has to re-enter it.
	 */
	public void outApp(View v) {
		SiInfo.clearParams();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		clearCache();
		finish();
	}

	/**
	 * 清除缓存
	 */
	private void clearCache() {
		// Writes blanks and 0 over the keys that verifyPerson reads, so a later submit stops at
		// its blank name or ID check.
		UserShare share = UserShare.get(this);
		share.savePara(CommonInfo.NAME, "");
		share.savePara(CommonInfo.IDNUM, "");
		share.savePara(CommonInfo.MOBILE, "");
		share.saveInt(CommonInfo.ADDRESSTYPE, 0);
		share.savePara(CommonInfo.CUHOME_ADDRESS, "");
		share.savePara(CommonInfo.CUHOME_REGION_ID, "");
		share.savePara(CommonInfo.INSURANCE_REGIONID, "");
		share.savePara(CommonInfo.CUHOME_ADDRESS, "");
	}

	/**
	 * Clears SiInfo and hands teardown to EApplication.destoryCtxs, which receives the activities
	 * that register through addActivity.
	 */
	public void close(View v) {
		SiInfo.clearParams();
		EApplication.get().destoryCtxs();

	}

	/**
	 * Exiting needs two back presses within 2000 ms. mExitTime starts at 0, so the first press
	 * always shows the hint; presses at 10000 and 11500 ms differ by 1500, so the second one
	 * exits.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Toast.makeText(this, "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();

			} else {
				EApplication.get().destoryCtxs();
				clearCache();
				finish();
				System.exit(0);
				SiInfo.clearParams();
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Asks whether to appeal; the first listener sends the appeal and the second only closes the
	 * prompt.
	 */
	private void representations() {
		final DialogUtils dialog = new DialogUtils(this);
		dialog.dialogShowTowBtn("您的认证未通过，是否申诉？", "提示",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						sendRepresentations();
						dialog.dialogDismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						dialog.dialogDismiss();
					}
				});
	}

	/**
	 * Sends the appeal with the same single "info" JSON parameter the submit request uses.
	 */
	private void sendRepresentations() {
		final DialogUtils dialog = new DialogUtils(ShowSuccessActivity.this);
		dialog.showDialogForWait();
		HttpUtil http = HttpUtil.newInstance(ShowSuccessActivity.this);
		Map<String, String> map = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("sn", SiInfo.sn);
		params.put("insurance_regionid", SiInfo.insurance_regionid);
		map.put("info", JSON.toJSONString(params));
		http.post(HttpURL.SAVEAPPEALINFO, map, new PostHandler(
				ShowSuccessActivity.this) {
			@Override
			protected void handleSuccess(Object json) {
				dialog.dialogDismiss();
				JSONObject jsonObj;
				try {
					jsonObj = JSON.parseObject(json.toString());
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(ShowSuccessActivity.this, "数据解析出错");
					return;
				}
				String result = jsonObj.getString("result");
				String error = jsonObj.getString("error");
				// A non-blank error takes precedence over result: "err001" means incomplete
				// parameters, any other error means a system error, and with no error only "yes"
				// counts as success.
				if (StringUtils.isNotBlank(error)) {
					if ("err001".equals(error)) {
						ToastUtil.showToast(ShowSuccessActivity.this, "参数不完整");
					} else {
						ToastUtil.showToast(ShowSuccessActivity.this, "系统异常");
					}
				} else {
					if ("yes".equals(result)) {
						ToastUtil.showToast(ShowSuccessActivity.this,
								"申诉请求提交成功");
					} else {
						ToastUtil.showToast(ShowSuccessActivity.this,
								"申诉请求提交失败");
					}
				}
			}
		});
	}

}
