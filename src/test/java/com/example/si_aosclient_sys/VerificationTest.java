/*
 * End-to-end checks against the server's roster: verify saves a person's details in UserShare and
 * three solid-colour stills in SiInfo, then submits from ResultActivity; the outcome is read from
 * SiInfo.verifyResult and from which screen starts next. query fills MainActivity's name and id
 * fields to fetch that person's record. Steps inside a test depend on each other, since later
 * verifications see what earlier ones left on the server, such as a second verification of a
 * passed person ending in a dialog.
 */
package com.example.si_aosclient_sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.example.si_aosclient_sys.activity.HistoricalRecordsActivity;
import com.example.si_aosclient_sys.activity.MainActivity;
import com.example.si_aosclient_sys.activity.PayActivity;
import com.example.si_aosclient_sys.activity.ResultActivity;
import com.example.si_aosclient_sys.activity.ShowSuccessActivity;
import com.example.si_aosclient_sys.net.SiInfo;
import com.example.si_aosclient_sys.util.CommonInfo;
import com.example.si_aosclient_sys.util.FunUtil;
import com.example.si_aosclient_sys.util.UserShare;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Verification, the record query and the appeal. */
public class VerificationTest extends ServerTestBase {

	/** Opens ResultActivity as SupplementInfoActivity leaves it: saved details and three stills. */
	static ResultActivity verify(String name, String idnum, String regionId) {
		UserShare share = UserShare.get(RuntimeEnvironment.getApplication());
		share.savePara("si_name", name);
		share.savePara("si_idnum", idnum);
		share.savePara("si_mobile", "13800138000");
		// Mobile, type and services_type are the same for every person; only name, id and region
		// vary.
		share.savePara("si_sitype", "3");
		share.savePara(CommonInfo.INSURANCE_REGIONID, regionId);
		SiInfo.services_type = "2";
		// Three different colours give three distinguishable stills.
		SiInfo.p1 = still(Color.RED);
		SiInfo.p2 = still(Color.GREEN);
		SiInfo.p3 = still(Color.BLUE);
		return submit();
	}

	static ResultActivity submit() {
		ResultActivity result = Robolectric.setupActivity(ResultActivity.class);
		result.findViewById(R.id.result_submit).performClick();
		return result;
	}

	static Bitmap still(int color) {
		// A small 40 by 60 bitmap filled with a single colour.
		Bitmap b = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	private static MainActivity query(String name, String idnum) {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		((EditText) main.findViewById(R.id.name)).setText(name);
		((EditText) main.findViewById(R.id.idnum)).setText(idnum);
		// checkResult takes a view argument; null is passed here.
		main.checkResult(null);
		return main;
	}

	@Test
	public void aPassedPersonGetsTheCardPhotoAndTheRecordShowsIt() {
		ResultActivity result = verify("张三", "110101195001010017", "110101001001");
		waitForStart(result, ShowSuccessActivity.class);
		assertEquals("认证通过", SiInfo.verifyResult);
		assertTrue(FunUtil.stringtoBitmap(SiInfo.cardPhoto).getWidth() > 0);
		// A pass writes today's date with a differ count of 0 to the app's file.
		assertEquals("{\"date\":\"" + FunUtil.getDate() + "\",\"differ\":\"0\"}", FunUtil.getFileStr());

		// The record query for the same person opens HistoricalRecordsActivity with result and
		// time extras, and that screen shows the same time.
		Intent record = waitForStart(query("张三", "110101195001010017"), HistoricalRecordsActivity.class);
		assertEquals("认证通过", record.getStringExtra("result"));
		HistoricalRecordsActivity h = launch(HistoricalRecordsActivity.class, record);
		assertEquals(record.getStringExtra("time"), ((TextView) h.findViewById(R.id.h_time)).getText().toString());

		// Verifying the same person again ends in a dialog instead of a result, and confirming it
		// returns to MainActivity.
		ResultActivity again = verify("张三", "110101195001010017", "110101001001");
		assertEquals("证件信息不正确", waitForDialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForStart(again, MainActivity.class);
	}

	@Test
	public void aFeeLeadsToPaymentAndNoRecordSaysSo() {
		// With this person and region a fee is owed, so payment opens with 30.00.
		ResultActivity result = verify("李芳", "110101195503150028", "110101");
		waitForStart(result, PayActivity.class);
		assertEquals("30.00", SiInfo.pay_money);

		// This person's query gets the no-record toast instead of a record screen.
		query("钱七", "110101196001010038");
		waitForToast("暂无记录");
	}

	@Test
	public void outcomesOtherThanPassedAreShownAndCounted() {
		ResultActivity result = verify("王强", "440103194807200033", "440103");
		waitForStart(result, ShowSuccessActivity.class);
		assertEquals("无照片", SiInfo.verifyResult);

		result = verify("钱七", "110101196001010038", "110101");
		waitForStart(result, ShowSuccessActivity.class);
		assertEquals("库无", SiInfo.verifyResult);

		// The file is seeded with a differ count of 2 for today, so this name mismatch must raise
		// it to 3.
		FunUtil.saveFile("{\"differ\":\"2\",\"date\":\"" + FunUtil.getDate() + "\"}");
		result = verify("赵丽", "110101195202020043", "110101");
		waitForStart(result, ShowSuccessActivity.class);
		assertEquals("实名不一致", SiInfo.verifyResult);
		assertEquals("3", com.alibaba.fastjson.JSON.parseObject(FunUtil.getFileStr()).getString("differ"));

		// An id one digit short is answered by a dialog, dismissed so the next wait only accepts a
		// newer one.
		result = verify("张三", "11010119500101001", "110101");
		assertEquals("证件信息不正确", waitForDialogMessage());
		ShadowDialog.getLatestDialog().dismiss();
		result = verify("王强", "440103194807200033", "110101");
		waitForStart(result, ShowSuccessActivity.class);
		// Submitting again with the first still removed gets an error-code dialog.
		SiInfo.p1 = null;
		submit();
		assertEquals("ERR1008", waitForDialogMessage());

		// a still the server can't read: its dialog, and the result screen stays closed
		SiInfo.p1 = still(Color.RED);
		UserShare.get(RuntimeEnvironment.getApplication()).savePara("si_name", "赵敏");
		UserShare.get(RuntimeEnvironment.getApplication()).savePara("si_idnum", "110101195202020043");
		result = Robolectric.setupActivity(ResultActivity.class);
		// base1 is set directly to a string the server can't read as an image, so the quality
		// dialog shows and no screen starts.
		ReflectionHelpers.setField(result, "base1", "bm90IGFuIGltYWdl");
		result.findViewById(R.id.result_submit).performClick();
		assertEquals("照片质量不合格", waitForDialogMessage());
		assertNull(shadowOf(result).getNextStartedActivity());
	}

	@Test
	public void aFailedNamePhotoResultOffersTheAppeal() {
		ResultActivity result = verify("赵丽", "110101195202020043", "110101");
		waitForStart(result, ShowSuccessActivity.class);
		// ShowSuccessActivity is opened again by hand to check its failure text and appeal prompt.
		ShowSuccessActivity shown = Robolectric.setupActivity(ShowSuccessActivity.class);
		assertEquals("姓名或身份证号填写错误，请重新填写",
				((TextView) shown.findViewById(R.id.verify_fail)).getText().toString());
		assertEquals("您的认证未通过，是否申诉？", waitForDialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting the prompt sends the appeal; the record query that follows must show it in
		// progress.
		waitForToast("申诉请求提交成功");

		Intent record = waitForStart(query("赵丽", "110101195202020043"), HistoricalRecordsActivity.class);
		HistoricalRecordsActivity h = launch(HistoricalRecordsActivity.class, record);
		assertEquals("申诉中", ((TextView) h.findViewById(R.id.h_ss)).getText().toString());
		// With SiInfo.sn cleared, the same appeal is answered by the incomplete-parameters toast
		// and the screen stays open.
		SiInfo.sn = "";
		shown = Robolectric.setupActivity(ShowSuccessActivity.class);
		assertEquals("您的认证未通过，是否申诉？", waitForDialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("参数不完整");
		assertFalse(shown.isFinishing());
	}
}
