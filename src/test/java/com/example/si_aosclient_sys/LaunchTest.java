/*
 * Follows the first-run chain: the guide pager shows one page, its button starts WelcomeActivity
 * and closes the guide, WelcomeActivity forwards to MainActivity, and MainActivity lays out its
 * bottom bar. Each activity is built from the intent its predecessor started, so any extras carry
 * through as they would on a device.
 */
package com.example.si_aosclient_sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.example.si_aosclient_sys.activity.GuideActivity;
import com.example.si_aosclient_sys.activity.MainActivity;
import com.example.si_aosclient_sys.activity.WelcomeActivity;
import com.example.si_aosclient_sys.util.EApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void guideLeadsThroughWelcomeToMain() {
		// Robolectric created the app's own EApplication, not a default Application.
		assertTrue(RuntimeEnvironment.getApplication() instanceof EApplication);
		GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
		ViewPager pager = guide.findViewById(R.id.guide);
		assertEquals(1, pager.getAdapter().getCount());

		guide.findViewById(R.id.guide_btn).performClick();
		Intent welcome = shadowOf(guide).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		// The guide finishes itself so back does not return to it.
		assertTrue(guide.isFinishing());

		// setup runs onCreate, where WelcomeActivity forwards at once.
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		Intent main = shadowOf(w).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertNotNull(m.findViewById(R.id.main_bottom));
	}
}
