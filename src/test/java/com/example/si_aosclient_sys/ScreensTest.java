/*
 * Checks screen behaviour on top of ServerTestBase's per-test reset: the bottom bar present on
 * seven screens, LiveActivity's title, the press-back-twice prompt, and the out and close buttons
 * on ShowSuccessActivity. Screens that need it are launched with a level extra of 2, and started
 * activities are read from Robolectric's shadow instead of being opened.
 */
package com.example.si_aosclient_sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.si_aosclient_sys.activity.AddressActivity;
import com.example.si_aosclient_sys.activity.HistoricalRecordsActivity;
import com.example.si_aosclient_sys.activity.LiveActivity;
import com.example.si_aosclient_sys.activity.MainActivity;
import com.example.si_aosclient_sys.activity.PayActivity;
import com.example.si_aosclient_sys.activity.ResultActivity;
import com.example.si_aosclient_sys.activity.ShowSuccessActivity;
import com.example.si_aosclient_sys.activity.SupplementInfoActivity;
import com.example.si_aosclient_sys.net.SiInfo;
import com.example.si_aosclient_sys.util.UserShare;
import com.example.si_aosclient_sys.view.MyBottomView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Back twice, the result screen's out and close, LiveActivity and the bottom bar. */
public class ScreensTest extends ServerTestBase {

	@Test
	public void everyScreensBottomBarOpensTheServiceWebsite() {
		// Pairs of activity class and the id of its bottom bar; each is launched and the bar's
		// gotoWebpage view clicked, which must start a view intent on the service address.
		Object[][] screens = { { MainActivity.class, R.id.main_bottom }, { SupplementInfoActivity.class, R.id.ss_bottom },
				{ AddressActivity.class, R.id.address_bottom }, { ResultActivity.class, R.id.result_bottom },
				{ PayActivity.class, R.id.pay_bottom }, { ShowSuccessActivity.class, R.id.success_bottom },
				{ HistoricalRecordsActivity.class, R.id.h_bottom } };
		for (Object[] s : screens) {
			// The class comes out of an Object array, so the cast to Class<Activity> is unchecked.
			@SuppressWarnings("unchecked")
			Activity a = launch((Class<Activity>) s[0], new Intent().putExtra("level", 2));
			((MyBottomView) a.findViewById((Integer) s[1])).gotoWebpage.performClick();
			Intent web = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, web.getAction());
			assertEquals("http://api.example/", web.getDataString());
		}
	}

	@Test
	public void liveActivityShowsItsLayout() {
		LiveActivity live = Robolectric.setupActivity(LiveActivity.class);
		// The content frame's first child is the inflated layout root, and the root's first child
		// is the title text view.
		ViewGroup root = (ViewGroup) ((ViewGroup) live.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("活体检测", ((TextView) root.getChildAt(0)).getText().toString());
	}

	@Test
	public void theFirstBackPressAsksForASecond() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// A single back press is consumed, returning true, and only shows the prompt; the activity
		// must not finish.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		ShowSuccessActivity shown = Robolectric.setupActivity(ShowSuccessActivity.class);
		// The toast is reset so the prompt checked next can only come from ShowSuccessActivity and
		// not be the one MainActivity left.
		ShadowToast.reset();
		assertTrue(shown.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(shown.isFinishing());
	}

	@Test
	public void outForgetsTheIdentityAndCloseFinishesEveryScreen() {
		// An id number is saved and a name set so the out button can be seen clearing both.
		UserShare.get(Robolectric.setupActivity(LiveActivity.class)).savePara("si_idnum", "110101195001010017");
		SiInfo.name = "张三";
		ShowSuccessActivity shown = Robolectric.setupActivity(ShowSuccessActivity.class);
		// out_app returns to MainActivity, blanks the saved id number and SiInfo.name, and
		// finishes its own screen.
		shown.findViewById(R.id.out_app).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", UserShare.get(shown).getPara("si_idnum"));
		assertEquals("", SiInfo.name);
		assertTrue(shown.isFinishing());

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ShowSuccessActivity last = Robolectric.setupActivity(ShowSuccessActivity.class);
		// close must finish not just its own screen but the MainActivity opened before it.
		last.findViewById(R.id.close).performClick();
		assertTrue(main.isFinishing());
		assertTrue(last.isFinishing());
	}
}
