/*
 * Robolectric unit tests that pin FunUtil's ID check digit, Chinese-name rule, Base64 round trip,
 * photo scaling and daily mismatch file.
 */
package com.example.si_aosclient_sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.example.si_aosclient_sys.util.FunUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The FunUtil rules the identity entry and the verification rest on. */
@RunWith(RobolectricTestRunner.class)
public class FunUtilTest {

	@Test
	public void idCheckDigit() {
		// Sum 82 mod 11 = 5 gives '7'; both X cases have sum 167, and 167 mod 11 = 2, so X or x
		// passes.
		assertTrue(FunUtil.getValidateCode("110101195001010017"));
		assertTrue(FunUtil.getValidateCode("11010519491231002X"));
		assertTrue(FunUtil.getValidateCode("11010519491231002x"));
		// The same body ending in 8 instead of 7 fails; a letter in the body fails the format
		// check before any sum is taken.
		assertFalse(FunUtil.getValidateCode("110101195001010018"));
		assertFalse(FunUtil.getValidateCode("1101011950010100A7"));
	}

	@Test
	public void chineseNamesOnly() {
		assertTrue(FunUtil.ChineseName("欧阳娜娜"));
		assertFalse(FunUtil.ChineseName("张3"));
		assertFalse(FunUtil.ChineseName("Zhang"));
		// An empty name fails because the pattern needs at least one character.
		assertFalse(FunUtil.ChineseName(""));
	}

	@Test
	public void stillsSurviveTheBase64RoundTrip() {
		Bitmap b = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		// The size survives the JPEG round trip, and null passes through as null in each
		// direction.
		Bitmap back = FunUtil.stringtoBitmap(FunUtil.bitmapToBase64(b));
		assertEquals(30, back.getWidth());
		assertEquals(20, back.getHeight());
		assertNull(FunUtil.bitmapToBase64(null));
		assertNull(FunUtil.stringtoBitmap(null));
		Bitmap big = Bitmap.createBitmap(960, 1280, Bitmap.Config.ARGB_8888);
		// 960x1280 scales by 0.375 to 360x480.
		assertEquals(360, FunUtil.comp(big).getWidth());
		assertEquals(480, FunUtil.comp(big).getHeight());
	}

	@Test
	public void theDailyCounterFileIsEmptyUntilSaved() {
		// Deleting the file first makes the empty case independent of earlier runs.
		new File(Environment.getExternalStorageDirectory(), "si_differ.json").delete();
		assertEquals("", FunUtil.getFileStr());
		FunUtil.saveFile("{\"differ\":\"1\"}");
		assertEquals("{\"differ\":\"1\"}", FunUtil.getFileStr());
		assertTrue(FunUtil.getDate().matches("\\d{4}-\\d{2}-\\d{2}"));
	}
}
