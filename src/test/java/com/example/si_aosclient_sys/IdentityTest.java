/*
 * Drives MainActivity's name and ID form against the test server: a valid entry moves on to
 * SupplementInfoActivity, each bad entry gets its own toast, a wrong check digit needs a second
 * tap, and the stored daily mismatch count can block entry.
 */
package com.example.si_aosclient_sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.example.si_aosclient_sys.activity.MainActivity;
import com.example.si_aosclient_sys.activity.SupplementInfoActivity;
import com.example.si_aosclient_sys.util.FunUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Identity entry on MainActivity. */
public class IdentityTest extends ServerTestBase {

	private MainActivity main;

	/**
	 * One activity is reused across calls until main is set back to null; each call replaces both
	 * fields before it taps submit.
	 */
	private void submit(String name, String idnum) {
		if (main == null) {
			main = Robolectric.setupActivity(MainActivity.class);
		}
		((EditText) main.findViewById(R.id.name)).setText(name);
		((EditText) main.findViewById(R.id.idnum)).setText(idnum);
		// The local checks answer within the click, so the toast can be read right after submit
		// returns.
		main.findViewById(R.id.main_submit).performClick();
	}

	@Test
	public void goodEntryReportsThePhoneEncryptedAndOpensInsuranceDetails() {
		submit("张 三", "110101195001010017");
		waitForStart(main, SupplementInfoActivity.class);
		waitFor("phone report", () -> server.phone("110101195001010017") != null);
		// The server receives the name with its inner space removed.
		assertEquals("张三", server.phone("110101195001010017").getString("user_name"));
	}

	@Test
	public void refusalsEachWithTheirMessage() {
		submit("", "110101195001010017");
		assertEquals("请输入姓名身份证号", ShadowToast.getTextOfLatestToast());
		submit("张三", "11010119500101001");
		assertEquals("请输18位身份证号", ShadowToast.getTextOfLatestToast());
		submit("Zhang", "110101195001010017");
		assertEquals("姓名不允许输入特殊字符", ShadowToast.getTextOfLatestToast());
		submit("张三", "110101199001010015");
		// A 1990 birth date gets the age refusal.
		assertEquals("您得年龄不在领保范围内", ShadowToast.getTextOfLatestToast());

		submit("张三", "110101195001010018");
		// A wrong check digit shows the inline error and starts nothing; tapping again hides the
		// error and proceeds.
		assertEquals(View.VISIBLE, main.findViewById(R.id.idnum_error).getVisibility());
		assertNull(shadowOf(main).getNextStartedActivity());
		main.findViewById(R.id.main_submit).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.idnum_error).getVisibility());
		assertEquals(SupplementInfoActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// a second tap lets a wrong check digit through, never a number that is not digits
		submit("张三", "110101abcd01010017");
		main.findViewById(R.id.main_submit).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.idnum_error).getVisibility());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void fourInconsistentResultsTodayStopTheEntryUntilTomorrow() {
		// A count of 4 dated today blocks entry before any activity starts.
		FunUtil.saveFile("{\"differ\":\"4\",\"date\":\"" + FunUtil.getDate() + "\"}");
		submit("张三", "110101195001010017");
		assertEquals("您今日不一致次数已达到上限，请明天再验证", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// Dropping main makes the next submit build a new MainActivity.
		main = null;
		FunUtil.saveFile("{\"differ\":\"4\",\"date\":\"2000-01-01\"}");
		submit("张三", "110101195001010017");
		assertEquals(SupplementInfoActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Entry on a later day rewrites the record with today's date and a zero count.
		assertEquals("{\"date\":\"" + FunUtil.getDate() + "\",\"differ\":\"0\"}", FunUtil.getFileStr());
	}
}
