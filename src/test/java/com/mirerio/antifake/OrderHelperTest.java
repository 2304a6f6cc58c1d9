/*
 * Checks the gesture rules of the helper from OrderHelper.getInstance() under Robolectric: mouth
 * opening, blinks, head turns, direction over a run of samples, eye steadiness and random order
 * lists. Its answers depend on earlier calls, so each test starts from the reset and settings made
 * in window(), and clearParamList() starts a fresh run inside a test.
 */
package com.mirerio.antifake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the liveness sessions rest on. */
@RunWith(RobolectricTestRunner.class)
public class OrderHelperTest {

	private final OrderHelper helper = OrderHelper.getInstance();

	@Before
	public void window() {
		helper.clearOrderHelper();
		helper.setLivingController(3);
		helper.setThreshold(0.25f, 0.2f, 0.2f, 0.2f);
		helper.setRange(0.15f, 0.02f, 0.02f, 0.02f);
	}

	@Test
	public void aMouthOpensOnALongHighRisingRunAndABrokenRunIsTrimmed() {
		// Three samples, 0.05, 0.1 and 0.3, each rising and ending high, give an open mouth.
		assertFalse(helper.isMouthOpen(0.05f));
		assertFalse(helper.isMouthOpen(0.1f));
		assertTrue(helper.isMouthOpen(0.3f));

		helper.clearParamList();
		// A single sample, even a high one, is not yet an open mouth.
		assertFalse(helper.isMouthOpen(0.3f));
		assertFalse(helper.isMouthOpen(0.05f));
		assertFalse("falls then rises: trimmed to the last sample", helper.isMouthOpen(0.06f));
		assertFalse(helper.isMouthOpen(0.2f));
		// After the trim the run is 0.06, 0.2, 0.35, which rises high enough to count.
		assertTrue(helper.isMouthOpen(0.35f));

		helper.clearParamList();
		assertFalse(helper.isMouthOpen(0.1f));
		assertFalse(helper.isMouthOpen(0.12f));
		assertFalse("too small an opening", helper.isMouthOpen(0.14f));
	}

	@Test
	public void aBlinkIsAnOpenEyeFollowedByAClosedOne() {
		assertFalse(helper.isBlink(1));
		assertFalse(helper.isBlink(1));
		// Open (1) then closed (0) is a blink.
		assertTrue(helper.isBlink(0));
		helper.clearParamList();
		// The reverse order, closed then open, is not.
		assertFalse(helper.isBlink(0));
		assertFalse(helper.isBlink(1));
	}

	@Test
	public void headTurnsEachKeepTheirOwnDirection() {
		assertFalse(helper.isHeadShake(0.05f));
		assertTrue(helper.isHeadShake(0.25f));

		// Left counts only rising positive values; -0.5 does not count toward it.
		assertFalse(helper.isHeadLeft(-0.5f));
		assertFalse(helper.isHeadLeft(0.1f));
		assertTrue(helper.isHeadLeft(0.3f));
		assertFalse(helper.isHeadRight(0.3f));
		// Right wants the negative side, so -0.3 passes where 0.3 did not.
		assertFalse(helper.isHeadRight(-0.1f));
		assertTrue(helper.isHeadRight(-0.3f));

		assertFalse(helper.isHeadNod(0.1f));
		assertTrue(helper.isHeadNod(0.3f));
		assertFalse(helper.isHeadFront(0.3f));
		assertTrue(helper.isHeadFront(0.1f));
		assertFalse("a fall is no nod", helper.isHeadNod(0.05f));
	}

	@Test
	public void aDirectionIsJudgedOnceFourSamplesHaveGathered() {
		for (float f : new float[] { 0.1f, 0.2f, 0.3f }) {
			assertEquals(0, helper.getDirection(f));
		}
		assertEquals(1, helper.getDirection(0.4f));
		for (float f : new float[] { 0.3f, 0.2f, 0.1f }) {
			// After the judgement at 0.4, the next three samples give 0 again, so a fresh set of
			// four is gathered before 0 gives -1.
			assertEquals(0, helper.getDirection(f));
		}
		assertEquals(-1, helper.getDirection(0f));
	}

	@Test
	public void eyesMayNotMoveBy25OrMore() {
		assertTrue(helper.isEyeNotMoved(100));
		assertTrue(helper.isEyeNotMoved(110));
		assertTrue(helper.isEyeNotMoved(124));
		// The first value, 100, is the base: 124 is 24 away and passes, while 125 is 25 away and
		// fails.
		assertFalse(helper.isEyeNotMoved(125));
	}

	@Test
	public void randomOrdersAreDistinctAndBounded() {
		List<Integer> orders = helper.getRandomOrderList(5);
		assertEquals(new HashSet<>(List.of(13, 14, 15, 16, 17)), new HashSet<>(orders));
		// Asking for six gives null, while five gave exactly the codes 13 to 17.
		assertNull(helper.getRandomOrderList(6));
	}
}
