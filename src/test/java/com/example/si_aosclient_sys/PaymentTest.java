/*
 * Tests PayActivity after a verification that left a fee: choosing between two payment rows, each
 * method's answers shown in dialogs, the case where WeChat is not installed, and a server error
 * for an unknown serial number. In each confirmed case the dialog leads on to ShowSuccessActivity.
 */
package com.example.si_aosclient_sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.example.si_aosclient_sys.activity.PayActivity;
import com.example.si_aosclient_sys.activity.ResultActivity;
import com.example.si_aosclient_sys.activity.ShowSuccessActivity;
import com.example.si_aosclient_sys.activity.adapter.PayAdapter;
import com.example.si_aosclient_sys.net.SiInfo;
import com.example.si_aosclient_sys.wxapi.WXPayEntryActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Payment after a passed verification with a fee. */
public class PaymentTest extends ServerTestBase {

	private static String feeSn;

	@Before
	public void passedWithAFee() {
		// The verification runs once per class; later tests reuse its serial number, which is
		// restored with the fee before each test because tests change both.
		if (feeSn == null) {
			ResultActivity result = VerificationTest.verify("李芳", "110101195503150028", "110101");
			waitForStart(result, PayActivity.class);
			feeSn = SiInfo.sn;
		}
		SiInfo.sn = feeSn;
		SiInfo.pay_money = "30.00";
	}

	private static PayAdapter adapterOf(PayActivity pay) {
		ListView list = pay.findViewById(R.id.pay_listview);
		// populateItems creates the rows so that the items' views exist for the checks.
		shadowOf(list).populateItems();
		return (PayAdapter) list.getAdapter();
	}

	private static void confirm(PayActivity pay, String message) {
		assertEquals(message, waitForDialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForStart(pay, ShowSuccessActivity.class);
	}

	@Test
	public void alipayIsCheckedFirstAndItsUnpaidAnswerEndsAtTheResult() {
		PayActivity pay = Robolectric.setupActivity(PayActivity.class);
		PayAdapter adapter = adapterOf(pay);
		// The first method starts checked; clicking a row checks it and unchecks the other row.
		assertTrue(adapter.list.get(0).checked);
		assertFalse(adapter.list.get(1).checked);
		shadowOf((ListView) pay.findViewById(R.id.pay_listview)).performItemClick(1);
		assertFalse(adapter.list.get(0).checked);
		assertTrue(adapter.list.get(1).checked);
		shadowOf((ListView) pay.findViewById(R.id.pay_listview)).performItemClick(0);
		// a recycled row given to the other position shows that position
		ListView list = pay.findViewById(R.id.pay_listview);
		// Reusing row 0's view for position 1 must retag it with item 1 and show that item's icon
		// and unchecked state.
		View recycled = adapter.getView(1, list.getChildAt(0), list);
		assertTrue(recycled.getTag() == adapter.list.get(1));
		assertFalse(adapter.list.get(1).checked);
		assertEquals(R.drawable.wx, shadowOf(adapter.list.get(1).img.getBackground()).getCreatedFromResId());

		pay.btnClick(pay.findViewById(R.id.pay_listview));
		Dialog firstWait = ShadowDialog.getLatestDialog();
		confirm(pay, "支付失败");
		// The waiting dialog is closed once the answer arrives.
		assertFalse(firstWait.isShowing());
	}

	@Test
	public void wechatsUnpaidAnswerComesBackThroughTheEntryActivity() {
		ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class).setup();
		PayActivity pay = controller.get();
		adapterOf(pay);
		shadowOf((ListView) pay.findViewById(R.id.pay_listview)).performItemClick(1);
		View button = pay.findViewById(R.id.pay_listview);
		pay.btnClick(button);
		Dialog waiting = ShadowDialog.getLatestDialog();
		// Without the WeChat package installed, a toast replaces the payment, the waiting dialog
		// closes and the button is enabled again.
		waitForToast("没有安装微信");
		assertFalse(waiting.isShowing());
		assertTrue(button.isEnabled());

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Once the package is registered, the second attempt starts WXPayEntryActivity.
		shadowOf(pay.getPackageManager()).installPackage(wechat);
		pay.btnClick(button);
		Intent answer = waitForStart(pay, WXPayEntryActivity.class);
		WXPayEntryActivity entry = launch(WXPayEntryActivity.class, answer);
		// The entry activity records the answer and finishes.
		assertTrue(entry.isFinishing());
		assertTrue(SiInfo.wxFlag);
		// PayActivity shows the stored answer only after it comes back to the foreground;
		// confirming the answer clears wxFlag.
		controller.pause().stop().restart().start().resume();
		AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("支付失败", shadowOf(shown).getMessage().toString());
		shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForStart(pay, ShowSuccessActivity.class);
		assertFalse(SiInfo.wxFlag);
	}

	@Test
	public void anUnknownSnShowsTheServersError() {
		// A serial number the server does not know returns the server's own error message.
		SiInfo.sn = "SN-unknown";
		PayActivity pay = Robolectric.setupActivity(PayActivity.class);
		pay.btnClick(pay.findViewById(R.id.pay_listview));
		assertEquals("认证流水号不存在", waitForDialogMessage());
	}

	@Test
	public void alipaysPaidAndPendingAnswersHaveTheirOwnDialogs() throws Exception {
		PayActivity pay = Robolectric.setupActivity(PayActivity.class);
		Field f = PayActivity.class.getDeclaredField("mHandler");
		f.setAccessible(true);
		// The handler is taken by reflection so the test can inject answers in the format
		// PayResult parses.
		Handler handler = (Handler) f.get(pay);
		// As the paid service would answer: only a test may make a payment succeed.
		handler.sendMessage(Message.obtain(handler, 1, "resultStatus={9000};result={partner=\"1\";total_fee=\"30.00\"};memo={}"));
		// Status 9000 gives the success dialog with the amount on its second line.
		confirm(pay, "支付成功\n30.00");
		handler.sendMessage(Message.obtain(handler, 1, "resultStatus={8000};result={};memo={处理中}"));
		// Status 8000 gives the pending dialog.
		confirm(pay, "支付结果确认中");
	}
}
