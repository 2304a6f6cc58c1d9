/*
 * Exercises SupplementInfoActivity, which collects insurance type, region, employer and phone
 * before the liveness step, and AddressActivity, which lists the test server's regions for one
 * level. Each test seeds the stored preferences and SiInfo through open, then checks the form's
 * visible sections, its refusals, what it saves and what it starts.
 */
package com.example.si_aosclient_sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.si_aosclient_sys.activity.AddressActivity;
import com.example.si_aosclient_sys.activity.HintActivity;
import com.example.si_aosclient_sys.activity.SupplementInfoActivity;
import com.example.si_aosclient_sys.activity.adapter.MyArrayAdapter;
import com.example.si_aosclient_sys.net.SiInfo;
import com.example.si_aosclient_sys.util.CommonInfo;
import com.example.si_aosclient_sys.util.UserShare;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Insurance details and the region picker. */
public class InsuranceTest extends ServerTestBase {

	private SupplementInfoActivity open(String siType, String provinceId, String cityId, String districtId) {
		// Preferences and SiInfo are filled before setupActivity so the screen starts with this
		// type and region.
		UserShare share = UserShare.get(RuntimeEnvironment.getApplication());
		share.savePara("si_sitype", siType);
		share.savePara(CommonInfo.provinceId, provinceId);
		share.savePara(CommonInfo.cityId, cityId);
		share.savePara(CommonInfo.districtId, districtId);
		share.savePara(CommonInfo.city, "北京市市辖区");
		SiInfo.name = "张三";
		SiInfo.idnum = "110101195001010017";
		return Robolectric.setupActivity(SupplementInfoActivity.class);
	}

	private static void type(SupplementInfoActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void acceptedDetailsAreSavedAndTheLivenessPromptStarts() {
		SupplementInfoActivity a = open("1", "11", "1101", "110101");
		// Stored type "1" selects spinner position 1, which shows the employer section and hides
		// layout1.
		assertEquals(1, ((Spinner) a.findViewById(R.id.selectsi_type)).getSelectedItemPosition());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_company).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layout1).getVisibility());
		type(a, R.id.company, "东城区财政局");
		type(a, R.id.mobile, "13800138000");
		a.findViewById(R.id.radio_qian).performClick();
		// With every field valid the server is asked first, so the prompt starts later, hence
		// waitFor.
		a.findViewById(R.id.submit_to_camera).performClick();

		ShadowActivity.IntentForResult[] hint = new ShadowActivity.IntentForResult[1];
		waitFor("HintActivity", () -> (hint[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
		assertEquals(HintActivity.class.getName(), hint[0].intent.getComponent().getClassName());
		// Request code 30 is the code that session in LivenessTest expects back from HintActivity.
		assertEquals(30, hint[0].requestCode);
		assertEquals(1, HintActivity.cameraType);
		UserShare share = UserShare.get(a);
		assertEquals("110101", share.getPara(CommonInfo.INSURANCE_REGIONID));
		assertEquals("13800138000", share.getPara("si_mobile"));
		// On acceptance the district id, the mobile number and services type "2" are stored.
		assertEquals("2", SiInfo.services_type);
	}

	@Test
	public void aRegionTheServerDoesNotServeIsRefused() {
		// The city is the same but district 110102 is not served, so the server's refusal shows as
		// a toast and nothing starts.
		SupplementInfoActivity a = open("1", "11", "1101", "110102");
		type(a, R.id.company, "西城区财政局");
		type(a, R.id.mobile, "13800138000");
		a.findViewById(R.id.submit_to_camera).performClick();
		waitForToast("参保地区不在系统备案");
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	@Test
	public void incompleteDetailsAreRefusedBeforeTheServer() {
		// An empty province is caught first; the later checks surface one at a time as each
		// missing field is filled.
		SupplementInfoActivity a = open("1", "", "", "");
		a.findViewById(R.id.submit_to_camera).performClick();
		assertEquals("请选择省", ShadowToast.getTextOfLatestToast());
		a = open("1", "11", "1101", "110101");
		a.findViewById(R.id.submit_to_camera).performClick();
		assertEquals("请输入退休单位!", ShadowToast.getTextOfLatestToast());
		type(a, R.id.company, "东城区财政局");
		a.findViewById(R.id.submit_to_camera).performClick();
		assertEquals("请输入手机号!", ShadowToast.getTextOfLatestToast());
		// Ten digits fail the 11-digit rule.
		type(a, R.id.mobile, "1380013800");
		a.findViewById(R.id.submit_to_camera).performClick();
		assertEquals("请输入11位手机号!", ShadowToast.getTextOfLatestToast());
		((Spinner) a.findViewById(R.id.selectsi_type)).setSelection(0);
		// Running the main looper delivers the spinner's selection callback before the checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout1).getVisibility());
		// Position 0 shows layout1 and sets insurance type "3".
		assertEquals("3", SiInfo.insurancetype);
		a.findViewById(R.id.radio_3).performClick();
		// radio_3 shows the abroad section in place of the domestic one.
		assertEquals(View.VISIBLE, a.findViewById(R.id.abroad).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.domestic).getVisibility());
	}

	@Test
	public void thePickerListsTheServersRegionsAndTheChoiceFillsItsLevel() {
		SupplementInfoActivity a = open("3", "11", "1101", "110101");
		a.findViewById(R.id.city).performClick();
		// Clicking the city field asks the picker for level 3 within province 11.
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(3, pick.intent.getIntExtra("level", 0));
		assertEquals("11", pick.intent.getStringExtra("rid"));

		AddressActivity picker = launch(AddressActivity.class, pick.intent);
		ListView list = picker.findViewById(R.id.item);
		// The picker fills its list from the server in the background; one region is expected.
		waitFor("regions", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		shadowOf(list).populateItems();
		assertEquals("北京市市辖区", ((TextView) ((MyArrayAdapter) list.getAdapter()).getItemView(0).findViewById(R.id.item)).getText().toString());
		shadowOf(list).performItemClick(0);
		Intent chosen = shadowOf(picker).getResultIntent();
		// The picker answers with result code 10 and the chosen name.
		assertEquals(10, shadowOf(picker).getResultCode());
		assertEquals("北京市市辖区", chosen.getStringExtra("regionname"));

		shadowOf(a).receiveResult(pick.intent, 10, chosen);
		assertEquals("北京市市辖区", ((EditText) a.findViewById(R.id.city)).getText().toString());
		assertEquals("1101", SiInfo.cityId);
		// Choosing a city clears the district below it, both its text and its id.
		assertEquals("", ((EditText) a.findViewById(R.id.district)).getText().toString());
		assertEquals("", SiInfo.districtId);
	}
}
