/*
 * Collects a user's pension insurance type, region chain, employer, mobile number and home
 * address, checks them, and posts them as one JSON "info" parameter; on any reply other than "no1"
 * it saves the values in UserShare and starts HintActivity with request code 30. Region fields are
 * picked by starting AddressActivity with request code 10 at levels 2 to 6, and onActivityResult
 * writes the chosen name and id into the static SiInfo fields, clearing every deeper level. A
 * code-30 reply either turns image strings into SiInfo.p1 to p3 and opens ResultActivity, or shows
 * a message for its status code. startLiveControl launches an activity of an external package, or
 * copies a bundled APK into private storage and opens the installer when that package is absent.
 * State passes between screens through static SiInfo fields, so other activities read what this
 * one writes.
 */
package com.example.si_aosclient_sys.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.si_aosclient_sys.R;
import com.example.si_aosclient_sys.net.HttpURL;
import com.example.si_aosclient_sys.net.HttpUtil;
import com.example.si_aosclient_sys.net.PostHandler;
import com.example.si_aosclient_sys.net.SiInfo;
import com.example.si_aosclient_sys.util.CommonInfo;
import com.example.si_aosclient_sys.util.DialogUtils;
import com.example.si_aosclient_sys.util.FunUtil;
import com.example.si_aosclient_sys.util.ToastUtil;
import com.example.si_aosclient_sys.util.UserShare;
import com.example.si_aosclient_sys.view.MyBottomView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SupplementInfoActivity extends AbstractActivity {
	private MyBottomView bottom;
	private ImageView image;
	private Spinner siType;
	private EditText province, city, street, district, committee, company,
			mobile, domestic_input_address, abroad_input_address;
	private Button domestic_province, submitToCamera;
	private RadioGroup cameraGroup, radioGroup;
	private LinearLayout domestic, abroad, layoutStreet,
			layoutResidentsCommittee, layoutCompany;
	private UserShare share;
	/**
	 * Address level last requested from the picker: 2 province, 3 city, 4 district, 5 street, 6
	 * residents' committee, matching the cases in onActivityResult.
	 */
	private int level = 2;
	/**
	 * Self reference set in initParams and used as the Context and as the starter of other
	 * activities; it stays null until init has run.
	 */
	private SupplementInfoActivity content;
	private HttpUtil http;
	private DialogUtils dialog;
	private String sn;
	private String basep1, basep2, basep3;
	/**
	 * 1 when radio_qian is checked, otherwise 0; copied into the static cameraType of
	 * CheckLiveActivity1 and HintActivity just before HintActivity starts.
	 */
	private int cameraType = 0;

	/**
	 * Package looked up by isAvilible and launched by startLiveControl through the component class
	 * in startActivityName.
	 */
	private String packageName = "com.hynet.huiyue_live_lib";
	private String startActivityName = "com.hynet.huiyue_live_lib.HintActivity";

	/**
	 * APK copied by insertAPKPath; startLiveControl deletes it once the external package is found
	 * and launched.
	 */
	private File file;
	private String apkName = "huiyue_live_lib.apk";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_supplement);
		image = (ImageView) findViewById(R.id.image);
		// init must follow setContentView because initUI looks views up, and the bottom-bar
		// listener relies on content, which initParams sets.
		init();
		bottom = (MyBottomView) findViewById(R.id.ss_bottom);
		bottom.gotoWebpage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bottom.gotoWebPage(content);

			}
		});

	}

	/**
	 * Order matters: views are looked up first, then content, http and share, then listeners, and
	 * initCache last because it needs share and the views; because the spinner listener is already
	 * registered, the selection initCache restores can run it and set the matching layout
	 * visibility.
	 */
	private void init() {
		initUI();
		initParams();
		initListener();
		initCache();
	}

	private void initListener() {
		siType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen label is stored in Chinese and mapped to the code sent to the server:
				// enterprise employee pension gives "1", government and institution pension gives
				// "2".
				String type = siType.getSelectedItem().toString();
				SiInfo.insurancetypeCH = type;
				if (StringUtils.equals("企业职工养老保险", type)) {
					SiInfo.insurancetype = "1";
					layoutStreet.setVisibility(View.GONE);
					layoutResidentsCommittee.setVisibility(View.GONE);
					layoutCompany.setVisibility(View.VISIBLE);
				} else if (StringUtils.equals("机关事业养老保险", type)) {
					layoutCompany.setVisibility(View.VISIBLE);
					layoutStreet.setVisibility(View.GONE);
					layoutResidentsCommittee.setVisibility(View.GONE);
					SiInfo.insurancetype = "2";
				} else {
					layoutCompany.setVisibility(View.GONE);
					layoutStreet.setVisibility(View.VISIBLE);
					layoutResidentsCommittee.setVisibility(View.VISIBLE);
					SiInfo.insurancetype = "3";
					company.setText("");
					SiInfo.unit = "";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// addressType picks which home-address field submit reads: 0 hides both
						// panels, 1 uses the domestic field, 2 the abroad field.
						switch (checkedId) {
						case R.id.radio_1:
							SiInfo.addressType = 0;
							domestic.setVisibility(View.GONE);
							abroad.setVisibility(View.GONE);
							break;
						case R.id.radio_2:
							SiInfo.addressType = 1;
							domestic.setVisibility(View.VISIBLE);
							abroad.setVisibility(View.GONE);
							break;
						case R.id.radio_3:
							SiInfo.addressType = 2;
							domestic.setVisibility(View.GONE);
							abroad.setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}
					}

				});
		cameraGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.radio_qian) {
							cameraType = 1;
						} else {
							cameraType = 0;
						}
					}

				});

	}

	private void initParams() {
		content = this;
		http = HttpUtil.newInstance(content);
		share = UserShare.get(content);

		// Setting a listener replaces any earlier one, so the one registered later in initListener
		// is the one kept; both behave the same.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio_1:
							SiInfo.addressType = 0;
							domestic.setVisibility(View.GONE);
							abroad.setVisibility(View.GONE);
							break;
						case R.id.radio_2:
							SiInfo.addressType = 1;
							domestic.setVisibility(View.VISIBLE);
							abroad.setVisibility(View.GONE);
							break;
						case R.id.radio_3:
							SiInfo.addressType = 2;
							domestic.setVisibility(View.GONE);
							abroad.setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}
					}

				});
	}

	private void initUI() {
		siType = (Spinner) findViewById(R.id.selectsi_type);
		province = (EditText) findViewById(R.id.province);
		city = (EditText) findViewById(R.id.city);
		street = (EditText) findViewById(R.id.street);
		district = (EditText) findViewById(R.id.district);
		committee = (EditText) findViewById(R.id.residents_committee);
		company = (EditText) findViewById(R.id.company);
		mobile = (EditText) findViewById(R.id.mobile);
		domestic_input_address = (EditText) findViewById(R.id.domestic_input_address);
		abroad_input_address = (EditText) findViewById(R.id.abroad_input_address);

		domestic_province = (Button) findViewById(R.id.domestic_province);
		submitToCamera = (Button) findViewById(R.id.submit_to_camera);

		cameraGroup = (RadioGroup) findViewById(R.id.camera_group);
		abroad = (LinearLayout) findViewById(R.id.abroad);
		domestic = (LinearLayout) findViewById(R.id.domestic);
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		layoutStreet = (LinearLayout) findViewById(R.id.layout1);
		layoutResidentsCommittee = (LinearLayout) findViewById(R.id.layout2);
		layoutCompany = (LinearLayout) findViewById(R.id.layout_company);
	}

	/**
	 * Restores the last saved region names and ids, employer and insurance type from UserShare
	 * into SiInfo and the fields, using the same keys submit saves under.
	 */
	private void initCache() {
		SiInfo.city = share.getPara(CommonInfo.city);
		SiInfo.cityId = share.getPara(CommonInfo.cityId);
		city.setText(SiInfo.city);

		SiInfo.committee = share.getPara(CommonInfo.committee);
		SiInfo.committeeId = share.getPara(CommonInfo.committeeId);
		committee.setText(SiInfo.committee);

		SiInfo.district = share.getPara(CommonInfo.district);
		SiInfo.districtId = share.getPara(CommonInfo.districtId);
		district.setText(SiInfo.district);

		SiInfo.province = share.getPara(CommonInfo.province);
		SiInfo.provinceId = share.getPara(CommonInfo.provinceId);
		province.setText(SiInfo.province);

		SiInfo.street = share.getPara(CommonInfo.street);
		SiInfo.streetId = share.getPara(CommonInfo.streetId);
		street.setText(SiInfo.street);

		SiInfo.unit = share.getPara(CommonInfo.COMPANY);
		company.setText(SiInfo.unit);

		SiInfo.insurancetype = share.getPara(CommonInfo.SITYPE);
		// Saved type "1" selects spinner position 1 and "2" position 2; anything else, including a
		// missing value, selects position 0, which the spinner listener treats as type "3".
		if (StringUtils.equals("1", SiInfo.insurancetype)) {
			siType.setSelection(1);
		} else if (StringUtils.equals("2", SiInfo.insurancetype)) {
			siType.setSelection(2);
		} else {
			siType.setSelection(0);
		}
	}

	/**
	 * The submit button is disabled and the wait dialog shown before checking; every failed check
	 * dismisses the dialog, re-enables the button and returns, and the network callbacks re-enable
	 * it on the other paths.
	 */
	public void submit(View v) {
		submitToCamera.setClickable(false);
		dialog = new DialogUtils(content);
		dialog.showDialogForWait();
		SiInfo.user_telephone = mobile.getText().toString().trim()
				.replaceAll(" ", "");
		// Default home address is the abroad field; the addressType branch below replaces it for
		// types 1 and 2, so type 0 keeps this value.
		SiInfo.cuhome_address = abroad_input_address.getText().toString()
				.trim().replaceAll(" ", "");
		// Name and id number are not entered here; they must already be in SiInfo when this screen
		// is used.
		if (StringUtils.isBlank(SiInfo.idnum)
				|| StringUtils.isBlank(SiInfo.name)) {
			ToastUtil.showToast(content, "姓名或身份证号为空");
			dialog.dialogDismiss();
			submitToCamera.setClickable(true);
			return;
		}
		// Province, city and district ids are required in that order; street and committee are
		// optional.
		if (StringUtils.isBlank(SiInfo.provinceId)) {
			dialog.dialogDismiss();
			ToastUtil.showToast(content, "请选择省");
			submitToCamera.setClickable(true);
			return;
		} else if (StringUtils.isBlank(SiInfo.cityId)) {
			dialog.dialogDismiss();
			ToastUtil.showToast(content, "请选择市");
			submitToCamera.setClickable(true);
			return;
		} else if (StringUtils.isBlank(SiInfo.districtId)) {
			dialog.dialogDismiss();
			ToastUtil.showToast(content, "请选择区");
			submitToCamera.setClickable(true);
			return;
		}
		if (!StringUtils.equals(SiInfo.insurancetype, "3")) {
			SiInfo.unit = company.getText().toString().replaceAll(" ", "");
			if (StringUtils.isBlank(SiInfo.unit)) {
				dialog.dialogDismiss();
				ToastUtil.showToast(content, "请输入退休单位!");
				submitToCamera.setClickable(true);
				return;
			}
		}
		if (StringUtils.isBlank(SiInfo.user_telephone)) {
			dialog.dialogDismiss();
			ToastUtil.showToast(content, "请输入手机号!");
			submitToCamera.setClickable(true);
			return;
		} else if (SiInfo.user_telephone.replaceAll(" ", "").length() != 11) {
			dialog.dialogDismiss();
			ToastUtil.showToast(content, "请输入11位手机号!");
			submitToCamera.setClickable(true);
			return;
		}
		if (SiInfo.addressType == 1) {
			SiInfo.cuhome_address = domestic_input_address.getText().toString()
					.replaceAll(" ", "");
		} else if (SiInfo.addressType == 2) {
			SiInfo.cuhome_address = abroad_input_address.getText().toString()
					.replaceAll(" ", "");
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_name", SiInfo.name);
		map.put("user_idnum", SiInfo.idnum);
		map.put("user_unit", SiInfo.unit);
		// Types 1 and 2 send the district id; type 3 sends the deepest id picked, for example a
		// blank committee id with street id "S1" sends "S1".
		if (StringUtils.equals(SiInfo.insurancetype, "1")
				|| StringUtils.equals(SiInfo.insurancetype, "2")) {// 企业职工，机关事业
			SiInfo.insurance_regionid = SiInfo.districtId;
		} else {
			if (StringUtils.isNotBlank(SiInfo.committeeId)) {// 城乡居民且居委不为空
				SiInfo.insurance_regionid = SiInfo.committeeId;
			} else if (StringUtils.isNotBlank(SiInfo.streetId)) {// 居委为空，街道不为空
				SiInfo.insurance_regionid = SiInfo.streetId;
			} else {// 居委，街道都为空
				SiInfo.insurance_regionid = SiInfo.districtId;
			}
		}
		map.put("insurance_regionid", SiInfo.insurance_regionid);
		map.put("cuhome_region_id", SiInfo.cuhome_region_id);
		map.put("cuhome_address", SiInfo.cuhome_address);
		map.put("user_telephone", SiInfo.user_telephone);
		map.put("insurancetype", SiInfo.insurancetype);
		map.put("limit_time", "");
		Map<String, String> params = new HashMap<String, String>();
		// The whole map is serialized into one JSON string sent under the single key "info".
		params.put("info", JSON.toJSONString(map));
		http.post(HttpURL.SOCIALINSURANCEINFOADD, params, new PostHandler(
				content) {

			@Override
			protected void handleSuccess(Object json) {
				submitToCamera.setClickable(true);
				JSONObject jsonObj = null;
				try {
					jsonObj = JSON.parseObject(json.toString());
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(SupplementInfoActivity.this,
							"数据解析异常，请重试");
					submitToCamera.setClickable(true);
					if (dialog != null) {
						dialog.dialogDismiss();
					}
					return;
				}
				// getString gives null for a missing key, and null is not "no1", so a reply
				// without "result" takes the success branch.
				String result = jsonObj.getString("result");
				String servicesType = jsonObj.getString("services_type");
				SiInfo.services_type = servicesType;
				if (StringUtils.equals(result, "no1")) {
					ToastUtil.showToast(content, "参保地区不在系统备案");
				} else {
					// These keys mirror the ones initCache and other screens read, so the next
					// visit starts from the values just submitted.
					share.savePara(CommonInfo.NAME, SiInfo.name);
					share.savePara(CommonInfo.IDNUM, SiInfo.idnum);
					share.savePara(CommonInfo.MOBILE, SiInfo.user_telephone);
					share.savePara(CommonInfo.city, SiInfo.city);
					share.savePara(CommonInfo.cityId, SiInfo.cityId);
					share.savePara(CommonInfo.committee, SiInfo.committee);
					share.savePara(CommonInfo.committeeId, SiInfo.committeeId);
					share.savePara(CommonInfo.district, SiInfo.district);
					share.savePara(CommonInfo.districtId, SiInfo.districtId);
					share.savePara(CommonInfo.province, SiInfo.province);
					share.savePara(CommonInfo.provinceId, SiInfo.provinceId);
					share.savePara(CommonInfo.street, SiInfo.street);
					share.savePara(CommonInfo.streetId, SiInfo.streetId);
					share.savePara(CommonInfo.COMPANY, SiInfo.unit);
					share.savePara(CommonInfo.SITYPE, SiInfo.insurancetype);
					share.saveInt(CommonInfo.ADDRESSTYPE, SiInfo.addressType);
					share.savePara(CommonInfo.CUHOME_ADDRESS,
							SiInfo.cuhome_address);
					share.savePara(CommonInfo.CUHOME_REGION_ID,
							SiInfo.cuhome_region_id);
					share.savePara(CommonInfo.INSURANCE_REGIONID,
							SiInfo.insurance_regionid);

					share.savePara(CommonInfo.CUHOME_ADDRESS,
							SiInfo.cuhome_address);
					// The static camera types must be set before HintActivity starts, since they
					// are not passed in the Intent.
					CheckLiveActivity1.cameraType = cameraType;
					HintActivity.cameraType = cameraType;
					Intent intent = new Intent(content, HintActivity.class);
					// Request code 30 routes the reply to the second branch of onActivityResult.
					content.startActivityForResult(intent, 30);

				}
				// Reached on both the "no1" and the success branch; the parse-failure branch
				// dismisses and returns earlier.
				dialog.dialogDismiss();
			}

			@Override
			protected void handleFailure() {
				super.handleFailure();
				submitToCamera.setClickable(true);
				if (dialog != null) {
					dialog.dialogDismiss();
				}
			}

		});
	}

	/**
	 * Each rN opens the picker one level deeper, passing the id of the already chosen parent; with
	 * no parent picked that id is blank or null.
	 */
	public void r1(View v) {
		level = 2;
		toAddressPage(level, null, false);
	}

	public void r2(View v) {
		level = 3;
		toAddressPage(level, SiInfo.provinceId, false);
	}

	public void r3(View v) {
		level = 4;
		toAddressPage(level, SiInfo.cityId, false);
	}

	public void r4(View v) {
		level = 5;
		toAddressPage(level, SiInfo.districtId, false);
	}

	public void r5(View v) {
		level = 6;
		toAddressPage(level, SiInfo.streetId, false);
	}

	/**
	 * Picks the current home region rather than the insurance region; the addressNow flag sends
	 * the reply to its own branch.
	 */
	public void selectProvince(View v) {
		level = 2;
		toAddressPage(level, null, true);
	}

	/**
	 * addressNow is only put when flag is true; onActivityResult reads it with getBoolean, which
	 * gives false when it is absent.
	 */
	private void toAddressPage(int level, String rid, boolean flag) {
		Intent intent = new Intent(this, AddressActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("level", level);
		bundle.putString("rid", rid);
		if (flag) {
			bundle.putBoolean("addressNow", flag);
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, 10);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker must answer with result code 10 as well; data is read without a null check on
		// this path.
		if (requestCode == 10 && resultCode == 10) {
			Bundle extras = data.getExtras();
			int level = extras.getInt("level");
			String rid = extras.getString("regionid");
			String rName = extras.getString("regionname");
			boolean flag = extras.getBoolean("addressNow");
			// The home-region pick only sets cuhome_region_id and its name, leaving the insurance
			// region chain untouched.
			if (flag) {
				domestic_province.setText(rName);
				SiInfo.cuhome_region_id = rid;
				SiInfo.regionalName = rName;
			} else {
				// Each level clears every deeper level so no child from an old parent survives;
				// for example a new city (3) keeps the province but empties district, street and
				// committee.
				switch (level) {
				case 2:
					province.setText(rName);
					SiInfo.province = rName;
					SiInfo.provinceId = rid;
					city.setText("");
					SiInfo.city = "";
					SiInfo.cityId = "";
					district.setText("");
					SiInfo.district = "";
					SiInfo.districtId = "";
					street.setText("");
					SiInfo.street = "";
					SiInfo.streetId = "";
					committee.setText("");
					SiInfo.committee = "";
					SiInfo.committeeId = "";
					break;
				case 3:
					city.setText(rName);
					SiInfo.city = rName;
					SiInfo.cityId = rid;
					district.setText("");
					SiInfo.district = "";
					SiInfo.districtId = "";
					street.setText("");
					SiInfo.street = "";
					SiInfo.streetId = "";
					committee.setText("");
					SiInfo.committee = "";
					SiInfo.committeeId = "";
					break;
				case 4:
					district.setText(rName);
					SiInfo.district = rName;
					SiInfo.districtId = rid;
					street.setText("");
					SiInfo.street = "";
					SiInfo.streetId = "";
					committee.setText("");
					SiInfo.committee = "";
					SiInfo.committeeId = "";
					break;
				case 5:
					street.setText(rName);
					SiInfo.street = rName;
					SiInfo.streetId = rid;
					committee.setText("");
					SiInfo.committee = "";
					SiInfo.committeeId = "";
					break;
				case 6:
					committee.setText(rName);
					SiInfo.committee = rName;
					SiInfo.committeeId = rid;
					break;
				}
			}
		} else if (resultCode == 30 && requestCode == 30) {
			dialog = new DialogUtils(content);
			if (data != null) {
				String result = data.getStringExtra("result");
				if (StringUtils.equals("EL1000", result)) {
					String p1 = data.getStringExtra("p1");
					String p2 = data.getStringExtra("p2");
					// With a blank p2, all three images come from p1; otherwise p1 comes from p1
					// and both p2 and p3 come from p2.
					if (StringUtils.isBlank(p2)) {
						SiInfo.p1 = FunUtil.stringtoBitmap(p1);
						SiInfo.p2 = FunUtil.stringtoBitmap(p1);
						SiInfo.p3 = FunUtil.stringtoBitmap(p1);
					} else {
						SiInfo.p1 = FunUtil.stringtoBitmap(p1);
						SiInfo.p2 = FunUtil.stringtoBitmap(p2);
						SiInfo.p3 = FunUtil.stringtoBitmap(p2);
					}
					Intent i = new Intent(content, ResultActivity.class);
					content.startActivity(i);
				} else {
					// Status codes not listed here leave msg empty, and the dialog still opens
					// with an empty message.
					String msg = "";
					if (StringUtils.equals("EL1003", result)) {
						msg = "验证不通过";
					} else if (StringUtils.equals("EL1004", result)) {
						msg = "请您更新验证程序";
					}else if (StringUtils.equals("EL1008", result)) {
						msg = "人脸动作不规范";
					} else if (StringUtils.equals("EL1009", result)) {
						msg = "拍照人像太小";
					} else if (StringUtils.equals("EL1002", result)) {
						msg = "请检查您得网络连接";
					} 
				
					dialog.showDiaLogOneBtn("提示", msg,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
				}
			} else {
				ToastUtil.showToast(this, "用户取消了验证");
			}
		}
	}

	/**
	 * Returns false and shows a toast when an argument is missing, order has more than 3 entries
	 * or threshold does not have exactly 5; for example an order of length 4 returns false.
	 * Returns true once the external activity or the installer has been started, and false when
	 * copying the APK fails.
	 */
	public boolean startLiveControl(int[] order, float[] threshold, String cpid,
			String md5num, int cameraType, boolean isForcedUpdate) {
		boolean flag = false;
		if (order == null || threshold == null || StringUtils.isBlank(cpid)
				|| StringUtils.isBlank(md5num)) {
			ToastUtil.showToast(content, "拍摄照片参数不完整");
		}
		else if (order.length > 3){
			ToastUtil.showToast(content, "动作数不能超过3个");
		}else if(threshold.length != 5){
			ToastUtil.showToast(content, "阀值必须是5个");
		}else {
			if (isAvilible(content, packageName)) {
				Intent i = new Intent();
				ComponentName comp = new ComponentName(packageName,
						startActivityName);
				i.setComponent(comp);
				i.putExtra("cpid", cpid);
				i.putExtra("md5num", md5num);
				i.setAction("android.intent.action.VIEW");
				i.putExtra("cameraType", cameraType);
				i.putExtra("action", order);
				i.putExtra("threshold", threshold);
				i.putExtra("isForcedUpdate", isForcedUpdate);
				content.startActivityForResult(i, 30);
				// Once the package is installed and launched, the copied APK from an earlier
				// install is deleted.
				if (file != null && file.isFile()) {
					file.delete();
				}
			} else {
				// 拷贝文件，安装；拷贝失败不打开安装
				if (!insertAPKPath()) {
					return false;
				}
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * Copies the stream to the file in chunks until read returns -1; the finally block closes both
	 * streams whether copying ends normally or throws.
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
		// 应用私有目录：其他应用不能替换安装包
		file = content.getFilesDir();
		if (!file.exists()) {
			file.mkdir();
		}
		file = new File(file, apkName);
		try {
			InputStream open = content.getAssets().open(apkName);
			// available() sets the buffer size passed to the copy, and any IOException from
			// opening or copying makes the method return false without starting the installer.
			inputstreamtofile(open, file, open.available());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// 安装程序只能读
		file.setReadable(true, false);
		System.out.println(file.isFile());
		// ACTION_VIEW with the package-archive MIME type hands the file URI to the system
		// installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		content.startActivity(intent);
		return true;
	}

	/**
	 * Lists every installed package and checks for an exact name match; a null list gives an empty
	 * set of names, so the result is false.
	 */
	private boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> packageInfos = packageManager
				.getInstalledPackages(0);
		List<String> packageNames = new ArrayList<String>();
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				String packName = packageInfos.get(i).packageName;
				packageNames.add(packName);
			}
		}
		return packageNames.contains(packageName);
	}
}
